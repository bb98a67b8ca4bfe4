/*
 * Runs one embedded Jetty server per HTTP adapter record from the database. Each server serves the
 * same httpadapter web application on the adapter's own port, with the adapter's database
 * properties exposed to a child Spring context. start loads all adapters and starts the change
 * watcher, whose listener, registered in the constructor, reloads every adapter on each change;
 * stop reverses this. A reload always stops and clears every running server first, and only
 * servers that started completely are kept in _servers. The public methods are synchronized and
 * the listener goes through loadHttpAdapters, so reloads, start and stop never interleave.
 */
package de.seldadex.xmlpipe.server;

import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.SslContextFactoryInitializer;
import de.seldadex.xmlpipe.messenger.database.hibernate.HttpAdapterInfo;
import de.seldadex.xmlpipe.messenger.database.tables.HttpAdapterInfoDAO;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.alpn.server.ALPNServerConnectionFactory;
import org.eclipse.jetty.ee10.annotations.AnnotationConfiguration;
import org.eclipse.jetty.ee10.servlet.security.ConstraintMapping;
import org.eclipse.jetty.ee10.servlet.security.ConstraintSecurityHandler;
import org.eclipse.jetty.ee10.webapp.Configurations;
import org.eclipse.jetty.ee10.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.ee10.webapp.WebAppContext;
import org.eclipse.jetty.http2.server.HTTP2CServerConnectionFactory;
import org.eclipse.jetty.http2.server.HTTP2ServerConnectionFactory;
import org.eclipse.jetty.jmx.MBeanContainer;
import org.eclipse.jetty.security.Constraint;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Handler;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.PropertiesPropertySource;
import org.springframework.core.env.PropertySource;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.XmlWebApplicationContext;

public class HttpAdapterLauncher {
  private static final Logger LOG = LogManager.getLogger("Messenger.HttpAdapterLauncher");
  /**
   * Used as the connector idle timeout: 60000 ms, so a connection idle for 60 seconds is closed.
   */
  private static final long HTTP_ADAPTER_MAX_IDLE_TIME_MS = 60000L;

  private final IServerConfigBean config;
  private final HttpAdapterInfoDAO httpAdapterInfoDAO;
  private final ApplicationContext context;
  private final SslContextFactoryInitializer sslContextFactoryInitializer;
  private final DBConfigChangeWatcher httpAdapterConfigChangeWatcher;

  /**
   * Servers from the last load; stopHttpAdapters empties it, and loadHttpAdapter appends a server
   * only after its connector has started.
   */
  private final List<Server> _servers = new ArrayList<>();

  public HttpAdapterLauncher(
      final IServerConfigBean config,
      final HttpAdapterInfoDAO httpAdapterInfoDAO,
      final ApplicationContext context,
      final SslContextFactoryInitializer sslContextFactoryInitializer,
      final DBConfigChangeWatcher httpAdapterConfigChangeWatcher) {
    this.config = config;
    this.httpAdapterInfoDAO = httpAdapterInfoDAO;
    this.context = context;
    this.sslContextFactoryInitializer = sslContextFactoryInitializer;
    this.httpAdapterConfigChangeWatcher = httpAdapterConfigChangeWatcher;
    // The callback reaches loadHttpAdapters, which takes this object's lock, so a reload waits for
    // a running start or stop to finish.
    this.httpAdapterConfigChangeWatcher.addFileChangeListener(this::reloadHttpAdapters);
  }

  public synchronized void start() {
    loadHttpAdapters();
    httpAdapterConfigChangeWatcher.startWatcher();
  }

  public synchronized void stop() {
    // Reverse order of start: the watcher is stopped before the servers are.
    httpAdapterConfigChangeWatcher.stopWatcher();
    stopHttpAdapters();
  }

  public synchronized void loadHttpAdapters() {
    // first stop running Http Adapters:
    stopHttpAdapters();
    // then start the Http Adapters
    for (final HttpAdapterInfo httpAdapterInfo : httpAdapterInfoDAO.getAllHttpAdapters()) {
      // One failing adapter (bad folder, port in use, context error) is logged and the others
      // still start; loadHttpAdapter has already torn down a server whose start failed.
      try {
        loadHttpAdapter(httpAdapterInfo);
      } catch (final Exception e) {
        LOG.error("Unable to start HTTP Adapter: {}", httpAdapterInfo.getAdapterId(), e);
      }
    }
  }

  private void reloadHttpAdapters() {
    LOG.info("HTTP Adapter configuration changed. Reinitializing all HTTP Adapters.");
    loadHttpAdapters();
  }

  /**
   * Builds, starts and registers one server for the record; errors in the start phase stop the
   * server before the exception is rethrown to loadHttpAdapters.
   */
  private void loadHttpAdapter(final HttpAdapterInfo httpAdapterInfo) throws Exception {
    final int port = httpAdapterInfo.getPort();
    final Server server = createJettyServer();
    server.addBean(new MBeanContainer(ManagementFactory.getPlatformMBeanServer()));
    LOG.debug("Loading HTTP Adapter Context with {}", port);
    // Move an adapter folder named after the adapter id to one named after the port
    migrateHttpAdapterFolder(httpAdapterInfo, port);
    // The name is per port, e.g. port 8443 gives httpadapter_8443.properties; it only labels the
    // source, and the values come from the adapter record.
    String propertyName = "httpadapter_" + port + ".properties";
    LOG.info("HTTP Adapter properties {} loaded from DB.", propertyName);
    // Make the properties from the DB available to the web application context.
    PropertySource<?> propertySource =
        new PropertiesPropertySource(propertyName, httpAdapterInfo.toProperties());

    // Relative path, so the web application is resolved against the working directory, and every
    // adapter uses this same folder.
    String webappPath = new File("httpadapter").getPath();

    final WebAppContext jettyWebapp = new WebAppContext();
    jettyWebapp.setContextPath("/");
    jettyWebapp.setWar(webappPath);
    jettyWebapp.setDescriptor(webappPath + "/WEB-INF/adapter-web.xml");
    jettyWebapp.setExtractWAR(true);
    jettyWebapp.setErrorHandler(new CallalorErrorPageHandler());
    jettyWebapp.setTempDirectory(new File(config.getTempFolder()));
    jettyWebapp.getSessionHandler().setHttpOnly(true);
    jettyWebapp.getSessionHandler().setSecureRequestOnly(true);
    // The cookie name includes the port, e.g. SESSIONID8443, so adapters on one host do not
    // overwrite each other's session cookies.
    jettyWebapp.getSessionHandler().setSessionCookie("SESSIONID" + port);
    // Makes a failing web application fail server.start below instead of leaving a server running
    // without it.
    jettyWebapp.setThrowUnavailableOnStartupException(true);

    // XML validation of the bean definitions is switched off
    final var webApplicationContext =
        new XmlWebApplicationContext() {
          @Override
          protected void initBeanDefinitionReader(final XmlBeanDefinitionReader beanDefinitionReader) {
            beanDefinitionReader.setValidating(false);
          }
        };

    webApplicationContext.getEnvironment().getPropertySources().addLast(propertySource);
    webApplicationContext.setConfigLocations("file:" + webappPath + "/WEB-INF/context.xml");
    // The launcher's own context becomes the parent, so its beans are visible here; the database
    // properties were added last, so they have the lowest precedence among this context's property
    // sources.
    webApplicationContext.setParent(context);
    jettyWebapp.addEventListener(new ContextLoaderListener(webApplicationContext));
    jettyWebapp.addEventListener(new HttpSessionEventPublisher());

    // Adds jetty-web.xml processing and annotation scanning to the server's default web
    // application configurations.
    Configurations configurations = Configurations.setServerDefault(server);
    configurations.add(
        JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
    ContextHandlerCollection handlerList = new ContextHandlerCollection();
    handlerList.addHandler(jettyWebapp);

    server.setHandler(wrapWithSecurityHandler(handlerList));
    server.setErrorHandler(new CallalorErrorPageHandler());

    try {
      // The server starts with no connector, so the web application comes up before any port is
      // bound; if startup fails, the port is never opened.
      server.start();

      final ServerConnector socketListener = createSocketListener(httpAdapterInfo, server);

      server.addConnector(socketListener);
      socketListener.start();
      // Added only once the connector is up, so stopHttpAdapters never sees a half-started server.
      _servers.add(server);

      LOG.info("HTTP Adapter '{}' loaded on port {}.", httpAdapterInfo.getAdapterId(), port);
    } catch (final Exception e) {
      // stopServer also copes with a server whose connector was never added or started.
      stopServer(server);
      LOG.error(
          "Unable to start HTTP Adapter '{}' on port {}.",
          httpAdapterInfo.getAdapterId(),
          port,
          e);
      throw e;
    }
  }

  /**
   * Renames a folder named after the adapter id to one named after the port. E.g. id A1 on port
   * 8080: httpadapter_A1 becomes httpadapter_8080, and an existing httpadapter_8080 is first moved
   * to httpadapter_8080_backup. Nothing happens if the source is missing or both names resolve to
   * the same path. Files.move without options fails when the target exists, such as a leftover
   * backup, and that IOException is rethrown unchecked, so this adapter is not started.
   */
  private void migrateHttpAdapterFolder(final HttpAdapterInfo httpAdapterInfo, final int port) {
    try {
      final Path sourceAdapterFolder = config.getRealFile("$PONTONXP_HOME/httpadapter_" + httpAdapterInfo.getAdapterId()).toPath();
      final Path targetAdapterFolder = sourceAdapterFolder.getParent().resolve("httpadapter_" + port);
      if (Files.exists(sourceAdapterFolder) && !sourceAdapterFolder.equals(targetAdapterFolder)) {
        if (Files.exists(targetAdapterFolder)) {
          final Path backup = targetAdapterFolder.getParent().resolve("httpadapter_" + port + "_backup");
          LOG.warn("HTTP Adapter folder {} already exists. Moving it to {}", targetAdapterFolder, backup);
          Files.move(targetAdapterFolder, backup);
          LOG.info("Moved HTTP Adapter folder from {} to {}", targetAdapterFolder, backup);
        }
        LOG.info("Moving HTTP Adapter folder from {} to {}", sourceAdapterFolder, targetAdapterFolder);
        Files.move(sourceAdapterFolder, targetAdapterFolder);
        LOG.info("Moved HTTP Adapter folder from {} to {}", sourceAdapterFolder, targetAdapterFolder);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Builds the connector without starting it; the caller adds and starts it. The server version
   * and X-Powered-By headers are suppressed on both branches.
   */
  ServerConnector createSocketListener(
      final HttpAdapterInfo httpAdapterInfo, final Server server)
      throws Exception {
    final HttpConfiguration httpConfig = new HttpConfiguration();
    httpConfig.setSendServerVersion(false);
    httpConfig.setSendXPoweredBy(false);
    final HttpConnectionFactory httpConnectionFactory = new HttpConnectionFactory(httpConfig);

    final ServerConnector socketListener;
    // A null useHttps counts as plain HTTP.
    if (Boolean.TRUE.equals(httpAdapterInfo.getUseHttps())) {
      // TLS with ALPN negotiation between HTTP/2 and HTTP/1.1; SNI is neither required nor
      // checked against the host
      final SecureRequestCustomizer secureRequestCustomizer = new SecureRequestCustomizer();
      secureRequestCustomizer.setSniRequired(false);
      secureRequestCustomizer.setSniHostCheck(false);
      httpConfig.addCustomizer(secureRequestCustomizer);

      final HttpConfiguration httpsConfig = new HttpConfiguration(httpConfig);
      httpsConfig.addCustomizer(secureRequestCustomizer);
      HTTP2ServerConnectionFactory http2ServerConnectionFactory =
          new HTTP2ServerConnectionFactory(httpsConfig);
      ALPNServerConnectionFactory alpn = new ALPNServerConnectionFactory();
      // Clients that offer no ALPN protocol fall back to HTTP/1.1.
      alpn.setDefaultProtocol(httpConnectionFactory.getProtocol());
      // The TLS layer hands over to ALPN, giving the chain TLS, then ALPN, then h2 or HTTP/1.1.
      SslConnectionFactory sslConnectionFactory =
          new SslConnectionFactory(
              sslContextFactoryInitializer.configureSslContextFactory(false), alpn.getProtocol());
      socketListener =
          new ServerConnector(
              server,
              sslConnectionFactory,
              alpn,
              http2ServerConnectionFactory,
              httpConnectionFactory);

    } else {

      // The plain connector serves HTTP/1.1 and cleartext HTTP/2 (h2c) on the same port.
      socketListener =
          new ServerConnector(
              server, (ConnectionFactory)httpConnectionFactory, new HTTP2CServerConnectionFactory(httpConfig));
    }

    socketListener.setPort(httpAdapterInfo.getPort());
    socketListener.setName("HTTP_ADAPTER_" + httpAdapterInfo.getAdapterId());
    socketListener.setIdleTimeout(HTTP_ADAPTER_MAX_IDLE_TIME_MS);
    return socketListener;
  }

  /**
   * Package-visible and non-final, so a subclass in this package can return a different Server.
   */
  Server createJettyServer() {
    return new Server();
  }

  /**
   * Rejects TRACE requests on path spec / before they reach the web application; other methods
   * pass through without a constraint.
   */
  private Handler wrapWithSecurityHandler(final Handler handler) {

    final ConstraintMapping mapping = new ConstraintMapping();
    mapping.setConstraint(Constraint.FORBIDDEN);
    mapping.setMethod("TRACE");
    mapping.setPathSpec("/");

    ConstraintSecurityHandler securityHandler = new ConstraintSecurityHandler();
    securityHandler.addConstraintMapping(mapping);
    securityHandler.setHandler(handler);
    return securityHandler;
  }

  /**
   * Clears the list even if a server did not stop cleanly, since stopServer logs failures rather
   * than throwing them.
   */
  private void stopHttpAdapters() {
    for (final Server server : _servers) {
      stopServer(server);
    }
    _servers.clear();
  }

  /**
   * Stops each connector, then the server, then destroys it, each step in its own try, so one
   * failure does not skip the rest.
   */
  private void stopServer(final Server server) {
    for (final Connector connector : server.getConnectors()) {
      try {
        LOG.info("Stopping HTTP Adapter connector '{}'.", connector.getName());
        connector.stop();
        LOG.info("Stopped HTTP Adapter connector '{}'.", connector.getName());
      } catch (final Exception e) {
        LOG.warn("Unable to stop HTTP Adapter connector '{}'.", connector.getName(), e);
      }
      server.removeConnector(connector);
    }

    try {
      server.stop();
    } catch (final Exception e) {
      LOG.warn("Unable to stop HTTP Adapter server.", e);
    }

    try {
      server.destroy();
    } catch (final Exception e) {
      LOG.warn("Unable to destroy HTTP Adapter server.", e);
    }
  }
}
