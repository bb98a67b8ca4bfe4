package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.AdapterStatusRequestHandler;
import de.callalor.xp.adapter.api.ConnectionException;
import de.callalor.xp.adapter.api.ErrorNotificationHandler;
import de.callalor.xp.adapter.api.MessageHandler;
import de.callalor.xp.adapter.api.OutboundMessageStatusUpdateHandler;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.internal.security.Signer;
import de.callalor.xp.adapter.api.internal.security.UniqueId;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.nio.file.Path;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.logging.Logger;

/**
 * Provides means to create specific {@link WebSocketConnection WebSocketConnections}.
 */
public class InboundWebSocketConnectionFactory implements WebSocketConnectionFactory {

  private static final Logger LOG = Logger.getLogger(InboundWebSocketConnectionFactory.class.getName());
  private final Path inboundWorkFolder;
  private final MessageHandler messageHandler;
  private final OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler;
  private final ErrorNotificationHandler errorNotificationHandler;
  private final AdapterStatusRequestHandler adapterStatusRequestHandler;
  private final UniqueId uniqueId;
  private final Signer signer;
  private final AdapterInfo adapterInfo;
  private final HttpClient httpClient;
  private final String hostname;
  private final int port;

  /**
   * Creates a new {@link InboundWebSocketConnectionFactory} instance.
   *
   * @param inboundWorkFolder              Work folder for inbound messages.
   * @param messageHandler                 Handler for inbound messages.
   * @param errorNotificationHandler       The error notification handler to be used.
   * @param adapterStatusRequestHandler    The adapter status request handler to be used.
   * @param outboundMessageStatusUpdateHandler The outbound message status update handler to be used.
   * @param httpClient              The HttpClient for connection handling.
   * @param hostname               The adapter management hostname.
   * @param port          The adapter management port for the inbound messages.
   * @param uniqueId           Ensures that the same instance is not executed twice.
   * @param signer        Used for request signing.
   * @param adapterInfo   Adapter meta information.
   */
  InboundWebSocketConnectionFactory(
      final Path inboundWorkFolder,
      final MessageHandler messageHandler,
      final OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler,
      final ErrorNotificationHandler errorNotificationHandler,
      final AdapterStatusRequestHandler adapterStatusRequestHandler,
      final HttpClient httpClient,
      final String hostname,
      final int port,
      final UniqueId uniqueId,
      final Signer signer,
      final AdapterInfo adapterInfo) {

    this.inboundWorkFolder = inboundWorkFolder;
    this.messageHandler = messageHandler;
    this.outboundMessageStatusUpdateHandler = outboundMessageStatusUpdateHandler;
    this.errorNotificationHandler = errorNotificationHandler;
    this.adapterStatusRequestHandler = adapterStatusRequestHandler;

    this.httpClient = httpClient;
    this.hostname = hostname;
    this.port = port;

    this.uniqueId = uniqueId;
    this.signer = signer;
    this.adapterInfo = adapterInfo;
  }

  /**
   * Creates a new {@link WebSocketConnection}.
   *
   * @param listener The close listener.
   * @return The {@link WebSocketConnection}, never {@code null}.
   * @throws ConnectionException Re-thrown exception that might occur during the connection process.
   * @throws URISyntaxException Re-thrown exception that might occur during the connection process.
   */
  @Override public WebSocketConnection create(final OnCloseListener listener)
      throws ConnectionException, URISyntaxException {
    // The endpoint must exist before the handshake because buildAsync takes it as the socket
    // listener. Each connection gets its own endpoint, which also carries the close listener.
    InboundWebSocketEndpoint inboundWebSocketEndpoint =
        new InboundWebSocketEndpoint(
            inboundWorkFolder,messageHandler, outboundMessageStatusUpdateHandler,
            errorNotificationHandler, adapterStatusRequestHandler, 
            uniqueId, signer, adapterInfo, listener);
    WebSocket inWebSocket = initInbound(inboundWebSocketEndpoint);
    return new InboundWebSocketConnection(inWebSocket, inboundWebSocketEndpoint);
  }

  private WebSocket initInbound(final InboundWebSocketEndpoint inboundWebSocketEndpoint)
      throws URISyntaxException, ConnectionException {
    URI outboundUri = new URI("wss", null, hostname, port, "/inbound", null, null);
    // The handshake has a 10 second connect timeout. When the timeout or any other handshake
    // failure occurs, the future completes exceptionally.
    CompletableFuture<WebSocket> future = httpClient
        .newWebSocketBuilder()
        .header("User-Agent", "CALLALOR XP Adapter API")
        .connectTimeout(Duration.ofSeconds(10))
        .buildAsync(outboundUri, inboundWebSocketEndpoint);
    LOG.fine(() -> "Waiting for websocket connect to " + outboundUri);
    WebSocket webSocket;
    try {
      // join blocks the caller until the handshake ends and wraps any failure in
      // CompletionException. That wrapper is unwrapped so the ConnectionException carries the
      // underlying cause and its message.
      webSocket = future.join();
    } catch (CompletionException e) {
      Exception cause = findRootCause(e);
      throw new ConnectionException("Could not establish connection: " + cause.getMessage(), cause);
    }
    LOG.fine(() -> "Waiting for authentication on " + webSocket);
    // The socket is returned only after waitForAuthentication returns, so callers never receive a
    // connection that is still before that step.
    inboundWebSocketEndpoint.waitForAuthentication();
    return webSocket;
  }

  /**
   * Follows getCause while it is an Exception and returns the last Exception in the chain. A
   * Throwable cause that is not an Exception, such as an Error, stops the walk. An exception
   * without a cause is returned itself.
   */
  private Exception findRootCause(final Exception e) {
    if (e.getCause() instanceof Exception) {
      return findRootCause((Exception) e.getCause());
    } else {
      return e;
    }
  }
}
