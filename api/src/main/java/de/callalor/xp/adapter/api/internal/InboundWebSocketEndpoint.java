/*
 * Receives text and binary frames on the inbound socket and routes them to per-type handlers. Text
 * fragments are collected until the last one, parsed as properties, and dispatched by their
 * message type to the inbound message, status update, error notification or adapter status
 * handler. Binary frames all go to the inbound message handler. Closing the socket purges the
 * inbound message handler before the close listener is told. The metaData buffer is state shared
 * between fragment callbacks and is reset after each complete text message.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.AdapterStatusRequestHandler;
import de.callalor.xp.adapter.api.ErrorNotificationHandler;
import de.callalor.xp.adapter.api.MessageHandler;
import de.callalor.xp.adapter.api.OutboundMessageStatusUpdateHandler;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.callalor.xp.adapter.api.internal.security.Signer;
import de.callalor.xp.adapter.api.internal.security.UniqueId;

import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Listens for incoming streams from the XP server and acts accordingly.
 */
class InboundWebSocketEndpoint extends AbstractWebSocketEndpoint {

  private static final Logger LOG = Logger.getLogger(InboundWebSocketEndpoint.class.getName());

  private final InboundMessageHandler inboundMessageHandler;
  private final StatusUpdateHandler statusUpdateHandler;
  private final ErrorNotificationInternalHandler errorNotificationHandler;
  private final AdapterStatusUpdateMessageHandler adapterStatusUpdateMessageHandler;

  private StringBuilder metaData;
  private final OnCloseListener onCloseListener;

  /**
   * Returns a new {@link InboundWebSocketEndpoint InboundWebSocketEndpoint} instance.
   *
   * @param inboundWorkFolder The inbound work folder.
   * @param messageHandler The message handler.
   * @param outboundMessageStatusUpdateHandler The handler for outbound message status updates.
   * @param errorNotificationHandler The error notification handler.
   * @param adapterStatusRequestHandler The status request handler.
   * @param uniqueId The uniqueId instance managing the validity of the instance (-> only valid once).
   * @param signer The signature implementation to calculate keys and validate nonces.
   * @param adapterInfo The adapter information.
   * @param onCloseListener The close event listener.
   */
  InboundWebSocketEndpoint(
      final Path inboundWorkFolder,
      final MessageHandler messageHandler,
      final OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler,
      final ErrorNotificationHandler errorNotificationHandler,
      final AdapterStatusRequestHandler adapterStatusRequestHandler,
      final UniqueId uniqueId,
      final Signer signer, final AdapterInfo adapterInfo,
      final OnCloseListener onCloseListener) {
    super(uniqueId, signer, adapterInfo, new CompletableFuture<>());
    this.errorNotificationHandler = new ErrorNotificationInternalHandler(errorNotificationHandler);
    this.onCloseListener = onCloseListener;

    // The public handlers are wrapped in internal handlers, each built once per endpoint and kept
    // for the life of the connection.
    this.inboundMessageHandler = new InboundMessageHandler(messageHandler, inboundWorkFolder);
    this.statusUpdateHandler = new StatusUpdateHandler(outboundMessageStatusUpdateHandler);
    this.adapterStatusUpdateMessageHandler =
        new AdapterStatusUpdateMessageHandler(adapterStatusRequestHandler);
    resetMetaData();
  }

  private void resetMetaData() {
    metaData = new StringBuilder();
  }

  @Override
  void handleOnText(final WebSocket webSocket, final CharSequence data, final boolean last) {
    // One text message can arrive in several calls; only when last is true does the buffer hold
    // the whole message.
    metaData.append(data);
    if (last) {
      SimpleProperties properties = new SimpleProperties();
      properties.load(metaData.toString());
      // A missing type becomes UNKNOWN and then goes through the same valueOf lookup as any other
      // name.
      String messageType =
          properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE, "UNKNOWN");
      try {
        ProtocolMessageTypeEnum messageTypeEnum = ProtocolMessageTypeEnum.valueOf(messageType);
        switch (messageTypeEnum) {
          case InboundMessage:
            inboundMessageHandler.handleOnText(properties, webSocket);
            break;

          case OutboundMessageStatusUpdate:
            statusUpdateHandler.handleOnText(properties, webSocket);
            break;

          case ErrorNotification:
            errorNotificationHandler.handleOnText(properties, webSocket);
            break;

          case AdapterStatusRequest:
            // The status request handler gets only the socket, not the parsed properties.
            adapterStatusUpdateMessageHandler.handleOnText(webSocket);
            break;

          // Other known types, such as ReadyResponseMessage, are ignored here without closing the
          // socket.
          default:
            break;
        }
      } catch (IllegalArgumentException e) {
        // valueOf throws IllegalArgumentException for a name that is no constant, and the
        // connection is then closed instead of left running; an IllegalArgumentException thrown
        // from inside a handler also lands here and closes the socket the same way.
        LOG.log(Level.SEVERE, "Received unknown message type '" + messageType + "'.", e);

        webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "Received unknown message type '" + messageType + "'.");
      }
      // Reached on both the dispatch path and the unknown-type path, so the next message starts
      // with an empty buffer.
      resetMetaData();
    }
  }

  @Override
  void handleOnBinary(final WebSocket webSocket, final ByteBuffer data, final boolean last) {
    inboundMessageHandler.handleOnBinary(webSocket, data, last);
  }

  @Override
  void handleOnClose(final WebSocket webSocket, final int statusCode, final String reason) {
    // The inbound message handler is purged before the listener is notified, so its state is
    // cleared by the time the listener reacts.
    inboundMessageHandler.purge();
    onCloseListener.onClose(webSocket);
  }

}
