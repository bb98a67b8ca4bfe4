package de.seldadex.xmlpipe.messenger.transport;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.client.Connection;
import org.eclipse.jetty.client.Destination;
import org.eclipse.jetty.client.DuplexConnectionPool;

/**
 * This class is used to limit the total number of HTTP connections.
 * It extends the default implementation of {@link DuplexConnectionPool} by adding
 * an additional connection limit held by the pool factory.
 */
public class HttpConnectionPool extends DuplexConnectionPool {
    private static final Logger _log = LogManager.getLogger("Messenger.HttpConnectionPool");
    private final HttpConnectionPoolFactory factory;

    /**
     * maxConnections limits this pool, which serves a single destination. The factory tracks the
     * total across all pools.
     */
    public HttpConnectionPool(HttpConnectionPoolFactory factory, Destination destination, int maxConnections) {
        super(destination, maxConnections);
        this.factory = factory;
    }

    /**
     * Acquire a connection as the default pool does, unless the factory's
     * maximum total connection count is reached.
     *
     * @param create whether a new connection may be created
     * @return the connection, or null if none is available or the total maximum is reached
     */
    @Override
    public Connection acquire(boolean create) {
        // The check comes before the parent's acquire, so at the total limit even an idle pooled
        // connection is not handed out, and null is returned.
        if (factory.isMaxTotalConnectionsCountReached()) {
            _log.warn("Maximum of total connections count of " + factory.getMaxTotalConnectionCount() + " is reached");
            return null;
        }
        return super.acquire(create);
    }
}
