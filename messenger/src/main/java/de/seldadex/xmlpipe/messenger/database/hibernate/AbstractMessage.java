/*
 * Holds the persistent fields of one message as a bean. One of three protected constructors
 * creates it, and each field is then read and written through its own getter and setter. These
 * store and return the value unchanged, with no checks and no defaults beyond the three sets that
 * start empty. The PROPERTY_ constants hold the property names of most fields as strings, spelled
 * after the accessors, and several fields have none. Links to other objects (parent, children,
 * conversation, Mdndata and InboundQueue) are plain references, and no method here updates the
 * object on the other end.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import de.seldadex.xmlpipe.messenger.database.MessageFailureCode;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Persistent state of one message. Messages form a tree through _parent and _children. Each
 * message can belong to a Conversation and carry file references, log entries, an Mdndata and an
 * InboundQueue entry.
 */
public abstract class AbstractMessage implements Serializable {

    // Fields

    private static final long serialVersionUID = 5398792940732424182L;

    // Property names
    public static final String PROPERTY_ID = "id";
    /**
     * PROPERTY_PARENT, PROPERTY_CONVERSATION and PROPERTY_MDNDATA name properties that hold
     * another entity (Message, Conversation, Mdndata); every other constant here names a value
     * held in a String or boxed number field.
     */
    public static final String PROPERTY_PARENT = "parent";
    public static final String PROPERTY_MESSAGE_ID = "messageId";
    public static final String PROPERTY_FOLDER = "folder";
    public static final String PROPERTY_CREATION_TIME = "creationTime";
    /**
     * The inbound property is an Integer that may be null, while MessageInfo keeps a boolean;
     * MessageInfo.setInbound turns 1 into true and any other int, such as 0 or 2, into false.
     */
    public static final String PROPERTY_INBOUND = "inbound";
    public static final String PROPERTY_CONVERSATION = "conversation";
    public static final String PROPERTY_SEQUENCE_NUMBER = "sequenceNumber";
    public static final String PROPERTY_MESSAGE_TYPE = "messageType";
    public static final String PROPERTY_SCHEMA_VERSION = "schemaVersion";
    public static final String PROPERTY_SCHEMA_SET = "schemaSet";
    public static final String PROPERTY_PROTOCOL = "protocol";
    public static final String PROPERTY_RECEIVER_ID = "receiverId";
    public static final String PROPERTY_SENDER_ID = "senderId";
    public static final String PROPERTY_MESSAGE_TIME = "messageTime";
    /**
     * Spelled after the accessors getLoginfo and getTestflag, not the fields _logInfo and
     * _testFlag. Property names follow the accessors throughout.
     */
    public static final String PROPERTY_LOGINFO = "loginfo";
    public static final String PROPERTY_TESTFLAG = "testflag";
    public static final String PROPERTY_STATUS = "status";
    /**
     * archiveStatus may be null here; passed to MessageInfo.setArchiveStatus, a null becomes 0
     * there.
     */
    public static final String PROPERTY_ARCHIVE_STATUS = "archiveStatus";
    public static final String PROPERTY_ACK_RECEIVED = "ackReceived";
    public static final String PROPERTY_ADAPTER_ID = "adapterId";
    public static final String PROPERTY_MESSENGER_ID = "messengerId";
    public static final String PROPERTY_MDNDATA = "mdndata";
    public static final String PROPERTY_TTL = "ttl";
    public static final String PROPERTY_PACKAGING_ID = "packagingId";
    /**
     * Its value names the signedAckRequested property, read through getSignedAckRequested,
     * whatever the constant itself is called.
     */
    public static final String PROPERTY_SIGNED_ACK_RECEIVED = "signedAckRequested";

    /**
     * No constructor sets the key; it stays null until setId.
     */
    private Long _id;
    /**
     * _parent points to another Message and _children holds the reverse side. The setters touch
     * only their own field, so keeping both sides in step is up to the caller.
     */
    private Message _parent;
    private String _messageId;
    /**
     * _transferId, _destinationUrl, _contentReferenceFile and _contentType have no PROPERTY_
     * constant; only the full constructor and their own setters write them.
     */
    private String _transferId;
    private String _destinationUrl;
    private String _folder;
    private String _contentReferenceFile;
    private String _contentType;
    /**
     * Times and _ttl are boxed Longs and may be null when not given.
     */
    private Long _creationTime;
    private Integer _inbound;
    private Conversation _conversation;
    private Long _sequenceNumber;
    private String _messageType;
    private String _schemaVersion;
    private String _schemaSet;
    /**
     * _schemaNamespace and _schemaLocation have no PROPERTY_ constant, unlike _schemaVersion and
     * _schemaSet above them.
     */
    private String _schemaNamespace;
    private String _schemaLocation;
    private String _protocol;
    private String _receiverId;
    private String _senderId;
    private Long _messageTime;
    private String _logInfo;
    private Integer _testFlag;
    private Integer _status;
    private Integer _archiveStatus;
    /**
     * Boolean here, while _ackReceived and _signedAckRequested are Integer. All three may be null.
     */
    private Boolean _ackRequested;
    private Integer _ackReceived;
    private String _adapterId;
    private Integer _messengerId;
    private Long _ttl;
    private String _packagingId;
    private Integer _signedAckRequested;
    /**
     * No constructor takes a failure code, so _failureCode is null after each of the three
     * constructors until setFailureCode is called; it has no PROPERTY_ constant either.
     */
    private MessageFailureCode _failureCode;

    /**
     * Single references, null until set by the full constructor or a setter.
     */
    private Mdndata _mdndata;
    /**
     * Collections start empty, so the short constructors never leave them null.
     */
    private Set<MessageLog> _messageLogs = new HashSet<MessageLog>(0);
    private Set<FileRef> _fileRefs = new HashSet<FileRef>(0);
    /**
     * The 0 passed to each HashSet only sets its initial capacity; the set grows on its first add.
     */
    private Set<Message> _children = new HashSet<Message>(0);
    private InboundQueue _inboundQueue;

    /**
     * Constructors are protected, so only subclasses and classes in this package create instances.
     */
    protected AbstractMessage() {
    }

    /**
     * Sets only the message id. Every other field keeps its default: null for references, empty
     * for the collections above.
     */
    protected AbstractMessage(String messageId) {
        // After this constructor getStatus and getInbound return null while getChildren returns an
        // empty set, so a caller must check the boxed values before unboxing them.
        this._messageId = messageId;
    }


    protected AbstractMessage(Message parent, String messageId, String transferId,
            String destinationUrl, String folder, String contentReferenceFile, String contentType,
            Long creationTime, Integer inbound, Conversation conversation,
            Long sequenceNumber, String messageType, String schemaVersion, String schemaSet,
            String schemaNamespace, String schemaLocation, String protocol, String receiverId, String senderId,
            Long messageTime, String logInfo, Integer testFlag, Integer status, Integer archiveStatus,
            Boolean ackRequested, Integer ackReceived, String adapterId, Integer messengerId,
            Long ttl, Integer signedAckRequested, String packagingId, Mdndata mdndata,
            Set<MessageLog> messageLogs, Set<FileRef> fileRefs, Set<Message> children,
            InboundQueue inboundQueue) {
        // Every field except _id is taken from the arguments, including nulls. Arguments follow
        // the parameter list, not the field order: signedAckRequested comes before packagingId,
        // the reverse of the declarations. The collection arguments are stored without copying, so
        // later changes to the caller's sets show through here.
        this._parent = parent;
        this._messageId = messageId;
        this._transferId = transferId;
        this._destinationUrl = destinationUrl;
        this._folder = folder;
        this._contentReferenceFile = contentReferenceFile;
        this._contentType = contentType;
        this._creationTime = creationTime;
        this._inbound = inbound;
        this._conversation = conversation;
        this._sequenceNumber = sequenceNumber;
        this._messageType = messageType;
        this._schemaVersion = schemaVersion;
        this._schemaSet = schemaSet;
        this._schemaNamespace = schemaNamespace;
        this._schemaLocation = schemaLocation;
        this._protocol = protocol;
        this._receiverId = receiverId;
        this._senderId = senderId;
        this._messageTime = messageTime;
        this._logInfo = logInfo;
        this._testFlag = testFlag;
        this._status = status;
        this._archiveStatus = archiveStatus;
        this._ackRequested = ackRequested;
        this._ackReceived = ackReceived;
        this._adapterId = adapterId;
        this._messengerId = messengerId;
        this._ttl = ttl;
        this._signedAckRequested = signedAckRequested;
        this._packagingId = packagingId;
        this._mdndata = mdndata;
        // Null arguments replace the empty defaults, so getMessageLogs, getFileRefs and
        // getChildren can then return null.
        this._messageLogs = messageLogs;
        this._fileRefs = fileRefs;
        this._children = children;
        // Only this side is set: the constructor changes nothing on the passed parent,
        // Conversation, Mdndata or InboundQueue.
        this._inboundQueue = inboundQueue;
    }

    // Property accessors

    public Long getId() {
        return this._id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public Message getParent() {
        // A null result means this message has no parent and sits at the top of its tree; only the
        // full constructor and setParent give it one.
        return this._parent;
    }

    public void setParent(Message parent) {
        // For example, after child.setParent(p) alone, p.getChildren() does not contain child
        // until p.getChildren().add(child) is also called.
        this._parent = parent;
    }

    public String getMessageId() {
        return this._messageId;
    }

    public void setMessageId(String messageId) {
        this._messageId = messageId;
    }

    public String getFolder() {
        return this._folder;
    }

    public void setFolder(String folder) {
        this._folder = folder;
    }

    public Long getCreationTime() {
        return this._creationTime;
    }

    public void setCreationTime(Long creationTime) {
        this._creationTime = creationTime;
    }

    public Integer getInbound() {
        // Returns the stored Integer, which is null when it was never given; assigning the result
        // to an int unboxes it and throws NullPointerException in that case.
        return this._inbound;
    }

    public void setInbound(Integer inbound) {
        this._inbound = inbound;
    }

    public Conversation getConversation() {
        return this._conversation;
    }

    public void setConversation(Conversation conversation) {
        // Assigns only this reference and adds nothing to any set held by the Conversation.
        this._conversation = conversation;
    }

    public Long getSequenceNumber() {
        return this._sequenceNumber;
    }

    public void setSequenceNumber(Long sequenceNumber) {
        // The Long here may be null, while MessageInfo keeps a primitive long sequence number that
        // is 0 when unset.
        this._sequenceNumber = sequenceNumber;
    }

    public String getMessageType() {
        return this._messageType;
    }

    public void setMessageType(String messageType) {
        this._messageType = messageType;
    }

    public String getSchemaVersion() {
        return this._schemaVersion;
    }

    public void setSchemaVersion(String schemaVersion) {
        this._schemaVersion = schemaVersion;
    }

    public String getSchemaSet() {
        return this._schemaSet;
    }

    public void setSchemaSet(String schemaSet) {
        this._schemaSet = schemaSet;
    }

    public String getProtocol() {
        return this._protocol;
    }

    public void setProtocol(String protocol) {
        this._protocol = protocol;
    }

    public String getReceiverId() {
        return this._receiverId;
    }

    public void setReceiverId(String receiverId) {
        this._receiverId = receiverId;
    }

    public String getSenderId() {
        return this._senderId;
    }

    public void setSenderId(String senderId) {
        this._senderId = senderId;
    }

    public Long getMessageTime() {
        return this._messageTime;
    }

    public void setMessageTime(Long messageTime) {
        this._messageTime = messageTime;
    }

    public String getLoginfo() {
        return this._logInfo;
    }

    public void setLoginfo(String logInfo) {
        this._logInfo = logInfo;
    }

    public Integer getTestflag() {
        return this._testFlag;
    }

    public void setTestflag(Integer testFlag) {
        this._testFlag = testFlag;
    }

    public Integer getStatus() {
        return this._status;
    }

    public void setStatus(Integer status) {
        // Any Integer is accepted, including null, while MessageInfo.setStatus takes a plain int.
        this._status = status;
    }

    public Integer getArchiveStatus() {
        return this._archiveStatus;
    }

    public void setArchiveStatus(Integer archiveStatus) {
        this._archiveStatus = archiveStatus;
    }

    public Integer getAckReceived() {
        return this._ackReceived;
    }

    public void setAckReceived(Integer ackReceived) {
        this._ackReceived = ackReceived;
    }

    public String getAdapterId() {
        return this._adapterId;
    }

    public void setAdapterId(String adapterId) {
        this._adapterId = adapterId;
    }

    public Integer getMessengerId() {
        return this._messengerId;
    }

    public void setMessengerId(Integer messengerId) {
        // Integer here but int in MessageInfo, so a null must be handled before it is passed to
        // MessageInfo.setMessengerId.
        this._messengerId = messengerId;
    }

    public Mdndata getMdndata() {
        return this._mdndata;
    }

    public void setMdndata(Mdndata mdndata) {
        // Links this message to the given Mdndata without changing the Mdndata object itself.
        this._mdndata = mdndata;
    }

    public Set<MessageLog> getMessageLogs() {
        // Returns the held set itself, not a copy, so adding or removing through it changes this
        // message's logs directly.
        return this._messageLogs;
    }

    public void setMessageLogs(Set<MessageLog> messageLogs) {
        // Replaces the whole set reference; the old set is no longer held, and null is accepted.
        this._messageLogs = messageLogs;
    }

    public Set<FileRef> getFileRefs() {
        return this._fileRefs;
    }

    public void setFileRefs(Set<FileRef> fileRefs) {
        this._fileRefs = fileRefs;
    }

    public Set<Message> getChildren() {
        // Returns the held children set itself; adding a message to it does not set that message's
        // parent.
        return this._children;
    }

    public void setChildren(Set<Message> children) {
        // Replaces the set but leaves each child's _parent as it was, so messages in the new set
        // may still point to another parent or to none.
        this._children = children;
    }

    public InboundQueue getInboundQueue() {
        return this._inboundQueue;
    }

    public void setInboundQueue(InboundQueue inboundQueue) {
        this._inboundQueue = inboundQueue;
    }

    public Long getTtl() {
        // Returns null when no ttl was given; values are stored without a range check, so zero or
        // a negative number is accepted.
        return _ttl;
    }

    public void setTtl(Long ttl) {
        this._ttl = ttl;
    }

    public String getPackagingId() {
        return _packagingId;
    }

    public void setPackagingId(String packagingId) {
        this._packagingId = packagingId;
    }

    public Integer getSignedAckRequested() {
        // Integer here, while MessageInfo uses a boolean for the same name; a null from this
        // getter must be checked before unboxing.
        return _signedAckRequested;
    }

    public void setSignedAckRequested(Integer signedAckRequested) {
        this._signedAckRequested = signedAckRequested;
    }

    public String getTransferId() {
        return _transferId;
    }

    public void setTransferId(String transferId) {
        this._transferId = transferId;
    }

    public String getDestinationUrl() {
        return _destinationUrl;
    }

    public void setDestinationUrl(String destinationUrl) {
        this._destinationUrl = destinationUrl;
    }

    public String getContentType() {
        return _contentType;
    }

    public void setContentType(String contentType) {
        this._contentType = contentType;
    }

    public String getContentReferenceFile() {
        return _contentReferenceFile;
    }

    public void setContentReferenceFile(String contentReferenceFile) {
        this._contentReferenceFile = contentReferenceFile;
    }

    public String getSchemaNamespace() {
        return _schemaNamespace;
    }

    public void setSchemaNamespace(String schemaNamespace) {
        this._schemaNamespace = schemaNamespace;
    }

    public String getSchemaLocation() {
        return _schemaLocation;
    }

    public void setSchemaLocation(String schemaLocation) {
        this._schemaLocation = schemaLocation;
    }
    
    /**
     * Boxed, so null is a third state beside true and false.
     */
    public Boolean getAckRequested() {
        return _ackRequested;
    }

    public void setAckRequested(Boolean ackRequested) {
        // Accepts null, which sets the third state rather than false.
        this._ackRequested = ackRequested;
    }


    public MessageFailureCode getFailureCode() {
        return _failureCode;
    }

    public void setFailureCode(MessageFailureCode failureCode) {
        // Stores the code as given; passing null returns it to the state every constructor leaves.
        this._failureCode = failureCode;
    }
}
