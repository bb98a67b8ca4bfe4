/*
 * Builds and reads the XML payloads of an AS4 certificate update exchange: a request that carries
 * a new certificate, and a response or exception that answers it. Each create method assembles a
 * DOM and serialises it with the one shared Transformer to a fixed file name in the caller's
 * content folder. The request path looks up the sender's profile through Profiles and finds the
 * certificate being replaced. It then reads agreement options from the Communication, falling back
 * to the reverse direction, and records the ActivateBy time on the Agreement. The setMessageTypeTo
 * methods stamp matching routing metadata onto an XpMessage, and the receive and parse methods
 * pull single values out of incoming payloads. init runs after construction; until then the
 * activation interval is 0.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.xmlpipe.XmlFactories;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertUpdateExceptionTuple;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;

import jakarta.annotation.PostConstruct;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Includes XML creation and parsing.
 * Create a Certificate Update Request, Response and Exception.
 */
public class AS4CertificateUpdateUtility {


    /**
     * Concatenating the Class object uses its toString, so the logger name is the prefix followed
     * by the word class and the qualified class name.
     */
    private static final Logger LOGGER = LogManager.getLogger("Messenger." + AS4CertificateUpdateUtility.class);
    public static final String AS4_AGREEMENT_UPDATE_NS = "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0";
    public static final String AS4_CERT_UPDATE_NS = "http://docs.oasis-open.org/ebcore/ns/CertificateUpdate/v1.0";
    public static final String AS4_AGREEMENT_UPDATE = "AgreementUpdate";
    public static final String AS4_AGREEMENT_UPDATE_REQUEST = "AgreementUpdateRequest";
    public static final String AS4_AGREEMENT_UPDATE_RESPONSE = "AgreementUpdateResponse";
    public static final String AS4_AGREEMENT_UPDATE_EXCEPTION = "AgreementUpdateException";
    public static final String AS4_UPDATE_CERT_ACTION = "UpdateCertificate";
    public static final String AS4_CONFIRM_CERT_ACTION = "ConfirmCertificateUpdate";
    public static final String AS4_REJECT_CERT_ACTION = "RejectCertificateUpdate";
    public static final String AS4_CERT_UPDATE_ROLE_FROM = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/initiator";
    public static final String AS4_CERT_UPDATE_ROLE_TO = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/responder";
    public static final String AS4_CERT_UPDATE_SCHEMA_LOCATION = "ebcore-cu-v1.0.xsd";
    /**
     * Formatting a UTC OffsetDateTime with this formatter gives an ISO date and time ending in Z,
     * with no bracketed zone name, because an OffsetDateTime has no zone id.
     */
    private static final DateTimeFormatter formatter = DateTimeFormatter.ISO_ZONED_DATE_TIME;
    /**
     * 604800 is 7 × 24 × 3600. It is kept as a string so it can be passed directly as the default
     * of getProperty.
     */
    private static final String SEVEN_DAYS_IN_SECONDS = "604800";
    /**
     * The greedy first group runs up to the last slash that is followed only by digits, and the
     * second group takes those digits to the end. For "urn:a/b/7" this gives "urn:a/b/" and "7".
     */
    private static final Pattern TRAILING_VERSION = Pattern.compile("(.*/)(\\d+)");

    private final Transformer transformer;
    private final IMessengerProperties messengerProperties;
    /**
     * Set by init and read only when a request is built, where it shifts both RespondBy and
     * ActivateBy forward by this many seconds.
     */
    private int activateByIntervalInSeconds;
    /**
     * Shared by every instance. Each method obtains its own DocumentBuilder from it rather than
     * keeping one.
     */
    private static final DocumentBuilderFactory documentBuilderFactory = XmlFactories.createDocumentBuilderFactory(false, true);
    private final Profiles profiles;


    /**
     * The Transformer is created once here and reused by all three create methods for writing
     * their documents to file.
     */
    public AS4CertificateUpdateUtility(IMessengerProperties messengerProperties, Profiles profiles) throws ParserConfigurationException, TransformerConfigurationException {
        this.messengerProperties = messengerProperties;
        this.profiles = profiles;
        transformer = XmlFactories.createTransformerFactory().newTransformer();
    }

    @PostConstruct
    void init() {
        // When the property is absent, the seven-day default string is returned and parsed, giving
        // 604800.
        String activateByString = messengerProperties.getProperty("callalor.messenger.cert_update_activate_by_in_seconds", SEVEN_DAYS_IN_SECONDS);
        // This value survives only if parsing fails. For example, a setting of "7d" throws, leaves
        // 86400 in place, and the warning reports that number.
        activateByIntervalInSeconds = 86400; // 24 h
        try {
            activateByIntervalInSeconds = Integer.parseInt(activateByString);
        } catch (NumberFormatException e) {
            LOGGER.warn("invalid value {} for {}, using default {}", activateByString, "callalor.messenger.cert_update_activate_by_in_seconds", activateByIntervalInSeconds);
        }
    }

    /**
     * Metadata for an outgoing request. The three setMessageTypeTo methods differ only in the
     * message type string and the payload root element. Each of them also marks the message for
     * storage in the queue.
     */
    public void setMessageTypeToCertificateUpdateRequest(XpMessage xpMessage) {
        xpMessage.setStoreMessageInQueue(true);
        xpMessage.setSchemaSet(AS4CertificateUpdateUtility.AS4_AGREEMENT_UPDATE);
        xpMessage.setMessageVersion("2.1");
        xpMessage.setMessageType("CertUpdateRequest");
        xpMessage.setSchemaLocation(AS4CertificateUpdateUtility.AS4_CERT_UPDATE_SCHEMA_LOCATION);
        xpMessage.setSchemaNamespace(AS4CertificateUpdateUtility.AS4_CERT_UPDATE_NS);
        xpMessage.setAdapterId("AS4CertificateUpdateAdapter");
        xpMessage.setPayloadNamespaceUri(AS4CertificateUpdateUtility.AS4_AGREEMENT_UPDATE_NS);
        xpMessage.setPayloadRootElement(AS4CertificateUpdateUtility.AS4_AGREEMENT_UPDATE_REQUEST);
    }

    /**
     * Same metadata as the request variant, with the response message type and
     * AgreementUpdateResponse as the payload root.
     */
    public void setMessageTypeToCertificateUpdateResponse(XpMessage xpMessage) {
        xpMessage.setStoreMessageInQueue(true);
        xpMessage.setSchemaSet(AS4CertificateUpdateUtility.AS4_AGREEMENT_UPDATE);
        xpMessage.setMessageVersion("2.1");
        xpMessage.setMessageType("CertUpdateResponse");
        xpMessage.setSchemaLocation(AS4CertificateUpdateUtility.AS4_CERT_UPDATE_SCHEMA_LOCATION);
        xpMessage.setSchemaNamespace(AS4CertificateUpdateUtility.AS4_CERT_UPDATE_NS);
        xpMessage.setAdapterId("AS4CertificateUpdateAdapter");
        xpMessage.setPayloadNamespaceUri(AS4CertificateUpdateUtility.AS4_AGREEMENT_UPDATE_NS);
        xpMessage.setPayloadRootElement(AS4CertificateUpdateUtility.AS4_AGREEMENT_UPDATE_RESPONSE);
    }

    /**
     * Same metadata as the request variant, with the exception message type and
     * AgreementUpdateException as the payload root.
     */
    public void setMessageTypeToCertificateUpdateException(XpMessage xpMessage) {
        xpMessage.setStoreMessageInQueue(true);
        xpMessage.setSchemaSet(AS4CertificateUpdateUtility.AS4_AGREEMENT_UPDATE);
        xpMessage.setMessageVersion("2.1");
        xpMessage.setMessageType("CertUpdateException");
        xpMessage.setSchemaLocation(AS4CertificateUpdateUtility.AS4_CERT_UPDATE_SCHEMA_LOCATION);
        xpMessage.setSchemaNamespace(AS4CertificateUpdateUtility.AS4_CERT_UPDATE_NS);
        xpMessage.setAdapterId("AS4CertificateUpdateAdapter");
        xpMessage.setPayloadNamespaceUri(AS4CertificateUpdateUtility.AS4_AGREEMENT_UPDATE_NS);
        xpMessage.setPayloadRootElement(AS4CertificateUpdateUtility.AS4_AGREEMENT_UPDATE_EXCEPTION);
    }

    /**
     * Writes an AgreementUpdateResponse with ID, ReferenceID, CreatedAt and both agreement
     * identifiers, in that order, to as4certupdateresponse.xml in the given folder. A second call
     * for the same folder replaces that file. The file handle is returned for attaching as
     * payload.
     */
    public File createCertificateUpdateResponse(String idString, String referenceIdString, String currentAgreementRef, Optional<String> currentAgreementRefType, String updatedAgreementRef, File currentContentReferenceFolder) throws TransformerException, ParserConfigurationException {
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        // The au: prefix in the qualified name binds the prefix to the AgreementUpdate namespace.
        // Every child element uses the same prefix and namespace.
        Element agreementUpdateResponse = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:" + AS4_AGREEMENT_UPDATE_RESPONSE);
        agreementUpdateResponse.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:schemaLocation",
            "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0 http://docs.oasis-open.org/ebcore/ebcore-au/v1.0/schema/ebcore-au-v1.0.xsd");

        Element id = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:ID");
        id.appendChild(document.createTextNode(idString));
        agreementUpdateResponse.appendChild(id);

        Element referenceId = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:ReferenceID");
        referenceId.appendChild(document.createTextNode(referenceIdString));
        agreementUpdateResponse.appendChild(referenceId);

        Element createdAt = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:CreatedAt");
        // CreatedAt is the time the document is built, in UTC.
        String createAtTimestamp = OffsetDateTime.now(ZoneOffset.UTC).format(formatter);
        createdAt.appendChild(document.createTextNode(createAtTimestamp));
        agreementUpdateResponse.appendChild(createdAt);

        Element currentAgreementIdentifier = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:CurrentAgreementIdentifier");
        // The type attribute is added without a namespace and only when a type is present. The
        // same value is put on the updated identifier below.
        currentAgreementRefType.ifPresent(currentAgreementRefTypeString -> currentAgreementIdentifier.setAttribute("type", currentAgreementRefTypeString));
        currentAgreementIdentifier.appendChild(document.createTextNode(currentAgreementRef));
        agreementUpdateResponse.appendChild(currentAgreementIdentifier);

        Element updatedAgreementIdentifier = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:UpdatedAgreementIdentifier");
        updatedAgreementIdentifier.appendChild(document.createTextNode(updatedAgreementRef));
        currentAgreementRefType.ifPresent(currentAgreementRefTypeString -> updatedAgreementIdentifier.setAttribute("type", currentAgreementRefTypeString));
        agreementUpdateResponse.appendChild(updatedAgreementIdentifier);

        // The root is attached to the document only after all its children are in place.
        // Transforming before this line would produce an empty document.
        document.appendChild(agreementUpdateResponse);

        File file = new File(currentContentReferenceFolder, "as4certupdateresponse.xml");
        DOMSource domSource = new DOMSource(document);
        StreamResult streamResult = new StreamResult(file);
        transformer.transform(domSource, streamResult);
        return file;
    }

    /**
     * Builds the AgreementUpdateRequest announcing certificate certId for the sender of the
     * communication. Both certId and the certificate it replaces must resolve in the sender's
     * profile. If no current certificate is found, a GeneralSecurityException is thrown before any
     * XML is built. Certificate encoding errors also surface as GeneralSecurityException.
     */
    public File createCertificateUpdateRequest(Communication communication, String certId, String messageId, File currentContentReferenceFolder) throws GeneralSecurityException, TransformerException, ProfileException, ParserConfigurationException {
        CppPartner cppPartner = profiles.getProfileForLocalId(communication.getSender().getId(), false);
        String currentCertificateId = AS4CertificateUpdateCertificates.findCurrentCertificateId(cppPartner, communication, certId).orElseThrow(
            () -> new GeneralSecurityException("No current certificate that certificate '" + certId + "' could replace."));
        X509Certificate currentCertificate = cppPartner.getX509Certificate(currentCertificateId);
        X509Certificate certificate = cppPartner.getX509Certificate(certId);

        Agreement agreement = communication.getAgreement();
        // The updated reference is read from the Agreement as already prepared, while the current
        // reference and its type come from packaging options through getAgreementOptionValue.
        String updatedAgreementRef = agreement.getAS4UpdatedAgreementRef();
        String currentAgreementRef = getCurrentAgreementRef(communication);
        String currentAgreementRefType = getCurrentAgreementRefType(communication);

        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        Element agreementUpdateRequest = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:" + AS4_AGREEMENT_UPDATE_REQUEST);
        agreementUpdateRequest.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:schemaLocation",
            AS4_CERT_UPDATE_NS + " http://docs.oasis-open.org/ebcore/ebcore-au/v1.0/schema/ebcore-cu-v1.0.xsd");

        Element id = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:ID");
        id.appendChild(document.createTextNode(messageId));
        agreementUpdateRequest.appendChild(id);

        Element createdAt = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:CreatedAt");
        String createAtTimestamp = OffsetDateTime.now(ZoneOffset.UTC).format(formatter);
        createdAt.appendChild(document.createTextNode(createAtTimestamp));
        agreementUpdateRequest.appendChild(createdAt);

        Element respondBy = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:RespondBy");
        // RespondBy is the current UTC time plus the configured interval. With the default of
        // 604800 seconds it lies one week after CreatedAt.
        String respondByTimestamp = OffsetDateTime.now(ZoneOffset.UTC).plusSeconds(activateByIntervalInSeconds).format(formatter);
        respondBy.appendChild(document.createTextNode(respondByTimestamp));
        agreementUpdateRequest.appendChild(respondBy);

        Element activateBy = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:ActivateBy");
        String activateByTimestamp = OffsetDateTime.now(ZoneOffset.UTC).plusSeconds(activateByIntervalInSeconds).format(formatter);
        activateBy.appendChild(document.createTextNode(activateByTimestamp));
        agreementUpdateRequest.appendChild(activateBy);
        // The exact ActivateBy text written into the document is also stored on the Agreement.
        agreement.setAS4CertUpdateActivateBy(activateByTimestamp);

        Element currentAgreementIdentifier = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:CurrentAgreementIdentifier");
        if (currentAgreementRefType != null) { //the agreement reference type is optional
            currentAgreementIdentifier.setAttribute("type", currentAgreementRefType);
        }
        currentAgreementIdentifier.appendChild(document.createTextNode(currentAgreementRef));
        agreementUpdateRequest.appendChild(currentAgreementIdentifier);

        Element updatedAgreementIdentifier = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:UpdatedAgreementIdentifier");
        updatedAgreementIdentifier.appendChild(document.createTextNode(updatedAgreementRef));
        if (currentAgreementRefType != null) {//the agreement reference type is optional
            updatedAgreementIdentifier.setAttribute("type", currentAgreementRefType);
        }
        agreementUpdateRequest.appendChild(updatedAgreementIdentifier);

        // The certificate part lives in the CertificateUpdate namespace under the cu: prefix. Its
        // id attribute is a plain attribute with no namespace.
        Element certUpdate = document.createElementNS(AS4_CERT_UPDATE_NS, "cu:CertificateUpdateRequest");
        certUpdate.setAttribute("id","certUpdate");

        Element currentCertificateIdentifier = document.createElementNS(AS4_CERT_UPDATE_NS, "cu:CurrentCertificateIdentifier");

        // The SHA-256 digest of the certificate being replaced identifies it to the partner. The
        // new certificate's digest appears separately in X509Data.
        Element currentX509Digest = document.createElementNS("http://www.w3.org/2009/xmldsig11#", "dsig11:X509Digest");
        currentX509Digest.setAttribute("Algorithm", "http://www.w3.org/2001/04/xmlenc#sha256");
        currentX509Digest.appendChild(document.createTextNode(getDigestOfCertificateBase64Encoded(currentCertificate)));
        currentCertificateIdentifier.appendChild(currentX509Digest);

        Element keyInfo = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:KeyInfo");

        Element keyName = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:KeyName");
        // KeyName carries the issuer distinguished name of the new certificate, as returned by
        // getName in its default string form.
        keyName.appendChild(document.createTextNode(certificate.getIssuerX500Principal().getName()));
        keyInfo.appendChild(keyName);


        Element keyValue = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:KeyValue");
        // For a key that is not RSA, KeyValue is never attached, and KeyInfo then holds only
        // KeyName and X509Data.
        if (certificate.getPublicKey() instanceof RSAPublicKey) {
            Element keyValueRSA = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:RSAKeyValue");

            Element modulus = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:Modulus");
            // toByteArray is two's complement, so a modulus whose top bit is set gets a leading
            // zero byte, which is dropped here. A 2048-bit modulus therefore encodes 256 bytes. An exponent of
            // 65537 gives bytes 01 00 01, which is "AQAB".
            byte[] modulusBytes = ((RSAPublicKey) certificate.getPublicKey()).getModulus().toByteArray();
            // The length check keeps a modulus that is a single zero byte, instead of reducing it
            // to an empty array.
            if (modulusBytes.length > 1 && modulusBytes[0] == 0) {
                modulusBytes = Arrays.copyOfRange(modulusBytes, 1, modulusBytes.length);
            }
            String modulusBase64 = Base64.getEncoder().encodeToString(modulusBytes);
            modulus.appendChild(document.createTextNode(modulusBase64));
            keyValueRSA.appendChild(modulus);

            Element exponent = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:Exponent");
            // The exponent bytes are encoded as they come from toByteArray, without dropping a
            // leading zero.
            byte[] exponentBytes = ((RSAPublicKey) certificate.getPublicKey()).getPublicExponent().toByteArray();
            String exponentBase64 = Base64.getEncoder().encodeToString(exponentBytes);
            exponent.appendChild(document.createTextNode(exponentBase64));
            keyValueRSA.appendChild(exponent);

            keyValue.appendChild(keyValueRSA);
            keyInfo.appendChild(keyValue);
        }

        // X509Data lists the new certificate's digest, its subject name and its full DER encoding,
        // in that order.
        Element x509Data = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509Data");
        Element x509Digest = document.createElementNS("http://www.w3.org/2009/xmldsig11#", "dsig11:X509Digest");
        x509Digest.setAttribute("Algorithm", "http://www.w3.org/2001/04/xmlenc#sha256");
        x509Digest.appendChild(document.createTextNode(getDigestOfCertificateBase64Encoded(certificate)));
        Element x509SubjectName = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509SubjectName");
        x509SubjectName.appendChild(document.createTextNode(certificate.getSubjectX500Principal().getName()));

        Element x509Cert = document.createElementNS("http://www.w3.org/2000/09/xmldsig#", "ds:X509Certificate");
        // getEncoded returns the DER form, which is Base64-encoded as one line with no line
        // breaks.
        x509Cert.appendChild(document.createTextNode(Base64.getEncoder().encodeToString(certificate.getEncoded())));
        x509Data.appendChild(x509Digest);
        x509Data.appendChild(x509SubjectName);
        x509Data.appendChild(x509Cert);
        keyInfo.appendChild(x509Data);

        // The append order places CurrentCertificateIdentifier before KeyInfo inside
        // CertificateUpdateRequest, and the whole block after UpdatedAgreementIdentifier.
        certUpdate.appendChild(currentCertificateIdentifier);
        certUpdate.appendChild(keyInfo);
        agreementUpdateRequest.appendChild(certUpdate);
        document.appendChild(agreementUpdateRequest);

        // Written to as4certupdaterequest.xml in the content folder, replacing any earlier request
        // file there.
        File certUpdateRequestPayload = new File(currentContentReferenceFolder, "as4certupdaterequest.xml");
        DOMSource domSource = new DOMSource(document);
        StreamResult streamResult = new StreamResult(certUpdateRequestPayload);
        transformer.transform(domSource, streamResult);
        return certUpdateRequestPayload;
    }

    /**
     * Searches the whole document for elements with the given namespace and local name, and
     * returns the text of the first one in document order. That text joins the text of all its
     * descendants. The result is empty when nothing matches.
     */
    public Optional<String> receiveTextContentFromBackendMessage(Document as4CertUpdateMessageDoc, String nameSpace, String localName) {
        NodeList referenceIdList = as4CertUpdateMessageDoc.getElementsByTagNameNS(nameSpace, localName);
        if (referenceIdList.getLength() > 0 && referenceIdList.item(0).getTextContent() != null) {
            return Optional.of(referenceIdList.item(0).getTextContent());
        }
        return Optional.empty();
    }

    /**
     * Looks only at the first matching element. The attribute is found by its name as written in
     * the node map, and the result is empty if the element lacks it or no element matches.
     */
    public Optional<String> receiveAttributeFromBackendMessage(Document as4CertUpdateMessageDoc, String nameSpace, String localName, String attributeName) {
        NodeList referenceIdList = as4CertUpdateMessageDoc.getElementsByTagNameNS(nameSpace, localName);
        if (referenceIdList.getLength() > 0 && referenceIdList.item(0).getAttributes().getNamedItem(attributeName) != null) {
            return Optional.of(referenceIdList.item(0).getAttributes().getNamedItem(attributeName).getTextContent());
        }
        return Optional.empty();
    }

    public Document parseDocumentFromBackendMessage(InputStream messageDocumentInputStream) throws IOException, SAXException, ParserConfigurationException {
        // A fresh builder per call, configured by the shared factory.
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        return documentBuilder.parse(new InputSource(messageDocumentInputStream));
    }

    /**
     * SHA-256 yields 32 bytes, which Base64 turns into 44 characters ending in one '='. If hashing
     * or encoding fails, the error is logged and an empty string is returned instead of throwing.
     */
    public String getDigestOfCertificateBase64Encoded(X509Certificate certificate) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.getEncoder().encodeToString(digest.digest(certificate.getEncoded()));
        } catch (GeneralSecurityException e) {
            LOGGER.warn("could not create hash of certificate: {}", e.toString());
            return "";
        }
    }

    /**
     * Writes an AgreementUpdateException to as4certupdateexception.xml in the folder. It has the
     * same header elements as the response, followed by one Error element built from the exception
     * tuple.
     */
    public File createCertificateUpdateException(String messageId, String referenceIdString, String currentAgreementRef, Optional<String> currentAgreementRefType, String updatedAgreementRef, File currentContentReferenceFolder, AS4CertUpdateExceptionTuple as4ExceptionTuple) throws TransformerException, ParserConfigurationException {
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        Element agreementUpdateException = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:" + AS4_AGREEMENT_UPDATE_EXCEPTION);
        agreementUpdateException.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:schemaLocation",
            "http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0 http://docs.oasis-open.org/ebcore/ebcore-au/v1.0/schema/ebcore-au-v1.0.xsd");

        Element id = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:ID");
        id.appendChild(document.createTextNode(messageId));
        agreementUpdateException.appendChild(id);

        Element referenceId = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:ReferenceID");
        referenceId.appendChild(document.createTextNode(referenceIdString));
        agreementUpdateException.appendChild(referenceId);

        Element createdAt = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:CreatedAt");
        String createAtTimestamp = OffsetDateTime.now(ZoneOffset.UTC).format(formatter);
        createdAt.appendChild(document.createTextNode(createAtTimestamp));
        agreementUpdateException.appendChild(createdAt);

        Element currentAgreementIdentifier = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:CurrentAgreementIdentifier");
        currentAgreementRefType.ifPresent(currentAgreementRefTypeString -> currentAgreementIdentifier.setAttribute("type", currentAgreementRefTypeString));
        currentAgreementIdentifier.appendChild(document.createTextNode(currentAgreementRef));
        agreementUpdateException.appendChild(currentAgreementIdentifier);

        Element updatedAgreementIdentifier = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:UpdatedAgreementIdentifier");
        updatedAgreementIdentifier.appendChild(document.createTextNode(updatedAgreementRef));
        currentAgreementRefType.ifPresent(currentAgreementRefTypeString -> updatedAgreementIdentifier.setAttribute("type", currentAgreementRefTypeString));
        agreementUpdateException.appendChild(updatedAgreementIdentifier);

        Element error = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:Error");
        // errorCode and shortDescription come from the tuple's exception, and severity is always
        // Failure.
        error.setAttribute("errorCode", as4ExceptionTuple.getAs4CertUpdateException().getErrorCode());
        error.setAttribute("severity", "Failure");
        error.setAttribute("shortDescription", as4ExceptionTuple.getAs4CertUpdateException().getShortDescription());
        // refToUpdateInError repeats the ReferenceID, tying the error to the request it answers.
        error.setAttribute("refToUpdateInError", referenceIdString);

        Element errorDescription = document.createElementNS(AS4_AGREEMENT_UPDATE_NS, "au:Description");
        // xml:lang is set in the XML namespace, so it serialises with the reserved xml prefix.
        errorDescription.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:lang", "en");
        errorDescription.appendChild(document.createTextNode(as4ExceptionTuple.getDescription()));
        error.appendChild(errorDescription);
        agreementUpdateException.appendChild(error);

        document.appendChild(agreementUpdateException);

        File file = new File(currentContentReferenceFolder, "as4certupdateexception.xml");
        DOMSource domSource = new DOMSource(document);
        StreamResult streamResult = new StreamResult(file);
        transformer.transform(domSource, streamResult);
        return file;
    }

    /**
     * Create a new AgreementReference for the new Agreement.
     * If the old Agreement Reference Value is an absolute URI, then increment its trailing version or append version 2.
     * If the old Agreement Reference is no URI, then build a new unique reference.
     * @param currentAgreementRef current Agreement reference value
     * @param senderInternalId internal id of sender partner
     * @param receiverInternalId internal id of receiver partner
     * @param certId Certificate id for the new Certificate
     * @return new Agreement reference value
     */
    public static String createUpdatedAgreementRef(String currentAgreementRef, String senderInternalId, String receiverInternalId, String certId) {
        // A null reference, or one without a scheme, skips straight to the composed id. For
        // example, "urn:a/b/7" becomes "urn:a/b/8" and "AB12" becomes sender-receiver-certId.
        if (currentAgreementRef != null && isAbsoluteUri(currentAgreementRef)) {
            Matcher version = TRAILING_VERSION.matcher(currentAgreementRef);
            // BigInteger allows any number of trailing digits without overflow. Leading zeros are
            // lost, so "urn:a/007" becomes "urn:a/8".
            if (version.matches())
                return version.group(1) + (new BigInteger(version.group(2)).add(BigInteger.ONE));

            // An absolute URI with no trailing number gets a version segment. "urn:a/b/" becomes
            // "urn:a/b/2", and "urn:a/7b" becomes "urn:a/7b/2".
            return currentAgreementRef + (currentAgreementRef.endsWith("/") ? "2" : "/2");
        }
        // The three ids are joined with hyphens. Any null id appears as the text null.
        return senderInternalId  + '-' + receiverInternalId + '-' + certId;
    }

    /**
     * A value counts as absolute only when it parses and has a scheme. "cpa/7" has no scheme, and
     * a string containing a space fails to parse; both return false.
     */
    private static boolean isAbsoluteUri(String value) {
        try {
            URI uri = new URI(value);
            return uri.getScheme() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Returns null when the option is unset, which makes createCertificateUpdateRequest leave out
     * the type attribute.
     */
    public String getCurrentAgreementRefType(Communication communication) {
        return getAgreementOptionValue(communication, "/AgreementRef/Type").orElse(null);
    }

    public String getCurrentAgreementRef(Communication communication) {
        return getAgreementOptionValue(communication, "/AgreementRef").orElse("null");
    }

    /**
     * The option text is parsed with Boolean.parseBoolean, so only "true" in any letter case
     * enables updates. Any other text, or an unset option, gives false.
     */
    public boolean isCertificateUpdateEnabledForCommunication(Communication communication) {
        return getAgreementOptionValue(communication, "/CertificateUpdate").map(Boolean::parseBoolean).orElse(false);
    }

    // falls back to the reverse communication of the agreement if the option is not set on this one
    private Optional<String> getAgreementOptionValue(Communication communication, String optionPath) {
        // The option set on this direction wins. Only when it is absent, and the communication has
        // an agreement, is the reverse direction consulted.
        Optional<String> value = getPackagingOptionValue(communication, optionPath);
        if (! value.isPresent() && communication.getAgreement() != null) {
            try {
                // The reverse direction is found by swapping the receiver and sender local ids. If
                // that direction is missing, through either a null result or the exception, the
                // lookup yields empty.
                Communication reverse = communication.getAgreement().getCommunication(communication.getReceiverLocalId(), communication.getSenderLocalId());
                return reverse == null ? Optional.empty() : getPackagingOptionValue(reverse, optionPath);
            } catch (CommunicationNotFoundException e) {
                return Optional.empty();
            }
        }
        return value;
    }

    /**
     * A missing option, signalled by OptionNotFoundException or a null value, is turned into an
     * empty Optional so that callers can chain orElse and map.
     */
    private static Optional<String> getPackagingOptionValue(Communication communication, String optionPath) {
        try {
            return Optional.ofNullable(communication.getPackagingOptionValue(optionPath));
        } catch (OptionNotFoundException e) {
            return Optional.empty();
        }
    }
}
