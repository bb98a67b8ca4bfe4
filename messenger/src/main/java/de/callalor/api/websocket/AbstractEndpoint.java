/*
 * Common base of the three server endpoints. On open it registers itself as message handler and
 * sends the peer a random challenge as binary data. Until a binary reply gets through the
 * challenge-response handler, the endpoint counts as unauthenticated, and each subclass closes the
 * session on any text frame it receives in that state. After authentication, subclasses parse text
 * frames into properties and complete the shared expectResponse future, using responseHeader and
 * supplier, to hand a reply to the caller who set it up. On close, the session is removed from the
 * adapter info once one was registered.
 */
package de.callalor.api.websocket;

import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.api.websocket.messages.ChallengeResponseHandler;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.internal.WebSocketCloseCode;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.seldadex.xmlpipe.adapter.AdapterException;

import jakarta.websocket.CloseReason;
import jakarta.websocket.Endpoint;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.Session;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.websocket.core.exception.WebSocketTimeoutException;

/**
 * Implementing Partial<byte[]> lets binary frames arrive in fragments; each subclass adds
 * Whole<String> for text and calls this onMessage only while unauthenticated.
 */
public abstract class AbstractEndpoint extends Endpoint implements MessageHandler.Partial<byte[]> {

    private static final Logger LOG = LogManager.getLogger("Messenger.AbstractEndpoint");

    private final ChallengeResponseHandler challengeResponseHandler;
    /**
     * Stays null until onOpen runs; the subclasses' isOpen checks for that.
     */
    protected Session session = null;
    protected WebSocketAdapterInfo adapterInfo;
    /**
     * The challenge that was sent in onOpen, kept so the reply to it can be checked later.
     */
    private byte[] challengeBytes;
    /**
     * Only set to true, once handleMessage returns without throwing.
     */
    protected boolean authenticated;
    /**
     * Header of the reply currently awaited; expectResponse clears it for each new exchange.
     */
    protected SimpleProperties responseHeader;
    protected Supplier<OutputStream> supplier;
    /**
     * One pending exchange at a time: each expectResponse call replaces this future with a new
     * one.
     */
    protected CompletableFuture<SimpleProperties> expectResponse;

    public AbstractEndpoint(final ChallengeResponseHandler challengeResponseHandler) {
        this.challengeResponseHandler = challengeResponseHandler;
    }

    @Override
    public void onOpen(final jakarta.websocket.Session session, final EndpointConfig config) {
        LOG.debug("onOpen(): session: {}, config {}", session, config);
        // The handler is registered before the challenge goes out, so a fast reply already finds a
        // handler.
        session.addMessageHandler(this);
        this.session = session;

        try {
            final ChallengeMessage challengeMessage = new ChallengeMessage();
            this.challengeBytes = challengeMessage.getChallenge();
            // The challenge goes out as one complete binary message (last = true).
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
                // Each binary frame received while unauthenticated is passed here together with
                // the stored challenge. A thrown exception leaves authenticated false, so the next
                // binary frame gets another attempt.
                adapterInfo = challengeResponseHandler.handleMessage(partialMessage, challengeBytes, session, this);
                authenticated = true;
            } catch (AdapterException | IOException | GeneralSecurityException e) {
                LOG.error("could not register adapter. {}", e.toString());
            }
        }
    }

    protected void closeUnauthenticatedSession() {
        LOG.error("session not authenticated. closing session.");
        try {
            // Closes with the PROTOCOL_ERROR code; ApiCloseCodes adapts that code to the Jakarta
            // close-code type.
            session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.PROTOCOL_ERROR), "not authenticated"));
        } catch (IOException e) {
            LOG.error("could not close session. {}", e.toString());
        }
    }

    /** The type a received header names; a name the protocol doesn't know gives UNKNOWN. */
    protected static ProtocolMessageTypeEnum messageTypeOf(final String messageType) {
        try {
            return ProtocolMessageTypeEnum.valueOf(messageType);
        } catch (final IllegalArgumentException e) {
            return ProtocolMessageTypeEnum.UNKNOWN;
        }
    }

    protected void closeSessionWithProtocolError(final String reason) {
        LOG.error("protocol error: {}. closing session.", reason);
        try {
            session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.PROTOCOL_ERROR), reason));
        } catch (IOException e) {
            LOG.error("could not close session. {}", e.getMessage());
        }
    }

    @Override
    public void onClose(final jakarta.websocket.Session session, final CloseReason closeReason) {
        // adapterInfo is still null when the session closes before authentication succeeded.
        if (adapterInfo != null) {
            LOG.info("onClose for adapter {} session: {}, closeReason {}", adapterInfo.getId(), session, closeReason);
            adapterInfo.removeSession(session);
        } else {
            LOG.info("onClose session: {}, closeReason {}", session, closeReason);
        }
        super.onClose(session, closeReason);
    }

    @Override
    public void onError(final Session session, final Throwable thr) {
        // Empty suffix when no adapter is known, so the log reads "onError error: ...".
        final String adapterIdText = adapterInfo == null ? "" : " for adapter " + adapterInfo.getId();
        // Timeouts are logged at trace, since idle sessions expiring is expected; every other
        // error is logged at error level.
        if (thr instanceof WebSocketTimeoutException) {
            LOG.trace("onError{} error: {}, session: {}", adapterIdText, thr, session);
        } else {
            LOG.error("onError{} error: {}, session: {}", adapterIdText, thr, session);
        }
        super.onError(session, thr);
    }

    /**
     * Turns a text frame into properties through SimpleProperties.load; subclasses read
     * MESSAGE_TYPE from the result.
     */
    public SimpleProperties convert(final String message) {
        final SimpleProperties properties = new SimpleProperties();
        properties.load(message);
        return properties;
    }

    /**
     * Variant for replies without a binary body; it leaves no output stream set.
     */
    public CompletableFuture<SimpleProperties> expectResponse(){
        return expectResponse(null);
    }

    public CompletableFuture<SimpleProperties> expectResponse(final Supplier<OutputStream> supplier){
        this.supplier = supplier;
        // Clearing the header stops an earlier exchange's header from being returned with this
        // one.
        responseHeader = null;
        expectResponse = new CompletableFuture<>();
        return expectResponse;
    }
}
