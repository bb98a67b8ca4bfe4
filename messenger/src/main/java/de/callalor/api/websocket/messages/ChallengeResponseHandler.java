/*
 * Completes the adapter handshake on a WebSocket. It parses a binary challenge response, checks
 * the adapter's signature over the challenge bytes with the public key the adapter sent, reads the
 * adapter's properties, registers the session with the adapter gateway and replies with a
 * register-success message. The instance identifier comes from a hash of the public key, so the
 * same key always yields the same identifier. Each of the four caught exception kinds closes the
 * session with its own close code and is then rethrown, so the caller gets both a closed socket
 * and the exception.
 */
package de.callalor.api.websocket.messages;

import de.callalor.api.AdapterGateway;
import de.callalor.api.WebSocketAdapterInfo;
import de.callalor.api.websocket.AbstractEndpoint;
import de.callalor.api.websocket.ApiCloseCodes;
import de.callalor.api.websocket.ErrorNotificationFactory;
import de.callalor.api.websocket.MessageDigestFactory;
import de.callalor.api.websocket.OutboundMessageStatusUpdateFactory;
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

import jakarta.websocket.CloseReason;
import jakarta.websocket.Session;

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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChallengeResponseHandler {

  private static final Logger LOG = LogManager.getLogger("Messenger.ChallengeResponseHandler");

  private final OutboundMessageStatusUpdateFactory outboundMessageStatusUpdateFactory;
  private final ErrorNotificationFactory errorNotificationFactory;
  private final AdapterGateway adapterGateway;
  private final SignatureVerifier signatureVerifier;
  private final MessageDigestFactory messageDigestFactory;

  /**
   * Used only to supply the default processing timeout when the adapter sends none.
   */
  private final IServerConfigBean serverConfig;

  public ChallengeResponseHandler(
      final OutboundMessageStatusUpdateFactory outboundMessageStatusUpdateFactory,
      final ErrorNotificationFactory errorNotificationFactory,
      final AdapterGateway adapterGateway,
      final SignatureVerifier signatureVerifier,
      final MessageDigestFactory messageDigestFactory,
      final IServerConfigBean serverConfig) {
    // The two factories are stored without a null check, unlike the other four dependencies; they
    // are only handed on to the WebSocketConnection.
    this.outboundMessageStatusUpdateFactory = outboundMessageStatusUpdateFactory;
    this.errorNotificationFactory = errorNotificationFactory;
    this.adapterGateway = Objects.requireNonNull(adapterGateway, "adapterGateway cannot be null");
    this.signatureVerifier = Objects.requireNonNull(signatureVerifier, "signatureVerifier cannot be null");
    this.messageDigestFactory = Objects.requireNonNull(messageDigestFactory, "messageDigestFactory cannot be null");
    this.serverConfig = Objects.requireNonNull(serverConfig, "serverConfig cannot be null");
  }

  /**
   * partialMessage must hold the whole response: a big-endian unsigned 16-bit signature length,
   * the signature, a 16-bit public key length, the key, then a properties block. challengeBytes
   * are the bytes the signature is checked against. Returns the gateway's adapter info, and only
   * after the success reply has been sent.
   */
  public WebSocketAdapterInfo handleMessage(
      final byte[] partialMessage,
      final byte[] challengeBytes,
      final Session session,
      final AbstractEndpoint endpoint)
      throws AdapterException, IOException, GeneralSecurityException {
    LOG.trace("processing challenge response message");

    try (ByteArrayInputStream dataStream = new ByteArrayInputStream(partialMessage);
        DataInputStream dataInputStream = new DataInputStream(dataStream)) {
      // Each length can be 0 to 65535. If the payload is shorter than a declared length, readFully
      // throws EOFException, an IOException, so the session closes with INTERNAL_ERROR.
      final int signatureLength = dataInputStream.readUnsignedShort();
      byte[] signature = new byte[signatureLength];
      dataInputStream.readFully(signature);
      int publicKeyLength = dataInputStream.readUnsignedShort();
      byte[] publicKey = new byte[publicKeyLength];
      dataInputStream.readFully(publicKey);

      // The signature is checked before any property is read, so registration is reached only with
      // a verified key. A false result becomes an AUTHENTICATION_FAILED close below.
      boolean validSignature = signatureVerifier.verify(challengeBytes, signature, publicKey);
      if (!validSignature) {
        throw new GeneralSecurityException("signature is invalid");
      }

      SimpleProperties properties = new SimpleProperties();
      // The properties are read from the bytes that follow the public key.
      properties.load(dataInputStream);

      String apiMessageType =
          properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE, "UNKNOWN");
      // A missing type defaults to UNKNOWN, which fails this check and closes the session with
      // PROTOCOL_ERROR.
      if (!"ChallengeResponseMessage".equals(apiMessageType)) {
        throw new AdapterException("unexpected message type " + apiMessageType);
      }

      // These three are read without defaults; only adapterId is passed to the gateway, and the
      // other two are only logged.
      String adapterId = properties.getProperty(AdapterPropertiesEnum.ADAPTER_ID);
      String adapterVersion = properties.getProperty(AdapterPropertiesEnum.ADAPTER_VERSION);
      String adapterApiVersion = properties.getProperty(AdapterPropertiesEnum.API_VERSION);

      String instanceId = calculateInstanceId(publicKey);

      // Without the property, the server's adapter interface timeout applies. A non-numeric value
      // throws NumberFormatException, which closes with PROTOCOL_ERROR.
      int processingTimeout = Integer.parseInt(
          properties.getProperty(AdapterPropertiesEnum.ADAPTER_PROCESSING_TIMEOUT, String.valueOf(serverConfig.getAdapterInterfaceTimeout()))
      );

      // Boolean.parseBoolean is true only for "true" in any letter case, so a value such as "yes"
      // turns a feature off. When a property is absent, status updates and inbound messages
      // default to on, and error notifications and archive default to off.
      boolean adapterSupportsStatusUpdate = Boolean.parseBoolean(
          properties.getProperty(AdapterPropertiesEnum.ADAPTER_SUPPORTS_STATUS_UPDATE, "true"));

      boolean adapterSupportsErrorNotification = Boolean.parseBoolean(
          properties.getProperty(AdapterPropertiesEnum.ADAPTER_SUPPORTS_ERROR_NOTIFICATION, "false"));

      boolean adapterSupportsInboundMessage = Boolean.parseBoolean(
              properties.getProperty(AdapterPropertiesEnum.ADAPTER_SUPPORTS_INBOUND_MESSAGE, "true"));

      boolean adapterSupportsArchive = Boolean.parseBoolean(
              properties.getProperty(AdapterPropertiesEnum.ADAPTER_SUPPORTS_ARCHIVE, "false"));

      final WebSocketConnection webSocketConnection =
          new WebSocketConnection(outboundMessageStatusUpdateFactory, errorNotificationFactory,session, endpoint, processingTimeout);

      // Registration happens before the success reply is sent, so a send failure below happens
      // after the gateway already holds the session.
      WebSocketAdapterInfo adapterInfo = adapterGateway
          .registerAdapterSession(
              adapterId,
              instanceId,
              webSocketConnection,
              adapterSupportsStatusUpdate,
              adapterSupportsErrorNotification,
              adapterSupportsInboundMessage,
              adapterSupportsArchive);

      LOG.info("successfully registered adapter {}, version {}, instanceId {}, apiVersion {}",
          adapterId, adapterVersion, instanceId, adapterApiVersion);

      // Advertises a fixed API version of 2.0.0 and the messenger version from Constants.
      ApiMetaData apiMetaData = ApiMetaDataImpl.newBuilder()
          .setAdapterApiVersion(new AdapterApiVersionImpl("2.0.0"))
          .setMessengerName(new MessengerNameImpl("myMessenger"))
          .setMessengerVersion(new MessengerVersionImpl(Constants.getXP_VERSION()))
          .build();
      ProtocolRegisterSuccessMessage registerSuccessMessage =
          ProtocolRegisterSuccessMessage.createBuilder()
              .setApiMetaData(apiMetaData)
              .build();
      // The reply is the wire-format text encoded as UTF-8 but sent as a binary frame.
      session
          .getBasicRemote()
          .sendBinary(
              ByteBuffer.wrap(
                  registerSuccessMessage.toWireFormat().getBytes(StandardCharsets.UTF_8)));
      LOG.trace("sent register success message to adapter");
      return adapterInfo;
    } catch (AdapterException e) {
      // AdapterException and NumberFormatException texts go through limitReasonPhrase; the
      // IOException and GeneralSecurityException branches pass e.toString() as it is.
      session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.PROTOCOL_ERROR),
          limitReasonPhrase(e.toString())));
      throw e;
    } catch (IOException e) {
      session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.INTERNAL_ERROR),
          e.toString()));
      throw e;
    } catch (GeneralSecurityException e) {
      // Besides a bad signature, this also catches NoSuchAlgorithmException from
      // calculateInstanceId, because it is a GeneralSecurityException subclass.
      session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.AUTHENTICATION_FAILED),
          e.toString()));
      throw e;
    } catch (NumberFormatException e) {
      session.close(new CloseReason(new ApiCloseCodes(WebSocketCloseCode.PROTOCOL_ERROR),
          limitReasonPhrase(e.toString())));
      throw e;
    }
  }

  /** A close reason holds at most 123 UTF-8 bytes, else CloseReason throws; longer text is cut. */
  private static String limitReasonPhrase(final String reasonPhrase) {
    // Cutting to 123 chars is enough for ASCII. For multi-byte text the loop drops one char at a
    // time: 123 copies of a 2-byte char give 246 bytes, and the loop stops at 61 chars, which is
    // 122 bytes.
    String phrase = reasonPhrase.substring(0, Math.min(reasonPhrase.length(), 123));
    while (phrase.getBytes(StandardCharsets.UTF_8).length > 123) {
      phrase = phrase.substring(0, phrase.length() - 1);
    }
    return phrase;
  }

  /** Create an instance identifier for a given pubkey. */
  private String calculateInstanceId(final byte[] publicKey) throws NoSuchAlgorithmException {
    // The MD5 digest is 16 bytes, which URL-safe Base64 without padding turns into 22 characters,
    // added after a fixed prefix.
    MessageDigest messageDigest = messageDigestFactory.createMD5MessageDigest();
    byte[] hash = messageDigest.digest(publicKey);
    return "wss://hash/" + Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
  }
}
