/*
 * Boots and stops the messenger process and hosts its HTTP endpoints on embedded Jetty servers.
 * init creates the server lists, runs startup, then registers a JVM shutdown hook and a local
 * lifecycle service whose actions arrive through perform. startup starts background services,
 * turns connectors that list HTTP_ADAPTER into database records, and builds one Jetty server per
 * configured connector carrying the REST webapp, listener servlets or adapter servlet. It then
 * starts adapters and three daemon consumer threads. shutdown stops these services, stops every
 * Jetty server, closes the Spring context and finally notifies a thread waiting on this object.
 */
package de.seldadex.xmlpipe.server;

import de.callalor.api.AdapterDeletionSynchronizer;
import de.callalor.api.websocket.ApiWebSocketServer;
import de.callalor.xmlpipe.bootstrap.ResultCode;
import de.callalor.xmlpipe.metrics.PrometheusMetricsServlet;
import de.callalor.xmlpipe.notification.CertificateExpirationNotificationService;
import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.OutboundQueueConsumer;
import de.callalor.xmlpipe.queue.QueueMessageConsumer;
import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.adapter.AdapterLauncher;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4TestService;
import de.seldadex.xmlpipe.cluster.GlobalTaskManager;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.ServerSettings;
import de.seldadex.xmlpipe.config.SslContextFactoryInitializer;
import de.seldadex.xmlpipe.events.EnterMaintenanceModeEvent;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.listener.ListenerDispatcherServlet;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.adapter.AdapterDispatcherServlet;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.hibernate.HttpAdapterInfo;
import de.seldadex.xmlpipe.messenger.database.tables.HttpAdapterInfoDAO;

import io.micrometer.prometheusmetrics.PrometheusMeterRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.alpn.server.ALPNServerConnectionFactory;
import org.eclipse.jetty.ee10.annotations.AnnotationConfiguration;
import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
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
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractApplicationContext;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * Receives lifecycle actions through perform, because init registers this instance with the
 * LifeCycleService. The constructor only stores collaborators, and nothing runs until init is
 * called.
 */
public class Server implements ILifeCycleListener {
    /**
     * Used as the context path for the GUI, listener and adapter contexts when their properties
     * are unset. Because listeners and adapter share it by default, loadListeners and
     * loadAdapterService find and reuse one ServletContextHandler for both.
     */
    private static final String DEFAULT_WEB_CONTEXT = "/pontonxp";
    /**
     * An empty REST context means the REST webapp sits at the server root, so the printed URLs get
     * nothing between the port and the path.
     */
    private static final String DEFAULT_REST_WEB_CONTEXT = "";
    private static final String PROPERTY_WEB_CONTEXT_ADAPTER = "callalor.web.context.adapter";
    private static final String PROPERTY_WEB_CONTEXT_REST = "callalor.web.context.rest";
    private static final String PROPERTY_WEB_CONTEXT_LISTENER = "callalor.web.context.listener";
    private static final String PROPERTY_WEB_CONTEXT_GUI = "callalor.web.context.gui";

    private static final Logger LOG = LogManager.getLogger("Messenger.Server");
    final private IServerConfigBean _config;
    final private ListenerManager _listenerManager;
    final private IMessengerProperties _messengerProperties;
    private final ListenerDispatcherServlet listenerDispatcherServlet;
    private final AdapterDispatcherServlet adapterDispatcherServlet;
    private final AdapterLauncher adapterLauncher;
    private final ApiWebSocketServer apiWebSocketServer;
    private final OutboundQueueConsumer outboundQueueConsumer;
    private final InboundQueue inboundMessageQueue;
    private final QueueMessageConsumer inboundQueueMessageConsumer;
    private final HttpAdapterInfoDAO httpAdapterInfoDAO;
    private final HttpAdapterLauncher httpAdapterLauncher;
    private final GlobalTaskManager globalTaskManager;
    private final AdapterDeletionSynchronizer adapterDeletionSynchronizer;

    private final ArchiveProcessor archiveProcessor;
    private final AS4TestService as4TestService;
    private final CertificateExpirationNotificationService certificateExpirationNotificationService;

    /**
     * Holds the seven watchers in constructor order. startup starts each of them and shutdown
     * stops each of them.
     */
    private final List<DBConfigChangeWatcher> configChangeWatchers;

    private final PrometheusMeterRegistry prometheusMeterRegistry;

    private final ServiceInitializer serviceInitializer;

    private List<String> _restServers;
    /**
     * Holds Jetty servers whose start succeeded, in connector order. stopServers iterates and
     * clears it under the list's own lock.
     */
    private List<org.eclipse.jetty.server.Server> _servers;
    /**
     * Stays empty unless the REST port had to move. If it moved, it holds a note with the
     * configured port, which is appended to the banner headings.
     */
    private String restPortSuffix = "";
    /**
     * Stays null unless restartMessenger ran. getResultCode maps null to the SHUTDOWN code.
     */
    private ResultCode _resultCode;
    /**
     * A plain monitor object handed out by getActiveServer. Nothing in this class locks on it.
     */
    private final Object _activeServer = new Object();

    final private ApplicationContext _context;
    private final SslContextFactoryInitializer sslContextFactoryInitializer;

    /**
     * Becomes true only as the last step of startup, so it stays false if any startup step threw.
     */
    private boolean startupComplete;
    /**
     * Created and registered only after startup succeeded. shutdown(true) unregisters it so that a
     * normal exit does not run shutdown a second time.
     */
    private ShutdownHook _shutdownHook;
    /**
     * Stays null until init finishes, which is why shutdown checks it before use.
     */
    private LifeCycleService lifeCycleService;

    /**
     * Defaults for migrating an HTTP adapter. migrateConfigFromXPv4 copies them first, so values
     * read from a per-port properties file override them key by key.
     */
    private static final Properties DEFAULT_HTTP_ADAPTER_PROPERTIES = new Properties();

    static {
        DEFAULT_HTTP_ADAPTER_PROPERTIES.setProperty("httpadapter.id", "HttpAdapter");
        DEFAULT_HTTP_ADAPTER_PROPERTIES.setProperty("httpadapter.parallel_threads", String.valueOf(1));
        DEFAULT_HTTP_ADAPTER_PROPERTIES.setProperty("httpadapter.processing_timeout", String.valueOf(60));
        DEFAULT_HTTP_ADAPTER_PROPERTIES.setProperty("httpadapter.receive_ack", String.valueOf(false));
        // The parent of this work folder is treated as the adapter folder that the migration moves
        // to its per-port location.
        DEFAULT_HTTP_ADAPTER_PROPERTIES.setProperty("httpadapter.work_folder", "$PONTONXP_HOME/httpadapter/work");
    }
    /**
     * Only stores references and bundles the seven watchers into one immutable list. List.of
     * throws NullPointerException on a null element, so a null watcher fails construction here.
     */
    public Server(final IServerConfigBean config, final ListenerManager listenerManager, final IMessengerProperties messengerProperties, final ListenerDispatcherServlet listenerDispatcherServlet, AdapterDispatcherServlet adapterDispatcherServlet, AdapterLauncher adapterLauncher, ApiWebSocketServer apiWebSocketServer, InboundQueue inboundMessageQueue, OutboundQueueConsumer outboundQueueConsumer, QueueMessageConsumer inboundQueueMessageConsumer, HttpAdapterInfoDAO httpAdapterInfoDAO, HttpAdapterLauncher httpAdapterLauncher, AS4TestService as4TestService,
                  CertificateExpirationNotificationService certificateExpirationNotificationService, final DBConfigChangeWatcher messengerConfigChangeWatcher, DBConfigChangeWatcher listenerConfigChangeWatcher, DBConfigChangeWatcher schemataChangeWatcher, DBConfigChangeWatcher envelopesChangeWatcher, DBConfigChangeWatcher agreementTemplateConfigWatcher, DBConfigChangeWatcher hotfolderConfigWatcher, DBConfigChangeWatcher addOnConfigChangeWatcher, final ApplicationContext context, SslContextFactoryInitializer sslContextFactoryInitializer, GlobalTaskManager globalTaskManager, ArchiveProcessor archiveProcessor, PrometheusMeterRegistry prometheusMeterRegistry, ServiceInitializer serviceInitializer, AdapterDeletionSynchronizer adapterDeletionSynchronizer) {
        _config = config;
        _listenerManager = listenerManager;
        _messengerProperties = messengerProperties;
        this.listenerDispatcherServlet = listenerDispatcherServlet;
        this.adapterDispatcherServlet = adapterDispatcherServlet;
        this.adapterLauncher = adapterLauncher;
        this.apiWebSocketServer = apiWebSocketServer;
        this.inboundMessageQueue = inboundMessageQueue;
        this.outboundQueueConsumer = outboundQueueConsumer;
        this.inboundQueueMessageConsumer = inboundQueueMessageConsumer;
        this.httpAdapterInfoDAO = httpAdapterInfoDAO;
        this.httpAdapterLauncher = httpAdapterLauncher;
        this.as4TestService = as4TestService;
        this.certificateExpirationNotificationService = certificateExpirationNotificationService;
        this.archiveProcessor = archiveProcessor;
        this.prometheusMeterRegistry = prometheusMeterRegistry;
        this.configChangeWatchers = List.of(messengerConfigChangeWatcher, listenerConfigChangeWatcher, schemataChangeWatcher, envelopesChangeWatcher, agreementTemplateConfigWatcher, hotfolderConfigWatcher, addOnConfigChangeWatcher);
        _context = context;
        this.sslContextFactoryInitializer = sslContextFactoryInitializer;
        startupComplete = false;
        this.globalTaskManager = globalTaskManager;
        this.serviceInitializer = serviceInitializer;
        this.adapterDeletionSynchronizer = adapterDeletionSynchronizer;
    }

    /**
     * Copying into a TreeMap logs the properties sorted by key. The line.separator value is
     * replaced by a name, so a raw "\r\n" is logged as "CRLF" instead of splitting the trace line.
     */
    private void logSystemProperties() {
        new TreeMap<Object, Object>(System.getProperties()).forEach((key, value) -> {
            String escapedValue;
            if ("line.separator".equals(key)) {
                escapedValue = switch (String.valueOf(value)) {
                    case "\r" -> "CR";
                    case "\n" -> "LF";
                    case "\r\n" -> "CRLF";
                    default -> String.valueOf(value);
                };
            } else {
                escapedValue = String.valueOf(value);
            }
            LOG.trace("SystemProperty: " + key + " = " + escapedValue);

        });
    }


    /**
     * Order matters here. XML limits are set first, then background services and config watchers
     * start. The inbound queue, task manager and archive are initialised before the servers that
     * feed them. Adapters and consumer threads start last, and startupComplete is set only after
     * the banner.
     */
    private void startup() throws Exception {
        // Copies the configured jdk.xml limits into system properties before any service below is
        // started, so the services can see them.
        setJaxpProperties();
        logSystemProperties();

        serviceInitializer.startup();

        as4TestService.start();
        certificateExpirationNotificationService.start();
        // Every config watcher is started here and stopped again in shutdown.
        configChangeWatchers.forEach(DBConfigChangeWatcher::startWatcher);

        inboundMessageQueue.init();
        globalTaskManager.init();
        archiveProcessor.init();
        // The listener servlets are mapped from the activated services, so the listeners are loaded
        // first (getListener loads them only lazily).
        if (_listenerManager.getActivatedServices().isEmpty()) {
            _listenerManager.loadAllListeners();
        }
        // If a Jetty server fails to start, startServers runs shutdown(true) and rethrows. In that
        // case startup ends here and startupComplete stays false.
        startServers();

        httpAdapterLauncher.start();
        adapterDeletionSynchronizer.start();

        if (_config.isAdapterInterfaceEnabled()) {
            // The port used here may already have been replaced by a free one in startServers,
            // through setAdapterInterfacePort.
            apiWebSocketServer.startup();
        } else {
            LOG.warn("Adapter interface for Adapter API 2.0 is disabled.");
        }

        adapterLauncher.startAdapters();

        // The consumer threads start only after the servers and adapters are up. They are daemon
        // threads, so they do not keep the JVM alive on their own.
        startOutboundQueueConsumerThread();
        startInboundQueueConsumerThread();
        startArchiveConsumerThread();

        System.out.println("*********************************************************************\n");
        System.out.println("    Callalor X/P Messenger V" + Constants.getXP_VERSION() + " is initialized.\n");
        System.out.println("    (C) 2000-" + Calendar.getInstance().get(Calendar.YEAR) + " CALLALOR GmbH\n");
        // The AdminTool heading is printed even when no connector loaded REST; then no address
        // follows it. The REST API heading below appears only when at least one REST URL exists.
        System.out.println("    The AdminTool is available on" + restPortSuffix + ":");

        for (String connection : _restServers) {
            System.out.println("      " + connection + getRestContext() + "\n");
        }

        if (!_restServers.isEmpty()) {
            System.out.println("    The REST API is available on" + restPortSuffix + ":");

            for (String connection : _restServers) {
                System.out.println("      " + connection + getRestContext() + "/api/swagger-ui\n");
            }
        }

        System.out.println("*********************************************************************");

        LOG.info("***** Startup completed *****");
        startupComplete = true;
    }

    /**
     * Runs archiveProcessor on a named daemon thread. NORM_PRIORITY + 4 gives priority 9, the same
     * as the two queue consumer threads.
     */
    private void startArchiveConsumerThread() {
        Thread inboundQueueConsumerThread = new Thread(archiveProcessor); //ARCHIVE
        inboundQueueConsumerThread.setName("ArchiveConsumerThread");
        inboundQueueConsumerThread.setDaemon(true);
        inboundQueueConsumerThread.setPriority(Thread.NORM_PRIORITY + 4);
        inboundQueueConsumerThread.start();
    }

    /**
     * Runs the inbound queue consumer on its own named daemon thread at priority 9.
     */
    private void startInboundQueueConsumerThread() {
        Thread inboundQueueConsumerThread = new Thread(inboundQueueMessageConsumer);
        inboundQueueConsumerThread.setName("InboundQueueConsumer");
        inboundQueueConsumerThread.setDaemon(true);
        inboundQueueConsumerThread.setPriority(Thread.NORM_PRIORITY + 4);
        inboundQueueConsumerThread.start();
    }

    /**
     * Runs the outbound queue consumer on its own named daemon thread at priority 9.
     */
    private void startOutboundQueueConsumerThread() {
        Thread outboundQueueConsumerThread = new Thread(outboundQueueConsumer);
        outboundQueueConsumerThread.setName("OutboundQueueConsumer");
        outboundQueueConsumerThread.setDaemon(true);
        outboundQueueConsumerThread.setPriority(Thread.NORM_PRIORITY + 4);
        outboundQueueConsumerThread.start();
    }

    /**
     * Only these fixed jdk.xml keys are copied from the messenger properties. A key the properties
     * do not define returns null and leaves any existing JVM setting as it is.
     */
    private void setJaxpProperties() {
        List<String> jaxpProperties = List.of(
                "jdk.xml.entityExpansionLimit",
                "jdk.xml.elementAttributeLimit",
                "jdk.xml.maxOccurLimit",
                "jdk.xml.totalEntitySizeLimit",
                "jdk.xml.maxGeneralEntitySizeLimit",
                "jdk.xml.maxParameterEntitySizeLimit",
                "jdk.xml.entityReplacementLimit",
                "jdk.xml.maxElementDepth",
                "jdk.xml.maxXMLNameLimit",
                "jdk.xml.isStandalone",
                "jdk.xml.xsltcIsStandalone",
                "jdk.xml.cdataChunkSize",
                "jdk.xml.xpathExprGrpLimit",
                "jdk.xml.xpathExprOpLimit",
                "jdk.xml.xpathTotalOpLimit"
        );

        for (String jaxpProperty : jaxpProperties) {
            String value = _messengerProperties.getProperty(jaxpProperty);
            if (value != null) System.setProperty(jaxpProperty, value);
        }
    }

    /**
     * removeHook is true for calls from inside the running program and false from the hook itself.
     * Removing a hook while the JVM is already shutting down throws. The lifecycle service goes
     * first so no further commands arrive, and queue consumers stop before the inbound queue they
     * read.
     */
    private void shutdown(final boolean removeHook) throws Exception {
        System.out.println("Going to stop Callalor X/P");
        LOG.info("**** Going to stop Callalor X/P ****");

        if (lifeCycleService != null) {
            lifeCycleService.shutdown();
        }
        configChangeWatchers.forEach(DBConfigChangeWatcher::stopWatcher);
        adapterDeletionSynchronizer.stop();
        certificateExpirationNotificationService.stop();
        as4TestService.stop();

        outboundQueueConsumer.close();
        inboundQueueMessageConsumer.shutdown();
        inboundMessageQueue.shutdown();
        archiveProcessor.shutdown(); // ARCHIVE

        if (removeHook) {
            try {
                // removeShutdownHook throws IllegalStateException once the JVM is shutting down.
                // That RuntimeException is swallowed so the rest of the sequence still runs.
                Runtime.getRuntime().removeShutdownHook(_shutdownHook);
            } catch (RuntimeException e) {
            }
        }
        apiWebSocketServer.shutdown();
        adapterLauncher.stopAdapters();
        httpAdapterLauncher.stop();
        globalTaskManager.shutdown();
        serviceInitializer.shutdown();
        LOG.info("Core service shutdown sequence completed.");

        // Jetty servers stop before the main Spring context closes, because the REST webapp's
        // Spring context has that context as its parent.
        stopServers();
        ((AbstractApplicationContext) _context).close();

        System.out.println("\n*********************************************************************\n");
        System.out.println("    Callalor X/P Messenger V" + Constants.getXP_VERSION() + " is stopped.\n");
        System.out.println("    (C) 2000-" + Calendar.getInstance().get(Calendar.YEAR) + " Callalor GmbH");
        System.out.println();
        System.out.println("*********************************************************************");

        // Wakes one thread waiting on this Server's monitor, if one exists, once everything has
        // been stopped.
        synchronized (this) {
            this.notify();
        }
    }

    /**
     * Builds the REST webapp from the relative "gui" folder plus a descriptor on the classpath. It
     * installs it as the server's only context, replacing the handler that startServers set.
     */
    private void loadREST(final org.eclipse.jetty.server.Server server, final int port) {
        LOG.debug("Loading REST API Context");

        String webappPath = new File("gui").getPath();

        WebAppContext jettyWebapp = new WebAppContext();
        jettyWebapp.setContextPath(getRestContext());
        jettyWebapp.setWar(webappPath);
        // getResource returns null when the descriptor is missing from the classpath, so a missing
        // descriptor fails here with a NullPointerException.
        jettyWebapp.setDescriptor(Server.class.getResource("/rest/WEB-INF/rest-web.xml").toString());
        jettyWebapp.setExtractWAR(true);
        jettyWebapp.setErrorHandler(new CallalorErrorPageHandler());
        jettyWebapp.setTempDirectory(new File(_config.getTempFolder()));
        jettyWebapp.getSessionHandler().setHttpOnly(true);
        jettyWebapp.getSessionHandler().setSecureRequestOnly(true);
        // Browsers do not separate cookies by port, so the port goes into the cookie name. Port
        // 8443 gives "SESSIONID8443", which keeps sessions of two REST servers on one host apart.
        jettyWebapp.getSessionHandler().setSessionCookie("SESSIONID" + port);
        // Makes a failing webapp start throw out of server.start, instead of leaving the context
        // marked unavailable.
        jettyWebapp.setThrowUnavailableOnStartupException(true);
        jettyWebapp.setInitParameter("dirAllowed", "false");
        // The Prometheus servlet is mapped inside the REST context, so it is reached at the REST
        // context followed by "/api/metrics".
        jettyWebapp.addServlet(new ServletHolder(new PrometheusMetricsServlet(prometheusMeterRegistry)), "/api/metrics");

        XmlWebApplicationContext springXmlWebApplicationContext = new XmlWebApplicationContext() {
            @Override
            protected void initBeanDefinitionReader(XmlBeanDefinitionReader xmlBeanDefinitionReader) {
                xmlBeanDefinitionReader.setValidating(false);
            }
        };
        springXmlWebApplicationContext.setConfigLocations("classpath:/rest/WEB-INF/rest.xml");
        // With the main context as parent, beans defined in rest.xml can use the beans of the
        // messenger's main context.
        springXmlWebApplicationContext.setParent(_context);

        jettyWebapp.addEventListener(new ContextLoaderListener(springXmlWebApplicationContext));
        jettyWebapp.addEventListener(new HttpSessionEventPublisher());

        // The configuration list is scoped to this server. Adding the web-xml and annotation
        // configurations lets the webapp process jetty-web.xml files and servlet annotations.
        Configurations classlist = Configurations.setServerDefault(server);
        classlist.add(JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());

        ContextHandlerCollection handlerList = new ContextHandlerCollection();
        handlerList.addHandler(jettyWebapp);
        // This replaces the collection that startServers created, so the REST webapp is the only
        // context on this server. That is why getServicesToLoad drops every other service on a
        // REST connector.
        server.setHandler(wrapWithSecurityHandler(handlerList));
        server.setErrorHandler(new CallalorErrorPageHandler());

        LOG.info("REST API loaded.");
    }

    /**
     * Builds one HTTP adapter database record for the given port. Defaults are overridden by
     * httpadapter_<port>.properties if present, and use_https and port are forced from the
     * connector. For port 8080 with no file, the default work folder's parent is moved to
     * httpadapter_8080 under the home folder, the record is stored as SYSTEM, and any exception
     * comes back as a RuntimeException.
     */
    private void migrateConfigFromXPv4(int port, boolean isSsl) {
        File httpAdapterPropertiesFile = new File(_config.getConfigFolder(), "httpadapter_" + port + ".properties");
        Properties mergedProperties = new Properties();
        mergedProperties.putAll(DEFAULT_HTTP_ADAPTER_PROPERTIES);

        try {
            if (httpAdapterPropertiesFile.exists()) {
                try (FileInputStream fis = new FileInputStream(httpAdapterPropertiesFile)) {
                    Properties foundProperties = new Properties();
                    foundProperties.load(fis);
                    mergedProperties.putAll(foundProperties);
                }
            }

            mergedProperties.setProperty("httpadapter.use_https", String.valueOf(isSsl));
            mergedProperties.setProperty("httpadapter.port", String.valueOf(port));

            Path targetAdapterFolder = _config.getRealFile("$PONTONXP_HOME/httpadapter_" + port).getAbsoluteFile().toPath();
            Path sourceAdapterFolder = _config.getRealFile(mergedProperties.getProperty("httpadapter.work_folder")).getAbsoluteFile().toPath().getParent();
            // The folder moves only when its location differs from the target and it exists.
            // Files.move without options throws if the target already exists, and that ends the
            // migration.
            if (!targetAdapterFolder.equals(sourceAdapterFolder) && java.nio.file.Files.exists(sourceAdapterFolder)) {
                LOG.info("Moving HTTP Adapter folder from {} to {}", sourceAdapterFolder, targetAdapterFolder);
                java.nio.file.Files.move(sourceAdapterFolder, targetAdapterFolder);
                LOG.info("Moved HTTP Adapter folder from {} to {}", sourceAdapterFolder, targetAdapterFolder);
            }

            LOG.info("Migrating HTTP Adapter Config {} to DB", httpAdapterPropertiesFile.getName());
            httpAdapterInfoDAO.storeHttpAdapter(new HttpAdapterInfo().readFromProperties(mergedProperties), "SYSTEM");
            LOG.info("Migrated HTTP Adapter Config {} to DB", httpAdapterPropertiesFile.getName());

            // The properties file is deleted only after the database store succeeded. Any earlier
            // failure leaves the file for the next attempt.
            if (httpAdapterPropertiesFile.exists()) {
                if (!httpAdapterPropertiesFile.delete()) {
                    LOG.warn("Could not delete http adapter properties file {}", httpAdapterPropertiesFile.getAbsolutePath());
                }
            }
        } catch (Exception e) {

            throw new RuntimeException(e);
        }
    }

    /**
     * Mounts the adapter dispatcher servlet into the context at the adapter path. It reuses an
     * existing ServletContextHandler with that path, such as the listener context under the shared
     * default.
     */
    private void loadAdapterService(final org.eclipse.jetty.server.Server server) {
        LOG.debug("Loading AdapterService");

        List<ServletContextHandler> handlers = server.getDescendants(ServletContextHandler.class);
        ServletContextHandler contextHandler = null;

        for (ServletContextHandler handler : handlers) {
            if (getAdapterContext().equals(handler.getContextPath())) {
                contextHandler = handler;
                break;
            }
        }

        if (contextHandler == null) {
            // Finds the ContextHandlerCollection created in startServers. The new context is added
            // next to whatever that collection already holds.
            ContextHandlerCollection handlerCollection = server.getDescendant(ContextHandlerCollection.class);

            contextHandler = new ServletContextHandler(getAdapterContext());
            contextHandler.setErrorHandler(new CallalorErrorPageHandler());
            // addHandler keeps any context the collection already holds.
            handlerCollection.addHandler(contextHandler);
            server.setHandler(handlerCollection);
        }

        // The servlet answers at the adapter context followed by "/AdapterService".
        contextHandler.addServlet(new ServletHolder(adapterDispatcherServlet), "/AdapterService");

        LOG.info("AdapterService loaded");
    }

    /**
     * Mounts one mapping of the shared listener dispatcher servlet per activated service. It
     * reuses or creates the context at the listener path, the same way as loadAdapterService.
     */
    private void loadListeners(final org.eclipse.jetty.server.Server server) {
        LOG.debug("Loading Listeners");

        List<ServletContextHandler> handlers = server.getDescendants(ServletContextHandler.class);
        ServletContextHandler contextHandler = null;

        for (ServletContextHandler handler : handlers) {
            if (getListenerContext().equals(handler.getContextPath())) {
                contextHandler = handler;
                break;
            }
        }

        if (contextHandler == null) {
            ContextHandlerCollection handlerCollection = server.getDescendant(ContextHandlerCollection.class);

            contextHandler = new ServletContextHandler(getListenerContext());
            contextHandler.setErrorHandler(new CallalorErrorPageHandler());
            handlerCollection.addHandler(contextHandler);
            server.setHandler(wrapWithSecurityHandler(handlerCollection));
        }

        List<String> activatedServices = _listenerManager.getActivatedServices();

        // With no activated services, nothing is mapped and only a fatal log entry is written. The
        // connector still starts, but no listener path answers on it.
        if (activatedServices.isEmpty()) {
            LOG.fatal("No activated services found. Need at least one listener to receive messages via http(s). Check the installation or your messenger license.");
        } else {
            for (String serviceName : activatedServices) {
                LOG.trace("Adding Listener '" + serviceName + "'");
                // Every service name maps to the same dispatcher instance in its own holder. A
                // service named A is reached at the listener context followed by "/A".
                contextHandler.addServlet(new ServletHolder(listenerDispatcherServlet), "/" + serviceName);
                LOG.info("ListenerService " + serviceName + " loaded");
            }
        }

        LOG.info("Listeners loaded");
    }

    /**
     * Sets the RESTART code before shutting down, so getResultCode reports a restart after
     * shutdown returns. A failed shutdown is only logged, not rethrown.
     */
    public void restartMessenger() {
        try {
            LOG.info("Going to restart Callalor X/P.");
            _resultCode = ResultCode.RESTART;
            shutdown(true);
        } catch (Exception e) {
            LOG.fatal("Could not perform restart.", e);
        }
    }

    /**
     * Publishes the event through the main Spring context, which delivers it synchronously to
     * listeners there. Any failure is logged, so a port problem never aborts startup through this
     * path.
     */
    private void sendEnterMaintenanceModeEvent() {
        try {
            LOG.trace("Going to send EnterMaintenanceModeEvent to MaintenanceManager");
            _context.publishEvent(new EnterMaintenanceModeEvent(this, ServiceLevel.getServiceLevel(MaintenanceManager.class)));
        } catch (Exception e) {
            LOG.fatal("Could not send EnterMaintenanceModeEvent.", e);
        }
    }

    /**
     * Creates, configures and starts one Jetty server per configured connector, then checks the
     * adapter interface port. Only the first REST connector gets a port-in-use check.
     */
    private void startServers() throws Exception {

        // Runs first, so connectors that carried only HTTP_ADAPTER are already gone from the
        // config read next.
        migrateLegacyHttpAdapterConnectors();

        List<ServerSettings> connectors = new ArrayList<>(_config.getConnectors().values());
        // Tracks REST across all connectors, while loadedREST below tracks only the current
        // connector.
        boolean RESTexists = false;

        for (ServerSettings connector: connectors) {
            boolean loadedREST = false;
            org.eclipse.jetty.server.Server server = createJettyServer();

            // Registers the server's components with the JVM's platform MBean server, so they can
            // be inspected through JMX.
            MBeanContainer mbContainer = new MBeanContainer(ManagementFactory.getPlatformMBeanServer());
            server.addBean(mbContainer);

            int connectorPort = connector.getPort();

            // isPortUsed binds a test socket on all local addresses. If the port is taken, the
            // search starts after port + 10000: a busy 8443 gives getNextFreePort(18443), which
            // tries 18444 first. Maintenance mode is then requested.
            if (isRESTconnector(connector) && !RESTexists && isPortUsed(connectorPort)) {
                LOG.error("Configured REST port " + connectorPort + " is already in use. Search for alternative port");
                int nextPort = getNextFreePort(connectorPort + 10000);
                LOG.warn("Switched configured REST port from " + connectorPort + " to free port " + nextPort);
                System.out.println("ERROR: Configured REST port " + connectorPort + " is already in use. Using port " + nextPort);
                connectorPort = nextPort;

                sendEnterMaintenanceModeEvent();
            }

            // A fresh collection per server, wrapped in the security handler. The load methods
            // find it again through getDescendant.
            ContextHandlerCollection handlerList = new ContextHandlerCollection();
            server.setHandler(wrapWithSecurityHandler(handlerList));
            List<String> servicesToLoad = new ArrayList<>(getServicesToLoad(connector));

            for (String serviceString : servicesToLoad) {
                try {
                    // valueOf is case-sensitive and throws IllegalArgumentException for any
                    // unknown name. The catch below turns that into a warning and skips the entry.
                    Services service = Services.valueOf(serviceString);

                    switch (service) {
                        case REST -> {
                            if (RESTexists) {
                                LOG.fatal("the GUI service must not exist on multiple connectors.");
                                // This exception is not an IllegalArgumentException and sits
                                // outside the try that starts the server. It therefore propagates
                                // out of startServers and aborts startup.
                                throw new Exception("multiple GUI instances are not allowed");
                            } else {
                                loadREST(server, connectorPort);
                                loadedREST = true;
                                RESTexists = true;
                            }
                        }
                        case LISTENERS -> {
                            LOG.trace("Adding listeners to the connector " + connector.getAddress() + ":" + connectorPort);
                            loadListeners(server);
                        }
                        case ADAPTER_SERVICE -> {
                            loadAdapterService(server);
                        }
                    }
                } catch (IllegalArgumentException iae) {
                    LOG.warn("Unknown service '" + serviceString + "'");
                }
            }

            try {
                try {
                    // The server is started before any connector exists, and only a successfully
                    // started server is added to _servers.
                    server.start();
                    _servers.add(server);
                } catch (Exception e) {
                    LOG.fatal("Unable to start the webserver. Reason: " + e);
                    throw e;
                }

                try {
                    // A connector that fails to start is logged and triggers maintenance mode, but
                    // the loop continues. The started server stays in _servers without a running
                    // connector.
                    ServerConnector socketListener = createSocketListener(connector, server);
                    socketListener.setPort(connectorPort);
                    server.addConnector(socketListener);
                    socketListener.start();
                } catch (Exception e) {
                    LOG.error("Unable to start the server connector '" + connector.getAddress() + ":" + connectorPort + "'. " + e);
                    sendEnterMaintenanceModeEvent();
                    System.out.println("ERROR: Unable to start the server connector '" + connector.getAddress() + ":" + connectorPort + "'. " + e);
                }

                if (loadedREST) {
                    String scheme = getScheme(connector);
                    _restServers.add(scheme + (connector.getAddress().equals("*") ? "localhost" : connector.getAddress()) + ":" + connectorPort);

                    if (connector.getPort() != connectorPort) {
                        // Set when the REST port was moved. For example, a configured 8443 adds "
                        // (CONFIGURED PORT 8443)" to the banner.
                        restPortSuffix = " (CONFIGURED PORT " + connector.getPort() + ")";
                    }
                }
            } catch (Exception e) {
                shutdown(true);
                throw e;
            }
        }

        if (_config.isAdapterInterfaceEnabled()) {
            int adapterPort = _config.getAdapterInterfacePort();

            if (isPortUsed(adapterPort)) {
                LOG.error("Configured adapter interface port " + adapterPort + " is already in use. Search for alternative port");
                // The new port is written back to the config before startup calls
                // apiWebSocketServer.startup, so the socket server uses the free port. Maintenance
                // mode is also requested.
                int newPort = getNextFreePort(adapterPort + 10000);
                _config.setAdapterInterfacePort(newPort);
                LOG.warn("Switched configured adapter interface port from " + adapterPort + " to free port " + newPort);
                sendEnterMaintenanceModeEvent();
            }
        }
    }

    /**
     * Each connector that lists HTTP_ADAPTER and has no database record for its port is migrated.
     * HTTP_ADAPTER is then removed from these connectors' service lists, and connectors left
     * without services are dropped. The config is saved as SYSTEM only when such connectors
     * existed. For example, [HTTP_ADAPTER, LISTENERS] keeps LISTENERS, while [HTTP_ADAPTER]
     * removes the connector.
     */
    void migrateLegacyHttpAdapterConnectors() throws Exception {
        List<ServerSettings> connectors = new ArrayList<>(_config.getConnectors().values());
        List<ServerSettings> legacyHttpAdapterConnectors = connectors.stream()
                .filter(connector -> connector.getServices().contains(Services.HTTP_ADAPTER.name())).toList();
        for (ServerSettings connector : legacyHttpAdapterConnectors) {
            // Skipping ports that already have a record means a port is never migrated twice. This
            // holds even if an earlier save of the connector list did not happen.
            if (httpAdapterInfoDAO.getHttpAdapterByPort(connector.getPort()) == null) {
                migrateConfigFromXPv4(connector.getPort(), connector.isSsl());
            }
        }
        if (!legacyHttpAdapterConnectors.isEmpty()) {
            legacyHttpAdapterConnectors.forEach(connector -> connector.getServices().remove(Services.HTTP_ADAPTER.name()));
            connectors.removeIf(connector -> connector.getServices().isEmpty());
            _config.setConnectors(connectors);
            _config.save("SYSTEM");
        }
    }

    /**
     * A connector with REST loads REST alone, and any other configured services are only reported
     * in a warning. Other connectors load their list unchanged.
     */
    private List<String> getServicesToLoad(final ServerSettings connector) {
        if (!isRESTconnector(connector)) {
            return connector.getServices();
        } else {
            List<String> ignoredServices = connector.getServices().stream()
                    .filter(service -> !Services.REST.name().equals(service))
                    .toList();
            if (!ignoredServices.isEmpty()) {
                LOG.warn("Ignoring services {} configured on REST connector '{}'. REST must be the only service on a connector.",
                        ignoredServices, connector.getId());
            }
            return List.of(Services.REST.name());
        }
    }

    /**
     * Builds an unstarted connector for one connector setting; startServers sets its port and
     * starts it. The server version and X-Powered-By headers are never sent. Address "*" leaves
     * the host unset, so the connector listens on all interfaces.
     */
    ServerConnector createSocketListener(final ServerSettings connector, final org.eclipse.jetty.server.Server server) throws Exception {

        final ServerConnector socketListener;

        final HttpConfiguration httpConfig = new HttpConfiguration();
        httpConfig.setSendServerVersion(false);
        httpConfig.setSendXPoweredBy(false);
        final HttpConnectionFactory httpConnectionFactory = new HttpConnectionFactory(httpConfig);

        // SSL requested
        if (connector.isSsl()) {
            // HTTPS Configuration
            final SecureRequestCustomizer secureRequestCustomizer = new SecureRequestCustomizer();
            // With SNI optional and the host check off, clients that send no or a different server
            // name are still accepted.
            secureRequestCustomizer.setSniRequired(false);
            secureRequestCustomizer.setSniHostCheck(false);

            httpConfig.addCustomizer(secureRequestCustomizer);

            final HttpConfiguration httpsConfig = new HttpConfiguration(httpConfig);
            httpsConfig.addCustomizer(secureRequestCustomizer);

            final HTTP2ServerConnectionFactory http2ServerConnectionFactory = new HTTP2ServerConnectionFactory(httpsConfig);

            ALPNServerConnectionFactory alpn = new ALPNServerConnectionFactory();
            // ALPN negotiates HTTP/2 when the client offers it and otherwise falls back to the
            // HTTP/1.1 factory's protocol.
            alpn.setDefaultProtocol(httpConnectionFactory.getProtocol());

            final SslConnectionFactory sslConnectionFactory =
                    new SslConnectionFactory(sslContextFactoryInitializer.configureSslContextFactory(connector.getServices().contains(Services.REST.toString())), alpn.getProtocol());

            // Factory order follows the bytes on the wire: TLS first, then ALPN, then the
            // negotiated HTTP/2 or HTTP/1.1 protocol.
            socketListener = new ServerConnector(server, sslConnectionFactory, alpn, http2ServerConnectionFactory, httpConnectionFactory);
        } else {
            // Plain connectors accept HTTP/1.1 and cleartext HTTP/2.
            socketListener = new ServerConnector(server, httpConnectionFactory, new HTTP2CServerConnectionFactory(httpConfig));
        }

        if (!connector.getAddress().equals("*")) {
            socketListener.setHost(connector.getAddress());
        }
        socketListener.setName(connector.getId());
        // The idle timeout comes from the connector settings and is given in milliseconds.
        socketListener.setIdleTimeout(connector.getMaxIdleTimeMs());

        return socketListener;
    }

    /**
     * Package-private factory that returns a new Jetty server on each call. startServers calls it
     * once per connector.
     */
    org.eclipse.jetty.server.Server createJettyServer() {
        return new org.eclipse.jetty.server.Server();
    }

    private boolean isRESTconnector(ServerSettings connector) {
        return connector.getServices().contains(Services.REST.name());
    }

    /**
     * Reports a port as free only if a ServerSocket can bind it on all local addresses right now.
     * The socket is closed at once, and any IOException counts as in use.
     */
    private boolean isPortUsed(final int port) {
        try (ServerSocket serverSocket = new ServerSocket(port)) {
            serverSocket.setReuseAddress(true);
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /**
     * Returns the first free port strictly above the argument, checking each port in turn. An
     * argument of 18443 is tested from 18444 upward.
     */
    private int getNextFreePort(int port) {
        do {
            port++;
        } while (isPortUsed(port));

        return port;
    }

    private String getScheme(ServerSettings connector) {
        String scheme;

        if (connector.isSsl()) {
            scheme = "https://";
        } else {
            scheme = "http://";
        }
        return scheme;
    }

    /**
     * Under the list's lock, each connector is stopped and removed before its server is stopped,
     * and exceptions are ignored so one failure does not keep the rest running. Clearing the list
     * makes a second call do nothing.
     */
    private void stopServers() {
        synchronized (_servers) {
            for (org.eclipse.jetty.server.Server server : _servers) {
                for (Connector connector : server.getConnectors()) {
                    try {
                        connector.stop();
                    } catch (Exception e1) {
                    }
                    server.removeConnector(connector);
                }

                try {
                    server.stop();
                } catch (Exception e1) {
                }
            }
            _servers.clear();
        }
    }

    /**
     * Returns true only after startup has reached its last step.
     */
    public boolean isStartupComplete() {
        return startupComplete;
    }


    /**
     * Runs when the JVM exits. It passes false because the JVM refuses to remove hooks during
     * shutdown.
     */
    protected class ShutdownHook extends Thread {
        @Override
        public void run() {
            try {
                shutdown(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creating and deleting a temp file reveals the temp folder actually in use. The two lists
     * must exist before startup, which fills them. The hook and the lifecycle service are added
     * only after startup has returned.
     */
    public void init() throws Exception {
        LOG.info("Using PONTONXP_HOME '" + _config.getXpHome().getAbsolutePath() + "'");

        Path test = Files.createTempFile("xp-test", "dat");
        LOG.info("Using TEMP          '" + test.getParent() + "'");
        test.toFile().delete();

        _restServers = new ArrayList<>();
        _servers = new ArrayList<>();

        startup();
        _shutdownHook = new ShutdownHook();
        Runtime.getRuntime().addShutdownHook(_shutdownHook);
        // Local commands of the Shutdown and ThreadDump tools.
        lifeCycleService = new LifeCycleService(_config.getLifeCycleServicePort());
        lifeCycleService.addLifeCycleListener(this);
    }

    @Override
    public void perform(final LifeCycleAction action) {
        switch (action) {
            case SHUTDOWN -> {
                try {
                    shutdown(true);
                } catch (Exception e) {
                    LOG.fatal("Could not perform shutdown.", e);
                }
            }
            case RESTART -> restartMessenger();
            case THREADDUMP -> writeThreadDump();
            default -> LOG.warn("LifeCycleAction '" + action + "' is not supported.");
        }
    }

    /**
     * Writes the stacks of all live threads to standard output, as the JVM does on SIGQUIT.
     */
    private void writeThreadDump() {
        StringBuilder dump = new StringBuilder("Full thread dump of Callalor X/P:\n");
        // Takes one snapshot of all live threads. The threads appear in the order of the returned
        // map, which is not defined.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            dump.append('\n').append('"').append(thread.getName()).append('"')
                    .append(thread.isDaemon() ? " daemon" : "").append(" prio=").append(thread.getPriority())
                    .append(' ').append(thread.getState()).append('\n');
            for (StackTraceElement element : stack) {
                dump.append("\tat ").append(element).append('\n');
            }
        });
        System.out.println(dump);
        LOG.info("Thread dump written to standard output.");
    }


    /**
     * Reads the GUI context from the properties and falls back to the shared default context.
     */
    private String getGUIContext() {
        return _messengerProperties.getProperty(PROPERTY_WEB_CONTEXT_GUI, DEFAULT_WEB_CONTEXT);
    }

    /**
     * The listener context is read on each call. The same value must come back for loadListeners
     * to find a context it created earlier.
     */
    private String getListenerContext() {
        return _messengerProperties.getProperty(PROPERTY_WEB_CONTEXT_LISTENER, DEFAULT_WEB_CONTEXT);
    }

    /**
     * Reading the adapter context falls back to the same default as the listener context, which is
     * what lets both services share one context.
     */
    private String getAdapterContext() {
        return _messengerProperties.getProperty(PROPERTY_WEB_CONTEXT_ADAPTER, DEFAULT_WEB_CONTEXT);
    }

    /**
     * The REST context is used both for the webapp path and for the URLs in the banner.
     */
    private String getRestContext() {
        return _messengerProperties.getProperty(PROPERTY_WEB_CONTEXT_REST, DEFAULT_REST_WEB_CONTEXT);
    }

    public Object getActiveServer() {
        return _activeServer;
    }

    public String getName() {
        return "XP-Server";
    }

    /**
     * Reports the SHUTDOWN code unless restartMessenger set RESTART.
     */
    public Integer getResultCode() {
        return Objects.requireNonNullElse(_resultCode, ResultCode.SHUTDOWN).getResultCode();
    }


    private Handler wrapWithSecurityHandler(Handler h) {
        // Each call returns a new ConstraintSecurityHandler around the given handler, with a
        // FORBIDDEN constraint for TRACE requests on path spec "/".
        ConstraintMapping traceMapping = new ConstraintMapping();
        traceMapping.setConstraint(Constraint.FORBIDDEN);
        traceMapping.setMethod("TRACE");
        traceMapping.setPathSpec("/");

        ConstraintMapping optionsMapping = new ConstraintMapping();
        optionsMapping.setConstraint(Constraint.FORBIDDEN);
        optionsMapping.setMethod("OPTIONS");
        optionsMapping.setPathSpec("/");

        ConstraintSecurityHandler handler = new ConstraintSecurityHandler();
        handler.addConstraintMapping(traceMapping);

        handler.setHandler(h);

        return handler;
    }
}
