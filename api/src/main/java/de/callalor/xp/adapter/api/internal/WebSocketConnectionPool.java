package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.ConnectionException;
import de.callalor.xp.adapter.api.NoConnectionAvailableException;

import java.net.URISyntaxException;
import java.net.http.WebSocket;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;
import java.util.logging.Logger;

/**
 * A pool of {@link de.callalor.xp.adapter.api.internal.WebSocketConnection} objects.
 */
public class WebSocketConnectionPool implements OnCloseListener {

    private static final Logger LOG = Logger.getLogger(WebSocketConnectionPool.class.getName());
    /**
     * A single thread runs all reconnect attempts, so attempts for one pool never overlap.
     */
    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1, new CallalorThreadFactory("WebSocket-ConnectionPool-"));
    private final AtomicBoolean shuttingDown = new AtomicBoolean(false);
    private final ReentrantLock lock = new ReentrantLock();
    private final BlockingQueue<WebSocketConnection> availableWebSocketConnections = new LinkedBlockingQueue<>();
    private final Set<WebSocketConnection> borrowedWebSocketConnections = new HashSet<>();
    private final WebSocketConnectionFactory webSocketConnectionFactory;
    /**
     * Keyed by the WebSocket so that onClose, which only receives the socket, can find its
     * wrapper.
     */
    private final Map<WebSocket, WebSocketConnection> webSocketConnections = new ConcurrentHashMap<>();
    private Callable<Void> onReconnect;
    private final Consumer<Integer> totalConnectionCountConsumer;

    /**
     * Creates a new {@link WebSocketConnectionPool}.
     *
     * @param webSocketConnectionFactory The factory to create new {@link WebSocketConnection}.
     * @param parallelConnections        A number of websocket connections that should be established.
     * @param totalConnectionCountConsumer
     *                                   Receives the total number of connections whenever the pool changes; may be null.
     */
    WebSocketConnectionPool(final WebSocketConnectionFactory webSocketConnectionFactory, final int parallelConnections, Consumer<Integer> totalConnectionCountConsumer) throws ConnectionException, URISyntaxException {
        this.webSocketConnectionFactory = webSocketConnectionFactory;
        this.totalConnectionCountConsumer = totalConnectionCountConsumer;
        try {
            for (int i = 0; i < parallelConnections; i++) {
                // Connections open one after another. The first failure closes those already
                // opened, propagates and aborts construction.
                addWebSocketConnection(webSocketConnectionFactory.create(this));
            }
        } catch (ConnectionException | URISyntaxException e) {
            close();
            throw e;
        }
    }

    @Override
    public void onClose(final WebSocket webSocket) {
        lock.lock();
        try {
            WebSocketConnection webSocketConnection = webSocketConnections.get(webSocket);
            if (Objects.nonNull(webSocketConnection)) {
                removeSession(webSocketConnection);
                // Skips the reconnect after close() has run. By then the scheduler is shut down
                // and would reject new tasks.
                if (shuttingDown.get()) {
                    LOG.fine(() -> "ignore reconnect, because the adapter is shutting down.");
                } else {
                    LOG.fine(() -> "trying to reconnect loosed web socket connection.");
                    reconnectWebSocketConnection(0);
                }
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Tries to create a new websocket connection after the given delay in seconds, retrying every 5 seconds on failure.
     */
    private void reconnectWebSocketConnection(final int delay) {
        // Retries every 5 seconds after a connection failure and keeps going until one succeeds or
        // the scheduler is shut down.
        scheduler.schedule(() -> {
            try {
                addWebSocketConnection(webSocketConnectionFactory.create(this));
                // Runs only after the new connection is in the pool, so the hook can borrow it.
                if (onReconnect != null) {
                    onReconnect.call();
                }
            } catch (ConnectionException | URISyntaxException e) {
                LOG.severe(() -> "could not connect to messenger: " + e);
                reconnectWebSocketConnection(5);
            } catch (Exception e) {
                // Any other failure, including one thrown by the reconnect hook, is logged and not
                // retried.
                LOG.severe(() -> "Unexpected error while reconnect: " + e);
            }
        }, delay, TimeUnit.SECONDS);
    }

    /**
     * Retrieves the next websocket connection from the queue of all known and available ones. After use them, don't forget to {@link #releaseConnection(WebSocketConnection)}
     *
     * @return the next available {@link WebSocketConnection}.
     * @throws NoConnectionAvailableException if there are no connections available within 2 seconds.
     */
    WebSocketConnection borrowConnection() throws NoConnectionAvailableException {
        WebSocketConnection connection;
        try {
            // Waits up to 2 seconds without holding the lock.
            connection = availableWebSocketConnections.poll(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new NoConnectionAvailableException("No connection available: " + e);
        }
        lock.lock();
        try {
            if (Objects.nonNull(connection)
                    && !connection.getWebSocket().isInputClosed()
                    && !connection.getWebSocket().isOutputClosed()) {
                borrowedWebSocketConnections.add(connection);
                return connection;
            }
            if (!Objects.nonNull(connection)) {
                throw new NoConnectionAvailableException("No connection available.");
            }
            // the connection is closed: drop it, trigger a reconnect and try the next one
            onClose(connection.getWebSocket());
        } finally {
            lock.unlock();
        }
        // The lock is reentrant, so onClose re-acquires it safely; the recursion runs after it is
        // released. The recursion ends when an open connection is found or the queue stays empty
        // for 2 seconds.
        return borrowConnection();
    }

    /**
     * Releases a connection (making it available for retrieval from {@link #borrowConnection()}).
     *
     * @param connection the connection to release.
     */
    void releaseConnection(final WebSocketConnection connection) {
        lock.lock();
        try {
            // A connection removed while it was borrowed, for example after closing, is not put
            // back into the queue.
            if (borrowedWebSocketConnections.remove(connection)) {
                availableWebSocketConnections.add(connection);
            }
        } finally {
            // The count is published in finally, so listeners are notified even if the update
            // throws.
            callOnConnectionChanged();
            lock.unlock();
        }
    }

    /**
     * Adds a new WebSocketConnection to the queue of known and available connections.
     *
     * @param connection the new connection.
     */
    private void addWebSocketConnection(final WebSocketConnection connection) {
        lock.lock();
        try {
            webSocketConnections.put(connection.getWebSocket(), connection);
            availableWebSocketConnections.add(connection);
        } finally {
            callOnConnectionChanged();
            lock.unlock();
        }
    }

    private void removeSession(final WebSocketConnection connection) {
        lock.lock();
        try {
            if (connection != null) {
                webSocketConnections.remove(connection.getWebSocket());
                availableWebSocketConnections.remove(connection);
                borrowedWebSocketConnections.remove(connection);
            }
        } finally {
            callOnConnectionChanged();
            lock.unlock();
        }
    }

    /**
     * Cleans up the connection pool.
     */
    public void close() {
        // Must be set before the sockets are closed below, so their close callbacks do not
        // reconnect.
        shuttingDown.set(true);
        // Cancels pending reconnect tasks and interrupts any that are running before the sockets
        // are closed.
        scheduler.shutdownNow();
        try {
            scheduler.awaitTermination(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        lock.lock();
        try {
            // Borrowed connections are closed as well, because the map holds every connection
            // regardless of its state.
            webSocketConnections.values().forEach(WebSocketConnection::close);
            webSocketConnections.clear();
        } finally {
            callOnConnectionChanged();
            lock.unlock();
        }
    }

    /**
     * @return The total number of connections in the pool, whether they are available or not.
     */
    int getTotalWebSocketConnectionCount() {
        return webSocketConnections.size();
    }

    /**
     * @return The number of borrowed connections, i.e. those which are currently being used.
     */
    int getBorrowedWebSocketConnectionCount() {
        return borrowedWebSocketConnections.size();
    }

    /**
     * @return The number of available connections, i.e. those which could be borrowed by callers to {@link #borrowConnection()}.
     */
    int getAvailableWebSocketConnectionCount() {
        return availableWebSocketConnections.size();
    }

    /**
     * The consumer is optional. When it is present, it receives the total connection count,
     * borrowed ones included.
     */
    private void callOnConnectionChanged() {
        if (Objects.nonNull(totalConnectionCountConsumer)) {
            totalConnectionCountConsumer.accept(getTotalWebSocketConnectionCount());
        }
    }

    public void setOnReconnect(Callable<Void> onReconnect) {
        this.onReconnect = onReconnect;
    }
}
