package de.callalor.xp.adapter.api.internal;

import java.net.http.WebSocket;

/*
 * a single WebSocket connection handled by the WebSocketConnectionPool
 */
public interface WebSocketConnection {

    /**
     * @return the underlying websocket.
     */
    WebSocket getWebSocket();

    /**
     * Closes this websocket connection.
     */
    void close();

}
