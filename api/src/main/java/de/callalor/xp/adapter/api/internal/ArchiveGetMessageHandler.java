/*
 * Serves archived data to the peer. It takes the archive reference from the request, asks the
 * ArchiveHandler for a response, and streams that response's InputStream over the archive socket.
 * A success reply is one ArchiveGetDataResponse text frame, then non-final binary frames, then an
 * empty final binary frame. A handler failure gets a text frame with the error message instead.
 * Every send is awaited before the next one starts.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.ArchiveException;
import de.callalor.xp.adapter.api.ArchiveHandler;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.callalor.xp.adapter.api.messages.ArchiveGetResponse;
import de.callalor.xp.adapter.api.messages.internal.ArchiveGetMessageImpl;

import java.io.IOException;
import java.io.InputStream;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ArchiveGetMessageHandler {

    private static final Logger LOG = Logger.getLogger(ArchiveGetMessageHandler.class.getName());

    private final ArchiveHandler archiveHandler;

    ArchiveGetMessageHandler(final ArchiveHandler archiveHandler) {
        this.archiveHandler = archiveHandler;
    }

    void handleOnText(final SimpleProperties properties, final WebSocket archiveWebSocket) {
        try {
            // ArchiveException becomes an error reply. Any other exception, including one thrown
            // mid-stream, is only logged, so the peer can be left with data frames but no final
            // frame.
            try {
                String archiveReference = properties.getProperty(ArchivePropertiesEnum.REFERENCE_ID);
                final ArchiveGetResponse archiveGetResponse = this.archiveHandler.onMessage(
                        ArchiveGetMessageImpl.newBuilder().setArchiveReference(archiveReference)
                                .build());
                sendResponse(archiveWebSocket, archiveGetResponse);
            } catch (ArchiveException e) {
                sendError(e.getMessage(), archiveWebSocket);
            }
        } catch (final Exception e) {
            LOG.log(Level.SEVERE, "could not get archived data.", e);
        }
    }

    private void sendError(String errorMessage, final WebSocket archiveWebSocket)
            throws IOException, ExecutionException, InterruptedException {
        SimpleProperties properties = new SimpleProperties();
        properties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.ArchiveGetDataResponse.name());

        properties.setProperty(ArchivePropertiesEnum.ERROR_MESSAGE, errorMessage);

        waitForWebSocketTransmission(archiveWebSocket.sendText(properties.getWireFormat(), true));
    }

    private void sendResponse(final WebSocket archiveWebSocket,
                              final ArchiveGetResponse archiveGetResponse) throws IOException, ExecutionException, InterruptedException {
        byte[] buffer = new byte[8192];
        int totalSize = 0;
        try (InputStream data = archiveGetResponse.createInputStream()) {
            SimpleProperties properties = new SimpleProperties();
            properties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.ArchiveGetDataResponse.name());

            // The header text frame is sent and awaited before any data frame, so it always
            // precedes the binary message on the socket.
            waitForWebSocketTransmission(archiveWebSocket.sendText(properties.getWireFormat(), true));

            int size;
            // Each chunk is sent as a non-final frame and awaited before the next read. The same
            // 8192-byte array is reused, so a pending send would see it overwritten. A 20,000-byte
            // stream that fills each read gives frames of 8192, 8192 and 3616 bytes, and totalSize
            // ends at 20,000.
            while ((size = data.read(buffer)) > -1) {
                totalSize += size;
                waitForWebSocketTransmission(archiveWebSocket.sendBinary(ByteBuffer.wrap(buffer, 0, size), false));
            }
        }
        // The empty final frame ends the binary message. It is sent after the stream is closed, so
        // an empty source yields just the header and this frame.
        waitForWebSocketTransmission(archiveWebSocket.sendBinary(ByteBuffer.wrap(new byte[0]), true));
        LOG.finer("sent " + totalSize + " bytes on " + archiveWebSocket);
    }

    /*
     * Blocks and waits for the given WebSocket to finish sending.
     */
    private void waitForWebSocketTransmission(CompletableFuture<WebSocket> future)
            throws InterruptedException, ExecutionException, IOException {
        WebSocket webSocket = future.get();
        // A closed socket raises IOException here, which stops the stream loop and is logged by
        // handleOnText.
        if (webSocket.isOutputClosed() || webSocket.isInputClosed()) {
            throw new IOException("WebSocket is closed");
        }
    }
}
