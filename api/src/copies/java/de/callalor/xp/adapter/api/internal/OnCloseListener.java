package de.callalor.xp.adapter.api.internal;

import java.net.http.WebSocket;

/**
 * Notification listener for web socket close events.
 */
public interface OnCloseListener {

  /**
   * Triggered on socket close.
   *
   * @param webSocket The socket.
   */
  void onClose(final WebSocket webSocket);

}
