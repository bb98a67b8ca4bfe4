/*
 * Drives the connect-time handshake of a java.net.http WebSocket client and then hands traffic to
 * subclasses. The endpoint starts in EXPECTING_CHALLENGE, and the first binary frame is signed and
 * answered with the signature, the public key and the adapter's capabilities, which moves it to
 * EXPECTING_REGISTER_SUCCESS. The next binary frame must be a RegisterSuccessMessage, which sets
 * AUTHENTICATED and completes the shared future with the received properties. Only then do text
 * and binary frames reach handleOnText and handleOnBinary. Meanwhile a caller thread blocks in
 * waitForAuthentication on that same future, which a close or error fails.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.ConnectionException;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.internal.messages.ProtocolChallengeResponseMessage;
import de.callalor.xp.adapter.api.internal.messages.ProtocolMessageTypeEnum;
import de.callalor.xp.adapter.api.internal.security.Signer;
import de.callalor.xp.adapter.api.internal.security.UniqueId;

import java.io.IOException;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

abstract class AbstractWebSocketEndpoint implements WebSocket.Listener {

    private static final Logger LOG = Logger.getLogger(AbstractWebSocketEndpoint.class.getName());

    private static final AtomicLong COUNTER = new AtomicLong(0);

    private final UniqueId uniqueId;
    private final Signer signer;
    private final AdapterInfo adapterInfo;
    /**
     * Completed with the register-success properties, or failed by a bad reply, a close or an
     * error. Once the future is completed, later complete calls on it have no effect.
     */
    private final CompletableFuture<SimpleProperties> authExpected;

    /**
     * Written only by the binary handshake methods, and read by the switch in onBinary to route
     * each frame.
     */
    private AuthenticationState authenticationState;

    AbstractWebSocketEndpoint(
            final UniqueId uniqueId,
            final Signer signer,
            final AdapterInfo adapterInfo,
            final CompletableFuture<SimpleProperties> authenticationExpected
    ) {
        this.uniqueId = uniqueId;
        this.signer = signer;
        this.adapterInfo = adapterInfo;
        this.authenticationState = AuthenticationState.EXPECTING_CHALLENGE;
        this.authExpected = authenticationExpected;
    }

    @Override
    public void onOpen(final WebSocket webSocket) {
        LOG.finer(() -> "onOpen() " + webSocket);
        WebSocket.Listener.super.onOpen(webSocket);

    }

    @Override
    public CompletionStage<?> onText(final WebSocket webSocket, final CharSequence data, final boolean last) {
        LOG.finer(() -> "onText() " + webSocket + " data:" + data);

        // Text that arrives before authentication is not processed, and the socket is closed with
        // a normal-closure code. The default listener result below still requests the next
        // message.
        if (authenticationState != AuthenticationState.AUTHENTICATED) {
            webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "shutdown");
        } else {
            handleOnText(webSocket, data, last);
        }
        return WebSocket.Listener.super.onText(webSocket, data, last);
    }

    abstract void handleOnText(final WebSocket webSocket, final CharSequence data, final boolean last);

    @Override
    public CompletionStage<?> onBinary(final WebSocket webSocket, final ByteBuffer data, final boolean last) {
        // Binary frames carry the handshake, so the state picks the handler. Any state other than
        // the two named ones, including the initial EXPECTING_CHALLENGE, treats the frame as a
        // challenge.
        switch (authenticationState) {
            case AUTHENTICATED:
                handleOnBinary(webSocket, data, last);
                break;
            case EXPECTING_REGISTER_SUCCESS:
                onBinaryRegisterSuccess(webSocket, data, last);
                break;
            default:
                onBinaryAuthentication(webSocket, data, last);
                break;
        }
        return WebSocket.Listener.super.onBinary(webSocket, data, last);
    }

    private void onBinaryRegisterSuccess(final WebSocket webSocket, final ByteBuffer data, final boolean last) {
        LOG.finer(() -> "onBinaryRegisterSuccess() " + webSocket);

        try (ByteBufferBackedInputStream dataStream = new ByteBufferBackedInputStream(data)) {
            SimpleProperties properties = new SimpleProperties();
            // The frame is parsed as properties. A missing message type falls back to UNKNOWN,
            // which fails the comparison below.
            properties.load(dataStream);
            String apiMessageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE.toString(), "UNKNOWN");
            if (ProtocolMessageTypeEnum.RegisterSuccessMessage.name().equals(apiMessageType)) {
                LOG.finer(() -> "successfully registered at messenger:" +
                        properties.getProperty(AdapterPropertiesEnum.MESSENGER_NAME));
                authenticationState = AuthenticationState.AUTHENTICATED;
                authExpected.complete(properties);
            } else {
                throw new IOException("unexpected message type " + apiMessageType);
            }
        } catch (IOException e) {
            // Both a parse failure and a wrong message type fail the future, so
            // waitForAuthentication reports the IOException's message. The state stays
            // EXPECTING_REGISTER_SUCCESS.
            authExpected.completeExceptionally(e);
        }
    }

    private void onBinaryAuthentication(final WebSocket webSocket, final ByteBuffer data, final boolean last) {
        LOG.finer(() -> "onBinaryAuthentication() " + webSocket);
        final ByteBuffer buffer = ByteBuffer.allocate(2_000);
        try {
            byte[] signature = signer.sign(data);
            byte[] encodedPublicKey = uniqueId.getEncodedPublicKey();
            final ProtocolChallengeResponseMessage challengeResponseMessage
                    = ProtocolChallengeResponseMessage.createBuilder()
                    .setAdapterApiVersion("2.0")
                    .setAdapterId(adapterInfo.getId())
                    .setAdapterVersion(adapterInfo.getVersion())
                    .setAdapterProcessingTimeout(adapterInfo.getProcessingTimeout())
                    .setSupportStatusUpdate(adapterInfo.isSupportStatusUpdate())
                    .setSupportErrorNotification(adapterInfo.isSupportErrorNotification())
                    .setSupportInboundMessage(adapterInfo.isSupportInboundMessage())
                    .setSupportArchiving(adapterInfo.isSupportArchiving())
                    .build();
            byte[] challengeResponse = challengeResponseMessage.toWireFormat().getBytes(StandardCharsets.UTF_8);

            // The frame starts with a two-byte length and the signature, followed by a two-byte
            // length and the encoded public key. The UTF-8 challenge-response text comes last with
            // no length prefix, so it runs to the frame's end. With a 256-byte signature and a
            // 294-byte key, the text starts at offset 2 + 256 + 2 + 294 = 554.
            buffer.putShort((short) signature.length);
            buffer.put(signature);
            buffer.putShort((short) encodedPublicKey.length);
            buffer.put(encodedPublicKey);
            buffer.put(challengeResponse);
            // flip sets the limit to the bytes written and the position to zero, so sendBinary
            // sends exactly the frame and not the unused rest of the 2,000-byte buffer.
            buffer.flip();
            // The state changes before sending so that the server's reply, which may arrive at
            // once, is routed to onBinaryRegisterSuccess.
            authenticationState = AuthenticationState.EXPECTING_REGISTER_SUCCESS;
            webSocket.sendBinary(buffer, true);
        } catch (GeneralSecurityException e) {
            LOG.severe(() -> "could not sign challenge. " + e);
            webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "could not sign challenge");
        }
    }

    abstract void handleOnBinary(final WebSocket webSocket, final ByteBuffer data, final boolean last);

    @Override
    public CompletionStage<?> onClose(final WebSocket webSocket, final int statusCode, final String reason) {
        LOG.finer(() -> "onClose() " + webSocket + " status:" + statusCode + " reason:" + reason);
        // After a successful handshake this call has no effect on the completed future. Before
        // that, it wakes waitForAuthentication with this close's reason and status code.
        authExpected.completeExceptionally(new ConnectionException(reason + " (" + statusCode + ")", null));
        handleOnClose(webSocket, statusCode, reason);
        return WebSocket.Listener.super.onClose(webSocket, statusCode, reason);
    }

    abstract void handleOnClose(final WebSocket webSocket, final int statusCode, final String reason);

    @Override
    public void onError(final WebSocket webSocket, final Throwable error) {
        LOG.log(Level.SEVERE, "onError() " + webSocket, error);
        WebSocket.Listener.super.onError(webSocket, error);
        // Errors go through onClose, so the future fails and subclasses see one shutdown path. The
        // call reports NORMAL_CLOSURE and uses the error's text as the reason.
        onClose(webSocket, WebSocket.NORMAL_CLOSURE, error.toString());
    }

    public void waitForAuthentication() throws ConnectionException {
        try {
            // Blocks for at most five seconds. The returned properties are not used here, only
            // success or failure.
            authExpected.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new ConnectionException("could not register at Messenger", e);
        } catch (ExecutionException e) {
            // A ConnectionException from onClose is rethrown unchanged. Other causes, such as the
            // IOException from a bad register reply, are wrapped with their message.
            if (e.getCause() instanceof ConnectionException) {
                throw (ConnectionException) e.getCause();
            } else {
                throw new ConnectionException(e.getCause().getMessage(), e.getCause());
            }
        } catch (TimeoutException e) {
            throw new ConnectionException("timeout while registering at Messenger", e);
        }
    }

    AuthenticationState getAuthenticationState() {
        return this.authenticationState;
    }
}
