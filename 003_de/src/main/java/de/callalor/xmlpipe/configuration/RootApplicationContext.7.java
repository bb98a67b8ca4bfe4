package de.callalor.xmlpipe.configuration;

import de.callalor.api.internal.InternalMessengerConnectionFactory;
import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.notification.CertificateExpirationNotificationService;
import de.callalor.xmlpipe.rest.cpp.certificate.AutomaticPartnerCertificateRequestService;
import de.callalor.xmlpipe.rest.hotfolder.HotFolderDtoFactory;
import de.callalor.xmlpipe.rest.hotfolder.HotFolderService;
import de.callalor.xmlpipe.rest.status.InstalledAddOnsService;
import de.callalor.xmlpipe.websocket.WebsocketClient;
import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.GenericAdapterFactory;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateAdapter;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateBackendMessageGenerator;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateBackendMessageHandler;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateValidator;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4TestService;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4TestWorker;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.adapter.nulladapter.NullAdapter;
import de.seldadex.xmlpipe.adapter.test.TestAdapter;
import de.seldadex.xmlpipe.adapter.test.config.TestAdapterConfiguration;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.ListenerConfigService;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SSLKeystoreBean;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cp.DocumentTypeResolver;
import de.seldadex.xmlpipe.cpa.AgreementFileFactory;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.listener.ListenerCertificateGulagService;
import de.seldadex.xmlpipe.message.ZipXslTransformer;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ListenerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerUserDAO;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.database.tables.UserRoleDAO;
import de.seldadex.xmlpipe.messenger.emailnotification.EMailNotification;
import de.seldadex.xmlpipe.messenger.emailnotification.EmailNotificationScheduler;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEmailNotification;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;
import de.seldadex.xmlpipe.messenger.packaging.AS4CertificateUpdateUtility;
import de.seldadex.xmlpipe.messenger.transport.SmtpSenderFactory;
import de.seldadex.xmlpipe.messenger.transport.XpHttpClientManager;
import de.seldadex.xmlpipe.messenger.util.XmlEncryptionUtil;
import de.seldadex.xmlpipe.messenger.util.XmlSignatureUtil;
import de.seldadex.xmlpipe.registry.PartnerCertificateRenewService;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;
import de.seldadex.xmlpipe.registry.client.RegistryHttpClient;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.SecurityFileReader;
import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;
import de.seldadex.xmlpipe.security.acegi.UserRoleService;
import de.seldadex.xmlpipe.security.smime.SMIMECompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEDecompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEDecrypter;
import de.seldadex.xmlpipe.security.smime.SMIMEEncrypter;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;
import de.seldadex.xmlpipe.security.smime.SMIMEVerifier;
import de.seldadex.xmlpipe.velocity.VelocityEngineFactoryBean;

import io.micrometer.core.instrument.binder.jvm.JvmMemoryMetrics;
import io.micrometer.core.instrument.binder.jvm.JvmThreadMetrics;
import io.micrometer.core.instrument.binder.system.DiskSpaceMetrics;
import io.micrometer.core.instrument.binder.system.FileDescriptorMetrics;
import io.micrometer.core.instrument.binder.system.ProcessorMetrics;
import io.micrometer.java21.instrument.binder.jdk.VirtualThreadMetrics;
import io.micrometer.prometheusmetrics.PrometheusConfig;
import io.micrometer.prometheusmetrics.PrometheusMeterRegistry;
import jakarta.xml.bind.JAXBException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.velocity.app.VelocityEngine;
import org.modelmapper.ModelMapper;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Lazy;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
@EnableScheduling
public class RootApplicationContext {

    /**
     * The adapter servlet and adapter registry beans are created before this adapter and destroyed
     * after it. This holds even though the adapter never receives them as arguments.
     */
    @Bean
    @DependsOn({"adapterServlet", "adapterRegistry"})
    public TestAdapter testAdapter(TestAdapterConfiguration configuration,
                                   IServerConfigBean serverConfig,
                                   InternalMessengerConnectionFactory internalMessengerConnectionFactory,
                                   AdapterInfoDAO adapterInfoDAO,
                                   IdGenerator idGenerator) {
        return new TestAdapter(configuration, serverConfig, internalMessengerConnectionFactory, adapterInfoDAO, idGenerator);
    }

    @Bean
    @DependsOn({"adapterServlet", "adapterRegistry"})
    public NullAdapter nullAdapter(AdapterInfoDAO adapterInfoDAO) {
        return new NullAdapter(adapterInfoDAO);
    }

    /**
     * A failure while building the adapter is thrown as AdapterException or IOException. Spring
     * then fails bean creation, which stops context startup.
     */
    @Bean
    @DependsOn({"adapterServlet", "adapterRegistry"})
    public AS4CertificateUpdateAdapter as4CertificateUpdateAdapter(Agreements agreements,
                                                                   Profiles profiles,
                                                                   AS4CertificateUpdateBackendMessageGenerator as4CertificateUpdateBackendMessageGenerator,
                                                                   AS4CertificateUpdateBackendMessageHandler as4CertificateUpdateBackendMessageHandler,
                                                                   GenericAdapterFactory genericAdapterFactory) throws AdapterException, IOException {
        return new AS4CertificateUpdateAdapter(agreements,
                profiles,
                as4CertificateUpdateBackendMessageGenerator,
                as4CertificateUpdateBackendMessageHandler,
                genericAdapterFactory);
    }

    @Bean
    public AS4TestWorker as4TestWorker(Agreements agreements,
                                       AS4CertificateUpdateAdapter as4CertificateUpdateAdapter,
                                       AS4CertificateUpdateUtility as4CertificateUpdateUtility,
                                       Profiles profiles) {
        return new AS4TestWorker(agreements, as4CertificateUpdateAdapter, as4CertificateUpdateUtility, profiles);
    }

    /**
     * This service runs on the shared ScheduledExecutorService instead of a pool of its own, so it
     * competes with other users of that executor.
     */
    @Bean
    public AS4TestService as4TestService(AS4TestWorker as4TestWorker,
                                         ScheduledExecutorService scheduledExecutorService,
                                         IMessengerProperties messengerProperties) {
        return new AS4TestService(as4TestWorker, scheduledExecutorService, messengerProperties);
    }

    /**
     * The bean name comes from the method name, not the type. Injection by name or qualifier must
     * use "as4CertificateUpdateSender".
     */
    @Bean
    public AS4CertificateUpdateBackendMessageGenerator as4CertificateUpdateSender(AS4CertificateUpdateUtility as4CertificateUpdateUtility, IdGenerator idGenerator, Profiles profiles) {
        return new AS4CertificateUpdateBackendMessageGenerator(as4CertificateUpdateUtility, idGenerator, profiles);
    }

    /**
     * Registered under the name "as4CertificateUpdateReceiver". A qualifier referring to this
     * handler must use that name.
     */
    @Bean
    public AS4CertificateUpdateBackendMessageHandler as4CertificateUpdateReceiver(AS4CertificateUpdateUtility as4CertificateUpdateUtility,
                                                                                  CertificateUtility certificateUtility,
                                                                                  AS4CertificateUpdateValidator as4CertificateUpdateValidator,
                                                                                  IdGenerator idGenerator,
                                                                                  Profiles profiles) {
        return new AS4CertificateUpdateBackendMessageHandler(as4CertificateUpdateUtility, certificateUtility, as4CertificateUpdateValidator, idGenerator, profiles);
    }

    @Bean
    public AS4CertificateUpdateValidator as4CertificateUpdateValidator(AS4CertificateUpdateUtility as4CertificateUpdateUtility, CertificateUtility certificateUtility, Profiles profiles) {
        return new AS4CertificateUpdateValidator(as4CertificateUpdateUtility, certificateUtility, profiles);
    }

    @Bean
    public SmtpSenderFactory smtpSenderFactory(final MessengerConfig messengerConfig) {
        return new SmtpSenderFactory(messengerConfig);
    }

    /**
     * Messaging e-mails and system e-mails are separate beans, but both send through the one
     * SmtpSenderFactory below.
     */
    @Bean
    public EMailNotification eMailNotification(final SmtpSenderFactory smtpSenderFactory,
                                               final SchemataConfig schemataConfig,
                                               final Profiles profiles,
                                               final ZipXslTransformer zipXslTransformer) {
        return new EMailNotification(smtpSenderFactory, schemataConfig, profiles, zipXslTransformer);
    }

    /**
     * The Scheduler is the one exposed by the schedulerFactory bean's factory. The constructor
     * declares SchedulerException, so a scheduler problem here fails context startup.
     */
    @Bean
    public EmailNotificationScheduler emailNotificationScheduler(final Scheduler scheduler,
                                                                 final MessengerConfig messengerConfig,
                                                                 final EMailNotification messagingEmailNotification,
                                                                 final SystemEmailNotification systemEmailNotification) throws SchedulerException {
        return new EmailNotificationScheduler(scheduler, messengerConfig, messagingEmailNotification, systemEmailNotification);
    }

    @Bean
    public SystemEventNotifier systemEventNotifier(final MessengerConfig messengerConfig,
                                                   final SystemEmailNotification systemEmailNotification) {
        return new SystemEventNotifier(messengerConfig, systemEmailNotification);
    }

    @Bean
    public SystemEmailNotification systemEmailNotification(SmtpSenderFactory smtpSenderFactory) {
        return new SystemEmailNotification(smtpSenderFactory);
    }

    /**
     * Registered under the name "privateAgreementFileFactory", which any lookup by name must use.
     */
    @Bean
    public AgreementFileFactory privateAgreementFileFactory(DistributionConfigFinder distributionConfigFinder, MessengerConfig messengerConfig, VelocityEngine velocityEngine, SchemataConfig schemataConfig) {
        return new AgreementFileFactory(distributionConfigFinder, messengerConfig, velocityEngine, schemataConfig);
    }

    /**
     * Both templates and their output are read and written as UTF-8. The resource loader cache is
     * off, so template files are read again on each load and edits apply without a restart.
     */
    @Bean
    public VelocityEngineFactoryBean velocityEngineFactoryBean(ConfigResourceService configResourceService) {
        VelocityEngineFactoryBean velocityEngineFactoryBean = new VelocityEngineFactoryBean(configResourceService);
        Properties velocityProperties = new Properties();
        velocityProperties.put("input.encoding", "UTF-8");
        velocityProperties.put("output.encoding", "UTF-8");
        // A Boolean value rather than a string, because it is stored with put.
        velocityProperties.put("file.resource.loader.cache", false);
        velocityEngineFactoryBean.setVelocityProperties(velocityProperties);
        return velocityEngineFactoryBean;
    }

    @Bean
    public DocumentTypeResolver documentTypeResolver(SchemataConfig schemataConfig) {
        return new DocumentTypeResolver(schemataConfig);
    }

    /**
     * The listener configuration is built with the websocket client and event publisher it
     * receives here.
     */
    @Bean
    public ListenerConfig listenerConfig(final WebsocketClient webSocketClient,
                                         final ApplicationEventPublisher applicationEventPublisher) {
        return new ListenerConfig(webSocketClient, applicationEventPublisher);
    }

    @Bean
    public ListenerConfigDAO listenerConfigDAO(HibernateSessionFactory hibernateSessionFactory) {
        return new ListenerConfigDAO(hibernateSessionFactory);
    }

    /**
     * Both qualifiers pick one specific bean where several of the same type exist. Removing either
     * one can make injection ambiguous.
     */
    @Bean
    public ListenerConfigService listenerConfigService(MessengerConfig messengerConfig,
                                                       MessengerConfigDAO messengerConfigDAO,
                                                       ListenerConfigDAO listenerConfigDAO,
                                                       ListenerConfig listenerConfig,
                                                       PartnerProfileDAO partnerProfileDAO,
                                                       CertificateUtility certificateUtility,
                                                       @Qualifier("applicationEventExecutorService") ExecutorService applicationEventExecutorService,
                                                       ListenerCertificateGulagService listenerCertificateGulagService,
                                                       @Qualifier("listenerConfigChangeWatcher") DBConfigChangeWatcher listenerConfigChangeWatcher) {
        return new ListenerConfigService(messengerConfig, messengerConfigDAO, listenerConfigDAO, listenerConfig, partnerProfileDAO, certificateUtility, applicationEventExecutorService, listenerCertificateGulagService, listenerConfigChangeWatcher);
    }

    /**
     * The registry client is built from the messenger configuration, the shared HTTP client
     * manager and the activation state.
     */
    @Bean
    public RegistryHttpClient registryHttpClient(MessengerConfig messengerConfig, XpHttpClientManager xpHttpClientManager, MessengerActivation messengerActivation) {
        return new RegistryHttpClient(messengerConfig, xpHttpClientManager, messengerActivation);
    }

    @Bean
    public PartnerRegistryClient partnerRegistryClient(RegistryHttpClient registryHttpClient, MessengerConfig messengerConfig, TempFileCreator tempFileCreator) {
        return new PartnerRegistryClient(registryHttpClient, messengerConfig, tempFileCreator);
    }

    /**
     * Created eagerly at startup even where lazy initialisation is the default. This way the
     * service is running without anything having to request it first.
     */
    @Bean
    @Lazy(false)
    public PartnerCertificateRenewService partnerCertificateRenewService(final Profiles profiles,
                                                                         final MessengerConfig messengerConfig,
                                                                         final ReferenceDateTask referenceDateTask,
                                                                         final RegistryProfileUpdater registryProfileUpdater,
                                                                         final AutomaticPartnerCertificateRequestService automaticPartnerCertificateRequestService,
                                                                         final SystemEventNotifier systemEventNotifier) {
        return new PartnerCertificateRenewService(profiles, messengerConfig, referenceDateTask, registryProfileUpdater, automaticPartnerCertificateRequestService, systemEventNotifier);
    }

    @Bean
    public CallalorPasswordEncoder passwordEncoder() {
        return new CallalorPasswordEncoder();
    }

    @Bean
    public CallalorUserDetailsServiceImpl callalorDaoImpl(PasswordEncoder passwordEncoder,
                                                      IServerConfigBean serverConfigBean,
                                                      SSLKeystoreBean keystoreBean,
                                                      CertificateUtility certificateUtility,
                                                      MessengerUserDAO messengerUserDAO,
                                                      UserRoleService userRoleService,
                                                      ReferenceDateTask referenceDateTask,
                                                      UserRoleDAO userRoleDAO) {

        // The constructor takes userRoleDAO fourth and userRoleService last, so argument order
        // follows its signature, not the parameter list above.
        return new CallalorUserDetailsServiceImpl(passwordEncoder,
                serverConfigBean,
                keystoreBean,
                userRoleDAO,
                certificateUtility,
                messengerUserDAO,
                referenceDateTask,
                userRoleService);
    }

    /**
     * No qualifier is given for the watcher. If more than one DBConfigChangeWatcher bean exists,
     * Spring can only resolve this one by matching the parameter name to a bean name. The
     * constructor takes the watcher before the DAO, which differs from the parameter order here.
     */
    @Bean
    public HotFolderConfiguration hotFolderConfiguration(IServerConfigBean serverConfigBean, MessengerConfigDAO messengerConfigDAO, DBConfigChangeWatcher hotfolderConfigWatcher) throws JAXBException {
        return new HotFolderConfiguration(serverConfigBean, hotfolderConfigWatcher, messengerConfigDAO);
    }

    @Bean
    public HotFolderService hotfolderService(HotFolderConfiguration hotFolderConfiguration, HotFolderDtoFactory hotFolderDtoFactory) {
        return new HotFolderService(hotFolderConfiguration, hotFolderDtoFactory);
    }

    @Bean
    public HotFolderDtoFactory hotFolderDtoFactory(HotFolderConfiguration hotFolderConfiguration) {
        return new HotFolderDtoFactory(hotFolderConfiguration);
    }

    /**
     * Registered under the name "certificate" although the type is CertificateReader.
     */
    @Bean
    public CertificateReader certificate() {
        return new CertificateReader();
    }


    @Bean
    public CertificateUtility certificateUtility() {
        return new CertificateUtility();
    }

    @Bean
    public SMIMEDecrypter smimeDecrypter(CertificateUtility certificateUtility) {
        return new SMIMEDecrypter(certificateUtility);
    }

    @Bean
    public SMIMEVerifier smimeVerifier(CertificateUtility certificateUtility) {
        return new SMIMEVerifier(certificateUtility);
    }

    @Bean
    public XmlEncryptionUtil xmlEncryptionUtil(CertificateUtility certificateUtility) {
        return new XmlEncryptionUtil(certificateUtility);
    }

    @Bean
    public XmlSignatureUtil xmlSignatureUtil(CertificateUtility certificateUtility) {
        return new XmlSignatureUtil(certificateUtility);
    }

    @Bean
    public SMIMECompressor smimeCompressor() {
        return new SMIMECompressor();
    }

    @Bean
    public SMIMEDecompressor smimeDecompressor() {
        return new SMIMEDecompressor();
    }

    @Bean
    public SMIMEEncrypter smimeEncrypter() {
        return new SMIMEEncrypter();
    }

    @Bean
    public SMIMESigner smimeSigner() {
        return new SMIMESigner();
    }

    @Bean
    public TempFileCreator tempFileCreator() {
        return new TempFileCreator();
    }

    /**
     * Shares the same ScheduledExecutorService as the AS4 test service.
     */
    @Bean
    public CertificateExpirationNotificationService certificateExpirationNotificationService(ScheduledExecutorService scheduledExecutorService,
                                                                                            PartnerProfileDAO partnerProfileDAO,
                                                                                            SystemEventNotifier systemEventNotifier,
                                                                                            ReferenceDateTask referenceDateTask) {
        return new CertificateExpirationNotificationService(scheduledExecutorService, partnerProfileDAO, systemEventNotifier, referenceDateTask);
    }

    /**
     * Spring calls start on this factory bean after creating it, which starts the Quartz
     * scheduler. It calls destroy on context shutdown, which shuts the scheduler down. Without
     * these, jobs may never fire, or the Quartz threads may outlive the context. Spring exposes
     * the Scheduler built here as a bean of type Scheduler.
     */
    @Bean(initMethod = "start", destroyMethod = "destroy")
    public SchedulerFactoryBean schedulerFactory(SystemEmailNotification systemEmailNotification,
                                                 EMailNotification eMailNotification,
                                                 ActivationControl activationControl) {

        SchedulerFactoryBean schedulerFactoryBean = new SchedulerFactoryBean();
        Properties properties = new Properties();
        // The instance name identifies this scheduler within Quartz. The instance id "AUTO" lets
        // Quartz generate the id instead of using a fixed value.
        properties.put("org.quartz.scheduler.instanceName", "Callalor_XP_Quartz");
        properties.put("org.quartz.scheduler.instanceId", "AUTO");
        properties.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        // Two worker threads means at most two jobs run at the same time; further due jobs wait
        // for a free thread. Priority 5 is the normal Java thread priority.
        properties.put("org.quartz.threadPool.threadCount", "2");
        properties.put("org.quartz.threadPool.threadPriority", "5");
        schedulerFactoryBean.setQuartzProperties(properties);

        // Jobs look these objects up in the Quartz scheduler context by key, so a key renamed here
        // must be renamed in every job that reads it.
        Map<String, Object> scheduledContext = new HashMap<>();
        scheduledContext.put("systemEmailNotification", systemEmailNotification);
        scheduledContext.put("eMailNotification", eMailNotification);
        scheduledContext.put("activationControl", activationControl);

        schedulerFactoryBean.setSchedulerContextAsMap(scheduledContext);
        // On shutdown the scheduler blocks until running jobs finish, so a hanging job also holds
        // up context close.
        schedulerFactoryBean.setWaitForJobsToCompleteOnShutdown(true);
        return schedulerFactoryBean;
    }

    @Bean
    public ModelMapper modelMapper() {
        return new ModelMapper();
    }

    @Bean
    public SecurityFileReader securityFileReader() {
        return new SecurityFileReader();
    }

    /**
     * The registry uses Micrometer's default Prometheus settings. The JVM and system binders
     * register their meters once, at bean creation.
     */
    @Bean
    public PrometheusMeterRegistry prometheusMeterRegistry(final IServerConfigBean serverConfigBean) {
        PrometheusMeterRegistry registry = new PrometheusMeterRegistry(PrometheusConfig.DEFAULT);
        // binding some useful JVM and system metrics
        new JvmMemoryMetrics().bindTo(registry);
        new JvmThreadMetrics().bindTo(registry);
        // Comes from Micrometer's Java 21 module, so this binder needs a Java 21 runtime.
        new VirtualThreadMetrics().bindTo(registry);
        new ProcessorMetrics().bindTo(registry);
        new FileDescriptorMetrics().bindTo(registry);
        // Reports free and total space for the file system that holds the directory returned by
        // getXpHome.
        new DiskSpaceMetrics(serverConfigBean.getXpHome()).bindTo(registry);
        return registry;
    }

    @Bean
    public MetricsService metricsService(PrometheusMeterRegistry meterRegistry) {
        return new MetricsService(meterRegistry);
    }

    @Bean
    public InstalledAddOnsService installedAddOnsService(DistributionConfigFinder distributionConfigFinder) {
        return new InstalledAddOnsService(distributionConfigFinder);
    }
}
