package de.seldadex.xmlpipe.cpa;

import de.seldadex.activation.ActivationException;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SubjectElement;
import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement;
import de.seldadex.xmlpipe.config.partneragreement.CommunicationType;
import de.seldadex.xmlpipe.config.partneragreement.ObjectFactory;
import de.seldadex.xmlpipe.config.partneragreement.OptionType;
import de.seldadex.xmlpipe.config.privatepartneragreement.NotificationSubjectElementType;
import de.seldadex.xmlpipe.config.privatepartneragreement.RuleType;
import de.seldadex.xmlpipe.cp.Authentication;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.IdNotFoundException;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.cpp.PartnerCertificateManager;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.cpp.TransportIdNotFoundException;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.messenger.packaging.PackagingException;
import de.seldadex.xmlpipe.messenger.transport.TransportException;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.certificate.CertificateChooser;
import de.seldadex.xmlpipe.security.certificate.CertificateValidityFilter;
import de.seldadex.xmlpipe.security.certificate.EmailCertificateFilter;
import de.seldadex.xmlpipe.security.certificate.ICertificateFilter;
import de.seldadex.xmlpipe.security.certificate.PublicKeyCertificateFilter;
import de.seldadex.xmlpipe.security.certificate.SortCriteria;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x509.KeyPurposeId;

/**
 * The Class Communication.
 *
 */
public class Communication {
	public static final String PROCESSING_EXCEPTIONID_DEFAULT = "default";

	/**
	 * Sort order handed to the chooser for every certificate switch.
	 */
	public static final List<SortCriteria> COMMON_SORT_CRITERIA = List.of(SortCriteria.SUBJECT, SortCriteria.CN, SortCriteria.ISSUER, SortCriteria.KEY_USAGE, SortCriteria.EXTENDED_KEY_USAGE);

	private static final String DEFAULT_CERTIFICATE_ALIAS = "default";

	private static final String NO_VALID_CERTIFICATE_FOR_PARTNER = "No VALID Certificate for the partner '%s' is installed.";

	private static final String AS4_BDEW_TEMPLATE_ID = "AS4-BDEW";

	/** The Constant _log. */
	private static final Logger _log = LogManager.getLogger("Messenger.Communication");

	private boolean transportURLValid = true;
	private boolean fallbackTransportURLValid = true;

	/** The _agreement. */
	private final Agreement _agreement;

	/** The _password crypt. */
	private final IPasswordCrypt _passwordCrypt;

	private final ReferenceDateTask referenceDateTask;

	private final CertificateUtility certificateUtility;

	private final CertificateReader certificateInfo;

	private final CertificateChooser certificateChooser;

	/**
	 * Starts with the public key filter; the constructor appends a validity filter.
	 */
	private final List<ICertificateFilter> certificateFilters = new ArrayList<>(List.of(new PublicKeyCertificateFilter()));

	private final PartnerCertificateManager partnerCertificateManager;

	private final MessengerConfig messengerConfig;

	private final Profiles profiles;

	private final Agreements agreements;

	/** The _communication. */
	private final CommunicationType _communication;

	/** The Constant _factory. */
	private static final ObjectFactory _factory = new ObjectFactory();

	/** The Constant _privateFactory. */
	private static final de.seldadex.xmlpipe.config.privatepartneragreement.ObjectFactory _privateFactory = new de.seldadex.xmlpipe.config.privatepartneragreement.ObjectFactory();

	/** The _transport option lookup. */
	private final Map<String, Option> _transportOptionLookup               = new TreeMap<>();
	/** The _transport dirty. */
	private boolean               _transportDirty                  = false;
	/** The _packaging option lookup. */
	private final Map<String, Option> _packagingOptionLookup              = new TreeMap<>();
	/** The _packaging dirty. */
	private boolean               _packagingDirty                  = false;
	/** The _pipeline option lookup. */
	private final Map<String, Option> _pipelineOptionLookup               = new TreeMap<>();
	/** The _pipeline dirty. */
	private boolean               _pipelineDirty                  = false;
	/** The _errorId lookup based on the message exception schemalocation. */
	private final Map<String, String> _processingExceptionId = new HashMap<>();
	/** Content based rules **/
	private List<RuleType> _contentRules;

	/**
	 * One lock per certificate kind, so switching one kind never blocks a switch of another.
	 */
	final ReentrantLock packagingSignCertLock = new ReentrantLock();
	final ReentrantLock processingSignCertLock = new ReentrantLock();
	final ReentrantLock packagingEncryptCertLock = new ReentrantLock();
	final ReentrantLock processingEncryptCertLock = new ReentrantLock();

	/**
	 * Instantiates a new communication.
	 *
	 * @param communication
	 *            the communication
	 * @param agreement
	 *            the agreement
	 * @param passwordCrypt
	 *            the password crypt
	 */
	protected Communication(final CommunicationType communication, final Agreement agreement, final IPasswordCrypt passwordCrypt, final ReferenceDateTask referenceDateTask, final CertificateReader certificateInfo,
							final CertificateUtility certificateUtility, final CertificateChooser certificateChooser, final PartnerCertificateManager partnerCertificateManager, final MessengerConfig messengerConfig,
							Profiles profiles, Agreements agreements) { // NOSONAR
		// init
		_communication = communication;
		_agreement = agreement;
		_passwordCrypt = passwordCrypt;
		this.referenceDateTask = referenceDateTask;
		this.certificateUtility = certificateUtility;
		this.certificateInfo = certificateInfo;
		this.certificateChooser = certificateChooser;
		this.partnerCertificateManager = partnerCertificateManager;
		this.messengerConfig = messengerConfig;
		this.profiles = profiles;
		this.agreements = agreements;
		// The validity filter is added here because it needs the reference date task. AS1
		// packaging adds its email filter to a copy of this list for each switch.
		this.certificateFilters.add(new CertificateValidityFilter(this.referenceDateTask));
		// All three lookup tables are built here, so the transport, packaging and pipeline
		// elements must be present in the JAXB element.
		updateLookupTables(true, true, true);
	}

	/**
	 * Gets the first option path.
	 *
	 * @return the first option path
	 */
	private String getFirstOptionPath() {
		// Lookup keys are this root followed by a public option path; for example, "/Encryption"
		// is stored as "/id/Encryption".
		return "/id";
	}

	/**
	 * Update lookup tables.
	 *
	 * @param updateTransport
	 *            the update transport
	 * @param updatePackaging
	 *            the update packaging
	 * @param updateProcessing
	 *            the update processing
	 */
	private void updateLookupTables(final boolean updateTransport, final boolean updatePackaging, final boolean updateProcessing) {
		// update transport optionlookup
		if (updateTransport) {
			_transportOptionLookup.clear();
			final List<OptionType> transportOptions = _communication.getTransport().getOption();
			// A synthetic root holds the top-level options. It is stored under "/id", so the root
			// lookup never misses after a rebuild.
			final Option allTransportOptions = new Option("id", "id", null);
			allTransportOptions.setSubOptions(getSubOptions(transportOptions, getFirstOptionPath(), _transportOptionLookup));
			_transportOptionLookup.put(getFirstOptionPath(), allTransportOptions);
		}

		// update packaging optionlookup
		if (updatePackaging) {
			_packagingOptionLookup.clear();
			final List<OptionType> packagingOptions = _communication.getPackaging().getOption();
			final Option allPackagingOptions = new Option("id", "id", null);
			allPackagingOptions.setSubOptions(getSubOptions(packagingOptions, getFirstOptionPath(), _packagingOptionLookup));
			_packagingOptionLookup.put(getFirstOptionPath(), allPackagingOptions);
		}

		// update pipeline optionlookup
		if (updateProcessing) {
			_pipelineOptionLookup.clear();
			final List<OptionType> pipelineOptions = _communication.getPipeline().getOption();
			final Option allPipelineOptions = new Option("id", "id", null);
			allPipelineOptions.setSubOptions(getSubOptions(pipelineOptions, getFirstOptionPath(), _pipelineOptionLookup));
			_pipelineOptionLookup.put(getFirstOptionPath(), allPipelineOptions);
		}
		// The schema location cache is cleared on every call, even when no table is rebuilt, since
		// its entries are derived from the pipeline options.
		_processingExceptionId.clear();
	}

	/**
	 * Update the lookup tables if necessary.
	 */
	public void refresh() {
		// Only tables marked dirty are rebuilt from the JAXB options. Edits made through the
		// setters and not yet written back by updateCommunicationOptions are replaced. The dirty
		// flags are left as they are.
		boolean updateTransport = false;
		boolean updatePackaging = false;
		boolean updateProcessing = false;

		if (_transportDirty) {
			updateTransport = true;
		}
		if (_packagingDirty) {
			updatePackaging = true;
		}
		if (_pipelineDirty) {
			updateProcessing = true;
		}

		updateLookupTables(updateTransport, updatePackaging, updateProcessing);
	}

	/**
	 * Update packaging element.
	 */
	private void updatePackagingElement() {
		// The JAXB list is emptied and refilled from the root's children; the root "id" itself is
		// never written.
		final List<OptionType> optionElements = _communication.getPackaging().getOption();
		optionElements.clear();
		final Option options = _packagingOptionLookup.get(getFirstOptionPath());
		final List<OptionType> sub = createSubOptions(options.getSubOptions());
		optionElements.addAll(sub);
		_packagingDirty = false;
	}

	/**
	 * Update pipeline element.
	 */
	private void updatePipelineElement() {
		final List<OptionType> optionElements = _communication.getPipeline().getOption();
		optionElements.clear();
		final Option options = _pipelineOptionLookup.get(getFirstOptionPath());
		final List<OptionType> sub = createSubOptions(options.getSubOptions());
		optionElements.addAll(sub);
		_pipelineDirty = false;
	}

	/**
	 * Update transport element.
	 */
	private void updateTransportElement() {
		final List<OptionType> optionElements = _communication.getTransport().getOption();
		optionElements.clear();
		final Option options = _transportOptionLookup.get(getFirstOptionPath());
		final List<OptionType> sub = createSubOptions(options.getSubOptions());
		optionElements.addAll(sub);
		_transportDirty = false;
	}

	/**
	 * Update the communication options.
	 */
	protected void updateCommunicationOptions() {
		// Each dirty option tree is written back into the JAXB element and its flag cleared. Trees
		// that are not dirty are left untouched.
		if (_transportDirty) {
			updateTransportElement();
		}
		if (_packagingDirty) {
			updatePackagingElement();
		}
		if (_pipelineDirty) {
			updatePipelineElement();
		}
	}

	/**
	 * Create subOptions from Option[].
	 *
	 * @param options
	 *            the options
	 * @return the list
	 */
	private List<OptionType> createSubOptions(final Option[] options) {
		// Conversion is depth first, so the JAXB tree mirrors the Option tree exactly, including
		// sibling order.
		final ArrayList<OptionType> result = new ArrayList<>();
		for (Option option : options) {
			final Option[] subOptions = option.getSubOptions();
			final List<OptionType> subOptionElement = createSubOptions(subOptions);
			final OptionType optionType = _factory.createOptionType();
			optionType.setName(option.getName());
			optionType.setType(option.getType());
			optionType.setValue(option.getValue());
			optionType.getOption().addAll(subOptionElement);
			result.add(optionType);
		}
		return result;
	}

	/**
	 * Gets the LocalId of the sender.
	 *
	 * @return the senderLocalId
	 */
	public String getSenderLocalId() {
		return _communication.getSenderRefId();
	}

	/**
	 * Sets the LocalId of the sender.
	 *
	 * @param senderLocalId
	 *            the senderLocalId to set
	 */
	public void setSenderLocalId(final String senderLocalId) {
		_communication.setSenderRefId(senderLocalId);
	}

	/**
	 * Gets the LocalId of the receiver.
	 *
	 * @return the receiverLocalId
	 */
	public String getReceiverLocalId() {
		return _communication.getReceiverRefId();
	}

	/**
	 * Sets the LocalId of the receiver.
	 *
	 * @param receiverLocalId
	 *            the receiverLocalId to set
	 */
	public void setReceiverLocalId(final String receiverLocalId) {
		_communication.setReceiverRefId(receiverLocalId);
	}

	/**
	 * Gets the sender.
	 *
	 * @return the sender
	 * @throws ProfileException
	 *             the profile exception
	 */
	public CollaborationAgreement.Partner getSender() throws ProfileException {
		final CollaborationAgreement.Partner partner = _agreement.getOwnPartner();
		// The sender id must not be null. If it matches the own partner, the own partner sends;
		// any other id selects the communication partner.
		if (getSenderLocalId().equals(partner.getId())) {
			return partner;
		}
		return _agreement.getCommunicationPartner();
	}

	/**
	 * Gets the receiver.
	 *
	 * @return the receiver
	 * @throws ProfileException
	 *             the profile exception
	 */
	public CollaborationAgreement.Partner getReceiver() throws ProfileException {
		final CollaborationAgreement.Partner partner = _agreement.getCommunicationPartner();
		// The receiver id must not be null. If it matches the communication partner, that partner
		// receives; any other id selects the own partner.
		if (getReceiverLocalId().equals(partner.getId())) {
			return partner;
		}
		return _agreement.getOwnPartner();
	}

	/**
	 * Gets the transport url.
	 *
	 * @return the transport url
	 */
	public String getTransportURL() {
		return _communication.getTransport().getURL();
	}

	/**
	 * Sets the transport url.
	 *
	 * @param url
	 *            the new transport url
	 */
	public void setTransportURL(final String url) {
		_communication.getTransport().setURL(url);
	}

	/**
	 * Gets the fallback transport url.
	 */
	public String getTransportFallbackURL() {
		return _communication.getTransport().getFallbackURL();
	}

	/**
	 * Sets the fallback transport url.
	 */
	public void setTransportFallbackURL(String url) {
		_communication.getTransport().setFallbackURL(url);
	}

	/**
	 * Gets the transport authentication.
	 *
	 * @return the transport authentication
	 */
	public Authentication getTransportAuthentication() {
		Authentication auth = null;
		final CommunicationType.Transport.Authentication authType = _communication.getTransport().getAuthentication();
		if (authType != null) {
			try {
				// Returns null when there is no authentication element, no user, a null decrypted
				// password, or a failed decryption (which is only logged).
				if (authType.getUser() != null && _passwordCrypt.decryptPassword(authType.getPassword()) != null) {
					auth = new Authentication(authType.getUser(), _passwordCrypt.decryptPassword(authType.getPassword()));
				}
			} catch (GeneralSecurityException e) {
				_log.error("password decryption did not work", e);
			}
		}
		return auth;
	}

	/**
	 * Sets the transport authentication.
	 *
	 * @param auth
	 *            the new transport authentication
	 */
	public void setTransportAuthentication(final Authentication auth) {
		// A null argument removes the authentication element entirely.
		if (auth == null) {
			_communication.getTransport().setAuthentication(null);
			return;
		}
		CommunicationType.Transport.Authentication authType = _communication.getTransport().getAuthentication();
		if (authType == null) {
			authType = _factory.createCommunicationTypeTransportAuthentication();
			_communication.getTransport().setAuthentication(authType);
		}
		// If encryption fails, the stored user and password stay as they were and an
		// IllegalStateException is thrown.
		try {
			authType.setPassword(_passwordCrypt.encryptPassword(auth.getPassword()));
		} catch (GeneralSecurityException e) {
			_log.error("password decryption did not work", e);
			throw new IllegalStateException("password encryption did not work", e);
		}
		authType.setUser(auth.getUser());
	}

	/**
	 * Gets the sub options.
	 *
	 * @param options
	 *            the options
	 * @param parentPath
	 *            the parent path
	 * @param lookupMap
	 *            the lookup map
	 * @return the sub options
	 */
	private Option[] getSubOptions(final List<OptionType> options, final String parentPath, final Map<String, Option> lookupMap) {
		// Every option is registered under its full path while the tree is built. Siblings with
		// the same name get the same key, so the later one replaces the earlier one in the map
		// while both stay in the tree.
		final ArrayList<Option> result = new ArrayList<>();
		for (OptionType element : options) {
			final Option option = new Option(element.getName(), element.getValue(), element.getType());
			final String path = parentPath + '/' + option.getName();
			lookupMap.put(path, option);
			final List<OptionType> subOptions = element.getOption();
			final Option[] subOptionsArray = getSubOptions(subOptions, path, lookupMap);
			option.setSubOptions(subOptionsArray);
			result.add(option);
		}
		return result.toArray(new Option[0]);
	}

	/**
	 * Gets the transport option value.
	 *
	 * @param optionPath
	 *            the option path
	 * @return the transport option value
	 * @throws TransportIdNotFoundException
	 *             the transport id not found exception
	 */
	public String getTransportOptionValue(final String optionPath) throws TransportIdNotFoundException {
		Option opt = null;
		// The path is relative to the root; for example, "/a" is looked up as "/id/a".
		opt = _transportOptionLookup.get(getFirstOptionPath() + optionPath);

		if (opt == null) {
			throw new TransportIdNotFoundException();
		}
		return opt.getValue();
	}

	/**
	 * Gets the packaging options. Returns all possible options as Array
	 *
	 * @return the packaging options
	 */
	public Option[] getPackagingOptions() {

		final Option all = _packagingOptionLookup.get(getFirstOptionPath());
		return all.getSubOptions();
	}

	/**
	 * Gets the packaging option.
	 *
	 * @param optionPath
	 *            the option path
	 * @return the packaging option
	 * @throws OptionNotFoundException
	 *             the option not found exception
	 */
	public Option getPackagingOption(final String optionPath) throws OptionNotFoundException {
		Option opt = null;
		opt = _packagingOptionLookup.get(getFirstOptionPath() + optionPath);

		if (opt == null) {
			throw new OptionNotFoundException();
		}
		return opt;
	}

	/**
	 * Gets the base packaging option.
	 *
	 * @return the base packaging option
	 * @throws OptionNotFoundException
	 *             the option not found exception
	 */
	public Option getPackagingOption() throws OptionNotFoundException {
		Option opt = null;
		opt = _packagingOptionLookup.get(getFirstOptionPath());

		if (opt == null) {
			throw new OptionNotFoundException();
		}
		return opt;
	}

	/**
	 * Gets the packaging option value.
	 *
	 * @param optionPath
	 *            the option path
	 * @return the packaging option value
	 * @throws OptionNotFoundException
	 *             the option not found exception
	 */
	public String getPackagingOptionValue(final String optionPath) throws OptionNotFoundException {
		final Option opt = getPackagingOption(optionPath);
		return opt.getValue();
	}

	/**
	 * Sets the packaging option value.
	 *
	 * @param optionPath
	 *            the option path
	 * @param value
	 *            the value
	 * @param type
	 *            the type
	 * @throws PackageIdNotFoundException
	 *             the package id not found exception
	 */
	public void setPackagingOptionValue(final String optionPath, final String value, final String type) throws PackageIdNotFoundException {
		Option opt = null;
		opt = _packagingOptionLookup.get(getFirstOptionPath() + optionPath);
		if (opt == null) {
			/*
			 * option does not exist --> create new option
			 */
			try {
				// The type is only set on a newly created option; an existing option keeps its
				// type.
				opt = createOptionPath(optionPath, new PackageIdNotFoundException(), _packagingOptionLookup);
			} catch (IdNotFoundException e) {
				throw (PackageIdNotFoundException) e;
			}
			opt.setType(type);
		}

		opt.setValue(value);
		_packagingDirty = true;
	}

	/**
	 * Gets the pipeline options. Returns all possible options as array
	 *
	 * @return the pipeline options
	 */
	public Option[] getPipelineOptions() {
		final Option all = _pipelineOptionLookup.get(getFirstOptionPath());
		return all.getSubOptions();
	}

	/**
	 * Gets the pipeline option.
	 *
	 * @param optionPath
	 *            the option path
	 * @return the pipeline option
	 * @throws OptionNotFoundException
	 *             the option not found exception
	 */
	public Option getPipelineOption(final String optionPath) throws OptionNotFoundException {
		Option opt = null;
		opt = _pipelineOptionLookup.get(getFirstOptionPath() + optionPath);

		if (opt == null) {
			throw new OptionNotFoundException();
		}
		return opt;
	}

	public Option getPipelineOption(final String defaultOptionPath, final String processingExceptionName) throws OptionNotFoundException {
		// Exception-specific options live below "/processing/<id>". For example, exception "x" and
		// "/sign" give "/processing/x/sign". A null or "default" name uses the path as given.
		if (processingExceptionName != null && !PROCESSING_EXCEPTIONID_DEFAULT.equals(processingExceptionName)) {
			return getPipelineOption(getProcessingExceptionsPath() + '/' + processingExceptionName + defaultOptionPath);
		}
		return getPipelineOption(defaultOptionPath);
	}

	public Option getPipelineOptionForMessage(final String defaultOptionPath, final String messageSchemaLocation) throws OptionNotFoundException {
		return getPipelineOption(defaultOptionPath, getProcessingExceptionId(messageSchemaLocation));
	}

	public String getProcessingExceptionId(final String messageSchemaLocation) {
		// Only matches are cached, so a schema location without a matching exception is scanned
		// again on each call.
		String excId = _processingExceptionId.get(messageSchemaLocation);
		if (excId == null) {
			excId = determineProcessingExceptionId(messageSchemaLocation);
		}
		return excId;
	}

	private String determineProcessingExceptionId(final String messageSchemaLocation) {
		Option[] processingExcpOptions = null;
		try {
			processingExcpOptions = getProcessingExceptions();
		} catch (final OptionNotFoundException e) {
			// Without a "/processing" option, every message uses the default pipeline options.
			return PROCESSING_EXCEPTIONID_DEFAULT;
		}
		for (Option option : processingExcpOptions) {
			// A processing exception applies when it has a string sub option named
			// "schemaLocation" whose value equals the message's schema location. The first match
			// in option order wins.
			final List<Option> schemaLocationOpts = option.getSubOptions("string", "schemaLocation", messageSchemaLocation);
			if (schemaLocationOpts != null && !schemaLocationOpts.isEmpty()) {
				_processingExceptionId.put(messageSchemaLocation, option.getName());
				return option.getName();
			}
		}
		return PROCESSING_EXCEPTIONID_DEFAULT;
	}

	public Option getProcessingExceptionOption() throws OptionNotFoundException {
		return getPipelineOption(getProcessingExceptionsPath());
	}

	public Option getProcessingException(final String processingExceptionId) throws OptionNotFoundException {
		return getPipelineOption(determineProcessingExceptionPath(processingExceptionId));
	}

	private void addOption2LookupTable(final Option option, final Map<String, Option> lookupTable) {
		lookupTable.put(getFirstOptionPath() + option.getPath(), option);
		final Option[] subOptions = option.getSubOptions();
		for (Option subOption : subOptions) {
			addOption2LookupTable(subOption, lookupTable);
		}
	}

	public List<Option> getPipelineDefaultOptions() {
		final List<Option> defaultOptions = new ArrayList<>();
		Option tempOption;
		final Option[] options = getPipelineOptions();
		for (Option option : options) {
			tempOption = option;
			// The "processing" subtree holds exception-specific overrides and is not part of the
			// defaults.
			if (!tempOption.getName().equals("processing")) {
				// option is not processing excception, so add option to list
				defaultOptions.add(tempOption);
			}
		}
		return defaultOptions;
	}

	public List<Option> getPipelineOptions(final String exceptionId) throws OptionNotFoundException {
		if (PROCESSING_EXCEPTIONID_DEFAULT.equals(exceptionId)) {
			return getPipelineDefaultOptions();
		}
		final List<Option> procExcOptions = new ArrayList<>();
		final Option excOption = getProcessingException(exceptionId);
		Option option;
		final Option[] subOptions = excOption.getSubOptions();
		for (Option option2 : subOptions) {
			option = option2;
			// "schemaLocation" only selects the exception and is not itself a pipeline option.
			if (!option.getName().equals("schemaLocation")) {
				procExcOptions.add(option);
			}
		}
		return procExcOptions;
	}

	public static String determineProcessingExceptionPath(final String processingExceptionId) {
		return getProcessingExceptionsPath() + '/' + processingExceptionId;
	}

	private static String getProcessingExceptionsPath() {
		return "/processing";
	}

	public Option[] getProcessingExceptions() throws OptionNotFoundException {
		return getProcessingExceptionOption().getSubOptions();
	}

	/**
	 * Gets the base pipeline option.
	 *
	 * @return the base pipeline option
	 * @throws OptionNotFoundException
	 *             the option not found exception
	 */
	public Option getPipelineOption() throws OptionNotFoundException {
		Option opt = null;
		opt = _pipelineOptionLookup.get(getFirstOptionPath());

		if (opt == null) {
			throw new OptionNotFoundException();
		}
		return opt;
	}

	/**
	 * Gets the pipeline option value.
	 *
	 * @param optionPath
	 *            the option path
	 * @return the pipeline option value
	 * @throws OptionNotFoundException
	 *             the option not found exception
	 */
	public String getPipelineOptionValue(final String optionPath) throws OptionNotFoundException {
		final Option opt = getPipelineOption(optionPath);
		return opt.getValue();
	}

	public static String determinePipelineDefaultOptionPath(String optionPath) {
		String resultPath = optionPath;
		// "/processing/<id>" is stripped from the front; for example, "/processing/x/sign" gives
		// "/sign". "/processing/x" has no further slash and is returned unchanged, as are paths
		// outside "/processing".
		if (optionPath.startsWith(getProcessingExceptionsPath())) {
			final int index = optionPath.indexOf("/", getProcessingExceptionsPath().length() + 1);
			if (index == -1) {
				resultPath = optionPath;
			} else {
				resultPath = optionPath.substring(index);
			}
		}
		return resultPath;
	}

	public static String determineProcessingExceptionIdForPath(final String optionPath) {
		String excId = null;
		// Example "/processing/x/sign": the slashes at 11 and 13 enclose "x". "/processing/x" has
		// no closing slash and yields "default"; a path outside "/processing" yields null.
		if (optionPath.startsWith(getProcessingExceptionsPath())) {
			final int startIndex = optionPath.indexOf("/", 1);
			final int endIndex = optionPath.indexOf("/", getProcessingExceptionsPath().length() + 1);
			if (startIndex != -1 && endIndex != -1) {
				excId = optionPath.substring(startIndex + 1, endIndex);
			} else {
				excId = PROCESSING_EXCEPTIONID_DEFAULT;
			}
		}
		return excId;
	}

	public String getPipelineOptionValueForMessage(final String defaultOptionPath, final String messageSchemaLocation) throws OptionNotFoundException {
		final Option opt = getPipelineOptionForMessage(defaultOptionPath, messageSchemaLocation);
		return opt.getValue();
	}

	/**
	 * Sets the pipeline option value.
	 *
	 * @param optionPath
	 *            the option path
	 * @param value
	 *            the value
	 * @param type
	 *            the type
	 * @throws PipelineIdNotFoundException
	 *             the pipeline id not found exception
	 */
	public void setPipelineOptionValue(final String optionPath, final String value, final String type) throws PipelineIdNotFoundException {
		final Option opt = getOrCreatePipelineOption(optionPath);
		opt.setValue(value);
		// Unlike packaging, a non-null type is applied to existing options as well.
		if (type != null) {
			opt.setType(type);
		}
		_pipelineDirty = true;
	}

	public Option getOrCreatePipelineOption(final String optionPath) throws PipelineIdNotFoundException {
		Option opt = null;
		opt = _pipelineOptionLookup.get(getFirstOptionPath() + optionPath);
		if (opt == null) {
			/*
			 * option does not exist --> create new option
			 */
			try {
				opt = createOptionPath(optionPath, new PipelineIdNotFoundException(), _pipelineOptionLookup);
			} catch (IdNotFoundException e) {
				throw (PipelineIdNotFoundException) e;
			}
		}
		return opt;
	}

	public Option getOrCreatePackagingOption(final String optionPath) throws PackageIdNotFoundException {
		Option opt = null;
		opt = _packagingOptionLookup.get(getFirstOptionPath() + optionPath);
		if (opt == null) {
			/*
			 * option does not exist --> create new
			 */
			try {
				opt = createOptionPath(optionPath, new PackageIdNotFoundException(), _packagingOptionLookup);
			} catch (IdNotFoundException e) {
				throw (PackageIdNotFoundException) e;
			}
		}
		return opt;
	}

	public void setPipelineOptionCert(final String optionPath, final String certAlias) throws PipelineIdNotFoundException, OptionNotFoundException {
		setPipelineOptionCert(null, optionPath, certAlias);
	}

	/**
	 * Sets the certificate alias as subOption named "certificateAlias" of the optionPath.
	 *
	 * @param exceptionId
	 *            the ExceptionId
	 * @param optionPath
	 *            the option path
	 * @param certAlias
	 *            the certificate alias
	 * @throws PipelineIdNotFoundException
	 *             the pipeline id not found exception
	 * @throws OptionNotFoundException
	 *             the option pipeline option not found exception
	 */
	public void setPipelineOptionCert(final String exceptionId, final String optionPath, final String certAlias) throws PipelineIdNotFoundException, OptionNotFoundException {
		String realOptionPath = optionPath;
		if (exceptionId != null && !exceptionId.equals(PROCESSING_EXCEPTIONID_DEFAULT)) {
			realOptionPath = determineProcessingExceptionPath(exceptionId) + optionPath;
		}

		// Creating the option first ensures the delete below finds it and does not throw
		// OptionNotFoundException.
		final Option opt = getOrCreatePipelineOption(realOptionPath);
		// Any previous certificate or alias is removed first, so at most one alias remains. A
		// blank alias or "default" leaves none, which makes the key and certificate getters fall
		// back to the partner certificate.
		deletePipelineOptionCert(realOptionPath);
		if (StringUtils.isNotBlank(certAlias) && !DEFAULT_CERTIFICATE_ALIAS.equals(certAlias)) {
			final Option certAliasOption = new Option("certificateAlias", certAlias, "string");
			addSubOption(opt, certAliasOption, _pipelineOptionLookup);
		}

		_pipelineDirty = true;
	}

	/**
	 * The sub option is attached before its key is read from getPath, and its own children are
	 * registered too.
	 */
	private void addSubOption(final Option parentOption, final Option subOption, final Map<String, Option> lookupTable) {
		parentOption.addSubOption(subOption);
		addOption2LookupTable(subOption, lookupTable);
	}

	/**
	 * Sets the packaging certificate alias.
	 *
	 * @param optionPath
	 *            the option path
	 * @param certAlias
	 *            the certificate alias
	 * @throws OptionNotFoundException
	 *             the option packaging option not found exception
	 * @throws PackageIdNotFoundException
	 *             the option package id not found exception
	 */
	public void setPackagingOptionCert(final String optionPath, final String certAlias) throws OptionNotFoundException, PackageIdNotFoundException {
		final Option opt = getOrCreatePackagingOption(optionPath);
		// The option is created before deletion for the same reason as in setPipelineOptionCert; a
		// blank alias or "default" leaves no alias.
		deletePackagingOptionCert(optionPath);
		if (StringUtils.isNotBlank(certAlias) && !DEFAULT_CERTIFICATE_ALIAS.equals(certAlias)) {
			final Option certAliasOption = new Option("certificateAlias", certAlias, "string");
			addSubOption(opt, certAliasOption, _packagingOptionLookup);
		}

		_packagingDirty = true;
	}

	/**
	 * Gets the pipeline certificate alias.
	 *
	 * @param optionPath
	 *            the option path
	 * @return the pipeline certificate alias
	 * @throws OptionNotFoundException
	 *             the option not found exception
	 */
	public String getPipelineOptionCertAlias(final String optionPath) throws OptionNotFoundException {
		final Option opt = getPipelineOption(optionPath);
		return getOptionCertAlias(opt);
	}

	/**
	 * Gets the packaging certificate alias.
	 *
	 * @param optionPath
	 *            the option path
	 * @return the packaging certificate alias
	 * @throws OptionNotFoundException
	 *             the option not found exception
	 */
	public String getPackagingOptionCertAlias(final String optionPath) throws OptionNotFoundException {
		final Option opt = getPackagingOption(optionPath);
		return getOptionCertAlias(opt);
	}

	public String getOptionCertAlias(final Option opt) {
		// Only the first "certificateAlias" sub option counts; the result is null when none is
		// set.
		final List<Option> certOptions = opt.getSubOptions(null, "certificateAlias");
		if (!certOptions.isEmpty()) {
			return certOptions.getFirst().getValue();
		}
		return null;
	}

	/**
	 * Gets the processing encryption certificate for the current receiver in this
	 * agreement.
	 *
	 * @return the processing encryption certificate.
	 * @throws ProfileException
	 *             the profile exception
	 */
	public X509Certificate getProcessingEncryptionCertificate() throws ProfileException, CertificateException {
		// An alias other than "default" selects a certificate from the agreement. Otherwise, or
		// when no "/Encryption" option exists, the partner certificate for the pipeline id is
		// used. The catch also covers an OptionNotFoundException thrown by the agreement lookup,
		// which then falls back as well.
		final CppPartner receiver = profiles.getProfileForLocalId(this.getReceiver().getId(), true);
		try {
			final String optionPath = "/Encryption";
			final String certificateAlias = getPipelineOptionCertAlias(optionPath);
			if (certificateAlias != null && !DEFAULT_CERTIFICATE_ALIAS.equals(certificateAlias)) {
				final X509Certificate certificate = getProcessingEncryptionCertificateFromAgreement(receiver, optionPath, certificateAlias);
				if (certificate == null) {
					throw new CertificateException(NO_VALID_CERTIFICATE_FOR_PARTNER.formatted(this.getReceiverLocalId()));
				}

				return certificate;
			}
		} catch (OptionNotFoundException ex) {
			// Ignore
		}

		// Certificate alias option not found -> fallback to partner certificate.
		final X509Certificate certificate = partnerCertificateManager.getPipelineCertificate(receiver, this.getPipelineId());
		if (certificate == null) {
			throw new CertificateException(NO_VALID_CERTIFICATE_FOR_PARTNER.formatted(this.getReceiverLocalId()));
		}
		return certificate;
	}

	X509Certificate getProcessingEncryptionCertificateFromAgreement(final CppPartner receiver, final String optionPath, final String certificateAlias) throws CertificateException,
			PipelineIdNotFoundException, OptionNotFoundException, CertificateIdNotFoundException {
		// A certificate counts as revoked when it has an id and that id is not trusted. A revoked
		// certificate, or one failing validation, triggers a switch to the next matching
		// certificate.
		X509Certificate certificate = receiver.getX509Certificate(certificateAlias);
		final String certId = receiver.getCertificateId(certificate);
		final boolean certIsRevoked = certId != null && !receiver.isCertificateTrusted(certId);
		try {
			if (certIsRevoked) {
				throw new CertificateException(certificateUtility.toUsingInfoText(certificate, "Certificate is revoked"));
			}

			validateCertificate(certificate);
		} catch (CertificateException certEx) {
			// The lock and the re-read of the alias let a concurrent caller that hit the same
			// failure pick up the alias another thread already switched to, instead of switching
			// again. The lock only covers this instance.
			processingEncryptCertLock.lock();
			try {
				String newCertificateAlias = this.getPipelineOptionCertAlias(optionPath);
				if (certificateAlias.equals(newCertificateAlias)) {
					// Find and switch to the next certificate.
					X509Certificate x509Certificate = certificateChooser.getNextMatchingCertificate(certificateFilters, COMMON_SORT_CRITERIA, certificate, receiver.getAllValidCertificates());
					if (x509Certificate == null) {
						_log.warn("No next matching encryption certificate found for processing in agreement with sender '" + this.getSenderLocalId() + "' and receiver '" + this.getReceiverLocalId() + "'.");
						throw certEx;
					}

					newCertificateAlias = receiver.getCertificateId(x509Certificate);
					// When the chooser yields a certificate with the same id, nothing is stored
					// and the same alias is loaded again.
					if (!certificateAlias.equals(newCertificateAlias)) {
						// Set new certificate in current agreement.
						this.setPipelineOptionCert(optionPath, newCertificateAlias);

						// Get the current agreement from the agreement manager.
						try {
							final Agreement agreement = agreements.getAgreement(this.getAgreement().getId(), false);
							final Communication communication = agreement.getCommunication(this.getSenderLocalId(), this.getReceiverLocalId());
							communication.setPipelineOptionCert(optionPath, newCertificateAlias);
							agreement.save();
							_log.info(certificateUtility.toUsingInfoText(x509Certificate, "Changed encryption certificate for processing in agreement with sender '" + this.getSenderLocalId()
									+ "' and receiver '" + this.getReceiverLocalId() + "' to"));
						} catch (AgreementException e) {
							_log.error("Could not update agreement with sender '" + this.getSenderLocalId() + "' and receiver '" + this.getReceiverLocalId() + "'.", e);
						}
					}
				}

				// The certificate is reloaded from the alias in effect, whether it was switched
				// here or by another thread.
				certificate = receiver.getX509Certificate(newCertificateAlias);
			} finally {
				processingEncryptCertLock.unlock();
			}
		}

		return certificate;
	}

	/**
	 * Gets the processing signing key for the current sender in this agreement.
	 *
	 * @return the processing signing key
	 * @throws ProfileException
	 *             the profile exception
	 * @throws CertificateException
	 *             if no valid certificate is installed
	 */
	public SignCertInfo getProcessingSignKey() throws ProfileException, CertificateException {
		// An alias other than "default" under "/sign" selects the agreement key. Otherwise the
		// partner key for the pipeline id is used, and an OptionNotFoundException from either step
		// falls back the same way.
		final CppPartner sender = profiles.getProfileForLocalId(this.getSender().getId(), true);
		try {
			final String optionPath = "/sign";
			final String certificateAlias = this.getPipelineOptionCertAlias(optionPath);
			if (certificateAlias != null && !DEFAULT_CERTIFICATE_ALIAS.equals(certificateAlias)) {
				final SignCertInfo signCertInfo = getProcessingSignKeyForAgreement(sender, optionPath, certificateAlias);
				if (signCertInfo == null) {
					throw new CertificateException(NO_VALID_CERTIFICATE_FOR_PARTNER.formatted(sender.getLocalId()));
				}

				return signCertInfo;
			}
		} catch (OptionNotFoundException ex) {
			// Ignore
		}

		// Certificate alias option not found -> fallback to partner certificate.
		final SignCertInfo signCertInfo = partnerCertificateManager.getPipelineSignKey(sender, this.getPipelineId());
		if (signCertInfo == null) {
			throw new CertificateException(NO_VALID_CERTIFICATE_FOR_PARTNER.formatted(sender.getLocalId()));
		}
		return signCertInfo;
	}

	SignCertInfo getProcessingSignKeyForAgreement(final CppPartner sender, final String optionPath, final String certificateAlias) throws ProfileException, CertificateException {
		SignCertInfo signCertInfo = sender.getPrivateKey(certificateAlias);
		// The first chain entry is the signer's own certificate.
		X509Certificate currentCertificate = signCertInfo.getCertificateChain()[0];
		final String certId = sender.getCertificateId(currentCertificate);
		final boolean certIsRevoked = certId != null && !sender.isCertificateTrusted(certId);
		try {
			if (certIsRevoked) {
				throw new CertificateException(certificateUtility.toUsingInfoText(currentCertificate, "Certificate is revoked"));
			}

			validateCertificate(currentCertificate);
		} catch (CertificateException e) {
			// Same switching scheme as for encryption, under a separate lock.
			processingSignCertLock.lock();
			try {
				String newCertificateAlias = this.getPipelineOptionCertAlias(optionPath);
				if (certificateAlias.equals(newCertificateAlias)) {
					// Find and switch to the next certificate.
					X509Certificate x509Certificate = certificateChooser.getNextMatchingCertificate(certificateFilters, COMMON_SORT_CRITERIA, currentCertificate, sender.getAllValidCertificates());
					if (x509Certificate == null) {
						_log.warn("No next matching signing certificate found for processing in agreement with sender: " + this.getSenderLocalId() + " and receiver: " + this.getReceiverLocalId() + ".");
						throw e;
					}

					newCertificateAlias = sender.getCertificateId(x509Certificate);
					if (!certificateAlias.equals(newCertificateAlias)) {
						// Set new certificate in current agreement.
						this.setPipelineOptionCert(optionPath, newCertificateAlias);

						// Get the current agreement from the agreement manager.
						try {
							final Agreement agreement = agreements.getAgreement(this.getAgreement().getId(), false);
							final Communication communication = agreement.getCommunication(this.getSenderLocalId(), this.getReceiverLocalId());
							communication.setPipelineOptionCert(optionPath, newCertificateAlias);
							agreement.save();
							_log.info(certificateUtility.toUsingInfoText(x509Certificate, "Changed signing certificate for processing in agreement with sender: " + this.getSenderLocalId()
									+ " and receiver: " + this.getReceiverLocalId() + "to "));
						} catch (AgreementException e1) {
							_log.error("Could not update agreement with sender: " + this.getSenderLocalId() + " and receiver: " + this.getReceiverLocalId() + ".", e1);
						}
					}
				}

				signCertInfo = sender.getPrivateKey(newCertificateAlias);
			} finally {
				processingSignCertLock.unlock();
			}
		}

		return signCertInfo;
	}

	/**
	 * Gets the packaging encryption certificate for the current recipient in this
	 * agreement.
	 *
	 * @return the packaging encryption certificate for the current recipient.
	 */
	public X509Certificate getPackagingEncryptionCertificate() throws PackagingException, ActivationException, ProfileException, CertificateException {
		final CppPartner receiver = profiles.getProfileForLocalId(this.getReceiver().getId(), true);
		try {
			// The packager supplies the option path. If no option exists there, the partner's
			// packaging certificate is used.
			final BasePackager packager = this.getPackager();
			final String optionPath = packager.getPackagingEncryptionPath();
			final String certificateAlias = this.getPackagingOptionCertAlias(optionPath);
			if (certificateAlias != null && !DEFAULT_CERTIFICATE_ALIAS.equals(certificateAlias)) {
				final X509Certificate certificate = getPackagingEncryptionCertificateForAgreement(receiver, optionPath, certificateAlias);
				if (certificate == null) {
					throw new CertificateException(NO_VALID_CERTIFICATE_FOR_PARTNER.formatted(this.getReceiverLocalId()));
				}

				return certificate;
			}
		} catch (OptionNotFoundException ex) {
			// Ignore
		}

		// Fallback to default packaging certificate.
		final X509Certificate certificate = partnerCertificateManager.getPackagingCertificate(receiver, getPackagingId());
		if (certificate == null) {
			throw new CertificateException(NO_VALID_CERTIFICATE_FOR_PARTNER.formatted(this.getReceiverLocalId()));
		}
		return certificate;
	}

	X509Certificate getPackagingEncryptionCertificateForAgreement(final CppPartner receiver, final String optionPath, final String certificateAlias) throws OptionNotFoundException,
			CertificateException, PackageIdNotFoundException, CertificateIdNotFoundException {
		// A deleted alias is handled like a revoked certificate: it is not validated, and the
		// switch starts from a null current certificate.
		boolean certDeletedOrRevoked = false;
		X509Certificate certificate;
		try {
			certificate = receiver.getX509Certificate(certificateAlias);
		} catch (CertificateIdNotFoundException e) {
			// Configured certificate alias no longer exists.
			certificate = null;
			certDeletedOrRevoked = true;
		}
		if (!certDeletedOrRevoked && certificate != null) {
			final String certId = receiver.getCertificateId(certificate);
			if (certId != null && !receiver.isCertificateTrusted(certId)) {
				certDeletedOrRevoked = true;
			}
		}

		boolean certIsInvalid = certDeletedOrRevoked;
		CertificateException validationException = null;
		if (!certDeletedOrRevoked) {
			try {
				validateCertificate(certificate);
			} catch (CertificateException e) {
				certIsInvalid = true;
				validationException = e;
			}
		}

		if (certIsInvalid) {
			packagingEncryptCertLock.lock();
			try {
				String newCertificateAlias = this.getPackagingOptionCertAlias(optionPath);
				if (certificateAlias.equals(newCertificateAlias)) {
					// For AS1 use an additional email certificate filter.
					List<ICertificateFilter> filters = certificateFilters;
					if ("AS1".equals(getPackagingId())) {
						filters = new ArrayList<>(certificateFilters);
						filters.add(new EmailCertificateFilter(receiver.getPartyIdValue("E-Mail"), certificateInfo, certificateUtility));
					}

					// Find and switch to the next certificate.
					X509Certificate x509Certificate = certificateChooser.getNextMatchingCertificate(filters, COMMON_SORT_CRITERIA, certificate, receiver.getAllValidCertificates());
					if (x509Certificate == null) {
						_log.warn("No next matching encryption certificate found for packaging in agreement with sender: " + this.getSenderLocalId() + " and receiver: " + this.getReceiverLocalId()
								+ ".");
						// The validation error is preferred as the more specific cause; deleted or
						// revoked certificates get the generic message.
						if (validationException != null) {
							throw validationException;
						}

						throw new CertificateException(NO_VALID_CERTIFICATE_FOR_PARTNER.formatted(this.getReceiverLocalId()));
					}

					newCertificateAlias = receiver.getCertificateId(x509Certificate);
					if (!certificateAlias.equals(newCertificateAlias)) {
						// Set new certificate in current agreement.
						this.setPackagingOptionCert(optionPath, newCertificateAlias);

						// Get the current agreement from the agreement manager.
						try {
							final Agreement agreement = agreements.getAgreement(this.getAgreement().getId(), false);
							final Communication communication = agreement.getCommunication(this.getSenderLocalId(), this.getReceiverLocalId());
							communication.setPackagingOptionCert(optionPath, newCertificateAlias);
							agreement.save();
							_log.info(certificateUtility.toUsingInfoText(x509Certificate, "Changed encryption certificate for packaging in agreement with sender: " + this.getSenderLocalId()
									+ " and receiver: " + this.getReceiverLocalId() + " to "));
						} catch (AgreementException e1) {
							_log.error("Could not update agreement with sender: " + this.getSenderLocalId() + " and receiver: " + this.getReceiverLocalId() + ".", e1);
						}
					}
				}

				certificate = receiver.getX509Certificate(newCertificateAlias);
			} finally {
				packagingEncryptCertLock.unlock();
			}
		}

		return certificate;
	}

	/**
	 * Gets the packager.
	 *
	 * @return the packager
	 * @throws ActivationException
	 *             the activation exception
	 * @throws PackagingException
	 *             the packaging exception
	 */
	BasePackager getPackager() throws PackagingException, ActivationException {
		return _agreement.getPackager(getPackagingId());
	}

	/**
	 * Gets the packaging signing key for the current sender in this agreement.
	 *
	 * @return the packaging signing key for the current sender.
	 */
	public SignCertInfo getPackagingSignKey() throws PackagingException, ActivationException, ProfileException, CertificateException {
		CppPartner sender = null;
		sender = profiles.getProfileForLocalId(this.getSender().getId(), true);
		final BasePackager packager = this.getPackager();
		final String optionPath = packager.getPackagingSignPath();

		return getPackagingSignKey(optionPath, sender);
	}

	/**
	 * Gets the client authentication key for the current sender in this agreement.
	 *
	 * @return the client authentication key for the current sender
	 */
	public SignCertInfo getClientAuthenticationKey() throws ActivationException, CertificateException, ProfileException, PackagingException {
		SignCertInfo packagingSignKey = this.getPackagingSignKey();

		X509Certificate clientCertificate = packagingSignKey.getCertificateChain()[0];
		List<String> extendedKeyUsage = clientCertificate.getExtendedKeyUsage();
		// The signing certificate is used when it has no key usage extension, or when its extended
		// key usage lists TLS client authentication. A certificate with key usage but no extended
		// key usage falls through to the partner key.
		if (clientCertificate.getKeyUsage() == null || (extendedKeyUsage != null && extendedKeyUsage.contains(KeyPurposeId.id_kp_clientAuth.getId()))) {
			return packagingSignKey;
		}

		_log.debug("The signing certificate has defined (extended) key usage without SSL/TLS WWW Client Authentication. Trying to get partner packaging/default certificate.");

		CppPartner sender = profiles.getProfileForLocalId(this.getSender().getId(), true);
		SignCertInfo partnerCertificate = partnerCertificateManager.getPackagingSignKey(sender, this.getPackagingId());
		if (partnerCertificate == null) {
			throw new CertificateException(NO_VALID_CERTIFICATE_FOR_PARTNER.formatted(this.getSender().getId()));
		}
		_log.debug("Found TLS client certificate with certificate id " + sender.getCertificateId(partnerCertificate.getCertificateChain()[0]));

		return partnerCertificate;
	}

	/**
	 * Gets the packaging signing key for the current recipient in this agreement
	 * for packaging acknowledgements.
	 *
	 * @return the packaging signing key for the current recipient.
	 */
	public SignCertInfo getPackagingAckSignKey() throws PackagingException, ActivationException, ProfileException, CertificateException {
		// Acknowledgements are signed by the receiver of the original message.
		CppPartner ackSender = profiles.getProfileForLocalId(this.getReceiver().getId(), true);
		final BasePackager packager = this.getPackager();
		final String optionPath = packager.getPackagingAckSignPath();
		return getPackagingSignKey(optionPath, ackSender);
	}

	private SignCertInfo getPackagingSignKey(final String optionPath, final CppPartner sender) throws ProfileException, CertificateException {
		// A null path means the packager defines no signing option, so the partner key is used
		// directly.
		if (optionPath != null) {
			try {
				final String certificateAlias = this.getPackagingOptionCertAlias(optionPath);
				if (certificateAlias != null && !DEFAULT_CERTIFICATE_ALIAS.equals(certificateAlias)) {
					final SignCertInfo signCertInfo = getPackagingSignKeyFromAgreement(sender, optionPath, certificateAlias);
					if (signCertInfo == null) {
						throw new CertificateException(NO_VALID_CERTIFICATE_FOR_PARTNER.formatted(sender.getLocalId()));
					}

					return signCertInfo;
				}
			} catch (OptionNotFoundException ex) {
				// Ignore
			}
		}

		SignCertInfo signCertInfo = partnerCertificateManager.getPackagingSignKey(sender, this.getPackagingId());
		if (signCertInfo == null) {
			throw new CertificateException(NO_VALID_CERTIFICATE_FOR_PARTNER.formatted(sender.getLocalId()));
		}
		return signCertInfo;
	}

	SignCertInfo getPackagingSignKeyFromAgreement(final CppPartner sender, final String optionPath, final String certificateAlias) throws ProfileException, CertificateException {
		X509Certificate currentCertificate = null;
		boolean needsSwitch = false;
		CertificateException certificateException = null;
		SignCertInfo signCertInfo;
		try {
			signCertInfo = sender.getPrivateKey(certificateAlias);
			currentCertificate = signCertInfo.getCertificateChain()[0];
			final String certId = sender.getCertificateId(currentCertificate);
			final boolean certIsRevoked = certId != null && !sender.isCertificateTrusted(certId);
			try {
				if (!certIsRevoked) {
					validateCertificate(currentCertificate);
				} else {
					// Switch to an other certificate due to revocation (if possible).
					needsSwitch = true;
					certificateException = new CertificateException(certificateUtility.toUsingInfoText(currentCertificate, "Certificate is revoked"));
				}
			} catch (CertificateException e) {
				// Switch to an other certificate due to an expired/invalid certificate.
				needsSwitch = true;
				certificateException = e;
			}
			// For AS4-BDEW, even a valid certificate is replaced when the chooser offers a
			// different matching one. The exception set here is only thrown if no certificate is
			// found under the lock.
			if (!needsSwitch && isAs4BdewAgreement()) {
				X509Certificate nextCertificate = certificateChooser.getNextMatchingCertificate(certificateFilters, COMMON_SORT_CRITERIA, currentCertificate, sender.getAllValidCertificates());
				if (nextCertificate != null && !currentCertificate.equals(nextCertificate)) {
					// Use latest certificate for AS4-BDEW if correct certificate is found.
					needsSwitch = true;
					certificateException = new CertificateException("AS4-BDEW signing certificate should switch to a newer matching certificate.");
				}
			}
		} catch (ProfileException e) {
			// A missing private key also triggers a switch, but with no current certificate to
			// compare against.
			_log.warn("Private key not found for certificate '" + certificateAlias + "' in agreement with sender '" + this.getSenderLocalId() + "' and receiver '" + this.getReceiverLocalId()
					+ "'. Attempting to switch to next valid certificate.", e);
			// Switch to an other certificate because configured certificate alias was not found.
			signCertInfo = null;
			needsSwitch = true;
			certificateException = new CertificateException("Private key missing for certificate '" + certificateAlias + "'", e);
		}

		if (needsSwitch) {
			packagingSignCertLock.lock();
			try {
				String newCertificateAlias = this.getPackagingOptionCertAlias(optionPath);
				if (certificateAlias.equals(newCertificateAlias)) {
					// For AS1 use an additional email certificate filter.
					List<ICertificateFilter> filters = certificateFilters;
					if ("AS1".equals(getPackagingId())) {
						filters = new ArrayList<>(certificateFilters);
						filters.add(new EmailCertificateFilter(sender.getPartyIdValue("E-Mail"), certificateInfo, certificateUtility));
					}

					// Find and switch to the next certificate.
					Collection<X509Certificate> allValidCertificates = sender.getAllValidCertificates();
					X509Certificate x509Certificate;

					// Without a current certificate the chooser has nothing to compare with. Only
					// the validity filters are applied, in list order, and the first remaining
					// certificate of the partner's collection is taken without sorting.
					if (currentCertificate == null) {
						// No current certificate available: take the first candidate passing the validity filters.
						List<X509Certificate> candidates = new ArrayList<>(allValidCertificates);
						for (ICertificateFilter certificateFilter : certificateFilters) {
							if (certificateFilter instanceof CertificateValidityFilter) {
								candidates = certificateFilter.doFilter(null, candidates);
							}
						}
						x509Certificate = candidates.isEmpty() ? null : candidates.getFirst();

					} else {
						x509Certificate = certificateChooser.getNextMatchingCertificate(filters, COMMON_SORT_CRITERIA, currentCertificate, allValidCertificates);
					}

					if (x509Certificate == null) {
						_log.warn("No next matching signing certificate found for packaging agreement with sender '" + this.getSenderLocalId() + "' and receiver '" + this.getReceiverLocalId() + "'.");
						throw certificateException;
					}

					newCertificateAlias = sender.getCertificateId(x509Certificate);

					if (!certificateAlias.equals(newCertificateAlias)) {
						// Set new certificate in current agreement.
						this.setPackagingOptionCert(optionPath, newCertificateAlias);

						// Get the current agreement from the agreement manager.
						try {
							final Agreement agreement = agreements.getAgreement(this.getAgreement().getId(), false);
							final Communication communication = agreement.getCommunication(this.getSenderLocalId(), this.getReceiverLocalId());
							communication.setPackagingOptionCert(optionPath, newCertificateAlias);
							agreement.save();
							_log.info(certificateUtility.toUsingInfoText(x509Certificate, "Changed signing certificate for packaging in agreement with sender: " + this.getSenderLocalId()
									+ " and receiver: " + this.getReceiverLocalId() + " to "));
						} catch (AgreementException e1) {
							_log.error("Could not update agreement with sender '" + this.getSenderLocalId() + "' and receiver '" + this.getReceiverLocalId() + "'.", e1);
						}
					}
				}

				signCertInfo = sender.getPrivateKey(newCertificateAlias);
			} finally {
				packagingSignCertLock.unlock();
			}
		}

		return signCertInfo;
	}

	private boolean isAs4BdewAgreement() {
		return AS4_BDEW_TEMPLATE_ID.equals(this.getAgreement().getTemplateId());
	}

	/**
	 * Certificates are treated as invalid a configured number of days before they expire. Example:
	 * with "callalor.messenger.certificate.switch.days_before_expiry" set to 30, a certificate whose
	 * validity ends 10 days after the reference date already fails. A certificate that only
	 * becomes valid after the shifted date fails too. The property must hold an integer. Otherwise
	 * parseInt throws NumberFormatException, which is not a CertificateException and so triggers
	 * no switch.
	 */
	private void validateCertificate(final X509Certificate certificate) throws CertificateException {
		// Check certificate validity.
		Date date = new Date(this.referenceDateTask.getReferenceDate().toInstant().plus(Integer.parseInt(this.messengerConfig.getProperty("callalor.messenger.certificate.switch.days_before_expiry")), ChronoUnit.DAYS).toEpochMilli());
		try {
			certificate.checkValidity(date);
		} catch (CertificateException ex) {
			// Add certificate information to exception message.
			throw new CertificateException(certificateUtility.toUsingInfoText(certificate, ex.getMessage()), ex);
		}
	}

	/**
	 * Delete pipeline option cert.
	 *
	 * @param optionPath
	 *            the option path
	 * @throws OptionNotFoundException
	 *             the option not found exception
	 */
	public void deletePipelineOptionCert(final String optionPath) throws OptionNotFoundException {
		final Option opt = getPipelineOption(optionPath);
		// Both the embedded certificate and the alias sub options are removed.
		opt.deleteSubOption("base64", "certificate");
		opt.deleteSubOption("string", "certificateAlias");
		_pipelineDirty = true;
	}

	/**
	 * Delete packaging option cert.
	 *
	 * @param optionPath
	 *            the option path
	 * @throws OptionNotFoundException
	 *             the option not found exception
	 */
	public void deletePackagingOptionCert(final String optionPath) throws OptionNotFoundException {
		final Option opt = getPackagingOption(optionPath);
		opt.deleteSubOption("base64", "certificate");
		opt.deleteSubOption("string", "certificateAlias");
		_packagingDirty = true;
	}

	/**
	 * Delete pipeline option.
	 *
	 * @param optionPath
	 *            the option path to be deleted
	 * @throws OptionNotFoundException
	 *             the option not found exception
	 */
	public void deletePipelineOption(final String optionPath) throws OptionNotFoundException {
		final Option opt = getPipelineOption(optionPath);
		// get all subnodes
		final Option[] subOptions = opt.getSubOptions();
		// Children are deleted first so each one leaves the lookup. Then the option is detached
		// from its parent and its own key is removed.
		for (Option subOption : subOptions) {
			deletePipelineOption(subOption.getPath());
		}
		final Option parentOpt = getPipelineOption(opt.getParentPath());
		parentOpt.deleteSubOption(opt);
		_pipelineOptionLookup.remove(getFirstOptionPath() + optionPath);

		_pipelineDirty = true;
	}

	/**
	 * Delete packaging option.
	 *
	 * @param optionPath
	 *            the option path to be deleted
	 * @throws OptionNotFoundException
	 *             the option not found exception
	 */
	public void deletePackagingOption(final String optionPath) throws OptionNotFoundException {
		final Option opt = getPackagingOption(optionPath);
		// get all subnodes
		final Option[] subOptions = opt.getSubOptions();
		// The same order applies as for pipeline options: children first, then the option itself.
		for (Option subOption : subOptions) {
			deletePackagingOption(subOption.getPath());
		}
		final Option parentOpt = getPackagingOption(opt.getParentPath());
		parentOpt.deleteSubOption(opt);
		_packagingOptionLookup.remove(getFirstOptionPath() + optionPath);

		_packagingDirty = true;
	}

	/**
	 * Creates the option.
	 *
	 * @param optionPath
	 *            the option path
	 * @param exception
	 *            the exception
	 * @param optionLookup
	 *            the option lookup
	 * @return the option
	 * @throws IdNotFoundException
	 *             the id not found exception
	 */
	private Option createOptionPath(final String optionPath, final IdNotFoundException exception, final Map<String, Option> optionLookup) throws IdNotFoundException {
		/*
		 * find the optionLookup upwards to find a valid optionPath
		 */
		Option lastOption = null;
		// Walks up from the full key to the nearest ancestor already in the lookup, then creates
		// each missing segment below it. Example: optionPath "/a/b/c" gives the key "/id/a/b/c".
		// If "/id/a/b" is missing but "/id/a" exists, options "b" and "c" are created and
		// registered as "/id/a/b" and "/id/a/b/c". The root "/id" always exists after
		// construction, so the walk stops there at the latest.
		final String lastOptionPath = getFirstOptionPath() + optionPath;
		int offset = lastOptionPath.length();
		do {
			offset = lastOptionPath.lastIndexOf("/", offset);
			// A slash at index 0, or no slash at all, means no ancestor was found, and the
			// caller's exception is thrown. For example, a path without a leading slash such as
			// "a" gives "/ida", whose only slash is at 0.
			if (offset <= 0) {
				throw exception;
			}
			final String parentOption = lastOptionPath.substring(0, offset);

			lastOption = optionLookup.get(parentOption);
			// Stepping one character left of the slash keeps the next lastIndexOf from finding the
			// same slash again.
			offset--;
		} while (lastOption == null);

		// These two increments undo the last decrement and step past the ancestor's slash, so
		// offset points to the first character of the first missing segment.
		offset++;
		offset++;
		String newOptionName;
		String newOptionLookupId;
		// The loop ends after the last segment: indexOf returns -1 there, so offset becomes -1 + 1
		// = 0.
		while (offset != 0) {
			final int newOffset = lastOptionPath.indexOf("/", offset);
			if (newOffset != -1) {
				newOptionName = lastOptionPath.substring(offset, newOffset);
				newOptionLookupId = lastOptionPath.substring(0, newOffset);
			} else {
				newOptionName = lastOptionPath.substring(offset);
				newOptionLookupId = lastOptionPath;
			}

			final Option[] oldOptions = lastOption.getSubOptions();

			final ArrayList<Option> oldOptionsA = new ArrayList<>();
			Collections.addAll(oldOptionsA, oldOptions);
			// New options carry no value and no type; callers set them afterwards. Only the newly
			// created options are added to the lookup.
			final Option newOption = new Option(newOptionName, null, null);
			oldOptionsA.add(newOption);
			final Option[] newOptions = oldOptionsA.toArray(new Option[0]);
			lastOption.setSubOptions(newOptions);
			optionLookup.put(newOptionLookupId, newOption);
			lastOption = newOption;

			offset = newOffset + 1;
		}

		return lastOption;
	}

	/**
	 * Gets the pipeline id.
	 *
	 * @return the pipeline id
	 */
	public String getPipelineId() {
		return _communication.getPipeline().getId();
	}

	/**
	 * Sets the pipeline id.
	 *
	 * @param pipelineId
	 *            the pipelineId to set
	 */
	public void setPipelineId(final String pipelineId) {
		_communication.getPipeline().setId(pipelineId);
	}

	/**
	 * Gets the transport id.
	 *
	 * @return the transport id
	 */
	public String getTransportId() {
		return _communication.getTransport().getId();
	}

	/**
	 * Sets the transport id.
	 *
	 * @param transportId
	 *            the transportId to set
	 */
	public void setTransportId(final String transportId) {
		_communication.getTransport().setId(transportId);
	}

	/**
	 * Gets the number of retries.
	 *
	 * @return the numberOfRetries
	 */
	public int getNumberOfRetries() {
		return _communication.getTransport().getNumberOfRetries();
	}

	/**
	 * Sets the number of retries.
	 *
	 * @param numberOfRetries
	 *            the numberOfRetries to set
	 */
	public void setNumberOfRetries(final int numberOfRetries) {
		_communication.getTransport().setNumberOfRetries(numberOfRetries);
	}

	/**
	 * Gets the retry intervals.
	 *
	 * @return the retryIntervals
	 */
	public List<Integer> getRetryIntervals() {
		// Returns a copy, so changes to it never reach the agreement.
		return new ArrayList<>(_communication.getTransport().getRetryInterval());
	}

	/**
	 * Sets the retry intervals.
	 *
	 * @param retryIntervals
	 *            the retryIntervals to set
	 */
	public void setRetryIntervals(final List<Integer> retryIntervals) {
		final List<Integer> jaxbRetryIntervals = _communication.getTransport().getRetryInterval();
		// The contents of the live JAXB list are replaced in place.
		jaxbRetryIntervals.clear();
		jaxbRetryIntervals.addAll(retryIntervals);
	}

	/**
	 * Gets the packaging id.
	 *
	 * @return the packagingId
	 */
	public String getPackagingId() {
		return _communication.getPackaging().getId();
	}

	/**
	 * Sets the packaging id.
	 *
	 * @param packagingId
	 *            the packagingId to set
	 */
	public void setPackagingId(final String packagingId) {
		_communication.getPackaging().setId(packagingId);
	}

	/**
	 * Set Content Rules
	 **/

	public void setContentRules(final List<RuleType> rules) {
		_contentRules = rules;
	}

	public void setContentRules(final RuleData[] allRules) {
		// The list set through setContentRules(List) must already exist; this clears and refills
		// that same list object.
		_contentRules.clear();
		for (RuleData allRule : allRules) {
			addContentRule(allRule);
		}
	}

	public void addContentRule(final RuleData newRule) {
		final RuleType rule = _privateFactory.createRuleType();
		setRule(newRule, rule);
		_contentRules.add(rule);
	}

	private void setRule(final RuleData ruleData, final RuleType rule) {
		if (ruleData == null || rule == null) {
			return;
		}

		final RuleType.Trigger trigger = _privateFactory.createRuleTypeTrigger();
		rule.setId(ruleData.getId());
		// Fill action and/or email notification in ruleData in rule
		if (ruleData.getActionType() != null && !"EMailNotification".equals(ruleData.getActionType())) {
			final RuleType.Action action = _privateFactory.createRuleTypeAction();
			action.setType(ruleData.getActionType());
			action.setValue(ruleData.getActionValue() == null ? StringUtils.EMPTY : ruleData.getActionValue());
			rule.setAction(action);
		} else if (ruleData.getEmail() != null || "EMailNotification".equals(ruleData.getActionType())) {
			final RuleType.EmailNotification notification = _privateFactory.createRuleTypeEmailNotification();
			notification.setEmail(ruleData.getEmail() == null ? StringUtils.EMPTY : ruleData.getEmail());
			notification.setWithAttachment(ruleData.getWithAttachment());
			notification.getSubjectElement().clear();
			{
				final ArrayList<NotificationSubjectElementType> nse = new ArrayList<>();
				if (ruleData.getSubjectElements() != null) {
					for (SubjectElement se : ruleData.getSubjectElements()) {
						final NotificationSubjectElementType nset = _privateFactory.createNotificationSubjectElementType();
						// 1 = variable, 2 = xpath, otherwise text
						if (1 == se.getType()) {
							if (se.getVariable() != null && !se.getVariable().isEmpty()) {
								nset.setVariable(se.getVariable());
							} else {
								nset.setVariable(MessengerConfig.DEFAULT_SUBJECT_ELEMENT_VARIABLE);
							}
						} else if (2 == se.getType()) {
							if (se.getXpath() != null && !se.getXpath().isEmpty()) {
								nset.setXPath(se.getXpath());
							} else if (se.getText() != null && !se.getText().isEmpty()) {
								// Gracefull handling of older config
								nset.setXPath(se.getText());
							} else {
								nset.setXPath(StringUtils.EMPTY);
							}
						} else {
							// Default: text
							if (se.getText() != null && !se.getText().isEmpty()) {
								nset.setText(se.getText());
							} else if (se.getXpath() != null && !se.getXpath().isEmpty()) {
								// Gracefull handling of older config
								nset.setText(se.getXpath());
							} else {
								nset.setText(StringUtils.EMPTY);
							}
						}
						nse.add(nset);
					}
					notification.getSubjectElement().addAll(nse);
				}
			}
			rule.setEmailNotification(notification);
		}

		trigger.setOperator(ruleData.getOperator());
		trigger.setValue(ruleData.getXpathValue());
		trigger.setXPath(ruleData.getXpath());
		rule.setTrigger(trigger);
	}

	public RuleData[] getContentRules() {
		final ArrayList<RuleData> newList = new ArrayList<>();
		for (RuleType rule : _contentRules) {
			final RuleData newRule = new RuleData(rule.getId().intValue());
			final RuleType.Action action = rule.getAction();
			final RuleType.EmailNotification notification = rule.getEmailNotification();
			// A rule with both an action and a notification is also read back as "Flag". Subject
			// elements map back as variable 1, xpath 2 and text 3; elements with no value are
			// dropped.
			if (action != null && notification == null) {
				newRule.setActionType(action.getType());
				newRule.setActionValue(action.getValue());
			} else if (action == null && notification != null) {
				newRule.setActionType("EMailNotification");
				newRule.setEmail(notification.getEmail());
				newRule.setWithAttachment(notification.isWithAttachment());
				final ArrayList<SubjectElement> nse = new ArrayList<>();
				for (NotificationSubjectElementType nset : notification.getSubjectElement()) {
					if (nset.getVariable() != null) {
						nse.add(new SubjectElement(1, nset.getVariable()));
					} else if (nset.getXPath() != null) {
						nse.add(new SubjectElement(2, nset.getXPath()));
					} else if (nset.getText() != null) {
						nse.add(new SubjectElement(3, nset.getText()));
					}
				}
				newRule.setSubjectElements(nse);
			} else {
				// Default Action is Set Flag
				newRule.setActionType("Flag");
			}
			newRule.setOperator(rule.getTrigger().getOperator());
			newRule.setXpathValue(rule.getTrigger().getValue());
			newRule.setXpath(rule.getTrigger().getXPath());

			newList.add(newRule);
		}

		return newList.toArray(new RuleData[0]);
	}

	/**
	 * Gets the agreement.
	 *
	 * @return the agreement
	 */
	public Agreement getAgreement() {
		return _agreement;
	}

	/**
	 * Gets the xML encoding.
	 *
	 * @return the xML encoding
	 */
	public String getXmlEncoding() {
		return _agreement.getXmlEncoding(this.getSenderLocalId(), this.getReceiverLocalId());
	}

	/**
	 * Gets the line ending.
	 *
	 * @return the line ending
	 */
	public String getLineEnding() {
		return _agreement.getLineEnding(this.getSenderLocalId(), this.getReceiverLocalId());
	}

	/**
	 * Gets the pretty print value.
	 *
	 * @return whether to use pretty print
	 */
	public boolean getPrettyPrint() {
		return _agreement.getPrettyPrint(this.getSenderLocalId(), this.getReceiverLocalId());
	}

	/**
	 * Gets the Papinet1 Envelope to be updated.
	 *
	 * @return whether to update Papinet1 Envelope
	 */
	public boolean getUpdatePapinet1Envelope() {
		return _agreement.getUpdatePapinet1Envelope(this.getSenderLocalId(), this.getReceiverLocalId());
	}

	/**
	 * Get what should happen when <code>!DOCTYPE</code> declarations are found.
	 *
	 * @return the action that should be performed
	 */
	public String getDoctypeAction() {
		return _agreement.getDoctypeAction(this.getSenderLocalId(), this.getReceiverLocalId());
	}

	/**
	 * @return true if the messenger should modify XML content, false if not
	 */
	public boolean getXmlModificationEnabled() {
		return _agreement.getXmlModificationEnabled(this.getSenderLocalId(), this.getReceiverLocalId());
	}

	/**
	 * Sets the xML encoding.
	 *
	 * @param xmlEncoding
	 *            the new xML encoding
	 */
	public void setXmlEncoding(final String xmlEncoding) {
		_agreement.setXmlEncoding(xmlEncoding, this.getSenderLocalId(), this.getReceiverLocalId());
	}

	/**
	 * Sets the line ending.
	 *
	 * @param lineEnding
	 *            the new line ending
	 */
	public void setLineEnding(final String lineEnding) {
		_agreement.setLineEnding(lineEnding, this.getSenderLocalId(), this.getReceiverLocalId());
	}

	/**
	 * Sets the pretty print value.
	 *
	 */
	public void setPrettyPrint(final boolean prettyPrint) {
		_agreement.setPrettyPrint(prettyPrint, this.getSenderLocalId(), this.getReceiverLocalId());
	}

	/**
	 * Sets the Papinet 1 Envelope to be updated.
	 *
	 * @param updatePapinet1Envelope
	 *            whether to update the Papinet 1 Envelope
	 */
	public void setUpdatePapinet1Envelope(final boolean updatePapinet1Envelope) {
		_agreement.setUpdatePapinet1Envelope(updatePapinet1Envelope, this.getSenderLocalId(), this.getReceiverLocalId());
	}

	/**
	 * Set the action that must be performed when finding <code>!DOCTYPE</code>
	 * declarations in the XML.
	 *
	 * @param doctypeAction
	 *            the action that should be performed
	 */
	public void setDoctypeAction(final String doctypeAction) {
		_agreement.setDoctypeAction(doctypeAction, this.getSenderLocalId(), this.getReceiverLocalId());
	}

	/**
	 * @param enabled
	 *            enable or disable the feature for modification of XML content
	 */
	public void setXmlModificationEnabled(final boolean enabled) {
		_agreement.setXmlModificationEnabled(enabled, this.getSenderLocalId(), this.getReceiverLocalId());
	}

	/**
	 * @return working transport url
	 * @throws TransportException
	 *             if neither the transport url nor the fallback url is valid
	 */
	public String getWorkingTransportURL() throws TransportException {
		// The primary URL is preferred. The fallback is used only when the primary is flagged
		// invalid or missing. TransportException with code -1 is thrown when neither is usable.
		if (transportURLValid && getTransportURL() != null) {
			return getTransportURL();
		} else if (fallbackTransportURLValid && getTransportFallbackURL() != null) {
			return getTransportFallbackURL();
		} else {
			_log.debug("Both TransportURL and FallbackTransportURL are not valid");
			throw new TransportException(-1, "Both TransportURL and FallbackTransportURL are not valid");
		}
	}

	/**
	 * Set the status of the preimary URL
	 *
	 * @param valid
	 *            true if working, false if not
	 */
	public void setTransportURLValid(boolean valid) {
		// Only a change is persisted, so repeated reports of the same state do not write to the
		// agreement store.
		if (transportURLValid == valid) {
			return;
		}
		transportURLValid = valid;
		_agreement.getAgreements().saveUrlIsValid(_agreement.getId(), valid);
	}

	/**
	 * @return true if the primary url works
	 */
	public boolean isTransportURLValid() {
		return transportURLValid;
	}

	/**
	 * Set the status of the fallback URL
	 *
	 * @param valid
	 *            true if working, false if not
	 */
	public void setFallbackTransportURLValid(boolean valid) {
		if (fallbackTransportURLValid == valid) {
			return;
		}
		fallbackTransportURLValid = valid;
		_agreement.getAgreements().saveFallbackUrlIsValid(_agreement.getId(), valid);
	}

	/**
	 * @return true if the fallback url works
	 */
	public boolean isFallbackTransportURLValid() {
		return fallbackTransportURLValid;
	}

	/**
	 * Set initial values for the url validity status
	 *
	 * @param transportURLValid
	 *            status of the primary url
	 * @param fallbackTransportURLValid
	 *            status of the fallback url
	 */
	public void initUrlValidity(boolean transportURLValid, boolean fallbackTransportURLValid) {
		// Sets the flags without persisting them, for restoring saved state.
		this.transportURLValid = transportURLValid;
		this.fallbackTransportURLValid = fallbackTransportURLValid;
		_log.trace("initUrlValidity ({} / {}) on agreement {}", transportURLValid, fallbackTransportURLValid, _agreement.getId());
	}

	/**
	 * Set the validity based on an exact url match
	 *
	 * @param url
	 *            The url in question
	 * @param valid
	 *            validity status
	 */
	public void setURLValid(String url, boolean valid) {
		if (Objects.isNull(url)) {
			return;
		}

		// URLs are matched as exact strings, and the primary is checked first, so when both URLs
		// are equal only the primary flag changes. Unknown URLs are ignored.
		if (url.equals(getTransportURL())) {
			setTransportURLValid(valid);
		} else if (url.equals(getTransportFallbackURL())) {
			setFallbackTransportURLValid(valid);
		}
	}
}
