package de.callalor.api.websocket;

import de.callalor.api.websocket.messages.ChallengeResponseHandler;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;

import java.io.IOException;
import java.util.Objects;

import javax.websocket.CloseReason;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds the inbound endpoint and implements {@link MessageHandler.Whole} and {@link MessageHandler.Partial} to be accessible
 * from an external websocket adapter.
 */
public class ApiInboundEndpoint extends AbstractEndpoint implements MessageHandler.Whole<String>, MessageHandler.Partial<byte[]>{

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.ApiInboundEndpoint");
    /**
     * Constructor.
     * @param challengeResponseHandler Handling of challenge response.
     */
    public ApiInboundEndpoint(ChallengeResponseHandler challengeResponseHandler) {
        super(challengeResponseHandler);
    }

    /**
     * Called when data received for Socket. Handles in the first step the authentication.
     * @param partialMessage the partialMessage.
     * @param last the last flag.
     */
    @Override
    public void onMessage(byte[] partialMessage, boolean last) {
        if (authenticated) {
            // After authentication this endpoint accepts only text messages. Binary data is logged
            // and dropped.
            LOG.warn("ignoring unexpected binary data:{} last:{}", partialMessage, last);
        } else {
            super.onMessage(partialMessage, last);
        }
    }

    @Override
    public void onMessage(String message) {
        if(authenticated) {

            SimpleProperties properties = convert(message);
            // A missing type becomes "UNKNOWN" and ends up in the protocol error branch.
            String messageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE, "UNKNOWN");
            LOG.debug("received message {}", messageType);
            switch (messageType) {
                case "InboundMessageStatusUpdate":
                case "OutboundMessageStatusUpdateResponse":
                    // A status update with no pending future is silently dropped.
                    if(Objects.nonNull(expectResponse)) {
                        expectResponse.complete(properties);
                    }
                    break;
                default:
                    // Any other message type on the inbound channel closes the session.
                    closeSessionWithProtocolError("received not supported message type " + messageType);
                    break;
            }
        } else {
            closeUnauthenticatedSession();
        }
    }


    private SimpleProperties convert(String message) {
        SimpleProperties properties = new SimpleProperties();
        properties.load(message);
        return properties;
    }

    /**
     * Returns true if the session is open, otherwise false.
     * @return true if the session is open, otherwise false.
     */
    public boolean isOpen() {
        if(session == null){
            return false;
        }
        return session.isOpen();
    }

    /**
     * Called when the session is closed. Removes the current adapter session from the registry.
     * @param session the session.
     * @param closeReason the reason the session was closed.
     */
    @Override
    public void onClose(Session session, CloseReason closeReason) {
        LOG.info("onClose session: {}, closeReason {}", session, closeReason);
        // Fails the pending waiter right away instead of leaving it until its own timeout. This
        // runs before the session is removed from the adapter.
        if(Objects.nonNull(expectResponse)) {
            LOG.trace("completing future due to closed websocket");
            expectResponse.completeExceptionally(new IOException("websocket was closed"));
        }
        super.onClose(session, closeReason);
    }

    @Override
    public void onError(Session session, Throwable thr) {
        LOG.error("onError error: {}, session: {}", thr.toString(), session);
        super.onError(session, thr);
    }


}
