/*
 * Holds one outbound queue entry for display: receiver and sender data, acknowledgment flag, retry
 * and delivery settings, last error, and two times. Only the two string getters compute anything;
 * they format the last transmission time and time-to-live with an HTML-oriented date pattern, or
 * return "n/a" when the value is not positive. Equality and hashing use only the message data id.
 */
package de.seldadex.xmlpipe.messenger.database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This class represents a result form the outbound queue.
 *
 *
 */
public class OutboundDataResult {

    /**
     * Returned by both string getters when the time is zero or negative.
     */
    private static final String N_A = "n/a";

    /**
     * Starts at -1, but the only constructor overwrites it; equals and hashCode use this value
     * alone.
     */
    private long _messageDataID = -1;

    private String _messageId;

    private String _receiverUrl;

    private String _realReceiverURL;

    private String _packaging;

    private String _receiverId;

    private String _receiverInternalId;

    private String _receiverDisplayName;

    private String _senderId;

    private boolean _ackRequired;

    private long _lastTransmission;

    private List<Integer> _retryIntervals;

    private int _tryNumber = 0;

    private int _numberOfRetries;

    private int _numberOfParallelDeliveries;

    private long _timeToLive;

    /**
     * Each result creates its own formatter, which uses the JVM's default locale and time zone.
     */
    private final SimpleDateFormat _df;

    private String _conversationId;

    private long _sequenceNumber;

    private String _lastError;

    public OutboundDataResult(final long messageDataID, final String messageId) {

        _messageDataID = messageDataID;
        _messageId = messageId;
        // Same HTML-oriented pattern as in EventLogEntry: the zone follows a literal &nbsp;
        // entity.
        _df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss'&nbsp;'z");

    }

    public long getMessageDataID() {

        return _messageDataID;

    }

    /**
     * Changing this id changes equals and hashCode, so don't change it while the object is in a
     * HashSet or is a HashMap key.
     */
    public void setMessageDataID(long messageDatatID) {
        _messageDataID = messageDatatID;
    }

    public String getMessageId() {

        return _messageId;

    }

    public String getPackaging() {
        return _packaging;
    }

    public void setPackaging(final String packaging) {
        _packaging = packaging;
    }

    public String getReceiverUrl() {
        return _receiverUrl;
    }

    public void setReceiverUrl(final String receiverUrl) {
        _receiverUrl = receiverUrl;
    }

    public String getRealReceiverURL() {
        return _realReceiverURL;
    }

    public void setRealReceiverURL(final String realReceiverURL) {
        _realReceiverURL = realReceiverURL;
    }

    public String getReceiverId() {
        return _receiverId;
    }

    public void setReceiverId(final String receiverId) {
        _receiverId = receiverId;
    }

    public String getSenderId() {
        return _senderId;
    }

    public void setSenderId(final String senderId) {
        _senderId = senderId;
    }

    public boolean isAckRequired() {
        return _ackRequired;
    }

    public void setAckRequired(final boolean flag) {
        _ackRequired = flag;
    }

    public void setMessageId(final String messageId) {
        _messageId = messageId;
    }

    public long getLastTransmission() {
        return _lastTransmission;
    }

    public void setLastTransmission(final long lastTransmission) {
        _lastTransmission = lastTransmission;
    }

    public String getLastTransmissionString() {
        // A value of 0 returns "n/a"; a positive epoch-millisecond value gives date and time, a
        // literal &nbsp; and the zone name.
        if (_lastTransmission > 0) {
            return _df.format(new Date(_lastTransmission));
        } else {
            return N_A;
        }
    }

    public List<Integer> getRetryIntervals() {
        return _retryIntervals;
    }

    public void setRetryIntervals(final List<Integer> retryIntervals) {
        _retryIntervals = retryIntervals;
    }

    public int getNumberOfRetries() {
        return _numberOfRetries;
    }

    public void setNumberOfRetries(final int numberOfRetries) {
        _numberOfRetries = numberOfRetries;
    }

    public int getNumberOfParallelDeliveries() {
        return _numberOfParallelDeliveries;
    }

    public void setNumberOfParallelDeliveries(final int numberOfParallelDeliveries) {
        _numberOfParallelDeliveries = numberOfParallelDeliveries;
    }

    public long getTimeToLive() {
        return _timeToLive;
    }

    public void setTimeToLive(final long timeToLive) {
        _timeToLive = timeToLive;
    }

    public String getTimeToLiveString() {
        // Formats _timeToLive as a point in time in epoch milliseconds, not as a duration, with
        // the same non-positive cutoff as getLastTransmissionString.
        if (_timeToLive > 0) {
            return _df.format(new Date(_timeToLive));
        } else {
            return N_A;
        }
    }

    /**
     * Stores into _conversationId, which getConversationId returns.
     */
    public void setConversation(final String conversationId) {
        _conversationId = conversationId;
    }

    public void setSequenceNumber(final long sequenceNumber) {
        _sequenceNumber = sequenceNumber;
    }

    public String getConversationId() {
        return _conversationId;
    }

    public long getSequenceNumber() {
        return _sequenceNumber;
    }

    /**
     * @return the receiverDisplayName
     */
    public String getReceiverDisplayName() {
        return _receiverDisplayName;
    }

    /**
     * @param receiverDisplayName
     *            the receiverDisplayName to set
     */
    public void setReceiverDisplayName(final String receiverDisplayName) {
        _receiverDisplayName = receiverDisplayName;
    }

    /**
     * @return the receiverInternalId
     */
    public String getReceiverInternalId() {
        return _receiverInternalId;
    }

    /**
     * @param receiverInternalId
     *            the receiverInternalId to set
     */
    public void setReceiverInternalId(final String receiverInternalId) {
        _receiverInternalId = receiverInternalId;
    }

    public int getTryNumber() {
        return _tryNumber;
    }

    public void setTryNumber(int tryNumber) {
        _tryNumber = tryNumber;
    }

    public String getLastError() {
        return _lastError;
    }

    public void setLastError(final String lastError) {
        this._lastError = lastError;
    }

    @Override
    public boolean equals(final Object obj) {

        // Two results are equal when their message data ids match, whatever their other fields
        // hold.
        if (obj instanceof OutboundDataResult) {

            final OutboundDataResult other = (OutboundDataResult) obj;

            return(_messageDataID == other.getMessageDataID());

        } else {

            return false;

        }

    }

    @Override
    public int hashCode() {
        // Long.hashCode XORs the high and low 32 bits: id 5 gives 5, and -1 gives 0.
        return Long.valueOf(_messageDataID).hashCode();
    }

}
