/*
 * Connection manager for commons HttpClient that closes each connection on release instead of
 * keeping it open for reuse, while keeping the multithreaded manager's limits and bookkeeping.
 */
package de.seldadex.xmlpipe.adapter;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;

/**
 * Description:<br>
 * This NonPoolingConnectionManager is used for the HttpClient to close every connection.
 */
public class NonPoolingConnectionManager extends MultiThreadedHttpConnectionManager
{
    public NonPoolingConnectionManager ()
    {
        // Up to 20 connections per host and 500 in total, with a 60 second connection timeout.
        getParams().setDefaultMaxConnectionsPerHost(20);
        getParams().setMaxTotalConnections(500);
        getParams().setConnectionTimeout(60000);
    }

    @Override
    public void releaseConnection (final HttpConnection conn)
    {
        // Closing before the parent release means the manager gets the connection back already
        // closed.
        conn.close();
        super.releaseConnection(conn);
    }
}
