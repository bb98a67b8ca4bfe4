package de.seldadex.xmlpipe.messenger.database;

import java.io.File;

/**
 * This class represents a single message in the message log table of the
 * database.
 *
 *
 */
public class MessageInfo {

    /**
     * setInbound treats only 1 as inbound; any other value, not just 0, means outbound.
     */
    public static final int INBOUND_TRUE = 1;

    public static final int INBOUND_FALSE = 0;

    /**
     * -1 marks a row without a database id; the same holds for the conversation database id below.
     */
    private long _databaseId = -1;

    private String _messageId;

    private String _conversationId;

    private long _conversationDatabaseId = -1;

    private long _sequenceNumber;

    private String _messageType;

    private String _schemaVersion;

    private String _schemaSet;

    private File _payloadFile;

    private File _messageFolder;

    private boolean _inbound;

    private String _senderId;

    private String _receiverId;

    private long _timestamp;

    private int _status;

    private int _messengerId;

    private String _packagingId;

    private boolean _signedAckRequested;

    private boolean _ackReceived;

    private String _protocol;

    private String _logInfo;

    /**
     * Ctor.
     * @param databaseId The database id of the message.
     * @param messageId The message id.
     */
    public MessageInfo(final long databaseId, final String messageId) {

        // The database id can only be set here; there is no setter for it.
        _databaseId = databaseId;
        _messageId = messageId;

    }

    public long getDatabaseId() {

        return _databaseId;

    }

    public String getMessageId() {

        return _messageId;

    }

    public void setMessageId(final String messageId) {
        _messageId = messageId;
    }

    public String getConversationId() {

        return _conversationId;

    }

    public void setConversationId(final String conversationId) {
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

    public void setMessageType(final String messagType) {
        _messageType = messagType;
    }

    public void setSchemaSet(final String schemaSet) {
        _schemaSet = schemaSet;
    }

    public void setSchemaVersion(final String schemaVersion) {
        _schemaVersion = schemaVersion;
    }

    /**
     * Resolves the name inside the message folder, e.g. folder "/data/m1" and "payload.xml" give
     * "/data/m1/payload.xml". The call is ignored while no folder is set or the name is null or
     * empty, so setMessageFolder must come first, and an earlier payload file is then kept.
     */
    public void setPayloadFile(final String filename) {
        if(_messageFolder != null && filename != null) {
            if(filename.length() > 0) {
                _payloadFile = new File(_messageFolder, filename);
            }
        }
    }

    /**
     * Changing the folder later does not rebuild an already set payload file.
     */
    public void setMessageFolder(File folder) {
        _messageFolder = folder;
    }

    public File getMessageFolder() {
        return _messageFolder;
    }

    public void setInbound(final int i) {
        _inbound = i == INBOUND_TRUE;
    }

    public boolean isInbound() {
        return _inbound;
    }

    public void setSenderId(final String senderId) {
        _senderId = senderId;
    }

    public void setReceiverId(final String receiverId) {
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

    public void setTimestamp(final long timestamp) {
        _timestamp = timestamp;
    }

    public int getStatus() {
        return _status;
    }

    public void setStatus(final int status) {
        _status = status;
    }

    /**
     * Sets the Messenger instance id.
     * @param messengerId The Messenger instance id.
     */
    public void setMessengerId(final int messengerId) {
        _messengerId = messengerId;
    }

    /**
     * Returns the Messenger instance id.
     * @return The Messenger instance id.
     */
    public int getMessengerId() {
        return _messengerId;
    }

    public long getSequenceNumber() {
        return _sequenceNumber;
    }

    public void setSequenceNumber(final long sequenceNumber) {
        _sequenceNumber = sequenceNumber;
    }

    /**
     * Returns the packaging id.
     * @return The packaging id.
     */
    public String getPackagingId() {
        return _packagingId;
    }

    /**
     * Sets the packaging id.
     * @param packagingId The packaging id.
     */
    public void setPackagingId(final String packagingId) {
        _packagingId = packagingId;
    }

    /**
     * Returns the conversation database id.
     * @return The conversation database id.
     */
    public long getConversationDatabaseId() {
        return _conversationDatabaseId;
    }

    /**
     * Sets the conversation database id.
     * @param conversationDatabaseId The conversation database id.
     */
    public void setConversationDatabaseId(final long conversationDatabaseId) {
        _conversationDatabaseId = conversationDatabaseId;
    }

    /**
     * Returns the signedAckRequested flag.
     * @return The signedAckRequested flag.
     */
    public boolean isSignedAckRequested() {
        return _signedAckRequested;
    }

    /**
     * Sets the signedAckRequested flag.
     * @param signedAckRequested The signedAckRequested flag.
     */
    public void setSignedAckRequested(final boolean signedAckRequested) {
        _signedAckRequested = signedAckRequested;
    }

    /**
     * Returns the ackReceived flag.
     * @return The ackReceived flag.
     */
    public boolean isAckReceived() {
        return _ackReceived;
    }

    /**
     * Sets the ackReceived flag.
     * @param ackReceived The ackReceived flag.
     */
    public void setAckReceived(final boolean ackReceived) {
        _ackReceived = ackReceived;
    }

    /**
     * Returns the invoked protocol for this message.
     * @return The protocol.
     */
    public String getProtocol() {
        return _protocol;
    }

    /**
     * Sets the invoked protocol for this message.
     * @param protocol The protocol.
     */
    public void setProtocol(final String protocol) {
        _protocol = protocol;
    }

    /**
     * Returns additional information for log.
     * @return additional information.
     */
    public String getLogInfo() {
        return _logInfo;
    }

    /**
     * Sets additional information for log.
     * @param logInfo additional information.
     */
    public void setLogInfo(String logInfo) {
        _logInfo = logInfo;
    }

}
