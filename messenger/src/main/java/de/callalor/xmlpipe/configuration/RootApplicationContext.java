/*
 * Builds the messenger's whole object graph as Spring beans. Database access (databaseConfig,
 * hsqlDbController, hibernateSessionFactory and the DAOs) sits at the bottom, and server,
 * messenger, schemata and UI configuration are loaded on top of it. Agreements, partner profiles
 * and certificate services follow, then the inbound and outbound queues, packaging formats,
 * listener processors, pipeline filters, archivers and adapters, and finally the Server bean,
 * which receives the listeners, queues, consumers and config watchers. Spring derives the creation
 * order from method parameters, and @DependsOn adds order where no parameter links two beans.
 * Where several beans share a type (executors, DBConfigChangeWatcher, JAXBContext,
 * MessageFactory), a qualifier or the parameter name picks one, so renaming a parameter can rewire
 * or break injection. Prototype beans give a fresh instance on every request to the context, and
 * the thread pools are shut down with it.
 */
package de.callalor.xmlpipe.configuration;

import de.callalor.api.AdapterGateway;
import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.QueueMessageConsumer;
import de.callalor.xmlpipe.rest.cpp.certificate.AutomaticPartnerCertificateRequestService;
import de.seldadex.common.file.DBConfigChangeWatcher;
import de.callalor.api.AdapterDeletionSynchronizer;
import de.callalor.api.websocket.ApiWebSocketServer;
import de.callalor.xmlpipe.notification.CertificateExpirationNotificationService;
import de.callalor.xmlpipe.queue.OutboundQueueConsumer;
import de.callalor.xmlpipe.rest.listener.ListenerClientCertificateService;
import de.seldadex.activation.ActivationException;
import de.seldadex.common.security.PasswordCrypt;
import de.seldadex.xmlpipe.adapter.AdapterLauncher;
import de.seldadex.xmlpipe.adapter.EventNotifier;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4TestService;
import de.seldadex.xmlpipe.config.ConfigCertificateInstaller;
import de.seldadex.xmlpipe.config.ListenerConfigService;
import de.seldadex.xmlpipe.config.ServerConfigBean;
import de.seldadex.xmlpipe.config.SslContextFactoryInitializer;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementFactory;
import de.seldadex.xmlpipe.listener.AS2Listener;
import de.seldadex.xmlpipe.listener.AS3Listener;
import de.seldadex.xmlpipe.listener.ISoapProcessorFactory;
import de.seldadex.xmlpipe.listener.ListenerDispatcherServlet;
import de.seldadex.xmlpipe.listener.PlainListener;
import de.seldadex.xmlpipe.listener.SoapListener;
import de.seldadex.xmlpipe.listener.SoapProcessorFactory;
import de.seldadex.xmlpipe.messenger.adapter.AdapterDispatcherServlet;
import de.seldadex.xmlpipe.messenger.filter.VirusCheckFilter;
import de.seldadex.xmlpipe.messenger.filter.compress.DeflateDecompressor;
import de.seldadex.xmlpipe.messenger.filter.compress.GZIPCompressor;
import de.seldadex.xmlpipe.messenger.filter.compress.GZIPDecompressor;
import de.seldadex.xmlpipe.messenger.filter.compress.ZIPCompressor;
import de.seldadex.xmlpipe.messenger.filter.compress.ZIPDecompressor;
import de.seldadex.xmlpipe.messenger.filter.compress.ZIPwithAttachmentsCompressor;
import de.seldadex.xmlpipe.messenger.filter.compress.ZIPwithAttachmentsDecompressor;
import de.seldadex.xmlpipe.messenger.filter.compress.ZLibCompressor;
import de.seldadex.xmlpipe.messenger.filter.compress.ZLibDecompressor;
import de.seldadex.xmlpipe.messenger.filter.crypt.AESDecrypter;
import de.seldadex.xmlpipe.messenger.filter.crypt.AESEncrypter;
import de.seldadex.xmlpipe.messenger.filter.crypt.DESDecrypter;
import de.seldadex.xmlpipe.messenger.filter.crypt.DESEncrypter;
import de.seldadex.xmlpipe.messenger.filter.crypt.SMIME_AESDecrypter;
import de.seldadex.xmlpipe.messenger.filter.crypt.SMIME_AESEncrypter;
import de.seldadex.xmlpipe.messenger.filter.crypt.SMIME_DESDecrypter;
import de.seldadex.xmlpipe.messenger.filter.crypt.SMIME_DESEncrypter;
import de.seldadex.xmlpipe.messenger.filter.sign.MD5Signer;
import de.seldadex.xmlpipe.messenger.filter.sign.MD5Verifier;
import de.seldadex.xmlpipe.messenger.filter.sign.SHA1Signer;
import de.seldadex.xmlpipe.messenger.filter.sign.SHA1Verifier;
import de.seldadex.xmlpipe.messenger.filter.sign.SHA256ECDSASigner;
import de.seldadex.xmlpipe.messenger.filter.sign.SHA256ECDSAVerifier;
import de.seldadex.xmlpipe.messenger.filter.sign.SHA384ECDSASigner;
import de.seldadex.xmlpipe.messenger.filter.sign.SHA384ECDSAVerifier;
import de.seldadex.xmlpipe.messenger.filter.sign.SHA512ECDSASigner;
import de.seldadex.xmlpipe.messenger.filter.sign.SHA512ECDSAVerifier;
import de.seldadex.xmlpipe.messenger.filter.sign.SHA512Signer;
import de.seldadex.xmlpipe.messenger.filter.sign.SHA512Verifier;
import de.seldadex.xmlpipe.messenger.filter.sign.SMIME256ECDSASigner;
import de.seldadex.xmlpipe.messenger.filter.sign.SMIME256ECDSAVerifier;
import de.seldadex.xmlpipe.messenger.filter.sign.SMIME384ECDSASigner;
import de.seldadex.xmlpipe.messenger.filter.sign.SMIME384ECDSAVerifier;
import de.seldadex.xmlpipe.messenger.filter.sign.SMIME512ECDSASigner;
import de.seldadex.xmlpipe.messenger.filter.sign.SMIME512ECDSAVerifier;
import de.seldadex.xmlpipe.messenger.filter.sign.SMIME512Signer;
import de.seldadex.xmlpipe.messenger.filter.sign.SMIME512Verifier;
import de.seldadex.xmlpipe.messenger.filter.validate.XmlValidator;
import de.seldadex.xmlpipe.messenger.packaging.PackagingManager;
import de.seldadex.xmlpipe.messenger.transport.HttpProxySelector;
import de.seldadex.xmlpipe.messenger.transport.XpHttpClientFactory;
import de.seldadex.xmlpipe.security.certificate.CertificateChooser;
import de.seldadex.xmlpipe.server.LoggingSystem;
import de.seldadex.xmlpipe.server.Server;
import de.seldadex.xmlpipe.server.ServiceInitializer;
import de.seldadex.xmlpipe.soap.ProtocolAwareMessageFactory;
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
import static org.springframework.beans.factory.config.ConfigurableBeanFactory.SCOPE_PROTOTYPE;
import de.callalor.api.AdapterDeletionSynchronizer;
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
import de.callalor.xmlpipe.queue.MultipleQueue;
import de.callalor.xmlpipe.queue.OutboundEndpointsManager;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.callalor.xmlpipe.queue.QueueMessageSendingInboundTaskFactory;
import de.callalor.xmlpipe.queue.XpMessageLoader;
import de.callalor.xmlpipe.websocket.WebsocketClient;
import de.seldadex.xmlpipe.adapter.AdapterLauncher;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.adapter.nulladapter.NullAdapter;
import de.seldadex.xmlpipe.adapter.test.TestAdapter;
import de.seldadex.xmlpipe.config.MessengerConfigLoader;
import de.seldadex.xmlpipe.config.MessengerConfigUpdateManager;
import de.seldadex.xmlpipe.config.SchemaSetInstaller;
import de.seldadex.xmlpipe.messenger.ArchiveCleanupTask;
import de.seldadex.xmlpipe.messenger.DuplicateInProcessGuardian;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.SendToListener;
import de.seldadex.xmlpipe.messenger.XpMessageSerializer;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.database.DBCleanupTask;
import de.seldadex.xmlpipe.messenger.database.GlobalTaskType;
import de.seldadex.xmlpipe.messenger.database.tables.ConversationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageArchiveDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;
import de.seldadex.xmlpipe.registry.RegistryProfileCleanUp;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.ldap.LdapConnectionPool;
import de.seldadex.xmlpipe.server.ILoggingSystem;
import de.seldadex.xmlpipe.updater.PatchDownloadThread;
import de.seldadex.xmlpipe.util.BlockingHandler;
import jakarta.inject.Named;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import de.callalor.xmlpipe.queue.InboundEndpointQueueFactory;
import de.callalor.xmlpipe.queue.InboundPollingConsumer;
import de.callalor.xmlpipe.queue.InboundQueueMessageFactory;
import de.callalor.xmlpipe.queue.QueueMessageSendingTaskFactory;
import de.seldadex.activation.IActivationManager;
import de.seldadex.activation.IProductStateChecker;
import de.seldadex.activation.IRequestExtensionBuilder;
import de.seldadex.xmlpipe.activation.ActivationControlScheduler;
import de.seldadex.xmlpipe.activation.GracePeriodCalculator;
import de.seldadex.xmlpipe.activation.NetworkCards;
import de.seldadex.xmlpipe.activation.ProductStateChecker;
import de.seldadex.xmlpipe.activation.RequestExtensionBuilder;
import de.seldadex.xmlpipe.activation.capability.PlainCapability;
import de.seldadex.xmlpipe.config.ActivationKeystoreBean;
import de.seldadex.xmlpipe.config.DatabaseConfig;
import de.seldadex.xmlpipe.listener.AS4ErrorProcessor;
import de.seldadex.xmlpipe.listener.AS4Processor;
import de.seldadex.xmlpipe.listener.AS4ProcessorHelper;
import de.seldadex.xmlpipe.listener.AS4SignalProcessor;
import de.seldadex.xmlpipe.listener.EbXml2Processor;
import de.seldadex.xmlpipe.listener.ErrorNotificationService;
import de.seldadex.xmlpipe.listener.ebxml2.EbXml2ServiceFactory;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.HSQLDBController;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerInstallationDAO;
import de.seldadex.xmlpipe.messenger.emailnotification.EMailNotification;
import de.seldadex.xmlpipe.messenger.packaging.AS1;
import de.seldadex.xmlpipe.messenger.packaging.AS2;
import de.seldadex.xmlpipe.messenger.packaging.AS4ReceiptGenerator;
import de.seldadex.xmlpipe.messenger.packaging.AS4UIOptions;
import de.seldadex.xmlpipe.messenger.packaging.AsyncSoapResponseSender;
import de.seldadex.xmlpipe.messenger.packaging.EbXml20UIOptions;
import de.seldadex.xmlpipe.messenger.transport.XpHttpClientManager;
import de.seldadex.xmlpipe.security.smime.SMIMECompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEEncrypter;
import jakarta.xml.soap.MessageFactory;
import java.security.GeneralSecurityException;
import java.util.concurrent.SynchronousQueue;
import org.quartz.Scheduler;
import de.seldadex.xmlpipe.jaxb.as4.ObjectFactory;
import de.seldadex.xmlpipe.listener.AS1Processor;
import de.seldadex.xmlpipe.listener.AS2Processor;
import de.seldadex.xmlpipe.listener.AS3Processor;
import de.seldadex.xmlpipe.listener.AS4NamespaceContext;
import de.seldadex.xmlpipe.listener.ASProcessorFactory;
import de.seldadex.xmlpipe.listener.PlainProcessor;
import de.seldadex.xmlpipe.listener.PlainProcessorFactory;
import de.seldadex.xmlpipe.messenger.packaging.AS3;
import de.seldadex.xmlpipe.messenger.packaging.AS4;
import de.seldadex.xmlpipe.messenger.packaging.AS4CertificateUpdateUtility;
import de.seldadex.xmlpipe.messenger.packaging.AS4PingMessageConverter;
import de.seldadex.xmlpipe.messenger.packaging.AS4ToSOAPConverter;
import de.seldadex.xmlpipe.messenger.packaging.EbXml20;
import de.seldadex.xmlpipe.messenger.packaging.JAXBToSOAPConverter;
import de.seldadex.xmlpipe.messenger.packaging.Plain;
import de.seldadex.xmlpipe.security.CryptoManager;
import de.seldadex.xmlpipe.security.IWSSecurity;
import de.seldadex.xmlpipe.security.XpWSSecurity;
import de.seldadex.xmlpipe.security.smime.SMIMEDecompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEDecrypter;
import de.seldadex.xmlpipe.security.smime.SMIMEVerifier;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.soap.SOAPException;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import de.callalor.xmlpipe.queue.InboundQueueTimeoutCheckTask;
import de.callalor.xmlpipe.queue.OutboundMessageSender;
import de.callalor.xmlpipe.queue.OutboundQueueConsumer;
import de.callalor.xmlpipe.queue.OutboundQueueExpiredMessagesTask;
import de.callalor.xmlpipe.queue.OutboundWorkFolderCleanupTask;
import de.callalor.xmlpipe.rest.certificate.CertificateDtoFactory;
import de.seldadex.xmlpipe.adapter.EventNotifier;
import de.seldadex.xmlpipe.adapter.IMessengerCommunication;
import de.seldadex.xmlpipe.adapter.IMessengerCommunicationFactory;
import de.seldadex.xmlpipe.adapter.MessengerCommunicationFactory;
import de.seldadex.xmlpipe.listener.ebxml2.BaseEbXml2Service;
import de.seldadex.xmlpipe.listener.ebxml2.MessengerService;
import de.seldadex.xmlpipe.message.BackEndMessageConverter;
import de.seldadex.xmlpipe.message.Messages;
import de.seldadex.xmlpipe.message.XmlExtractor;
import de.seldadex.xmlpipe.messenger.AsyncResponseManager;
import de.seldadex.xmlpipe.messenger.SendToArchiveOnly;
import de.seldadex.xmlpipe.messenger.adapter.DirectMessengerCommunication;
import de.seldadex.xmlpipe.messenger.archive.ArchiveQueueTimeoutCheckTask;
import de.seldadex.xmlpipe.messenger.database.tables.ArchiveQueueDAO;
import de.seldadex.xmlpipe.messenger.database.tables.KnownServerCertificateDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerUserDAO;
import de.seldadex.xmlpipe.messenger.database.tables.UserRoleDAO;
import de.seldadex.xmlpipe.security.CertificateReader;
import org.springframework.security.crypto.password.PasswordEncoder;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.OffsetDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.ZonedDateTimeSerializer;
import de.callalor.xmlpipe.rest.messagemulticastrule.MessageMulticastRuleService;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.GenericAdapterFactory;
import de.seldadex.xmlpipe.adapter.messagemulticast.MessageMulticastAdapter;
import de.seldadex.xmlpipe.cpp.PartnerCertificateManager;
import de.seldadex.xmlpipe.listener.ListenerDispatcherServlet;
import de.seldadex.xmlpipe.message.PayloadDataExtractor;
import de.seldadex.xmlpipe.messenger.adapter.AdapterDispatcherServlet;
import de.seldadex.xmlpipe.messenger.adapter.AdapterServlet;
import de.seldadex.xmlpipe.messenger.archive.ArchiveCompletionService;
import de.seldadex.xmlpipe.messenger.archive.ArchiverDispatcher;
import de.seldadex.xmlpipe.messenger.archive.DatabaseArchiver;
import de.seldadex.xmlpipe.messenger.archive.FileSystemArchiver;
import de.seldadex.xmlpipe.messenger.archive.WebsocketArchiver;
import de.seldadex.xmlpipe.messenger.filter.CompressionFilter;
import de.seldadex.xmlpipe.messenger.filter.ContentRuleFilter;
import de.seldadex.xmlpipe.messenger.filter.CustomValidationFilter;
import de.seldadex.xmlpipe.messenger.filter.DecompressionFilter;
import de.seldadex.xmlpipe.messenger.filter.DecryptionFilter;
import de.seldadex.xmlpipe.messenger.filter.EncryptionFilter;
import de.seldadex.xmlpipe.messenger.filter.MessageMulticastInboundFilter;
import de.seldadex.xmlpipe.messenger.filter.MessageMulticastOutboundFilter;
import de.seldadex.xmlpipe.messenger.filter.MessageTypeRecognitionFilter;
import de.seldadex.xmlpipe.messenger.filter.SignatureCreationFilter;
import de.seldadex.xmlpipe.messenger.filter.SignatureVerificationFilter;
import de.seldadex.xmlpipe.messenger.filter.ValidationFilter;
import de.seldadex.xmlpipe.messenger.filter.XmlModificationFilter;
import de.seldadex.xmlpipe.messenger.filter.compress.DeflateCompressor;
import de.seldadex.xmlpipe.messenger.filter.eda.XMLSecInboundFilter;
import de.seldadex.xmlpipe.messenger.filter.eda.XMLSecOutboundFilter;
import de.seldadex.xmlpipe.messenger.util.XmlEncryptionUtil;
import de.seldadex.xmlpipe.messenger.util.XmlSignatureUtil;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import org.springframework.context.annotation.Lazy;
import de.callalor.xmlpipe.notification.CertificateExpirationNotificationService;
import de.callalor.xmlpipe.rest.hotfolder.HotFolderDtoFactory;
import de.callalor.xmlpipe.rest.hotfolder.HotFolderService;
import de.callalor.xmlpipe.rest.status.InstalledAddOnsService;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateAdapter;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateBackendMessageGenerator;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateBackendMessageHandler;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateValidator;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4TestService;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4TestWorker;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.adapter.test.config.TestAdapterConfiguration;
import de.seldadex.xmlpipe.config.SSLKeystoreBean;
import de.seldadex.xmlpipe.cpa.AgreementFileFactory;
import de.seldadex.xmlpipe.listener.ListenerCertificateGulagService;
import de.seldadex.xmlpipe.message.ZipXslTransformer;
import de.seldadex.xmlpipe.messenger.database.tables.ListenerConfigDAO;
import de.seldadex.xmlpipe.messenger.emailnotification.EmailNotificationScheduler;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEmailNotification;
import de.seldadex.xmlpipe.registry.PartnerCertificateRenewService;
import de.seldadex.xmlpipe.registry.client.RegistryHttpClient;
import de.seldadex.xmlpipe.security.SecurityFileReader;
import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;
import de.seldadex.xmlpipe.security.acegi.UserRoleService;
import de.seldadex.xmlpipe.velocity.VelocityEngineFactoryBean;
import io.micrometer.core.instrument.binder.jvm.JvmMemoryMetrics;
import io.micrometer.core.instrument.binder.jvm.JvmThreadMetrics;
import io.micrometer.core.instrument.binder.system.DiskSpaceMetrics;
import io.micrometer.core.instrument.binder.system.FileDescriptorMetrics;
import io.micrometer.core.instrument.binder.system.ProcessorMetrics;
import io.micrometer.java21.instrument.binder.jdk.VirtualThreadMetrics;
import io.micrometer.prometheusmetrics.PrometheusConfig;
import io.micrometer.prometheusmetrics.PrometheusMeterRegistry;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import org.apache.velocity.app.VelocityEngine;
import org.modelmapper.ModelMapper;
import org.quartz.SchedulerException;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import de.seldadex.xmlpipe.config.SslContextFactoryInitializer;
import de.seldadex.xmlpipe.cpa.AgreementTemplates;
import de.seldadex.xmlpipe.listener.ListenerCertificateRevocationTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.HttpAdapterInfo;
import de.seldadex.xmlpipe.messenger.database.tables.GlobalTaskDAO;
import de.seldadex.xmlpipe.messenger.database.tables.HttpAdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerAddOnDAO;
import de.seldadex.xmlpipe.messenger.transport.HttpProvider;
import de.seldadex.xmlpipe.security.RemotePartnerCertificateTrustManager;
import de.seldadex.xmlpipe.security.RevocationVerifier;
import de.seldadex.xmlpipe.security.RevocationVerifierFactory;
import de.seldadex.xmlpipe.security.ServerCertificateRevocationService;
import de.seldadex.xmlpipe.security.ServerCertificateTrustManager;
import de.seldadex.xmlpipe.security.bsi.SmartMeterPkiService;
import de.seldadex.xmlpipe.security.certificate.SubCAUpdateTask;
import de.seldadex.xmlpipe.security.ldap.LdapSSLSocketFactory;
import de.seldadex.xmlpipe.security.ldap.LdapServerQueryService;
import de.seldadex.xmlpipe.server.HttpAdapterLauncher;
import java.io.UncheckedIOException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Spring bean factory methods that create and wire the messenger's services, agreements, profiles,
 * configuration objects, listeners and executors.
 */
@Configuration
@EnableScheduling
public class RootApplicationContext {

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
     * Takes the whole ApplicationContext instead of an AgreementUpdate. agreementUpdate needs
     * agreementUpdateUtility, and agreementUpdateUtility needs this factory, so a direct
     * AgreementUpdate parameter here would close a creation cycle between singletons and the
     * prototype.
     */
    @Bean
    public AgreementUpdateFactory agreementUpdateFactory(ApplicationContext applicationContext) {
        return new AgreementUpdateFactory(applicationContext);
    }

    /**
     * Prototype scope: each request to the context builds a separate AgreementUpdate, while every
     * collaborator it receives is a shared singleton. The constructor order differs from the
     * parameter order (pipeline factory first, profiles before event log, messenger config before
     * schemata config), so keep the call aligned with the constructor when adding arguments.
     */
    @Bean
    @Scope("prototype")
    public AgreementUpdate agreementUpdate(IPackagingManager packagingManager, IPipelineFactory pipelineFactory,
            AgreementUpdateUtility agreementUpdateUtility, UIConfig uiConfig, EventLog eventLog, Profiles profiles, SchemataConfig schemataConfig, MessengerConfig messengerConfig) {
        return new AgreementUpdate(pipelineFactory, packagingManager, agreementUpdateUtility, uiConfig, profiles, eventLog, messengerConfig, schemataConfig);
    }

    /**
     * Taking agreements forces the agreement store, and with it schemataConfig and profiles, to
     * exist before this utility. One shared instance goes to agreementUpdate, cppPartner and
     * registryProfileUpdater. The factory comes first in the constructor call although it is
     * second among the parameters.
     */
    @Bean
    public AgreementUpdateUtility agreementUpdateUtility(Agreements agreements, AgreementUpdateFactory agreementUpdateFactory, MessengerConfig messengerConfig, Profiles profiles) {
        return new AgreementUpdateUtility(agreementUpdateFactory, agreements, profiles, messengerConfig);
    }

    /**
     * The consumer parameter is pinned by qualifier to the bean named inboundQueueMessageConsumer,
     * which reads from the same inboundMultipleQueue that inboundMessageQueue is built on. The
     * InboundQueue here is the same singleton that receiveFromListener, errorNotificationService
     * and dbCleanupThread receive, so adapter-side actions and listener-side deliveries work on
     * one queue.
     */
    @Bean
    public AdapterService adapterService(InboundQueue inboundMessageQueue,
            MessageDAO messageDAO, IFolders folders,
            @Qualifier("inboundQueueMessageConsumer")QueueMessageConsumer inboundMessageConsumer,
            ArchiveProcessor archiveProcessor) {
        return new AdapterService(inboundMessageQueue, messageDAO, folders, inboundMessageConsumer, archiveProcessor);
    }

    /**
     * Both collaborators are shared singletons; the archive processor here is the same instance
     * the queues, processors and listeners use, so file operations through this service go to the
     * same archive path.
     */
    @Bean
    public FileService fileService(ArchiveProcessor archiveProcessor, MessageWorkDataDAO messageWorkDataDAO) {
        return new FileService(archiveProcessor, messageWorkDataDAO);
    }

    /**
     * Receives the context rather than a CppPartner. cppPartner needs profiles, and profiles needs
     * this factory, so a direct partner parameter would make the two singletons wait on each
     * other. Passing the context breaks that chain.
     */
    @Bean
    public ICppPartnerFactory cppPartnerFactory(ApplicationContext applicationContext) {
        return new CppPartnerFactory(applicationContext);
    }


    /**
     * Prototype built through setters instead of a constructor: every request yields a new,
     * separate partner wired to the shared singletons. The parameter named configResourceService
     * is actually the ConfigMigrationService and is handed to setConfigMigrationService, not the
     * ConfigResourceService bean. cryptoFactory and partnerProfileDAO come from their own bean
     * methods further down.
     */
    @Bean
    @Scope("prototype")
    public CppPartner cppPartner(IServerConfigBean serverConfigBean, Profiles profiles, IPasswordCrypt passwordCrypt,
            UIConfig uiConfig, IPipelineFactory pipelineFactory, IPackagingManager packagingManager,
            AgreementUpdateUtility agreementUpdateUtility, KeystoreBean keystoreBean, SchemataConfig schemataConfig,
            ReferenceDateTask referenceDateTask, ProfileUpdate profileUpdate, DocumentTypeResolver documentTypeResolver, DistributionConfigFinder distributionConfigFinder, CertificateUtility certificateUtility, ConfigMigrationService configResourceService, PartnerProfileDAO partnerProfileDAO, CryptoFactory cryptoFactory) {
        // The partner starts empty and is filled step by step; it is returned only after all
        // seventeen setters below have run, so callers never receive a partially wired object.
        // Adding a collaborator to CppPartner means adding both a parameter and a setter call
        // here.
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
     * Gets the DAOs, the distribution config finder and the context. The pipeline filters further
     * down are prototypes registered under their fully qualified class names, and each of them
     * also receives the context. The constructor takes fileRefDAO and messageDAO before the
     * finder, the reverse of the parameter list.
     */
    @Bean
    public IPipelineFactory pipelineFactory(DistributionConfigFinder distributionConfigFinder, FileRefDAO fileRefDAO, MessageDAO messageDAO, ApplicationContext applicationContext) {
        return new PipelineFactory(fileRefDAO, messageDAO, distributionConfigFinder, applicationContext);
    }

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


    /**
     * One ProfileUpdate singleton serves every cppPartner prototype, so all partners record their
     * profile changes through the same event log.
     */
    @Bean
    public ProfileUpdate profileUpdate(EventLog eventLog) {
        return new ProfileUpdate(eventLog);
    }

    @Bean
    @DependsOn("serverConfigBean")
    public SchemataConfig schemataConfig(ConfigResourceService configResourceService,
            DBConfigChangeWatcher schemataChangeWatcher) throws NoSuchAlgorithmException {
        return new SchemataConfig(configResourceService, schemataChangeWatcher);
    }

    /**
     * Reads its data through configResourceService after serverConfigBean exists; an IOException
     * while loading fails startup. The envelopes watcher is given to configResourceService, not to
     * this bean.
     */
    @Bean
    @DependsOn("serverConfigBean")
    public IEnvelopeConfig envelopeConfig(ConfigResourceService configResourceService) throws IOException {
        return new EnvelopeConfig(configResourceService);
    }

    /**
     * Exposed as the interface type; payloadDataExtractor and every agreement prototype get this
     * one recognizer, which is built on the single envelope configuration above.
     */
    @Bean
    @DependsOn("serverConfigBean")
    public IEnvelopeRecognizer envelopeRecognizer(IEnvelopeConfig envelopeConfig) {
        return new EnvelopeRecognizer(envelopeConfig);
    }

    /**
     * Loads the resource named uiconfig.xml through configResourceService; an IOException fails
     * startup. The same instance reaches every pipeline filter prototype, both UI option beans,
     * cppPartner and agreementUpdate.
     */
    @Bean
    @DependsOn("serverConfigBean")
    public UIConfig uiConfig(ConfigResourceService configResourceService) throws IOException {
        return new UIConfig("uiconfig.xml", configResourceService);
    }

    /**
     * Central configuration object read by a large number of beans below. It is built from the
     * config resources and from messengerConfigDAO, so the database chain (databaseConfig,
     * hsqlDbController, hibernateSessionFactory, the DAO) is created before it. A JAXBException
     * while parsing aborts startup, and the constructor takes configResourceService first although
     * it is third among the parameters.
     */
    @Bean
    public MessengerConfig messengerConfig(IServerConfigBean serverConfigBean, IPasswordCrypt passwordCrypt,
            ConfigResourceService configResourceService,
            MessengerConfigDAO messengerConfigDAO) throws JAXBException {
        return new MessengerConfig(configResourceService, serverConfigBean, passwordCrypt, messengerConfigDAO);
    }

    /**
     * Has no dependencies; its only consumer here is distributionConfigFinder.
     */
    @Bean
    public AddOnInfoReader addOnInfoReader() {
        return new AddOnInfoReader();
    }

    /**
     * One shared finder combining server config, add-on info, config resources, properties and the
     * config DAO. Agreements, profiles, webDavIntegration, pipelineFactory, cppPartner,
     * ebXml2ServiceFactory, the agreement file factory, agreement templates and
     * installedAddOnsService all read from this same instance.
     */
    @Bean
    public DistributionConfigFinder distributionConfigFinder(IServerConfigBean serverConfigBean,
            AddOnInfoReader addOnInfoReader, ConfigResourceService configResourceService,
            IMessengerProperties messengerProperties, MessengerConfigDAO messengerConfigDAO) {
        return new DistributionConfigFinder(serverConfigBean, addOnInfoReader, configResourceService, messengerProperties, messengerConfigDAO);
    }

    /**
     * Shares the registry client, properties and temp file creator with profiles, which receives
     * this integration as a constructor argument; registryProfileUpdater and
     * registryProfileCleanUp receive it as well.
     */
    @Bean
    public WebDavIntegration webDavIntegration(DistributionConfigFinder distributionConfigFinder,
            PartnerRegistryClient registryClient,
            IMessengerProperties messengerProperties,
            TempFileCreator tempFileCreator) {
        return new WebDavIntegration(distributionConfigFinder, registryClient, messengerProperties, tempFileCreator);
    }

    /**
     * Single authenticator instance; transportProviderFactory and patchDownloadThread both receive
     * it, so HTTP transports and patch downloads authenticate the same way.
     */
    @Bean
    public CallalorAuthenticator authenticator() {
        return new CallalorAuthenticator();
    }

    /**
     * The three AS object factories are built from the same five collaborators. Each AS packaging
     * prototype (AS1, AS2, AS3, AS4, Plain, EbXml20) receives all three, while AS1Processor,
     * AS2Processor and AS3Processor, and the AS2 and AS3 listeners, each receive only their own.
     */
    @Bean
    public AS1ObjectFactory as1ObjectFactory(IdGenerator idGenerator, ReferenceDateTask referenceDateTask,
            CertificateUtility certificateUtility, SMIMESigner smimeSigner, Profiles profiles) {
        return new AS1ObjectFactory(idGenerator, referenceDateTask, certificateUtility, smimeSigner, profiles);
    }

    /**
     * Same inputs as the AS1 factory; AS2Processor and AS2Listener receive this one.
     */
    @Bean
    public AS2ObjectFactory as2ObjectFactory(IdGenerator idGenerator, ReferenceDateTask referenceDateTask,
            CertificateUtility certificateUtility, SMIMESigner smimeSigner, Profiles profiles) {
        return new AS2ObjectFactory(idGenerator, referenceDateTask, certificateUtility, smimeSigner, profiles);
    }

    /**
     * Same inputs as the AS1 factory; AS3Processor and AS3Listener receive this one.
     */
    @Bean
    public AS3ObjectFactory as3ObjectFactory(IdGenerator idGenerator, ReferenceDateTask referenceDateTask,
            CertificateUtility certificateUtility, SMIMESigner smimeSigner, Profiles profiles) {
        return new AS3ObjectFactory(idGenerator, referenceDateTask, certificateUtility, smimeSigner, profiles);
    }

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

    @Bean
    @DependsOn("databaseBean")
    public Messenger messenger(MessengerConfig messengerConfig, ActivationControl activationControl,
            IMessengerProperties messengerProperties, EventLog eventLog) {
        return new Messenger(messengerConfig, activationControl, eventLog, messengerProperties);
    }

    /**
     * One generator shared by the object factories, processors, packaging beans and adapters, so
     * every id comes from the same instance and the same reference date source.
     */
    @Bean
    public IdGenerator idGenerator(ReferenceDateTask referenceDateTask, MessengerConfig messengerConfig) {
        return new IdGenerator(referenceDateTask, messengerConfig);
    }

    /**
     * Folder layout derived from server config and messenger config. DAOs, queues, processors,
     * archivers and servlets all share this one instance, so a change in configured folders
     * reaches them through it.
     */
    @Bean
    public IFolders folders(IServerConfigBean serverConfig, MessengerConfig messengerConfig) {
        return new Folders(serverConfig, messengerConfig);
    }

    /**
     * Bean name certificateExpireChecker; registryProfileUpdater and globalTaskManager inject it
     * by type under other parameter names, which works because it is the only bean of this type.
     */
    @Bean
    public CertificateExpireCheckTask certificateExpireChecker(PartnerProfileDAO partnerProfileDAO, ReferenceDateTask referenceDateTask,
            EventLog eventLog, CertificateUtility certificateUtility, MessengerConfig messengerConfig, Profiles profiles) {
        return new CertificateExpireCheckTask(partnerProfileDAO, referenceDateTask, eventLog, certificateUtility, messengerConfig, profiles);
    }

    /**
     * One instance shared by adapterLauncher, jmxPingAllThread and globalTaskManager, so all three
     * trigger the same ping task.
     */
    @Bean
    public PingAllThread pingAllThread(MessengerConfig messengerConfig, ReferenceDateTask referenceDateTask,
            Agreements agreements) {
        return new PingAllThread(messengerConfig, referenceDateTask, agreements);
    }

    /**
     * The constructor declares the four JMX registration exceptions; any of them during
     * construction aborts context startup. It wraps the shared pingAllThread and
     * globalTaskManager.
     */
    @Bean
    public JmxPingAll jmxPingAllThread(PingAllThread pingAllThread, GlobalTaskManager globalTaskManager) throws MalformedObjectNameException, NotCompliantMBeanException, InstanceAlreadyExistsException, MBeanRegistrationException {
        return new JmxPingAll(pingAllThread, globalTaskManager);
    }

    /**
     * Combines profiles, listener config and listener config service. The ListenerConfigService
     * here is the bean from listenerConfigService further down.
     */
    @Bean
    public ClientCertificateInstaller clientCertificateInstaller(Profiles profiles, ListenerConfig listenerConfig, MessengerConfig messengerConfig, ListenerConfigService listenerConfigService) {
        return new ClientCertificateInstaller(profiles, listenerConfig, messengerConfig, listenerConfigService);
    }

    /**
     * Single worker thread: tasks run one at a time in submission order. listenerConfigService
     * takes it by qualifier because several ExecutorService beans exist. On context close
     * shutdownNow interrupts the running task and drops those still waiting.
     */
    @Bean(destroyMethod = "shutdownNow")
    public ExecutorService applicationEventExecutorService() {
        return Executors.newSingleThreadExecutor();
    }

    /**
     * Receives the three capability beans, each of which waits for activationControl, so the mail
     * listener is always built after activation control. globalTaskManager and serviceInitializer
     * get this same instance.
     */
    @Bean
    public MailListener mailListener(MessengerConfig messengerConfig, IServerConfigBean serverConfig,
            IASProcessorFactory asProcessorFactory, ReferenceDateTask referenceDateTask, ListenerManager listenerManager,
            TransportProviderFactory transportProviderFactory, MessageDAO messageDAO, MessengerLog messengerLog,
            SmtpSenderFactory smtpSenderFactory, IFolders folders, IdGenerator idGenerator,
            MaintenanceManager maintenanceManager, ActivationControl activationControl,
            ASxCapability aSxCapability, EbXMLCapability ebXMLCapability, AS4Capability as4Capability) {
        return new MailListener(messengerConfig, serverConfig, asProcessorFactory, referenceDateTask, listenerManager,
                transportProviderFactory, messageDAO, messengerLog, smtpSenderFactory, folders, idGenerator,
                maintenanceManager, activationControl, aSxCapability, ebXMLCapability, as4Capability);
    }

    /**
     * Qualified to the five-thread scheduledExecutorService, because globalTaskExecutorService is
     * also a ScheduledExecutorService. A large share of the beans in this class take the reference
     * date task, so it is among the first beans built after messengerConfig. The constructor takes
     * the event publisher before the executor.
     */
    @Bean
    public ReferenceDateTask referenceDateTask(final MessengerConfig messengerConfig,
            @Qualifier("scheduledExecutorService") final ScheduledExecutorService scheduledExecutorService,
            final ApplicationEventPublisher applicationEventPublisher) {
        return new ReferenceDateTask(messengerConfig, applicationEventPublisher, scheduledExecutorService);
    }

    /**
     * Five core threads shared by referenceDateTask, adapterDeletionSynchronizer, the outbound
     * endpoints manager, all seven DBConfigChangeWatcher beans, as4TestService and the certificate
     * expiration notification service. Once all five threads are busy, further due tasks wait.
     * Unqualified parameters reach this bean only through the name scheduledExecutorService.
     * shutdownNow on close interrupts running tasks.
     */
    @Bean(destroyMethod = "shutdownNow")
    public ScheduledExecutorService scheduledExecutorService() {
        return Executors.newScheduledThreadPool(5);
    }

    /**
     * Runs the REST API's background work (re-sending, status and database checks). Injected only
     * by its qualifier, so it does not compete with scheduledExecutorService.
     */
    @Bean(destroyMethod = "shutdownNow", defaultCandidate = false)
    public ExecutorService restExecutorService() {
        // A fixed pool runs at most five tasks at once; further submissions wait in the pool's
        // unbounded queue rather than being rejected.
        return Executors.newFixedThreadPool(5);
    }

    /**
     * Runs the REST API's periodic tasks (token blacklist cleanup). Injected only by its qualifier.
     */
    @Bean(destroyMethod = "shutdownNow", defaultCandidate = false)
    public ScheduledExecutorService restScheduledExecutorService() {
        // A single thread, so scheduled runs never overlap; a slow run delays the next one.
        return Executors.newSingleThreadScheduledExecutor();
    }


  /**
   * Pool for the global tasks that globalTaskManager receives by qualifier. Threads are platform,
   * non-daemon and normal priority, and the builder names them global-task-thread-0,
   * global-task-thread-1 and so on, counting from the 0 passed to name().
   */
  @Bean(destroyMethod = "shutdownNow")
  public ScheduledThreadPoolExecutor globalTaskExecutorService() {
    // Five core threads; the thread factory numbers each new thread from 0 upward.
    ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(5, Thread.ofPlatform().name("global-task-thread-", 0).daemon(false).priority(Thread.NORM_PRIORITY).factory());
    // The maximum is tied to the GlobalTaskType enum: with N constants it is N + 1, so 12
    // constants give 13. Adding a constant raises the value here without editing this line.
    executor.setMaximumPoolSize(GlobalTaskType.values().length + 1);
    // Threads above the core size are allowed to end after 60 idle seconds.
    executor.setKeepAliveTime(60, TimeUnit.SECONDS);
    return executor;
  }

  /**
   * Shares schemataConfig, configResourceService and the watcher named schemataChangeWatcher with
   * the schemata bean; the watcher parameter resolves by its name, and the server config parameter
   * is named after its interface.
   */
  @Bean
  public SchemaSetInstaller schemaSetInstaller(SchemataConfig schemataConfig, MaintenanceManager maintenanceManager, IServerConfigBean IServerConfigBean, ConfigResourceService configResourceService, DBConfigChangeWatcher schemataChangeWatcher) {
    return new SchemaSetInstaller(schemataConfig, maintenanceManager, IServerConfigBean, configResourceService, schemataChangeWatcher);
  }

  /**
   * Shared maintenance switch. The inbound consumer reads isTurnOffToAdapters, the outbound
   * consumer isTurnOffToPartners, and the add-on watcher turns main maintenance mode on and off on
   * this same object.
   */
  @Bean
  public MaintenanceManager maintenanceManager(EventLog eventLog, ReferenceDateTask referenceDateTask, MessengerConfig messengerConfig) {
    return new MaintenanceManager(eventLog, referenceDateTask, messengerConfig);
  }

  /**
   * The watcher parameter resolves by name to messengerConfigChangeWatcher. The manager also gets
   * the LDAP pool and websocket client, so those beans exist before any config update can be
   * processed.
   */
  @Bean
  public MessengerConfigUpdateManager messengerConfigUpdateManager(MessengerConfig messengerConfig, ReferenceDateTask referenceDateTask, IServerConfigBean IServerConfigBean, ILoggingSystem ILoggingSystem, MaintenanceManager maintenanceManager, MessengerLog messengerLogger, WebsocketClient websocketClient, LdapConnectionPool ldapConnectionPool, DBConfigChangeWatcher messengerConfigChangeWatcher, ApplicationEventPublisher applicationEventPublisher) {
    return new MessengerConfigUpdateManager(messengerConfig, referenceDateTask, IServerConfigBean, ILoggingSystem, maintenanceManager, messengerLogger, websocketClient, ldapConnectionPool, messengerConfigChangeWatcher, applicationEventPublisher);
  }

  /**
   * Takes databaseConfig as well as the messenger config, and archiveProcessor receives this
   * loader.
   */
  @Bean
  public MessengerConfigLoader messengerConfigLoader(MessengerConfig messengerConfig, IServerConfigBean IServerConfigBean, MaintenanceManager maintenanceManager, DatabaseConfig databaseConfig) {
    return new MessengerConfigLoader(messengerConfig, IServerConfigBean, maintenanceManager, databaseConfig);
  }

  @Bean
  @DependsOn("configResourceService")
  public AdapterLauncher adapterLauncher(PingAllThread pingAllThread, TestAdapter testAdapter, NullAdapter nullAdapter, IServerConfigBean IServerConfigBean, ApplicationContext applicationContext) {
    return new AdapterLauncher(pingAllThread, testAdapter, nullAdapter, IServerConfigBean, applicationContext);
  }

  /**
   * Built from the endpoint factory, the certificate factory and server config; the Server bean
   * receives it.
   */
  @Bean
  public ApiWebSocketServer apiWebSocketServer(SpringEndpointFactory springEndpointFactory, SSLCertificateFactory certificateFactory, IServerConfigBean IServerConfigBean) {
    return new ApiWebSocketServer(springEndpointFactory, certificateFactory, IServerConfigBean);
  }

  /**
   * Gets the context. The three API endpoint beans below are prototypes, so each request to the
   * context yields a new endpoint, while all of them share the single challengeResponseHandler.
   */
  @Bean
  public SpringEndpointFactory springEndpointFactory(ApplicationContext applicationContext) {
    return new SpringEndpointFactory(applicationContext);
  }

  @Bean
  public SSLCertificateFactory sslCertificateFactory() {
    return new SSLCertificateFactory();
  }

  /**
   * Shared by databaseBean, challengeResponseHandler and adapterDeletionSynchronizer, all of which
   * see adapter records through the one adapterInfoDAO.
   */
  @Bean
  public AdapterGateway adapterGateway(AdapterInfoDAO adapterInfoDAO) {
    return new AdapterGateway(adapterInfoDAO);
  }

  /**
   * The executor parameter is qualified to scheduledExecutorService, because
   * globalTaskExecutorService is also a ScheduledExecutorService. It combines the registry, DAO,
   * gateway and database facade.
   */
  @Bean
  public AdapterDeletionSynchronizer adapterDeletionSynchronizer(AdapterRegistry adapterRegistry, AdapterInfoDAO adapterInfoDAO, AdapterGateway adapterGateway, DatabaseBean databaseBean, @Qualifier("scheduledExecutorService") ScheduledExecutorService scheduledExecutorService) {
    return new AdapterDeletionSynchronizer(adapterRegistry, adapterInfoDAO, adapterGateway, databaseBean, scheduledExecutorService);
  }

  /**
   * Prototype: every request yields a new inbound endpoint; they all share one challenge-response
   * handler.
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
   * Singleton shared by the inbound, outbound and archive endpoint prototypes, so challenge
   * handling, signature checks and status messages are the same for all endpoints.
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

  /**
   * Prototype that asks for a prototype handler, so each new endpoint also gets a fresh
   * OutboundMessageHandler rather than a shared one.
   */
  @Bean
  @Scope(value = SCOPE_PROTOTYPE)
  public ApiOutboundEndpoint apiOutboundEndpoint(ChallengeResponseHandler challengeResponseHandler, OutboundMessageHandler outboundMessageHandler) {
    return new ApiOutboundEndpoint(challengeResponseHandler, outboundMessageHandler);
  }

  /**
   * Prototype; like the inbound endpoint it holds only the shared challenge-response handler.
   */
  @Bean
  @Scope(value = SCOPE_PROTOTYPE)
  public ApiArchiveEndpoint apiArchiveEndpoint(ChallengeResponseHandler challengeResponseHandler) {
    return new ApiArchiveEndpoint(challengeResponseHandler);
  }

  /**
   * Core size, maximum and queue capacity come from the websocket executor properties. Threads
   * beyond the core start only when the queue is full. With core 4, max 8 and queue 100, tasks 1
   * to 4 start threads, tasks 5 to 104 wait, tasks 105 to 108 start the extra threads, and later
   * ones go to BlockingHandler instead of the default abort policy. A queue size below 1, or a
   * maximum below the core, throws IllegalArgumentException at startup.
   */
  @Bean(destroyMethod = "shutdownNow")
  public ThreadPoolExecutor outboundWorkerThreadExecutor(final IMessengerProperties properties) {
    // Threads are named adapter-worker-thread-0, -1 and so on; those above the core end after 60
    // idle seconds.
    return new ThreadPoolExecutor(properties.getWebsocketExecutorCorePoolSize(), properties.getWebsocketExecutorMaxPoolSize(), 60, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(properties.getWebsocketExecutorMaxQueueSize()), Thread.ofPlatform().name("adapter-worker-thread-", 0).daemon(false).priority(Thread.NORM_PRIORITY).factory(), new BlockingHandler());
  }

  /**
   * Shared by every outboundMessageHandler and by internalMessengerConnectionFactory, so workers
   * for the API and internal paths are built the same way, with the same
   * duplicateInProcessGuardian.
   */
  @Bean
  public OutboundMessageWorkerFactory outboundMessageWorkerFactory(SendToListener sendToListener, IMessengerProperties messengerProperties, TempFileCreator tempFileCreator, DuplicateInProcessGuardian duplicateInProcessGuardian, MessageRegistrationService messageRegistrationService) {
    return new OutboundMessageWorkerFactory(sendToListener, messengerProperties, tempFileCreator, duplicateInProcessGuardian, messageRegistrationService);
  }

  /**
   * Uses the same outboundWorkerThreadExecutor as the websocket handlers, so internal and API
   * submissions compete for its threads and its bounded queue.
   */
  @Bean
  public InternalMessengerConnectionFactory internalMessengerConnectionFactory(@Qualifier(value = "outboundWorkerThreadExecutor") final ThreadPoolExecutor executorService, final OutboundMessageWorkerFactory outboundMessageWorkerFactory, final TempFileCreator tempFileCreator, final ActivationControl activationControl, final MaintenanceManager maintenanceManager, MessageRegistrationService messageRegistrationService) {
    return new InternalMessengerConnectionFactory(executorService, outboundMessageWorkerFactory, tempFileCreator, activationControl, maintenanceManager, messageRegistrationService);
  }

  /**
   * A NoSuchAlgorithmException from the constructor aborts startup; only challengeResponseHandler
   * receives this verifier.
   */
  @Bean
  public SignatureVerifier signatureVerifier() throws NoSuchAlgorithmException {
    return new SignatureVerifier();
  }

  /**
   * The constructor receives messengerProperties last, although it is the second parameter.
   */
  @Bean
  public PatchDownloadThread patchDownloadThread(TransportProviderFactory transportProviderFactory, IMessengerProperties messengerProperties, IServerConfigBean IServerConfigBean, MessengerConfig messengerConfig, EventLog eventLog, CallalorAuthenticator callalorAuthenticator) {
    return new PatchDownloadThread(transportProviderFactory, IServerConfigBean, messengerConfig, eventLog, callalorAuthenticator, messengerProperties);
  }

  /**
   * Eleven collaborators passed in parameter order. The AS processors, ebXML services and every
   * verifier plugin receive this single updater.
   */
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

  /**
   * Shares partnerProfileDAO, profiles, agreements and webDavIntegration with other beans;
   * globalTaskManager is the consumer.
   */
  @Bean
  public RegistryProfileCleanUp registryProfileCleanUp(
      PartnerProfileDAO partnerProfileDAO,
      Profiles profiles,
      Agreements agreements,
      WebDavIntegration webDavIntegration) {
    return new RegistryProfileCleanUp(partnerProfileDAO, profiles, agreements, webDavIntegration);
  }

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
    return new DBCleanupTask(hibernateSessionFactory, messengerConfig, referenceDateTask, fileRefDAO, mdnDataDAO, messageLogDAO, messageDAO, eventLog, conversationDAO, inboundMessageQueue, outboundMessageQueue, inboundQueueingDAO, outboundQueueMessageDAO);
  }

  /**
   * Bean name archiveCleanupThread, passed to globalTaskManager.
   */
  @Bean
  public ArchiveCleanupTask archiveCleanupThread(MessengerConfig messengerConfig, IFolders folders, ReferenceDateTask referenceDateTask, MessageArchiveDataDAO messageArchiveDataDAO) {
    return new ArchiveCleanupTask(messengerConfig, folders, referenceDateTask, messageArchiveDataDAO);
  }

  /**
   * No dependencies; archiveProcessor receives it.
   */
  @Bean
  public XpMessageSerializer xpMessageSerializer() {
    return new XpMessageSerializer();
  }

  /**
   * Built from the factory selected by the inboundEndpointQueueFactory qualifier. The single
   * instance is shared by inboundMessageQueue and inboundQueueMessageConsumer, both of which pin
   * it by qualifier.
   */
  @Bean
  public MultipleQueue inboundMultipleQueue(@Qualifier(value = "inboundEndpointQueueFactory") final IEndpointQueueFactory inboundEndpointQueueFactory) {
    return new MultipleQueue(inboundEndpointQueueFactory);
  }

  /**
   * The retry delay is passed as messengerConfig::getInboundQueueRetryDelay, so the getter runs
   * each time the queue asks for it, not once here, and a changed setting reaches the queue
   * without rebuilding it. messengerConfig is used only for that method reference.
   */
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

  /**
   * The twelve collaborators are passed in the same order as declared. Processors, listeners, the
   * async response path and sendToListener all get this one outbound queue.
   */
  @Bean
  public OutboundQueue outboundMessageQueue(final OutboundQueueMessageDAO outboundQueueMessageDAO,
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
   * Shared by queueMessageSendingTaskFactory and inboundPollingConsumer, so both inbound paths
   * build their send tasks from one factory.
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


    /**
     * Wraps the inbound task factory; inboundQueueMessageConsumer takes this wrapper.
     */
    @Bean
    public QueueMessageSendingTaskFactory queueMessageSendingTaskFactory(final QueueMessageSendingInboundTaskFactory queueMessageSendingInboundTaskFactory) {
        return new QueueMessageSendingTaskFactory(
            queueMessageSendingInboundTaskFactory
        );
    }

    /**
     * A SynchronousQueue stores no tasks: each submission goes to an idle thread or starts a new
     * one, with no practical upper limit since the maximum is Integer.MAX_VALUE. Threads above the
     * core size from the properties end after one idle minute. The inbound max-pool-size property
     * is passed to inboundQueueMessageConsumer instead of to this pool.
     */
    @Bean(destroyMethod = "shutdownNow")
    public ThreadPoolExecutor inboundQueueThreadExecutor(final IMessengerProperties messengerProperties) {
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
     * Same hand-off design as the inbound pool, with the outbound core size from the properties;
     * threads are named outbound-queue-thread-0, -1 and so on. The outbound max-pool-size property
     * is passed to outboundMessageQueueConsumer, not to this executor.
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
     * Scan time, the adapters-off flag and database availability are method references, called
     * whenever the consumer needs them, so changes in configuration, maintenance mode or database
     * state take effect without rebuilding the bean. The qualifiers pick the inbound multiple
     * queue and the inbound executor among beans of the same types.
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

    /**
     * One core thread, up to 100 threads and a fair SynchronousQueue, which pairs waiting threads
     * and submitters in FIFO order. With nothing queued, a submission while 100 tasks run is
     * rejected by the default abort policy with RejectedExecutionException. xpHttpClientManager
     * and xpHttpClientFactory share this pool, and its threads use the JDK default pool-N-thread-M
     * names.
     */
    @Bean(destroyMethod = "shutdownNow")
    public ThreadPoolExecutor systemThreadExecutor() {
        return new ThreadPoolExecutor(
                1,
                100,
                60L,
                TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(true)
        );
    }

    /**
     * Core of one thread, unbounded maximum and a hand-off queue: every archiving task starts at
     * once on an idle or new thread, named archiving-thread-0 and so on. archiveProcessor takes it
     * by qualifier.
     */
    @Bean(destroyMethod = "shutdownNow")
    public ExecutorService archivingThreadExecutor() {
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

    /**
     * Exposed as IEndpointQueueFactory, and inboundMultipleQueue reaches it by its bean name
     * inboundEndpointQueueFactory.
     */
    @Bean
    public IEndpointQueueFactory inboundEndpointQueueFactory(final AdapterRegistry adapterRegistry, final InboundQueueingDAO inboundQueueingDAO, InboundQueueMessageFactory inboundQueueMessageFactory) {
        return new InboundEndpointQueueFactory(adapterRegistry, inboundQueueingDAO, inboundQueueMessageFactory);
    }

    /**
     * Like the inbound queue, it gets the retry delay as a method reference, so both read the same
     * current setting.
     */
    @Bean
    public InboundQueueMessageFactory inboundQueueMessageFactory(final XpMessageLoader xpMessageLoader, final AdapterRegistry adapterRegistry, final ReferenceDateTask referenceDateTask, final SchemataConfig schemataConfig, final MessengerConfig messengerConfig, final InboundQueueingDAO inboundQueueingDAO) {
        return new InboundQueueMessageFactory(xpMessageLoader, adapterRegistry, referenceDateTask, schemataConfig, messengerConfig::getInboundQueueRetryDelay, inboundQueueingDAO);
    }

    /**
     * Polls the shared inbound queue and builds tasks with the same factory the message consumer
     * path uses.
     */
    @Bean
    public InboundPollingConsumer inboundPollingConsumer(final InboundQueue inboundQueue, final QueueMessageSendingInboundTaskFactory taskFactory) {
        return new InboundPollingConsumer(inboundQueue, taskFactory);
    }

    @Bean public HSQLDBController hsqlDbController(DatabaseConfig databaseConfig) throws DbException {
        return new HSQLDBController(databaseConfig);
    }

    @Bean @DependsOn("hsqlDbController") public HibernateSessionFactory hibernateSessionFactory(DatabaseConfig databaseConfig) {
        return new HibernateSessionFactory(databaseConfig);
    }

    /**
     * System.getenv() passes the process environment, which the JVM fixes at launch, so a changed
     * environment variable is seen only after a restart.
     */
    @Bean
    public DatabaseConfig databaseConfig(IPasswordCrypt passwordCrypt) {
        return new DatabaseConfig(passwordCrypt, System.getenv());
    }

    /**
     * Nine DAOs passed in parameter order; databaseBean is the one consumer.
     */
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

    /**
     * Depends on emailNotification, so the e-mail chain (smtpSenderFactory, schemataConfig,
     * profiles, zipXslTransformer) is built before any bean that logs through this message log.
     */
    @Bean
    public MessengerLog messengerLog(
        MessengerConfig messengerConfig, MessageLogDAO messageLogDAO, MessageDAO messageDAO,
        EMailNotification emailNotification, HibernateSessionFactory hibernateSessionFactory
    ) {
        return new MessengerLog(
            messengerConfig, messageLogDAO, messageDAO, emailNotification, hibernateSessionFactory
        );
    }

    /**
     * Bean named activationManager although its type is MessengerActivation; other beans inject it
     * by type under names such as activationProvider. A GeneralSecurityException from the
     * constructor aborts startup.
     */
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

    /**
     * Only needs the reference date task; messenger activation receives it.
     */
    @Bean
    public GracePeriodCalculator gracePeriodCalculator(ReferenceDateTask referenceDateTask){
        return new GracePeriodCalculator(referenceDateTask);
    }

    /**
     * No dependencies; activation, the product state checker and the request extension builder
     * share it.
     */
    @Bean
    public NetworkCards networkCards(){
        return new NetworkCards();
    }

    /**
     * Built from profiles, certificate utility and network cards; activationControl receives it.
     */
    @Bean
    public IProductStateChecker productStateChecker(Profiles profiles, CertificateUtility certificateUtility, NetworkCards networkCards) {
        return new ProductStateChecker(profiles, certificateUtility, networkCards);
    }

    /**
     * activationControl receives this builder as well.
     */
    @Bean
    public IRequestExtensionBuilder requestExtensionBuilder(Profiles profiles, MessengerActivation activationProvider, NetworkCards networkCards) {
        return new RequestExtensionBuilder(profiles, activationProvider, networkCards);
    }

    @Bean @DependsOn("activationControl") public ASxCapability aSxCapability(MessengerActivation activationProvider) {
        return new ASxCapability(activationProvider);
    }

    /**
     * Same ordering rule as the AS capability.
     */
    @Bean @DependsOn("activationControl") public EbXMLCapability ebXMLCapability(MessengerActivation activationProvider) {
        return new EbXMLCapability(activationProvider);
    }

    /**
     * Same ordering rule as the AS capability.
     */
    @Bean @DependsOn("activationControl") public AS4Capability as4Capability(MessengerActivation activationProvider) {
        return new AS4Capability(activationProvider);
    }

    /**
     * Same ordering rule; plainCapability is the one capability bean no other bean method here
     * takes as a parameter.
     */
    @Bean @DependsOn("activationControl") public PlainCapability plainCapability(MessengerActivation activationProvider) {
        return new PlainCapability(activationProvider);
    }

    /**
     * Nine collaborators in parameter order. mailListener, every listener, the outbound message
     * handler, internal connections and the Quartz scheduler context all receive this one
     * instance.
     */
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

    /**
     * SchedulerFactoryBean is a FactoryBean, so the Scheduler parameter receives the Quartz
     * scheduler it produces, not the factory bean itself.
     */
    @Bean
    public ActivationControlScheduler activationControlScheduler(Scheduler scheduler) {
        return new ActivationControlScheduler(scheduler);
    }

    /**
     * Prototype named EbXml2Processor. The messageFactory qualifier selects
     * ProtocolAwareMessageFactory over soap12Messagefactory.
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
     * Prototype named AS4Processor; all fifteen collaborators are singletons, including the
     * signal, error and helper processors.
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
     * Prototype named AS1. AS1, AS2, AS3, AS4, Plain and EbXml20 share most constructor arguments
     * in the same order and differ mainly in the last few, such as the S/MIME helpers, the AS4
     * converters or the message factory.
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

    /**
     * Prototype named AS2 with exactly the argument list and order of AS1.
     */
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

	
	

	//------------------------------- Message processing ----------------------------------	

	@Bean
	public AsyncSoapResponseSender soapToOutboundQueueConverter(OutboundQueue outboundMessageQueue) {
		
		// Bean name soapToOutboundQueueConverter differs from its type; EbXml2Processor and
		// AS4Processor get it by type.
		return new AsyncSoapResponseSender(outboundMessageQueue);
	}
	
	@Bean
	public CryptoManager cryptoManager(CertificateUtility certificateUtility, Profiles profiles) {
		
		// Built from certificate utility and profiles; as4ProcessorHelper receives this manager.
		return new CryptoManager(certificateUtility, profiles);
	}

	//------------------------------- UI ----------------------------------
	
	@Bean
	public EbXml20UIOptions ebXml20UIOptions(UIConfig uiConfig) {
		
		// The packaging prototypes and EbXml2Processor share this instance.
		return new EbXml20UIOptions(uiConfig);
	}
	
	@Bean
	public AS4UIOptions as4UIOptions(UIConfig uiConfig) {
		
		// Shared by all packaging prototypes.
		return new AS4UIOptions(uiConfig);
	}

	//------------------------------- AS4 ----------------------------------
	
	@Bean(name = "AS4ErrorProcessor")
	public AS4ErrorProcessor as4ErrorProcessor(@Qualifier(value = "messageFactory") MessageFactory messageFactory,
			@Qualifier(value = "as4JAXBcontext") JAXBContext as4JAXBContext, ReferenceDateTask referenceDateTask,
			IdGenerator idGenerator, AS4ProcessorHelper as4ProcessorHelper, ObjectFactory as4ObjectFactory) {
		
		// Bean named AS4ErrorProcessor. The qualifiers pick the protocol-aware message factory and
		// the as4 JAXB context because two beans of each type exist.
		return new AS4ErrorProcessor(messageFactory, as4JAXBContext, referenceDateTask, idGenerator, as4ProcessorHelper, as4ObjectFactory);
	}
	
	@Bean
	public AS4ReceiptGenerator as4ReceiptGenerator(IdGenerator idGenerator, ReferenceDateTask referenceDateTask,
			AS4ProcessorHelper as4ProcessorHelper, ObjectFactory as4ObjectFactory,
			@Qualifier(value = "as4JAXBcontext") JAXBContext as4JAXBContext, JAXBToSOAPConverter jaxbToSOAPConverter) {
		
		// The converter parameter is the jaxbToSOAPConverter bean, which uses the same as4 JAXB
		// context.
		return new AS4ReceiptGenerator(idGenerator, referenceDateTask, as4ProcessorHelper, as4ObjectFactory, as4JAXBContext, jaxbToSOAPConverter);
	}
	
	@Bean
	public AS4ProcessorHelper as4ProcessorHelper(NamespaceContext namespaceContext, @Qualifier(value = "as4JAXBcontext") JAXBContext as4JAXBContext,
			MessageDAO messageDAO, MessengerLog messengerLog, CryptoManager cryptoManager,
			IWSSecurity wsSecurity, SchemataConfig schemataConfig,
			CertificateUtility certificateUtility,
			AS4PingMessageConverter as4PingMessageConverter,
			AS4CertificateUpdateUtility as4CertificateUpdateUtility, MessengerActivation activationProvider,
			MessengerConfig messengerConfig, Profiles profiles, Agreements agreements) {
		
		// Singleton shared by the AS4 prototypes, the receipt generator and the error processor.
		// The NamespaceContext parameter resolves by type to as4NamespaceContext, and IWSSecurity
		// to wsSecurity.
		return new AS4ProcessorHelper(namespaceContext, as4JAXBContext, messageDAO, messengerLog, cryptoManager, wsSecurity,
				schemataConfig, certificateUtility, as4PingMessageConverter, as4CertificateUpdateUtility, activationProvider,
				messengerConfig, profiles, agreements);
	}
	
	@Bean
	public AS4SignalProcessor as4SignalProcessor(Agreements agreements, Profiles profiles, IFolders folders,
	        MessageDAO messageDAO, MessengerLog messengerLog, MessengerConfig messengerConfig) {
		
		// Six collaborators in parameter order; AS4Processor receives this one instance.
		return new AS4SignalProcessor(agreements, profiles, folders, messageDAO, messengerLog, messengerConfig);
	}
	
	@Bean
	public AS4NamespaceContext as4NamespaceContext() {
		return new AS4NamespaceContext();
	}

	@Bean(name = "AS4")
	@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public AS4 as4(AS4PingMessageConverter as4PingMessageConverter, MessengerConfig messengerConfig, ListenerManager listenerManager, MessengerLog messengerLog,
			MDNDataDAO mdnDataDAO, IPasswordCrypt passwordCrypt, KeystoreBean keystore, Profiles profiles, Agreements agreements, IdGenerator idGenerator, MessageDAO messageDAO,
			ReferenceDateTask referenceDate, IFolders folders, ReceiveFromListener receiveFromListener, SchemataConfig schemataConfig, IMessengerProperties messengerProperties, CertificateUtility certificateUtility,
			AS1ObjectFactory as1ObjectFactory, AS2ObjectFactory as2ObjectFactory, AS3ObjectFactory as3ObjectFactory, EbXml20UIOptions ebXml20UIOptions,
			AS4UIOptions as4UIOptions, AS4ToSOAPConverter as4ToSOAPConverter, AS4ProcessorHelper as4ProcessorHelper, MessageWorkDataDAO messageWorkDataDAO) {
		
		// Prototype named AS4. Unlike AS1 to AS3 it takes the ping converter first and the SOAP
		// converter and processor helper near the end, and no S/MIME helpers.
		return new AS4(as4PingMessageConverter, messengerConfig, listenerManager, messengerLog, mdnDataDAO, passwordCrypt, keystore, profiles, agreements, idGenerator, messageDAO, referenceDate, folders, receiveFromListener, schemataConfig, messengerProperties, certificateUtility,
				as1ObjectFactory, as2ObjectFactory, as3ObjectFactory, ebXml20UIOptions, as4UIOptions, as4ToSOAPConverter, as4ProcessorHelper, messageWorkDataDAO);
	}

	//------------------------------- AS4 Certificate --------------------------------------

	@Bean
	public AS4CertificateUpdateUtility as4CertificateUpdateSchemaGenerator(IMessengerProperties messengerProperties, Profiles profiles) throws ParserConfigurationException, TransformerConfigurationException {
		
		// Bean name as4CertificateUpdateSchemaGenerator; consumers get it by type. A parser or
		// transformer configuration error in the constructor aborts startup.
		return new AS4CertificateUpdateUtility(messengerProperties, profiles);
	}

	//------------------------------- AS4 Ping Messages ---------------------------------------

	@Bean
	public AS4PingMessageConverter as4PingMessageConverter() {
		
		return new AS4PingMessageConverter();
	}
	
	//------------------------------- SOAP and JAXB ----------------------------------
		
	@Bean(name = "soap12Messagefactory")
	public MessageFactory soap12Messagefactory() throws SOAPException {
		
		// The argument is the SAAJ SOAP 1.2 protocol name. Only beans asking for
		// soap12Messagefactory get this factory, since the messageFactory qualifier elsewhere
		// picks ProtocolAwareMessageFactory.
		return MessageFactory.newInstance("SOAP 1.2 Protocol");
	}

	@Bean
	public AS4ToSOAPConverter as4ToSOAPConverter(
			ObjectFactory as4ObjectFactory,
			JAXBToSOAPConverter jaxbToSOAPConverter,
			IdGenerator idGenerator,
			IMessengerProperties messengerProperties) {

		// Shares the JAXB-to-SOAP converter and id generator with the receipt generator.
		return new AS4ToSOAPConverter(as4ObjectFactory, jaxbToSOAPConverter, idGenerator, messengerProperties);
	}
	
	@Bean
	public JAXBToSOAPConverter jaxbToSOAPConverter(
			JAXBContext as4JAXBcontext,
			@Qualifier(value = "messageFactory") MessageFactory messageFactory) {
		
		// The JAXBContext parameter has no qualifier but is named as4JAXBcontext, which matches
		// that bean; smartMeterJAXBcontext also exists, so a rename would leave two candidates.
		return new JAXBToSOAPConverter(as4JAXBcontext, messageFactory);
	}
	
	@Bean
	public ObjectFactory as4ObjectFactory() {
		// This is the AS4 JAXB ObjectFactory imported at the top; the smart meter one below is
		// referenced by its full class name.
		return new ObjectFactory();
	}

	@Bean
	public JAXBContext as4JAXBcontext() throws JAXBException {
		
		// The argument is a context path, which is a package name, not a class. JAXB needs an
		// ObjectFactory or a jaxb.index in that package; the imported
		// de.seldadex.xmlpipe.jaxb.as4.ObjectFactory comes from it. A JAXBContext is
		// thread-safe, so one instance serves every AS4 bean. A JAXBException here aborts context
		// startup.
		return JAXBContext.newInstance("de.seldadex.xmlpipe.jaxb.as4");
	}

	
	//------------------------------- Crypto and WS Security ----------------------------------
	
	@Bean
	public CryptoFactory cryptoFactory(
			final CertificateUtility certificateUtility,
			final KeystoreBean keystoreBean,
			final ReferenceDateTask referenceDateTask) 
	{
		
		// cppPartner receives this factory.
		return new CryptoFactory(certificateUtility, keystoreBean, referenceDateTask);
	}
	
	@Bean
	public XpWSSecurity wsSecurity() {
	
		// Its type, XpWSSecurity, fills the IWSSecurity parameter of as4ProcessorHelper.
		return new XpWSSecurity();
	}


	//------------------------------- AS3 ----------------------------------
	
	@Bean(name = "AS3")
	@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public AS3 as3(MessengerConfig messengerConfig, ListenerManager listenerManager, MessengerLog messengerLog,
			MDNDataDAO mdnDataDAO, IPasswordCrypt passwordCrypt, KeystoreBean keystore, Profiles profiles, Agreements agreements, IdGenerator idGenerator, MessageDAO messageDAO,
			ReferenceDateTask referenceDate, IFolders folders, ReceiveFromListener receiveFromListener, SchemataConfig schemataConfig, IMessengerProperties messengerProperties, CertificateUtility certificateUtility,
			AS1ObjectFactory as1ObjectFactory, AS2ObjectFactory as2ObjectFactory, AS3ObjectFactory as3ObjectFactory, EbXml20UIOptions ebXml20UIOptions,
			AS4UIOptions as4UIOptions, SMIMECompressor smimeCompressor, SMIMEEncrypter smimeEncrypter,
			SMIMESigner smimeSigner, MessageWorkDataDAO messageWorkDataDAO) {
		
		// Prototype named AS3 with the AS1 argument list.
		return new AS3(messengerConfig, listenerManager, messengerLog, mdnDataDAO, passwordCrypt, keystore, profiles, agreements, idGenerator, messageDAO, referenceDate, folders, receiveFromListener, schemataConfig, messengerProperties, certificateUtility,
				as1ObjectFactory, as2ObjectFactory, as3ObjectFactory, ebXml20UIOptions, as4UIOptions, smimeCompressor, smimeEncrypter,
				smimeSigner, messageWorkDataDAO);
	}

	//------------------------------- Plain and ebXML 2.0 ----------------------------------

	@Bean(name = "Plain")
	@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public Plain plain(MessengerConfig messengerConfig, ListenerManager listenerManager, MessengerLog messengerLog,
			MDNDataDAO mdnDataDAO, IPasswordCrypt passwordCrypt, KeystoreBean keystore, Profiles profiles, Agreements agreements, IdGenerator idGenerator, MessageDAO messageDAO,
			ReferenceDateTask referenceDate, IFolders folders, ReceiveFromListener receiveFromListener, SchemataConfig schemataConfig, IMessengerProperties messengerProperties, CertificateUtility certificateUtility,
			AS1ObjectFactory as1ObjectFactory, AS2ObjectFactory as2ObjectFactory, AS3ObjectFactory as3ObjectFactory, EbXml20UIOptions ebXml20UIOptions,
			AS4UIOptions as4UIOptions, MessageWorkDataDAO messageWorkDataDAO) {
		
		// Prototype named Plain; its list ends with the UI options and work data DAO, without
		// S/MIME helpers.
		return new Plain(messengerConfig, listenerManager, messengerLog, mdnDataDAO, passwordCrypt, keystore, profiles, agreements, idGenerator, messageDAO, referenceDate, folders, receiveFromListener, schemataConfig, messengerProperties, certificateUtility,
				as1ObjectFactory, as2ObjectFactory, as3ObjectFactory, ebXml20UIOptions, as4UIOptions, messageWorkDataDAO);
	}

	@Bean(name = "EbXml20")
	@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public EbXml20 ebXml20(MessengerConfig messengerConfig, ListenerManager listenerManager, MessengerLog messengerLog,
			MDNDataDAO mdnDataDAO, IPasswordCrypt passwordCrypt, KeystoreBean keystore, Profiles profiles, Agreements agreements, IdGenerator idGenerator, MessageDAO messageDAO,
			ReferenceDateTask referenceDate, IFolders folders, ReceiveFromListener receiveFromListener, SchemataConfig schemataConfig, IMessengerProperties messengerProperties, CertificateUtility certificateUtility,
			AS1ObjectFactory as1ObjectFactory, AS2ObjectFactory as2ObjectFactory, AS3ObjectFactory as3ObjectFactory, EbXml20UIOptions ebXml20UIOptions,
			AS4UIOptions as4UIOptions, MessageWorkDataDAO messageWorkDataDAO,
			@Qualifier(value = "messageFactory") MessageFactory messageFactory) {
		
		// Prototype named EbXml20; its list ends with the qualified protocol-aware message
		// factory.
		return new EbXml20(messengerConfig, listenerManager, messengerLog, mdnDataDAO, passwordCrypt, keystore, profiles, agreements, idGenerator, messageDAO, referenceDate, folders, receiveFromListener, schemataConfig, messengerProperties, certificateUtility,
				as1ObjectFactory, as2ObjectFactory, as3ObjectFactory, ebXml20UIOptions, as4UIOptions, messageWorkDataDAO, messageFactory);
	}

	
	//------------------------------- Message Processor ----------------------------------

	@Bean
	public IASProcessorFactory asProcessorFactory(ApplicationContext applicationContext) {
		
		// Receives the context. The AS processors are prototypes named AS1Processor, AS2Processor
		// and AS3Processor, so each request to the context by those names builds a fresh
		// processor.
		return new ASProcessorFactory(applicationContext);
	}


	@Bean(name = "AS1Processor")
	@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public AS1Processor as1Processor(Agreements agreements, MessengerConfig messengerConfig, Profiles profiles, ReceiveFromListener receiveFromListener, ReferenceDateTask referenceDate, MessengerLog messengerLog, MessageDAO messageDAO,
			FileRefDAO fileRefDAO, MDNDataDAO mdnDataDAO, IFolders folders, IdGenerator idGenerator, ArchiveProcessor archiveProcessor, 
			CertificateUtility certificateUtility, ErrorNotificationService errorNotificationService, SMIMEVerifier smimeVerifier, 
			SMIMEDecrypter smimeDecrypter, SMIMEDecompressor smimeDecompressor, RegistryProfileUpdater registryProfileUpdater,
			OutboundQueue outboundMessageQueue, AS1ObjectFactory as1ObjectFactory, MessageWorkDataDAO messageWorkDataDAO) {
		
		// Among the three AS processors only this one receives the outbound queue.
		return new AS1Processor(agreements, messengerConfig, profiles, receiveFromListener, referenceDate, messengerLog, messageDAO,
				fileRefDAO, mdnDataDAO, folders, idGenerator, archiveProcessor, 
				certificateUtility, errorNotificationService, smimeVerifier,
				smimeDecrypter, smimeDecompressor, registryProfileUpdater,
				outboundMessageQueue, as1ObjectFactory, messageWorkDataDAO);
	}
	
	@Bean(name = "AS2Processor")
	@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public AS2Processor as2Processor(Agreements agreements, MessengerConfig messengerConfig, Profiles profiles, ReceiveFromListener receiveFromListener, ReferenceDateTask referenceDate, MessengerLog messengerLog, MessageDAO messageDAO,
			FileRefDAO fileRefDAO, MDNDataDAO mdnDataDAO, IFolders folders, IdGenerator idGenerator, ArchiveProcessor archiveProcessor,
			CertificateUtility certificateUtility, ErrorNotificationService errorNotificationService, SMIMEVerifier smimeVerifier,
			SMIMEDecrypter smimeDecrypter, SMIMEDecompressor smimeDecompressor, RegistryProfileUpdater registryProfileUpdater, AS2ObjectFactory as2ObjectFactory,
			MessageWorkDataDAO messageWorkDataDAO) {
		
		// Same collaborators as AS1Processor, minus the outbound queue and with the AS2 object
		// factory.
		return new AS2Processor(agreements, messengerConfig, profiles, receiveFromListener, referenceDate, messengerLog, messageDAO,
				fileRefDAO, mdnDataDAO, folders, idGenerator, archiveProcessor,
				certificateUtility, errorNotificationService, smimeVerifier,
				smimeDecrypter, smimeDecompressor, registryProfileUpdater, as2ObjectFactory, messageWorkDataDAO);
	}

	@Bean(name = "AS3Processor")
	@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public AS3Processor as3Processor(Agreements agreements, MessengerConfig messengerConfig, Profiles profiles, ReceiveFromListener receiveFromListener, ReferenceDateTask referenceDate, MessengerLog messengerLog, MessageDAO messageDAO,
			FileRefDAO fileRefDAO, MDNDataDAO mdnDataDAO, IFolders folders, IdGenerator idGenerator, ArchiveProcessor archiveProcessorr,
			CertificateUtility certificateUtility, ErrorNotificationService errorNotificationService, SMIMEVerifier smimeVerifier,
			SMIMEDecrypter smimeDecrypter, SMIMEDecompressor smimeDecompressor, RegistryProfileUpdater registryProfileUpdater, AS3ObjectFactory as3ObjectFactory,
			MessageWorkDataDAO messageWorkDataDAO) {
		
		// Same as the AS2 processor with the AS3 object factory; the archive processor parameter
		// is spelled archiveProcessorr.
		return new AS3Processor(agreements, messengerConfig, profiles, receiveFromListener, referenceDate, messengerLog, messageDAO,
				fileRefDAO, mdnDataDAO, folders, idGenerator, archiveProcessorr,
				certificateUtility, errorNotificationService, smimeVerifier,
				smimeDecrypter, smimeDecompressor, registryProfileUpdater, as3ObjectFactory, messageWorkDataDAO);
	}
	
	@Bean
	public PlainProcessorFactory plainProcessorFactory(ApplicationContext applicationContext) {
		
		// Receives the context; PlainProcessor is a prototype, so each lookup by name yields a new
		// one.
		return new PlainProcessorFactory(applicationContext);
	}
	
	@Bean(name = "PlainProcessor")
	@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public PlainProcessor plainProcessor(Profiles profiles, ReceiveFromListener receiveFromListener,
			MessageDAO messageDAO, MessengerLog messengerLog, IFolders folders, IdGenerator idGenerator,
			ErrorNotificationService errorNotificationService, MessengerConfig messengerConfig) {
		// Prototype named PlainProcessor with eight singletons.
		return new PlainProcessor(profiles, receiveFromListener, messageDAO, messengerLog, folders, idGenerator, errorNotificationService, messengerConfig);
	}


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
        // metricsService is the first parameter but is passed near the end. Processors, packaging
        // prototypes, the ebXML services and outboundMessageSender share this one instance.
        return new ReceiveFromListener(adapterRegistry, agreements, profiles, messengerConfig, schemataConfig, inboundMessageQueue,
                pipelinePoolFactory, archiveProcessor, messageDAO, messengerLog, fileRefDAO, outboundMessageQueue, metricsService, messageWorkDataDAO);
    }

    @Bean
    public EbXml2ServiceFactory ebXml2ServiceFactory(DistributionConfigFinder distributionConfigFinder, ApplicationContext applicationContext)
            throws ClassNotFoundException {
        // A ClassNotFoundException from the constructor aborts startup.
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
        // Prototype with the collaborators of messengerService, plus folders, the archive
        // processor and the work data DAO, and without the error notification service.
        return new BaseEbXml2Service(referenceDate, receiveFromListener, messageDAO, messengerLog, registryProfileUpdater, idGenerator,
                certificateUtility, folders,  archiveProcessor,  messageWorkDataDAO, messageFactory);
    }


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
        // Prototype; the qualified message factory is the protocol-aware one.
        return new MessengerService(referenceDate, receiveFromListener, messageDAO, messengerLog, registryProfileUpdater, idGenerator,
                certificateUtility, errorNotificationService, messageFactory);
    }

    @Bean
    public IMessengerCommunicationFactory messengerConnectionFactory(IMessengerCommunication directMessengerCommunication) {
        // Bean name messengerConnectionFactory, which genericAdapterFactory names in @DependsOn.
        // The parameter named directMessengerCommunication matches that bean.
        return new MessengerCommunicationFactory(directMessengerCommunication);
    }

    @Bean
    public DuplicateInProcessGuardian duplicateInProcessGuardian() {
        // One guardian shared by outboundMessageWorkerFactory and directMessengerCommunication, so
        // both send paths consult the same instance.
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
        // Fifteen collaborators in parameter order; adapterServlet and the communication factory
        // use this instance.
        return new DirectMessengerCommunication(activation, adapterRegistry, agreements, referenceDateTask, profiles, sendToListener,
                sendToArchiveOnly, messages, messengerConfig, folders, idGenerator, maintenanceManager, converter,
                duplicateInProcessGuardian, messageRegistrationService);
    }

    @Bean
    public BackEndMessageConverter backEndMessageConverter(Profiles profiles) {
        // Shared by adapterAccessFactory and directMessengerCommunication.
        return new BackEndMessageConverter(profiles);
    }

    /**
     * Creates an XML extractor.
     *
     * @return {@link XmlExtractor}
     */
    @Bean
    public XmlExtractor xmlExtractor() {
        // Shared by payloadDataExtractor and the message type recognition filter.
        return new XmlExtractor();
    }


    /**
     * Creates an access factory for adapters.
     *
     * @return an {@link AdapterAccessFactory} instance.
     */
    @Bean
    public AdapterAccessFactory adapterAccessFactory(BackEndMessageConverter backEndMessageConverter, MessengerActivation messengerActivation) {
        // Built from the converter and messenger activation; the event notifier, adapter servlet
        // and inbound send task factory share it.
        return new AdapterAccessFactory(backEndMessageConverter, messengerActivation);
    }

    @Bean
    public ConfigMigrationService configMigrationService(final KeystoreBean keyStoreBean,
                                                         final MessengerConfig messengerConfig,
                                                         final IPasswordCrypt passwordCrypt,
                                                         final Profiles profiles,
                                                         final CertificateReader certificate) {
        // Agreements and cppPartner receive it; it needs profiles, so it is created after partner
        // profiles are loaded.
        return new ConfigMigrationService(keyStoreBean, messengerConfig, passwordCrypt, profiles, certificate);
    }

    @Bean
    public AdapterInfoDAO adapterInfoDAO(HibernateSessionFactory hibernateSessionFactory,
                                         IFolders folders, AdapterRegistry registry, MessengerConfig messengerConfig) {
        // Depends on the adapter registry and folders as well as the session factory.
        return new AdapterInfoDAO(hibernateSessionFactory, folders, registry, messengerConfig);
    }

    @Bean
    public EventLog eventLog() {
        // No dependencies; it is shared by a large number of beans as the common event log.
        return new EventLog();
    }

    @Bean
    public FileRefDAO fileRefDAO(HibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        // Shares the session factory and folders with the other file-based DAOs.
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
        // Ten collaborators in parameter order.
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
        // Needs messengerLog, so the e-mail notification chain is built before the queueing DAO.
        return new InboundQueueingDAO(hibernateSessionFactory, messengerLog, messageDAO, messengerConfig, referenceDateTask);
    }

    @Bean
    public InboundQueueTimeoutCheckTask inboundQueueTimeoutCheckTask(final InboundQueueingDAO inboundQueueingDAO,
                                                                     final MessengerActivationDAO messengerActivationDAO,
                                                                     final ReferenceDateTask referenceDateTask) {
        // globalTaskManager runs it.
        return new InboundQueueTimeoutCheckTask(inboundQueueingDAO, messengerActivationDAO, referenceDateTask);
    }

    @Bean
    public LogMessageDAO logMessageDAO(HibernateSessionFactory hibernateSessionFactory) {
        // Only needs the session factory.
        return new LogMessageDAO(hibernateSessionFactory);
    }

    @Bean
    public MDNDataDAO mdnDataDAO(HibernateSessionFactory hibernateSessionFactory, MessageDAO messageDAO) {
        // Depends on messageDAO.
        return new MDNDataDAO(hibernateSessionFactory, messageDAO);
    }

    @Bean
    public ConversationDAO conversationDAO(HibernateSessionFactory hibernateSessionFactory, IFolders folders) {
        // messageDAO depends on it, so conversations exist before messages.
        return new ConversationDAO(hibernateSessionFactory, folders);
    }

    @Bean
    public ErrorNotificationService errorNotificationService(InboundQueue inboundMessageQueue, IFolders folders,
                                                             ReferenceDateTask referenceDateTask, MessageDAO messageDAO, AdapterRegistry adapterRegistry) {
        // Shares the inbound queue, so error notifications enter the same queue as listener
        // deliveries.
        return new ErrorNotificationService(inboundMessageQueue, folders, referenceDateTask, messageDAO, adapterRegistry);
    }

    @Bean
    public MessageDAO messageDAO(HibernateSessionFactory hibernateSessionFactory, IFolders folders,
                                 ReferenceDateTask referenceDateTask, ConversationDAO conversationDAO,
                                 FileRefDAO fileRefDAO) {
        // Requires conversationDAO and fileRefDAO first.
        return new MessageDAO(hibernateSessionFactory, folders, referenceDateTask, conversationDAO, fileRefDAO);
    }

    @Bean
    public MessageLogDAO messageLogDAO(HibernateSessionFactory hibernateSessionFactory, ReferenceDateTask referenceDateTask,
            MessengerConfig messengerConfig) {
        // Reads retention or timing values from messenger config.
        return new MessageLogDAO(hibernateSessionFactory, referenceDateTask, messengerConfig);
    }

    @Bean
    public XpMessageLoader xpMessageLoader(final Agreements agreements,
                                           final Profiles profiles,
                                           final MessageDAO messageDAO,
                                           final MessageWorkDataDAO messageWorkDataDAO) {
        // Both queues and outboundMessageSender share this loader.
        return new XpMessageLoader(agreements, profiles, messageDAO, messageWorkDataDAO);
    }

    @Bean
    public MessageWorkDataDAO messageWorkDataDAO(final HibernateSessionFactory hibernateSessionFactory) {
        // Only the session factory; queues, processors and filters share it.
        return new MessageWorkDataDAO(hibernateSessionFactory);
    }

    @Bean
    public OutboundQueueMessageDAO outboundMessageQueueDAO(final HibernateSessionFactory hibernateSessionFactory,
                                                           final ReferenceDateTask referenceDateTask,
                                                           final MessengerConfig messengerConfig,
                                                           final MessageDAO messageDAO) {
        // Bean name outboundMessageQueueDAO, while parameters elsewhere are named
        // outboundQueueMessageDAO; this works because it is the only bean of its type. The
        // constructor takes messengerConfig before referenceDateTask.
        return new OutboundQueueMessageDAO(hibernateSessionFactory, messengerConfig, referenceDateTask, messageDAO);
    }

    @Bean
    public MessengerUserDAO messengerUserDAO(final HibernateSessionFactory hibernateSessionFactory,
                                             PasswordEncoder passwordEncoder,
                                             ReferenceDateTask referenceDateTask) {
        // The PasswordEncoder parameter resolves to the passwordEncoder bean further down.
        return new MessengerUserDAO(hibernateSessionFactory, passwordEncoder, referenceDateTask);
    }

    @Bean
    public UserRoleDAO userRoleDAO(final HibernateSessionFactory hibernateSessionFactory) {
        // Only the session factory.
        return new UserRoleDAO(hibernateSessionFactory);
    }

    @Bean
    public OutboundQueueExpiredMessagesTask outboundQueueExpiredMessagesTask(final OutboundQueueMessageDAO outboundQueueMessageDAO,
                                                                             final MessengerActivationDAO messengerActivationDAO,
                                                                             final ReferenceDateTask referenceDateTask) {
        // Runs under globalTaskManager.
        return new OutboundQueueExpiredMessagesTask(outboundQueueMessageDAO, messengerActivationDAO, referenceDateTask);
    }

    @Bean
    public OutboundWorkFolderCleanupTask outboundWorkFolderCleanupTask(final IFolders folders,
                                                                       final OutboundQueueMessageDAO outboundQueueMessageDAO,
                                                                       final MessengerConfig messengerConfig) {
        // Only folders, the outbound DAO and config.
        return new OutboundWorkFolderCleanupTask(folders, outboundQueueMessageDAO, messengerConfig);
    }

    @Bean
    public ArchiveQueueTimeoutCheckTask archiveQueueTimeoutCheckTask(final ArchiveQueueDAO archiveQueueDAO) {
        // Runs under globalTaskManager.
        return new ArchiveQueueTimeoutCheckTask(archiveQueueDAO);
    }

    @Bean
    public ArchiveQueueDAO archiveQueueDAO(final HibernateSessionFactory hibernateSessionFactory,
                                           final IFolders folders,
                                           final ReferenceDateTask referenceDateTask,
                                           final MessengerConfig messengerConfig) {
        // The constructor takes messengerConfig before referenceDateTask.
        return new ArchiveQueueDAO(hibernateSessionFactory, folders, messengerConfig, referenceDateTask);
    }

    @Bean
    public PartnerAgreementDAO partnerAgreementDAO(final HibernateSessionFactory hibernateSessionFactory) {
        // agreements receives it.
        return new PartnerAgreementDAO(hibernateSessionFactory);
    }

    @Bean
    public KnownServerCertificateDAO knownServerCertificateDAO(final HibernateSessionFactory hibernateSessionFactory,
                                                               final ReferenceDateTask referenceDateTask) {
        // Used by the trust manager and revocation service for server certificates.
        return new KnownServerCertificateDAO(hibernateSessionFactory, referenceDateTask);

    }

    @Bean
    public CertificateDtoFactory certificateDtoFactory(final CertificateUtility certificateUtility,
                                                       final CertificateReader certificateReader) {
        // partnerProfileDAO receives it.
        return new CertificateDtoFactory(certificateUtility, certificateReader);
    }

    /**
     * destroyMethod shutdown calls the manager's own shutdown on close. The manager receives the
     * shared scheduledExecutorService, which the context stops separately with shutdownNow. The
     * fixed 10 is passed as given.
     */
    @Bean(destroyMethod = "shutdown")
    public OutboundEndpointsManager outboundQueuerConsumerManager(@Qualifier("scheduledExecutorService") final ScheduledExecutorService scheduledExecutor,
            final OutboundQueueMessageDAO outboundQueueMessageDAO,
            final MaintenanceManager maintenanceManager,
            final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO,
            final ReferenceDateTask referenceDateTask) {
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
                                                              final MessageDAO messageDAO,
                                                              final MetricsService metricsService
    ) {
        // The partners-off flag, database availability and scan time are method references read
        // when called. The max pool size property is passed here, while
        // outboundQueueThreadExecutor itself has no practical limit.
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
        // metricsService is passed first although it is the eleventh parameter.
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
        // No dependencies. Several adapter beans name it in @DependsOn, so it exists before them.
        return new AdapterRegistry();
    }

    @Bean
    public EventNotifier eventNotifier(AdapterAccessFactory adapterAccessFactory,
                                       AdapterRegistry registry,
                                       Profiles profiles,
                                       Agreements agreements) {
        // Shares the access factory, registry, profiles and agreements.
        return new EventNotifier(adapterAccessFactory, registry, profiles, agreements);
    }


    @Bean
    public AdapterServlet adapterServlet(IMessengerCommunication communicator, AdapterInfoDAO adapterInfoDAO,
                                         IFolders folders, MaintenanceManager maintenanceManager, AdapterAccessFactory adapterAccessFactory,
                                         @Qualifier("inboundQueueMessageConsumer") QueueMessageConsumer inboundQueue) {
        // The parameter named inboundQueue is the inbound QueueMessageConsumer selected by
        // qualifier, not an InboundQueue.
        return new AdapterServlet(communicator, adapterInfoDAO, folders, maintenanceManager, adapterAccessFactory, inboundQueue);
    }

    @Bean
    public ListenerDispatcherServlet listenerDispatcherServlet(IFolders folders, ListenerManager listenerManager) {
        // Uses folders and the listener manager.
        return new ListenerDispatcherServlet(folders, listenerManager);
    }

    @Bean
    public AdapterDispatcherServlet adapterDispatcherServlet(AdapterServlet adapterServlet) {
        // Wraps the adapter servlet.
        return new AdapterDispatcherServlet(adapterServlet);
    }

    @Bean
    public SendToListener sendToListener(final Agreements agreements, final Profiles profiles, final MessengerLog messengerLog,
                                         final IPipelineFactory pipelineFactory, final ArchiveProcessor archiveProcessor,
                                         final TransportProviderFactory transportProviderFactory, final MessageDAO messageDAO,
                                         final FileRefDAO fileRefDAO, final MDNDataDAO mdnDataDAO,
                                         final OutboundQueue outboundMessageQueue, final MessengerConfig messengerConfig,
                                         final IFolders folders, final IdGenerator idGenerator,
                                         final PayloadDataExtractor payloadDataExtractor, final IMessengerProperties messengerProperties,
                                         final MetricsService metricsService, final MessageWorkDataDAO messageWorkDataDAO) {
        // Seventeen collaborators in parameter order.
        return new SendToListener(agreements, profiles, messengerLog, pipelineFactory, archiveProcessor, transportProviderFactory,
                messageDAO, fileRefDAO, mdnDataDAO, outboundMessageQueue, messengerConfig,
                folders, idGenerator, payloadDataExtractor, messengerProperties, metricsService, messageWorkDataDAO);
    }

    @Bean
    public PayloadDataExtractor payloadDataExtractor(final IEnvelopeRecognizer envelopeRecognizer, final XmlExtractor xmlExtractor,
                                                     final SchemataConfig schemataConfig) {
        // Shared by sendToListener and sendToArchiveOnly.
        return new PayloadDataExtractor(envelopeRecognizer, xmlExtractor, schemataConfig);
    }

    @Bean
    public SendToArchiveOnly sendToArchiveOnly(final MessengerLog messengerLog, final Profiles profiles, final Agreements agreements,
                                               final ArchiveProcessor archiveProcessor, final FileRefDAO fileRefDAO,
                                               final MessageDAO messageDAO, final MessengerConfig messengerConfig, final IFolders folders,
                                               final PayloadDataExtractor payloadDataExtractor, final IdGenerator idGenerator,
                                               final IMessengerProperties messengerProperties) {
        // Eleven collaborators in parameter order.
        return new SendToArchiveOnly(messengerLog, profiles, agreements, archiveProcessor, fileRefDAO, messageDAO, messengerConfig,
                folders, payloadDataExtractor, idGenerator, messengerProperties);
    }

    @Bean
    public ArchiveProcessor archiveProcessor(final MessageDAO messageDAO, final FileRefDAO fileRefDAO,
                                             final ArchiverDispatcher archiverDispatcher, final MessengerLog messengerLog,
                                             final XpMessageSerializer xpMessageSerializer, final MessageWorkDataDAO messageWorkDataDAO,
                                             final ArchiveQueueDAO archiveQueueDAO, final MessengerConfigLoader configLoader,
                                             @Qualifier("archivingThreadExecutor") final ExecutorService threadExecutor,
                                             final TempFileCreator tempFileCreator,
                                             final ArchiveCompletionService archiveCompletionService) {
        // archivingThreadExecutor is chosen by qualifier because several ExecutorService beans
        // exist.
        return new ArchiveProcessor(messageDAO, fileRefDAO, archiverDispatcher, messengerLog, xpMessageSerializer, messageWorkDataDAO,
                archiveQueueDAO, configLoader, threadExecutor, tempFileCreator, archiveCompletionService);
    }

    @Bean
    public ArchiverDispatcher archiverDispatcher(final MessengerConfig messengerConfig, final WebsocketArchiver websocketArchiver,
                                                 final FileSystemArchiver fileSystemArchiver, DatabaseArchiver databaseArchiver) {
        // Holds the websocket, file system and database archivers.
        return new ArchiverDispatcher(messengerConfig, websocketArchiver, fileSystemArchiver, databaseArchiver);
    }

    @Bean
    public MessageArchiveDataDAO getMessageArchiveDataDAO(final HibernateSessionFactory hibernateSessionFactory) {
        // Bean name getMessageArchiveDataDAO; consumers get it by type.
        return new MessageArchiveDataDAO(hibernateSessionFactory);
    }

    @Bean
    public ArchiveCompletionService archiveCompletionService(final HibernateSessionFactory hibernateSessionFactory,
                                                             final MessageArchiveDataDAO messageArchiveDataDAO, final FileRefDAO fileRefDAO,
                                                             final MessageDAO messageDAO, final ArchiveQueueDAO archiveQueueDAO,
                                                             final MessageWorkDataDAO messageWorkDataDAO) {
        // Six collaborators in parameter order.
        return new ArchiveCompletionService(hibernateSessionFactory, messageArchiveDataDAO, fileRefDAO, messageDAO,
                archiveQueueDAO, messageWorkDataDAO);
    }

    @Bean
    public DatabaseArchiver databaseArchiver(final MessageArchiveDataDAO messageArchiveDataDAO,
                                             final ArchiveCompletionService archiveCompletionService) {
        // The same completion service as archiveProcessor.
        return new DatabaseArchiver(messageArchiveDataDAO, archiveCompletionService);
    }

    /**
     * @return A {@link ExecutorService} for message multicast tasks, shut down with the context
     */
    @Bean(destroyMethod = "shutdown")
    public ExecutorService messageMulticastExecutorService() {
        // A cached pool starts a thread whenever none is idle and drops threads idle for 60
        // seconds, so its size follows the number of concurrent multicast tasks. shutdown rejects
        // new work but lets running tasks finish.
        return Executors.newCachedThreadPool();
    }

    @Bean
    @DependsOn("messengerConnectionFactory")
    public GenericAdapterFactory genericAdapterFactory() {
        // @DependsOn messengerConnectionFactory orders it after the communication factory.
        return new GenericAdapterFactory();
    }

    @Bean
    @DependsOn({"adapterServlet", "adapterRegistry"})
    public MessageMulticastAdapter messageMulticastAdapter(@Qualifier("messageMulticastExecutorService") ExecutorService executorService,
                                                           GenericAdapterFactory genericAdapterFactory) throws AdapterException, IOException {
        // @DependsOn adapterServlet and adapterRegistry. IOException or AdapterException aborts
        // startup.
        return new MessageMulticastAdapter(executorService, genericAdapterFactory);
    }

    @Bean
    public MessageMulticastRuleService messageMulticastRuleService(IServerConfigBean serverConfigBean, ObjectMapper objectMapper,
                                                                   MessengerConfigDAO messengerConfigDAO) throws IOException {
        // The constructor takes the DAO before objectMapper.
        return new MessageMulticastRuleService(serverConfigBean, messengerConfigDAO, objectMapper);
    }

    /**
     * @return A {@link ObjectMapper} that can be used for (de)serializing objects
     */
    @Bean
    public ObjectMapper objectMapper() {
        // Pretty-prints, and with timestamps disabled writes LocalDateTime as an ISO local
        // date-time string, ZonedDateTime with offset and zone id, and OffsetDateTime with offset.
        // ISO_LOCAL_DATE_TIME prints fractional seconds only when non-zero.
        return new ObjectMapper()
                .enable(SerializationFeature.INDENT_OUTPUT)
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .registerModule(
                        new JavaTimeModule()
                                .addSerializer(LocalDateTime.class, new LocalDateTimeSerializer(DateTimeFormatter.ISO_LOCAL_DATE_TIME))
                                .addSerializer(ZonedDateTime.class, new ZonedDateTimeSerializer(DateTimeFormatter.ISO_ZONED_DATE_TIME))
                                .addSerializer(OffsetDateTime.class, OffsetDateTimeSerializer.INSTANCE)
                );
    }

    // Pipeline filters have prototype scope

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.DecryptionFilter")
    @Scope("prototype")
    public DecryptionFilter decryptionFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        // Prototype named by the class's full name. Each request for that name builds a new filter
        // with the shared log, UI config and context.
        return new DecryptionFilter(messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.DecompressionFilter")
    @Scope("prototype")
    public DecompressionFilter decompressionFilter(FileRefDAO fileRefDAO, MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        // Also needs fileRefDAO.
        return new DecompressionFilter(fileRefDAO, messengerLog, uiConfig, applicationContext);
    }

    /**
     * Uses value= instead of name=; both set the bean name.
     */
    @Bean(value = "de.seldadex.xmlpipe.messenger.filter.SignatureVerificationFilter")
    @Scope("prototype")
    public SignatureVerificationFilter signatureVerificationFilter( final MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        return new SignatureVerificationFilter(messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.ValidationFilter")
    @Scope("prototype")
    public ValidationFilter validationFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        // Prototype with only log, UI config and context.
        return new ValidationFilter(messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.MessageTypeRecognitionFilter")
    @Scope("prototype")
    public MessageTypeRecognitionFilter messageTypeRecognitionFilter(MessengerLog messengerLog, UIConfig uiConfig, MessageDAO messageDAO,
                                                                     XmlExtractor xmlExtractor, SchemataConfig schemataConfig, ApplicationContext applicationContext) {
        // Also gets messageDAO, xmlExtractor and schemataConfig.
        return new MessageTypeRecognitionFilter(messengerLog, uiConfig, messageDAO, xmlExtractor, schemataConfig, applicationContext);
    }


    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.CustomValidationFilter")
    @Scope("prototype")
    public CustomValidationFilter customValidationFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        // Prototype with only log, UI config and context.
        return new CustomValidationFilter(messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.ContentRuleFilter")
    @Scope("prototype")
    public ContentRuleFilter contentRuleFilter(MessengerLog messengerLog, UIConfig uiConfig, EMailNotification emailNotification,
                                               MessageDAO messageDAO, ApplicationContext applicationContext) {
        // Also gets e-mail notification and messageDAO.
        return new ContentRuleFilter(messengerLog, uiConfig, emailNotification, messageDAO, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.MessageMulticastOutboundFilter")
    @Scope("prototype")
    public MessageMulticastOutboundFilter messageMulticastOutboundFilter(MessengerLog messengerLog, UIConfig uiConfig,
                                                                         ApplicationContext applicationContext,
                                                                         MessageMulticastRuleService messageMulticastRuleService,
                                                                         @Lazy MessageMulticastAdapter messageMulticastAdapter) {
        // @Lazy injects a proxy, so the adapter and its @DependsOn chain are created at first use,
        // not with the filter.
        return new MessageMulticastOutboundFilter(messengerLog, uiConfig, applicationContext, messageMulticastRuleService, messageMulticastAdapter);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.MessageMulticastInboundFilter")
    @Scope("prototype")
    public MessageMulticastInboundFilter messageMulticastInboundFilter(MessengerLog messengerLog, UIConfig uiConfig,
                                                                       ApplicationContext applicationContext,
                                                                       MessageMulticastRuleService messageMulticastRuleService, InboundQueue inboundQueue, MessageDAO messageDAO,
                                                                       FileRefDAO fileRefDAO) {
        // Also gets the inbound queue, messageDAO and fileRefDAO.
        return new MessageMulticastInboundFilter(messengerLog, uiConfig, applicationContext, messageMulticastRuleService, inboundQueue, messageDAO, fileRefDAO);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.XmlModificationFilter")
    @Scope("prototype")
    public XmlModificationFilter xmlModificationFilter(SchemataConfig schemataConfig, MessengerLog messengerLog, UIConfig uiConfig,
                                                       ApplicationContext applicationContext, MetricsService metricsService, Profiles profiles,
                                                       SystemEventNotifier systemEventNotifier) {
        // Also gets schemata, metrics, profiles and system event notifier.
        return new XmlModificationFilter(schemataConfig, messengerLog, uiConfig, applicationContext, metricsService, profiles, systemEventNotifier);
    }


    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.SignatureCreationFilter")
    @Scope("prototype")
    public SignatureCreationFilter signatureCreationFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        // Prototype with only log, UI config and context.
        return new SignatureCreationFilter(messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.CompressionFilter")
    @Scope("prototype")
    public CompressionFilter compressionFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        // Prototype with only log, UI config and context.
        return new CompressionFilter(messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.EncryptionFilter")
    @Scope("prototype")
    public EncryptionFilter encryptionFilter(MessengerLog messengerLog, UIConfig uiConfig, Agreements agreements,
                                             Profiles profiles, ApplicationContext applicationContext) {
        // Constructor takes agreements and profiles first.
        return new EncryptionFilter(agreements, profiles, messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.eda.XMLSecInboundFilter")
    @Scope("prototype")
    public XMLSecInboundFilter xmlSecInboundFilter(MessengerLog messengerLog, UIConfig uiConfig, XmlSignatureUtil xmlSignatureUtil,
                                                   CertificateUtility certificateUtility, XmlEncryptionUtil xmlEncryptionUtil, Profiles profiles, ApplicationContext applicationContext) {
        // Constructor puts the XML security helpers first and log, UI and context last.
        return new XMLSecInboundFilter(xmlSignatureUtil, certificateUtility, xmlEncryptionUtil, profiles, messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.eda.XMLSecOutboundFilter")
    @Scope("prototype")
    public XMLSecOutboundFilter xmlSecOutboundFilter(Profiles profiles, CertificateUtility certificateUtility, XmlSignatureUtil xmlSignatureUtil,
                                                     XmlEncryptionUtil xmlEncryptionUtil, IMessengerProperties messengerProperties,
                                                     PartnerCertificateManager partnerCertificateManager, MessengerLog messengerLog,
                                                     UIConfig uiConfig, ApplicationContext applicationContext) {
        // Nine collaborators in parameter order.
        return new XMLSecOutboundFilter(profiles, certificateUtility, xmlSignatureUtil, xmlEncryptionUtil, messengerProperties, partnerCertificateManager, messengerLog, uiConfig, applicationContext);
    }

    @Bean
    public DeflateCompressor deflateCompressor(MessengerLog messengerLog) {
        // Singleton plugin, unlike the prototype filters; it pairs with the decompressor declared
        // further down.
        return new DeflateCompressor(messengerLog);
    }


    @Bean
    @DependsOn({"adapterServlet", "adapterRegistry"})
    public TestAdapter testAdapter(TestAdapterConfiguration configuration,
                                   IServerConfigBean serverConfig,
                                   InternalMessengerConnectionFactory internalMessengerConnectionFactory,
                                   AdapterInfoDAO adapterInfoDAO,
                                   IdGenerator idGenerator) {
        // @DependsOn adapterServlet and adapterRegistry; lazy testAdapterConfiguration is created
        // here.
        return new TestAdapter(configuration, serverConfig, internalMessengerConnectionFactory, adapterInfoDAO, idGenerator);
    }

    @Bean
    @DependsOn({"adapterServlet", "adapterRegistry"})
    public NullAdapter nullAdapter(AdapterInfoDAO adapterInfoDAO) {
        // Only needs adapterInfoDAO.
        return new NullAdapter(adapterInfoDAO);
    }

    @Bean
    @DependsOn({"adapterServlet", "adapterRegistry"})
    public AS4CertificateUpdateAdapter as4CertificateUpdateAdapter(Agreements agreements,
                                                                   Profiles profiles,
                                                                   AS4CertificateUpdateBackendMessageGenerator as4CertificateUpdateBackendMessageGenerator,
                                                                   AS4CertificateUpdateBackendMessageHandler as4CertificateUpdateBackendMessageHandler,
                                                                   GenericAdapterFactory genericAdapterFactory) throws AdapterException, IOException {
        // Throws AdapterException or IOException, aborting startup.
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
        // Built from agreements, the update adapter, the utility and profiles.
        return new AS4TestWorker(agreements, as4CertificateUpdateAdapter, as4CertificateUpdateUtility, profiles);
    }

    @Bean
    public AS4TestService as4TestService(AS4TestWorker as4TestWorker,
                                         ScheduledExecutorService scheduledExecutorService,
                                         IMessengerProperties messengerProperties) {
        // The parameter named scheduledExecutorService resolves to the shared five-thread
        // scheduler.
        return new AS4TestService(as4TestWorker, scheduledExecutorService, messengerProperties);
    }

    @Bean
    public AS4CertificateUpdateBackendMessageGenerator as4CertificateUpdateSender(AS4CertificateUpdateUtility as4CertificateUpdateUtility, IdGenerator idGenerator, Profiles profiles) {
        // Bean name as4CertificateUpdateSender.
        return new AS4CertificateUpdateBackendMessageGenerator(as4CertificateUpdateUtility, idGenerator, profiles);
    }

    @Bean
    public AS4CertificateUpdateBackendMessageHandler as4CertificateUpdateReceiver(AS4CertificateUpdateUtility as4CertificateUpdateUtility,
                                                                                  CertificateUtility certificateUtility,
                                                                                  AS4CertificateUpdateValidator as4CertificateUpdateValidator,
                                                                                  IdGenerator idGenerator,
                                                                                  Profiles profiles) {
        // Bean name as4CertificateUpdateReceiver.
        return new AS4CertificateUpdateBackendMessageHandler(as4CertificateUpdateUtility, certificateUtility, as4CertificateUpdateValidator, idGenerator, profiles);
    }

    @Bean
    public AS4CertificateUpdateValidator as4CertificateUpdateValidator(AS4CertificateUpdateUtility as4CertificateUpdateUtility, CertificateUtility certificateUtility, Profiles profiles) {
        // Built from the utility, certificate utility and profiles.
        return new AS4CertificateUpdateValidator(as4CertificateUpdateUtility, certificateUtility, profiles);
    }

    @Bean
    public SmtpSenderFactory smtpSenderFactory(final MessengerConfig messengerConfig) {
        // Shared by e-mail notification, system notification and transports.
        return new SmtpSenderFactory(messengerConfig);
    }

    @Bean
    public EMailNotification eMailNotification(final SmtpSenderFactory smtpSenderFactory,
                                               final SchemataConfig schemataConfig,
                                               final Profiles profiles,
                                               final ZipXslTransformer zipXslTransformer) {
        // Four collaborators in parameter order.
        return new EMailNotification(smtpSenderFactory, schemataConfig, profiles, zipXslTransformer);
    }

    @Bean
    public EmailNotificationScheduler emailNotificationScheduler(final Scheduler scheduler,
                                                                 final MessengerConfig messengerConfig,
                                                                 final EMailNotification messagingEmailNotification,
                                                                 final SystemEmailNotification systemEmailNotification) throws SchedulerException {
        // The Scheduler parameter is the Quartz scheduler produced by schedulerFactory. A
        // SchedulerException aborts startup.
        return new EmailNotificationScheduler(scheduler, messengerConfig, messagingEmailNotification, systemEmailNotification);
    }

    @Bean
    public SystemEventNotifier systemEventNotifier(final MessengerConfig messengerConfig,
                                                   final SystemEmailNotification systemEmailNotification) {
        // Built from messenger config and system e-mail notification.
        return new SystemEventNotifier(messengerConfig, systemEmailNotification);
    }

    @Bean
    public SystemEmailNotification systemEmailNotification(SmtpSenderFactory smtpSenderFactory) {
        // Only needs the SMTP sender factory.
        return new SystemEmailNotification(smtpSenderFactory);
    }

    @Bean
    public AgreementFileFactory privateAgreementFileFactory(DistributionConfigFinder distributionConfigFinder, MessengerConfig messengerConfig, VelocityEngine velocityEngine, SchemataConfig schemataConfig) {
        // Bean name privateAgreementFileFactory; consumers get it by type.
        return new AgreementFileFactory(distributionConfigFinder, messengerConfig, velocityEngine, schemataConfig);
    }

    @Bean
    public VelocityEngineFactoryBean velocityEngineFactoryBean(ConfigResourceService configResourceService) {
        // Builds the factory from the config resources.
        VelocityEngineFactoryBean velocityEngineFactoryBean = new VelocityEngineFactoryBean(configResourceService);
        Properties velocityProperties = new Properties();
        // Templates are read and written as UTF-8.
        velocityProperties.put("input.encoding", "UTF-8");
        velocityProperties.put("output.encoding", "UTF-8");
        // File resource caching is off, so a changed template is read again.
        velocityProperties.put("file.resource.loader.cache", false);
        velocityEngineFactoryBean.setVelocityProperties(velocityProperties);
        return velocityEngineFactoryBean;
    }

    @Bean
    public DocumentTypeResolver documentTypeResolver(SchemataConfig schemataConfig) {
        // Only needs schemataConfig.
        return new DocumentTypeResolver(schemataConfig);
    }

    @Bean
    public ListenerConfig listenerConfig(final WebsocketClient webSocketClient,
                                         final ApplicationEventPublisher applicationEventPublisher) {
        // Built from the websocket client and event publisher.
        return new ListenerConfig(webSocketClient, applicationEventPublisher);
    }

    @Bean
    public ListenerConfigDAO listenerConfigDAO(HibernateSessionFactory hibernateSessionFactory) {
        // Only the session factory.
        return new ListenerConfigDAO(hibernateSessionFactory);
    }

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
        // The executor and the listenerConfigChangeWatcher are selected by qualifier.
        return new ListenerConfigService(messengerConfig, messengerConfigDAO, listenerConfigDAO, listenerConfig, partnerProfileDAO, certificateUtility, applicationEventExecutorService, listenerCertificateGulagService, listenerConfigChangeWatcher);
    }

    @Bean
    public RegistryHttpClient registryHttpClient(MessengerConfig messengerConfig, XpHttpClientManager xpHttpClientManager, MessengerActivation messengerActivation) {
        // Uses the shared HTTP client manager.
        return new RegistryHttpClient(messengerConfig, xpHttpClientManager, messengerActivation);
    }

    @Bean
    public PartnerRegistryClient partnerRegistryClient(RegistryHttpClient registryHttpClient, MessengerConfig messengerConfig, TempFileCreator tempFileCreator) {
        // Built from the registry HTTP client.
        return new PartnerRegistryClient(registryHttpClient, messengerConfig, tempFileCreator);
    }

    @Bean
    @Lazy(false)
    public PartnerCertificateRenewService partnerCertificateRenewService(final Profiles profiles,
                                                                         final MessengerConfig messengerConfig,
                                                                         final ReferenceDateTask referenceDateTask,
                                                                         final RegistryProfileUpdater registryProfileUpdater,
                                                                         final AutomaticPartnerCertificateRequestService automaticPartnerCertificateRequestService,
                                                                         final SystemEventNotifier systemEventNotifier) {
        // @Lazy(false) keeps it eager even if lazy initialisation is the default.
        return new PartnerCertificateRenewService(profiles, messengerConfig, referenceDateTask, registryProfileUpdater, automaticPartnerCertificateRequestService, systemEventNotifier);
    }

    @Bean
    public CallalorPasswordEncoder passwordEncoder() {
        // Bean named passwordEncoder; PasswordEncoder parameters receive it.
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

        // The constructor puts userRoleDAO fourth and userRoleService last.
        return new CallalorUserDetailsServiceImpl(passwordEncoder,
                serverConfigBean,
                keystoreBean,
                userRoleDAO,
                certificateUtility,
                messengerUserDAO,
                referenceDateTask,
                userRoleService);
    }

    @Bean
    public HotFolderConfiguration hotFolderConfiguration(IServerConfigBean serverConfigBean, MessengerConfigDAO messengerConfigDAO, DBConfigChangeWatcher hotfolderConfigWatcher) throws JAXBException {
        // The watcher parameter resolves to hotfolderConfigWatcher. The constructor puts the
        // watcher before the DAO.
        return new HotFolderConfiguration(serverConfigBean, hotfolderConfigWatcher, messengerConfigDAO);
    }

    @Bean
    public HotFolderService hotfolderService(HotFolderConfiguration hotFolderConfiguration, HotFolderDtoFactory hotFolderDtoFactory) {
        // Built from configuration and DTO factory.
        return new HotFolderService(hotFolderConfiguration, hotFolderDtoFactory);
    }

    @Bean
    public HotFolderDtoFactory hotFolderDtoFactory(HotFolderConfiguration hotFolderConfiguration) {
        // Only the hot folder configuration.
        return new HotFolderDtoFactory(hotFolderConfiguration);
    }

    @Bean
    public CertificateReader certificate() {
        // Bean named certificate; certificate, certificateInfo and certificateReader parameters
        // all get it by type.
        return new CertificateReader();
    }


    @Bean
    public CertificateUtility certificateUtility() {
        // No dependencies; many certificate and crypto beans take it.
        return new CertificateUtility();
    }

    @Bean
    public SMIMEDecrypter smimeDecrypter(CertificateUtility certificateUtility) {
        // Singleton S/MIME helper.
        return new SMIMEDecrypter(certificateUtility);
    }

    @Bean
    public SMIMEVerifier smimeVerifier(CertificateUtility certificateUtility) {
        // Singleton helper used by processors and verifier plugins.
        return new SMIMEVerifier(certificateUtility);
    }

    @Bean
    public XmlEncryptionUtil xmlEncryptionUtil(CertificateUtility certificateUtility) {
        // Wraps the certificate utility.
        return new XmlEncryptionUtil(certificateUtility);
    }

    @Bean
    public XmlSignatureUtil xmlSignatureUtil(CertificateUtility certificateUtility) {
        // Wraps the certificate utility.
        return new XmlSignatureUtil(certificateUtility);
    }

    @Bean
    public SMIMECompressor smimeCompressor() {
        // No dependencies.
        return new SMIMECompressor();
    }

    @Bean
    public SMIMEDecompressor smimeDecompressor() {
        // No dependencies.
        return new SMIMEDecompressor();
    }

    @Bean
    public SMIMEEncrypter smimeEncrypter() {
        // No dependencies.
        return new SMIMEEncrypter();
    }

    @Bean
    public SMIMESigner smimeSigner() {
        // Shared by object factories, packaging and signer plugins.
        return new SMIMESigner();
    }

    @Bean
    public TempFileCreator tempFileCreator() {
        // No dependencies.
        return new TempFileCreator();
    }

    @Bean
    public CertificateExpirationNotificationService certificateExpirationNotificationService(ScheduledExecutorService scheduledExecutorService,
                                                                                            PartnerProfileDAO partnerProfileDAO,
                                                                                            SystemEventNotifier systemEventNotifier,
                                                                                            ReferenceDateTask referenceDateTask) {
        // The parameter named scheduledExecutorService resolves to the shared scheduler.
        return new CertificateExpirationNotificationService(scheduledExecutorService, partnerProfileDAO, systemEventNotifier, referenceDateTask);
    }

    @Bean(initMethod = "start", destroyMethod = "destroy")
    public SchedulerFactoryBean schedulerFactory(SystemEmailNotification systemEmailNotification,
                                                 EMailNotification eMailNotification,
                                                 ActivationControl activationControl) {

        // initMethod start and destroyMethod destroy bind the scheduler to the context lifecycle.
        SchedulerFactoryBean schedulerFactoryBean = new SchedulerFactoryBean();
        Properties properties = new Properties();
        properties.put("org.quartz.scheduler.instanceName", "Callalor_XP_Quartz");
        // AUTO lets Quartz generate the instance id.
        properties.put("org.quartz.scheduler.instanceId", "AUTO");
        properties.put("org.quartz.threadPool.class", "org.quartz.simpl.SimpleThreadPool");
        // Two threads at priority 5: at most two jobs run at once.
        properties.put("org.quartz.threadPool.threadCount", "2");
        properties.put("org.quartz.threadPool.threadPriority", "5");
        schedulerFactoryBean.setQuartzProperties(properties);

        // Jobs can read these beans by key from the scheduler context; renaming a key changes what
        // a job looking for it finds.
        Map<String, Object> scheduledContext = new HashMap<>();
        scheduledContext.put("systemEmailNotification", systemEmailNotification);
        scheduledContext.put("eMailNotification", eMailNotification);
        scheduledContext.put("activationControl", activationControl);

        schedulerFactoryBean.setSchedulerContextAsMap(scheduledContext);
        // On close, destroy waits for running jobs instead of interrupting them.
        schedulerFactoryBean.setWaitForJobsToCompleteOnShutdown(true);
        return schedulerFactoryBean;
    }

    @Bean
    public ModelMapper modelMapper() {
        // No dependencies.
        return new ModelMapper();
    }

    @Bean
    public SecurityFileReader securityFileReader() {
        // No dependencies.
        return new SecurityFileReader();
    }

    @Bean
    public PrometheusMeterRegistry prometheusMeterRegistry(final IServerConfigBean serverConfigBean) {
        // Binders add JVM memory, thread, virtual-thread, CPU and file-descriptor meters.
        PrometheusMeterRegistry registry = new PrometheusMeterRegistry(PrometheusConfig.DEFAULT);
        // binding some useful JVM and system metrics
        new JvmMemoryMetrics().bindTo(registry);
        new JvmThreadMetrics().bindTo(registry);
        new VirtualThreadMetrics().bindTo(registry);
        new ProcessorMetrics().bindTo(registry);
        new FileDescriptorMetrics().bindTo(registry);
        // Disk space is measured for the directory from getXpHome.
        new DiskSpaceMetrics(serverConfigBean.getXpHome()).bindTo(registry);
        return registry;
    }

    @Bean
    public MetricsService metricsService(PrometheusMeterRegistry meterRegistry) {
        // Wraps the Prometheus registry.
        return new MetricsService(meterRegistry);
    }

    @Bean
    public InstalledAddOnsService installedAddOnsService(DistributionConfigFinder distributionConfigFinder) {
        // Only the distribution config finder.
        return new InstalledAddOnsService(distributionConfigFinder);
    }


	@Bean
	public CertificateFactory certificateFactory() throws CertificateException, NoSuchProviderException {
		// If the BC provider is not registered, getInstance throws NoSuchProviderException and
		// startup fails.
		return CertificateFactory.getInstance("X.509", "BC"); //$NON-NLS-1$
	}

	@Bean
	public RevocationVerifierFactory revocationVerifierFactory(ApplicationContext applicationContext) {
		// Receives the context; RevocationVerifier is a prototype.
		return new RevocationVerifierFactory(applicationContext);
	}

	@Bean
	@Scope(value = "prototype")
	public RevocationVerifier revocationVerifier(final TempFileCreator tempFileCreator, final TransportProviderFactory transportProviderFactory,
			final CertificateFactory certificateFactory, final ReferenceDateTask referenceDateTask, final LdapConnectionPool ldapSubCaFactory,
			final KeystoreBean keystoreBean) {

		// The provider for a fixed http URL is cast to HttpProvider; another type would throw
		// ClassCastException. ldapSubCaFactory is the LdapConnectionPool.
		return new RevocationVerifier(tempFileCreator, (HttpProvider) transportProviderFactory.getTransportProvider("http://localhost"), //$NON-NLS-1$
				certificateFactory, referenceDateTask, ldapSubCaFactory, keystoreBean);

	}


	@Bean
	public RemotePartnerCertificateTrustManager remotePartnerCertificateTrustManager(final RevocationVerifierFactory revocationVerifierFactory,
			final MessengerConfig messengerConfig, final Profiles profiles, final PartnerProfileDAO partnerProfileDAO,
			final CertificateUtility certificateUtility,
			final ReferenceDateTask referenceDateTask,
			final LdapServerQueryService ldapCaInterface) {

		// The ldapCaInterface parameter resolves to the LdapServerQueryService bean of that name.
		return new RemotePartnerCertificateTrustManager(revocationVerifierFactory, messengerConfig, profiles, partnerProfileDAO, certificateUtility,
				referenceDateTask, ldapCaInterface);

	}

	@Bean
	public SslContextFactoryInitializer sslContextFactoryInitializer(final IServerConfigBean config, final SSLKeystoreBean sslKeystoreBean) {
		// Built from server config and SSL keystore.
		return new SslContextFactoryInitializer(config, sslKeystoreBean);
	}

	@Bean
	public MessageRegistrationService messageRegistrationService(final MessageDAO messageDAO, final MessengerLog messengerLog, final IdGenerator idGenerator) {
		// Shared by outbound handlers, internal connections and direct communication.
		return new MessageRegistrationService(messageDAO, messengerLog, idGenerator);
	}


	@Bean
	public de.seldadex.xmlpipe.jaxb.smartmeterpki.ObjectFactory smartMeterObjectFactory() {
		// Fully qualified to keep it apart from the AS4 ObjectFactory.
		return new de.seldadex.xmlpipe.jaxb.smartmeterpki.ObjectFactory();
	}

	@Bean
	public JAXBContext smartMeterJAXBcontext() throws JAXBException {
		// The context path follows the ObjectFactory's package, so a package rename needs no
		// string change.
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

		// The unqualified MessageFactory parameter resolves by its name to the protocol-aware
		// messageFactory.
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

		// GeneralSecurityException aborts startup.
		return new LdapSSLSocketFactory(serverCertificateTrustManager, messengerConfig, partnerProfileDAO, certificateUtility, referenceDateTask, passwordCrypt, keystoreBean);
	}


	@Bean
	LdapConnectionPool ldapConnectionPool(final LdapSSLSocketFactory ldapSSLSocketFactory, final MessengerConfig messengerConfig) throws CertificateException, NoSuchProviderException {
		// Package-private; Spring accepts it.
		return new LdapConnectionPool(ldapSSLSocketFactory, messengerConfig);
	}

	@Bean
	public LdapServerQueryService ldapCaInterface(final MessengerConfig messengerConfig, final LdapConnectionPool ldapConnectionPool, final Profiles profiles, final ReferenceDateTask referenceDateTask) {
		// Bean name ldapCaInterface.
		return new LdapServerQueryService(messengerConfig, ldapConnectionPool, profiles, referenceDateTask);
	}

	@Bean
	public SubCAUpdateTask subCAUpdateTask(
			final LdapConnectionPool ldapConnectionPool,
			final LdapSSLSocketFactory ldapSSLSocketFactory,
			final MessengerConfig messengerConfig,
			final KeystoreBean keystoreBean,
			final ListenerConfig listenerConfig) {

		// Five collaborators in parameter order.
		return new SubCAUpdateTask(
				ldapConnectionPool,
				ldapSSLSocketFactory,
				messengerConfig,
				keystoreBean,
				listenerConfig);
	}

	@Bean
	public WebsocketArchiver websocketArchiver(final AdapterRegistry adapterRegistry, final MessengerConfig messengerConfig) {
		// Built from the registry and config.
		return new WebsocketArchiver(adapterRegistry, messengerConfig);
	}

	@Bean
	public FileSystemArchiver fileSystemArchiver(final MessengerConfig messengerConfig,
			final IFolders iFolders) {
		// Built from config and folders.
		return new FileSystemArchiver(messengerConfig, iFolders);
	}

	@Bean
	public MessengerConfigDAO messengerConfigDAO(final HibernateSessionFactory hibernateSessionFactory) {
		// serverConfigBean, messengerConfig and the watchers rely on it.
		return new MessengerConfigDAO(hibernateSessionFactory);
	}

	@Bean
	public MessengerActivationDAO messengerActivationDAO(final HibernateSessionFactory hibernateSessionFactory, final ReferenceDateTask referenceDateTask) {
		// Built from session factory and reference date task.
		return new MessengerActivationDAO(hibernateSessionFactory, referenceDateTask);
	}

	@Bean
	public MessengerInstallationDAO messengerInstallationDAO(final HibernateSessionFactory hibernateSessionFactory, final ReferenceDateTask referenceDateTask) {
		// Built from session factory and reference date task.
		return new MessengerInstallationDAO(hibernateSessionFactory, referenceDateTask);
	}

	@Bean
	public DBConfigChangeWatcher messengerConfigChangeWatcher(final MessengerConfigDAO messengerConfigDAO, final ScheduledExecutorService scheduledExecutorService) {
		// Injection points pick this watcher by parameter name or qualifier.
		return new DBConfigChangeWatcher(messengerConfigDAO, "messenger.xml", 1000, scheduledExecutorService); //$NON-NLS-1$
	}

	@Bean
	public DBConfigChangeWatcher listenerConfigChangeWatcher(final MessengerConfigDAO messengerConfigDAO, final ScheduledExecutorService scheduledExecutorService) {
		// Picked by the listenerConfigChangeWatcher qualifier.
		return new DBConfigChangeWatcher(messengerConfigDAO, "listener.properties", 1000, scheduledExecutorService); //$NON-NLS-1$

	}

	@Bean
	public DBConfigChangeWatcher schemataChangeWatcher(final MessengerConfigDAO messengerConfigDAO, final ScheduledExecutorService scheduledExecutorService) {
		// Picked by the schemataChangeWatcher parameter name.
		return new DBConfigChangeWatcher(messengerConfigDAO, "schemata", 1000, scheduledExecutorService); //$NON-NLS-1$
	}

	@Bean
	public DBConfigChangeWatcher envelopesChangeWatcher(final MessengerConfigDAO messengerConfigDAO, final ScheduledExecutorService scheduledExecutorService) {
		// Picked by the envelopesChangeWatcher parameter name.
		return new DBConfigChangeWatcher(messengerConfigDAO, "envelopes", 1000, scheduledExecutorService); //$NON-NLS-1$
	}

	@Bean
	public DBConfigChangeWatcher agreementTemplateConfigWatcher(final MessengerConfigDAO messengerConfigDAO, final ScheduledExecutorService scheduledExecutorService) {
		// Picked by the agreementTemplateConfigWatcher parameter name.
		return new DBConfigChangeWatcher(messengerConfigDAO, "agreement_templates", 1000, scheduledExecutorService); //$NON-NLS-1$
	}

	@Bean
	public DBConfigChangeWatcher hotfolderConfigWatcher(final MessengerConfigDAO messengerConfigDAO, final ScheduledExecutorService scheduledExecutorService) {
		// Uses 60000 where the other watchers use 1000.
		return new DBConfigChangeWatcher(messengerConfigDAO, "hotfolder.xml", 60000, scheduledExecutorService); //$NON-NLS-1$
	}

	@Bean
	public DBConfigChangeWatcher addOnConfigChangeWatcher(
			final MessengerAddOnDAO messengerAddOnDAO,
			final ConfigResourceService configResourceService,
			final SchemataConfig schemataConfig,
			final MaintenanceManager maintenanceManager,
			final ScheduledExecutorService scheduledExecutorService) {

		// Gets its revision from messengerAddOnDAO::getConfigRevision instead of a config key.
		final DBConfigChangeWatcher addOnConfigChangeWatcher = new DBConfigChangeWatcher("add_on_configs", 1000, messengerAddOnDAO::getConfigRevision, scheduledExecutorService);
		// The listener is added before requestRefresh below.
		addOnConfigChangeWatcher.addFileChangeListener(() -> {
			// Main maintenance mode stays on during the reload.
			maintenanceManager.startMainMaintenanceMode();
			try {
				configResourceService.refreshAddOnConfigs();
				// Runs after the add-on refresh, so the schemata reinitialise against the
				// refreshed resources.
				schemataConfig.reinit();
			} catch (IOException e) {
				// The IOException leaves the lambda as an UncheckedIOException.
				throw new UncheckedIOException("Could not refresh add-on configuration", e);
			} finally {
				// Maintenance mode ends on success and failure alike.
				maintenanceManager.stopMainMaintenanceMode();
			}
		});

		// Called after the listener is registered.
		addOnConfigChangeWatcher.requestRefresh();
		return addOnConfigChangeWatcher;
	}

	@Bean
	public DBConfigChangeWatcher httpAdapterConfigChangeWatcher(final HttpAdapterInfoDAO httpAdapterInfoDAO, final ScheduledExecutorService scheduledExecutorService) {
		// Gets its revision from getMaxLastChangeAsLong; httpAdapterLauncher takes it by
		// qualifier.
		return new DBConfigChangeWatcher("http_adapters", 1000, httpAdapterInfoDAO::getMaxLastChangeAsLong, scheduledExecutorService); //$NON-NLS-1$
	}

	@Bean
	public PartnerProfileDAO partnerProfileDAO(final HibernateSessionFactory hibernateSessionFactory, final CertificateUtility certificateUtility,
			final CertificateDtoFactory certificateDtoFactory,
			final ReferenceDateTask referenceDateTask) {
		// Four collaborators in parameter order.
		return new PartnerProfileDAO(hibernateSessionFactory, certificateUtility, certificateDtoFactory, referenceDateTask);
	}

	@Bean
	public AgreementTemplates agreementTemplates(final DistributionConfigFinder distributionConfigFinder, final ConfigResourceService configResourceService) {
		// Built from the finder and resources.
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

		// The scheduler goes fourth in the constructor.
		return new GlobalTaskManager(globalTaskDAO, referenceDateTask, messengerConfig, scheduler, profiles, pingAllThread, serverCertificateRevocationService,
				subCAUpdateTask, registryProfileCleanUp, registryProfileUpdater, mailListener, archiveCleanupThread, dbCleanupThread,
				remotePartnerCertificateTrustManager, certificateExpireCheckTask, inboundQueueTimeoutCheckTask, outboundQueueExpiredMessagesTask,
				archiveQueueTimeoutCheckTask, listenerCertificateRevocationTask, maintenanceManager, partnerCertificateRenewService);

	}

	@Bean
	public GlobalTaskDAO globalTaskDAO(final HibernateSessionFactory hibernateSessionFactory) {
		// Only the session factory.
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
		// Seven collaborators in parameter order.
		return new ListenerCertificateRevocationTask(listenerConfig, certificateUtility, referenceDateTask, revocationVerifierFactory, messengerConfig, listenerConfigDAO, listenerConfigService);
	}

	@Bean
	public HttpAdapterInfo httpAdapterInfo() {
		// No dependencies.
		return new HttpAdapterInfo();
	}

	@Bean
	public HttpAdapterInfoDAO httpAdapterInfoDAO(final HibernateSessionFactory hibernateSessionFactory) {
		// Only the session factory.
		return new HttpAdapterInfoDAO(hibernateSessionFactory);
	}

	@Bean
	public HttpAdapterLauncher httpAdapterLauncher(final IServerConfigBean serverConfigBean,
												   final HttpAdapterInfoDAO httpAdapterInfoDAO,
												   final ApplicationContext applicationContext,
												   final SslContextFactoryInitializer sslContextFactoryInitializer,
												   @Qualifier(value = "httpAdapterConfigChangeWatcher") final DBConfigChangeWatcher httpAdapterConfigChangeWatcher) {
		// The watcher is selected by qualifier.
		return new HttpAdapterLauncher(serverConfigBean, httpAdapterInfoDAO, applicationContext, sslContextFactoryInitializer, httpAdapterConfigChangeWatcher);
	}

	@Bean
	public RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO(final HibernateSessionFactory hibernateSessionFactory) {
		// Only the session factory.
		return new RemoteMaintenanceIntervalDAO(hibernateSessionFactory);
	}

	@Bean
	public MessengerAddOnDAO messageAddOnDAO(final HibernateSessionFactory hibernateSessionFactory) {
		// Bean name messageAddOnDAO; consumers get it by type.
		return new MessengerAddOnDAO(hibernateSessionFactory);
	}

	@Bean
	public AutomaticPartnerCertificateRequestService automaticPartnerCertificateRequestService(final MessengerConfig messengerConfig,
			final PartnerRegistryClient partnerRegistryClient,
			final CertificateUtility certificateUtility,
			final CertificateReader certificateReader,
			final MessengerActivation messengerActivation,
			final KeystoreBean keystoreBean) {
		// Six collaborators in parameter order.
		return new AutomaticPartnerCertificateRequestService(messengerConfig, partnerRegistryClient, certificateUtility, certificateReader, messengerActivation, keystoreBean);
	}

    // ------------------ Beans of the start: server, config, listeners, filter plugins ------------------

    @Bean
    public Server server(IServerConfigBean config, ListenerManager listenerManager, IMessengerProperties messengerProperties,
            ListenerDispatcherServlet listenerDispatcherServlet, AdapterDispatcherServlet adapterDispatcherServlet,
            AdapterLauncher adapterLauncher, ApiWebSocketServer apiWebSocketServer,
            @Qualifier("inboundMessageQueue") InboundQueue inboundMessageQueue, OutboundQueueConsumer outboundQueueConsumer,
            @Qualifier("inboundQueueMessageConsumer") QueueMessageConsumer inboundQueueMessageConsumer,
            HttpAdapterInfoDAO httpAdapterInfoDAO, HttpAdapterLauncher httpAdapterLauncher, AS4TestService as4TestService,
            CertificateExpirationNotificationService certificateExpirationNotificationService,
            DBConfigChangeWatcher messengerConfigChangeWatcher, DBConfigChangeWatcher listenerConfigChangeWatcher,
            DBConfigChangeWatcher schemataChangeWatcher, DBConfigChangeWatcher envelopesChangeWatcher,
            DBConfigChangeWatcher agreementTemplateConfigWatcher, DBConfigChangeWatcher hotfolderConfigWatcher,
            DBConfigChangeWatcher addOnConfigChangeWatcher, ApplicationContext context,
            SslContextFactoryInitializer sslContextFactoryInitializer, GlobalTaskManager globalTaskManager,
            ArchiveProcessor archiveProcessor, PrometheusMeterRegistry prometheusMeterRegistry,
            ServiceInitializer serviceInitializer, AdapterDeletionSynchronizer adapterDeletionSynchronizer) {
        // The seven DBConfigChangeWatcher parameters match the watcher beans by name.
        return new Server(config, listenerManager, messengerProperties, listenerDispatcherServlet, adapterDispatcherServlet,
                adapterLauncher, apiWebSocketServer, inboundMessageQueue, outboundQueueConsumer, inboundQueueMessageConsumer,
                httpAdapterInfoDAO, httpAdapterLauncher, as4TestService, certificateExpirationNotificationService,
                messengerConfigChangeWatcher, listenerConfigChangeWatcher, schemataChangeWatcher, envelopesChangeWatcher,
                agreementTemplateConfigWatcher, hotfolderConfigWatcher, addOnConfigChangeWatcher, context,
                sslContextFactoryInitializer, globalTaskManager, archiveProcessor, prometheusMeterRegistry,
                serviceInitializer, adapterDeletionSynchronizer);
    }

    @Bean
    public ServiceInitializer serviceInitializer(DatabaseBean databaseBean, Messenger messenger, EventNotifier eventNotifier,
            ReferenceDateTask referenceDateTask, EMailNotification eMailNotification, Profiles profiles, Agreements agreements,
            MaintenanceManager maintenanceManager, MailListener mailListener, WebsocketClient websocketClient,
            ConfigCertificateInstaller configCertificateInstaller, MessengerActivation messengerActivation) {
        // Twelve collaborators in parameter order.
        return new ServiceInitializer(databaseBean, messenger, eventNotifier, referenceDateTask, eMailNotification, profiles,
                agreements, maintenanceManager, mailListener, websocketClient, configCertificateInstaller, messengerActivation);
    }

    @Bean
    public ConfigCertificateInstaller configCertificateInstaller(ConfigResourceService configResourceService,
            KeystoreBean keystoreBean, SSLKeystoreBean sslKeystoreBean, ListenerConfigService listenerConfigService,
            ListenerConfigDAO listenerConfigDAO, ListenerClientCertificateService listenerClientCertificateService,
            CertificateUtility certificateUtility, ReferenceDateTask referenceDateTask, MessengerConfigDAO messengerConfigDAO,
            ObjectMapper objectMapper) {
        // Ten collaborators in parameter order.
        return new ConfigCertificateInstaller(configResourceService, keystoreBean, sslKeystoreBean, listenerConfigService,
                listenerConfigDAO, listenerClientCertificateService, certificateUtility, referenceDateTask, messengerConfigDAO,
                objectMapper);
    }

    /**
     * One shared instance with the fixed argument the command-line tools use as well, so they read
     * back what the messenger wrote.
     */
    @Bean
    public IPasswordCrypt passwordCrypt() throws GeneralSecurityException {
        // GeneralSecurityException aborts startup.
        return new PasswordCrypt("IpIndependent");
    }

    @Bean
    public IServerConfigBean serverConfigBean(IPasswordCrypt passwordCrypt, ApplicationEventPublisher applicationEventPublisher,
            MessengerConfigDAO messengerConfigDAO) {
        // Needs messengerConfigDAO, so the database comes first.
        return new ServerConfigBean(passwordCrypt, applicationEventPublisher, messengerConfigDAO);
    }

    @Bean
    public ConfigResourceService configResourceService(IServerConfigBean serverConfigBean, MessengerConfigDAO messengerConfigDAO,
            MessengerAddOnDAO messengerAddOnDAO, DBConfigChangeWatcher schemataChangeWatcher,
            DBConfigChangeWatcher envelopesChangeWatcher, DBConfigChangeWatcher agreementTemplateConfigWatcher) throws IOException {
        // The three watchers resolve by parameter name.
        return new ConfigResourceService(serverConfigBean, messengerConfigDAO, messengerAddOnDAO, schemataChangeWatcher,
                envelopesChangeWatcher, agreementTemplateConfigWatcher);
    }

    @Bean
    @DependsOn({"loggingSystem"})
    public KeystoreBean keystoreBean(IServerConfigBean serverConfig, CertificateReader certificate,
            ReferenceDateTask referenceDateTask, MessengerConfigDAO messengerConfigDAO, ListenerConfigDAO listenerConfigDAO) throws Exception {
        // @DependsOn loggingSystem orders it after logging setup.
        return new KeystoreBean(serverConfig, certificate, referenceDateTask, messengerConfigDAO, listenerConfigDAO);
    }

    @Bean
    @DependsOn({"loggingSystem"})
    public SSLKeystoreBean sslKeystoreBean(IServerConfigBean serverConfigBean, MessengerConfigDAO messengerConfigDAO) throws Exception {
        // Also waits for loggingSystem.
        return new SSLKeystoreBean(serverConfigBean, messengerConfigDAO);
    }

    @Bean
    @DependsOn({"loggingSystem"})
    public ActivationKeystoreBean activationKeystoreBean(IServerConfigBean serverConfig, CertificateReader certificate,
            ReferenceDateTask referenceDateTask) throws Exception {
        // Also waits for loggingSystem.
        return new ActivationKeystoreBean(serverConfig, certificate, referenceDateTask);
    }

    @Bean
    public ILoggingSystem loggingSystem(IServerConfigBean serverConfig) throws IOException {
        // IOException aborts startup.
        return new LoggingSystem(serverConfig);
    }

    @Bean
    public ListenerManager listenerManager(ApplicationContext applicationContext) throws ActivationException {
        // Receives the context; ActivationException aborts startup.
        return new ListenerManager(applicationContext);
    }

    @Bean
    public IPackagingManager packagingManager(ApplicationContext applicationContext) {
        // Receives the context.
        return new PackagingManager(applicationContext);
    }

    @Bean
    public IAgreementFactory agreementFactory(ApplicationContext applicationContext) {
        // agreement needs agreements, which needs this factory, so it takes the context.
        return new AgreementFactory(applicationContext);
    }

    @Bean
    @Scope("prototype")
    public Agreement agreement(IPackagingManager packagingManager, Agreements agreements, Profiles profiles,
            IPasswordCrypt passwordCrypt, IEnvelopeRecognizer envelopeRecognizer, DocumentTypeResolver documentTypeResolver,
            ReferenceDateTask referenceDateTask, CertificateUtility certificateUtility, CertificateReader certificateInfo,
            CertificateChooser certificateChooser, PartnerCertificateManager partnerCertificateManager,
            AgreementFileFactory agreementFileFactory, MessengerConfig messengerConfig, SchemataConfig schemataConfig) {
        // Prototype with fourteen collaborators.
        return new Agreement(packagingManager, agreements, profiles, passwordCrypt, envelopeRecognizer, documentTypeResolver,
                referenceDateTask, certificateUtility, certificateInfo, certificateChooser, partnerCertificateManager,
                agreementFileFactory, messengerConfig, schemataConfig);
    }

    @Bean
    public TransportProviderFactory transportProviderFactory(MessengerConfig messengerConfig, CallalorAuthenticator authenticator,
            Profiles profiles, MessageDAO messageDAO, MDNDataDAO mdnDataDAO, SmtpSenderFactory smtpSenderFactory,
            KeystoreBean keyStoreBean, MessengerActivation activationProvider, XpHttpClientManager xpHttpClientManager,
            MetricsService metricsService) {
        // Ten collaborators in parameter order.
        return new TransportProviderFactory(messengerConfig, authenticator, profiles, messageDAO, mdnDataDAO, smtpSenderFactory,
                keyStoreBean, activationProvider, xpHttpClientManager, metricsService);
    }

    @Bean
    public XpHttpClientManager xpHttpClientManager(XpHttpClientFactory xpHttpClientFactory,
            @Qualifier("systemThreadExecutor") ThreadPoolExecutor executor) {
        // Takes systemThreadExecutor by qualifier.
        return new XpHttpClientManager(xpHttpClientFactory, executor);
    }

    @Bean
    public XpHttpClientFactory xpHttpClientFactory(HttpProxySelector httpProxySelector,
            @Qualifier("systemThreadExecutor") ThreadPoolExecutor executor,
            ServerCertificateTrustManager serverCertificateTrustManager, MessengerConfig messengerConfig) {
        // Takes the same qualified executor.
        return new XpHttpClientFactory(httpProxySelector, executor, serverCertificateTrustManager, messengerConfig);
    }

    @Bean
    public HttpProxySelector httpProxySelector(MessengerConfig messengerConfig) {
        // Only messenger config.
        return new HttpProxySelector(messengerConfig);
    }

    @Bean
    public ServerCertificateTrustManager serverCertificateTrustManager(MessengerConfig messengerConfig,
            CertificateUtility certificateUtility, KeystoreBean keystoreBean, KnownServerCertificateDAO knownServerCertificateDAO) throws Exception {
        // Throws Exception on failure.
        return new ServerCertificateTrustManager(messengerConfig, certificateUtility, keystoreBean, knownServerCertificateDAO);
    }

    @Bean
    public ServerCertificateRevocationService serverCertificateRevocationService(RevocationVerifierFactory revocationVerifierFactory,
            MessengerConfig messengerConfig, CertificateUtility certificateUtility, ReferenceDateTask referenceDateTask,
            KnownServerCertificateDAO knownServerCertificateDAO) {
        // Five collaborators in parameter order.
        return new ServerCertificateRevocationService(revocationVerifierFactory, messengerConfig, certificateUtility,
                referenceDateTask, knownServerCertificateDAO);
    }

    @Bean
    public PartnerCertificateManager partnerCertificateManager(CertificateUtility certificateUtility, CertificateReader certificateInfo,
            CertificateChooser certificateChooser, PartnerRegistryClient registryClient, RegistryProfileUpdater registryProfileUpdater,
            ReferenceDateTask referenceDateTask, MessengerConfig messengerConfig) {
        // Seven collaborators in parameter order.
        return new PartnerCertificateManager(certificateUtility, certificateInfo, certificateChooser, registryClient,
                registryProfileUpdater, referenceDateTask, messengerConfig);
    }

    @Bean
    public CertificateChooser certificateChooser(CertificateReader certificateInfo, CertificateUtility certificateUtility) {
        // Built from certificate reader and utility.
        return new CertificateChooser(certificateInfo, certificateUtility);
    }

    @Bean
    public Messages messages(SchemataConfig schemataConfig, MessageDAO messageDAO, ZipXslTransformer zipXslTransformer) {
        // Built from schemata, DAO and transformer.
        return new Messages(schemataConfig, messageDAO, zipXslTransformer);
    }

    @Bean
    public ZipXslTransformer zipXslTransformer(ConfigResourceService configResourceService) {
        // Passes true as given.
        return new ZipXslTransformer(configResourceService, true);
    }

    @Bean
    @Lazy
    public TestAdapterConfiguration testAdapterConfiguration(IServerConfigBean serverConfigBean) throws Exception {
        // @Lazy delays creation until testAdapter needs it.
        return new TestAdapterConfiguration(serverConfigBean);
    }

    @Bean
    public UserRoleService userRoleService(IServerConfigBean serverConfig, IMessengerProperties messengerProperties,
            UserRoleDAO userRoleDAO, ObjectMapper objectMapper) throws Exception {
        // Throws Exception on failure.
        return new UserRoleService(serverConfig, messengerProperties, userRoleDAO, objectMapper);
    }

    /**
     * The SOAP 1.1 factory the "messageFactory" qualifiers name; it reads 1.1 and 1.2 messages.
     */
    @Bean
    public MessageFactory messageFactory() throws SOAPException {
        // Protocol-aware SOAP factory.
        return new ProtocolAwareMessageFactory();
    }

    // The listeners are found by ListenerManager through getBeansOfType(IMessageReceiver).

    @Bean
    public AS2Listener as2Listener(ActivationControl activationControl, MessengerActivation activationProvider,
            MaintenanceManager maintenanceManager, ReferenceDateTask referenceDateTask, IMessengerProperties messengerProperties,
            IASProcessorFactory asProcessorFactory, ArchiveProcessor archiveProcessor, MessengerLog messengerLog,
            MessageDAO messageDAO, OutboundQueue outboundMessageQueue, IFolders folders, MessengerConfig messengerConfig,
            AS2ObjectFactory as2ObjectFactory, MetricsService metricsService, MessageWorkDataDAO messageWorkDataDAO) {
        // Gets more collaborators than the AS3 listener.
        return new AS2Listener(activationControl, activationProvider, maintenanceManager, referenceDateTask, messengerProperties,
                asProcessorFactory, archiveProcessor, messengerLog, messageDAO, outboundMessageQueue, folders, messengerConfig,
                as2ObjectFactory, metricsService, messageWorkDataDAO);
    }

    @Bean
    public AS3Listener as3Listener(ActivationControl activationControl, MessengerActivation activationProvider,
            MaintenanceManager maintenanceManager, ReferenceDateTask referenceDateTask, IMessengerProperties messengerProperties,
            IASProcessorFactory asProcessorFactory, OutboundQueue outboundMessageQueue, IFolders folders,
            AS3ObjectFactory as3ObjectFactory, MetricsService metricsService) {
        // Ten collaborators in parameter order.
        return new AS3Listener(activationControl, activationProvider, maintenanceManager, referenceDateTask, messengerProperties,
                asProcessorFactory, outboundMessageQueue, folders, as3ObjectFactory, metricsService);
    }

    @Bean
    public PlainListener plainListener(ActivationControl activationControl, MessengerActivation activationProvider,
            MaintenanceManager maintenanceManager, ReferenceDateTask referenceDateTask, IMessengerProperties messengerProperties,
            Agreements agreements, Profiles profiles, PlainProcessorFactory plainProcessorFactory, MetricsService metricsService) {
        // Gets the plain processor factory.
        return new PlainListener(activationControl, activationProvider, maintenanceManager, referenceDateTask, messengerProperties,
                agreements, profiles, plainProcessorFactory, metricsService);
    }

    @Bean
    public SoapListener soapListener(ActivationControl activationControl, MessengerActivation activationProvider,
            MaintenanceManager maintenanceManager, ReferenceDateTask referenceDateTask, IMessengerProperties messengerProperties,
            ISoapProcessorFactory soapProcessorFactory, IFolders folders,
            @Qualifier("messageFactory") MessageFactory messageFactory, MetricsService metricsService) {
        // Takes the qualified protocol-aware factory.
        return new SoapListener(activationControl, activationProvider, maintenanceManager, referenceDateTask, messengerProperties,
                soapProcessorFactory, folders, messageFactory, metricsService);
    }

    @Bean
    public ISoapProcessorFactory soapProcessorFactory(IMessengerProperties messengerProperties, ApplicationContext applicationContext) {
        // Receives properties and the context.
        return new SoapProcessorFactory(messengerProperties, applicationContext);
    }

    // Filter plugins: each filter collects the plugins of its type with getBeansOfType.

    @Bean public AESDecrypter aesDecrypter(MessengerLog messengerLog, MessageDAO messageDAO, CertificateUtility certificateUtility, Profiles profiles) {
        // Decrypters also need MessageDAO and Profiles.
        return new AESDecrypter(messengerLog, messageDAO, certificateUtility, profiles);
    }

    @Bean public AESEncrypter aesEncrypter(MessengerLog messengerLog, CertificateUtility certificateUtility) {
        return new AESEncrypter(messengerLog, certificateUtility);
    }

    @Bean public DESDecrypter desDecrypter(MessengerLog messengerLog, MessageDAO messageDAO, CertificateUtility certificateUtility, Profiles profiles) {
        return new DESDecrypter(messengerLog, messageDAO, certificateUtility, profiles);
    }

    @Bean public DESEncrypter desEncrypter(MessengerLog messengerLog, CertificateUtility certificateUtility) {
        return new DESEncrypter(messengerLog, certificateUtility);
    }

    @Bean public SMIME_AESDecrypter smimeAesDecrypter(CertificateUtility certificateUtility, SMIMEDecrypter smimeDecrypter, Profiles profiles, MessengerLog messengerLog) {
        return new SMIME_AESDecrypter(certificateUtility, smimeDecrypter, profiles, messengerLog);
    }

    /**
     * Throws Exception on failure.
     */
    @Bean public SMIME_AESEncrypter smimeAesEncrypter(CertificateUtility certificateUtility, SMIMEEncrypter smimeEncrypter, MessengerLog messengerLog) throws Exception {
        return new SMIME_AESEncrypter(certificateUtility, smimeEncrypter, messengerLog);
    }

    @Bean public SMIME_DESDecrypter smimeDesDecrypter(CertificateUtility certificateUtility, SMIMEDecrypter smimeDecrypter, Profiles profiles, MessengerLog messengerLog) {
        return new SMIME_DESDecrypter(certificateUtility, smimeDecrypter, profiles, messengerLog);
    }

    @Bean public SMIME_DESEncrypter smimeDesEncrypter(CertificateUtility certificateUtility, SMIMEEncrypter smimeEncrypter, MessengerLog messengerLog) throws Exception {
        return new SMIME_DESEncrypter(certificateUtility, smimeEncrypter, messengerLog);
    }

    /**
     * Compression plugins need only the message log.
     */
    @Bean public DeflateDecompressor deflateDecompressor(MessengerLog messengerLog) { return new DeflateDecompressor(messengerLog); }
    @Bean public GZIPCompressor gzipCompressor(MessengerLog messengerLog) { return new GZIPCompressor(messengerLog); }
    @Bean public GZIPDecompressor gzipDecompressor(MessengerLog messengerLog) { return new GZIPDecompressor(messengerLog); }
    @Bean public ZIPCompressor zipCompressor(MessengerLog messengerLog) { return new ZIPCompressor(messengerLog); }
    @Bean public ZIPDecompressor zipDecompressor(MessengerLog messengerLog) { return new ZIPDecompressor(messengerLog); }
    @Bean public ZIPwithAttachmentsCompressor zipWithAttachmentsCompressor(MessengerLog messengerLog) { return new ZIPwithAttachmentsCompressor(messengerLog); }
    @Bean public ZIPwithAttachmentsDecompressor zipWithAttachmentsDecompressor(MessengerLog messengerLog) { return new ZIPwithAttachmentsDecompressor(messengerLog); }
    @Bean public ZLibCompressor zLibCompressor(MessengerLog messengerLog) { return new ZLibCompressor(messengerLog); }
    @Bean public ZLibDecompressor zLibDecompressor(MessengerLog messengerLog) { return new ZLibDecompressor(messengerLog); }

    /**
     * Signers throw Exception on failure.
     */
    @Bean public MD5Signer md5Signer(CertificateUtility certificateUtility, MessengerLog messengerLog) throws Exception { return new MD5Signer(certificateUtility, messengerLog); }
    @Bean public SHA1Signer sha1Signer(CertificateUtility certificateUtility, MessengerLog messengerLog) throws Exception { return new SHA1Signer(certificateUtility, messengerLog); }
    @Bean public SHA512Signer sha512Signer(CertificateUtility certificateUtility, MessengerLog messengerLog) throws Exception { return new SHA512Signer(certificateUtility, messengerLog); }
    @Bean public SHA256ECDSASigner sha256ECDSASigner(CertificateUtility certificateUtility, MessengerLog messengerLog) throws Exception { return new SHA256ECDSASigner(certificateUtility, messengerLog); }
    @Bean public SHA384ECDSASigner sha384ECDSASigner(CertificateUtility certificateUtility, MessengerLog messengerLog) throws Exception { return new SHA384ECDSASigner(certificateUtility, messengerLog); }
    @Bean public SHA512ECDSASigner sha512ECDSASigner(CertificateUtility certificateUtility, MessengerLog messengerLog) throws Exception { return new SHA512ECDSASigner(certificateUtility, messengerLog); }

    /**
     * Verifiers also take registryProfileUpdater.
     */
    @Bean public MD5Verifier md5Verifier(RegistryProfileUpdater registryProfileUpdater, CertificateUtility certificateUtility, MessengerLog messengerLog) throws Exception { return new MD5Verifier(registryProfileUpdater, certificateUtility, messengerLog); }
    @Bean public SHA1Verifier sha1Verifier(RegistryProfileUpdater registryProfileUpdater, CertificateUtility certificateUtility, MessengerLog messengerLog) throws Exception { return new SHA1Verifier(registryProfileUpdater, certificateUtility, messengerLog); }
    @Bean public SHA512Verifier sha512Verifier(RegistryProfileUpdater registryProfileUpdater, CertificateUtility certificateUtility, MessengerLog messengerLog) throws Exception { return new SHA512Verifier(registryProfileUpdater, certificateUtility, messengerLog); }
    @Bean public SHA256ECDSAVerifier sha256ECDSAVerifier(RegistryProfileUpdater registryProfileUpdater, CertificateUtility certificateUtility, MessengerLog messengerLog) throws Exception { return new SHA256ECDSAVerifier(registryProfileUpdater, certificateUtility, messengerLog); }
    @Bean public SHA384ECDSAVerifier sha384ECDSAVerifier(RegistryProfileUpdater registryProfileUpdater, CertificateUtility certificateUtility, MessengerLog messengerLog) throws Exception { return new SHA384ECDSAVerifier(registryProfileUpdater, certificateUtility, messengerLog); }
    @Bean public SHA512ECDSAVerifier sha512ECDSAVerifier(RegistryProfileUpdater registryProfileUpdater, CertificateUtility certificateUtility, MessengerLog messengerLog) throws Exception { return new SHA512ECDSAVerifier(registryProfileUpdater, certificateUtility, messengerLog); }

    /**
     * Fully qualified; the plugin shares SMIMESigner's simple name.
     */
    @Bean public de.seldadex.xmlpipe.messenger.filter.sign.SMIMESigner smimeSigneFilter(CertificateUtility certificateUtility, SMIMESigner smimeSigner, MessengerLog messengerLog) throws Exception {
        return new de.seldadex.xmlpipe.messenger.filter.sign.SMIMESigner(certificateUtility, smimeSigner, messengerLog);
    }
    @Bean public SMIME512Signer smime512Signer(CertificateUtility certificateUtility, SMIMESigner smimeSigner, MessengerLog messengerLog) throws Exception { return new SMIME512Signer(certificateUtility, smimeSigner, messengerLog); }
    @Bean public SMIME256ECDSASigner smime256ECDSASigner(CertificateUtility certificateUtility, SMIMESigner smimeSigner, MessengerLog messengerLog) { return new SMIME256ECDSASigner(certificateUtility, smimeSigner, messengerLog); }
    @Bean public SMIME384ECDSASigner smime384ECDSASigner(CertificateUtility certificateUtility, SMIMESigner smimeSigner, MessengerLog messengerLog) { return new SMIME384ECDSASigner(certificateUtility, smimeSigner, messengerLog); }
    @Bean public SMIME512ECDSASigner smime512ECDSASigner(CertificateUtility certificateUtility, SMIMESigner smimeSigner, MessengerLog messengerLog) { return new SMIME512ECDSASigner(certificateUtility, smimeSigner, messengerLog); }

    /**
     * Fully qualified; the plugin shares SMIMEVerifier's simple name.
     */
    @Bean public de.seldadex.xmlpipe.messenger.filter.sign.SMIMEVerifier smimeVerifierFilter(CertificateUtility certificateUtility, SMIMEVerifier smimeVerifier, RegistryProfileUpdater registryProfileUpdater, MessengerLog messengerLog) {
        return new de.seldadex.xmlpipe.messenger.filter.sign.SMIMEVerifier(certificateUtility, smimeVerifier, registryProfileUpdater, messengerLog);
    }
    @Bean public SMIME512Verifier smime512Verifier(CertificateUtility certificateUtility, SMIMEVerifier smimeVerifier, RegistryProfileUpdater registryProfileUpdater, MessengerLog messengerLog) { return new SMIME512Verifier(certificateUtility, smimeVerifier, registryProfileUpdater, messengerLog); }
    @Bean public SMIME256ECDSAVerifier smime256ECDSAVerifier(CertificateUtility certificateUtility, SMIMEVerifier smimeVerifier, RegistryProfileUpdater registryProfileUpdater, MessengerLog messengerLog) { return new SMIME256ECDSAVerifier(certificateUtility, smimeVerifier, registryProfileUpdater, messengerLog); }
    @Bean public SMIME384ECDSAVerifier smime384ECDSAVerifier(CertificateUtility certificateUtility, SMIMEVerifier smimeVerifier, RegistryProfileUpdater registryProfileUpdater, MessengerLog messengerLog) { return new SMIME384ECDSAVerifier(certificateUtility, smimeVerifier, registryProfileUpdater, messengerLog); }
    @Bean public SMIME512ECDSAVerifier smime512ECDSAVerifier(CertificateUtility certificateUtility, SMIMEVerifier smimeVerifier, RegistryProfileUpdater registryProfileUpdater, MessengerLog messengerLog) { return new SMIME512ECDSAVerifier(certificateUtility, smimeVerifier, registryProfileUpdater, messengerLog); }

    /**
     * Throws Exception on failure.
     */
    @Bean public XmlValidator xmlValidator(SchemataConfig schemataConfig, MessengerLog messengerLog, ConfigResourceService configResourceService) throws Exception {
        return new XmlValidator(schemataConfig, messengerLog, configResourceService);
    }

    /**
     * Prototype named by the full class name.
     */
    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.VirusCheckFilter")
    @Scope("prototype")
    public VirusCheckFilter virusCheckFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        return new VirusCheckFilter(messengerLog, uiConfig, applicationContext);
    }
}
