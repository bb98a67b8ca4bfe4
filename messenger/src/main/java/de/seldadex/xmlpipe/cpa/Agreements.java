package de.seldadex.xmlpipe.cpa;

import de.seldadex.common.file.GenericFileFilter;
import de.seldadex.common.util.DataCache;
import de.seldadex.xmlpipe.adapter.IAgreementEventListener;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.database.hibernate.AgreementListItem;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerAgreement;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerAgreementDAO;
import de.seldadex.xmlpipe.messenger.database.tables.SortField;
import de.seldadex.xmlpipe.messenger.migration.ConfigMigrationService;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Verwaltung der {@link Agreement}s.
 */
public class Agreements
{
	private static final Logger _log = LogManager.getLogger("Messenger.Agreements");
	/**
	 * Holds a value only between initThreadCache and clearThreadCache on the same thread. Without
	 * it, lookups skip the thread-level cache entirely.
	 */
	private static final ThreadLocal<ThreadCache> AGREEMENT_THREAD_CACHE =
		new ThreadLocal<>();
	private final File configFolder;
	private final File privateConfigFolder;
	private final SchemataConfig schemataConfig;
	private final MessengerConfig messengerConfig;
	private final Profiles profiles;
	private final ConfigMigrationService configMigrationService;
	private final IAgreementFactory agreementFactory;
	private final List<IAgreementEventListener> listener = new ArrayList<>();
	private final DistributionConfigFinder distributionConfigFinder;
	private final PartnerAgreementDAO partnerAgreementDAO;
	private final EventLog eventLog;

	/**
	 * Small per-thread cache of the most recently used agreements.
	 */
	private static class ThreadCache
	{
		/**
		 * Capacity of the per-thread cache; the queue below is bounded to the same value.
		 */
		private final int limit = 5;
		private final Queue<Agreement> agreements = new LinkedBlockingQueue<>(limit);
		private final Map<String, Agreement> dbIdd2Agreement = new ConcurrentHashMap<>();
		private final Map<String, Agreement> partnerIds2Agreement = new ConcurrentHashMap<>();
		private static final String SEPARATOR = ":-)";

		private Agreement getAgreement(final String dbId)
		{
			return dbIdd2Agreement.get(dbId);
		}

		private Agreement getAgreement(final String ownPartnerId, final String communicationPartnerId)
		{
			// The pair key is own id, separator, communication id; for example "A" and "B" give
			// "A:-)B". The order of the ids matters, so "B:-)A" is a different entry.
			return partnerIds2Agreement.get(ownPartnerId + SEPARATOR + communicationPartnerId);
		}

		/**
		 * Eviction is first-in-first-out by insertion, because a lookup does not reorder the
		 * queue. When 5 entries are held, the oldest is dropped from the queue and both maps
		 * before the new one is added, so the bounded queue never rejects the add.
		 */
		private void putAgreement(final Agreement agreement)
		{
			if (agreements.size() == limit)
			{
				Agreement removedAgreement = agreements.remove();
				dbIdd2Agreement.remove(removedAgreement.getId());
				partnerIds2Agreement.remove(removedAgreement.getOwnPartner().getId() + SEPARATOR + removedAgreement.getCommunicationPartner().getId());
			}
			agreements.add(agreement);
			dbIdd2Agreement.put(agreement.getId(), agreement);
			partnerIds2Agreement.put(agreement.getOwnPartner().getId() + SEPARATOR + agreement.getCommunicationPartner().getId(), agreement);
		}

		/**
		 * Removes by database id and then drops the matching queue element and pair key, keeping
		 * all three structures in step. An unknown id is a no-op.
		 */
		private void remove(final String agreementId)
		{
			Agreement removedAgreement = dbIdd2Agreement.remove(agreementId);
			if(removedAgreement != null)
			{
				agreements.remove(removedAgreement);
				partnerIds2Agreement.remove(removedAgreement.getOwnPartner().getId() + SEPARATOR + removedAgreement.getCommunicationPartner().getId());
			}
		}
	}

	/**
	 * Erzeugt einen neuen Thread-lokalen Cache für Agreements.
	 */
	public static void initThreadCache()
	{
		AGREEMENT_THREAD_CACHE.set(new ThreadCache());
		_log.trace("Agreement thread cache initialized");
	}

	/**
	 * Löscht den Thread-lokalen Agreement-Cache.
	 */
	public static void clearThreadCache()
	{
		// Must be called when the thread's unit of work ends. Otherwise the cached agreements stay
		// with a pooled thread and can be returned on later, unrelated calls.
		AGREEMENT_THREAD_CACHE.remove();
		_log.trace("Agreement thread cache cleared");
	}

	private final DataCache<String, OffsetDateTime, Agreement> agreementDataCache;

	/**
	 * Loader for the data cache. A missing or unreadable agreement becomes null instead of an
	 * exception, and getAgreement reports it as not found when the cache yields an empty result.
	 */
	private Agreement loadAgreementToCache(String agreementId)
	{
		try
		{
			return loadAgreement(agreementId);
		}
		catch (AgreementException e)
		{
			return null;
		}
	}

	/**
	 * Konstruktor.
	 *
	 * @param serverConfig Zugriff auf die Server-Konfiguration.
	 * @param schemataConfig Zugriff auf die Konfiguration der Schemata.
	 * @param messengerConfig Zugriff auf die Messenger-Konfiguration.
	 * @param profiles Zugriff auf die Partnerprofile.
	 * @param configMigrationService Zugiff auf den ConfigMigrationService
	 * @param agreementFactory Factory für {@link Agreement}-Objekte.
	 * @throws AgreementException Wenn die Agreements nicht initialisiert werden konnten.
	 */
	public Agreements(final IServerConfigBean serverConfig,
		SchemataConfig schemataConfig,
		MessengerConfig messengerConfig,
		Profiles profiles,
		ConfigMigrationService configMigrationService,
		IAgreementFactory agreementFactory,
		DistributionConfigFinder distributionConfigFinder,
		PartnerAgreementDAO partnerAgreementDAO,
		EventLog eventLog) throws AgreementException
	{
		this.schemataConfig = schemataConfig;
		this.messengerConfig = messengerConfig;
		this.profiles = profiles;
		this.configMigrationService = configMigrationService;
		this.agreementFactory = agreementFactory;
		this.distributionConfigFinder = distributionConfigFinder;
		this.partnerAgreementDAO = partnerAgreementDAO;
		this.eventLog = eventLog;
		int maxCapacity;
		try
		{
			// The cache size comes from a system property with a default of 1000. Non-positive or
			// non-numeric values also fall back to 1000, for example "0" or "abc" give 1000 while
			// "500" gives 500.
			maxCapacity = Integer.parseInt(System.getProperty("messenger.cache.agreement.size", "1000"));
			if (maxCapacity <= 0)
			{
				_log.warn("System property messenger.cache.agreement.size system property must be greater than 0. Using default value 1000.");
				maxCapacity = 1000;
			}
		}
		catch (NumberFormatException e)
		{
			_log.warn("Can't parse system property messenger.cache.agreement.size to int. Using default value 1000.");
			maxCapacity = 1000;
		}
		// The data cache loads through this class and uses the DAO's last-change lookup, with the
		// capacity computed above.
		agreementDataCache = new DataCache<>(this::loadAgreementToCache, partnerAgreementDAO::getLastChanged, maxCapacity);
		if (_log.isTraceEnabled())
		{
			_log.trace("ctor");
		}
		// Both the agreements folder and its private subfolder must exist. A missing folder fails
		// construction with 35001, and a missing server config or config folder fails it with
		// 35000.
		if (serverConfig != null && serverConfig.getConfigFolder() != null)
		{
			this.configFolder =
					new File(serverConfig.getConfigFolder(), CONFIG_PARTNER_AGREEMENTS);
			if (!this.configFolder.isDirectory())
			{
				throw new AgreementException(35001,
						new String[] { this.configFolder.getAbsolutePath() },
						"Config folder is missing.");
			}
			this.privateConfigFolder = new File(this.configFolder, AGREEMENT_PRIVATE_FOLDER);
			if (!this.privateConfigFolder.isDirectory())
			{
				throw new AgreementException(35001,
						new String[] { this.privateConfigFolder.getAbsolutePath() },
						"Config folder is missing.");
			}
		}
		else
		{
			throw new AgreementException(35000,
					"No configuration given!!!");
		}
	}
	
	public void startup()
	{
		profiles.getLocalInternalIds();
		init();
	}

	/**
	 * Initialisiert die Agreements für eine neue Installation (in der Datenbank noch
	 * keine Agreements vorhanden) oder im Update-Fall (Agreements existieren noch im
	 * Config-Folder).
	 */
	public void init()
	{
		// The config-folder import runs only while the database holds no agreement ids at all.
		// Once one agreement is stored, the folder is never read again.
		if (partnerAgreementDAO.getAllAgreementIds().isEmpty())
		{
			importAgreementsFromConfigFolder();
		}
	}

	@Deprecated
	private void importAgreementsFromConfigFolder()
	{
		File[] agreementPublicFiles =
				configFolder.listFiles(new GenericFileFilter(new String[] { "xml" }, false));
		if (agreementPublicFiles != null)
		{
			for (File publicFile : agreementPublicFiles)
			{
				// Each public XML file is paired with the file of the same name in the private
				// folder. If the private file is missing, opening it throws an IOException, the
				// pair is logged and skipped, and both files are left in place.
				Path privatePartFile = Paths.get(privateConfigFolder.getAbsolutePath(), publicFile.getName());
				try (InputStream publicPart = new BufferedInputStream(Files.newInputStream(publicFile.toPath()));
					 InputStream privatePart = new BufferedInputStream(Files.newInputStream(privatePartFile)))
				{
					Agreement agreement = convertAgreementParts(publicPart, privatePart);
					CppPartner ownPartner;
					CppPartner communicationPartner;
					try
					{
						ownPartner = profiles.getProfileForLocalId(agreement.getPartner1LocalId(), true);
						communicationPartner = profiles.getProfileForLocalId(agreement.getPartner2LocalId(), true);
					}
					catch (ProfileException e)
					{
						_log.warn("Can't import agreement '{}' because: {}", publicFile, e.getMessage());
						continue;
					}

					if (Objects.isNull(agreement.getId()))
					{
						// After the switch the local partner is the own partner. This fixes the
						// order of the ids fed into getId below.
						if (ownPartner.isRemote())
						{
							_log.warn("Switching partners for agreement '{}' because OwnPartner ({}) is remote", publicFile, agreement.getOwnPartner().getId());
							agreement.switchPartners();
						}
						_log.warn("The agreement '{}' does not have an id. Trying to create a new one.",
								publicFile);
						String id = getId(agreement.getPartner1LocalId(), agreement.getPartner2LocalId());
						agreement.setId(id);
						_log.info("Created agreement id: {}.", id);
						agreement.save();
						try
						{
							// When both partners are local, a mirrored agreement with swapped
							// partners is also stored under the id of the reversed pair. The same
							// object is reused, so its id and partners are overwritten after the
							// first save. A failure here is only logged and the first agreement
							// stays saved.
							if (ownPartner.isLocal() && communicationPartner.isLocal())
							{
								String ownPartnerId = agreement.getOwnPartner().getId();
								String communicationPartnerId = agreement.getCommunicationPartner().getId();
								String loopBackAgreementId = getId(communicationPartnerId, ownPartnerId);
								if (!partnerAgreementDAO.agreementExists(loopBackAgreementId))
								{
									_log.debug("Creating second loop back agreement (id:{}) between '{}' and '{}'",
											loopBackAgreementId, communicationPartnerId, ownPartnerId);
									agreement.setId(loopBackAgreementId);
									agreement.setPartner1LocalId(communicationPartnerId);
									agreement.setPartner2LocalId(ownPartnerId);
									agreement.save();
								}
							}
						}
						catch (AgreementException e)
						{
							_log.error("Could not create loop back agreement for the file {}.", publicFile, e);
						}
					}
					else
					{
						_log.info("Imported agreement (id: {}) from config folder {}",
								agreement.getId(), agreementPublicFiles);
						agreement.save();
					}

					// The files are deleted only after a successful save. A false result means the
					// file was already absent.
					if (Files.deleteIfExists(publicFile.toPath()))
					{
						_log.info("Deleted public agreement file {}", publicFile.getName());
					}
					else
					{
						_log.error("Can't delete public agreement file {}", publicFile.getName());
					}
					if (Files.deleteIfExists(privatePartFile))
					{
						_log.info("Deleted private agreement file {}", publicFile.getName());
					}
					else
					{
						_log.error("Can't delete private agreement file {}", publicFile.getName());
					}

				}
				catch (IOException | AgreementException e)
				{
					_log.error("Can't import Agreement file {}",publicFile.getName(), e);
				}
			}
		}
	}

	private Agreement convertPartnerAgreement(PartnerAgreement partnerAgreement) throws AgreementNotFoundException, AgreementStoreAccessException
	{
		return convertPartnerAgreement(partnerAgreement, true);
	}

	private Agreement convertPartnerAgreement(final PartnerAgreement partnerAgreement, final boolean upgrade)
			throws AgreementNotFoundException, AgreementStoreAccessException
	{
		try (
			@SuppressWarnings("squid:S2755") InputStream publicPart = new ByteArrayInputStream(partnerAgreement.getPublicAgreement());
			@SuppressWarnings("squid:S2755") InputStream privatePart = new ByteArrayInputStream(partnerAgreement.getPrivateAgreement()))
		{
			// upgrade=true also rewrites document types and runs the config migration, and either
			// step may save the agreement. upgrade=false only parses.
			Agreement agreement = upgrade
					? convertAgreementParts(publicPart, privatePart)
					: parseAgreementParts(publicPart, privatePart);
			// The id, URL validity and last change are taken from the database row and override
			// whatever the parsed XML holds.
			agreement.setId(partnerAgreement.getId());
			agreement.initUrlValidity(partnerAgreement.urlIsValid(), partnerAgreement.fallbackUrlIsValid());
			agreement.setLastChange(partnerAgreement.getLastChange());
			return agreement;
		}
		catch (IOException e)
		{
			throw new AgreementStoreAccessException(38001,
			null, "Could not load agreement." , e);
		}
	}

	private Agreement convertAgreementParts(final InputStream publicPart, final InputStream privatePart ) throws AgreementNotFoundException, AgreementStoreAccessException
	{
		Agreement agreement = parseAgreementParts(publicPart, privatePart);
		updateDocumentTypes(agreement);
		configMigrationService.migrateAgreement(agreement);
		return agreement;
	}

	private Agreement parseAgreementParts(final InputStream publicPart, final InputStream privatePart )
			throws AgreementNotFoundException, AgreementStoreAccessException
	{
		Agreement agreement = agreementFactory.create();
		agreement.init(publicPart, privatePart);
		return agreement;
	}
	
	private void updateDocumentTypes(final Agreement agreement)
	{
		
		List<DocumentType> docs = agreement.getDocumentTypes();
		_log.trace("Agreement {} contains {} DocumentTypes", agreement.getId(), docs.size());
		
		List<DocumentType> newDocs = new ArrayList<>();
		boolean changed = false;
		for (DocumentType doc : docs)
		{
			String schemaSetName = doc.getSchemaSet();

			// A type without a schema set name is expanded into one entry per schema set
			// registered for its location. For example, a location mapped to two sets yields two
			// types. A type whose location maps to no set is kept as it is.
			if (schemaSetName == null || schemaSetName.trim().isEmpty())
			{
				String schemaLocation = doc.getSchemalocation();
				List<String> names = schemataConfig.getSchemaSetNames(new String[]{schemaLocation});
				if (names == null || names.isEmpty())
				{
					_log.warn("SchemaSetName for location {} not found", schemaLocation);
					newDocs.add(doc);
				}
				else
				{
					for (String name : names)
					{
						schemaSetName = name;
						DocumentType newDoc = new DocumentType(doc.getType(), doc.getVersion(), doc.getNamespace(),
							schemaLocation, schemaSetName, doc.getDtd(), doc.getRootElement());
						newDocs.add(newDoc);
						changed = true;
					}
				}
			}
			else
			{
				newDocs.add(doc);
			}
		}
		
		if (changed)
		{
			_log.trace("Updated {} DocumentTypes of agreement {}", newDocs.size(), agreement.getId());
			agreement.setDocumentTypes(newDocs);
			try
			{
				agreement.save();
			}
			catch (Exception e)
			{
				// Save failures are logged; the updated document types stay in memory.
				_log.error("Could not save updated DocumentTypes of agreement {}", agreement.getId(), e);
			}
		}
	}

	/**
	 * Erzeugt einen Agreement-Vorschlag für zwei Partner, der keine Id besitzt.
	 *
	 * @param ownPartnerLocalId Lokale Id von Partner1.
	 * @param communicationPartnerLocalId Lokale Id von Partner2.
	 * @param template Der Name des Templates, aus dem das Agreement erzeugt werden soll.
	 * @return Der Agreement-Vorschlag.
	 * @throws AgreementException Wenn das Agreement nicht erzeugt werden konnte.
	 */
	public Agreement createAgreementProposal(final String ownPartnerLocalId,
			final String communicationPartnerLocalId,
			final String template) throws AgreementException
	{
		Agreement agreement = createAgreement(ownPartnerLocalId, communicationPartnerLocalId, template);
		// The id is cleared so the proposal is not tied to a stored agreement; nothing is saved
		// here.
		agreement.setId(null);
		_log.info("Agreement proposal ({}/{}/{}) created", ownPartnerLocalId,
			communicationPartnerLocalId, template);
		return agreement;
	}

	/**
	 * Erzeugt ein neues {@link Agreement} und speichert es.
	 * @param ownPartnerLocalId Lokale Id von Partner1.
	 * @param communicationPartnerLocalId Lokale Id von Partner2.
	 * @param template Der Name des Templates, aus dem das Agreement erzeugt werden soll.
	 * @return Das neu erzeugte Agreement.
	 * @throws AgreementException Wenn das Agreement nicht ermittelt werden konnte.
	 */
	Agreement createAndRegisterAgreement(final String ownPartnerLocalId,
		final String communicationPartnerLocalId,
		String template) throws AgreementException
	{
		Agreement agreement = createAgreement(ownPartnerLocalId, communicationPartnerLocalId, template);
		agreement.save();
		return agreement;
	}

	/**
	 * Erzeugt ein {@link Agreement} mit den angegebenen Daten. Dieses kann nur
	 * angezeigt werden, ohne gespeichert zu werden.
	 * @param ownPartnerLocalId Lokale Id von Partner1 (ProfilLocalID).
	 * @param communicationPartnerLocalId Lokale Id des Kommunikationspartner aus Sicht von Partner1 (ProfilLocalID).
	 * @param templateId Id des Templates, aus dem das Agreement erzeugt werden soll.
	 * @return Das neu erzeugte Agreement.
	 * @throws AgreementException Wenn das Agreement nicht ermittelt werden konnte.
	 */
	public Agreement createAgreement(final String ownPartnerLocalId,
		final String communicationPartnerLocalId,
		final String templateId) throws AgreementException
	{
		String[] args = {ownPartnerLocalId, communicationPartnerLocalId};
		try
		{
			CppPartner ownPartner = profiles.getProfileForLocalId(ownPartnerLocalId, true);
			CppPartner communicationPartner = profiles.getProfileForLocalId(communicationPartnerLocalId, true);
			// The error arguments start as the local ids and become display names once both
			// profiles resolve.
			args = new String[] {ownPartner.getDisplayName(), communicationPartner.getDisplayName()};
			return createAgreement(ownPartner, communicationPartner, templateId);
		}
		catch (AgreementNotFoundException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AgreementNotFoundException
			(36001, args, "Cannot create the agreement." , e);
		}
	}

	/**
	 * Creates a {@link Agreement} object from the given objects.
	 * @param ownPartner Lokaler Partner.
	 * @param communicationPartner Kommunikatinspartner.
	 * @param templateId Id des Templates, aus dem das Agreement erzeugt werden soll.
	 * @return Das neu erzeugte Agreement.
	 * @throws AgreementException Wenn das Agreement nicht ermittelt werden konnte.
	 */
	private Agreement createAgreement(final CppPartner ownPartner,
			final CppPartner communicationPartner,
			final String templateId) throws AgreementException
	{
		checkPreconditionsForAgreementCreation(ownPartner, communicationPartner);
		String[] args = {ownPartner.getDisplayName(), communicationPartner.getDisplayName()};
		try
		{
			Agreement agreement = agreementFactory.create();
			agreement.init(ownPartner, communicationPartner, templateId);
			agreement.setId(getId(ownPartner.getLocalId(), communicationPartner.getLocalId()));
			_log.info("Agreement with ID '{}' ({}/{}) created", agreement.getId(),
					ownPartner.getLocalId(), communicationPartner.getLocalId());
			return agreement;
		}
		catch (AgreementNotFoundException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new AgreementException
					(36001, args, "Cannot create the agreement." , e);
		}
	}

	private void checkPreconditionsForAgreementCreation(final CppPartner ownPartner,
			final CppPartner communicationPartner) throws AgreementException
	{
		// The own partner must be local, and both ids must differ. An agreement between two local
		// partners is allowed only when loopback is enabled in the messenger config.
		if (ownPartner.isRemote())
		{
			throw new AgreementNotFoundException(-1, "Could not create agreement. Given own partner with ID '" + ownPartner.getLocalId() + "' is a remote partner");
		}

		if (Objects.equals(ownPartner.getLocalId(), communicationPartner.getLocalId()))
		{
			throw new AgreementNotFoundException(-1, "Partner '" + ownPartner.getLocalId() +
					"' and " + "partner '" + communicationPartner.getLocalId() + "' is the same partner.");
		}

		if (ownPartner.isRemote() && communicationPartner.isRemote())
		{
			throw new AgreementNotFoundException(-1, "The both partners '" +
					ownPartner.getLocalId() + "' and '" +
					communicationPartner.getLocalId() + "' are remote partners.");
		}

		if (!messengerConfig.isLoopback() && ownPartner.isLocal()	&& communicationPartner.isLocal())
		{
			throw new AgreementNotFoundException(-1, "Agreement between local partners is not allowed.");
		}
	}

	public Agreement recreateAndRegisterAgreement(final Agreement oldAgreement) throws Exception
	{
		CollaborationAgreement.Partner partner1 = oldAgreement.getOwnPartner();
		CollaborationAgreement.Partner partner2 = oldAgreement.getCommunicationPartner();

		CppPartner cppPartner1 = profiles.getProfileForLocalId(partner1.getId(), oldAgreement.isReadOnly());
		CppPartner cppPartner2 = profiles.getProfileForLocalId(partner2.getId(), oldAgreement.isReadOnly());

		// A template id missing on the old agreement falls back to the distribution's default
		// template.
		String templateId = Objects.requireNonNullElse(oldAgreement.getTemplateId(), distributionConfigFinder.getDefaultAgreementTemplateId());
		Agreement newAgreement = createAgreement(cppPartner1, cppPartner2, templateId);
		oldAgreement.clonePrivatePartTo(newAgreement);
		// The id is derived again from the old partner ids, so saving stores the new agreement
		// under that derived id.
		String id = getId(partner1.getId(), partner2.getId());
		newAgreement.setId(id);
		newAgreement.save();

		return newAgreement;
	}

	/**
	 * Entfernt das Agreement mit der angegebenen Id.
	 * @param agreementId Id des Agreements.
	 * @throws AgreementException Wenn das Agreement nicht geladen werden konnte.
	 */
	public void removeAgreement(final String agreementId, boolean useCache) throws AgreementException
	{
		Agreement agreement = getAgreement(agreementId, useCache);
		if (Objects.nonNull(agreement) && Objects.nonNull(agreement.getId()))
		{
			// The thread-cache entry is dropped before the row is deleted, so this thread cannot
			// return the removed agreement afterwards.
			ThreadCache agreementThreadCache = AGREEMENT_THREAD_CACHE.get();
			if(agreementThreadCache != null)
			{
				agreementThreadCache.remove(agreementId);
			}
			partnerAgreementDAO.deletePartnerAgreement(agreementId);
			_log.info("Agreement with ID '{}' ({}/{}) has been removed.", agreementId,
					agreement.getPartner1LocalId(), agreement.getPartner2LocalId());
			// Listeners are told about the deletion only if both profiles still resolve. A missing
			// profile skips the notification without logging.
			try
			{
				CppPartner cppPartner1 = profiles.getProfileForLocalId(agreement.getOwnPartner().getId(), useCache);
				CppPartner cppPartner2 = profiles.getProfileForLocalId(agreement.getCommunicationPartner().getId(), useCache);
				String ownPartnerInternalId = cppPartner1.getInternalId();
				String commPartnerInternalId = cppPartner2.getInternalId();
				for (IAgreementEventListener listener : listener)
				{
					listener.agreementDeleted(ownPartnerInternalId, commPartnerInternalId);
				}
			}
			catch (ProfileException ignore){
			}
		}
	}

	/**
	 * Removes all agreement events of the given partner.
	 * @param partnerLocalId Lokale Id des Partners.
	 */
	public void removeAgreementsOfPartner(final String partnerLocalId)
	{
		// Passing "%" for the other side matches the partner in either position. The four calls
		// cover both event ids with the partner as own and as communication partner.
		eventLog.deleteEventsForAgreement(EventLog.AGR_EVENT_ID, partnerLocalId, "%");
		eventLog.deleteEventsForAgreement(EventLog.AGR_EVENT_ID, "%", partnerLocalId);
		eventLog.deleteEventsForAgreement(EventLog.AGR_UPDATE_EVENT_ID, partnerLocalId, "%");
		eventLog.deleteEventsForAgreement(EventLog.AGR_UPDATE_EVENT_ID, "%", partnerLocalId);
	}

	private Agreement getExistingAgreement(final String ownPartnerId, final String communicationPartnerId, boolean useCache) throws AgreementException
    {
		// No entry means no agreement exists for this ordered pair. The timestamp in the entry is
		// not used.
		Map.Entry<String, OffsetDateTime> agreement = partnerAgreementDAO.getAgreementIdFor(ownPartnerId, communicationPartnerId);
		if(Objects.isNull(agreement))
		{
			return null;
		}
		return getAgreement(agreement.getKey(), useCache);
    }

	/**
	 * Liefert das Agreement mit der angegebenen Id.
	 * @param agreementId Id des Agreements.
	 * @return Das Agreement.
	 * @throws AgreementException Wenn das Agreement nicht gefunden werden
	 *           konnte.
	 */
	public Agreement getAgreement(final String agreementId, boolean useCache) throws AgreementException
	{
		ThreadCache agreementThreadCache = AGREEMENT_THREAD_CACHE.get();

		// The thread cache is checked first. With useCache false the shared data cache is bypassed
		// and the row is read directly, but the result still fills the thread cache.
		if(agreementThreadCache != null)
		{
			Agreement agreement = agreementThreadCache.getAgreement(agreementId);
			if (agreement != null)
			{
				return agreement;
			}
		}

		Agreement agreement;
		if(useCache)
		{
			Optional<Agreement> agreementOptional = agreementDataCache.get(agreementId);
			if (agreementOptional.isEmpty())
			{
				throw new AgreementNotFoundException(-1, "Could not find agreement with ID '" + agreementId + "'.");
			}
			agreement = agreementOptional.get();
		} else
		{
			agreement = loadAgreement(agreementId);
		}

		if (agreementThreadCache != null)
		{
			agreementThreadCache.putAgreement(agreement);
		}

		return agreement;
	}

	public boolean updateAgreement(final String agreementId, final Predicate<Agreement> change)
	{
		AtomicReference<Agreement> changed = new AtomicReference<>();
		// Runs inside the DAO update. The stored row is parsed with upgrade disabled, so no
		// document-type rewrite or migration save runs within the update. Only the private part
		// and the user name are written back, so changes the predicate makes to the public part
		// are not persisted here.
		partnerAgreementDAO.updatePartnerAgreement(agreementId, stored -> {
			try
			{
				Agreement agreement = convertPartnerAgreement(stored, false);
				if (!change.test(agreement))
				{
					return false;
				}
				stored.setPrivateAgreement(agreement.getPrivatePart());
				stored.setUsername(currentUsername());
				changed.set(agreement);
				return true;
			}
			catch (AgreementException e)
			{
				// Checked agreement errors cannot leave the lambda, so they are rethrown unchecked
				// and propagate out of updateAgreement.
				throw new IllegalStateException("Could not update agreement " + agreementId, e);
			}
		});
		// The reference stays null unless the callback accepted a change. A declined predicate
		// therefore skips the cache purge, the notification and the log entry, and returns false.
		if (changed.get() == null)
		{
			return false;
		}
		_log.info("Agreement {} was updated in the database.", agreementId);
		// Only the shared data cache is purged. The next cached read reloads the row with the new
		// private part.
		agreementDataCache.purgeEntry(agreementId);
		notifyModified(changed.get());
		return true;
	}

	private void notifyModified(final Agreement agreement)
	{
		try
		{
			// If either profile is missing, a warning is logged and no listener is notified.
			notifyListeners(false,
				profiles.getProfileForLocalId(agreement.getOwnPartner().getId(), true).getInternalId(),
				profiles.getProfileForLocalId(agreement.getCommunicationPartner().getId(), true).getInternalId());
		}
		catch (ProfileException e)
		{
			_log.warn("partner profile was missing when agreement was saved. {}", e.getMessage());
		}
	}

	private void notifyListeners(final boolean added, final String ownInternalId, final String commInternalId)
	{
		for (IAgreementEventListener listener : listener)
		{
			if (added)
			{
				listener.agreementAdded(ownInternalId, commInternalId);
			}
			else
			{
				listener.agreementModified(ownInternalId, commInternalId);
			}
		}
	}

	private static String currentUsername()
	{
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// Falls back to "SYSTEM" when no authentication is present in the security context.
		return Objects.isNull(authentication) ? "SYSTEM" : authentication.getName();
	}

	private Agreement loadAgreement(final String agreementId)
			throws AgreementNotFoundException, AgreementStoreAccessException
	{
		_log.trace("Loading agreement with ID '{}' from database", agreementId);

		PartnerAgreement partnerAgreement = partnerAgreementDAO.loadPartnerAgreement(agreementId);
		if(Objects.isNull(partnerAgreement))
		{
			throw new AgreementNotFoundException(-1, "Could not find agreement with ID '" + agreementId + "'.");
		}

		// Loads always take the upgrade path, so they may rewrite document types or migrate and
		// save the agreement.
		return convertPartnerAgreement(partnerAgreement);
	}

	public String getLocalPartnerOfAgreement(final String agreementId)
	{
		return partnerAgreementDAO.getLocalPartnerOfAgreement(agreementId);
	}

	/**
	 * Retrieves the agreement between the two given partners.
	 * @param ownPartnerId Lokale Id von Partner1.
	 * @param communicationPartnerId Lokale Id von Partner2.
	 * @param readOnly if true, a missing agreement is not created automatically.
	 * @return The agreement between ownPartnerId and communicationPartnerId; if it is missing and automatic
	 *         partner creation is enabled, it is created automatically.
	 * @throws AgreementException If the agreement is not available and could not be created.
	 */
	public Agreement getAgreement(final String ownPartnerId,
		final String communicationPartnerId, final boolean readOnly, boolean useCache) throws AgreementException
	{
		ThreadCache agreementThreadCache = AGREEMENT_THREAD_CACHE.get();
		if (agreementThreadCache != null)
		{
			Agreement agreement = agreementThreadCache.getAgreement(ownPartnerId, communicationPartnerId);
			if (agreement != null)
			{
				return agreement;
			}
		}
        // Lookup order is the thread cache first, then the database by partner pair. A missing
        // agreement is auto-created only when readOnly is false and registry partner creation is
        // enabled.
        Agreement agreement = getExistingAgreement(ownPartnerId, communicationPartnerId, useCache);
		if (Objects.isNull(agreement) && !readOnly && isAutomaticPartnerCreationEnabled())
		{
			agreement = createAgreementFromRegistryPartner(ownPartnerId, communicationPartnerId, readOnly, useCache);
		}
		if (Objects.isNull(agreement))
		{
			// The message starts with the raw ids. Display names replace them only when both
			// profiles resolve, and any lookup failure is ignored so that the not-found error is
			// always thrown.
			String[] args = {ownPartnerId, communicationPartnerId};
			try
			{
				CppPartner partner1 = profiles.getProfileForLocalId(ownPartnerId, useCache);
				CppPartner partner2 = profiles.getProfileForLocalId(communicationPartnerId, useCache);
				args = new String[] {partner1.getDisplayName(), partner2.getDisplayName()};
			}
			catch (Exception ignore){}
			String sb = "[" + args[0] +
					"," + args[1] +
					"]";
			throw new AgreementNotFoundException(36001, args, sb);
		}

		if (agreementThreadCache != null)
		{
			agreementThreadCache.putAgreement(agreement);
		}

		return agreement;
	}

	/**
	 * Synchronized so that the existence check and the creation run under one lock per Agreements
	 * instance. The check is repeated because another caller may have created the pair between the
	 * unsynchronized lookup and entering here.
	 */
	private synchronized Agreement createAgreementFromRegistryPartner(final String ownPartnerId,
			final String communicationPartnerId, final boolean readOnly, boolean useCache)
			throws AgreementException
	{
		Agreement agreement = getExistingAgreement(ownPartnerId, communicationPartnerId, useCache);
		if (Objects.isNull(agreement) && !readOnly && isAutomaticPartnerCreationEnabled()) //check again, another thread may have created the agreement in the meantime
		{
			try
			{
				agreement = createAndRegisterAgreement(ownPartnerId,
						communicationPartnerId,
						distributionConfigFinder.getDefaultAgreementTemplateId());
				_log.info("automatically created agreement for {} and {}", ownPartnerId, communicationPartnerId);
			}
			catch (AgreementException e)
			{
				_log.error("Could not create auto-Agreement.", e);
				throw new AgreementNotFoundException(-1, "Could not create Agreement.", e);

			}
		}
		return agreement;
	}

	/**
	 * Retrieves the agreement between the two given partners.
	 * @param ownPartnerId Lokale Id von Partner1.
	 * @param communicationPartnerId Lokale Id von Partner2.
	 * @return The agreement between {@code ownPartnerId} and {@code communicationPartnerId}; if it is missing and
	 *         automatic partner creation is enabled, it is created automatically.
	 * @throws AgreementException If the agreement is not available and could not be created.
	 */
	public Agreement getAgreement(final String ownPartnerId, final String communicationPartnerId, boolean useCache) throws AgreementException
	{
		return getAgreement(ownPartnerId, communicationPartnerId, false, useCache);
	}

	private boolean isAutomaticPartnerCreationEnabled()
	{
		return messengerConfig.isRegistryPartnerCreationEnabled();
	}

	/**
	 * Retrieve the list of all agreement Ids available in the system.
	 *
	 * @return list of all agreement Ids
	 */
	public List<String> getAllAgreementIds()
	{
		// List.copyOf returns an unmodifiable snapshot of the ids.
		return List.copyOf(partnerAgreementDAO.getAllAgreementIds().keySet());
	}

	/**
	 * Retrieve the list of all ids of agreements, where the given partner is involved.
	 *
	 * @param partnerLocalId the local id of the partner for whom we want the agreement ids
	 * @return the list of ids of agreements in which given partner is involved
	 */
	public List<String> getAgreementIdsForPartner(final String partnerLocalId)
	{
		return List.copyOf(partnerAgreementDAO.getAgreementIdsFor(partnerLocalId).keySet());
	}

	/**
	 * All agreements; one that cannot be loaded is logged and left out.
	 */
	public List<Agreement> getAllAgreements()
	{
		return loadAgreements(getAllAgreementIds());
	}

	/**
	 * The agreements the given partner is involved in; one that cannot be loaded is logged and left out.
	 */
	public List<Agreement> getAgreements(final String partnerLocalId)
	{
		return loadAgreements(getAgreementIdsForPartner(partnerLocalId));
	}

	private List<Agreement> loadAgreements(final List<String> agreementIds)
	{
		final List<Agreement> result = new ArrayList<>();
		for (String agreementId : agreementIds)
		{
			try
			{
				result.add(getAgreement(agreementId, true));
			}
			catch (AgreementException e)
			{
				_log.error("Could not load agreement {}: {}", agreementId, e.getMessage());
			}
		}
		return result;
	}

	public MessengerConfig getMessengerConfig()
	{
		return messengerConfig;
	}

	public SchemataConfig getSchemataConfig()
	{
		return schemataConfig;
	}

	public EventLog getEventLog()
	{
		return eventLog;
	}

	/**
	 * Retrieve the full list of all agreements available in the system.
	 *
	 * @return the list of all agreements held by the system.
	 */
	public List<AgreementListItem> getAgreementList()
	{
		return partnerAgreementDAO.loadAgreementList();
	}

	/**
	 * Retrieve the filtered and sorted list of agreements along with information required for the corresponding list view.
	 *
	 * @param localPartnerId Local partner id to search by.
	 * @param remotePartnerId Remote partner id to search by.
	 * @param localPartnerDisplayName   Local partner display name to search by, can be whole name or part.
	 * @param remotePartnerDisplayName  Remote partner display name to search by, can be whole name or part.
	 * @param localPartnerBackendId Local partner backend id to search by, can be whole name or part.
	 * @param remotePartnerBackendId Remote partner backend id to search by, can be whole name or part.
	 * @param adapterId ID of associated adapter to search by.
	 * @param packagerName Caption of packaging associated with agreement to search by.
	 * @param accessRestricted Decides whether access-restricting partner IDs apply to filtering.
	 * @param allowedPartnerIds IDs of partners who may be queried (only has an effect if `accessRestricted` is true)
	 * @param sortFields       A list of fields in {@link AgreementListItem} to sort the list by. Use {@link SortField} to specify sorting direction.
	 * @param pageNumber Page number, zero-indexed.
	 * @param pageSize Maximum number of items to return.
	 *
	 * @return the filtered, sorted and paginated list of agreements.
	 */
	public List<AgreementListItem> findAgreementListItems(
		final Optional<String> localPartnerId,
		final Optional<String> remotePartnerId,
		final Optional<String> localPartnerDisplayName,
		final Optional<String> remotePartnerDisplayName,
		final Optional<String> localPartnerBackendId,
		final Optional<String> remotePartnerBackendId,
		final Optional<String> adapterId,
		final Optional<String> packagerName,
		final boolean accessRestricted,
		final Set<String> allowedPartnerIds,
		final List<SortField> sortFields,
		final int pageNumber,
		final int pageSize)
	{
		return partnerAgreementDAO.findAgreementListItems(localPartnerId, remotePartnerId,
				localPartnerDisplayName, remotePartnerDisplayName, localPartnerBackendId, remotePartnerBackendId,
				adapterId, packagerName,
				accessRestricted, allowedPartnerIds, sortFields, pageNumber, pageSize);
	}

	/**
	 * Count the agreements matching the given criteria.
	 *
	 * @param localPartnerId Local partner id to search by.
	 * @param remotePartnerId Remote partner id to search by.
	 * @param localPartnerDisplayName   Local partner display name to search by, can be whole name or part.
	 * @param remotePartnerDisplayName  Remote partner display name to search by, can be whole name or part.
	 * @param localPartnerBackendId Local partner backend id to search by, can be whole name or part.
	 * @param remotePartnerBackendId Remote partner backend id to search by, can be whole name or part.
	 * @param adapterId ID of associated adapter to search by.
	 * @param packagerName Caption of packaging associated with agreement to search by.
	 * @param accessRestricted Decides whether access-restricting partner IDs apply to filtering.
	 * @param allowedPartnerIds IDs of partners who may be queried (only has an effect if `accessRestricted` is true)
	 *
	 * @return the count of found agreements.
	 */
	public long countAgreementListItems(
		final Optional<String> localPartnerId,
		final Optional<String> remotePartnerId,
		final Optional<String> localPartnerDisplayName,
		final Optional<String> remotePartnerDisplayName,
		final Optional<String> localPartnerBackendId,
		final Optional<String> remotePartnerBackendId,
		final Optional<String> adapterId,
		final Optional<String> packagerName,
		final boolean accessRestricted,
		final Set<String> allowedPartnerIds)
	{
		return partnerAgreementDAO.countAgreementListItems(localPartnerId, remotePartnerId,
				localPartnerDisplayName, remotePartnerDisplayName, localPartnerBackendId, remotePartnerBackendId,
				adapterId, packagerName,
				accessRestricted, allowedPartnerIds);
	}

	/**
	 * Derives the agreement id as upper-case hex SHA-1 hash of both partner ids.
	 */
	private String getId(final String ownPartnerId, final String communicationPartnerId)
	{
		try
		{
			@SuppressWarnings("squid:S4790")
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
			// The input is the two ids joined by "|", for example "A" and "B" give "A|B". SHA-1
			// yields 20 bytes, rendered as 40 upper-case hex characters. Swapping the ids changes
			// the result, which is why the loop-back agreement gets its own id.
			String idInfo = ownPartnerId + "|" + communicationPartnerId;
			byte[] hash = messageDigest.digest(idInfo.getBytes(StandardCharsets.UTF_8));
			StringBuilder id = new StringBuilder();
			for (byte b : hash)
			{
				id.append(String.format("%02X", b));
			}
			return id.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException("Could not instantiate MessageDigest for SHA-1.", e);
		}
	}

	/**
	 * Speichert ein Agreement-Objekt nach einer Änderung.
	 *
	 * @param agreement Das Agreement, das gespeichert werden soll.
	 */
	public void save(final Agreement agreement)
	{
		try
		{
			String ownLocalId = agreement.getOwnPartner().getId();
			String commLocalId = agreement.getCommunicationPartner().getId();
			Communication communication = agreement.getCommunication(ownLocalId, commLocalId);
			// The last change is stamped in UTC at save time, not taken from the agreement object.
			PartnerAgreement partnerAgreement = new PartnerAgreement()
					.setId(agreement.getId())
					.setOwnPartnerId(ownLocalId)
					.setCommunicationPartnerId(commLocalId)
					.setAdapterId(agreement.getDefaultAdapterId())
					.setPackagingId(communication.getPackagingId())
					.setPingAllEnabled(agreement.isPingAllEnabled())
					.setPrivateAgreement(agreement.getPrivatePart())
					.setPublicAgreement(agreement.getPublicPart())
					.setUrlIsValid(communication.isTransportURLValid())
					.setFallbackUrlIsValid(communication.isFallbackTransportURLValid())
					.setLastChange(OffsetDateTime.now(ZoneOffset.UTC))
					.setUsername(currentUsername());
			// The row is stored before the profile lookups. If a profile is missing, the row is
			// already saved, but the caches are left as they were and no listener is notified.
			boolean isNewAgreement = partnerAgreementDAO.storePartnerAgreement(partnerAgreement);
			CppPartner ownPartner = profiles.getProfileForLocalId(ownLocalId, agreement.isReadOnly());
			CppPartner commPartner = profiles.getProfileForLocalId(commLocalId, agreement.isReadOnly());
			String ownInternalId = ownPartner.getInternalId();
			String commInternalId = commPartner.getInternalId();
			_log.info("{} Agreement {} ({}/{}) was saved into database.", isNewAgreement
					? "new"
					: "existing", agreement.getId(), ownInternalId, commInternalId);
			ThreadCache agreementThreadCache = AGREEMENT_THREAD_CACHE.get();
			if (agreementThreadCache != null)
			{
				// This thread then sees the saved instance, and the data-cache entry is purged so
				// other readers reload the stored row.
				agreementThreadCache.putAgreement(agreement);
			}
			agreementDataCache.purgeEntry(agreement.getId());
			notifyListeners(isNewAgreement, ownInternalId, commInternalId);
		}
		catch (ProfileException e)
		{
			_log.warn("partner profile was missing when agreement was saved. {}", e.getMessage());
		}
		catch (AgreementException e)
		{
			// Agreement errors during save leave this method unchecked.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Save the Url-Validation state in the database.
	 *
	 * @param agreementId the ID of the agreement to update
	 * @param urlIsValid Validity state
	 */
	public void saveUrlIsValid(String agreementId, boolean urlIsValid)
	{
		partnerAgreementDAO.saveUrlIsValid(agreementId, urlIsValid);
		_log.debug("Set Url-IsValid to '{}' on agreement {}", urlIsValid, agreementId);
	}

	/**
	 * Save the Fallback Url-Validation state in the database.
	 *
	 * @param agreementId the ID of the agreement to update
	 * @param urlIsValid Validity state
	 */
	public void saveFallbackUrlIsValid(String agreementId, boolean urlIsValid)
	{
		partnerAgreementDAO.saveFallbackUrlIsValid(agreementId, urlIsValid);
		_log.debug("Set FallbackUrl-IsValid to '{}' on agreement {}", urlIsValid, agreementId);
	}

	/**
	 * Prüft, ob ein Agreement mit Partner1 und Partner2 existiert.
	 * @param localId Lokale Id von Partner1.
	 * @param localId2 Lokale Id von Partner2.
	 * @return {@code true}, falls das Agreement existiert, sonst {@code false}.
	 */
	public boolean exists(final String localId, final String localId2)
	{
		// Only finds agreements whose id follows the getId derivation for this ordered pair. An
		// agreement stored under any other id is not found this way.
		return exists(getId(localId, localId2));
	}

	/**
	 * Prüft, ob ein Agreement mit der übergebenen Id existiert.
	 * @param agreementId Die Id des Agreements, das gefunden werden soll.
	 * @return {@code true}, falls ein Agreement mit der übergebenen Id existiert, sonst {@code false}.
	 */
	public boolean exists(final String agreementId)
	{
		return partnerAgreementDAO.agreementExists(agreementId);
	}

	public void addAgreementEventListener(final IAgreementEventListener listener)
	{
		// Listeners are called in registration order for add, modify and delete events.
		this.listener.add(listener);
	}


	/**
	 * Name des Ordners für alle Partneragreements
	 */
	public static String CONFIG_PARTNER_AGREEMENTS = "partneragreements";
	/**
	 * Name des Ordners für die privaten Anteile der Partnervereinbarungen
	 */
	public static String AGREEMENT_PRIVATE_FOLDER = "private";
}
