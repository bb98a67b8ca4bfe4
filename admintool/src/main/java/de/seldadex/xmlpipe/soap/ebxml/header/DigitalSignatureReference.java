/*
 * Signs and verifies ebXML SOAP messages with XML digital signatures. The first constructor
 * prepares signing. generateSOAP detaches the attachments and re-parses the serialized envelope as
 * a DOM copy. ApacheSigner signs that envelope together with every attachment named as a cid: URI,
 * and the resulting ds:Signature is copied into the real SOAP header before the attachments are
 * reattached. The second constructor wraps an existing header element and collects the
 * ds:Reference entries of its ds:SignedInfo. verifySignature and extractSenderCertificate work
 * instead on a message file, which parseEnvelope reads into a namespace-aware DOM.
 */
package de.seldadex.xmlpipe.soap.ebxml.header;

import de.seldadex.xmlpipe.security.xmlsig.ApacheSigner;
import de.seldadex.xmlpipe.security.xmlsig.SignException;
import de.seldadex.xmlpipe.security.xmlsig.VerifyException;
import de.seldadex.xmlpipe.soap.ebxml.AttachmentInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DigitalSignatureReference extends HeaderExtension {
    private static final String CONTENT_ID_PREFIX = "cid:";

    private static final String SIGNATURE_ELEMENT = "Signature"; // DS namespace

    private static final String HEADER_ELEMENT = "Header";

    // -- CHECKSTYLE:OFF

    public static final String EBXML_ACTOR = "Actor";

    public static final String EBXML_ACTOR_NEXT_MSH = "urn:oasis:names:tc:ebxml-msg:actor:nextMSH";

    public static final String EBXML_ACTOR_TO_PARTY_MSH = "urn:oasis:names:tc:ebxml-msg:actor:toPartyMSH";

    protected static final String DSIG_URI = "http://www.w3.org/2000/09/xmldsig#";

    /**
     * The message, key and chain are set only by the signing constructor and stay null for
     * instances built from a header element.
     */
    private SOAPMessage _soapMessage;

    private PrivateKey _privateKey;

    private Certificate[] _certificateChain;

    /**
     * Created anew on each verifySignature call; generateSOAP uses its own local signer instead.
     */
    private ApacheSigner _signature;

    /**
     * Filled only by the parsing constructor; it stays null for signing instances, and
     * getSignatureReferences then returns null.
     */
    private List<SOAPElement> _references;

    // -- CHECKSTYLE:ON

    public DigitalSignatureReference(final SOAPMessage soapMessage, final PrivateKey privateKey, final Certificate[] certificateChain) {
        this._soapMessage = soapMessage;
        this._privateKey = privateKey;
        this._certificateChain = certificateChain;
    }

    public DigitalSignatureReference(final SOAPElement elem, final SOAPEnvelope env) throws SOAPException {
        super(elem, env);
        // Only direct SignedInfo children of the element, and only their direct Reference
        // children, are collected; text nodes such as whitespace are skipped by the instanceof
        // checks. A SignedInfo with two references gives a list of two, one with none an empty
        // list.
        Name name = env.createName("SignedInfo", "ds", DSIG_URI);
        Name referencesName = env.createName("Reference", "ds", DSIG_URI);

        ArrayList<SOAPElement> references = new ArrayList<SOAPElement>();
        Iterator<?> it = elem.getChildElements(name);

        while (it.hasNext()) {
            Object o = it.next();

            if (o instanceof SOAPElement) {
                SOAPElement signedInfo = (SOAPElement) o;
                Iterator<?> refs = signedInfo.getChildElements(referencesName);

                while (refs.hasNext()) {
                    o = refs.next();

                    if (o instanceof SOAPElement) {
                        SOAPElement reference = (SOAPElement) o;
                        references.add(reference);
                    }
                }
            }
        }

        this._references = references;
    }

    // -------------------------------------------------------------
    // verify signature
    // -------------------------------------------------------------
    public boolean verifySignature(final File ebXmlMessageFile, final Iterator<AttachmentInfo> attachments, final PublicKey publicKey) throws ParserConfigurationException, SAXException, SignException, VerifyException, IOException, SOAPException {
        this._signature = new ApacheSigner();
        Document doc = parseEnvelope(ebXmlMessageFile);

        while (attachments.hasNext()) {
            AttachmentInfo element = attachments.next();

            String contentId = element.getContentId();
            // A Content-ID of "<att1>" becomes "att1" and is registered as "cid:att1", the same
            // URI form generateSOAP uses when signing. Ids without a leading bracket pass through
            // unchanged.
            if (contentId.startsWith("<")) {
                contentId = contentId.replace('<', ' ').replace('>', ' ').trim();
            }

            // The attachments iterator is consumed here, so each call needs a fresh iterator.
            _signature.addDocument(CONTENT_ID_PREFIX + contentId, element.getInputStream(), element.getContentType());
        }

        _signature.setEnvelope(doc);

        return _signature.verify(publicKey);
    }

    private Document parseEnvelope(final File ebXmlMessageFile) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        dbf.setNamespaceAware(true);
        // Namespace-aware parsing keeps each element's namespace URI in the DOM; validation
        // against a DTD or schema is off.
        dbf.setValidating(false);
        DocumentBuilder db = dbf.newDocumentBuilder();

        Document doc = db.parse(ebXmlMessageFile);
        return doc;
    }

    public List<SOAPElement> getSignatureReferences() {
        return this._references;
    }

    /**
     * Uses a signer of its own, so it does not touch the state left by verifySignature.
     */
    public Certificate extractSenderCertificate(final File ebXmlMessageFile) throws ParserConfigurationException, SAXException, IOException, SignException, VerifyException {
        ApacheSigner signature = new ApacheSigner();

        Document doc = parseEnvelope(ebXmlMessageFile);
        signature.setEnvelope(doc);

        return signature.extractSenderCertificate();
    }

    // -------------------------------------------------------------
    // sign message
    // -------------------------------------------------------------
    public void generateSOAP() throws SignException, SOAPException {
        ByteArrayInputStream soapInput;
        ArrayList<AttachmentPart> attachments = new ArrayList<AttachmentPart>();

        // read all attachments
        Iterator<?> iter = this._soapMessage.getAttachments();
        // The attachments are collected and then detached, so writeTo emits only the envelope
        // rather than a multipart body and the bytes parse as plain XML. The finally block below
        // puts them back.
        while (iter.hasNext()) {
            attachments.add((AttachmentPart) iter.next());
        }

        // remove attachment-parts from soapMessage, they are added again after signing
        this._soapMessage.removeAllAttachments();
        try {
            // Pending changes are saved so the serialized bytes reflect the current message.
            if (_soapMessage.saveRequired()) {
                _soapMessage.saveChanges();
            }

            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                this._soapMessage.writeTo(baos);
                baos.close();
                soapInput = new ByteArrayInputStream(baos.toByteArray());
            } catch (Exception e) {
                // Failures are rethrown as SignException with codes 28008 (serializing), 28009
                // (parsing) and 28010 (attachments), carrying the original stack trace.
                SignException se = new SignException(28008, "Problem while preparing SoapMessage:" + e.toString());
                se.setStackTrace(e.getStackTrace());
                throw se;
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
            dbf.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
            // Required by the getElementsByTagNameNS lookups of the header and signature below:
            // without namespace awareness, element namespaces stay null and those lookups find
            // nothing.
            dbf.setNamespaceAware(true);

            // build a DOM out of the SoapMessage
            Document doc = null;
            try {
                DocumentBuilder db = dbf.newDocumentBuilder();
                doc = db.parse(soapInput);
            } catch (Throwable e) {
                SignException se = new SignException(28009, "Problem while parsing SoapMessage:" + e.toString());
                se.setStackTrace(e.getStackTrace());
                throw se;
            } finally {
                try {
                    soapInput.close();
                } catch (Exception e) {
                    // ignore
                }
            }

            // locate the SOAP header
            Node header = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", HEADER_ELEMENT).item(0);

            // Signing works on the DOM copy: the SOAP 1.1 Header found above, and the signature
            // element appended to it, live in that copy, not in the live message.
            ApacheSigner signature = new ApacheSigner();

            signature.setEnvelope(doc, "rsa-sha1");

            // set parent element for the signature
            header.appendChild(signature.getElement());

            // add all attachments to the signature
            for (int i = 0; i < attachments.size(); i++) {
                AttachmentPart temp = attachments.get(i);

                try {
                    // add attachment structure to the signature
                    String contentIdFix = temp.getContentId();

                    // strip the angle brackets from the content id
                    contentIdFix = contentIdFix.replace('<', ' ');
                    contentIdFix = contentIdFix.replace('>', ' ');

                    // Angle brackets are replaced by spaces and the result is trimmed, so "<att1>"
                    // is referenced as "cid:att1", matching verifySignature.
                    signature.addDocument(CONTENT_ID_PREFIX + contentIdFix.trim(), temp.getDataHandler().getInputStream(), temp.getContentType());
                } catch (Exception e) {
                    SignException se = new SignException(28010, "Problem while preparing Attachments:" + e.toString());
                    se.setStackTrace(e.getStackTrace());
                    throw se;
                }
            }

            // sign all elements
            signature.sign(this._privateKey, this._certificateChain);

            // The signed ds:Signature exists only in the DOM copy, so it is fetched and copied
            // node by node into the live message's header.
            Node xmlsig = doc.getElementsByTagNameNS(DSIG_URI, SIGNATURE_ELEMENT).item(0);

            if (this._soapMessage.saveRequired()) {
                this._soapMessage.saveChanges();
            }

            addToSOAPHeader(this._soapMessage.getSOAPPart().getEnvelope(), xmlsig);
        } finally {
            // Runs on success and failure alike, so a failed signing still leaves the message with
            // its attachments, in their original order.
            for (int i = 0; i < attachments.size(); i++) {
                AttachmentPart temp = attachments.get(i);
                this._soapMessage.addAttachmentPart(temp);
            }
        }

        // Reached only after a successful signing; it refreshes the message after the attachments
        // were re-added.
        this._soapMessage.saveChanges();
    }

    /**
     * Copys and appends argument <CODE>node</CODE> to SOAPHeader of argument
     * <CODE>env</CODE>.
     * 
     * @param env
     * @param node
     */
    private void addToSOAPHeader(final SOAPEnvelope env, final Node node) throws SOAPException {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            throw new SOAPException("DOMNode must of type ELEMENT_NODE");
        }

        SOAPFactory sf = SOAPFactory.newInstance();
        SOAPElement se = env.getHeader().addHeaderElement(sf.createName(node.getLocalName(), node.getPrefix(), node.getNamespaceURI()));

        // Adding attributes
        if (node.hasAttributes()) {
            NamedNodeMap DOMAttributes = node.getAttributes();
            int noOfAttributes = DOMAttributes.getLength();
            for (int i = 0; i < noOfAttributes; i++) {
                Node attribute = DOMAttributes.item(i);
                String name = attribute.getLocalName(); // namespace aware
                String uri = attribute.getNamespaceURI(); // namespace aware
                String value = attribute.getNodeValue();
                // Only attributes without a namespace URI are copied, under their plain local
                // name. In this namespace-aware DOM, xmlns declarations carry a namespace URI and
                // are skipped, so namespace bindings come from the created element names. For
                // example, URI="cid:att1" on a ds:Reference is kept.
                if (uri == null && name != null) {
                    se.addAttribute(env.createName(name), value);
                }
            }
        }

        // Adding child nodes
        if (node.hasChildNodes()) {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);

                switch (child.getNodeType()) {
                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                // Comment nodes are not kept as comments: their content is added as text, the same
                // as text and CDATA.
                case Node.COMMENT_NODE:
                    se.addTextNode(child.getNodeValue());
                    break;

                case Node.PROCESSING_INSTRUCTION_NODE:
                case Node.DOCUMENT_TYPE_NODE:
                    // ignore
                    break;

                // Any other node type, elements included, goes through convertDOMToSOAPElement,
                // which accepts only elements and throws a SOAPException otherwise.
                default:
                    se.addChildElement(convertDOMToSOAPElement(env, child));
                    break;
                }
            }
        }

    }

    /**
     * Converts argument <CODE>node</CODE> into a new SOAPElement of argument
     * <CODE>env</CODE>.
     * 
     * @param env
     * @param node
     * @return
     * @throws SOAPException
     */
    private SOAPElement convertDOMToSOAPElement(final SOAPEnvelope env, final Node node) throws SOAPException {
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            throw new SOAPException("DOMNode must of type ELEMENT_NODE");
        }

        SOAPFactory sf = SOAPFactory.newInstance();
        // The element is created detached from the envelope and is attached by the caller through
        // addChildElement, so the copy is built depth-first.
        SOAPElement se = sf.createElement(node.getLocalName(), node.getPrefix(), node.getNamespaceURI());

        // Adding attributes
        if (node.hasAttributes()) {
            NamedNodeMap DOMAttributes = node.getAttributes();
            int noOfAttributes = DOMAttributes.getLength();
            for (int i = 0; i < noOfAttributes; i++) {
                Node attribute = DOMAttributes.item(i);
                String name = attribute.getLocalName(); // namespace aware
                String uri = attribute.getNamespaceURI(); // namespace aware
                String value = attribute.getNodeValue();
                if (uri == null && name != null) {
                    // Same attribute rule as addToSOAPHeader: only namespace-free attributes are
                    // copied, under unqualified names made from the envelope.
                    se.addAttribute(env.createName(name), value);
                }
            }
        }

        // Adding child nodes
        if (node.hasChildNodes()) {
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                switch (child.getNodeType()) {

                case Node.TEXT_NODE:
                case Node.CDATA_SECTION_NODE:
                case Node.COMMENT_NODE:
                    se.addTextNode(child.getNodeValue());
                    break;

                case Node.PROCESSING_INSTRUCTION_NODE:
                case Node.DOCUMENT_TYPE_NODE:
                    // ignore
                    break;

                default:
                    // The recursion mirrors the DOM depth, one call per nested element.
                    se.addChildElement(convertDOMToSOAPElement(env, child));
                    break;
                }
            }
        }

        return se;
    }

}
