/*
 * Builds and runs an embedded Jetty server with a single TLS connector, serving the /inbound and
 * /outbound WebSocket endpoints and a plain servlet at the root. startup creates the server and
 * connector from the configured port and a keystore supplied by the certificate factory. It puts a
 * StatisticsHandler in front of the servlet context, registers JMX, deploys the endpoints with
 * Spring-supplied instances and then starts Jetty. If a step inside its try block fails, shutdown
 * stops the partly built server and the exception is rethrown. shutdown does nothing before
 * startup has assigned a server.
 */
package de.callalor.api.websocket;

import de.seldadex.xmlpipe.config.IServerConfigBean;

import java.lang.management.ManagementFactory;
import java.security.KeyStore;

import javax.websocket.DeploymentException;
import javax.websocket.server.ServerContainer;
import javax.websocket.server.ServerEndpointConfig;

import org.eclipse.jetty.jmx.MBeanContainer;
import org.eclipse.jetty.server.CustomRequestLog;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnectionStatistics;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.Slf4jRequestLogWriter;
import org.eclipse.jetty.server.handler.StatisticsHandler;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.websocket.jsr356.server.deploy.WebSocketServerContainerInitializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds the websocket server and handles the startup/shutdown of the server and holds the related instance variables.
 */
public class ApiWebSocketServer {

	/**
	 * 64 * 1024 = 65536 bytes, the default buffer size for both text and binary WebSocket
	 * messages.
	 */
	private static final int    SIZE64KB   = 64 * 1024;
	/**
	 * 360000 ms, which is six minutes. Used as the connector idle timeout and as the session idle
	 * timeout, and divided by 1000 to give 360 seconds for the SSL session timeout.
	 */
	private static final int IDLE_TIMEOUT = 360_000;

	private static final Logger LOG = LoggerFactory.getLogger("Messenger.ApiWebSocketServer");

	private final SpringEndpointFactory springEndpointFactory;

	private final SSLCertificateFactory certificateFactory;
	// Configuration variables:
	private final IServerConfigBean serverConfig;
	/**
	 * port and host are filled in by createServer; host appears only in the startup log lines.
	 */
	private int     port;
	private String  host;

	/**
	 * Null until startup assigns it; shutdown checks for this.
	 */
	private Server server;

	public ApiWebSocketServer(SpringEndpointFactory springEndpointFactory, SSLCertificateFactory certificateFactory,
			IServerConfigBean serverConfig) {

		this.springEndpointFactory = springEndpointFactory;
		this.certificateFactory    = certificateFactory;
		this.serverConfig = serverConfig;
	}

	/**
	 * Starts up the websocket server.
	 *
	 * @throws Exception if server cannot be started.
	 */
	public void startup() throws Exception {

		// createServer runs before the try, so its exceptions skip the error log and the shutdown
		// call.
		server = createServer();

		// Setup JMX
		MBeanContainer mbeanContainer = new MBeanContainer(
				ManagementFactory.getPlatformMBeanServer());
		server.addBean(mbeanContainer);

		try {

			// SESSIONS turns on HTTP session support for this context.
			ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
			context.setContextPath("/");
			StatisticsHandler stats = new StatisticsHandler();
			stats.setHandler(context);

			// Every request passes through the StatisticsHandler before it reaches the context, so
			// all requests are counted.
			server.setHandler(stats);

			// The WebSocket container has to be initialised on the context before endpoints can be
			// added to it.
			ServerContainer wsContainer = initializeWebSocketSettings(context);
			createWebsocketEndpoints(context, wsContainer);

			// Adds connection statistics to the connectors already on the server, so it must
			// follow createServer.
			ServerConnectionStatistics.addToAllConnectors(server);

			server.start();
			LOG.info("started Websocket server on {}:{}", host, port);
		} catch (Exception e) {
			LOG.error("could not start Websocket server on {}:{}", host, port, e);
			// Stops whatever was started so far before the exception is passed on to the caller.
			shutdown();
			throw e;
		}
	}

	/**
	 * Creates the jetty server for websockets.
	 *
	 * @throws WebSocketServerException if the secure connector cannot be created.
	 */
	private Server createServer() throws WebSocketServerException {

		QueuedThreadPool pool = new QueuedThreadPool();
		// Non-daemon threads keep the JVM running while the server is up.
		pool.setDaemon(false);
		pool.setName("WebsocketPort");
		Server server = new Server(pool); // Initialize jetty with thread pool

		// Gives a graceful stop up to 1000 ms.
		server.setStopTimeout(1000L);

		HttpConfiguration http_config = new HttpConfiguration();
		// Leaves out the Server version header in responses.
		http_config.setSendServerVersion(false);
		HttpConnectionFactory httpConnectionFactory = new HttpConnectionFactory(http_config);
		port = serverConfig.getAdapterInterfacePort();

		// The connector handles TLS first and then HTTP, so every connection on this port is
		// encrypted.
		ServerConnector httpsServerConnector = createSecureConnector(server, httpConnectionFactory);
		httpsServerConnector.setName("Secure WebSocket " + port);
		LOG.info("Created {}", httpsServerConnector.getName());

		host = serverConfig.getAdapterInterfaceAddress();
		httpsServerConnector.setPort(port);
		httpsServerConnector.setIdleTimeout(IDLE_TIMEOUT); // 6 Minutes

		Slf4jRequestLogWriter requestLogWriter = new Slf4jRequestLogWriter();
		requestLogWriter.setLoggerName("Messenger.HTTP");
		// Logs client address, user, time, request line, status, bytes sent, Referer and
		// User-Agent.
		CustomRequestLog requestLog = new CustomRequestLog(requestLogWriter,
				"%{client}a - %u %t \"%r\" %s %O \"%{Referer}i\" \"%{User-Agent}i\"");
		server.setRequestLog(requestLog);

		server.addConnector(httpsServerConnector);
		return server;
	}

	/**
	 * Creates the server connector.
	 *
	 * @param server server
	 * @return the connector
	 * @throws WebSocketServerException if connection cannot be established.
	 */
	private ServerConnector createSecureConnector(Server server, HttpConnectionFactory httpConnectionFactory)
			throws WebSocketServerException {

		// The server certificate comes from the keystore that the certificate factory builds.
		KeyStore serverKeystore = certificateFactory.generateCertificate();

		SslContextFactory.Server sslContextFactory = new SslContextFactory.Server();
		sslContextFactory.setTrustAll(false);
		sslContextFactory.setKeyStore(serverKeystore);
		sslContextFactory.setSslSessionTimeout(IDLE_TIMEOUT / 1000);
		sslContextFactory.setKeyManagerPassword("<KEY_MANAGER_PASSWORD>");
		sslContextFactory.setRenegotiationAllowed(false);
		// Rejects the SSLv2Hello and SSLv3 handshakes, and with renegotiation turned off a client
		// cannot renegotiate an open session.
		sslContextFactory.addExcludeProtocols("SSLv2Hello", "SSLv3");
		return new ServerConnector(server, sslContextFactory, httpConnectionFactory);
	}

	/**
	 * Both endpoints use the Spring configurator, so Jetty asks it for endpoint instances instead
	 * of constructing them itself.
	 */
	private void createWebsocketEndpoints(ServletContextHandler context, ServerContainer wsContainer) throws DeploymentException {

		ServerEndpointConfig inboundServerEndpointConfig = ServerEndpointConfig.Builder
				.create(ApiInboundEndpoint.class, "/inbound")
				.configurator(springEndpointFactory)
				.build();
		wsContainer.addEndpoint(inboundServerEndpointConfig);

		ServerEndpointConfig outboundServerEndpointConfig = ServerEndpointConfig.Builder
				.create(ApiOutboundEndpoint.class, "/outbound")
				.configurator(springEndpointFactory)
				.build();
		wsContainer.addEndpoint(outboundServerEndpointConfig);

		// The root servlet answers plain HTTP GET requests that are not WebSocket upgrades.
		context.addServlet(ApiServlet.class, "/");
	}

	private ServerContainer initializeWebSocketSettings(ServletContextHandler context) {

		ServerContainer wsContainer = WebSocketServerContainerInitializer.initialize(context);
		wsContainer.setDefaultMaxBinaryMessageBufferSize(SIZE64KB);
		wsContainer.setDefaultMaxTextMessageBufferSize(SIZE64KB);
		wsContainer.setDefaultMaxSessionIdleTimeout(IDLE_TIMEOUT);
		return wsContainer;
	}

	/**
	 * Shuts the websocket server down.
	 */
	public void shutdown() {

		if (server != null) {
			try {
				server.stop();
				// join blocks until the server's threads have finished after stop.
				server.join();
				LOG.debug("Websocket service stopped");
			} catch (Exception e1) {
				LOG.error("could not stop Websocket service", e1);
			}
		}
	}
}
