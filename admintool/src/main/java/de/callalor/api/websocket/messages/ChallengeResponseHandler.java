/*
 * Authenticates an adapter's answer to a challenge and registers its WebSocket session. The binary
 * frame is read as a signature and a public key, and the signature is checked against the given
 * challenge bytes. The remaining bytes are read as properties, and their message type must match.
 * The session is then wrapped in a connection, registered with the gateway under an id hashed from
 * the public key, and answered with a register success message. Each checked failure, and a bad
 * number, closes the session with a matching close code and is rethrown.
 */
package de.callalor.api.websocket.messages;

import de.callalor.api.AdapterGateway;
import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.api.websocket.AbstractEndpoint;
import de.callalor.api.websocket.ApiCloseCodes;
import de.callalor.api.websocket.MessageDigestFactory;
import de.callalor.api.websocket.WebSocketConnection;
import de.callalor.api.websocket.security.SignatureVerifier;
import de.callalor.xp.adapter.api.domainvalues.ApiMetaData;
import de.callalor.xp.adapter.api.domainvalues.internal.AdapterApiVersionImpl;
import de.callalor.xp.adapter.api.domainvalues.internal.ApiMetaDataImpl;
import de.callalor.xp.adapter.api.domainvalues.internal.MessengerNameImpl;
import de.callalor.xp.adapter.api.domainvalues.internal.MessengerVersionImpl;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.internal.WebSocketCloseCode;
import de.callalor.xp.adapter.api.internal.messages.ProtocolRegisterSuccessMessage;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.config.IServerConfigBean;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Objects;

import javax.websocket.CloseReason;
import javax.websocket.Session;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChallengeResponseHandler {
    private static Logger LOG = LoggerFactory.getLogger("Messenger.ChallengeResponseHandler");
    private final AdapterGateway adapterGateway;
    private final SignatureVerifier signatureVerifier;
    private final MessageDigestFactory messageDigestFactory;
    private final IServerConfigBean serverConfig;

   /**
    * A null dependency fails here with NullPointerException, so a handler is never built
    * half-wired.
    */
   public ChallengeResponseHandler(
            AdapterGateway adapterGateway,
            SignatureVerifier signatureVerifier,
            MessageDigestFactory messageDigestFactory,
            IServerConfigBean serverConfig
    ) {
        this.adapterGateway = Objects.requireNonNull(adapterGateway, "adapterGateway cannot be null");
        this.signatureVerifier = Objects.requireNonNull(signatureVerifier, "signatureVerifier cannot be null");
        this.messageDigestFactory = Objects.requireNonNull(messageDigestFactory, "messageDigestFactory cannot be null");
        this.serverConfig = Objects.requireNonNull(serverConfig, "serverConfig cannot be null");
    }

    /**
     * Expected layout: a 2-byte unsigned big-endian length and the signature, a 2-byte length and
     * the public key, then the adapter properties. Each checked failure closes the session with a
     * code chosen by exception type and is then rethrown.
     */
    public WebSocketAdapterInfo handleMessage(
            byte[] partialMessage,
            byte[] challengeBytes,
            Session session,
            AbstractEndpoint endpoint
    ) throws AdapterException, IOException, GeneralSecurityException {
        LOG.trace("processing challenge response message");
        try (
                ByteArrayInputStream dataStream = new ByteArrayInputStream(partialMessage);
                DataInputStream dataInputStream = new DataInputStream(dataStream);
        ) {
            // Two big-endian bytes give 0 to 65535, e.g. 0x01 0x00 gives 256. If the frame ends
            // early, readFully throws EOFException, an IOException, so the session is closed with
            // INTERNAL_ERROR.
            int signatureLength = dataInputStream.readUnsignedShort();
            byte[] signature = new byte[signatureLength];
            dataInputStream.readFully(signature);

            int publicKeyLength = dataInputStream.readUnsignedShort();
            byte[] publicKey = new byte[publicKeyLength];
            dataInputStream.readFully(publicKey);

            // The key comes from the same frame as the signature. Passing proves the sender holds
            // the private key for that key, which is also the key hashed into the instance id
            // below.
            boolean validSignature = signatureVerifier.verify(challengeBytes, signature, publicKey);
            if (!validSignature) {
                throw new GeneralSecurityException("signature is invalid");
            } else {
                SimpleProperties properties = new SimpleProperties();
                // Reads the rest of the frame after the key, so the two length prefixes must be
                // exact or the properties are parsed from the wrong offset.
                properties.load(dataInputStream);
                // A missing type falls back to "UNKNOWN", so it reaches the else branch and fails
                // as a protocol error.
                String apiMessageType = properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE, "UNKNOWN");
                if ("ChallengeResponseMessage".equals(apiMessageType)) {
                    String adapterId = properties.getProperty(AdapterPropertiesEnum.ADAPTER_ID);
                    String adapterVersion = properties.getProperty(AdapterPropertiesEnum.ADAPTER_VERSION);
                    String adapterApiVersion = properties.getProperty(AdapterPropertiesEnum.API_VERSION);
                    // Depends only on the public key, so an adapter that keeps its key gets the
                    // same instance id on every connection.
                    String instanceId = calculateInstanceId(publicKey);
                    // The adapter's own timeout wins over the server's default. A non-numeric
                    // value throws NumberFormatException, which is caught below as a protocol
                    // error.
                    int processingTimeout = Integer.parseInt(properties.getProperty(AdapterPropertiesEnum.ADAPTER_PROCESSING_TIMEOUT, String.valueOf(this.serverConfig.getAdapterInterfaceTimeout())));
                    WebSocketConnection webSocketConnection = new WebSocketConnection(session, endpoint, processingTimeout);

                    // Registration comes before the success message, so if registering throws, the
                    // adapter never receives a success reply.
                    WebSocketAdapterInfo adapterInfo = adapterGateway.registerAdapterSession(adapterId, instanceId, webSocketConnection);
                    LOG.info("successfully registered adapter {}, version {}, instanceId {}, apiVersion {}", adapterId, adapterVersion, instanceId, adapterApiVersion);
                    // The API version and messenger name are fixed strings, and only the messenger
                    // version is read from Constants.
                    ApiMetaData apiMetaData = ApiMetaDataImpl.newBuilder()
                            .setAdapterApiVersion(new AdapterApiVersionImpl("2.0.0"))
                            .setMessengerName(new MessengerNameImpl("myMessenger"))
                            .setMessengerVersion(new MessengerVersionImpl(Constants.getXP_VERSION()))
                            .build();
                    ProtocolRegisterSuccessMessage registerSuccessMessage =
                            ProtocolRegisterSuccessMessage.createBuilder()
                                    .setApiMetaData(apiMetaData)
                                    .build();

                    // The wire format is a string, but it is sent as UTF-8 bytes in a binary
                    // frame, not a text frame.
                    session.getBasicRemote().sendBinary(ByteBuffer.wrap(registerSuccessMessage.toWireFormat().getBytes(StandardCharsets.UTF_8)));
                    LOG.trace("sent register success message to adapter");

                    return adapterInfo;
                } else {
                    throw new AdapterException("unexpected message type " + apiMessageType);
                }
            }
        } catch (AdapterException e) {
            // The message can contain the type text sent by the adapter, so it is cut to fit a
            // close reason.
            session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.PROTOCOL_ERROR), limitReasonPhrase(e.getMessage())));
            throw e;
        } catch (IOException e) {
            session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.INTERNAL_ERROR), e.getMessage()));
            throw e;
        } catch (GeneralSecurityException e) {
            // A failed signature check lands here and closes with AUTHENTICATION_FAILED.
            session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.AUTHENTICATION_FAILED), e.getMessage()));

            throw e;
        } catch (NumberFormatException e) {
            // The message contains the bad timeout text, so it is cut to fit. This is the only
            // unchecked type handled here; other runtime exceptions propagate with the session
            // left open.
            session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.PROTOCOL_ERROR), limitReasonPhrase(e.getMessage())));
            throw e;
        }
    }

    /**
     * A close reason holds at most 123 UTF-8 bytes, else CloseReason throws; longer text is cut.
     */
    private static String limitReasonPhrase(String reasonPhrase) {
        // Cuts to 123 chars first, then drops one char at a time until the UTF-8 length fits.
        // Example: 100 two-byte chars are 200 bytes; the loop stops at 61 chars, which is 122
        // bytes.
        String phrase = reasonPhrase.substring(0, Math.min(reasonPhrase.length(), 123));
        while (phrase.getBytes(StandardCharsets.UTF_8).length > 123) {
            phrase = phrase.substring(0, phrase.length() - 1);
        }
        return phrase;
    }

    /**
     * MD5 gives 16 bytes, which is 22 chars in unpadded URL-safe Base64, so every id is the fixed
     * prefix plus 22 chars.
     */
    private String calculateInstanceId(byte[] publicKey) throws NoSuchAlgorithmException {
        MessageDigest messageDigest = messageDigestFactory.createMD5MessageDigest();

        byte[] hash = messageDigest.digest(publicKey);

        return "wss://hash/" + Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    }
}
