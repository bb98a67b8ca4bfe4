package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.adapter.ExtendedMessageResult;
import de.seldadex.xmlpipe.adapter.StatusResult;
import de.seldadex.xmlpipe.message.XpMessage;

/**
 * Interface implemented by the Messenger that allows messages to be send from
 * an adapter to the archive only.
 *
 */
public interface ISendToArchiveOnly {
  /**
   * Invoked by an adapter when it receives a message.
   * This method will be called on the same thread the message
   * was received.
   * 
   * @param message The message that was received.
   * @return The results of processing the message.
   */
  ExtendedMessageResult handleMessage(XpMessage message);

  /**
   * Check the status of the message with given message id.
   * @param messageId messageId of the message to be checked
   * @return The status of the message queried
   */
  StatusResult checkStatusOfMessage(String messageId);
}
