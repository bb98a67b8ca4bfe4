/*
 * Handles a request to delete archived data. It reads the archive reference from the incoming
 * properties, passes it to the ArchiveHandler, and answers on the archive socket with an
 * ArchiveDeleteDataResponse text frame. The reply carries no error text on success and the
 * ArchiveException message on failure. Each reply send is awaited, and any other failure is logged
 * rather than passed to the caller.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.ArchiveException;
import de.callalor.xp.adapter.api.ArchiveHandler;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.callalor.xp.adapter.api.messages.internal.ArchiveDeleteMessageImpl;

import java.io.IOException;
import java.net.http.WebSocket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ArchiveDeleteMessageHandler {

    private static final Logger LOG = Logger.getLogger(ArchiveDeleteMessageHandler.class.getName());

    private final ArchiveHandler archiveHandler;

    ArchiveDeleteMessageHandler(final ArchiveHandler archiveHandler) {
        this.archiveHandler = archiveHandler;
    }

    void handleOnText(final SimpleProperties properties, final WebSocket archiveWebSocket) {
        try {
            // The inner catch turns handler failures into an error reply. The outer catch logs
            // everything else, including send failures and a closed socket, so nothing escapes to
            // the listener thread.
            try {
                this.archiveHandler.onMessage(
                        ArchiveDeleteMessageImpl.newBuilder()
                                .setArchiveReference(properties.getProperty(ArchivePropertiesEnum.REFERENCE_ID))
                                .build());
                sendResponse(archiveWebSocket);
            } catch (ArchiveException e) {
                sendError(e.getMessage(), archiveWebSocket);
            }
        } catch (final Exception e) {
            LOG.log(Level.SEVERE, "could not delete archived data.", e);
        }
    }

    private void sendError(final String errorText, final WebSocket archiveWebSocket)
            throws IOException, ExecutionException, InterruptedException {
        SimpleProperties properties = new SimpleProperties();
        properties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.ArchiveDeleteDataResponse.name());

        // Both replies share one message type and differ only in this error-message key.
        properties.setProperty(ArchivePropertiesEnum.ERROR_MESSAGE, errorText);

        waitForWebSocketTransmission(archiveWebSocket.sendText(properties.getWireFormat(), true));
    }

    private void sendResponse(final WebSocket archiveWebSocket) throws IOException, ExecutionException, InterruptedException {
        SimpleProperties properties = new SimpleProperties();
        properties.setProperty(AdapterPropertiesEnum.MESSAGE_TYPE, ProtocolMessageTypeEnum.ArchiveDeleteDataResponse.name());

        waitForWebSocketTransmission(archiveWebSocket.sendText(properties.getWireFormat(), true));
    }

    /*
     * Blocks and waits for the given WebSocket to finish sending.
     */
    private void waitForWebSocketTransmission(CompletableFuture<WebSocket> future)
            throws InterruptedException, ExecutionException, IOException {
        WebSocket webSocket = future.get();
        // get() only shows that the frame was handed off. A socket closed in either direction is
        // reported as an IOException, which handleOnText logs.
        if (webSocket.isOutputClosed() || webSocket.isInputClosed()) {
            throw new IOException("WebSocket is closed");
        }
    }

}
