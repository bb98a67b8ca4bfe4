package de.seldadex.xmlpipe.messenger.packaging;

import java.util.Date;

/**
 * Contains the message ID and the timestamp of an AS4 message.
 * 
 */
public abstract class AS4Data {

  private String _messageId;
  private Date _timestamp;

  /**
   * Retrieves the message ID of the message
   * 
   * @return Message ID
   */
  public String getMessageId() {
    return _messageId;
  }

  /**
   * Sets the message ID of the message
   * 
   * @param messageId Message ID
   */
  public void setMessageId(final String messageId) {
    _messageId = messageId;
  }

  /**
   * Retrieves the timestamp of the message creation
   * 
   * @return Timestamp
   */
  public Date getTimestamp() {
    return _timestamp;
  }

  /**
   * Sets the timestamp of the message creation
   * 
   * @param timestamp Timestamp
   */
  public void setTimestamp(final Date timestamp) {
    // The Date is stored as given, not copied, so later changes to it by the caller also alter
    // this timestamp.
    _timestamp = timestamp;
  }

}
