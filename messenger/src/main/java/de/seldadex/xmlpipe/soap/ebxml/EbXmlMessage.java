package de.seldadex.xmlpipe.soap.ebxml;

import de.seldadex.common.activation.SimpleFileDataSource;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.xmlsig.SignException;
import de.seldadex.xmlpipe.security.xmlsig.VerifyException;
import de.seldadex.xmlpipe.soap.ebxml.body.Manifest;
import de.seldadex.xmlpipe.soap.ebxml.body.Reference;
import de.seldadex.xmlpipe.soap.ebxml.body.Schema;
import de.seldadex.xmlpipe.soap.ebxml.body.StatusRequest;
import de.seldadex.xmlpipe.soap.ebxml.body.StatusResponse;
import de.seldadex.xmlpipe.soap.ebxml.header.AckRequested;
import de.seldadex.xmlpipe.soap.ebxml.header.Acknowledgment;
import de.seldadex.xmlpipe.soap.ebxml.header.Description;
import de.seldadex.xmlpipe.soap.ebxml.header.DigitalSignatureReference;
import de.seldadex.xmlpipe.soap.ebxml.header.ErrorList;
import de.seldadex.xmlpipe.soap.ebxml.header.MessageHeader;
import de.seldadex.xmlpipe.soap.ebxml.header.MessageOrder;
import de.seldadex.xmlpipe.soap.ebxml.header.ProcessingDirectives;
import de.seldadex.xmlpipe.soap.ebxml.header.SyncReply;

import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.MimeUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jakarta.activation.DataHandler;
import javax.xml.parsers.ParserConfigurationException;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPBody;
import jakarta.xml.soap.SOAPBodyElement;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeader;
import jakarta.xml.soap.SOAPHeaderElement;
import jakarta.xml.soap.SOAPMessage;
import jakarta.xml.soap.SOAPPart;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.SAXException;

/**
 * Class represents an EbXML MIME envelope
 */
public class EbXmlMessage {

    // / Static Members
    private static final String BINARY = "binary";
    private static final String TRUE = "true";
    private static final String TEXT_XML__CHARSET_UTF_8 = "text/xml; charset=utf-8";
    /**
     * The quotes are part of the SOAPAction header value.
     */
    private static final String EBXML = "\"ebXML\"";
    private static final String SOAP_ACTION = "SOAPAction";
    public static final String EBXML_ENVELOPE_FILE = "packaging_envelope.xml";
    public static final String EB_NS_URI = "http://www.oasis-open.org/committees/ebxml-msg/schema/msg-header-2_0.xsd";
    public static final String EB_NS_PREFIX = "eb";
    public static final String XLINK_NS_URI = "http://www.w3.org/1999/xlink";
    public static final String XLINK_NS_PREFIX = "xlink";
    public static final String XML_NS_URI = "http://www.w3.org/XML/1998/namespace";
    public static final String XML_NS_PREFIX = "xml";
    public static final String DS_NS_PREFIX = "ds";
    public static final String DS_NS_URI = "http://www.w3.org/2000/09/xmldsig#";
    public static final String SOAPENV_NS_PREFIX = "soapenv";
    public static final String SOAPENV_NS_URI = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XP_NS_URI = "http://vendor.example/xmlpipe/processing-directives";
    public static final String XP_NS_PREFIX = "xp";
    public static final String EBXML_MESSAGEHEADER = "MessageHeader";
    public static final String EBXML_SYNC_REPLY = "SyncReply";
    public static final String EBXML_MESSAGE_ORDER = "MessageOrder";
    public static final String EBXML_ACK_REQUESTED = "AckRequested";
    public static final String EBXML_ACKNOWLEDGEMENT = "Acknowledgment";
    public static final String EBXML_ERRORLIST = "ErrorList";
    public static final String EBXML_SIGNATURE = "Signature";
    private static final String EBXML_MESSAGE_ERROR = "MessageError";
    public static final String EBXML_PROCESSING = "ProcessingDirectives";
    public static final String EBXML_MANIFEST = "Manifest";
    public static final String EBXML_STATUS_REQUEST = "StatusRequest";
    public static final String EBXML_STATUS_RESPONSE = "StatusResponse";
    public static final String EBXML_MSG_SERVICE = "urn:oasis:names:tc:ebxml-msg:service";
    public static final String EBXML_PONG = "Pong";
    public static final String EBXML_PING = "Ping";

    // / Private Members
    /**
     * Reference to the SOAPMessage Object
     */
    private final SOAPMessage _message;

    // / Sections in a MessageHeader
    /**
     * MessageHeader Section
     */
    private MessageHeader _messageHeader;
    /**
     * Manifest Section
     */
    private Manifest _manifest;
    /**
     * SyncReply Section
     */
    private SyncReply _syncReply;
    /**
     * MessageOrder Section
     */
    private MessageOrder _messageOrder;
    /**
     * Acknowledgement Section
     */
    private Acknowledgment _acknowledgement;
    /**
     * AckRequested Section
     */
    private AckRequested _ackRequested;
    /**
     * ErrorList Section
     */
    private ErrorList _errorList;
    /**
     * StatusResponse Section
     */
    private StatusResponse _statusResponse;
    /**
     * StatusRequest Section
     */
    private StatusRequest _statusRequest;
    /**
     * DigitalSignatureReference Section
     */
    private DigitalSignatureReference _signature;
    /**
     * ProcessingDirectives Section
     */
    private ProcessingDirectives _processing;
    /**
     * Current Reference for adding Schema and Description to the correct
     * reference
     */
    private Reference _currentReference;
    /**
     * Current Error for adding descriptions to the Error
     */
    private de.seldadex.xmlpipe.soap.ebxml.header.Error _currentError;

    /**
     * Location of the Envelope entry
     */
    private File _ebXmlEnvelopeFile;
    /**
     * Encoding used for transfer
     */
    private String _transferEncoding = BINARY;
    /**
     * List of attachment information objects
     */
    private final ArrayList<AttachmentInfo> _attachmentInfos = new ArrayList<AttachmentInfo>();

    /**
     * List of streams to catch multipart attachments
     */
    private final ArrayList<InputStream> _attachmentStreams = new ArrayList<InputStream>();

    private final ReferenceDateTask referenceDateTask;

    /**
     * Constructor with SOAPMessage as parameter.
     *
     * @param message Reference to the SOAPMessage object
     * @throws SOAPException Exception
     */
    public EbXmlMessage(final SOAPMessage message, final ReferenceDateTask referenceDateTask) throws SOAPException {
        _message = message;
        this.referenceDateTask = referenceDateTask;

        final SOAPPart sp = _message.getSOAPPart();
        final SOAPEnvelope env = sp.getEnvelope();
        final SOAPHeader hdr = env.getHeader();
        final SOAPBody body = env.getBody();

        Iterator<?> it = hdr.getChildElements();

        Name name = null;
        while (it.hasNext()) {
            final Object temp = it.next();
            if (temp instanceof SOAPHeaderElement) {
                final SOAPHeaderElement elem = (SOAPHeaderElement) temp;

                name = elem.getElementName();

                if (compare(name, EBXML_MESSAGEHEADER, EB_NS_URI)) {
                    _messageHeader = new MessageHeader(elem, env, referenceDateTask);
                } else if (compare(name, EBXML_SYNC_REPLY, EB_NS_URI)) {
                    _syncReply = new SyncReply(elem, env);
                } else if (compare(name, EBXML_MESSAGE_ORDER, EB_NS_URI)) {
                    _messageOrder = new MessageOrder(elem, env);
                } else if (compare(name, EBXML_ACK_REQUESTED, EB_NS_URI)) {
                    _ackRequested = new AckRequested(elem, env);
                } else if (compare(name, EBXML_ACKNOWLEDGEMENT, EB_NS_URI)) {
                    _acknowledgement = new Acknowledgment(elem, env);
                } else if (compare(name, EBXML_ERRORLIST, EB_NS_URI)) {
                    _errorList = new ErrorList(elem, env);
                } else if (compare(name, EBXML_SIGNATURE, DS_NS_URI)) {
                    _signature = new DigitalSignatureReference(elem, env);
                } else {
                    // An unrecognized header is rejected only when it sets mustUnderstand.
                    // Otherwise it is read as processing directives, and each such header replaces
                    // the previous one, so only the last is kept.
                    if (!elem.getMustUnderstand()) {
                        _processing = new ProcessingDirectives(elem, env);
                    } else {
                        throw new SOAPException(elem.getLocalName() + " is an unknown SOAP-Header, processing aborted.");
                    }
                }
            }
        }

        // Validate mutually exclusive elements, removing SyncReply (if exist)
        if ((_messageOrder != null) && (_syncReply != null)) {
            _syncReply = null;
        }

        it = body.getChildElements();
        SOAPBodyElement bodyElem = null;
        while (it.hasNext()) {
            final Object temp = it.next();
            if (temp instanceof SOAPBodyElement) {
                bodyElem = (SOAPBodyElement) temp;

                name = bodyElem.getElementName();

                // Body elements other than Manifest, StatusRequest and StatusResponse are ignored.
                if (compare(name, EBXML_MANIFEST, EB_NS_URI)) {
                    _manifest = new Manifest(bodyElem, env);
                } else if (compare(name, EBXML_STATUS_REQUEST, EB_NS_URI)) {
                    _statusRequest = new StatusRequest(bodyElem, env);
                } else if (compare(name, EBXML_STATUS_RESPONSE, EB_NS_URI)) {
                    _statusResponse = new StatusResponse(bodyElem, env);
                }
            }
        }
    }

    /**
     * Prepares an ebXml message with just the bare minimum of information
     * needed to send one.
     */
    public void prepareMinimalMessage() {
        // Replaces any existing MessageHeader, so From, To and ids set earlier are lost. Other
        // sections are left untouched.
        _messageHeader = new MessageHeader(referenceDateTask);
    }

    /**
     * Prepares an ebXml Ping message with just the bare minimum of information
     * needed to send one.
     */
    public void preparePingMessage() {
        prepareMinimalMessage();
        _messageHeader.setService(EBXML_MSG_SERVICE, null);
        _messageHeader.setAction(EBXML_PING);
    }

    /**
     * Prepares an ebXml Pong message with just the bare minimum of information
     * needed to send one.
     */
    public void preparePongMessage(final String pingReference) {
        prepareMinimalMessage();
        _messageHeader.setService(EBXML_MSG_SERVICE, null);
        _messageHeader.setAction(EBXML_PONG);
        _messageHeader.getMessageData().setRefToMessageId(pingReference);
    }

    /**
     * Prepares an ebXml Acknowledgment message with just the bare minimum of
     * information needed to send one.
     */
    public void prepareAcknowledgment(final String messageRefId, final Date date, final List<SOAPElement> nodeList) {
        prepareMinimalMessage();
        _messageHeader.setService(EBXML_MSG_SERVICE, null);
        _messageHeader.setAction(EBXML_ACKNOWLEDGEMENT);
        _messageHeader.getMessageData().setRefToMessageId(messageRefId);
        _messageHeader.setDuplicateElimination(true);
        setAcknowledgment(date, messageRefId, nodeList);
    }

    /**
     * Prepares an ebXml Error message with just the bare minimum of information
     * needed to send one. The ErrorList is not populated here.
     */
    public void prepareErrorMessage(final String messageRefId) {
        prepareMinimalMessage();
        _messageHeader.setService(EBXML_MSG_SERVICE, null);
        _messageHeader.setAction(EBXML_MESSAGE_ERROR);
        _messageHeader.getMessageData().setRefToMessageId(messageRefId);
        _messageHeader.setDuplicateElimination(true);
    }

    /**
     * Prepares an ebXml StatusResponse message with just the bare minimum of
     * information needed to send one. The StatusResponse data is not populated
     * here.
     */
    public void prepareStatusResponseMessage(final String statusRequestId) {
        prepareMinimalMessage();
        _messageHeader.setService(EBXML_MSG_SERVICE, null);
        _messageHeader.setAction(EBXML_STATUS_RESPONSE);
        _messageHeader.getMessageData().setRefToMessageId(statusRequestId);
    }

    /**
     * Sets the Service of this message.
     *
     * @param service The service URI to address this message to
     * @param type    The type as X+Y URI description
     */
    public void setService(final String service, final String type) {
        _messageHeader.setService(service, type);
    }

    /**
     * Returns the current service descriptor or Null if not set
     *
     * @return Service URI if set or nothing
     */
    public String getService() {
        // Returns null both when no MessageHeader exists and when no service is set.
        try {
            return _messageHeader.getService().getValue();
        } catch (final NullPointerException npe) {
            return null;
        }
    }

    /**
     * Ask the Manifest for a certain PayloadRole and return the SchemaLocation,
     * if exists
     *
     * @return the SchemaLocation
     */
    public String getSchemaLocationForPayloadRole(final String requestedRole) {
        // Role matching ignores case. Only the first schema of a matching reference counts, and a
        // later match overrides an earlier one. requestedRole must not be null.
        String location = null;
        if (_manifest != null) {
            final Iterator<Reference> iter = _manifest.getReferences().iterator();
            while (iter.hasNext()) {
                final Reference element = iter.next();
                final String role = element.getXlinkRole();
                if (requestedRole.equalsIgnoreCase(role)) {
                    final Iterator<Schema> iter2 = element.getSchemas().iterator();
                    if (iter2.hasNext()) {
                        final Schema schema = iter2.next();
                        location = schema.getLocation();
                    }
                }
            }
        }
        return location;
    }

    /**
     * Returns the current service type
     *
     * @return Service type
     */
    public String getServiceType() {
        // This and the other header accessors below require a MessageHeader, either found by the
        // constructor or created by a prepare method. Otherwise they throw a NullPointerException.
        return _messageHeader.getService().getType();
    }

    /**
     * Sets the Action of this message. The action must be consistent with the
     * profile settings.
     *
     * @param action The action URI to describe the purpose of the message
     */
    public void setAction(final String action) {
        _messageHeader.setAction(action);
    }

    /**
     * Returns the action of the message
     *
     * @return The action URI
     */
    public String getAction() {
        return _messageHeader.getAction();
    }

    /**
     * Sets the ConversationId for add this message to a conversation
     *
     * @param conversationId String as Conversation Id
     */
    public void setConversationId(final String conversationId) {
        _messageHeader.setConversationId(conversationId);
    }

    /**
     * Returns the conversationId of this message
     *
     * @return The ConversationId of this message
     */
    public String getConversationId() {
        return _messageHeader.getConversationId();
    }

    /**
     * Sets the CPAId of this message
     *
     * @param cpaId The CPAId as String
     */
    public void setCPAId(final String cpaId) {
        _messageHeader.setCpaId(cpaId);
    }

    /**
     * Returns the CPAId of this message
     *
     * @return The the CPAId as String
     */
    public String getCPAId() {
        return _messageHeader.getCpaId();
    }

    /**
     * Sets the From Element of this message
     *
     * @param fromParties HashMap of Party Identifier of this message
     */
    public void setFromIds(final HashMap<String, String> fromParties) {
        _messageHeader.setFrom(fromParties);
    }

    /**
     * Adds a From Id to the current MessageHeader
     *
     * @param partyId The ID of the From Node
     * @param idType  The Type of the ID
     */
    public void addFromId(final String partyId, final String idType) {
        _messageHeader.getFrom().addPartyId(partyId, idType);
    }

    /**
     * Returns the value of a FromId
     *
     * @param type The for which type should be queried
     * @return The value of the ID or null if it does not exist
     */
    public String getFromId(final String type) {
        return _messageHeader.getFrom().getPartyIds().get(type);
    }

    /**
     * Returns the value of all from IDs
     *
     * @return The FromId HashMap
     */
    public HashMap<String, String> getFromIds() {
        return _messageHeader.getFrom().getPartyIds();
    }

    /**
     * Sets the From Role of this message
     *
     * @param role Role URI
     */
    public void setFromRole(final String role) {
        _messageHeader.getFrom().setRole(role);
    }

    /**
     * Returns the From Role of this message
     *
     * @return The From Role URI
     */
    public String getFromRole() {
        return _messageHeader.getFrom().getRole();
    }

    /**
     * Sets the To Elements of this message
     *
     * @param toParties HashMap with ToIds of this message
     */
    public void setToIds(final HashMap<String, String> toParties) {
        _messageHeader.setTo(toParties);
    }

    /**
     * Adds a To Id to the current MessageHeader
     *
     * @param partyId The ID of the To Node
     * @param idType  The Type of the ID
     */
    public void addToId(final String partyId, final String idType) {
        _messageHeader.getTo().addPartyId(partyId, idType);
    }

    /**
     * Returns the value of a ToId
     *
     * @param type The for which type should be queried
     * @return The value of the ID or null if it does not exist
     */
    public String getToId(final String type) {
        return _messageHeader.getTo().getPartyIds().get(type);
    }

    /**
     * Returns the value of all To IDs
     *
     * @return The ToId HashMap
     */
    public HashMap<String, String> getToIds() {
        return _messageHeader.getTo().getPartyIds();
    }

    /**
     * Sets the To Role of this message
     *
     * @param role Role URI
     */
    public void setToRole(final String role) {
        _messageHeader.getTo().setRole(role);
    }

    /**
     * Returns the To Role of this message
     *
     * @return The To Role URI
     */
    public String getToRole() {
        return _messageHeader.getTo().getRole();
    }

    /**
     * Sets the MessageId of this message
     *
     * @param id The MessageId as String
     */
    public void setMessageId(final String id) {
        _messageHeader.getMessageData().setMessageId(id);
    }

    /**
     * Returns the MessageId of this message
     *
     * @return The MessageId as String
     */
    public String getMessageId() {
        return _messageHeader.getMessageData().getMessageId();
    }

    /**
     * Returns the MessageId of this message reference
     *
     * @return The referenced MessageId as String
     */
    public String getRefToMessageId() {
        return _messageHeader.getMessageData().getRefToMessageId();
    }

    /**
     * Sets the MessageTimestamp of this message
     *
     * @param UTCdate The timestamp in UTC
     */
    public void setMessageTimestamp(final Date UTCdate) {
        _messageHeader.getMessageData().setTimestamp(UTCdate);
    }

    /**
     * Returns the MessageTimestamp of this message
     *
     * @return The message timestamp
     */
    public Date getMessageTimestamp() {
        return _messageHeader.getMessageData().getTimestamp();
    }

    /**
     * Returns TTL
     *
     * @return TTL
     */
    public Date getTimeToLive() {
        return _messageHeader.getMessageData().getTimeToLive();
    }

    /**
     * Sets TTL
     *
     * @param timeToLive TTL
     */
    public void setTimeToLive(final Date timeToLive) {
        _messageHeader.getMessageData().setTimeToLive(timeToLive);
    }

    /**
     * Add a new MessageDescription to this message
     *
     * @param text     Description text of this message
     * @param language Language of the description
     */
    public void addMessageDescription(final String text, final String language) {
        _messageHeader.addDescription(text, language);
    }

    /**
     * Sets the DuplicateElimination flag of this message
     *
     * @param flag Duplicate elimination flag is set when true
     */
    public void setDuplicateElimination(final boolean flag) {
        _messageHeader.setDuplicateElimination(flag);
    }

    /**
     * Returns the DuplicateElimination status
     *
     * @return is set
     */
    public boolean isDuplicateElmination() {
        return _messageHeader.isDuplicateElimination();
    }

    /**
     * Adds an attachment with a content id to a SOAPMessage.
     *
     * @param contentId   the content id of the attachment
     * @param contentType the content type of the attachment
     * @param contentFile media file to be linked
     * @throws IOException thrown in case of failure
     */
    public void addAttachment(final String contentId, final String contentType, final File contentFile)
            throws IOException {
        addAttachment(contentId, contentType, contentFile, contentFile.getName());
    }

    /**
     * Adds an attachment with a content id to a SOAPMessage.
     *
     * @param contentId   the content id of the attachment
     * @param contentType the content type of the attachment
     * @param contentFile media file to be linked
     * @param fileName    an alternate filename to be used
     *
     * @throws IOException thrown in case of failure
     */
    public void addAttachment(final String contentId, final String contentType, final File contentFile,
                              final String fileName) throws IOException {
        String newFilename = null;
        try { // encode the filename
            // Non-ASCII names are turned into MIME encoded words so the Content-Disposition header
            // stays ASCII. If the encoding fails, the raw name is used.
            newFilename = MimeUtility.encodeText(fileName);
        } catch (final UnsupportedEncodingException ex) {
            newFilename = fileName;
        }

        final AttachmentPart ap = _message.createAttachmentPart();
        ap.setContentId(contentId);
        // Multipart content is streamed from the file through MimeHeaderSkipInputStream, and no
        // Content-Transfer-Encoding is set for it. A null or empty content type takes the plain
        // file branch.
        if ((contentType != null) && (contentType.length() > 0) && contentType.toLowerCase().startsWith("multipart")) {
            final InputStream attachmentStream = new BufferedInputStream(Files.newInputStream(contentFile.toPath()));
            final MimeHeaderSkipInputStream skipStream = new MimeHeaderSkipInputStream(attachmentStream);
            ap.setContent(skipStream, contentType);
            ap.setMimeHeader("Content-Disposition", "attachment; filename=\"" + newFilename + "\"");
            // The stream stays open because the attachment reads from it lazily.
            // closeAttachmentStreams must be called once the message has been written.
            _attachmentStreams.add(skipStream);
        } else {
            ap.setMimeHeader("Content-Disposition", "attachment; filename=\"" + newFilename + "\"");
            ap.setMimeHeader("Content-Transfer-Encoding", _transferEncoding);
            ap.setDataHandler(new DataHandler(new SimpleFileDataSource(contentType, contentFile)));
        }

        _message.addAttachmentPart(ap);
    }

    /**
     * Adds a Reference to the Manifest
     *
     * @param contentId The content-id to which this reference refers
     * @param role      The role of this reference (f.e. kbv:BD)
     * @throws URISyntaxException
     */
    public void addReference(final String contentId, final String role) throws URISyntaxException {

        // Unclean: Modelling: Manifest should not be able to hold a null
        // reference
        if (_manifest == null) {
            _manifest = new Manifest();
        }
        // The content id becomes the scheme-specific part and is escaped by toASCIIString. For
        // example, "a b" gives "cid:a%20b". validate compares attachment ids against
        // getSchemeSpecificPart, which decodes back to "a b", so the match still succeeds.
        final URI href = new URI("cid", contentId, null);
        final Reference reference = new Reference(href.toASCIIString(), role, "simple");
        _manifest.addReference(reference);
        // Remembered for addSchemaToCurrentReference and addDescriptionToCurrentReference. Calling
        // those before any addReference fails with a NullPointerException.
        _currentReference = reference;
    }

    /**
     * Adds a Schema to the last added Reference
     *
     * @param location The location of the Schema (f.e. uri)
     * @param version  The version of the Schema (f.e. 1.21)
     */
    public void addSchemaToCurrentReference(final String location, final String version) {
        _currentReference.addSchema(location, version);
    }

    /**
     * Adds a new description to the current reference
     *
     * @param text     The description text
     * @param language The language code
     */
    public void addDescriptionToCurrentReference(final String text, final String language) {
        _currentReference.addDescription(text, language);
    }

    /**
     * Adds an Error to the message
     *
     * @param severity Severity of the Error
     * @param errorcode Error code
     * @param location Location (normally a Reference/ContentId)
     */
    public void addError(final String severity, final String errorcode, final String location) {
        if (_errorList == null) {
            _errorList = new ErrorList();
        }
        // Remembered for setDescriptionToCurrentError, which fails if no error was added.
        _currentError = new de.seldadex.xmlpipe.soap.ebxml.header.Error(severity, errorcode, location);
        _errorList.addError(_currentError);
    }

    /**
     * If an ErrorList is present return the highestSeverity attribute, else return null
     *
     * @return The Severity
     */
    public String getHighestSeverityOfError() {
        String result = null;

        if (_errorList != null) {
            result = _errorList.getHighestSeverity();
        }

        return result;
    }

    public Collection<de.seldadex.xmlpipe.soap.ebxml.header.Error> getErrors() {
        Collection<de.seldadex.xmlpipe.soap.ebxml.header.Error> result = null;
        if (_errorList != null) {
            result = _errorList.getErrors();
        }
        return result;
    }

    /**
     * Sets the description for the current error
     *
     * @param text     Description text of this message
     * @param language Language of the description
     */
    public void setDescriptionToCurrentError(final String text, final String language) {
        _currentError.setDescription(text, language);
    }

    /**
     * Creates or removes the SyncReply element for the current message
     *
     * @param flag When true a SyncReply is requested
     */
    public void setSyncReply(final boolean flag) {
        // A false flag removes any SyncReply, including one read from a received message.
        if (flag) {
            if (_syncReply == null) {
                _syncReply = new SyncReply();
            }
        } else {
            _syncReply = null;
        }
    }

    /**
     * Is a SyncReply requested by the sender of the message
     *
     * @return Is SyncReply requested
     */
    public boolean hasSyncReply() {
        return _syncReply != null;
    }

    /**
     * Sets a StatusRequest for the message if needed
     *
     * @param refToMessageId the messageId to which the status is requested
     */
    public void setStatusRequest(final String refToMessageId) {
        // An existing StatusRequest is reused and only its reference is replaced.
        if (_statusRequest == null) {
            _statusRequest = new StatusRequest(refToMessageId);
        } else {
            _statusRequest.setRefToMessageId(refToMessageId);
        }
    }

    /**
     * Sets a StatusResponse for the message if needed
     *
     * @param refToMessageId the messageId for which the status is wanted
     * @param status         the status of the message
     * @param timestamp      the UTC timestamp when the status was last updated
     */
    public void setStatusResponse(final String refToMessageId, final String status, final Date timestamp) {
        if (_statusResponse == null) {
            _statusResponse = new StatusResponse(refToMessageId, status, timestamp);
        } else {
            _statusResponse.setRefToMessageId(refToMessageId);
            _statusResponse.setTimestamp(timestamp);
            _statusResponse.setMessageStatus(status);
        }
    }

    /**
     * Sets the sequence number of a message
     *
     * @param number the current sequence number of the message
     * @param reset  if true reset the sequence counter at the receiver side
     */
    public void setSequenceNumber(final String number, final boolean reset) {
        if (_messageOrder == null) {
            _messageOrder = new MessageOrder(number, reset);
        } else {
            _messageOrder.setSequenceNumber(number, reset);
        }
    }

    /**
     * Returns the sequence number or -1 if not set
     *
     * @return the sequence number
     */
    public int getSequenceNumber() {
        // Returns -1 when no MessageOrder exists, or when its number is null, not numeric, or
        // outside the int range.
        int result = -1;
        if (_messageOrder != null) {
            try {
                final String number = _messageOrder.getSequenceNumber();
                result = Integer.valueOf(number);
            } catch (final Exception e) {
                // nothing
            }
        }
        return result;
    }

    /**
     * Is the sequence counter reset
     *
     * @return true when the counter is reset else false
     */
    public boolean isSequenceReset() {
        boolean result = false;
        if (_messageOrder != null) {
            result = _messageOrder.isSequenceReset();
        }
        return result;
    }

    /**
     * Sets a AckRequested information for the message if needed
     *
     * @param signed If true the acknowledgment must be signed
     * @param actor  The actor to receive the acknowledgment
     */
    public void setAckRequested(final boolean signed, final String actor) {
        if (_ackRequested == null) {
            _ackRequested = new AckRequested(signed, actor);
        } else {
            _ackRequested.setActor(actor);
            _ackRequested.setSigned(signed);
        }
    }

    /**
     * Asks if a SyncReply is requested
     *
     * @return true if a SyncReply is present
     */
    public boolean isSyncReplyRequested() {
        return _syncReply != null;
    }

    /**
     * Asks if AckRequested is present
     *
     * @return Was AckRequested
     */
    public boolean isAckRequested() {
        return _ackRequested != null;
    }

    /**
     * Is the requested Ack to be signed
     *
     * @return true if so, else false
     */
    public boolean isSignedAckRequested() {
        if (_ackRequested != null) {
            return _ackRequested.isSigned();
        }
        return false;
    }

    /**
     * Is this message signed
     *
     * @return true if so, else false
     */
    public boolean isSigned() {
        return _signature != null;
    }

    /**
     * Sets the AcknowledgementMessage for the message if needed
     *
     * @param timestamp           the UTC timestamp the acknowledgement was created
     * @param refToMessageId      the messageId for which the acknowledgement is
     *                            valid
     * @param signatureReferences the signature references of the acknowledged
     *                            message
     */
    public void setAcknowledgment(final Date timestamp, final String refToMessageId, final List<SOAPElement> signatureReferences) {
        // When an Acknowledgment already exists, only the reference id and timestamp are replaced.
        // The signature references passed here are not applied.
        if (_acknowledgement == null) {
            _acknowledgement = new Acknowledgment(timestamp, refToMessageId, signatureReferences);
        } else {
            _acknowledgement.setRefToMessageId(refToMessageId);
            _acknowledgement.setTimestamp(timestamp);
        }
    }

    /**
     * Adds a party id to the From Element of the acknowledgment
     *
     * @param partyId Party ID
     * @param type    Party ID Type
     */
    public void addAcknowledgmentFromId(final String partyId, final String type) {
        _acknowledgement.addFromPartyId(partyId, type);
    }

    /**
     * Returns the reference messageID of the Acknowledgment element or null if
     * it does not exist
     *
     * @return the messageId
     */
    public String getAcknowledgementReference() {
        String result = null;
        if (_acknowledgement != null) {
            result = _acknowledgement.getRefToMessageId();
        }
        return result;
    }

    /**
     * Returns the reference messageID of the StatusRequest element or null if
     * it does not exist
     *
     * @return the messageId
     */
    public String getStatusRequestReference() {
        String result = null;
        if (_statusRequest != null) {
            result = _statusRequest.getRefToMessageId();
        }
        return result;
    }

    /**
     * Returns the reference messageID of the StatusResponse element or null if
     * it does not exist
     *
     * @return the messageId
     */
    public String getStatusResponseMSGReference() {
        String result = null;
        if (_statusResponse != null) {
            result = _statusResponse.getRefToMessageId();
        }
        return result;
    }

    /**
     * Returns the Status message of the StatusResponse element or null if it
     * does not exist
     *
     * @return the message status
     */
    public String getMessageStatus() {
        String result = null;
        if (_statusResponse != null) {
            result = _statusResponse.getMessageStatus();
        }
        return result;
    }

    /**
     * Returns the the StatusResponse timestamp or null if it does not exist
     *
     * @return the timestamp
     */
    public Date getStatusResponseMSGTimestamp() {
        Date result = null;
        if (_statusResponse != null) {
            result = _statusResponse.getTimestamp();
        }
        return result;
    }

    /**
     * Returns the timestamp of the Acknowledgment element or null if
     * it does not exist
     *
     * @return the timestamp
     */
    public Date getAcknowledgementTimestamp() {
        Date result = null;
        if (_acknowledgement != null) {
            result = _acknowledgement.getTimestamp();
        }
        return result;
    }

    /**
     * Are there any attachments in this message
     *
     * @return true if yes else false
     */
    public boolean hasAttachments() {
        return _message.countAttachments() > 0;
    }

    /**
     * Saves all attachments to disk
     *
     * @param messageFolder Folder where the message is located
     * @throws IOException
     * @throws SOAPException
     */
    public void saveAttachmentsToDisk(final File messageFolder) throws IOException, SOAPException {
        // Writes only the attachments listed in _attachmentInfos, so nothing is written unless
        // validate has run. Payload and signature go to messageFolder as payload.dat and
        // payload.sig, which means identifyAttachments must have marked them first. All other
        // attachments go to an "attachments" subfolder.
        messageFolder.mkdirs();

        final Iterator<AttachmentInfo> iter = _attachmentInfos.iterator();
        while (iter.hasNext()) {
            final AttachmentInfo attachmentInfo = iter.next();

            OutputStream fos = null;
            InputStream is = null;

            try {
                String filename = null;
                if (attachmentInfo.isPayload()) {
                    filename = "payload.dat";
                } else if (attachmentInfo.isSignature()) {
                    filename = "payload.sig";
                } else {
                    filename = getFilenameForAttachment(attachmentInfo);
                }
                File location = resolveInFolder(messageFolder, filename);

                // The extra subfolder is skipped when messageFolder is itself named "attachments",
                // so the path is never nested twice.
                if (!(attachmentInfo.isPayload() || attachmentInfo.isSignature())
                        && !"attachments".equals(messageFolder.getName())) {
                    final File attachmentFolder = new File(messageFolder, "attachments");
                    // Only one level is created here; the parent was created by mkdirs above.
                    attachmentFolder.mkdir();
                    location = resolveInFolder(attachmentFolder, filename);
                }

                // Files.newOutputStream with no options creates the file or truncates an existing
                // one. A file of the same name is therefore overwritten.
                fos = new BufferedOutputStream(Files.newOutputStream(location.toPath()), 16 * 1024);
                // Multipart content is serialized by the attachment info itself. Everything else
                // is copied byte by byte from the attachment stream, where read() returns -1 at
                // the end.
                if (attachmentInfo.getContentType().toLowerCase().startsWith("multipart")) {
                    attachmentInfo.writeTo(fos);
                } else {
                    is = new BufferedInputStream(attachmentInfo.getInputStream(), 16 * 1024);

                    int eof = 0;

                    while ((eof = is.read()) > -1) {
                        fos.write(eof);
                    }
                }

                fos.flush();
                attachmentInfo.setLocalFile(location);

            } finally {
                // Close failures are ignored so the loop continues with the next attachment.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (final Exception e) {
                        // Should not happen
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (final Exception e) {
                        // Should not happen
                    }
                }
            }
        }
    }

    /**
     * Rejects any name that does not resolve to an entry strictly inside the folder. Both paths
     * are made absolute and normalized before comparing, so "../x" from folder /m resolves to /x
     * and is refused. "sub/../../x" is refused the same way. "" or "." resolves to /m itself and
     * is refused by the equality check. Path.startsWith compares whole name elements, so /m2/x
     * does not count as inside /m.
     */
    private static File resolveInFolder(final File folder, final String filename) throws IOException {
        final File location = new File(folder, filename);
        final Path base = folder.toPath().toAbsolutePath().normalize();
        final Path target = location.toPath().toAbsolutePath().normalize();
        if (!target.startsWith(base) || target.equals(base)) {
            throw new IOException("Attachment file name '" + filename + "' does not denote a file inside " + folder);
        }
        return location;
    }

    /**
     * Uses the Content-Disposition filename first and falls back to the content id without its
     * angle brackets, e.g. "<part1@host>" gives "part1@host". Returns null when neither yields a
     * name.
     */
    private String getFilenameForAttachment(final AttachmentInfo attachmentInfo) {
        String filename = null;
        final ContentDisposition contentDisposition = attachmentInfo.getContentDisposition();
        if (contentDisposition != null) {
            filename = contentDisposition.getParameter("filename");
        }
        if (StringUtils.isBlank(filename)) {
            final String contentId = attachmentInfo.getContentId();
            if (contentId != null) {
                filename = contentId.replace('<', ' ').replace('>', ' ').trim();
            }
        }
        return filename;
    }

    /**
     * Saves the ebXML Envelope to disk.
     *
     * @param messageFolder Location where the envelope is saved to
     * @throws IOException
     * @throws SOAPException
     */
    public void saveEbXmlToDisk(final File messageFolder) throws IOException, SOAPException {
        messageFolder.mkdirs();

        // An existing envelope file in the folder is overwritten.
        final File ebxmlEnvelopeFile = new File(messageFolder, EBXML_ENVELOPE_FILE);

        OutputStream fos = null;

        try {
            // Makes sure the sections are present in the SOAP header before it is written.
            getMessage(); // Update message, if needed
            fos = new BufferedOutputStream(Files.newOutputStream(ebxmlEnvelopeFile.toPath()));

            // Save Message
            final SOAPMessage msg = getOriginalMessage();
            // The envelope file is written with an XML declaration and UTF-8 encoding.
            msg.setProperty(SOAPMessage.WRITE_XML_DECLARATION, TRUE);
            msg.setProperty(SOAPMessage.CHARACTER_SET_ENCODING, "UTF-8");

            // Have to remove attachments
            final ArrayList<AttachmentPart> attachments = new ArrayList<AttachmentPart>();
            final Iterator<?> iter = msg.getAttachments();
            while (iter.hasNext()) {
                attachments.add((AttachmentPart) iter.next());
            }
            msg.removeAllAttachments();
            try {
                msg.saveChanges();
                getOriginalMessage().writeTo(fos);
            } finally {
                //Add Attachments again
                for (int i = 0; i < attachments.size(); i++) {
                    msg.addAttachmentPart(attachments.get(i));
                }
                msg.saveChanges();
            }
            // Set only after a successful write. verifySignature and extractSenderCertificate read
            // the envelope from this file, so saveEbXmlToDisk must run before them.
            _ebXmlEnvelopeFile = ebxmlEnvelopeFile;

        } catch (final IOException io) {
            throw io;
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
    }

    /**
     * Returns the underlying SOAP message without updating it
     *
     * @return the SOAPMessage
     */
    public SOAPMessage getOriginalMessage() {
        return _message;
    }

    /**
     * Updates the SOAP message and returns this object
     *
     * @return the SOAPMessage
     * @throws SOAPException
     */
    public SOAPMessage getMessage() throws SOAPException {

        // Headers are generated only when the SOAP header has no children yet. A received message,
        // or one already generated, is returned as it is. generateMessage itself only adds
        // elements, so calling it directly on a filled message appends a second copy of every
        // section.
        if (_message != null) {
            final Iterator<?> i = _message.getSOAPPart().getEnvelope().getHeader().getChildElements();
            if (!i.hasNext()) {
                generateMessage();
            }
        }

        return _message;
    }

    /**
     * Updates the SOAPMessage
     *
     * @return Updated Version of the SOAPMessage
     * @throws SOAPException
     */
    public SOAPMessage generateMessage() throws SOAPException {
        SOAPHeaderElement ebHeader = null;
        final MimeHeaders headers = _message.getMimeHeaders();
        headers.setHeader(SOAP_ACTION, EBXML);

        final SOAPPart sp = _message.getSOAPPart();
        final SOAPEnvelope envelope = sp.getEnvelope();
        final SOAPHeader header = envelope.getHeader();
        final SOAPBody body = envelope.getBody();
        sp.setMimeHeader("Content-ID", "<EbXml-Envelope-" + System.currentTimeMillis() + ">");

        if (_messageHeader != null) {
            // Header sections are appended in a fixed order: MessageHeader, ErrorList, SyncReply,
            // MessageOrder, AckRequested, Acknowledgment, then the processing directives.
            ebHeader = header.addHeaderElement(envelope.createName(EBXML_MESSAGEHEADER, EB_NS_PREFIX, EB_NS_URI));
            _messageHeader.generateSOAP(ebHeader, envelope);
        }

        if (_errorList != null) {
            ebHeader = header.addHeaderElement(envelope.createName(EBXML_ERRORLIST, EB_NS_PREFIX, EB_NS_URI));
            _errorList.generateSOAP(ebHeader, envelope);
        }

        if (_syncReply != null) {
            ebHeader = header.addHeaderElement(envelope.createName(EBXML_SYNC_REPLY, EB_NS_PREFIX, EB_NS_URI));
            _syncReply.generateSOAP(ebHeader, envelope);
        }

        if (_messageOrder != null) {
            ebHeader = header.addHeaderElement(envelope.createName(EBXML_MESSAGE_ORDER, EB_NS_PREFIX, EB_NS_URI));
            _messageOrder.generateSOAP(ebHeader, envelope);
        }

        if (_ackRequested != null) {
            ebHeader = header.addHeaderElement(envelope.createName(EBXML_ACK_REQUESTED, EB_NS_PREFIX, EB_NS_URI));
            _ackRequested.generateSOAP(ebHeader, envelope);
        }

        if (_acknowledgement != null) {
            ebHeader = header.addHeaderElement(envelope.createName(EBXML_ACKNOWLEDGEMENT, EB_NS_PREFIX, EB_NS_URI));
            _acknowledgement.generateSOAP(ebHeader, envelope);
        }

        if (_processing != null) {
            // Receives the SOAPHeader itself rather than a prepared element, so it creates its own
            // header element.
            _processing.generateSOAP(header, envelope);
        }

        if (_manifest != null) {
            final SOAPBodyElement ebBody = body
                    .addBodyElement(envelope.createName(EBXML_MANIFEST, EB_NS_PREFIX, EB_NS_URI));
            _manifest.generateSOAP(ebBody, envelope);
        }

        if (_statusRequest != null) {
            final SOAPBodyElement ebBody = body
                    .addBodyElement(envelope.createName(EBXML_STATUS_REQUEST, EB_NS_PREFIX, EB_NS_URI));
            _statusRequest.generateSOAP(ebBody, envelope);
        }

        if (_statusResponse != null) {
            final SOAPBodyElement ebBody = body
                    .addBodyElement(envelope.createName(EBXML_STATUS_RESPONSE, EB_NS_PREFIX, EB_NS_URI));
            _statusResponse.generateSOAP(ebBody, envelope);
        }

        // The MIME headers of the SOAP part are set last, after all elements were added.
        _message.getSOAPPart().setMimeHeader("Content-Transfer-Encoding", _transferEncoding);

        _message.getSOAPPart().setMimeHeader("Content-Type", TEXT_XML__CHARSET_UTF_8);
        return _message;
    }

    /**
     * Check if there are no inconsistencies or omissions in the ebXML message
     *
     * @throws EbXmlException for the first inconsistency found
     */
    public void validate() throws EbXmlException {
        // Stops at the first inconsistency by throwing. It also fills _attachmentInfos with one
        // entry per manifest "cid" reference that matches an attachment. saveAttachmentsToDisk,
        // identifyAttachments and verifySignature rely on those entries, so this must run first.
        // Each call appends again, so calling it twice duplicates the entries.
        if (_messageHeader == null) {
            throw new EbXmlException(30001, "Error", "OtherXml", "MessageHeader Element is required.");
        }

        _messageHeader.validate();
        if (_manifest != null) {
            _manifest.validate();
        }

        if (_syncReply != null) {
            _syncReply.validate();
        }

        if (_messageOrder != null) {
            _messageOrder.validate();
        }

        if (_ackRequested != null) {
            if (_errorList != null) {
                throw new EbXmlException(30002, "Error", "OtherXml",
                        "AckRequested must not be present in an ErrorMessage.");
            } else if (_message.countAttachments() == 0 && _acknowledgement != null) {
                throw new EbXmlException(30003, "Error", "OtherXml",
                        "AckRequested must not be present with only an Acknowledgment and no Payload.");
            }
        }

        if (_acknowledgement != null) {
            _acknowledgement.validate();
        }

        if (_errorList != null) {
            _errorList.validate();
        }

        if (_messageOrder != null) {
            _messageOrder.validate();
            if (_syncReply != null) {
                throw new EbXmlException(30003, "Error", "Inconsistent",
                        "Message Ordering must not be used with SyncReply.");
            }

            if (!isDuplicateElmination()) {
                throw new EbXmlException(30003, "Error", "Inconsistent",
                        "Message Ordering requires use of duplicate elimination.");
            }

            if (_ackRequested == null) {
                throw new EbXmlException(30003, "Error", "Inconsistent",
                        "Message Ordering requires use of reliable messaging (RequestAcknowledgement).");
            }
        }

        if (_statusRequest != null) {
            if (_errorList != null || _manifest != null || _statusResponse != null) {
                throw new EbXmlException(30004, "Error", "OtherXml",
                        "StatusRequest must not be present with either an ErrorList, Manifest or StatusResponse.");
            }

            _statusRequest.validate();
        }

        if (_statusResponse != null) {
            if (_manifest != null || _statusRequest != null) {
                throw new EbXmlException(30005, "Error", "OtherXml",
                        "StatusResponse must not be present with either a Manifest or StatusRequest.");
            }

            // The severity is compared case-sensitively with "Error".
            if ((_errorList != null) && (_errorList.getHighestSeverity().equals("Error"))) {
                throw new EbXmlException(30006, "Error", "OtherXml",
                        "StatusRequest must not be present with an an ErrorList element with a highestSeverity attribute set to Error.");
            }

            _statusResponse.validate();
        }

        if (_manifest != null) {
            _manifest.validate();

            final ArrayList<Reference> references = _manifest.getReferences();
            final Iterator<Reference> iter = references.iterator();
            while (iter.hasNext()) {
                final Reference ref = iter.next();
                final String refKey = ref.getXlinkHref();
                try {
                    final URI cid = new URI(refKey);
                    // Only "cid" references are checked against attachments. Other schemes pass
                    // without an attachment info.
                    if ("cid".equalsIgnoreCase(cid.getScheme())) {
                        // Find attachment with given id
                        boolean found = false;
                        final Iterator<?> iter2 = _message.getAttachments();
                        while (iter2.hasNext()) {
                            final AttachmentPart attachment = (AttachmentPart) iter2.next();
                            String id = attachment.getContentId();

                            if (id != null) {
                                // Angle brackets are stripped so "<payload@x>" matches the href
                                // "cid:payload@x".
                                id = id.replace('<', ' ');
                                id = id.replace('>', ' ');
                                id = id.trim();
                            }

                            // Contents for a single reference
                            if ((id != null) && id.equals(cid.getSchemeSpecificPart())) {
                                final ArrayList<String> descriptions = new ArrayList<String>();
                                final ArrayList<String> descriptionLanguages = new ArrayList<String>();
                                final ArrayList<String> schemaLocations = new ArrayList<String>();
                                final ArrayList<String> schemaVersions = new ArrayList<String>();

                                final Reference tempReference = _manifest.getReference(refKey);
                                final Iterator<Schema> schemas = tempReference.getSchemas().iterator();
                                while (schemas.hasNext()) {
                                    final Schema element = schemas.next();
                                    schemaLocations.add(element.getLocation());
                                    schemaVersions.add(element.getVersion());
                                }

                                final Iterator<Description> descriptionsI = tempReference.getDescriptions().iterator();
                                while (descriptionsI.hasNext()) {
                                    final Description element = descriptionsI.next();
                                    descriptions.add(element.getValue());
                                    descriptionLanguages.add(element.getLang());
                                }

                                // Create AttachmentInfo object
                                final AttachmentInfo attachmentInfo = new AttachmentInfo();
                                attachmentInfo.setAttachmentPart(attachment);
                                attachmentInfo.setDescriptions(descriptions.toArray(new String[descriptions.size()]));
                                attachmentInfo.setSchemaLocations(schemaLocations.toArray(new String[schemaLocations.size()]));
                                attachmentInfo.setSchemaVersions(schemaVersions.toArray(new String[schemaVersions.size()]));
                                attachmentInfo.setDescriptionLanguages(
                                        descriptionLanguages.toArray(new String[descriptionLanguages.size()]));
                                attachmentInfo.setRole(tempReference.getXlinkRole());
                                _attachmentInfos.add(attachmentInfo);

                                found = true;
                                // Only the first attachment with a matching id produces an
                                // attachment info for this reference.
                                break;
                            }
                        }
                        if (!found) {
                            // A "cid" reference with no matching attachment is rejected.
                            throw new EbXmlException(30007, new String[]{"" + cid}, "Error", "MimeProblem",
                                    "Attachment with content-id: " + cid + " is missing");
                        }
                    }
                } catch (final URISyntaxException e) {
                    throw new EbXmlException(30045, new String[]{refKey, e.getMessage()}, "Error", "MimeProblem",
                            "invalid CID format '" + refKey + "' " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns Array of AttachmentInfo objects if available
     *
     * @return AttachmentInfo array, empty if none are available
     */
    public AttachmentInfo[] getAttachmentInfo() {
        return _attachmentInfos.toArray(new AttachmentInfo[_attachmentInfos.size()]);
    }

    /**
     * Sets the processing directive for the message
     *
     * @param map A map with Key-Value pairs describing further processing on
     *            the message
     */
    public void setProcessingDirectives(final Map<String, String> map) {
        // The map is copied, so later changes to the caller's map do not reach the message. Any
        // directives parsed from the header are replaced.
        _processing = new ProcessingDirectives(new HashMap<String, String>(map));
    }

    /**
     * Returns the current processing directives or null if not set
     *
     * @return Processing Directives or null if not set
     */
    public HashMap<String, String> getProcessingDirectives() {
        if (_processing != null) {
            return _processing.getDirectives();
        }
        return null;
    }

    /**
     * Add an Signature Element to Message
     *
     * @param privateKey
     * @param certificateChain
     * @throws SignException
     * @throws SOAPException
     */
    public void sign(final PrivateKey privateKey, final Certificate[] certificateChain)
            throws SignException, SOAPException {
        // Header and body elements must be in the envelope before the signature is computed over
        // it. This appends them on every call.
        generateMessage();

        if (_message != null) {
            final SOAPPart sp = _message.getSOAPPart();
            sp.getEnvelope();

            _signature = new DigitalSignatureReference(_message, privateKey, certificateChain);
            _signature.generateSOAP();
        }
    }

    public boolean verifySignature(final PublicKey publicKey) throws ParserConfigurationException, SAXException,
            SignException, VerifyException, IOException, SOAPException {
        // An unsigned message counts as verified. Callers that require a signature must check
        // isSigned themselves.
        if (_signature == null) {
            return true;
        }
        // Verification reads the saved envelope file together with the attachment infos filled by
        // validate.
        return _signature.verifySignature(_ebXmlEnvelopeFile, _attachmentInfos.iterator(), publicKey);
    }

    public List<SOAPElement> getSignatureReferences() {
        // Throws a NullPointerException when the message is not signed. Check isSigned first.
        return _signature.getSignatureReferences();
    }

    public Certificate extractSenderCertificate() {
        try {
            if (_signature == null) {
                return null;
            }
            // Any failure while reading the certificate yields null, the same result as an
            // unsigned message.
            return _signature.extractSenderCertificate(_ebXmlEnvelopeFile);
        } catch (final Exception e) {
            // ignored
        }
        return null;
    }

    /*********************************************************************************************
     * HELPER METHODS
     **********************************************************************************************/
    /**
     * Helper method to compare QNames
     *
     * @param got          The received Name
     * @param localName    The name to compare to
     * @param nameSpaceURI The nameSpaceURI to compare to
     * @return true if all names match, else false
     */
    private final boolean compare(final Name got, final String localName, final String nameSpaceURI) {
        // Both the local name and the namespace URI are compared ignoring case.
        return (got.getLocalName().equalsIgnoreCase(localName) && got.getURI().equalsIgnoreCase(nameSpaceURI));
    }

    /**
     * Returns the prefix the envelope binds to the SOAP 1.1 envelope namespace, so attributes such
     * as soap:actor reuse it; "soapenv" when the envelope uses another prefix or namespace.
     */
    public static String soapEnvPrefix(final SOAPEnvelope envelope) {
        final String prefix = envelope.getPrefix();
        if (prefix != null && prefix.length() > 0 && SOAPENV_NS_URI.equals(envelope.getNamespaceURI())) {
            return prefix;
        }
        return SOAPENV_NS_PREFIX;
    }

    /**
     * Sets transferEncoding for attachments
     *
     * @param transferEncoding Possible values binary, base64, 8bit, quoted-printable
     */
    public void setTransferEncoding(final String transferEncoding) {
        _transferEncoding = transferEncoding;
    }

    /**
     * Updates the SOAPMessage
     *
     * @throws SOAPException
     */
    public void updateMessage() throws SOAPException {
        SOAPHeaderElement ebHeader = null;
        final MimeHeaders headers = _message.getMimeHeaders();
        headers.setHeader(SOAP_ACTION, EBXML);

        final SOAPPart sp = _message.getSOAPPart();
        final SOAPEnvelope envelope = sp.getEnvelope();
        final SOAPHeader header = envelope.getHeader();
        envelope.getBody();
        // The Content-ID is derived from the message id, e.g. "<id-1>". A header must therefore
        // exist before this is called.
        sp.setMimeHeader("Content-ID", "<" + getMessageId() + ">");

        // The Acknowledgment is appended without removing an existing one.
        if (_acknowledgement != null) {
            ebHeader = header.addHeaderElement(envelope.createName(EBXML_ACKNOWLEDGEMENT, EB_NS_PREFIX, EB_NS_URI));
            _acknowledgement.generateSOAP(ebHeader, envelope);
        }
    }

    /**
     * Tries to decide which attachment is the signature and/or payload. The
     * logic depends on the Reference elements in the manifest or the order of
     * attachments. If either is missing or misleading, the result may be
     * wrong.
     */
    public void identifyAttachments(final String payloadRole, final String signatureRole) {
        // Marks at most one payload and one signature by walking the attachment infos in order. An
        // exact role match takes precedence. Otherwise the first info with schema locations
        // becomes the payload. Otherwise the first unmarked info after a payload becomes the
        // signature, and the first info before any payload becomes the payload. Example with three
        // infos that have no roles and no schemas: the first is the payload, the second the
        // signature, and the third stays unmarked. Role matches do not check earlier results, so
        // two infos with the payload role are both marked as payload.
        boolean payloadFound = false;
        boolean signatureFound = false;

        // Nothing to identify without attachment infos
        if (_attachmentInfos.isEmpty()) {
            return;
        }

        for (int i = 0; i < _attachmentInfos.size(); i++) {
            final AttachmentInfo info = _attachmentInfos.get(i);

            final boolean schemaLocationsDefined = (info.getSchemaLocations() != null)
                    && (info.getSchemaLocations().length > 0);

            // Signature first tries to determine the position of the
            // Attachment by checking the Role. If not successful, in a
            // first step the payload position is guessed, and the
            // signature follows afterwards (e.g. FlexPA).
            if ((info.getRole() != null)
                    && (info.getRole().equals(payloadRole) || info.getRole().equals(signatureRole))) {

                if ((payloadRole != null) && payloadRole.equalsIgnoreCase(info.getRole())) {
                    info.setPayload(true);
                    payloadFound = true;
                } else if ((signatureRole != null) && signatureRole.equalsIgnoreCase(info.getRole())) {
                    info.setSignature(true);
                    signatureFound = true;
                }
            } else if (schemaLocationsDefined) {
                if (!payloadFound) {
                    info.setPayload(true);
                    payloadFound = true;
                }
            } else if (!signatureFound && payloadFound) {
                info.setSignature(true);
                signatureFound = true;
            } else if (!payloadFound) {
                info.setPayload(true);
                payloadFound = true;
            }
        }
    }

    /**
     * Returns the current transfer encoding.
     *
     * @return The current transfer encoding.
     */
    public String getTransferEncoding() {
        return _transferEncoding;
    }

    /**
     * The list is not cleared, so a second call closes the same streams again. Close errors are
     * ignored.
     */
    public void closeAttachmentStreams() {
        for (int i = 0; i < _attachmentStreams.size(); i++) {
            try {
                _attachmentStreams.get(i).close();
            } catch (final Exception e) {
                // ignore
            }
        }
    }
}
