package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.ConnectionException;

import java.net.URISyntaxException;

/**
 * Creates connections that report their own closure to the given listener. The pool passes itself
 * so it can drop and replace them.
 */
public interface WebSocketConnectionFactory {
    /**
     * Creates a new {@link WebSocketConnection}.
     * @param onClose the OnCloseListener to add to the new {@link WebSocketConnection}.
     * @return the new {@link WebSocketConnection}.
     * @throws ConnectionException if the connection could not be established.
     * @throws URISyntaxException if any part of the uri could not be parsed.
     */
    WebSocketConnection create(OnCloseListener onClose) throws ConnectionException, URISyntaxException;
}
