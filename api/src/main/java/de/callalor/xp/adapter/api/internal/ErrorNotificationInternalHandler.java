/*
 * Processes an error notification received over the WebSocket. The factory builds it from the
 * message properties, and the registered handler gets it when one was built. A response is then
 * sent: SUCCESS when no exception occurred, REJECTED with the exception text otherwise.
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
            ErrorNotification errorNotification = ErrorNotificationFactory.getInstance().createErrorNotification(properties);
            // A null from the factory is still acknowledged as SUCCESS, without calling the
            // handler.
            if (Objects.nonNull(errorNotification)) {
                this.errorNotificationHandler.onErrorNotification(errorNotification);
            }
            sendResponse(webSocket, ErrorNotificationResponseEnum.SUCCESS, "Error notification successfully received.");
        } catch (Exception exception) {
            LOG.log(Level.SEVERE, "could not process error notification.", exception);
            // Exceptions from the factory and from the handler both end here, and the exception's
            // text goes into the rejection detail.
            sendResponse(webSocket, ErrorNotificationResponseEnum.REJECTED, "Could not process error notification: " + exception);
        }
    }

    private void sendResponse(final WebSocket webSocket, final ErrorNotificationResponseEnum result, final String detailText) {
        final ProtocolErrorNotificationResponse protocolErrorNotificationResponse = ProtocolErrorNotificationResponse.createBuilder()
                .setResult(result)
                .setDetailText(detailText)
                .build();
        // The returned future is not awaited, so a failed send is not reported here.
        webSocket.sendText(protocolErrorNotificationResponse.toWireFormat(), true);
    }
}
