/*
 * Handles the inbound connection, where only text frames matter after authentication. A status
 * update, or a response to an outbound status update, completes the pending future with its parsed
 * properties. Other types close the session with a protocol error, and binary data after
 * authentication is only logged. On close, a still-pending future fails with an IOException so the
 * waiting caller is released.
 */
package de.callalor.api.websocket;

import de.callalor.api.websocket.messages.ChallengeResponseHandler;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;

import jakarta.websocket.CloseReason;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.Session;

import java.io.IOException;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ApiInboundEndpoint extends AbstractEndpoint implements MessageHandler.Whole<String>, MessageHandler.Partial<byte[]> {

    private static final Logger LOG = LogManager.getLogger("Messenger.ApiInboundEndpoint");

    public ApiInboundEndpoint(final ChallengeResponseHandler challengeResponseHandler) {
        super(challengeResponseHandler);
    }

    @Override
    public void onMessage(final byte[] partialMessage, final boolean last) {
        if (authenticated) {
            // Binary data after authentication is logged at warn level and dropped; the session
            // stays open.
            LOG.warn("ignoring unexpected binary data:{} last:{}", partialMessage, last);
        } else {
            super.onMessage(partialMessage, last);
        }
    }

    @Override
    public void onMessage(final String message) {
        if (authenticated) {
            final SimpleProperties properties = convert(message);
            final String messageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE, "UNKNOWN");
            LOG.debug("received message {}", messageType);

            switch (messageTypeOf(messageType)) {
                case OutboundMessageStatusUpdateResponse:
                case InboundMessageStatusUpdate:
                    if (Objects.nonNull(expectResponse)) {
                        // Completes with the locally parsed properties; responseHeader is not set
                        // on this connection.
                        expectResponse.complete(properties);
                    }
                    break;
                default:
                    this.closeSessionWithProtocolError("received not supported message type " + messageType);
                    break;
            }
        } else {
            this.closeUnauthenticatedSession();
        }
    }

    /**
     * Returns false before onOpen has stored a session.
     */
    public boolean isOpen() {
        if (session == null) {
            return false;
        }
        return session.isOpen();
    }

    @Override
    public void onClose(final jakarta.websocket.Session session, final CloseReason closeReason) {
        if (Objects.nonNull(expectResponse)) {
            LOG.trace("completing future due to closed websocket");
            // completeExceptionally has no effect on a future that is already complete, so a reply
            // received earlier is kept.
            expectResponse.completeExceptionally(new IOException("websocket was closed"));
        }
        super.onClose(session, closeReason);
    }
}
