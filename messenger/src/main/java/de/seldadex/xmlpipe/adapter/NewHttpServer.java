/*
 * Builds and starts an embedded Jetty server that routes every request to a NewHttpProcessHandler
 * for the given adapter. The constructor does all the setup and starts the server, then reads back
 * the actually bound port. stopServer stops the server, and getServerPort reports that port.
 */
package de.seldadex.xmlpipe.adapter;

import org.mortbay.jetty.Connector;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.BlockingChannelConnector;
import org.mortbay.thread.QueuedThreadPool;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NewHttpServer
{
    private final int _serverPort;
    private final Server _server;
    /**
     * Not final, because it is assigned in initLogging rather than directly in the constructor.
     */
    private Log _log;

    public NewHttpServer (final ISpecificAdapter adapter,
                          final int port,
                          final int maxConnects,
                          final String logCategory)
            throws Exception
    {
        this.initLogging(logCategory);
        this._log.info("Starting HttpServer on port: " + port);
        // 0 is logged as unlimited and sets no thread limit. A negative value is logged as given
        // and also sets no limit.
        if (maxConnects == 0)
        {
            this._log.info("Maximum connects: unlimited");
        }
        else
        {
            this._log.info("Maximum connects: " + maxConnects);
        }
        this._server = new Server();
        final QueuedThreadPool tp = new QueuedThreadPool();
        // Daemon worker threads do not keep the JVM alive on their own.
        tp.setDaemon(true);
        tp.setName(adapter.getID() + "-worker");
        // maxConnects 10, for example, gives a pool of 11 threads.
        if (maxConnects > 0)
        {
            // one pool thread is taken by the single acceptor
            tp.setMaxThreads(maxConnects + 1);
        }
        this._server.setThreadPool(tp);
        final BlockingChannelConnector connector = new BlockingChannelConnector();
        connector.setPort(port);
        connector.setAcceptors(1);
        connector.setAcceptQueueSize(10);
        this._server.setConnectors(new Connector[]{connector});
        final NewHttpProcessHandler handler = new NewHttpProcessHandler(adapter,
                                                                        logCategory);
        this._server.setHandler(handler);
        this._server.start();
        // The port is read after start, so a configured port of 0 reports the port actually bound.
        // A value below 1 is treated as a failed start.
        this._serverPort = connector.getLocalPort();
        if (this._serverPort < 1)
        {
            throw new IOException("no free port was found to start the Generic Adapter Server");
        }
        this._log.info("HttpServer is started on port: " + this._serverPort);
    }

    private void initLogging (final String logCategory)
    {
        // Creates the log only once, with ".HttpServer" appended to the category.
        if (this._log == null)
        {
            this._log = LogFactory.getFactory().getInstance(logCategory +
                                                            ".HttpServer");
        }
    }

    public void stopServer ()
    {
        this._log.info("Shutdown initiated");
        try
        {
            // Stop is skipped when the server is not running, and errors during stop are only
            // logged.
            if (this._server.isRunning())
            {
                this._server.stop();
            }
        }
        catch (final Exception e)
        {
            this._log.warn("problem during shutdown: " + e);
        }
    }

    public int getServerPort ()
    {
        return this._serverPort;
    }
}
