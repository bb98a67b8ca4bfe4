/*
 * Hands out one connection pool per destination, creating it on the first request and passing it
 * the factory itself and the per-destination limit. Connection totals are summed over the pools
 * that are not stopped, and the total-limit check compares the active sum with the configured
 * maximum. All map access holds the factory's lock. resetConnections stops every pool and empties
 * the map, so later requests get fresh pools.
 */
package de.seldadex.xmlpipe.messenger.transport;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jetty.client.AbstractConnectionPool;
import org.eclipse.jetty.client.ConnectionPool;
import org.eclipse.jetty.client.Destination;

/**
 * custom {@link org.eclipse.jetty.client.ConnectionPool.Factory} implementation to support a maximum of total active
 * connections
 */
public class HttpConnectionPoolFactory implements ConnectionPool.Factory {

    private final int maxConnectionsPerDestination;
    private final int maxTotalConnections;
    /**
     * One pool per destination, created lazily; every read and write of this map holds the
     * factory's lock.
     */
    private final Map<Destination, HttpConnectionPool> connectionPools = new HashMap<>();

    public HttpConnectionPoolFactory(int maxConnectionsPerDestination, int maxTotalConnections) {
        this.maxConnectionsPerDestination = maxConnectionsPerDestination;
        this.maxTotalConnections = maxTotalConnections;
    }

    @Override
    public synchronized ConnectionPool newConnectionPool(Destination destination) {
        // Repeated calls for the same destination return the same pool instance instead of
        // creating a new one.
        if (!connectionPools.containsKey(destination)) {
            connectionPools.put(destination, new HttpConnectionPool(this, destination, maxConnectionsPerDestination));
        }
        return connectionPools.get(destination);
    }

    public synchronized int getActiveConnectionCount() {
        return connectionPools.values().stream()
                .filter(pool -> !pool.isStopped())
                .mapToInt(AbstractConnectionPool::getActiveConnectionCount)
                .sum();
    }

    public synchronized int getIdleConnectionCount() {
        return connectionPools.values().stream()
                .filter(pool -> !pool.isStopped())
                .mapToInt(AbstractConnectionPool::getIdleConnectionCount)
                .sum();
    }

    /**
     * The limit counts as reached when the count equals it; with a limit of 10, pools with 6 and 4
     * active connections give 10 and return true.
     */
    boolean isMaxTotalConnectionsCountReached() {
        return getActiveConnectionCount() >= maxTotalConnections;
    }

    int getMaxTotalConnectionCount() {
        return maxTotalConnections;
    }

    public synchronized void resetConnections() throws Exception {
        // If a stop throws, pools earlier in the loop are already stopped but the clear is
        // skipped, so the map keeps all its entries.
        for (HttpConnectionPool pool : connectionPools.values()) {
            pool.stop();
        }
        connectionPools.clear();
    }
}
