package de.callalor.api;

import de.callalor.api.websocket.WebSocketAdapterAccessException;
import de.callalor.api.websocket.WebSocketConnection;
import de.seldadex.xmlpipe.adapter.AdapterInfo;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.websocket.Session;

/**
 * Represents a registered WebSocket adapter together with its inbound and outbound connections.
 */
public class WebSocketAdapterInfo extends AdapterInfo {

    /**
     * One lock guards the maps and the borrowed set, so that the moves between available and
     * borrowed stay consistent. The queue is thread-safe and is polled without the lock.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Set once by the ready message on the outbound endpoint and never cleared here.
     */
    private final AtomicBoolean ready;
    private HashMap<Session, WebSocketConnection> inboundWebSocketConnections = new HashMap<>();
    /**
     * Each inbound connection is in exactly one of two places: this queue, waiting to be used, or
     * the borrowed set.
     */
    private BlockingQueue<WebSocketConnection> availableInboundWebSocketConnections = new LinkedBlockingQueue<>();
    private HashSet<WebSocketConnection> borrowedInboundWebSocketConnections = new HashSet<>();
    private HashMap<Session, WebSocketConnection> outboundWebSocketConnections = new HashMap<>();

    /**
     * A builder with no setters called passes null ids and a zero timeout to the constructor.
     */
    public static class WebSocketAdapterInfoBuilder {
        private String id;
        private String instanceId;
        private int processingTimeout;

        private WebSocketAdapterInfoBuilder() {
        }

        public WebSocketAdapterInfoBuilder setAdapterId(String id) {
            this.id = id;
            return this;
        }

        public WebSocketAdapterInfoBuilder setAdapterInstanceId(String instanceId) {
            this.instanceId = instanceId;
            return this;
        }

        public WebSocketAdapterInfoBuilder setProcessingTimeout(int processingTimeout) {
            this.processingTimeout = processingTimeout;
            return this;
        }

        public WebSocketAdapterInfo build() {
            WebSocketAdapterInfo webSocketAdapterInfo = new WebSocketAdapterInfo(id, instanceId, processingTimeout);
            return webSocketAdapterInfo;
        }
    }

    /**
     * Creates a builder to create a {@link WebSocketAdapterInfo} object.
     * @return the {@link WebSocketAdapterInfo.WebSocketAdapterInfoBuilder}
     */
    public static WebSocketAdapterInfoBuilder createBuilder() {
        return new WebSocketAdapterInfoBuilder();
    }

    /**
     * Sets the adapter information.
     *
     * @param id               the id of the adapter.
     * @param instanceId       the instance id of the adapter.
     * @param processingTimeout the amount of time this adapter may need for one call.
     */
    private WebSocketAdapterInfo(String id, String instanceId, int processingTimeout) {
        super(id, instanceId, processingTimeout);
        this.ready = new AtomicBoolean();
    }

    /**
     * Adds a connection to this adapter, keyed by its session.
     *
     * @param webSocketConnection the connection to add.
     */
    public void addWebSocketConnection(WebSocketConnection webSocketConnection) {
        lock.lock();
        try {
            // Inbound connections can be borrowed, so they also join the available queue. Outbound
            // ones are only tracked by session.
            if (webSocketConnection.isInboundConnection()) {
                inboundWebSocketConnections.put(webSocketConnection.getSession(), webSocketConnection);
                availableInboundWebSocketConnections.add(webSocketConnection);
            } else {
                outboundWebSocketConnections.put(webSocketConnection.getSession(), webSocketConnection);
            }
        } finally {
            lock.unlock();
        }
    }


    /**
     * Removes the connection belonging to the given session from this adapter.
     *
     * @param sessionToRemove the session to remove.
     */
    public void removeSession(Session sessionToRemove) {
        lock.lock();
        try {
            // The session is looked up among inbound connections first. Only if it is not found
            // there is it removed from the outbound map.
            WebSocketConnection adapterConnection = inboundWebSocketConnections.remove(sessionToRemove);
            if (adapterConnection != null) {
                availableInboundWebSocketConnections.remove(adapterConnection);
                // Dropping the connection from the borrowed set means a later release of it is a
                // no-op, so a closed connection never goes back into the queue.
                borrowedInboundWebSocketConnections.remove(adapterConnection);
            } else {
                outboundWebSocketConnections.remove(sessionToRemove);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isWebSocketAdapter() {
        return true;
    }

    @Override
    public int getMaximumThreads() {
        // The number of inbound connections caps how many calls can run at the same time.
        lock.lock();
        try {
            return inboundWebSocketConnections.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isDown() {
        // The adapter counts as down only while it has neither reported ready nor registered any
        // inbound connection.
        return !ready.get() && getMaximumThreads() == 0;
    }

    public String getStatus() {
        String message = MessageFormat.format("inbound connections:{0} outbound connections:{1} message:{2}",
                inboundWebSocketConnections.size(),
                outboundWebSocketConnections.size(),
                getAdapterStatusMessage());
        return message;
    }

    /**
     * Gets the current status from adapter or indicate an error message.
     *
     * @return the status.
     */
    private String getAdapterStatusMessage() {
        WebSocketConnection webSocketConnection = null;
        try {
            webSocketConnection = borrowInboundConnection();
            return webSocketConnection.requestAdapterStatusUpdate();
        } catch (WebSocketAdapterAccessException e) {
            return e.getMessage();
        } finally {
            // Runs even when borrowing failed. Releasing null does nothing, because the borrowed
            // set only ever receives non-null connections.
            releaseInboundConnection(webSocketConnection);
        }
    }

    /**
     * Borrow inbound WebSocket connection for adapter. Waits up to two seconds for a connection to become available.
     *
     * @return the borrowed WebSocket connection.
     * @throws WebSocketAdapterAccessException if connection is temporary not available.
     */
    public WebSocketConnection borrowInboundConnection() throws WebSocketAdapterAccessException {
        try {
            // The lock is not held during this wait of up to two seconds.
            WebSocketConnection connection = availableInboundWebSocketConnections.poll(2, TimeUnit.SECONDS);
            if (Objects.nonNull(connection)) {
                lock.lock();
                try {
                    // A connection removed meanwhile is not marked as borrowed, so its release is a no-op.
                    if (inboundWebSocketConnections.get(connection.getSession()) == connection) {
                        borrowedInboundWebSocketConnections.add(connection);
                    }
                } finally {
                    lock.unlock();
                }
                return connection;
            }
            // An empty queue after the wait means every inbound connection is busy or none is
            // registered.
            throw new WebSocketAdapterAccessException("Adapter connection is down.");
        } catch (InterruptedException e) {
            // On interrupt this restores the interrupt flag and reports the connection as not available.
            Thread.currentThread().interrupt();
            throw new WebSocketAdapterAccessException("Adapter connection is down.");
        }
    }

    /**
     * Release a inbound connection and make it usable again.
     *
     * @param connection the connection to release.
     */
    public void releaseInboundConnection(WebSocketConnection connection) {
        lock.lock();
        try {
            // Only connections that are still marked as borrowed go back into the queue. This
            // blocks double releases and the release of sessions already removed.
            if (borrowedInboundWebSocketConnections.remove(connection)) {
                availableInboundWebSocketConnections.add(connection);
            }
        } finally {
            lock.unlock();
        }
    }

    public void setReadyForMessages() {
        this.ready.set(true);
    }
    @Override
    public boolean supportsAcknowledgements() {
        return true;
    }
}
