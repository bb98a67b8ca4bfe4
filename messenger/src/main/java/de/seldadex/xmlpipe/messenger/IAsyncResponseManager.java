package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.util.List;

/**
 * Interface for the asynchronous response manager
 *
 */

public interface IAsyncResponseManager {
  /**
   * Start sending the response back to the requestor.
   * 
   * @param processingResults the results of processing the original message.
   * @param originalMessage the message to respond to.
   */
  void sendAsyncResponse(List<ProcessingResult> processingResults, MessageInfo originalMessage);
}
