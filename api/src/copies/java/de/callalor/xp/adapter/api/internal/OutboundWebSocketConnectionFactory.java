package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.ConnectionException;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.internal.security.Signer;
import de.callalor.xp.adapter.api.internal.security.UniqueId;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.WebSocket;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.logging.Logger;

/**
 * Provides means to create specific {@link WebSocketConnection WebSocketConnections}.
 */
public class OutboundWebSocketConnectionFactory implements WebSocketConnectionFactory {

  private static final Logger LOG = Logger.getLogger(OutboundWebSocketConnectionFactory.class.getName());
  private final UniqueId uniqueId;
  private final Signer signer;
  private final AdapterInfo adapterInfo;
  private final HttpClient httpClient;
  private final String hostname;
  private final int port;

  /**
   * Creates a new {@link OutboundWebSocketConnectionFactory} instance.
   *
   * @param httpClient              The HttpClient for connection handling.
   * @param hostname               The adapter management hostname.
   * @param port          The adapter management port for the outbound messages.
   * @param uniqueId           Ensures that the same instance is not executed twice.
   * @param signer        Used for request signing.
   * @param adapterInfo   Adapter meta information.
   */
  OutboundWebSocketConnectionFactory(
      final HttpClient httpClient,
      final String hostname,
      final int port,
      final UniqueId uniqueId,
      final Signer signer,
      final AdapterInfo adapterInfo) {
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
    // Created first because buildAsync takes the endpoint as the socket listener. The connection
    // later uses the same endpoint for expectResponse.
    OutboundWebSocketEndpoint outboundWebSocketEndpoint =
        new OutboundWebSocketEndpoint(uniqueId, signer, adapterInfo, listener);
    WebSocket outWebSocket = initOutbound(outboundWebSocketEndpoint);
    return new OutboundWebSocketConnection(outWebSocket, outboundWebSocketEndpoint);
  }

  private WebSocket initOutbound(final OutboundWebSocketEndpoint outboundWebSocketEndpoint)
      throws URISyntaxException, ConnectionException {
    URI outboundUri = new URI("wss", null, hostname, port, "/outbound", null, null);
    CompletableFuture<WebSocket> future = httpClient
        .newWebSocketBuilder()
        .header("User-Agent", "CALLALOR XP Adapter API")
        .connectTimeout(Duration.ofSeconds(10))
        .buildAsync(outboundUri, outboundWebSocketEndpoint);
    LOG.fine(() -> "Waiting for websocket connect to " + outboundUri);
    WebSocket webSocket;
    try {
      // Blocks until the handshake ends. Failures arrive wrapped in CompletionException and are
      // unwrapped to their cause.
      webSocket = future.join();
    } catch (CompletionException e) {
      Exception rootCause = findRootCause(e);
      throw new ConnectionException("Could not establish connection: " + rootCause.getMessage(), rootCause);
    }
    LOG.fine(() -> "Waiting for authentication on " + webSocket);
    // The connection is handed out only after waitForAuthentication returns.
    outboundWebSocketEndpoint.waitForAuthentication();
    return webSocket;
  }

  /**
   * Returns the last Exception in the cause chain. A non-Exception cause stops the walk, and a
   * causeless exception is returned itself.
   */
  private Exception findRootCause(final Exception e) {
    if (e.getCause() instanceof Exception) {
      return findRootCause((Exception) e.getCause());
    } else {
      return e;
    }
  }
}
