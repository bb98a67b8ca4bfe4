package de.seldadex.xmlpipe.adapter;

/**
 * Common interface for XMLpipe specific servers.
 * <p/>
 *
 */
public interface HttpServer {

    /**
     * Initialize the server, but don't start it.
     *
     * @param parentAdapter Parent adapter reference.
     * @param port          Port where to listen for requests.
     * @param maxConnections Maximum number of connections.
     * @param contextPath   Context path to which to bind the server.
     */
    void init(ISpecificAdapter parentAdapter, int port, int maxConnections, String contextPath) throws Exception;

    /**
     * Obtain server port on which server is listening to requests.
     *
     * @return Port.
     */
    int getServerPort();

    /**
     * Shutdown the server.
     */
    void stopServer();
}
