package de.callalor.xmlpipe.configuration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.OffsetDateTimeSerializer;
import com.fasterxml.jackson.datatype.jsr310.ser.ZonedDateTimeSerializer;
import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.callalor.xmlpipe.queue.QueueMessageConsumer;
import de.callalor.xmlpipe.rest.messagemulticastrule.MessageMulticastRuleService;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.GenericAdapterFactory;
import de.seldadex.xmlpipe.adapter.IMessengerCommunication;
import de.seldadex.xmlpipe.adapter.messagemulticast.MessageMulticastAdapter;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.MessengerConfigLoader;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.PartnerCertificateManager;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.listener.ListenerDispatcherServlet;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.message.PayloadDataExtractor;
import de.seldadex.xmlpipe.message.XmlExtractor;
import de.seldadex.xmlpipe.message.identification.IEnvelopeRecognizer;
import de.seldadex.xmlpipe.messenger.IPipelineFactory;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.SendToArchiveOnly;
import de.seldadex.xmlpipe.messenger.SendToListener;
import de.seldadex.xmlpipe.messenger.XpMessageSerializer;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessFactory;
import de.seldadex.xmlpipe.messenger.adapter.AdapterDispatcherServlet;
import de.seldadex.xmlpipe.messenger.adapter.AdapterServlet;
import de.seldadex.xmlpipe.messenger.archive.ArchiveCompletionService;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.archive.ArchiverDispatcher;
import de.seldadex.xmlpipe.messenger.archive.DatabaseArchiver;
import de.seldadex.xmlpipe.messenger.archive.FileSystemArchiver;
import de.seldadex.xmlpipe.messenger.archive.WebsocketArchiver;
import de.seldadex.xmlpipe.messenger.database.HibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;
import de.seldadex.xmlpipe.messenger.database.tables.ArchiveQueueDAO;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageArchiveDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.emailnotification.EMailNotification;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;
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
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;
import de.seldadex.xmlpipe.messenger.util.XmlEncryptionUtil;
import de.seldadex.xmlpipe.messenger.util.XmlSignatureUtil;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import java.io.IOException;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Spring root configuration with the bean factory methods for the adapter,
 * archiving, message multicast, Jackson mapper and filter components used by
 * the messenger pipeline.
 */
@Configuration
@EnableScheduling
public class RootApplicationContext {

    /**
     * The qualifier picks the inbound consumer by bean name, because more than one
     * QueueMessageConsumer bean exists and injecting by type alone would be ambiguous.
     */
    @Bean
    public AdapterServlet adapterServlet(IMessengerCommunication communicator, AdapterInfoDAO adapterInfoDAO,
                                         IFolders folders, MaintenanceManager maintenanceManager, AdapterAccessFactory adapterAccessFactory,
                                         @Qualifier("inboundQueueMessageConsumer") QueueMessageConsumer inboundQueue) {
        return new AdapterServlet(communicator, adapterInfoDAO, folders, maintenanceManager, adapterAccessFactory, inboundQueue);
    }

    @Bean
    public ListenerDispatcherServlet listenerDispatcherServlet(IFolders folders, ListenerManager listenerManager) {
        return new ListenerDispatcherServlet(folders, listenerManager);
    }

    @Bean
    public AdapterDispatcherServlet adapterDispatcherServlet(AdapterServlet adapterServlet) {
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
        return new SendToListener(agreements, profiles, messengerLog, pipelineFactory, archiveProcessor, transportProviderFactory,
                messageDAO, fileRefDAO, mdnDataDAO, outboundMessageQueue, messengerConfig,
                folders, idGenerator, payloadDataExtractor, messengerProperties, metricsService, messageWorkDataDAO);
    }

    /**
     * One shared extractor is injected into both SendToListener and SendToArchiveOnly.
     */
    @Bean
    public PayloadDataExtractor payloadDataExtractor(final IEnvelopeRecognizer envelopeRecognizer, final XmlExtractor xmlExtractor,
                                                     final SchemataConfig schemataConfig) {
        return new PayloadDataExtractor(envelopeRecognizer, xmlExtractor, schemataConfig);
    }

    @Bean
    public SendToArchiveOnly sendToArchiveOnly(final MessengerLog messengerLog, final Profiles profiles, final Agreements agreements,
                                               final ArchiveProcessor archiveProcessor, final FileRefDAO fileRefDAO,
                                               final MessageDAO messageDAO, final MessengerConfig messengerConfig, final IFolders folders,
                                               final PayloadDataExtractor payloadDataExtractor, final IdGenerator idGenerator,
                                               final IMessengerProperties messengerProperties) {
        return new SendToArchiveOnly(messengerLog, profiles, agreements, archiveProcessor, fileRefDAO, messageDAO, messengerConfig,
                folders, payloadDataExtractor, idGenerator, messengerProperties);
    }

    /**
     * Two ExecutorService beans exist, so the qualifier must name the archiving executor. Without
     * it, startup fails on the ambiguity, or the processor could be wired to the multicast pool.
     */
    @Bean
    public ArchiveProcessor archiveProcessor(final MessageDAO messageDAO, final FileRefDAO fileRefDAO,
                                             final ArchiverDispatcher archiverDispatcher, final MessengerLog messengerLog,
                                             final XpMessageSerializer xpMessageSerializer, final MessageWorkDataDAO messageWorkDataDAO,
                                             final ArchiveQueueDAO archiveQueueDAO, final MessengerConfigLoader configLoader,
                                             @Qualifier("archivingThreadExecutor") final ExecutorService threadExecutor,
                                             final TempFileCreator tempFileCreator,
                                             final ArchiveCompletionService archiveCompletionService) {
        // Both the processor and the DatabaseArchiver receive the same singleton
        // ArchiveCompletionService, so completion state is shared between them.
        return new ArchiveProcessor(messageDAO, fileRefDAO, archiverDispatcher, messengerLog, xpMessageSerializer, messageWorkDataDAO,
                archiveQueueDAO, configLoader, threadExecutor, tempFileCreator, archiveCompletionService);
    }

    /**
     * All three archivers are singletons passed in together with the messenger config. The
     * DatabaseArchiver is the one built from the shared ArchiveCompletionService below.
     */
    @Bean
    public ArchiverDispatcher archiverDispatcher(final MessengerConfig messengerConfig, final WebsocketArchiver websocketArchiver,
                                                 final FileSystemArchiver fileSystemArchiver, DatabaseArchiver databaseArchiver) {
        return new ArchiverDispatcher(messengerConfig, websocketArchiver, fileSystemArchiver, databaseArchiver);
    }

    /**
     * Unlike the other methods, this method name becomes the bean name "getMessageArchiveDataDAO".
     * Lookups by type are unaffected, but a lookup by the name "messageArchiveDataDAO" would not
     * find it.
     */
    @Bean
    public MessageArchiveDataDAO getMessageArchiveDataDAO(final HibernateSessionFactory hibernateSessionFactory) {
        return new MessageArchiveDataDAO(hibernateSessionFactory);
    }

    /**
     * Kept as one singleton that is injected into both ArchiveProcessor and DatabaseArchiver.
     */
    @Bean
    public ArchiveCompletionService archiveCompletionService(final HibernateSessionFactory hibernateSessionFactory,
                                                             final MessageArchiveDataDAO messageArchiveDataDAO, final FileRefDAO fileRefDAO,
                                                             final MessageDAO messageDAO, final ArchiveQueueDAO archiveQueueDAO,
                                                             final MessageWorkDataDAO messageWorkDataDAO) {
        return new ArchiveCompletionService(hibernateSessionFactory, messageArchiveDataDAO, fileRefDAO, messageDAO,
                archiveQueueDAO, messageWorkDataDAO);
    }

    @Bean
    public DatabaseArchiver databaseArchiver(final MessageArchiveDataDAO messageArchiveDataDAO,
                                             final ArchiveCompletionService archiveCompletionService) {
        return new DatabaseArchiver(messageArchiveDataDAO, archiveCompletionService);
    }

    /**
     * @return A {@link ExecutorService} for message multicast tasks, shut down with the context
     */
    @Bean(destroyMethod = "shutdown")
    public ExecutorService messageMulticastExecutorService() {
        // A cached pool has no thread limit: each task that finds no idle thread starts a new one,
        // and threads idle for 60 seconds are released. On shutdown, tasks already submitted still
        // run, but new submissions are rejected.
        return Executors.newCachedThreadPool();
    }

    /**
     * DependsOn only controls creation order. The connection factory bean is created before this
     * one even though it is not injected here. Removing it lets Spring build this factory first.
     */
    @Bean
    @DependsOn("messengerConnectionFactory")
    public GenericAdapterFactory genericAdapterFactory() {
        return new GenericAdapterFactory();
    }

    /**
     * Spring creates adapterServlet and adapterRegistry before this adapter, though only the
     * executor and factory are passed in. An AdapterException or IOException from the constructor
     * aborts context startup.
     */
    @Bean
    @DependsOn({"adapterServlet", "adapterRegistry"})
    public MessageMulticastAdapter messageMulticastAdapter(@Qualifier("messageMulticastExecutorService") ExecutorService executorService,
                                                           GenericAdapterFactory genericAdapterFactory) throws AdapterException, IOException {
        return new MessageMulticastAdapter(executorService, genericAdapterFactory);
    }

    /**
     * The parameter order differs from the constructor order: the mapper and the DAO are swapped
     * in the call. The mapper injected here is the one built by objectMapper().
     */
    @Bean
    public MessageMulticastRuleService messageMulticastRuleService(IServerConfigBean serverConfigBean, ObjectMapper objectMapper,
                                                                   MessengerConfigDAO messengerConfigDAO) throws IOException {
        return new MessageMulticastRuleService(serverConfigBean, messengerConfigDAO, objectMapper);
    }

    /**
     * @return A {@link ObjectMapper} that can be used for (de)serializing objects
     */
    @Bean
    public ObjectMapper objectMapper() {
        // Java time values are written as ISO-8601 strings rather than numeric timestamps, and the
        // output is indented. LocalDateTime carries no offset. ZonedDateTime adds the offset and
        // the zone ID in brackets. OffsetDateTime uses the serializer's default ISO offset format.
        // Without the registered JavaTimeModule, Jackson cannot serialize these types at all.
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
        return new DecryptionFilter(messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.DecompressionFilter")
    @Scope("prototype")
    public DecompressionFilter decompressionFilter(FileRefDAO fileRefDAO, MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        return new DecompressionFilter(fileRefDAO, messengerLog, uiConfig, applicationContext);
    }

    /**
     * value is an alias for name, so this registers the same way as the other filters.
     */
    @Bean(value = "de.seldadex.xmlpipe.messenger.filter.SignatureVerificationFilter")
    @Scope("prototype")
    public SignatureVerificationFilter signatureVerificationFilter( final MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        return new SignatureVerificationFilter(messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.ValidationFilter")
    @Scope("prototype")
    public ValidationFilter validationFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        return new ValidationFilter(messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.MessageTypeRecognitionFilter")
    @Scope("prototype")
    public MessageTypeRecognitionFilter messageTypeRecognitionFilter(MessengerLog messengerLog, UIConfig uiConfig, MessageDAO messageDAO,
                                                                     XmlExtractor xmlExtractor, SchemataConfig schemataConfig, ApplicationContext applicationContext) {
        return new MessageTypeRecognitionFilter(messengerLog, uiConfig, messageDAO, xmlExtractor, schemataConfig, applicationContext);
    }


    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.CustomValidationFilter")
    @Scope("prototype")
    public CustomValidationFilter customValidationFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        return new CustomValidationFilter(messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.ContentRuleFilter")
    @Scope("prototype")
    public ContentRuleFilter contentRuleFilter(MessengerLog messengerLog, UIConfig uiConfig, EMailNotification emailNotification,
                                               MessageDAO messageDAO, ApplicationContext applicationContext) {
        return new ContentRuleFilter(messengerLog, uiConfig, emailNotification, messageDAO, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.MessageMulticastOutboundFilter")
    @Scope("prototype")
    public MessageMulticastOutboundFilter messageMulticastOutboundFilter(MessengerLog messengerLog, UIConfig uiConfig,
                                                                         ApplicationContext applicationContext,
                                                                         MessageMulticastRuleService messageMulticastRuleService,
                                                                         @Lazy MessageMulticastAdapter messageMulticastAdapter) {
        return new MessageMulticastOutboundFilter(messengerLog, uiConfig, applicationContext, messageMulticastRuleService, messageMulticastAdapter);
    }

    /**
     * The inbound side needs the queue and the DAOs, unlike the outbound filter, which takes the
     * adapter instead.
     */
    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.MessageMulticastInboundFilter")
    @Scope("prototype")
    public MessageMulticastInboundFilter messageMulticastInboundFilter(MessengerLog messengerLog, UIConfig uiConfig,
                                                                       ApplicationContext applicationContext,
                                                                       MessageMulticastRuleService messageMulticastRuleService, InboundQueue inboundQueue, MessageDAO messageDAO,
                                                                       FileRefDAO fileRefDAO) {
        return new MessageMulticastInboundFilter(messengerLog, uiConfig, applicationContext, messageMulticastRuleService, inboundQueue, messageDAO, fileRefDAO);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.XmlModificationFilter")
    @Scope("prototype")
    public XmlModificationFilter xmlModificationFilter(SchemataConfig schemataConfig, MessengerLog messengerLog, UIConfig uiConfig,
                                                       ApplicationContext applicationContext, MetricsService metricsService, Profiles profiles,
                                                       SystemEventNotifier systemEventNotifier) {
        return new XmlModificationFilter(schemataConfig, messengerLog, uiConfig, applicationContext, metricsService, profiles, systemEventNotifier);
    }


    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.SignatureCreationFilter")
    @Scope("prototype")
    public SignatureCreationFilter signatureCreationFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        return new SignatureCreationFilter(messengerLog, uiConfig, applicationContext);
    }

    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.CompressionFilter")
    @Scope("prototype")
    public CompressionFilter compressionFilter(MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext) {
        return new CompressionFilter(messengerLog, uiConfig, applicationContext);
    }

    /**
     * The constructor takes agreements and profiles first, ahead of the log and config, which is
     * not the parameter order of this method. Keep the call's argument order in step with the
     * constructor, not with this signature.
     */
    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.EncryptionFilter")
    @Scope("prototype")
    public EncryptionFilter encryptionFilter(MessengerLog messengerLog, UIConfig uiConfig, Agreements agreements,
                                             Profiles profiles, ApplicationContext applicationContext) {
        return new EncryptionFilter(agreements, profiles, messengerLog, uiConfig, applicationContext);
    }

    /**
     * The constructor order differs from this signature: the XML security utilities and profiles
     * come before the log, config and context.
     */
    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.eda.XMLSecInboundFilter")
    @Scope("prototype")
    public XMLSecInboundFilter xmlSecInboundFilter(MessengerLog messengerLog, UIConfig uiConfig, XmlSignatureUtil xmlSignatureUtil,
                                                   CertificateUtility certificateUtility, XmlEncryptionUtil xmlEncryptionUtil, Profiles profiles, ApplicationContext applicationContext) {
        return new XMLSecInboundFilter(xmlSignatureUtil, certificateUtility, xmlEncryptionUtil, profiles, messengerLog, uiConfig, applicationContext);
    }

    /**
     * Apart from XMLSecInboundFilter, this is the only filter here that also receives
     * IMessengerProperties and PartnerCertificateManager.
     */
    @Bean(name = "de.seldadex.xmlpipe.messenger.filter.eda.XMLSecOutboundFilter")
    @Scope("prototype")
    public XMLSecOutboundFilter xmlSecOutboundFilter(Profiles profiles, CertificateUtility certificateUtility, XmlSignatureUtil xmlSignatureUtil,
                                                     XmlEncryptionUtil xmlEncryptionUtil, IMessengerProperties messengerProperties,
                                                     PartnerCertificateManager partnerCertificateManager, MessengerLog messengerLog,
                                                     UIConfig uiConfig, ApplicationContext applicationContext) {
        return new XMLSecOutboundFilter(profiles, certificateUtility, xmlSignatureUtil, xmlEncryptionUtil, messengerProperties, partnerCertificateManager, messengerLog, uiConfig, applicationContext);
    }

    /**
     * Registered as a singleton, unlike the prototype filters above, so all callers share one
     * instance.
     */
    @Bean
    public DeflateCompressor deflateCompressor(MessengerLog messengerLog) {
        return new DeflateCompressor(messengerLog);
    }

}
