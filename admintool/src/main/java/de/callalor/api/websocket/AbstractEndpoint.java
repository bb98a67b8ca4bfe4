/*
 * Base class for the WebSocket endpoints that makes a peer pass a challenge-response check before
 * anything else is handled. onOpen stores the session and sends challenge bytes from a
 * ChallengeMessage. Binary frames that arrive while unauthenticated go to the
 * ChallengeResponseHandler along with those bytes; a successful call returns the
 * WebSocketAdapterInfo the session belongs to and sets authenticated, which subclasses check
 * before handling their own messages. onClose removes the session from that adapter info.
 * expectResponse hands out a future that subclasses complete when a reply arrives.
 */
package de.callalor.api.websocket;

import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.api.websocket.messages.ChallengeResponseHandler;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.internal.WebSocketCloseCode;
import de.seldadex.xmlpipe.adapter.AdapterException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.concurrent.CompletableFuture;

import javax.websocket.CloseReason;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractEndpoint extends Endpoint implements MessageHandler.Partial<byte[]> {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.AbstractEndpoint");
    /**
     * Checks the reply against the stored challenge and registers the session with an adapter.
     */
    private final ChallengeResponseHandler challengeResponseHandler;
    /**
     * Null until onOpen runs; the close helpers and subclasses use this field, not the method
     * parameter.
     */
    protected Session session = null;
    protected WebSocketAdapterInfo adapterInfo;
    /**
     * Set in onOpen and kept, so the reply can be checked against exactly the bytes that were
     * sent.
     */
    private byte[] challengeBytes;
    /**
     * Set only after handleMessage returns without an exception; nothing in this class resets it.
     */
    protected boolean authenticated;
    /**
     * Holds only the most recently created future; subclasses complete this one.
     */
    protected CompletableFuture<SimpleProperties> expectResponse;

    public AbstractEndpoint(ChallengeResponseHandler challengeResponseHandler) {
        this.challengeResponseHandler = challengeResponseHandler;
    }

    /**
     * Called when the socket is connecting. Stores the session and sends an authentication challenge.
     * @param session the session.
     * @param config the configuration.
     */
    @Override
    public void onOpen(Session session, EndpointConfig config) {
        LOG.debug("onOpen(): session: {}, config {}", session, config);
        // The handler is registered before the challenge is sent, so a reply that arrives at once
        // already has a handler.
        session.addMessageHandler(this);
        this.session = session;

        try {
            ChallengeMessage challengeMessage = new ChallengeMessage();
            challengeBytes = challengeMessage.getChallenge();
            session.getBasicRemote().sendBinary(ByteBuffer.wrap(challengeBytes), true);

        } catch (IOException e) {
            // A failed send is only logged; the session stays open and unauthenticated.
            LOG.error("could not send challenge on open. {}", e.getMessage());
        }
    }

    @Override
    public void onMessage(byte[] partialMessage, boolean last) {
        if (!authenticated) {
            try {
                // Each binary frame is passed on as it arrives; the last flag is not used here.
                adapterInfo = challengeResponseHandler.handleMessage(partialMessage, challengeBytes, session, this);
                authenticated = true;
            } catch (AdapterException | IOException | GeneralSecurityException e) {
                // On failure authenticated stays false, so the next binary frame is treated as a
                // reply to the challenge again.
                LOG.error("could not register adapter. {}", e.getMessage());
            }
        }
    }

    protected void closeUnauthenticatedSession() {
        LOG.error("session not authenticated. closing session.");
        try {
            // Both close helpers send PROTOCOL_ERROR through ApiCloseCodes; only the reason text
            // differs.
            session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.PROTOCOL_ERROR), "not authenticated"));
        } catch (IOException e) {
            LOG.error("could not close session. {}", e.getMessage());
        }
    }

    protected void closeSessionWithProtocolError(String reason) {
        LOG.error("protocol error: {}. closing session.", reason);
        try {
            session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.PROTOCOL_ERROR), reason));
        } catch (IOException e) {
            LOG.error("could not close session. {}", e.getMessage());
        }
    }


    /**
     * Called when the session is closed. Removes the current adapter session from the registry.
     * @param session the session.
     * @param closeReason the reason the session was closed.
     */
    @Override
    public void onClose(Session session, CloseReason closeReason) {
        // adapterInfo stays null if authentication never succeeded, and then nothing was
        // registered that would need removing.
        if(adapterInfo != null) {
            adapterInfo.removeSession(session);
        }
    }

    /**
     * Creates a new future for the expected response and returns it.
     * @return the CompletableFuture the future.
     */
    public CompletableFuture<SimpleProperties> expectResponse() {
        // Replaces any earlier future; a caller still holding the old one is no longer completed
        // by the endpoints.
        expectResponse = new CompletableFuture<>();
        return expectResponse;
    }
}
