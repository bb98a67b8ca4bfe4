package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.ConnectionException;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.internal.security.Signer;
import de.callalor.xp.adapter.api.internal.security.UniqueId;

import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

/**
 * Listens for incoming streams from the XP server and acts accordingly.
 */
class OutboundWebSocketEndpoint extends AbstractWebSocketEndpoint {

  private static final Logger LOG = Logger.getLogger(OutboundWebSocketEndpoint.class.getName());

  private static final AtomicLong COUNTER = new AtomicLong(0);
  private StringBuilder metaData;

  private int expectedContentLength;
  /**
   * Null until the first expectResponse call. Each call replaces it, so only the most recent
   * request can be completed.
   */
  private CompletableFuture<SimpleProperties> responseExpected;
  private final OnCloseListener listener;

  /**
   * Returns a new {@link OutboundWebSocketEndpoint OutboundWebSocketEndpoint} instance.
   *
   * @param uniqueId The uniqueId instance managing the validity of the instance (-> only valid once).
   * @param signer The signature implementation to calculate keys and validate nonces.
   * @param adapterInfo The adapter information.
   * @param onCloseListener The close event listener.
   */
  OutboundWebSocketEndpoint(
      final UniqueId uniqueId,
      final Signer signer, final AdapterInfo adapterInfo,
      final OnCloseListener onCloseListener) {
    super(uniqueId, signer, adapterInfo, new CompletableFuture<>());
    this.listener = onCloseListener;
    resetMetaData();
  }

  private void resetMetaData() {
    metaData = new StringBuilder();
  }

  @Override
  void handleOnText(final WebSocket webSocket, final CharSequence data, final boolean last) {
    metaData.append(data);
    if (last) {
      SimpleProperties response = new SimpleProperties();
      response.load(metaData.toString());
      if (responseExpected != null) {
        // Every complete text message completes the current future. Completing an already
        // completed future has no effect, so later messages are dropped until the next
        // expectResponse. Text received while no future exists is discarded.
        responseExpected.complete(response);
      }
      resetMetaData();
    }
  }

  @Override
  void handleOnBinary(final WebSocket webSocket, final ByteBuffer data, final boolean last) {
  }

  @Override
  void handleOnClose(final WebSocket webSocket, final int statusCode, final String reason) {
    if (responseExpected != null) {
      // A caller waiting on a reply fails with a ConnectionException such as "shutdown (1000)",
      // which reaches it wrapped in ExecutionException.
      responseExpected.completeExceptionally(
          new ConnectionException(reason + " (" + statusCode + ")", null));
    }
    listener.onClose(webSocket);
  }

  CompletableFuture<SimpleProperties> expectResponse() {
    responseExpected = new CompletableFuture<>();
    return responseExpected;
  }
}
