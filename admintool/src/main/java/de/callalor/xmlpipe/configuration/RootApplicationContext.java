/*
 * Wires the messaging server as Spring beans: each @Bean method builds one component from
 * collaborators the container passes in as parameters, so the parameter lists form the dependency
 * graph and Spring derives creation order from them. Where no parameter links two beans,
 * @DependsOn adds the order. The server config bean and ConfigResourceService sit at the root of
 * the graph. A Hibernate session factory that waits for the database start thread feeds the DAOs,
 * which in turn feed the log, the archiver and the inbound and outbound queues. Agreements,
 * partners, packaging classes, protocol processors and pipeline filters are prototypes, and
 * factories such as AgreementFactory, PackagingManager and ASProcessorFactory receive the
 * ApplicationContext itself. Single instances such as the certificate holder, registrationMutex,
 * the executors and the Quartz scheduler are state that many beans share.
 */
package de.callalor.xmlpipe.configuration;

import de.callalor.api.AdapterGateway;
import de.callalor.api.websocket.ApiInboundEndpoint;
import de.callalor.api.websocket.ApiOutboundEndpoint;
import de.callalor.api.websocket.ApiWebSocketServer;
import de.callalor.api.websocket.MessageDigestFactory;
import de.callalor.api.websocket.SSLCertificateFactory;
import de.callalor.api.websocket.SpringEndpointFactory;
import de.callalor.api.websocket.messages.ChallengeResponseHandler;
import de.callalor.api.websocket.messages.ExecutorFactory;
import de.callalor.api.websocket.messages.OutboundMessageHandler;
import de.callalor.api.websocket.messages.OutboundMessageWorkerFactory;
import de.callalor.api.websocket.security.SignatureVerifier;
import de.callalor.xmlpipe.notification.CertificateExpirationNotificationService;
import de.callalor.xmlpipe.websocket.WebsocketClient;
import de.seldadex.activation.ActivationException;
import de.seldadex.activation.IActivationManager;
import de.seldadex.activation.IProductStateChecker;
import de.seldadex.activation.IRequestExtensionBuilder;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.common.security.PasswordCrypt;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.ActivationControlScheduler;
import de.seldadex.xmlpipe.activation.GracePeriodCalculator;
import de.seldadex.xmlpipe.activation.IActivationControl;
import de.seldadex.xmlpipe.activation.IActivationProvider;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.activation.NetworkCards;
import de.seldadex.xmlpipe.activation.ProductStateChecker;
import de.seldadex.xmlpipe.activation.RequestExtensionBuilder;
import de.seldadex.xmlpipe.activation.capability.AS4Capability;
import de.seldadex.xmlpipe.activation.capability.ASxCapability;
import de.seldadex.xmlpipe.activation.capability.EbXMLCapability;
import de.seldadex.xmlpipe.activation.capability.PlainCapability;
import de.seldadex.xmlpipe.adapter.AdapterLauncher;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.adapter.EventNotifier;
import de.seldadex.xmlpipe.adapter.GenericAdapter;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.adapter.IMessengerCommunication;
import de.seldadex.xmlpipe.adapter.IMessengerCommunicationFactory;
import de.seldadex.xmlpipe.adapter.MessengerCommunicationFactory;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateAdapter;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateBackendMessageGenerator;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateBackendMessageHandler;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateValidator;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4TestService;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4TestWorker;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.adapter.pingall.PingAllThread;
import de.seldadex.xmlpipe.adapter.test.TestAdapter;
import de.seldadex.xmlpipe.adapter.test.config.ITestAdapterConfiguration;
import de.seldadex.xmlpipe.adapter.test.config.TestAdapterConfiguration;
import de.seldadex.xmlpipe.admintool.INotificationEventsFactory;
import de.seldadex.xmlpipe.admintool.NotificationEventsFactory;
import de.seldadex.xmlpipe.admintool.RequestCertUtility;
import de.seldadex.xmlpipe.admintool.partner.update.IProfileUpdate;
import de.seldadex.xmlpipe.admintool.partner.update.ProfileUpdate;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.cluster.ClusterControl;
import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.ActivationKeystoreBean;
import de.seldadex.xmlpipe.config.AddOnInfoReader;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.EnvelopeConfig;
import de.seldadex.xmlpipe.config.Folders;
import de.seldadex.xmlpipe.config.IActivationKeystoreBean;
import de.seldadex.xmlpipe.config.IDistributionConfigFinder;
import de.seldadex.xmlpipe.config.IEnvelopeConfig;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.ISSLKeystoreBean;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.MessengerProperties;
import de.seldadex.xmlpipe.config.SSLKeystoreBean;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.config.ServerConfigBean;
import de.seldadex.xmlpipe.config.listener.ClientCertificateInstaller;
import de.seldadex.xmlpipe.config.listener.IClientCertificateInstaller;
import de.seldadex.xmlpipe.cp.DocumentTypeResolver;
import de.seldadex.xmlpipe.cp.IDocumentTypeResolver;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementFactory;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreementFactory;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.IPrivateAgreementFileFactory;
import de.seldadex.xmlpipe.cpa.PrivateAgreementFileFactory;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdate;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdateFactory;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdateUtility;
import de.seldadex.xmlpipe.cpa.update.IAgreementUpdateFactory;
import de.seldadex.xmlpipe.cpa.update.IAgreementUpdateUtility;
import de.seldadex.xmlpipe.cpa.validator.AgreementValidation;
import de.seldadex.xmlpipe.cpa.validator.IAgreementValidation;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.CppPartnerFactory;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.ICppPartnerFactory;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.PartnerCertificateManager;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.integration.IWebDavIntegration;
import de.seldadex.xmlpipe.integration.WebDavIntegration;
import de.seldadex.xmlpipe.jaxb.as4.ObjectFactory;
import de.seldadex.xmlpipe.listener.AS1Processor;
import de.seldadex.xmlpipe.listener.AS2Listener;
import de.seldadex.xmlpipe.listener.AS2Processor;
import de.seldadex.xmlpipe.listener.AS3Listener;
import de.seldadex.xmlpipe.listener.AS3Processor;
import de.seldadex.xmlpipe.listener.AS4ErrorProcessor;
import de.seldadex.xmlpipe.listener.AS4NamespaceContext;
import de.seldadex.xmlpipe.listener.AS4Processor;
import de.seldadex.xmlpipe.listener.AS4ProcessorHelper;
import de.seldadex.xmlpipe.listener.AS4SignalProcessor;
import de.seldadex.xmlpipe.listener.ASProcessorFactory;
import de.seldadex.xmlpipe.listener.EbXml2Processor;
import de.seldadex.xmlpipe.listener.ErrorNotificationService;
import de.seldadex.xmlpipe.listener.IAS4ErrorProcessor;
import de.seldadex.xmlpipe.listener.IAS4ProcessorHelper;
import de.seldadex.xmlpipe.listener.IAS4SignalProcessor;
import de.seldadex.xmlpipe.listener.IASProcessorFactory;
import de.seldadex.xmlpipe.listener.IErrorNotificationService;
import de.seldadex.xmlpipe.listener.IListenerManager;
import de.seldadex.xmlpipe.listener.IMailListener;
import de.seldadex.xmlpipe.listener.IPlainProcessorFactory;
import de.seldadex.xmlpipe.listener.ISoapProcessorFactory;
import de.seldadex.xmlpipe.listener.ListenerDispatcherServlet;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.listener.MailListener;
import de.seldadex.xmlpipe.listener.MsgFactory;
import de.seldadex.xmlpipe.listener.PlainListener;
import de.seldadex.xmlpipe.listener.PlainProcessor;
import de.seldadex.xmlpipe.listener.PlainProcessorFactory;
import de.seldadex.xmlpipe.listener.SoapListener;
import de.seldadex.xmlpipe.listener.SoapProcessorFactory;
import de.seldadex.xmlpipe.listener.ebxml2.BaseEbXml2Service;
import de.seldadex.xmlpipe.listener.ebxml2.EbXml2ServiceFactory;
import de.seldadex.xmlpipe.listener.ebxml2.IEbXml2ServiceFactory;
import de.seldadex.xmlpipe.listener.ebxml2.MessengerService;
import de.seldadex.xmlpipe.message.BackEndMessageConverter;
import de.seldadex.xmlpipe.message.IBackEndMessageConverter;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.message.Messages;
import de.seldadex.xmlpipe.message.PayloadDataExtractor;
import de.seldadex.xmlpipe.message.XmlExtractor;
import de.seldadex.xmlpipe.message.ZipXslTransformer;
import de.seldadex.xmlpipe.message.identification.EnvelopeRecognizer;
import de.seldadex.xmlpipe.message.identification.IEnvelopeRecognizer;
import de.seldadex.xmlpipe.message.signals.ISignalRegistry;
import de.seldadex.xmlpipe.message.signals.SignalRegistry;
import de.seldadex.xmlpipe.messagemonitor.BatchOperationThreadController;
import de.seldadex.xmlpipe.messagemonitor.IMessageMonitorConfiguration;
import de.seldadex.xmlpipe.messagemonitor.IMessageSearcherFactory;
import de.seldadex.xmlpipe.messagemonitor.MessageMonitorConfiguration;
import de.seldadex.xmlpipe.messagemonitor.MessageSearcherFactory;
import de.seldadex.xmlpipe.messenger.ArchiveCleanupThread;
import de.seldadex.xmlpipe.messenger.Archiver;
import de.seldadex.xmlpipe.messenger.AsyncResponseManager;
import de.seldadex.xmlpipe.messenger.CertificateUpdateThread;
import de.seldadex.xmlpipe.messenger.IArchiver;
import de.seldadex.xmlpipe.messenger.IAsyncResponseManager;
import de.seldadex.xmlpipe.messenger.ICertificateUpdateThread;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.IInboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IMaintenanceManager;
import de.seldadex.xmlpipe.messenger.IMessenger;
import de.seldadex.xmlpipe.messenger.IOutboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IPipelineFactory;
import de.seldadex.xmlpipe.messenger.IReceiveFromListener;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.IRemoteMaintenanceManager;
import de.seldadex.xmlpipe.messenger.ISendToArchiveOnly;
import de.seldadex.xmlpipe.messenger.ISendToListener;
import de.seldadex.xmlpipe.messenger.ISyncReplyThreadGenerator;
import de.seldadex.xmlpipe.messenger.IXpMessageDeserializer;
import de.seldadex.xmlpipe.messenger.IXpMessageSerializer;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.InboundDeliveryThreadFactory;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.OutboundMessageQueue;
import de.seldadex.xmlpipe.messenger.OutboundMessageQueueImpl;
import de.seldadex.xmlpipe.messenger.OutboundThreadExecutor;
import de.seldadex.xmlpipe.messenger.PipelineFactory;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.RemoteMaintenanceManager;
import de.seldadex.xmlpipe.messenger.SendToArchiveOnly;
import de.seldadex.xmlpipe.messenger.SendToListener;
import de.seldadex.xmlpipe.messenger.SyncReplyThreadGenerator;
import de.seldadex.xmlpipe.messenger.XpMessageSerializer;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.adapter.AdapterDispatcherServlet;
import de.seldadex.xmlpipe.messenger.adapter.AdapterServlet;
import de.seldadex.xmlpipe.messenger.adapter.DirectMessengerCommunication;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterServlet;
import de.seldadex.xmlpipe.messenger.adapter.IDirectMessengerCommunication;
import de.seldadex.xmlpipe.messenger.database.DBCleanupThread;
import de.seldadex.xmlpipe.messenger.database.DatabaseBean;
import de.seldadex.xmlpipe.messenger.database.DbConsistencyChecker;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.HSQLDbStartThread;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.IDatabaseBean;
import de.seldadex.xmlpipe.messenger.database.IDbConsistencyChecker;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ConversationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IAdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IConversationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ILogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.datachannel.ChannelManager;
import de.seldadex.xmlpipe.messenger.datachannel.IChannelManager;
import de.seldadex.xmlpipe.messenger.emailnotification.EMailNotification;
import de.seldadex.xmlpipe.messenger.emailnotification.EmailNotificationScheduler;
import de.seldadex.xmlpipe.messenger.emailnotification.IEMailNotification;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEmailNotification;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.CompressionFilter;
import de.seldadex.xmlpipe.messenger.filter.ContentRuleFilter;
import de.seldadex.xmlpipe.messenger.filter.CustomValidationFilter;
import de.seldadex.xmlpipe.messenger.filter.DecompressionFilter;
import de.seldadex.xmlpipe.messenger.filter.DecryptionFilter;
import de.seldadex.xmlpipe.messenger.filter.EncryptionFilter;
import de.seldadex.xmlpipe.messenger.filter.SignatureCreationFilter;
import de.seldadex.xmlpipe.messenger.filter.SignatureVerificationFilter;
import de.seldadex.xmlpipe.messenger.filter.ValidationFilter;
import de.seldadex.xmlpipe.messenger.filter.VirusCheckFilter;
import de.seldadex.xmlpipe.messenger.filter.XmlModificationFilter;
import de.seldadex.xmlpipe.messenger.filter.compress.DeflateCompressor;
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
import de.seldadex.xmlpipe.messenger.filter.eda.XMLSecInboundFilter;
import de.seldadex.xmlpipe.messenger.filter.eda.XMLSecOutboundFilter;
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
import de.seldadex.xmlpipe.messenger.migration.ConfigMigrationService;
import de.seldadex.xmlpipe.messenger.migration.IConfigMigrationService;
import de.seldadex.xmlpipe.messenger.packaging.AS1;
import de.seldadex.xmlpipe.messenger.packaging.AS2;
import de.seldadex.xmlpipe.messenger.packaging.AS3;
import de.seldadex.xmlpipe.messenger.packaging.AS4;
import de.seldadex.xmlpipe.messenger.packaging.AS4CertificateUpdateUtility;
import de.seldadex.xmlpipe.messenger.packaging.AS4PingMessageConverter;
import de.seldadex.xmlpipe.messenger.packaging.AS4ReceiptGenerator;
import de.seldadex.xmlpipe.messenger.packaging.AS4ToSOAPConverter;
import de.seldadex.xmlpipe.messenger.packaging.AS4UIOptions;
import de.seldadex.xmlpipe.messenger.packaging.EbXml20;
import de.seldadex.xmlpipe.messenger.packaging.EbXml20UIOptions;
import de.seldadex.xmlpipe.messenger.packaging.IAS4ToSOAPConverter;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.messenger.packaging.JAXBToSOAPConverter;
import de.seldadex.xmlpipe.messenger.packaging.PackagingManager;
import de.seldadex.xmlpipe.messenger.packaging.Plain;
import de.seldadex.xmlpipe.messenger.packaging.SoapToOutboundQueueConverter;
import de.seldadex.xmlpipe.messenger.service.AdapterService;
import de.seldadex.xmlpipe.messenger.service.FileService;
import de.seldadex.xmlpipe.messenger.service.IAdapterService;
import de.seldadex.xmlpipe.messenger.service.IFileService;
import de.seldadex.xmlpipe.messenger.transport.ISmtpSenderFactory;
import de.seldadex.xmlpipe.messenger.transport.ITransportProviderFactory;
import de.seldadex.xmlpipe.messenger.transport.SmtpSenderFactory;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;
import de.seldadex.xmlpipe.messenger.util.IInboundDeliveryThreadFactory;
import de.seldadex.xmlpipe.messenger.util.XmlEncryptionUtil;
import de.seldadex.xmlpipe.messenger.util.XmlSignatureUtil;
import de.seldadex.xmlpipe.registry.IProfileUpdateThread;
import de.seldadex.xmlpipe.registry.IRegistryProfileCleanUp;
import de.seldadex.xmlpipe.registry.IRegistryProfileUpdater;
import de.seldadex.xmlpipe.registry.ProfileUpdateThread;
import de.seldadex.xmlpipe.registry.RegistryProfileCleanUp;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;
import de.seldadex.xmlpipe.registry.client.RegistryHttpClient;
import de.seldadex.xmlpipe.security.Certificate;
import de.seldadex.xmlpipe.security.CertificateExpireChecker;
import de.seldadex.xmlpipe.security.CertificateProvider;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoManager;
import de.seldadex.xmlpipe.security.IAuthenticator;
import de.seldadex.xmlpipe.security.ICertificateExpireChecker;
import de.seldadex.xmlpipe.security.ICertificateProvider;
import de.seldadex.xmlpipe.security.ICryptoManager;
import de.seldadex.xmlpipe.security.IWSSecurity;
import de.seldadex.xmlpipe.security.CallalorAuthenticator;
import de.seldadex.xmlpipe.security.XpCryptoDecryption;
import de.seldadex.xmlpipe.security.XpCryptoSigned;
import de.seldadex.xmlpipe.security.XpWSSecurity;
import de.seldadex.xmlpipe.security.acegi.CallalorPasswordEncoder;
import de.seldadex.xmlpipe.security.acegi.CallalorUserDetailsServiceImpl;
import de.seldadex.xmlpipe.security.certificate.CertificateChooser;
import de.seldadex.xmlpipe.security.smime.SMIMECompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEDecompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEDecrypter;
import de.seldadex.xmlpipe.security.smime.SMIMEEncrypter;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;
import de.seldadex.xmlpipe.security.smime.SMIMEVerifier;
import de.seldadex.xmlpipe.server.ILoggingSystem;
import de.seldadex.xmlpipe.server.LoggingSystem;
import de.seldadex.xmlpipe.server.Server;
import de.seldadex.xmlpipe.uiconfig.IUIConfig;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.IUIOptionFinder;
import de.seldadex.xmlpipe.uioption.UIOptionFinder;
import de.seldadex.xmlpipe.updater.IPatchDownloadThread;
import de.seldadex.xmlpipe.updater.PatchDownloadThread;
import de.seldadex.xmlpipe.velocity.VelocityEngineFactoryBean;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.NoSuchPaddingException;
import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.apache.velocity.app.VelocityEngine;
import org.apache.wss4j.common.crypto.Crypto;
import org.modelmapper.ModelMapper;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;
import org.springframework.security.crypto.password.PasswordEncoder;

@Configuration
public class RootApplicationContext {

    /**
     * One IPasswordCrypt instance is built from a fixed string literal and shared. The server
     * config, messenger config, agreements, partners, packaging prototypes, activation manager and
     * migration service all receive this same object. The constructor declares several JCE
     * exceptions. If the runtime lacks a required algorithm, padding scheme or provider, the
     * exception aborts this bean and every bean that needs it, so the context fails at startup
     * rather than at first use.
     */
    @Bean
    public IPasswordCrypt passwordCrypt() throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, NoSuchProviderException, UnsupportedEncodingException {
        return new PasswordCrypt("IpIndependent");
    }

    @Bean
    public IServerConfigBean serverConfigBean(IPasswordCrypt passwordCrypt, ApplicationEventPublisher applicationEventPublisher){
        return new ServerConfigBean(passwordCrypt, applicationEventPublisher);
    }

    /**
     * Built only from the server config. Schemata, envelope and UI config, messenger properties,
     * the distribution config finder, profiles, the XSL transformer, the XML validator, the test
     * adapter and the Velocity factory all receive this one instance.
     */
    @Bean
    public ConfigResourceService configResourceService(IServerConfigBean serverConfigBean){
        return new ConfigResourceService(serverConfigBean);
    }

    @Bean
    @DependsOn({"loggingSystem"})
    public ISSLKeystoreBean sslKeystoreBean(IServerConfigBean serverConfigBean){
        return new SSLKeystoreBean(serverConfigBean);
    }

    /**
     * Receives the whole ApplicationContext instead of concrete listener beans, so the listeners
     * are not constructor dependencies of it. An ActivationException thrown by its constructor
     * stops context startup.
     */
    @Bean
    public ListenerManager listenerManager(ApplicationContext applicationContext) throws ActivationException {
        return new ListenerManager(applicationContext);
    }

    /**
     * The four listeners share the activation control, activation provider, maintenance manager,
     * reference date task and messenger properties singletons. Activation or maintenance state
     * changed through any of these is therefore the state every listener holds. This one
     * additionally gets the SOAP processor factory, folders and MsgFactory.
     */
    @Bean
    public SoapListener soapListener(IActivationControl activationControl,
                                     IActivationProvider activationProvider,
                                     IMaintenanceManager maintenanceManager,
                                     IReferenceDateTask referenceDateTask,
                                     IMessengerProperties messengerProperties,
                                     ISoapProcessorFactory soapProcessorFactory,
                                     IFolders folders,
                                     MsgFactory msgFactory){
        return new SoapListener(activationControl,
                activationProvider,
                maintenanceManager,
                referenceDateTask,
                messengerProperties,
                soapProcessorFactory,
                folders,
                msgFactory);
    }

    /**
     * Like the other processor factories, it is given the ApplicationContext. This lets it ask the
     * container for the prototype processor beans declared further down, and each such request
     * creates a new instance.
     */
    @Bean
    public ISoapProcessorFactory soapProcessorFactory(IMessengerProperties messengerProperties, ApplicationContext applicationContext){
        return new SoapProcessorFactory(messengerProperties, applicationContext);
    }

    /**
     * Besides the common listener collaborators, it takes the archiver, messenger log, message
     * DAO, messenger config and AS2 object factory. Three beans implement IOutboundMessageQueue
     * and none is marked primary. Spring can only pick the combined queue here because the
     * parameter name outboundMessageQueue matches that bean's name.
     */
    @Bean
    public AS2Listener as2Listener(IActivationControl activationControl,
                                   IActivationProvider activationProvider,
                                   IMaintenanceManager maintenanceManager,
                                   IReferenceDateTask referenceDateTask,
                                   IMessengerProperties messengerProperties,
                                   IASProcessorFactory asProcessorFactory,
                                   IArchiver archiver,
                                   IMessengerLog messengerLog,
                                   IMessageDAO messageDAO,
                                   IOutboundMessageQueue outboundMessageQueue,
                                   IFolders folders,
                                   IMessengerConfig messengerConfig,
                                   AS2ObjectFactory as2ObjectFactory){
        return new AS2Listener(activationControl,
                activationProvider,
                maintenanceManager,
                referenceDateTask,
                messengerProperties,
                asProcessorFactory,
                archiver,
                messengerLog,
                messageDAO,
                outboundMessageQueue,
                folders,
                messengerConfig,
                as2ObjectFactory);
    }

    /**
     * Lighter than the AS2 listener: beyond the common collaborators, it only takes the AS
     * processor factory, the combined outbound queue (resolved by parameter name, as above) and
     * folders.
     */
    @Bean
    public AS3Listener as3Listener(IActivationControl activationControl,
                                   IActivationProvider activationProvider,
                                   IMaintenanceManager maintenanceManager,
                                   IReferenceDateTask referenceDateTask,
                                   IMessengerProperties messengerProperties,
                                   IASProcessorFactory asProcessorFactory,
                                   IOutboundMessageQueue outboundMessageQueue,
                                   IFolders folders){
        return new AS3Listener(activationControl,
                activationProvider,
                maintenanceManager,
                referenceDateTask,
                messengerProperties,
                asProcessorFactory,
                outboundMessageQueue,
                folders);
    }

    /**
     * Unlike the AS listeners, it gets agreements and profiles directly. It also gets the plain
     * processor factory, whose ApplicationContext parameter gives access to the prototype
     * PlainProcessor bean.
     */
    @Bean
    public PlainListener plainListener(IActivationControl activationControl,
                                       IActivationProvider activationProvider,
                                       IMaintenanceManager maintenanceManager,
                                       IReferenceDateTask referenceDateTask,
                                       IMessengerProperties messengerProperties,
                                       IAgreements agreements,
                                       IProfiles profiles,
                                       IPlainProcessorFactory plainProcessorFactory){
        return new PlainListener(activationControl,
                activationProvider,
                maintenanceManager,
                referenceDateTask,
                messengerProperties,
                agreements,
                profiles,
                plainProcessorFactory);
    }

    /**
     * Collects the network entry points: the listener dispatcher servlet, the adapter dispatcher
     * servlet, the adapter launcher and the API WebSocket server, plus the SSL keystore and
     * listener manager. Because all of these are constructor parameters, Spring builds them and
     * everything they depend on before the Server object exists.
     */
    @Bean
    public Server server(IServerConfigBean config,
                                     ISSLKeystoreBean sslKeystoreBean,
                                     IListenerManager listenerManager,
                                     IMessengerProperties messengerProperties,
                                     ListenerDispatcherServlet listenerDispatcherServlet,
                                     AdapterDispatcherServlet adapterDispatcherServlet,
                                     AdapterLauncher adapterLauncher,
                                     ApiWebSocketServer apiWebSocketServer,
                                     ApplicationContext applicationContext){
        return new Server(config,
                sslKeystoreBean,
                listenerManager,
                messengerProperties,
                listenerDispatcherServlet,
                adapterDispatcherServlet,
                adapterLauncher,
                apiWebSocketServer,
                applicationContext);
    }

    /**
     * Built from the server config and the shared Certificate holder, after loggingSystem. The
     * constructor may throw any checked exception, and a failure stops the context. The channel
     * manager, transport factory, registry HTTP client, cluster control, activation manager,
     * migration service, partners and packaging prototypes all receive this instance.
     */
    @Bean
    @DependsOn({"loggingSystem"})
    public IKeystoreBean keystoreBean(IServerConfigBean serverConfig, Certificate certificate) throws Exception {
        return new KeystoreBean(serverConfig, certificate);
    }

    /**
     * Follows the same construction pattern as keystoreBean but is a separate instance with its
     * own ordering after loggingSystem. In this class, only the activation manager takes it.
     */
    @Bean
    @DependsOn({"loggingSystem"})
    public IActivationKeystoreBean activationKeystoreBean(IServerConfigBean serverConfig, Certificate certificate) throws Exception {
        return new ActivationKeystoreBean(serverConfig, certificate);
    }

    @Bean
    public ILoggingSystem loggingSystem(IServerConfigBean serverConfig) throws IOException {
       return new LoggingSystem(serverConfig);
    }

    /**
     * Combines adapter access, agreements, the keystore and messenger config. The adapter info DAO
     * and direct messenger communication receive this single channel manager.
     */
    @Bean
    public IChannelManager channelManager(IAdapterAccessFactory adapterAccessFactory,
                                          IAgreements agreements,
                                          IKeystoreBean keystoreBean,
                                          IMessengerConfig messengerConfig){
        return new ChannelManager(adapterAccessFactory, agreements, keystoreBean, messengerConfig);
    }

    /**
     * A fixed pool with one thread, so tasks submitted here run one after another in submission
     * order. applicationEventExecutorService is also an ExecutorService, so any unqualified
     * ExecutorService parameter must match one of the two bean names. Spring's inferred destroy
     * method shuts the pool down when the context closes.
     */
    @Bean
    public ExecutorService taskExecutor() {
        return Executors.newFixedThreadPool(1);
    }

    /**
     * Holds the ApplicationContext. The agreement bean below is a prototype, so every request to
     * the context for it yields a new Agreement wired with the shared singleton collaborators.
     */
    @Bean
    public IAgreementFactory agreementFactory(ApplicationContext applicationContext) {
        return new AgreementFactory(applicationContext);
    }

    /**
     * Prototype scope: each request creates a new Agreement, while all thirteen collaborators are
     * shared singletons. Requesting one also builds the lazy envelopeRecognizer and envelopeConfig
     * if they do not exist yet. The Agreement receives IAgreements, the collection bean, as one of
     * its inputs.
     */
    @Bean
    @Scope(value = "prototype")
    public IAgreement agreement(IPackagingManager packagingManager,
                                       IAgreements agreements,
                                       IProfiles profiles,
                                       IPasswordCrypt passwordCrypt,
                                       IEnvelopeRecognizer envelopeRecognizer,
                                       IAgreementValidation agreementValidation,
                                       IDocumentTypeResolver documentTypeResolver,
                                       IReferenceDateTask referenceDateTask,
                                       CertificateUtility certificateUtility,
                                       Certificate certificateInfo,
                                       CertificateChooser certificateChooser,
                                       PartnerCertificateManager partnerCertificateManager,
                                       IPrivateAgreementFileFactory privateAgreementFileFactory){
        return new Agreement(packagingManager,
                agreements,
                profiles,
                passwordCrypt,
                envelopeRecognizer,
                agreementValidation,
                documentTypeResolver,
                referenceDateTask,
                certificateUtility,
                certificateInfo,
                certificateChooser,
                partnerCertificateManager,
                privateAgreementFileFactory);
    }

    /**
     * Receives the ApplicationContext. The packaging classes are registered further down as
     * prototypes under the exact names AS1, AS2, AS3, AS4, Plain and EbXml20.
     */
    @Bean
    public IPackagingManager packagingManager(ApplicationContext applicationContext) {
        return new PackagingManager(applicationContext);
    }

    /**
     * Combines the certificate helpers with the partner registry client, the registry profile
     * updater and the reference date task. Every Agreement and every XML security outbound filter
     * receives this one singleton.
     */
    @Bean
    public PartnerCertificateManager partnerCertificateManager(CertificateUtility certificateUtility,
                                                               Certificate certificateInfo,
                                                               CertificateChooser certificateChooser,
                                                               PartnerRegistryClient registryClient,
                                                               IRegistryProfileUpdater registryProfileUpdater,
                                                               IReferenceDateTask referenceDateTask){
      return new PartnerCertificateManager(
              certificateUtility,
              certificateInfo,
              certificateChooser,
              registryClient,
              registryProfileUpdater,
              referenceDateTask);
    }

    /**
     * Picks among certificates using the shared Certificate holder and certificate utility. The
     * same instance goes to every Agreement and to the partner certificate manager.
     */
    @Bean
    public CertificateChooser certificateChooser(Certificate certificateInfo,
                                                 CertificateUtility certificateUtility){
        return new CertificateChooser(certificateInfo, certificateUtility);
    }

    /**
     * Built in two steps. The constructor takes only the server config and the event publisher,
     * then seven setters supply the remaining collaborators. Spring hands the object to other
     * beans only after this method returns, so consumers never see it half filled. A collaborator
     * added to the parameter list has no effect until it is passed to a setter here. An
     * AgreementException thrown along the way aborts startup.
     */
    @Bean
    public IAgreements agreements(
            IServerConfigBean serverConfig,
            IAgreementUpdateFactory agreementUpdateFactory,
            IAgreementFactory agreementFactory,
            IProfiles profiles,
            IMessengerConfig messengerConfig,
            ISchemataConfig schemataConfig,
            IConfigMigrationService configMigrationService,
            IEventLogDAO eventLogDAO,
            ApplicationEventPublisher applicationEventPublisher) throws AgreementException {
        Agreements agreements;
        agreements = new Agreements(serverConfig, applicationEventPublisher);
        agreements.setAgreementUpdateFactory(agreementUpdateFactory);
        agreements.setAgreementFactory(agreementFactory);
        agreements.setProfiles(profiles);
        agreements.setMessengerConfig(messengerConfig);
        agreements.setSchemataConfig(schemataConfig);
        agreements.setConfigMigrationService(configMigrationService);
        agreements.setEventLogDAO(eventLogDAO);
        return agreements;
    }

    /**
     * Shares the agreements collection and the event log DAO. The certificate expire checker and
     * every Agreement receive this one validator.
     */
    @Bean
    public IAgreementValidation agreementValidation(IAgreements agreements, IEventLogDAO eventLogDAO){
        return new AgreementValidation(agreements, eventLogDAO);
    }

    /**
     * Gives the update utility and the agreements collection a way to obtain new prototype
     * AgreementUpdate objects from the container.
     */
    @Bean
    public IAgreementUpdateFactory agreementUpdateFactory(ApplicationContext applicationContext) {
        return new AgreementUpdateFactory(applicationContext);
    }

    /**
     * Prototype. The constructor call uses a different order from the parameter list: pipeline
     * factory before packaging manager, profiles before the event log DAO, and messenger config
     * before schemata config. Follow the constructor's order, not the parameter order, when adding
     * or moving arguments.
     */
    @Bean
    @Scope(value = "prototype")
    public AgreementUpdate agreementUpdate(IPackagingManager packagingManager,
                                           IPipelineFactory pipelineFactory,
                                           IAgreementUpdateUtility agreementUpdateUtility,
                                           IUIConfig uiConfig,
                                           IEventLogDAO eventLogDao,
                                           IProfiles profiles,
                                           ISchemataConfig schemataConfig,
                                           IMessengerConfig messengerConfig) {
        return new AgreementUpdate(
                pipelineFactory,
                packagingManager,
                agreementUpdateUtility,
                uiConfig,
                profiles,
                eventLogDao,
                messengerConfig,
                schemataConfig);
    }

    /**
     * The factory goes first and the agreements collection second in the constructor, the reverse
     * of the parameter order. Partners receive this utility, and so does the registry profile
     * updater.
     */
    @Bean
    public IAgreementUpdateUtility agreementUpdateUtility(IAgreements agreements,
                                                          IAgreementUpdateFactory agreementUpdateFactory,
                                                          IMessengerConfig messengerConfig) {
        return new AgreementUpdateUtility(agreementUpdateFactory, agreements, messengerConfig);
    }

    /**
     * Bundles the inbound queue, message store, message and file-reference DAOs, folders and file
     * service for adapter-side operations.
     */
    @Bean
    public IAdapterService adapterService(IInboundMessageQueue inboundMessageQueue,
                                          IMessages messages,
                                          IMessageDAO messageDAO,
                                          IFileRefDAO fileRefDAO,
                                          IFolders folders,
                                          IFileService fileService) {
        // The file service passed here is the singleton built just below from the same IMessages
        // bean.
        return new AdapterService(
                inboundMessageQueue,
                messages,
                messageDAO,
                fileRefDAO,
                folders,
                fileService);
    }

    @Bean
    public IFileService fileService(IMessages messages) {
        return new FileService(messages);
    }

    /**
     * Holds the ApplicationContext. Each request for the prototype cppPartner bean yields a new
     * partner object, while its many collaborators are shared singletons.
     */
    @Bean
    public ICppPartnerFactory cppPartnerFactory(ApplicationContext applicationContext) {
        return new CppPartnerFactory(applicationContext);
    }

    /**
     * Prototype built like agreements: a no-argument constructor, then sixteen setters. The
     * migration service parameter goes to setConfigMigrationService. Requesting a partner also
     * builds the lazy uiConfig if it is missing.
     */
    @Bean
    @Scope(value = "prototype")
    public ICppPartner cppPartner(
            IServerConfigBean serverConfigBean,
            IProfiles profiles,
            IPasswordCrypt passwordCrypt,
            IUIConfig uiConfig,
            IPipelineFactory pipelineFactory,
            IPackagingManager packagingManager,
            IAgreementUpdateUtility agreementUpdateUtility,
            IKeystoreBean keystoreBean,
            ISchemataConfig schemataConfig,
            IRemoteMaintenanceManager remoteMaintenanceManager,
            IReferenceDateTask referenceDateTask,
            IProfileUpdate profileUpdate,
            IDocumentTypeResolver documentTypeResolver,
            IDistributionConfigFinder distributionConfigFinder,
            CertificateUtility certificateUtility,
            IConfigMigrationService configResourceService){

        // Anything not passed to a setter below stays at whatever the no-argument constructor
        // leaves, so every new collaborator needs its own setter call.
        CppPartner cppPartner;
        cppPartner = new CppPartner();
        cppPartner.setServerConfig(serverConfigBean);
        cppPartner.setProfiles(profiles);
        cppPartner.setPasswordCrypt(passwordCrypt);
        cppPartner.setUiConfig(uiConfig);
        cppPartner.setPipelineFactory(pipelineFactory);
        cppPartner.setPackagingManager(packagingManager);
        cppPartner.setAgreementUpdateUtility(agreementUpdateUtility);
        cppPartner.setKeystoreBean(keystoreBean);
        cppPartner.setSchemataConfig(schemataConfig);
        cppPartner.setRemoteMaintenanceManager(remoteMaintenanceManager);
        cppPartner.setReferenceDateTask(referenceDateTask);
        cppPartner.setProfileUpdate(profileUpdate);
        cppPartner.setDocumentTypeResolver(documentTypeResolver);
        cppPartner.setDistributionConfigFinder(distributionConfigFinder);
        cppPartner.setCertificateUtility(certificateUtility);
        cppPartner.setConfigMigrationService(configResourceService);

        return cppPartner;
    }

    /**
     * The constructor takes the two DAOs first, then the distribution config finder and the
     * ApplicationContext. This differs from the parameter order.
     */
    @Bean
    public IPipelineFactory pipelineFactory(IDistributionConfigFinder distributionConfigFinder,
                                            IFileRefDAO fileRefDAO,
                                            IMessageDAO messageDAO,
                                            ApplicationContext applicationContext) {
        return new PipelineFactory(fileRefDAO, messageDAO, distributionConfigFinder, applicationContext);
    }

    /**
     * One of the widest singletons. It takes the keystore, the partner factory, the profile
     * updater, WebDAV integration, the registry client and the distribution config finder.
     * Agreements, listeners, processors, filters, the activation checks and the notification
     * services in turn receive it. Any ProfileStoreAccessException thrown while constructing it
     * stops the whole context from starting.
     */
    @Bean
    public IProfiles profiles(IServerConfigBean serverConfig,

                              ConfigResourceService configResourceService,
                              IKeystoreBean keystore,
                              ICppPartnerFactory cppPartnerFactory,
                              IProfileUpdate profileUpdater,
                              IEventLogDAO eventLogDAO,
                              IMessengerConfig messengerConfig,
                              IActivationProvider activationProvider,
                              IWebDavIntegration webDavIntegration,
                              PartnerRegistryClient registryClient,
                              IDistributionConfigFinder distributionConfigFinder,
                              TempFileCreator tempFileCreator,
                              ApplicationEventPublisher applicationEventPublisher) throws ProfileStoreAccessException {
        return new Profiles(serverConfig,
                configResourceService,
                keystore,
                cppPartnerFactory,
                profileUpdater,
                eventLogDAO,
                messengerConfig,
                activationProvider,
                webDavIntegration,
                registryClient,
                distributionConfigFinder,
                tempFileCreator,
                applicationEventPublisher
        );
    }

    /**
     * Holds only the event log DAO. Profiles and every partner prototype share this one updater.
     */
    @Bean
    public IProfileUpdate profileUpdate(IEventLogDAO eventLogDAO){
        return new ProfileUpdate(eventLogDAO);
    }

    @Bean
    @DependsOn({"serverConfigBean"})
    @Lazy
    public ISchemataConfig schemataConfig(ConfigResourceService configResourceService){
        return new SchemataConfig(configResourceService);
    }

    /**
     * Lazy, and reached through envelopeRecognizer. payloadDataExtractor is an eager singleton
     * that takes the recognizer, so both are still built at startup. An IOException from this
     * constructor aborts that chain.
     */
    @Bean
    @DependsOn({"serverConfigBean"})
    @Lazy
    public IEnvelopeConfig envelopeConfig(ConfigResourceService configResourceService) throws IOException {
        return new EnvelopeConfig(configResourceService);
    }

    @Bean
    @DependsOn({"serverConfigBean"})
    @Lazy
    public IEnvelopeRecognizer envelopeRecognizer(IEnvelopeConfig envelopeConfig){
        return new EnvelopeRecognizer(envelopeConfig);
    }

    /**
     * Reads a fixed resource name through ConfigResourceService. Filters, partners and
     * AgreementUpdate are prototypes, but the eager ebXml20UIOptions and as4UIOptions singletons
     * take it, so the lazy flag does not delay it past startup.
     */
    @Bean
    @DependsOn({"serverConfigBean"})
    @Lazy
    public IUIConfig uiConfig(ConfigResourceService configResourceService) throws IOException {
        return new UIConfig("uiconfig.xml", configResourceService);
    }

    /**
     * Built from the messenger properties as well as the server config, and used by nearly every
     * runtime component. A JAXBException from its constructor stops startup.
     */
    @Bean
    public IMessengerConfig messengerConfig(IServerConfigBean serverConfigBean,
                                            IPasswordCrypt passwordCrypt,
                                            IMessengerProperties messengerProperties,
                                            ApplicationEventPublisher applicationEventPublisher) throws JAXBException {
        return new MessengerConfig(serverConfigBean, passwordCrypt, messengerProperties, applicationEventPublisher);
    }

    /**
     * Reads its values through ConfigResourceService. Listeners, queues, threads, converters and
     * the API outbound worker factory receive this instance.
     */
    @Bean
    public IMessengerProperties messengerProperties(ConfigResourceService configResourceService) {
        return new MessengerProperties(configResourceService);
    }

    @Bean
    public AddOnInfoReader addOnInfoReader(){
        return new AddOnInfoReader();
    }

    /**
     * Combines the server config, the add-on info reader and config resources. The pipeline
     * factory, profiles, WebDAV integration, session factory, partners and ebXML service factory
     * all receive it.
     */
    @Bean
    public IDistributionConfigFinder distributionConfigFinder(IServerConfigBean serverConfigBean,
                                                              AddOnInfoReader addOnInfoReader,
                                                              ConfigResourceService configResourceService){
        return new DistributionConfigFinder(serverConfigBean, addOnInfoReader, configResourceService);
    }

    /**
     * Uses the registry client and temp file creator. Profiles, the registry profile updater and
     * the profile clean-up receive this same integration object.
     */
    @Bean
    public IWebDavIntegration webDavIntegration(IDistributionConfigFinder distributionConfigFinder,
                                                PartnerRegistryClient registryClient,
                                                IMessengerProperties messengerProperties,
                                                TempFileCreator tempFileCreator){
        return new WebDavIntegration(distributionConfigFinder, registryClient, messengerProperties, tempFileCreator);
    }

    /**
     * Shared by the patch download thread and the transport provider factory, so both authenticate
     * outbound connections with the same instance.
     */
    @Bean
    public IAuthenticator authenticator(){
        return new CallalorAuthenticator();
    }

    /**
     * Lazy, and no eager bean in this class takes it, so it is created only on first request. A
     * JAXBException or FileNotFoundException then surfaces at that request instead of at startup.
     */
    @Bean
    @Lazy
    public IMessageMonitorConfiguration messageMonitorConfiguration(IServerConfigBean serverConfigBean
    ) throws JAXBException, FileNotFoundException {
        return new MessageMonitorConfiguration(serverConfigBean);
    }

    /**
     * The three AS object factories have identical inputs: ID generator, reference date task,
     * certificate utility and the S/MIME signer. All three go into every packaging prototype, and
     * each AS processor gets its matching one.
     */
    @Bean
    public AS1ObjectFactory as1ObjectFactory(IIdGenerator idGenerator,
                                             IReferenceDateTask referenceDateTask,
                                             CertificateUtility certificateUtility,
                                             SMIMESigner smimeSigner){
        return new AS1ObjectFactory(
                idGenerator,
                referenceDateTask,
                certificateUtility,
                smimeSigner
        );
    }

    /**
     * Same inputs as the AS1 factory. The AS2 listener and the AS2 processor also take this
     * instance directly.
     */
    @Bean
    public AS2ObjectFactory as2ObjectFactory(IIdGenerator idGenerator,
                                             IReferenceDateTask referenceDateTask,
                                             CertificateUtility certificateUtility,
                                             SMIMESigner smimeSigner){
        return new AS2ObjectFactory(
                idGenerator,
                referenceDateTask,
                certificateUtility,
                smimeSigner
        );
    }

    /**
     * Same inputs as the other two AS object factories. The AS3 processor receives this one.
     */
    @Bean
    public AS3ObjectFactory as3ObjectFactory(IIdGenerator idGenerator,
                                             IReferenceDateTask referenceDateTask,
                                             CertificateUtility certificateUtility,
                                             SMIMESigner smimeSigner){
        return new AS3ObjectFactory(
                idGenerator,
                referenceDateTask,
                certificateUtility,
                smimeSigner
        );
    }

    @Bean
    public IDatabaseBean databaseBean(IHibernateSessionFactory hibernateSessionFactory,
                                      IInboundMessageQueue inboundMessageQueue,
                                      IOutboundMessageQueue outboundMessageQueue,
                                      IMessageDAO messageDAO,
                                      ILogMessageDAO logMessageDAO,
                                      IAdapterInfoDAO adapterInfoDAO,
                                      IDbConsistencyChecker dbConsistencyChecker,
                                      IMessengerLog messengerLog,
                                      ApplicationEventPublisher applicationEventPublisher){
        return new DatabaseBean(
                applicationEventPublisher,
                hibernateSessionFactory,
                inboundMessageQueue,
                outboundMessageQueue,
                messageDAO,
                logMessageDAO,
                adapterInfoDAO,
                dbConsistencyChecker,
                messengerLog
        );
    }

    @Bean
    @DependsOn({"databaseBean"})
    public IMessenger messenger(IMessengerConfig messengerConfig,
                                IActivationControl activationControl,
                                IMessengerProperties messengerProperties,
                                IEventLogDAO eventLogDAO,
                                ApplicationEventPublisher applicationEventPublisher){
        return new Messenger(
                messengerConfig,
                applicationEventPublisher,
                activationControl,
                eventLogDAO,
                messengerProperties

        );
    }

    /**
     * Built from the reference date task and messenger config. Listeners, queues, processors,
     * packaging beans and converters all draw IDs from this one generator.
     */
    @Bean
    public IIdGenerator idGenerator(IReferenceDateTask referenceDateTask, IMessengerConfig messengerConfig){
        return new IdGenerator(referenceDateTask, messengerConfig);
    }

    /**
     * Built from the server and messenger config. Nearly every DAO, queue, processor and message
     * handler receives this folder layout.
     */
    @Bean
    public IFolders folders(IServerConfigBean serverConfig, IMessengerConfig messengerConfig){
        return new Folders(serverConfig, messengerConfig);
    }

    /**
     * The constructor order differs from the parameters: the publisher goes second. The registry
     * profile updater receives this checker.
     */
    @Bean
    public ICertificateExpireChecker certificateExpireChecker(
            IProfiles profiles,
            IReferenceDateTask referenceDateTask,
            IEventLogDAO eventLogDAO,
            IAgreementValidation agreementValidation,
            ApplicationEventPublisher applicationEventPublisher){
        return new CertificateExpireChecker(profiles, applicationEventPublisher, referenceDateTask, eventLogDAO, agreementValidation);
    }

    /**
     * Runs against profiles and messenger config, and reports through the event publisher.
     */
    @Bean
    public ICertificateUpdateThread certificateUpdateThread(
            IMessengerConfig messengerConfig,
            IProfiles profiles,
            ApplicationEventPublisher applicationEventPublisher){
        return new CertificateUpdateThread(messengerConfig, profiles, applicationEventPublisher);
    }

    /**
     * A singleton thread object. The same instance is also handed to the adapter launcher.
     */
    @Bean
    public PingAllThread pingAllThread(
            IServerConfigBean serverConfig,
            IMessengerConfig messengerConfig,
            IReferenceDateTask referenceDateTask,
            IAgreements agreements){
        return new PingAllThread(serverConfig, messengerConfig, referenceDateTask, agreements);
    }

    /**
     * Two ExecutorService beans exist. The parameter name applicationEventExecutorService is what
     * selects the single-thread executor rather than taskExecutor.
     */
    @Bean
    public IClientCertificateInstaller clientCertificateInstaller(IProfiles profiles,
                                                                  IEventLogDAO eventLogDAO,
                                                                  ListenerConfig listenerConfig,
                                                                  IMessengerConfig messengerConfig,
                                                                  ExecutorService applicationEventExecutorService){
        return new ClientCertificateInstaller(profiles,
                eventLogDAO,
                listenerConfig,
                messengerConfig,
                applicationEventExecutorService);
    }

    /**
     * Tasks run one at a time in submission order. If the worker thread dies from an exception,
     * the executor starts a new one for later tasks. Spring's inferred destroy method shuts it
     * down when the context closes.
     */
    @Bean
    public ExecutorService applicationEventExecutorService(){
        return Executors.newSingleThreadExecutor();
    }

    /**
     * The widest listener, with 22 collaborators, including the ASx and ebXML capability beans and
     * the shared registrationMutex instance. The constructor takes them in exactly the parameter
     * order.
     */
    @Bean
    public IMailListener mailListener(IMessengerConfig messengerConfig, IServerConfigBean serverConfig,
                                      IActivationManager activationManager, IASProcessorFactory asProcessorFactory,
                                      IClusterControl clusterControl, IReferenceDateTask referenceDateTask,
                                      IReceiveFromListener receiveFromListener, IListenerManager listenerManager,
                                      ITransportProviderFactory transportProviderFactory, IMessageDAO messageDAO,
                                      IMessengerLog messengerLog, IFileRefDAO fileRefDAO, IMDNDataDAO mdnDataDAO,
                                      ISmtpSenderFactory smtpSenderFactory, IFolders folders, IIdGenerator idGenerator,
                                      IMaintenanceManager maintenanceManager, IActivationControl activationControl,
                                      ASxCapability aSxCapability, EbXMLCapability ebXMLCapability,
                                      de.seldadex.xmlpipe.jaxb.as4.Object registrationMutex,
                                      ApplicationEventPublisher applicationEventPublisher) {
        return new MailListener(messengerConfig, serverConfig, activationManager, asProcessorFactory, clusterControl,
                referenceDateTask, receiveFromListener, listenerManager, transportProviderFactory, messageDAO,
                messengerLog, fileRefDAO, mdnDataDAO, smtpSenderFactory, folders, idGenerator, maintenanceManager,
                activationControl, aSxCapability, ebXMLCapability, registrationMutex, applicationEventPublisher);
    }

    /**
     * The type is written fully qualified because a plain Object would mean java.lang.Object.
     * Being a singleton, the same instance goes to mailListener, messageDAO and the ebXML, AS4,
     * AS1, AS2, AS3 and plain processors.
     */
    @Bean
    public de.seldadex.xmlpipe.jaxb.as4.Object registrationMutex(){
        return new de.seldadex.xmlpipe.jaxb.as4.Object();
    }

    /**
     * Builds its schedule on the shared one-thread scheduled executor. It is one of the most
     * widely injected beans, reaching DAOs, queues, processors and threads.
     */
    @Bean
    public IReferenceDateTask referenceDateTask(IMessengerConfig messengerConfig,
                                                ScheduledExecutorService scheduledExecutorService,
                                                ApplicationEventPublisher applicationEventPublisher){
        return new ReferenceDateTask(
                messengerConfig,
                applicationEventPublisher,
                scheduledExecutorService);
    }

    /**
     * A single core thread serves every task scheduled through this bean: the reference date task,
     * the AS4 test service and the certificate expiration notification service. A long-running
     * task delays the next runs of the others.
     */
    @Bean
    public ScheduledExecutorService scheduledExecutorService(){
        return Executors.newScheduledThreadPool(1);
    }

    /**
     * Holds the reference date task and event log DAO. Queues and partners receive this manager.
     */
    @Bean
    public IRemoteMaintenanceManager remoteMaintenanceManager(IReferenceDateTask referenceDateTask, IEventLogDAO eventLogDAO){
        return new RemoteMaintenanceManager(referenceDateTask, eventLogDAO);

    }

    /**
     * The publisher goes first in the constructor call. Listeners, queues, the adapter servlet and
     * activation control share this manager.
     */
    @Bean
    public IMaintenanceManager maintenanceManager(IEventLogDAO eventLogDAO,
                                                  IReferenceDateTask referenceDateTask,
                                                  IMessengerConfig messengerConfig,
                                                  ApplicationEventPublisher applicationEventPublisher){
        return new MaintenanceManager(applicationEventPublisher, eventLogDAO, referenceDateTask, messengerConfig);
    }

    /**
     * Receives the ping-all thread, the server config and the ApplicationContext. The Server bean
     * takes the launcher as a constructor argument.
     */
    @Bean
    public AdapterLauncher adapterLauncher(PingAllThread pingAllThread, IServerConfigBean serverConfig, ApplicationContext applicationContext) {
        return new AdapterLauncher(
                pingAllThread,
                serverConfig,
                applicationContext
        );
    }

    /**
     * Its endpoint factory holds the ApplicationContext, and the two endpoint beans below are
     * prototypes. Asking the context for an endpoint therefore yields a new one each time.
     */
    @Bean
    public ApiWebSocketServer apiWebSocketServer(SpringEndpointFactory springEndpointFactory,
                                                 SSLCertificateFactory certificateFactory,
                                                 IServerConfigBean serverConfig){
        return new ApiWebSocketServer(springEndpointFactory, certificateFactory, serverConfig);
    }

    @Bean
    public SpringEndpointFactory springEndpointFactory(ApplicationContext applicationContext){
        return new SpringEndpointFactory(applicationContext);
    }

    @Bean
    public SSLCertificateFactory sslCertificateFactory(){
        return new SSLCertificateFactory();
    }

    /**
     * Backed only by the adapter info DAO. The challenge-response handler receives this gateway.
     */
    @Bean
    public AdapterGateway adapterGateway(IAdapterInfoDAO adapterInfoDAO) {
        return new AdapterGateway(adapterInfoDAO);
    }

    /**
     * Prototype: each new inbound endpoint gets the shared challenge-response handler.
     */
    @Bean
    @Scope(value = "prototype")
    public ApiInboundEndpoint apiInboundEndpoint(ChallengeResponseHandler challengeResponseHandler){
        return new ApiInboundEndpoint(challengeResponseHandler);
    }

    @Bean
    public MessageDigestFactory messageDigestFactory(){
        return new MessageDigestFactory();
    }

    /**
     * A singleton, so every inbound and outbound endpoint instance uses this same handler, along
     * with the gateway, signature verifier and digest factory behind it.
     */
    @Bean
    public ChallengeResponseHandler challengeResponseHandler(AdapterGateway adapterGateway,
                                                             SignatureVerifier signatureVerifier,
                                                             MessageDigestFactory messageDigestFactory,
                                                             IServerConfigBean serverConfig){
        return new ChallengeResponseHandler(adapterGateway, signatureVerifier, messageDigestFactory, serverConfig);
    }

    /**
     * Prototype: each ApiOutboundEndpoint obtained from the context gets its own handler, while
     * the executor factory, worker factory and temp file creator behind it are shared.
     */
    @Bean
    @Scope(value = "prototype")
    public OutboundMessageHandler outboundMessageHandler(TempFileCreator tempFileCreator,
                                                         ExecutorFactory executorFactory,
                                                         OutboundMessageWorkerFactory outboundMessageWorkerFactory){
        return new OutboundMessageHandler(tempFileCreator, executorFactory, outboundMessageWorkerFactory);
    }

    /**
     * Combines the shared challenge-response handler with a fresh outbound message handler,
     * because that handler is a prototype too.
     */
    @Bean
    @Scope(value = "prototype")
    public ApiOutboundEndpoint apiOutboundEndpoint(ChallengeResponseHandler challengeResponseHandler,
                                                    OutboundMessageHandler outboundMessageHandler){
        return new ApiOutboundEndpoint(challengeResponseHandler, outboundMessageHandler);
    }

    /**
     * Built with two fixed integer arguments. Every outbound message handler receives this one
     * factory.
     */
    @Bean
    public ExecutorFactory executorFactory(){
        return new ExecutorFactory(5, 10);
    }

    /**
     * Workers hand messages to the sendToListener singleton and use the shared ID generator and
     * temp file creator.
     */
    @Bean
    public OutboundMessageWorkerFactory outboundMessageWorkerFactory(ISendToListener sendToListener,
                                                                     IIdGenerator idGenerator,
                                                                     IMessengerProperties messengerProperties,
                                                                     TempFileCreator tempFileCreator) {
        return new OutboundMessageWorkerFactory(sendToListener, idGenerator, messengerProperties, tempFileCreator);
    }

    /**
     * The constructor declares NoSuchAlgorithmException. A runtime without the required algorithm
     * fails startup here.
     */
    @Bean
    public SignatureVerifier signatureVerifier() throws NoSuchAlgorithmException {
        return new SignatureVerifier();
    }

    /**
     * The constructor takes the messenger properties last, although they are second among the
     * parameters.
     */
    @Bean
    public IPatchDownloadThread patchDownloadThread(ITransportProviderFactory transportProviderFactory,
                                                    IMessengerProperties messengerProperties,
                                                    IServerConfigBean serverConfig,
                                                    IMessengerConfig messengerConfig,
                                                    IEventLogDAO eventLog,
                                                    IAuthenticator authenticator){
        return new PatchDownloadThread(transportProviderFactory, serverConfig, messengerConfig, eventLog, authenticator, messengerProperties);
    }

    /**
     * Holds the registry profile updater and the clean-up. The publisher comes before messenger
     * config in the constructor call.
     */
    @Bean
    public IProfileUpdateThread profileUpdateThread(IRegistryProfileUpdater registryProfileUpdater, IRegistryProfileCleanUp registryProfileCleanUp, IMessengerConfig messengerConfig, ApplicationEventPublisher applicationEventPublisher){
        return new ProfileUpdateThread(registryProfileUpdater, registryProfileCleanUp, applicationEventPublisher, messengerConfig);
    }

    /**
     * Nine collaborators, passed to the constructor in parameter order. Every verifier filter
     * bean, the AS1–AS3 processors, the ebXML services and the partner certificate manager receive
     * this one updater.
     */
    @Bean
    public IRegistryProfileUpdater registryProfileUpdater(IEventLogDAO eventLogDAO, IProfiles profiles, IMessengerConfig messengerConfig, IClientCertificateInstaller clientCertificateInstaller, ICertificateExpireChecker certificateExpireChecker, IAgreementUpdateUtility agreementUpdateUtility, IWebDavIntegration webDavIntegration, PartnerRegistryClient partnerRegistryClient, TempFileCreator tempFileCreator){
       return new RegistryProfileUpdater(eventLogDAO, profiles, messengerConfig, clientCertificateInstaller, certificateExpireChecker, agreementUpdateUtility, webDavIntegration, partnerRegistryClient, tempFileCreator);
    }

    /**
     * Works on profiles, agreements and WebDAV integration. The profile update thread receives it.
     */
    @Bean
    public IRegistryProfileCleanUp registryProfileCleanUp(IProfiles profiles, IAgreements agreements, IWebDavIntegration webDavIntegration) {
        return new RegistryProfileCleanUp(profiles, agreements, webDavIntegration);
    }

    @Bean
    @DependsOn("databaseBean")
    public DBCleanupThread dbCleanupThread(IHibernateSessionFactory hibernateSessionFactory,
                                           IMessengerConfig messengerConfig,
                                           IReferenceDateTask referenceDateTask,
                                           IFileRefDAO fileRefDAO,
                                           IMDNDataDAO mdnDataDAO,
                                           IMessageLogDAO messageLogDAO,
                                           IInboundQueueingDAO inboundQueueingDAO,
                                           @Qualifier("OutboundQueueingDAOforMessages") IOutboundQueueingDAO outboundQueueingDAOforMessages,
                                           @Qualifier("OutboundQueueingDAOforSignals") IOutboundQueueingDAO outboundQueueingDAOforSignals,
                                           IMessageDAO messageDAO,
                                           IEventLogDAO eventLogDAO,
                                           ApplicationEventPublisher applicationEventPublisher) {
        return new DBCleanupThread(hibernateSessionFactory,
                                           messengerConfig,
                                           referenceDateTask,
                                           fileRefDAO,
                                           mdnDataDAO,
                                           messageLogDAO,
                                           inboundQueueingDAO,
                                           outboundQueueingDAOforMessages,
                                           outboundQueueingDAOforSignals,
                                           messageDAO,
                                           eventLogDAO,
                                           applicationEventPublisher);
    }

    /**
     * Uses the messenger config, folders, reference date task and publisher.
     */
    @Bean
    public ArchiveCleanupThread archiveCleanupThread(IMessengerConfig messengerConfig,
                                                     IFolders folders,
                                                     IReferenceDateTask referenceDateTask,
                                                     ApplicationEventPublisher applicationEventPublisher) {
        return new ArchiveCleanupThread(messengerConfig,
                                                folders,
                                                referenceDateTask,
                                                applicationEventPublisher);
    }

    /**
     * Nine collaborators, passed in parameter order. It receives the inbound queueing DAO and the
     * archiver alongside the log and folders.
     */
    @Bean
    public IInboundDeliveryThreadFactory inboundDeliveryThreadFactory(IAdapterAccessFactory adapterAccessFactory,
                                                                      IArchiver archiver,
                                                                      IMessageDAO messageDAO,
                                                                      IMessengerLog messengerLog,
                                                                      IInboundQueueingDAO inboundQueueingDAO,
                                                                      IMessengerConfig messengerConfig,
                                                                      IFolders folders,
                                                                      IReferenceDateTask referenceDateTask,
                                                                      IMessengerProperties messengerProperties) {
        return new InboundDeliveryThreadFactory(adapterAccessFactory,
                                                       archiver,
                                                       messageDAO,
                                                       messengerLog,
                                                       inboundQueueingDAO,
                                                       messengerConfig,
                                                       folders,
                                                       referenceDateTask,
                                                       messengerProperties);
    }

    /**
     * The same XpMessageSerializer class backs this bean and the deserializer below. Each method
     * creates its own instance, so the two are different objects with the same folders.
     */
    @Bean
    public IXpMessageSerializer xpMessageSerializer(IFolders folders) {
        return new XpMessageSerializer(folders);
    }

    @Bean
    public IXpMessageDeserializer xpMessageDeserializer(IFolders folders) {
        return new XpMessageSerializer(folders);
    }

    /**
     * Combines the two queue implementations below into the queue most beans use. All three beans
     * implement IOutboundMessageQueue, so these parameters resolve by their names. Every other
     * unqualified consumer relies on its parameter being named outboundMessageQueue, so renaming
     * either side makes injection ambiguous.
     */
    @Bean
    public IOutboundMessageQueue outboundMessageQueue(IOutboundMessageQueue outboundMessageQueueForMessages,
                                                      IOutboundMessageQueue outboundMessageQueueForSignals) {
        return new OutboundMessageQueue(outboundMessageQueueForMessages, outboundMessageQueueForSignals);
    }

    /**
     * One instance is passed to both queue implementations, so message and signal queues share it.
     */
    @Bean
    public OutboundThreadExecutor outboundThreadExecutor(IMessengerProperties messengerProperties){
        return new OutboundThreadExecutor(messengerProperties);
    }

    /**
     * Built on the messages queueing DAO with a final flag of false. The signals queue below
     * differs only in its DAO qualifier and the flag true, so a change to one argument list
     * usually belongs in both.
     */
    @Bean
    public IOutboundMessageQueue outboundMessageQueueForMessages(
            IMessengerConfig messengerConfig,
            OutboundThreadExecutor outboundThreadExecutor,
            IAgreements agreements,
            IPackagingManager packagingManager,
            IReferenceDateTask referenceDateTask,
            IReceiveFromListener receiveFromListener,
            IArchiver archiver,
            ITransportProviderFactory transportProviderFactory,
            IMessageDAO messageDAO,
            IMessengerLog messengerLog,
            @Qualifier("OutboundQueueingDAOforMessages") IOutboundQueueingDAO outboundQueueingDAOforMessages,
            IFolders folders,
            IIdGenerator idGenerator,
            IRemoteMaintenanceManager remoteMaintenanceManager,
            IMaintenanceManager maintenanceManager) {
        return new OutboundMessageQueueImpl(
                agreements,
                messengerConfig,
                packagingManager,
                referenceDateTask,
                receiveFromListener,
                archiver,
                transportProviderFactory,
                messageDAO,
                messengerLog,
                outboundQueueingDAOforMessages,
                folders,
                idGenerator,
                remoteMaintenanceManager,
                maintenanceManager,
                outboundThreadExecutor,
                false);
    }

    /**
     * Identical to the messages queue except for the signals DAO qualifier and the final argument
     * true.
     */
    @Bean
    public IOutboundMessageQueue outboundMessageQueueForSignals(
            IMessengerConfig messengerConfig,
            OutboundThreadExecutor outboundThreadExecutor,
            IAgreements agreements,
            IPackagingManager packagingManager,
            IReferenceDateTask referenceDateTask,
            IReceiveFromListener receiveFromListener,
            IArchiver archiver,
            ITransportProviderFactory transportProviderFactory,
            IMessageDAO messageDAO,
            IMessengerLog messengerLog,
            @Qualifier("OutboundQueueingDAOforSignals") IOutboundQueueingDAO outboundQueueingDAOforSignals,
            IFolders folders,
            IIdGenerator idGenerator,
            IRemoteMaintenanceManager remoteMaintenanceManager,
            IMaintenanceManager maintenanceManager) {
        return new OutboundMessageQueueImpl(
                agreements,
                messengerConfig,
                packagingManager,
                referenceDateTask,
                receiveFromListener,
                archiver,
                transportProviderFactory,
                messageDAO,
                messengerLog,
                outboundQueueingDAOforSignals,
                folders,
                idGenerator,
                remoteMaintenanceManager,
                maintenanceManager,
                outboundThreadExecutor,
                true);
    }

    @Bean
    public HSQLDbStartThread hsqlDbStartThread(IServerConfigBean serverConfiguration,
                                               IMessengerConfig messengerConfig,
                                               ApplicationEventPublisher applicationEventPublisher) throws DbException {
        return new HSQLDbStartThread(serverConfiguration, messengerConfig, applicationEventPublisher);
    }

    @Bean
    @DependsOn({"hsqlDbStartThread"})
    public IHibernateSessionFactory hibernateSessionFactory(
            final IMessengerConfig messengerConfig,
            IDistributionConfigFinder distributionConfigFinder) {

        return new HibernateSessionFactory(messengerConfig, distributionConfigFinder);
    }

    /**
     * Searches over profiles, agreements and the session factory.
     */
    @Bean
    public IMessageSearcherFactory messageSearcherFactory(IProfiles profiles,
                                                          IAgreements agreements,
                                                          IHibernateSessionFactory hibernateSessionFactory){
        return new MessageSearcherFactory(profiles, agreements, hibernateSessionFactory);
    }

    @Bean
    public ISyncReplyThreadGenerator syncReplyThreadGenerator(){
        return new SyncReplyThreadGenerator();
    }

    /**
     * Receives only the messages outbound queueing DAO through its qualifier, not the signals one,
     * together with the other DAOs in parameter order.
     */
    @Bean
    public IDbConsistencyChecker dbConsistencyChecker(IAdapterInfoDAO adapterInfoDAO,
                                                      IInboundQueueingDAO inboundQueueingDAO,
                                                      @Qualifier("OutboundQueueingDAOforMessages") IOutboundQueueingDAO outboundQueueingDAO,
                                                      IMDNDataDAO mdnDataDAO,
                                                      IFileRefDAO fileRefDAO,
                                                      IMessageLogDAO messageLogDAO,
                                                      ILogMessageDAO logMessageDAO,
                                                      IMessageDAO messageDAO,
                                                      IConversationDAO conversationDAO){
        return new DbConsistencyChecker(adapterInfoDAO,
                inboundQueueingDAO,
                outboundQueueingDAO,
                mdnDataDAO,
                fileRefDAO,
                messageLogDAO,
                logMessageDAO,
                messageDAO,
                conversationDAO
        );
    }

    /**
     * Depends on the email notification, so the SMTP sender factory, profiles, schemata config and
     * XSL transformer are built before any log exists. Nearly every filter, codec, DAO consumer
     * and processor then receives this log.
     */
    @Bean
    public IMessengerLog messengerLog(IMessengerConfig messengerConfig,
                                      IMessageLogDAO messageLogDAO,
                                      IMessageDAO messageDAO,
                                      IEMailNotification emailNotification,
                                      IHibernateSessionFactory hibernateSessionFactory,
                                      IFolders folders) {
        return new MessengerLog(messengerConfig,
                messageLogDAO,
                messageDAO,
                emailNotification,
                hibernateSessionFactory,
                folders);
    }

    /**
     * Registered under the name activationManager but typed as MessengerActivation. The parameters
     * named activationManager in mailListener and activationControl match this bean name. It uses
     * both keystore beans, the password crypt, network cards and grace period calculator, and a
     * GeneralSecurityException aborts startup.
     */
    @Bean
    public MessengerActivation activationManager(IReferenceDateTask referenceDateTask,
                                                 IKeystoreBean callalorKeyStoreBean,
                                                 IActivationKeystoreBean activationKeyStoreBean,
                                                 IPasswordCrypt passwordCrypt,
                                                 IServerConfigBean serverConfigBean,
                                                 CertificateUtility certificateUtility,
                                                 NetworkCards networkCards,
                                                 ApplicationEventPublisher eventPublished,
                                                 GracePeriodCalculator gracePeriodCalculator) throws GeneralSecurityException {
        return new MessengerActivation(referenceDateTask,
        callalorKeyStoreBean,
        activationKeyStoreBean,
        passwordCrypt,
        serverConfigBean,
        certificateUtility,
        networkCards,
        eventPublished,
        gracePeriodCalculator);
    }

    @Bean
    public GracePeriodCalculator gracePeriodCalculator(IReferenceDateTask referenceDateTask){
        return new GracePeriodCalculator(referenceDateTask);
    }

    /**
     * A single NetworkCards instance is shared by the activation manager, product state checker
     * and request extension builder.
     */
    @Bean
    public NetworkCards networkCards(){
        return new NetworkCards();
    }

    /**
     * Checks product state from profiles, certificate utility and network cards.
     */
    @Bean
    public IProductStateChecker productStateChecker(IProfiles profiles, CertificateUtility certificateUtility, NetworkCards networkCards){
        return new ProductStateChecker(profiles, certificateUtility, networkCards);
    }

    /**
     * Builds request extensions from profiles, the activation provider and network cards.
     */
    @Bean
    public IRequestExtensionBuilder requestExtensionBuilder(IProfiles profiles, IActivationProvider activationProvider, NetworkCards networkCards){
        return new RequestExtensionBuilder(profiles, activationProvider, networkCards);
    }

    /**
     * The four capability beans each wrap the same activation provider. The mail listener receives
     * the ASx and ebXML ones.
     */
    @Bean
    public ASxCapability aSxCapability(IActivationProvider activationProvider){
        return new ASxCapability(activationProvider);
    }

    @Bean
    public EbXMLCapability ebXMLCapability(IActivationProvider activationProvider){
        return new EbXMLCapability(activationProvider);
    }

    @Bean
    public AS4Capability as4Capability(IActivationProvider activationProvider){
        return new AS4Capability(activationProvider);
    }

    @Bean
    public PlainCapability plainCapability(IActivationProvider activationProvider){
        return new PlainCapability(activationProvider);
    }

    /**
     * Ties the activation manager, transport factory, maintenance manager, product state checker,
     * request extension builder and system event notifier together. The same instance is also
     * placed in the Quartz scheduler context under the key activationControl.
     */
    @Bean
    public IActivationControl activationControl(IActivationManager activationManager,
                                                ITransportProviderFactory transportProviderFactory,
                                                IMaintenanceManager maintenanceManager,
                                                IActivationProvider activationProvider,
                                                IRequestExtensionBuilder requestExtensionBuilder,
                                                IProductStateChecker productStateChecker,
                                                IMessengerProperties messengerProperties,
                                                SystemEventNotifier systemEventNotifier,
                                                IReferenceDateTask referenceDateTask){
        return new ActivationControl(activationManager,
                transportProviderFactory,
                maintenanceManager,
                activationProvider,
                requestExtensionBuilder,
                productStateChecker,
                messengerProperties,
                systemEventNotifier,
                referenceDateTask);
    }

    /**
     * Its Scheduler parameter is the object produced by the schedulerFactory SchedulerFactoryBean,
     * since Spring injects a factory bean's product by type.
     */
    @Bean
    public ActivationControlScheduler activationControlScheduler(Scheduler scheduler){
        return new ActivationControlScheduler(scheduler);
    }

    /**
     * Uses the same setter pattern as agreements: the constructor takes only the publisher, and
     * ten setters follow, including both qualified queueing DAOs. An IOException from the
     * constructor aborts startup.
     */
    @Bean
    public IClusterControl clusterControl(
            IReferenceDateTask referenceDateTask,
            IArchiver archiver,
            IAgreements agreements,
            IProfiles profiles,
            @Qualifier("OutboundQueueingDAOforMessages") IOutboundQueueingDAO outboundQueueingDAOforMessages,
            @Qualifier("OutboundQueueingDAOforSignals") IOutboundQueueingDAO outboundQueueingDAOforSignals,
            IMessengerConfig messengerConfig,
            IActivationControl activationControl,
            IKeystoreBean keystoreBean,
            IActivationProvider activationProvider,
            ApplicationEventPublisher applicationEventPublisher
    ) throws IOException {
        ClusterControl clusterControl;
        clusterControl = new ClusterControl(applicationEventPublisher);
        clusterControl.setReferenceDateTask(referenceDateTask);
        clusterControl.setArchiver(archiver);
        clusterControl.setAgreements(agreements);
        clusterControl.setProfiles(profiles);
        clusterControl.setOutboundQueueingDAOforMessages(outboundQueueingDAOforMessages);
        clusterControl.setOutboundQueueingDAOforSignals(outboundQueueingDAOforSignals);
        clusterControl.setMessengerConfig(messengerConfig);
        clusterControl.setActivationControl(activationControl);
        clusterControl.setKeystoreBean(keystoreBean);
        clusterControl.setActivationProvider(activationProvider);

        return clusterControl;
    }

    /**
     * Prototype registered under the explicit name EbXml2Processor. Name-based lookups must use
     * exactly this string, and renaming the method does not change it. Besides the shared DAOs, it
     * gets the ebXML service factory, the SOAP-to-queue converter and ebXML UI options.
     */
    @Bean(name = "EbXml2Processor")
    @Scope(value = "prototype")
    public EbXml2Processor ebXml2Processor(
            IAgreements agreements,
            IClusterControl clusterControl,
            IProfiles profiles,
            IReferenceDateTask referenceDate,
            IArchiver archiver,
            de.seldadex.xmlpipe.jaxb.as4.Object registrationMutex,
            IEbXml2ServiceFactory ebXml2ServiceFactory,
            MsgFactory msgFactory,
            IMessageDAO messageDAO,
            IMessengerLog messengerLog,
            IFileRefDAO fileRefDAO,
            IConversationDAO conversationDAO,
            IFolders folders,
            IIdGenerator idGenerator,
            IErrorNotificationService errorNotificationService,
            SoapToOutboundQueueConverter soapToOutboundQueueConverter,
            EbXml20UIOptions ebXml20UIOptions
            ){
        return new EbXml2Processor(
                agreements,
                clusterControl,
                profiles,
                referenceDate,
                archiver,
                registrationMutex,
                ebXml2ServiceFactory,
                msgFactory,
                messageDAO,
                messengerLog,
                fileRefDAO,
                conversationDAO,
                folders,
                idGenerator,
                errorNotificationService,
                soapToOutboundQueueConverter,
                ebXml20UIOptions
        );
    }

    /**
     * Prototype named AS4Processor. The signal processor, helper and error processor it receives
     * are singletons shared with every other AS4Processor instance, while the processor itself is
     * new per request.
     */
    @Bean(name = "AS4Processor")
    @Scope(value = "prototype")
    public AS4Processor as4Processor(
            IAgreements agreements,
            IClusterControl clusterControl,
            IProfiles profiles,
            IReferenceDateTask referenceDate,
            IArchiver archiver,
            de.seldadex.xmlpipe.jaxb.as4.Object registrationMutex,
            IMessageDAO messageDAO,
            IMessengerLog messengerLog,
            IAS4SignalProcessor signalProcessor,
            IAS4ProcessorHelper processorHelper,
            IAS4ErrorProcessor errorProcessor,
            IReceiveFromListener receiveFromListener,
            AS4ReceiptGenerator as4ReceiptGenerator,
            SoapToOutboundQueueConverter soapToOutboundQueueConverter,
            IFolders folders,
            IFileRefDAO fileRefDAO,
            IErrorNotificationService errorNotificationService
    ){
        return new AS4Processor(
                agreements,
                clusterControl,
                profiles,
                referenceDate,
                archiver,
                registrationMutex,
                messageDAO,
                messengerLog,
                signalProcessor,
                processorHelper,
                errorProcessor,
                receiveFromListener,
                as4ReceiptGenerator,
                soapToOutboundQueueConverter,
                folders,
                fileRefDAO,
                errorNotificationService
        );
    }

    /**
     * AS1, AS2 and AS3 are built from identical 25-argument lists in the same order, including all
     * three AS object factories and the three S/MIME helpers. Each is a prototype named after its
     * protocol, so a lookup by the name AS1 yields a new AS1 each time.
     */
    @Bean(name = "AS1")
    @Scope(value = "prototype")
    public AS1 as1(IMessengerConfig messengerConfig,
                          IListenerManager listenerManager,
                          IMessengerLog messengerLog,
                          IMDNDataDAO mdnDataDAO,
                          IPasswordCrypt passwordCrypt,
                          IKeystoreBean keystore,
                          IProfiles profiles,
                          IAgreements agreements,
                          IIdGenerator idGenerator,
                          IMessageDAO messageDAO,
                          IReferenceDateTask referenceDate,
                          IFolders folders,
                          IReceiveFromListener receiveFromListener,
                          ISyncReplyThreadGenerator syncReplyThreadGenerator,
                          ISchemataConfig schemataConfig,
                          IMessengerProperties messengerProperties,
                          CertificateUtility certificateUtility,
                          AS1ObjectFactory as1ObjectFactory,
                          AS2ObjectFactory as2ObjectFactory,
                          AS3ObjectFactory as3ObjectFactory,
                          EbXml20UIOptions ebXml20UIOptions,
                          AS4UIOptions as4UIOptions,
                          SMIMECompressor smimeCompressor,
                          SMIMEEncrypter smimeEncrypter,
                          SMIMESigner smimeSigner
    ){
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
                syncReplyThreadGenerator,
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
                smimeSigner
        );
    }

    /**
     * Same argument list and order as AS1; only the class and the bean name differ.
     */
    @Bean(name = "AS2")
    @Scope(value = "prototype")
    public AS2 as2(IMessengerConfig messengerConfig,
                   IListenerManager listenerManager,
                   IMessengerLog messengerLog,
                   IMDNDataDAO mdnDataDAO,
                   IPasswordCrypt passwordCrypt,
                   IKeystoreBean keystore,
                   IProfiles profiles,
                   IAgreements agreements,
                   IIdGenerator idGenerator,
                   IMessageDAO messageDAO,
                   IReferenceDateTask referenceDate,
                   IFolders folders,
                   IReceiveFromListener receiveFromListener,
                   ISyncReplyThreadGenerator syncReplyThreadGenerator,
                   ISchemataConfig schemataConfig,
                   IMessengerProperties messengerProperties,
                   CertificateUtility certificateUtility,
                   AS1ObjectFactory as1ObjectFactory,
                   AS2ObjectFactory as2ObjectFactory,
                   AS3ObjectFactory as3ObjectFactory,
                   EbXml20UIOptions ebXml20UIOptions,
                   AS4UIOptions as4UIOptions,
                   SMIMECompressor smimeCompressor,
                   SMIMEEncrypter smimeEncrypter,
                   SMIMESigner smimeSigner
    ){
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
                syncReplyThreadGenerator,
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
                smimeSigner
        );
    }

    /**
     * Same argument list and order as AS1 and AS2; only the class and the bean name differ.
     */
    @Bean(name = "AS3")
    @Scope(value = "prototype")
    public AS3 as3(IMessengerConfig messengerConfig,
                   IListenerManager listenerManager,
                   IMessengerLog messengerLog,
                   IMDNDataDAO mdnDataDAO,
                   IPasswordCrypt passwordCrypt,
                   IKeystoreBean keystore,
                   IProfiles profiles,
                   IAgreements agreements,
                   IIdGenerator idGenerator,
                   IMessageDAO messageDAO,
                   IReferenceDateTask referenceDate,
                   IFolders folders,
                   IReceiveFromListener receiveFromListener,
                   ISyncReplyThreadGenerator syncReplyThreadGenerator,
                   ISchemataConfig schemataConfig,
                   IMessengerProperties messengerProperties,
                   CertificateUtility certificateUtility,
                   AS1ObjectFactory as1ObjectFactory,
                   AS2ObjectFactory as2ObjectFactory,
                   AS3ObjectFactory as3ObjectFactory,
                   EbXml20UIOptions ebXml20UIOptions,
                   AS4UIOptions as4UIOptions,
                   SMIMECompressor smimeCompressor,
                   SMIMEEncrypter smimeEncrypter,
                   SMIMESigner smimeSigner
    ){
        return new AS3(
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
                syncReplyThreadGenerator,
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
                smimeSigner
        );
    }

    /**
     * Differs from the AS1 list in three ways: the ping message converter comes first, the three
     * S/MIME helpers are absent, and the AS4-to-SOAP converter and processor helper are appended
     * at the end.
     */
    @Bean(name = "AS4")
    @Scope(value = "prototype")
    public AS4 as4(
            AS4PingMessageConverter as4PingMessageConverter,
            IMessengerConfig messengerConfig,
            IListenerManager listenerManager,
            IMessengerLog messengerLog,
            IMDNDataDAO mdnDataDAO,
            IPasswordCrypt passwordCrypt,
            IKeystoreBean keystore,
            IProfiles profiles,
            IAgreements agreements,
            IIdGenerator idGenerator,
            IMessageDAO messageDAO,
            IReferenceDateTask referenceDate,
            IFolders folders,
            IReceiveFromListener receiveFromListener,
            ISyncReplyThreadGenerator syncReplyThreadGenerator,
            ISchemataConfig schemataConfig,
            IMessengerProperties messengerProperties,
            CertificateUtility certificateUtility,
            AS1ObjectFactory as1ObjectFactory,
            AS2ObjectFactory as2ObjectFactory,
            AS3ObjectFactory as3ObjectFactory,
            EbXml20UIOptions ebXml20UIOptions,
            AS4UIOptions as4UIOptions,
            IAS4ToSOAPConverter as4ToSOAPConverter,
            IAS4ProcessorHelper as4ProcessorHelper
    ){
        return new AS4(
                as4PingMessageConverter,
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
                syncReplyThreadGenerator,
                schemataConfig,
                messengerProperties,
                certificateUtility,
                as1ObjectFactory,
                as2ObjectFactory,
                as3ObjectFactory,
                ebXml20UIOptions,
                as4UIOptions,
                as4ToSOAPConverter,
                as4ProcessorHelper
        );
    }

    /**
     * Takes the AS1 argument list without the three S/MIME helpers, 22 arguments in the same
     * order.
     */
    @Bean(name = "Plain")
    @Scope(value = "prototype")
    public Plain plain(IMessengerConfig messengerConfig,
                              IListenerManager listenerManager,
                              IMessengerLog messengerLog,
                              IMDNDataDAO mdnDataDAO,
                              IPasswordCrypt passwordCrypt,
                              IKeystoreBean keystore,
                              IProfiles profiles,
                              IAgreements agreements,
                              IIdGenerator idGenerator,
                              IMessageDAO messageDAO,
                              IReferenceDateTask referenceDate,
                              IFolders folders,
                              IReceiveFromListener receiveFromListener,
                              ISyncReplyThreadGenerator syncReplyThreadGenerator,
                              ISchemataConfig schemataConfig,
                              IMessengerProperties messengerProperties,
                              CertificateUtility certificateUtility,
                              AS1ObjectFactory as1ObjectFactory,
                              AS2ObjectFactory as2ObjectFactory,
                              AS3ObjectFactory as3ObjectFactory,
                              EbXml20UIOptions ebXml20UIOptions,
                              AS4UIOptions as4UIOptions
    ){
        return new Plain(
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
                syncReplyThreadGenerator,
                schemataConfig,
                messengerProperties,
                certificateUtility,
                as1ObjectFactory,
                as2ObjectFactory,
                as3ObjectFactory,
                ebXml20UIOptions,
                as4UIOptions
        );
    }

    /**
     * Takes Plain's 22 arguments, preceded by MsgFactory.
     */
    @Bean(name = "EbXml20")
    @Scope(value = "prototype")
    public EbXml20 ebXml20(
            MsgFactory msgFactory,
            IMessengerConfig messengerConfig,
            IListenerManager listenerManager,
            IMessengerLog messengerLog,
            IMDNDataDAO mdnDataDAO,
            IPasswordCrypt passwordCrypt,
            IKeystoreBean keystore,
            IProfiles profiles,
            IAgreements agreements,
            IIdGenerator idGenerator,
            IMessageDAO messageDAO,
            IReferenceDateTask referenceDate,
            IFolders folders,
            IReceiveFromListener receiveFromListener,
            ISyncReplyThreadGenerator syncReplyThreadGenerator,
            ISchemataConfig schemataConfig,
            IMessengerProperties messengerProperties,
            CertificateUtility certificateUtility,
            AS1ObjectFactory as1ObjectFactory,
            AS2ObjectFactory as2ObjectFactory,
            AS3ObjectFactory as3ObjectFactory,
            EbXml20UIOptions ebXml20UIOptions,
            AS4UIOptions as4UIOptions){

        return new EbXml20(
                msgFactory,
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
                syncReplyThreadGenerator,
                schemataConfig,
                messengerProperties,
                certificateUtility,
                as1ObjectFactory,
                as2ObjectFactory,
                as3ObjectFactory,
                ebXml20UIOptions,
                as4UIOptions
        );
    }

    /**
     * Its parameter name selects the combined outbound queue among the three IOutboundMessageQueue
     * beans.
     */
    @Bean
    public SoapToOutboundQueueConverter soapToOutboundQueueConverter(IOutboundMessageQueue outboundMessageQueue){
        return new SoapToOutboundQueueConverter(outboundMessageQueue);
    }

    @Bean
    public ICryptoManager cryptoManager(CertificateUtility certificateUtility){
        return new CryptoManager(certificateUtility);
    }

    /**
     * Requires the lazy uiConfig, and being an eager singleton, it causes uiConfig to be created
     * during startup.
     */
    @Bean
    public EbXml20UIOptions ebXml20UIOptions(IUIConfig uiConfig){
        return new EbXml20UIOptions(uiConfig);
    }

    @Bean
    public AS4UIOptions as4UIOptions(IUIConfig uiConfig){
        return new AS4UIOptions(uiConfig);
    }

    @Bean
    public AS4PingMessageConverter as4PingMessageConverter(){
        return new AS4PingMessageConverter();
    }

    /**
     * The bean name differs from its type. Consumers here ask for AS4CertificateUpdateUtility by
     * type, so the name matters only for lookups by name. It receives the shared
     * TransformerFactory configured further down.
     */
    @Bean
    public AS4CertificateUpdateUtility as4CertificateUpdateSchemaGenerator(
            IMessengerProperties messengerProperties,
            TransformerFactory transformerFactory) throws ParserConfigurationException, TransformerConfigurationException {
        return new AS4CertificateUpdateUtility(messengerProperties, transformerFactory);
    }

    /**
     * Creates messages under the SOAP 1.2 protocol. JAXBToSOAPConverter and AS4ErrorProcessor
     * share this factory, so the messages they build carry the SOAP 1.2 envelope.
     */
    @Bean
    public MessageFactory soap12Messagefactory() throws SOAPException {
        return MessageFactory.newInstance(SOAPConstants.SOAP_1_2_PROTOCOL);
    }

    /**
     * Combines the AS4 JAXB object factory, the JAXB-to-SOAP converter, the ID generator and
     * messenger properties.
     */
    @Bean
    public AS4ToSOAPConverter as4ToSOAPConverter(ObjectFactory as4ObjectFactory,
                                                 JAXBToSOAPConverter jaxbToSOAPConverter,
                                                 IIdGenerator idGenerator,
                                                 IMessengerProperties messengerProperties){
        return new AS4ToSOAPConverter(as4ObjectFactory, jaxbToSOAPConverter, idGenerator, messengerProperties);
    }

    /**
     * Uses the single AS4 JAXB context and the SOAP 1.2 message factory. The receipt generator
     * also takes this converter.
     */
    @Bean
    public JAXBToSOAPConverter jaxbToSOAPConverter(JAXBContext as4JAXBcontext, MessageFactory messageFactory){
        return new JAXBToSOAPConverter(as4JAXBcontext, messageFactory);
    }

    /**
     * The JAXB object factory for the AS4 package, shared by the SOAP converter, the error
     * processor and the receipt generator.
     */
    @Bean
    public ObjectFactory as4ObjectFactory(){
        return new ObjectFactory();
    }

    /**
     * JAXB builds the context from the classes it finds for the given package path, through its
     * ObjectFactory or a jaxb.index. One context is shared by the converter, helper, error
     * processor and receipt generator. A JAXBException aborts startup.
     */
    @Bean
    public JAXBContext as4JAXBcontext() throws JAXBException {
        return JAXBContext.newInstance("de.seldadex.xmlpipe.jaxb.as4");
    }

    /**
     * Secure processing is switched on and both external-access attributes are set once here,
     * before the factory is returned, so every consumer of this shared instance gets the same
     * settings. setFeature throws TransformerConfigurationException if the JAXP implementation
     * does not support the feature, which stops startup.
     */
    @SuppressWarnings({"java:S5443"})
    @Bean
    public TransformerFactory transformerFactory() throws TransformerConfigurationException {
        final TransformerFactory transformerFactory = TransformerFactory.newInstance();
        transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        return transformerFactory;
    }

    @Bean
    @DependsOn({"agreements"})
    public ICertificateProvider certificateProvider(IProfiles profiles, CertificateUtility certificateUtility, ApplicationEventPublisher applicationEventPublisher){
        return new CertificateProvider(profiles, certificateUtility, applicationEventPublisher);
    }



    /**
     * Its bean name cryptoDecryption matches a parameter name of wsSecurity, which is how that
     * method tells its two arguments apart.
     */
    @Bean
    @DependsOn({"agreements"})
    public XpCryptoDecryption cryptoDecryption(ICertificateProvider certificateProvider, CertificateUtility certificateUtility) {
        return new XpCryptoDecryption(certificateProvider, certificateUtility);
    }

    /**
     * Its bean name cryptoSigned matches the first parameter of wsSecurity.
     */
    @Bean
    @DependsOn({"agreements"})
    public XpCryptoSigned cryptoSigned(ICertificateProvider certificateProvider, CertificateUtility certificateUtility) {
        return new XpCryptoSigned(certificateProvider, certificateUtility);
    }

    /**
     * Both parameters have the same type, so Spring can only match them by name to the
     * cryptoSigned and cryptoDecryption beans. Swapping the names would swap the signing and
     * decryption stores.
     */
    @Bean
    public XpWSSecurity wsSecurity(final Crypto cryptoSigned, final Crypto cryptoDecryption) {
        return new XpWSSecurity(cryptoSigned, cryptoDecryption);
    }

    /**
     * A singleton with an explicit name, unlike the prototype processors. It builds on the SOAP
     * 1.2 message factory, the AS4 JAXB context and the shared processor helper.
     */
    @Bean(name = "AS4ErrorProcessor")
    public AS4ErrorProcessor as4ErrorProcessor(MessageFactory messageFactory,
                                               JAXBContext as4JAXBContext,
                                               IReferenceDateTask referenceDateTask,
                                               IIdGenerator idGenerator,
                                               IAS4ProcessorHelper as4ProcessorHelper,
                                               ObjectFactory as4ObjectFactory){
        return new AS4ErrorProcessor(
                messageFactory,
                as4JAXBContext,
                referenceDateTask,
                idGenerator,
                as4ProcessorHelper,
                as4ObjectFactory
        );
    }

    /**
     * Uses the same JAXB context, object factory and helper as the error processor, plus the
     * JAXB-to-SOAP converter.
     */
    @Bean
    public AS4ReceiptGenerator as4ReceiptGenerator(IIdGenerator idGenerator,
                                                   IReferenceDateTask referenceDateTask,
                                                   IAS4ProcessorHelper as4ProcessorHelper,
                                                   ObjectFactory as4ObjectFactory,
                                                   JAXBContext as4JAXBContext,
                                                   JAXBToSOAPConverter jaxbToSOAPConverter){
        return new AS4ReceiptGenerator(
                idGenerator,
                referenceDateTask,
                as4ProcessorHelper,
                as4ObjectFactory,
                as4JAXBContext,
                jaxbToSOAPConverter);
    }

    /**
     * Gathers the namespace context, crypto manager, WS-Security wrapper, schemata config, ping
     * converter and certificate update utility. The AS4 packaging prototype, AS4 processors, error
     * processor and receipt generator share this helper.
     */
    @Bean
    public IAS4ProcessorHelper as4ProcessorHelper(NamespaceContext namespaceContext,
                                                  JAXBContext as4JAXBContext,
                                                  IClusterControl clusterControl,
                                                  IMessageDAO messageDAO,
                                                  IMessengerLog messengerLog,
                                                  ICryptoManager cryptoManager,
                                                  IWSSecurity wsSecurity,
                                                  ISchemataConfig schemataConfig,
                                                  CertificateUtility certificateUtility,
                                                  AS4PingMessageConverter as4PingMessageConverter,
                                                  AS4CertificateUpdateUtility as4CertificateUpdateUtility) {
        return new AS4ProcessorHelper(namespaceContext,
                as4JAXBContext,
                clusterControl,
                messageDAO,
                messengerLog,
                cryptoManager,
                wsSecurity,
                schemataConfig,
                certificateUtility,
                as4PingMessageConverter,
                as4CertificateUpdateUtility);
    }

    /**
     * Seven collaborators in parameter order. Every AS4Processor prototype shares this one signal
     * processor.
     */
    @Bean
    public IAS4SignalProcessor as4SignalProcessor(IAgreements agreements,
                                                  IClusterControl clusterControl,
                                                  IFileRefDAO fileRefDAO,
                                                  IFolders folders,
                                                  IMessageDAO messageDAO,
                                                  IMessengerLog messengerLog,
                                                  IReferenceDateTask referenceDateTask) {
        return new AS4SignalProcessor(agreements,
                clusterControl,
                fileRefDAO,
                folders,
                messageDAO,
                messengerLog,
                referenceDateTask);
    }

    @Bean
    public AS4NamespaceContext as4NamespaceContext(){
        return new AS4NamespaceContext();
    }

    /**
     * Holds the ApplicationContext. The AS1Processor, AS2Processor and AS3Processor prototypes are
     * registered under those exact names.
     */
    @Bean
    public IASProcessorFactory asProcessorFactory(ApplicationContext applicationContext) {
        return new ASProcessorFactory(applicationContext);
    }

    /**
     * Prototype named AS1Processor. Unlike the AS2 and AS3 processors, it also takes the combined
     * outbound queue. Each AS processor receives the S/MIME verifier, decrypter and decompressor
     * singletons and its matching AS object factory.
     */
    @Bean(name = "AS1Processor")
    @Scope(value = "prototype")
    public AS1Processor as1Processor(IAgreements agreements,
                            IMessengerConfig messengerConfig,
                            IProfiles profiles,
                            IReceiveFromListener receiveFromListener,
                            IReferenceDateTask referenceDate,
                            IMessengerLog messengerLog,
                            IMessageDAO messageDAO,
                            IFileRefDAO fileRefDAO,
                            IMDNDataDAO mdnDataDAO,
                            IFolders folders,
                            IIdGenerator idGenerator,
                            de.seldadex.xmlpipe.jaxb.as4.Object registrationMutex,
                            IArchiver archiver,
                            CertificateUtility certificateUtility,
                            IErrorNotificationService errorNotificationService,
                            SMIMEVerifier smimeVerifier,
                            SMIMEDecrypter smimeDecrypter,
                            SMIMEDecompressor smimeDecompressor,
                            IRegistryProfileUpdater registryProfileUpdater,
                            IOutboundMessageQueue outboundMessageQueue,
                            AS1ObjectFactory as1ObjectFactory) {
        return new AS1Processor(
                agreements,
                messengerConfig,
                profiles,
                receiveFromListener,
                referenceDate,
                messengerLog,
                messageDAO,
                fileRefDAO,
                mdnDataDAO,
                folders,
                idGenerator,
                registrationMutex,
                archiver,
                certificateUtility,
                errorNotificationService,
                smimeVerifier,
                smimeDecrypter,
                smimeDecompressor,
                registryProfileUpdater,
                outboundMessageQueue,
                as1ObjectFactory);
    }

    /**
     * Same collaborators as AS1Processor, except that there is no outbound queue and the AS2
     * object factory comes last.
     */
    @Bean(name = "AS2Processor")
    @Scope(value = "prototype")
    public AS2Processor as2Processor(IAgreements agreements,
                            IMessengerConfig messengerConfig,
                            IProfiles profiles,
                            IReceiveFromListener receiveFromListener,
                            IReferenceDateTask referenceDate,
                            IMessengerLog messengerLog,
                            IMessageDAO messageDAO,
                            IFileRefDAO fileRefDAO,
                            IMDNDataDAO mdnDataDAO,
                            IFolders folders,
                            IIdGenerator idGenerator,
                            de.seldadex.xmlpipe.jaxb.as4.Object registrationMutex,
                            IArchiver archiver,
                            CertificateUtility certificateUtility,
                            IErrorNotificationService errorNotificationService,
                            SMIMEVerifier smimeVerifier,
                            SMIMEDecrypter smimeDecrypter,
                            SMIMEDecompressor smimeDecompressor,
                            IRegistryProfileUpdater registryProfileUpdater,
                            AS2ObjectFactory as2ObjectFactory) {
        return new AS2Processor(agreements,
                                messengerConfig,
                                profiles,
                                receiveFromListener,
                                referenceDate,
                                messengerLog,
                                messageDAO,
                                fileRefDAO,
                                mdnDataDAO,
                                folders,
                                idGenerator,
                                registrationMutex,
                                archiver,
                                certificateUtility,
                                errorNotificationService,
                                smimeVerifier,
                                smimeDecrypter,
                                smimeDecompressor,
                                registryProfileUpdater,
                                as2ObjectFactory);
    }

    /**
     * Same collaborators as AS2Processor, with the AS3 object factory in the last position.
     */
    @Bean(name = "AS3Processor")
    @Scope(value = "prototype")
    public AS3Processor as3Processor(IAgreements agreements,
                            IMessengerConfig messengerConfig,
                            IProfiles profiles,
                            IReceiveFromListener receiveFromListener,
                            IReferenceDateTask referenceDate,
                            IMessengerLog messengerLog,
                            IMessageDAO messageDAO,
                            IFileRefDAO fileRefDAO,
                            IMDNDataDAO mdnDataDAO,
                            IFolders folders,
                            IIdGenerator idGenerator,
                            de.seldadex.xmlpipe.jaxb.as4.Object registrationMutex,
                            IArchiver archiver,
                            CertificateUtility certificateUtility,
                            IErrorNotificationService errorNotificationService,
                            SMIMEVerifier smimeVerifier,
                            SMIMEDecrypter smimeDecrypter,
                            SMIMEDecompressor smimeDecompressor,
                            IRegistryProfileUpdater registryProfileUpdater,
                            AS3ObjectFactory as3ObjectFactory) {
        return new AS3Processor(agreements,
                messengerConfig,
                profiles,
                receiveFromListener,
                referenceDate,
                messengerLog,
                messageDAO,
                fileRefDAO,
                mdnDataDAO,
                folders,
                idGenerator,
                registrationMutex,
                archiver,
                certificateUtility,
                errorNotificationService,
                smimeVerifier,
                smimeDecrypter,
                smimeDecompressor,
                registryProfileUpdater,
                as3ObjectFactory);
    }

    /**
     * Holds the ApplicationContext. The prototype registered as PlainProcessor is the bean the
     * name refers to.
     */
    @Bean
    public IPlainProcessorFactory plainProcessorFactory(ApplicationContext applicationContext) {
        return new PlainProcessorFactory(applicationContext);
    }

    /**
     * Prototype named PlainProcessor. It takes cluster control and registrationMutex but no
     * agreements.
     */
    @Bean(name = "PlainProcessor")
    @Scope(value = "prototype")
    public PlainProcessor plainProcessor(IProfiles profiles,
                                IReceiveFromListener receiveFromListener,
                                IFileRefDAO fileRefDAO,
                                IMessageDAO messageDAO,
                                IMessengerLog messengerLog,
                                IFolders folders,
                                IClusterControl clusterControl,
                                IIdGenerator idGenerator,
                                de.seldadex.xmlpipe.jaxb.as4.Object registrationMutex,
                                          IErrorNotificationService errorNotificationService) {
        return new PlainProcessor(profiles,
                receiveFromListener,
                fileRefDAO,
                messageDAO,
                messengerLog,
                folders,
                clusterControl,
                idGenerator,
                registrationMutex,
                errorNotificationService);
    }

    /**
     * Fourteen collaborators, passed in parameter order. Both outbound queueing DAOs share a type
     * and are selected by their qualifiers, messages before signals.
     */
    @Bean
    public IReceiveFromListener receiveFromListener(
            final IAdapterRegistry adapterRegistry,
            final IAgreements agreements,
            final IProfiles profiles,
            final IClusterControl clusterControl,
            final IMessengerConfig messengerConfig,
            final ISchemataConfig schemataConfig,
            final IInboundMessageQueue inboundMessageQueue,
            final IPipelineFactory pipelinePoolFactory,
            final IArchiver archiver,
            final IMessageDAO messageDAO,
            final IMessengerLog messengerLog,
            final IFileRefDAO fileRefDAO,
            @Qualifier("OutboundQueueingDAOforMessages") final IOutboundQueueingDAO outboundQueueingDAOforMessages,
            @Qualifier("OutboundQueueingDAOforSignals") final IOutboundQueueingDAO outboundQueueingDAOforSignals) {

        return new ReceiveFromListener(adapterRegistry,
                                              agreements,
                                              profiles,
                                              clusterControl,
                                              messengerConfig,
                                              schemataConfig,
                                              inboundMessageQueue,
                                              pipelinePoolFactory,
                                              archiver,
                                              messageDAO,
                                              messengerLog,
                                              fileRefDAO,
                                              outboundQueueingDAOforMessages,
                                              outboundQueueingDAOforSignals);
    }

    /**
     * A ClassNotFoundException thrown by its constructor aborts startup. It holds the distribution
     * config finder and the ApplicationContext.
     */
    @Bean
    public IEbXml2ServiceFactory ebXml2ServiceFactory(IDistributionConfigFinder distributionConfigFinder, ApplicationContext applicationContext) throws ClassNotFoundException {
        return new EbXml2ServiceFactory(distributionConfigFinder, applicationContext);
    }

    /**
     * Prototype named BaseEbXml2Service. It receives the registry profile updater, archiver and
     * folders besides the shared DAOs.
     */
    @Bean(name = "BaseEbXml2Service")
    @Scope(value = "prototype")
    public BaseEbXml2Service baseEbXml2Service(IClusterControl clusterControl,
                                               IReferenceDateTask referenceDate,
                                               IReceiveFromListener receiveFromListener,
                                               IMessageDAO messageDAO,
                                               IMessengerLog messengerLog,
                                               IRegistryProfileUpdater registryProfileUpdater,
                                               IIdGenerator idGenerator,
                                               CertificateUtility certificateUtility,
                                               MsgFactory msgFactory,
                                               IFolders folders,
                                               IArchiver archiver
    ){
        return new BaseEbXml2Service(
                clusterControl,
                referenceDate,
                receiveFromListener,
                messageDAO,
                messengerLog,
                registryProfileUpdater,
                idGenerator,
                certificateUtility,
                msgFactory,
                folders,
                archiver
        );
    }

    /**
     * Prototype with no explicit name, so its bean name is the method name messengerService.
     * Compared with BaseEbXml2Service, it adds the error notification service and drops folders
     * and the archiver.
     */
    @Bean
    @Scope(value = "prototype")
    public MessengerService messengerService(IClusterControl clusterControl,
                                             IReferenceDateTask referenceDate,
                                             IReceiveFromListener receiveFromListener,
                                             IMessageDAO messageDAO,
                                             IMessengerLog messengerLog,
                                             IRegistryProfileUpdater registryProfileUpdater,
                                             IIdGenerator idGenerator,
                                             CertificateUtility certificateUtility,
                                             MsgFactory msgFactory,
                                             IErrorNotificationService errorNotificationService)
    {
        return new MessengerService(
                clusterControl,
                referenceDate,
                receiveFromListener,
                messageDAO,
                messengerLog,
                registryProfileUpdater,
                idGenerator,
                certificateUtility,
                msgFactory,
                errorNotificationService
        );
    }

    /**
     * The bean name differs from its type. The parameter name directMessengerCommunication matches
     * the bean built below.
     */
    @Bean
    public IMessengerCommunicationFactory messengerConnectionFactory(IMessengerCommunication directMessengerCommunication) {
        return new MessengerCommunicationFactory(directMessengerCommunication);
    }

    /**
     * Sixteen collaborators, passed in parameter order. The adapter servlet and the messenger
     * communication factory reach the messenger through this object.
     */
    @Bean
    public IDirectMessengerCommunication directMessengerCommunication(IActivationControl activation,
                                                                      IAdapterRegistry adapterRegistry,
                                                                      IAdapterInfoDAO adapterInfoDAO,
                                                                      IAgreements agreements,
                                                                      IInboundMessageQueue inboundMessageQueue,
                                                                      IReferenceDateTask referenceDateTask,
                                                                      IProfiles profiles,
                                                                      ISendToListener sendToListener,
                                                                      ISendToArchiveOnly sendToArchiveOnly,
                                                                      IMessages messages,
                                                                      IMessengerConfig messengerConfig,
                                                                      IFolders folders,
                                                                      IIdGenerator idGenerator,
                                                                      IMaintenanceManager maintenanceManager,
                                                                      IChannelManager channelManager,
                                                                      IBackEndMessageConverter converter) {
        return new DirectMessengerCommunication(
                activation,
                adapterRegistry,
                adapterInfoDAO,
                agreements,
                inboundMessageQueue,
                referenceDateTask,
                profiles,
                sendToListener,
                sendToArchiveOnly,
                messages,
                messengerConfig,
                folders,
                idGenerator,
                maintenanceManager,
                channelManager,
                converter
        );
    }

    /**
     * Converts back-end messages using profiles. The adapter access factory and direct
     * communication share it.
     */
    @Bean
    public IBackEndMessageConverter backEndMessageConverter(
            final IProfiles profiles
    ) {

        return new BackEndMessageConverter(profiles);
    }

    /**
     * Shared by payloadDataExtractor and every ValidationFilter prototype.
     */
    @Bean
    public XmlExtractor xmlExtractor() {
        return new XmlExtractor();
    }

    @Bean
    public IAdapterAccessFactory adapterAccessFactory(
            final IBackEndMessageConverter backEndMessageConverter
    ) {
        return new AdapterAccessFactory(backEndMessageConverter);
    }

    /**
     * Returns the concrete ConfigMigrationService. Agreements and partners receive it through
     * their IConfigMigrationService parameters.
     */
    @Bean
    public ConfigMigrationService configMigrationService(
            final IKeystoreBean keyStoreBean,
            final IMessengerConfig messengerConfig,
            final IPasswordCrypt passwordCrypt,
            final IProfiles profiles,
            final Certificate certificate
            ) {

        return new ConfigMigrationService(
                keyStoreBean,
                messengerConfig,
                passwordCrypt,
                profiles,
                certificate);
    }

    /**
     * A DbException from its constructor aborts startup. It also takes the adapter registry and
     * channel manager.
     */
    @Bean
    public IAdapterInfoDAO adapterInfoDAO(
            final IHibernateSessionFactory hibernateSessionFactory,
            final IFolders folders,
            final IAdapterRegistry registry,
            final IMessengerConfig messengerConfig,
            final IChannelManager channelManager) throws DbException {

        return new AdapterInfoDAO(hibernateSessionFactory, folders, registry, messengerConfig, channelManager);
    }

    /**
     * The only DAO here built without the session factory or folders.
     */
    @Bean
    public IEventLogDAO eventLogDAO(){
        return new EventLog();
    }

    /**
     * The file-reference, MDN and message log DAOs take the message DAO, so messageDAO is always
     * built before them.
     */
    @Bean
    public IFileRefDAO fileRefDAO(
            final IHibernateSessionFactory hibernateSessionFactory,
            final IFolders folders,
            final IMessageDAO messageDao) {

        return new FileRefDAO(hibernateSessionFactory, folders, messageDao);
    }

    /**
     * Eleven collaborators in parameter order, including the combined outbound queue selected by
     * name.
     */
    @Bean
    public IAsyncResponseManager asyncResponseManager(
            final IPackagingManager packagingManager,
            final IOutboundMessageQueue outboundMessageQueue,
            final IMessageDAO messageDAO,
            final IFileRefDAO fileRefDAO,
            final IMessengerLog messengerLog,
            final IAgreements agreements,
            final IClusterControl clusterControl,
            final IReferenceDateTask referenceDate,
            final IFolders folders,
            final IIdGenerator idGenerator,
            final IInboundQueueingDAO inboundQueueingDAO) {

        return new AsyncResponseManager(
                packagingManager,
                outboundMessageQueue,
                messageDAO,
                fileRefDAO,
                messengerLog,
                agreements,
                clusterControl,
                referenceDate,
                folders,
                idGenerator,
                inboundQueueingDAO);
    }

    /**
     * Takes the messenger log, which itself depends on the message DAO and email notification, so
     * those exist before this DAO.
     */
    @Bean
    public IInboundQueueingDAO inboundQueueingDAO(
            final IHibernateSessionFactory hibernateSessionFactory,
            final IFolders folders,
            final IMessengerLog messengerLog,
            final IMessageDAO messageDAO,
            final IMessengerConfig messengerConfig,
            final IReferenceDateTask referenceDateTask) {

        return new InboundQueueingDAO(
                hibernateSessionFactory,
                folders,
                messengerLog,
                messageDAO,
                messengerConfig,
                referenceDateTask);
    }

    @Bean
    public ILogMessageDAO logMessageDAO(
            final IHibernateSessionFactory hibernateSessionFactory,
            final IFolders folders,
            final IServerConfigBean serverConfigBean) {

        return new LogMessageDAO(hibernateSessionFactory, folders, serverConfigBean);
    }

    @Bean
    public IMDNDataDAO mdnDataDAO(
            final IHibernateSessionFactory hibernateSessionFactory,
            final IFolders folders,
            final IMessageDAO messageDAO) {

        return new MDNDataDAO(hibernateSessionFactory, folders, messageDAO);
    }

    @Bean
    public IConversationDAO conversationDAO(
            final IHibernateSessionFactory hibernateSessionFactory,
            final IFolders folders) {

        return new ConversationDAO(hibernateSessionFactory, folders);
    }

    /**
     * A no-argument singleton. Only the message DAO receives it here.
     */
    @Bean
    public ISignalRegistry signalRegistry(){
        return new SignalRegistry();
    }

    /**
     * Processors and the messenger service report errors through this single instance, which uses
     * the inbound queue and message DAO.
     */
    @Bean
    public IErrorNotificationService errorNotificationService(
            final IInboundMessageQueue inboundMessageQueue,
            final IFolders folders,
            final IReferenceDateTask referenceDateTask,
            final IMessageDAO messageDAO) {

        return new ErrorNotificationService(inboundMessageQueue, folders, referenceDateTask, messageDAO);
    }

    /**
     * Takes the conversation DAO, the signal registry and the shared registrationMutex. Most other
     * DAOs depend on this one.
     */
    @Bean
    public IMessageDAO messageDAO(
            final IHibernateSessionFactory hibernateSessionFactory,
            final IFolders folders,
            final IReferenceDateTask referenceDateTask,
            final IConversationDAO conversationDAO,
            final ISignalRegistry signalRegistry,
            final de.seldadex.xmlpipe.jaxb.as4.Object registrationMutex) {

        return new MessageDAO(
                hibernateSessionFactory,
                folders,
                referenceDateTask,
                conversationDAO,
                signalRegistry,
                registrationMutex);
    }

    /**
     * Takes the reference date task and messenger config beyond the usual session factory and
     * folders.
     */
    @Bean
    public IMessageLogDAO messageLogDAO(
            final IHibernateSessionFactory hibernateSessionFactory,
            final IFolders folders,
            final IMessageDAO messageDAO,
            final IReferenceDateTask referenceDateTask,
            final IMessengerConfig messengerConfig) {

        return new MessageLogDAO(hibernateSessionFactory, folders, messageDAO, referenceDateTask, messengerConfig);
    }

    @Bean(name = "OutboundQueueingDAOforMessages")
    public IOutboundQueueingDAO outboundQueueingDAOforMessages(
            final IMessageDAO messageDAO,
            final IMessengerConfig messengerConfig,
            final IReferenceDateTask referenceDateTask,
            final IAgreements agreements,
            final IHibernateSessionFactory hibernateSessionFactory,
            final IFolders folders) {

        return new OutboundQueueingDAO(
                messageDAO,
                messengerConfig,
                referenceDateTask,
                agreements,
                false,
                hibernateSessionFactory,
                folders);
    }

    /**
     * Identical to the messages DAO except for the name and the fifth argument true.
     */
    @Bean(name = "OutboundQueueingDAOforSignals")
    public IOutboundQueueingDAO outboundQueueingDAOforSignals(
            final IMessageDAO messageDAO,
            final IMessengerConfig messengerConfig,
            final IReferenceDateTask referenceDateTask,
            final IAgreements agreements,
            final IHibernateSessionFactory hibernateSessionFactory,
            final IFolders folders) {

        return new OutboundQueueingDAO(
                messageDAO,
                messengerConfig,
                referenceDateTask,
                agreements,
                true,
                hibernateSessionFactory,
                folders);
    }

    @Bean
    public IAdapterRegistry adapterRegistry() {
        return new AdapterRegistry();
    }

    /**
     * The publisher goes first in the constructor call, followed by the adapter access factory,
     * registry, profiles and agreements.
     */
    @Bean
    public EventNotifier eventNotifier(
            final IAdapterAccessFactory adapterAccessFactory,
            final IAdapterRegistry registry,
            final IProfiles profiles,
            final IAgreements agreements,
            final ApplicationEventPublisher applicationEventPublisher) {
        return new EventNotifier(
                    applicationEventPublisher,
                    adapterAccessFactory,
                    registry,
                    profiles,
                    agreements);
    }

    @Bean
    public AdapterServlet adapterServlet(
            final IMessengerCommunication communication,
            final IAdapterInfoDAO adapterInfoDAO,
            final IInboundMessageQueue inboundMessageQueue,
            final IFolders folders,
            final IMaintenanceManager maintenanceManager,
            final IAdapterAccessFactory adapterAccessFactory) {

        return new AdapterServlet(
                communication,
                adapterInfoDAO,
                inboundMessageQueue,
                folders,
                maintenanceManager,
                adapterAccessFactory);
    }

    /**
     * Routes listener requests using folders and the listener manager. The Server takes it as a
     * constructor argument.
     */
    @Bean
    public ListenerDispatcherServlet listenerDispatcherServlet(IFolders folders, IListenerManager listenerManager){
        return new ListenerDispatcherServlet(folders, listenerManager);
    }

    @Bean
    public AdapterDispatcherServlet adapterDispatcherServlet(IAdapterServlet adapterServlet){
        return new AdapterDispatcherServlet(adapterServlet);
    }

    /**
     * Fifteen collaborators in parameter order. Its outboundMessageQueue parameter resolves to the
     * combined queue by name.
     */
    @Bean
    public ISendToListener sendToListener(
            final IAgreements agreements,
            final IProfiles profiles,
            final IMessengerLog messengerLog,
            final IPipelineFactory pipelineFactory,
            final IArchiver archiver,
            final ITransportProviderFactory transportProviderFactory,
            final IMessageDAO messageDAO,
            final IFileRefDAO fileRefDAO,
            final IMDNDataDAO mdnDataDAO,
            final IOutboundMessageQueue outboundMessageQueue,
            final IMessengerConfig messengerConfig,
            final IFolders folders,
            final IIdGenerator idGenerator,
            final PayloadDataExtractor payloadDataExtractor,
            final IMessengerProperties messengerProperties) {

        return new SendToListener(agreements,
                                         profiles,
                                         messengerLog,
                                         pipelineFactory,
                                         archiver,
                                         transportProviderFactory,
                                         messageDAO,
                                         fileRefDAO,
                                         mdnDataDAO,
                                         outboundMessageQueue,
                                         messengerConfig,
                                         folders,
                                         idGenerator,
                                         payloadDataExtractor,
                                         messengerProperties);
    }

    /**
     * Needs the lazy envelope recognizer and schemata config. Being eager, it causes both to be
     * created at startup.
     */
    @Bean
    public PayloadDataExtractor payloadDataExtractor(
            final IEnvelopeRecognizer envelopeRecognizer,
            final XmlExtractor xmlExtractor,
            final ISchemataConfig schemataConfig
            ){
        return  new PayloadDataExtractor(
                envelopeRecognizer,
                xmlExtractor,
                schemataConfig
        );
    }

    /**
     * Eleven collaborators in parameter order. It uses the same payload data extractor singleton
     * as sendToListener.
     */
    @Bean
    public ISendToArchiveOnly sendToArchiveOnly(
            final IMessengerLog messengerLog,
            final IProfiles profiles,
            final IAgreements agreements,
            final IArchiver archiver,
            final IFileRefDAO fileRefDAO,
            final IMessageDAO messageDAO,
            final IMessengerConfig messengerConfig,
            final IFolders folders,
            final PayloadDataExtractor payloadDataExtractor,
            final IIdGenerator idGenerator,
            final IMessengerProperties messengerProperties) {

        return new SendToArchiveOnly(messengerLog,
                                            profiles,
                                            agreements,
                                            archiver,
                                            fileRefDAO,
                                            messageDAO,
                                            messengerConfig,
                                            folders,
                                            payloadDataExtractor,
                                            idGenerator,
                                            messengerProperties);
    }

    /**
     * Shared by listeners, queues, processors and the cluster control.
     */
    @Bean
    public IArchiver archiver(
            final IMessageDAO messageDAO,
            final IMessengerLog messengerLog,
            final IFileRefDAO fileRefDAO,
            final IMessengerConfig messengerConfig,
            final IFolders folders) {

        return new Archiver(messageDAO, messengerLog, fileRefDAO, messengerConfig, folders);
    }

    /**
     * Filters are prototypes named after their fully qualified class names. A lookup by name must
     * use exactly that string, and moving a filter class to another package does not update the
     * name.
     */
    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.DecryptionFilter")
    @Scope(value = "prototype")
    public DecryptionFilter decryptionFilter(IMessengerLog messengerLog, IUIConfig uiConfig, ApplicationContext applicationContext){
        return new DecryptionFilter(messengerLog, uiConfig, applicationContext);
    }

    /**
     * Unlike most filters, it also gets the file reference DAO.
     */
    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.DecompressionFilter")
    @Scope(value = "prototype")
    public DecompressionFilter decompressionFilter(IFileRefDAO fileRefDAO, IMessengerLog messengerLog, IUIConfig uiConfig, ApplicationContext applicationContext){
        return new DecompressionFilter(fileRefDAO, messengerLog, uiConfig, applicationContext);
    }

    @Bean("de.seldadex.xmlpipe.messenger.filter.SignatureVerificationFilter")
    @Scope(value = "prototype")
    public SignatureVerificationFilter signatureVerificationFilter(IMessengerLog messengerLog, IUIConfig uiConfig, ApplicationContext applicationContext){
        return new SignatureVerificationFilter(messengerLog, uiConfig, applicationContext);
    }

    /**
     * Besides log and UI config, it gets the message DAO, the XML extractor and schemata config.
     */
    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.ValidationFilter")
    @Scope(value = "prototype")
    public ValidationFilter validationFilter(IMessengerLog messengerLog, IUIConfig uiConfig,
                                             IMessageDAO messageDAO,
                                             XmlExtractor xmlExtractor,
                                             ISchemataConfig schemataConfig,
                                             ApplicationContext applicationContext){
        return new ValidationFilter(messengerLog, uiConfig, messageDAO, xmlExtractor, schemataConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.CustomValidationFilter")
    @Scope(value = "prototype")
    public CustomValidationFilter customValidationFilter(IMessengerLog messengerLog,
                                                         IUIConfig uiConfig,
                                                         ApplicationContext applicationContext){
        return new CustomValidationFilter(messengerLog, uiConfig, applicationContext);
    }

    /**
     * Also gets the email notification service and the message DAO.
     */
    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.ContentRuleFilter")
    @Scope(value = "prototype")
    public ContentRuleFilter contentRuleFilter(IMessengerLog messengerLog,IUIConfig uiConfig,
                                               IEMailNotification emailNotification,
                                               IMessageDAO messageDAO,
                                               ApplicationContext applicationContext){
        return new ContentRuleFilter(messengerLog, uiConfig, emailNotification, messageDAO, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.XmlModificationFilter")
    @Scope(value = "prototype")
    public XmlModificationFilter xmlModificationFilter(ISchemataConfig schemataConfig, IMessengerLog messengerLog, IUIConfig uiConfig, ApplicationContext applicationContext){
        return new XmlModificationFilter(schemataConfig, messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.SignatureCreationFilter")
    @Scope(value = "prototype")
    public SignatureCreationFilter signatureCreationFilter(IMessengerLog messengerLog, IUIConfig uiConfig, ApplicationContext applicationContext){
        return new SignatureCreationFilter(messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.CompressionFilter")
    @Scope(value = "prototype")
    public CompressionFilter compressionFilter(IMessengerLog messengerLog, IUIConfig uiConfig, ApplicationContext applicationContext){
        return new CompressionFilter(messengerLog, uiConfig, applicationContext);
    }

    /**
     * The constructor takes agreements and profiles first, ahead of the log and UI config.
     */
    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.EncryptionFilter")
    @Scope(value = "prototype")
    public EncryptionFilter encryptionFilter(IMessengerLog messengerLog, IUIConfig uiConfig, IAgreements agreements,
                                             IProfiles profiles, ApplicationContext applicationContext){
        return new EncryptionFilter(agreements, profiles, messengerLog, uiConfig, applicationContext);
    }

    /**
     * The constructor order differs from the parameters: the signature util, certificate utility,
     * encryption util and profiles come first, then the log, UI config and ApplicationContext.
     */
    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.eda.XMLSecInboundFilter")
    @Scope(value = "prototype")
    public XMLSecInboundFilter xmlSecInboundFilter(IMessengerLog messengerLog,
                                                   IUIConfig uiConfig,
                                                   XmlSignatureUtil xmlSignatureUtil,
                                                   CertificateUtility certificateUtility,
                                                   XmlEncryptionUtil xmlEncryptionUtil,
                                                   IProfiles profiles,
                                                   ApplicationContext applicationContext){
        return new XMLSecInboundFilter(xmlSignatureUtil,
                certificateUtility,
                xmlEncryptionUtil,
                profiles,
                messengerLog,
                uiConfig,
                applicationContext);
    }

    /**
     * Also receives the partner certificate manager and messenger properties.
     */
    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.eda.XMLSecOutboundFilter")
    @Scope(value = "prototype")
    public XMLSecOutboundFilter xmlSecOutboundFilter(IProfiles profiles,
                                                     CertificateUtility certificateUtility,
                                                     XmlSignatureUtil xmlSignatureUtil,
                                                     XmlEncryptionUtil xmlEncryptionUtil,
                                                     IMessengerProperties messengerProperties,
                                                     PartnerCertificateManager partnerCertificateManager,
                                                     IMessengerLog messengerLog,
                                                     IUIConfig uiConfig,
                                                     ApplicationContext applicationContext){
        return new XMLSecOutboundFilter(profiles,
                certificateUtility,
                xmlSignatureUtil,
                xmlEncryptionUtil,
                messengerProperties,
                partnerCertificateManager,
                messengerLog,
                uiConfig,
                applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.VirusCheckFilter")
    @Scope(value = "prototype")
    public VirusCheckFilter virusCheckFilter(IMessengerLog messengerLog, IUIConfig uiConfig, ApplicationContext applicationContext){
        return new VirusCheckFilter(messengerLog, uiConfig, applicationContext);
    }

    /**
     * Codec beans are singletons that hold only the messenger log, unlike the prototype filters.
     * Every user of a given codec shares one instance.
     */
    @Bean
    public DeflateCompressor deflateCompressor(
            final IMessengerLog messengerLog) {

        return new DeflateCompressor(messengerLog);
    }

    @Bean
    public DeflateDecompressor deflateDecompressor(
            final IMessengerLog messengerLog) {

        return new DeflateDecompressor(messengerLog);
    }

    @Bean
    public GZIPCompressor gzipCompressor(
            final IMessengerLog messengerLog) {

        return new GZIPCompressor(messengerLog);
    }

    @Bean
    public GZIPDecompressor gzipDecompressor(
            final IMessengerLog messengerLog) {

        return new GZIPDecompressor(messengerLog);
    }

    @Bean
    public ZIPCompressor zipCompressor(
            final IMessengerLog messengerLog) {

        return new ZIPCompressor(messengerLog);
    }

    @Bean
    public ZIPDecompressor zipDecompressor(
            final IMessengerLog messengerLog) {

        return new ZIPDecompressor(messengerLog);
    }

    @Bean
    public ZIPwithAttachmentsCompressor zipWithAttachmentsCompressor(
            final IMessengerLog messengerLog) {

        return new ZIPwithAttachmentsCompressor(messengerLog);
    }

    @Bean
    public ZIPwithAttachmentsDecompressor zipWithAttachmentsDecompressor(
            final IMessengerLog messengerLog) {

        return new ZIPwithAttachmentsDecompressor(messengerLog);
    }

    @Bean
    public ZLibCompressor zLibCompressor(
            final IMessengerLog messengerLog) {

        return new ZLibCompressor(messengerLog);
    }

    @Bean
    public ZLibDecompressor zLibDecompressor(
            final IMessengerLog messengerLog) {

        return new ZLibDecompressor(messengerLog);
    }

    /**
     * Decrypters also receive the message DAO and profiles, while the encrypters below get only
     * the log and certificate utility.
     */
    @Bean
    public DESDecrypter desDecrypter(
            final IMessengerLog messengerLog,
            final IMessageDAO messageDAO,
            final CertificateUtility certificateUtility,
            IProfiles profiles) {

        return new DESDecrypter(messengerLog, messageDAO, certificateUtility, profiles);
    }

    @Bean
    public DESEncrypter desEncrypter(
            final IMessengerLog messengerLog,
            final CertificateUtility certificateUtility) {

        return new DESEncrypter(messengerLog, certificateUtility);
    }

    @Bean
    public AESDecrypter aesDecrypter(
            final IMessengerLog messengerLog,
            final IMessageDAO messageDAO,
            final CertificateUtility certificateUtility,
            final IProfiles profiles) {

        return new AESDecrypter(messengerLog, messageDAO, certificateUtility, profiles);
    }

    @Bean
    public AESEncrypter aesEncrypter(
            final IMessengerLog messengerLog,
            final CertificateUtility certificateUtility) {

        return new AESEncrypter(messengerLog, certificateUtility);
    }

    /**
     * Wraps the shared S/MIME decrypter singleton. The S/MIME AES decrypter wraps the same
     * instance.
     */
    @Bean
    public SMIME_DESDecrypter smimeDesDecrypter(
            final CertificateUtility certificateUtility,
            final SMIMEDecrypter smimeDecrypter,
            final IProfiles profiles,
            final IMessengerLog messengerLog) {

        return new SMIME_DESDecrypter(
                certificateUtility,
                smimeDecrypter,
                profiles,
                messengerLog);
    }

    /**
     * Its constructor may throw BaseFilterException, which aborts startup.
     */
    @Bean
    public SMIME_DESEncrypter smimeDesEncrypter(
            final CertificateUtility certificateUtility,
            final SMIMEEncrypter smimeEncrypter,
            final IMessengerLog messengerLog) throws BaseFilterException {

        return new SMIME_DESEncrypter(
                certificateUtility,
                smimeEncrypter,
                messengerLog);
    }

    @Bean
    public SMIME_AESDecrypter smimeAesDecrypter(
            final CertificateUtility certificateUtility,
            final SMIMEDecrypter smimeDecrypter,
            final IProfiles profiles,
            final IMessengerLog messengerLog) {

        return new SMIME_AESDecrypter(
                certificateUtility,
                smimeDecrypter,
                profiles,
                messengerLog);
    }

    @Bean
    public SMIME_AESEncrypter smimeAesEncrypter(
            final CertificateUtility certificateUtility,
            final SMIMEEncrypter smimeEncrypter,
            final IMessengerLog messengerLog) throws BaseFilterException {

        return new SMIME_AESEncrypter(certificateUtility, smimeEncrypter, messengerLog);
    }

    /**
     * Signers take the certificate utility and log. Each declares BaseFilterException, and a
     * failure stops the context.
     */
    @Bean
    public MD5Signer md5Signer(
            final CertificateUtility certificateUtility,
            final IMessengerLog messengerLog) throws BaseFilterException {

        return new MD5Signer(certificateUtility, messengerLog);
    }

    @Bean
    public SHA1Signer sha1Signer(
            final CertificateUtility certificateUtility,
            final IMessengerLog messengerLog) throws BaseFilterException {

        return new SHA1Signer(certificateUtility, messengerLog);
    }

    @Bean
    public SHA512Signer sha512Signer(
            final CertificateUtility certificateUtility,
            final IMessengerLog messengerLog) throws BaseFilterException {

        return new SHA512Signer(certificateUtility, messengerLog);
    }

    @Bean
    public SHA256ECDSASigner sha256ECDSASigner(final CertificateUtility certificateUtility,
                                                final IMessengerLog messengerLog) throws BaseFilterException {
        return new SHA256ECDSASigner(certificateUtility, messengerLog);
    }

    @Bean
    public SHA384ECDSASigner sha384ECDSASigner(final CertificateUtility certificateUtility,
                                               final IMessengerLog messengerLog) throws BaseFilterException {
        return new SHA384ECDSASigner(certificateUtility, messengerLog);
    }

    @Bean
    public SHA512ECDSASigner sha512ECDSASigner(final CertificateUtility certificateUtility,
                                                              final IMessengerLog messengerLog) throws BaseFilterException {
        return new SHA512ECDSASigner(certificateUtility, messengerLog);
    }

    /**
     * The fully qualified return type tells this filter-level SMIMESigner apart from the
     * security-level SMIMESigner it wraps, which is injected by its imported simple name.
     */
    @Bean
    public de.seldadex.xmlpipe.messenger.filter.sign.SMIMESigner smimeSigneFilter(
            final CertificateUtility certificateUtility,
            final SMIMESigner smimeSigner,
            final IMessengerLog messengerLog) throws BaseFilterException {

        return new de.seldadex.xmlpipe.messenger.filter.sign.SMIMESigner(certificateUtility, smimeSigner, messengerLog);
    }

    @Bean
    public SMIME512Signer smime512Signer(final CertificateUtility certificateUtility,
                                                      final SMIMESigner smimeSigner,
                                                      final IMessengerLog messengerLog) throws BaseFilterException {

        return new SMIME512Signer(certificateUtility, smimeSigner, messengerLog);
    }

    @Bean
    public SMIME256ECDSASigner smime256ECDSASigner(final CertificateUtility certificateUtility,
                                                    final SMIMESigner smimeSigner,
                                                    final IMessengerLog messengerLog) {

        return new SMIME256ECDSASigner(certificateUtility, smimeSigner, messengerLog);
    }

    @Bean
    public SMIME384ECDSASigner smime384ECDSASigner(final CertificateUtility certificateUtility,
                                                   final SMIMESigner smimeSigner,
                                                   final IMessengerLog messengerLog) {

        return new SMIME384ECDSASigner(certificateUtility, smimeSigner, messengerLog);
    }

    @Bean
    public SMIME512ECDSASigner smime512ECDSASigner(final CertificateUtility certificateUtility,
                                                   final SMIMESigner smimeSigner,
                                                   final IMessengerLog messengerLog) {

        return new SMIME512ECDSASigner(certificateUtility, smimeSigner, messengerLog);
    }

    /**
     * Verifiers additionally take the registry profile updater, which the signers do not.
     */
    @Bean
    public MD5Verifier md5Verifier(
            final IRegistryProfileUpdater registryProfileUpdater,
            final CertificateUtility certificateUtility,
            final IMessengerLog messengerLog) throws BaseFilterException {

        return new MD5Verifier(registryProfileUpdater, certificateUtility, messengerLog);
    }

    @Bean
    public SHA1Verifier sha1Verifier(
            final IRegistryProfileUpdater registryProfileUpdater,
            final CertificateUtility certificateUtility,
            final IMessengerLog messengerLog) throws BaseFilterException {

        return new SHA1Verifier(registryProfileUpdater, certificateUtility, messengerLog);
    }

    @Bean
    public SHA512Verifier sha512Verifier(
            final IRegistryProfileUpdater registryProfileUpdater,
            final CertificateUtility certificateUtility,
            final IMessengerLog messengerLog) throws BaseFilterException {

        return new SHA512Verifier(registryProfileUpdater, certificateUtility, messengerLog);
    }

    @Bean
    public SHA256ECDSAVerifier sha256ECDSAVerifier(
            final IRegistryProfileUpdater registryProfileUpdater,
            final CertificateUtility certificateUtility,
            final IMessengerLog messengerLog) throws BaseFilterException {

        return new SHA256ECDSAVerifier(registryProfileUpdater, certificateUtility, messengerLog);
    }

    @Bean
    public SHA384ECDSAVerifier sha384ECDSAVerifier(
            final IRegistryProfileUpdater registryProfileUpdater,
            final CertificateUtility certificateUtility,
            final IMessengerLog messengerLog) throws BaseFilterException {

        return new SHA384ECDSAVerifier(registryProfileUpdater, certificateUtility, messengerLog);
    }

    @Bean
    public SHA512ECDSAVerifier sha512ECDSAVerifier(
            final IRegistryProfileUpdater registryProfileUpdater,
            final CertificateUtility certificateUtility,
            final IMessengerLog messengerLog) throws BaseFilterException {

        return new SHA512ECDSAVerifier(registryProfileUpdater, certificateUtility, messengerLog);
    }

    /**
     * As with the signer, the fully qualified name separates this filter class from the imported
     * security-level SMIMEVerifier passed in as an argument.
     */
    @Bean
    public de.seldadex.xmlpipe.messenger.filter.sign.SMIMEVerifier smimeVerifierFilter(
            final CertificateUtility certificateUtility,
            final SMIMEVerifier smimeVerifier,
            final IRegistryProfileUpdater registryProfileUpdater,
            final IMessengerLog messengerLog) {

        return new de.seldadex.xmlpipe.messenger.filter.sign.SMIMEVerifier(certificateUtility,
                                                                                          smimeVerifier,
                                                                                          registryProfileUpdater,
                                                                                          messengerLog);
    }

    @Bean
    public SMIME512Verifier smime512Verifier(final CertificateUtility certificateUtility,
                                                          final SMIMEVerifier smimeVerifier,
                                                          final IRegistryProfileUpdater registryProfileUpdater,
                                                          final IMessengerLog messengerLog) {

        return new SMIME512Verifier(certificateUtility, smimeVerifier, registryProfileUpdater, messengerLog);
    }

    @Bean
    public SMIME512ECDSAVerifier smime512ECDSAVerifier(final CertificateUtility certificateUtility,
                                                       final SMIMEVerifier smimeVerifier,
                                                       final IRegistryProfileUpdater registryProfileUpdater,
                                                       final IMessengerLog messengerLog) {

        return new SMIME512ECDSAVerifier(certificateUtility, smimeVerifier, registryProfileUpdater, messengerLog);
    }

    /**
     * Reads schemas through ConfigResourceService and declares BaseFilterException.
     */
    @Bean
    public XmlValidator xmlValidator(
            final ISchemataConfig schemataConfig,
            final IMessengerLog messengerLog,
            final ConfigResourceService configResourceService) throws BaseFilterException {

        return new XmlValidator(schemataConfig, messengerLog, configResourceService);
    }

    @Bean
    public SMIME256ECDSAVerifier smime256ECDSAVerifier(final CertificateUtility certificateUtility,
                                                       final SMIMEVerifier smimeVerifier,
                                                       final IRegistryProfileUpdater registryProfileUpdater,
                                                       final IMessengerLog messengerLog) {

        return new SMIME256ECDSAVerifier(certificateUtility, smimeVerifier, registryProfileUpdater, messengerLog);
    }

    @Bean
    public SMIME384ECDSAVerifier smime384ECDSAVerifier(final CertificateUtility certificateUtility,
                                                       final SMIMEVerifier smimeVerifier,
                                                       final IRegistryProfileUpdater registryProfileUpdater,
                                                       final IMessengerLog messengerLog) {

        return new SMIME384ECDSAVerifier(certificateUtility, smimeVerifier, registryProfileUpdater, messengerLog);
    }

    /**
     * Uses the pipeline factory and packaging manager.
     */
    @Bean
    public IUIOptionFinder uiOptionFinder(IPipelineFactory pipelineFactory, IPackagingManager packagingManager){
        return new UIOptionFinder(pipelineFactory, packagingManager);
    }

    /**
     * Returns the concrete Messages class. The adapter service, file service and direct
     * communication take it as IMessages.
     */
    @Bean
    public Messages messages(
            final ISchemataConfig schemataConfig,
            final IMessageDAO messageDAO,
            final ZipXslTransformer zipXslTransformer) {

        return new Messages(schemataConfig, messageDAO, zipXslTransformer);
    }

    /**
     * Built with a fixed true flag. The messages store and the email notification share this
     * transformer.
     */
    @Bean
    public ZipXslTransformer zipXslTransformer(final ConfigResourceService configResourceService) {
        return new ZipXslTransformer(configResourceService, true);
    }

    /**
     * Seven collaborators in parameter order. Listeners, queues, activation control and the patch
     * download thread receive it.
     */
    @Bean
    public ITransportProviderFactory transportProviderFactory(
            final IMessengerConfig messengerConfig,
            final IAuthenticator authenticator,
            final IProfiles profiles,
            final IMessageDAO messageDAO,
            final IMDNDataDAO mdnDataDAO,
            final ISmtpSenderFactory smtpSenderFactory,
            final IKeystoreBean keyStoreBean) {
        return new TransportProviderFactory(messengerConfig,
                                                   authenticator,
                                                   profiles,
                                                   messageDAO,
                                                   mdnDataDAO,
                                                   smtpSenderFactory,
                                                   keyStoreBean);
    }

    /**
     * Marked lazy, but the eager testAdapter takes it as a parameter, so it is still created at
     * startup.
     */
    @Bean
    @Lazy
    public ITestAdapterConfiguration testAdapterConfiguration(IServerConfigBean serverConfigBean) throws JAXBException, FileNotFoundException {
        return new TestAdapterConfiguration(serverConfigBean);
    }

    @Bean
    @DependsOn({"adapterServlet", "adapterRegistry"})
    public TestAdapter testAdapter(ITestAdapterConfiguration configuration,
                                   IServerConfigBean serverConfig,
                                   ConfigResourceService configResource,
                                   IProfiles profiles){
        return new TestAdapter(configuration, serverConfig, configResource, profiles);
    }

    /**
     * A prototype with a String parameter. Callers must supply the log category as an explicit
     * argument, as as4CertificateUpdateAdapter does, since no String bean is declared here.
     */
    @Bean
    @Scope(value = "prototype")
    public GenericAdapter createGenericAdapter(String logCategory) {
        return new GenericAdapter(logCategory);
    }

    @Bean
    public AS4CertificateUpdateAdapter as4CertificateUpdateAdapter(
            IAgreements agreements,
            IProfiles profiles,
            AS4CertificateUpdateBackendMessageGenerator as4CertificateUpdateBackendMessageGenerator,
            AS4CertificateUpdateBackendMessageHandler as4CertificateUpdateBackendMessageHandler){
        // In a @Configuration class, a call to a @Bean method is routed through the container. The
        // call below therefore creates a new prototype GenericAdapter with the given log category.
        return new AS4CertificateUpdateAdapter(
                agreements,
                profiles,
                as4CertificateUpdateBackendMessageGenerator,
                as4CertificateUpdateBackendMessageHandler,
                createGenericAdapter("AS4CertificateUpdateAdapter")
        );
    }

    /**
     * Depends on the AS4 certificate update adapter and its utility.
     */
    @Bean
    public AS4TestWorker as4TestWorker(
            IAgreements agreements,
            AS4CertificateUpdateAdapter as4CertificateUpdateAdapter,
            AS4CertificateUpdateUtility as4CertificateUpdateUtility){
        return new AS4TestWorker(agreements, as4CertificateUpdateAdapter, as4CertificateUpdateUtility);
    }

    /**
     * Schedules work on the shared one-thread scheduled executor.
     */
    @Bean
    public AS4TestService as4TestService(
            AS4TestWorker as4TestWorker,
            ScheduledExecutorService scheduledExecutorService,
            IMessengerProperties messengerProperties
    ){
        return new AS4TestService(as4TestWorker, scheduledExecutorService, messengerProperties);
    }

    /**
     * Bean name and type differ. Consumers here inject it by type.
     */
    @Bean
    public AS4CertificateUpdateBackendMessageGenerator as4CertificateUpdateSender(AS4CertificateUpdateUtility as4CertificateUpdateUtility,
                                                                                  IIdGenerator idGenerator){
        return new AS4CertificateUpdateBackendMessageGenerator(as4CertificateUpdateUtility, idGenerator);
    }

    /**
     * Bean name and type differ as well. It also receives the validator.
     */
    @Bean
    public AS4CertificateUpdateBackendMessageHandler as4CertificateUpdateReceiver(
            AS4CertificateUpdateUtility as4CertificateUpdateUtility,
            CertificateUtility certificateUtility,
            AS4CertificateUpdateValidator as4CertificateUpdateValidator,
            IIdGenerator idGenerator
           ){
        return new AS4CertificateUpdateBackendMessageHandler(as4CertificateUpdateUtility, certificateUtility, as4CertificateUpdateValidator, idGenerator);
    }

    @Bean
    public AS4CertificateUpdateValidator as4CertificateUpdateValidator(
            AS4CertificateUpdateUtility as4CertificateUpdateUtility,
            CertificateUtility certificateUtility
    ){
        return new AS4CertificateUpdateValidator(as4CertificateUpdateUtility, certificateUtility);
    }

    /**
     * Shared by the email notifications, the mail listener and the transport factory.
     */
    @Bean
    public ISmtpSenderFactory smtpSenderFactory(IMessengerConfig messengerConfig) {
        return new SmtpSenderFactory(messengerConfig);
    }

    /**
     * Uses the SMTP sender factory, schemata config, profiles and XSL transformer. It is also
     * placed in the Quartz scheduler context.
     */
    @Bean
    public IEMailNotification eMailNotification(ISmtpSenderFactory smtpSenderFactory,
                                                ISchemataConfig schemataConfig,
                                                IProfiles profiles,
                                                ZipXslTransformer zipXslTransformer) {
        return new EMailNotification(smtpSenderFactory, schemataConfig, profiles, zipXslTransformer);
    }

    /**
     * Takes the Scheduler produced by schedulerFactory. A SchedulerException aborts startup.
     */
    @Bean
    public EmailNotificationScheduler emailNotificationScheduler(Scheduler scheduler,
                                                                 IMessengerConfig messengerConfig,
                                                                 IEMailNotification messagingEmailNotification,
                                                                 SystemEmailNotification systemEmailNotification) throws SchedulerException {
            return new EmailNotificationScheduler(scheduler, messengerConfig, messagingEmailNotification, systemEmailNotification);

    }

    @Bean
    public INotificationEventsFactory notificationEventsFactory(ILogMessageDAO logMessageDAO){
        return new NotificationEventsFactory(logMessageDAO);
    }

    /**
     * Sends through the system email notification. Activation control and the certificate
     * expiration service receive it.
     */
    @Bean
    public SystemEventNotifier systemEventNotifier(IMessengerConfig messengerConfig, SystemEmailNotification systemEmailNotification){
        return new SystemEventNotifier(messengerConfig, systemEmailNotification);
    }

    /**
     * Shared by the notifier, the email scheduler and the Quartz scheduler context.
     */
    @Bean
    public SystemEmailNotification systemEmailNotification(ISmtpSenderFactory smtpSenderFactory){
        return new SystemEmailNotification(smtpSenderFactory);
    }

    @Bean
    public BatchOperationThreadController batchOperationThreadController(){
        return new BatchOperationThreadController();
    }

    /**
     * Its VelocityEngine parameter is the only Velocity dependency here; the factory bean below is
     * the related declaration.
     */
    @Bean
    public IPrivateAgreementFileFactory privateAgreementFileFactory(IMessengerConfig messengerConfig, VelocityEngine velocityEngine){
        return new PrivateAgreementFileFactory(messengerConfig, velocityEngine);
    }

    /**
     * Reads templates through ConfigResourceService.
     */
    @Bean
    public VelocityEngineFactoryBean velocityEngineFactoryBean(ConfigResourceService configResourceService){
        VelocityEngineFactoryBean velocityEngineFactoryBean = new VelocityEngineFactoryBean(configResourceService);

        // Templates are read and written as UTF-8, and file-resource caching is turned off.
        Properties velocityProperties = new Properties();
        velocityProperties.put("input.encoding","UTF-8");
        velocityProperties.put("output.encoding","UTF-8");
        velocityProperties.put("file.resource.loader.cache", false);

        velocityEngineFactoryBean.setVelocityProperties(velocityProperties);
        return velocityEngineFactoryBean;
    }

    /**
     * Resolves document types from the schemata config. Its eager creation forces the lazy
     * schemataConfig at startup.
     */
    @Bean
    public IDocumentTypeResolver documentTypeResolver(ISchemataConfig schemataConfig){
        return new DocumentTypeResolver(schemataConfig);
    }

    /**
     * Receives the WebsocketClient. The client certificate installer takes this config.
     */
    @Bean
    public ListenerConfig listenerConfig(WebsocketClient webSocketClient){
        return new ListenerConfig(webSocketClient);
    }

    /**
     * Uses messenger config and the keystore. The partner registry client wraps it.
     */
    @Bean
    public RegistryHttpClient registryHttpClient(IMessengerConfig messengerConfig, IKeystoreBean keystoreBean){
        return new RegistryHttpClient(messengerConfig, keystoreBean);
    }

    /**
     * Profiles, WebDAV integration, the partner certificate manager and the registry profile
     * updater share this client.
     */
    @Bean
    public PartnerRegistryClient partnerRegistryClient(RegistryHttpClient registryHttpClient, IMessengerConfig messengerConfig){
        return new PartnerRegistryClient(registryHttpClient, messengerConfig);
    }

    @Bean
    public CallalorPasswordEncoder passwordEncoder(){
        return new CallalorPasswordEncoder();
    }

    /**
     * Takes Spring's PasswordEncoder by type and a fixed file name alongside the server config.
     */
    @Bean
    public CallalorUserDetailsServiceImpl callalorDaoImpl(PasswordEncoder passwordEncoder, IServerConfigBean serverConfigBean){
        return new CallalorUserDetailsServiceImpl(passwordEncoder, serverConfigBean, "tomcat-users.xml");
    }

    /**
     * Not lazy, unlike the test adapter and message monitor configuration, so a JAXBException or
     * FileNotFoundException here stops startup.
     */
    @Bean
    public HotFolderConfiguration hotFolderConfiguration(IServerConfigBean serverConfigBean) throws JAXBException, FileNotFoundException {
        return new HotFolderConfiguration(serverConfigBean);
    }

    /**
     * One Certificate holder is shared by the keystores, certificate utility, chooser, migration
     * service and every Agreement.
     */
    @Bean
    public Certificate certificate(){
        return new Certificate();
    }

    @Bean
    public RequestCertUtility requestCertUtility(Certificate certificate, CertificateUtility certificateUtility){
        return new RequestCertUtility(certificate, certificateUtility);
    }

    /**
     * Built on the shared Certificate holder. Most security, filter and packaging beans receive
     * this utility.
     */
    @Bean
    public CertificateUtility certificateUtility(Certificate certificate){
        return new CertificateUtility(certificate);
    }

    /**
     * The S/MIME decrypter and verifier wrap the certificate utility. The compressor,
     * decompressor, encrypter and signer below take no arguments.
     */
    @Bean
    public SMIMEDecrypter smimeDecrypter(CertificateUtility certificateUtility){
        return new SMIMEDecrypter(certificateUtility);
    }

    @Bean
    public SMIMEVerifier smimeVerifier(CertificateUtility certificateUtility){
        return new SMIMEVerifier(certificateUtility);
    }

    @Bean
    public XmlEncryptionUtil xmlEncryptionUtil(CertificateUtility certificateUtility){
        return new XmlEncryptionUtil(certificateUtility);
    }

    @Bean
    public XmlSignatureUtil xmlSignatureUtil(CertificateUtility certificateUtility){
        return new XmlSignatureUtil(certificateUtility);
    }

    /**
     * These no-argument S/MIME helpers are singletons, so every filter, packaging bean and object
     * factory that takes them shares one instance.
     */
    @Bean
    public SMIMECompressor smimeCompressor(){
        return new SMIMECompressor();
    }

    @Bean
    public SMIMEDecompressor smimeDecompressor(){
        return  new SMIMEDecompressor();
    }

    @Bean
    public SMIMEEncrypter smimeEncrypter(){
        return new SMIMEEncrypter();
    }

    @Bean
    public SMIMESigner smimeSigner(){
        return new SMIMESigner();
    }

    /**
     * A SOAPException from the constructor aborts startup.
     */
    @Bean
    public MsgFactory msgFactory() throws SOAPException {
        return new MsgFactory();
    }

    /**
     * One temp file creator is shared by profiles, the registry beans and the API outbound path.
     */
    @Bean
    public TempFileCreator tempFileCreator(){
        return new TempFileCreator();
    }

    /**
     * Shares the one-thread scheduled executor with the reference date task and the AS4 test
     * service.
     */
    @Bean
    public CertificateExpirationNotificationService certificateExpirationNotificationService(
            ScheduledExecutorService scheduledExecutorService,
            IProfiles profiles,
            SystemEventNotifier systemEventNotifier){
        return new CertificateExpirationNotificationService(scheduledExecutorService, profiles, systemEventNotifier);
    }

    /**
     * Spring calls start after creation and destroy at shutdown. Other beans injecting Scheduler
     * get the scheduler this factory bean produces.
     */
    @Bean(initMethod = "start", destroyMethod = "destroy")
    public SchedulerFactoryBean schedulerFactory(SystemEmailNotification systemEmailNotification, IEMailNotification eMailNotification, IActivationControl activationControl) {
        SchedulerFactoryBean schedulerFactoryBean = new SchedulerFactoryBean();

        // Sets a fixed instance name and an automatically generated instance id, and uses
        // SimpleThreadPool with two threads at priority 5. At most two jobs run at the same time.
        Properties properties = new Properties();
        properties.put("org.quartz.scheduler.instanceName","Callalor_XP_Quartz");
        properties.put("org.quartz.scheduler.instanceId","AUTO");
        properties.put("org.quartz.threadPool.class","org.quartz.simpl.SimpleThreadPool");
        properties.put("org.quartz.threadPool.threadCount","2");
        properties.put("org.quartz.threadPool.threadPriority","5");

        schedulerFactoryBean.setQuartzProperties(properties);

        // Jobs can read these three beans from the scheduler context under the given keys.
        // Renaming a key breaks every job that reads it.
        Map scheduledContext = new HashMap();
        scheduledContext.put("systemEmailNotification", systemEmailNotification);
        scheduledContext.put("eMailNotification", eMailNotification);
        scheduledContext.put("activationControl", activationControl);
        schedulerFactoryBean.setSchedulerContextAsMap(scheduledContext);

        // At shutdown, the scheduler waits for running jobs to finish before the context closes.
        schedulerFactoryBean.setWaitForJobsToCompleteOnShutdown(true);

        return schedulerFactoryBean;
    }

    /**
     * One ModelMapper instance is shared by every bean that injects it.
     */
    @Bean
    public ModelMapper modelMapper() {
        return new ModelMapper();
    }

}
