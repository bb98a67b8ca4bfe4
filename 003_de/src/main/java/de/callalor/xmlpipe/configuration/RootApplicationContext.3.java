package de.callalor.xmlpipe.configuration;
import de.callalor.xmlpipe.queue.IEndpointQueueFactory;
import de.callalor.xmlpipe.queue.InboundEndpointQueueFactory;
import de.callalor.xmlpipe.queue.InboundPollingConsumer;
import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.InboundQueueMessageFactory;
import de.callalor.xmlpipe.queue.MultipleQueue;
import de.callalor.xmlpipe.queue.QueueMessageConsumer;
import de.callalor.xmlpipe.queue.QueueMessageSendingInboundTaskFactory;
import de.callalor.xmlpipe.queue.QueueMessageSendingTaskFactory;
import de.callalor.xmlpipe.queue.XpMessageLoader;
import de.seldadex.activation.IActivationManager;
import de.seldadex.activation.IProductStateChecker;
import de.seldadex.activation.IRequestExtensionBuilder;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.ActivationControlScheduler;
import de.seldadex.xmlpipe.activation.GracePeriodCalculator;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.activation.NetworkCards;
import de.seldadex.xmlpipe.activation.ProductStateChecker;
import de.seldadex.xmlpipe.activation.RequestExtensionBuilder;
import de.seldadex.xmlpipe.activation.capability.AS4Capability;
import de.seldadex.xmlpipe.activation.capability.ASxCapability;
import de.seldadex.xmlpipe.activation.capability.EbXMLCapability;
import de.seldadex.xmlpipe.activation.capability.PlainCapability;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.config.ActivationKeystoreBean;
import de.seldadex.xmlpipe.config.DatabaseConfig;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.listener.AS4ErrorProcessor;
import de.seldadex.xmlpipe.listener.AS4Processor;
import de.seldadex.xmlpipe.listener.AS4ProcessorHelper;
import de.seldadex.xmlpipe.listener.AS4SignalProcessor;
import de.seldadex.xmlpipe.listener.EbXml2Processor;
import de.seldadex.xmlpipe.listener.ErrorNotificationService;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.listener.ebxml2.EbXml2ServiceFactory;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DatabaseBean;
import de.seldadex.xmlpipe.messenger.database.DbConsistencyChecker;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.HSQLDBController;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ConversationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerInstallationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;
import de.seldadex.xmlpipe.messenger.emailnotification.EMailNotification;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;
import de.seldadex.xmlpipe.messenger.packaging.AS1;
import de.seldadex.xmlpipe.messenger.packaging.AS2;
import de.seldadex.xmlpipe.messenger.packaging.AS4ReceiptGenerator;
import de.seldadex.xmlpipe.messenger.packaging.AS4UIOptions;
import de.seldadex.xmlpipe.messenger.packaging.AsyncSoapResponseSender;
import de.seldadex.xmlpipe.messenger.packaging.EbXml20UIOptions;
import de.seldadex.xmlpipe.messenger.transport.XpHttpClientManager;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.smime.SMIMECompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEEncrypter;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;
import jakarta.xml.soap.MessageFactory;
import java.security.GeneralSecurityException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.quartz.Scheduler;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableScheduling
public class RootApplicationContext {

    @Bean
    public QueueMessageSendingTaskFactory queueMessageSendingTaskFactory(final QueueMessageSendingInboundTaskFactory queueMessageSendingInboundTaskFactory) {
        return new QueueMessageSendingTaskFactory(
            queueMessageSendingInboundTaskFactory
        );
    }

    /**
     * shutdownNow interrupts running tasks when the context closes. These threads are non-daemon,
     * so the JVM keeps running until they finish or are interrupted.
     */
    @Bean(destroyMethod = "shutdownNow")
    public ThreadPoolExecutor inboundQueueThreadExecutor(final IMessengerProperties messengerProperties) {
        // With a SynchronousQueue nothing is buffered. Each submit goes to an idle thread or
        // starts a new one, and with a maximum of Integer.MAX_VALUE the executor never rejects a
        // task or caps its thread count. Core threads stay alive while idle, and extra threads
        // exit after one idle minute. A negative core size from the properties makes this
        // constructor throw IllegalArgumentException, which fails startup. Threads are named
        // inbound-queue-thread-0, inbound-queue-thread-1 and so on.
        return new ThreadPoolExecutor(
                messengerProperties.getInboundQueueExecutorCorePoolSize(),
                Integer.MAX_VALUE,
                1,
                TimeUnit.MINUTES,
                new SynchronousQueue<>(),
                Thread.ofPlatform()
                        .name("inbound-queue-thread-", 0)
                        .daemon(false)
                        .priority(Thread.NORM_PRIORITY)
                        .factory()
        );
    }

    /**
     * Same settings as the inbound executor, except that the core size comes from the outbound
     * property and the thread prefix is outbound-queue-thread-.
     */
    @Bean(destroyMethod = "shutdownNow")
    public ThreadPoolExecutor outboundQueueThreadExecutor(final IMessengerProperties messengerProperties) {
        return new ThreadPoolExecutor(
                messengerProperties.getOutboundQueueExecutorCorePoolSize(),
                Integer.MAX_VALUE,
                1,
                TimeUnit.MINUTES,
                new SynchronousQueue<>(),
                Thread.ofPlatform()
                        .name("outbound-queue-thread-", 0)
                        .daemon(false)
                        .priority(Thread.NORM_PRIORITY)
                        .factory()
        );
    }

    /**
     * Several beans are ThreadPoolExecutors (inbound, outbound, system), so the executor parameter
     * needs its qualifier. Without it the injection is ambiguous.
     */
    @Bean
    public QueueMessageConsumer inboundQueueMessageConsumer(
            @Qualifier("inboundMultipleQueue") final MultipleQueue inboundMultipleQueue,
            @Qualifier("inboundQueueThreadExecutor") final ThreadPoolExecutor inboundThreadExecutor,
            final IMessengerProperties messengerProperties,
            final QueueMessageSendingTaskFactory queueMessageSendingTaskFactory,
            final MessengerConfig messengerConfig,
            final MaintenanceManager maintenanceManager,
            final DatabaseBean databaseBean
    ) {
        // This executor sets no thread limit of its own. The configured maximum pool size is
        // passed to the consumer as a separate value. The scan time and the two state checks are
        // method references, so every call reads the current value from messengerConfig,
        // maintenanceManager and databaseBean, not a value fixed at startup.
        return new QueueMessageConsumer(
                inboundMultipleQueue,
                inboundThreadExecutor,
                messengerProperties.getInboundQueueExecutorMaxPoolSize(),
                queueMessageSendingTaskFactory,
                messengerConfig::getInboundQueueScanTime,
                maintenanceManager::isTurnOffToAdapters,
                databaseBean::isDatabaseAvailable
        );
    }

    @Bean(destroyMethod = "shutdownNow")
    public ThreadPoolExecutor systemThreadExecutor() {
        // The fair SynchronousQueue hands tasks to waiting threads in FIFO order and holds none
        // itself. One core thread always stays. Up to 100 threads run at once, and extra ones exit
        // after 60 idle seconds. The 101st concurrent task is rejected with
        // RejectedExecutionException under the default policy. No thread factory is given, so
        // threads get the default pool-N-thread-M names.
        return new ThreadPoolExecutor(
                1,
                100,
                60L,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(true)
        );
    }

    @Bean(destroyMethod = "shutdownNow")
    public ExecutorService archivingThreadExecutor() {
        // One core thread stays alive, and more are started on demand without limit. The return
        // type is ExecutorService, but the other executor beans are also ExecutorServices, so
        // injection points need a qualifier.
        return new ThreadPoolExecutor(
                1,
                Integer.MAX_VALUE,
                1,
                TimeUnit.MINUTES,
                new SynchronousQueue<>(),
                Thread.ofPlatform()
                        .name("archiving-thread-", 0)
                        .daemon(false)
                        .priority(Thread.NORM_PRIORITY)
                        .factory()
        );
    }

    @Bean
    public IEndpointQueueFactory inboundEndpointQueueFactory(final AdapterRegistry adapterRegistry, final InboundQueueingDAO inboundQueueingDAO, InboundQueueMessageFactory inboundQueueMessageFactory) {
        return new InboundEndpointQueueFactory(adapterRegistry, inboundQueueingDAO, inboundQueueMessageFactory);
    }

    @Bean
    public InboundQueueMessageFactory inboundQueueMessageFactory(final XpMessageLoader xpMessageLoader, final AdapterRegistry adapterRegistry, final ReferenceDateTask referenceDateTask, final SchemataConfig schemataConfig, final MessengerConfig messengerConfig, final InboundQueueingDAO inboundQueueingDAO) {
        // The retry delay is passed as a method reference, so the factory sees the current
        // messengerConfig value on each call.
        return new InboundQueueMessageFactory(xpMessageLoader, adapterRegistry, referenceDateTask, schemataConfig, messengerConfig::getInboundQueueRetryDelay, inboundQueueingDAO);
    }

    @Bean
    public InboundPollingConsumer inboundPollingConsumer(final InboundQueue inboundQueue, final QueueMessageSendingInboundTaskFactory taskFactory) {
        return new InboundPollingConsumer(inboundQueue, taskFactory);
    }

    /**
     * A DbException here fails bean creation, and with it the whole context startup.
     */
    @Bean public HSQLDBController hsqlDbController(DatabaseConfig databaseConfig) throws DbException {
        return new HSQLDBController(databaseConfig);
    }

    @Bean @DependsOn("hsqlDbController") public HibernateSessionFactory hibernateSessionFactory(DatabaseConfig databaseConfig) {
        return new HibernateSessionFactory(databaseConfig);
    }

    @Bean
    public DatabaseConfig databaseConfig(IPasswordCrypt passwordCrypt) {
        // The process environment is passed in as a map and read when this bean is created.
        // Changes to it are seen only after a restart.
        return new DatabaseConfig(passwordCrypt, System.getenv());
    }

    @Bean
    public DbConsistencyChecker dbConsistencyChecker(
        AdapterInfoDAO adapterInfoDAO, InboundQueueingDAO inboundQueueingDAO,
        OutboundQueueMessageDAO outboundQueueMessageDAO, MDNDataDAO mdnDataDAO, FileRefDAO fileRefDAO,
        MessageLogDAO messageLogDAO, LogMessageDAO logMessageDAO, MessageDAO messageDAO,
            ConversationDAO conversationDAO
    ) {
        return new DbConsistencyChecker(
            adapterInfoDAO, inboundQueueingDAO, outboundQueueMessageDAO, mdnDataDAO, fileRefDAO,
            messageLogDAO, logMessageDAO, messageDAO, conversationDAO
        );
    }

    @Bean
    public MessengerLog messengerLog(
        MessengerConfig messengerConfig, MessageLogDAO messageLogDAO, MessageDAO messageDAO,
        EMailNotification emailNotification, HibernateSessionFactory hibernateSessionFactory
    ) {
        return new MessengerLog(
            messengerConfig, messageLogDAO, messageDAO, emailNotification, hibernateSessionFactory
        );
    }

    @Bean
    public MessengerActivation activationManager(
        ReferenceDateTask referenceDateTask, KeystoreBean callalorKeyStoreBean, ActivationKeystoreBean activationKeyStoreBean,
        IServerConfigBean serverConfigBean, CertificateUtility certificateUtility, NetworkCards networkCards,
        ApplicationEventPublisher eventPublished, GracePeriodCalculator gracePeriodCalculator,
        MessengerActivationDAO messengerActivationDAO, MessengerInstallationDAO messengerInstallationDAO,
        MessengerConfig messengerConfig
    ) throws GeneralSecurityException {

        return new MessengerActivation(
            referenceDateTask, callalorKeyStoreBean, activationKeyStoreBean, serverConfigBean,
            certificateUtility,networkCards, eventPublished, gracePeriodCalculator,
            messengerActivationDAO, messengerInstallationDAO, messengerConfig
        );
    }

    @Bean
    public GracePeriodCalculator gracePeriodCalculator(ReferenceDateTask referenceDateTask){
        return new GracePeriodCalculator(referenceDateTask);
    }

    @Bean
    public NetworkCards networkCards(){
        return new NetworkCards();
    }

    @Bean
    public IProductStateChecker productStateChecker(Profiles profiles, CertificateUtility certificateUtility, NetworkCards networkCards) {
        return new ProductStateChecker(profiles, certificateUtility, networkCards);
    }

    @Bean
    public IRequestExtensionBuilder requestExtensionBuilder(Profiles profiles, MessengerActivation activationProvider, NetworkCards networkCards) {
        return new RequestExtensionBuilder(profiles, activationProvider, networkCards);
    }

    @Bean @DependsOn("activationControl") public ASxCapability aSxCapability(MessengerActivation activationProvider) {
        return new ASxCapability(activationProvider);
    }

    @Bean @DependsOn("activationControl") public EbXMLCapability ebXMLCapability(MessengerActivation activationProvider) {
        return new EbXMLCapability(activationProvider);
    }

    @Bean @DependsOn("activationControl") public AS4Capability as4Capability(MessengerActivation activationProvider) {
        return new AS4Capability(activationProvider);
    }

    @Bean @DependsOn("activationControl") public PlainCapability plainCapability(MessengerActivation activationProvider) {
        return new PlainCapability(activationProvider);
    }

    @Bean
    public ActivationControl activationControl(
            final IActivationManager activationManager,
            final XpHttpClientManager xpHttpClientManager,
            final MaintenanceManager maintenanceManager,
            final MessengerActivation activationProvider,
            final IRequestExtensionBuilder requestExtensionBuilder,
            final IProductStateChecker productStateChecker,
            final IMessengerProperties messengerProperties,
            final SystemEventNotifier systemEventNotifier,
            final ReferenceDateTask referenceDateTask
    ){
        return new ActivationControl(
                activationManager,
                xpHttpClientManager,
                maintenanceManager,
                activationProvider,
                requestExtensionBuilder,
                productStateChecker,
                messengerProperties,
                systemEventNotifier,
                referenceDateTask
        );
    }

    @Bean
    public ActivationControlScheduler activationControlScheduler(Scheduler scheduler) {
        return new ActivationControlScheduler(scheduler);
    }

    /**
     * Prototype scope gives a new processor on every lookup of "EbXml2Processor". Spring runs no
     * destroy callbacks for prototype beans. The explicit name must match whatever looks the bean
     * up by name.
     */
    @Bean(name = "EbXml2Processor") @Scope("prototype") public EbXml2Processor ebXml2Processor(
            Agreements agreements, Profiles profiles, ReferenceDateTask referenceDate, ArchiveProcessor archiveProcessor,
            EbXml2ServiceFactory ebXml2ServiceFactory, MessageDAO messageDAO, MessengerLog messengerLog,
            ConversationDAO conversationDAO, IFolders folders, IdGenerator idGenerator,
            ErrorNotificationService errorNotificationService, AsyncSoapResponseSender asyncSoapResponseSender,
            EbXml20UIOptions ebXml20UIOptions, MessengerConfig messengerConfig, MessageWorkDataDAO messageWorkDataDAO,
            @Qualifier("messageFactory") MessageFactory messageFactory
    ) {
        return new EbXml2Processor(
                agreements,
                profiles,
                referenceDate,
                archiveProcessor,
                ebXml2ServiceFactory,
                messageDAO,
                messengerLog,
                conversationDAO,
                folders,
                idGenerator,
                errorNotificationService,
                asyncSoapResponseSender,
                ebXml20UIOptions,
                messengerConfig,
                messageWorkDataDAO,
                messageFactory
        );
    }

    /**
     * A new instance per lookup under the name "AS4Processor". As with the other prototypes,
     * Spring does not manage its destruction.
     */
    @Bean(name = "AS4Processor") @Scope("prototype") public AS4Processor as4Processor(
            Agreements agreements, Profiles profiles, ReferenceDateTask referenceDate,
            ArchiveProcessor archiveProcessor, MessageDAO messageDAO, MessengerLog messengerLog,
            AS4SignalProcessor signalProcessor, AS4ProcessorHelper processorHelper,
            AS4ErrorProcessor errorProcessor, ReceiveFromListener receiveFromListener,
            AS4ReceiptGenerator as4ReceiptGenerator, AsyncSoapResponseSender asyncSoapResponseSender,
            IFolders folders, ErrorNotificationService errorNotificationService,
            MessageWorkDataDAO messageWorkDataDAO) {


        return new AS4Processor(
                agreements,
                profiles,
                referenceDate,
                archiveProcessor,
                messageDAO,
                messengerLog,
                signalProcessor,
                processorHelper,
                errorProcessor,
                receiveFromListener,
                as4ReceiptGenerator,
                asyncSoapResponseSender,
                folders,
                errorNotificationService,
                messageWorkDataDAO
        );
    }

    /**
     * AS1 and AS2 take the same 25 dependencies in the same order. A change to one constructor's
     * parameters usually needs the same change in the other bean method.
     */
    @Bean(name = "AS1") @Scope("prototype") public AS1 as1(
            MessengerConfig messengerConfig, ListenerManager listenerManager, MessengerLog messengerLog,
            MDNDataDAO mdnDataDAO, IPasswordCrypt passwordCrypt, KeystoreBean keystore,
            Profiles profiles, Agreements agreements, IdGenerator idGenerator, MessageDAO messageDAO,
            ReferenceDateTask referenceDate, IFolders folders, ReceiveFromListener receiveFromListener,
            SchemataConfig schemataConfig, IMessengerProperties messengerProperties, CertificateUtility certificateUtility,
            AS1ObjectFactory as1ObjectFactory, AS2ObjectFactory as2ObjectFactory, AS3ObjectFactory as3ObjectFactory,
            EbXml20UIOptions ebXml20UIOptions, AS4UIOptions as4UIOptions, SMIMECompressor smimeCompressor,
            SMIMEEncrypter smimeEncrypter, SMIMESigner smimeSigner, MessageWorkDataDAO messageWorkDataDAO) {
        return new AS1(
                        messengerConfig,
                        listenerManager,
                        messengerLog,
                        mdnDataDAO,
                        passwordCrypt,
                        keystore,
                        profiles,
                        agreements,
                        idGenerator,
                        messageDAO,
                        referenceDate,
                        folders,
                        receiveFromListener,
                        schemataConfig,
                        messengerProperties,
                        certificateUtility,
                        as1ObjectFactory,
                        as2ObjectFactory,
                        as3ObjectFactory,
                        ebXml20UIOptions,
                        as4UIOptions,
                        smimeCompressor,
                        smimeEncrypter,
                        smimeSigner,
                        messageWorkDataDAO
        );
    }

    @Bean(name = "AS2") @Scope("prototype") public AS2 as2(
            MessengerConfig messengerConfig, ListenerManager listenerManager, MessengerLog messengerLog,
            MDNDataDAO mdnDataDAO, IPasswordCrypt passwordCrypt, KeystoreBean keystore,
            Profiles profiles, Agreements agreements, IdGenerator idGenerator, MessageDAO messageDAO,
            ReferenceDateTask referenceDate, IFolders folders, ReceiveFromListener receiveFromListener,
            SchemataConfig schemataConfig, IMessengerProperties messengerProperties, CertificateUtility certificateUtility,
            AS1ObjectFactory as1ObjectFactory, AS2ObjectFactory as2ObjectFactory, AS3ObjectFactory as3ObjectFactory,
            EbXml20UIOptions ebXml20UIOptions, AS4UIOptions as4UIOptions, SMIMECompressor smimeCompressor,
            SMIMEEncrypter smimeEncrypter, SMIMESigner smimeSigner, MessageWorkDataDAO messageWorkDataDAO) {
        return new AS2(
                        messengerConfig,
                        listenerManager,
                        messengerLog,
                        mdnDataDAO,
                        passwordCrypt,
                        keystore,
                        profiles,
                        agreements,
                        idGenerator,
                        messageDAO,
                        referenceDate,
                        folders,
                        receiveFromListener,
                        schemataConfig,
                        messengerProperties,
                        certificateUtility,
                        as1ObjectFactory,
                        as2ObjectFactory,
                        as3ObjectFactory,
                        ebXml20UIOptions,
                        as4UIOptions,
                        smimeCompressor,
                        smimeEncrypter,
                        smimeSigner,
                        messageWorkDataDAO
        );
    }
}
