/*
 * Sends requests on the outbound socket and blocks until the server's reply arrives through the
 * shared OutboundWebSocketEndpoint. Each public send method first registers a response future with
 * expectResponse, then writes its frames, then waits on that future and checks the reply's message
 * type. They are synchronized because the endpoint holds one pending future at a time, and an
 * overlapping call would replace it. A message goes out as one text frame of metadata, then its
 * payload as binary fragments ending in an empty final fragment. I/O, interruption and execution
 * failures are rethrown as TransmissionException.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.TransmissionException;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.callalor.xp.adapter.api.internal.messages.ProtocolNotReadyMessage;
import de.callalor.xp.adapter.api.internal.messages.ProtocolOutboundMessage;
import de.callalor.xp.adapter.api.internal.messages.ProtocolReadyMessage;
import de.callalor.xp.adapter.api.messages.OutboundMessage;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdateFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

/**
 * Handles a websocket for outbound messages.
 */
public class OutboundWebSocketConnection implements WebSocketConnection {

  private static final Logger LOG = Logger.getLogger(OutboundWebSocketConnection.class.getName());
  private final WebSocket outboundWebSocket;
  private final OutboundWebSocketEndpoint outboundWebSocketEndpoint;

  /**
   * @param outboundWebSocket the underlying websocket.
   * @param outboundWebSocketEndpoint the corresponding endpoint.
   */
  OutboundWebSocketConnection(final WebSocket outboundWebSocket,
      final OutboundWebSocketEndpoint outboundWebSocketEndpoint) {
    this.outboundWebSocket = outboundWebSocket;
    this.outboundWebSocketEndpoint = outboundWebSocketEndpoint;
  }

  public synchronized void sendReadyForMessage() throws TransmissionException {
    try {
      // The future is registered before the request is sent, so a reply that arrives at once still
      // finds it.
      CompletableFuture<SimpleProperties> response = outboundWebSocketEndpoint.expectResponse();
      waitForWebSocketTransmission(outboundWebSocket.sendText(
          ProtocolReadyMessage.createBuilder().build().toWireFormat(), true));
      // Blocks without a timeout; if the socket closes first, the endpoint completes the future
      // exceptionally and get throws ExecutionException.
      SimpleProperties properties = response.get();
      String messageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE);
      // Calling equals on the constant name also rejects a reply that has no message type at all,
      // since equals on null is false.
      if (!ProtocolMessageTypeEnum.ReadyResponseMessage.name().equals(messageType)) {
        throw new TransmissionException("unexpected response " + messageType);
      }
    } catch (InterruptedException e) {
      // The interrupt flag is restored so callers further up can still see the interruption.
      Thread.currentThread().interrupt();
      throw new TransmissionException("could not transmit message", e);
    } catch (IOException | ExecutionException e) {
      throw new TransmissionException("could not transmit message", e);
    }
  }

  public synchronized void sendNotReadyForMessage() throws TransmissionException {
    try {
      CompletableFuture<SimpleProperties> response = outboundWebSocketEndpoint.expectResponse();
      waitForWebSocketTransmission(outboundWebSocket.sendText(
          ProtocolNotReadyMessage.createBuilder().build().toWireFormat(), true));
      SimpleProperties properties = response.get();
      String messageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE);
      // Same pattern as the ready request, but the expected reply type is NotReadyResponseMessage.
      if (!ProtocolMessageTypeEnum.NotReadyResponseMessage.name().equals(messageType)) {
        throw new TransmissionException("unexpected response " + messageType);
      }
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new TransmissionException("could not transmit message", e);
    } catch (IOException | ExecutionException e) {
      throw new TransmissionException("could not transmit message", e);
    }
  }

  public synchronized OutboundMessageStatusUpdate sendMessageSynchronously(OutboundMessage message)
      throws TransmissionException {

    try {
      // With syncReply true the expected reply is an OutboundMessageStatusUpdate rather than the
      // plain OutboundMessageResponse that sendMessage accepts.
      SimpleProperties properties = sendMessageAndWaitForResponse(message, true);
      String messageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE);

      // An OutboundMessageResponse whose result is not SUCCESS gets a detailed error; any other
      // reply, including an OutboundMessageResponse reporting SUCCESS, falls through to the
      // generic unexpected-response error.
      if (!ProtocolMessageTypeEnum.OutboundMessageStatusUpdate.name().equals(messageType)) {
        // Could not send the message
        if (ProtocolMessageTypeEnum.OutboundMessageResponse.name().equals(messageType)
            && !properties.getProperty(AdapterPropertiesEnum.RESULT)
                          .equals(StatusUpdateResponseEnum.SUCCESS.name())) {

          // A result R with detail text D yields "Could not transmit the message. Result: R -
          // Error: D"; without detail text the " - Error" suffix is left off.
          throw new TransmissionException("Could not transmit the message. Result: " +
                                          properties.getProperty(AdapterPropertiesEnum.RESULT)
                                          + (properties.containsProperty(
              AdapterPropertiesEnum.RESULT_DETAIL_TEXT)
                                             ? " - Error: " + properties.getProperty(
              AdapterPropertiesEnum.RESULT_DETAIL_TEXT)
                                             : ""));
        }

        throw new TransmissionException("unexpected response " + messageType);
      }

      // The status update is built by the factory singleton from all properties of the reply.
      return OutboundMessageStatusUpdateFactory.getInstance()
                                               .createOutboundMessageStatusUpdate(properties);

    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new TransmissionException("could not transmit message", e);
    } catch (IOException | ExecutionException e) {
      throw new TransmissionException("could not transmit message", e);
    }
  }

  /**
   * Sends the given message.
   *
   * @param message the message.
   *
   * @return the transfer id from the response.
   * @throws TransmissionException re-thrown.
   */
  public synchronized TransferId sendMessage(final OutboundMessage message)
      throws TransmissionException {
    try {
      SimpleProperties properties = sendMessageAndWaitForResponse(message, false);
      String messageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE);
      // The asynchronous variant accepts only OutboundMessageResponse, and its RESULT must equal
      // SUCCESS before the transfer id is read.
      if (!ProtocolMessageTypeEnum.OutboundMessageResponse.name().equals(messageType)) {
        throw new TransmissionException("unexpected response " + messageType);
      }
      if (!properties.getProperty(AdapterPropertiesEnum.RESULT)
          .equals(StatusUpdateResponseEnum.SUCCESS.name())) {
        throw new TransmissionException("Could not transmit the message. Result: " +
                                        properties.getProperty(AdapterPropertiesEnum.RESULT)
                                        + (properties.containsProperty(
            AdapterPropertiesEnum.RESULT_DETAIL_TEXT)
                                           ? " - Error: " + properties.getProperty(
            AdapterPropertiesEnum.RESULT_DETAIL_TEXT)
                                           : ""));
      }
      // The transfer id is taken from the TRANSFER_ID property of the successful response.
      return new TransferId(properties.getProperty(AdapterPropertiesEnum.TRANSFER_ID));
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      throw new TransmissionException("could not transmit message", e);
    } catch (IOException | ExecutionException e) {
      throw new TransmissionException("could not transmit message", e);
    }
  }

  /**
   * Sends the message and waits for a server response, returning the response as
   * {@link SimpleProperties}.
   *
   * @param message the outbound message.
   * @param syncReply - true if the message has to be send synchronously 
   *                    (confirmation has to be returned after the message is sent to the remote site)
   * @return the {@link SimpleProperties} returned by the server response.
   * @throws InterruptedException on interruption.
   * @throws ExecutionException on unexpected errors.
   * @throws IOException if the web socket is closed.
   */
  private SimpleProperties sendMessageAndWaitForResponse(final OutboundMessage message, final boolean syncReply)
      throws InterruptedException, ExecutionException, IOException {
    // Counts payload bytes only for the log line after the transfer.
    int totalSize = 0;
    ProtocolOutboundMessage protocolOutboundMessage = ProtocolOutboundMessage
        .createBuilder()
        .setOutboundMessage(message)
        .setSyncReply(syncReply)
        .build();
    CompletableFuture<SimpleProperties> response = outboundWebSocketEndpoint.expectResponse();
    // The metadata text frame is a complete message on its own (last is true); the payload follows
    // as a separate binary message.
    waitForWebSocketTransmission(
        outboundWebSocket.sendText(protocolOutboundMessage.toWireFormat(), true));
    // The payload is streamed through this one array; each chunk's send is awaited before the next
    // read, because the wrapped ByteBuffer shares the array and the next read overwrites it.
    byte[] buffer = new byte[8192];
    try (InputStream data = message.getInputStream()) {
      int size = 0;
      // The loop ends when read returns -1; a 20000-byte stream read in full chunks goes out as
      // fragments of 8192, 8192 and 3616 bytes.
      while ((size = data.read(buffer)) > -1) {
        totalSize += size;
        waitForWebSocketTransmission(outboundWebSocket.sendBinary(ByteBuffer.wrap(buffer, 0, size), false));
      }
    }
    // An empty final fragment ends the binary message, because the loop cannot tell which chunk is
    // the last; an empty payload thus becomes a single empty binary message.
    waitForWebSocketTransmission(outboundWebSocket.sendBinary(ByteBuffer.wrap(new byte[0]), true));
    LOG.finer("sent " + totalSize + " bytes on " + outboundWebSocket);
    // The reply is awaited only after every frame has been sent.
    return response.get();
  }

  /**
   * Returns the web socket.
   *
   * @return The web socket, never {@code null}.
   */
  @Override
  public WebSocket getWebSocket() {
    return outboundWebSocket;
  }

  /**
   * Waits for a posted web socket message.
   *
   * @param future the futures' result.
   * @throws InterruptedException re-thrown.
   * @throws ExecutionException re-thrown.
   * @throws IOException if input or output is closed.
   */
  private void waitForWebSocketTransmission(CompletableFuture<WebSocket> future)
      throws InterruptedException, ExecutionException, IOException {
    // Waits for the send to finish, then treats a socket whose input or output is closed as failed
    // even though the send itself completed.
    WebSocket webSocket = future.get();
    if (webSocket.isOutputClosed() || webSocket.isInputClosed()) {
      throw new IOException("WebSocket is closed");
    }
  }

  @Override public void close() {
    // Only starts the closing handshake; the future returned by sendClose is not awaited, so close
    // returns at once.
    outboundWebSocket.sendClose(WebSocket.NORMAL_CLOSURE, "shutdown");
  }
}
