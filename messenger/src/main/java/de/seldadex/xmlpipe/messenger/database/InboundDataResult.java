/*
 * Holds one inbound message as read from the messaging database: its row ids, conversation and
 * sequence numbers, adapter, timing values, retry count and deleted and acknowledged flags.
 * Identity rests only on the message id, since equals and hashCode both compare getMessageId(), so
 * a null message id makes them throw. Both time-string getters share one static formatter and lock
 * on it before formatting.
 */
package de.seldadex.xmlpipe.messenger.database;

import java.text.SimpleDateFormat;
import java.util.Date;

public class InboundDataResult {
  /**
   * Text returned by the time-string getters when the stored time is zero or negative.
   */
  private final static String N_A = "n/a";

  private long _messageDataID = -1;
  private long _conversationDataId = -1;
  private long _sequenceNumber = -1;
  private String _adapterId;
  private String _messageId;
  /**
   * Passed to new Date(long) for display, so it is read as epoch milliseconds.
   */
  private long _timeseconds;
  private final long _msgCreationTime;
  private long _nextTransmission;
  private long _transmissionStart;
  private long _ttl = -1;
  private final long _deliveryTimeout;
  private int _notificationRetry;
  private boolean _deleted = false;
  /**
   * The only constructor overwrites this with false, so every new instance starts unacknowledged
   * until setAcknowleged(true) is called.
   */
  private boolean _acknowleged = true;

  /**
   * The pattern puts a literal &nbsp; between time and zone, so the text is meant for HTML output.
   */
  private static final SimpleDateFormat _df = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss'&nbsp;'z");

  public InboundDataResult(long messageDataID, String messageId, long conversationId, long sequenceNumber, 
                            String adapterId, long msgCreationTime,
			                      long deliveryTimeout, int notificationRetry, long ttl) {
    _messageDataID = messageDataID;
    _messageId = messageId;
    _conversationDataId = conversationId;
    _sequenceNumber = sequenceNumber;
    _adapterId = adapterId;
    _msgCreationTime = msgCreationTime;
    _deliveryTimeout = deliveryTimeout;
    _notificationRetry = notificationRetry;
    _ttl = ttl;
    // Next transmission, transmission start, timeseconds and the deleted flag are not taken here
    // and keep their defaults (0, 0, 0, false) until their setters run.
    _acknowleged = false;
  }

  public long getDeliveryTimeout() {
    return _deliveryTimeout;
  }

  public int getNotificationRetry() {
    return _notificationRetry;
  }

  public void setNotificationRetry(int notificationRetry) {
    _notificationRetry = notificationRetry;
  }

  public String getAdapterId() {
    return _adapterId;
  }

  public void setAdapterId(String adapterId) {
    _adapterId = adapterId;
  }

  public String getMessageId() {
    return _messageId;
  }

  public void setMessageId(String messageId) {
    _messageId = messageId;
  }

  public long getNextTransmission() {
    return _nextTransmission;
  }
  
  public void setNextTransmission(long nextTransmission) {
    _nextTransmission = nextTransmission;
  }

  public long getTransmissionStart() {
    return _transmissionStart;
  }

  public void setTransmissionStart(long transmissionStart) {
    _transmissionStart = transmissionStart;
  }

  public String getNextTransmissionString() {
    if (_nextTransmission > 0) {
      // SimpleDateFormat keeps mutable state and this one is static, so concurrent callers must
      // hold its lock; for example a value of 0 never reaches it and yields "n/a".
      synchronized (_df) { return _df.format(new Date(_nextTransmission)); }
    } else {
      return N_A;
    }
  }

  public long getTimeseconds() {
    return _timeseconds;
  }

  public void setTimeseconds(long timeseconds) {
    _timeseconds = timeseconds;
  }

  public String getTimesecondsString() {
    // Same rule as the next-transmission string: only positive values are formatted, anything else
    // gives "n/a".
    if (_timeseconds > 0) {
      synchronized (_df) { return _df.format(new Date(_timeseconds)); }
    } else {
      return N_A;
    }
  }

  @Override
  public boolean equals(Object cmp) {
    if (cmp instanceof InboundDataResult) {
      // The cast makes Java pick the typed overload below, so both entry points share one
      // comparison.
      return equals((InboundDataResult)cmp);
    }
    return false;
  }

  public boolean equals(InboundDataResult cmp) {
    // Only the message id counts, so two rows with equal message ids but different database ids or
    // times are equal; a null message id on this object throws NullPointerException.
    return getMessageId().equals(cmp.getMessageId());
  }

  @Override
  public int hashCode() {
    // Matches equals, so hash-based sets keep at most one entry per message id.
    return getMessageId().hashCode();
  }

  public long getMessageDataID() {
    return _messageDataID;
  }

  public void setMessageDataID(long messageDataID) {
    _messageDataID = messageDataID;
  }
  
  public long getConversationDataId() {
    return _conversationDataId;
  }
  
  public long getSequenceNumber() {
    return _sequenceNumber;
  }

  public boolean isDeleted() {
    return _deleted;
  }

  public void setDeleted(boolean deleted) {
    _deleted = deleted;
  }

  public long getMsgCreationTime() {
    return _msgCreationTime;
  }

  public long getTTL() {
    return _ttl;
  }

  public boolean isAcknowleged() {
    return _acknowleged;
  }

  public void setAcknowleged(boolean acknowleged) {
    _acknowleged = acknowleged;
  }

}
