/*
 * Builds an ErrorNotification from received properties, passes it to the adapter's handler, and
 * always replies over the WebSocket. The reply is SUCCESS, or REJECTED with the exception text if
 * building or handling threw.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.ErrorNotificationHandler;
import de.callalor.xp.adapter.api.internal.messages.ProtocolErrorNotificationResponse;
import de.callalor.xp.adapter.api.messages.ErrorNotification;
import de.callalor.xp.adapter.api.messages.ErrorNotificationFactory;

import java.net.http.WebSocket;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ErrorNotificationInternalHandler {
    private final static Logger LOG = Logger.getLogger(ErrorNotificationInternalHandler.class.getName());

    private final ErrorNotificationHandler errorNotificationHandler;

    public ErrorNotificationInternalHandler(final ErrorNotificationHandler errorNotificationHandler) {
        this.errorNotificationHandler = errorNotificationHandler;
    }

    void handleOnText(final SimpleProperties properties, final WebSocket webSocket) {
        try {
            final ErrorNotification errorNotification = ErrorNotificationFactory.getInstance().createErrorNotification(properties);
            // A null notification skips the handler but is still answered with SUCCESS.
            if (Objects.nonNull(errorNotification)) {
                errorNotificationHandler.onErrorNotification(errorNotification);
            }
            sendResponse(webSocket, ErrorNotificationResponseEnum.SUCCESS, "Error notification successfully received.");
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "could not process error notification.", e);
            sendResponse(webSocket, ErrorNotificationResponseEnum.REJECTED, "Could not process error notification: " + e);
        }
    }

    /**
     * The reply goes out as one final text frame carrying the chosen result and detail text.
     */
    private void sendResponse(final WebSocket webSocket, final ErrorNotificationResponseEnum result, final String detailText) {
        final ProtocolErrorNotificationResponse protocolErrorNotificationResponse = ProtocolErrorNotificationResponse.createBuilder()
                .setResult(result)
                .setDetailText(detailText)
                .build();
        webSocket.sendText(protocolErrorNotificationResponse.toWireFormat(), true);
    }
}
