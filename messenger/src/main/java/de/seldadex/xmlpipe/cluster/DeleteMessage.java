package de.seldadex.xmlpipe.cluster;

/**
 * A helper class for storing the data of the messages waiting at other cluster machines to be deleted.
 */
public class DeleteMessage
{
  private long _messageDataID = -1;
  private String _messageId;
  private boolean _failed;

  protected DeleteMessage(final long messageDataID, final String messageId, final boolean failed)
  {
    _messageDataID = messageDataID;
    _messageId = messageId;
    _failed = failed;
  }

  public boolean getFailed()
  {
    return _failed;
  }

  public void setFailed(final boolean failed)
  {
    _failed = failed;
  }

  public long getMessageDataID()
  {
    return _messageDataID;
  }

  public void setMessageDataID(final long messageDataID)
  {
    _messageDataID = messageDataID;
  }

  public String getMessageId()
  {
    return _messageId;
  }

  public void setMessageId(final String messageId)
  {
    _messageId = messageId;
  }
}
