package de.callalor.xmlpipe.configuration;

import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;

import de.callalor.api.AdapterDeletionSynchronizer;
import de.callalor.api.AdapterGateway;
import de.callalor.api.internal.InternalMessengerConnectionFactory;
import de.callalor.api.websocket.ApiArchiveEndpoint;
import de.callalor.api.websocket.ApiInboundEndpoint;
import de.callalor.api.websocket.ApiOutboundEndpoint;
import de.callalor.api.websocket.ApiWebSocketServer;
import de.callalor.api.websocket.ErrorNotificationFactory;
import de.callalor.api.websocket.MessageDigestFactory;
import de.callalor.api.websocket.OutboundMessageStatusUpdateFactory;
import de.callalor.api.websocket.SSLCertificateFactory;
import de.callalor.api.websocket.SpringEndpointFactory;
import de.callalor.api.websocket.messages.ChallengeResponseHandler;
import de.callalor.api.websocket.messages.OutboundMessageHandler;
import de.callalor.api.websocket.messages.OutboundMessageWorkerFactory;
import de.callalor.api.websocket.security.SignatureVerifier;
import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.queue.IEndpointQueueFactory;
import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.MultipleQueue;
import de.callalor.xmlpipe.queue.OutboundEndpointsManager;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.callalor.xmlpipe.queue.QueueMessageSendingInboundTaskFactory;
import de.callalor.xmlpipe.queue.XpMessageLoader;
import de.callalor.xmlpipe.websocket.WebsocketClient;
import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.adapter.AdapterLauncher;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.adapter.nulladapter.NullAdapter;
import de.seldadex.xmlpipe.adapter.pingall.PingAllThread;
import de.seldadex.xmlpipe.adapter.test.TestAdapter;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.ListenerConfigService;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.MessengerConfigLoader;
import de.seldadex.xmlpipe.config.MessengerConfigUpdateManager;
import de.seldadex.xmlpipe.config.SchemaSetInstaller;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdateUtility;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.integration.WebDavIntegration;
import de.seldadex.xmlpipe.messenger.ArchiveCleanupTask;
import de.seldadex.xmlpipe.messenger.DuplicateInProcessGuardian;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.SendToListener;
import de.seldadex.xmlpipe.messenger.XpMessageSerializer;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DBCleanupTask;
import de.seldadex.xmlpipe.messenger.database.DatabaseBean;
import de.seldadex.xmlpipe.messenger.database.GlobalTaskType;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ConversationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageArchiveDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.database.tables.RemoteMaintenanceIntervalDAO;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;
import de.seldadex.xmlpipe.registry.RegistryProfileCleanUp;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;
import de.seldadex.xmlpipe.security.CertificateExpireCheckTask;
import de.seldadex.xmlpipe.security.CallalorAuthenticator;
import de.seldadex.xmlpipe.security.ldap.LdapConnectionPool;
import de.seldadex.xmlpipe.server.ILoggingSystem;
import de.seldadex.xmlpipe.updater.PatchDownloadThread;
import de.seldadex.xmlpipe.util.BlockingHandler;

import jakarta.inject.Named;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
public class RootApplicationContext {

  @Bean(destroyMethod = "shutdownNow")
  public ScheduledThreadPoolExecutor globalTaskExecutorService() {
    // Five core platform threads named global-task-thread-0, -1 and so on. They are non-daemon, so
    // they keep the JVM alive until the context closes and shutdownNow runs, which interrupts
    // running tasks and drops queued ones.
    ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(5, Thread.ofPlatform().name("global-task-thread-", 0).daemon(false).priority(Thread.NORM_PRIORITY).factory());
    // This bound follows the number of GlobalTaskType constants plus one, so four constants give
    // 5. Adding a constant raises it.
    executor.setMaximumPoolSize(GlobalTaskType.values().length + 1);
    executor.setKeepAliveTime(60, TimeUnit.SECONDS);
    return executor;
  }

  @Bean
  public SchemaSetInstaller schemaSetInstaller(SchemataConfig schemataConfig, MaintenanceManager maintenanceManager, IServerConfigBean IServerConfigBean, ConfigResourceService configResourceService, DBConfigChangeWatcher schemataChangeWatcher) {
    return new SchemaSetInstaller(schemataConfig, maintenanceManager, IServerConfigBean, configResourceService, schemataChangeWatcher);
  }

  @Bean
  public MaintenanceManager maintenanceManager(EventLog eventLog, ReferenceDateTask referenceDateTask, MessengerConfig messengerConfig) {
    return new MaintenanceManager(eventLog, referenceDateTask, messengerConfig);
  }

  @Bean
  public MessengerConfigUpdateManager messengerConfigUpdateManager(MessengerConfig messengerConfig, ReferenceDateTask referenceDateTask, IServerConfigBean IServerConfigBean, ILoggingSystem ILoggingSystem, MaintenanceManager maintenanceManager, MessengerLog messengerLogger, WebsocketClient websocketClient, LdapConnectionPool ldapConnectionPool, DBConfigChangeWatcher messengerConfigChangeWatcher, ApplicationEventPublisher applicationEventPublisher) {
    return new MessengerConfigUpdateManager(messengerConfig, referenceDateTask, IServerConfigBean, ILoggingSystem, maintenanceManager, messengerLogger, websocketClient, ldapConnectionPool, messengerConfigChangeWatcher, applicationEventPublisher);
  }

  @Bean
  public MessengerConfigLoader messengerConfigLoader(MessengerConfig messengerConfig, IServerConfigBean IServerConfigBean, MaintenanceManager maintenanceManager) {
    return new MessengerConfigLoader(messengerConfig, IServerConfigBean, maintenanceManager);
  }

  /**
   * Forces configResourceService to be created before adapterLauncher, even though it is not an
   * argument. On shutdown the order is reversed, so adapterLauncher is destroyed first.
   */
  @Bean
  @DependsOn("configResourceService")
  public AdapterLauncher adapterLauncher(PingAllThread pingAllThread, TestAdapter testAdapter, NullAdapter nullAdapter, IServerConfigBean IServerConfigBean, ApplicationContext applicationContext) {
    return new AdapterLauncher(pingAllThread, testAdapter, nullAdapter, IServerConfigBean, applicationContext);
  }

  @Bean
  public ApiWebSocketServer apiWebSocketServer(SpringEndpointFactory springEndpointFactory, SSLCertificateFactory certificateFactory, IServerConfigBean IServerConfigBean) {
    return new ApiWebSocketServer(springEndpointFactory, certificateFactory, IServerConfigBean);
  }

  /**
   * Receives the whole context instead of endpoint instances. Because the endpoint beans are
   * prototypes, each lookup through the context yields a fresh one.
   */
  @Bean
  public SpringEndpointFactory springEndpointFactory(ApplicationContext applicationContext) {
    return new SpringEndpointFactory(applicationContext);
  }

  @Bean
  public SSLCertificateFactory sslCertificateFactory() {
    return new SSLCertificateFactory();
  }

  @Bean
  public AdapterGateway adapterGateway(AdapterInfoDAO adapterInfoDAO) {
    return new AdapterGateway(adapterInfoDAO);
  }

  /**
   * The qualifier is needed because globalTaskExecutorService is also a ScheduledExecutorService.
   * Without it, injection by type would be ambiguous or pick the wrong pool.
   */
  @Bean
  public AdapterDeletionSynchronizer adapterDeletionSynchronizer(AdapterRegistry adapterRegistry, AdapterInfoDAO adapterInfoDAO, AdapterGateway adapterGateway, DatabaseBean databaseBean, @Qualifier("scheduledExecutorService") ScheduledExecutorService scheduledExecutorService) {
    return new AdapterDeletionSynchronizer(adapterRegistry, adapterInfoDAO, adapterGateway, databaseBean, scheduledExecutorService);
  }

  /**
   * Prototype scope: every lookup through the context builds a new endpoint, so endpoints share no
   * per-instance state. Spring does not call destroy callbacks on prototypes.
   */
  @Bean
  @Scope(value = SCOPE_PROTOTYPE)
  public ApiInboundEndpoint apiInboundEndpoint(ChallengeResponseHandler challengeResponseHandler) {
    return new ApiInboundEndpoint(challengeResponseHandler);
  }

  @Bean
  public MessageDigestFactory messageDigestFactory() {
    return new MessageDigestFactory();
  }

  @Bean
  public OutboundMessageStatusUpdateFactory outboundMessageStatusUpdateFactory() {
    return new OutboundMessageStatusUpdateFactory();
  }

  @Bean
  public ErrorNotificationFactory errorNotificationFactory() {
    return new ErrorNotificationFactory();
  }

  /**
   * A singleton shared by every prototype endpoint that receives it. Any state it keeps is
   * therefore seen by all connections at once.
   */
  @Bean
  public ChallengeResponseHandler challengeResponseHandler(
      final OutboundMessageStatusUpdateFactory outboundMessageStatusUpdateFactory,
      final ErrorNotificationFactory errorNotificationFactory,
      final AdapterGateway adapterGateway,
      final SignatureVerifier signatureVerifier,
      final MessageDigestFactory messageDigestFactory,
      final IServerConfigBean IServerConfigBean) {
    return new ChallengeResponseHandler(
        outboundMessageStatusUpdateFactory,
        errorNotificationFactory,
        adapterGateway, signatureVerifier,
        messageDigestFactory, IServerConfigBean
    );
  }

  /**
   * A prototype injected into the prototype apiOutboundEndpoint, so each outbound endpoint gets
   * its own handler. All handlers still share the single outboundWorkerThreadExecutor.
   */
  @Bean
  @Scope(value = SCOPE_PROTOTYPE)
  public OutboundMessageHandler outboundMessageHandler(
      TempFileCreator tempFileCreator,
      @Named(value = "outboundWorkerThreadExecutor") ThreadPoolExecutor outboundWorkerThreadExecutor,
      OutboundMessageWorkerFactory outboundMessageWorkerFactory,
      OutboundMessageStatusUpdateFactory outboundMessageStatusUpdateFactory,
      MaintenanceManager maintenanceManager,
      ActivationControl activationControl,
      MessageRegistrationService messageRegistrationService
  ) {
    return new OutboundMessageHandler(
        tempFileCreator,
        outboundWorkerThreadExecutor,
        outboundMessageWorkerFactory,
        outboundMessageStatusUpdateFactory,
        maintenanceManager,
        activationControl,
        messageRegistrationService
    );
  }

  @Bean
  @Scope(value = SCOPE_PROTOTYPE)
  public ApiOutboundEndpoint apiOutboundEndpoint(ChallengeResponseHandler challengeResponseHandler, OutboundMessageHandler outboundMessageHandler) {
    return new ApiOutboundEndpoint(challengeResponseHandler, outboundMessageHandler);
  }

  @Bean
  @Scope(value = SCOPE_PROTOTYPE)
  public ApiArchiveEndpoint apiArchiveEndpoint(ChallengeResponseHandler challengeResponseHandler) {
    return new ApiArchiveEndpoint(challengeResponseHandler);
  }

  /**
   * Worker pool shared by outbound handlers and internal messenger connections. It is shut down
   * with shutdownNow when the context closes.
   */
  @Bean(destroyMethod = "shutdownNow")
  public ThreadPoolExecutor outboundWorkerThreadExecutor(final IMessengerProperties properties) {
    // Tasks fill core threads first, then the bounded queue, then extra threads up to the max.
    // Only after that do rejected tasks go to BlockingHandler instead of the default abort policy.
    // Example: core 4, max 8, queue 100 means 4 running, 100 waiting, then 4 more threads; the
    // 109th concurrent task reaches the handler. Extra threads die after 60 s idle. A queue size
    // below 1, a max of 0 or less, or a max below core throws IllegalArgumentException at startup.
    return new ThreadPoolExecutor(properties.getWebsocketExecutorCorePoolSize(), properties.getWebsocketExecutorMaxPoolSize(), 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(properties.getWebsocketExecutorMaxQueueSize()), Thread.ofPlatform().name("adapter-worker-thread-", 0).daemon(false).priority(Thread.NORM_PRIORITY).factory(), new BlockingHandler());
  }

  @Bean
  public OutboundMessageWorkerFactory outboundMessageWorkerFactory(SendToListener sendToListener, IMessengerProperties messengerProperties, TempFileCreator tempFileCreator, DuplicateInProcessGuardian duplicateInProcessGuardian, MessageRegistrationService messageRegistrationService) {
    return new OutboundMessageWorkerFactory(sendToListener, messengerProperties, tempFileCreator, duplicateInProcessGuardian, messageRegistrationService);
  }

  @Bean
  public InternalMessengerConnectionFactory internalMessengerConnectionFactory(@Qualifier(value = "outboundWorkerThreadExecutor") final ThreadPoolExecutor executorService, final OutboundMessageWorkerFactory outboundMessageWorkerFactory, final TempFileCreator tempFileCreator, final ActivationControl activationControl, final MaintenanceManager maintenanceManager, MessageRegistrationService messageRegistrationService) {
    return new InternalMessengerConnectionFactory(executorService, outboundMessageWorkerFactory, tempFileCreator, activationControl, maintenanceManager, messageRegistrationService);
  }

  /**
   * If the JVM lacks the required algorithm, the exception fails bean creation and with it context
   * startup.
   */
  @Bean
  public SignatureVerifier signatureVerifier() throws NoSuchAlgorithmException {
    return new SignatureVerifier();
  }

  @Bean
  public PatchDownloadThread patchDownloadThread(TransportProviderFactory transportProviderFactory, IMessengerProperties messengerProperties, IServerConfigBean IServerConfigBean, MessengerConfig messengerConfig, EventLog eventLog, CallalorAuthenticator callalorAuthenticator) {
    // The constructor takes messengerProperties last, unlike the parameter list here. Keep the
    // argument order when editing.
    return new PatchDownloadThread(transportProviderFactory, IServerConfigBean, messengerConfig, eventLog, callalorAuthenticator, messengerProperties);
  }

  @Bean
  public RegistryProfileUpdater registryProfileUpdater(
      final EventLog eventLog, final Profiles profiles,
      final MessengerConfig messengerConfig,
      final ListenerConfigService listenerConfigService,
      final CertificateExpireCheckTask certificateExpireCheckTask,
      final AgreementUpdateUtility agreementUpdateUtility,
      final WebDavIntegration webDavIntegration,
      final PartnerRegistryClient partnerRegistryClient,
      final TempFileCreator tempFileCreator,
      final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO,
      PartnerProfileDAO partnerProfileDAO) {
    return new RegistryProfileUpdater(
        eventLog,
        profiles,
        messengerConfig,
        listenerConfigService,
        certificateExpireCheckTask,
        agreementUpdateUtility,
        webDavIntegration,
        partnerRegistryClient,
        tempFileCreator,
        remoteMaintenanceIntervalDAO,
        partnerProfileDAO
    );
  }

  @Bean
  public RegistryProfileCleanUp registryProfileCleanUp(
      PartnerProfileDAO partnerProfileDAO,
      Profiles profiles,
      Agreements agreements,
      WebDavIntegration webDavIntegration) {
    return new RegistryProfileCleanUp(partnerProfileDAO, profiles, agreements, webDavIntegration);
  }

  /**
   * Ensures databaseBean is initialized before this task and destroyed after it, although it is
   * not an argument. The bean is named dbCleanupThread, not after its type.
   */
  @DependsOn(value = "databaseBean")
  @Bean
  public DBCleanupTask dbCleanupThread(
      final HibernateSessionFactory hibernateSessionFactory,
      final MessengerConfig messengerConfig,
      final ReferenceDateTask referenceDateTask,
      final FileRefDAO fileRefDAO,
      final MDNDataDAO mdnDataDAO,
      final MessageLogDAO messageLogDAO,
      final InboundQueue inboundMessageQueue,
      final OutboundQueue outboundMessageQueue,
      final MessageDAO messageDAO,
      final EventLog eventLog,
      final ConversationDAO conversationDAO,
      final InboundQueueingDAO inboundQueueingDAO,
      final OutboundQueueMessageDAO outboundQueueMessageDAO) {
    // The two queues go in after conversationDAO, not in parameter order. Match the constructor,
    // not the list above.
    return new DBCleanupTask(hibernateSessionFactory, messengerConfig, referenceDateTask, fileRefDAO, mdnDataDAO, messageLogDAO, messageDAO, eventLog, conversationDAO, inboundMessageQueue, outboundMessageQueue, inboundQueueingDAO, outboundQueueMessageDAO);
  }

  /**
   * Bean name is archiveCleanupThread. References by name must use that, not the type name.
   */
  @Bean
  public ArchiveCleanupTask archiveCleanupThread(MessengerConfig messengerConfig, IFolders folders, ReferenceDateTask referenceDateTask, MessageArchiveDataDAO messageArchiveDataDAO) {
    return new ArchiveCleanupTask(messengerConfig, folders, referenceDateTask, messageArchiveDataDAO);
  }

  @Bean
  public XpMessageSerializer xpMessageSerializer() {
    return new XpMessageSerializer();
  }

  /**
   * The qualifier picks the inbound factory among IEndpointQueueFactory beans. This bean is in
   * turn selected by name as inboundMultipleQueue.
   */
  @Bean
  public MultipleQueue inboundMultipleQueue(@Qualifier(value = "inboundEndpointQueueFactory") final IEndpointQueueFactory inboundEndpointQueueFactory) {
    return new MultipleQueue(inboundEndpointQueueFactory);
  }

  @Bean
  public InboundQueue inboundMessageQueue(
      XpMessageLoader xpMessageLoader,
      @Qualifier(value = "inboundMultipleQueue") final MultipleQueue inboundMultipleQueue,
      final InboundQueueingDAO inboundQueueingDAO,
      final MessageDAO messageDAO,
      final ReferenceDateTask referenceDateTask,
      final AdapterRegistry adapterRegistry,
      final MessengerConfig messengerConfig,
      final ArchiveProcessor archiveProcessor,
      final MessengerLog messengerLog,
      final SchemataConfig schemataConfig,
      final MessageWorkDataDAO messageWorkDataDAO,
      final MetricsService metricsService,
      final IFolders folders
  ) {
    // The retry delay is passed as a method reference, not a value. It is read from
    // messengerConfig on each call, so a changed config takes effect without rebuilding the queue.
    return new InboundQueue(
        xpMessageLoader,
        inboundMultipleQueue,
        inboundQueueingDAO,
        messageDAO,
        referenceDateTask,
        adapterRegistry,
        messengerConfig::getInboundQueueRetryDelay,
        messengerLog,
        archiveProcessor,
        schemataConfig,
        messageWorkDataDAO,
        metricsService,
        folders
    );
  }

  @Bean
  public OutboundQueue outboundMessageQueue(final OutboundQueueMessageDAO outboundQueueMessageDAO,
                                            final OutboundEndpointsManager outboundEndpointsManager,
                                            final IFolders folders, final IPackagingManager packagingManager,
                                            final MessengerLog messengerLog, final MessengerConfig messengerConfig,
                                            final ReferenceDateTask referenceDateTask,
                                            final MessageDAO messageDAO,
                                            final ArchiveProcessor archiveProcessor,
                                            final XpMessageLoader xpMessageLoader,
                                            final SchemataConfig schemataConfig,
                                            final MessageWorkDataDAO messageWorkDataDAO,
                                            final MetricsService metricsService) {
    return new OutboundQueue(
        outboundQueueMessageDAO,
        outboundEndpointsManager,
        folders,
        packagingManager,
        messengerLog,
        messengerConfig,
        referenceDateTask,
        messageDAO,
        archiveProcessor,
        xpMessageLoader,
        schemataConfig,
        messageWorkDataDAO,
        metricsService
    );
  }

  /**
   * Takes the same InboundQueue singleton that DBCleanupTask cleans. Both work on one queue
   * instance.
   */
  @Bean
  public QueueMessageSendingInboundTaskFactory queueMessageSendingInboundTaskFactory(
      final InboundQueue inboundMessageQueue,
      final MessageDAO messageDAO,
      final IFolders folders,
      final ArchiveProcessor archiveProcessor,
      final MessengerLog messengerLog,
      final AdapterAccessFactory adapterAccessFactory,
      final MetricsService metricsService,
      final IMessengerProperties messengerProperties,
      final AdapterRegistry adapterRegistry,
      final MessengerConfig messengerConfig,
      final ReferenceDateTask referenceDateTask,
      final MessageWorkDataDAO messageWorkDataDAO,
      final Profiles profiles) {
    return new QueueMessageSendingInboundTaskFactory(
        inboundMessageQueue,
        messageDAO,
        folders,
        archiveProcessor,
        messengerLog,
        adapterAccessFactory,
        metricsService,
        messengerProperties,
        adapterRegistry,
        messengerConfig,
        referenceDateTask,
        messageWorkDataDAO,
        profiles
    );
  }
}
