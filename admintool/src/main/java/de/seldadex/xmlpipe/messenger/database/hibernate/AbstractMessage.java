/*
 * Carries one message record: its string message id, its routing ids, long time values, Integer
 * flags and links to related objects. Those objects are a parent Message and its child set, a
 * Conversation, Mdndata, inbound and outbound queue entries, log entries and file references. The
 * PROPERTY_ constants give property names as strings for building lookups. Every accessor only
 * reads or assigns its field, so nothing here checks values or keeps the parent and children links
 * consistent with each other.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("serial")
public abstract class AbstractMessage implements Serializable {

	/** Java serial version ID */
	private static final long serialVersionUID = 5398792940732424182L;

	// property field names
	public static final String PROPERTY_ID = "id";
	/**
	 * "parent" and the children set are two separate fields: setting a parent does not add this
	 * message to that parent's children, so both sides must be set by the caller.
	 */
	public static final String PROPERTY_PARENT = "parent";
	public static final String PROPERTY_MESSAGE_ID = "messageId";
	public static final String PROPERTY_FOLDER = "folder";
	public static final String PROPERTY_CREATION_TIME = "creationTime";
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
	public static final String PROPERTY_LOGINFO = "loginfo";
	public static final String PROPERTY_TESTFLAG = "testflag";
	public static final String PROPERTY_STATUS = "status";
	public static final String PROPERTY_ACK_RECEIVED = "ackReceived";
	public static final String PROPERTY_ADAPTER_ID = "adapterId";
	public static final String PROPERTY_MESSENGER_ID = "messengerId";
	/**
	 * All lowercase because the accessors are getMdndata and setMdndata.
	 */
	public static final String PROPERTY_MDNDATA = "mdndata";
	public static final String PROPERTY_TTL = "ttl";
	public static final String PROPERTY_PACKAGING_ID = "packagingId";
	/**
	 * Despite the constant's name, its value is "signedAckRequested", which matches
	 * getSignedAckRequested, so it selects the requested flag.
	 */
	public static final String PROPERTY_SIGNED_ACK_RECEIVED = "signedAckRequested";

	/**
	 * A primitive long, so it reads 0 until setId runs; none of the three constructors set it.
	 */
	private long _id;
	private Message _parent;
	private String _messageId;
	private String _folder;
	/**
	 * _creationTime, _sequenceNumber, _messageTime and _ttl are primitive longs starting at 0,
	 * while the Integer flags such as _inbound, _status and _testflag start as null.
	 */
	private long _creationTime;
	private Integer _inbound;
	private Conversation _conversation;
	private long _sequenceNumber;
	private String _messageType;
	private String _schemaVersion;
	private String _schemaSet;
	private String _protocol;
	private String _receiverId;
	private String _senderId;
	private long _messageTime;
	private String _loginfo;
	private Integer _testflag;
	private Integer _status;
	private Integer _ackReceived;
	private String _adapterId;
	private Integer _messengerId;
	private long _ttl;
	private String _packagingId;
	private Integer _signedAckRequested;
	private Mdndata _mdndata;

	private OutboundQueue _outboundQueue;
	/**
	 * The three sets start as empty HashSets of capacity 0, so objects made by the no-arg or
	 * message-id constructor return an empty set from their getters rather than null.
	 */
	private Set<MessageLog> _messageLogs = new HashSet<MessageLog>(0);
	private Set<FileRef> _fileRefs = new HashSet<FileRef>(0);
	private Set<Message> _children = new HashSet<Message>(0);
	/**
	 * A message can hold both an inbound and an outbound queue link; nothing here makes them
	 * exclusive.
	 */
	private InboundQueue _inboundQueue;

	public AbstractMessage() {
	}

	/**
	 * Sets only the message id; the numeric id, links and flags keep their defaults of 0, null or
	 * empty sets.
	 */
	public AbstractMessage(final String messageId) {
		this._messageId = messageId;
	}

	/**
	 * Stores each argument as given, with no null checks.
	 */
	public AbstractMessage(final Message parent, final String messageId,
			final String folder, final long creationTime,
			final Integer inbound, final Conversation conversation,
			final long sequenceNumber, final String messageType,
			final String schemaVersion, final String schemaSet,
			final String protocol, final String receiverId,
			final String senderId, final long messageTime, final String loginfo,
			final Integer testflag, final Integer status,
			final Integer ackReceived, final String adapterId,
			final Integer messengerId, final long ttl, final Integer signedAckRequested,
			final String packagingId, final Mdndata mdndata,
			final OutboundQueue outboundQueue, final Set<MessageLog> messageLogs,
			final Set<FileRef> fileRefs, final Set<Message> children,
			final InboundQueue inboundQueue) {
		this._parent = parent;
		this._messageId = messageId;
		this._folder = folder;
		this._creationTime = creationTime;
		this._inbound = inbound;
		this._conversation = conversation;
		this._sequenceNumber = sequenceNumber;
		this._messageType = messageType;
		this._schemaVersion = schemaVersion;
		this._schemaSet = schemaSet;
		this._protocol = protocol;
		this._receiverId = receiverId;
		this._senderId = senderId;
		this._messageTime = messageTime;
		this._loginfo = loginfo;
		this._testflag = testflag;
		this._status = status;
		this._ackReceived = ackReceived;
		this._adapterId = adapterId;
		this._messengerId = messengerId;
		this._ttl = ttl;
		this._signedAckRequested = signedAckRequested;
		this._packagingId = packagingId;
		this._mdndata = mdndata;
		this._outboundQueue = outboundQueue;
		// These three assignments replace the empty sets from the field initializers with the
		// caller's sets; a null argument leaves the getter returning null.
		this._messageLogs = messageLogs;
		this._fileRefs = fileRefs;
		this._children = children;
		this._inboundQueue = inboundQueue;
	}

	/**
	 * Returns 0 for a message whose id was never set.
	 */
	public long getId() {
		return this._id;
	}

	public void setId(final long id) {
		this._id = id;
	}

	public Message getParent() {
		return this._parent;
	}

	/**
	 * Only assigns the link; the parent's children set is left unchanged.
	 */
	public void setParent(final Message parent) {
		this._parent = parent;
	}

	public String getMessageId() {
		return this._messageId;
	}

	public void setMessageId(final String messageId) {
		this._messageId = messageId;
	}

	public String getFolder() {
		return this._folder;
	}

	public void setFolder(final String folder) {
		this._folder = folder;
	}

	public long getCreationTime() {
		return this._creationTime;
	}

	public void setCreationTime(final long creationTime) {
		this._creationTime = creationTime;
	}

	public Integer getInbound() {
		return this._inbound;
	}

	public void setInbound(final Integer inbound) {
		this._inbound = inbound;
	}

	public Conversation getConversation() {
		return this._conversation;
	}

	public void setConversation(final Conversation conversation) {
		this._conversation = conversation;
	}

	public long getSequenceNumber() {
		return this._sequenceNumber;
	}

	public void setSequenceNumber(final long sequenceNumber) {
		this._sequenceNumber = sequenceNumber;
	}

	public String getMessageType() {
		return this._messageType;
	}

	public void setMessageType(final String messageType) {
		this._messageType = messageType;
	}

	public String getSchemaVersion() {
		return this._schemaVersion;
	}

	public void setSchemaVersion(final String schemaVersion) {
		this._schemaVersion = schemaVersion;
	}

	public String getSchemaSet() {
		return this._schemaSet;
	}

	public void setSchemaSet(final String schemaSet) {
		this._schemaSet = schemaSet;
	}

	public String getProtocol() {
		return this._protocol;
	}

	public void setProtocol(final String protocol) {
		this._protocol = protocol;
	}

	public String getReceiverId() {
		return this._receiverId;
	}

	public void setReceiverId(final String receiverId) {
		this._receiverId = receiverId;
	}

	public String getSenderId() {
		return this._senderId;
	}

	public void setSenderId(final String senderId) {
		this._senderId = senderId;
	}

	public long getMessageTime() {
		return this._messageTime;
	}

	public void setMessageTime(final long messageTime) {
		this._messageTime = messageTime;
	}

	public String getLoginfo() {
		return this._loginfo;
	}

	public void setLoginfo(final String loginfo) {
		this._loginfo = loginfo;
	}

	public Integer getTestflag() {
		return this._testflag;
	}

	public void setTestflag(final Integer testflag) {
		this._testflag = testflag;
	}

	public Integer getStatus() {
		return this._status;
	}

	public void setStatus(final Integer status) {
		this._status = status;
	}

	public Integer getAckReceived() {
		return this._ackReceived;
	}

	public void setAckReceived(final Integer ackReceived) {
		this._ackReceived = ackReceived;
	}

	public String getAdapterId() {
		return this._adapterId;
	}

	public void setAdapterId(final String adapterId) {
		this._adapterId = adapterId;
	}

	public Integer getMessengerId() {
		return this._messengerId;
	}

	public void setMessengerId(final Integer messengerId) {
		this._messengerId = messengerId;
	}

	public Mdndata getMdndata() {
		return this._mdndata;
	}

	public void setMdndata(final Mdndata mdndata) {
		this._mdndata = mdndata;
	}

	public OutboundQueue getOutboundQueue() {
		return this._outboundQueue;
	}

	public void setOutboundQueue(final OutboundQueue outboundQueue) {
		this._outboundQueue = outboundQueue;
	}

	public Set<MessageLog> getMessageLogs() {
		return this._messageLogs;
	}

	public void setMessageLogs(final Set<MessageLog> messageLogs) {
		this._messageLogs = messageLogs;
	}

	public Set<FileRef> getFileRefs() {
		return this._fileRefs;
	}

	public void setFileRefs(final Set<FileRef> fileRefs) {
		this._fileRefs = fileRefs;
	}

	/**
	 * Returns the stored set itself, so adding to or removing from it changes this message's
	 * children directly.
	 */
	public Set<Message> getChildren() {
		return this._children;
	}

	/**
	 * Replaces the whole set. The earlier set is no longer referenced by this message, even if
	 * another object still holds it.
	 */
	public void setChildren(final Set<Message> children) {
		this._children = children;
	}

	public InboundQueue getInboundQueue() {
		return this._inboundQueue;
	}

	public void setInboundQueue(final InboundQueue inboundQueue) {
		this._inboundQueue = inboundQueue;
	}

	/**
	 * A primitive long, so an unset ttl reads 0 rather than null.
	 */
	public long getTtl() {
		return _ttl;
	}

	public void setTtl(long ttl) {
		this._ttl = ttl;
	}

	public String getPackagingId() {
		return _packagingId;
	}

	public void setPackagingId(String packagingId) {
		this._packagingId = packagingId;
	}

	/**
	 * Held as Integer like the other flags, so it can be null when never set.
	 */
	public Integer getSignedAckRequested() {
		return _signedAckRequested;
	}

	public void setSignedAckRequested(Integer signedAckRequested) {
		this._signedAckRequested = signedAckRequested;
	}

}
