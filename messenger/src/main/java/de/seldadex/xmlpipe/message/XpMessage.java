package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.adapter.TransportURLType;
import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.config.privatepartneragreement.LineEndingType;
import de.seldadex.xmlpipe.config.privatepartneragreement.XmlEncodingType;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.message.identification.IEnvelopeRecognizer;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.transport.TransportException;
import de.seldadex.xmlpipe.messenger.util.XmlUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.Vector;

/**
 * this class represents the envelope of an XML Messenger message.
 * It contains methods to store and set all information about a transfered message. This
 * meta data describes the transportation routes of messages.
 */
public class XpMessage implements Serializable {

    private final static String TEXT_XML = "text/xml";

    public static final long serialVersionUID = 2582532871147978905L;

    /**
     * Protocols used for message transportation.
     */
    public static final String PROTOCOL_FTP = "FTP";
    public static final String PROTOCOL_FTPS = "FTPS";

    public static final String XP_SCHEMA_SET = "callalor";
    public static final String XP_MESSAGE_VERSION = "2.1";
    public static final String XP_MSG_ACK = "ACK";
    public static final String XP_MSG_PING = "PING";
    public static final String XP_MSG_PONG = "PONG";
    public static final String XP_MSG_STATUS_REQUEST = "StatusRequest";
    public static final String XP_MSG_STATUS_RESPONSE = "StatusResponse";
    public static final String XP_MSG_CERT_UPDATE_REQUEST = "CertUpdateRequest";
    public static final String XP_MSG_CERT_UPDATE_RESPONSE = "CertUpdateResponse";
    public static final String XP_MSG_CERT_UPDATE_EXCEPTION = "CertUpdateException";
    public static final String XP_MSG_BINARY = "BINARY";
    public static final String XP_SCHEMA_BINARY = "BINARY";
    public static final String XP_MSG_VERSION_BINARY = "1";

    private File _currentContentReference;
    private File _currentContentReferenceFolder;
    private String _currentContentType;
    private File _signatureFileReference;

    private long _databaseId;
    private String _messageId;
    private String _fixedMessageId;
    private Date _messageTimestamp;
    private Date _registrationTimestamp;
    private String _conversationId;
    private long _conversationDatabaseId;
    private String _referenceId;
    private long _referenceDatabaseId;
    private int _sequenceNumber;
    private long _internalSequenceNumber;
    private boolean _sequenceReset;
    private Date _timeToLive;
    private boolean _signedAckRequested;

    private String _adapterId;

    private int _messengerId;

    private String _senderLocalId;

    private String _receiverLocalId;

    private boolean _isStatusResponse;

    // flag to set if it is an ack message
    private boolean _isAck;

    // flag to set if an ack is requested
    private boolean _ackRequested;

    // flag to set if a synchronous reply is requested
    private boolean _syncReplyRequested;

    private String _protocol;

    private String _schemaLocation;
    private String _schemaNamespace;
    private String _messageType;
    private String _messageVersion;
    private String _schemaSet;

    // for test messages
    private boolean _testMessage;
    private boolean _inbound;

    private Vector<XpMessageAttachment> _attachments = new Vector<>();

    private final HashMap<String, String> _processingDirectives = new HashMap<>();

    private String _payloadEncoding = XmlEncodingType.UTF_8.value();
    private String _payloadLineEnding = LineEndingType.LF.value();

    /**
     * The partner, agreement and communication references are transient. They are not serialized
     * and are null after deserialization until set again.
     */
    transient
    CppPartner ownPartner;
    transient
    CppPartner communicationPartner;
    
    // reference to the matching arrangement
    private transient Agreement _agreement;

    private transient Communication _communication;

    public static final String PAYLOAD_IDENTIFIER = "payload-1.xml";

    // toggle field if the message has been packed into an envelope or not
    private boolean _packaged;

    // a string describing the way our message is packaged
    private String _messagePackaging;

    // sender Id of our message
    private String _senderInternalId;

    // Id of the receiver
    private String _receiverInternalId;

    // URL where the message should be transfered to
    private String _destinationUrl;

    // kind of transport URL
    private TransportURLType transportURLType = TransportURLType.DYNAMIC;

    // All values from the received XP Envelope.

    // Optional, the file to the Schema of the XP Envelope transmitted together with the message.
    private File _xpEnvelopeSchemaFile;

    // The namespace of the XP Envelope part.
    private String _xpEnvelopeNamespaceUri;

    // The name of the XP Envelope part.
    private String _xpEnvelopeName;

    // XPath expression to get the Payload.
    private String _payloadXPath = "";

    // The name of the Payload root element.
    private String _payloadRootElement;

    // The namespace of the Payload root element.
    private String _payloadNamespaceUri;

    private String transferId;

    private boolean storeMessageInQueue;

    /**
     * -1 marks an id or sequence number as not yet assigned. setSequenceNumber rejects negative
     * values, so -1 can only come from here. The content type starts as text/xml, and messages are
     * stored in the queue unless switched off.
     */
    public XpMessage() {
        _databaseId = -1;
        _referenceDatabaseId = -1;
        _currentContentType = TEXT_XML;
        _sequenceNumber = -1;
        _internalSequenceNumber = -1;
        _conversationDatabaseId = -1;
        storeMessageInQueue = true;
    }

    public boolean isInbound() {
        return _inbound;
    }

    /**
     * this method sets the flag, if the message is an inbound message or not.
     *
     * @param inbound the flag that says if the message is inbound
     */
    public void setInboundMessage(boolean inbound) {
        _inbound = inbound;
    }

    /**
     * This method returns the database id of an inbound or outbound queue entry
     *
     * @return the database id of the inbound or outbound queue entry
     */
    public long getDatabaseId() {
        return _databaseId;
    }

    /**
     * this method is used to set the unique database id of an inbound or outbound queue entry
     *
     * @param id the database id of the inbound or outbound queue entry
     */
    public void setDatabaseId(long id) {
        _databaseId = id;
    }

    /**
     * this method returns the messageId
     *
     * @return the message id MessageId of the message
     */
    public String getMessageId() {
        return _messageId;
    }

    public String getFixedMessageId() {
        return _fixedMessageId;
    }

    /**
     * this method sets the messageId. A message id usually given from the sender.
     *
     * @param messageId the MessageId of the message
     */
    public void setMessageId(String messageId) {
        _messageId = messageId;
        // The fixed message id is always recomputed from the message id, so the two stay in step.
        // It has no setter of its own.
        _fixedMessageId = Messenger.getFixedFilename(messageId);
    }


    /**
     * this method returns the ConversationId
     *
     * @return the unique ConversationId of the conversation
     */
    public String getConversationId() {
        return _conversationId;
    }

    /**
     * this method sets the ConversationId.
     *
     * @param conversationId the ConversationId of the conversation
     */
    public void setConversationId(String conversationId) {
        this._conversationId = conversationId;
    }

    /**
     * this method returns the database id of an inbound or outbound queue entry of the conversation
     *
     * @return the database id of an inbound or outbound queue entry of the conversation
     */
    public long getConversationDatabaseId() {
        return _conversationDatabaseId;
    }

    /**
     * this method sets the database id of an inbound or outbound queue entry of the conversation
     *
     * @param conversationDatabaseId the database id of an inbound or outbound queue entry of the conversation
     */
    public void setConversationDatabaseId(long conversationDatabaseId) {
        this._conversationDatabaseId = conversationDatabaseId;
    }


    /**
     * this method returns the ReferenceId
     *
     * @return the ReferenceId of the message
     */
    public String getReferenceId() {
        return _referenceId;
    }

    /**
     * this method sets the referenceId, to signal that this message represents a response to the message with the given id.
     *
     * @param referenceId the MessageId of the referenced message
     */
    public void setReferenceId(String referenceId) {
        this._referenceId = referenceId;
    }

    /**
     * this method returns the database id of an inbound or outbound queue entry of the referenced message
     *
     * @return the database id of an inbound or outbound queue entry of the referenced message
     */
    public long getReferenceDatabaseId() {
        return _referenceDatabaseId;
    }

    /**
     * this method sets the database id of an inbound or outbound queue entry of the referenced message
     *
     * @param referenceDatabaseId the database id of an inbound or outbound queue entry of the referenced message
     */
    public void setReferenceDatabaseId(long referenceDatabaseId) {
        this._referenceDatabaseId = referenceDatabaseId;
    }

    public int getSequenceNumber() {
        return _sequenceNumber;
    }

    /**
     * Returns whether the sequence of the message has been reset or not
     *
     * @return if the sequence has been reset
     */
    public boolean isSequenceReset() {
        return _sequenceReset;
    }

    /**
     * This method sets the sequence number, to audit the order of the messages.
     * Valid values of sequence are 0 to 99999999 inclusively.
     *
     * @param sequenceNumber the SequenceNumber of the message
     * @throws IllegalArgumentException if sequence is more than 99999999 or less than 0.
     */
    public void setSequenceNumber(int sequenceNumber) {
        // The allowed range is 0 to 99999999, at most eight digits.
        if (sequenceNumber < 0 || sequenceNumber > 99999999)
            throw new IllegalArgumentException("SequenceNumber has to be in range 0 - 99999999");
        this._sequenceNumber = sequenceNumber;
    }

    /**
     * Set if the sequence has to been reset
     *
     * @param reset if reset it set true
     */
    public void setSequenceReset(boolean reset) {
        _sequenceReset = reset;
    }

    /**
     * this method returns the timestamp of the message.
     *
     * @return the message timestamp
     */
    public Date getMessageTimestamp() {
        return _messageTimestamp;
    }

    /**
     * this method sets the timestamp of the message.
     *
     * @param messageTimestamp the message timestamp
     */
    public void setMessageTimestamp(Date messageTimestamp) {
        _messageTimestamp = messageTimestamp;
    }

    /**
     * this method returns the timestamp, at wich the message was registered into the system.
     *
     * @return the timestamp, at wich the message was registered into the system
     */
    public Date getRegistrationTimestamp() {
        return _registrationTimestamp;
    }

    /**
     * this method sets the timestamp, with which the message was registered into the system.
     *
     * @param registrationTimestamp the timestamp, with which the message was registered into the system
     */
    public void setRegistrationTimestamp(Date registrationTimestamp) {
        _registrationTimestamp = registrationTimestamp;
    }

    /**
     * this method returns the LocalId of the message sender
     *
     * @return LocalId of the message sender
     */
    public String getSenderLocalId() {
        return _senderLocalId;
    }

    /**
     * this method sets the LocalId of the message sender. This LocalId must have been retrieved
     * from the customer or from the remote partner.
     *
     * @param senderLocalId the LocalId of the message sender
     */
    public void setSenderLocalId(String senderLocalId) {
        _senderLocalId = senderLocalId;
    }

    /**
     * this method returns the Internal Id of the message sender
     *
     * @return Internal Id of the message sender
     */
    public String getSenderInternalId() {
        return _senderInternalId;
    }

    /**
     * this method sets the InternalId of the message sender. This InternalId must have been retrieved
     * from the customer or from the remote partner.
     *
     * @param senderId the InternalId of the message sender
     */
    public void setSenderInternalId(String senderId) {
        _senderInternalId = senderId;
    }

    /**
     * this method returns the LocalId of the message receiver
     *
     * @return LocalId of the message receiver
     */
    public String getReceiverLocalId() {
        return _receiverLocalId;
    }

    /**
     * this method sets the LocalId of the message receiver. This LocalId must have been retrieved
     * from the customer or from the remote partner.
     *
     * @param receiverLocalId the LocalId of the message receiver
     */
    public void setReceiverLocalId(String receiverLocalId) {
        _receiverLocalId = receiverLocalId;
    }

    /**
     * this method returns the InternalId of the message receiver
     *
     * @return InternalId of the message receiver
     */
    public String getReceiverInternalId() {
        return _receiverInternalId;
    }


    /**
     * this method sets the InternalId of the message receiver. This InternalId must have been retrieved
     * from the customer or from the remote partner.
     *
     * @param receiverId the InternalId of the message receiver
     */
    public void setReceiverInternalId(String receiverId) {
        _receiverInternalId = receiverId;
    }

    /**
     * this method sets the test flag of the message. messages with a true testmessage flag will be flagged
     * for the communication partner, so they are recognized as test messages
     *
     * @param testMessage the flag if the message is a testmessage
     */
    public void setTestMessage(boolean testMessage) {
        _testMessage = testMessage;
    }

    /**
     * this method gets the test flag of the message. messages with a true testmessage flag will be flagged
     * for the communication partner, so they are recognized as test messages
     *
     * @return the flag if the message is a testmessage
     */
    public boolean isTestMessage() {
        return _testMessage;
    }

    /**
     * this method returns the MessageType
     *
     * @return the MessageType or null
     */
    public String getMessageType() {
        return _messageType;
    }

    /**
     * this method sets the MessageType
     *
     * @param messageType the Messagetype
     */
    public void setMessageType(String messageType) {
        _messageType = messageType;
    }

    /**
     * this method returns the MessageVersion
     *
     * @return the MessageVersion or null
     */
    public String getMessageVersion() {
        return _messageVersion;
    }

    /**
     * this method sets the MessageVersion
     *
     * @param dtdVersion the MessageVersion
     */
    public void setMessageVersion(String dtdVersion) {
        _messageVersion = dtdVersion;
    }

    /**
     * this method returns the DtDSet
     *
     * @return the DtdSet or null
     */
    public String getSchemaSet() {
        return _schemaSet;
    }

    /**
     * this method sets the DtdSet
     *
     * @param dtdSet the DtdSet
     */
    public void setSchemaSet(String dtdSet) {
        _schemaSet = dtdSet;
    }

    /**
     * this method returns the schema location
     *
     * @return the schemaLocation or null
     */
    public String getSchemaLocation() {
        return _schemaLocation;
    }

    /**
     * this method sets the schema location
     *
     * @param schemaLocation the schema location
     */
    public void setSchemaLocation(String schemaLocation) {
        _schemaLocation = schemaLocation;
    }

    /**
     * this method returns the schema namespace
     *
     * @return the schemaNamespace or null
     */
    public String getSchemaNamespace() {
        return _schemaNamespace;
    }

    /**
     * this method sets the schema namespace
     *
     * @param schemaNamespace the schema namespace
     */
    public void setSchemaNamespace(String schemaNamespace) {
        _schemaNamespace = schemaNamespace;
    }


    /**
     * this method adds an attachment to the XpMessage. Signature attachments are put first.
     *
     * @param attachment the attachment to add
     */
    public void addAttachment(XpMessageAttachment attachment) {
        // Signature attachments always go to index 0, so with several signatures the one added
        // last comes first.
        if ("xp-signature".equals(attachment.getRole()))
            _attachments.addFirst(attachment);
        else
            _attachments.add(attachment);
    }

    /**
     * this method returns an iterator to go through all attachments.
     *
     * @return the attachment iterator
     */
    public Iterator<XpMessageAttachment> getAttachmentIterator() {
        return _attachments.iterator();
    }

    /**
     * This methods stops the reference to one attachment file.
     *
     * @param reference the reference to stop
     * @return true if a matching attachment was found; false if not.
     */
    public boolean removeAttachmentFile(File reference) {
        boolean result = false;
        XpMessageAttachment element;
        Iterator<XpMessageAttachment> iter = _attachments.iterator();
        while (iter.hasNext()) {
            element = iter.next();
            // Only the first matching attachment is removed. The loop must stop right after
            // removing from the vector, because continuing the iterator after a structural change
            // would throw ConcurrentModificationException.
            if (element.getAttachment().equals(reference)) {
                _attachments.remove(element);
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * removes all the attachment handles.
     */
    public void removeAllAttachments() {
        _attachments.clear();
    }

    /**
     * this method returns the value of the processingDirective with the specifies type from the XpMessage context.
     *
     * @param type the type of the requested processingDirective
     * @return the value of the specified processingDirective from the XpMessage context or null if nonesuch in the context
     */
    public String getProcessingDirective(String type) {
        return _processingDirectives.get(type);
    }

    /**
     * this method returns a String array of the value of the processingDirective with the specifies type from the XpMessage context.
     *
     * @param type the type of the requested processingDirective
     * @return a String array of the value of the specified processingDirective from the XpMessage context or null if nonesuch in the context
     */
    public String[] getProcessingDirectiveAsStringArray(String type) {
        String value = _processingDirectives.get(type);
        if (value == null)
            return null;
        return StringUtils.listToStringArray(value);
    }

    /**
     * this method removes the processingDirective of the specified type from the XpMessage context.
     *
     * @param type the type of the processingDirective that is to be removed from the context
     * @return the value of it had the type remained in the context. Null if it was not found the context
     */
    public String removeProcessingDirective(String type) {
        return _processingDirectives.remove(type);
    }

    /**
     * this method returns the processing directives of the context as an unmodifiable map of string values.
     *
     * @return the processing directives of the context as an unmodifiable map of string values
     */
    public Map<String, String> getProcessingDirectives() {
        // This is a read-only view of the live map, so later changes to the directives show
        // through it.
        return Collections.unmodifiableMap(_processingDirectives);
    }

    /**
     * this method returns the processing directives of the context as an unmodifiable map of string values that are payload related
     * Payload related means, everything that influences stylesheets or other recognizing mechanismn, like the message recognizer, etc.
     *
     * @return the processing directives of the context as an unmodifiable map of string values
     */
    public Map<String, String> getPayloadRelatedProcessingDirectives() {
        // The result is sorted by key and contains only the listed directives that have a value in
        // this message.
        Map<String, String> payloadRelatedProcessingDirectives = new TreeMap<String, String>();
        List<String> helpList = new ArrayList<String>();
        helpList.addAll(ProcessingDirective.PROCESSING_RELATED_PROCESSING_DIRECTIVES);
        helpList.addAll(ProcessingDirective.MESSAGE_TYPE_RELATED_PROCESSING_DIRECTIVES);
        Iterator<String> iter = helpList.iterator();
        String key;
        String value;
        while (iter.hasNext()) {
            key = iter.next();
            value = _processingDirectives.get(key);
            if (value != null)
                payloadRelatedProcessingDirectives.put(key, value);
        }
        return Collections.unmodifiableMap(payloadRelatedProcessingDirectives);
    }

    /**
     * this method returns the processing directives of the context as an unmodifiable map of string values that are customer specific, in other words,
     * that are not part of the set of known processing directives.
     *
     * @return the custom processing directives of the context as an unmodifiable map of string values
     */
    public Map<String, String> getCustomerProcessingDirectives() {
        // Every directive whose key is not among the known directives counts as a customer
        // directive.
        Map<String, String> customerProcessingDirectives = new TreeMap<String, String>();
        _processingDirectives.forEach((key, value) -> {
            if (!ProcessingDirective.ALL_KNOWN_PROCESSING_DIRECTIVES.contains(key))
                customerProcessingDirectives.put(key, value);
        });
        return Collections.unmodifiableMap(customerProcessingDirectives);
    }

    /**
     * this method returns the processing directives of the context as an unmodifiable map of string values that are message related
     * Message related means, everything that is directed at the messenger, so tool functionality.
     * <p>
     * The messenger related items plus TestFlag and LogInfo are returned.
     *
     * @return the processing directives of the context as an unmodifiable map of string values
     */
    public Map<String, String> getMessageRelatedProcessingDirectives() {
        // The messenger-related directives are returned together with TestFlag and LogInfo, and
        // only those that have a value.
        Map<String, String> messageRelatedProcessingDirectives = new TreeMap<String, String>();

        List<String> helpList = new ArrayList<String>();
        helpList.addAll(ProcessingDirective.MESSENGER_RELATED_PROCESSING_DIRECTIVES);
        helpList.add("TestFlag");
        helpList.add("LogInfo");
        Iterator<String> iter = helpList.iterator();
        String key;
        String value;
        while (iter.hasNext()) {
            key = iter.next();
            value = _processingDirectives.get(key);
            if (value != null)
                messageRelatedProcessingDirectives.put(key, value);
        }
        return Collections.unmodifiableMap(messageRelatedProcessingDirectives);
    }

    /**
     * this method sets a processingDirective to the XpMessage context with the specified type and value.
     *
     * @param type  the type of the requested processingDirective
     * @param value the value
     */
    public void setProcessingDirective(String type, String value) {
        _processingDirectives.put(type, value);
    }

    /**
     * this method sets a processingDirective to the XpMessage context with the specified type and value.
     *
     * @param type  the type of the requested processingDirective
     * @param value the value (this method is used to have more then one String to place in the processing directive)
     */
    public void setProcessingDirective(String type, String[] value) {
        // Multiple values are joined with ";" into one string, for example ["A", "B"] becomes
        // "A;B".
        _processingDirectives.put(type, StringUtils.join(value, ";"));
    }

    /**
     * this method sets the complete set of processingDirectives from the context as a map of string values.
     *
     * @param processingDirectives the complete set of processingDirectives from the context
     */
    public void setProcessingDirectives(Map<String, String> processingDirectives) {
        // Entries are merged into the existing directives rather than replacing them. Equal keys
        // take the new value, and null is ignored.
        if (processingDirectives != null) {
            _processingDirectives.putAll(processingDirectives);
        }
    }

    public File getCurrentContentReference() {
        return _currentContentReference;
    }

    /**
     * this method sets the currentContentReference to the file of the current Content of the message and also calls
     * {@link #setCurrentContentReferenceFolder(File)} for initialization.
     *
     * @param contentFile the current content of the message
     */
    public void setCurrentContentReference(File contentFile) {
        _currentContentReference = contentFile;
        // The content file must not be null. Its parent becomes the folder, so no re-pointing
        // happens here. A file with no parent gives a null folder.
        setCurrentContentReferenceFolder(contentFile.getParentFile());
    }

    public File getCurrentContentReferenceFolder() {
        return _currentContentReferenceFolder;
    }


    /**
     * this method sets the currentContentReferenceFolder to the folder containing the file of the current content of
     * the message or containing the to-be file of current content of the message.
     *
     * @param contentFolder the current content folder of the message
     */
    public void setCurrentContentReferenceFolder(File contentFolder) {
        // The content file is kept inside the content folder. When the folder changes, the file is
        // re-pointed to the same name in the new folder, for example work/a.xml becomes new/a.xml.
        // A null folder leaves the file reference unchanged.
        _currentContentReferenceFolder = contentFolder;

        // ensure consistency
        if (_currentContentReference != null)
            if (contentFolder != null && !contentFolder.equals(_currentContentReference.getParentFile()))
                _currentContentReference = new File(contentFolder, _currentContentReference.getName());
    }

    /**
     * this method returns the current message content type of the message.
     *
     * @return the current message content type of the message
     */
    public String getCurrentContentType() {
        return _currentContentType;
    }

    /**
     * this method sets the current message content type of the message.
     *
     * @param contentType the current message content type of the message
     */
    public void setCurrentContentType(String contentType) {
        _currentContentType = contentType;
    }

    /**
     * Returns the adapterId of the message
     *
     * @return the adapterId of the message
     */
    public String getAdapterId() {
        return _adapterId;
    }

    /**
     * this method sets the unique adapterId for the message.
     *
     * @param adapterId the adapterId of the message
     */
    public void setAdapterId(String adapterId) {
        _adapterId = adapterId;
    }

    /**
     * this method returns the attachments of the XpMessage
     *
     * @return the attachments of the XpMessage
     */
    public Vector<XpMessageAttachment> getAttachments() {
        // This is the internal vector itself, so changes made by the caller affect this message.
        return _attachments;
    }

    /*
     * this method sets the attachments of the XpMessage
     *
     *
     */
    public void setAttachments(Vector<XpMessageAttachment> attachments) {
        // The given vector is used as is, not copied.
        _attachments = attachments;
    }

    /**
     * this method returns wether the message is an ackknowledgement message or not.
     *
     * @return the flag if the message is an acknowledgement message or not
     */
    public boolean isAck() {
        return _isAck;
    }

    /**
     * this method sets the flag, wether the message is an ackknowledgement message or not.
     *
     * @param isAck the flag, wether the message is an ackknowledgement message or not
     */
    public void setIsAck(boolean isAck) {
        // Ack and status response are mutually exclusive. Setting one to true clears the other,
        // and the call with false does not recurse further.
        _isAck = isAck;
        if (_isAck)
            setIsStatusResponse(false);
    }

    /**
     * this method returns the flag, if the message is used to check, if the communication is up and running.
     *
     * @return the flag, if the message is used to check, if the communication is up and running.
     */
    public boolean isPing() {
        // Ping, status request and cert update request count as pings, but only within the
        // "callalor" schema set.
        return (XP_SCHEMA_SET.equals(getSchemaSet()) &&
                ((XP_MSG_PING.equals(getMessageType())) || (XP_MSG_STATUS_REQUEST.equals(getMessageType())) || (XP_MSG_CERT_UPDATE_REQUEST.equals(getMessageType())))
        );
    }

    /**
     * Checks whether the message is a signal.
     */
    public boolean isSignal() {
        // Any message of the "callalor" schema set is a signal, including ACK and PONG, not only the
        // ping types.
        return XP_SCHEMA_SET.equals(getSchemaSet());
    }

    /**
     * Get the seconds which the communication has to delay between retries
     */
    public List<Integer> getRetryIntervals() {
        // A missing communication yields an empty list rather than failing.
        List<Integer> retryIntervals = Objects.isNull(getCommunication())
                ? Collections.emptyList()
                : getCommunication().getRetryIntervals();

        // pings use only the first entry (or 20 sec default)
        if (isPing())
            retryIntervals = (retryIntervals.isEmpty())
                    ? List.of(20)
                    : List.of(retryIntervals.getFirst());

        return retryIntervals;
    }

    /**
     * Get the seconds which the communication has to delay between retries for the current retries count
     *
     * @param noOfRetry The number of the current retry
     */
    public long getRetryDelay(Integer noOfRetry) {
        List<Integer> retryIntervals = getRetryIntervals();

        try {
            // Null counts as the first retry, and the index is clamped to the configured list. A
            // retry count past the end reuses the last interval, and a negative count uses the
            // first. With intervals [30, 60, 120] and noOfRetry 5, the index is 2 and the result
            // is 120000 ms. With an empty list the upper bound is -1, below the lower bound 0, so
            // Math.clamp throws IllegalArgumentException and the catch below supplies the 20
            // second default.
            int index = Math.clamp(Objects.requireNonNullElse(noOfRetry, 0), 0, retryIntervals.size() - 1);
            // The intervals are in seconds, so they are multiplied by 1000 as a long to give
            // milliseconds.
            return retryIntervals.get(index) * 1000L;
        } catch (IllegalArgumentException e) {
            // no retry intervals configured
            return 20_000;
        }
    }

    /**
     * Get the maximum number of retries for this message
     */
    // return 0 for ping messages
    public int getMaxNumberOfRetries() {
        // Pings are never retried. For all other messages a communication must be set.
        return isPing() ? 0 : getCommunication().getNumberOfRetries();
    }

    public String getRealUrl(boolean isMessengerPingAllEnabled) throws TransportException {
        TransportURLType transportURLType;
        try {
            // The destination URL may hold the name of a TransportURLType constant. Any other
            // string, such as a real URL, makes valueOf throw IllegalArgumentException and is
            // treated as FIXED, so the destination URL itself is returned. The type comes only
            // from the destination URL here; the transportURLType field is not consulted.
            transportURLType = TransportURLType.valueOf(getDestinationUrl());
        } catch (IllegalArgumentException e) {
            transportURLType = TransportURLType.FIXED;
        }

        return switch (transportURLType) {
            case PRIMARY -> getCommunication().getTransportURL();
            case FALLBACK -> getCommunication().getTransportFallbackURL();
            case DYNAMIC -> {
                Agreement agreement = getAgreement();
                // The working URL is used only when both the caller's flag and the agreement's
                // ping-all flag are set; otherwise the primary transport URL is used. This branch
                // requires an agreement to be set.
                yield isMessengerPingAllEnabled && agreement.isPingAllEnabled()
                        ? getCommunication().getWorkingTransportURL()
                        : getCommunication().getTransportURL();
            }
            case FIXED -> getDestinationUrl();
        };
    }

    /**
     * This method sets the signature file reference of the message.
     *
     * @param file the signature file
     */
    public void setSignatureReference(File file) {
        _signatureFileReference = file;
    }

    /**
     * This method returns the signature file reference of the message.
     *
     * @return _signatureFileReference
     */
    public File getSignatureReference() {
        return _signatureFileReference;
    }

    public Agreement getAgreement() {
        return _agreement;
    }

    public CppPartner getSender() throws ProfileException {
        return getCppPartner(getSenderLocalId());
    }

    public CppPartner getReceiver() throws ProfileException {
        return getCppPartner(getReceiverLocalId());
    }

    private CppPartner getCppPartner(String partnerLocalId) throws ProfileException {
        // The own partner is checked before the communication partner. An id matching neither
        // throws ProfileNotFoundException. Both partners are transient, so after deserialization
        // they must be set again before this is called.
        if (partnerLocalId.equals(ownPartner.getLocalId()))
            return ownPartner;
        if (partnerLocalId.equals(communicationPartner.getLocalId()))
            return communicationPartner;
        throw new ProfileNotFoundException(-1, "Profile with the local id '" + partnerLocalId + "' is not found.");

    }

    public void setAgreement(Agreement agreement) {
        _agreement = agreement;
    }

    public Communication getCommunication() {
        return _communication;
    }

    @Deprecated
    public void setCommunication(Communication communication) {
        _communication = communication;
    }

    /**
     * Tells whether the message has already been packed into an envelope.
     */
    public boolean isPackaged() {
        return _packaged;
    }

    public void setPackaged(boolean packaged) {
        _packaged = packaged;
    }

    public boolean isAckRequested() {
        return _ackRequested;
    }

    public void setAckRequested(boolean ackRequested) {
        _ackRequested = ackRequested;
    }

    public boolean isSyncReplyRequested() {
        return _syncReplyRequested;
    }

    public void setSyncReplyRequested(boolean syncReplyRequested) {
        _syncReplyRequested = syncReplyRequested;
    }

    /**
     * this method returns the protocol that is used for message transfer.
     *
     * @return the protocol, that is used for message transfer.
     */
    public String getProtocol() {
        return _protocol;
    }

    /**
     * this method sets the protocol that is used for message transfer.
     *
     * @param protocol the to be used protocol for message transport
     */
    public void setProtocol(String protocol) {
        _protocol = protocol;
    }

    public String getMessagePackaging() {
        return _messagePackaging;
    }

    public void setMessagePackaging(String messagePackaging) {
        this._messagePackaging = messagePackaging;
    }

    public int getMessengerId() {
        return _messengerId;
    }

    public void setMessengerId(int messengerId) {
        _messengerId = messengerId;
    }

    /**
     * This method tries to recognize the payload of an incoming message.
     *
     * @return an instance of RecognizePayloadResult with the result of the payload recognition.
     */
    public PayloadRecognizer.RecognizePayloadResult recognizePayload() {
        // Parsing is not forced, so the file is read only when type, version or schema set is
        // missing.
        return recognizePayload(false);
    }

    /**
     * This method tries to recognize the payload of an incoming message.
     * It forces a content parsing in some cases so the result is always up to date.
     *
     * @return an instance of RecognizePayloadResult with the result of the payload recognition.
     */
    public PayloadRecognizer.RecognizePayloadResult recognizePayload(boolean forceContentParsing) {
        File payloadFile = getCurrentContentReference();

        String messageType = getMessageType();
        String messageVersion = getMessageVersion();
        String schemaSet = getSchemaSet();
        String schemaLocation = getSchemaLocation();

        // The payload file is read only when it exists as a regular file and either parsing is
        // forced or type, version or schema set is missing. A missing schema location alone does
        // not trigger parsing. Both branches require an agreement to be set.
        if (payloadFile != null && payloadFile.isFile() && (forceContentParsing || messageType == null || messageVersion == null || schemaSet == null)) {
            // Envelope recognition runs only for XML files. A non-XML file still goes to the
            // payload recognizer below, using the values from the context.
            if (XmlUtil.isXml(payloadFile.getPath())) {
                // Nachricht parsen und Daten in den Kontext aufnehmen
                try {
                    // EnvelopeRecognizer erzeugen und Envelope parsen
                    IEnvelopeRecognizer envelopeRecognizer = getAgreement().getEnvelopeRecognizer();
                    XpEnvelope xpEnvelope = envelopeRecognizer.recognizeEnvelope(payloadFile);

                    // set all values we got from the envelope
                    setXpEnvelopeNamespaceUri(xpEnvelope.getNamespace());
                    setXpEnvelopeSchemaFile(xpEnvelope.getSchemaFile());
                    setXpEnvelopeName(xpEnvelope.getName());
                    // The payload XPath is replaced only when the envelope provides one, so the
                    // default empty string or an earlier value survives otherwise.
                    if (xpEnvelope.getPayloadXPath() != null)
                        setPayloadXPath(xpEnvelope.getPayloadXPath());
                    setPayloadRootElement(xpEnvelope.getPayloadElement());
                    setPayloadNamespaceUri(xpEnvelope.getPayloadNamespace());

                    // The Envelope may have the DocumentType as payload so take values from it only if the values in context are not set already or set to empty
                    if (messageType == null || messageType.equals("*"))
                        messageType = xpEnvelope.getMessageType();
                    if (messageVersion == null)
                        messageVersion = xpEnvelope.getMessageVersion();
                    if (schemaSet == null)
                        schemaSet = xpEnvelope.getPayloadSchemaSet();
                    if (schemaLocation == null)
                        schemaLocation = xpEnvelope.getPayloadSchemaLocation();
                    // Unlike the locals above, the namespace is written straight into the message,
                    // and an empty string counts as unset.
                    String namespace = getSchemaNamespace();
                    if (namespace == null || namespace.length() == 0)
                        setSchemaNamespace(xpEnvelope.getPayloadNamespace());

                    // Get values from the envelope only if not set already
                    String logInfo = getProcessingDirective("LogInfo");
                    // A LogInfo directive that is null or empty is filled from the envelope; a
                    // non-empty one is kept.
                    if (org.apache.commons.lang3.StringUtils.isEmpty(logInfo))
                        if (xpEnvelope.getLogInfo() != null)
                            setProcessingDirective("LogInfo", xpEnvelope.getLogInfo());

                    // set Test flag if in Envelope set and not set for context already
                    if (getProcessingDirective("TestFlag") == null) {
                        String testFlag = xpEnvelope.getTestFlag();
                        if (testFlag != null && testFlag.equals(xpEnvelope.getTestTrueValue()))
                            setTestMessage(true);
                    }
                } catch (MessageException ignore) {
                }
            }

            PayloadRecognizer recognizer = getAgreement().getPayloadRecognizer();
            // The locals carry the envelope values into recognition without having written them to
            // the message. If the envelope could not be parsed, the exception is swallowed above,
            // and fields already set from the envelope keep their new values.
            PayloadRecognizer.RecognizePayloadResult payloadResult = recognizer.recognizePayload(payloadFile, messageType, messageVersion, schemaSet, schemaLocation, getPayloadXPath(), _payloadRootElement, _payloadNamespaceUri);

            // Only a valid result updates the message. On an invalid result, the type, version and
            // schema set of the message stay as they were, and the envelope-derived locals are
            // discarded.
            if (payloadResult.isValid()) {
                // set message type & version with the data of the recognized document type
                setMessageType(payloadResult.documentType().getType());
                setMessageVersion(payloadResult.documentType().getVersion());
                setSchemaSet(payloadResult.documentType().getSchemaSet());
                setSchemaLocation(payloadResult.documentType().getSchemalocation());
                setSchemaNamespace(payloadResult.documentType().getNamespace());

                // update processing directives
                setProcessingDirective("MessageType", getMessageType());
                setProcessingDirective("DtdVersion", getMessageVersion());
                setProcessingDirective("DtdSet", getSchemaSet());
            }

            return payloadResult;
        } else {
            PayloadRecognizer recognizer = getAgreement().getPayloadRecognizer();
            // Without parsing, the document type is looked up from the values already in the
            // message, and nothing in the message is changed.
            return new PayloadRecognizer.RecognizePayloadResult(recognizer.getDocumentType(messageType, messageVersion, schemaSet));
        }

    }


    /**
     * this method updates the attachments with new path, so is pointing correctly at newWork folder
     *
     * @param newWork The new folder
     */
    public void updateAttachments(File newWork) {
        File attachment, attachmentFolder;
        for (XpMessageAttachment xpMessageAttachment : _attachments) {
            // Each attachment is pointed at newWork/attachments under its old file name, for
            // example a.pdf becomes newWork/attachments/a.pdf. Only the File references change
            // here.
            attachmentFolder = new File(newWork, "attachments");
            attachment = new File(attachmentFolder, xpMessageAttachment.getAttachment().getName());
            xpMessageAttachment.setAttachment(attachment);
        }
    }

    /**
     * this method sets the flag, wether the message is an statusResponse message or not.
     *
     * @param isStatusResponse the flag, wether the message is an statusResponse message or not
     */
    public void setIsStatusResponse(boolean isStatusResponse) {
        // This is the counterpart of setIsAck: a status response is never also marked as an ack.
        _isStatusResponse = isStatusResponse;
        if (_isStatusResponse)
            setIsAck(false);
    }


    /**
     * this method returns wether the message is an statusResponse message or not.
     */
    public boolean isStatusResponse() {
        return _isStatusResponse;
    }

    @Deprecated
    public String getPayloadEncoding() {
        return _payloadEncoding;
    }

    @Deprecated
    public void setPayloadEncoding(String payloadEncoding) {
        _payloadEncoding = payloadEncoding;
    }

    @Deprecated
    public String getPayloadLineEnding() {
        return _payloadLineEnding;
    }

    @Deprecated
    public void setPayloadLineEnding(String payloadLineEnding) {
        _payloadLineEnding = payloadLineEnding;
    }

    public Date getTimeToLive() {
        return _timeToLive;
    }

    public void setTimeToLive(Date timeToLive) {
        _timeToLive = timeToLive;
    }

    public boolean isSignedAckRequested() {
        return _signedAckRequested;
    }

    public void setSignedAckRequested(boolean signedAckRequested) {
        _signedAckRequested = signedAckRequested;
    }

    public long getInternalSequenceNumber() {
        return _internalSequenceNumber;
    }

    public void setInternalSequenceNumber(long internalSequenceNumber) {
        _internalSequenceNumber = internalSequenceNumber;
    }

    /**
     * This method sets the destination URL for the message.
     * The URL has to be parsed and the protocol part of the URL to be used for message transportation has to be saved.
     *
     * @param destinationUrl the destination URL
     */
    public void setDestinationUrl(String destinationUrl) {
        if (Objects.isNull(destinationUrl)) {
            _destinationUrl = null;
            setProtocol(null);
            return;
        }
        // The protocol is derived only when the URL differs from the current one. A URL without a
        // colon leaves the previous protocol in place. A null URL clears both the URL and the
        // protocol.
        if (_destinationUrl == null || !_destinationUrl.equals(destinationUrl)) {
            // get protocol from url
            int index = destinationUrl.indexOf(':');
            String protocol = null;
            if (index != -1) {
                protocol = destinationUrl.substring(0, index);

                // set protocol
                setProtocol(protocol.toUpperCase());
            }
        }
        _destinationUrl = destinationUrl;
    }

    /**
     * This method returns the URL of the destination of the message.
     *
     * @return the URL of the destination.
     */
    public String getDestinationUrl() {
        return _destinationUrl;
    }

    public File getXpEnvelopeSchemaFile() {
        return _xpEnvelopeSchemaFile;
    }

    public void setXpEnvelopeSchemaFile(File xpEnvelopeSchemaFile) {
        _xpEnvelopeSchemaFile = xpEnvelopeSchemaFile;
    }

    public String getXpEnvelopeNamespaceUri() {
        return _xpEnvelopeNamespaceUri;
    }

    public void setXpEnvelopeNamespaceUri(String xpEnvelopeNamespaceUri) {
        _xpEnvelopeNamespaceUri = xpEnvelopeNamespaceUri;
    }

    public String getXpEnvelopeName() {
        return _xpEnvelopeName;
    }

    public void setXpEnvelopeName(String xpEnvelopeName) {
        _xpEnvelopeName = xpEnvelopeName;
    }


    public String getPayloadXPath() {
        return _payloadXPath;
    }

    public void setPayloadXPath(String payloadXPath) {
        _payloadXPath = payloadXPath;
    }


    public String getPayloadRootElement() {
        return _payloadRootElement;
    }

    public void setPayloadRootElement(String payloadRootElement) {
        _payloadRootElement = payloadRootElement;
    }


    public String getPayloadNamespaceUri() {
        return _payloadNamespaceUri;
    }

    public void setPayloadNamespaceUri(String payloadNamespaceUri) {
        _payloadNamespaceUri = payloadNamespaceUri;
    }


    public String getTransferId() {
        return transferId;
    }

    public void setTransferId(String transferId) {
        this.transferId = transferId;
    }

    public TransportURLType getTransportURLType() {
        return transportURLType;
    }

    /**
     * Returns this message so that calls can be chained.
     */
    public XpMessage setTransportURLType(TransportURLType transportURLType) {
        this.transportURLType = transportURLType;
        return this;
    }

    public boolean isStoreMessageInQueue() {
        return storeMessageInQueue;
    }

    public void setStoreMessageInQueue(boolean storeMessageInQueue) {
        this.storeMessageInQueue = storeMessageInQueue;
    }

    public CppPartner getOwnPartner() {
        return ownPartner;
    }

    public XpMessage setOwnPartner(CppPartner ownPartner) {
        this.ownPartner = ownPartner;
        return this;
    }

    public CppPartner getCommunicationPartner() {
        return communicationPartner;
    }

    public XpMessage setCommunicationPartner(CppPartner communicationPartner) {
        this.communicationPartner = communicationPartner;
        return this;
    }
}
