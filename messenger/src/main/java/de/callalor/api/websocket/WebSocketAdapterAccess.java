/*
 * Delivers messages from the messenger to a WebSocket adapter over an inbound connection borrowed
 * from the WebSocketAdapterInfo and handed back once the send returns or throws.
 * sendInboundDocument picks one of three private senders by message kind: acks become final status
 * updates, signals flagged as error notifications become error notifications, and all other
 * messages get a payload file check before being sent. Each sender turns an error result from the
 * connection into a typed exception, so callers only receive results that are not errors. The
 * self-check and status text come straight from the shared info object.
 */
package de.callalor.api.websocket;

import de.callalor.api.WebSocketAdapterInfo;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.messenger.adapter.AdapterCustomException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterRejectedMessageException;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccess;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This is the WebSocket AdapterAccess implementation. Inbound messages, status updates
 * and error notifications are delivered over a borrowed inbound WebSocket connection.
 */
public class WebSocketAdapterAccess implements IAdapterAccess {
  /**
   * Log for WebSocketAdapterAccess.class.
   */
  private static final Logger LOG = LogManager.getLogger("Messenger.WebSocketAdapterAccess");
  
  /**
   * Shared adapter state: the down flag, the status text and the pool of inbound connections.
   */
  private final WebSocketAdapterInfo info;

  /**
   * The constructor.
   * 
   * @param info
   *          the info (adapter) object
   */
  public WebSocketAdapterAccess(final WebSocketAdapterInfo info) {
    this.info = info;
  }
  
  
  @Override
  public boolean isSelfCheckOk() {
    return !info.isDown();
  }


  @Override
  public String getStatusMessage() {
    return info.getStatus();
  }
  
  /**
   * A result equal to ADAPTER_REJECTED_MESSAGE becomes AdapterRejectedMessageException and one
   * equal to COULD_NOT_PROCESS_MESSAGE becomes WebSocketAdapterAccessException; any other result
   * is returned unchanged.
   */
  private MessageResult sendErrorNotification(XpInboundMessage xpInboundMessage, WebSocketConnection connection)
      throws AdapterRejectedMessageException, WebSocketAdapterAccessException {
    MessageResult messageResult = connection.sendErrorNotification(xpInboundMessage);
    
    if (messageResult.equals(MessageResult.ADAPTER_REJECTED_MESSAGE)) {
      throw new AdapterRejectedMessageException(messageResult);
    }
    if (messageResult.equals(MessageResult.COULD_NOT_PROCESS_MESSAGE)) {
      throw new WebSocketAdapterAccessException(messageResult);
    }
    return messageResult;
  }
  
  /**
   * Maps results to exceptions the same way as sendErrorNotification, for the final status update
   * sent through the connection.
   */
  private MessageResult sendStatusUpdate(XpInboundMessage xpInboundMessage, WebSocketConnection connection)
      throws AdapterRejectedMessageException, WebSocketAdapterAccessException {
    MessageResult messageResult = connection.sendFinalStatusUpdate(xpInboundMessage);
    
    if (messageResult.equals(MessageResult.ADAPTER_REJECTED_MESSAGE)) {
      throw new AdapterRejectedMessageException(messageResult);
    }
    if (messageResult.equals(MessageResult.COULD_NOT_PROCESS_MESSAGE)) {
      throw new WebSocketAdapterAccessException(messageResult);
    }
    return messageResult;
  }
  
  /**
   * This is the only sender that also maps CUSTOM_ERROR, to AdapterCustomException; it is checked
   * before COULD_NOT_PROCESS_MESSAGE.
   */
  private MessageResult sendInboundMessage(XpInboundMessage message, WebSocketConnection connection)
      throws AdapterRejectedMessageException, AdapterCustomException, WebSocketAdapterAccessException, InterruptedException {
    MessageResult messageResult = connection.sendInboundMessage(message);
    
    if (messageResult.equals(MessageResult.ADAPTER_REJECTED_MESSAGE)) {
      throw new AdapterRejectedMessageException(messageResult);
    }
    if (messageResult.equals(MessageResult.CUSTOM_ERROR)) {
      throw new AdapterCustomException(messageResult);
    }
    if (messageResult.equals(MessageResult.COULD_NOT_PROCESS_MESSAGE)) {
      throw new WebSocketAdapterAccessException(messageResult);
    }
    return messageResult;
  }
  

  @Override
  public MessageResult sendInboundDocument(final XpInboundMessage xpInboundMessage, final File workInboundFolder)
      throws WebSocketAdapterAccessException, AdapterRejectedMessageException, AdapterCustomException, InterruptedException {
    
    // Borrowed before the try, so if borrowing itself throws, the finally block does not release
    // anything.
    WebSocketConnection connection = info.borrowInboundConnection();
    try {
      
      MessageResult messageResult = null;
      
      // Acks are checked first, so a message that is both an ack and a signal goes out as a status
      // update; a signal without the error notification flag falls through to the payload branch.
      if (xpInboundMessage.isAck()) {
        messageResult = sendStatusUpdate(xpInboundMessage, connection);
      }
      else if (xpInboundMessage.isSignal() && xpInboundMessage.isErrorNotification()) {
        messageResult = sendErrorNotification(xpInboundMessage, connection);
      }
      else {
        
        try {
          // A null content reference makes the exists() call below throw NullPointerException,
          // which the catch turns into a rejection.
          File dataFile = xpInboundMessage.getCurrentContentReference();
          // A missing payload is rejected instead of reported as a processing error, which by the
          // log text stops the message from being delivered again and again; this exception is not
          // caught by the NullPointerException handler.
          if (!dataFile.exists()) {
            LOG.error("[{}] preventing endless xpInboundQueueMessage delivery loop by rejecting the xpInboundQueueMessage. Payload file not found: {}", xpInboundMessage.getDatabaseId(), dataFile.getAbsolutePath());
            MessageResult messageError = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
            messageError.setDescription("File not found: " + dataFile.getAbsolutePath());
            throw new AdapterRejectedMessageException(messageError);            
          }
        }
        catch (NullPointerException e) {
          // Any NullPointerException inside the check, not only a null file, ends up as the same
          // "Payload file not found." rejection.
          LOG.error("[{}] NullPointerException while sending to Adapter {}: {}", xpInboundMessage.getDatabaseId(), xpInboundMessage.getAdapterId(), e.toString());
          MessageResult messageError = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
          messageError.setDescription("Payload file not found.");
          throw new AdapterRejectedMessageException(messageError);
        }
        
        // Reached only when the payload file exists.
        messageResult = sendInboundMessage(xpInboundMessage, connection);
      }
      
      return messageResult;
    }
    finally {
      // Hands the connection back on every path, including each exception thrown above.
      info.releaseInboundConnection(connection);
    }
  }

  
  @Override
  public void partnerAdded(String internalId, String displayName, boolean isLocal) {
  }


  @Override
  public void partnerModifed(String internalId, String oldInternalId, String displayName, boolean isLocal) {
  }


  @Override
  public void partnerDeleted(String internalId, String displayName, boolean isLocal) {
  }


  @Override
  public void partnerCertificateAdded(String internalId, Object certificate, boolean isLocal) {
  }


  @Override
  public void partnerCertificateDeleted(String internalId, Object certificateId, boolean isLocal) {
  }


  @Override
  public void agreementAdded(String localPartnerId, String remotePartnerId) {
  }


  @Override
  public void agreementModified(String localPartnerId, String remotePartnerId) {
  }


  @Override
  public void agreementDeleted(String localPartnerId, String remotePartnerId) {
  }

}
