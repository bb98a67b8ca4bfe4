/*
 * Keeps the messenger settings as an XML tree and as merged key/value properties, and reads and
 * edits both. The constructor loads the tree from the database, first moving any messenger.xml
 * found in the config folder into it; init() then merges the property files and normalises stored
 * passwords. Getters read the tree, mostly with a fixed fallback when an element is absent, while
 * setters create missing elements through the ObjectFactory before they write. Changes reach the
 * database only through the marshalling save, which update() triggers and which some getters also
 * call when they rewrite a value. Passwords are stored as Base64 of a marker prefix followed by
 * the bytes from IPasswordCrypt, and getRealPassword reverses that.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.common.encoding.Base64Decoder;
import de.seldadex.common.encoding.Base64Encoder;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.config.messenger.ArchiveSetting;
import de.seldadex.xmlpipe.config.messenger.ArchiverType;
import de.seldadex.xmlpipe.config.messenger.AuthenticationType;
import de.seldadex.xmlpipe.config.messenger.DownloadIntervalType;
import de.seldadex.xmlpipe.config.messenger.EnvironmentType;
import de.seldadex.xmlpipe.config.messenger.MailServerType;
import de.seldadex.xmlpipe.config.messenger.Messenger;
import de.seldadex.xmlpipe.config.messenger.Messenger.Archiving;
import de.seldadex.xmlpipe.config.messenger.Messenger.Archiving.MaximumAge;
import de.seldadex.xmlpipe.config.messenger.Messenger.AuthenticationToken;
import de.seldadex.xmlpipe.config.messenger.Messenger.CommunicationSettings.MaintenancePeriod;
import de.seldadex.xmlpipe.config.messenger.Messenger.CommunicationSettings.PingAll;
import de.seldadex.xmlpipe.config.messenger.Messenger.LogSettings.DetailLog;
import de.seldadex.xmlpipe.config.messenger.Messenger.LogSettings.EmailNotification;
import de.seldadex.xmlpipe.config.messenger.Messenger.LogSettings.EmailNotification.Receiver;
import de.seldadex.xmlpipe.config.messenger.Messenger.LogSettings.EmailNotification.SendSetting;
import de.seldadex.xmlpipe.config.messenger.Messenger.MessageQueues;
import de.seldadex.xmlpipe.config.messenger.Messenger.XpListener;
import de.seldadex.xmlpipe.config.messenger.NotificationSubjectElementType;
import de.seldadex.xmlpipe.config.messenger.ObjectFactory;
import de.seldadex.xmlpipe.config.messenger.PasswordEncryptionType;
import de.seldadex.xmlpipe.config.messenger.SmtpServerType;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiverType;
import de.seldadex.xmlpipe.messenger.MaintenanceService;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.util.XMLGregorianCalendarConverter;

import jakarta.annotation.PostConstruct;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.Unmarshaller;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds the messenger configuration in two forms: the messenger.xml tree (_messenger), which is
 * kept in the database through MessengerConfigDAO, and the merged key/value properties from the
 * callalor-messenger property files. Setters only change the tree in memory. Nothing is written
 * until update() or an internal saveConfigFromMemory() runs, and several getters run it as a side
 * effect.
 */
public class MessengerConfig implements IMessengerProperties {
	
	public static final String PROPERTY_AS4_CERTUPDATE_ACTIVATE_BY_IN_SECONDS = "callalor.messenger.cert_update_activate_by_in_seconds";
	public static final String PROPERTY_AS4_CERTUPDATE_SCHEDULER_INTERVAL_IN_SECONDS = "callalor.messenger.cert_update_scheduler_interval_in_seconds";
	
	private static final String PROPERTY_DEVELOPER_MODE = "callalor.messenger.developermode";
	
	private static final String DEFAULT_DEVELOPER_MODE = "false";
	
	/**
	 * name of property files
	 */
	private static final String FILE_NAME = "callalor-messenger.properties";
	private static final String CUSTOM_FILE_NAME="callalor-messenger-custom.properties";
	
	
	/**
	 * Each executor size getter reads its key from the merged properties on every call and parses
	 * it with Integer.parseInt, so a non-numeric value surfaces as a NumberFormatException at the
	 * getter, not when the files are loaded.
	 */
	private static final String PROPERTY_WEBSOCKET_EXECUTOR_CORE_POOL_SIZE = "callalor.messenger.websocket.executor.core_pool_size";
	private static final String DEFAULT_WEBSOCKET_EXECUTOR_CORE_POOL_SIZE = "2";
	
	private static final String PROPERTY_WEBSOCKET_EXECUTOR_MAX_POOL_SIZE = "callalor.messenger.websocket.executor.max_pool_size";
	private static final String DEFAULT_WEBSOCKET_EXECUTOR_MAX_POOL_SIZE = "100";
	
	private static final String PROPERTY_WEBSOCKET_EXECUTOR_MAX_QUEUE_SIZE = "callalor.messenger.websocket.executor.max_queue_size";
	private static final String DEFAULT_WEBSOCKET_EXECUTOR_MAX_QUEUE_SIZE = "100";
	
	private static final String PROPERTY_OUTBOUND_QUEUE_EXECUTOR_CORE_POOL_SIZE = "callalor.messenger.outbound_queue.executor.core_pool_size";
	private static final String DEFAULT_OUTBOUND_QUEUE_EXECUTOR_CORE_POOL_SIZE = "1";
	
	private static final String PROPERTY_OUTBOUND_QUEUE_EXECUTOR_MAX_POOL_SIZE = "callalor.messenger.outbound_queue.executor.max_pool_size";
	private static final String DEFAULT_OUTBOUND_QUEUE_EXECUTOR_MAX_POOL_SIZE = "100";
	
	public static final String PROPERTY_MESSENGER_REST_HSTS = "callalor.messenger.rest.hsts";
	
	
	private static final String PROPERTY_INBOUND_QUEUE_EXECUTOR_CORE_POOL_SIZE = "callalor.messenger.inbound_queue.executor.core_pool_size";
	private static final String DEFAULT_INBOUND_QUEUE_EXECUTOR_CORE_POOL_SIZE = "1";
	private static final String PROPERTY_INBOUND_QUEUE_EXECUTOR_MAX_POOL_SIZE = "callalor.messenger.inbound_queue.executor.max_pool_size";
	private static final String DEFAULT_INBOUND_QUEUE_EXECUTOR_MAX_POOL_SIZE = "100";
	
	
	private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());
	
	
	/**
	 * Service to access configuration resources
	 */
	private final ConfigResourceService configResourceService;
	
	/**
	 * Filled only by reloadProperties, which clears it first; every getProperty call reads from
	 * it, so property lookups return nothing but defaults until init() has run.
	 */
	private final Properties mergedProperties = new Properties();
	
	
	String                    DUMMY_CALLBAK_SERVER_NAME           = "listener-machine";
	long                      DEFAULT_INBOUNDQUEUE_SCANTIME       = 5000;
	/**
	 * Five minutes in milliseconds: 5 * 60 * 1000 = 300000. getInboundQueueDeliveryTimeout returns
	 * it whenever the stored timeout is missing or below 1.
	 */
	long                      DEFAULT_INBOUNDQUEUE_DELIVERYTIMEOUT = 5 * 60l * 1000l;	
	long                      DEFAULT_INBOUNDQUEUE_RETRYDELAY     = 60l * 1000l;
	public static final long  DEFAULT_OUTBOUNDQUEUE_SCANTIME      = 5000;
	public static boolean     DEFAULT_SSL_CERTCHECK               = false;
	/**
	 * Variable name written into a type-1 subject element when the caller gives no name or an
	 * empty one, see setNotificationCodesForReceiver.
	 */
	public static String      DEFAULT_SUBJECT_ELEMENT_VARIABLE    = "MessageTime";
	
	/**
	 * for the case that there is no registry URL configured
	 */
	private static final String DEFAULT_PARTNER_REGISTRY_URI = "https://partner-registry.example/registry/files/";
	private static final String PROPERTY_PARTNER_REGISTRY_URI = "callalor.messenger.partnerregistry";
	
	private static final String DEFAULT_CSR_EMAIL = "cert-request@messenger.example";
	private static final String PROPERTY_CSR_EMAIL = "callalor.messenger.csr.email";
	
	private static final String DEFAULT_TRANSMISSION_INSIDE_FULL_INTERVAL = "false";
	private static final String PROPERTY_TRANSMISSION_INSIDE_FULL_INTERVAL = "callalor.messenger.transmission_inside_full_interval";
	private static final String DEFAULT_IGNORE_MAINTENANCE_HTTP_HEADER = "false";
	private static final String PROPERTY_IGNORE_MAINTENANCE_HTTP_HEADER = "callalor.messenger.ignore_maintenance_http_header";
	private static final String DEFAULT_TTL_ON_FIRST_SEND = "true";
	private static final String PROPERTY_TTL_ON_FIRST_SEND = "callalor.messenger.ttl_on_first_send";
	private static final String PROPERTY_CLUSTER_MACHINEID = "callalor.messenger.cluster.machineid";
	
	
	private static final Logger _log = LogManager.getLogger("Messenger.MessengerConfig");
	
	public static final String MESSENGER_CONFIG_CLASSES 
		=	"de.seldadex.xmlpipe.config.messenger";

	public static final String BDEW_CSR_ORG = 
			"callalor.messenger.bdew.csr.org";

	public static final String BDEW_CSR_CN_EXTENSION_SUFFIX = 
			"callalor.messenger.bdew.csr.suffix"; 
	
	public static final String BDEW_LDAP_ROOT_CA_URL = 
			"ldap.rootCA.url";	
	
	public static final String BDEW_LDAP_ROOT_CA_BASE_DN = 
			"ldap.rootCA.baseDN";
	
	public static final String CERTIFICATE_SWITCH_DAYS_BEFORE_EXPIRY = 
			"callalor.messenger.certificate.switch.days_before_expiry";

	
	public static final String BDEW_CSR_SIGNATURE_ALGORITHM = "callalor.messenger.bdew.csr.signature.algorithm";
	
	public static final String HTTP_CLIENT_USE_HTTP_1_1_ONLY =  "callalor.messenger.http_client.use_http_1_1_only";
	
	public static final String MESSENGER_DOCUMENTATION_URL =  "callalor.messenger.help.url.messenger_documentation";
	public static final String RELEASE_NOTES_URL =  "callalor.messenger.help.url.release_notes";
	public static final String SYSTEM_REQUIREMENTS_URL =  "callalor.messenger.help.url.system_requirements";
	public static final String BACKEND_INTEGRATION_GUIDE_URL =  "callalor.messenger.help.url.backend_integration_guide";
	public static final String ADAPTER_PROGRAMMING_GUIDE_URL =  "callalor.messenger.help.url.adapter_programming_guide";
	public static final String SUPPORT_URL =  "callalor.messenger.help.url.support";
	public static final String PRODUCT_PAGE_URL =  "callalor.messenger.help.url.product_page";

	
	
	// prefix which marks a stored (base64 encoded) password as encrypted
	private static final byte[] CRYPTED_PW_IDENTIFIER  = { 0x00, (byte)0xFF, 0x00 };
	
	
	/**
	 * Only loadConfigToMemory uses this path: the file is copied into the database once and then
	 * deleted, so afterwards the database copy is the one that counts.
	 */
	private final File                  _configFile;
	/**
	 * Root of the in-memory configuration tree; nearly every getter and setter dereferences it
	 * directly, so it must be set, which the constructor guarantees by loading before anything
	 * else.
	 */
	private Messenger                   _messenger;
	private final IPasswordCrypt        _passwordCrypt;
	/**
	 * Null until init() finds a cluster machine id property or setMessengerId is called;
	 * getMessengerId reports -1 while it is null.
	 */
	private Integer                     _messengerId ;
	/**
	 * Runtime-only flag: init() resets it to false and it is never written to the tree or the
	 * database.
	 */
	private boolean                     _clusterEnabled;
	private boolean                     _setTtlOnFirstSend;
	private boolean                     _ignoreMaintenanceHttpHeader;
	private boolean _transmissionInsideFullInterval;
	
	/**
	 * Fallbacks read from the properties in init(); the getters use them when the tree has no
	 * non-blank value of its own.
	 */
	private String defaultCertificateRequestEmail;
	private String defaultRegistryURL;
	
	private final ObjectFactory _factory = new ObjectFactory();
	/**
	 * Built once from the generated package; marshallers and unmarshallers are created fresh on
	 * each load or save rather than shared.
	 */
	private final JAXBContext jaxbContext;
	
	/**
	 * Stores configuration in database
	 */
	private final MessengerConfigDAO messengerConfigDAO;
	
	/**
	 * Construction order matters: the DAO and the JAXB context must be set before
	 * loadConfigToMemory runs, and the NTP defaults can only be checked once _messenger has been
	 * loaded.
	 */
	public MessengerConfig(final ConfigResourceService source, 
			final IServerConfigBean serverConfig, final IPasswordCrypt passwordCrypt,
			final MessengerConfigDAO messengerConfigDAO) throws JAXBException {
		
		configResourceService = source;
		
		_configFile = new File(serverConfig.getConfigFolder(), "messenger.xml");
		
		this.messengerConfigDAO = messengerConfigDAO;
		
		// JAXBContext.newInstance with a package name looks up the generated classes of that
		// package, so the constructor fails with JAXBException if they cannot be found.
		jaxbContext = JAXBContext.newInstance(MESSENGER_CONFIG_CLASSES);
		
		_passwordCrypt = passwordCrypt;
		
		// Throws if the stored XML does not validate, so the object never exists with a null tree.
		loadConfigToMemory();
		
		checkForNtpServers();
	}
	
	
	/**
	 * Runs after construction, once the tree is in memory; getEnvironment, which reloadProperties
	 * depends on, reads that tree.
	 */
	@PostConstruct
	public void init() throws JAXBException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
		// here we do the more 'functional' init of this MessengerConfig
		reloadProperties(); // merged from possible multiple locations
		logMessengerProperties(mergedProperties);
		
		_clusterEnabled = false;
		
		String clusterMachineId = getProperty(PROPERTY_CLUSTER_MACHINEID);
		
		// A missing key leaves _messengerId null; a value that is not an integer makes
		// Integer.parseInt throw NumberFormatException and aborts init.
		if(Objects.nonNull(clusterMachineId)) {
			_messengerId = Integer.parseInt(clusterMachineId);
		}
		
		// Boolean.parseBoolean yields true only for "true" in any letter case, so a misspelled
		// value reads as false rather than failing.
		_setTtlOnFirstSend = Boolean.parseBoolean(getProperty(MessengerConfig.PROPERTY_TTL_ON_FIRST_SEND, MessengerConfig.DEFAULT_TTL_ON_FIRST_SEND)); 
		_ignoreMaintenanceHttpHeader = Boolean.parseBoolean(getProperty(MessengerConfig.PROPERTY_IGNORE_MAINTENANCE_HTTP_HEADER, MessengerConfig.DEFAULT_IGNORE_MAINTENANCE_HTTP_HEADER));
		_transmissionInsideFullInterval = Boolean.parseBoolean(getProperty(MessengerConfig.PROPERTY_TRANSMISSION_INSIDE_FULL_INTERVAL, MessengerConfig.DEFAULT_TRANSMISSION_INSIDE_FULL_INTERVAL));

		defaultCertificateRequestEmail = getProperty(PROPERTY_CSR_EMAIL, DEFAULT_CSR_EMAIL);
		defaultRegistryURL = getProperty(PROPERTY_PARTNER_REGISTRY_URI, DEFAULT_PARTNER_REGISTRY_URI);

		// the getters store unencrypted passwords encrypted
		getProxyPassword();
		getFtpProxyPassword();
		getSmtpPassword();
		getMailServerPassword();
		getRegistryPassword();
		getCertificateDefaultPassword();
		// With no secret, or with random-secret-at-restart set, this generates and saves a new
		// secret, so that flag gives a fresh token secret on every start.
		getJwtSecret(); // causes encryption of configured secret
	}
	
	
	/**
	 * Migrates messenger.xml into the database only when the file exists and no database entry of
	 * that name exists yet; when both exist the file is left alone and the database copy is
	 * loaded.
	 */
	public void loadConfigToMemory() throws JAXBException {

		if(_configFile.exists()) {
			// The check keeps a leftover file from overwriting a database copy that may since have
			// been edited through the setters.
			if(!messengerConfigDAO.doesMessengerConfigExist("messenger.xml")) {
				try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(_configFile.toPath()))) {
					// Stores the file's raw bytes unvalidated under user SYSTEM; a malformed file
					// therefore fails later, in the unmarshal step below.
					messengerConfigDAO
							.storeMessengerConfig(inputStream.readAllBytes(),
									"messenger.xml",
									"SYSTEM");
				} catch (IOException e) {
					throw new JAXBException(
							"Configuration file '" + _configFile + "' could not be read: " + e.getMessage());
				}

				// The file is deleted only after the store call has returned; if deletion fails,
				// the RuntimeException aborts construction, although the database copy has already
				// been written.
				try {
					Files.delete(_configFile.toPath());
				} catch (IOException e) {
				throw new RuntimeException(e);
				}
			}
		}

		// The event handler records line, column and message of the validation error, so the
		// rethrown exception can point into the XML.
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		XpValidationEventHandler validation = new XpValidationEventHandler();

		de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig messengerConfig
			= messengerConfigDAO.loadMessengerConfig("messenger.xml");

		try (InputStream inputStream = new ByteArrayInputStream(messengerConfig.getData())) {
			unmarshaller.setEventHandler(validation);
			_messenger = (Messenger) unmarshaller.unmarshal(inputStream);
		} catch (JAXBException jaxb) {
			// Uses the handler's message when it recorded one; otherwise the original
			// JAXBException, for example a parse error, is rethrown unchanged.
			if (validation.getMessage() != null) {
				throw new JAXBException(
						"Xml Error (Line:" + validation.getLine() + " / Column:" + validation.getColumn() + ") "
								+ validation.getMessage());
			} else {
				throw jaxb;
			}
		} catch (IOException e) {
			// IOException from closing the byte stream is wrapped so callers only ever see
			// JAXBException.
			throw new JAXBException(e.getMessage(), e);
		}
	}
	
	/**
	 * Seeds NTP settings only when the tree has no NtpServers element at all; an element with an
	 * empty server list is left as it is.
	 */
	private void checkForNtpServers()
	{
		try
		{
			ArrayList<NtpServer> ntpServers = getNtpServers();
	
			// getNtpServers returns null exactly when the NtpServers element is missing, and an
			// empty list otherwise, so null is the only trigger here.
			if(ntpServers==null)
			{
				// getNtpServerSynchronizeIntervalHours returns 0 when the element is missing, so a
				// fresh tree gets an interval of 24 hours; this setter also creates the element.
				if(getNtpServerSynchronizeIntervalHours()<=0)
				{
					setNtpServerSynchronizeIntervalHours(24);
				}
				ntpServers = new ArrayList<NtpServer>();
				ntpServers.add(new NtpServer("clock.isc.org"));
				ntpServers.add(new NtpServer("tick.usno.navy.mil"));
				ntpServers.add(new NtpServer("bonehed.lcs.mit.edu"));
				ntpServers.add(new NtpServer("ptbtime1.ptb.de"));
				ntpServers.add(new NtpServer("ntps1-0.cs.tu-berlin.de"));
				ntpServers.add(new NtpServer("ntp0.fau.de"));
				// Replaces the list with the six default hosts; each is built with the default NTP
				// port, so setNtpServers writes no port for them.
				setNtpServers(ntpServers);
				// Saved at once under SYSTEM, so the defaults persist even if update() is never
				// called.
				saveConfigFromMemory();
			}
		}
		catch(Exception e)
		{
			// Any failure, including a failed save, is only logged as a warning, so construction
			// still succeeds.
			_log.warn(e.getMessage());
		}
	}

	/**
	 * Public save entry; the no-argument form records SYSTEM as the user who stored the
	 * configuration.
	 */
	public void update() throws JAXBException {
		saveConfigFromMemory("SYSTEM");
	}
	
	public void update(String username) throws JAXBException {
		saveConfigFromMemory(username);
	}
	
	/**
	 * saves the configuration to the database on behalf of the system user.
	 * @throws JAXBException
	 */
	private void saveConfigFromMemory() throws JAXBException {
		saveConfigFromMemory("SYSTEM");
	}
	
	
	/**
	 * Marshals the whole tree as indented UTF-8 into memory and hands the bytes to the DAO, which
	 * stores them under the name messenger.xml with the given user.
	 */
	private void saveConfigFromMemory(String username) throws JAXBException {
		final Marshaller marshaller = jaxbContext.createMarshaller();
		// Formatted output keeps the stored XML readable when it is inspected or exported.
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		XpValidationEventHandler validationEventHandler = new XpValidationEventHandler();

		try(ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
			marshaller.setEventHandler(validationEventHandler);
			marshaller.marshal(_messenger, bos);

			// Store updated config XML to DB using DAO:
			messengerConfigDAO.storeMessengerConfig(bos.toByteArray(),
					"messenger.xml",
					username);
		} catch (JAXBException e) {
			// Validation failures become a JAXBException carrying line, column and message from
			// the handler; otherwise the original exception is rethrown.
			if (validationEventHandler.getMessage() != null) {
				JAXBException je = new JAXBException("Xml Error (" + validationEventHandler.getLine()
						+ ", " + validationEventHandler.getColumn() + "): " + validationEventHandler.getMessage());
				// The new exception takes over the original stack trace so the log still shows
				// where marshalling failed.
				je.setStackTrace(e.getStackTrace());
				throw je;
			} else {
				throw e;
			}
		} catch (IOException e) {
			// ByteArrayOutputStream does no real I/O, so this branch is reached at most from
			// closing the stream.
			throw new JAXBException("Configuration could not be written: " + e.getMessage());
		}
	}

	
	private void logMessengerProperties(final Properties properties) {
		// Copying into a TreeMap sorts the entries by key, so the trace log lists the properties
		// alphabetically rather than in Properties' hash order.
		final Map<Object, Object> logProperties = new TreeMap<>(properties);
		logProperties.forEach((key, value) -> log.trace("MessengerProperty: {} = {}",key,value));
	}
	

	@Override
	public void storeMergedProperties(final File file) throws IOException {
		try (OutputStream fileOutputStream = new BufferedOutputStream(Files.newOutputStream(file.toPath()))) {
			mergedProperties.store(fileOutputStream, "Generated by Messenger");
		}
	}
	
	/**
	 * load properties from multiple locations: an environment specific file overrides its base file,
	 * the custom file overrides all others.
	 */
	private void reloadProperties() {
		// Clearing first means a reload drops keys that have been removed from the files instead
		// of keeping stale values.
		mergedProperties.clear();
		
		try {
			
			// collect all property files and the environment specific variants (<file>_<environment>)
			final AtomicReference<String> environment = new AtomicReference<>(getEnvironment().value());	
			// getResources returns every location of the base file, each as URI plus an already
			// opened stream; all are collected before any is read.
			List<Map.Entry<URI, InputStream>> allURLs
				= new ArrayList<>(
						configResourceService.getResources(FILE_NAME).entrySet().stream().toList());
			
			List<Map.Entry<URI, InputStream>> envResourceURLs
					= new ArrayList<>(
							configResourceService.getResources(FILE_NAME+"_"+environment.get()).entrySet().stream().toList());
			
			
			// A TEST messenger without TEST-specific files falls back to the PRODUCTION variants,
			// and the environment name switches so the name matching below looks for "_" plus the
			// production value.
			if(EnvironmentType.TEST.equals(getEnvironment())) {
				if(envResourceURLs.isEmpty()) { // if empty happens in test environment then take the live-environment
					envResourceURLs.addAll(
							configResourceService.getResources(FILE_NAME+"_"+EnvironmentType.PRODUCTION.value()).entrySet().stream().toList());
					
					environment.set(EnvironmentType.PRODUCTION.value());
				}
			}
			
			// Each environment file is inserted directly before its base file. Example: base files
			// [A, B] and environment file A_TEST give [A_TEST, A, B], because the URI of A plus
			// "_TEST" equals the URI of A_TEST.
			envResourceURLs
				.forEach(envURL -> {
					// An environment file with no matching base URI is never added to allURLs, so
					// its stream is neither read nor closed here.
					for( int index = 0; index < allURLs.size(); index++) {
						final Map.Entry<URI, InputStream> url = allURLs.get(index);
						
						if((url.getKey() + "_" + environment.get()).equals(envURL.getKey().toString())) { // found the point where to add environment
							allURLs.add(index, envURL);
							break;
						}
					}
				});
			
			// Files are loaded from last to first, and later putAll calls overwrite earlier keys.
			// With [A_TEST, A, B] the load order is B, A, A_TEST, so A_TEST wins over A, and A
			// over B.
			for(int i = allURLs.size()-1; i >=0; i--)
				try (InputStream inputStream = allURLs.get(i).getValue()) {
					// try-with-resources closes each stream once it is loaded; an IOException ends
					// the loop, and the keys loaded so far stay in place.
					addedProperties(inputStream);
				}						
			
		} catch (IOException e1) { // it is allowed not to have property files at all
		}
		
		
		// The custom file is loaded last, on its own, so its keys override every base and
		// environment file.
		Map.Entry<URI, InputStream> resourceAsStream;
		try {
			resourceAsStream = configResourceService.getResource(CUSTOM_FILE_NAME);
			// A missing custom file, returned as null or with a null stream, is skipped silently;
			// an IOException is swallowed too.
			if(resourceAsStream != null && resourceAsStream.getValue() != null)
				try(InputStream inputStream = resourceAsStream.getValue();) {
					addedProperties(inputStream);
				}
			
		} catch (IOException e) {
		}
		
		
		
	}
	
	/**	 
	 * @param resourceURL load and log this resource, handle properties-types
	 * @throws IOException i.e. on resource has not type-properties
	 */
	private void addedProperties(final InputStream resourceURL) throws IOException {
		// Loaded into a separate Properties object first so a stream that fails to parse adds
		// nothing rather than part of its keys.
		final Properties resourceProperties = new Properties();
		resourceProperties.load(resourceURL);
		
		// putAll overwrites keys that are already present, which is how the load order in
		// reloadProperties decides precedence.
		this.mergedProperties.putAll(resourceProperties);
		
		log.info("Added messenger properties from {}", resourceURL);
	}


	@Override
	public boolean isDeveloperMode() {		
		// Read from the properties on each call, so a property reload takes effect without
		// restarting.
		return Boolean.parseBoolean(getProperty(PROPERTY_DEVELOPER_MODE, DEFAULT_DEVELOPER_MODE));
	}


	@Override
	public int getWebsocketExecutorCorePoolSize() {
		return Integer.parseInt(getProperty(PROPERTY_WEBSOCKET_EXECUTOR_CORE_POOL_SIZE, DEFAULT_WEBSOCKET_EXECUTOR_CORE_POOL_SIZE));
	}


	@Override
	public int getWebsocketExecutorMaxPoolSize() {
		return Integer.parseInt(getProperty(PROPERTY_WEBSOCKET_EXECUTOR_MAX_POOL_SIZE, DEFAULT_WEBSOCKET_EXECUTOR_MAX_POOL_SIZE));
	}


	@Override
	public int getWebsocketExecutorMaxQueueSize() {
		return Integer.parseInt(getProperty(PROPERTY_WEBSOCKET_EXECUTOR_MAX_QUEUE_SIZE, DEFAULT_WEBSOCKET_EXECUTOR_MAX_QUEUE_SIZE));
	}


	@Override
	public int getOutboundQueueExecutorCorePoolSize() {
		return Integer.parseInt(getProperty(PROPERTY_OUTBOUND_QUEUE_EXECUTOR_CORE_POOL_SIZE, MessengerConfig.DEFAULT_OUTBOUND_QUEUE_EXECUTOR_CORE_POOL_SIZE));
	}


	@Override
	public int getOutboundQueueExecutorMaxPoolSize() {
		return Integer.parseInt(getProperty(PROPERTY_OUTBOUND_QUEUE_EXECUTOR_MAX_POOL_SIZE, DEFAULT_OUTBOUND_QUEUE_EXECUTOR_MAX_POOL_SIZE));
	}
	
	@Override
	public int getInboundQueueExecutorCorePoolSize() {
		return Integer.parseInt(getProperty(PROPERTY_INBOUND_QUEUE_EXECUTOR_CORE_POOL_SIZE, MessengerConfig.DEFAULT_INBOUND_QUEUE_EXECUTOR_CORE_POOL_SIZE));
	}


	@Override
	public int getInboundQueueExecutorMaxPoolSize() {
		return Integer.parseInt(getProperty(PROPERTY_INBOUND_QUEUE_EXECUTOR_MAX_POOL_SIZE, DEFAULT_INBOUND_QUEUE_EXECUTOR_MAX_POOL_SIZE));
	}


	/**
	 * Returns null when the key is missing; the two-argument form returns the given default
	 * instead.
	 */
	@Override
	public String getProperty(String key) {		
		return mergedProperties.getProperty(key);
	}


	@Override
	public String getProperty(String key, String defaultValue) {		
		return mergedProperties.getProperty(key, defaultValue);
	}


	public boolean isTtlOnFirstSend() {		
		return _setTtlOnFirstSend;
	}

	public boolean isIgnoreMaintenanceHttpHeader() {		
		return _ignoreMaintenanceHttpHeader;
	}
	
	public boolean isTransmissionInsideFullInterval() {		
		return _transmissionInsideFullInterval;
	}
	
	/**
	 * A missing DetailLog element means "log everything", so this returns false.
	 */
	public boolean isDetailLogOnlyErrors() throws JAXBException {
		DetailLog detail =  _messenger.getLogSettings().getDetailLog();
		if(detail==null)
		{
			return false;
		}
		else
		{
			return detail.isOnlyErrors();
		}
	}
	public String getMessageIdDomain() throws JAXBException {
		return _messenger.getMessageIdDomain();
	}

	/**
	 * Sets the domain used in message-ids.
	 * 
	 * @param domain
	 *            the domain for message-ids
	 */
	public void setMessageIdDomain(final String domain) {
		_messenger.setMessageIdDomain(domain);
	}

	/**
	 * Boolean from the tree is null when the attribute is absent; the fallback is the class
	 * default, false.
	 */
	public boolean isSSLCertificateCheck() throws JAXBException{
		Boolean sslCertificateCheck = _messenger.isSSLCertificateCheck();
		if(sslCertificateCheck == null){
			return DEFAULT_SSL_CERTCHECK;
		}
		else {
			return sslCertificateCheck;
		}
	}

	public void setSSLCertificateCheck(boolean certCheck){
		_messenger.setSSLCertificateCheck(certCheck);
	}
	
	public int getDatabaseMaxAge() {
		return _messenger.getLogSettings().getMaximumAge().getValue();
	}

	/**
	 * Without a configured time, returns 03:00:00 with the timezone left undefined; null only if
	 * no DatatypeFactory can be created.
	 */
	public XMLGregorianCalendar getDatabaseCleanupTime() throws JAXBException {
		XMLGregorianCalendar cleanupTime = _messenger.getLogSettings().getCleanupTime();
		if(Objects.isNull(cleanupTime)) {
			try {
				return DatatypeFactory.newInstance().newXMLGregorianCalendarTime(3, 0, 0, DatatypeConstants.FIELD_UNDEFINED);
			} catch (DatatypeConfigurationException e) {
				return null;
			}			
		} 
		return cleanupTime;		
	}

	/**
	 * Fallback "03:00:00" matches getDatabaseCleanupTime; a stored time is converted through
	 * GregorianCalendar and formatted with HH:mm:ss in the JVM's default timezone.
	 */
	public String getDatabaseCleanupTimeAsString() {
		XMLGregorianCalendar cleanupTime = Objects.isNull(_messenger.getLogSettings()) ? null : _messenger.getLogSettings().getCleanupTime();
		if(Objects.isNull(cleanupTime)) {
			return "03:00:00";
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(cleanupTime.toGregorianCalendar().getTime());
		
	}

	/**
	 * A blank value is ignored, keeping the current time; a value the converter cannot parse is
	 * logged and also leaves the old time in place.
	 */
	public void setDatabaseCleanUpTime(String deleteTime) {
		if(StringUtils.isBlank(deleteTime)) {
			return;
		}
		if(Objects.isNull(_messenger.getLogSettings())) {
			_messenger.setLogSettings(_factory.createMessengerLogSettings());			
		}
		try {
			XMLGregorianCalendar cleanupTime = XMLGregorianCalendarConverter.asXMLGregorianCalendar(deleteTime);
			_messenger.getLogSettings().setCleanupTime(cleanupTime);
		} catch (DatatypeConfigurationException ex) {
			_log.error(ex.getMessage());
		}
	}

	/**
	 * 0 is returned when LogSettings or the max runtime is missing.
	 */
	public int getDatabaseCleanupMaxRuntime() {
		Integer maxRuntime = Objects.isNull(_messenger.getLogSettings()) ? null : _messenger.getLogSettings().getCleanupMaxRuntime();
		return Objects.isNull(maxRuntime) ? 0 : maxRuntime.intValue();
	}

	public void setDatabaseCleanupMaxRuntime(int databaseCleanupMaxRuntime) {
		if(Objects.isNull(_messenger.getLogSettings())) {
			_messenger.setLogSettings(_factory.createMessengerLogSettings());			
		}
		_messenger.getLogSettings().setCleanupMaxRuntime(databaseCleanupMaxRuntime);

	}

	/**
	 * Builds LogSettings and MaximumAge on demand so the value can be set on a tree that has
	 * neither yet.
	 */
	public void setDatabaseMaxAge(final int age) {
		if(Objects.isNull(_messenger.getLogSettings())) {
			_messenger.setLogSettings(_factory.createMessengerLogSettings());			
		}
		if(Objects.isNull(_messenger.getLogSettings().getMaximumAge())) {
			_messenger.getLogSettings().setMaximumAge(_factory.createMessengerLogSettingsMaximumAge());
		}
		_messenger.getLogSettings().getMaximumAge().setValue(age);
	}

	/**
	 * Archive cleanup counts as enabled only when a MaximumAge element exists and its enabled flag
	 * is set.
	 */
	public boolean isDeleteArchive() throws JAXBException {
		MaximumAge maximumAge = _messenger.getArchiving().getMaximumAge();
		if(maximumAge == null) {
			return false;
		} else {
			return maximumAge.isEnabled();
		}		
	}

	/**
	 * Tells "not configured" apart from "disabled", which isDeleteArchive folds together as false.
	 */
	public boolean isArchiveCleanupConfigured() {
		return Objects.nonNull(_messenger.getArchiving().getMaximumAge());
	}
	
	/**
	 * Either missing element reads as false; isDeleteDatabaseConfigured tells the two cases apart.
	 */
	public boolean isDeleteDatabase() throws JAXBException {
		if(Objects.isNull(_messenger.getLogSettings()) || Objects.isNull(_messenger.getLogSettings().getMaximumAge())) {
			return false;
		}
		return _messenger.getLogSettings().getMaximumAge().isEnabled();
	}
	
	public boolean isDeleteDatabaseConfigured(){
		return Objects.nonNull(_messenger.getLogSettings()) && Objects.nonNull(_messenger.getLogSettings().getMaximumAge());
	}
	
	/**
	 * Creates the missing elements, so after this call isDeleteDatabaseConfigured returns true
	 * whatever the flag is.
	 */
	public void setDeleteDatabase(boolean deleteDatabase) {
		if(Objects.isNull(_messenger.getLogSettings())) {
			_messenger.setLogSettings(_factory.createMessengerLogSettings());			
		}
		if(Objects.isNull(_messenger.getLogSettings().getMaximumAge())) {
			_messenger.getLogSettings().setMaximumAge(_factory.createMessengerLogSettingsMaximumAge());
		}
		_messenger.getLogSettings().getMaximumAge().setEnabled(deleteDatabase);
	}
	
	/**
	 * Without its own MaximumAge the archive uses the database maximum age.
	 */
	public int getArchiveMaxAge() {
		MaximumAge maximumAge = _messenger.getArchiving().getMaximumAge();
		if(Objects.isNull(maximumAge)) {
			return getDatabaseMaxAge();
		}
		return maximumAge.getValue();
	}

	/**
	 * Copies each entry into a new EMailSendSetting, so changes to the returned list do not reach
	 * the tree.
	 */
	public List<EMailSendSetting> getEMailSendSettings() throws JAXBException {
		List<SendSetting> sendSettings = _messenger.getLogSettings().getEmailNotification().getSendSetting();
		List<EMailSendSetting> emailSendSettings = new ArrayList<>(sendSettings.size());
		for (SendSetting sendSetting : sendSettings) {
			EMailSendSetting emailSendSetting = new EMailSendSetting(sendSetting.getCronExpression(), sendSetting.getEmailMaxCount());
			emailSendSettings.add(emailSendSetting);
		}
		return emailSendSettings;
	}

	/**
	 * Replaces all send settings in the live JAXB list; an empty argument leaves none configured.
	 */
	public void setEMailSendSettings(final List<EMailSendSetting> emailSendSettings)
	{
		List<SendSetting> sendSettings = _messenger.getLogSettings().getEmailNotification().getSendSetting();
		sendSettings.clear();
		for (EMailSendSetting emailSendSetting : emailSendSettings)
		{
			SendSetting sendSetting = new SendSetting();
			sendSetting.setCronExpression(emailSendSetting.getCronExpression());
			sendSetting.setEmailMaxCount(emailSendSetting.getEmailMaxCount());
			sendSettings.add(sendSetting);
		}
	}
	
	/**
	 * Clears and rebuilds the receiver list; each event is stored by its numeric code.
	 */
	public void setSystemEventReceivers(final List<SystemEventReceiver> systemEventReceivers) {
		List<EmailNotification.SystemEventReceiver> jaxbEventReceivers = _messenger.getLogSettings().getEmailNotification().getSystemEventReceiver();
		jaxbEventReceivers.clear();
		EmailNotification.SystemEventReceiver jaxbEventReceiver;
		for(SystemEventReceiver systemEventReceiver: systemEventReceivers) {			
			jaxbEventReceiver = new EmailNotification.SystemEventReceiver();
			jaxbEventReceiver.setEmail(systemEventReceiver.getEmail());
			jaxbEventReceiver.setSubject(systemEventReceiver.getSubject());
			for(SystemEvent systemEvent: systemEventReceiver.getEvents()) {
				jaxbEventReceiver.getEventCode().add(systemEvent.getCode());
			}
			jaxbEventReceivers.add(jaxbEventReceiver);
		}
	}
	
	/**
	 * Codes are turned back into events through SystemEvent.getSystemEvent; the result is sorted
	 * by email ignoring case, while the stored order stays as it is.
	 */
	public List<SystemEventReceiver> getSystemEventReceivers() throws JAXBException {
		List<EmailNotification.SystemEventReceiver> jaxbReceivers = _messenger.getLogSettings().getEmailNotification().getSystemEventReceiver();
		List<SystemEventReceiver> systemEventReceivers = new ArrayList<>(jaxbReceivers.size());
		List<Integer> codes;
		List<SystemEvent> systemEvents;
		for(EmailNotification.SystemEventReceiver jaxbReceiver: jaxbReceivers) {
			codes = jaxbReceiver.getEventCode();
			systemEvents = new ArrayList<>(codes.size());
			for(Integer code: codes) {
				systemEvents.add(SystemEvent.getSystemEvent(code.intValue()));
			}
			systemEventReceivers.add(new SystemEventReceiver(jaxbReceiver.getEmail(), jaxbReceiver.getSubject(), systemEvents));
		}		
		// compareToIgnoreCase calls getEmail on the receiver, so a receiver without an email makes
		// the sort throw.
		Collections.sort(systemEventReceivers, new Comparator<SystemEventReceiver>() {  
            public int compare(SystemEventReceiver r1, SystemEventReceiver r2) {
            	return r1.getEmail().compareToIgnoreCase(r2.getEmail());  
        }});
		return systemEventReceivers;
	}
	
	/**
	 * Builds a detached NotificationReceiver per stored receiver, with its codes unboxed into an
	 * int array and its subject elements coded by type.
	 */
	public List<NotificationReceiver> getNotificationReceivers() throws JAXBException {
		List<Receiver> receivers = _messenger.getLogSettings().getEmailNotification().getReceiver();
		List<NotificationReceiver> notificationReceivers = new ArrayList<>(receivers.size());
		Iterator<Receiver> iter = receivers.iterator();
		while (iter.hasNext()) {
			final Receiver element = iter.next();
			// Array sized from the code list, so j ends exactly at its length.
			int[] events = new int[element.getLogCode().size()];
			int j = 0;
			Iterator<Integer> eventIterator = element.getLogCode().iterator();
			while (eventIterator.hasNext()) {
				Integer eventIdObj = eventIterator.next();
				events[j] = (eventIdObj).intValue();
				j++;
			}
	        ArrayList<SubjectElement> nse = new ArrayList<SubjectElement>();
			// subject element types: 1 = variable, 2 = xpath, 3 = text
			for (Iterator<NotificationSubjectElementType> seIterator = element.getSubjectElement().iterator(); seIterator.hasNext();) {
	            NotificationSubjectElementType nset = seIterator.next();
	            // The first non-null of variable, XPath and text decides the type; an element with
	            // none of them is dropped from the result.
	            if(nset.getVariable() != null) {
	            	nse.add(new SubjectElement(1,nset.getVariable()));
	            } else if (nset.getXPath() != null) {
	            	nse.add(new SubjectElement(2,nset.getXPath()));
	            } else if (nset.getText() != null) {
	            	nse.add(new SubjectElement(3, nset.getText()));
	            }	            
	        }
			// Result sorted by email ignoring case, like getSystemEventReceivers.
			notificationReceivers.add(new NotificationReceiver(element.getEmail(), element.isWithAttachment(), events, nse));
		}
		Collections.sort(notificationReceivers, new Comparator<NotificationReceiver>() {  
            public int compare(NotificationReceiver r1, NotificationReceiver r2) {
            	return r1.getEmail().compareToIgnoreCase(r2.getEmail());  
        }});
		return notificationReceivers;
	}
	
	/**
	 * Matches the email exactly and case-sensitively and converts only the first match; returns
	 * null when none matches.
	 */
	public NotificationReceiver getNotificationReceiverForEmail(final String email) {
		
		NotificationReceiver receiver = null;
		List<Receiver> receivers = _messenger.getLogSettings().getEmailNotification().getReceiver();
		for(Receiver element: receivers){
			if(email.equals(element.getEmail())){

				int[] events = new int[element.getLogCode().size()];
				int j = 0;
				Iterator<Integer> eventIterator = element.getLogCode().iterator();
				while (eventIterator.hasNext()) {
					Integer eventIdObj = eventIterator.next();
					events[j] = (eventIdObj).intValue();
					j++;
				}
				ArrayList<SubjectElement> nse = new ArrayList<SubjectElement>();
				for( NotificationSubjectElementType nset : element.getSubjectElement() ) {
					if(nset.getVariable() != null) {
						nse.add(new SubjectElement(1,nset.getVariable()));
					} else if (nset.getXPath() != null) {
						nse.add(new SubjectElement(2,nset.getXPath()));
					} else if (nset.getText() != null) {
						nse.add(new SubjectElement(3, nset.getText()));
					}			
				}
				receiver = new NotificationReceiver(element.getEmail(), element.isWithAttachment(), events, nse);
				break;
			}
		}
		return receiver;
	}
	
	/**
	 * Always appends a new receiver; an existing receiver with the same email stays in the list,
	 * and getNotificationReceiverForEmail keeps returning the first of them.
	 */
	public void setNotificationCodesForReceiver(
		final String email, final List<Integer> codes, final boolean withAttachment, final List<SubjectElement> subjectElements) 
	{
		boolean found = false;
		List<Receiver> receivers = _messenger.getLogSettings().getEmailNotification().getReceiver();
		// Built completely before it is added, so the list never holds a half-filled receiver.
		Receiver newReceiver = _factory.createMessengerLogSettingsEmailNotificationReceiver();
		newReceiver.setEmail(email);		
		newReceiver.getLogCode().addAll(codes);
		newReceiver.setWithAttachment(withAttachment);
		newReceiver.getSubjectElement().clear();
		// Null subject elements leave the receiver with none.
		if(subjectElements != null) {
			ArrayList<NotificationSubjectElementType> nse = new ArrayList<NotificationSubjectElementType>();
			Iterator<SubjectElement> it = subjectElements.iterator();
			while (it.hasNext()) {
				SubjectElement se =  it.next();
				NotificationSubjectElementType nset = _factory.createNotificationSubjectElementType();
				// Type 1 writes a variable, defaulting to the class default name; type 2 writes an
				// XPath; every other type writes text. Types 2 and 3 take the other field as a
				// fallback, then "". Example: type 3 with text null and XPath "/a" is stored as
				// text "/a".
				if ( 1 == se.getType() ) {
					if(se.getVariable() != null && ! se.getVariable().isEmpty()){
						nset.setVariable(se.getVariable());
					} else {
						nset.setVariable(DEFAULT_SUBJECT_ELEMENT_VARIABLE);
					}
				} else if ( 2 == se.getType() ){
					if(se.getXpath() != null && ! se.getXpath().isEmpty()){
						nset.setXPath(se.getXpath());
					} else if (se.getText() != null && ! se.getText().isEmpty()) {
						nset.setXPath(se.getText());
					} else {
						nset.setXPath("");
					}
				} else {
					if(se.getText() != null && ! se.getText().isEmpty()){
						nset.setText(se.getText());
					} else if (se.getXpath() != null && ! se.getXpath().isEmpty()) {
						nset.setText(se.getXpath());
					} else {
						nset.setText("");
					}
				}
				nse.add(nset);
			}
			newReceiver.getSubjectElement().addAll(nse);
		}
		receivers.add(newReceiver);
		
	}
	
	/**
	 * Removes only the first receiver whose email matches exactly; the loop resets receiver to
	 * null after each miss, so it is non-null only on a match.
	 */
	public void removeNotificationReceiver(final String email) {
		List<Receiver> receivers = _messenger.getLogSettings().getEmailNotification().getReceiver();
		Receiver receiver = null;
		for (Receiver value  : receivers) {
			receiver = value;
			if(email.equals(receiver.getEmail()))
				break;
			else
				receiver = null;
		}
		if(receiver != null) {
			receivers.remove(receiver);
		}
	}
	
	/**
	 * Creates DetailLog on demand; LogSettings itself must already exist.
	 */
	public void setDetailLogOnlyErrors(final boolean flag) {
		DetailLog detailLog = _messenger.getLogSettings().getDetailLog();
		if(detailLog == null) {
	    	detailLog = _factory.createMessengerLogSettingsDetailLog();
	    	_messenger.getLogSettings().setDetailLog(detailLog);
		}
		detailLog.setOnlyErrors(flag);
	}
	
	/**
	 * Stored type names map to XpArchiverType by constant name, so enum.valueOf throws
	 * IllegalArgumentException for a value that has no counterpart. FILE_SYSTEM is the default.
	 */
	public XpArchiverType getArchiverType() throws JAXBException {
		if(Objects.nonNull(_messenger.getArchiving()) && Objects.nonNull(_messenger.getArchiving().getType())) {
			return XpArchiverType.valueOf(_messenger.getArchiving().getType().value());
		}
		return XpArchiverType.FILE_SYSTEM;
	}
	
	/**
	 * A null type still creates the Archiving element but leaves its type unchanged.
	 */
	public void setArchiverType(XpArchiverType archiverType) {
		Archiving archiving = _messenger.getArchiving();
		if(Objects.isNull(archiving)) {
			archiving = _factory.createMessengerArchiving();
			_messenger.setArchiving(archiving);
		}
		if(Objects.nonNull(archiverType)) {
			archiving.setType(ArchiverType.fromValue(archiverType.name()));
		}
	}
	
	/**
	 * An absent setting reads as not included, since only INCLUDED counts as true.
	 */
	public boolean isArchivePayload() {
		return ArchiveSetting.INCLUDED.equals(_messenger.getArchiving().getPayload());
	}	
	public boolean isArchiveBackendEnvelope() {
		return ArchiveSetting.INCLUDED.equals(_messenger.getArchiving().getBackendEnvelope());
	}
	public boolean isArchiveEbXml() {
		return ArchiveSetting.INCLUDED.equals(_messenger.getArchiving().getEbXML());
	}	
	public boolean isArchiveCertificate() {
		return ArchiveSetting.INCLUDED.equals(_messenger.getArchiving().getCertificate());
	}
	
	public boolean isArchiveSignature() {
		return ArchiveSetting.INCLUDED.equals(_messenger.getArchiving().getSignature());
	}

	public boolean isArchiveAttachments() {
		return ArchiveSetting.INCLUDED.equals(_messenger.getArchiving().getAttachments());
	}

	/**
	 * These flags, like the folder and include settings below, need an existing Archiving element.
	 */
	public boolean isArchiveRenameAckFiles() {
		return _messenger.getArchiving().isRenameAckFiles();
	}
	
	public boolean isArchiveCompression() {
		return _messenger.getArchiving().isCompression();
	}
	
	public void setArchivePayload(final boolean include) {
		if (include) {
			_messenger.getArchiving().setPayload(ArchiveSetting.INCLUDED);
		} else {
			_messenger.getArchiving().setPayload(ArchiveSetting.EXCLUDED);
		}
	}
	public void setArchiveBackendEnvelope(final boolean include) {
		if (include) {
			_messenger.getArchiving().setBackendEnvelope(ArchiveSetting.INCLUDED);
		} else {
			_messenger.getArchiving().setBackendEnvelope(ArchiveSetting.EXCLUDED);
		}
	}
	
	public void setArchiveEbXml(final boolean include) {
		if (include) {
			_messenger.getArchiving().setEbXML(ArchiveSetting.INCLUDED);
		} else {
			_messenger.getArchiving().setEbXML(ArchiveSetting.EXCLUDED);
		}
	}	
	
	public void setArchiveCertificate(final boolean include) {
		if (include) {
			_messenger.getArchiving().setCertificate(ArchiveSetting.INCLUDED);
		} else {
			_messenger.getArchiving().setCertificate(ArchiveSetting.EXCLUDED);
		}
	}
	
	public void setArchiveSignature(final boolean include) {
		if (include) {
			_messenger.getArchiving().setSignature(ArchiveSetting.INCLUDED);
		} else {
			_messenger.getArchiving().setSignature(ArchiveSetting.EXCLUDED);
		}
	}
	
	public void setArchiveAttachments(final boolean include) {
		if (include) {
			_messenger.getArchiving().setAttachments(ArchiveSetting.INCLUDED);
		} else {
			_messenger.getArchiving().setAttachments(ArchiveSetting.EXCLUDED);
		}
	}

	public void setArchiveRenameAckFiles(final boolean value) {
		_messenger.getArchiving().setRenameAckFiles(value);
	}
	
	public void setArchiveCompression(final boolean value) {
		_messenger.getArchiving().setCompression(value);
	}
	
	public String getArchiveFolder() throws JAXBException {
		return _messenger.getArchiving().getFolder();
	}
	
	public void setArchiveFolder(final String folder) {
		_messenger.getArchiving().setFolder(folder);
	}	
	
	/**
	 * Saves the tree as a side effect: when no failed folder is set, the archive folder is written
	 * as the failed folder and stored at once.
	 */
	public String getArchiveFailedFolder() throws JAXBException {
		/**
		 * Allways return failedFolder but default-Value is archive-folder
		 */		
		String failedFolder = _messenger.getArchiving().getFailedFolder();
		
		if(Objects.isNull(failedFolder) || failedFolder.isEmpty()) {
			failedFolder = getArchiveFolder();
			_messenger.getArchiving().setFailedFolder(failedFolder);
			saveConfigFromMemory();
		}
		
		return failedFolder;
	}
	
	public void setArchiveFailedFolder(final String failedFolder) {
		_messenger.getArchiving().setFailedFolder(failedFolder);
	}
	
	/**
	 * No listener list counts as enabled; an empty list returns false because anyMatch finds
	 * nothing.
	 */
	public boolean isListenerEnabled() throws JAXBException {
		if(_messenger.getXpListener() == null) {
			return true;
		}
		return _messenger.getXpListener().stream().anyMatch(XpListener::isEnabled);
	}

	/**
	 * A blank email in the CA section counts as missing and yields the default from the
	 * properties.
	 */
	public String getCertificateRequestEmail() {
		
		if(_messenger.getCallalorCA() != null && StringUtils.isNotBlank(_messenger.getCallalorCA().getCertificateRequestEmail()))
			return _messenger.getCallalorCA().getCertificateRequestEmail();
		else 
			return defaultCertificateRequestEmail;
	}
	
	public String getPasswordEncryption() {
		return _messenger.getPasswordEncryption().value();
	}
	
	
	/**
	 * @param _passwordCrypt the decryptor
	 * @param password the password (cryted or not)
	 * @return the real password: clear
	 */
	public static String getRealPassword(final IPasswordCrypt _passwordCrypt, final String password){
		
		// Decodes the stored text and checks for the marker prefix; only a match is decrypted, any
		// other input comes back unchanged.
		String realPasssword = password;
		
		byte[] decodedPw = Base64Decoder.decode(realPasssword);
		boolean encryptedPwFound = true;
		// The decoded bytes must be longer than the three-byte prefix. Example: 19 decoded bytes
		// starting with the prefix leave 16 bytes for decryption; exactly 3 bytes counts as plain
		// text.
		if( decodedPw.length > MessengerConfig.CRYPTED_PW_IDENTIFIER.length )
		{
			for( int i = 0; i < MessengerConfig.CRYPTED_PW_IDENTIFIER.length && encryptedPwFound; i++ )
			{
				if( decodedPw[i] != MessengerConfig.CRYPTED_PW_IDENTIFIER[i] )
				{
					encryptedPwFound = false;
				}
			}
		}
		else
		{
			encryptedPwFound = false;
		}
		// Callers compare the result with their input: equal strings mean the stored value was
		// plain text and should be re-encrypted.
		if( encryptedPwFound )
		{
			byte[] encryptedPw = new byte[decodedPw.length - MessengerConfig.CRYPTED_PW_IDENTIFIER.length];
			System.arraycopy( decodedPw, MessengerConfig.CRYPTED_PW_IDENTIFIER.length, encryptedPw, 0, encryptedPw.length );
			try {
				realPasssword = _passwordCrypt.decryptPassword( encryptedPw ); 
			} catch( final GeneralSecurityException e ) {
				_log.error( "could not decrypt password", e );
				// A decryption failure is logged and rethrown unchecked, so the caller's getter
				// fails instead of returning the encrypted value.
				throw new RuntimeException( e );
			}
		}
		return realPasssword;
	}
	
	/**
	 * Fixed at false; the configuration holds no setting for it.
	 */
	public boolean isHttpMultiLineUse() throws JAXBException {
		return false;
	}
	
	public String getProxyHost() throws JAXBException {
		return _messenger.getProxyConfig().getProxyHost();
	}
	
	public int getProxyPort() throws JAXBException {
		return _messenger.getProxyConfig().getProxyPort();
	}	
	
	/**
	 * Returns the decrypted proxy password; a value stored as plain text is encrypted and saved
	 * during this call.
	 */
	public String getProxyPassword() throws JAXBException {
		
		AuthenticationType auth = _messenger.getProxyConfig().getAuthentication();
		if(auth == null)
			return null;
		String password = auth.getPassword();
		if(password==null)
			return null;
		String realPassword = getRealPassword(_passwordCrypt, password);
		// Equal strings mean getRealPassword found no marker, so setProxyPassword encrypts the
		// value and the save stores it, and the next call decrypts it.
		if(password.equals(realPassword))
		{
			/*-
			 * ***********************************************************************************************************
			 * heuristic to save the password encrypted when it was stored unencrypted
			 * i.e. user wrote the clear text password into the configuration
			 * ***********************************************************************************************************
			 */
			setProxyPassword(password);
			saveConfigFromMemory();
		}
		return realPassword;
	}
	
	public String getProxyUser() throws JAXBException {
		AuthenticationType authentication = _messenger.getProxyConfig().getAuthentication();
		if (authentication != null) {
			return authentication.getUsername();
		}
		return null;
	}

	/**
	 * @return
	 *   the proxy bypass host names
	 * @throws JAXBException
	 */
	public List<String> getProxyBypassList() throws JAXBException
	{
		// Returns the live JAXB list when present, so a caller that changes it changes the tree;
		// without a bypass element a new empty list is returned.
		Messenger.ProxyConfig.BypassList bypassProxyFor = _messenger.getProxyConfig().getBypassList();
		if(bypassProxyFor!=null)
		{
			return bypassProxyFor.getBypassHost();
		}
		else
		{
			return new ArrayList<String>();
		}
	}

	/**
	 * An LDAP proxy is optional: null host and port 0 mean none is configured.
	 */
	public String getLdapProxyHost() {
		if( _messenger.getLdapProxyConfig() != null) {
			return _messenger.getLdapProxyConfig().getProxyHost();
		}
		return null;
	}
	
	public int getLdapProxyPort() {
		if( _messenger.getLdapProxyConfig() != null ) {
			return _messenger.getLdapProxyConfig().getProxyPort();
		}
		return 0;
	}
	
	public String getFtpProxyHost() {
		if( _messenger.getFtpProxyConfig() != null) {
			return _messenger.getFtpProxyConfig().getProxyHost();
		}
		return null;
	}
	
	public int getFtpProxyPort() {
		if( _messenger.getFtpProxyConfig() != null ) {
			return _messenger.getFtpProxyConfig().getProxyPort();
		}
		return 0;
	}
	
	/**
	 * Same plain-text heuristic as getProxyPassword, guarded by a missing FTP proxy section, which
	 * yields null.
	 */
	public String getFtpProxyPassword() throws JAXBException {
		if( _messenger.getFtpProxyConfig() != null ) {
			AuthenticationType auth = _messenger.getFtpProxyConfig().getAuthentication();
			if( auth == null ) {
				return null;
			}
			String password = auth.getPassword();
			if( password == null ) {
				return null;
			}
			String realPassword = getRealPassword(_passwordCrypt, password);
			if( password.equals( realPassword ) ) {

			/*-
			 * ***********************************************************************************************************
			 * heuristic to save the password encrypted when it was stored unencrypted
			 * i.e. user wrote the clear text password into the configuration
			 * ***********************************************************************************************************
			 */
				setFtpProxyPassword( password );
				saveConfigFromMemory();
			}
			return realPassword;
		}
		return null;
	}
	
	public String getFtpProxyUser() {
		if( _messenger.getFtpProxyConfig() != null ) {
			AuthenticationType authentication = _messenger.getFtpProxyConfig().getAuthentication();
			if (authentication != null) {
				return authentication.getUsername();
			}
		}
		return null;
	}
	
	/**
	 * A missing registry section or a blank URL yields the URL from the properties or the built-in
	 * default.
	 */
	public String getRegistryURL() throws JAXBException {
		
		Messenger.CallalorRegistry reg = getCallalorRegistry( false );
		
		if(reg != null &&  StringUtils.isNotBlank(reg.getRegistryURL()))
			return reg.getRegistryURL();
		else {
			return defaultRegistryURL;
		}
	}
	
	/**
	 * A blank argument is stored as null so the getter falls back to the default; either branch
	 * creates the registry section.
	 */
	public void setRegistryURL(final String registryURL) {
			
		try {
			if (StringUtils.isNotBlank(registryURL)) {
				getCallalorRegistry(true).setRegistryURL(registryURL);
			} else {
				getCallalorRegistry(true).setRegistryURL(null);
			}
		} catch (JAXBException e) {
			_log.error(e.getMessage());
		}
		
	}
	
	/**
	 * Liefert die registry.
	 * @param create if true creates the CallalorRegistry object if it doesn't exist.
	 * @return the CallalorRegistry object.
	 * @throws JAXBException
	 */
	private Messenger.CallalorRegistry getCallalorRegistry( boolean create ) throws JAXBException {
		
		// create=false leaves the tree untouched and may return null; create=true adds an empty
		// section in memory only, until the next save.
		Messenger.CallalorRegistry reg = _messenger.getCallalorRegistry();
		
		if(create && reg == null) {
			reg = _factory.createMessengerCallalorRegistry();
			_messenger.setCallalorRegistry(reg);
		}
		
		return reg;
	}
	
	/**
	 * Prüft ob es eine CallalorRegistry Sektion in der Konfiguration gibt.
	 * @return true, wenn es eine CallalorRegistry Sektion gibt, sonst false.
	 */
	public boolean isRegistryConfigured() {
		// True as soon as the section exists, even if it is empty.
		try {
			return getCallalorRegistry( false ) != null;
		}
		catch( JAXBException e ) {
			_log.error( e.getMessage() );
			return false;
		}
	}

	/**
	 * Returns null when the registry section is missing and create is false; with create=true both
	 * section and interval are added.
	 */
	private DownloadIntervalType getCallalorRegistryDownloadIntervalType(final boolean create) throws JAXBException {
		
		DownloadIntervalType downloadInterval = null;
		Messenger.CallalorRegistry reg = getCallalorRegistry( create );
		if( reg != null ) {
			downloadInterval = reg.getDownloadInterval();
			if (create && downloadInterval == null) {
				downloadInterval = _factory.createDownloadIntervalType();
				reg.setDownloadInterval(downloadInterval);
			}
		}
		
		return downloadInterval;
	}
	
	public String getRegistryUsername() throws JAXBException {
		
		AuthenticationType auth = getCallalorRegistryAuthenticationType(false);
		if(auth != null)
			return auth.getUsername();
		
		return null;
	}
	
	/**
	 * Setzt den Benutzernamen für den Zugriff auf das Partner Registry.
	 * 
	 * @param username zur Authentifizierung.
	 */
	public void setRegistryUsername(final String username) {
		// Null is rejected before anything is created, so a failed call leaves the tree unchanged.
		Objects.requireNonNull(username, "user for partner registry can't be null");
		getCallalorRegistryAuthenticationType(true).setUsername(username);
	}
	
	public String getRegistryPassword() throws JAXBException {
		AuthenticationType auth = getCallalorRegistryAuthenticationType(false);
		if(auth == null)
			return null;
		String password = auth.getPassword();
		if(password==null)
			return null;
		
		String realPassword = getRealPassword(_passwordCrypt, password);
		if(password.equals(realPassword))
		{
			/*-
			 * ***********************************************************************************************************
			 * heuristic to save the password encrypted when it was stored unencrypted
			 * i.e. user wrote the clear text password into the configuration
			 * ***********************************************************************************************************
			 */
			setRegistryPassword( password );
			saveConfigFromMemory();
		}
		return realPassword;
	}
	
	/**
	 * Setzt das Paswort des Zugriffs auf das Partner-Registry.
	 * Speichert das Passwort verschlüsselt in der Konfiguration.
	 * 
	 * @note This method doesn't call save().
	 * 
	 * @param password ist der Wert des Passworts.
	 */
	public void setRegistryPassword(final String password) {
		// Encrypted before the authentication element is fetched or created.
		Objects.requireNonNull(password, "password for partner registry can't be null");
		String registryPass =  getEncryptedPassword(password);
		getCallalorRegistryAuthenticationType(true).setPassword(registryPass);
	}
	
	/**
	 * Also false when the interval exists but the enabled flag is absent.
	 */
	public boolean isRegistryDownloadEnabled() throws JAXBException {
		
		DownloadIntervalType downloadInterval = getCallalorRegistryDownloadIntervalType(false);
		if (downloadInterval != null) {
			Boolean enabled = downloadInterval.isEnabled();
			return enabled != null && enabled.booleanValue();
		} else {
			return false;
		}
	}
	
	public boolean isRegistryCleanUpEnabled() throws JAXBException {
		
		Messenger.CallalorRegistry callalorRegistry = getCallalorRegistry (false);
		return callalorRegistry.isRegistryCleanUpEnabled();
	}
	
	public void setRegistryCleanUpEnabled(boolean enableCleanUp) throws JAXBException {
		
		Messenger.CallalorRegistry callalorRegistry = getCallalorRegistry (false);
		callalorRegistry.setRegistryCleanUpEnabled(enableCleanUp);
	}
	
	public boolean isAutomaticAgreementUpdateEnabled() throws JAXBException {
		DownloadIntervalType downloadInterval = getCallalorRegistryDownloadIntervalType(false);
		if (downloadInterval != null) {
			return downloadInterval.isAutomaticAgreementUpdate();			
		} else {
			return false;
		}
	}
	
	/**
	 * create=true guarantees an interval object, so the null check only guards against an
	 * unexpected null.
	 */
	public void setAutomaticAgreementUpdateEnabled(final boolean enabled) {
		
		try {
			DownloadIntervalType downloadInterval = getCallalorRegistryDownloadIntervalType(true);
			
			if (downloadInterval != null) {
				downloadInterval.setAutomaticAgreementUpdate(enabled);
			}
		} catch (JAXBException e) {
			_log.error(e.getMessage());
		}
	}
	
	
	public void setRegistryDownloadEnabled(final boolean enabled) {
		
		try {
			DownloadIntervalType downloadInterval = getCallalorRegistryDownloadIntervalType(true);
			if (downloadInterval != null) {
				downloadInterval.setEnabled(enabled);
			}
		} catch (JAXBException e) {
			_log.error(e.getMessage());
		}
	}
	
	/**
	 * Defaults to 24 when the registry or interval element is missing.
	 */
	public int getRegistryDownloadInterval() throws JAXBException {
		
		DownloadIntervalType downloadInterval = getCallalorRegistryDownloadIntervalType(false);
		if (downloadInterval != null) {
			return downloadInterval.getValue();
		} else {
			return 24;
		}
	}
	
	public void setRegistryDownloadInterval(final int downloadInterval) {
		setRegistryDownloadInterval(downloadInterval, true);
	}
	
	/**
	 * With create=false the value is set only if the interval element already exists; otherwise
	 * the call does nothing.
	 */
	public void setRegistryDownloadInterval(final int downloadInterval, final boolean create) {
		
		try {
			DownloadIntervalType dit = getCallalorRegistryDownloadIntervalType(create);
			if (dit != null) {
				dit.setValue(downloadInterval);
			}
			
		} catch (JAXBException e) {
			_log.error(e.getMessage());
		}
	}
	
	/**
	 * Errors from the registry lookup are logged and yield null, so callers with create=true
	 * dereference the result directly.
	 */
	private AuthenticationType getCallalorRegistryAuthenticationType(final boolean create) {
		AuthenticationType auth = null;
		try {
			Messenger.CallalorRegistry reg = getCallalorRegistry( create );
			if( reg != null ) {
				auth = reg.getAuthentication();
				if (create && auth == null) {
					auth = _factory.createAuthenticationType();
					reg.setAuthentication(auth);
				}
			}
		} catch (JAXBException e) {
			_log.error(e.getMessage());
		}
		return auth;
	}
	
	/**
	 * Prüft ob der Client-Messenger Online Partner anlegen darf.
	 *
	 * @return true, wenn der Messenger Partner online anlegen darf.
	 */
	public boolean isRegistryPartnerCreationEnabled()
	{
		// Reading with create=true adds an empty registry section to the in-memory tree when none
		// exists; that section is stored on the next save.
		try 
		{
			final Messenger.CallalorRegistry reg = getCallalorRegistry(true);
			return reg.isRemotePartnerCreation();
		} 
		catch (JAXBException ex) 
		{
			_log.error(ex.getMessage());
			return false;
		}	
	}
	
	/**
	 * Setzt ob der Client-Messenger Online Partner anlegen darf.
	 *
	 * @param enable setzt die Erlaubnis für das Onlineanlegen der Partner.
	 */
	public void setRegistryPartnerCreationEnabled(final boolean enable)
	{
		try
		{
			final Messenger.CallalorRegistry reg = getCallalorRegistry(true);
			reg.setRemotePartnerCreation(enable);
		} 
		catch (JAXBException e) 
		{
			_log.error(e.getMessage());
		}
	}

	/**
	 * Only the first configured retry interval is returned, 60 when the list is empty.
	 */
	public int getDefaultRetransmissionRetryInterval() {
		
		List<Integer> temp = _messenger.getDefaultRetransmissionHandling().getRetryInterval();
		if (temp.isEmpty()) {
			return 60;
		}
		return temp.get(0);
	}

	/**
	 * Read-only view of the live list: later changes to the tree show through it, but callers
	 * cannot change it.
	 */
	public List<Integer> getDefaultRetransmissionRetryIntervals() throws JAXBException {
		return Collections.unmodifiableList(_messenger.getDefaultRetransmissionHandling().getRetryInterval());
	}
	
	/**
	 * Defaults to 3 retries when the value is absent.
	 */
	public int getDefaultRetransmissionRetries() throws JAXBException {
		Integer temp = _messenger.getDefaultRetransmissionHandling().getRetries();
		return Objects.requireNonNullElse(temp, 3);
	}
	
	public String getDefaultAdapterId() throws JAXBException {
		return _messenger.getDefaultAdapterId();
	}
	
	public void setDefaultAdapterId(final String adapterId) {
		_messenger.setDefaultAdapterId(adapterId);
	}
	
	/**
	 * Plain-text heuristic as for the proxy password, for the inbound mail server.
	 */
	public String getMailServerPassword() throws JAXBException {
		AuthenticationType auth = _messenger.getInboundMailService().getAuthentication();
		if(auth == null)
			return null;
		String password = auth.getPassword();
		if(password==null)
			return null;
		String realPassword = getRealPassword(_passwordCrypt, password);
		if(password.equals(realPassword))
		{
			/*-
			 * ***********************************************************************************************************
			 * heuristic to save the password encrypted when it was stored unencrypted
			 * i.e. user wrote the clear text password into the configuration
			 * ***********************************************************************************************************
			 */
			setMailServerPassword(password);
			saveConfigFromMemory();
		}
		return realPassword;
	}
	
	public String getMailServerHost() {
		return _messenger.getInboundMailService().getMailServer().getValue();
	}
	
	public String getMailServerProtocol() {
		return _messenger.getInboundMailService().getMailServer().getProtocol().value();
	}
	
	public String getMailServerProtocolName() {
		return _messenger.getInboundMailService().getMailServer().getProtocol().value();
	}
	
	public String getMailServerUser() {
		if (_messenger.getInboundMailService().getAuthentication() != null) {
			return _messenger.getInboundMailService().getAuthentication().getUsername();
		}
		return null;
	}
	
	public int getMailPollInterval() throws JAXBException {
		return _messenger.getInboundMailService().getPollInterval();
	}
	
	public String getMailInboxFolder() {
		return _messenger.getInboundMailService().getMailServer().getInboxFolder();
	}

	/**
	 * Returns the stored bytes as they are, without the marker check or decryption used for the
	 * other passwords.
	 */
	public byte[] getSmimePassword() {
		return _messenger.getInboundMailService().getSMIMEPassword();
	}
	
	public String getSmtpFromAddress() throws JAXBException {
		return _messenger.getOutboundMailService().getFromAddress();
	}
	
	/**
	 * Plain-text heuristic as for the proxy password, for the outbound SMTP server.
	 */
	public String getSmtpPassword() throws JAXBException {
		AuthenticationType auth = _messenger.getOutboundMailService().getAuthentication();
		if(auth == null)
			return null;
		String password = auth.getPassword();
		if(password==null)
			return null;
		String realPassword = getRealPassword(_passwordCrypt, password);
		if(password.equals(realPassword))
		{
			/*-
			 * ***********************************************************************************************************
			 * heuristic to save the password encrypted when it was stored unencrypted
			 * i.e. user wrote the clear text password into the configuration
			 * ***********************************************************************************************************
			 */
			setSmtpPassword(password);
			saveConfigFromMemory();
		}
		return realPassword;
	}
	
	public String getSmtpServerHost() {
		return _messenger.getOutboundMailService().getSMTPServer().getValue();
	}
	
	public String getSmtpServerProtocol() {
		return _messenger.getOutboundMailService().getSMTPServer().getProtocol().value();
	}
	
	public String getSmtpServerProtocolName() {
		return _messenger.getOutboundMailService().getSMTPServer().getProtocol().value();
	}
	
	public String getSmtpUser() {
		AuthenticationType authentication = _messenger.getOutboundMailService().getAuthentication();
		if (authentication != null) {
			return authentication.getUsername();
		}
		return null;
	}
	
	/**
	 * Creates the CA section when missing, like getCallalorCA(true).
	 */
	public void setCertificateRequestEmail(final String certificateRequestEmail) {
		
		Messenger.CallalorCA callalorCA = _messenger.getCallalorCA();
		if(callalorCA != null)
		{
			callalorCA.setCertificateRequestEmail(certificateRequestEmail);
		}
		else
		{
			callalorCA = _factory.createMessengerCallalorCA();
			_messenger.setCallalorCA(callalorCA);
			callalorCA.setCertificateRequestEmail(certificateRequestEmail);
		}
		
	}
	
	/**
	 * fromValue throws IllegalArgumentException for a name that is not a PasswordEncryptionType
	 * value, leaving the setting unchanged.
	 */
	public void setPasswordEncryption(final String encryptionType) {
		_messenger.setPasswordEncryption(PasswordEncryptionType.fromValue(encryptionType));	
	}
	
	private String getEncryptedPassword(final String password) {
		return getEncryptedPassword(_passwordCrypt, password);
	}
	
	/**
	 * Null stays null; otherwise the ciphertext is prefixed with the marker and Base64-encoded,
	 * the format getRealPassword expects.
	 */
	public static String getEncryptedPassword(IPasswordCrypt _passwordCrypt, final String password) {
		if( password == null ) {
			return null;
		}
		String cryptedPassword = null;
		try
		{
			byte[] cryptedPW = _passwordCrypt.encryptPassword( password );
			// Example: 16 encrypted bytes become a 19-byte array, prefix first, which is then
			// encoded as Base64.
			byte[] storedCryptedPw = new byte[MessengerConfig.CRYPTED_PW_IDENTIFIER.length + cryptedPW.length];
			System.arraycopy( MessengerConfig.CRYPTED_PW_IDENTIFIER, 0, storedCryptedPw, 0, MessengerConfig.CRYPTED_PW_IDENTIFIER.length );
			System.arraycopy( cryptedPW, 0, storedCryptedPw, MessengerConfig.CRYPTED_PW_IDENTIFIER.length, cryptedPW.length );
			cryptedPassword = Base64Encoder.encode( storedCryptedPw );
		}
		catch( final GeneralSecurityException e )
		{
			_log.error( "could not encrypt password", e );
			// Encryption failure is rethrown unchecked, so the setter that called it leaves the
			// stored password unchanged.
			throw new RuntimeException( e );
		}
		return cryptedPassword;
	}
	
	/**
	 * Expects an existing Database element; only its authentication part is created when missing.
	 */
	public void setDatabasePassword(final String databasePassword) {
		Objects.requireNonNull(databasePassword, "password for database can't be null");
		String dbPassword = getEncryptedPassword(databasePassword);
		AuthenticationType auth = _messenger.getDatabase().getAuthentication();
		if(auth == null) {
			auth = _factory.createAuthenticationType();
			_messenger.getDatabase().setAuthentication(auth);
		}
		auth.setPassword(dbPassword);
	}

	public void setProxyHost(final String proxyHost) {
		_messenger.getProxyConfig().setProxyHost(proxyHost);
	}
	
	public void setProxyPort(final int proxyPort) {
		_messenger.getProxyConfig().setProxyPort(proxyPort);
	}
	
	/**
	 * Creates an empty authentication element on demand for the HTTP proxy setters; the proxy
	 * section itself must already exist.
	 */
	private void createProxyAuthentication() {
		if(_messenger.getProxyConfig().getAuthentication() == null) {
			AuthenticationType newAuthentication = _factory.createAuthenticationType();
			_messenger.getProxyConfig().setAuthentication(newAuthentication);
		}
	}
	
	
	/**
	 * Returns the existing LDAP proxy section or a newly attached one, so the setters below always
	 * have a target.
	 */
	private Messenger.LdapProxyConfig createLdapProxyConfig() {
		Messenger.LdapProxyConfig ldapProxyConfig = _messenger.getLdapProxyConfig();
		if(ldapProxyConfig == null) {
			ldapProxyConfig = _factory.createMessengerLdapProxyConfig();
			_messenger.setLdapProxyConfig(ldapProxyConfig);
		}
		return ldapProxyConfig;
	}
	
	public void removeLdapProxyConfig () {
		_messenger.setLdapProxyConfig(null);
	}
	
	public void setLdapProxyHost(final String proxyHost) {
		createLdapProxyConfig().setProxyHost(proxyHost);
	}
	
	public void setLdapProxyPort(final int proxyPort) {
		createLdapProxyConfig().setProxyPort(proxyPort);
	}
	
	private Messenger.FtpProxyConfig createFtpProxyConfig() {
		Messenger.FtpProxyConfig ftpProxyConfig = _messenger.getFtpProxyConfig();
		if(ftpProxyConfig == null) {
			ftpProxyConfig = _factory.createMessengerFtpProxyConfig();
			_messenger.setFtpProxyConfig(ftpProxyConfig);
		}
		return ftpProxyConfig;
	}
	
	public void removeFtpProxyAuthentication() {
		if (_messenger.getFtpProxyConfig() != null) {
			_messenger.getFtpProxyConfig().setAuthentication(null);
		}
	}
	
	public void removeFtpProxyConfig() {
		_messenger.setFtpProxyConfig(null);
	}
	
	public void setFtpProxyHost(final String proxyHost) {
		createFtpProxyConfig().setProxyHost(proxyHost);
	}
	
	public void setFtpProxyPort(final int proxyPort) {
		createFtpProxyConfig().setProxyPort(proxyPort);
	}
	
	/**
	 * Creates both the FTP proxy section and its authentication element when they are missing,
	 * then returns that element.
	 */
	private AuthenticationType createFtpProxyAuthentication() {
		AuthenticationType authentication = createFtpProxyConfig().getAuthentication();
		if(authentication == null) {
			authentication = _factory.createAuthenticationType();
			createFtpProxyConfig().setAuthentication(authentication);
		}
		return authentication;
	}
	
	public void setFtpProxyPassword(final String proxyPassword) {
		Objects.requireNonNull(proxyPassword, "password for ftp proxy can't be null");
		String proxyPass = getEncryptedPassword(proxyPassword);
		createFtpProxyAuthentication().setPassword(proxyPass);
	}
	
	public void setFtpProxyUser(final String proxyUser) {
		Objects.requireNonNull(proxyUser, "user for ftp proxy can't be null");
		createFtpProxyAuthentication().setUsername(proxyUser);
	}
	
	/**
	 * Fills any missing queue element with the class defaults, so a setter that changes one value
	 * does not leave the others unset.
	 */
	private void createMessageQueueSettings() {
		if(_messenger.getMessageQueues() == null) {
			MessageQueues newMessageQueue = _factory.createMessengerMessageQueues();
			_messenger.setMessageQueues(newMessageQueue);
		}
		if(_messenger.getMessageQueues().getInbound() == null) {
			MessageQueues.Inbound inqueue = _factory.createMessengerMessageQueuesInbound();
			// Example: setInboundQueueScanTime(2000) on a tree without queues gives inbound scan
			// 2000, delivery 300000 and retry 60000, and outbound scan 5000.
			inqueue.setScanTime(DEFAULT_INBOUNDQUEUE_SCANTIME);
			inqueue.setDeliveryTimeout(DEFAULT_INBOUNDQUEUE_DELIVERYTIMEOUT);
			inqueue.setRetryDelay(DEFAULT_INBOUNDQUEUE_RETRYDELAY);
			_messenger.getMessageQueues().setInbound(inqueue);
		}
		if(_messenger.getMessageQueues().getOutbound() == null) {
			MessageQueues.Outbound outqueue = _factory.createMessengerMessageQueuesOutbound();
			outqueue.setScanTime(DEFAULT_OUTBOUNDQUEUE_SCANTIME);
			_messenger.getMessageQueues().setOutbound(outqueue);
		}
	}
	
	public void removeHttpProxyAuthentication() {
		_messenger.getProxyConfig().setAuthentication(null);
	}
    
	/**
	 * Null is rejected; the password is stored encrypted and needs update() to persist.
	 */
	public void setProxyPassword(final String proxyPassword) {
		Objects.requireNonNull(proxyPassword, "password for http proxy can't be null");
		String proxyPass = getEncryptedPassword(proxyPassword);
		createProxyAuthentication();
		_messenger.getProxyConfig().getAuthentication().setPassword(proxyPass);
	}

	public void setProxyUser(final String proxyUser) {
		Objects.requireNonNull(proxyUser, "user for http proxy can't be null");
		createProxyAuthentication();
		_messenger.getProxyConfig().getAuthentication().setUsername(proxyUser);
	}
	
	/**
	 * Calls createProxyAuthentication first, so the proxy authentication element exists afterwards
	 * even when only the bypass list is set.
	 */
	public void setProxyBypassList(List<String> bypassList) {
		
		createProxyAuthentication();
		
		Messenger.ProxyConfig.BypassList bypassProxyList = _messenger.getProxyConfig().getBypassList();
	
		if (bypassProxyList == null) {
			bypassProxyList = new Messenger.ProxyConfig.BypassList();
			_messenger.getProxyConfig().setBypassList( bypassProxyList );
		}
		else {
			// The live list is cleared and refilled, keeping the same list object in the tree.
			bypassProxyList.getBypassHost().clear();
		}
		
		bypassProxyList.getBypassHost().addAll(bypassList);
		
	}

	/**
	 * Replaces all retry intervals with this single value.
	 */
	public void setDefaultRetransmissionRetryInterval(final int retransmissionInterval) {
		
		List<Integer> intervals = _messenger.getDefaultRetransmissionHandling().getRetryInterval();
		intervals.clear();
		intervals.add(retransmissionInterval);
	}
	
	public void setDefaultRetransmissionRetries(final int retransmissionTrials) {
		
		_messenger.getDefaultRetransmissionHandling().setRetries(retransmissionTrials);
	}
	
	public void setSmtpFromAddress(final String smtpFromAddress) {
		
		_messenger.getOutboundMailService().setFromAddress(smtpFromAddress);		
	}
	
	public void setSmtpPassword(final String smtpPassword) {
		Objects.requireNonNull(smtpPassword, "password for smtp server can't be null");
		String smtpPass = getEncryptedPassword(smtpPassword);
		createSmtpAuthentication();
		_messenger.getOutboundMailService().getAuthentication().setPassword(smtpPass);

	}
	
	private void createSmtpAuthentication() {
		
		if(_messenger.getOutboundMailService().getAuthentication() == null) {
			AuthenticationType newAuthentication = _factory.createAuthenticationType();
			_messenger.getOutboundMailService().setAuthentication(newAuthentication);
		}
	}
	
	public void setSmtpServerHost(final String smtpServerHost) {

		_messenger.getOutboundMailService().getSMTPServer().setValue(smtpServerHost);
	}

	public void setSmtpServerProtocol(final String smtpServerProtocol) {

		_messenger.getOutboundMailService().getSMTPServer().setProtocol(SmtpServerType.fromValue(smtpServerProtocol));
	}

	public void setSmtpUser(final String smtpUser) {
		Objects.requireNonNull(smtpUser, "user for smtp server can't be null");
		createSmtpAuthentication();
		_messenger.getOutboundMailService().getAuthentication().setUsername( smtpUser );
	}
	
	public void setMailServerPassword(final String mailPassword) {
		Objects.requireNonNull(mailPassword, "password for mail server can't be null");
		String mailPass = getEncryptedPassword(mailPassword);
		createMailServerAuthentication();
		_messenger.getInboundMailService().getAuthentication().setPassword(mailPass);
	 }
	
	private void createMailServerAuthentication() {
		
		if(_messenger.getInboundMailService().getAuthentication() == null) {
			AuthenticationType newAuthentication = _factory.createAuthenticationType();
			_messenger.getInboundMailService().setAuthentication(newAuthentication);
		}
	}

	public void setMailServerHost(final String mailServerHost) {

		_messenger.getInboundMailService().getMailServer().setValue(mailServerHost);
	}
	
	public void setMailServerProtocol( final String protocol ) {
		_messenger.getInboundMailService().getMailServer().setProtocol( MailServerType.fromValue( protocol ) );
	}
	
	public void setMailServerUser(final String mailUser) {
		Objects.requireNonNull(mailUser, "user for mail server can't be null");
		createMailServerAuthentication();
		_messenger.getInboundMailService().getAuthentication().setUsername(mailUser);
	}
	
	public void setMailPollInterval(final int interval) {
		_messenger.getInboundMailService().setPollInterval(interval);
	}
	
	public void setMailInboxFolder(final String folder) {
		_messenger.getInboundMailService().getMailServer().setInboxFolder(folder);
	}

	public void setSmimePassword(final byte[] password) {
		_messenger.getInboundMailService().setSMIMEPassword(password);
	}
	
	/**
	 * Starts at -1 so any missing element, failure or value of 0 or less returns 5000.
	 */
	public long getInboundQueueScanTime() {
		long result = -1;
		try {
			if(_messenger.getMessageQueues() != null) {
				if(_messenger.getMessageQueues().getInbound() != null) {
					result = _messenger.getMessageQueues().getInbound().getScanTime();
				}
			}						
		} catch (Exception e)  { 
			_log.error("Could not get InboundQueueScanTime.",e);		
		} 			
		if(result <= 0) {
			result = DEFAULT_INBOUNDQUEUE_SCANTIME;
		}
		return result;
	}
	
	public void setInboundQueueScanTime(final long time) {
		
		createMessageQueueSettings();
		_messenger.getMessageQueues().getInbound().setScanTime(time);
	}
	
	/**
	 * Missing element or a value below 1 returns 300000.
	 */
	public long getInboundQueueDeliveryTimeout() {
		
		Long result = null;
		if(_messenger.getMessageQueues() != null) {
			if(_messenger.getMessageQueues().getInbound() != null) {
				result = _messenger.getMessageQueues().getInbound().getDeliveryTimeout();
			}
		}
		if(result == null || result < 1) {
			result = DEFAULT_INBOUNDQUEUE_DELIVERYTIMEOUT;
		}
		return result;
	}
	
	public void setInboundQueueDeliveryTimeout(final long timeout) {
		
		createMessageQueueSettings();
		_messenger.getMessageQueues().getInbound().setDeliveryTimeout(timeout);
	}
	
	/**
	 * Missing element or a value of 0 or less returns 60000.
	 */
	public long getInboundQueueRetryDelay() {
		
		Long result = null;
		if(_messenger.getMessageQueues() != null) {
			if(_messenger.getMessageQueues().getInbound() != null) {
				result = _messenger.getMessageQueues().getInbound().getRetryDelay();
			}
		}
		if(result == null || result <= 0) {
			result = DEFAULT_INBOUNDQUEUE_RETRYDELAY;
		}
		return result;
	}
	
	public void setInboundQueueRetryDelay(final long delay) {
		
		createMessageQueueSettings();
		_messenger.getMessageQueues().getInbound().setRetryDelay(delay);
	}
	
	/**
	 * Same fallback as the inbound scan time, without the exception guard.
	 */
	public long getOutboundQueueScanTime() {
		long result = -1;
		if(_messenger.getMessageQueues() != null) {
			if(_messenger.getMessageQueues().getOutbound() != null) {
				result = _messenger.getMessageQueues().getOutbound().getScanTime();
			}
		}
		if(result <= 0) {
			result = DEFAULT_OUTBOUNDQUEUE_SCANTIME;
		}
		return result;
	}
	
	public void setOutboundQueueScanTime(final long time) {
		
		createMessageQueueSettings();
		_messenger.getMessageQueues().getOutbound().setScanTime(time);
	}
	
	/**
	 * No NtpServers element means NTP is off.
	 */
	public boolean isNtpEnabled() {
		Messenger.NtpServers cfgNtpServers = _messenger.getNtpServers();
		
		if (cfgNtpServers!=null) {
			return cfgNtpServers.isEnabled();
		} else {
			return false;
		}
	}

	public void setNtpEnabled(final boolean enabled) {

		Messenger.NtpServers cfgNtpServers = _messenger.getNtpServers();
		if (cfgNtpServers == null) {
			cfgNtpServers = _factory.createMessengerNtpServers();
			_messenger.setNtpServers(cfgNtpServers);
		}

		cfgNtpServers.setEnabled(enabled);
	}

	/**
	 * 0 means no NtpServers element; checkForNtpServers treats 0 or less as unset.
	 */
	public int getNtpServerSynchronizeIntervalHours() {
		
		Messenger.NtpServers cfgNtpServers = _messenger.getNtpServers();
		
		if (cfgNtpServers!=null) {
			return cfgNtpServers.getSynchronizeIntervalHours();
		}else {
			return 0;	
		}			
	}
	
	public void setNtpServerSynchronizeIntervalHours(final int interval) {

		Messenger.NtpServers cfgNtpServers = _messenger.getNtpServers();
		if (cfgNtpServers == null) {
			cfgNtpServers = _factory.createMessengerNtpServers();
			_messenger.setNtpServers(cfgNtpServers);
		}

		cfgNtpServers.setSynchronizeIntervalHours(interval);
	}
	
	/**
	 * Returns null when the element is missing and a list, possibly empty, otherwise; a port is
	 * set only when one is stored.
	 */
	public ArrayList<NtpServer> getNtpServers() throws JAXBException {

		ArrayList<NtpServer> ntpServers = new ArrayList<NtpServer>();
		Messenger.NtpServers cfgNtpServers = _messenger.getNtpServers();

		if (cfgNtpServers!=null) {
			List<de.seldadex.xmlpipe.config.messenger.NtpServer> cfgNtpServerList = cfgNtpServers.getNtpServer();
			if (cfgNtpServerList!=null) {
				for (Iterator<de.seldadex.xmlpipe.config.messenger.NtpServer> it = cfgNtpServerList.iterator(); it.hasNext();) {
					final de.seldadex.xmlpipe.config.messenger.NtpServer ntp = it.next();
					final NtpServer ntpServer = new NtpServer(ntp.getHostname());

					Integer port = ntp.getPort();
					if (port!=null) {
						ntpServer.setPort(port);
					}

					ntpServers.add(ntpServer);
				}
			}

			return ntpServers;
		}
		else
		{
			return null;
		}
	}

	/**
	 * setzt die Liste der Network Time Protocol Server in der Konfiguration.
	 * 
	 * @param ntpServers
	 *            eine Liste geeigneter Server.
	 */
	public void setNtpServers(final List<NtpServer> ntpServers) {

		ArrayList<de.seldadex.xmlpipe.config.messenger.NtpServer> cfgNtpServerList = new ArrayList<>();
		for (Iterator<NtpServer> it = ntpServers.iterator(); it.hasNext();) {
			final NtpServer ntpServer = it.next();
			final de.seldadex.xmlpipe.config.messenger.NtpServer ntp = _factory.createNtpServer();
			ntp.setHostname(ntpServer.getHostname());
			if (123 != ntpServer.getPort()) { // port is only stored if it differs from the default NTP port
				ntp.setPort(ntpServer.getPort());
			}

			cfgNtpServerList.add(ntp);
		}

		// The converted list is built first and the element is created on demand, so an empty
		// argument leaves an existing element with no servers.
		Messenger.NtpServers cfgNtpServers;
		cfgNtpServers = _messenger.getNtpServers();
		if (cfgNtpServers == null) {
			cfgNtpServers = _factory.createMessengerNtpServers();
			_messenger.setNtpServers(cfgNtpServers);
		}

		// The live JAXB list is cleared and refilled in place.
		List<de.seldadex.xmlpipe.config.messenger.NtpServer> cfgNtpServerEinträge = cfgNtpServers.getNtpServer();
		cfgNtpServerEinträge.clear();
		cfgNtpServerEinträge.addAll(cfgNtpServerList);
	}

	/**
	 * Needs LogSettings; 0 when no age is stored.
	 */
	public int getOkEventAge() {
		Integer ok = _messenger.getLogSettings().getOkEventAge();
		return Objects.requireNonNullElse(ok, 0);	
	}
	
	public void setOkEventAge(final int okEventAge) {
		_messenger.getLogSettings().setOkEventAge(okEventAge);
	}

	public void setProxyDomain(final String proxyDomain) {
		_messenger.getProxyConfig().setNTDomain(proxyDomain);
	}

	public String getProxyDomain() throws JAXBException {
		return _messenger.getProxyConfig().getNTDomain();
	}
	
	public String getWorkFolder() throws JAXBException {
		return _messenger.getFolders().getWorkFolder();
	}
	
	public void setWorkFolder(final String workFolder) {
		_messenger.getFolders().setWorkFolder(workFolder);
	}

	public boolean isLoopback() {
		return _messenger.getCommunicationSettings().isLoopback();
	}

	public void setLoopback(final boolean allowLoopback) {
		_messenger.getCommunicationSettings().setLoopback(allowLoopback);
	}

	public boolean isRequeueFailedMessagesEnabled() {
		return _messenger.getCommunicationSettings().isRequeueFailedMessages();
	}
	
	public void setRequeueFailedMessages(final boolean requeueFailedMessages) {
		_messenger.getCommunicationSettings().setRequeueFailedMessages(requeueFailedMessages);
	}

	/**
	 * @return true if partner certificate revocation check is enabled 
	 */
	public boolean isPartnerCertificateRevocationCheckEnabled() {
		return Objects.requireNonNullElse(
				_messenger.getCommunicationSettings().isPartnerCertificateRevocationCheck(),
				false);
	}

	/**
	 * Enables / Disables the revocation check for partner certificates
	 * @param enabled to check revocation status
	 */
	public void setPartnerCertificateRevocationCheck(final boolean enabled){
		_messenger.getCommunicationSettings().setPartnerCertificateRevocationCheck(enabled);
	}

	/**
	 * Days an expired partner certificate is kept before it is deleted; 0 when not configured.
	 */
	public int getPartnerCertificateExpiredRetentionDays() {
		return Objects.requireNonNullElse(
				_messenger.getCommunicationSettings().getPartnerCertificateExpiredRetentionDays(), 0);
	}

	public void setPartnerCertificateExpiredRetentionDays(final int days) {
		_messenger.getCommunicationSettings().setPartnerCertificateExpiredRetentionDays(days);
	}

	/**
	 * TLS 1.2 for outgoing connections; a missing flag counts as enabled, as for TLS 1.3 and
	 * HTTP/2 below.
	 */
	public boolean isTls12Enabled() throws JAXBException {
		return !Boolean.FALSE.equals(_messenger.getCommunicationSettings().isTls12Enabled());
	}

	public void setTls12Enabled(final boolean enabled) {
		_messenger.getCommunicationSettings().setTls12Enabled(enabled);
	}

	public boolean isTls13Enabled() throws JAXBException {
		return !Boolean.FALSE.equals(_messenger.getCommunicationSettings().isTls13Enabled());
	}

	public void setTls13Enabled(final boolean enabled) {
		_messenger.getCommunicationSettings().setTls13Enabled(enabled);
	}

	public boolean isHttp20Enabled() throws JAXBException {
		return !Boolean.FALSE.equals(_messenger.getCommunicationSettings().isHttp20Enabled());
	}

	public void setHttp20Enabled(final boolean enabled) {
		_messenger.getCommunicationSettings().setHttp20Enabled(enabled);
	}

	/**
	 * create=false can return null; create=true attaches an empty CA section to the in-memory
	 * tree.
	 */
	private Messenger.CallalorCA getCallalorCA(final boolean create) {
		if (_messenger.getCallalorCA() == null && create) {
			_messenger.setCallalorCA(_factory.createMessengerCallalorCA());
		}
		return _messenger.getCallalorCA();
	}

	/**
	 * Organization (O) of automatically requested partner certificates; null when not configured.
	 */
	public String getCertificateDefaultOrganization() throws JAXBException {
		return getCallalorCA(false) == null ? null : getCallalorCA(false).getDefaultOrganization();
	}

	public void setCertificateDefaultOrganization(final String organization) {
		getCallalorCA(true).setDefaultOrganization(organization);
	}

	/**
	 * Password for the keys of automatically requested certificates, stored encrypted. A password
	 * written in plain text into the configuration is encrypted and saved on first read.
	 */
	public String getCertificateDefaultPassword() throws JAXBException {
		// A getter with a side effect: a plain-text default password is encrypted and saved during
		// the call.
		String password = getCallalorCA(false) == null ? null : getCallalorCA(false).getDefaultPassword();
		if (password == null) {
			return null;
		}
		String realPassword = getRealPassword(_passwordCrypt, password);
		if (password.equals(realPassword)) {
			setCertificateDefaultPassword(password);
			saveConfigFromMemory();
		}
		return realPassword;
	}

	public void setCertificateDefaultPassword(final String password) {
		getCallalorCA(true).setDefaultPassword(getEncryptedPassword(password));
	}

	/**
	 * Name of the KeyPairAlgorithm constant for automatically requested certificates; null when not
	 * configured.
	 */
	public String getCertificateDefaultKeyPairAlgorithm() throws JAXBException {
		return getCallalorCA(false) == null ? null : getCallalorCA(false).getDefaultKeyPairAlgorithm();
	}

	public void setCertificateDefaultKeyPairAlgorithm(final String keyPairAlgorithm) {
		getCallalorCA(true).setDefaultKeyPairAlgorithm(keyPairAlgorithm);
	}

	/**
	 * Whether local partners get their certificate requested automatically; false when not
	 * configured.
	 */
	public Boolean getCertificateAutomaticRequest() throws JAXBException {
		// Returns a Boolean that is never null: a missing section or flag is false.
		return getCallalorCA(false) != null && Boolean.TRUE.equals(getCallalorCA(false).isAutomaticRequest());
	}

	public void setCertificateAutomaticRequest(final Boolean automaticRequest) {
		getCallalorCA(true).setAutomaticRequest(automaticRequest);
	}

	/**
	 * Whether expiring local partner certificates are renewed automatically; false when not
	 * configured.
	 */
	public Boolean getEnableAutomaticRenew() throws JAXBException {
		return getCallalorCA(false) != null && Boolean.TRUE.equals(getCallalorCA(false).isAutomaticRenew());
	}

	public void setEnableAutomaticRenew(final Boolean automaticRenew) {
		getCallalorCA(true).setAutomaticRenew(automaticRenew);
	}

	/**
	 * Days before expiry at which a certificate is renewed; null when not configured.
	 */
	public Integer getCertificateRenewDaysBeforeExpiry() throws JAXBException {
		return getCallalorCA(false) == null ? null : getCallalorCA(false).getRenewDaysBeforeExpiry();
	}

	public void setCertificateRenewDaysBeforeExpiry(final Integer days) {
		getCallalorCA(true).setRenewDaysBeforeExpiry(days);
	}

	/**
	 * Missing PingAll reads as disabled.
	 */
	public boolean isPingAllEnabled() {
		
		PingAll pingAllElement = _messenger.getCommunicationSettings().getPingAll();
		
		if(pingAllElement == null) {
			return false;
		} else {
			return pingAllElement.isEnabled();
		}
	}
	
	public void setPingAllEnabled(final boolean enabled) {
		
		PingAll pingAllElement = _messenger.getCommunicationSettings().getPingAll();
		if(pingAllElement == null) {
			pingAllElement = _factory.createMessengerCommunicationSettingsPingAll();
			_messenger.getCommunicationSettings().setPingAll(pingAllElement);
		}
		pingAllElement.setEnabled(enabled);
	}

	/**
	 * Missing PingAll reads as an interval of 30.
	 */
	public int getPingAllInterval() throws JAXBException {
		
		PingAll pingAllElement = _messenger.getCommunicationSettings().getPingAll();

		if(pingAllElement == null) {
			return 30;
		} else {
			return pingAllElement.getInterval();
		}
	}
	
	public void setPingAllInterval(final int interval) {
		
		PingAll pingAllElement = _messenger.getCommunicationSettings().getPingAll();
		if(pingAllElement == null) {
			pingAllElement = _factory.createMessengerCommunicationSettingsPingAll();
			_messenger.getCommunicationSettings().setPingAll(pingAllElement);
		}
		pingAllElement.setInterval(interval);
	}

	/**
	 * Builds new MaintenanceService objects, so the result does not change the tree.
	 */
	public List<MaintenanceService> getMaintenanceServices() {

		final List<MaintenanceService> result = new ArrayList<MaintenanceService>();

		final List<MaintenancePeriod> maintenancePeriods = _messenger.getCommunicationSettings().getMaintenancePeriod();
		if (maintenancePeriods != null) {
			for (Iterator<MaintenancePeriod> iter = maintenancePeriods.iterator(); iter.hasNext();) {
				MaintenancePeriod maintenancePeriod = iter.next();

				result.add(new MaintenanceService(maintenancePeriod.getStart(), maintenancePeriod.getEnd(),
						maintenancePeriod.isTurnOffToAdapters(), maintenancePeriod.isTurnOffToPartners(),
						maintenancePeriod.isRejectInboundMSGs(), maintenancePeriod.isRejectOutboundMSGs()));
			}
		}

		return result;
	}

	/**
	 * Removes ended periods and periods whose start lies after their end, and saves only if
	 * something was removed; a save failure is logged and the removal stays in memory.
	 */
	public void removeOldMaintenanceServices(final long now) {

		final List<MaintenancePeriod> maintenancePeriods = _messenger.getCommunicationSettings().getMaintenancePeriod();
		boolean changed = false;
		if (maintenancePeriods != null) {
			for (final Iterator<MaintenancePeriod> iter = maintenancePeriods.iterator(); iter.hasNext();) {
				final MaintenancePeriod maintenancePeriod = iter.next();
				// now equal to end counts as ended. Example: start 100, end 200, now 200 removes
				// the period; now 199 keeps it.
				if (now >= maintenancePeriod.getEnd() || maintenancePeriod.getStart() > maintenancePeriod.getEnd()) {
					iter.remove();
					changed = true;
				}
			}
			if (changed) {
				try {
					saveConfigFromMemory();
				} catch (JAXBException e) {
					_log.error("Could not save config. {}", String.valueOf(e));
				}
			}

		}
	}
	
	/**
	 * Replaces the live list of maintenance periods, copying all six fields of each service.
	 */
	public void setMaintenanceServices(final List<MaintenanceService> maintenanceServices) {

		List<MaintenancePeriod> maintenancePeriods = _messenger.getCommunicationSettings().getMaintenancePeriod();
		if (maintenancePeriods == null) {
			maintenancePeriods = new ArrayList<MaintenancePeriod>();
		} else {
			maintenancePeriods.clear();
		}
		for (Iterator<MaintenanceService> iter = maintenanceServices.iterator(); iter.hasNext();) {
			MaintenanceService maintenanceService = iter.next();

			MaintenancePeriod period = _factory.createMessengerCommunicationSettingsMaintenancePeriod();
			period.setStart(maintenanceService.getStartTime());
			period.setEnd(maintenanceService.getEndTime());
			period.setTurnOffToAdapters(maintenanceService.isTurnOffToAdapters());
			period.setTurnOffToPartners(maintenanceService.isTurnOffToPartners());
			period.setRejectInboundMSGs(maintenanceService.isRejectInboundMSGs());
			period.setRejectOutboundMSGs(maintenanceService.isRejectOutboundMSGs());

			maintenancePeriods.add(period);
		}
	}

	public boolean isClusterEnabled() {
		return _clusterEnabled;
	}

	public void setClusterEnabled(boolean enabled) {
		_clusterEnabled = enabled;
	}

	/**
	 * Returns -1 and logs an error while no id has been set, so callers can tell that the id is
	 * not available yet.
	 */
	public int getMessengerId() {
		
		if( Objects.isNull( _messengerId ) ) {
			_log.error( "RacingCondition! MessengerId isn't injected by MessengerActivation, yet. " );
			return -1;
		} else { 
			return _messengerId; 
		}
	}

	public void setMessengerId(final int messengerId) {
		_messengerId = messengerId;
	}

	/**
	 * Reconnect delay from the properties, 30 when unset; Integer.parseInt throws on a non-numeric
	 * value.
	 */
	public int getReconnectDelay() {
		return Integer.parseInt(getProperty("pontonxp.websocket.reconnectdelay", "30"));
	}
	
	public void removeSmtpAuthentication() {
		if (_messenger.getOutboundMailService() != null) {
			_messenger.getOutboundMailService().setAuthentication(null);
		}
	}

	public void removeMailAuthentication() {
			_messenger.getInboundMailService().setAuthentication(null);
	}
	
	/*-
	 * ********************************************************************************************************************* 
	 * **************************************** JWT Token Access - PWD Secret **********************************************
	 * *********************************************************************************************************************
	*/
	
	public String getJwtSecret() {
		// A new secret is made when none is stored, when the stored one is blank, or when
		// random-secret-at-restart is set; with that flag each call returns a different secret and
		// saves it.
		if((_messenger.getAuthenticationToken() == null) || (_messenger.getAuthenticationToken().getSecret() == null) || _messenger.getAuthenticationToken().getSecret().isBlank() || isRandomSecret()) { // no secret configured or random secret requested: create a new one
			String secret = UUID.randomUUID() + "-" + UUID.randomUUID();
			setJwtSecret(secret);
			return secret;
		} else {
			String secret = _messenger.getAuthenticationToken().getSecret();
			String realSecret = getRealPassword(_passwordCrypt, secret);
			// Two UUID strings of 36 characters joined by a dash give 36 + 1 + 36 = 73, so a
			// decrypted secret shorter than a generated one is replaced.
			if(realSecret.length() < 73) {
				String newSecret = UUID.randomUUID() + "-" + UUID.randomUUID();
				setJwtSecret(newSecret);
				return newSecret;
			}
			// Plain-text secret: stored again encrypted, and setJwtSecret saves right away.
			if(secret.equals(realSecret))
			{
				setJwtSecret(secret); // stores the unencrypted secret encrypted
			}
			return realSecret;
		}
	}
	
	
	/**
	 * Unlike most setters, this one saves at once; a failed save is ignored and the new secret
	 * stays in memory only.
	 */
	public void setJwtSecret(String secret) {
		if(_messenger.getAuthenticationToken() == null) {
			_messenger.setAuthenticationToken(new AuthenticationToken());;
		}
		_messenger.getAuthenticationToken().setSecret(getEncryptedPassword(secret));
		try {
			saveConfigFromMemory();
		} catch (JAXBException consumed) {}
	}
	
	/**
	 * The flag is stored as a nullable Boolean, and a missing value means false.
	 */
	public boolean isRandomSecret() {
		if((_messenger.getAuthenticationToken() != null) && (_messenger.getAuthenticationToken().isRandomSecretAtRestart() != null)) {
			return _messenger.getAuthenticationToken().isRandomSecretAtRestart();
		}
		return false;
	}
	
	public void setRandomSecret(boolean randomSecret) {
		if(_messenger.getAuthenticationToken() == null) {
			_messenger.setAuthenticationToken(new AuthenticationToken());;
		}
		_messenger.getAuthenticationToken().setRandomSecretAtRestart(randomSecret);
	}

	/**
	 * Defaults to 300 when no token section or expiration is stored.
	 */
	public long getJwtExpiration() {
		if((_messenger.getAuthenticationToken() != null) && (_messenger.getAuthenticationToken().getExpiration() != null)) {
			return _messenger.getAuthenticationToken().getExpiration();
		} else {
			return 300;
		}
	}
	
	public void setJwtExpiration(long expiration) {
		if(_messenger.getAuthenticationToken() == null) {
			_messenger.setAuthenticationToken(new AuthenticationToken());;
		}
		_messenger.getAuthenticationToken().setExpiration(expiration);
	}
	
	public void setJwtIgnoreIpAddress(boolean ignoreIpAddress) {
		if(_messenger.getAuthenticationToken() == null) {
			_messenger.setAuthenticationToken(new AuthenticationToken());;
		}
		_messenger.getAuthenticationToken().setIgnoreIpAddress(ignoreIpAddress);
	}
	
	public boolean isJwtIgnoreIpAddress() {
		if((_messenger.getAuthenticationToken() != null) && (_messenger.getAuthenticationToken().isIgnoreIpAddress() != null)) {
			return _messenger.getAuthenticationToken().isIgnoreIpAddress();
		}
		return false;
	}

	public void setMessengerName( final String messengerName ){
		
		if( _messenger.getDisplay() == null ){
			_messenger.setDisplay( new Messenger.Display() );
		}
		
		_messenger.getDisplay().setMessengerName( messengerName );
		
	}
	
	public void setEnvironment( final EnvironmentType environment ){

		if( _messenger.getDisplay() == null ){
			_messenger.setDisplay( new Messenger.Display() );
		}
		
		_messenger.getDisplay().setEnvironment( environment );
		
	}
	
	/**
	 * The configured name wins; otherwise the messenger.name system property is used.
	 */
	public String getMessengerName(){
		
		if(_messenger.getDisplay() != null &&
				_messenger.getDisplay().getMessengerName() != null) {
			return _messenger.getDisplay().getMessengerName();
		}

		String messengerName = System.getProperty( "messenger.name" );
		
		// A missing property or the unchanged placeholder text both become an empty name.
		if( messengerName == null || messengerName.equals("set value in wrapper.conf") ){
			messengerName = "";
		}
		return messengerName;
		
		
	}
	
	/**
	 * PRODUCTION is the default; reloadProperties uses this value to choose the environment
	 * property files.
	 */
	public EnvironmentType getEnvironment(){
		if(_messenger.getDisplay() != null &&
				_messenger.getDisplay().getEnvironment() != null) {
			return _messenger.getDisplay().getEnvironment();
		}
		return EnvironmentType.PRODUCTION;
	}
	
	public void setColorAdjustment( final int colorAdjustment ){

		if( _messenger.getDisplay() == null ){
			_messenger.setDisplay( new Messenger.Display() );
		}
		
		_messenger.getDisplay().setColorAdjustment( colorAdjustment );
		
	}

	public int getColorAdjustment(){
		
		if(_messenger.getDisplay() != null && _messenger.getDisplay().getColorAdjustment() != null) {
			return _messenger.getDisplay().getColorAdjustment();
		}
		
		return 0;
		
	}

	/**
	 * 0 when the archiving section or its max runtime is missing.
	 */
	public int getArchiveCleanupMaxRuntime() {
		Integer maxRuntime = Objects.isNull(_messenger.getArchiving()) ? null : _messenger.getArchiving().getCleanupMaxRuntime();
		return maxRuntime == null ? 0 : maxRuntime.intValue();
	}

	public void setArchiveCleanupMaxRuntime(int archiveCleanupMaxRuntime) {
		if(Objects.isNull(_messenger.getArchiving())) {
			_messenger.setArchiving(_factory.createMessengerArchiving());
		}
		_messenger.getArchiving().setCleanupMaxRuntime(archiveCleanupMaxRuntime);
	}

	public void setDeleteArchive(boolean deleteArchive) {
		if(Objects.isNull(_messenger.getArchiving())) {
			_messenger.setArchiving(_factory.createMessengerArchiving());			
		}
		if(Objects.isNull(_messenger.getArchiving().getMaximumAge())) {
			_messenger.getArchiving().setMaximumAge(_factory.createMessengerArchivingMaximumAge());
		}
		_messenger.getArchiving().getMaximumAge().setEnabled(deleteArchive);
	}

	public XMLGregorianCalendar getArchiveCleanupTime() throws JAXBException {
		XMLGregorianCalendar cleanupTime = _messenger.getArchiving().getCleanupTime();
		if(Objects.isNull(cleanupTime)) {
			try {
				return DatatypeFactory.newInstance().newXMLGregorianCalendarTime(3, 0, 0, DatatypeConstants.FIELD_UNDEFINED);
			} catch (DatatypeConfigurationException e) {
				return null;
			}			
		} 
		return cleanupTime;		
	}

	/**
	 * Same "03:00:00" fallback and HH:mm:ss formatting as the database cleanup time, but needs an
	 * existing Archiving element.
	 */
	public String getArchiveCleanupTimeAsString() {
		XMLGregorianCalendar cleanupTime = _messenger.getArchiving().getCleanupTime();
		if(Objects.isNull(cleanupTime)) {
			return "03:00:00";
		}
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		return format.format(cleanupTime.toGregorianCalendar().getTime());
	}

	public void setArchiveCleanUpTime(String deleteTime) {
		if(StringUtils.isBlank(deleteTime)) {
			return;
		}
		if(Objects.isNull(_messenger.getArchiving())) {
			_messenger.setArchiving(_factory.createMessengerArchiving());			
		}
		try {
			_messenger.getArchiving().setCleanupTime(XMLGregorianCalendarConverter.asXMLGregorianCalendar(deleteTime));
		} catch (DatatypeConfigurationException ex) {
			_log.error(ex.getMessage());
		}
	}

	public void setArchiveMaxAge(final int age) {
		if(Objects.isNull(_messenger.getArchiving())) {
			_messenger.setArchiving(_factory.createMessengerArchiving());			
		}
		if(Objects.isNull(_messenger.getArchiving().getMaximumAge())) {
			_messenger.getArchiving().setMaximumAge(_factory.createMessengerArchivingMaximumAge());
		}
		_messenger.getArchiving().getMaximumAge().setValue(age);
	}

	public void setArchiveAdapterId(String adapterId) {
		if(Objects.isNull(_messenger.getArchiving())) {
			_messenger.setArchiving(_factory.createMessengerArchiving());			
		}
		_messenger.getArchiving().setAdapterId(adapterId);
	}

	/**
	 * A getter that can change the tree: it attaches an empty archiving section when none exists,
	 * which the next save stores.
	 */
	public String getArchiveAdapterId() {
		if(Objects.isNull(_messenger.getArchiving())) {
			_messenger.setArchiving(_factory.createMessengerArchiving());			
		}
		return _messenger.getArchiving().getAdapterId();
	}

	/**
	 * Returns the live JAXB list, or an immutable empty list when the tree has none.
	 */
	public List<XpListener> getXpListeners() {
		if(_messenger.getXpListener() == null) {
			return Collections.emptyList();
		}
		return _messenger.getXpListener();
	}

	/**
	 * Clears and refills the list from getXpListeners in place, then returns that same list.
	 */
	public List<XpListener> setXpListeners(List<XpListener> xpListeners) {
		List<XpListener> currentListeners = getXpListeners();
		currentListeners.clear();
		currentListeners.addAll(xpListeners);
		return currentListeners;
	}
}
