/*
 * Opens the client side of the outbound channel. create builds an OutboundWebSocketEndpoint from
 * the security objects and the caller's close listener, and initOutbound connects a secure
 * WebSocket to /outbound on the configured host and port. Both are then wrapped in an
 * OutboundWebSocketConnection used for sending. A connection is returned only after the connect
 * has completed and the endpoint's waitForAuthentication has returned. Connect failures become
 * ConnectionException with the innermost cause.
 */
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

public class OutboundWebSocketConnectionFactory implements WebSocketConnectionFactory {
    private static final Logger LOG = Logger.getLogger(OutboundWebSocketConnectionFactory.class.getName());
    private final UniqueId uniqueId;
    private final Signer signer;
    private final AdapterInfo adapterInfo;
    private final HttpClient httpClient;
    private final String hostname;
    private final int port;

    OutboundWebSocketConnectionFactory(HttpClient httpClient, String hostname, int port, UniqueId uniqueId, Signer signer, AdapterInfo adapterInfo) {
        this.httpClient = httpClient;
        this.hostname = hostname;
        this.port = port;
        this.uniqueId = uniqueId;
        this.signer = signer;
        this.adapterInfo = adapterInfo;
    }

    @Override
    public WebSocketConnection create(OnCloseListener onCloseListener) throws ConnectionException, URISyntaxException {

        // Each connection gets its own endpoint, so its pending response future is never shared
        // with another connection.
        OutboundWebSocketEndpoint outboundWebSocketEndpoint = new OutboundWebSocketEndpoint(uniqueId, signer, adapterInfo, onCloseListener);
        WebSocket outWebSocket = initOutbound(outboundWebSocketEndpoint);
        return new OutboundWebSocketConnection(outWebSocket, outboundWebSocketEndpoint);
    }

    private WebSocket initOutbound(OutboundWebSocketEndpoint outboundWebSocketEndpoint) throws URISyntaxException, ConnectionException {
        URI outboundUri = new URI("wss", null, hostname, port, "/outbound", null, null);

        CompletableFuture<WebSocket> future = httpClient.newWebSocketBuilder()
                .header("User-Agent", "CALLALOR XP Adapter API")
                .connectTimeout(Duration.ofSeconds(10))
                .buildAsync(outboundUri, outboundWebSocketEndpoint);
        LOG.fine(() -> "Waiting for websocket connect to " + outboundUri);
        WebSocket webSocket;
        try {
            webSocket = future.join();
        } catch (CompletionException e) {
            // The message of the innermost cause names the real failure instead of the
            // CompletionException wrapper.
            Exception rootCause = findRootCause(e);
            throw new ConnectionException("Could not establish connection: " + rootCause.getMessage(), rootCause);
        }
        LOG.fine(() -> "Waiting for authentication on " + webSocket);
        outboundWebSocketEndpoint.waitForAuthentication();
        return webSocket;
    }

    /**
     * Returns the deepest Exception in the cause chain; a cause that is an Error stops the walk
     * one level earlier.
     */
    private Exception findRootCause(Exception e) {
        if (e.getCause() instanceof Exception) {
            return findRootCause((Exception) e.getCause());
        }
        return e;
    }
}
