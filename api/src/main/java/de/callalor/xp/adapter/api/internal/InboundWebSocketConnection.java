/*
 * Holds an already open WebSocket for the inbound endpoint, exposes it through WebSocketConnection
 * and closes it with a normal-closure frame whose reason is "shutdown".
 */
package de.callalor.xp.adapter.api.internal;

import java.net.http.WebSocket;

public class InboundWebSocketConnection implements WebSocketConnection {

	private final WebSocket webSocket;
	private final InboundWebSocketEndpoint inboundWebSocketEndpoint;

	InboundWebSocketConnection(WebSocket webSocket, InboundWebSocketEndpoint inboundWebSocketEndpoint) {
		this.webSocket = webSocket;
		this.inboundWebSocketEndpoint = inboundWebSocketEndpoint;
	}

	@Override
	public WebSocket getWebSocket() {
		return webSocket;
	}

	@Override
	public void close() {
		webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "shutdown");
	}

}
