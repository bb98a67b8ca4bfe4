/*
 * Builds and runs an embedded Jetty server with a single TLS connector. It uses a key store
 * generated at startup and the port and address taken from the server config. startup creates the
 * server, wraps the servlet context in a statistics handler, and registers the inbound, outbound
 * and archive endpoints plus a plain servlet. The endpoints are registered when the context
 * starts, and then the server is started. If startup fails it calls shutdown before rethrowing;
 * shutdown does nothing while no server exists.
 */
package de.callalor.api.websocket;

import de.seldadex.xmlpipe.config.IServerConfigBean;

import jakarta.websocket.server.ServerEndpointConfig;

import java.lang.management.ManagementFactory;
import java.security.KeyStore;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.websocket.jakarta.server.config.JakartaWebSocketServletContainerInitializer;
import org.eclipse.jetty.jmx.MBeanContainer;
import org.eclipse.jetty.server.CustomRequestLog;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.Slf4jRequestLogWriter;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;

public class ApiWebSocketServer {

    /**
     * 65536 bytes, used as the default buffer limit for both binary and text messages on every
     * endpoint.
     */
    private static final int SIZE64KB = 64 * 1024;

    // idle 6 minutes
    private static final int IDLE_TIMEOUT = 360000;
    private static final Logger LOG = LogManager.getLogger("Messenger.ApiWebSocketServer");

    private final SpringEndpointFactory springEndpointFactory;
    private final SSLCertificateFactory certificateFactory;
    private final IServerConfigBean serverConfig;
    private int port;
    private String host;
    /**
     * Null until startup runs; shutdown checks for that.
     */
    private Server server;

    public ApiWebSocketServer(final SpringEndpointFactory springEndpointFactory,
                              final SSLCertificateFactory certificateFactory, final IServerConfigBean serverConfig) {
        this.springEndpointFactory = springEndpointFactory;
        this.certificateFactory = certificateFactory;
        this.serverConfig = serverConfig;
    }

    public void startup() throws Exception {
        this.server = createServer();
        // Exposes the Jetty components over the platform MBean server, so they can be inspected
        // over JMX.
        MBeanContainer mbeanContainer= new MBeanContainer(ManagementFactory.getPlatformMBeanServer());
        server.addBean(mbeanContainer);

        try {
            // SESSIONS turns on HTTP session support for this context.
            final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
            context.setContextPath("/");

            // The statistics handler wraps the context and becomes the server's handler, so every
            // request passes through it and gets counted.
            final StatisticsHandler stats = new StatisticsHandler();
            stats.setHandler(context);

            server.setHandler(stats);

            // The lambda runs when the context starts, during server.start(), so the limits and
            // endpoints exist before any connection is accepted.
            JakartaWebSocketServletContainerInitializer.configure(context, (servletContext, container) -> {
                container.setDefaultMaxBinaryMessageBufferSize(SIZE64KB);
                container.setDefaultMaxTextMessageBufferSize(SIZE64KB);
                container.setDefaultMaxSessionIdleTimeout(IDLE_TIMEOUT);

                // Each endpoint class needs constructor arguments, so creating instances is left
                // to the Spring-backed configurator, not to the default configurator's no-argument
                // construction.
                ServerEndpointConfig inboundEndpoint = ServerEndpointConfig.Builder.create(ApiInboundEndpoint.class, "/inbound")
                        .configurator(this.springEndpointFactory)
                        .build();
                container.addEndpoint(inboundEndpoint);

                ServerEndpointConfig outboundEndpoint = ServerEndpointConfig.Builder.create(ApiOutboundEndpoint.class, "/outbound")
                        .configurator(this.springEndpointFactory)
                        .build();
                container.addEndpoint(outboundEndpoint);

                ServerEndpointConfig archiveEndpoint = ServerEndpointConfig.Builder.create(ApiArchiveEndpoint.class, "/archive")
                        .configurator(this.springEndpointFactory)
                        .build();
                container.addEndpoint(archiveEndpoint);

                // Plain HTTP requests to "/" that are not WebSocket upgrades reach ApiServlet.
                servletContext.addServlet("/", ApiServlet.class).addMapping("/");
            });

            server.start();

            LOG.info("started Websocket server on {}:{}", this.host, this.port);
        } catch (final Exception e) {
            LOG.error("could not start Websocket server on {}:{}", this.host, this.port, e);
            // Stops any partly started server before rethrowing; its non-daemon threads would
            // otherwise keep running.
            this.shutdown();
            throw e;
        }
    }

    private Server createServer() throws WebSocketServerException {
        final QueuedThreadPool threadPool = new QueuedThreadPool();
        // Non-daemon threads keep the JVM alive for as long as the server runs.
        threadPool.setDaemon(false);
        threadPool.setName("WebsocketPort");

        final Server server = new Server(threadPool);
        // Gives stop up to 1000 ms to finish gracefully.
        server.setStopTimeout(1000);

        final HttpConfiguration httpConfig = new HttpConfiguration();
        // Leaves the Jetty version out of response headers.
        httpConfig.setSendServerVersion(false);

        final SecureRequestCustomizer src = new SecureRequestCustomizer();
        // Turning the SNI host check off accepts clients whose requested host name does not match
        // the generated certificate.
        src.setSniHostCheck(false);
        httpConfig.addCustomizer(src);

        final HttpConnectionFactory httpFactory = new HttpConnectionFactory(httpConfig);

        // The port is read before the connector is created, so the connector's name can include
        // it.
        this.port = serverConfig.getAdapterInterfacePort();
        final ServerConnector serverConnector = createSecureConnector(server, httpFactory);
        serverConnector.setName("Secure WebSocket " + this.port);

        LOG.info("Created {}", serverConnector.getName());

        this.host = serverConfig.getAdapterInterfaceAddress();
        serverConnector.setPort(this.port);
        serverConnector.setIdleTimeout(IDLE_TIMEOUT);

        final Slf4jRequestLogWriter writer = new Slf4jRequestLogWriter();
        writer.setLoggerName("Messenger.HTTP");

        // Each request is logged in extended NCSA format to the "Messenger.HTTP" logger.
        final CustomRequestLog log = new CustomRequestLog(writer, CustomRequestLog.EXTENDED_NCSA_FORMAT);
        server.setRequestLog(log);

        server.addConnector(serverConnector);

        return server;
    }

    private ServerConnector createSecureConnector(final Server server, final HttpConnectionFactory httpFactory) throws WebSocketServerException {
        // A key store is generated on each call; a failure propagates as WebSocketServerException
        // and stops server creation.
        KeyStore serverKeystore = this.certificateFactory.generateCertificate();

        final SslContextFactory.Server factory = new SslContextFactory.Server();
        factory.setTrustAll(false);
        factory.setKeyStore(serverKeystore);
        factory.setSslSessionTimeout(IDLE_TIMEOUT / 1000);
        factory.setKeyManagerPassword(Constants.KEY_PASSWORD);
        // TLS renegotiation is refused on established connections.
        factory.setRenegotiationAllowed(false);
        // exclude outdated protocol versions
        factory.addExcludeProtocols("SSLv2Hello", "SSLv3");

        // Connections speak TLS first and then HTTP through httpFactory, on which the WebSocket
        // upgrade runs.
        return new ServerConnector(server, factory, httpFactory);
    }

    /**
     * stop is followed by join, which waits until the server threads end; errors are only logged,
     * so shutdown never throws.
     */
    public void shutdown() {
        if (this.server != null) {
            try {
                this.server.stop();
                server.join();
                LOG.debug("Websocket service stopped");
            } catch (final Exception e1) {
                LOG.error("could not stop Websocket service", e1);
            }
        }
    }
}
