/*
 * Opens the client side of the inbound channel. create builds an InboundWebSocketEndpoint from the
 * stored handlers, security objects and the caller's close listener. initInbound connects a secure
 * WebSocket to /inbound on the configured host and port, with that endpoint as its listener. The
 * connected socket and the endpoint are then wrapped together in an InboundWebSocketConnection.
 * Connect failures surface as ConnectionException carrying the innermost cause. Each create call
 * yields a new endpoint and socket, while the handlers, HttpClient and security objects are shared
 * across calls.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.AdapterStatusRequestHandler;
import de.callalor.xp.adapter.api.ConnectionException;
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

public class InboundWebSocketConnectionFactory implements WebSocketConnectionFactory {
    private static final Logger LOG = Logger.getLogger(InboundWebSocketConnectionFactory.class.getName());
    private final Path inboundWorkFolder;
    private final MessageHandler messageHandler;
    private final OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler;
    private final AdapterStatusRequestHandler adapterStatusRequestHandler;
    private final UniqueId uniqueId;
    private final Signer signer;
    private final AdapterInfo adapterInfo;
    private final HttpClient httpClient;
    private final String hostname;
    private final int port;

    /**
     * Every argument is stored as is and reused for each connection this factory creates.
     */
    InboundWebSocketConnectionFactory(Path inboundWorkFolder, MessageHandler messageHandler, OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler,
                                      AdapterStatusRequestHandler adapterStatusRequestHandler, HttpClient httpClient, String hostname, int port,
                                      UniqueId uniqueId, Signer signer, AdapterInfo adapterInfo) {
        this.inboundWorkFolder = inboundWorkFolder;
        this.messageHandler = messageHandler;
        this.outboundMessageStatusUpdateHandler = outboundMessageStatusUpdateHandler;
        this.adapterStatusRequestHandler = adapterStatusRequestHandler;
        this.httpClient = httpClient;
        this.hostname = hostname;
        this.port = port;
        this.uniqueId = uniqueId;
        this.signer = signer;
        this.adapterInfo = adapterInfo;
    }

    @Override
    public WebSocketConnection create(OnCloseListener onCloseListener) throws ConnectionException, URISyntaxException {
        // A new endpoint per connection keeps its frame buffer and close listener apart from those
        // of any earlier connection.
        InboundWebSocketEndpoint inboundWebSocketEndpoint =
                    new InboundWebSocketEndpoint(inboundWorkFolder, messageHandler, outboundMessageStatusUpdateHandler,
                                                adapterStatusRequestHandler, uniqueId, signer, adapterInfo, onCloseListener);
        WebSocket inWebSocket = initInbound(inboundWebSocketEndpoint);
        return new InboundWebSocketConnection(inWebSocket, inboundWebSocketEndpoint);
    }

    private WebSocket initInbound(InboundWebSocketEndpoint inboundWebSocketEndpoint) throws URISyntaxException, ConnectionException {
        URI outboundUri = new URI("wss", null, hostname, port, "/inbound", null, null);

        // buildAsync starts the handshake without blocking, and the 10 second connect timeout
        // makes a stalled handshake fail the future rather than hang the join below.
        CompletableFuture<WebSocket> future = httpClient.newWebSocketBuilder()
                .header("User-Agent", "CALLALOR XP Adapter API")
                .connectTimeout(Duration.ofSeconds(10))
                .buildAsync(outboundUri, inboundWebSocketEndpoint);
        LOG.fine(() -> "Waiting for websocket connect to " + outboundUri);
        WebSocket webSocket;
        try {
            webSocket = future.join();
        } catch (CompletionException e) {
            Exception cause = findRootCause(e);
            throw new ConnectionException("Could not establish connection: " + cause.getMessage(), cause);
        }
        LOG.fine(() -> "Waiting for authentication on " + webSocket);
        // The socket is handed out only after the endpoint's waitForAuthentication has returned.
        inboundWebSocketEndpoint.waitForAuthentication();
        return webSocket;
    }

    /**
     * Follows getCause for as long as it is an Exception: a CompletionException wrapping an
     * IOException that wraps a ConnectException returns the ConnectException. A cause that is an
     * Error, or no cause at all, stops the walk at the current exception.
     */
    private Exception findRootCause(Exception e) {
        if (e.getCause() instanceof Exception) {
            return findRootCause((Exception) e.getCause());
        }
        return e;
    }
}
