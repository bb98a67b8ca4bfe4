/*
 * Applies and reads WS-Security on SOAP messages with WSS4J. sign and encrypt each turn the
 * message into a DOM document and insert a security header. They then build a signature or
 * encryption over fixed parts and any attachments, and write the result back into the same message
 * object. processSecurityHeaders runs the WSS4J engine on an incoming message and swaps the
 * attachment content the engine hands back into the matching parts. It reports the certificates,
 * algorithms and key-reference types it found as short names. Static tables translate between
 * those short names and the XML algorithm URIs or WSS4J key-identifier constants.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.messenger.packaging.AS4DataSource;
import de.seldadex.xmlpipe.messenger.packaging.AttachmentCallbackHandler;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.activation.DataHandler;
import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;

import org.apache.wss4j.common.WSEncryptionPart;
import org.apache.wss4j.common.WSSPolicyException;
import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.ext.Attachment;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.dom.WSConstants;
import org.apache.wss4j.dom.WSDataRef;
import org.apache.wss4j.dom.engine.WSSecurityEngine;
import org.apache.wss4j.dom.engine.WSSecurityEngineResult;
import org.apache.wss4j.dom.handler.RequestData;
import org.apache.wss4j.dom.handler.WSHandlerResult;
import org.apache.wss4j.dom.message.WSSecEncrypt;
import org.apache.wss4j.dom.message.WSSecHeader;
import org.apache.wss4j.dom.message.WSSecSignature;
import org.apache.wss4j.dom.str.STRParser.REFERENCE_TYPE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

public class XpWSSecurity implements IWSSecurity
{
	private static final Logger _log = LoggerFactory.getLogger("Messenger.XpWSSecurity");

	/**
	 * Namespace prefixes for the algorithm URIs; resolveAlgorithmVersion tests a URI against them
	 * to tell version 1.0 from 1.1.
	 */
	private static final String ENC_NS10 = "http://www.w3.org/2001/04/xmlenc#";
	private static final String ENC_NS11 = "http://www.w3.org/2009/xmlenc11#";
	private static final String DSIG_NS10 = "http://www.w3.org/2000/09/xmldsig#";
	private static final String DSIG_NS11 = "http://www.w3.org/2009/xmldsig11#";

	/**
	 * Maps a short signing name to its digest URI, for example "rsa-sha256" to ENC_NS10 +
	 * "sha256". sign looks up the same name here and in the signature table, so both tables must
	 * hold the same keys.
	 */
	private static final Map<String, String> _digestAlgorithmToURI = new HashMap<String, String>();
	private static final Map<String, String> _signatureAlgorithmToURI;
	/**
	 * Maps a key-info name to the WSS4J key-identifier constant that sign and encrypt pass to
	 * their builders.
	 */
	private static final Map<String, Integer> _keyInfoTypeToWSKeyInfo;
	private static final Map<String, String> _uriToDigestAlgorithm;
	private static final Map<String, String> _uriToSignatureAlgorithm;
	/**
	 * Inverse of the key-info table, keyed by the WSS4J reference type that the engine reports
	 * when it reads a message.
	 */
	private static final Map<REFERENCE_TYPE, String> _wsKeyInfoToKeyInfoType;
	private static final Map<String, String> _encryptionAlgorithmToURI;
	private static final Map<String, String> _uriToEncryptionAlgorithm;

	/**
	 * Filled once at class load. Each forward table has an inverse with the same pairs, so a new
	 * algorithm or key-info name must be added to both to work in both directions.
	 */
	static
	{
		// *** FOR SIGNING ***
		_digestAlgorithmToURI.put("rsa-sha1", DSIG_NS10 + "sha1"); // 1.0
		// The SHA-256 and SHA-512 digests use the xmlenc namespace, while SHA-1 uses xmldsig.
		_digestAlgorithmToURI.put("rsa-sha256", ENC_NS10 + "sha256"); // 1.0
		_digestAlgorithmToURI.put("rsa-sha512", ENC_NS10 + "sha512"); // 1.0

		_signatureAlgorithmToURI = new HashMap<String, String>();
		_signatureAlgorithmToURI.put("rsa-sha1", DSIG_NS10 + "rsa-sha1"); // 1.0
		_signatureAlgorithmToURI.put("rsa-sha256", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"); // 1.0
		_signatureAlgorithmToURI.put("rsa-sha512", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"); // 1.0

		_keyInfoTypeToWSKeyInfo = new HashMap<String, Integer>();
		_keyInfoTypeToWSKeyInfo.put("IssuerAndSerialNumber", WSConstants.ISSUER_SERIAL);
		_keyInfoTypeToWSKeyInfo.put("BinarySecurityToken", WSConstants.BST_DIRECT_REFERENCE);
		_keyInfoTypeToWSKeyInfo.put("SubjectKeyIdentifier", WSConstants.SKI_KEY_IDENTIFIER);

		_uriToDigestAlgorithm = new HashMap<String, String>();
		_uriToDigestAlgorithm.put(DSIG_NS10 + "sha1", "rsa-sha1");
		_uriToDigestAlgorithm.put(ENC_NS10 + "sha256", "rsa-sha256");
		_uriToDigestAlgorithm.put(ENC_NS10 + "sha512", "rsa-sha512");

		_uriToSignatureAlgorithm = new HashMap<String, String>();
		_uriToSignatureAlgorithm.put(DSIG_NS10 + "rsa-sha1", "rsa-sha1");
		_uriToSignatureAlgorithm.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", "rsa-sha256");
		_uriToSignatureAlgorithm.put("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512", "rsa-sha512");

		_wsKeyInfoToKeyInfoType = new HashMap<REFERENCE_TYPE, String>();
		_wsKeyInfoToKeyInfoType.put(REFERENCE_TYPE.ISSUER_SERIAL , "IssuerAndSerialNumber");
		_wsKeyInfoToKeyInfoType.put(REFERENCE_TYPE.DIRECT_REF, "BinarySecurityToken");
		_wsKeyInfoToKeyInfoType.put(REFERENCE_TYPE.KEY_IDENTIFIER, "SubjectKeyIdentifier");

		// *** FOR ENCRYPTION ***
		_encryptionAlgorithmToURI = new HashMap<String, String>();
		_encryptionAlgorithmToURI.put("tripledes-cbc", ENC_NS10 + "tripledes-cbc"); // 1.0
		_encryptionAlgorithmToURI.put("aes128-cbc", ENC_NS10 + "aes128-cbc"); // 1.0
		_encryptionAlgorithmToURI.put("aes128-gcm", ENC_NS11 + "aes128-gcm"); // 1.1
		_encryptionAlgorithmToURI.put("aes256-cbc", ENC_NS10 + "aes256-cbc"); // 1.0
		_encryptionAlgorithmToURI.put("aes256-gcm", ENC_NS11 + "aes256-gcm"); // 1.1

		_uriToEncryptionAlgorithm = new HashMap<String, String>();
		_uriToEncryptionAlgorithm.put(ENC_NS10 + "tripledes-cbc", "tripledes-cbc");
		_uriToEncryptionAlgorithm.put(ENC_NS10 + "aes128-cbc", "aes128-cbc");
		_uriToEncryptionAlgorithm.put(ENC_NS11 + "aes128-gcm", "aes128-gcm");
		_uriToEncryptionAlgorithm.put(ENC_NS10 + "aes256-cbc", "aes256-cbc");
		_uriToEncryptionAlgorithm.put(ENC_NS11 + "aes256-gcm", "aes256-gcm");
	}

	/**
	 * Used to find the signer's identity when signing and as the signature-verification crypto
	 * when reading a message.
	 */
	private final Crypto _cryptoSigned;
	/**
	 * Used for the recipient identity and key when encrypting, and as the decryption crypto when
	 * reading a message.
	 */
	private final Crypto _cryptoDecryption;

	public XpWSSecurity(Crypto cryptoSigned, Crypto cryptoDecryption)
	{
		_cryptoSigned = cryptoSigned;
		_cryptoDecryption = cryptoDecryption;
	}

	/**
	 * Holder filled only by processSecurityHeaders through its setters. A field stays null when
	 * the message carried no such action or when the engine result lacked that detail.
	 */
	class SecurityResult implements ISecurityResult
	{
		private X509Certificate _signCertificate;
		private String _signAlgorithm;
		private String _signKeyInfoType;
		private X509Certificate _encCertificate;
		private String _encAlgorithm;
		private String _encKeyInfoType;
		private SOAPMessage _soapMessage;

		protected void setSignCertificate(X509Certificate signCertificate)
		{
			_signCertificate = signCertificate;
		}

		protected void setSignAlgorithm(String signAlgorithm)
		{
			_signAlgorithm = signAlgorithm;
		}

		protected void setEncCertificate(X509Certificate encCertificate)
		{
			_encCertificate = encCertificate;
		}

		protected void setEncAlgorithm(String encAlgorithm)
		{
			_encAlgorithm = encAlgorithm;
		}

		protected void setSignKeyInfoType(String signKeyInfoType)
		{
			_signKeyInfoType = signKeyInfoType;
		}

		protected void setEncKeyInfoType(String encKeyInfoType)
		{
			_encKeyInfoType = encKeyInfoType;
		}

		protected void setSoapMessage(SOAPMessage soapMessage)
		{
			_soapMessage = soapMessage;
		}

		@Override
		public String getSignAlgorithm()
		{
			return _signAlgorithm;
		}

		@Override
		public X509Certificate getSignCertificate()
		{
			return _signCertificate;
		}

		@Override
		public X509Certificate getEncCertificate()
		{
			return _encCertificate;
		}

		@Override
		public String getEncAlgorithm()
		{
			return _encAlgorithm;
		}

		@Override
		public String getEncKeyInfoType()
		{
			return _encKeyInfoType;
		}

		@Override
		public String getSignKeyInfoType()
		{
			return _signKeyInfoType;
		}

		@Override
		public SOAPMessage getSoapMessage()
		{
			return _soapMessage;
		}
	}

	/**
	 * Signiert eine SOAP-Nachricht mit einem angegebenen Zertifikat.
	 * 
	 * @param soapMessage	Unsignierte SOAP-Nachricht.
	 * @param certificate	Zertifikat zum Signieren.
	 * @param algorithm		Signaturalgorithmus.
	 * @param keyInfoType	Key-Info-Typ, Standard ist IssuerAndSerialNumber.
	 * @return				Signierte SOAP-Nachricht.
	 */
	@Override
	public SOAPMessage sign(SOAPMessage soapMessage, X509Certificate certificate, String algorithm, String keyInfoType)
		throws TransformerException, SOAPException, IOException, WSSecurityException, ParseException
	{
		// The name must be a key in both tables: "rsa-sha1" yields the xmldsig sha1 digest and
		// rsa-sha1 signature URIs. A null or unlisted name finds nothing and throws before the
		// message is touched.
		String digestAlgo = _digestAlgorithmToURI.get(algorithm);
		String signatureAlgorithm = _signatureAlgorithmToURI.get(algorithm);
		if (digestAlgo == null || signatureAlgorithm == null)
		{
			throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "Algorithm '"+algorithm+"' is not supported.");
		}

		// The signature is built on a DOM document taken from the message; the signed document
		// replaces the SOAP part at the end.
		Document plainDocument = SOAPUtil.toDocument(soapMessage, true);

		WSSecHeader secHeader = new WSSecHeader(plainDocument);
		// The header must exist in the document before the signature builder is created from it.
		secHeader.insertSecurityHeader();

		WSSecSignature wsSecSignature = new WSSecSignature(secHeader);
		wsSecSignature.setAddInclusivePrefixes(true);
		// The certificate is resolved to an identifier in the signing crypto; no key password is
		// passed here.
		wsSecSignature.setUserInfo(_cryptoSigned.getX509Identifier(certificate), null);
		wsSecSignature.setDigestAlgo(digestAlgo);
		wsSecSignature.setSignatureAlgorithm(signatureAlgorithm);
		// A null key-info type falls back to IssuerAndSerialNumber, and any other name missing
		// from the table throws.
		keyInfoType = keyInfoType == null ? "IssuerAndSerialNumber" : keyInfoType;
		Integer wsKeyInfo = _keyInfoTypeToWSKeyInfo.get(keyInfoType);

		if (wsKeyInfo == null)
		{
			throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "Key Info type '"+keyInfoType+"' is unknown.");
		}
		wsSecSignature.setKeyIdentifierType(wsKeyInfo);

		List<WSEncryptionPart> elements = new ArrayList<WSEncryptionPart>();
		// Signed parts are named by local name and namespace: the content of the SOAP 1.2 Body and
		// the whole ebMS 3 Messaging element.
		WSEncryptionPart bodyEncryptionPart = new WSEncryptionPart("Body", "http://www.w3.org/2003/05/soap-envelope", "Content");
		elements.add(bodyEncryptionPart);
		WSEncryptionPart messagingEncryptionPart = new WSEncryptionPart("Messaging", "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/", "Element");
		elements.add(messagingEncryptionPart);

		Iterator<AttachmentPart> it = soapMessage.getAttachments();
		List<Attachment> attachments = new ArrayList<Attachment>();
		Document signedDoc;
		try
		{
			// The "cid:Attachments" reference is added only when at least one attachment exists.
			// WSS4J then reads every attachment through the callback handler.
			if (it.hasNext())
			{
				WSEncryptionPart attachmentEncPart = new WSEncryptionPart("cid:Attachments", "Content");
				elements.add(attachmentEncPart);
				while (it.hasNext())
				{
					AttachmentPart attachmentPart = it.next();
					Attachment a = new Attachment();
					// The parsed content type drops its parameters, so "text/xml; charset=UTF-8"
					// becomes "text/xml"; an unparsable header throws ParseException.
					ContentType contentType = new ContentType(attachmentPart.getContentType());
					a.setMimeType(contentType.getBaseType());
					// The Content-ID is stored as the part reports it, without the bracket
					// stripping done in processSecurityHeaders.
					a.setId(attachmentPart.getContentId());
					//am Ende müssen wir alle Streams schließen
					InputStream attachmentStream = attachmentPart.getDataHandler().getInputStream();
					a.setSourceStream(attachmentStream);
					attachments.add(a);
				}
				AttachmentCallbackHandler attachmentCallbackHandler = new AttachmentCallbackHandler(attachments);
				wsSecSignature.setAttachmentCallbackHandler(attachmentCallbackHandler);
			}

			wsSecSignature.getParts().addAll(elements);
			// Building the signature reads the attachment streams collected above.
			signedDoc = wsSecSignature.build(_cryptoSigned);
		}
		finally
		{
			// Runs even when building fails, so every opened attachment stream is closed either
			// way.
			closeAllAttachmentStreams(attachments);
		}

		// The signed document replaces the SOAP part, and saveChanges brings the message's MIME
		// headers in line with the new content.
		soapMessage.getSOAPPart().setContent(new DOMSource(signedDoc));
		soapMessage.saveChanges();

		return soapMessage;
	}

	/**
	 * Closes each attachment's stream and ignores an IOException, so one failing stream does not
	 * stop the rest from being closed.
	 */
	private void closeAllAttachmentStreams(List<Attachment> attachments)
	{
		for(Attachment a:attachments)
		{
			try
			{
				a.getSourceStream().close();
			}
			catch (IOException e)
			{				
			}
		}
	}

	@Override
	public ISecurityResult processSecurityHeaders(SOAPMessage soapMessage) throws WSSecurityException, ParseException, IOException, SOAPException, TransformerException
	{		
		// Every attachment is offered to the engine, so signed or encrypted attachments can be
		// verified or decrypted.
		List<Attachment> attachments = new ArrayList<Attachment>();
		Iterator<AttachmentPart> it = soapMessage.getAttachments();
		while (it.hasNext())
		{
			AttachmentPart attachmentPart = it.next();
			Attachment a = new Attachment();
			ContentType contentType = new ContentType(attachmentPart.getContentType());
			a.setMimeType(contentType.getBaseType());

			String contentId = attachmentPart.getContentId();
			//spitze Klammern um die Content-ID entfernen
			if(contentId.startsWith("<") && contentId.endsWith(">"))
			{
				// Angle brackets around the ID are removed, so "<part1@example>" is stored as
				// "part1@example".
				contentId = contentId.substring(1, contentId.length() -1);
			}
			a.setId(contentId);
			a.setSourceStream(attachmentPart.getDataHandler().getInputStream());
			attachments.add(a);
		}
		AttachmentCallbackHandler attachmentCallbackHandler = new AttachmentCallbackHandler(attachments);

		Document document = SOAPUtil.toDocument(soapMessage);
		WSSecurityEngine secEngine = new WSSecurityEngine();
		RequestData requestData = new RequestData();
		requestData.setAttachmentCallbackHandler(attachmentCallbackHandler);
		requestData.setSigVerCrypto(_cryptoSigned);
		requestData.setDecCrypto(_cryptoDecryption);
		requestData.setCallbackHandler(new CallbackHandler()
		{
			@Override
			public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException
			{

			}
		});

		// The engine works on the document in place, verifying signatures and decrypting content.
		// Attachments it produces come back through the callback handler's response list.
		WSHandlerResult wsHandlerResults = secEngine.processSecurityHeader(document, requestData);
		// Each returned attachment is matched by Content-ID, first as stored without brackets and
		// then wrapped in brackets. An attachment found under neither form leaves the message
		// unchanged.
		List<Attachment> responseAttachments = attachmentCallbackHandler.getResponseAttachments();
		for(Attachment responseAttachment:responseAttachments)
		{
			InputStream inputStream = responseAttachment.getSourceStream();			
			MimeHeaders headers = new MimeHeaders();
			headers.addHeader("Content-ID", responseAttachment.getId());
			Iterator<AttachmentPart> parts = soapMessage.getAttachments(headers);
			if (!parts.hasNext())
			{
				//erneut mit spitzen Klammern um die Content-ID suchen
				headers.removeAllHeaders();
				headers.addHeader("Content-ID", "<"+responseAttachment.getId()+">");
				parts = soapMessage.getAttachments(headers);
				if (!parts.hasNext())
				{
					continue;
				}
			}
			AttachmentPart part = parts.next();
			String contentType = part.getContentType();			
			// The part keeps its original content type and only gets the stream returned by the
			// engine as new data.
			part.setDataHandler(new DataHandler(new AS4DataSource(inputStream, contentType)));
		}

		// The processed document replaces the SOAP part, so callers receive the message with its
		// content decrypted.
		soapMessage.getSOAPPart().setContent(new DOMSource(document));
		soapMessage.saveChanges();

		X509Certificate signCertificate = null;
		String signAlgorithm = null;
		String signKeyInfo = null;
		X509Certificate encCertificate = null;
		String encAlgorithm = null;
		String encKeyInfo = null;
		// Only the first result of each action type is read, so a message with several encryptions
		// or signatures reports just the first of each.
		if (wsHandlerResults != null)
		{
			List<WSSecurityEngineResult> results = wsHandlerResults.getActionResults().get(WSConstants.ENCR);
			if (results != null && !results.isEmpty())
			{
				WSSecurityEngineResult wsSecurityEngineResult = results.get(0);
				// The encryption result's certificate is the one whose key the engine used to
				// decrypt.
				encCertificate = (X509Certificate) wsSecurityEngineResult.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);

				List<WSDataRef> dataRefs = (List<WSDataRef>) wsSecurityEngineResult.get(WSSecurityEngineResult.TAG_DATA_REF_URIS);
				if (dataRefs != null && !dataRefs.isEmpty())
				{
					WSDataRef dataRef = dataRefs.get(0);
					// The algorithm comes from the first encrypted data reference; a URI missing
					// from the table gives null, and so does a result with no data references.
					encAlgorithm = _uriToEncryptionAlgorithm.get(dataRef.getAlgorithm());
				}

				REFERENCE_TYPE keyRefType = (REFERENCE_TYPE) wsSecurityEngineResult.get(WSSecurityEngineResult.TAG_X509_REFERENCE_TYPE);

				if (keyRefType != null)
				{
					encKeyInfo = _wsKeyInfoToKeyInfoType.get(keyRefType);
				}
			}

			// The same lookup is repeated for the signature action, reusing the results variable.
			results = wsHandlerResults.getActionResults().get(WSConstants.SIGN);
			if (results != null && !results.isEmpty())
			{
				WSSecurityEngineResult wsSecurityEngineResult = results.get(0);
				signCertificate = (X509Certificate) wsSecurityEngineResult.get(WSSecurityEngineResult.TAG_X509_CERTIFICATE);

				REFERENCE_TYPE keyRefType = (REFERENCE_TYPE) wsSecurityEngineResult.get(WSSecurityEngineResult.TAG_X509_REFERENCE_TYPE);
				// A missing reference type is looked up as a null key, which finds nothing and
				// leaves the key-info name null.
				signKeyInfo = _wsKeyInfoToKeyInfoType.get(keyRefType);

				// The signature method URI is mapped back to a short name, so
				// ".../xmldsig-more#rsa-sha256" gives "rsa-sha256".
				signAlgorithm = _uriToSignatureAlgorithm.get(wsSecurityEngineResult.get(WSSecurityEngineResult.TAG_SIGNATURE_METHOD));
			}
		}

		// All values are copied into the result even when null, so callers must check each one.
		SecurityResult securityResult = new SecurityResult();
		securityResult.setSoapMessage(soapMessage);
		securityResult.setSignAlgorithm(signAlgorithm);
		securityResult.setSignCertificate(signCertificate);
		securityResult.setSignKeyInfoType(signKeyInfo);
		securityResult.setEncAlgorithm(encAlgorithm);
		securityResult.setEncCertificate(encCertificate);
		securityResult.setEncKeyInfoType(encKeyInfo);

		return securityResult;
	}

	/**
	 * Encrypts the message for the holder of the given certificate, resolved through the
	 * decryption crypto. Errors of any kind reach the caller as WSSecurityException.
	 */
	@Override
	public SOAPMessage encrypt(SOAPMessage soapMessage, X509Certificate certificate, String algorithm, String keyInfoType) throws WSSecurityException
	{
		try
		{
			Document doc = SOAPUtil.toDocument(soapMessage, true);

			WSSecHeader secHeader = new WSSecHeader(doc);
			secHeader.insertSecurityHeader();

			WSSecEncrypt builder = new WSSecEncrypt(secHeader);
			// Same key-info defaulting and check as in sign, done before any algorithm lookup.
			keyInfoType = keyInfoType == null ? "IssuerAndSerialNumber" : keyInfoType;
			Integer wsKeyInfo = _keyInfoTypeToWSKeyInfo.get(keyInfoType);
			if (wsKeyInfo == null)
			{
				throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, "Key Info type '"+keyInfoType+"' is unkown.");
			}
			builder.setKeyIdentifierType(wsKeyInfo);
			builder.setUserInfo(_cryptoDecryption.getX509Identifier(certificate));

			// The short name picks the symmetric algorithm URI: "aes128-gcm" maps to ENC_NS11 +
			// "aes128-gcm", and "aes128-cbc" to ENC_NS10 + "aes128-cbc".
			String algorithmUri = _encryptionAlgorithmToURI.get(algorithm);
			if(algorithmUri == null)
			{
				_log.error("unknown encryption algorithm {}", algorithm);
				throw new WSSPolicyException("unknown encryption algorithm");
			}
			builder.setSymmetricEncAlgorithm(algorithmUri);
			// The generated symmetric key is itself encrypted for the recipient certificate.
			builder.setEncryptSymmKey(true);
			// Only the attachment part is ever added to this list; no body or header part is named
			// here.
			List<WSEncryptionPart> elements = new ArrayList<WSEncryptionPart>();

			AttachmentCallbackHandler attachmentCallbackHandler = null;

			Iterator<AttachmentPart> it = soapMessage.getAttachments();
			if (it.hasNext())
			{
				WSEncryptionPart attachmentEncPart = new WSEncryptionPart("cid:Attachments", "Content");
				elements.add(attachmentEncPart);
				List<Attachment> attachments = new ArrayList<Attachment>();
				while (it.hasNext())
				{
					AttachmentPart attachmentPart = it.next();
					Attachment a = new Attachment();
					ContentType contentType = new ContentType(attachmentPart.getContentType());
					a.setMimeType(contentType.getBaseType());
					a.setId(attachmentPart.getContentId());
					a.setSourceStream(attachmentPart.getDataHandler().getInputStream());
					attachments.add(a);
				}
				attachmentCallbackHandler = new AttachmentCallbackHandler(attachments);
				builder.setAttachmentCallbackHandler(attachmentCallbackHandler);
			}

			builder.getParts().addAll(elements);
			// Building the encryption reads each collected attachment stream and hands back
			// encrypted content through the callback handler.
			Document encryptedDoc = builder.build(_cryptoDecryption);

			// The encrypted attachment content is swapped into the parts found by their Content-ID
			// as originally reported, without the bracket retry used in processSecurityHeaders.
			if(attachmentCallbackHandler != null)
			{
				for(Attachment a:attachmentCallbackHandler.getResponseAttachments())
				{
					InputStream stream = a.getSourceStream();
					MimeHeaders headers = new MimeHeaders();
					headers.addHeader("Content-ID", a.getId());
					Iterator<AttachmentPart> parts = soapMessage.getAttachments(headers);
					if(parts != null && parts.hasNext())
					{
						AttachmentPart part = parts.next();
						String contentType = part.getContentType();
						part.setDataHandler(new DataHandler(new AS4DataSource(stream, contentType)));
					}
					else
					{
						break;
					}
				}
			}

			// The encrypted document replaces the SOAP part, and the headers are updated as in
			// sign.
			soapMessage.getSOAPPart().setContent(new DOMSource(encryptedDoc));
			soapMessage.saveChanges();

			return soapMessage;
		}
		catch (WSSecurityException wsse)
		{
			// Security exceptions are logged with their stack trace and rethrown unchanged.
			_log.error("could not encrypt message", wsse);
			throw wsse;
		}
		catch (Exception ex)
		{
			// Any other exception, such as a parse, SOAP or I/O failure, is logged by message only
			// and wrapped as a FAILURE security exception.
			_log.error(ex.getMessage());
			throw new WSSecurityException(WSSecurityException.ErrorCode.FAILURE, ex);
		}
	}

	/**
	 * Maps an algorithm URI back to its short name. It tries the signature table first and then
	 * the encryption table. Digest URIs are in neither, so they resolve to null, as does any
	 * unknown URI.
	 */
	public static String resolveAlgorithmUri(String uri)
	{
		String result = _uriToSignatureAlgorithm.get(uri);
		if(StringUtils.isBlank(result))
		{
			result = _uriToEncryptionAlgorithm.get(uri);
		}
		return result;
	}

	/**
	 * Decides the version by namespace prefix: ENC_NS11 + "aes128-gcm" gives "1.1" and DSIG_NS10 +
	 * "rsa-sha1" gives "1.0". The xmldsig-more signature URIs match neither prefix, so they give
	 * null.
	 */
	public static String resolveAlgorithmVersion(String baseNamespace)
	{
		String version = null;
		if (baseNamespace.startsWith(ENC_NS10) || baseNamespace.startsWith(DSIG_NS10))
		{
			version = "1.0";
		}
		else if (baseNamespace.startsWith(ENC_NS11) || baseNamespace.startsWith(DSIG_NS11))
		{
			version = "1.1";
		}

		return version;
	}

}
