/*
 * Keeps one trading partner's profile in memory as two JAXB trees, a public part (party ids,
 * certificates, transports, packagings, pipelines, payload documents) and a private part (local
 * id, registry flags, encrypted private keys and passwords, maintenance periods), and writes both
 * back to XML files. Either init builds or reads the trees, then updateLookupTables fills the
 * sorted lookup maps and caches that most getters and setters work on. Option edits change only
 * the lookup trees and set a dirty flag, and saveToFile copies them back into the JAXB elements
 * before marshalling. Saving also rebuilds the lookups, notifies the profile registry and updates
 * dependent agreements.
 */
package de.seldadex.xmlpipe.cpp;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.partner.update.IProfileUpdate;
import de.seldadex.xmlpipe.config.IDistributionConfigFinder;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.partnerprofile.Certificate;
import de.seldadex.xmlpipe.config.partnerprofile.Certificates;
import de.seldadex.xmlpipe.config.partnerprofile.Contact;
import de.seldadex.xmlpipe.config.partnerprofile.ContactInformations;
import de.seldadex.xmlpipe.config.partnerprofile.DefaultCertificate;
import de.seldadex.xmlpipe.config.partnerprofile.Document;
import de.seldadex.xmlpipe.config.partnerprofile.Messenger;
import de.seldadex.xmlpipe.config.partnerprofile.ObjectFactory;
import de.seldadex.xmlpipe.config.partnerprofile.Packaging;
import de.seldadex.xmlpipe.config.partnerprofile.Partner;
import de.seldadex.xmlpipe.config.partnerprofile.PartyId;
import de.seldadex.xmlpipe.config.partnerprofile.PartyIds;
import de.seldadex.xmlpipe.config.partnerprofile.PayloadDocuments;
import de.seldadex.xmlpipe.config.partnerprofile.Pipeline;
import de.seldadex.xmlpipe.config.partnerprofile.ProcessingPipelines;
import de.seldadex.xmlpipe.config.partnerprofile.Transport;
import de.seldadex.xmlpipe.config.partnerprofile.Transports;
import de.seldadex.xmlpipe.config.privatepartnerprofile.MaintenancePeriod;
import de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKeyPassword;
import de.seldadex.xmlpipe.config.privatepartnerprofile.PrivatePartner;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet;
import de.seldadex.xmlpipe.cp.AdditionalSchema;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cp.IDocumentTypeResolver;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.update.IAgreementUpdateUtility;
import de.seldadex.xmlpipe.cpp.util.PrivateKeyPasswordPredicate;
import de.seldadex.xmlpipe.cpp.util.PrivateKeyPredicate;
import de.seldadex.xmlpipe.cpp.util.X509CertificatePredicate;
import de.seldadex.xmlpipe.messenger.IPipelineFactory;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.IRemoteMaintenanceManager;
import de.seldadex.xmlpipe.messenger.RemoteMaintenanceInterval;
import de.seldadex.xmlpipe.messenger.migration.IConfigMigrationService;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.uiconfig.IUIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.util.IOUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.util.ValidationEventCollector;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;
import org.bouncycastle.pkcs.PKCSException;

public class CppPartner implements Comparable<ICppPartner>, ICppPartner {
	/**
	 * Prefix of temporary private key aliases; the rest of such an alias is the creation time in
	 * milliseconds, which shouldPrivateKeyBeRemoved parses back to judge the key's age.
	 */
	private static final String TEMP = "temp_$";
	private static final Log _log = LogFactory.getLog("Messenger.CppPartner");
	private static final String PROFILES_CONFIG_CLASSES = "de.seldadex.xmlpipe.config.partnerprofile";
	private static final String PRIVATE_PROFILES_CONFIG_CLASSES = "de.seldadex.xmlpipe.config.privatepartnerprofile";
	private static final String CERTIFICATE_ID_PREFIX = "c";
	/**
	 * Temporary keys older than this (ten days) are dropped from the in-memory key cache each time
	 * the lookup tables are rebuilt.
	 */
	private static final long THRESHOLD_OUTDATED_TEMP_KEYS = TimeUnit.DAYS.toMillis(10);

	/**
	 * Cache of resolved payload document types, filled lazily by getDocumentTypes and replaced by
	 * setDocumentTypes; null means not yet loaded.
	 */
	private List<DocumentType> _documentTypes = null;
	/**
	 * Schema set name to document types of that set, rebuilt by determineSchemaSets whenever the
	 * document types change.
	 */
	private Map<String, List<DocumentType>> _schemaSets = null;
	private static final String PARTNER_CERT_ALIAS_SEPARATOR = "_";
	/**
	 * Public JAXB tree; every lookup map below is derived from it and rebuilt by
	 * updateLookupTables.
	 */
	private Partner _profile;
	/**
	 * Private JAXB tree; read before the lookups are built, because isLocal and the stored key
	 * passwords come from here.
	 */
	private PrivatePartner _privateProfile;
	/**
	 * Location of the public XML file; the private file's name is taken from it when saving.
	 */
	private URL _publicPart;
	/**
	 * Private file last written by savePrivateFile; stays null for a profile read without a
	 * private part, so delete leaves no private file behind.
	 */
	private File _filePrivate;
	private static final ObjectFactory _factoryPublic = new ObjectFactory();
	private static final de.seldadex.xmlpipe.config.privatepartnerprofile.ObjectFactory _factoryPrivate = new de.seldadex.xmlpipe.config.privatepartnerprofile.ObjectFactory();

	// public private keys
	private final Map<String, X509Certificate> _allCertificates = new TreeMap<>();
	/**
	 * Decrypted private keys keyed by certificate id (for example "c1"), or by the temp alias
	 * itself for temporary keys; certificate keys are reloaded from the private tree on every
	 * lookup rebuild, while temp keys survive until they are ten days old. The certificate cache
	 * declared above maps certificate ids to parsed certificates and is cleared and refilled on
	 * each rebuild.
	 */
	private final Map<String, PrivateKey> _privateKeys = new TreeMap<>();


	// all transports
	private final Map<String, Transport> _allTransportIds = new TreeMap<>();
	/**
	 * Transport by lower-cased URL, so getTransportId matches URLs case-insensitively; for two
	 * transports with the same URL the later one wins.
	 */
	private final Map<String, Transport> _allTransportUrls = new TreeMap<>();
	/**
	 * Option trees keyed by path: "/" plus the transport id is the root, and each nested option
	 * adds "/" plus its name, as in "/t1/timeout".
	 */
	private final Map<String, Option> _transportOptionLookup = new TreeMap<>();
	/**
	 * Set when transport options were edited, so saveToFile first rewrites the transport option
	 * elements from the lookup trees.
	 */
	private boolean _transportDirty;

	// all packagings
	private final Map<String, de.seldadex.xmlpipe.config.partnerprofile.Package> _allPackagingIds = new TreeMap<>();
	/**
	 * Same path scheme as the transport lookup, rooted at "/" plus the package id.
	 */
	private final Map<String, Option> _packagingOptionLookup = new TreeMap<>();
	/**
	 * Set by option and certificate edits on packages; cleared by updatePackagingElement.
	 */
	private boolean _packagingDirty;

	// all pipelines
	private final Map<String, Pipeline> _allPipelineIds = new TreeMap<>();
	private final Map<String, Option> _pipelineOptionLookup = new TreeMap<>();
	/**
	 * Set by pipeline option and certificate edits; cleared by updatePipelineElement.
	 */
	private boolean _pipelineDirty;
	private IServerConfigBean _serverConfig;
	private IConfigMigrationService _configMigrationService;
	private IDistributionConfigFinder _distributionConfigFinder;

	private IProfiles _profiles;
	private IKeystoreBean _keystoreBean;
	private IPasswordCrypt _passwordCrypt;

	private ISchemataConfig _schemataConfig;
	private IUIConfig _uiConfig;

	private IPipelineFactory _pipelineFactory;
	private IPackagingManager _packagingManager;
	private IAgreementUpdateUtility _agreementUpdateUtility;
	private IReferenceDateTask referenceDateTask;

	private IRemoteMaintenanceManager _remoteMaintenanceManager;
	private IProfileUpdate _profileUpdate;
	private IDocumentTypeResolver _documentTypeResolver;
	private CertificateUtility _certificateUtility;
	/**
	 * JAXB contexts for the public and private profile classes, shared by all instances and built
	 * once when the class loads.
	 */
	private static JAXBContext JC_PUBLIC;

	private static JAXBContext JC_PRIVATE;

	static {
		// A failure here is only printed, which leaves the context fields null.
		try {
			JC_PUBLIC = JAXBContext.newInstance(PROFILES_CONFIG_CLASSES);
			JC_PRIVATE = JAXBContext.newInstance(PRIVATE_PROFILES_CONFIG_CLASSES);
		} catch (JAXBException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new, empty profile for a partner that has no files yet: registry updates off,
	 * remote file empty, one party id per configured default type with the internal id as value,
	 * and one package and one pipeline entry for each id the packaging manager and pipeline
	 * factory report. The distribution config finder, pipeline factory and packaging manager must
	 * be injected before this is called. updateLookupTables must run after the trees are complete
	 * so the id maps and option trees reflect them.
	 */
	@Override
	public void init(String localId, String internalId, String displayname, boolean remote) {
		_profile = _factoryPublic.createPartner();
		_privateProfile = _factoryPrivate.createPrivatePartner();

		_privateProfile.setLocalId(localId);
		_privateProfile.setDisabled(Boolean.FALSE);
		_profile.setDisplayName(displayname);
		_privateProfile.setRemote(remote);
		_privateProfile.setInternalId(internalId);
		_privateProfile.setDisplayName(displayname);
		_privateProfile.setRegistry(_factoryPrivate.createRegistry());
		_privateProfile.getRegistry().setAutoupdate(Boolean.FALSE);
		_privateProfile.getRegistry().setAgreementAutoupdate(Boolean.FALSE);
		_privateProfile.getRegistry().setRemoteFile("");

		// part id type
		PartyIds partyIds = _factoryPublic.createPartyIds();
		_profile.setPartyIds(partyIds);
		// set all default types
		List<String> defaultPartyIdTypes = _distributionConfigFinder.getDefaultPartyIdTypes();
		for (String defaultPartyIdType : defaultPartyIdTypes) {
			addPartyId(defaultPartyIdType, internalId);
		}

		Certificates certs = _factoryPublic.createCertificates();
		_profile.setCertificates(certs);

		Transports transports = _factoryPublic.createTransports();
		_profile.setTransports(transports);

		createPackaging(_profile);
		setPreferredPackagingId(_profile);

		createProcessingPipelines(_profile);
		setPreferredPipelineId(_profile);

		PayloadDocuments documents = _factoryPublic.createPayloadDocuments();
		_profile.setPayloadDocuments(documents);

		Messenger messengerInfo = _factoryPublic.createMessenger();
		messengerInfo.setVendorName(Constants.getXP_VENDOR());
		messengerInfo.setProductName(Constants.getXP_NAME());
		messengerInfo.setProductVersion(Constants.getXP_VERSION());
		_profile.setMessenger(messengerInfo);

		updateLookupTables();

		loadTempKeysFromProfile();
	}

	/**
	 * Re-decrypts each stored key whose alias starts with the temp prefix, using the first
	 * password entry with exactly the same alias, and caches it under that alias. A password that
	 * cannot be decrypted is logged at debug level and that key is skipped; keys without a
	 * matching password are skipped silently.
	 */
	private void loadTempKeysFromProfile() {
		_privateProfile.getPrivateKey().stream()
				.filter(key -> key.getAlias() != null && key.getAlias().startsWith(TEMP))
				.forEach(key ->
								 _privateProfile.getPrivateKeyPassword().stream()
										 .filter(pass -> pass.getAlias() != null && pass.getAlias().equals(key.getAlias()))
										 .findFirst()
										 .ifPresent(password -> {
											 try {
												 _privateKeys.put(key.getAlias(), getPrivateKey(_passwordCrypt.decryptPassword(password.getValue()), key.getAlias()));
											 } catch (GeneralSecurityException e) {
												 _log.debug(MessageFormat.format("Password for key {0} did not work", key.getAlias()), e);
											 }
										 })
				);
	}

	/**
	 * Loads an existing partner: public part first, then the private part, which must exist before
	 * updateLookupTables because local partners load their private keys from it. Document types
	 * and schema sets are resolved next, then the profile update runs unless the partner is a
	 * remote auto-updated one; a reported change is saved, and any exception from the update is
	 * swallowed. Migration and a restart of maintenance services come last, so they see the
	 * updated profile.
	 */
	@Override
	public void init(URL publicPart, URL privatePart) throws ProfileException {

		// read public part
		try {
			readPublicPart(publicPart);
		} catch (JAXBException je) {
			_log
					.error("init failed on public part "
						   + publicPart.toExternalForm() + " with error:" + je);
			throw new ProfileException(34001,
					"Could not create instance.", je);
		}

		// read private part if any
		try {
			readPrivateFile(privatePart);
		} catch (JAXBException je) {
			_log
					.error("init failed on private part "
						   + publicPart.toExternalForm() + " with error:" + je);
			throw new ProfileException(34001,
					"Could not create instance.", je);
		}

		updateLookupTables();
		// Runs after the rebuild: the rebuild prunes temp keys older than ten days from the cache,
		// but the keys loaded here stay until the next rebuild.
		loadTempKeysFromProfile();

		loadDocumentTypes();
		determineSchemaSets();
		if (!isUpdateForbidden()) {
			try {
				boolean changed = _profileUpdate.update(this);
				if (changed) {
					save(true, true, true, true, true);
				}
			} catch (Exception e) {
				// update failure is ignored
			}
		}

		// migrate the profile
		_configMigrationService.migratePartner(this);

		restartMaintenanceServices();

	}

	/**
	 * True only for a remote partner with auto-update on and a non-empty remote file; such a
	 * profile is kept in sync from the registry, so local updates are skipped and isDirty always
	 * reports false.
	 */
	@Override
	public boolean isUpdateForbidden() {
		return isRemote() && this.isAutoupdate() && getRemoteFile() != null
			   && getRemoteFile().length() > 0;
	}

	/**
	 * Creates one pipeline element per id reported by the pipeline factory, in the factory's
	 * order; a null id array yields an empty pipeline list.
	 */
	private void createProcessingPipelines(Partner profile) {
		ProcessingPipelines pipelinesType = _factoryPublic
				.createProcessingPipelines();
		List<Pipeline> pipelines = pipelinesType.getPipeline();
		String[] pipelineIds = _pipelineFactory.getPipelineIds();
		if (pipelineIds == null) {
			pipelineIds = new String[0];
		}
		Pipeline pipelineType = null;
		for (int i = 0; i < pipelineIds.length; i++) {
			pipelineType = _factoryPublic.createPipeline();
			pipelineType.setId(pipelineIds[i]);
			pipelines.add(pipelineType);
		}
		profile.setProcessingPipelines(pipelinesType);

	}

	/**
	 * Marks every pipeline whose id is "NONE" as preferred (the loop does not stop at the first
	 * match); if there is none, the first pipeline becomes preferred, and an empty list is left
	 * unchanged.
	 */
	private void setPreferredPipelineId(Partner profile) {
		boolean preferredSet = false;
		List<Pipeline> pipelines = profile.getProcessingPipelines()
				.getPipeline();
		Pipeline pipelineType = null;
		for (int i = 0; i < pipelines.size(); i++) {
			pipelineType = pipelines.get(i);
			if ("NONE".equals(pipelineType.getId())) {
				pipelineType.setPreferred(Boolean.TRUE);
				preferredSet = true;
			}
		}
		if (!preferredSet) {
			if (pipelines.size() > 0) {
				pipelineType = pipelines.get(0);
				pipelineType.setPreferred(Boolean.TRUE);
			}
		}
	}

	/**
	 * Appends a pipeline element with the given id and no options, then rebuilds the lookups so
	 * the new id gets a root entry in the pipeline option map.
	 */
	private void addPipeline(String pipelineId) {
		ProcessingPipelines pipelinesType = _profile.getProcessingPipelines();
		List<Pipeline> pipelines = pipelinesType.getPipeline();

		Pipeline pipelineType = _factoryPublic.createPipeline();
		pipelineType.setId(pipelineId);

		pipelines.add(pipelineType);
		_profile.setProcessingPipelines(pipelinesType);

		updateLookupTables();
	}

	/**
	 * Removes every pipeline element with the given id; iterating over a copy lets the live JAXB
	 * list be modified without a ConcurrentModificationException.
	 */
	private void deletePipeline(String pipelineId) {
		ProcessingPipelines pipelinesType = _profile.getProcessingPipelines();
		List<Pipeline> pipelines = pipelinesType.getPipeline();
		List<Pipeline> pipelines_copy = new ArrayList<Pipeline>(pipelines);
		Iterator<Pipeline> iter = pipelines_copy.iterator();
		while (iter.hasNext()) {
			Pipeline pipelineType = iter.next();
			if (pipelineType.getId().equals(pipelineId)) {
				pipelines.remove(pipelineType);
			}
		}
		_profile.setProcessingPipelines(pipelinesType);
		_allPipelineIds.remove(pipelineId);
		updateLookupTables();
	}

	/**
	 * Creates one package element per id reported by the packaging manager, in that order; a null
	 * id array yields an empty packaging list.
	 */
	private void createPackaging(Partner profile) {
		Packaging packaging = _factoryPublic.createPackaging();
		List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages = packaging
				.getPackage();
		String[] packagingIds = _packagingManager.getPackagingIds();
		if (packagingIds == null) {
			packagingIds = new String[0];
		}
		de.seldadex.xmlpipe.config.partnerprofile.Package packageType = null;
		for (int i = 0; i < packagingIds.length; i++) {
			packageType = _factoryPublic.createPackage();
			packageType.setId(packagingIds[i]);
			packages.add(packageType);
		}
		profile.setPackaging(packaging);
	}

	/**
	 * Marks the first package with id "EbXml20" as preferred and stops there; without one, the
	 * first package becomes preferred, and an empty list is left unchanged.
	 */
	private void setPreferredPackagingId(Partner profile) {
		boolean preferredSet = false;
		List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages = profile
				.getPackaging().getPackage();
		de.seldadex.xmlpipe.config.partnerprofile.Package packageType = null;
		for (int i = 0; i < packages.size(); i++) {
			packageType = packages.get(i);
			if ("EbXml20".equals(packageType.getId())) {
				packageType.setPreferred(Boolean.TRUE);
				preferredSet = true;
				break;
			}
		}
		if (!preferredSet) {
			if (packages.size() > 0) {
				packageType = packages.get(0);
				packageType.setPreferred(Boolean.TRUE);
			}
		}
	}

	/**
	 * Appends a package element with the given id and rebuilds the lookups, so the id and its
	 * empty option root become visible to the option methods.
	 */
	private void addPackage(String packagingId) {
		Packaging packaging = _profile.getPackaging();
		List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages = packaging
				.getPackage();

		de.seldadex.xmlpipe.config.partnerprofile.Package packageType = _factoryPublic
				.createPackage();
		packageType.setId(packagingId);

		packages.add(packageType);
		_profile.setPackaging(packaging);

		updateLookupTables();
	}

	/**
	 * Removes every package element with the given id by iterating over a copy, then rebuilds the
	 * lookups from the remaining packages.
	 */
	private void deletePackage(String packagingId) {
		Packaging packaging = _profile.getPackaging();
		List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages = packaging
				.getPackage();
		List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages_copy = new ArrayList<de.seldadex.xmlpipe.config.partnerprofile.Package>(
				packages);
		Iterator<de.seldadex.xmlpipe.config.partnerprofile.Package> iter = packages_copy
				.iterator();
		while (iter.hasNext()) {
			de.seldadex.xmlpipe.config.partnerprofile.Package packageType = iter
					.next();
			if (packageType.getId().equals(packagingId)) {
				packages.remove(packageType);
			}
		}
		_profile.setPackaging(packaging);
		_allPackagingIds.remove(packagingId);

		updateLookupTables();
	}

	/**
	 * Drops every pipeline in the profile whose id the pipeline factory no longer reports, for
	 * example a profile listing "NONE" and "old" against a factory listing only "NONE" loses
	 * "old". Returns true if anything was removed.
	 */
	@Override
	public boolean deletePipelines() {
		boolean changed = false;
		String[] msngPipelineIds = _pipelineFactory.getPipelineIds();
		List<String> msngPipelineIds_asList = Arrays.asList(msngPipelineIds);
		String[] prntPipelineIds = getPipelineIds();
		String prntPipelineId = null;
		for (int i = 0; i < prntPipelineIds.length; i++) {
			prntPipelineId = prntPipelineIds[i];
			if (!msngPipelineIds_asList.contains(prntPipelineId)) {
				deletePipeline(prntPipelineId);
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Adds every pipeline id the factory reports that the profile lacks and fills its options from
	 * the UI config defaults.
	 */
	@Override
	public boolean addPipelines() {
		boolean changed = false;
		String[] msngPipelineIds = _pipelineFactory.getPipelineIds();
		String[] prntPipelineIds = getPipelineIds();
		List<String> prntPipelineIds_asList = Arrays.asList(prntPipelineIds);
		String msngPipelineId = null;
		for (int i = 0; i < msngPipelineIds.length; i++) {
			msngPipelineId = msngPipelineIds[i];
			if (!prntPipelineIds_asList.contains(msngPipelineId)) {
				// If the options cannot be set, the pipeline element stays added but the call does
				// not count toward the returned change flag.
				try {
					addPipeline(msngPipelineId);
					setAllPipelineOptionsForId(msngPipelineId, true);
					changed = true;
				} catch (PipelineIdNotFoundException e) {
				}
			}
		}
		return changed;
	}

	/**
	 * The private display name wins whenever it is non-empty; otherwise the name from the public
	 * part is returned.
	 */
	@Override
	public String getDisplayName() {
		String displayName = _profile.getDisplayName();
		if (_privateProfile.getDisplayName() != null
			&& _privateProfile.getDisplayName().length() > 0) {
			displayName = _privateProfile.getDisplayName();
		}
		return displayName;
	}

	/**
	 * For a remote partner only the private name changes, so the public part keeps the name it
	 * came with while getDisplayName shows the local one.
	 */
	@Override
	public void setDisplayName(String displayName) {
		if (!_privateProfile.isRemote()) {
			_profile.setDisplayName(displayName);
		}
		_privateProfile.setDisplayName(displayName);
	}

	@Override
	public String getLocalId() {
		return _privateProfile.getLocalId();
	}

	@Override
	public void setLocalId(String localId) {
		_privateProfile.setLocalId(localId);
	}

	@Override
	public String getInternalId() {
		return _privateProfile.getInternalId();
	}

	@Override
	public void setInternalId(String internalId) {
		_privateProfile.setInternalId(internalId);
	}

	@Override
	public boolean isDisabled() {
		return _privateProfile.isDisabled();
	}

	@Override
	public void setDisabled(boolean disabled) {
		_privateProfile.setDisabled(disabled);
	}

	@Override
	public boolean isRemote() {
		return _privateProfile.isRemote();
	}

	@Override
	public boolean isLocal() {
		return !isRemote();
	}

	@Override
	public void setRemote(boolean remote) {
		_privateProfile.setRemote(remote);
	}

	@Override
	public boolean isAutoupdate() {
		return _privateProfile.getRegistry().isAutoupdate();
	}

	@Override
	public void setAutoupdate(boolean autoupdate) {
		_privateProfile.getRegistry().setAutoupdate(autoupdate);
	}

	@Override
	public boolean isAgreementAutoupdate() {
		return _privateProfile.getRegistry().isAgreementAutoupdate();
	}

	@Override
	public void setAgreementAutoupdate(boolean agreementAutoupdate) {
		_privateProfile.getRegistry().setAgreementAutoupdate(agreementAutoupdate);
	}

	@Override
	public String getRemoteFile() {
		return _privateProfile.getRegistry().getRemoteFile();
	}

	@Override
	public void setRemoteFile(String remoteFile) {
		_privateProfile.getRegistry().setRemoteFile(remoteFile);
	}

	/**
	 * Resolves the public part URL through toFile, so anything other than a plain file URL outside
	 * a jar raises ProfileException.
	 */
	@Override
	public File getFilePublic() throws ProfileException {
		return toFile(this._publicPart);
	}

	@Override
	public URL getPublicPartUrl() {
		return _publicPart;
	}

	/**
	 * Last-modified time kept in the private registry; isDirty compares it with the public file's
	 * timestamp.
	 */
	@Override
	public long getLastModified() {
		long lastModified = _privateProfile.getRegistry().getLastModified();
		return lastModified;
	}

	@Override
	public void setLastModified(long lastModified) {
		_privateProfile.getRegistry().setLastModified(lastModified);
	}

	/**
	 * The LDAP certificate element is optional; each LDAP setter creates it first so the field can
	 * be written, while the getters return null when it is absent.
	 */
	private void createLDAPCertificateIfNotExists() {
		if (_profile.getCertificates().getLDAPCertificate() == null) {
			_profile.getCertificates().setLDAPCertificate(
					_factoryPublic.createLDAPCertificate());
		}
	}

	@Override
	public void deleteLDAPCertificate() {
		_profile.getCertificates().setLDAPCertificate(null);
	}

	@Override
	public String getLDAPHostName() {
		if (_profile.getCertificates().getLDAPCertificate() != null) {
			return _profile.getCertificates().getLDAPCertificate().getHostName();
		}
		return null;
	}

	@Override
	public void setLDAPHostName(String hostName) {
		createLDAPCertificateIfNotExists();
		_profile.getCertificates().getLDAPCertificate().setHostName(hostName);
	}

	@Override
	public Integer getLDAPPort() {
		if (_profile.getCertificates().getLDAPCertificate() != null) {
			return _profile.getCertificates().getLDAPCertificate().getPort();
		}
		return null;
	}

	@Override
	public void setLDAPPort(Integer port) {
		createLDAPCertificateIfNotExists();
		_profile.getCertificates().getLDAPCertificate().setPort(port);
	}

	@Override
	public String getLDAPEntryDN() {
		if (_profile.getCertificates().getLDAPCertificate() != null) {
			return _profile.getCertificates().getLDAPCertificate().getEntryDN();
		}
		return null;
	}

	@Override
	public void setLDAPEntryDN(String entryDN) {
		createLDAPCertificateIfNotExists();
		_profile.getCertificates().getLDAPCertificate().setEntryDN(entryDN);
	}

	@Override
	public String getLDAPAttributeName() {
		if (_profile.getCertificates().getLDAPCertificate() != null) {
			return _profile.getCertificates().getLDAPCertificate()
					.getAttributeName();
		}
		return null;
	}

	@Override
	public void setLDAPAttributeName(String attributeName) {
		createLDAPCertificateIfNotExists();
		_profile.getCertificates().getLDAPCertificate()
				.setAttributeName(attributeName);
	}

	/**
	 * An LDAP certificate counts as configured only when both host name and entry DN are
	 * non-empty; port and attribute name are not checked.
	 */
	@Override
	public boolean hasLDAPCert() {
		String hostName = getLDAPHostName();
		String entryDN = getLDAPEntryDN();
		return hostName != null && hostName.length() > 0 && entryDN != null
			   && entryDN.length() > 0;
	}

	@Override
	public String getMessengerVendorName() {
		return _profile.getMessenger().getVendorName();
	}

	@Override
	public void setMessengerVendorName(String messengerVendorName) {
		_profile.getMessenger().setVendorName(messengerVendorName);
	}

	@Override
	public String getMessengerProductName() {
		return _profile.getMessenger().getProductName();
	}

	@Override
	public void setMessengerProductName(String messengerProductName) {
		_profile.getMessenger().setProductName(messengerProductName);
	}

	@Override
	public String getMessengerProductVersion() {
		return _profile.getMessenger().getProductVersion();
	}

	@Override
	public void setMessengerProductVersion(String messengerProductVersion) {
		_profile.getMessenger().setProductVersion(messengerProductVersion);
	}

	/**
	 * Collects the schema location of every document type and asks the schemata config for the
	 * names of the sets those locations belong to.
	 */
	@Override
	public ArrayList<String> getSupportedSchemaSets() {
		List<DocumentType> docs = getDocumentTypes();
		String[] schemaLocations = new String[docs.size()];
		for (int i = 0; i < docs.size(); i++) {
			DocumentType docType = docs.get(i);
			schemaLocations[i] = docType.getSchemalocation();
		}
		return _schemataConfig.getSchemaSetNames(schemaLocations);
	}

	/**
	 * Replaces the payload documents with every schema of each named set, resolved into document
	 * types; a null or empty list clears all document types.
	 */
	@Override
	public void setSupportedSchemaSets(List<String> schemaSetNames) {
		List<DocumentType> newDocumentTypes = new ArrayList<DocumentType>();
		if (schemaSetNames == null || schemaSetNames.size() == 0) {

			setDocumentTypes(newDocumentTypes);
		} else {
			for (int i = 0; i < schemaSetNames.size(); i++) {
				SchemaSet.Schema[] sSet = _schemataConfig.getSchemaTypesFor(schemaSetNames
						.get(i));
				for (int j = 0; j < sSet.length; j++) {
					DocumentType temp = _documentTypeResolver.resolveDocument(sSet[j]
							.getMessageType(), sSet[j].getMessageVersion(), sSet[j]
							.getNamespace(), sSet[j].getName(), schemaSetNames.get(i));
					// The same document type can appear in several sets, so duplicates (by equals)
					// are kept once, at their first position.
					if (!newDocumentTypes.contains(temp)) {
						newDocumentTypes.add(temp);
					}
				}
			}
			setDocumentTypes(newDocumentTypes);
		}
	}

	/**
	 * Computed on first access when init has not already done it; later document type changes
	 * recompute it through setDocumentTypes.
	 */
	@Override
	public Map<String, List<DocumentType>> getSchemaSets() {
		if (_schemaSets == null) {
			determineSchemaSets();
		}
		return _schemaSets;
	}

	/**
	 * Groups the document types by schema set: for each type, the set names of its schema location
	 * are tried in order and the first set that holds a schema with the type's type and version
	 * receives it. Types with no matching set, or with no set names at all, appear in no group.
	 */
	private void determineSchemaSets() {
		List<DocumentType> docs = getDocumentTypes();
		Map<String, List<DocumentType>> result = new HashMap<String, List<DocumentType>>();
		for (int i = 0; i < docs.size(); i++) {
			DocumentType tempDocType = docs.get(i);
			String schemaLocation = tempDocType.getSchemalocation();
			List<String> names = _schemataConfig
					.getSchemaSetNames(new String[] { schemaLocation });
			if (names == null || names.size() <= 0) {
				continue;
			} else {
				for (String schemaSetName : names) {
					SchemaData schemaData = _schemataConfig
							.getSchemaBySetTypeVersion(schemaSetName, tempDocType
									.getType(), tempDocType.getVersion());
					if (schemaData != null) {
						putDocumentType(schemaSetName, tempDocType, result);
						break;
					}
				}
			}
		}
		_schemaSets = result;
	}

	/**
	 * Adds the document type to the list for the set, creating that list on first use, and records
	 * the set name on the document type itself, so the caller's object changes too. Additional
	 * schemata of the matching schema are appended to the document type.
	 */
	private void putDocumentType(String schemaSetName, DocumentType docType,
			Map<String, List<DocumentType>> schemaSets) {
		List<DocumentType> currentSetDocs = schemaSets.get(schemaSetName);
		List<DocumentType> setDocs;
		if (currentSetDocs == null) {
			setDocs = new ArrayList<DocumentType>();
			schemaSets.put(schemaSetName, setDocs);
		} else {
			setDocs = currentSetDocs;
		}
		docType.setSchemaSet(schemaSetName);

		SchemaData schema = _schemataConfig.getSchemaBySetTypeVersion(docType
				.getSchemaSet(), docType.getType(), docType.getVersion());

		if (schema != null) {
			for (AdditionalSchema additionalSchema : schema.getAdditionalSchemata()) {
				docType.addAdditionalSchema(additionalSchema);
			}
		}

		setDocs.add(docType);
	}

	/**
	 * Selects every known schema set except "BINARY".
	 */
	@Override
	public void setAllSupportedSchemaSets() throws JAXBException {
		List<String> allSchemaSets = _schemataConfig.getSchemaSetNames();
		allSchemaSets.remove("BINARY");
		setSupportedSchemaSets(allSchemaSets);
	}

	/**
	 * Applies the default options to every pipeline currently in the profile; an unknown id is
	 * logged as a warning and the loop continues with the next one.
	 */
	@Override
	public void setAllPipelineOptions(boolean useUIConfig) {
		String[] pipelineIds = getPipelineIds();
		if (pipelineIds == null) {
			return;
		}
		for (int i = 0; i < pipelineIds.length; i++) {
			try {
				setAllPipelineOptionsForId(pipelineIds[i], useUIConfig);
			} catch (PipelineIdNotFoundException e) {
				_log.warn(e.toString());
			}
		}
	}

	/**
	 * Takes the pipeline factory's options for the id and, when asked, replaces them with the UI
	 * config's default list; if the UI config throws, the factory options are kept and a warning
	 * is logged. Each resulting option is then written through setPipelineOptionValue, which
	 * creates missing option paths and marks the pipelines dirty.
	 */
	@Override
	public void setAllPipelineOptionsForId(String pipelineId,
			boolean useUIConfig) throws PipelineIdNotFoundException {
		UIOption[] uiOptions = _pipelineFactory.getPipelineOptions(pipelineId);
		try {
			if (useUIConfig) {
				List<UIOption> uiOptionsList = _uiConfig
						.getDefaultPipelineUIOptions(pipelineId, uiOptions);

				uiOptions = uiOptionsList.toArray(new UIOption[uiOptionsList.size()]);
			}
		} catch (Exception e) {
			_log.warn("could not set pipeline options for pipeline:" + pipelineId
					  + " " + e.toString());
		}

		for (int j = 0; j < uiOptions.length; j++) {
			setPipelineOptionValue(pipelineId, uiOptions[j].getOptionPath(),
					uiOptions[j].getValues(), uiOptions[j].getType());
		}
	}

	/**
	 * Packaging counterpart of setAllPipelineOptions; an unknown package id is logged and skipped.
	 */
	@Override
	public void setAllPackagingOptions(boolean useUIConfig) {
		String[] packagingIds = getPackagingIds();
		if (packagingIds == null) {
			return;
		}
		for (int i = 0; i < packagingIds.length; i++) {
			try {
				setAllPackagingOptionsForId(packagingIds[i], useUIConfig);
			} catch (PackageIdNotFoundException e) {
				_log.warn("packaging id not found:" + packagingIds[i]);
				continue;
			}
		}
	}

	/**
	 * Same flow as the pipeline version: packaging manager options, optionally replaced by the UI
	 * defaults, each written with setPackagingOptionValue, which creates missing paths.
	 */
	@Override
	public void setAllPackagingOptionsForId(String packagingId,
			boolean useUIConfig) throws PackageIdNotFoundException {
		UIOption[] uiOptions = _packagingManager.getPackagingOptions(packagingId);
		try {
			if (useUIConfig) {
				List<UIOption> uiOptionsList = _uiConfig
						.getDefaultPackageUIOptions(packagingId, uiOptions);

				uiOptions = uiOptionsList.toArray(new UIOption[uiOptionsList.size()]);
			}
		} catch (Exception e) {
			_log.warn("could not set packaging options for packager:" + packagingId
					  + " " + e.toString());
		}

		for (int j = 0; j < uiOptions.length; j++) {
			setPackagingOptionValue(packagingId, uiOptions[j].getOptionPath(),
					uiOptions[j].getValues(), uiOptions[j].getType());

		}
	}

	/**
	 * Shorthand that enables the party id for both the EbXml20 and AS4 packagers.
	 */
	@Override
	public void addPartyId(String type, String value) {
		addPartyId(type, value, true, true);
	}

	/**
	 * The packager flags become a comma-separated list: both true gives "EbXml20,AS4", only AS4
	 * gives "AS4", neither gives an empty string. The id is always appended, even if the same type
	 * and value pair already exists.
	 */
	@Override
	public void addPartyId(String type, String value, boolean useInEbXml, boolean useInAS4) {
		PartyId partyId = _factoryPublic.createPartyId();
		partyId.setType(type);
		partyId.setValue(value);

		String packager = "";
		if (useInEbXml) {
			packager += "EbXml20";
		}

		if (useInAS4) {
			if (StringUtils.isNotBlank(packager)) {
				packager += ",";
			}
			packager += "AS4";
		}
		partyId.setIncludeInPackager(packager);
		_profile.getPartyIds().getPartyId().add(partyId);
	}

	/**
	 * Removes the first party id that matches both type and value; when none matches,
	 * ProfileException 34004 is raised with the type as its argument.
	 */
	@Override
	public void deletePartyId(String type, String value)
			throws ProfileException {
		PartyId temp = null;
		Iterator<PartyId> iter = _profile.getPartyIds().getPartyId().iterator();
		while (iter.hasNext()) {
			PartyId candidate = iter.next();
			if (candidate.getType().equals(type) && candidate.getValue().equals(value)) {
				temp = candidate;
				break;
			}
		}
		if (temp != null) {
			_profile.getPartyIds().getPartyId().remove(temp);
		} else {
			throw new ProfileException(34004,
					new String[] { type }, "Party id type does not exist.");
		}
	}

	@Override
	public void deleteAllPartyIds() {
		_profile.getPartyIds().getPartyId().clear();
	}

	/**
	 * Returns the live JAXB list, so changes by the caller alter the profile directly.
	 */
	@Override
	public List<PartyId> getPartyIdList() {
		return _profile.getPartyIds().getPartyId();
	}

	/**
	 * Converts each stored party id into the cp form, decoding the packager list into its EbXml20
	 * and AS4 flags.
	 */
	@Override
	public de.seldadex.xmlpipe.cp.PartyId[] getPartyIds() {

		ArrayList<de.seldadex.xmlpipe.cp.PartyId> result = new ArrayList<de.seldadex.xmlpipe.cp.PartyId>();

		for (PartyId partyId : getPartyIdList()) {
			List<String> packagers = splitPackager(partyId.getIncludeInPackager());
			result.add(new de.seldadex.xmlpipe.cp.PartyId(partyId
					.getValue(), partyId.getType(), packagers
					.contains("EbXml20"), packagers.contains("AS4")));
		}
		return result.toArray(new de.seldadex.xmlpipe.cp.PartyId[result
				.size()]);
	}

	/**
	 * Splits on commas, trims each part and skips blank parts, so " EbXml20 , ,AS4" gives
	 * ["EbXml20", "AS4"]; a null argument throws NullPointerException.
	 */
	private List<String> splitPackager(String packagersAsString) {
		List<String> packagers = new ArrayList<String>();
		for (String packager : packagersAsString.split(",")) {
			if (StringUtils.isNotBlank(packager)) {
				packagers.add(packager.trim());
			}
		}
		return packagers;
	}

	/**
	 * Keeps only party ids whose packager list names the given packaging id exactly, so "AS4"
	 * matches "EbXml20,AS4" but not "as4".
	 */
	@Override
	public de.seldadex.xmlpipe.cp.PartyId[] getPartyIds(String packagingId) {
		ArrayList<de.seldadex.xmlpipe.cp.PartyId> result = new ArrayList<de.seldadex.xmlpipe.cp.PartyId>();
		for (PartyId partyId : getPartyIdList()) {
			List<String> packagers = splitPackager(partyId.getIncludeInPackager());
			if (packagers.contains(packagingId)) {
				result.add(new de.seldadex.xmlpipe.cp.PartyId(partyId
						.getValue(), partyId.getType(), packagers
						.contains("EbXml20"), packagers.contains("AS4")));
			}
		}
		return result.toArray(new de.seldadex.xmlpipe.cp.PartyId[result
				.size()]);
	}

	/**
	 * Values are sorted in natural String order, so "10" comes before "9".
	 */
	@Override
	public String[] getPartyIdValues() {
		de.seldadex.xmlpipe.cp.PartyId[] partyIds = getPartyIds();
		List<String> partyIdValues = new ArrayList<String>();
		for (int j = 0; j < partyIds.length; j++) {
			de.seldadex.xmlpipe.cp.PartyId id = partyIds[j];
			String value = id.getValue();
			partyIdValues.add(value);
		}
		String[] values = partyIdValues.toArray(new String[partyIdValues.size()]);
		Arrays.sort(values); // TODO: Kriterium bestimmen unter welches die IDs ortiert werden
		return values;
	}

	/**
	 * Returns the value of the first party id with the given type, or null when no party id has
	 * that type.
	 */
	@Override
	public String getPartyIdValue(String partyIdType) {
		String partyIdValue = null;
		Iterator<PartyId> it = getPartyIdList().iterator();
		while (it.hasNext()) {
			PartyId partyId = it.next();
			if (partyId.getType().equals(partyIdType)) {
				partyIdValue = partyId.getValue();
				break;
			}
		}
		return partyIdValue;
	}


	/**
	 * The URL is stored before unmarshalling, so it is already replaced even if reading fails.
	 */
	private void readPublicPart(URL publicPart) throws JAXBException {
		this._publicPart = publicPart;
		Unmarshaller u = JC_PUBLIC.createUnmarshaller();
		// Installing a ValidationEventCollector makes the unmarshaller collect validation events
		// and carry on instead of stopping at the first one.
		ValidationEventCollector vce = new ValidationEventCollector();
		u.setEventHandler(vce);

		this._profile = (Partner) u.unmarshal(_publicPart);
	}

	/**
	 * With no private part, a default private tree is created: enabled, remote, auto-update off
	 * and an empty remote file.
	 */
	private void readPrivateFile(URL privatePart) throws JAXBException {
		if (privatePart != null) {
			Unmarshaller u = JC_PRIVATE.createUnmarshaller();
			_privateProfile = (PrivatePartner) u.unmarshal(privatePart);
		} else {
			this._filePrivate = null;
			_privateProfile = _factoryPrivate.createPrivatePartner();
			_privateProfile.setDisabled(Boolean.FALSE);
			_privateProfile.setRemote(Boolean.TRUE);

			_privateProfile.setRegistry(_factoryPrivate.createRegistry());
			_privateProfile.getRegistry().setAutoupdate(Boolean.FALSE);
			_privateProfile.getRegistry().setRemoteFile("");
		}
	}

	/**
	 * Takes the last path segment of the URL, for example "partner1.xml" from a path ending in
	 * "/profiles/partner1.xml".
	 */
	private String getFilename(URL url) {
		return FilenameUtils.getName(url.getPath());
	}

	/**
	 * Only fills a missing default: when no default certificate reference exists and certificates
	 * are present, the first certificate's id becomes the default.
	 */
	private void updateDefaultCertRefId() {
		if (getDefaultCertRefId() == null) {
			List<de.seldadex.xmlpipe.config.partnerprofile.X509Certificate> certs = _profile
					.getCertificates().getX509Certificate();
			if (!certs.isEmpty()) {
				String certId = certs.get(0).getId();
				setDefaultCertRefId(certId);
			}
		}
	}

	/**
	 * Rebuilds every derived structure from the JAXB trees. The certificate cache is emptied, and
	 * the key cache keeps only temp keys younger than the threshold, because certificate keys are
	 * loaded again below. Transport, package and pipeline maps and their option trees are cleared
	 * and filled in document order.
	 */
	private void updateLookupTables() {
		this._allCertificates.clear();
		long thresholdTimestamp = System.currentTimeMillis() - THRESHOLD_OUTDATED_TEMP_KEYS;

		// Example: with thresholdTimestamp 2000, key "temp_$1000" is removed as too old,
		// "temp_$3000" stays, and "c1" is removed because it is not a temp key.
		_privateKeys.entrySet().removeIf(entry -> shouldPrivateKeyBeRemoved(entry.getKey(), thresholdTimestamp));

		List<de.seldadex.xmlpipe.config.partnerprofile.X509Certificate> certs = _profile
				.getCertificates().getX509Certificate();
		Iterator<de.seldadex.xmlpipe.config.partnerprofile.X509Certificate> iter = certs
				.iterator();
		while (iter.hasNext()) {
			de.seldadex.xmlpipe.config.partnerprofile.X509Certificate element = iter
					.next();
			String certId = element.getId();
			addCertficateToCache(certId, element.getValue());
			// Called per certificate, but it only acts while no default exists, so the first
			// certificate becomes the default.
			updateDefaultCertRefId();
		}

		this._allTransportIds.clear();
		this._allTransportUrls.clear();
		this._transportOptionLookup.clear();
		List<Transport> transports = _profile.getTransports().getTransport();
		Iterator<Transport> iter1 = transports.iterator();
		while (iter1.hasNext()) {
			Transport element = iter1.next();
			String idStr = element.getId();
			// On a duplicate transport id the first element is kept and only its options go into
			// the lookup; later duplicates are only warned about.
			if (_allTransportIds.putIfAbsent(idStr, element) != null) {
				_log.warn("duplicate transport id :" + idStr + " in partner "
						  + getLocalId());
			} else {
				List<de.seldadex.xmlpipe.config.partnerprofile.Option> options = element
						.getOption();
				Option allOptions = new Option("id", idStr, null);
				Option[] subOptions = getSubOptions(options, "/" + idStr,
						_transportOptionLookup);
				allOptions.setSubOptions(subOptions);
				_transportOptionLookup.put("/" + idStr, allOptions);
			}

			// Unlike the id map, the URL map uses put, so the last transport with a given URL
			// wins; a transport without a URL throws NullPointerException here.
			if (_allTransportUrls.put(element.getURL()
					.toLowerCase(), element) != null) {
				_log.warn("duplicate transport url :" + element.getURL() + " in partner "
						  + getLocalId());
			}
		}
		this._allPackagingIds.clear();
		this._packagingOptionLookup.clear();
		List<de.seldadex.xmlpipe.config.partnerprofile.Package> packagings = _profile
				.getPackaging().getPackage();
		Iterator<de.seldadex.xmlpipe.config.partnerprofile.Package> iter2 = packagings
				.iterator();
		while (iter2.hasNext()) {
			de.seldadex.xmlpipe.config.partnerprofile.Package element = iter2
					.next();
			String idStr = element.getId();
			// The first package with an id is kept and only its options enter the lookup;
			// duplicates are warned about.
			if (_allPackagingIds.putIfAbsent(idStr, element) != null) {
				_log.warn("duplicate package id :" + idStr + " in partner "
						  + getLocalId());
			} else {
				List<de.seldadex.xmlpipe.config.partnerprofile.Option> options = element
						.getOption();
				Option allOptions = new Option("id", idStr, null);
				allOptions.setSubOptions(getSubOptions(options, "/" + idStr,
						_packagingOptionLookup));
				_packagingOptionLookup.put("/" + idStr, allOptions);
			}
		}
		this._allPipelineIds.clear();
		this._pipelineOptionLookup.clear();
		List<Pipeline> pipelines = _profile.getProcessingPipelines().getPipeline();
		Iterator<Pipeline> iter3 = pipelines.iterator();
		while (iter3.hasNext()) {
			Pipeline element = iter3.next();
			String pipelineId = element.getId();
			// The first pipeline with an id is kept; its option tree is registered under "/" plus
			// the id.
			if (this._allPipelineIds.putIfAbsent(pipelineId, element) != null) {
				_log.warn("duplicate pipeline id :" + pipelineId + " in partner "
						  + getLocalId());
			} else {
				List<de.seldadex.xmlpipe.config.partnerprofile.Option> options = element
						.getOption();
				Option allOptions = new Option("id", pipelineId, null);
				allOptions.setSubOptions(getSubOptions(options, "/" + pipelineId,
						_pipelineOptionLookup));
				_pipelineOptionLookup.put("/" + pipelineId, allOptions);
			}
		}
	}

	/**
	 * Parses the stored certificate bytes and caches the result; for a local partner it also loads
	 * the matching private key using the password stored under the alias local id plus "_" plus
	 * serial number. A missing password is logged and leaves the certificate without a key; any
	 * exception is logged, so a certificate that cannot be parsed is simply absent from the cache
	 * and getX509Certificate then reports its id as unknown.
	 */
	private void addCertficateToCache(String certId, byte[] rawCertifiate) {
		try {
			X509Certificate x509Certificate = _certificateUtility.getX509Certificate(rawCertifiate);
			_allCertificates.put(certId, x509Certificate);
			if (isLocal()) {
				final String certAlias = buildAliasForPartnerCertificate(x509Certificate);
				final String password = getPrivateKeyPassword(certAlias);
				if (StringUtils.isNotBlank(password)) {
					PrivateKey privateKey = loadPrivateKey(x509Certificate, password);
					if (privateKey != null) {
						_privateKeys.put(certId, privateKey);
					}
				} else {
					_log.error("Could not get password for the alias '" + certAlias + "' for partner '" + getLocalId() + "'.");
				}
			}
		} catch (Exception e) {
			_log.error("Could not cache certificate with the id '" + certId + "' for partner '" + getLocalId() + "': " + e.toString());
		}
	}

	/**
	 * Drops the parsed certificate and its private key from the in-memory caches; the JAXB element
	 * is removed by the caller.
	 */
	private void removeCertficateFromCache(String certId) {
		this._allCertificates.remove(certId);
		this._privateKeys.remove(certId);
	}

	@Override
	public List<DocumentType> getDocumentTypes() {
		if (_documentTypes == null)
			loadDocumentTypes();
		return _documentTypes;
	}

	/**
	 * Builds document types from the stored payload documents; a document whose schema location
	 * maps to no set holding a schema of its type and version is left out. The first set that
	 * holds such a schema is passed to the resolver as the document's set.
	 */
	private void loadDocumentTypes() {
		ArrayList<DocumentType> result = new ArrayList<DocumentType>();
		List<Document> docs = _profile.getPayloadDocuments().getDocument();
		Iterator<Document> iter = docs.iterator();
		while (iter.hasNext()) {
			Document element = iter.next();

			// lookup schema set
			//
			boolean schemaFound = false;
			String schemaSetNameForTemp = null;
			List<String> schemaSetNames = _schemataConfig
					.getSchemaSetNames(new String[] { element.getSchemaLocation() });
			for (String schemaSetName : schemaSetNames) {
				// lookup schema from set
				//
				SchemaData schemaData = _schemataConfig
						.getSchemaBySetTypeVersion(schemaSetName, element.getType(),
								element.getVersion());
				if (schemaData != null) {
					schemaSetNameForTemp = schemaSetName;
					schemaFound = true;
					break;
				}
			}
			if (schemaFound) {
				DocumentType temp = _documentTypeResolver.resolveDocument(element
						.getType(), element.getVersion(), element.getNameSpace(),
						element.getSchemaLocation(), schemaSetNameForTemp);

				result.add(temp);
			}
		}
		_documentTypes = result;
	}

	/**
	 * Rewrites the payload document elements from the given list, in its order, writing the
	 * namespace only when it is non-null. The cached document type list is then refilled in place
	 * rather than replaced, and the schema set grouping is recomputed to match.
	 */
	@Override
	public void setDocumentTypes(List<DocumentType> allDocTypes) {
		List<Document> docs = _profile.getPayloadDocuments().getDocument();
		docs.clear();
		for (int i = 0; i < allDocTypes.size(); i++) {
			DocumentType tempDocType = allDocTypes.get(i);

			Document doc = _factoryPublic.createDocument();
			doc.setType(tempDocType.getType());
			doc.setVersion(tempDocType.getVersion());
			doc.setSchemaLocation(tempDocType.getSchemalocation());

			if (tempDocType.getNamespace() != null) {
				doc.setNameSpace(tempDocType.getNamespace());
			}

			docs.add(doc);
		}
		if (_documentTypes == null) {
			_documentTypes = new ArrayList<DocumentType>();
		}
		_documentTypes.clear();
		_documentTypes.addAll(allDocTypes);
		determineSchemaSets();
	}

	/**
	 * Stamps the registry with the current time before saving, except for remote auto-updated
	 * profiles; isUpdateForbidden already implies remote, so the condition reduces to it. The
	 * flags are passed through to the agreement update that runs after the write.
	 */
	@Override
	public void save(boolean transport, boolean processing, boolean packaging, boolean partyIds, boolean schemaSet)
			throws ProfileStoreAccessException {
		if (!isRemote() || !isUpdateForbidden()) {
			this.setLastModified(System.currentTimeMillis());
		}

		saveWithoutTimeStampModify(transport, processing, packaging, partyIds, schemaSet);
	}

	/**
	 * The only save path that stamps the compatibility version, which makes isMigrated true
	 * afterwards.
	 */
	@Override
	public void save() throws ProfileStoreAccessException {
		this.setCompatibilityVersion();
		save(true, true, true, true, true);
	}

	/**
	 * Sets the public file's timestamp, usually to the registry time, so isDirty reports clean; a
	 * non-file location is logged and ignored.
	 */
	@Override
	public void setPublicFileTimestamp(long time) {
		try {
			toFile(this._publicPart).setLastModified(time);
		} catch (ProfileException e) {
			_log.warn("Could not set timestamp for "
					  + _publicPart.toExternalForm());
		}
	}

	/**
	 * A profile counts as dirty when the registry timestamp differs from the public file's
	 * modification time; an inaccessible file and remote auto-updated profiles both report false.
	 */
	@Override
	public boolean isDirty() {
		if (!isUpdateForbidden()) {
			try {
				return getLastModified() != (toFile(this._publicPart))
						.lastModified();
			} catch (ProfileException e) {
				return false;
			}
		} else {
			return false; // no local change is relevant or to be saved when
			// profile is remote and autoupdate
		}
	}

	/**
	 * Only "file" URLs (any case) whose path has no ".jar" anywhere in it, in any case, become a
	 * File; anything else raises ProfileException -1, as does a URL that cannot be converted to a
	 * URI.
	 */
	private File toFile(URL url) throws ProfileException {
		if ("file".equalsIgnoreCase(url.getProtocol())
			&& !url.getPath().toLowerCase().contains(".jar")) {
			try {
				return new File(url.toURI());
			} catch (URISyntaxException e) {
				throw new ProfileException(-1,
						"Could not access public part.", e);
			}
		} else {
			throw new ProfileException(-1,
					"Could not access public part. Public part is not a file.");
		}
	}

	@Override
	public void saveWithoutTimeStampModify()
			throws ProfileStoreAccessException {
		saveWithoutTimeStampModify(true, true, true, true, true);
	}

	/**
	 * Writes both parts without touching the registry timestamp; a null public part location
	 * raises 22004 before anything is written.
	 */
	@Override
	public void saveWithoutTimeStampModify(boolean transport, boolean processing, boolean packaging, boolean partyIds, boolean schemaSet)
			throws ProfileStoreAccessException {
		if (_publicPart == null) {
			throw new ProfileStoreAccessException(
					22004,
					"No write destination defined");
		}
		// Local partners always carry the running product's vendor, name and version; remote
		// partners keep what their own profile declares.
		if (!isRemote()) {
			if (!getMessengerProductName().equals(Constants.getXP_NAME())) {
				this.setMessengerProductName(Constants.getXP_NAME());
			}
			if (!getMessengerProductVersion().equals(Constants.getXP_VERSION())) {
				this.setMessengerProductVersion(Constants.getXP_VERSION());
			}
			if (!getMessengerVendorName().equals(Constants.getXP_VENDOR())) {
				this.setMessengerVendorName(Constants.getXP_VENDOR());
			}
		}

		try {
			this.saveToFile(this._publicPart);
		} catch (ProfileException e) {
			_log.warn("Could not save public part: "
					  + _publicPart.toExternalForm() + ". " + e.toString());
		}
		// Rebuilt after the write so caches match what was just saved; the registry mapping,
		// last-change record and dependent agreements are updated in that order.
		updateLookupTables();

		_profiles.rebuildProfileMapping();

		try {
			_profiles.updateLastChange(this);
		} catch (Exception e) {
			_log.warn("could not update timestamp in profile " + getLocalId());
		}

		// The five flags tell the agreement update which areas changed; each save passes them
		// through unchanged.
		this._agreementUpdateUtility.updateAllAgreementsFor(this, transport, processing, packaging, partyIds, schemaSet);
	}

	/**
	 * Copies the option trees from the lookup back into each package element, replacing its old
	 * options; every package is expected to have a root entry, which the lookup rebuild creates
	 * for each id.
	 */
	private void updatePackagingElement() {
		List<de.seldadex.xmlpipe.config.partnerprofile.Package> packages = _profile
				.getPackaging().getPackage();
		Iterator<de.seldadex.xmlpipe.config.partnerprofile.Package> iter = packages
				.iterator();
		while (iter.hasNext()) {
			de.seldadex.xmlpipe.config.partnerprofile.Package element = iter
					.next();

			List<de.seldadex.xmlpipe.config.partnerprofile.Option> optionElements = element
					.getOption();
			optionElements.clear();
			Option options = _packagingOptionLookup.get("/" + element.getId());
			List<de.seldadex.xmlpipe.config.partnerprofile.Option> sub = createSubOptions(options
					.getSubOptions());
			optionElements.addAll(sub);
		}
		_packagingDirty = false;
	}

	/**
	 * Replaces each pipeline element's options with the tree held in the lookup under "/" plus its
	 * id.
	 */
	private void updatePipelineElement() {
		List<Pipeline> pipelines = _profile.getProcessingPipelines().getPipeline();
		Iterator<Pipeline> iter = pipelines.iterator();
		while (iter.hasNext()) {
			Pipeline element = iter.next();

			List<de.seldadex.xmlpipe.config.partnerprofile.Option> optionElements = element
					.getOption();
			optionElements.clear();
			Option options = _pipelineOptionLookup.get("/" + element.getId());
			List<de.seldadex.xmlpipe.config.partnerprofile.Option> sub = createSubOptions(options
					.getSubOptions());
			optionElements.addAll(sub);
		}
		_pipelineDirty = false;
	}

	/**
	 * Same as the package version, but a transport may have no root entry because createTransport
	 * adds transports without one; such a transport is written with no options.
	 */
	private void updateTransportElement() {
		List<Transport> transports = _profile.getTransports().getTransport();
		Iterator<Transport> iter = transports.iterator();
		while (iter.hasNext()) {
			Transport element = iter.next();

			List<de.seldadex.xmlpipe.config.partnerprofile.Option> optionElements = element
					.getOption();
			optionElements.clear();
			Option options = _transportOptionLookup.get("/" + element.getId());

			if (options != null) {
				List<de.seldadex.xmlpipe.config.partnerprofile.Option> sub = createSubOptions(options
						.getSubOptions());
				optionElements.addAll(sub);
			}
		}
		_transportDirty = false;
	}

	/**
	 * Recursively turns lookup options into JAXB option elements, children first, keeping name,
	 * type and value; an empty array gives an empty list.
	 */
	private List<de.seldadex.xmlpipe.config.partnerprofile.Option> createSubOptions(
			Option[] options) {
		ArrayList<de.seldadex.xmlpipe.config.partnerprofile.Option> result = new ArrayList<de.seldadex.xmlpipe.config.partnerprofile.Option>();
		for (int i = 0; i < options.length; i++) {
			Option[] subOptions = options[i].getSubOptions();
			List<de.seldadex.xmlpipe.config.partnerprofile.Option> optionElements = createSubOptions(subOptions);
			de.seldadex.xmlpipe.config.partnerprofile.Option optionType = _factoryPublic
					.createOption();
			optionType.setName(options[i].getName());
			optionType.setType(options[i].getType());
			optionType.setValue(options[i].getValue());
			optionType.getOption().addAll(optionElements);
			result.add(optionType);
		}
		return result;
	}

	/**
	 * Sets the public location, flushes dirty option trees into the JAXB elements, writes the
	 * public part as formatted UTF-8 and then writes the private part. JAXB failures become 22005
	 * and a missing destination 22004; a stream close error or a non-file location is only logged.
	 */
	@Override
	public void saveToFile(URL url) throws ProfileStoreAccessException {
		_publicPart = url;
		// The lookup trees are where option edits live, so without this step those edits would not
		// reach the file.
		if (_transportDirty) {
			updateTransportElement();
		}
		if (_packagingDirty) {
			updatePackagingElement();
		}
		if (_pipelineDirty) {
			updatePipelineElement();
		}

		try (BufferedOutputStream bos = new BufferedOutputStream(
				Files.newOutputStream(toFile(_publicPart).toPath()))) {
			Marshaller m = JC_PUBLIC.createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			m.marshal(_profile, bos);
		} catch (JAXBException je) {
			throw new ProfileStoreAccessException(
					22005,
					"Could not save profile: " + this.getLocalId(), je);
		} catch (FileNotFoundException fnfe) {
			throw new ProfileStoreAccessException(
					22004,
					"Destination file not found.", fnfe);
		} catch (MalformedURLException e) {
			// ok - nothing to do
		} catch (IOException e1) {
			_log.warn("error on closing stream:" + e1);
		} catch (ProfileException e) {
			_log.warn("could not update public part of profile:" + e);
		}

		// The private part is written even when writing the public part only produced a warning.
		try {
			savePrivateFile();
		} catch (FileNotFoundException e) {
			throw new ProfileStoreAccessException(
					22004,
					"Destination file not found.", e);
		} catch (JAXBException e) {
			throw new ProfileStoreAccessException(
					22005,
					"Could not save profile: " + this.getLocalId(), e);
		}
		// Asks the registry to reload this partner once both files are written.
		_profiles.sendReloadProfileRequest(getLocalId());
	}

	/**
	 * Writes the private tree into "partnerprofiles/private" below the config folder, creating the
	 * folder when needed, with the same file name as the public part, so "partner1.xml" pairs with
	 * "private/partner1.xml". The stream is closed quietly in finally even if marshalling fails.
	 */
	private void savePrivateFile() throws JAXBException, FileNotFoundException {
		File privateFolder = new File(_serverConfig.getConfigFolder(),
				"partnerprofiles/private/");
		if (!privateFolder.exists()) {
			privateFolder.mkdirs();
		}
		Marshaller m = JC_PRIVATE.createMarshaller();
		m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		BufferedOutputStream bos = null;
		try {
			this._filePrivate = new File(privateFolder, getFilename(_publicPart));
			bos = new BufferedOutputStream(new FileOutputStream(_filePrivate));
			m.marshal(_privateProfile, bos);
		} finally {
			IOUtil.closeStreamQuietly(bos);
		}

	}

	/**
	 * Unregisters a remote partner from maintenance while holding the manager's lock, then deletes
	 * the public file and, if one was written or is known, the private file; a public part that is
	 * not a local file is logged and left alone.
	 */
	@Override
	public void delete() {
		if (isRemote()) {
			synchronized (_remoteMaintenanceManager) {
				this._remoteMaintenanceManager.removePartner(this);
			}
		}
		if (_publicPart != null) {
			try {
				toFile(_publicPart).delete();
			} catch (ProfileException e) {
				_log.warn("Could not delte public part "
						  + _publicPart.toExternalForm());
			}
		}
		if (this._filePrivate != null && _filePrivate.exists()) {
			_filePrivate.delete();
		}
	}

	/**
	 * Ids come from the JAXB list in document order, not from the cache, so certificates that
	 * failed to parse are still listed.
	 */
	@Override
	public String[] getCertificateIds() {
		List<de.seldadex.xmlpipe.config.partnerprofile.X509Certificate> partnerCertificates = this._profile
				.getCertificates().getX509Certificate();
		String[] result = new String[partnerCertificates.size()];
		int i = 0;
		for (de.seldadex.xmlpipe.config.partnerprofile.X509Certificate certificate : partnerCertificates) {
			result[i++] = certificate.getId();
		}
		return result;
	}

	/**
	 * Adds only the JAXB element and possibly the default reference; callers put the parsed
	 * certificate into the cache themselves.
	 */
	private void addX509Certificate(String certId, byte[] rawData) {
		de.seldadex.xmlpipe.config.partnerprofile.X509Certificate cert = _factoryPublic
				.createX509Certificate();
		cert.setId(certId);
		cert.setValue(rawData);
		this._profile.getCertificates().getX509Certificate().add(cert);

		updateDefaultCertRefId();
	}

	/**
	 * Passing null clears the default and then falls back to the first certificate, so the default
	 * becomes empty only when no certificates are left.
	 */
	@Override
	public void setDefaultCertRefId(String certRefId) {
		if (certRefId == null) {
			_profile.getCertificates().setDefaultCertificate(null);
			updateDefaultCertRefId();
		} else {
			DefaultCertificate defaultCertificate = _profile.getCertificates()
					.getDefaultCertificate();
			if (defaultCertificate == null) {
				defaultCertificate = _factoryPublic.createDefaultCertificate();
				_profile.getCertificates()
						.setDefaultCertificate(defaultCertificate);
			}
			defaultCertificate.setRefId(certRefId);
		}
	}

	@Override
	public String getDefaultCertRefId() {
		DefaultCertificate defaultCertificate = _profile.getCertificates()
				.getDefaultCertificate();
		if (defaultCertificate != null) {
			return defaultCertificate.getRefId();
		} else {
			return null;
		}
	}

	/**
	 * Reads from the cache, so an id whose certificate could not be parsed raises
	 * CertificateIdNotFoundException just like an unknown id.
	 */
	@Override
	public X509Certificate getX509Certificate(String certId)
			throws CertificateIdNotFoundException {
		X509Certificate result = this._allCertificates.get(certId);
		if (result == null) {
			throw new CertificateIdNotFoundException(-1,
					"No certificate found for the certificate Id '" + certId + "' in the profile '" + getLocalId() + "'.");
		}
		return result;
	}

	/**
	 * Linear search by equals over the cache in key order, where "c10" sorts before "c2"; null
	 * means the certificate is not in this profile.
	 */
	@Override
	public String getCertificateId(X509Certificate certificate) {
		for(Map.Entry<String, X509Certificate> entry : _allCertificates.entrySet()) {
			if(certificate.equals(entry.getValue())) {
				return entry.getKey();
			}
		}
		return null;
	}

	/**
	 * Removes the certificate element, its cached certificate and key, and every pipeline and
	 * package reference to it; if it was the default, the first remaining certificate becomes the
	 * default. An unknown id changes nothing in the JAXB list, but both dirty flags are still set.
	 */
	@Override
	public void deleteCertificate(String certId) {
		List<de.seldadex.xmlpipe.config.partnerprofile.X509Certificate> certs = this._profile
				.getCertificates().getX509Certificate();
		de.seldadex.xmlpipe.config.partnerprofile.X509Certificate cert = (de.seldadex.xmlpipe.config.partnerprofile.X509Certificate) CollectionUtils
				.find(certs, new X509CertificatePredicate(certId));
		certs.remove(cert);
		removeCertficateFromCache(certId);
		if (certId.equals(getDefaultCertRefId())) {
			setDefaultCertRefId(null);
		}
		removePipelineCetificate(certId);
		removePackagingCetificate(certId);
	}

	/**
	 * For a local partner the stored private key and its password, found by the certificate's
	 * alias, are removed before the certificate; an uncached id raises
	 * CertificateIdNotFoundException and nothing is deleted.
	 */
	@Override
	public void deletePartnerCertificate(String certRefId)
			throws CertificateIdNotFoundException {
		final X509Certificate cert = getX509Certificate(certRefId);
		if (isLocal()) {
			deletePrivateKey(cert);
		}
		deleteCertificate(certRefId);
	}

	/**
	 * Null clears the package's certificate; any other id must be among the profile's certificate
	 * ids or CertificateIdNotFoundException is raised.
	 */
	@Override
	public void setPackagingCertificate(String packagingId, String certId)
			throws PackageIdNotFoundException, CertificateIdNotFoundException {
		de.seldadex.xmlpipe.config.partnerprofile.Package jaxbPackage = findPackage(packagingId);
		if (certId == null) {
			jaxbPackage.setCertificate(null);
		} else {
			String[] certIds = getCertificateIds();
			if (!ArrayUtils.contains(certIds, certId)) {
				throw new CertificateIdNotFoundException(-1,
						"Certificate Id '" + certId + "' not found.");
			}
			Certificate certType = _factoryPublic.createCertificate();
			certType.setRefId(certId);

			jaxbPackage.setCertificate(certType);
		}
		_packagingDirty = true;
	}

	/**
	 * Clears the reference on each package that points to the certificate, so no package refers to
	 * a removed id.
	 */
	private void removePackagingCetificate(String certId) {
		List<de.seldadex.xmlpipe.config.partnerprofile.Package> packagings = _profile
				.getPackaging().getPackage();
		for (de.seldadex.xmlpipe.config.partnerprofile.Package packaging : packagings) {
			final Certificate certificate = packaging.getCertificate();
			if ((certificate != null)
				&& certId.equals(certificate.getRefId())) {
				packaging.setCertificate(null);
			}
		}
		_packagingDirty = true;
	}

	/**
	 * Clears the reference on each pipeline that points to the certificate.
	 */
	private void removePipelineCetificate(String certId) {
		List<Pipeline> pipelines = _profile.getProcessingPipelines().getPipeline();
		for (Pipeline pipeline : pipelines) {
			final Certificate certificate = pipeline.getCertificate();
			if ((certificate != null)
				&& certId.equals(certificate.getRefId())) {
				pipeline.setCertificate(null);
			}
		}
		_pipelineDirty = true;
	}

	/**
	 * Looks the package up in the id map; null means the package has no certificate reference.
	 */
	@Override
	public String getPackagingCertificateId(String packagingId)
			throws PackageIdNotFoundException {
		if (!hasPackagingId(packagingId)) {
			throw new PackageIdNotFoundException(-1, "Package Id '"
					+ packagingId + "' not found.");
		}
		de.seldadex.xmlpipe.config.partnerprofile.Package jaxbPackage = _allPackagingIds.get(packagingId);
		Certificate certificate = jaxbPackage.getCertificate();
		if (certificate != null) {
			return certificate.getRefId();
		} else {
			return null;
		}
	}

	/**
	 * Combines the cached certificate, its chain from the keystore, the cached private key and the
	 * password stored under the certificate's alias. An unknown id raises
	 * CertificateIdNotFoundException; a certificate without a loaded key raises ProfileException
	 * -1.
	 */
	@Override
	public SignCertInfo getPrivateKey(String certId)
			throws ProfileException, CertificateException {
		X509Certificate clientCertificate = getX509Certificate(certId);
		X509Certificate[] certificateChain = this._keystoreBean.getKeystore()
				.getCertificateChain(clientCertificate);
		PrivateKey privateKey = _privateKeys.get(certId);
		if (privateKey == null) {
			throw new ProfileException(-1,
					"No private key found for the certificate Id '" + certId + "' in the profile '" + getLocalId() + "'.");
		}
		return new SignCertInfo(getPrivateKeyPassword(buildAliasForPartnerCertificate(clientCertificate)), privateKey,
				certificateChain);
	}

	/**
	 * Returns a new HashSet, so callers may change it without touching the cache.
	 */
	@Override
	public Set<X509Certificate> getAllCertificates() {
		Set<X509Certificate> validCertificates = new HashSet<X509Certificate>();
		for (X509Certificate x509Certificate : this._allCertificates.values()) {
			validCertificates.add(x509Certificate);
		}
		return validCertificates;
	}

	/**
	 * checkValidity is tested against the current time; any exception, expired or not yet valid,
	 * excludes the certificate.
	 */
	@Override
	public Set<X509Certificate> getAllValidCertificates() {
		Set<X509Certificate> validCertificates = new HashSet<X509Certificate>();
		for (X509Certificate x509Certificate : getAllCertificates()) {
			try {
				x509Certificate.checkValidity();
				validCertificates.add(x509Certificate);
			} catch (Exception e) {
			}
		}
		return validCertificates;
	}

	/**
	 * Builds signing info for every cached certificate that has a loaded private key; chain
	 * failures and missing keys are logged as warnings and skipped. Unlike getPrivateKey, the
	 * password is left null.
	 */
	@Override
	public List<SignCertInfo> getAllKeys() {
		List<SignCertInfo> validKeys = new ArrayList<SignCertInfo>();
		for (String certId : _allCertificates.keySet()) {
			X509Certificate x509Certificate = _allCertificates.get(certId);
			try {
				X509Certificate[] certificateChain = this._keystoreBean.getKeystore()
						.getCertificateChain(x509Certificate);
				PrivateKey privateKey = _privateKeys.get(certId);
				if (privateKey == null) {
					throw new ProfileException(-1,
							"No private key found for the certificate Id '" + certId + "' in the profile '" + getLocalId() + "'.");
				}
				validKeys.add(new SignCertInfo(null, privateKey, certificateChain));
			} catch (CertificateException e) {
				_log
						.warn("Error occurs while getting all valid keys. Could not build certificate chain: "
							  + e.toString());
				continue;
			} catch (ProfileException e) {
				_log
						.warn("Error occurs while getting all valid keys. "
							  + e.getMessage());
				continue;
			}
		}
		return validKeys;
	}

	@Override
	public List<SignCertInfo> getAllValidKeys() {
		List<SignCertInfo> validKeys = new ArrayList<SignCertInfo>();
		for (SignCertInfo signCertInfo : getAllKeys()) {
			// Takes the first chain element as the certificate to check, which assumes the
			// keystore returned a non-empty chain.
			X509Certificate x509Certificate = signCertInfo.getCertificateChain()[0];
			try {
				x509Certificate.checkValidity();
				validKeys.add(signCertInfo);
			} catch (CertificateExpiredException e) {
				continue;
			} catch (CertificateNotYetValidException e) {
				continue;
			}
		}
		return validKeys;
	}

	/**
	 * Pairs each cached certificate with its id; the order is whatever ProfileCertificate's
	 * compareTo defines.
	 */
	@Override
	public SortedSet<ProfileCertificate> getAllPipelineProfileCerts() {
		SortedSet<ProfileCertificate> profileCerts = new TreeSet<>();
		for (String certRefId : this._allCertificates.keySet()) {
			X509Certificate certificate = this._allCertificates.get(certRefId);
			profileCerts.add(new ProfileCertificate(certRefId, certificate));
		}
		return profileCerts;
	}

	/**
	 * A null alias selects the entry stored without an alias.
	 */
	@Override
	public String getPrivateKeyPassword() {
		return getPrivateKeyPassword(null);
	}

	/**
	 * Walks the stored entries in order: one with no or blank alias matches only when the
	 * requested alias is also null or blank, otherwise the alias must be equal. Example: entries
	 * [no alias, "P1_255"] requested with "P1_255" skip the first and return the second. A
	 * decryption failure is logged and null is returned.
	 */
	@Override
	public String getPrivateKeyPassword(String alias) {
		String pw = null;
		byte[] pwBytes = null;
		List<PrivateKeyPassword> pwds = _privateProfile.getPrivateKeyPassword();
		for (PrivateKeyPassword password : pwds) {
			String tempAlias = password.getAlias();
			if (tempAlias == null || tempAlias.trim().equals("")) {
				if (alias != null && !alias.trim().equals("")) {
					continue;
				}
				pwBytes = password.getValue();
				break;
			} else if (tempAlias.equals(alias)) {
				pwBytes = password.getValue();
				break;
			}
		}
		if (pwBytes != null) {
			try {
				pw = this._passwordCrypt.decryptPassword(pwBytes);
			} catch (Exception e) {
				_log.error("could not decrypt password:" + e);
			}
		}

		return pw;
	}

	@Override
	public void setPrivateKeyPassword(String password)
			throws GeneralSecurityException {
		setPrivateKeyPassword(null, password);
	}

	/**
	 * Encrypts first, so an encryption failure leaves the list untouched. The first entry matching
	 * by the same rules as getPrivateKeyPassword gets the new value; with no match a new entry is
	 * appended, with the alias only when it is non-blank.
	 */
	@Override
	public void setPrivateKeyPassword(String alias, String password) throws GeneralSecurityException {
		boolean aliasEmpty = false;
		if (alias == null || alias.trim().equals("")) {
			aliasEmpty = true;
		}
		byte[] cryptedPassword = this._passwordCrypt.encryptPassword(password);
		PrivateKeyPassword pkPwd = null;

		List<PrivateKeyPassword> pwds = this._privateProfile.getPrivateKeyPassword();
		for (PrivateKeyPassword pwd : pwds) {
			String tempAlias = pwd.getAlias();
			if (tempAlias == null || tempAlias.trim().equals("")) {
				if (!aliasEmpty) {
					continue;
				}
				pkPwd = pwd;
				break;
			} else if (tempAlias.equals(alias)) {
				pkPwd = pwd;
				break;
			}
		}
		if (pkPwd != null) {
			pkPwd.setValue(cryptedPassword);
		} else {
			PrivateKeyPassword newPkPwd = _factoryPrivate
					.createPrivateKeyPassword();
			newPkPwd.setValue(cryptedPassword);
			if (!aliasEmpty) {
				newPkPwd.setAlias(alias);
			}
			pwds.add(newPkPwd);
		}
	}

	/**
	 * Removes the stored key whose alias is built from the certificate, then the password entry
	 * with that alias; a missing key makes the list removal a no-op.
	 */
	@Override
	public void deletePrivateKey(X509Certificate certificate) {
		String alias = buildAliasForPartnerCertificate(certificate);
		final de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey privateKey = (de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey) CollectionUtils
				.find(this._privateProfile.getPrivateKey(), new PrivateKeyPredicate(alias));
		this._privateProfile.getPrivateKey().remove(privateKey);
		deletePrivateKeyPassword(alias);
	}

	/**
	 * Same matching rules as setPrivateKeyPassword; only the first matching entry is removed, and
	 * no match changes nothing.
	 */
	private void deletePrivateKeyPassword(String alias) {
		boolean aliasEmpty = false;
		if (alias == null || alias.trim().equals("")) {
			aliasEmpty = true;
		}
		PrivateKeyPassword pkPwd = null;

		List<PrivateKeyPassword> pwds = this._privateProfile.getPrivateKeyPassword();
		for (PrivateKeyPassword pwd : pwds) {
			String tempAlias = pwd.getAlias();
			if (tempAlias == null || tempAlias.trim().equals("")) {
				if (!aliasEmpty) {
					continue;
				}
				pkPwd = pwd;
				break;
			} else if (tempAlias.equals(alias)) {
				pkPwd = pwd;
				break;
			}
		}
		if (pkPwd != null) {
			pwds.remove(pkPwd);
		}
	}

	// ----------------------------------------------------------------------------------------
	// TRANSPORT
	// ----------------------------------------------------------------------------------------

	@Override
	public List<Transport> getTransportList() {
		// Returns the live JAXB list; transports added to it directly reach the id and URL maps
		// only after the next lookup rebuild.
		return _profile.getTransports().getTransport();
	}

	@Override
	public Transport getTransport(String transportId) {
		return _allTransportIds.get(transportId);
	}

	/**
	 * Ids come out in sorted order because the id map is a TreeMap.
	 */
	@Override
	public String[] getTransportIds() {
		return _allTransportIds.keySet().toArray(
				new String[_allTransportIds.keySet().size()]);
	}

	/**
	 * Returns the first preferred transport in id order, or null when none is flagged.
	 */
	@Override
	public String getPreferredTransportId() {
		String preferredId = null;
		Collection<Transport> transports = _allTransportIds.values();
		Iterator<Transport> iter = transports.iterator();
		while (iter.hasNext()) {
			Transport transportType = iter.next();
			if (transportType.isPreferred()) {
				preferredId = transportType.getId();
				break;
			}
		}
		return preferredId;
	}

	// ----------------------------------------------------------------------------------------
	// FALLBACK
	// ----------------------------------------------------------------------------------------
	@Override
	public String getFallbackTransportId() {
		// Returns the first transport flagged as fallback in id order, or null.
		String fallbackId = null;
		Collection<Transport> transports = _allTransportIds.values();
		Iterator<Transport> iter = transports.iterator();
		while (iter.hasNext()) {
			Transport transportType = iter.next();
			if (transportType.isFallback()) {
				fallbackId = transportType.getId();
				break;
			}
		}
		return fallbackId;
	}

	/**
	 * Flags only the matching id as preferred and clears the flag on every other transport; an
	 * unknown id or null clears all of them.
	 */
	@Override
	public void setPreferredTransportId(String preferredTransportId) {
		Collection<Transport> transports = _allTransportIds.values();
		Iterator<Transport> iter = transports.iterator();
		while (iter.hasNext()) {
			Transport transportType = iter.next();
			String tempTransportId = transportType.getId();
			if (tempTransportId.equals(preferredTransportId)) {
				transportType.setPreferred(Boolean.TRUE);
			} else {
				transportType.setPreferred(Boolean.FALSE);
			}
		}
	}

	/**
	 * The named transport becomes fallback only if it is not also preferred, so one transport
	 * never has both roles; all other transports lose the fallback flag.
	 */
	@Override
	public void setFallbackTransportId(String fallbackTransportId) {
		Collection<Transport> transports = _allTransportIds.values();
		Iterator<Transport> iter = transports.iterator();
		while (iter.hasNext()) {
			Transport transportType = iter.next();
			String tempTransportId = transportType.getId();
			if (tempTransportId.equals(fallbackTransportId)) {
				transportType.setFallback(!transportType.isPreferred());
			} else {
				transportType.setFallback(Boolean.FALSE);
			}
		}
	}

	/**
	 * Deletes the certificate the transport refers to, along with its pipeline and package
	 * references, and then clears the reference; the dirty flag is set even when the id is
	 * unknown.
	 */
	@Override
	public void deleteTranspotCert(String transportId) {
		Transport transport = getTransport(transportId);
		if (transport != null) {
			Certificate certType = transport.getCertificate();
			if (certType != null) {
				this.deleteCertificate(certType.getRefId());
				transport.setCertificate(null);
			}
		}
		_transportDirty = true;
	}

	/**
	 * Certificates referenced by transports are deleted first, then the list and the id map are
	 * emptied; the URL map and transport option lookup are rebuilt on the next lookup refresh.
	 */
	@Override
	public void deleteAllTransports() {
		List<Transport> transports = getTransportList();
		for (Transport transport : transports) {
			this.deleteTranspotCert(transport.getId());
		}
		transports.clear();
		_allTransportIds.clear();
	}

	@Override
	public String getTransportUrl(String id)
			throws TransportIdNotFoundException {
		Transport transport = findTransport(id);
		return transport.getURL();
	}

	@Override
	public String getTransportId(String url) {
		Transport trans = _allTransportUrls.get(url.toLowerCase());
		return trans == null ? null : trans.getId();
	}

	/**
	 * An unknown id creates a new transport first; the URL map sees the new URL only after the
	 * next lookup rebuild.
	 */
	@Override
	public void setTransportUrl(String id, String url) {
		Transport transport = findOrCreateTransport(id);
		transport.setURL(url);

	}

	/**
	 * Registers the transport in the JAXB list and the id map at once, but gives it no option
	 * root, which updateTransportElement tolerates.
	 */
	private Transport createTransport(String id) {
		Transport newTransport = _factoryPublic.createTransport();
		newTransport.setId(id);
		this._profile.getTransports().getTransport().add(newTransport);
		this._allTransportIds.put(id, newTransport);
		return newTransport;
	}

	// ----------------------------------------------------------------------------------------
	// TRANSPORT - CERTIFICATE
	// ----------------------------------------------------------------------------------------

	@Override
	public String getTransportCertificateId(String transportId)
			throws TransportIdNotFoundException {
		// A null id returns null here, while findTransport would raise
		// TransportIdNotFoundException for it.
		if (transportId == null) {
			return null;
		}
		Transport transport = findTransport(transportId);
		Certificate certType = transport.getCertificate();
		if (certType != null) {
			return certType.getRefId();
		} else {
			return null;
		}
	}

	/**
	 * Reuses an existing certificate element when there is one and creates the transport when the
	 * id is unknown; the ref id is not checked against the profile's certificates.
	 */
	@Override
	public void setTransportCertificateId(String id, String refId) {
		Transport transport = findOrCreateTransport(id);
		Certificate certType = transport.getCertificate();
		if (certType == null) {
			certType = _factoryPublic.createCertificate();
		}
		certType.setRefId(refId);
		transport.setCertificate(certType);
	}

	/**
	 * Turns the not-found exception into creation, so setters never fail on an unknown id.
	 */
	private Transport findOrCreateTransport(String id) {
		Transport transport = null;
		try {
			transport = findTransport(id);
		} catch (TransportIdNotFoundException e) {
			transport = createTransport(id);
		}
		return transport;
	}

	/**
	 * Null and unknown ids both raise TransportIdNotFoundException.
	 */
	private Transport findTransport(String id)
			throws TransportIdNotFoundException {
		if (id == null) {
			throw new TransportIdNotFoundException();
		}
		Transport result = this._allTransportIds.get(id);
		if (result == null) {
			throw new TransportIdNotFoundException();
		}
		return result;
	}

	// ----------------------------------------------------------------------------------------
	// PACKAGE
	// ----------------------------------------------------------------------------------------
	@Override
	public String[] getPackagingIds() {
		// Sorted ids, taken from the TreeMap keys.
		return _allPackagingIds.keySet().toArray(
				new String[_allPackagingIds.keySet().size()]);
	}

	/**
	 * First preferred package in id order, or null.
	 */
	@Override
	public String getPreferredPackagingId() {
		String preferredId = null;
		Collection<de.seldadex.xmlpipe.config.partnerprofile.Package> packages = _allPackagingIds.values();
		Iterator<de.seldadex.xmlpipe.config.partnerprofile.Package> iter = packages
				.iterator();
		while (iter.hasNext()) {
			de.seldadex.xmlpipe.config.partnerprofile.Package packageType = iter
					.next();
			if (packageType.isPreferred()) {
				preferredId = packageType.getId();
				break;
			}
		}
		return preferredId;
	}

	/**
	 * Rejects ids not present in the package map, then makes the given package the only preferred
	 * one.
	 */
	@Override
	public void setPreferredPackagingId(String preferredPackagingId)
			throws PackageIdNotFoundException {
		if (!hasPackagingId(preferredPackagingId)) {
			throw new PackageIdNotFoundException();
		}
		writePreferredPackagingId(preferredPackagingId);
	}

	/**
	 * Flags only the matching package as preferred; null clears the flag on every package.
	 */
	private void writePreferredPackagingId(String preferredPackagingId) {
		Collection<de.seldadex.xmlpipe.config.partnerprofile.Package> packages = _allPackagingIds.values();
		Iterator<de.seldadex.xmlpipe.config.partnerprofile.Package> iter = packages
				.iterator();
		while (iter.hasNext()) {
			de.seldadex.xmlpipe.config.partnerprofile.Package packageType = iter
					.next();
			String tempPackagingId = packageType.getId();
			if (tempPackagingId.equals(preferredPackagingId)) {
				packageType.setPreferred(Boolean.TRUE);
			} else {
				packageType.setPreferred(Boolean.FALSE);
			}
		}
	}

	@Override
	public void removePreferredPackagingId() {
		writePreferredPackagingId(null);
	}

	private boolean hasPackagingId(String id) {
		return this._allPackagingIds.containsKey(id);
	}

	/**
	 * Raises PackageIdNotFoundException when no option root exists for "/" plus the id.
	 */
	@Override
	public Option[] getPackagingOptions(String id)
			throws PackageIdNotFoundException {
		Option all = _packagingOptionLookup.get("/" + id);
		if (all == null) {
			throw new PackageIdNotFoundException();
		}
		return all.getSubOptions();
	}

	/**
	 * Removes every lookup entry below the package's root, then empties the root, leaving the root
	 * in place for new options.
	 */
	@Override
	public void deleteAllPackagingOptions(String packageId)
			throws PackageIdNotFoundException {
		Option all = _packagingOptionLookup.get("/" + packageId);
		Option[] options = getPackagingOptions(packageId);
		removeSubOptions(options, "/" + packageId, this._packagingOptionLookup);
		all.setSubOptions(new Option[0]);
		_packagingDirty = true;
	}

	/**
	 * Depth-first removal of lookup paths, for example option "sign" with child "alg" under
	 * "/EbXml20" removes "/EbXml20/sign" and then "/EbXml20/sign/alg".
	 */
	private void removeSubOptions(Option[] options, String parentPath,
			Map<String, Option> lookupMap) {
		Option tempOption = null;
		for (int i = 0; i < options.length; i++) {
			tempOption = options[i];
			String path = removeOptionEntry(tempOption, parentPath, lookupMap);
			removeSubOptions(tempOption.getSubOptions(), path, lookupMap);
		}
	}

	/**
	 * Returns the removed path so the caller can descend into that option's children.
	 */
	private String removeOptionEntry(Option option, String parentPath,
			Map<String, Option> lookupMap) {
		String path = parentPath + "/" + option.getName();
		lookupMap.remove(path);
		return path;
	}

	/**
	 * Clears a pipeline's options but keeps its string options named certificateRefId or
	 * nextDefaultCertificateRefId, which stay as the only children of the root and in the lookup.
	 */
	@Override
	public void deleteAllPipelineOptions(String pipelineId)
			throws PipelineIdNotFoundException {
		Option all = getPipelineRootOption(pipelineId);
		Option[] options = getPipelineOptions(pipelineId);
		Option[] optionsToDelete = filterOutAllCertOptions(options);
		Option[] certOptions = getAllCertOptions(options);
		removeSubOptions(optionsToDelete, "/" + pipelineId,
				this._pipelineOptionLookup);
		all.setSubOptions(certOptions);
		_pipelineDirty = true;
	}

	private Option getPipelineRootOption(String pipelineId) {
		Option all = _pipelineOptionLookup.get("/" + pipelineId);
		return all;
	}

	/**
	 * Returns the options minus the certificate reference options, which are string options named
	 * certificateRefId or nextDefaultCertificateRefId.
	 */
	private Option[] filterOutAllCertOptions(Option[] options) {
		List<Option> certOptions = new ArrayList<Option>(Arrays.asList(options));
		for (int i = 0; i < options.length; i++) {
			Option option = options[i];
			if ("string".equals(option.getType())
				&& ("certificateRefId".equals(option.getName()) || "nextDefaultCertificateRefId"
						.equals(option.getName()))) {
				certOptions.remove(option);
			}
		}
		return certOptions.toArray(new Option[certOptions.size()]);
	}

	/**
	 * Detaches the certificate reference options from the pipeline's root and marks the pipelines
	 * dirty, so the next save writes the tree without them.
	 */
	@Override
	public void deleteAllPipelineCertificateOptions(String pipelineId) {
		Option rootOption = getPipelineRootOption(pipelineId);
		Option[] certOptions = getAllCertOptions(rootOption.getSubOptions());
		for (Option certOption : certOptions) {
			rootOption.deleteSubOption(certOption);
		}
		_pipelineDirty = true;
	}

	/**
	 * Complement of filterOutAllCertOptions: keeps only string options named certificateRefId or
	 * nextDefaultCertificateRefId.
	 */
	private Option[] getAllCertOptions(Option[] options) {
		List<Option> certOptions = new ArrayList<>();
		for (int i = 0; i < options.length; i++) {
			Option option = options[i];
			if ("string".equals(option.getType())
				&& ("certificateRefId".equals(option.getName()) || "nextDefaultCertificateRefId"
						.equals(option.getName()))) {
				certOptions.add(option);
			}
		}
		return certOptions.toArray(new Option[certOptions.size()]);
	}

	/**
	 * Converts JAXB options into Option objects recursively and registers each under its full
	 * path, for example parent "/AS4" and option "security" with child "sign" give "/AS4/security"
	 * and "/AS4/security/sign"; two options with the same name under one parent share a key, and
	 * the later one wins.
	 */
	private Option[] getSubOptions(
			List<de.seldadex.xmlpipe.config.partnerprofile.Option> options,
			String parentPath, Map<String, Option> lookupMap) {
		ArrayList<Option> result = new ArrayList<Option>();
		Iterator<de.seldadex.xmlpipe.config.partnerprofile.Option> iter = options
				.iterator();
		while (iter.hasNext()) {
			de.seldadex.xmlpipe.config.partnerprofile.Option element = iter
					.next();
			Option option = new Option(element.getName(), element.getValue(),
					element.getType());
			String path = parentPath + "/" + option.getName();
			lookupMap.put(path, option);
			List<de.seldadex.xmlpipe.config.partnerprofile.Option> subOptions = element
					.getOption();
			Option[] subOptionsArray = getSubOptions(subOptions, path,
					lookupMap);
			option.setSubOptions(subOptionsArray);
			result.add(option);
		}
		return result.toArray(new Option[result.size()]);
	}

	/**
	 * The option path must start with "/", since it is appended directly: id "AS4" and path
	 * "/security" give "/AS4/security". A missing option raises PackageIdNotFoundException, as
	 * does an unknown package.
	 */
	@Override
	public String getPackagingOptionValue(String id, String optionPath)
			throws PackageIdNotFoundException {
		Option opt = _packagingOptionLookup.get("/" + id + optionPath);
		if (opt == null) {
			throw new PackageIdNotFoundException();
		}
		return opt.getValue();
	}

	/**
	 * Creates a missing option path under the package root, then sets the value; the type is set
	 * only for newly created options, so an existing option keeps its type.
	 */
	@Override
	public void setPackagingOptionValue(String id, String optionPath,
			String value, String type) throws PackageIdNotFoundException {
		Option opt = this._packagingOptionLookup.get("/" + id + optionPath);
		if (opt == null) {
			try {
				opt = createOptionPath(id, optionPath, new PackageIdNotFoundException(),
						_packagingOptionLookup);
			} catch (IdNotFoundException e) {
				throw (PackageIdNotFoundException) e;
			}
			opt.setType(type);
		}
		opt.setValue(value);
		_packagingDirty = true;
	}

	/**
	 * Walks back from the full path to the nearest existing ancestor, then creates each missing
	 * level below it. Example: id "p1", path "/a/b", with only "/p1" in the lookup: "/p1/a" is
	 * missed, "/p1" is found, then "a" is created under "/p1" and "b" under "/p1/a", and "b" is
	 * returned. Without an existing root the given exception is thrown.
	 */
	protected Option createOptionPath(String id, String optionPath, IdNotFoundException exception, Map<String, Option> optionLookup) throws IdNotFoundException {
		String lastOptionPath = "/" + id + optionPath;
		Option lastOption = null;
		int offset = lastOptionPath.length();
		do {
			offset = lastOptionPath.lastIndexOf("/", offset);
			if (offset <= 0) {
				/* Wenn der offset 0 ist, dann fehlt dieser Parent Option
				 * und wir können hier nicht weitermachen.
				 */
				throw  exception;
			}
			String parentOption = lastOptionPath.substring(0, offset);
			lastOption = optionLookup.get(parentOption);
			// Steps back past the slash just found, so the next lastIndexOf finds the one before
			// it.
			offset--;
		} while (lastOption == null);

		int newOffset = -1;
		// Two increments undo the last decrement and skip the slash, leaving the offset on the
		// first character of the first missing name.
		offset++;
		offset++;
		do {
			newOffset = lastOptionPath.indexOf("/", offset);
			String newOptionName = null;
			String newOptionLookupId = null;
			if (newOffset != -1) {
				newOptionName = lastOptionPath.substring(offset, newOffset);
				newOptionLookupId = lastOptionPath.substring(0, newOffset);
			} else {
				newOptionName = lastOptionPath.substring(offset);
				newOptionLookupId = lastOptionPath;
			}
			Option[] oldOptions = lastOption.getSubOptions();
			ArrayList<Option> oldOptionsA = new ArrayList<Option>();
			for (int i = 0; i < oldOptions.length; i++) {
				oldOptionsA.add(oldOptions[i]);
			}
			Option newOption = new Option(newOptionName, null, null);
			oldOptionsA.add(newOption);
			Option[] newOptions = oldOptionsA.toArray(new Option[oldOptionsA
					.size()]);
			lastOption.setSubOptions(newOptions);
			optionLookup.put(newOptionLookupId, newOption);
			lastOption = newOption;
			// After the last segment newOffset is -1, so the offset becomes 0 and the loop ends.
			offset = newOffset + 1;
		} while (offset != 0);
		return lastOption;
	}

	// ----------------------------------------------------------------------------------------
	// PIPELINE
	// ----------------------------------------------------------------------------------------
	@Override
	public String[] getPipelineIds() {
		// Sorted pipeline ids, taken from the TreeMap keys.
		return _allPipelineIds.keySet().toArray(
				new String[_allPipelineIds.keySet().size()]);
	}

	/**
	 * Returns the first preferred pipeline in id order, or null.
	 */
	@Override
	public String getPreferredPipelineId() {
		String preferredId = null;
		Collection<Pipeline> pipelines = _allPipelineIds.values();
		Iterator<Pipeline> iter = pipelines.iterator();
		while (iter.hasNext()) {
			Pipeline pipelineType = iter.next();
			if (pipelineType.isPreferred()) {
				preferredId = pipelineType.getId();
				break;
			}
		}
		return preferredId;
	}

	/**
	 * Rejects ids not present in the pipeline map, then makes the given pipeline the only
	 * preferred one.
	 */
	@Override
	public void setPreferredPipelineId(String preferredPipelineId)
			throws PipelineIdNotFoundException {
		if (!hasPipelineId(preferredPipelineId)) {
			throw new PipelineIdNotFoundException();
		}
		writePreferredPipelineId(preferredPipelineId);
	}

	/**
	 * Flags only the matching pipeline as preferred; null clears every pipeline's flag.
	 */
	private void writePreferredPipelineId(String preferredPipelineId) {
		Collection<Pipeline> pipelines = _allPipelineIds.values();
		Iterator<Pipeline> iter = pipelines.iterator();
		while (iter.hasNext()) {
			Pipeline pipelineType = iter.next();
			String tempPipelineId = pipelineType.getId();
			if (tempPipelineId.equals(preferredPipelineId)) {
				pipelineType.setPreferred(Boolean.TRUE);
			} else {
				pipelineType.setPreferred(Boolean.FALSE);
			}
		}
	}

	@Override
	public void removePreferredPipelineId() {
		writePreferredPipelineId(null);
	}

	@Override
	public boolean hasPipelineId(String id) {
		return this._allPipelineIds.containsKey(id);
	}

	/**
	 * Unknown or null ids raise PipelineIdNotFoundException; a pipeline without a certificate
	 * gives null.
	 */
	@Override
	public String getPipelineCertRef(String pipelineId)
			throws PipelineIdNotFoundException {
		String result = null;
		Pipeline pipe = findPipeline(pipelineId);
		if (pipe.getCertificate() != null) {
			result = pipe.getCertificate().getRefId();
		}
		return result;
	}

	/**
	 * Builds aliases only for certificates that are valid now, as local id plus "_" plus decimal
	 * serial.
	 */
	@Override
	public List<String> getAllCertificateAliases() {
		List<String> aliases = new ArrayList<>();
		for (X509Certificate cert : getAllValidCertificates()) {
			aliases.add(buildAliasForPartnerCertificate(cert));
		}
		return aliases;
	}

	/**
	 * Null clears the reference; other ids must belong to this profile. The reference is set
	 * directly on the pipeline element that gets marshalled.
	 */
	@Override
	public void setPipelineCertificate(String pipeId, String certId)
			throws PipelineIdNotFoundException,
			CertificateIdNotFoundException {
		Pipeline pipe = findPipeline(pipeId);
		if (certId == null) {
			pipe.setCertificate(null);
		} else {
			String[] certIds = getCertificateIds();
			if (!ArrayUtils.contains(certIds, certId)) {
				throw new CertificateIdNotFoundException(-1,
						"Certificate Id '" + certId + "' not found.");
			}
			Certificate certType = _factoryPublic.createCertificate();
			certType.setRefId(certId);
			pipe.setCertificate(certType);
		}
	}

	/**
	 * Raises PipelineIdNotFoundException when no option root exists for the id.
	 */
	@Override
	public Option[] getPipelineOptions(String id)
			throws PipelineIdNotFoundException {
		Option all = getPipelineRootOption(id);
		if (all == null) {
			throw new PipelineIdNotFoundException();
		}
		return all.getSubOptions();
	}

	/**
	 * Null and unknown ids both raise PipelineIdNotFoundException.
	 */
	private Pipeline findPipeline(String id)
			throws PipelineIdNotFoundException {
		if (id == null) {
			throw new PipelineIdNotFoundException();
		}
		Pipeline result = this._allPipelineIds.get(id);
		if (result == null) {
			throw new PipelineIdNotFoundException();
		}
		return result;
	}

    /**
     * Null and unknown ids both raise PackageIdNotFoundException.
     */
    private de.seldadex.xmlpipe.config.partnerprofile.Package findPackage(String packageId) throws PackageIdNotFoundException {
        if (packageId == null) {
            throw new PackageIdNotFoundException();
        }
        de.seldadex.xmlpipe.config.partnerprofile.Package result = _allPackagingIds.get(packageId);
        if (result == null) {
            throw new PackageIdNotFoundException();
        }
        return result;
    }

    /**
     * Raises OptionNotFoundException for a missing option; the value itself may be null.
     */
    @Override
	public String getPipelineOptionValue(String id, String optionPath)
			throws OptionNotFoundException {
		Option opt = getPipelineOption(id, optionPath);
		return opt.getValue();
	}

	/**
	 * Returns the live Option from the lookup, so changing it changes the stored tree.
	 */
	@Override
	public Option getPipelineOption(String id, String optionPath)
			throws OptionNotFoundException {
		Option opt = this._pipelineOptionLookup.get("/" + id + optionPath);
		if (opt == null) {
			throw new OptionNotFoundException();
		}
		return opt;
	}

	/**
	 * Updates an existing option or creates the path to a new one; the type is replaced only when
	 * a non-null type is given.
	 */
	@Override
	public void setPipelineOptionValue(String id, String optionPath,
			String value, String type) throws PipelineIdNotFoundException {
		Option opt = _pipelineOptionLookup.get("/" + id + optionPath);
		if (opt == null) {
			addPipelineOption(id, optionPath, value, type);
		} else {
			opt.setValue(value);
			if (type != null) {
				opt.setType(type);
			}
		}
		_pipelineDirty = true;
	}

	/**
	 * Creates the missing path under the pipeline root; a missing root surfaces as
	 * PipelineIdNotFoundException.
	 */
	private void addPipelineOption(String id, String optionPath, String value, String type) throws PipelineIdNotFoundException {
		Option opt = null;
		try {
			opt = this.createOptionPath(id, optionPath, new PipelineIdNotFoundException(), _pipelineOptionLookup);
		} catch (IdNotFoundException e) {
			throw (PipelineIdNotFoundException) e;
		}
		opt.setValue(value);
		if (type != null) {
			opt.setType(type);
		}
	}

	/**
	 * Orders partners by display name ignoring case; a null display name throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(ICppPartner partner) {
		return this.getDisplayName().toLowerCase().compareTo(partner.getDisplayName().toLowerCase());
	}

	/**
	 * True when a remote file is recorded, even if the partner is local.
	 */
	@Override
	public boolean isFromRegistry() {
		return this.getRemoteFile() != null && this.getRemoteFile().trim().length() > 0;
	}

	@Override
	public String toString() {
		return getDisplayName() + "[" + getLocalId() + "][" + getInternalId() + "]";
	}

	@Override
	public boolean isCertUpdateAllowed() {
		return _privateProfile.isAllowCertificateUpdate();
	}

	@Override
	public void setCertUpdateAllowed(boolean flag) {
		_privateProfile.setAllowCertificateUpdate(flag);
	}

	/**
	 * Assigns the next free id, stores the encoded bytes and caches the given certificate right
	 * away, without loading a private key for it.
	 */
	@Override
	public String addPartnerCertificate(X509Certificate cert) throws CertificateEncodingException {
		String nextCertId = createNextCertId();
		byte[] encoded = cert.getEncoded();
		addX509Certificate(nextCertId, encoded);
		this._allCertificates.put(nextCertId, cert);
		return nextCertId;
	}

	/**
	 * Starts the search at "c1".
	 */
	private String createNextCertId() {
		String[] certIds = getCertificateIds();
		return createNextCertId(certIds, CERTIFICATE_ID_PREFIX + "1", 1);
	}

	/**
	 * Tries c1, c2, … until an id is free, so existing ids c1, c2 give "c3" and ids c1, c3 give
	 * "c2".
	 */
	private String createNextCertId(String[] certIds, String certId, int nextCert) {
		if (!ArrayUtils.contains(certIds, certId)) {
			return certId;
		} else {
			nextCert++;
			return createNextCertId(certIds, CERTIFICATE_ID_PREFIX + nextCert, nextCert);
		}
	}

	/**
	 * For a local partner the password is stored under the certificate's alias before the
	 * certificate is added.
	 */
	@Override
	public String addPartnerCertificate(String pipelineId, X509Certificate cert, String password) throws PipelineIdNotFoundException,
			CertificateIdNotFoundException,
			OptionNotFoundException, InstallCertException, GeneralSecurityException {
		if (isLocal()) {
			setPrivateKeyPassword(buildAliasForPartnerCertificate(cert), password);
		}
		String certRefId = addPartnerCertificate(cert);
		return certRefId;
	}


	/**
	 * The certificate is added once, while handling the first pipeline, and that id is then linked
	 * to every pipeline; with no pipelines nothing is added and null is returned.
	 */
	@Override
	public String addPipelinesCertificate(X509Certificate cert, String password) throws PipelineIdNotFoundException,
			CertificateIdNotFoundException, OptionNotFoundException, InstallCertException, GeneralSecurityException {
		String[] pipelines = getPipelineIds();
		String certId = null;
		for (int i = 0; i < pipelines.length; i++) {
			if (certId == null) {
				certId = addPartnerCertificate(pipelines[i], cert, password);
			}
			setPipelineCertificate(pipelines[i], certId);
		}
		return certId;
	}

	/**
	 * Drops every package the packaging manager no longer reports and returns whether anything was
	 * removed.
	 */
	@Override
	public boolean deletePackages() {
		boolean changed = false;
		String[] msngPackIds = _packagingManager.getPackagingIds();
		List<String> msngPackIds_asList = Arrays.asList(msngPackIds);
		String[] prntPackIds = getPackagingIds();
		String prntPackId = null;
		for (int i = 0; i < prntPackIds.length; i++) {
			prntPackId = prntPackIds[i];
			if (!msngPackIds_asList.contains(prntPackId)) {
				this.deletePackage(prntPackId);
				changed = true;
			}
		}
		return changed;
	}

	/**
	 * Adds each package id the manager reports that the profile lacks, with UI default options; an
	 * options failure leaves the package added but does not count toward the returned flag.
	 */
	@Override
	public boolean addPackages() {
		boolean changed = false;

		String[] msngPackIds = _packagingManager.getPackagingIds();
		String[] prntPackIds = getPackagingIds();
		List<String> prntPackIds_asList = Arrays.asList(prntPackIds);
		String msngPackId = null;
		for (int i = 0; i < msngPackIds.length; i++) {
			msngPackId = msngPackIds[i];
			if (!prntPackIds_asList.contains(msngPackId)) {
				try {
					addPackage(msngPackId);
					setAllPackagingOptionsForId(msngPackId, true);
					changed = true;
				} catch (PackageIdNotFoundException e) {
				}
			}
		}
		return changed;
	}

	/**
	 * The serial number is written in decimal, so local id "P1" and serial 255 give "P1_255".
	 */
	@Override
	public String buildAliasForPartnerCertificate(final X509Certificate cert) {
		return getLocalId() + PARTNER_CERT_ALIAS_SEPARATOR + cert.getSerialNumber().toString();
	}

	/**
	 * Copies the stored periods into new interval objects; with none stored the result is empty.
	 */
	@Override
	public List<RemoteMaintenanceInterval> getMaintenanceIntervals() {
		List<RemoteMaintenanceInterval> result = new ArrayList<>();
		final List<MaintenancePeriod> maintenancePeriods = _privateProfile.getMaintenancePeriod();
		if (maintenancePeriods != null) {
			for (MaintenancePeriod maintenancePeriod : maintenancePeriods) {
				result.add(new RemoteMaintenanceInterval(maintenancePeriod.getStart(), maintenancePeriod.getEnd()));
			}
		}
		return result;
	}

	/**
	 * Removes periods that have ended by the reference clock or whose start lies after their end,
	 * then saves with all five agreement flags false. Example: start 100, end 200: removed once
	 * now reaches 200.
	 */
	@Override
	public void removeOldMaintenanceIntervals() {
		final List<MaintenancePeriod> maintenancePeriods = _privateProfile.getMaintenancePeriod();
		boolean changed = false;
		if (maintenancePeriods != null) {
			for (Iterator<MaintenancePeriod> iterator = maintenancePeriods.iterator(); iterator.hasNext(); ) {
				MaintenancePeriod maintenancePeriod = (MaintenancePeriod)iterator.next();

				long now = referenceDateTask.getReferenceCurrentTimeMillis();

				if (now >= maintenancePeriod.getEnd() || maintenancePeriod.getStart() > maintenancePeriod.getEnd()) {
					iterator.remove();
					changed = true;
				}

			}

			if (changed) {
				try {
					// A save failure is logged; the periods stay removed in memory.
					save(false, false, false, false, false);
				} catch (ProfileStoreAccessException e) {
					_log.error("profile could not be saved when removing maintenance intervals", e);
				}
			}
		}
	}

	/**
	 * Replaces the stored periods with the given intervals, keeping their order.
	 */
	@Override
	public void setMaintenanceIntervals(List<RemoteMaintenanceInterval> maintenanceIntervals) {
		List<MaintenancePeriod> maintenancePeriods = _privateProfile.getMaintenancePeriod();
		if (maintenancePeriods == null) {
			maintenancePeriods = new ArrayList<>();
		} else {
			maintenancePeriods.clear();
		}
		for (RemoteMaintenanceInterval maintenanceInterval : maintenanceIntervals) {
			MaintenancePeriod period = _factoryPrivate.createMaintenancePeriod();
			period.setStart(maintenanceInterval.getStartTime());
			period.setEnd(maintenanceInterval.getEndTime());
			maintenancePeriods.add(period);
		}
	}

	/**
	 * Removing and re-adding the partner makes the manager pick up its current intervals; the lock
	 * on the manager keeps both steps together against other users of the same lock.
	 */
	@Override
	public void restartMaintenanceServices() {
		if (isRemote()) {
			synchronized (_remoteMaintenanceManager) {
				_remoteMaintenanceManager.removePartner(this);
				_remoteMaintenanceManager.addPartner(this);
			}
		}
	}

	/**
	 * Reads a public part without building a partner object; any failure is logged and null is
	 * returned.
	 */
	public static Partner parse(File publicPartnerFile) {
		try {
			Unmarshaller unmarshaller =  JC_PUBLIC.createUnmarshaller();
			Partner partner =  (Partner)unmarshaller.unmarshal(publicPartnerFile);
			return partner;
		} catch (Exception ex) {
			_log.error(ex.getMessage());
			return null;
		}
	}

	@Override
	public void setProfiles(IProfiles profiles) {
		this._profiles = profiles;
	}

	/**
	 * The setters below inject collaborators; init and the other methods dereference these fields,
	 * so they must be set before use.
	 */
	public void setSchemataConfig(ISchemataConfig schemataConfig) {
		this._schemataConfig = schemataConfig;
	}

	public void setUiConfig(IUIConfig uiConfig) {
		this._uiConfig = uiConfig;
	}

	public void setPipelineFactory(IPipelineFactory pipelineFactory) {
		this._pipelineFactory = pipelineFactory;
	}

	public void setPackagingManager(IPackagingManager packagingManager) {
		this._packagingManager = packagingManager;
	}

	public void setAgreementUpdateUtility(IAgreementUpdateUtility agreementUpdateUtility) {
		this._agreementUpdateUtility = agreementUpdateUtility;
	}

	public void setPasswordCrypt(IPasswordCrypt passwordCrypt) {
		this._passwordCrypt = passwordCrypt;
	}

	@Override
	public void setKeystoreBean(IKeystoreBean keystore) {
		this._keystoreBean = keystore;
	}

	public void setReferenceDateTask(IReferenceDateTask referenceDateTask) {
		this.referenceDateTask = referenceDateTask;
	}

	public void setRemoteMaintenanceManager(IRemoteMaintenanceManager remoteMaintenanceManager) {
		_remoteMaintenanceManager = remoteMaintenanceManager;
	}

	public void setProfileUpdate(IProfileUpdate profileUpdate) {
		this._profileUpdate = profileUpdate;
	}

	public IDocumentTypeResolver getDocumentTypeResolver() {
		return _documentTypeResolver;
	}

	public void setDocumentTypeResolver(IDocumentTypeResolver documentTypeResolver) {
		this._documentTypeResolver = documentTypeResolver;
	}

	public void setDistributionConfigFinder(IDistributionConfigFinder distributionConfigFinder) {
		this._distributionConfigFinder = distributionConfigFinder;
	}

	public void setConfigMigrationService(IConfigMigrationService configMigrationService) {
		this._configMigrationService = configMigrationService;
	}

	/**
	 * Only the first stored contact is returned; null means there is no contact element or its
	 * list is empty.
	 */
	@Override
	public ICppContactInformation getContactInformation() {
		final ContactInformations contacts = _profile.getContactInformations();
		if (contacts == null) {
			return null;
		}
		if (contacts.getContact().isEmpty()) {
			return null;
		}
		final Contact contact = contacts.getContact().get(0);
		final ICppContactInformation contactInformation = new CppContactInformation();
		contactInformation.setName(contact.getName());
		contactInformation.setEmail(contact.getEmail());
		contactInformation.setPhone(contact.getPhone());
		return contactInformation;
	}

	/**
	 * Null is ignored; all three fields blank removes the contact information; otherwise the
	 * contacts become a single contact holding only the non-blank fields.
	 */
	@Override
	public void setContactInformation(final ICppContactInformation contactInformation) {
		if (contactInformation == null) {
			return;
		}
		final String name = contactInformation.getName();
		final String email = contactInformation.getEmail();
		final String phone = contactInformation.getPhone();
		if (StringUtils.isBlank(name) && StringUtils.isBlank(email) && StringUtils.isBlank(phone)) {
			_profile.setContactInformations(null);
			return;
		}
		ContactInformations contacts = _profile.getContactInformations();
		if (contacts == null) {
			contacts = _factoryPublic.createContactInformations();
		} else {
			contacts.getContact().clear();
		}
		final Contact contact = _factoryPublic.createContact();

		if (StringUtils.isNotBlank(name)) {
			contact.setName(name);
		}
		if (StringUtils.isNotBlank(email)) {
			contact.setEmail(email);
		}
		if (StringUtils.isNotBlank(phone)) {
			contact.setPhone(phone);
		}
		contacts.getContact().add(contact);
		_profile.setContactInformations(contacts);
	}

	/**
	 * Migration is detected by the exact compatibility version "3.3".
	 */
	@Override
	public boolean isMigrated() {
		String compatibilityVersion = _profile.getCompatibilityVersion();
		return StringUtils.isNotBlank(compatibilityVersion) && compatibilityVersion.equals("3.3");
	}

	/**
	 * Stamped only by the no-argument save.
	 */
	private void setCompatibilityVersion(){
		_profile.setCompatibilityVersion("3.3");
	}

	/**
	 * When the certificate is already cached, its existing id is used instead of adding it again.
	 */
	@Override
	public String addPrivateKey(final X509Certificate certificate, final PrivateKey privateKey, final String password)
			throws IOException, GeneralSecurityException {
		String certId = null;
		if (_allCertificates.containsValue(certificate)) {
			certId = getCertificateId(certificate);
		} else {
			certId = addPartnerCertificate(certificate);
		}
		final String alias = buildAliasForPartnerCertificate(certificate);
		if (StringUtils.isBlank(alias)) {
			throw new NullPointerException("Can't add priate key with empty alias for Partner '" + getLocalId() + "'");
		}
		if (privateKey == null) {
			throw new NullPointerException("Can't add priate key with null private key for Partner '" + getLocalId() + "'");
		}
		// Stores the key and password in the private tree under the certificate's alias and id,
		// then caches the key under the certificate id so signing can use it before the next
		// rebuild.
		savePrivateKeyAndPassword(privateKey, password, alias, certId);
		this._privateKeys.put(certId, privateKey);
		return certId;
	}

	/**
	 * Finds the stored key by alias; an existing one is updated in place with the new id and
	 * bytes, otherwise a new entry is appended.
	 */
	private void updateOrCreatePrivateKey(final String certId, final String alias, final byte[] encoded) {
		boolean isNew = false;
		de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey jaxbPrivateKey = (de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey) CollectionUtils
				.find(_privateProfile.getPrivateKey(), new PrivateKeyPredicate(alias));
		if (jaxbPrivateKey == null) {
			jaxbPrivateKey = _factoryPrivate.createPrivateKey();
			isNew = true;
		}
		jaxbPrivateKey.setId(certId);
		jaxbPrivateKey.setAlias(alias);
		jaxbPrivateKey.setValue(encoded);
		if (isNew) {
			_privateProfile.getPrivateKey().add(jaxbPrivateKey);
		}
	}

	/**
	 * Same update-or-append by alias for the encrypted password entry.
	 */
	private void updateOrCreatePrivateKeyPassword(final String certId, final String alias, final byte[] encoded) {
		boolean isNew = false;
		PrivateKeyPassword jaxbPrivateKeyPassword = (PrivateKeyPassword) CollectionUtils
				.find(_privateProfile.getPrivateKeyPassword(), new PrivateKeyPasswordPredicate(alias));
		if (jaxbPrivateKeyPassword == null) {
			jaxbPrivateKeyPassword = _factoryPrivate.createPrivateKeyPassword();
			isNew = true;
		}
		jaxbPrivateKeyPassword.setId(certId);
		jaxbPrivateKeyPassword.setAlias(alias);
		jaxbPrivateKeyPassword.setValue(encoded);
		if (isNew) {
			_privateProfile.getPrivateKeyPassword().add(jaxbPrivateKeyPassword);
		}
	}

	/**
	 * Stores a key under a generated temp alias, used as both alias and id, and caches it under
	 * that alias; it is pruned from the cache ten days after creation and removed from the files
	 * by removeAllTempKeys.
	 */
	@Override
	public String addTemporaryPrivateKey(PrivateKey privateKey, String password) throws GeneralSecurityException {
		String generatedTempAlias = generateTempAlias();
		savePrivateKeyAndPassword(privateKey, password, generatedTempAlias, generatedTempAlias);
		this._privateKeys.put(generatedTempAlias, privateKey);
		return generatedTempAlias;
	}

	/**
	 * Encrypts the key as PKCS#8 with the given password and encrypts the password with the
	 * password crypt, then writes both under the alias. Failures become GeneralSecurityException
	 * before anything is written.
	 */
	private void savePrivateKeyAndPassword(final PrivateKey privateKey, final String password, final String alias,
			final String certId) throws GeneralSecurityException {
		byte[] encoded;
		byte[] encryptPassword;
		try {
			PKCS8EncryptedPrivateKeyInfo privateKeyInfo = CryptoUtil
					.createPkcs8PrivateKeyInfo(password, privateKey);
			encoded = privateKeyInfo.getEncoded();
			_log.trace("Successfully created private key in pkcs8 format.");
			encryptPassword = _passwordCrypt.encryptPassword(password);
			_log.trace("Successfully encrypted private key password.");
		} catch (OperatorCreationException | IOException e) {
			_log.error(e.getMessage());
			throw new GeneralSecurityException(e);
		}
		updateOrCreatePrivateKey(certId, alias, encoded);
		updateOrCreatePrivateKeyPassword(certId, alias, encryptPassword);
	}

	/**
	 * Appends the current time in milliseconds, which shouldPrivateKeyBeRemoved later reads back.
	 */
	private String generateTempAlias() {
		return TEMP + System.currentTimeMillis();
	}


	/**
	 * Looks up the stored key by the alias built from the certificate and decrypts it with the
	 * password.
	 */
	@Override
	public PrivateKey loadPrivateKey(final X509Certificate certificate, final String password) {
		final String alias = buildAliasForPartnerCertificate(certificate);
		if (StringUtils.isBlank(alias)) {

		}
		return getPrivateKey(password, alias);
	}

	/**
	 * Returns null when no stored key has the alias or when decryption fails; the failure is
	 * logged.
	 */
	private PrivateKey getPrivateKey(String password, String alias) {
		final List<de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey> keys = _privateProfile.getPrivateKey();
		final de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey key = (de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKey) CollectionUtils
				.find(keys, new PrivateKeyPredicate(alias));
		if (key == null) {
			return null;
		}

		try {
			return CryptoUtil.createPrivateKey(password, key.getValue());
		} catch (OperatorCreationException | NoSuchAlgorithmException | InvalidKeySpecException | IOException
				| PKCSException | NoSuchProviderException e) {
			_log.error(e.getMessage());
		}
		return null;
	}

	@Override
	public Partner getPublicPart() {
		return this._profile;
	}

	@Override
	public PrivatePartner getPrivatePart() {
		return this._privateProfile;
	}

	public void setCertificateUtility(CertificateUtility certificateUtility) {
		this._certificateUtility = certificateUtility;
	}

	/**
	 * Searches all cached keys, temporary keys included, for the one matching the certificate.
	 */
	@Override
	public PrivateKey findPrivateKey(X509Certificate cert) {
		return CryptoUtil.findPrivateKey(cert, _privateKeys.values());
	}

	/**
	 * Removes temp-prefixed keys and passwords from the private tree and from the key cache; the
	 * files change only on the next save.
	 */
	@Override
	public void removeAllTempKeys() {
		_privateProfile.getPrivateKey().removeAll(_privateProfile.getPrivateKey().stream()
				.filter(key -> key.getAlias() != null && key.getAlias().startsWith(TEMP))
				.collect(Collectors.toList()));

		_privateProfile.getPrivateKeyPassword().removeAll(_privateProfile.getPrivateKeyPassword().stream()
				.filter(password -> password.getAlias() != null && password.getAlias().startsWith(TEMP))
				.collect(Collectors.toList()));

		_privateKeys.entrySet().removeAll(_privateKeys.entrySet().stream()
				.filter(e -> e.getKey().startsWith(TEMP))
				.collect(Collectors.toList()));
	}

	/**
	 * True when every cached certificate is currently valid; a profile with no cached certificates
	 * also counts as valid.
	 */
	@Override
	public boolean isValid() {
		return getAllCertificates().size() == getAllValidCertificates().size();
	}

	/**
	 * Decides which cached keys updateLookupTables drops: any non-temp alias (reloaded afterwards
	 * from the certificates) and temp aliases whose embedded creation time is before the
	 * threshold.
	 */
	boolean shouldPrivateKeyBeRemoved(String alias, long thresholdTimestamp) {
		if (!alias.startsWith(TEMP)) {
			return true;
		}

		String creationTimeAsString = alias.substring(TEMP.length());
		long creationTime = Long.parseLong(creationTimeAsString);
		return creationTime < thresholdTimestamp;
	}

	public void setServerConfig(IServerConfigBean serverConfig) {
		this._serverConfig = serverConfig;
	}
}
