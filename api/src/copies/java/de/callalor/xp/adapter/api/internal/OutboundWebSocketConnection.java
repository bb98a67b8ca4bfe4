/*
 * Sends requests over the outbound channel and waits for the single reply to each. Both send
 * methods register a response future on the endpoint before writing anything, then block on every
 * WebSocket send, then block on the reply and check its message type. Any I/O failure,
 * interruption or failed reply becomes a TransmissionException. The methods are synchronized
 * because the endpoint keeps only one pending response future, so two overlapping requests would
 * otherwise take each other's reply.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.TransmissionException;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.internal.messages.ProtocolOutboundMessage;
import de.callalor.xp.adapter.api.internal.messages.ProtocolReadyMessage;
import de.callalor.xp.adapter.api.messages.OutboundMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.logging.Logger;

public class OutboundWebSocketConnection implements WebSocketConnection {
    private static final Logger LOG = Logger.getLogger(OutboundWebSocketConnection.class.getName());
    private final WebSocket outboundWebSocket;
    private final OutboundWebSocketEndpoint outboundWebSocketEndpoint;

    OutboundWebSocketConnection(WebSocket outboundWebSocket, OutboundWebSocketEndpoint outboundWebSocketEndpoint) {
        this.outboundWebSocket = outboundWebSocket;
        this.outboundWebSocketEndpoint = outboundWebSocketEndpoint;
    }

    public synchronized void sendReadyForMessage() throws TransmissionException {
        try {
            // Registered before sending, so a fast reply cannot arrive while no future is pending;
            // in that case the endpoint would drop it.
            CompletableFuture<SimpleProperties> response = outboundWebSocketEndpoint.expectResponse();
            waitForWebSocketTransmission(outboundWebSocket.sendText(ProtocolReadyMessage.createBuilder().build().toWireFormat(), true));
            // Blocks with no time limit until the endpoint completes the future with the reply, or
            // fails it when the socket closes.
            SimpleProperties properties = response.get();
            String messageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE);
            if (!"ReadyResponseMessage".equals(messageType)) {
                throw new TransmissionException("unexpected response " + messageType);
            }
        } catch (IOException | InterruptedException | ExecutionException e) {
            throw new TransmissionException("could not transmit message", e);
        }
    }

    public synchronized TransferId sendMessage(OutboundMessage message) throws TransmissionException {

        ProtocolOutboundMessage protocolOutboundMessage = ProtocolOutboundMessage.createBuilder().setOutboundMessage(message).build();

        int totalSize = 0;
        try {
            CompletableFuture<SimpleProperties> response = outboundWebSocketEndpoint.expectResponse();

            waitForWebSocketTransmission(outboundWebSocket.sendText(protocolOutboundMessage.toWireFormat(), true));

            // The buffer is reused for every chunk. Waiting for each send to finish before the
            // next read matters here, because the WebSocket may still read a wrapped buffer until
            // its send completes and allows only one outstanding send at a time.
            final byte[] buffer = new byte[8192];

            try (InputStream data = message.getInputStream()) {
                int size = 0;

                // The payload goes out as one binary message in chunks of up to 8192 bytes, each
                // flagged as not last. For example, 20000 bytes give chunks of 8192, 8192 and
                // 3616, and totalSize ends at 20000.
                while ((size = data.read(buffer)) > -1) {
                    totalSize += size;
                    waitForWebSocketTransmission(outboundWebSocket.sendBinary(ByteBuffer.wrap(buffer, 0, size), false));
                }
            }
            // An empty frame flagged as last ends the binary message, which also covers an empty
            // stream.
            waitForWebSocketTransmission(outboundWebSocket.sendBinary(ByteBuffer.wrap(new byte[0]), true));

            LOG.finer("sent " + totalSize + " bytes on " + outboundWebSocket);

            SimpleProperties properties = response.get();
            String messageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE);
            if (!"OutboundMessageResponse".equals(messageType)) {
                throw new TransmissionException("unexpected response " + messageType);
            }
            return new TransferId(properties.getProperty(AdapterPropertiesEnum.TRANSFER_ID));
        } catch (IOException | InterruptedException | ExecutionException e) {
            throw new TransmissionException("could not transmit message", e);
        }
    }

    @Override
    public WebSocket getWebSocket() {
        return outboundWebSocket;
    }

    /**
     * Waits for the send to finish, then treats a socket whose input or output side is closed as
     * failed. A send that completed on a closing socket therefore still raises IOException.
     */
    private void waitForWebSocketTransmission(CompletableFuture<WebSocket> future) throws InterruptedException, ExecutionException, IOException {
        WebSocket webSocket = future.get();
        if (!webSocket.isOutputClosed() && !webSocket.isInputClosed()) {
            return;
        }
        throw new IOException("WebSocket is closed");
    }

    @Override
    public void close() {
        // Sends a normal closure without waiting for the returned future.
        outboundWebSocket.sendClose(WebSocket.NORMAL_CLOSURE, "shutdown");
    }

}
