package de.callalor.xmlpipe.configuration;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.jaxb.as4.ObjectFactory;
import de.seldadex.xmlpipe.listener.AS1Processor;
import de.seldadex.xmlpipe.listener.AS2Processor;
import de.seldadex.xmlpipe.listener.AS3Processor;
import de.seldadex.xmlpipe.listener.AS4ErrorProcessor;
import de.seldadex.xmlpipe.listener.AS4NamespaceContext;
import de.seldadex.xmlpipe.listener.AS4ProcessorHelper;
import de.seldadex.xmlpipe.listener.AS4SignalProcessor;
import de.seldadex.xmlpipe.listener.ASProcessorFactory;
import de.seldadex.xmlpipe.listener.ErrorNotificationService;
import de.seldadex.xmlpipe.listener.IASProcessorFactory;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.listener.PlainProcessor;
import de.seldadex.xmlpipe.listener.PlainProcessorFactory;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.packaging.AS3;
import de.seldadex.xmlpipe.messenger.packaging.AS4;
import de.seldadex.xmlpipe.messenger.packaging.AS4CertificateUpdateUtility;
import de.seldadex.xmlpipe.messenger.packaging.AS4PingMessageConverter;
import de.seldadex.xmlpipe.messenger.packaging.AS4ReceiptGenerator;
import de.seldadex.xmlpipe.messenger.packaging.AS4ToSOAPConverter;
import de.seldadex.xmlpipe.messenger.packaging.AS4UIOptions;
import de.seldadex.xmlpipe.messenger.packaging.AsyncSoapResponseSender;
import de.seldadex.xmlpipe.messenger.packaging.EbXml20;
import de.seldadex.xmlpipe.messenger.packaging.EbXml20UIOptions;
import de.seldadex.xmlpipe.messenger.packaging.JAXBToSOAPConverter;
import de.seldadex.xmlpipe.messenger.packaging.Plain;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoFactory;
import de.seldadex.xmlpipe.security.CryptoManager;
import de.seldadex.xmlpipe.security.IWSSecurity;
import de.seldadex.xmlpipe.security.XpWSSecurity;
import de.seldadex.xmlpipe.security.smime.SMIMECompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEDecompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEDecrypter;
import de.seldadex.xmlpipe.security.smime.SMIMEEncrypter;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;
import de.seldadex.xmlpipe.security.smime.SMIMEVerifier;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPException;
import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Spring configuration that defines the beans for the messaging protocol handlers,
 * their processors, and the related security, SOAP and JAXB helpers.
 */
@Configuration
@EnableScheduling
public class RootApplicationContext {
	
	

	//------------------------------- Message processing ----------------------------------	

	@Bean
	public AsyncSoapResponseSender soapToOutboundQueueConverter(OutboundQueue outboundMessageQueue) {
		
		// Registered as "soapToOutboundQueueConverter", the method name, not the type name. Any
		// lookup by name must use that string.
		return new AsyncSoapResponseSender(outboundMessageQueue);
	}
	
	@Bean
	public CryptoManager cryptoManager(CertificateUtility certificateUtility, Profiles profiles) {
		
		// Singleton, injected by type into as4ProcessorHelper.
		return new CryptoManager(certificateUtility, profiles);
	}

	//------------------------------- UI ----------------------------------
	
	@Bean
	public EbXml20UIOptions ebXml20UIOptions(UIConfig uiConfig) {
		
		return new EbXml20UIOptions(uiConfig);
	}
	
	@Bean
	public AS4UIOptions as4UIOptions(UIConfig uiConfig) {
		
		return new AS4UIOptions(uiConfig);
	}

	//------------------------------- AS4 ----------------------------------
	
	@Bean(name = "AS4ErrorProcessor")
	public AS4ErrorProcessor as4ErrorProcessor(@Qualifier(value = "messageFactory") MessageFactory messageFactory,
			@Qualifier(value = "as4JAXBcontext") JAXBContext as4JAXBContext, ReferenceDateTask referenceDateTask,
			IdGenerator idGenerator, AS4ProcessorHelper as4ProcessorHelper, ObjectFactory as4ObjectFactory) {
		
		// The qualifiers select beans by name. "messageFactory" is a different bean from the SOAP
		// 1.2 factory declared in this class, which is registered as "soap12Messagefactory".
		// "as4JAXBcontext" must match the as4JAXBcontext method name exactly, including case, or
		// startup fails with no matching bean.
		return new AS4ErrorProcessor(messageFactory, as4JAXBContext, referenceDateTask, idGenerator, as4ProcessorHelper, as4ObjectFactory);
	}
	
	@Bean
	public AS4ReceiptGenerator as4ReceiptGenerator(IdGenerator idGenerator, ReferenceDateTask referenceDateTask,
			AS4ProcessorHelper as4ProcessorHelper, ObjectFactory as4ObjectFactory,
			@Qualifier(value = "as4JAXBcontext") JAXBContext as4JAXBContext, JAXBToSOAPConverter jaxbToSOAPConverter) {
		
		// Uses the same qualified "as4JAXBcontext" and the shared JAXBToSOAPConverter, so receipts
		// are marshalled with the same context as other AS4 messages.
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
		
		// This singleton is shared by AS4ErrorProcessor, AS4ReceiptGenerator and every AS4
		// prototype instance. NamespaceContext and IWSSecurity are resolved by type, here by the
		// as4NamespaceContext and wsSecurity beans. A second bean of either type would make the
		// injection ambiguous.
		return new AS4ProcessorHelper(namespaceContext, as4JAXBContext, messageDAO, messengerLog, cryptoManager, wsSecurity,
				schemataConfig, certificateUtility, as4PingMessageConverter, as4CertificateUpdateUtility, activationProvider,
				messengerConfig, profiles, agreements);
	}
	
	@Bean
	public AS4SignalProcessor as4SignalProcessor(Agreements agreements, Profiles profiles, IFolders folders,
	        MessageDAO messageDAO, MessengerLog messengerLog, MessengerConfig messengerConfig) {
		
		return new AS4SignalProcessor(agreements, profiles, folders, messageDAO, messengerLog, messengerConfig);
	}
	
	@Bean
	public AS4NamespaceContext as4NamespaceContext() {
		// Stateless at construction. It is the candidate for parameters that ask for a
		// javax.xml.namespace.NamespaceContext by type.
		return new AS4NamespaceContext();
	}

	/**
	 * Prototype scope: every getBean("AS4") call and every injection point gets a new AS4, while
	 * all its constructor arguments are the shared singletons of this context. Spring does not run
	 * destroy callbacks on prototype instances, so any cleanup falls to whoever obtained the
	 * instance. Lookups by name must use the exact string "AS4".
	 */
	@Bean(name = "AS4")
	@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public AS4 as4(AS4PingMessageConverter as4PingMessageConverter, MessengerConfig messengerConfig, ListenerManager listenerManager, MessengerLog messengerLog,
			MDNDataDAO mdnDataDAO, IPasswordCrypt passwordCrypt, KeystoreBean keystore, Profiles profiles, Agreements agreements, IdGenerator idGenerator, MessageDAO messageDAO,
			ReferenceDateTask referenceDate, IFolders folders, ReceiveFromListener receiveFromListener, SchemataConfig schemataConfig, IMessengerProperties messengerProperties, CertificateUtility certificateUtility,
			AS1ObjectFactory as1ObjectFactory, AS2ObjectFactory as2ObjectFactory, AS3ObjectFactory as3ObjectFactory, EbXml20UIOptions ebXml20UIOptions,
			AS4UIOptions as4UIOptions, AS4ToSOAPConverter as4ToSOAPConverter, AS4ProcessorHelper as4ProcessorHelper, MessageWorkDataDAO messageWorkDataDAO) {
		
		return new AS4(as4PingMessageConverter, messengerConfig, listenerManager, messengerLog, mdnDataDAO, passwordCrypt, keystore, profiles, agreements, idGenerator, messageDAO, referenceDate, folders, receiveFromListener, schemataConfig, messengerProperties, certificateUtility,
				as1ObjectFactory, as2ObjectFactory, as3ObjectFactory, ebXml20UIOptions, as4UIOptions, as4ToSOAPConverter, as4ProcessorHelper, messageWorkDataDAO);
	}

	//------------------------------- AS4 Certificate --------------------------------------

	@Bean
	public AS4CertificateUpdateUtility as4CertificateUpdateSchemaGenerator(IMessengerProperties messengerProperties, Profiles profiles) throws ParserConfigurationException, TransformerConfigurationException {
		
		// The constructor's ParserConfigurationException or TransformerConfigurationException is
		// wrapped by Spring in a bean creation failure, which stops startup. The bean is
		// registered as "as4CertificateUpdateSchemaGenerator", not under its type name.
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
		
		// "SOAP 1.2 Protocol" is the value of SOAPConstants.SOAP_1_2_PROTOCOL. If no installed
		// SAAJ implementation supports it, newInstance throws SOAPException and the context does
		// not start. Beans that qualify on "messageFactory" do not receive this factory.
		return MessageFactory.newInstance("SOAP 1.2 Protocol");
	}

	@Bean
	public AS4ToSOAPConverter as4ToSOAPConverter(
			ObjectFactory as4ObjectFactory,
			JAXBToSOAPConverter jaxbToSOAPConverter,
			IdGenerator idGenerator,
			IMessengerProperties messengerProperties) {

		// Shares the singleton as4ObjectFactory and jaxbToSOAPConverter with the AS4 processor
		// beans.
		return new AS4ToSOAPConverter(as4ObjectFactory, jaxbToSOAPConverter, idGenerator, messengerProperties);
	}
	
	@Bean
	public JAXBToSOAPConverter jaxbToSOAPConverter(
			JAXBContext as4JAXBcontext,
			@Qualifier(value = "messageFactory") MessageFactory messageFactory) {
		
		// The JAXBContext parameter has no qualifier, so it is resolved by type. If several
		// JAXBContext beans exist, Spring can only match on the parameter name, so it must stay
		// equal to the bean name "as4JAXBcontext". The MessageFactory, by contrast, is pinned to
		// "messageFactory".
		return new JAXBToSOAPConverter(as4JAXBcontext, messageFactory);
	}
	
	@Bean
	public ObjectFactory as4ObjectFactory() {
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
		
		return new CryptoFactory(certificateUtility, keystoreBean, referenceDateTask);
	}
	
	@Bean
	public XpWSSecurity wsSecurity() {
	
		// Declared as the concrete XpWSSecurity. By-type injection still satisfies parameters
		// declared as IWSSecurity, such as the one in as4ProcessorHelper.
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
		
		// Prototype, like AS4. Unlike Plain and EbXml20, it also receives the S/MIME compressor,
		// encrypter and signer singletons.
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
		
		// Prototype with the common constructor arguments only; it takes no S/MIME, SOAP or AS4
		// helper beans.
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
		
		// EbXml20 is the only protocol bean here that takes the "messageFactory" bean. Changing
		// that qualifier changes which SOAP factory it builds messages with.
		return new EbXml20(messengerConfig, listenerManager, messengerLog, mdnDataDAO, passwordCrypt, keystore, profiles, agreements, idGenerator, messageDAO, referenceDate, folders, receiveFromListener, schemataConfig, messengerProperties, certificateUtility,
				as1ObjectFactory, as2ObjectFactory, as3ObjectFactory, ebXml20UIOptions, as4UIOptions, messageWorkDataDAO, messageFactory);
	}

	
	//------------------------------- Message Processor ----------------------------------

	@Bean
	public IASProcessorFactory asProcessorFactory(ApplicationContext applicationContext) {
		
		// A prototype injected into this singleton would be created only once. Holding the
		// ApplicationContext lets a fresh "AS1Processor", "AS2Processor" or "AS3Processor" be
		// requested each time one is needed.
		return new ASProcessorFactory(applicationContext);
	}


	/**
	 * Prototype. Of the three AS processors only this one also receives the OutboundQueue, and
	 * each receives its own AS1/AS2/AS3 object factory.
	 */
	@Bean(name = "AS1Processor")
	@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public AS1Processor as1Processor(Agreements agreements, MessengerConfig messengerConfig, Profiles profiles, ReceiveFromListener receiveFromListener, ReferenceDateTask referenceDate, MessengerLog messengerLog, MessageDAO messageDAO,
			FileRefDAO fileRefDAO, MDNDataDAO mdnDataDAO, IFolders folders, IdGenerator idGenerator, ArchiveProcessor archiveProcessor, 
			CertificateUtility certificateUtility, ErrorNotificationService errorNotificationService, SMIMEVerifier smimeVerifier, 
			SMIMEDecrypter smimeDecrypter, SMIMEDecompressor smimeDecompressor, RegistryProfileUpdater registryProfileUpdater,
			OutboundQueue outboundMessageQueue, AS1ObjectFactory as1ObjectFactory, MessageWorkDataDAO messageWorkDataDAO) {
		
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
		
		return new AS3Processor(agreements, messengerConfig, profiles, receiveFromListener, referenceDate, messengerLog, messageDAO,
				fileRefDAO, mdnDataDAO, folders, idGenerator, archiveProcessorr,
				certificateUtility, errorNotificationService, smimeVerifier,
				smimeDecrypter, smimeDecompressor, registryProfileUpdater, as3ObjectFactory, messageWorkDataDAO);
	}
	
	@Bean
	public PlainProcessorFactory plainProcessorFactory(ApplicationContext applicationContext) {
		
		// Same reason as asProcessorFactory: the context is held so that new "PlainProcessor"
		// prototypes can be obtained per use.
		return new PlainProcessorFactory(applicationContext);
	}
	
	/**
	 * Prototype. It needs far fewer collaborators than the AS processors: no agreements, S/MIME or
	 * archive beans.
	 */
	@Bean(name = "PlainProcessor")
	@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
	public PlainProcessor plainProcessor(Profiles profiles, ReceiveFromListener receiveFromListener,
			MessageDAO messageDAO, MessengerLog messengerLog, IFolders folders, IdGenerator idGenerator,
			ErrorNotificationService errorNotificationService, MessengerConfig messengerConfig) {
		return new PlainProcessor(profiles, receiveFromListener, messageDAO, messengerLog, folders, idGenerator, errorNotificationService, messengerConfig);
	}
	
	
}
