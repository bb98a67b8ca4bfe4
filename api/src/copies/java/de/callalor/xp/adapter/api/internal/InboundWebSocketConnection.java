/*
 * Holds an open WebSocket with its inbound endpoint; closing sends a normal-closure frame with
 * reason "shutdown" to the peer.
 */
package de.callalor.xp.adapter.api.internal;

import java.net.http.WebSocket;

public class InboundWebSocketConnection implements WebSocketConnection {
    private final WebSocket                  webSocket;
    private final InboundWebSocketEndpoint   inboundWebSocketEndpoint;

    InboundWebSocketConnection(final WebSocket webSocket, final InboundWebSocketEndpoint inboundWebSocketEndpoint) {
        this.webSocket = webSocket;
        this.inboundWebSocketEndpoint = inboundWebSocketEndpoint;
    }

    @Override
    public WebSocket getWebSocket() {
        return webSocket;
    }

    @Override
    public void close() {
        // This only starts the close handshake; input stays open until the peer answers with its
        // own close.
        webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "shutdown");
    }
}
