package de.callalor.xmlpipe.configuration;

import de.callalor.xmlpipe.queue.InboundQueueTimeoutCheckTask;
import de.callalor.xmlpipe.queue.OutboundQueueExpiredMessagesTask;
import de.callalor.xmlpipe.rest.certificate.CertificateDtoFactory;
import de.callalor.xmlpipe.rest.cpp.certificate.AutomaticPartnerCertificateRequestService;
import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.adapter.pingall.PingAllThread;
import de.seldadex.xmlpipe.cluster.GlobalTaskManager;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.ListenerConfigService;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SSLKeystoreBean;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.config.SslContextFactoryInitializer;
import de.seldadex.xmlpipe.cpa.AgreementTemplates;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.jaxb.as4.ObjectFactory;
import de.seldadex.xmlpipe.listener.ListenerCertificateRevocationTask;
import de.seldadex.xmlpipe.listener.MailListener;
import de.seldadex.xmlpipe.messenger.ArchiveCleanupTask;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveQueueTimeoutCheckTask;
import de.seldadex.xmlpipe.messenger.archive.FileSystemArchiver;
import de.seldadex.xmlpipe.messenger.archive.WebsocketArchiver;
import de.seldadex.xmlpipe.messenger.database.DBCleanupTask;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.HttpAdapterInfo;
import de.seldadex.xmlpipe.messenger.database.tables.GlobalTaskDAO;
import de.seldadex.xmlpipe.messenger.database.tables.HttpAdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ListenerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerAddOnDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerInstallationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.database.tables.RemoteMaintenanceIntervalDAO;
import de.seldadex.xmlpipe.messenger.transport.HttpProvider;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;
import de.seldadex.xmlpipe.registry.PartnerCertificateRenewService;
import de.seldadex.xmlpipe.registry.RegistryProfileCleanUp;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;
import de.seldadex.xmlpipe.security.CertificateExpireCheckTask;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.RemotePartnerCertificateTrustManager;
import de.seldadex.xmlpipe.security.RevocationVerifier;
import de.seldadex.xmlpipe.security.RevocationVerifierFactory;
import de.seldadex.xmlpipe.security.ServerCertificateRevocationService;
import de.seldadex.xmlpipe.security.ServerCertificateTrustManager;
import de.seldadex.xmlpipe.security.bsi.SmartMeterPkiService;
import de.seldadex.xmlpipe.security.certificate.SubCAUpdateTask;
import de.seldadex.xmlpipe.security.ldap.LdapConnectionPool;
import de.seldadex.xmlpipe.security.ldap.LdapSSLSocketFactory;
import de.seldadex.xmlpipe.security.ldap.LdapServerQueryService;
import de.seldadex.xmlpipe.server.HttpAdapterLauncher;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.soap.MessageFactory;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * This is the Spring configuration that wires the messenger's certificate, LDAP, archiving,
 * configuration-watching and global-task beans. EnableScheduling turns on processing of scheduled
 * methods for beans in this context.
 */
@Configuration
@EnableScheduling
public class RootApplicationContext {

	@Bean
	public CertificateFactory certificateFactory() throws CertificateException, NoSuchProviderException {
		// This needs a security provider registered under the name "BC" before the context starts.
		// Otherwise getInstance throws NoSuchProviderException and this bean cannot be created.
		return CertificateFactory.getInstance("X.509", "BC"); //$NON-NLS-1$
	}

	@Bean
	public RevocationVerifierFactory revocationVerifierFactory(ApplicationContext applicationContext) {
		return new RevocationVerifierFactory(applicationContext);
	}

	/**
	 * Prototype scope means every request to the context creates a new RevocationVerifier. Making
	 * it a singleton would share one instance, and its state, among all callers.
	 */
	@Bean
	@Scope(value = "prototype")
	public RevocationVerifier revocationVerifier(final TempFileCreator tempFileCreator, final TransportProviderFactory transportProviderFactory,
			final CertificateFactory certificateFactory, final ReferenceDateTask referenceDateTask, final LdapConnectionPool ldapSubCaFactory) {

		// The cast assumes the factory returns an HttpProvider for this URL. Any other provider
		// type fails bean creation with a ClassCastException.
		return new RevocationVerifier(tempFileCreator, (HttpProvider) transportProviderFactory.getTransportProvider("http://localhost"), //$NON-NLS-1$
				certificateFactory, referenceDateTask, ldapSubCaFactory);

	}


	@Bean
	public RemotePartnerCertificateTrustManager remotePartnerCertificateTrustManager(final RevocationVerifierFactory revocationVerifierFactory,
			final MessengerConfig messengerConfig, final Profiles profiles, final PartnerProfileDAO partnerProfileDAO,
			final CertificateUtility certificateUtility,
			final ReferenceDateTask referenceDateTask,
			final LdapServerQueryService ldapCaInterface) {

		return new RemotePartnerCertificateTrustManager(revocationVerifierFactory, messengerConfig, profiles, partnerProfileDAO, certificateUtility,
				referenceDateTask, ldapCaInterface);

	}

	@Bean
	public SslContextFactoryInitializer sslContextFactoryInitializer(final IServerConfigBean config, final SSLKeystoreBean sslKeystoreBean) {
		return new SslContextFactoryInitializer(config, sslKeystoreBean);
	}

	@Bean
	public MessageRegistrationService messageRegistrationService(final MessageDAO messageDAO, final MessengerLog messengerLog, final IdGenerator idGenerator) {
		return new MessageRegistrationService(messageDAO, messengerLog, idGenerator);
	}


	/**
	 * The type is written fully qualified because the imported ObjectFactory is the as4 one.
	 * Importing this one as well would clash.
	 */
	@Bean
	public de.seldadex.xmlpipe.jaxb.smartmeterpki.ObjectFactory smartMeterObjectFactory() {
		return new de.seldadex.xmlpipe.jaxb.smartmeterpki.ObjectFactory();
	}

	@Bean
	public JAXBContext smartMeterJAXBcontext() throws JAXBException {
		// The context is built from the package of the smartmeterpki ObjectFactory. It therefore
		// only knows the types of that package.
		return JAXBContext.newInstance(de.seldadex.xmlpipe.jaxb.smartmeterpki.ObjectFactory.class.getPackageName());
	}

	@Bean
	public SmartMeterPkiService smartMeterPkiService(
			final MessengerConfig messengerConfig,
			@Qualifier(value = "smartMeterJAXBcontext") final JAXBContext smartMeterJAXBcontext,
			final de.seldadex.xmlpipe.jaxb.smartmeterpki.ObjectFactory smartMeterObjectFactory,
			final MessageFactory messageFactory,
			final TransportProviderFactory transportProviderFactory,
			final TempFileCreator tempFileCreator) {

		return new SmartMeterPkiService(
				messengerConfig,
				smartMeterJAXBcontext,
				smartMeterObjectFactory,
				messageFactory,
				(HttpProvider) transportProviderFactory.getTransportProvider("http://localhost"),
				tempFileCreator);
	}

	@Bean
	public LdapSSLSocketFactory ldapSSLSocketFactory(final ServerCertificateTrustManager serverCertificateTrustManager,
			final MessengerConfig messengerConfig,
			final PartnerProfileDAO partnerProfileDAO,
			final CertificateUtility certificateUtility,
			final ReferenceDateTask referenceDateTask,
			final IPasswordCrypt passwordCrypt,
			final KeystoreBean keystoreBean) throws GeneralSecurityException {

		return new LdapSSLSocketFactory(serverCertificateTrustManager, messengerConfig, partnerProfileDAO, certificateUtility, referenceDateTask, passwordCrypt, keystoreBean);
	}


	/**
	 * This method is package-private, unlike the others. Its bean name is ldapConnectionPool.
	 */
	@Bean
	LdapConnectionPool ldapConnectionPool(final LdapSSLSocketFactory ldapSSLSocketFactory, final MessengerConfig messengerConfig) throws CertificateException, NoSuchProviderException {
		return new LdapConnectionPool(ldapSSLSocketFactory, messengerConfig);
	}

	/**
	 * The bean is named ldapCaInterface although its type is LdapServerQueryService. Name-based
	 * lookups must use ldapCaInterface.
	 */
	@Bean
	public LdapServerQueryService ldapCaInterface(final MessengerConfig messengerConfig, final LdapConnectionPool ldapConnectionPool, final Profiles profiles, final ReferenceDateTask referenceDateTask) {
		return new LdapServerQueryService(messengerConfig, ldapConnectionPool, profiles, referenceDateTask);
	}

	@Bean
	public SubCAUpdateTask subCAUpdateTask(
			final LdapConnectionPool ldapConnectionPool,
			final LdapSSLSocketFactory ldapSSLSocketFactory,
			final MessengerConfig messengerConfig,
			final KeystoreBean keystoreBean,
			final ListenerConfig listenerConfig) {

		return new SubCAUpdateTask(
				ldapConnectionPool,
				ldapSSLSocketFactory,
				messengerConfig,
				keystoreBean,
				listenerConfig);
	}

	@Bean
	public WebsocketArchiver websocketArchiver(final AdapterRegistry adapterRegistry, final MessengerConfig messengerConfig) {
		return new WebsocketArchiver(adapterRegistry, messengerConfig);
	}

	@Bean
	public FileSystemArchiver fileSystemArchiver(final MessengerConfig messengerConfig,
			final IFolders iFolders) {
		return new FileSystemArchiver(messengerConfig, iFolders);
	}

	@Bean
	public MessengerConfigDAO messengerConfigDAO(final HibernateSessionFactory hibernateSessionFactory) {
		return new MessengerConfigDAO(hibernateSessionFactory);
	}

	@Bean
	public MessengerActivationDAO messengerActivationDAO(final HibernateSessionFactory hibernateSessionFactory, final ReferenceDateTask referenceDateTask) {
		return new MessengerActivationDAO(hibernateSessionFactory, referenceDateTask);
	}

	@Bean
	public MessengerInstallationDAO messengerInstallationDAO(final HibernateSessionFactory hibernateSessionFactory, final ReferenceDateTask referenceDateTask) {
		return new MessengerInstallationDAO(hibernateSessionFactory, referenceDateTask);
	}

	/**
	 * Seven DBConfigChangeWatcher beans share one type. Consumers must select one by bean name,
	 * meaning the method name, as httpAdapterLauncher does.
	 */
	@Bean
	public DBConfigChangeWatcher messengerConfigChangeWatcher(final MessengerConfigDAO messengerConfigDAO, final ScheduledExecutorService scheduledExecutorService) {
		// The string is the key of the configuration entry this watcher follows in
		// MessengerConfigDAO. Each watcher below uses its own key.
		return new DBConfigChangeWatcher(messengerConfigDAO, "messenger.xml", 1000, scheduledExecutorService); //$NON-NLS-1$
	}

	@Bean
	public DBConfigChangeWatcher listenerConfigChangeWatcher(final MessengerConfigDAO messengerConfigDAO, final ScheduledExecutorService scheduledExecutorService) {
		return new DBConfigChangeWatcher(messengerConfigDAO, "listener.properties", 1000, scheduledExecutorService); //$NON-NLS-1$

	}

	@Bean
	public DBConfigChangeWatcher schemataChangeWatcher(final MessengerConfigDAO messengerConfigDAO, final ScheduledExecutorService scheduledExecutorService) {
		return new DBConfigChangeWatcher(messengerConfigDAO, "schemata", 1000, scheduledExecutorService); //$NON-NLS-1$
	}

	@Bean
	public DBConfigChangeWatcher envelopesChangeWatcher(final MessengerConfigDAO messengerConfigDAO, final ScheduledExecutorService scheduledExecutorService) {
		return new DBConfigChangeWatcher(messengerConfigDAO, "envelopes", 1000, scheduledExecutorService); //$NON-NLS-1$
	}

	@Bean
	public DBConfigChangeWatcher agreementTemplateConfigWatcher(final MessengerConfigDAO messengerConfigDAO, final ScheduledExecutorService scheduledExecutorService) {
		return new DBConfigChangeWatcher(messengerConfigDAO, "agreement_templates", 1000, scheduledExecutorService); //$NON-NLS-1$
	}

	@Bean
	public DBConfigChangeWatcher hotfolderConfigWatcher(final MessengerConfigDAO messengerConfigDAO, final ScheduledExecutorService scheduledExecutorService) {
		// Its interval is 60000 against 1000 for the other watchers here, so hotfolder.xml is
		// checked 60 times less often.
		return new DBConfigChangeWatcher(messengerConfigDAO, "hotfolder.xml", 60000, scheduledExecutorService); //$NON-NLS-1$
	}

	@Bean
	public DBConfigChangeWatcher addOnConfigChangeWatcher(
			final MessengerAddOnDAO messengerAddOnDAO,
			final ConfigResourceService configResourceService,
			final SchemataConfig schemataConfig,
			final MaintenanceManager maintenanceManager,
			final ScheduledExecutorService scheduledExecutorService) {

		// Unlike the watchers above, this one takes its revision from MessengerAddOnDAO through a
		// supplier, not from MessengerConfigDAO. The key comes first in this constructor form.
		final DBConfigChangeWatcher addOnConfigChangeWatcher = new DBConfigChangeWatcher("add_on_configs", 1000, messengerAddOnDAO::getConfigRevision, scheduledExecutorService);
		// The listener puts the messenger into main maintenance mode for the whole reload. The
		// finally block always ends that mode, whether the reload succeeds, fails with an
		// IOException or fails with any runtime exception.
		addOnConfigChangeWatcher.addFileChangeListener(() -> {
			maintenanceManager.startMainMaintenanceMode();
			try {
				configResourceService.refreshAddOnConfigs();
				// This runs only after refreshAddOnConfigs returns normally. If the refresh
				// throws, the schemata are not reinitialised.
				schemataConfig.reinit();
			} catch (IOException e) {
				// The IOException is rethrown unchecked, with the original kept as the cause.
				// Other runtime exceptions pass through unwrapped.
				throw new UncheckedIOException("Could not refresh add-on configuration", e);
			} finally {
				maintenanceManager.stopMainMaintenanceMode();
			}
		});

		// The listener is registered before the first refresh is requested, so that first refresh
		// can reach it. Swapping the two statements risks the initial add-on load never triggering
		// the reload.
		addOnConfigChangeWatcher.requestRefresh();
		return addOnConfigChangeWatcher;
	}

	@Bean
	public DBConfigChangeWatcher httpAdapterConfigChangeWatcher(final HttpAdapterInfoDAO httpAdapterInfoDAO, final ScheduledExecutorService scheduledExecutorService) {
		// The revision here is the maximum last-change value of the HTTP adapter table as a long.
		// A change shows up only if it raises that maximum.
		return new DBConfigChangeWatcher("http_adapters", 1000, httpAdapterInfoDAO::getMaxLastChangeAsLong, scheduledExecutorService); //$NON-NLS-1$
	}

	@Bean
	public PartnerProfileDAO partnerProfileDAO(final HibernateSessionFactory hibernateSessionFactory, final CertificateUtility certificateUtility,
			final CertificateDtoFactory certificateDtoFactory,
			final ReferenceDateTask referenceDateTask) {
		return new PartnerProfileDAO(hibernateSessionFactory, certificateUtility, certificateDtoFactory, referenceDateTask);
	}

	@Bean
	public AgreementTemplates agreementTemplates(final DistributionConfigFinder distributionConfigFinder, final ConfigResourceService configResourceService) {
		return new AgreementTemplates(distributionConfigFinder, configResourceService);
	}

	@Bean
	public GlobalTaskManager globalTaskManager(
			final GlobalTaskDAO globalTaskDAO,
			final ReferenceDateTask referenceDateTask,
			final MessengerConfig messengerConfig,
			final Profiles profiles,
			final PingAllThread pingAllThread,
			@Qualifier("globalTaskExecutorService") final ScheduledThreadPoolExecutor scheduler,
			final ServerCertificateRevocationService serverCertificateRevocationService,
			final SubCAUpdateTask subCAUpdateTask,
			final RegistryProfileCleanUp registryProfileCleanUp,
			final RegistryProfileUpdater registryProfileUpdater,
			final MailListener mailListener,
			final ArchiveCleanupTask archiveCleanupThread,
			final DBCleanupTask dbCleanupThread,
			final RemotePartnerCertificateTrustManager remotePartnerCertificateTrustManager,
			final CertificateExpireCheckTask certificateExpireCheckTask,
			final InboundQueueTimeoutCheckTask inboundQueueTimeoutCheckTask,
			final OutboundQueueExpiredMessagesTask outboundQueueExpiredMessagesTask,
			final ArchiveQueueTimeoutCheckTask archiveQueueTimeoutCheckTask,
			final ListenerCertificateRevocationTask listenerCertificateRevocationTask,
			final MaintenanceManager maintenanceManager,
			final PartnerCertificateRenewService partnerCertificateRenewService) {

		// The constructor order differs from the parameter order above: scheduler comes before
		// profiles. The arguments must follow the constructor, not this method's signature.
		return new GlobalTaskManager(globalTaskDAO, referenceDateTask, messengerConfig, scheduler, profiles, pingAllThread, serverCertificateRevocationService,
				subCAUpdateTask, registryProfileCleanUp, registryProfileUpdater, mailListener, archiveCleanupThread, dbCleanupThread,
				remotePartnerCertificateTrustManager, certificateExpireCheckTask, inboundQueueTimeoutCheckTask, outboundQueueExpiredMessagesTask,
				archiveQueueTimeoutCheckTask, listenerCertificateRevocationTask, maintenanceManager, partnerCertificateRenewService);

	}

	@Bean
	public GlobalTaskDAO globalTaskDAO(final HibernateSessionFactory hibernateSessionFactory) {
		return new GlobalTaskDAO(hibernateSessionFactory);
	}

	@Bean
	public ListenerCertificateRevocationTask listenerCertificateRevocationTask(final ListenerConfig listenerConfig,
			final CertificateUtility certificateUtility,
			final ReferenceDateTask referenceDateTask,
			final RevocationVerifierFactory revocationVerifierFactory,
			final MessengerConfig messengerConfig,
			final ListenerConfigDAO listenerConfigDAO,
			final ListenerConfigService listenerConfigService) {
		return new ListenerCertificateRevocationTask(listenerConfig, certificateUtility, referenceDateTask, revocationVerifierFactory, messengerConfig, listenerConfigDAO, listenerConfigService);
	}

	@Bean
	public HttpAdapterInfo httpAdapterInfo() {
		return new HttpAdapterInfo();
	}

	@Bean
	public HttpAdapterInfoDAO httpAdapterInfoDAO(final HibernateSessionFactory hibernateSessionFactory) {
		return new HttpAdapterInfoDAO(hibernateSessionFactory);
	}

	@Bean
	public HttpAdapterLauncher httpAdapterLauncher(final IServerConfigBean serverConfigBean,
												   final HttpAdapterInfoDAO httpAdapterInfoDAO,
												   final ApplicationContext applicationContext,
												   final SslContextFactoryInitializer sslContextFactoryInitializer,
												   @Qualifier(value = "httpAdapterConfigChangeWatcher") final DBConfigChangeWatcher httpAdapterConfigChangeWatcher) {
		return new HttpAdapterLauncher(serverConfigBean, httpAdapterInfoDAO, applicationContext, sslContextFactoryInitializer, httpAdapterConfigChangeWatcher);
	}

	@Bean
	public RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO(final HibernateSessionFactory hibernateSessionFactory) {
		return new RemoteMaintenanceIntervalDAO(hibernateSessionFactory);
	}

	/**
	 * The bean name is messageAddOnDAO, not messengerAddOnDAO. A name-based qualifier must use
	 * this spelling.
	 */
	@Bean
	public MessengerAddOnDAO messageAddOnDAO(final HibernateSessionFactory hibernateSessionFactory) {
		return new MessengerAddOnDAO(hibernateSessionFactory);
	}

	@Bean
	public AutomaticPartnerCertificateRequestService automaticPartnerCertificateRequestService(final MessengerConfig messengerConfig,
			final PartnerRegistryClient partnerRegistryClient,
			final CertificateUtility certificateUtility,
			final CertificateReader certificateReader,
			final MessengerActivation messengerActivation,
			final KeystoreBean keystoreBean) {
		return new AutomaticPartnerCertificateRequestService(messengerConfig, partnerRegistryClient, certificateUtility, certificateReader, messengerActivation, keystoreBean);
	}
}
