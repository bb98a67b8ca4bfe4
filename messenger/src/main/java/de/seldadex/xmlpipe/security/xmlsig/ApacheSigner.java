/*
 * Signs and verifies an XML signature over a SOAP envelope and its attached documents, using the
 * Apache XML Security library. Signing needs setEnvelope first, because that call creates the
 * signature object that signSignatureValue fills; addDocument is then called once per attachment,
 * and sign finishes the work. Verifying and extracting only need the envelope set; each of them
 * builds a new signature object from the ds:Signature element already in the envelope. The
 * _signature field is shared by every path and is replaced by each call that builds one, so
 * getElement returns the element from the most recent call. Both sign and verify close every
 * attachment stream once they finish, whether they succeed or throw.
 */
package de.seldadex.xmlpipe.security.xmlsig;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.xml.security.exceptions.XMLSecurityException;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.keys.keyresolver.KeyResolverException;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.signature.XMLSignatureException;
import org.apache.xml.security.transforms.TransformationException;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.transforms.params.XPathContainer;
import org.apache.xml.security.utils.Constants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ApacheSigner {

	private static Logger _log = LogManager.getLogger("Messenger.XmlSignature");

	private static final String SOAPENV_NS_URI = "http://schemas.xmlsoap.org/soap/envelope/";
	/**
	 * This prefix is bound to the SOAP envelope namespace on the XPath element in
	 * signSignatureValue, so the soapenv:actor tests in EBXML_TRANSFORM resolve against that
	 * namespace.
	 */
	private static final String EBXML_TRANSFORM_NS_PREFIX = "soapenv";
	/** Transformation for removing the SOAP header with actor "next" */
	private static final String EBXML_TRANSFORM
			= "not (ancestor-or-self::node() [@" + EBXML_TRANSFORM_NS_PREFIX + ":actor=\"urn:oasis:names:tc:ebxml-msg:actor:nextMSH\"] "
			+ "| ancestor-or-self::node() [@" + EBXML_TRANSFORM_NS_PREFIX + ":actor=\"http://schemas.xmlsoap.org/soap/actor/next\"] )";

	/** XPath for finding the signature element, if not found via NodeList */
	private static final String EBXML_SIGNATURE_XPATH =
			"/*[namespace-uri()=\"" + SOAPENV_NS_URI + "\" and local-name()=\"Envelope\"]"
					+ "/*[namespace-uri()=\"" + SOAPENV_NS_URI + "\"and local-name()=\"Header\"]"
					+ "/*[namespace-uri()=\"" + Constants.SignatureSpecNS + "\" and local-name()=\"Signature\"]";

	protected static final String DSIG_URI = Constants.SignatureSpecNS;

	protected Document _envelope;

	/**
	 * Attachments are kept in the order they were added, and the signature references are added in
	 * that same order.
	 */
	protected ArrayList<DocumentReference> _documents = new ArrayList<>();

	protected XMLSignature _signature;
	private Element _signatureElement;

	/**
	 * XPathFactory is not guaranteed to be thread-safe, so this shared factory is locked while
	 * each new XPath is created.
	 */
	private static final XPathFactory xPathFactory = XPathFactory.newInstance();


	public ApacheSigner() {
		_envelope = null;
		_signature = null;
	}


	/**
	 * Validates the signature with the given public key.
	 * @param key The public key for validation
	 */
	public boolean verify(PublicKey key) throws VerifyException {
		// The finally block closes the attachment streams even when verification throws.
		try {
			return verifySignatureValue(key);
		} finally {
			// close all open streams
			closeDocumentStreams();
		}
	}

	private boolean verifySignatureValue(PublicKey key) throws VerifyException {

		if (_log.isDebugEnabled()) {
			_log.debug("start verifying...");
		}

		if (_envelope == null) {
			throw new VerifyException(29001, "Envelope element not set!");
		}
		NodeList list =
			_envelope.getElementsByTagNameNS(
				Constants.SignatureSpecNS,
				Constants._TAG_SIGNATURE);

		_signatureElement = null;
		try {
			// The XPath fallback runs only if this lookup throws. It walks Envelope, then Header,
			// then Signature, matching each step by namespace and local name.
			_signatureElement = (Element) list.item(0);
		} catch (Exception e) {
			// fall back to an XPath lookup of the signature element
			try {
				XPath xPath;
				synchronized (xPathFactory) {
					xPath = xPathFactory.newXPath();
				}
				_signatureElement = (Element) xPath.evaluate(EBXML_SIGNATURE_XPATH,
						_envelope, XPathConstants.NODE);
			} catch (Exception f) {
				throw new VerifyException(29002,
					"No <ds:Signature> found by using XPATH!");
			}
			if (_signatureElement == null) {
				throw new VerifyException(29002,
					"No <ds:Signature> found!");
			}
		}

		String baseUri = Constants.SignatureSpecNS;
		if (_log.isDebugEnabled()) {
			_log.debug("got the signature element");
		}

		// create signature
		try {
			_signature = new XMLSignature(_signatureElement, baseUri);
		} catch (XMLSecurityException e) {
			throw new VerifyException(29003,
				"Cannot create XMLSignature object: " + e.getMessage());
		}
		if (_log.isDebugEnabled()) {
			_log.debug("created signature object");
		}

		// create document resolver with all attached documents
		DocumentReference docs[] = new DocumentReference[_documents.size()];
		for (int i = 0; i < docs.length; ++i) {
			docs[i] = _documents.get(i);
		}
		// The resolver gets every added attachment, so the signature's references to attachment
		// URIs can be resolved from the added documents.
		DocumentResolver resolver = new DocumentResolver(docs);
		_signature.addResourceResolver(resolver);
		if (_log.isDebugEnabled()) {
			_log.debug("created document resolver");
		}

		Certificate certs[] = null;

		KeyInfo info = _signature.getKeyInfo();
		// KeyInfo is read only when the caller passed no key, so a key supplied by the caller
		// always takes precedence over certificates carried in the message.
		if ((info != null) && (key == null)) {
			try {
				if (info.containsX509Data()) {
					int certPathLen = info.lengthX509Data();

					if (certPathLen > 0) {
						certs = new Certificate[certPathLen];
						for (int i = 0; i < certPathLen; i++) {
							try {
								// This takes the first certificate of each X509Data element in
								// KeyInfo.
								certs[i] = info.itemX509Data(i).itemCertificate(0).getX509Certificate();
							} catch (XMLSecurityException e) {
								throw new VerifyException(29005,
									"Cannot get keys from <ds:KeyInfo>: " + e.getMessage());
							}
						}
					}
					// The key comes from this certificate, not from the certs array. If it is
					// null, key stays null and the check below throws 29007.
					X509Certificate theCert = info.getX509Certificate();
					if (theCert != null) {
						key = theCert.getPublicKey();
						if (_log.isDebugEnabled()) {
							_log.debug("got public key and certificate chain from xml signature");
						}
					}
				}
			} catch (KeyResolverException e) {
				throw new VerifyException(29006,
					"Cannot extract key info: " + e.getMessage());
			}
		}

		if (key == null) {
			throw new VerifyException(29007,
				"No Public Key supplied, and none found in XML Signature !");
		}

		boolean ret = false;
		try {
			// A signature value that does not match returns false. Only processing errors become
			// VerifyException 29008.
			ret = _signature.checkSignatureValue(key);
		} catch (XMLSignatureException e) {
			throw new VerifyException(29008,
				"Cannot verify: " + e.getMessage());
		}

		if (_log.isDebugEnabled()) {
			_log.debug("checked signature value, result: " + ret);
		}
		return ret;
	}

	private void closeDocumentStreams() {
		for (DocumentReference document : _documents) {
			// Each close has its own try block, so an IOException on one stream does not stop the
			// rest from being closed.
			try {
				document.getStream().close();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	/**
	 * algo is appended to the dsig namespace. For example, "rsa-sha1" gives SignatureSpecNS +
	 * "rsa-sha1", which is the standard RSA-SHA1 signature method identifier. This call creates
	 * the signature element that signing later fills in.
	 */
	public void setEnvelope(final Document doc, final String algo) throws SignException {
		_envelope = doc;
		try {
			_signature = new XMLSignature(_envelope, Constants.SignatureSpecNS,
					Constants.SignatureSpecNS + algo);
		} catch (XMLSecurityException e) {
			_log.error("error while preparing signature", e);
			throw new SignException(28001,
				"Cannot create XMLSignature object: " + e.getMessage());
		}

		if (_log.isDebugEnabled()) {
			_log.debug("setEnvelope, using algorithm: " + algo);
		}
	}

	public void setEnvelope(final Document doc) throws SignException {
		setEnvelope(doc, "rsa-sha1");
	}

	/**
	 * The stream stays open until sign or verify closes it. The URI is the name under which the
	 * attachment is referenced and resolved.
	 */
	public void addDocument(final String uri, final InputStream inputStream, final String contentType) {
		DocumentReference doc = new DocumentReference(uri, contentType, inputStream);
		_documents.add(doc);
		if (_log.isDebugEnabled()) {
			_log.debug("addDocument URI: " + uri + ", contentType: " + contentType);
		}
	}

	/**
	 * Signs the Envelope
	 * @param key The private key for signing
	 */
	public void sign(final PrivateKey key, final Certificate[] certChain) throws SignException {
		try {
			signSignatureValue(key, certChain);
		} finally {
			// close all open streams
			closeDocumentStreams();
		}
	}

	private void signSignatureValue(final PrivateKey key, final Certificate[] certChain)
			throws SignException {

		if (_log.isDebugEnabled()) {
			_log.debug("start signing...");
		}

		// Only _envelope is checked here, but _signature is also used below, so setEnvelope must
		// have been called before signing.
		if (_envelope == null) {
			throw new SignException(28002, "Envelope element not set!");
		}

		DocumentReference docs[] = new DocumentReference[_documents.size()];
		for (int i = 0; i < docs.length; ++i) {
			docs[i] = _documents.get(i);
		}
		// resolve this uris with resource resolver
		DocumentResolver resolver = new DocumentResolver(docs);
		_signature.addResourceResolver(resolver);

		if (_log.isDebugEnabled()) {
			_log.debug("created DocumentResolver");
		}

		// transformations:
		// 1. remove signature from the ds:signature child node
		Transforms transforms = new Transforms(_envelope);
		// The order of the transforms matters. First the enveloped-signature transform drops the
		// ds:Signature element itself. Next the XPath filter removes nodes that are, or sit
		// inside, elements whose actor is nextMSH or the SOAP next actor. Last, the result is
		// canonicalized without comments.
		try {
			transforms.addTransform(
				Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
			// 2. remove the SOAP header parts addressed to the next actor
			XPathContainer xpathC = new XPathContainer(_envelope);
			xpathC.setXPath(EBXML_TRANSFORM);
			// This declares the soapenv prefix on the XPath element so the filter expression can
			// resolve it.
			xpathC.getElement().setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + EBXML_TRANSFORM_NS_PREFIX, SOAPENV_NS_URI);
			transforms.addTransform("http://www.w3.org/TR/1999/REC-xpath-19991116", xpathC.getElement());
			// 3. do the canonical xml
			transforms.addTransform(
				Transforms.TRANSFORM_C14N_OMIT_COMMENTS);
		} catch (TransformationException e) {
			_log.error("transformation failed", e);
			throw new SignException(28003,
				"Transformation problem: " + e.getMessage());
		}

		if (_log.isDebugEnabled()) {
			_log.debug("created Transform");
		}

		try {
			// The empty URI makes this reference cover the whole envelope document, processed by
			// the transforms above and digested with SHA-1.
			_signature.addDocument("", transforms, Constants.ALGO_ID_DIGEST_SHA1);
		} catch (XMLSignatureException e) {
			_log.error("error while adding ebxml enveloper", e);
			throw new SignException(28004, "Cannot add ebxml envelope: " + e.getMessage());
		}
		if (_log.isDebugEnabled()) {
			_log.debug("added main document (envelope)");
		}

		for (int i = 0; i < _documents.size(); ++i) {
			DocumentReference dd = _documents.get(i);
			try {
				// Each attachment is referenced only by its URI, and the resolver registered above
				// supplies its content.
				_signature.addDocument(dd.getUri());
			} catch (XMLSignatureException e) {
				throw new SignException(28005, new String[] {
					dd.getUri()
				},
					"Cannot add document " + dd.getUri() + ": " + e.getMessage());
			}
		}
		if (_log.isDebugEnabled()) {
			_log.debug("added " + _documents.size() + " attachment documents");
		}

		// With a null chain, KeyInfo carries no certificates, so whoever verifies must supply the
		// public key.
		if (certChain == null) {
			if (_log.isDebugEnabled()) {
				_log.debug("No Certificates will be send with Message.");
			}
		} else {
			for (int i = 0; i < certChain.length; i++) {
				try {
					// Each chain entry is cast to X509Certificate and added to KeyInfo in array
					// order.
					_signature.addKeyInfo((X509Certificate) certChain[i]);
				} catch (XMLSecurityException e) {
					throw new SignException(28006,
						"Cannot add key info: " + e.getMessage());
				}
			}
			if (_log.isDebugEnabled()) {
				_log.debug("Added the Certificate Chain to signature (" + certChain.length + " Certificates)");
			}
		}

		try {
			_signature.sign(key);
		} catch (XMLSignatureException e) {
			_log.error("could not sign", e);
			throw new SignException(28007,
				"Cannot sign: " + e.getMessage());
		} catch (Throwable e) {
			_log.error("unexpected error while signing", e);
			throw new SignException(28007, "Cannot sign: " + e.getMessage());
		}

		if (_log.isDebugEnabled()) {
			_log.debug("signed");
		}
	}

	/**
	 * Unlike verify, there is no XPath fallback here: an empty lookup result throws 29002. Returns
	 * null when there is no KeyInfo or no X509Data. It also replaces _signature.
	 */
	public Certificate extractSenderCertificate() throws VerifyException {

		X509Certificate cert = null;

		if (_log.isDebugEnabled()) {
			_log.debug("start extracting...");
		}

		if (_envelope == null) {
			throw new VerifyException(29001, "Envelope element not set!");
		}
		NodeList list =
			_envelope.getElementsByTagNameNS(
				Constants.SignatureSpecNS,
				Constants._TAG_SIGNATURE);

		if (list.getLength() == 0) {
			throw new VerifyException(29002,
				"No <ds:Signature> found!");
		} else {
			Element el = (Element) list.item(0);

			String baseUri = Constants.SignatureSpecNS;
			if (_log.isDebugEnabled()) {
				_log.debug("got the signature element");
			}

			try {
				_signature = new XMLSignature(el, baseUri);
			} catch (XMLSecurityException e) {
				throw new VerifyException(29003,
					"Cannot create XMLSignature object: " + e.getMessage());
			}
			if (_log.isDebugEnabled()) {
				_log.debug("created signature object");
			}

			KeyInfo info = _signature.getKeyInfo();

			try {
				if (info != null && info.containsX509Data()) {
					cert = info.getX509Certificate();
					if (cert != null)
						if (_log.isDebugEnabled()) {
							_log.debug("got certificate from xml signature");
						}
				}
			} catch (KeyResolverException e) {
				throw new VerifyException(29009,
					"Cannot extract key info: " + e.getMessage());
			}
		}

		return cert;
	}

	/**
	 * Returns null until setEnvelope, verify or extractSenderCertificate has built a signature
	 * object.
	 */
	public Element getElement() {
		if (_signature != null) {
			return _signature.getElement();
		} else {
			return null;
		}
	}
}
