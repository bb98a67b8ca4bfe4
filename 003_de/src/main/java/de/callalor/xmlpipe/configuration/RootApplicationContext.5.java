package de.callalor.xmlpipe.configuration;
import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.InboundQueueTimeoutCheckTask;
import de.callalor.xmlpipe.queue.OutboundEndpointsManager;
import de.callalor.xmlpipe.queue.OutboundMessageSender;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.callalor.xmlpipe.queue.OutboundQueueConsumer;
import de.callalor.xmlpipe.queue.OutboundQueueExpiredMessagesTask;
import de.callalor.xmlpipe.queue.OutboundWorkFolderCleanupTask;
import de.callalor.xmlpipe.queue.XpMessageLoader;
import de.callalor.xmlpipe.rest.certificate.CertificateDtoFactory;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.adapter.EventNotifier;
import de.seldadex.xmlpipe.adapter.IMessengerCommunication;
import de.seldadex.xmlpipe.adapter.IMessengerCommunicationFactory;
import de.seldadex.xmlpipe.adapter.MessengerCommunicationFactory;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.listener.ErrorNotificationService;
import de.seldadex.xmlpipe.listener.ebxml2.BaseEbXml2Service;
import de.seldadex.xmlpipe.listener.ebxml2.EbXml2ServiceFactory;
import de.seldadex.xmlpipe.listener.ebxml2.MessengerService;
import de.seldadex.xmlpipe.message.BackEndMessageConverter;
import de.seldadex.xmlpipe.message.Messages;
import de.seldadex.xmlpipe.message.XmlExtractor;
import de.seldadex.xmlpipe.messenger.AsyncResponseManager;
import de.seldadex.xmlpipe.messenger.DuplicateInProcessGuardian;
import de.seldadex.xmlpipe.messenger.IPipelineFactory;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.SendToArchiveOnly;
import de.seldadex.xmlpipe.messenger.SendToListener;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.adapter.DirectMessengerCommunication;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.archive.ArchiveQueueTimeoutCheckTask;
import de.seldadex.xmlpipe.messenger.database.DatabaseBean;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ArchiveQueueDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ConversationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.KnownServerCertificateDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerUserDAO;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerAgreementDAO;
import de.seldadex.xmlpipe.messenger.database.tables.RemoteMaintenanceIntervalDAO;
import de.seldadex.xmlpipe.messenger.database.tables.UserRoleDAO;
import de.seldadex.xmlpipe.messenger.migration.ConfigMigrationService;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateUtility;
import jakarta.xml.soap.MessageFactory;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.security.crypto.password.PasswordEncoder;

/**
 * Spring configuration declaring beans for the receiving, queueing, archiving and database components.
 */
@Configuration
@EnableScheduling
public class RootApplicationContext {

    @Bean
    public ReceiveFromListener receiveFromListener(MetricsService metricsService,
                                                   AdapterRegistry adapterRegistry,
                                                   Agreements agreements,
                                                   Profiles profiles,
                                                   MessengerConfig messengerConfig,
                                                   SchemataConfig schemataConfig,
                                                   InboundQueue inboundMessageQueue,
                                                   IPipelineFactory pipelinePoolFactory,
                                                   ArchiveProcessor archiveProcessor,
                                                   MessageDAO messageDAO,
                                                   MessengerLog messengerLog,
                                                   FileRefDAO fileRefDAO,
                                                   OutboundQueue outboundMessageQueue,
                                                   MessageWorkDataDAO messageWorkDataDAO) {
        // metricsService is the first parameter here but goes near the end of the constructor
        // call. A reorder must follow the constructor, not this signature. This singleton is
        // shared by every BaseEbXml2Service and MessengerService instance and by
        // OutboundMessageSender.
        return new ReceiveFromListener(adapterRegistry, agreements, profiles, messengerConfig, schemataConfig, inboundMessageQueue,
                pipelinePoolFactory, archiveProcessor, messageDAO, messengerLog, fileRefDAO, outboundMessageQueue, metricsService, messageWorkDataDAO);
    }

    @Bean
    public EbXml2ServiceFactory ebXml2ServiceFactory(DistributionConfigFinder distributionConfigFinder, ApplicationContext applicationContext)
            throws ClassNotFoundException {
        // A ClassNotFoundException thrown here surfaces as a bean creation failure, which stops
        // the whole context from starting. The factory receives the ApplicationContext itself
        // rather than individual beans.
        return new EbXml2ServiceFactory(distributionConfigFinder, applicationContext);
    }

    /**
     * ebXML base implementation of the listener.
     */
    @Bean(name = "BaseEbXml2Service")
    @Scope(value = "prototype") //Always get a new instance
    public BaseEbXml2Service baseEbXml2Service(ReferenceDateTask referenceDate,
                                               ReceiveFromListener receiveFromListener,
                                               MessageDAO messageDAO,
                                               MessengerLog messengerLog,
                                               RegistryProfileUpdater registryProfileUpdater,
                                               IdGenerator idGenerator,
                                               CertificateUtility certificateUtility,
                                               IFolders folders,
                                               ArchiveProcessor archiveProcessor,
                                               MessageWorkDataDAO messageWorkDataDAO,
                                               @Qualifier("messageFactory") MessageFactory messageFactory) {
        // Prototype scope means each lookup or injection point gets a fresh instance. The
        // collaborators passed in are still the shared singletons, so any state they hold is
        // common to all instances. Spring does not run destroy callbacks for prototype beans. The
        // explicit name "BaseEbXml2Service" stays fixed even if the method is renamed, and lookups
        // by that string depend on it.
        return new BaseEbXml2Service(referenceDate, receiveFromListener, messageDAO, messengerLog, registryProfileUpdater, idGenerator,
                certificateUtility, folders,  archiveProcessor,  messageWorkDataDAO, messageFactory);
    }


    /**
     * A new MessengerService is built per request, as with BaseEbXml2Service. Only the listener
     * object is per instance; the DAOs, log and factories it receives are shared singletons.
     */
    @Bean
    @Scope(value = "prototype") //Always get a new instance
    public MessengerService messengerService(
            ReferenceDateTask referenceDate,
            ReceiveFromListener receiveFromListener,
            MessageDAO messageDAO,
            MessengerLog messengerLog,
            RegistryProfileUpdater registryProfileUpdater,
            IdGenerator idGenerator,
            CertificateUtility certificateUtility,
            ErrorNotificationService errorNotificationService,
            @Qualifier("messageFactory") MessageFactory messageFactory) {
        return new MessengerService(referenceDate, receiveFromListener, messageDAO, messengerLog, registryProfileUpdater, idGenerator,
                certificateUtility, errorNotificationService, messageFactory);
    }

    /**
     * This bean is registered as "messengerConnectionFactory". If more than one
     * IMessengerCommunication bean exists, Spring falls back to the parameter name to choose one.
     * Renaming the parameter can then make injection ambiguous.
     */
    @Bean
    public IMessengerCommunicationFactory messengerConnectionFactory(IMessengerCommunication directMessengerCommunication) {
        return new MessengerCommunicationFactory(directMessengerCommunication);
    }

    /**
     * One guardian exists per context, so everything it tracks is shared by all callers that
     * receive this bean.
     */
    @Bean
    public DuplicateInProcessGuardian duplicateInProcessGuardian() {
        return new DuplicateInProcessGuardian();
    }

    @Bean
    public DirectMessengerCommunication directMessengerCommunication(ActivationControl activation,
                                                                     AdapterRegistry adapterRegistry,
                                                                     Agreements agreements,
                                                                     ReferenceDateTask referenceDateTask,
                                                                     Profiles profiles,
                                                                     SendToListener sendToListener,
                                                                     SendToArchiveOnly sendToArchiveOnly,
                                                                     Messages messages,
                                                                     MessengerConfig messengerConfig,
                                                                     IFolders folders,
                                                                     IdGenerator idGenerator,
                                                                     MaintenanceManager maintenanceManager,
                                                                     BackEndMessageConverter converter,
                                                                     DuplicateInProcessGuardian duplicateInProcessGuardian,
                                                                     MessageRegistrationService messageRegistrationService) {
        // DirectMessengerCommunication receives the singleton guardian from above. Code sharing
        // that instance sees the same in-process tracking.
        return new DirectMessengerCommunication(activation, adapterRegistry, agreements, referenceDateTask, profiles, sendToListener,
                sendToArchiveOnly, messages, messengerConfig, folders, idGenerator, maintenanceManager, converter,
                duplicateInProcessGuardian, messageRegistrationService);
    }

    @Bean
    public BackEndMessageConverter backEndMessageConverter(Profiles profiles) {
        return new BackEndMessageConverter(profiles);
    }

    /**
     * Creates an XML extractor.
     *
     * @return {@link XmlExtractor}
     */
    @Bean
    public XmlExtractor xmlExtractor() {
        return new XmlExtractor();
    }


    /**
     * Creates an access factory for adapters.
     *
     * @return an {@link AdapterAccessFactory} instance.
     */
    @Bean
    public AdapterAccessFactory adapterAccessFactory(BackEndMessageConverter backEndMessageConverter, MessengerActivation messengerActivation) {
        return new AdapterAccessFactory(backEndMessageConverter, messengerActivation);
    }

    @Bean
    public ConfigMigrationService configMigrationService(final KeystoreBean keyStoreBean,
                                                         final MessengerConfig messengerConfig,
                                                         final IPasswordCrypt passwordCrypt,
                                                         final Profiles profiles,
                                                         final CertificateReader certificate) {
        return new ConfigMigrationService(keyStoreBean, messengerConfig, passwordCrypt, profiles, certificate);
    }

    @Bean
    public AdapterInfoDAO adapterInfoDAO(HibernateSessionFactory hibernateSessionFactory,
                                         IFolders folders, AdapterRegistry registry, MessengerConfig messengerConfig) {
        return new AdapterInfoDAO(hibernateSessionFactory, folders, registry, messengerConfig);
    }

    @Bean
    public EventLog eventLog() {
        return new EventLog();
    }

    @Bean
    public FileRefDAO fileRefDAO(HibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        return new FileRefDAO(hibernateSessionFactory, folders);
    }

    /**
     * The AsyncResponseManager
     *
     * @return an {@link AsyncResponseManager} instance.
     */
    @Bean
    public AsyncResponseManager asyncResponseManager(final IPackagingManager packagingManager,
                                                     final OutboundQueue outboundMessageQueue,
                                                     final MessageDAO messageDAO,
                                                     final MessengerLog messengerLog,
                                                     final Agreements agreements,
                                                     final Profiles profiles,
                                                     final ReferenceDateTask referenceDate,
                                                     final IFolders folders,
                                                     final IdGenerator idGenerator,
                                                     final MessengerConfig messengerConfig) {
        return new AsyncResponseManager(
                packagingManager,
                outboundMessageQueue,
                messageDAO,
                messengerLog,
                agreements,
                profiles,
                referenceDate,
                folders,
                idGenerator,
                messengerConfig);
    }

    @Bean
    public InboundQueueingDAO inboundQueueingDAO(final HibernateSessionFactory hibernateSessionFactory,
                                                 final MessengerLog messengerLog,
                                                 final MessageDAO messageDAO,
                                                 final MessengerConfig messengerConfig,
                                                 final ReferenceDateTask referenceDateTask) {
        return new InboundQueueingDAO(hibernateSessionFactory, messengerLog, messageDAO, messengerConfig, referenceDateTask);
    }

    @Bean
    public InboundQueueTimeoutCheckTask inboundQueueTimeoutCheckTask(final InboundQueueingDAO inboundQueueingDAO,
                                                                     final MessengerActivationDAO messengerActivationDAO,
                                                                     final ReferenceDateTask referenceDateTask) {
        return new InboundQueueTimeoutCheckTask(inboundQueueingDAO, messengerActivationDAO, referenceDateTask);
    }

    @Bean
    public LogMessageDAO logMessageDAO(HibernateSessionFactory hibernateSessionFactory) {
        return new LogMessageDAO(hibernateSessionFactory);
    }

    @Bean
    public MDNDataDAO mdnDataDAO(HibernateSessionFactory hibernateSessionFactory, MessageDAO messageDAO) {
        return new MDNDataDAO(hibernateSessionFactory, messageDAO);
    }

    @Bean
    public ConversationDAO conversationDAO(HibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        return new ConversationDAO(hibernateSessionFactory, folders);
    }

    /**
     * ErrorNotificationService takes the same InboundQueue singleton that ReceiveFromListener
     * uses, so both work on one queue.
     */
    @Bean
    public ErrorNotificationService errorNotificationService(InboundQueue inboundMessageQueue, IFolders folders,
                                                             ReferenceDateTask referenceDateTask, MessageDAO messageDAO, AdapterRegistry adapterRegistry) {
        return new ErrorNotificationService(inboundMessageQueue, folders, referenceDateTask, messageDAO, adapterRegistry);
    }

    /**
     * MessageDAO is built from ConversationDAO and FileRefDAO, and many other DAOs and services
     * take MessageDAO. Neither ConversationDAO nor FileRefDAO may take MessageDAO through its
     * constructor, or the constructor dependency cycle would stop startup.
     */
    @Bean
    public MessageDAO messageDAO(HibernateSessionFactory hibernateSessionFactory, IFolders folders,
                                 ReferenceDateTask referenceDateTask, ConversationDAO conversationDAO,
                                 FileRefDAO fileRefDAO) {
        return new MessageDAO(hibernateSessionFactory, folders, referenceDateTask, conversationDAO, fileRefDAO);
    }

    @Bean
    public MessageLogDAO messageLogDAO(HibernateSessionFactory hibernateSessionFactory, ReferenceDateTask referenceDateTask,
            MessengerConfig messengerConfig) {
        return new MessageLogDAO(hibernateSessionFactory, referenceDateTask, messengerConfig);
    }

    @Bean
    public XpMessageLoader xpMessageLoader(final Agreements agreements,
                                           final Profiles profiles,
                                           final MessageDAO messageDAO,
                                           final MessageWorkDataDAO messageWorkDataDAO) {
        return new XpMessageLoader(agreements, profiles, messageDAO, messageWorkDataDAO);
    }

    @Bean
    public MessageWorkDataDAO messageWorkDataDAO(final HibernateSessionFactory hibernateSessionFactory) {
        return new MessageWorkDataDAO(hibernateSessionFactory);
    }

    /**
     * The bean name is "outboundMessageQueueDAO" while the type is OutboundQueueMessageDAO.
     * Injection by type is unaffected, but a lookup by name must use the method name.
     */
    @Bean
    public OutboundQueueMessageDAO outboundMessageQueueDAO(final HibernateSessionFactory hibernateSessionFactory,
                                                           final ReferenceDateTask referenceDateTask,
                                                           final MessengerConfig messengerConfig,
                                                           final MessageDAO messageDAO) {
        // The constructor takes messengerConfig before referenceDateTask, the reverse of this
        // method's parameter order. The two types differ, so swapping them would not compile.
        return new OutboundQueueMessageDAO(hibernateSessionFactory, messengerConfig, referenceDateTask, messageDAO);
    }

    /**
     * No qualifier is given, so exactly one PasswordEncoder bean must exist or startup fails with
     * an ambiguous or missing dependency.
     */
    @Bean
    public MessengerUserDAO messengerUserDAO(final HibernateSessionFactory hibernateSessionFactory,
                                             PasswordEncoder passwordEncoder,
                                             ReferenceDateTask referenceDateTask) {
        return new MessengerUserDAO(hibernateSessionFactory, passwordEncoder, referenceDateTask);
    }

    @Bean
    public UserRoleDAO userRoleDAO(final HibernateSessionFactory hibernateSessionFactory) {
        return new UserRoleDAO(hibernateSessionFactory);
    }

    /**
     * Both this task and the cleanup task below use the one OutboundQueueMessageDAO singleton that
     * the consumer and the sender also use.
     */
    @Bean
    public OutboundQueueExpiredMessagesTask outboundQueueExpiredMessagesTask(final OutboundQueueMessageDAO outboundQueueMessageDAO,
                                                                             final MessengerActivationDAO messengerActivationDAO,
                                                                             final ReferenceDateTask referenceDateTask) {
        return new OutboundQueueExpiredMessagesTask(outboundQueueMessageDAO, messengerActivationDAO, referenceDateTask);
    }

    @Bean
    public OutboundWorkFolderCleanupTask outboundWorkFolderCleanupTask(final IFolders folders,
                                                                       final OutboundQueueMessageDAO outboundQueueMessageDAO,
                                                                       final MessengerConfig messengerConfig) {
        return new OutboundWorkFolderCleanupTask(folders, outboundQueueMessageDAO, messengerConfig);
    }

    /**
     * Declaration order in this class does not matter. Spring creates archiveQueueDAO first
     * because this task needs it.
     */
    @Bean
    public ArchiveQueueTimeoutCheckTask archiveQueueTimeoutCheckTask(final ArchiveQueueDAO archiveQueueDAO) {
        return new ArchiveQueueTimeoutCheckTask(archiveQueueDAO);
    }

    @Bean
    public ArchiveQueueDAO archiveQueueDAO(final HibernateSessionFactory hibernateSessionFactory,
                                           final IFolders folders,
                                           final ReferenceDateTask referenceDateTask,
                                           final MessengerConfig messengerConfig) {
        // ArchiveQueueDAO expects folders, then messengerConfig, then referenceDateTask, which
        // differs from this method's parameter order. Keep the constructor's order when editing.
        return new ArchiveQueueDAO(hibernateSessionFactory, folders, messengerConfig, referenceDateTask);
    }

    @Bean
    public PartnerAgreementDAO partnerAgreementDAO(final HibernateSessionFactory hibernateSessionFactory) {
        return new PartnerAgreementDAO(hibernateSessionFactory);
    }

    @Bean
    public KnownServerCertificateDAO knownServerCertificateDAO(final HibernateSessionFactory hibernateSessionFactory,
                                                               final ReferenceDateTask referenceDateTask) {
        return new KnownServerCertificateDAO(hibernateSessionFactory, referenceDateTask);

    }

    @Bean
    public CertificateDtoFactory certificateDtoFactory(final CertificateUtility certificateUtility,
                                                       final CertificateReader certificateReader) {
        return new CertificateDtoFactory(certificateUtility, certificateReader);
    }

    /**
     * Spring calls shutdown() on this manager when the context closes, resolving the method by
     * name. A rename on OutboundEndpointsManager must be mirrored here. The bean is registered as
     * "outboundQueuerConsumerManager", not under its type name, so any lookup by name must use
     * that spelling.
     */
    @Bean(destroyMethod = "shutdown")
    public OutboundEndpointsManager outboundQueuerConsumerManager(@Qualifier("scheduledExecutorService") final ScheduledExecutorService scheduledExecutor,
            final OutboundQueueMessageDAO outboundQueueMessageDAO,
            final MaintenanceManager maintenanceManager,
            final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO,
            final ReferenceDateTask referenceDateTask) {
        // The executor is picked by the qualifier "scheduledExecutorService", so a bean of that
        // name and type must exist or startup fails. The literal 10 is fixed here and is not read
        // from configuration, so changing it needs a rebuild.
        return new OutboundEndpointsManager(scheduledExecutor,
                outboundQueueMessageDAO,
                10,
                maintenanceManager,
                remoteMaintenanceIntervalDAO,
                referenceDateTask);
    }

    /**
     * Creates the {@link OutboundQueueConsumer} for messages to be sent out.
     */
    @Bean
    public OutboundQueueConsumer outboundMessageQueueConsumer(final @Qualifier("outboundQueueThreadExecutor") ThreadPoolExecutor outboundThreadExecutor,
                                                              final OutboundQueueMessageDAO outboundQueueMessageDAO,
                                                              final Profiles profiles,
                                                              final MaintenanceManager maintenanceManager,
                                                              final DatabaseBean databaseBean,
                                                              final OutboundMessageSender outboundMessageSender,
                                                              final ReferenceDateTask referenceDateTask,
                                                              final OutboundQueue outboundQueue,
                                                              final MessengerConfig messengerConfig,
                                                              final IMessengerProperties messengerProperties,
                                                              final OutboundEndpointsManager outboundEndpointsManager,
                                                              final MessageDAO messageDAO,
                                                              final MetricsService metricsService
    ) {
        // Only the max pool size is read once, when the bean is created, so a later change to that
        // property is not seen. The three method references are only bound to their receivers now
        // and are called again on every use. A runtime change to the partner switch-off flag,
        // database availability or scan time is therefore picked up without a restart. Turning one
        // of them into a plain value would freeze it at startup.
        return new OutboundQueueConsumer(
                outboundThreadExecutor,
                outboundQueueMessageDAO,
                profiles,
                messengerProperties.getOutboundQueueExecutorMaxPoolSize(),
                maintenanceManager::isTurnOffToPartners,
                databaseBean::isDatabaseAvailable,
                outboundMessageSender,
                referenceDateTask,
                outboundQueue,
                messengerConfig::getOutboundQueueScanTime,
                outboundEndpointsManager,
                messageDAO,
                metricsService
        );
    }

    @Bean
    public OutboundMessageSender outboundMessageSender(final ArchiveProcessor archiveProcessor,
                                                       final IPackagingManager packagingManager,
                                                       final MessageDAO messageDAO,
                                                       final MessengerLog messengerLog,
                                                       final MessengerConfig messengerConfig,
                                                       final TransportProviderFactory transportProviderFactory,
                                                       final ReferenceDateTask referenceDateTask,
                                                       final IFolders folders,
                                                       final IdGenerator idGenerator,
                                                       final ReceiveFromListener receiveFromListener,
                                                       final MetricsService metricsService,
                                                       final XpMessageLoader xpMessageLoader,
                                                       final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO,
                                                       final OutboundQueueMessageDAO outboundQueueMessageDAO) {
        // Arguments follow OutboundMessageSender's constructor order, which differs from the
        // parameter order above. This sender depends on ReceiveFromListener, and
        // ReceiveFromListener depends on OutboundQueue. Making any of these take the sender back
        // through its constructor would create a cycle that Spring cannot resolve with constructor
        // injection, and startup would fail.
        return new OutboundMessageSender(metricsService,
                messengerLog,
                transportProviderFactory,
                folders,
                referenceDateTask,
                messengerConfig,
                packagingManager,
                messageDAO,
                archiveProcessor,
                idGenerator,
                receiveFromListener,
                xpMessageLoader,
                remoteMaintenanceIntervalDAO,
                outboundQueueMessageDAO);
    }

    @Bean
    public AdapterRegistry adapterRegistry() {
        return new AdapterRegistry();
    }

    @Bean
    public EventNotifier eventNotifier(AdapterAccessFactory adapterAccessFactory,
                                       AdapterRegistry registry,
                                       Profiles profiles,
                                       Agreements agreements) {
        return new EventNotifier(adapterAccessFactory, registry, profiles, agreements);
    }

}
