/*
 * Runs a challenge-response handshake on a WebSocket before handing traffic to subclasses. In any
 * state except the two later ones, a binary frame counts as a challenge. The endpoint signs it and
 * replies with the signature, its public key and the adapter details, then waits for the
 * register-success reply. A binary RegisterSuccessMessage then marks the endpoint authenticated
 * and completes the shared future with the reply's properties. From then on, text and binary
 * frames go to the abstract handlers. A close or an error fails the future, and
 * waitForAuthentication blocks on it for up to five seconds.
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
    private final static Logger LOG = Logger.getLogger(AbstractWebSocketEndpoint.class.getName());
    private static final AtomicLong COUNTER = new AtomicLong(0);

    /**
     * public key for this api-instance
     */
    private final UniqueId uniqueId;
    /**
     * signs the challenge of the messenger.
     */
    private final Signer signer;

    private final AdapterInfo adapterInfo;

    /**
     * Supplied by the creator and completed once: with the register-success properties, or
     * exceptionally on a wrong reply type, a close or an error.
     */
    private final CompletableFuture<SimpleProperties> authExpected;
    /**
     * Moves from EXPECTING_CHALLENGE to EXPECTING_REGISTER_SUCCESS to AUTHENTICATED and decides
     * where onText and onBinary route each frame.
     */
    private AuthenticationState authenticationState;

    AbstractWebSocketEndpoint(UniqueId uniqueId, Signer signer, AdapterInfo adapterInfo, CompletableFuture<SimpleProperties> authenticationExpected) {
        this.uniqueId = uniqueId;
        this.signer = signer;
        this.adapterInfo = adapterInfo;
        this.authenticationState = AuthenticationState.EXPECTING_CHALLENGE;
        this.authExpected = authenticationExpected;
    }

    @Override
    public void onOpen(WebSocket webSocket) {
        LOG.finer(() -> "onOpen() " + webSocket);
        WebSocket.Listener.super.onOpen(webSocket);
    }

    @Override
    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
        LOG.finer(() -> "onText() " + webSocket + " data:" + data);

        // Text before authentication is not passed on; the connection is closed with a
        // normal-closure status instead.
        if (authenticationState != AuthenticationState.AUTHENTICATED) {
            webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "shutdown");
        } else {
            handleOnText(webSocket, data, last);
        }

        // The listener default requests one more message, so frames keep arriving whichever branch
        // ran.
        return WebSocket.Listener.super.onText(webSocket, data, last);
    }

    abstract void handleOnText(WebSocket webSocket, CharSequence data, boolean last);

    @Override
    public CompletionStage<?> onBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
        switch (authenticationState) {
            case AUTHENTICATED:
                handleOnBinary(webSocket, data, last);
                break;
            case EXPECTING_REGISTER_SUCCESS:
                onBinaryRegisterSuccess(webSocket, data, last);
                break;
            default:
                onBinaryAuthentication(webSocket, data, last);
        }
        return WebSocket.Listener.super.onBinary(webSocket, data, last);
    }

    /**
     * Reads the frame as properties. A missing message-type key defaults to UNKNOWN, and any type
     * other than RegisterSuccessMessage fails the future with an IOException while the state stays
     * unchanged.
     */
    private void onBinaryRegisterSuccess(WebSocket webSocket, ByteBuffer data, boolean last) {
        LOG.finer(() -> "onBinaryRegisterSuccess() " + webSocket);

        try (ByteBufferBackedInputStream dataStream = new ByteBufferBackedInputStream(data)) {
            SimpleProperties properties = new SimpleProperties();
            properties.load(dataStream);

            String apiMessageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE.toString(), "UNKNOWN");
            if (!ProtocolMessageTypeEnum.RegisterSuccessMessage.name().equals(apiMessageType)) {
                throw new IOException("unexpected message type " + apiMessageType);
            }

            LOG.finer(() -> "successfully registered at messenger:" + properties.getProperty(AdapterPropertiesEnum.MESSENGER_NAME));
            // Set before completing the future, so a caller released by waitForAuthentication
            // already sees AUTHENTICATED from getAuthenticationState.
            authenticationState = AuthenticationState.AUTHENTICATED;
            authExpected.complete(properties);
        } catch (IOException e) {
            authExpected.completeExceptionally(e);
        }
    }

    private void onBinaryAuthentication(WebSocket webSocket, ByteBuffer data, boolean last) {
        LOG.finer(() -> "onBinaryAuthentication() " + webSocket);
        // The two 2-byte length prefixes plus signature, key and response must all fit in these
        // 2000 bytes.
        final ByteBuffer buffer = ByteBuffer.allocate(2000);

        try {
            // The whole challenge frame, as received, is what gets signed.
            final byte[] signature = signer.sign(data);
            final byte[] encodedPublicKey = uniqueId.getEncodedPublicKey();

            final ProtocolChallengeResponseMessage challengeResponseMessage = ProtocolChallengeResponseMessage.createBuilder()
                    .setAdapterApiVersion("2.0")
                    .setAdapterId(adapterInfo.getId())
                    .setAdapterVersion(adapterInfo.getVersion())
                    .setAdapterProcessingTimeout(adapterInfo.getProcessingTimeout())
                    .setSupportStatusUpdate(adapterInfo.isSupportStatusUpdate())
                    .setSupportErrorNotification(adapterInfo.isSupportErrorNotification())
                    .build();
            final byte[] challengeResponse = challengeResponseMessage.toWireFormat().getBytes(StandardCharsets.UTF_8);

            // signature and public key are each prefixed with their length, followed by the response message
            buffer.putShort((short) signature.length);
            buffer.put(signature);
            buffer.putShort((short) encodedPublicKey.length);
            buffer.put(encodedPublicKey);
            // The response carries no length prefix; the receiver takes it as the rest of the
            // frame after the key.
            buffer.put(challengeResponse);
            // Flip sets the limit to the bytes written and rewinds to position 0, so only the
            // filled part is sent.
            buffer.flip();

            // Changed before sending so the messenger's reply, whenever it arrives, is routed to
            // onBinaryRegisterSuccess.
            authenticationState = AuthenticationState.EXPECTING_REGISTER_SUCCESS;
            webSocket.sendBinary(buffer, true);
        } catch (GeneralSecurityException e) {
            LOG.severe(() -> "could not sign challenge. " + e);
            webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "could not sign challenge");
        }
    }

    abstract void handleOnBinary(WebSocket webSocket, ByteBuffer data, boolean last);

    @Override
    public CompletionStage<?> onClose(WebSocket webSocket, int statusCode, String reason) {
        LOG.finer(() -> "onClose() " + webSocket + " status:" + statusCode + " reason:" + reason);
        // Fails the authentication future on every close. After a successful register this has no
        // effect, because a completed future ignores completeExceptionally.
        authExpected.completeExceptionally(new ConnectionException(reason + " (" + statusCode + ")", null));
        handleOnClose(webSocket, statusCode, reason);
        return WebSocket.Listener.super.onClose(webSocket, statusCode, reason);
    }

    abstract void handleOnClose(WebSocket webSocket, int statusCode, String reason);

    @Override
    public void onError(WebSocket webSocket, Throwable error) {
        LOG.log(Level.SEVERE, "onError() " + webSocket, error);
        WebSocket.Listener.super.onError(webSocket, error);
        // An error is handled as a close with status 1000 and the error text as reason, so a
        // waiting caller gets a ConnectionException.
        onClose(webSocket, 1000, error.toString());
    }

    /**
     * Blocks up to 5 seconds. A ConnectionException cause, such as the one from onClose, is
     * rethrown as is; any other cause, such as the IOException for a wrong reply type, is wrapped
     * with its message.
     */
    public void waitForAuthentication() throws ConnectionException {
        try {
            authExpected.get(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get cleared before converting to
            // ConnectionException.
            Thread.currentThread().interrupt();
            throw new ConnectionException("could not register at Messenger", e);
        } catch (ExecutionException e) {
            if(e.getCause() instanceof ConnectionException) {
                throw (ConnectionException) e.getCause();
            }  else {
                throw new ConnectionException(e.getCause().getMessage(), e.getCause());
            }
        } catch (TimeoutException e) {
            throw new ConnectionException("timeout while registering at Messenger", e);
        }
    }

    AuthenticationState getAuthenticationState() {
        return authenticationState;
    }
}
