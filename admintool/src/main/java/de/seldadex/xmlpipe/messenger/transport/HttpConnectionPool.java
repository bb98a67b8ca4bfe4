/*
 * Jetty connection pool for one destination that consults the factory passed in before each
 * acquire, so a limit on total connections applies on top of this pool's own maxConnections.
 */
package de.seldadex.xmlpipe.messenger.transport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.client.DuplexConnectionPool;
import org.eclipse.jetty.client.HttpDestination;
import org.eclipse.jetty.client.api.Connection;
import org.eclipse.jetty.util.Callback;

/**
 * Extension of Jetty's DuplexConnectionPool class to restrict the total of
 * connections in use.
 */
public class HttpConnectionPool extends DuplexConnectionPool {
	
	private static final Log _log = LogFactory.getFactory().getInstance("Messenger.HttpConnectionPool");

	private final HttpConnectionPoolFactory factory;

	public HttpConnectionPool(HttpConnectionPoolFactory factory, HttpDestination destination, int maxConnections, Callback requester) {
		super(destination, maxConnections, requester);
		this.factory = factory;
	}

	@Override
	public Connection acquire() {
		if (factory.isMaxTotalConnectionsCountReached()) {
			_log.warn("Maximum of total connections count of " + factory.getMaxTotalConnectionCount() + " is reached");
			// Null means this call gets no connection; the warning logs the factory's configured
			// total.
			return null;
		} else {
			return super.acquire();
		}
	}
}
