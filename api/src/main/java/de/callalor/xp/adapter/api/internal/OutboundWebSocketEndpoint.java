/*
 * Receives replies on the outbound channel and hands each one to whoever last called
 * expectResponse. Text fragments are collected until the last one, then parsed into properties and
 * used to complete the pending future. A close fails that future with a ConnectionException and
 * then notifies the listener.
 */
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

class OutboundWebSocketEndpoint extends AbstractWebSocketEndpoint {
    private static final Logger LOG = Logger.getLogger(OutboundWebSocketEndpoint.class.getName());
    private static final AtomicLong COUNTER = new AtomicLong(0);

    private StringBuilder metaData;
    private int expectedContentLength;
    /**
     * Holds the future of the latest request and is never cleared, so once it has completed, later
     * replies or a close have no effect on it.
     */
    private CompletableFuture<SimpleProperties> responseExpected;
    private final OnCloseListener listener;

    OutboundWebSocketEndpoint(UniqueId uniqueId, Signer signer, AdapterInfo adapterInfo, OnCloseListener onCloseListener) {
        super(uniqueId, signer, adapterInfo, new CompletableFuture<>());
        this.listener = onCloseListener;
        resetMetaData();
    }

    private void resetMetaData() {
       this.metaData = new StringBuilder();
    }

    void handleOnText(WebSocket webSocket, CharSequence data, boolean last) {
        metaData.append(data);
        if (last) {
            SimpleProperties response = new SimpleProperties();
            response.load(metaData.toString());
            // If no request has ever been made, the reply is dropped.
            if (responseExpected != null) {
                responseExpected.complete(response);
            }
            resetMetaData();
        }
    }

    void handleOnBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
        // nothing to do - message responses do not include binary data
    }

    void handleOnClose(WebSocket webSocket, int statusCode, String reason) {
        if (responseExpected != null) {
            // The close reason and status code form the message, for example shutdown (1000).
            responseExpected.completeExceptionally(new ConnectionException(reason + " (" + statusCode + ")", null));
        }
        listener.onClose(webSocket);
    }

    CompletableFuture<SimpleProperties> expectResponse() {
        // Replaces any earlier future. Callers must call this before sending so that the reply
        // finds it.
        responseExpected = new CompletableFuture<>();
        return responseExpected;
    }
}
