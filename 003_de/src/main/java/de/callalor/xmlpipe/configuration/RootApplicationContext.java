package de.callalor.xmlpipe.configuration;

import de.callalor.api.AdapterGateway;
import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.QueueMessageConsumer;
import de.callalor.xmlpipe.rest.cpp.certificate.AutomaticPartnerCertificateRequestService;
import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.activation.capability.AS4Capability;
import de.seldadex.xmlpipe.activation.capability.ASxCapability;
import de.seldadex.xmlpipe.activation.capability.EbXMLCapability;
import de.seldadex.xmlpipe.adapter.pingall.JmxPingAll;
import de.seldadex.xmlpipe.adapter.pingall.PingAllThread;
import de.seldadex.xmlpipe.admintool.partner.update.ProfileUpdate;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.cluster.GlobalTaskManager;
import de.seldadex.xmlpipe.config.AddOnInfoReader;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.EnvelopeConfig;
import de.seldadex.xmlpipe.config.Folders;
import de.seldadex.xmlpipe.config.IEnvelopeConfig;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.ListenerConfigService;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.config.listener.ClientCertificateInstaller;
import de.seldadex.xmlpipe.cp.DocumentTypeResolver;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.IAgreementFactory;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdate;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdateFactory;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdateUtility;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.CppPartnerFactory;
import de.seldadex.xmlpipe.cpp.ICppPartnerFactory;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.integration.WebDavIntegration;
import de.seldadex.xmlpipe.listener.IASProcessorFactory;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.listener.MailListener;
import de.seldadex.xmlpipe.message.identification.EnvelopeRecognizer;
import de.seldadex.xmlpipe.message.identification.IEnvelopeRecognizer;
import de.seldadex.xmlpipe.messenger.IPipelineFactory;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.PipelineFactory;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DatabaseBean;
import de.seldadex.xmlpipe.messenger.database.DbConsistencyChecker;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerAgreementDAO;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.database.tables.RemoteMaintenanceIntervalDAO;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;
import de.seldadex.xmlpipe.messenger.migration.ConfigMigrationService;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.messenger.service.AdapterService;
import de.seldadex.xmlpipe.messenger.service.FileService;
import de.seldadex.xmlpipe.messenger.transport.SmtpSenderFactory;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;
import de.seldadex.xmlpipe.security.CertificateExpireCheckTask;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoFactory;
import de.seldadex.xmlpipe.security.CallalorAuthenticator;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import jakarta.xml.bind.JAXBException;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import javax.management.InstanceAlreadyExistsException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Spring bean factory methods that create and wire the messenger's services, agreements, profiles,
 * configuration objects, listeners and executors.
 */
@Configuration
@EnableScheduling
public class RootApplicationContext {

    /**
     * The schemataConfig bean is created first. The constructor takes its arguments in a different
     * order than this method's parameters, so keep the call matched to the constructor when adding
     * arguments. An AgreementException here aborts context startup.
     */
    @Bean
    @DependsOn("schemataConfig")
    public Agreements agreements(
            final IServerConfigBean serverConfig,
            IAgreementFactory agreementFactory,
            Profiles profiles,
            MessengerConfig messengerConfig,
            SchemataConfig schemataConfig,
            ConfigMigrationService configMigrationService,
            EventLog eventLog,
            DistributionConfigFinder distributionConfigFinder,
            PartnerAgreementDAO partnerAgreementDAO
    ) throws AgreementException {
        return new Agreements(
                serverConfig,
                schemataConfig,
                messengerConfig,
                profiles,
                configMigrationService,
                agreementFactory,
                distributionConfigFinder,
                partnerAgreementDAO,
                eventLog
        );
    }

    /**
     * The factory receives the ApplicationContext itself, not the beans it produces.
     */
    @Bean
    public AgreementUpdateFactory agreementUpdateFactory(ApplicationContext applicationContext) {
        return new AgreementUpdateFactory(applicationContext);
    }

    /**
     * Prototype scope gives a new AgreementUpdate for every lookup. Spring does not call destroy
     * callbacks on prototypes, so callers own each instance's lifecycle. The constructor takes
     * pipelineFactory before packagingManager, which is the reverse of the parameter order.
     */
    @Bean
    @Scope("prototype")
    public AgreementUpdate agreementUpdate(IPackagingManager packagingManager, IPipelineFactory pipelineFactory,
            AgreementUpdateUtility agreementUpdateUtility, UIConfig uiConfig, EventLog eventLog, Profiles profiles, SchemataConfig schemataConfig, MessengerConfig messengerConfig) {
        // Arguments follow the constructor's order, not the parameter list.
        return new AgreementUpdate(pipelineFactory, packagingManager, agreementUpdateUtility, uiConfig, profiles, eventLog, messengerConfig, schemataConfig);
    }

    @Bean
    public AgreementUpdateUtility agreementUpdateUtility(Agreements agreements, AgreementUpdateFactory agreementUpdateFactory, MessengerConfig messengerConfig, Profiles profiles) {
        // The factory comes first in the constructor, ahead of agreements.
        return new AgreementUpdateUtility(agreementUpdateFactory, agreements, profiles, messengerConfig);
    }

    /**
     * The qualifier selects the consumer by bean name rather than by type, so injection does not
     * depend on how many QueueMessageConsumer beans exist.
     */
    @Bean
    public AdapterService adapterService(InboundQueue inboundMessageQueue,
            MessageDAO messageDAO, IFolders folders,
            @Qualifier("inboundQueueMessageConsumer")QueueMessageConsumer inboundMessageConsumer,
            ArchiveProcessor archiveProcessor,
            MessageWorkDataDAO messageWorkDataDAO) {
        return new AdapterService(inboundMessageQueue, messageDAO, folders, inboundMessageConsumer, archiveProcessor,
                messageWorkDataDAO);
    }

    @Bean
    public FileService fileService(ArchiveProcessor archiveProcessor, MessageWorkDataDAO messageWorkDataDAO) {
        return new FileService(archiveProcessor, messageWorkDataDAO);
    }

    /**
     * The factory receives the ApplicationContext. Profiles takes this factory as a dependency,
     * not individual CppPartner instances.
     */
    @Bean
    public ICppPartnerFactory cppPartnerFactory(ApplicationContext applicationContext) {
        return new CppPartnerFactory(applicationContext);
    }


    /**
     * Prototype scope creates a new CppPartner, with all collaborators set, on every request.
     * Dependencies are applied through setters, so one left out here stays unset on the instance.
     * The ConfigMigrationService parameter is matched by type, so its name plays no part in
     * resolution.
     */
    @Bean
    @Scope("prototype")
    public CppPartner cppPartner(IServerConfigBean serverConfigBean, Profiles profiles, IPasswordCrypt passwordCrypt,
            UIConfig uiConfig, IPipelineFactory pipelineFactory, IPackagingManager packagingManager,
            AgreementUpdateUtility agreementUpdateUtility, KeystoreBean keystoreBean, SchemataConfig schemataConfig,
            ReferenceDateTask referenceDateTask, ProfileUpdate profileUpdate, DocumentTypeResolver documentTypeResolver, DistributionConfigFinder distributionConfigFinder, CertificateUtility certificateUtility, ConfigMigrationService configResourceService, PartnerProfileDAO partnerProfileDAO, CryptoFactory cryptoFactory) {
        CppPartner cppPartner = new CppPartner();
        cppPartner.setServerConfig(serverConfigBean);
        cppPartner.setProfiles(profiles);
        cppPartner.setPasswordCrypt(passwordCrypt);
        cppPartner.setUiConfig(uiConfig);
        cppPartner.setPipelineFactory(pipelineFactory);
        cppPartner.setPackagingManager(packagingManager);
        cppPartner.setAgreementUpdateUtility(agreementUpdateUtility);
        cppPartner.setKeystoreBean(keystoreBean);
        cppPartner.setSchemataConfig(schemataConfig);
        cppPartner.setReferenceDateTask(referenceDateTask);
        cppPartner.setProfileUpdate(profileUpdate);
        cppPartner.setDocumentTypeResolver(documentTypeResolver);
        cppPartner.setDistributionConfigFinder(distributionConfigFinder);
        cppPartner.setCertificateUtility(certificateUtility);
        cppPartner.setConfigMigrationService(configResourceService);
        cppPartner.setPartnerProfileDAO(partnerProfileDAO);
        cppPartner.setCryptoFactory(cryptoFactory);
        return cppPartner;
    }

    /**
     * The constructor order is fileRefDAO, messageDAO, distributionConfigFinder, context, which
     * differs from the parameter order.
     */
    @Bean
    public IPipelineFactory pipelineFactory(DistributionConfigFinder distributionConfigFinder, FileRefDAO fileRefDAO, MessageDAO messageDAO, ApplicationContext applicationContext) {
        return new PipelineFactory(fileRefDAO, messageDAO, distributionConfigFinder, applicationContext);
    }

    /**
     * Profiles does not receive SchemataConfig, so this DependsOn is the only thing that makes the
     * schemataConfig bean exist before construction starts. A ProfileStoreAccessException from the
     * constructor fails this bean and context startup.
     */
    @Bean
    @DependsOn("schemataConfig")
    public Profiles profiles(
            final IServerConfigBean serverConfig,
            final ConfigResourceService configResourceService,
            final ICppPartnerFactory cppPartnerFactory,
            final MessengerConfig messengerConfig,
            final MessengerActivation activationProvider,
            final WebDavIntegration webDavIntegration,
            final PartnerRegistryClient registryClient,
            final DistributionConfigFinder distributionConfigFinder,
            final TempFileCreator tempFileCreator,
            final ApplicationEventPublisher applicationEventPublisher,
            final PartnerProfileDAO partnerProfileDAO,
            final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO,
            final AutomaticPartnerCertificateRequestService automaticPartnerCertificateRequestService,
            final SystemEventNotifier systemEventNotifier
    ) throws ProfileStoreAccessException {
        return new Profiles(
                serverConfig,
                configResourceService,
                cppPartnerFactory,
                messengerConfig,
                activationProvider,
                webDavIntegration,
                registryClient,
                distributionConfigFinder,
                tempFileCreator,
                applicationEventPublisher,
                partnerProfileDAO,
                remoteMaintenanceIntervalDAO,
                automaticPartnerCertificateRequestService,
                systemEventNotifier
        );
    }


    @Bean
    public ProfileUpdate profileUpdate(EventLog eventLog) {
        return new ProfileUpdate(eventLog);
    }

    /**
     * The serverConfigBean bean is not a parameter here, so DependsOn is what guarantees it exists
     * before this bean is built. Agreements and Profiles in turn depend on this bean by name.
     */
    @Bean
    @DependsOn("serverConfigBean")
    public SchemataConfig schemataConfig(ConfigResourceService configResourceService,
            DBConfigChangeWatcher schemataChangeWatcher) throws NoSuchAlgorithmException {
        return new SchemataConfig(configResourceService, schemataChangeWatcher);
    }

    /**
     * Same ordering rule as schemataConfig: the serverConfigBean bean must exist before the
     * envelope configuration is read.
     */
    @Bean
    @DependsOn("serverConfigBean")
    public IEnvelopeConfig envelopeConfig(ConfigResourceService configResourceService) throws IOException {
        return new EnvelopeConfig(configResourceService);
    }

    /**
     * DependsOn forces serverConfigBean to be created first. The envelopeConfig bean comes first
     * as well, through the parameter.
     */
    @Bean
    @DependsOn("serverConfigBean")
    public IEnvelopeRecognizer envelopeRecognizer(IEnvelopeConfig envelopeConfig) {
        return new EnvelopeRecognizer(envelopeConfig);
    }

    /**
     * The configuration file name is fixed here and resolved through ConfigResourceService. An
     * IOException while loading it fails context startup.
     */
    @Bean
    @DependsOn("serverConfigBean")
    public UIConfig uiConfig(ConfigResourceService configResourceService) throws IOException {
        return new UIConfig("uiconfig.xml", configResourceService);
    }

    /**
     * A JAXBException from the constructor fails this bean. Almost every other bean in this class
     * depends on MessengerConfig, so that failure stops context startup.
     */
    @Bean
    public MessengerConfig messengerConfig(IServerConfigBean serverConfigBean, IPasswordCrypt passwordCrypt,
            ConfigResourceService configResourceService,
            MessengerConfigDAO messengerConfigDAO) throws JAXBException {
        // The constructor takes configResourceService first, which differs from the parameter
        // order.
        return new MessengerConfig(configResourceService, serverConfigBean, passwordCrypt, messengerConfigDAO);
    }

    @Bean
    public AddOnInfoReader addOnInfoReader() {
        return new AddOnInfoReader();
    }

    @Bean
    public DistributionConfigFinder distributionConfigFinder(IServerConfigBean serverConfigBean,
            AddOnInfoReader addOnInfoReader, ConfigResourceService configResourceService,
            IMessengerProperties messengerProperties, MessengerConfigDAO messengerConfigDAO) {
        return new DistributionConfigFinder(serverConfigBean, addOnInfoReader, configResourceService, messengerProperties, messengerConfigDAO);
    }

    @Bean
    public WebDavIntegration webDavIntegration(DistributionConfigFinder distributionConfigFinder,
            PartnerRegistryClient registryClient,
            IMessengerProperties messengerProperties,
            TempFileCreator tempFileCreator) {
        return new WebDavIntegration(distributionConfigFinder, registryClient, messengerProperties, tempFileCreator);
    }

    @Bean
    public CallalorAuthenticator authenticator() {
        return new CallalorAuthenticator();
    }

    @Bean
    public AS1ObjectFactory as1ObjectFactory(IdGenerator idGenerator, ReferenceDateTask referenceDateTask,
            CertificateUtility certificateUtility, SMIMESigner smimeSigner, Profiles profiles) {
        return new AS1ObjectFactory(idGenerator, referenceDateTask, certificateUtility, smimeSigner, profiles);
    }

    @Bean
    public AS2ObjectFactory as2ObjectFactory(IdGenerator idGenerator, ReferenceDateTask referenceDateTask,
            CertificateUtility certificateUtility, SMIMESigner smimeSigner, Profiles profiles) {
        return new AS2ObjectFactory(idGenerator, referenceDateTask, certificateUtility, smimeSigner, profiles);
    }

    @Bean
    public AS3ObjectFactory as3ObjectFactory(IdGenerator idGenerator, ReferenceDateTask referenceDateTask,
            CertificateUtility certificateUtility, SMIMESigner smimeSigner, Profiles profiles) {
        return new AS3ObjectFactory(idGenerator, referenceDateTask, certificateUtility, smimeSigner, profiles);
    }

    /**
     * Ten collaborators are passed in the same order they are declared.
     */
    @Bean
    public DatabaseBean databaseBean(HibernateSessionFactory hibernateSessionFactory, MessageDAO messageDAO,
            LogMessageDAO logMessageDAO, AdapterInfoDAO adapterInfoDAO,
            MessengerActivationDAO messengerActivationDAO, MessengerConfig messengerConfig,
            DbConsistencyChecker dbConsistencyChecker, MessengerLog messengerLog,
            ReferenceDateTask referenceDateTask, AdapterGateway adapterGateway) {
        return new DatabaseBean(hibernateSessionFactory, messageDAO, logMessageDAO, adapterInfoDAO,
                messengerActivationDAO, messengerConfig, dbConsistencyChecker, messengerLog, referenceDateTask,
                adapterGateway);
    }

    /**
     * Messenger takes no DatabaseBean, so DependsOn is what makes the databaseBean bean fully
     * created before Messenger is constructed.
     */
    @Bean
    @DependsOn("databaseBean")
    public Messenger messenger(MessengerConfig messengerConfig, ActivationControl activationControl,
            IMessengerProperties messengerProperties, EventLog eventLog) {
        // The constructor order is config, activation, eventLog, properties, with eventLog before
        // messengerProperties.
        return new Messenger(messengerConfig, activationControl, eventLog, messengerProperties);
    }

    @Bean
    public IdGenerator idGenerator(ReferenceDateTask referenceDateTask, MessengerConfig messengerConfig) {
        return new IdGenerator(referenceDateTask, messengerConfig);
    }

    @Bean
    public IFolders folders(IServerConfigBean serverConfig, MessengerConfig messengerConfig) {
        return new Folders(serverConfig, messengerConfig);
    }

    /**
     * The bean name is certificateExpireChecker, taken from the method name, not from the class.
     */
    @Bean
    public CertificateExpireCheckTask certificateExpireChecker(PartnerProfileDAO partnerProfileDAO, ReferenceDateTask referenceDateTask,
            EventLog eventLog, CertificateUtility certificateUtility, MessengerConfig messengerConfig, Profiles profiles) {
        return new CertificateExpireCheckTask(partnerProfileDAO, referenceDateTask, eventLog, certificateUtility, messengerConfig, profiles);
    }

    /**
     * PingAllThread needs Agreements, so the Agreements bean and its whole dependency chain are
     * created before this bean.
     */
    @Bean
    public PingAllThread pingAllThread(MessengerConfig messengerConfig, ReferenceDateTask referenceDateTask,
            Agreements agreements) {
        return new PingAllThread(messengerConfig, referenceDateTask, agreements);
    }

    /**
     * The bean name is jmxPingAllThread, taken from the method name. Any of the declared JMX
     * exceptions, such as an MBean name that is already registered, fails context startup.
     */
    @Bean
    public JmxPingAll jmxPingAllThread(PingAllThread pingAllThread, GlobalTaskManager globalTaskManager) throws MalformedObjectNameException, NotCompliantMBeanException, InstanceAlreadyExistsException, MBeanRegistrationException {
        return new JmxPingAll(pingAllThread, globalTaskManager);
    }

    @Bean
    public ClientCertificateInstaller clientCertificateInstaller(Profiles profiles, ListenerConfig listenerConfig, MessengerConfig messengerConfig, ListenerConfigService listenerConfigService) {
        return new ClientCertificateInstaller(profiles, listenerConfig, messengerConfig, listenerConfigService);
    }

    /**
     * A single worker runs submitted tasks one at a time, in submission order. On context close,
     * shutdownNow interrupts the task in progress and discards the ones still queued.
     */
    @Bean(destroyMethod = "shutdownNow")
    public ExecutorService applicationEventExecutorService() {
        return Executors.newSingleThreadExecutor();
    }

    @Bean
    public MailListener mailListener(MessengerConfig messengerConfig, IServerConfigBean serverConfig,
            IASProcessorFactory asProcessorFactory, ReferenceDateTask referenceDateTask, ListenerManager listenerManager,
            TransportProviderFactory transportProviderFactory, MessageDAO messageDAO, MessengerLog messengerLog,
            SmtpSenderFactory smtpSenderFactory, IFolders folders, IdGenerator idGenerator,
            MaintenanceManager maintenanceManager, ActivationControl activationControl,
            ASxCapability aSxCapability, EbXMLCapability ebXMLCapability, AS4Capability as4Capability) {
        // Sixteen collaborators are passed in declaration order.
        return new MailListener(messengerConfig, serverConfig, asProcessorFactory, referenceDateTask, listenerManager,
                transportProviderFactory, messageDAO, messengerLog, smtpSenderFactory, folders, idGenerator,
                maintenanceManager, activationControl, aSxCapability, ebXMLCapability, as4Capability);
    }

    /**
     * The qualifier selects the pool defined below by bean name. This keeps injection unambiguous
     * if another ScheduledExecutorService bean is present. The constructor takes the publisher
     * before the executor, which is the reverse of the parameter order here.
     */
    @Bean
    public ReferenceDateTask referenceDateTask(final MessengerConfig messengerConfig,
            @Qualifier("scheduledExecutorService") final ScheduledExecutorService scheduledExecutorService,
            final ApplicationEventPublisher applicationEventPublisher) {
        // Arguments follow the constructor's order, with the publisher second.
        return new ReferenceDateTask(messengerConfig, applicationEventPublisher, scheduledExecutorService);
    }

    /**
     * Five core threads serve every task scheduled on this pool. When all five are busy, due tasks
     * wait in the queue, so a long-running task delays the others. On context close, shutdownNow
     * interrupts running tasks and drops tasks that are still queued or scheduled.
     */
    @Bean(destroyMethod = "shutdownNow")
    public ScheduledExecutorService scheduledExecutorService() {
        return Executors.newScheduledThreadPool(5);
    }

}
