/*
 * Wraps the WebSocket of one archive connection behind the WebSocketConnection interface, handing
 * the socket out and ending the connection on request.
 */
package de.callalor.xp.adapter.api.internal;

import java.net.http.WebSocket;

public class ArchiveWebSocketConnection implements WebSocketConnection {

	private final WebSocket webSocket;
	private final ArchiveWebSocketEndpoint archiveWebSocketEndpoint;

	ArchiveWebSocketConnection(final WebSocket webSocket,
			final ArchiveWebSocketEndpoint archiveWebSocketEndpoint) {
		this.webSocket = webSocket;
		this.archiveWebSocketEndpoint = archiveWebSocketEndpoint;
	}

	@Override
	public WebSocket getWebSocket() {
		// Returns the same socket given to the constructor, so callers send frames on it directly.
		return this.webSocket;
	}

	@Override
	public void close() {
		// 1000 is the WebSocket normal-closure status; the returned future is not awaited.
		this.webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "shutdown");
	}
}
