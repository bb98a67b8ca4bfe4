package de.seldadex.xmlpipe.soap.ebxml.header;

import de.seldadex.xmlpipe.XmlFactories;
import de.seldadex.xmlpipe.security.xmlsig.ApacheSigner;
import de.seldadex.xmlpipe.security.xmlsig.SignException;
import de.seldadex.xmlpipe.security.xmlsig.VerifyException;
import de.seldadex.xmlpipe.soap.ebxml.AttachmentInfo;
import de.seldadex.xmlpipe.util.SOAPMessageUtils;

import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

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

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * The element used to reference an existent digital signature inside the header. There are two different
 * kind of digital signatures, "enveloped" and "detached" as stated by w3c recommendation.
 * Enveloped signatures are signatures that include the object being signed in the sense that a document's
 * tree contains the signature element. The signed information element includes a reference to its parent
 * node or an XPath transform recognized by its enclosing signature element.
 * In detached signatures the object being signed is external or independent of the signature element. This
 * applies either for a detached XML document or for a remote object referenced by a URI, perhaps as a
 * multi-part mime attachment. Detached signatures can be superimposed on a number of XML documents and
 * non-XML objects. Detached signatures include a Reference element that is a sibling of the SignedInfo
 * element.
 * This specification limits digital signature usage to enveloped and detached signatures.
 */
public class DigitalSignatureReference extends HeaderExtension {

    private final static String CONTENT_ID_PREFIX = "cid:";

    private final static String HEADER_ELEMENT = "Header";

    public static final String EBXML_ACTOR = "Actor";
    public static final String EBXML_ACTOR_NEXT_MSH = "urn:oasis:names:tc:ebxml-msg:actor:nextMSH";
    public static final String EBXML_ACTOR_TO_PARTY_MSH = "urn:oasis:names:tc:ebxml-msg:actor:toPartyMSH";

    protected static final String DSIG_URI = "http://www.w3.org/2000/09/xmldsig#";

    private static final DocumentBuilderFactory notValidatingDocumentBuilderFactory = XmlFactories.createDocumentBuilderFactory(false, true);

    // the entire SOAPMessage to sign
    private SOAPMessage _soapMessage;

    // private key for signing
    private PrivateKey _privateKey;

    private Certificate[] _certificateChain;

    // covered signature class
    private ApacheSigner _signature;

    // selects signature references within document's tree
    private List<SOAPElement> _references;

    public DigitalSignatureReference(SOAPMessage sp, PrivateKey privateKey, Certificate[] certificateChain) {
        _soapMessage = sp;
        _privateKey = privateKey;
        _certificateChain = certificateChain;
    }

    public DigitalSignatureReference(SOAPElement elem, SOAPEnvelope env) throws SOAPException {
        super(elem, env);

        Name name = env.createName("SignedInfo", "ds", DSIG_URI);
        Name referencesName = env.createName("Reference", "ds", DSIG_URI);
        SOAPElement signedInfo;
        SOAPElement reference;
        Iterator<?> refs;
        Object subElement;
        ArrayList<SOAPElement> r = new ArrayList<SOAPElement>();

        Iterator<?> it = elem.getChildElements(name);
        while (it.hasNext()) {
            subElement = it.next();
            if (subElement instanceof SOAPElement) {
                signedInfo = (SOAPElement) subElement;
                refs = signedInfo.getChildElements(referencesName);
                while (refs.hasNext()) {
                    subElement = refs.next();
                    if (subElement instanceof SOAPElement) {
                        reference = (SOAPElement) subElement;
                        r.add(reference);
                    }
                }
            }
        }

        _references = r;
    }

    // XML DSIG PART

    /** @noinspection unchecked*/
    public boolean verifySignature(File ebXmlMessageFile, Iterator<AttachmentInfo> attachments, PublicKey publicKey)
            throws ParserConfigurationException, SAXException, SignException, VerifyException, IOException, SOAPException {

        // preparing for verifying
        _signature = new ApacheSigner();
        Document doc = parseEnvelope(ebXmlMessageFile);

        String contentId;
        AttachmentInfo element;
        while (attachments.hasNext()) {
            element = attachments.next();
            contentId = element.getContentId();
            // remove the angle brackets around the content id
            if (contentId.startsWith("<")) {
                contentId = contentId.replace('<', ' ').replace('>', ' ').trim();
            }
            _signature.addDocument(CONTENT_ID_PREFIX + contentId, element.getInputStream(), element.getContentType());
        }

        _signature.setEnvelope(doc);

        return _signature.verify(publicKey);
    }

    private Document parseEnvelope(File ebXmlMessageFile) throws ParserConfigurationException, SAXException, IOException {
        DocumentBuilder db = notValidatingDocumentBuilderFactory.newDocumentBuilder();
        return db.parse(ebXmlMessageFile);
    }

    public List<SOAPElement> getSignatureReferences() {
        return _references;
    }

    public Certificate extractSenderCertificate(File ebXmlMessageFile) throws ParserConfigurationException, SAXException, IOException, SignException, VerifyException {
        ApacheSigner signature = new ApacheSigner();
        Document doc = parseEnvelope(ebXmlMessageFile);
        signature.setEnvelope(doc);
        return signature.extractSenderCertificate();
    }

    /** @noinspection unchecked*/
    public void generateSOAP() throws SignException, SOAPException {
        // saving attachments
        ArrayList<AttachmentPart> attachments = new ArrayList<AttachmentPart>();
        Iterator<?> iter = _soapMessage.getAttachments();
        while (iter.hasNext())
            attachments.add((AttachmentPart) iter.next());

        // removing attachments to parse only the SOAP message
        _soapMessage.removeAllAttachments();
        try {
            // preparing to parse SOAP message for processing
            if (_soapMessage.saveRequired())
                _soapMessage.saveChanges();

            Document doc = null;
            Node header = null;
            ByteArrayOutputStream baos;
            ByteArrayInputStream soapInput;
            try {
                baos = new ByteArrayOutputStream();
                _soapMessage.writeTo(baos);
                baos.close();
                soapInput = new ByteArrayInputStream(baos.toByteArray());
            } catch (Exception e) {
                SignException se = new SignException(28008, "Problem while preparing SoapMessage:" + e);
                se.setStackTrace(e.getStackTrace());
                throw se;
            }

            // parsing SoapMessage
            try {
                DocumentBuilder db = notValidatingDocumentBuilderFactory.newDocumentBuilder();
                doc = db.parse(soapInput);
            } catch (Throwable ex) {
                SignException se = new SignException(28009, "Problem while parsing SoapMessage:" + ex);
                se.setStackTrace(ex.getStackTrace());
                throw se;
            } finally {
                try {
                    soapInput.close();
                } catch (Exception ignored) {
                }
            }

            // retrieving SOAP header element
            header = doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", HEADER_ELEMENT).item(0);

            // preparing for signing
            ApacheSigner signature = new ApacheSigner();
            signature.setEnvelope(doc, "rsa-sha1");
            header.appendChild(signature.getElement());

            // adding attachments
            AttachmentPart attachment;
            String contentIdFix;
            for (int i = 0; i < attachments.size(); i++) {
                try {
                    attachment = attachments.get(i);
                    contentIdFix = attachment.getContentId();

                    // removing the angle brackets around the content id
                    contentIdFix = contentIdFix.replace('<', ' ');
                    contentIdFix = contentIdFix.replace('>', ' ');

                    signature.addDocument(CONTENT_ID_PREFIX + contentIdFix.trim(), attachment.getDataHandler().getInputStream(), attachment.getContentType());
                } catch (Exception e) {
                    SignException se = new SignException(28010, "Problem while preparing Attachments:" + e);
                    se.setStackTrace(e.getStackTrace());
                    throw se;
                }
            }

            // signing envelope
            signature.sign(_privateKey, _certificateChain);

            // replacing SOAP message content and recovering attachments, also when signing failed
            _soapMessage.getSOAPPart().setContent(new DOMSource(doc));
        } finally {
                for (int i = 0; i < attachments.size(); i++) {
                    _soapMessage.addAttachmentPart(attachments.get(i));
                }
        }

        // recovering Start MIME parameter
        _soapMessage.saveChanges();
        SOAPMessageUtils.restoreStartParameter(_soapMessage);
    }
}
