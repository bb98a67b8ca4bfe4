/*
 * Keeps an in-memory registry of partner agreements read from XML files in the "partneragreements"
 * folder, each keyed by its two partners' local ids in sorted order. On the startup event for its
 * service level it loads every file and validates all agreements. Afterwards a file is reloaded
 * only when its modification time is newer than the recorded one, and each file is checked at most
 * once every 5 seconds unless a reload is forced. Creating, importing, recreating and removing
 * agreements update the map, write or delete the files through the agreement objects, and notify
 * registered listeners. In cluster mode some lookups reload all files first, and save asks other
 * nodes to reload. All setters must run before the startup event, since init and lookups use the
 * factories, config, profiles and cluster control without checks.
 */
package de.seldadex.xmlpipe.cpa;

import de.seldadex.common.file.GenericFileFilter;
import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.adapter.IAgreementEventListener;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdate;
import de.seldadex.xmlpipe.cpa.update.IAgreementUpdateFactory;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupCompleted;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.messenger.IServiceProvider;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.messenger.migration.IConfigMigrationService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

public class Agreements implements IServiceProvider, IAgreements {
	private static final Logger _log = LoggerFactory
			.getLogger("Messenger.Agreements");

	/**
	 * Joins the two sorted local ids in getKey, e.g. "A" and "B" give "A_B".
	 */
	private final static String KEY_SEPARATOR = "_";

	/**
	 * Agreement files are named <key>.xml directly inside this folder, and only files with the xml
	 * extension are loaded.
	 */
	private final File _configFolder;
	/**
	 * Only checked for existence in the constructor; nothing else here reads it.
	 */
	private final File _privateConfigFolder;
	private IAgreementUpdateFactory _agreementUpdateFactory;
	private IAgreementFactory _agreementFactory;

	private IProfiles _profiles;

	/**
	 * Maps getKey(partner1, partner2) to the loaded agreement, so each unordered pair of partners
	 * has at most one entry.
	 */
	private final Hashtable<String, IAgreement> _agreements;
	/**
	 * Maps a file's absolute path to the modification time seen at its last load, or to the time
	 * passed to updateLastChange. A file is reloaded only when its current lastModified is greater
	 * than this value.
	 */
	private final Hashtable<String, Long> _timeOfLastChange;
	/**
	 * Maps a file's absolute path to the wall-clock time it was last checked, which limits disk
	 * checks to one per 5000 ms per file.
	 */
	private final HashMap<String, Long> _timestampOflastCheck;

	private IMessengerConfig _messengerConfig;
	private IClusterControl _clusterControl;
	private ISchemataConfig _schemataConfig;

	/**
	 * Receives added, modified and deleted notifications with the partners' internal ids.
	 * Listeners are only ever appended.
	 */
	private final List<IAgreementEventListener> _listener = new ArrayList<IAgreementEventListener>();

	private IEventLogDAO _eventLogDAO;
	private IConfigMigrationService _configMigrationService;

	/** EventPublisher to publish events */
	private final ApplicationEventPublisher applicationEventPublisher;

	/**
	 * Checks only that both folders exist, throwing 35000 for a missing config and 35001 for a
	 * missing folder. Nothing is loaded until init runs.
	 */
	public Agreements(IServerConfigBean serverConfig,
			ApplicationEventPublisher applicationEventPublisher)
			throws AgreementException {
		this.applicationEventPublisher = applicationEventPublisher;

		if (_log.isTraceEnabled())
			_log.trace("ctor");

		if ((serverConfig == null) || (serverConfig.getConfigFolder() == null))
			throw new AgreementException(35000,
					"No configuration given!!!");

		_configFolder = new File(serverConfig.getConfigFolder(),
				"partneragreements");
		if (!_configFolder.isDirectory())
			throw new AgreementException(35001,
					new String[] { _configFolder.getAbsolutePath() },
					"Config folder is missing.");
		_privateConfigFolder = new File(_configFolder, "private");
		if (!_privateConfigFolder.isDirectory())
			throw new AgreementException(35001,
					new String[] { _privateConfigFolder.getAbsolutePath() },
					"Config folder is missing.");

		_agreements = new Hashtable<String, IAgreement>();
		_timeOfLastChange = new Hashtable<String, Long>();
		_timestampOflastCheck = new HashMap<String, Long>();
	}

	/**
	 * Called from onApplicationEvent before validateAllAgreements, so validation runs on the
	 * freshly loaded map.
	 */
	@Override
	public void init() {
		if (_log.isTraceEnabled())
			_log.trace("init");

		long start = System.currentTimeMillis();
		loadAllAgreementsToMemory();
		long end = System.currentTimeMillis();
		if (_log.isTraceEnabled()) {
			_log.trace("loaded all agreements in " + ((end - start) + "ms"));
		}
	}

	/**
	 * A file that fails to load is skipped silently, so one broken file does not stop the rest.
	 * Each file still goes through the 5-second throttle in loadAgreementToMemory. Files that have
	 * disappeared are not removed from the map here.
	 */
	private void loadAllAgreementsToMemory()
	{
		File[] files = _configFolder.listFiles(new GenericFileFilter(
				new String[] { "xml" }, false));
		for (int i = 0; i < files.length; i++)
		{
			try
			{
				loadAgreementToMemory(files[i], false);
			}
			catch (AgreementException e)
			{
			}
		}
	}

	/**
	 * Returns true when the path already had an entry. save records the current time here, which
	 * stops the file just written from being seen as newer. For example, a recorded value of 1500
	 * against a file mtime of 1400 means no reload.
	 */
	@Override
	public boolean updateLastChange(IAgreement agreement, long timeStamp) {
		return _timeOfLastChange.put(agreement.getFile().getAbsolutePath(),
				timeStamp) != null;
	}

	/**
	 * The whole check-and-load runs under the lock on this, so the three maps change together.
	 */
	@Override
	public void loadAgreementToMemory(File agreementFile, boolean forcedReload)
			throws AgreementNotFoundException, AgreementStoreAccessException {

		long now = System.currentTimeMillis();
		synchronized (this) {
			Long lastCheck = _timestampOflastCheck.get(agreementFile
					.getAbsolutePath());
			// For example, with a last check at 10000 and now at 13000 the difference is 3000, so
			// the file is not looked at even if it changed. At 16000 it is checked again. The
			// check time is stored before loading, so a load that throws is not retried for 5
			// seconds.
			if (null == lastCheck || (now - lastCheck) > 5000l || forcedReload) {
				_timestampOflastCheck.put(agreementFile.getAbsolutePath(), now);

				Long lastModified = _timeOfLastChange.get(agreementFile
						.getAbsolutePath());
				// The second gate compares modification times. A missing entry, a newer file or a
				// forced reload creates a new instance, which replaces the old one in the map.
				if (null == lastModified
						|| lastModified < agreementFile.lastModified()
						|| forcedReload) {
					IAgreement agreement = _agreementFactory.create();
					agreement.init(agreementFile);
					updateDocumentTypes(agreement);

					String partner1LocalId = agreement.getPartner1LocalId();
					String partner2LocalId = agreement.getPartner2LocalId();
					String key = getKey(partner1LocalId, partner2LocalId);

					// Migration runs before the put, so the instance stored in the map has already
					// been migrated.
					_configMigrationService.migrateAgreement(agreement);

					_agreements.put(key, agreement);
					_timeOfLastChange.put(agreementFile.getAbsolutePath(),
							agreementFile.lastModified());
				}
			}
		}
	}

	/**
	 * Builds an agreement from imported JAXB data, stores it as <key>.xml and returns the copy
	 * read back from disk.
	 */
	@Override
	public IAgreement importAgreement(
			CollaborationAgreement collaborationAgreement,
			String partner1LocalId, String partner2LocalId)
			throws AgreementException {
		IAgreement agreement = null;
		String key = getKey(partner1LocalId, partner2LocalId);
		File file = new File(_configFolder, key + ".xml");

		try {
			agreement = _agreementFactory.create();
			agreement.init(collaborationAgreement, file,
					_messengerConfig.getDefaultAdapterId());

			updateDocumentTypes(agreement);
		} catch (JAXBException je) {
			throw new AgreementException(35003,
					"Could not create instance: " + je.toString());
		}

		// The imported data may carry other local ids than the requested ones. Those ids are
		// renamed to the requested ones so that the content matches the key and the file name.
		String oldLocalId1 = agreement.getPartner1LocalId();
		String oldLocalId2 = agreement.getPartner2LocalId();
		if (!oldLocalId1.equals(partner1LocalId))
			agreement.changeLocalId(oldLocalId1, partner1LocalId);
		if (!oldLocalId2.equals(partner2LocalId))
			agreement.changeLocalId(oldLocalId2, partner2LocalId);

		// The entry is put into the map before saving and removed again if the save fails, and the
		// exception is rethrown to the caller.
		synchronized (this) {
			_agreements.put(key, agreement);
		}

		try {
			agreement.save();
		} catch (Exception e) {

			synchronized (this) {
				_agreements.remove(key);
			}
			throw e;
		}

		// A forced reload replaces the in-memory instance with one parsed from the saved file, and
		// its mtime is recorded. getAgreement then finds that entry.
		loadAgreementToMemory(file, true);
		return getAgreement(partner1LocalId, partner2LocalId);
	}

	/**
	 * Lookup goes through getExistingAgreement, so in cluster mode all files are reloaded first.
	 * An existing pair throws DuplicateAgreementException 39001 with the partners' display names.
	 */
	private IAgreement createAgreementIfNotExist(ICppPartner partner1,
			ICppPartner partner2) throws AgreementException {
		String partner1LocalId = partner1.getLocalId();
		String partner2LocalId = partner2.getLocalId();

		IAgreement existingAgreement = getExistingAgreement(partner1LocalId,
				partner2LocalId);

		if (existingAgreement == null)
			return createAgreement(partner1, partner2);
		else
			throw new DuplicateAgreementException(
					39001,
					new String[] { partner1.getDisplayName(),
							partner2.getDisplayName() }, "An Agreement for partners "
							+ partner1LocalId
							+ " and "
							+ partner2LocalId
							+ " already exists!");
	}

	/**
	 * Builds a new agreement in memory only, aimed at <key>.xml. It is neither saved nor put into
	 * the map here.
	 */
	private IAgreement createAgreement(ICppPartner partner1,
			ICppPartner partner2) throws AgreementException {
		IAgreement agreement = null;
		String key = getKey(partner1.getLocalId(), partner2.getLocalId());
		File file = new File(_configFolder, key + ".xml");

		try {
			agreement = _agreementFactory.create();
			agreement.init(partner1, partner2, file,
					_messengerConfig.getDefaultAdapterId());
		} catch (JAXBException je) {
			throw new AgreementException(35003,
					"Could not create instance: " + je.toString());
		}
		return agreement;
	}

	/**
	 * Each document type with a null or blank schema set is replaced by one copy for each schema
	 * set that contains its schema location. For example, location L with sets ["S1", "S2"]
	 * becomes two entries. Entries that already have a set, or that match no set, are kept
	 * unchanged, and the order is preserved.
	 */
	private void updateDocumentTypes(IAgreement agreement) {
		List<DocumentType> docs = agreement.getDocumentTypes();
		List<DocumentType> newDocs = new ArrayList<DocumentType>();
		boolean changed = false;
		for (int i = 0; i < docs.size(); i++) {
			DocumentType doc = docs.get(i);
			String schemaSetName = doc.getSchemaSet();

			if (schemaSetName == null || schemaSetName.trim().length() == 0) {
				String schemaLocation = doc.getSchemalocation();
				List<String> names = _schemataConfig
						.getSchemaSetNames(new String[] { schemaLocation });
				if (names != null && names.size() > 0) {
					for (int j = 0; j < names.size(); j++) {
						schemaSetName = names.get(j);

						DocumentType newDoc = new DocumentType(doc.getType(),
								doc.getVersion(), doc.getNamespace(),
								schemaLocation, schemaSetName, doc.getDtd(),
								doc.getRootElement());
						newDocs.add(newDoc);

						changed = true;
					}
				} else
					newDocs.add(doc);
			} else
				newDocs.add(doc);
		}

		// Saving happens only when something was expanded. A failed save is logged and the
		// in-memory list stays updated.
		if (changed) {
			agreement.setDocumentTypes(newDocs);
			try {
				agreement.save();
			} catch (Exception e) {
				_log.error("Could not save updated DocumentTypes of agreement", e);
			}
		}
	}

	/**
	 * Resolves both profiles and creates the agreement while holding the lock. Once both profiles
	 * are found, args switches from ids to display names for the error message.
	 * AgreementNotFoundException passes through unchanged, and any other exception is wrapped as
	 * 36001.
	 */
	@Override
	public IAgreement createAndValidateAgreement(String partner1LocalId,
			String partner2LocalId) throws AgreementException {
		ICppPartner partner1 = null;
		ICppPartner partner2 = null;
		IAgreement newAgreement = null;
		String[] args = new String[] { partner1LocalId, partner2LocalId };

		try {
			partner1 = _profiles.getProfileForLocalId(partner1LocalId);
			partner2 = _profiles.getProfileForLocalId(partner2LocalId);
			args = new String[] { partner1.getDisplayName(),
					partner2.getDisplayName() };

			synchronized (this) {
				newAgreement = createAndValidateAgreement(partner1, partner2);
			}

			return newAgreement;
		} catch (AgreementNotFoundException e) {
			throw e;
		} catch (Exception e) {
			throw new AgreementNotFoundException(
					36001, args,
					"Cannot create the agreement.", e);
		}
	}

	/**
	 * Each rule rejects with code -1: both ids equal (compared with Objects.equals, so null is
	 * allowed), both partners remote, or both local without loopback.
	 */
	private void checkPreconditionsForAgreementCreation(ICppPartner partner1,
			ICppPartner partner2) throws AgreementNotFoundException {
		if (Objects.equals(partner1.getLocalId(), partner2.getLocalId()))
			throw new AgreementNotFoundException(-1, "Partner '"
					+ partner1.getLocalId() + "' and partner '"
					+ partner2.getLocalId() + "' is the same partner.");

		// Only remote and local partner or two local partner must possible.
		// It is not possible to check the remote and remote partner!
		if (partner1.isRemote() && partner2.isRemote())
			throw new AgreementNotFoundException(-1, "The both partners '"
					+ partner1.getLocalId() + "' and '" + partner2.getLocalId()
					+ "' are remote partners.");

		// two local partners are only allowed with loopback
		if (!_messengerConfig.isLoopback() && partner1.isLocal()
				&& partner2.isLocal())
			throw new AgreementNotFoundException(-1,
					"Agreement between local partners is not allowed.");
	}

	/**
	 * Checks the rules, creates the agreement, runs a full AgreementUpdate and registers the
	 * result under its key. Update failures are only logged, so a partly updated agreement is
	 * still stored and returned. Nothing is saved here; getAgreement saves after automatic
	 * creation.
	 */
	@Override
	public IAgreement createAndValidateAgreement(ICppPartner partner1,
			ICppPartner partner2) throws AgreementException {

		// is the partner1 and the partner2 different?
		checkPreconditionsForAgreementCreation(partner1, partner2);

		IAgreement agreement = createAgreementIfNotExist(partner1, partner2);

		try {
			AgreementUpdate agreementUpdate = _agreementUpdateFactory
					.createAgreementUpdate();
			agreementUpdate.init(agreement, false);
			agreementUpdate.update(true, true, true, true);
			agreementUpdate.setAllSupportedSchemaSets();
		} catch (Exception exc) {
			_log.error("Error occurred while creating agreement.", exc);
		}

		synchronized (this) {
			_agreements.put(
					getKey(partner1.getLocalId(), partner2.getLocalId()),
					agreement);
		}

		return agreement;
	}

	/**
	 * Rebuilds an agreement from the old one's partners and runs the full update, whose errors
	 * propagate here. The private part of the old agreement is copied across, which needs the
	 * concrete Agreement class. The result is saved and replaces the old map entry, which has the
	 * same key because getKey ignores argument order.
	 */
	@Override
	public IAgreement recreateAndValidateAgreement(IAgreement oldAgreement)
			throws Exception {
		ICppPartner partner1 = oldAgreement.getFirstLocalPartner();
		ICppPartner partner2 = oldAgreement.getRemoteOrSecondLocalPartner();
		IAgreement newAgreement = createAgreement(partner1, partner2);

		AgreementUpdate agreementUpdate = _agreementUpdateFactory
				.createAgreementUpdate();
		agreementUpdate.init(newAgreement, false);
		agreementUpdate.update(true, true, true, true);
		agreementUpdate.setAllSupportedSchemaSets();

		((Agreement) oldAgreement).clonePrivatePartTo(newAgreement);

		newAgreement.save();

		synchronized (this) {
			String key = getKey(partner1.getLocalId(), partner2.getLocalId());
			_agreements.put(key, newAgreement);
		}
		return newAgreement;
	}

	/**
	 * Does nothing if no agreement exists. Internal ids are read before deletion. If a profile is
	 * missing, the agreement is still removed and deleted, but no listener is told.
	 */
	@Override
	public void removeAgreement(String partner1LocalId, String partner2LocalId) {
		IAgreement agreement = getExistingAgreement(partner1LocalId,
				partner2LocalId);
		String localInternalId = null;
		String remoteInternalId = null;
		if (agreement != null) {
			try {
				localInternalId = agreement.getFirstLocalPartner()
						.getInternalId();
				remoteInternalId = agreement.getRemoteOrSecondLocalPartner()
						.getInternalId();
			} catch (ProfileException e) {
				// do nothing
			}
			synchronized (this) {
				_agreements.remove(getKey(partner1LocalId, partner2LocalId));
			}
			// Dropping the recorded mtime means a file later written at the same path loads as
			// new.
			_timeOfLastChange.remove(agreement.getFile().getAbsolutePath());
			agreement.delete();

			if (localInternalId != null && remoteInternalId != null)
				for (IAgreementEventListener listener : _listener)
					listener.agreementDeleted(localInternalId, remoteInternalId);
		}
	}

	/**
	 * Removes every agreement in which the partner is first or second, using the refreshed map
	 * from getAgreementsMap. A failure to read internal ids is logged, and only the event is
	 * skipped.
	 */
	@Override
	public void removeAgreements(String partnerLocalId) {
		Map<String, IAgreement> partnerAgreements = getAgreementsMap(partnerLocalId);
		Collection<String> allAgreementKeys = partnerAgreements.keySet();
		IAgreement tempAgreement = null;
		String tempAgreementKey = null;
		File tempAgreementFile = null;
		Iterator<String> iter = allAgreementKeys.iterator();
		while (iter.hasNext()) {
			tempAgreementKey = iter.next();
			tempAgreement = partnerAgreements.get(tempAgreementKey);
			String localInternalId = null;
			String remoteInternalId = null;
			try {
				localInternalId = tempAgreement.getFirstLocalPartner()
						.getInternalId();
				remoteInternalId = tempAgreement
						.getRemoteOrSecondLocalPartner().getInternalId();
			} catch (Exception e) {
				_log.error("Could not create AgreementDeleted event. "
						+ e.getMessage());
			}
			tempAgreementFile = tempAgreement.getFile();
			synchronized (this) {
				_agreements.remove(tempAgreementKey);
			}
			_timeOfLastChange.remove(tempAgreementFile.getAbsolutePath());
			tempAgreement.delete();

			if (localInternalId != null && remoteInternalId != null)
				for (IAgreementEventListener listener : _listener)
					listener.agreementDeleted(localInternalId, remoteInternalId);
		}

		// Each partner slot is covered by passing '%' for the other one, so the log entries for
		// both agreement and agreementUpdate are cleared in either position.
		_eventLogDAO.deleteEventsForAgreement("agreement", partnerLocalId, "%");
		_eventLogDAO.deleteEventsForAgreement("agreement", "%", partnerLocalId);

		_eventLogDAO.deleteEventsForAgreement("agreementUpdate", partnerLocalId,
				"%");
		_eventLogDAO.deleteEventsForAgreement("agreementUpdate", "%",
				partnerLocalId);
	}

	/**
	 * Plain lookup without automatic creation. Any exception while building the key, such as one
	 * from a null id, is swallowed and gives null.
	 */
	private IAgreement getExistingAgreement(String partner1LocalId,
			String partner2LocalId) {
		if (_clusterControl.isClusterEnabled()) {
			loadAllAgreementsToMemory();
		}

		IAgreement agreement = null;
		try {
			String key = null;

			key = getKey(partner1LocalId, partner2LocalId);

			agreement = _agreements.get(key);
		} catch (Exception e) {
		}

		return agreement;
	}

	/**
	 * Lookup with optional automatic creation. Creation and the save that follows both run under
	 * the lock, so two callers cannot create the same pair twice. In cluster mode the result is
	 * refreshed from disk, and a failed reload counts as not found.
	 */
	@Override
	public IAgreement getAgreement(String partner1LocalId, String partner2LocalId)
			throws AgreementNotFoundException {
		IAgreement agreement;
		synchronized (this) {
			agreement = getExistingAgreement(partner1LocalId, partner2LocalId);
			if (agreement == null && isAutomaticCreationEnabled())
				try {
					agreement = createAndValidateAgreement(partner1LocalId,
							partner2LocalId);
					agreement.save();
					_log.info(
							"automatically created agreement for {} and {}",
							partner1LocalId, partner2LocalId);
				} catch (AgreementException e) {
					_log.error("Could not create Agreement: " + e);
					throw new AgreementNotFoundException(-1,
							"Could not create Agreement.", e);
				}
		}
		if (agreement != null && _clusterControl.isClusterEnabled())
			agreement = refreshAgreement(agreement, false);

		// The not-found error uses the display names when both profiles resolve and the raw ids
		// otherwise. For example, ids "A" and "B" with no profiles give the message "[A,B]" with
		// code 36001.
		if (agreement == null) {
			String[] args = new String[] { partner1LocalId, partner2LocalId };
			try {
				ICppPartner partner1 = _profiles
						.getProfileForLocalId(partner1LocalId);
				ICppPartner partner2 = _profiles
						.getProfileForLocalId(partner2LocalId);
				args = new String[] { partner1.getDisplayName(),
						partner2.getDisplayName() };
			} catch (Exception e) {
			}
			StringBuilder sb = new StringBuilder();
			sb.append('[');
			sb.append(args[0]);
			sb.append(',');
			sb.append(args[1]);
			sb.append(']');

			throw new AgreementNotFoundException(36001, args,
					sb.toString());
		}
		return agreement;
	}

	private boolean isAutomaticCreationEnabled() {
		return _messengerConfig.isRegistryPartnerCreationEnabled();
	}

	/**
	 * Never throws for a missing agreement. Instead it returns null, adds the localized message to
	 * the action and writes it to index 0 of the holder, which therefore needs at least one slot.
	 */
	@Override
	public IAgreement getAgreement(final XmlPipeAction action,
			final String senderId, final String receiverId, final Locale locale,
			final String[] localizedErrorMsgHolder) {
		IAgreement agreement = null;
		try {
			agreement = this.getAgreement(senderId, receiverId);
		} catch (AgreementNotFoundException e) {
			String errorMsg = LocalizedException.getUserMessage(e,
					XmlPipeAction._error_messages, locale);
			action.addError(errorMsg);
			localizedErrorMsgHolder[0] = errorMsg;
		}

		return agreement;
	}

	/**
	 * Each agreement is refreshed from its file before it is returned, and entries whose reload
	 * failed are left out.
	 */
	@Override
	public IAgreement[] getAgreements(String partnerLocalId) {
		Collection<IAgreement> localAgreements = getAgreementsMap(
				partnerLocalId).values();
		return localAgreements.toArray(new Agreement[localAgreements.size()]);
	}

	/**
	 * In cluster mode all files are reloaded first. toArray on the Hashtable's values view locks
	 * the table itself while copying.
	 */
	@Override
	public IAgreement[] getAllAgreements() {
		if (_clusterControl.isClusterEnabled()) {
			loadAllAgreementsToMemory();
		}

		Collection<IAgreement> localAgreements;
		synchronized (this) {
			localAgreements = _agreements.values();
		}
		return localAgreements.toArray(new Agreement[localAgreements.size()]);
	}

	/**
	 * Keys are copied under the lock so the loop can run while other threads change the map. A
	 * match in either partner position counts, and entries that refreshAgreement drops are left
	 * out of the result.
	 */
	private Map<String, IAgreement> getAgreementsMap(String partnerLocalId) {
		Map<String, IAgreement> partnerAgreementsMap = new HashMap<String, IAgreement>();
		Collection<String> allAgreementKeys;
		synchronized (this) {
			allAgreementKeys = new ArrayList<String>(_agreements.keySet());
		}
		IAgreement tempAgreement = null;
		String tempAgreementKey = null;
		Iterator<String> iter = allAgreementKeys.iterator();
		while (iter.hasNext()) {
			tempAgreementKey = iter.next();
			tempAgreement = _agreements.get(tempAgreementKey);
			if (tempAgreement.getPartner1LocalId().equals(partnerLocalId)
					|| tempAgreement.getPartner2LocalId().equals(partnerLocalId)) {
				IAgreement refreshedAgreement = refreshAgreement(tempAgreement, false);
				if (refreshedAgreement != null)
					partnerAgreementsMap.put(tempAgreementKey, refreshedAgreement);
			}
		}

		return partnerAgreementsMap;
	}

	/**
	 * The result does not depend on argument order: ("B","A") and ("A","B") both give "A_B".
	 * compareTo orders by UTF-16 code units, so "a" and "B" give "B_a".
	 */
	private String getKey(String partner1LocalId, String partner2LocalId) {
		String key = "";

		if (partner1LocalId.compareTo(partner2LocalId) < 0)
			key = partner1LocalId + KEY_SEPARATOR + partner2LocalId;
		else
			key = partner2LocalId + KEY_SEPARATOR + partner1LocalId;

		return key;
	}

	/**
	 * Returns the map entry after a reload, which may be a new instance rather than the one passed
	 * in. If the reload throws, the entry is removed and null is returned.
	 */
	@Override
	public IAgreement refreshAgreement(IAgreement agreement, boolean forcedReload) {
		try {
			loadAgreementToMemory(agreement.getFile(), forcedReload);
			return _agreements.get(getKey(agreement.getPartner1LocalId(),
					agreement.getPartner2LocalId()));
		} catch (AgreementException e) {
			synchronized (this) {
				_agreements.remove(getKey(agreement.getPartner1LocalId(),
						agreement.getPartner2LocalId()));
			}
			return null;
		}
	}

	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}

	@Override
	public void setClusterControl(IClusterControl clusterControl) {
		_clusterControl = clusterControl;
	}

	public void setSchemataConfig(ISchemataConfig schemataConfig) {
		_schemataConfig = schemataConfig;
	}

	/**
	 * Records the current time as the last change, tells other cluster nodes to reload the pair,
	 * and notifies listeners. newAgreement picks agreementAdded over agreementModified. A missing
	 * profile only logs a warning, and no listener is told.
	 */
	@Override
	public void save(IAgreement agreement, boolean newAgreement) {
		updateLastChange(agreement, System.currentTimeMillis());

		if (_clusterControl.isClusterEnabled())
			_clusterControl.sendReloadAgreementRequest(
					agreement.getPartner1LocalId(),
					agreement.getPartner2LocalId());

		String localInternalId;
		try {
			localInternalId = agreement.getFirstLocalPartner().getInternalId();
			String remoteInternalId = agreement
					.getRemoteOrSecondLocalPartner().getInternalId();

			if (newAgreement)
				for (IAgreementEventListener listener : _listener)
					listener.agreementAdded(localInternalId, remoteInternalId);
			else
				for (IAgreementEventListener listener : _listener)
					listener.agreementModified(localInternalId, remoteInternalId);
		} catch (ProfileException e) {
			_log.warn("partner profile was missing when agreement was saved."
					+ e.getMessage());
		}
	}

	/**
	 * Unlike getAgreement, this neither reloads in cluster mode nor creates anything. It locks the
	 * Hashtable itself rather than this.
	 */
	@Override
	public boolean exists(final String localId, final String localId2) {
		String key = getKey(localId, localId2);
		if (StringUtils.isNotBlank(key)) {
			synchronized (_agreements) {
				IAgreement agreement = _agreements.get(key);
				return agreement != null;
			}
		}

		return false;
	}

	/**
	 * Forces a full validation of every loaded agreement while holding the lock. A failure is
	 * logged per agreement and the loop carries on.
	 */
	@Override
	public void validateAllAgreements() {
		synchronized (this) {
			for (final IAgreement agreement : _agreements.values()) {
				try {
					agreement.getValidationResult().setNeedAllValidate(true);
					agreement.validate();
				} catch (ProfileException profileException) {
					_log.error(
							"Could not validate agreement between Partner 1 '"
									+ agreement.getPartner1LocalId()
									+ "' and Partner 2 '"
									+ agreement.getPartner2LocalId()
									+ "'. Reason: "
									+ profileException.getMessage());
				} catch (Exception e) {
					_log.error("Could not validate agreement", e);
				}
			}
		}
	}

	@Override
	public SchemaData getSchemaBySetTypeVersion(final String schemaSet,
			final String type, final String version) {
		return _schemataConfig.getSchemaBySetTypeVersion(schemaSet, type,
				version);
	}

	@Override
	public IMessengerConfig getMessengerConfig() {
		return _messengerConfig;
	}

	public void setAgreementFactory(IAgreementFactory agreementFactory) {
		_agreementFactory = agreementFactory;
	}

	public void setAgreementUpdateFactory(
			IAgreementUpdateFactory agreementUpdateFactory) {
		_agreementUpdateFactory = agreementUpdateFactory;
	}

	/**
	 * The level is looked up by this class. onApplicationEvent compares it with each event's
	 * level.
	 */
	@Override
	public ServiceLevel getServiceLevel() {
		return ServiceLevel.getServiceLevel(this.getClass());
	}

	@Override
	public String getServiceName() {
		return "Agreements";
	}

	/**
	 * On startup at this service's level, the local internal ids are fetched from the profiles,
	 * all agreements are loaded and validated, and StartupCompleted is published. On shutdown at
	 * this level, ShutdownCompleted is published right away.
	 */
	public void onApplicationEvent(ApplicationEvent event) {

		if (event instanceof StartupService) {
			StartupService startupEvent = (StartupService) event;
			if (getServiceLevel() == startupEvent.getServiceLevel()) {
				_profiles.getLocalInternalIds();
				init();
				validateAllAgreements();
				this.applicationEventPublisher
						.publishEvent(new StartupCompleted(this));
			}
		}

		if (event instanceof ShutdownService) {
			ShutdownService shutdownEvent = (ShutdownService) event;
			if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
				this.applicationEventPublisher
						.publishEvent(new ShutdownCompleted(this));
			}
		}
	}

	@Override
	public void addAreementEventListener(IAgreementEventListener listener) {
		_listener.add(listener);
	}

	@Override
	public ISchemataConfig getSchemataConfig() {
		return _schemataConfig;
	}

	public void setConfigMigrationService(
			IConfigMigrationService configMigrationService) {
		_configMigrationService = configMigrationService;
	}

	public void setEventLogDAO(IEventLogDAO eventLogDAO) {
		_eventLogDAO = eventLogDAO;
	}
}
