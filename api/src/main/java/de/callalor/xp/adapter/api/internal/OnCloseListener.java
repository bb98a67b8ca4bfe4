/*
 * Callback that tells its owner a WebSocket has been closed.
 */
package de.callalor.xp.adapter.api.internal;

import java.net.http.WebSocket;

@FunctionalInterface
public interface OnCloseListener {
    void onClose(WebSocket webSocket);
}
