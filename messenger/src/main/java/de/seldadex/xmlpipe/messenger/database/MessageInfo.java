/*
 * Carries the metadata of one message as a mutable bean. The constructor fixes the database ID and
 * sets the first message ID. Setters then fill the other fields one at a time, and the only order
 * they need is that the message folder comes before the payload file name. Most accessors store
 * and return values unchanged. setPayloadFile builds a File from the folder, setInbound maps an
 * int to a boolean, and setArchiveStatus maps a null Integer to 0. Unset fields keep Java defaults
 * (null, 0, false), except the conversation database ID, which starts at -1.
 */
package de.seldadex.xmlpipe.messenger.database;

import java.io.File;

/**
 * Mutable metadata for one message. Database ID and conversation database ID use -1 for "not set".
 */
public class MessageInfo {

  /**
   * setInbound takes an int. Only INBOUND_TRUE (1) marks inbound, and any other value, e.g. 2,
   * means outbound.
   */
  public static final int  INBOUND_TRUE = 1;
  /**
   * setInbound never compares against INBOUND_FALSE; passing it gives false only because 0 differs
   * from INBOUND_TRUE.
   */
  public static final int  INBOUND_FALSE = 0;

  /**
   * The constructor always overwrites this initializer, so a caller without a database ID must
   * pass -1 itself to keep the not-set marker.
   */
  private long    _databaseId = -1;
  private String  _messageId;
  private String  _conversationId;
  private long    _conversationDatabaseId = -1;
  /**
   * _sequenceNumber, _timestamp, _status and _messengerId start at 0 when never set, so a read of
   * 0 looks the same as an unset value.
   */
  private long    _sequenceNumber;
  private String  _messageType;
  private String  _schemaVersion;
  private String  _schemaSet;
  /**
   * Has no direct setter: setPayloadFile derives it from _messageFolder, and a later
   * setMessageFolder leaves a path that is already built unchanged.
   */
  private File    _payloadFile;
  private File    _messageFolder;
  private boolean _inbound;
  private String  _senderId;
  private String  _receiverId;
  private long    _timestamp;
  private int     _status;
  private int     _messengerId;
  private String  _packagingId;
  private boolean _signedAckRequested;
  private boolean _ackReceived;
  private String  _protocol;
  private String _logInfo;

  public MessageInfo(long messageDatabaseId, String messageId) {
    // There is no setter, so the database ID is fixed at construction.
    _databaseId = messageDatabaseId;
    _messageId = messageId;
  }

  public long getDatabaseId() {
    return _databaseId;
  }

  public String getMessageId() {
    return _messageId;
  }

  public void setMessageId(String messageId) {
    _messageId = messageId;
  }

  public String getConversationId() {
    return _conversationId;
  }

  public void setConversationId(String conversationId) {
    _conversationId = conversationId;
  }

  public String getMessageType() {
    return _messageType;
  }

  public String getSchemaSet() {
    return _schemaSet;
  }

  public String getSchemaVersion() {
    return _schemaVersion;
  }

  public File getPayloadFile() {
    return _payloadFile;
  }

  public void setMessageType(String messagType) {
    _messageType = messagType;
  }

  public void setSchemaSet(String schemaSet) {
    _schemaSet = schemaSet;
  }

  public void setSchemaVersion(String schemaVersion) {
    _schemaVersion = schemaVersion;
  }

  public void setPayloadFile(String filename) {
    // The payload file resolves against the message folder, so setMessageFolder must come first.
    // With no folder, or a null or empty name, the call is ignored and any earlier payload file
    // stays.
    if (_messageFolder != null &&
        filename != null &&
        filename.length() > 0 ) {
      // For example, folder /data/in/42 and name payload.xml give the file
      // /data/in/42/payload.xml.
      _payloadFile = new File(_messageFolder, filename);
    }
  }

  public void setMessageFolder(File folder) {
    _messageFolder = folder;
  }

  public File getMessageFolder() {
    return _messageFolder;
  }

  public void setInbound(int i) {
    // For example, 1 gives true, while 0, 2 or -1 give false; the int itself is not kept, so
    // isInbound cannot tell which non-1 value was passed.
    _inbound = (i == INBOUND_TRUE);
  }

  public boolean isInbound() {
    return _inbound;
  }

  public void setSenderId(String senderId) {
    _senderId = senderId;
  }

  public void setReceiverId(String receiverId) {
    _receiverId = receiverId;
  }

  public String getReceiverId() {
    return _receiverId;
  }

  public String getSenderId() {
    return _senderId;
  }

  public long getTimestamp() {
    return _timestamp;
  }

  public void setTimestamp(long timestamp) {
    _timestamp = timestamp;
  }

  public int getStatus() {
    return _status;
  }

  public void setStatus(int status) {
    _status = status;
  }

  public void setMessengerId(int messengerId) {
    _messengerId = messengerId;
  }

  public int getMessengerId() {
    return _messengerId;
  }

  public long getSequenceNumber() {
    return _sequenceNumber;
  }

  public void setSequenceNumber(long sequenceNumber) {
    _sequenceNumber = sequenceNumber;
  }

  public String getPackagingId() {
    return _packagingId;
  }

  public void setPackagingId(String packagingId) {
    _packagingId = packagingId;
  }

  public long getConversationDatabaseId() {
    return _conversationDatabaseId;
  }

  public void setConversationDatabaseId(long conversationDatabaseId) {
    _conversationDatabaseId = conversationDatabaseId;
  }

  public boolean isSignedAckRequested() {
    return _signedAckRequested;
  }

  public void setSignedAckRequested(boolean signedAckRequested) {
    _signedAckRequested = signedAckRequested;
  }

  public boolean isAckReceived() {
    return _ackReceived;
  }

  public void setAckReceived(boolean ackReceived) {
    _ackReceived = ackReceived;
  }

  public String getProtocol() {
    return _protocol;
  }

  public void setProtocol(String protocol) {
    _protocol = protocol;
  }

  public String getLogInfo() {
    return _logInfo;
  }

  public void setLogInfo(String logInfo) {
    _logInfo = logInfo;
  }

  /**
   * adapterId, archiveStatus and payloadMimeType are declared here, after the other accessors, and
   * hold null, 0 and null until they are set.
   */
  private String adapterId;

  public String getAdapterId() {
    return adapterId;
  }

  public void setAdapterId(String adapterId) {
    this.adapterId = adapterId;
  }

  private int archiveStatus;
  private String payloadMimeType;

  public int getArchiveStatus() {
    return archiveStatus;
  }

  /** A missing archive status counts as initial (0). */
  public void setArchiveStatus(Integer archiveStatus) {
    // The null check is needed because unboxing a null Integer into the int field would throw
    // NullPointerException; a value such as 3 stays 3.
    this.archiveStatus = archiveStatus == null ? 0 : archiveStatus;
  }

  public String getPayloadMimeType() {
    return payloadMimeType;
  }

  public void setPayloadMimeType(String payloadMimeType) {
    this.payloadMimeType = payloadMimeType;
  }
}
