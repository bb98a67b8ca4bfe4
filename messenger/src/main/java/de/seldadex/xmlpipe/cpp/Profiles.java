/*
 * Keeps partner profiles, each held as a CppPartner built from a public and a private XML part
 * stored through PartnerProfileDAO, and resolves them by local id, backend (internal) id or party
 * ids. Lookups go through a five-entry per-thread cache, then either the shared DataCache or a
 * direct database load. If registry partner creation is enabled, a missing partner can be
 * downloaded from the partner registry, with concurrent imports of one registry path merged into
 * one. The class also migrates file-system profiles into the database on init, creates local and
 * remote partners within license limits, and deletes partners. All profile creation, import and
 * deletion notifies registered listeners. Per-partner lock objects serialize disable,
 * registry-update and timestamp-restore operations.
 */
package de.seldadex.xmlpipe.cpp;

import de.callalor.xmlpipe.rest.cpp.certificate.AutomaticPartnerCertificateRequestService;
import de.seldadex.common.util.DataCache;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.XmlFactories;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.adapter.IPartnerEventListener;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.events.ReloadProfileEvent;
import de.seldadex.xmlpipe.events.activation.ValidateLicenseEvent;
import de.seldadex.xmlpipe.integration.WebDavIntegration;
import de.seldadex.xmlpipe.messenger.adapter.IPartnerUpdateListener;
import de.seldadex.xmlpipe.messenger.database.hibernate.BackendPartnerId;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfile;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfileData;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.database.tables.RemoteMaintenanceIntervalDAO;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;

import jakarta.xml.bind.JAXBException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.regex.Matcher;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEventPublisher;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Profiles {

    /**
     * Matches a trailing counter such as "(2)" at the very end of a display name. The pattern has
     * no leading space, so for "Foo (2)" it matches "(2)" and leaves "Foo " to be trimmed.
     */
    private static final java.util.regex.Pattern DIGIT_PATTERN = java.util.regex.Pattern.compile("\\(\\d+\\)$");

    /**
     * Folder name under the server config folder. Also the prefix of the resource pattern used to
     * find public profile parts.
     */
    public static String CONFIG_PARTNERPROFILES = "partnerprofiles";

    public static String PRIVATE_PROFILE_SUBFOLDER = "private";

    /**
     * Relative resource path of the private parts, "partnerprofiles/private/". It is computed once
     * at class initialization, so reassigning the two public fields above later does not change
     * it.
     */
    static String PRIVATE_FOLDER_PATH = CONFIG_PARTNERPROFILES + "/" + PRIVATE_PROFILE_SUBFOLDER + "/";

    /**
     * One shared factory. A new DocumentBuilder is taken from it on every parse, because
     * DocumentBuilder instances are not safe to share between threads.
     */
    private static final DocumentBuilderFactory factory = XmlFactories.createDocumentBuilderFactory(false, true);

    // Per-thread cache of profiles, so repeated lookups within one unit of work are not read from the database again.
    // Must be initialized at start and cleared at end of processing.
    private static final ThreadLocal<ThreadCache> PROFILE_THREAD_CACHE = new ThreadLocal<>();

    /**
     * Last id returned by the random generateId. It is kept only so two consecutive calls on this
     * instance never return the same value.
     */
    private String lastId = null;

    /**
     * Starts a unit of work for the calling thread by installing an empty ThreadCache. Until this
     * is called, the lookup methods skip the thread cache entirely.
     */
    public static void initThreadCache() {
        PROFILE_THREAD_CACHE.set(new ThreadCache());
        _log.trace("Profile thread cache initialized");
    }

    /**
     * Must pair with initThreadCache, for example in a finally block. Otherwise the thread keeps
     * its cached profiles, and a pooled thread would hand them to its next task.
     */
    public static void clearThreadCache() {
        PROFILE_THREAD_CACHE.remove();
        _log.trace("Profile thread cache cleared");
    }

    // this class is just a map database_id -> cpppartner, and a queue used to keep the size under the given limit
    private static class ThreadCache {

        // maximum number of profiles held per thread
        private final int limit = 5;

        /**
         * Insertion-ordered queue bounded to the limit. It decides which profile is evicted first
         * when a sixth one is put.
         */
        private final Queue<CppPartner> profiles = new LinkedBlockingQueue<>(limit);

        /**
         * Index by local id of the same profiles held in the queue. Each eviction or removal has
         * to touch both collections to keep them in step.
         */
        private final Map<String, CppPartner> dbIdd2CppPartner = new ConcurrentHashMap<>();

        private CppPartner getCppPartnerForDbId(final String dbId) {
            return dbIdd2CppPartner.get(dbId);
        }


        /**
         * Linear scan comparing each cached partner's internal (backend) id. The cache holds only
         * a handful of entries, so a second index is not kept.
         */
        private CppPartner getCppPartnerForBackendId(final String backendId) {
            for (Map.Entry<String, CppPartner> partnerEntry : dbIdd2CppPartner.entrySet()) {
                if (partnerEntry.getValue().getInternalId().equals(backendId)) {
                    return partnerEntry.getValue();
                }

            }
            return null;
        }


        /**
         * Evicts first, then adds. Adding to a full LinkedBlockingQueue with add would throw
         * IllegalStateException, so the size check must come before the add.
         */
        private void putCppPartner(final CppPartner cppPartner) {
            if (profiles.size() == limit) { // queue is full: remove the oldest entry
                CppPartner removedProfile = profiles.remove();
                dbIdd2CppPartner.remove(removedProfile.getLocalId());
            }
            profiles.add(cppPartner);
            dbIdd2CppPartner.put(cppPartner.getLocalId(), cppPartner);
        }

        /**
         * Removes by local id from the map and, when something was there, the same object from the
         * queue. An unknown id is a no-op.
         */
        private void remove(final String localId) {
            CppPartner removedCppPartner = dbIdd2CppPartner.remove(localId);
            if (removedCppPartner != null) {
                profiles.remove(removedCppPartner);
            }
        }
    }

    private static final Logger _log = LogManager.getLogger("Messenger.Profiles");

    /**
     * The partnerprofiles folder under the server's config folder. It is only used by init to
     * check the migration source folders exist.
     */
    private final File configFolder;

    private final ConfigResourceService configResourceService;

    private final List<IPartnerEventListener> _listeners = new ArrayList<>();

    private final ApplicationEventPublisher eventPublisher;

    private final ICppPartnerFactory cppPartnerFactory;

    private final MessengerConfig messengerConfig;

    private final MessengerActivation activationProvider;

    private final WebDavIntegration webDavIntegration;

    private final PartnerRegistryClient registryClient;

    private final DistributionConfigFinder distributionConfigFinder;

    private final TempFileCreator tempFileCreator;

    /**
     * Shared cache keyed by local id, with a Long revision per entry. It is built in the
     * constructor with loadProfileToCache as loader and the DAO's cache revision as revision
     * source.
     */
    private final DataCache<String, Long, CppPartner> profileCache;

    /**
     * Callbacks told the local id after a partner row has been deleted from the database.
     */
    private final List<Consumer<String>> partnerDeleteEventListeners = new ArrayList<>();
    private final PartnerProfileDAO partnerProfileDAO;
    private final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO;
    private final AutomaticPartnerCertificateRequestService automaticPartnerCertificateRequestService;
    /**
     * Registry file path to the future of an import in progress. Concurrent callers for one path
     * wait on the first caller's result instead of downloading again.
     */
    private final java.util.concurrent.ConcurrentHashMap<String, CompletableFuture<CppPartner>> pendingRegistryImports =
            new java.util.concurrent.ConcurrentHashMap<>();
    /**
     * One monitor object per local id. It serializes state changes of one partner within this
     * instance.
     */
    private final java.util.concurrent.ConcurrentHashMap<String, Object> partnerStateLocks =
            new java.util.concurrent.ConcurrentHashMap<>();

    private final SystemEventNotifier systemEventNotifier;

    /**
     * Stores the collaborators, sizes the shared profile cache, then derives the config folder. A
     * null server config or config folder fails with code 35000 after the cache has already been
     * created.
     */
    public Profiles(final IServerConfigBean serverConfig, final ConfigResourceService configResourceService,
            final ICppPartnerFactory cppPartnerFactory, final MessengerConfig messengerConfig,
            final MessengerActivation activationProvider, final WebDavIntegration webDavIntegration, final PartnerRegistryClient registryClient,
            final DistributionConfigFinder distributionConfigFinder, final TempFileCreator tempFileCreator,
            final ApplicationEventPublisher eventPublisher, final PartnerProfileDAO partnerProfileDAO,
            final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO,
            final AutomaticPartnerCertificateRequestService automaticPartnerCertificateRequestService,
            final SystemEventNotifier systemEventNotifier)
            throws ProfileStoreAccessException {
        this.configResourceService = configResourceService;
        this.cppPartnerFactory = cppPartnerFactory;
        this.messengerConfig = messengerConfig;
        this.activationProvider = activationProvider;
        this.webDavIntegration = webDavIntegration;
        this.registryClient = registryClient;
        this.distributionConfigFinder = distributionConfigFinder;
        this.tempFileCreator = tempFileCreator;
        this.eventPublisher = eventPublisher;
        this.partnerProfileDAO = partnerProfileDAO;
        this.remoteMaintenanceIntervalDAO = remoteMaintenanceIntervalDAO;
        this.automaticPartnerCertificateRequestService = automaticPartnerCertificateRequestService;
        this.systemEventNotifier = systemEventNotifier;

        int maxCapacity;
        try {
            // Reads the cache size from the system property. A missing property gives "1000",
            // "abc" throws NumberFormatException and falls back to 1000, and "0" or "-5" also
            // falls back to 1000.
            maxCapacity = Integer.parseInt(System.getProperty("messenger.cache.profile.size", "1000"));
            if(maxCapacity <= 0) {
                _log.warn("The messenger.cache.profile.size system property must be greater than 0. Using default value 1000.");
                maxCapacity = 1000;
            }
        } catch (NumberFormatException e) {
            _log.warn("Could not parse messenger.cache.profile.size system property. Using default value 1000.", e);
            maxCapacity = 1000;
        }

        // The loader returns null instead of throwing when a profile cannot be loaded. The
        // capacity computed above bounds the number of cached profiles.
        profileCache = new DataCache<>(
                this::loadProfileToCache,
                partnerProfileDAO::getPartnerCacheRevision,
                maxCapacity);

        if (_log.isTraceEnabled()) {
            _log.trace("ctor");
        }

        // Checked after all fields are assigned, so a failure here still throws out of the
        // constructor and no instance is returned.
        if ((serverConfig == null) || (null == serverConfig.getConfigFolder())) {
            throw new ProfileStoreAccessException(35000, "No configuration given!!!");
        }
        configFolder = new File(serverConfig.getConfigFolder(), CONFIG_PARTNERPROFILES);
    }

    /**
     * Migration from the file system runs only when the database holds no profile at all. Once any
     * profile row exists, the folders are not checked and the files are ignored.
     */
    public void init() throws ProfileStoreAccessException, URISyntaxException {
        if (_log.isTraceEnabled()) {
            _log.trace("init");
        }

        // An empty database requires both the profiles folder and its private subfolder. A missing
        // folder fails init with code 22001 and the folder's absolute path.
        if (this.partnerProfileDAO.getAllPartnerProfiles().isEmpty()) {
            if (!configFolder.exists()) {
                throw new ProfileStoreAccessException(22001, new String[]{configFolder.getAbsolutePath()}, "Config folder <profiles> is missing.");
            }

            if (!new File(configFolder, PRIVATE_PROFILE_SUBFOLDER).exists()) {
                throw new ProfileStoreAccessException(22001, new String[]{new File(configFolder, PRIVATE_PROFILE_SUBFOLDER).getAbsolutePath()},
                        "Config folder <private profiles> is missing.");
            }

            Map<URI, InputStream> allPublicParts = getAllPublicParts();
            if (!allPublicParts.isEmpty()) {
                _log.trace("found {} profiles in file system", allPublicParts.size());

                // A false result means at least one file failed. Those files stay on disk, and
                // init still completes normally after logging the error.
                boolean stored = migrateProfileFiles(allPublicParts);

                if (stored) {
                    _log.trace("stored profiles from file system to DB");
                } else {
                    _log.error("Could not store all profiles from file system to DB");
                }
            }
        } else {
            if (_log.isTraceEnabled()) {
                _log.trace("loading profiles from DB");
            }
        }
    }

    /**
     * Loader for the shared DataCache. It always reads from the database with writes allowed
     * (readOnly false). A ProfileException becomes a logged null result, so the cache sees a
     * failed load instead of an exception.
     */
    private CppPartner loadProfileToCache(String partnerId) {
        try {
            return loadCppPartner(partnerId, null, false);
        } catch (ProfileException e) {
            _log.error("Failed to load profile '{}' into cache: {}", partnerId, e.getMessage());
            return null;
        }
    }

    /**
     * Opens the private part matching this public part and parses it just to read the root
     * element's localId attribute. Any failure, including a missing private file (parse of a null
     * stream throws), is logged and yields null.
     */
    private String extractLocalIdFromPrivateFile(Map.Entry<URI, InputStream> entry) {
        try (InputStream privateConfigFile = getPrivateConfigFile(entry)) {
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(privateConfigFile);
            document.getDocumentElement().normalize();
            Element root = document.getDocumentElement();
            // The attribute value becomes the partner's local id in migrateProfileFile. It is
            // passed on as read, without validation.
            return root.getAttribute("localId");
        } catch (Exception e) {
            _log.error("Could not extract localId from: {}", entry.getKey(), e);
            return null;
        }
    }

    /**
     * Migrates entries one by one and keeps going after a failure, so one bad file does not stop
     * the rest. For three files where the second fails, the first and third are stored and the
     * result is false.
     */
    private boolean migrateProfileFiles(Map<URI, InputStream> files) {
        boolean success = true;
        for (Map.Entry<URI, InputStream> entry : files.entrySet()) {
            try {
                final String extractedLocalId = extractLocalIdFromPrivateFile(entry);
                migrateProfileFile(entry, extractedLocalId);
            } catch (Exception e) {
                _log.error("Could not store profile file in DB: {}", entry.getKey(), e);
                success = false;
            }
        }
        return success;
    }

    /**
     * Parses both parts, stores the profile and its maintenance intervals, and only then deletes
     * both files. A read or parse failure throws before any deletion, so the files stay for the
     * next attempt. The database write for an empty database happens once per file.
     */
    private void migrateProfileFile(Map.Entry<URI, InputStream> file, String partnerId) throws ProfileStoreAccessException {
        URI uri = file.getKey();
        Path publicProfileFile = Paths.get(uri);
        // The private file sits in a "private" folder beside the public file, under the same file
        // name. For example, .../partnerprofiles/a.xml pairs with
        // .../partnerprofiles/private/a.xml.
        Path privateProfileFile = Path.of(publicProfileFile.getParent().toString(), PRIVATE_PROFILE_SUBFOLDER, publicProfileFile.getFileName().toString());

        try (InputStream publicInputStream = file.getValue();
            InputStream privateInputStream = getPrivateConfigFile(file)){

            final CppPartner profile = parseCppPartner(partnerId, publicInputStream, privateInputStream);
            // Stored under the user name "SYSTEM", with the last-modified value read from the
            // profile itself.
            partnerProfileDAO.storePartnerProfile(profile, profile.getLastModified(), "SYSTEM");
            // Copies each in-memory maintenance interval into a database entity tied to the
            // profile's local id. The update call receives the full list for the partner.
            remoteMaintenanceIntervalDAO.update(profile.getLocalId(), profile.getMaintenanceIntervals().stream()
                    .map(e -> new de.seldadex.xmlpipe.messenger.database.hibernate.RemoteMaintenanceInterval()
                        .setPartnerId(profile.getLocalId())
                        .setStartTime(e.getStartTime())
                        .setEndTime(e.getEndTime()))
                    .toList());
        } catch (IOException | ProfileException e) {
            throw new ProfileStoreAccessException(-1, "Public profile file '" + publicProfileFile + "' or private profile file '" + privateProfileFile+ "' could not be read: " + e.getMessage());
        }

        // Deletion failures are only logged. The profile is already in the database at this point,
        // so a leftover file is only re-read if the database is emptied again.
        try {
            Files.deleteIfExists(publicProfileFile);
        } catch (IOException e) {
            _log.warn("could not delete file: {}", publicProfileFile, e);
        }

        try {
            Files.deleteIfExists(privateProfileFile);
        } catch (IOException e) {
            _log.warn("could not delete file: {}", privateProfileFile, e);
        }
    }

    /**
     * Every public part directly under partnerprofiles. The private subfolder's files are opened
     * separately by name.
     */
    private Map<URI, InputStream> getAllPublicParts() {
        return configResourceService.getResources(CONFIG_PARTNERPROFILES + "/" + "*.xml");
    }

    /**
     * Builds the profile from the public part, either from the given file or from the database,
     * plus the private part from the database. When doUpdates(readOnly) reports true, the profile
     * is built again entirely from the database with readOnly true, dropping the file. Every
     * returned profile then gets the revoked certificates and the row's cache revision.
     */
    private CppPartner loadProfileToMemory(final String localId, final PartnerProfile partnerProfile, final Optional<File> publicPartFile, final boolean readOnly) throws ProfileException {
        if (_log.isTraceEnabled()) {
            _log.trace("loading profile: {}", localId);
        }

        CppPartner profile;

        if (publicPartFile.isPresent()) {
            try(InputStream publicPartInputStream = new BufferedInputStream(Files.newInputStream(publicPartFile.get().toPath()))){
                // Even with an external public part, the private part always comes from the stored
                // row of this partner.
                PartnerProfileData partnerProfileData = this.partnerProfileDAO.getPartnerProfileData(partnerProfile.getPartnerId());
                profile = parseCppPartner(localId, publicPartInputStream, new ByteArrayInputStream(partnerProfileData.getPrivateProfile()));
                // The recursive call passes Optional.empty(), so after updates the result reflects
                // the stored public part, not the file given by the caller.
                if (profile.doUpdates(readOnly)) {
                    return loadProfileToMemory(localId, partnerProfile, Optional.empty(), true);
                }
            } catch (IOException e) {
                _log.error("Could not read public part for profile {}: {}", localId, e);
                throw new ProfileStoreAccessException(-1, "Could not read public part for profile " + localId, e);
            }

        } else {
            PartnerProfileData partnerProfileData = this.partnerProfileDAO.getPartnerProfileData(partnerProfile.getPartnerId());
            profile = parseCppPartner(localId, new ByteArrayInputStream(partnerProfileData.getPublicProfile()), new ByteArrayInputStream(partnerProfileData.getPrivateProfile()));
            if (profile.doUpdates(readOnly)) {
                return loadProfileToMemory(localId, partnerProfile, Optional.empty(), true);
            }
        }

        // Applied after parsing, so the revocation list from the database wins over anything in
        // the XML parts.
        profile.applyRevokedCertificates(partnerProfileDAO.getRevokedCertificates(partnerProfile.getPartnerId()));
        profile.setCacheRevision(partnerProfile.getCacheRevision());
        return profile;

    }

    /**
     * creates a CppPartner from a public and a private part.
     */
    public CppPartner parseCppPartner(final String localId, final InputStream publicPartInputStream, final InputStream privatePartInputStream) throws ProfileException {
        // A fresh partner from the factory on every call. The init call reads both streams, and it
        // is up to the caller to close them.
        CppPartner partner = cppPartnerFactory.create();
        partner.init(localId, publicPartInputStream, privatePartInputStream);
        return partner;
    }

    /**
     * Last path segment of the URI, for example "a.xml" for file:/cfg/partnerprofiles/a.xml.
     */
    private String getFilename(final URI url) {
        return FilenameUtils.getName(url.getPath());
    }

    /**
     * Opens the private part stored in the private subfolder under the file name of the given public part.
     *
     * @param publicPartUrl public part url
     * @return private part input stream, null if it cannot be read
     */
    private InputStream getPrivateConfigFile(final Map.Entry<URI, InputStream> publicPartUrl) {
        try {
            // Resolves the private part through the resource service, not the file system. Failure
            // is logged and gives null, which callers must handle.
            return configResourceService.getResource(PRIVATE_FOLDER_PATH + getFilename(publicPartUrl.getKey())).getValue();
        } catch (IOException e) {
            _log.warn("Could not read private part for: {}", publicPartUrl.getKey());
        }
        return null;
    }

    /**
     * Tries each (type, value) pair in the map's iteration order and stops at the first non-empty
     * local id. For {A→"1", B→"2"}, where only B/2 is known, the result is B's partner. An empty
     * map or no match gives null.
     */
    private String getLocalIdFromPartyIds(final Map<String, String> partyIds) {
        String result = null;

        // With a HashMap argument the order, and so which partner wins when several match, is not
        // fixed.
        for (String type : partyIds.keySet()) {
            String value = partyIds.get(type);
            result = getLocalId(type, value);
            if ((result != null && !result.isEmpty())) {
                break;
            }
        }
        return result;
    }

    /**
     * Direct database lookup of the partner owning this party id. The empty Optional is mapped to
     * null.
     */
    public String getLocalId(final String partyIdType, final String partyIdValue) {
        return partnerProfileDAO.getPartnerIdForPartyId(partyIdType, partyIdValue).orElse(null);
    }

    public CppPartner getProfileForLocalId(final String localId, boolean useCache) throws ProfileException {
        return getProfileForLocalId(localId, false, useCache);
    }

    public CppPartner getProfileForLocalId(final String localId, final File publicPart, boolean useCache) throws ProfileException {
        return getProfileForLocalId(localId, publicPart, false, useCache);
    }

    /**
     * Resolution order is: the thread cache, then the shared DataCache when useCache is set, else
     * a direct database load. readOnly only affects the direct load. The thread cache is read and
     * written only for the standard location (publicPart null), because a profile built from an
     * external public part must not be served to later lookups.
     */
    private CppPartner getProfileForLocalId(final String localId, final File publicPart, final boolean readOnly, boolean useCache) throws ProfileException {
        ThreadCache profileThreadCache = PROFILE_THREAD_CACHE.get();

        // look into the thread cache first, but only if it exists
        // and we want the profile from the standard location (publicPart==null)

        if (profileThreadCache != null && publicPart == null) {
            CppPartner cppPartner = profileThreadCache.getCppPartnerForDbId(localId);
            if (cppPartner != null) {
                return cppPartner;
            }
        }

        CppPartner cppPartner;

        // On the cache path an empty result means the loader could not build the profile. It is
        // reported as not found with code 23001, like a missing row.
        if (useCache) {
            Optional<CppPartner> cppPartnerOptional = profileCache.get(localId);
            if (cppPartnerOptional.isEmpty()) {
                throw new ProfileNotFoundException(23001, new String[]{localId}, "No profile with id '" + localId + "' found in the database.");
            }
            cppPartner = cppPartnerOptional.get();
            _log.trace("Profile with id {} loaded from cache", localId);
        } else {
            // Direct load that bypasses the shared cache, so changes written since the last cache
            // fill are visible.
            cppPartner = loadCppPartner(localId, publicPart, readOnly);
        }

        // if read from std location, put into the thread cache so next call reads from cache
        if (profileThreadCache != null && publicPart == null) {
            // Removing first keeps the queue from holding an older object for the same local id
            // next to the new one.
            profileThreadCache.remove(localId);
            profileThreadCache.putCppPartner(cppPartner);
        }

        return cppPartner;
    }

    /**
     * Throws ProfileNotFoundException 23001 when no row exists for the id. Otherwise it hands the
     * row and the optional external public part to loadProfileToMemory.
     */
    private CppPartner loadCppPartner(String localId, File publicPart, boolean readOnly) throws ProfileException {
        _log.trace("Loading Profile with id '{}' from database", localId);
        Optional<PartnerProfile> partnerProfile = this.partnerProfileDAO.getPartnerProfile(localId);
        if (partnerProfile.isEmpty()) {
            throw new ProfileNotFoundException(23001, new String[]{localId}, "No profile with internal identifier '" + localId + "' found in the database.");
        }

        return loadProfileToMemory(localId, partnerProfile.get(), Optional.ofNullable(publicPart), readOnly);
    }

    public CppPartner getProfileForLocalId(final String localId, final boolean readOnly, boolean useCache) throws ProfileException {
        return getProfileForLocalId(localId, null, readOnly, useCache);
    }

    /**
     * Database-only variant of getProfileForInternalId. It never touches the registry, and it
     * loads without the shared cache.
     */
    private CppPartner getProfileForInternalIdNoRegistry(final String internalId) throws ProfileException {
        // We have to check in the registered profiles list first.

        String localId = this.partnerProfileDAO.getPartnerIdForBackendPartnerId(internalId).orElse(null);
        if (localId == null) {
            throw new ProfileNotFoundException(23001,
                    new String[]{internalId}, "No profile with internal identifier '" + internalId + "' installed.");
        }

        return getProfileForLocalId(localId, false);
    }

    /**
     * Find a profile using the internal identifier. If not installed and registry partner creation is enabled,
     * look up the partner in the partner registry and download and install the profile. If it cannot be found,
     * throw the exception.
     *
     * @param internalId   The internal identifier of found or imported partner
     * @param useCache     use data cache or not
     * @return cppPartner  The CPP Partner containing the internal identifier
     * @throws ProfileException The exception, when not found in the list
     */
    public CppPartner getProfileForInternalId(final String internalId, boolean useCache) throws ProfileException {

        // Checks the thread cache, then the database mapping backend id → local id, then, if
        // enabled, imports from the registry. The profile is finally loaded by local id.
        ThreadCache profileThreadCache = PROFILE_THREAD_CACHE.get();

        if (profileThreadCache != null) {
            // Unlike getProfileForLocalId, this check applies whenever a thread cache exists,
            // since there is no external public part here.
            CppPartner cppPartner = profileThreadCache.getCppPartnerForBackendId(internalId);
            if (cppPartner != null) {
                return cppPartner;
            }
        }

        // We have to check in the registered profiles list first.
        String localId = this.partnerProfileDAO.getPartnerIdForBackendPartnerId(internalId).orElse(null);

        // The registry is only consulted when the partner is not installed. A null import result
        // leaves localId null, so the not-found exception below is thrown.
        if (localId == null && messengerConfig.isRegistryPartnerCreationEnabled()) {

            CppPartner cppPartner = importPartnerFromRegistry(internalId);
            if (cppPartner == null) {
                if (_log.isDebugEnabled()) {
                    _log.debug("No partner with internal id '{}' was found on the partner registry", internalId);
                }
            } else {
                _log.info("automatically imported partner profile for internal id {}", internalId);
                localId = cppPartner.getLocalId();
            }
        }

        if (localId == null) {
            throw new ProfileNotFoundException(23001,
                    new String[]{internalId}, "No profile with internal identifier '" + internalId + "' installed.");
        }


        // getProfileForLocalId has already stored the result in the thread cache when one exists.
        // The put below adds it to the queue again.
        CppPartner cppPartner = getProfileForLocalId(localId, useCache);
        if (profileThreadCache != null) {
            profileThreadCache.putCppPartner(cppPartner);
        }
        return cppPartner;
    }

    /**
     * The first caller for a registry path registers a future and does the import. Later callers
     * for the same path block on that future and get its partner or its exception. The future's
     * entry is removed in finally, so a later call after completion starts a new import.
     */
    public CppPartner importPartnerFromRegistry(IndexRecord indexRecord) throws ProfileException, JAXBException {
        CompletableFuture<CppPartner> newFuture = new CompletableFuture<>();
        // putIfAbsent is atomic on the ConcurrentHashMap, so exactly one of several simultaneous
        // callers gets null here and becomes the importer.
        CompletableFuture<CppPartner> existingFuture = pendingRegistryImports.putIfAbsent(indexRecord.getFilePath(), newFuture);

        // Waiting callers receive whatever the importer completed the future with, including null.
        if (existingFuture != null) {
            try {
                return existingFuture.get();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new ProfileException(-1, "Interrupted while waiting for concurrent partner import of " + indexRecord.getFilePath());
            } catch (ExecutionException e) {
                // Rethrows the importer's own ProfileException or JAXBException unchanged. Any
                // other cause is wrapped with code -1.
                Throwable cause = e.getCause();
                if (cause instanceof ProfileException pe) {
                    throw pe;
                } else if (cause instanceof JAXBException je) {
                    throw je;
                } else {
                    throw new ProfileException(-1, "Concurrent partner import failed: " + cause.getMessage());
                }
            }
        }

        // downloadPartnerFromRegistry returns null when the registry path is already installed. In
        // that case the installed profile is looked up by the index record's partner id.
        try {
            CppPartner cppPartner = downloadPartnerFromRegistry(indexRecord);
            // The future is completed before the lookup, so waiting callers are released with null
            // while this caller goes on to the database.
            if (cppPartner == null) {
                newFuture.complete(null);
                return getProfileForInternalIdNoRegistry(indexRecord.getPartnerId());
            }
            importRemotePartner(cppPartner, cppPartner.getLocalId(), cppPartner.getInternalId(), indexRecord.getDisplayName(), indexRecord.getFilePath(), indexRecord.getLastModifiedLong());
            if (_log.isDebugEnabled()) {
                _log.debug("Partner {} imported from {}.", cppPartner.getInternalId(), cppPartner.getRemoteFile());
            }
            newFuture.complete(cppPartner);
            return cppPartner;
        } catch (ProfileException e) {
            newFuture.completeExceptionally(e);
            throw e;
        } catch (RuntimeException e) {
            newFuture.completeExceptionally(e);
            throw e;
        } finally {
            // Runs on success and failure, so a failed import does not block later attempts for
            // the same path.
            pendingRegistryImports.remove(indexRecord.getFilePath());
        }
    }

    /**
     * Explicit import of one registry file under a caller-chosen backend id and display name. It
     * does not go through the concurrent-import map. A missing index record, or a path that is
     * already installed, is an error here rather than a null result.
     */
    public CppPartner importPartnerFromRegistry(final String filePath, final String backendId, final String displayName) throws ProfileException {

        try {
            Optional<IndexRecord> indexRecordOptional = webDavIntegration.getIndexRecordForFilePath(filePath);
            if (indexRecordOptional.isEmpty()) {
                throw new ProfileNotFoundException(-1, String.format("IndexRecord does not exist for filepath: %s", filePath));
            }

            IndexRecord indexRecord = indexRecordOptional.get();
            CppPartner cppPartner = downloadPartnerFromRegistry(indexRecord);
            // A null download means some partner already owns this registry path.
            if (cppPartner == null) {
                throw new ProfileException(-1, String.format("Profile already exists for filepath: %s", filePath));
            }
            // The backendId argument replaces the internal id that downloadPartnerFromRegistry
            // derived from the index record.
            importRemotePartner(cppPartner, cppPartner.getLocalId(), backendId, displayName, indexRecord.getFilePath(), indexRecord.getLastModifiedLong());
            _log.debug("Partner {} imported from {}.", cppPartner.getInternalId(), cppPartner.getRemoteFile());
            return cppPartner;
        } catch (RegistryException e) {
            _log.debug("An error has occured during retrieving index record for filepath {}", filePath);
            throw new ProfileException(-1, e);
        }
    }

    /**
     * Random 30-character hex id. The loop only guards against returning the same value twice in a
     * row on this instance.
     */
    public String generateId() {
        String newId = generateIdFromUUID(UUID.randomUUID());

        // A repeat is practically impossible with random UUIDs. The loop makes it impossible for
        // consecutive calls anyway.
        while (newId.equals(lastId)) {
            newId = generateIdFromUUID(UUID.randomUUID());
        }

        lastId = newId;

        return newId;
    }

    /**
     * For a registry path, the id is a name-based (type 3) UUID of the UTF-8 bytes. The same path
     * therefore always yields the same local id.
     */
    public String generateId(final String registryProfilePath) {
        if (registryProfilePath == null) {
            return generateId();
        }

        // Null falls back to a random id, so partners without a registry path still get one.
        return generateIdFromUUID(UUID.nameUUIDFromBytes(registryProfilePath.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Strips the four hyphens from the 36-character UUID text and keeps the first 30 of the 32 hex
     * digits. For 123e4567-e89b-12d3-a456-426614174000 the result is
     * 123e4567e89b12d3a4564266141740.
     */
    private String generateIdFromUUID(final UUID uuid) {
        return uuid.toString().replaceAll("-", "").substring(0, 30);
    }

    /**
     * Downloads, parses and validates a registry profile without storing it. Returns null if the
     * registry path is already installed, and throws ProfileNotFoundException with code -1 on
     * registry or I/O errors. Other ProfileExceptions, such as DuplicateProfileException from
     * validation, propagate unchanged.
     */
    private CppPartner downloadPartnerFromRegistry(final IndexRecord indexRecord) throws ProfileException {
        // Checked before downloading, so an already installed path costs no network traffic.
        Optional<String> partnerId = partnerProfileDAO.getPartnerIdForRegistryPath(indexRecord.getFilePath());
        if (partnerId.isPresent()) {
            if (_log.isDebugEnabled()) {
                _log.debug("The remote file path '{}' already exists by the partner '{}'. The index record is ignored.", indexRecord.getFilePath(), partnerId.get());
            }
            return null;
        }

        File tempFile = null;
        try {
            tempFile = tempFileCreator.createTempFile("tempFile", ".tmp");
            // The client returns the file it wrote to. That returned file is the one deleted in
            // finally.
            tempFile = registryClient.downloadFile(tempFile, indexRecord.getFilePath());
            // Uses the path-derived id, so repeated imports of the same registry path produce the
            // same local id.
            CppPartner cppPartner = parseCppPartnerFromRegistry(tempFile, generateId(indexRecord.getFilePath()));
            setInternalId(cppPartner, indexRecord);
            cppPartner.setRemoteFile(indexRecord.getFilePath());
            // Test profile for valid functional keys
            validateFunctionalKeyOfPartner(cppPartner, true);

            cppPartner.doUpdates(false);

            return cppPartner;
        } catch (RegistryException | IOException e) {
            // Wraps the registry or I/O failure with the registry path so the log and the
            // exception name the profile that failed.
            final String errorText = String.format("Could not import partner with the file path '%s' from the partner registry. %s",
                    indexRecord.getFilePath(), e.getMessage());
            _log.error(errorText);
            throw new ProfileNotFoundException(-1, errorText);
        } finally {
            // Runs on every outcome, so the downloaded file never outlives the call unless
            // deletion itself fails, which is only logged.
            if (tempFile != null && tempFile.exists()) {
                if (!tempFile.delete()) {
                    _log.warn("could not delete temporary file {}", tempFile);
                }
            }
        }
    }

    /**
     * The index record's partner id wins when it is non-blank. Otherwise the first default party
     * id type with a non-blank value on the partner is used. For types [A, B] where the partner
     * has only B=123, the internal id becomes "123".
     */
    private void setInternalId(final CppPartner cppPartner, final IndexRecord indexRecord) {
        String partnerId = indexRecord.getPartnerId();

        // Blank (null, empty or whitespace) counts as absent.
        if (StringUtils.isBlank(partnerId)) {
            List<String> defaultPartyIdTypes = distributionConfigFinder.getDefaultPartyIdTypes();
            for (String defaultPartyIdType : defaultPartyIdTypes) {
                String partyId = cppPartner.getPartyIdValue(defaultPartyIdType);
                if (StringUtils.isNotBlank(partyId)) {
                    cppPartner.setInternalId(partyId);
                    return;
                }
            }

            // The index record's file name is the last resort. It is used only when the profile
            // did not already bring an internal id of its own.
            if (StringUtils.isBlank(cppPartner.getInternalId())) {
                cppPartner.setInternalId(indexRecord.getFilename());
            }
        } else {
            cppPartner.setInternalId(partnerId);
        }
    }

    /**
     * Get the indexrecord by internal id from webdav and then import partner profile (if not already existing).
     * @param internalId id of backend partner
     * @return CppPartner, null if not found
     * @throws ProfileException if the import fails
     */
    private CppPartner importPartnerFromRegistry(final String internalId) throws ProfileException {

        // Registry access errors become a debug log and a null result, so callers treat them like
        // "not in registry". ProfileException from the import itself still propagates.
        try {
            IndexRecord indexRecord = webDavIntegration.getIndexRecordForPartnerId(internalId);
            if (indexRecord == null) {
                _log.debug("No partner found in the partner registry for the partner Id '{}'.", internalId);
                return null;
            }

            return importPartnerFromRegistry(indexRecord);
        } catch (RegistryException e) {
            _log.debug("could not access partner registry {}.", e.toString());
        } catch (JAXBException e) {
            // JAXBException is wrapped unchecked because this method declares only
            // ProfileException.
            throw new RuntimeException(e);
        }
        return null;
    }

    /**
     * Get the indexrecord by partyids from webdav and then import partner profile (if not already existing).
     * @param partyIds map <type,value>
     * @return CppPartner, null if not found
     */
    private CppPartner importPartnerFromRegistry(final Map<String, String> partyIds) throws ProfileException {
        // Same flow as the internal-id variant, but keyed by party ids. Both registry and JAXB
        // errors here give null instead of an exception.
        try {
            IndexRecord indexRecord = webDavIntegration.getIndexRecord(partyIds);
            if (indexRecord == null) {
                _log.debug("No partner found in the partner registry for party Ids: {}.", partyIds.toString());
                return null;
            }

            return importPartnerFromRegistry(indexRecord);

        } catch (RegistryException | JAXBException e) {
            _log.debug("could not access partner registry {}.", e.toString());
        }

        return null;
    }

    /**
     * Throws DuplicateProfileException when another partner already owns the remote file, the
     * internal id or any party id. The checks run in that order and the first one that fails is
     * thrown. Keys owned by this partner's own local id pass, so newProfile false allows
     * re-validating an existing partner. With newProfile true, an existing row for the local id is
     * also a duplicate.
     */
    public void validateFunctionalKeyOfPartner(final CppPartner cppPartner, boolean newProfile) throws DuplicateProfileException {
        // Partners without a registry path skip this check.
        if (StringUtils.isNotBlank(cppPartner.getRemoteFile())) {
            Optional<String> partnerIdForRegistryPath = this.partnerProfileDAO.getPartnerIdForRegistryPath(cppPartner.getRemoteFile());
            if (partnerIdForRegistryPath.isPresent() && !partnerIdForRegistryPath.get().equals(cppPartner.getLocalId())) {
                throw new DuplicateProfileException("remoteFile", cppPartner.getRemoteFile());
            }
        }

        // Runs even when the internal id is null. What the DAO returns for null decides the
        // outcome.
        Optional<String> partnerIdForBackendPartnerId = this.partnerProfileDAO.getPartnerIdForBackendPartnerId(cppPartner.getInternalId());
        if (partnerIdForBackendPartnerId.isPresent() && !partnerIdForBackendPartnerId.get().equals(cppPartner.getLocalId())) {
            throw new DuplicateProfileException("internalId", cppPartner.getInternalId());
        }

        // Duplicates are collected over all party ids so one exception reports every clash,
        // formatted like "123[A], 456[B]".
        List<String> duplicatePartyIds = new ArrayList<>();
        Arrays.stream(cppPartner.getPartyIds()).forEach(partyId -> {
            Optional<String> partnerIdForPartyId = this.partnerProfileDAO.getPartnerIdForPartyId(partyId.getType(), partyId.getValue());
            if (partnerIdForPartyId.isPresent() && !partnerIdForPartyId.get().equals(cppPartner.getLocalId())) {
                duplicatePartyIds.add(partyId.getValue() + "[" + partyId.getType() + "]");
            }
        });

        if (!duplicatePartyIds.isEmpty()) {
            throw new DuplicateProfileException("partyIds", String.join(", ", duplicatePartyIds));
        }

        // Checked last, so a clash on a functional key is reported in preference to a clash on the
        // local id.
        if (newProfile && this.containsProfile(cppPartner.getLocalId())) {
            throw new DuplicateProfileException("localId", cppPartner.getLocalId());
        }
    }

    /**
     * Get the profile of an installed partner for the given party ids.
     *
     * @param partyIds map <type,value>
     * @return CppPartner
     */
    private CppPartner getExistProfileForPartyIds(final Map<String, String> partyIds, boolean useCache) throws ProfileException {
        // Only installed partners are considered. A null id fails with code 23002 and lists every
        // requested pair.
        String localId = getLocalIdFromPartyIds(partyIds);
        if (localId == null) {
            // Builds text such as "no match found for: 123[A] 456[B]" for the exception's
            // parameters.
            StringBuilder requested = new StringBuilder("no match found for:");
            for (String type : partyIds.keySet()) {
                String value = partyIds.get(type);
                requested.append(" ").append(value);
                requested.append("[").append(type).append("]");
            }
            throw new ProfileNotFoundException(23002, new String[]{requested.toString()}, "Cannot find profile.");
        }

        return getProfileForLocalId(localId, useCache);
    }

    /**
     * Get the profile for a given list of party ids.
     * If no profile is found and registry partner creation is enabled, it will be checked if a partner profile
     * can be downloaded from the registry. if not throw a profile not found exception.
     *
     * @param partyIds map <type,value>
     * @return the matching CppPartner
     * @throws ProfileException if no profile can be found.
     */
    public CppPartner getProfileForPartyIds(final Map<String, String> partyIds, boolean useCache) throws ProfileException {
        // Tries installed partners first. On any ProfileException, including a load failure of a
        // found partner, it tries the registry when enabled.
        try {
            return getExistProfileForPartyIds(partyIds, useCache);
        } catch (ProfileException e) {
            // When the registry finds nothing or is unreachable, the original exception from the
            // local lookup is rethrown.
            if (messengerConfig.isRegistryPartnerCreationEnabled()) {
                CppPartner cppPartner = importPartnerFromRegistry(partyIds);
                if (cppPartner != null) {
                    return cppPartner;
                }
                if (_log.isDebugEnabled()) {
                    _log.debug("No partner with party ids '{}' was found on the partner registry.", partyIds.toString());
                }
            }
            // Rethrows the original not-found exception, so callers see why the local lookup
            // failed rather than the registry outcome.
            throw e;
        }
    }

    /**
     * Local partners only. The TreeMap sorts by partner id and each partner's party id ids are
     * sorted too, so the output order is stable. A partner without party ids maps to an empty
     * array.
     */
    public Map<String, String[]> getLocalPartnerWithPartyIDs() {
        final Map<String, String[]> result = new TreeMap<>();
        this.partnerProfileDAO.getAllLocalPartnerProfiles().forEach(profile -> {
            final List<String> partyIdIds = new ArrayList<>();
            profile.getPartyIds().forEach(partyId -> {
                partyIdIds.add(partyId.getPartyIdId());
            });
            Collections.sort(partyIdIds);
            result.put(profile.getPartnerId(), partyIdIds.toArray(new String[0]));
        });
        return result;
    }

    public Set<String> getAllInternalIds() {
        return this.partnerProfileDAO.getBackendPartnerIdsOfAllPartners();
    }

    public Set<String> getLocalInternalIds() {
        return this.partnerProfileDAO.getBackendPartnerIdsOfAllLocalPartners();
    }

    public Set<String> getRemoteInternalIds() {
        return this.partnerProfileDAO.getBackendPartnerIdsOfAllRemotePartners();
    }

    public Set<String> getLocalLocalIds() {
        return this.partnerProfileDAO.getPartnerIdsOfAllLocalPartners();
    }

    public List<String> getRemoteLocalIds() {
        // Copied into a new list so the caller can modify it without affecting the DAO's set.
        return new ArrayList<>(this.partnerProfileDAO.getPartnerIdsOfAllRemotePartners());
    }

    /**
     * Order matters: existence check, thread-cache eviction, registry delete, database delete,
     * delete callbacks, partner listeners, and finally the license check event. A partner without
     * any backend partner id is refused before anything is deleted.
     */
    public void deleteProfile(final String localId) throws ProfileException {

        if (!containsProfile(localId)) {
            throw new ProfileNotFoundException();
        }

        // Evicted before the delete so later lookups on this thread cannot return the deleted
        // profile from the thread cache.
        ThreadCache profileThreadCache = PROFILE_THREAD_CACHE.get();
        if (profileThreadCache != null) {
            profileThreadCache.remove(localId);
        }

        final Optional<PartnerProfile> partnerProfile = this.partnerProfileDAO.getPartnerProfile(localId);

        if (partnerProfile.isEmpty()) {
            throw new ProfileNotFoundException(-1, "Partner profile with id " + localId + " not found in database.");
        }

        PartnerProfile dbPartnerProfile = partnerProfile.get();
        // Only the first backend id is used for listener notification.
        final BackendPartnerId backendPartnerId = dbPartnerProfile.getBackendPartnerIds().stream()
                .findFirst()
                .orElseThrow(() -> new ProfileNotFoundException(-1, "Backend partner id not found for partner profile with id " + localId));

        // Only local partners that were published to a registry are removed there, and only when
        // the registry is enabled. Registry errors are logged and do not stop the database delete.
        if (!dbPartnerProfile.isRemote() && StringUtils.isNotBlank(dbPartnerProfile.getRegistryPath())) {
            if (this.registryClient.isRegistryEnabled()) {
                deleteProfileFromRegistry(dbPartnerProfile.getRegistryPath());
            }
        }

        // The row is deleted before any callback runs, so callbacks see the partner as gone.
        this.partnerProfileDAO.deletePartnerProfile(localId);

        _log.info("Deleted partner profile with id {}", localId);
        // Exceptions from these callbacks are not caught here and propagate to the caller after
        // the database delete.
        partnerDeleteEventListeners.forEach(callback -> callback.accept(localId));

        for (IPartnerEventListener listener : _listeners) {
            try {
                // The third argument is true for local partners. Each listener's failure is logged
                // and the loop continues with the next one.
                listener.partnerDeleted(backendPartnerId.getBackendPartnerId(), dbPartnerProfile.getDisplayName(), dbPartnerProfile.isRemote() == false);

                // In loopback mode a local partner is also announced as a remote one, so it is
                // reported deleted in both roles. The same mirroring is used when partners are
                // added.
                if (messengerConfig.isLoopback() && dbPartnerProfile.isRemote() == false) {
                    listener.partnerDeleted(backendPartnerId.getBackendPartnerId(), dbPartnerProfile.getDisplayName(), false);
                }

            } catch (Exception e) {
                _log.warn("error while notifying partner event listener: {}", e.toString());
            }
        }
        // Published after the delete so the license check counts the remaining partners.
        eventPublisher.publishEvent(new ValidateLicenseEvent(this));
    }

    /**
     * Failures are logged rather than thrown so a registry problem cannot block deleting the local
     * profile.
     */
    private void deleteProfileFromRegistry(String remoteFile) {
        try {
            this.registryClient.deleteFile(remoteFile);
        } catch (RegistryException | IOException e) {
            _log.error("could not delete partner profile from registry. {}", e.toString());
        }
    }

    /**
     * Only listeners that also implement IPartnerUpdateListener are told about certificate
     * changes. Others are skipped silently.
     */
    public void partnerCertificateUpdated(final CppPartner profile) {
        for (IPartnerEventListener listener : _listeners) {
            if (listener instanceof IPartnerUpdateListener) {
                try {
                    ((IPartnerUpdateListener) listener).partnerCertificateUpdated(profile.getInternalId(), profile.getDisplayName(), profile.isLocal());
                } catch (Exception e) {
                    _log.warn("error while notifying partner event listener: {}", e.toString());
                }
            }
        }
    }

    /**
     * Tells each listener about the new partner, with isLocal as the third argument. In loopback
     * mode a local partner is announced a second time as remote. Listener exceptions are logged
     * per listener.
     */
    private void notifyThatPartnerAdded(final CppPartner profile) {

        for (IPartnerEventListener listener : _listeners) {
            try {
                listener.partnerAdded(profile.getInternalId(), profile.getDisplayName(), profile.isLocal());

                if (messengerConfig.isLoopback() && profile.isLocal()) {
                    listener.partnerAdded(profile.getInternalId(), profile.getDisplayName(), false);
                }
            } catch (Exception e) {
                _log.warn("error while notifying partner event listener: {}", e.toString());
            }
        }
    }

    /**
     * Database existence check only. Neither cache is consulted.
     */
    public boolean containsProfile(final String localId) {
        return this.partnerProfileDAO.doesPartnerProfileExist(localId);
    }

    /**
     * Writes the profile with the given last-modified value, then its maintenance intervals, then
     * notifies listeners. Listeners hear about the partner only after both writes succeeded, and a
     * failing write throws before any notification.
     */
    private void addNewProfile(final CppPartner profile, final long lastModified) throws ProfileStoreAccessException {
        profile.saveToDB("SYSTEM", Optional.of(lastModified));

        // The same interval mapping as in migrateProfileFile, keyed by the new partner's local id.
        this.remoteMaintenanceIntervalDAO.update(profile.getLocalId(), profile.getMaintenanceIntervals().stream()
                .map(e -> new de.seldadex.xmlpipe.messenger.database.hibernate.RemoteMaintenanceInterval()
                        .setPartnerId(profile.getLocalId())
                        .setStartTime(e.getStartTime())
                        .setEndTime(e.getEndTime()))
                .toList());
        // Notify the registered listeners about the new partner
        notifyThatPartnerAdded(profile);
    }

    /**
     * Converts a file to a URL for the factory's URL-based init. MalformedURLException is rethrown
     * unchecked, since a local file URI is not expected to be malformed.
     */
    private URL fileToURL(final File store) {
        try {
            return store.toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * License check first, so no partner object is built when the limit is already reached.
     */
    public CppPartner createNewLocalPartner(String localId, String internalId, String displayname, Consumer<CppPartner> updateFunction) throws ProfileException {
        checkActivationForLocalPartner();
        return createNewCppPartner(localId, internalId, displayname, false, updateFunction);
    }

    private void checkActivationForLocalPartner() throws ProfileException {

        int maxLocalPartners = activationProvider.getLocalProfilesMaxSize();
        // Allows creation when one more partner still fits. With max 3: count 2 gives 3 ≥ 3,
        // allowed; count 3 gives 3 ≥ 4, refused with 23006. The comparison is done in long
        // arithmetic because of the 1L.
        if (maxLocalPartners >= (this.partnerProfileDAO.getLocalPartnerCount()) + 1L) {
            return;
        }
        throw new ProfileException(23006, new String[]{"" + maxLocalPartners}, "The installed license does not allow more than " + maxLocalPartners + " local profiles.");
    }

    public CppPartner createNewRemotePartner(String localId, String internalId, String displayname, Consumer<CppPartner> updateFunction) throws ProfileException {
        checkActivationForRemotePartner();
        return createNewCppPartner(localId, internalId, displayname, true, updateFunction);
    }

    private void checkActivationForRemotePartner() throws ProfileException {

        int maxRemotePartners = activationProvider.getRemoteProfilesMaxSize();
        // Same rule as for local partners with the remote limit. Refusal uses code 23007.
        if (maxRemotePartners >= (this.partnerProfileDAO.getRemotePartnerCount()) + 1L) {
            return;
        }
        throw new ProfileException(23007, new String[]{"" + maxRemotePartners}, "The installed license does not allow more than " + maxRemotePartners + " remote profiles.");
    }

    /**
     * Builds the partner, lets the caller fill it, validates its keys as new, optionally obtains a
     * certificate, and only then stores it. Any failure before addNewProfile leaves nothing in the
     * database.
     */
    private CppPartner createNewCppPartner(final String localId, final String internalId, final String displayname, final boolean remote, final Consumer<CppPartner> updateFunction) throws ProfileException {
        CppPartner partner = cppPartnerFactory.create();
        partner.init(localId, internalId, displayname, remote);
        // Runs before validation, so ids set by the caller are included in the duplicate checks.
        updateFunction.accept(partner);
        validateFunctionalKeyOfPartner(partner, true);
        boolean requestedAndInstalledCert = false;

        try {
            // Automatic certificates are requested only for local partners and only when the
            // config flag is set.
            if (!remote) {
                if (messengerConfig.getCertificateAutomaticRequest()) {
                    String atCode = partner.getPartyIdValue("ATCode");

                    // The ATCode party id is used as the request parameter and logged as the
                    // certificate's CN. Without it, creation fails.
                    if (atCode == null) {
                        throw new ProfileException(-1, "ATCode party ID is required for automatic certificate request.");
                    }

                    // An empty result from the service is treated as an error, not as "continue
                    // without certificate".
                    AutomaticPartnerCertificateRequestService.SignedKeyPair signedKeyPair =
                            automaticPartnerCertificateRequestService.requestSignedCertificate(atCode)
                                    .orElseThrow(() -> new ProfileException(-1, "Automatic certificate request is enabled but no certificate was obtained."));

                    String certificateId = partner.addPrivateKey(
                            signedKeyPair.certificate(),
                            signedKeyPair.keyPair().getPrivate(),
                            signedKeyPair.password());

                    _log.info("Installed automatically requested certificate for local partner internalId='{}', localId='{}', certificateId='{}', CN='{}', validUntil='{}'",
                            partner.getInternalId(),
                            localId,
                            certificateId,
                            atCode,
                            signedKeyPair.certificate().getNotAfter());
                    requestedAndInstalledCert = true;
                }
            }
        } catch (ProfileException e) {
            // ProfileExceptions pass through unchanged. Any other exception from the certificate
            // steps is wrapped with its message and cause.
            throw e;
        } catch (Exception e) {
            throw new ProfileException(-1, e.getMessage(), e);
        }

        // The current time becomes the stored last-modified value of a newly created partner.
        addNewProfile(partner, System.currentTimeMillis());

        // The notification is sent only after the profile with its certificate has been stored.
        if(requestedAndInstalledCert){
            final String formattedMessage = String.format("Installed new certificate for partner '%s' (%s)",partner.getInternalId(), partner.getDisplayName());
            systemEventNotifier.sendNotification(SystemEvent.NEW_CERTIFICATE_INSTALLED, formattedMessage);
        }

        return partner;
    }

    private CppPartner parseCppPartnerFromRegistry(final File profileFile, final String localId) throws ProfileException {
        CppPartner partner = cppPartnerFactory.create();
        // Initializes from the downloaded file's URL. The second argument is null and the third is
        // the local id generated from the registry path.
        partner.init(fileToURL(profileFile), null, localId);
        return partner;
    }

    /**
     * Fails on the remote license limit before changing the partner. Afterwards it forces remote
     * mode, both auto-update flags, the registry path and the timestamp, then stores the partner
     * with that timestamp.
     */
    public void importRemotePartner(CppPartner partner, String localId, String internalId, String displayName, String recordFilePath, long lastModified) throws ProfileException {
        checkActivationForRemotePartner();

        partner.setInternalId(internalId);
        partner.setLocalId(localId);
        partner.setRemote(true);
        partner.setAutoupdate(true);
        partner.setAgreementAutoupdate(true);
        // The display name is made unique among all other partners, using the local id when none
        // is given.
        partner.setDisplayName(getUniqueDisplayName(localId, displayName));
        partner.setRemoteFile(recordFilePath);
        partner.setLastModified(lastModified);

        addNewProfile(partner, lastModified);
    }

    public SortedSet<String> getAllDistinctDisplayNames(final String localId) {
        return this.partnerProfileDAO.getAllDistinctDisplayNamesExcludePartner(localId);
    }

    /**
     * @param localId     of the profile to be stored
     * @param displayname to be unique
     * @return unique displayname, adding an number increment
     */
    public String getUniqueDisplayName(final String localId, String displayname) {
        // A null local id gives null. A null or blank name falls back to the local id. A name that
        // is already used is passed to the counter-suffix variant.
        if (localId == null) {
            return null;
        }
        if (displayname == null) {
            displayname = localId;
        }
        if (StringUtils.isBlank(displayname)) {
            displayname = localId;
        }

        // Names of the partner itself are excluded from the check, so re-saving a partner with its
        // current name keeps the name.
        if (getAllDistinctDisplayNames(localId).contains(displayname)) {
            return getUniqueDisplayName(localId, displayname, 1);
        }
        return displayname;
    }

    /**
     * Tries "name (trial)" and counts up while taken. If the free candidate's base name already
     * ends in a counter, that counter is stripped and added to the trial. For a taken "Foo (2)"
     * with trial 1, "Foo (2) (1)" is free, so the base becomes "Foo" with trial 3, giving "Foo
     * (3)" if that is free.
     */
    private String getUniqueDisplayName(final String localId, String displayname, final int trial) {
        String result = displayname + " (" + trial + ")";

        // Each taken candidate recurses with the next trial: "Foo (1)", "Foo (2)" and so on.
        if (getAllDistinctDisplayNames(localId).contains(result)) {
            return getUniqueDisplayName(localId, displayname, trial + 1);
        }
        // The stripping happens after a free candidate was found, so a name with a trailing
        // counter is renumbered instead of getting a second suffix.
        Matcher matcher = DIGIT_PATTERN.matcher(displayname);
        if (matcher.find()) {
            String substring = matcher.group();
            displayname = displayname.replace(substring, "");
            // The matched text is, for example, "(2)". Removing the brackets leaves "2" for
            // parseInt.
            int trials = Integer.parseInt(substring.replace("(", "").replace(")", ""));
            return getUniqueDisplayName(localId, displayname.trim(), trials + trial);
        }
        return result;
    }

    /**
     * Puts the given object into the calling thread's cache so this thread keeps seeing it. It
     * purges the shared cache entry so the next cached lookup reloads, and publishes an event
     * carrying the local id.
     */
    public void sendReloadProfileRequest(final CppPartner cppPartner) {
        ThreadCache profileThreadCache = PROFILE_THREAD_CACHE.get();
        if (profileThreadCache != null) {
            // Added without first removing an older cached object for the same id, unlike in
            // getProfileForLocalId.
            profileThreadCache.putCppPartner(cppPartner);
        }
        profileCache.purgeEntry(cppPartner.getLocalId());
        eventPublisher.publishEvent(new ReloadProfileEvent(this, cppPartner.getLocalId()));
    }

    /**
     * Disable a remote partner and store its private profile.
     *
     * @return true if the partner was disabled now, false if it was already disabled
     */
    public boolean disableRemotePartner(final String partnerLocalId) throws ProfileException {
        // Holds the partner's lock for the whole read-check-write, so two concurrent disables
        // cannot both report true.
        synchronized (getPartnerStateLock(partnerLocalId)) {
            // Loaded without the shared cache, but a thread-cached object is still returned if one
            // exists.
            CppPartner partner = getProfileForLocalId(partnerLocalId, false);
            if (!partner.isRemote()) {
                throw new ProfileException(-1, "Cannot disable local partner '" + partnerLocalId + "' as a remote sender.");
            }

            // Already disabled is not an error. The false result lets callers tell the two cases
            // apart.
            if (partner.isDisabled()) {
                return false;
            }

            partner.setDisabled(true);
            try {
                this.partnerProfileDAO.updatePrivateProfile(partner);
                sendReloadProfileRequest(partner);
                return true;
            } catch (ProfileStoreAccessException e) {
                // Reverts the in-memory flag when the store fails, so the object does not claim a
                // state the database lacks.
                partner.setDisabled(false);
                throw e;
            }
        }
    }

    /**
     * Carries the stored disabled flag over to the registry version before saving, so a registry
     * update does not re-enable a disabled partner. Holding the partner lock keeps a concurrent
     * disable from slipping in between the read and the save.
     */
    public void saveRegistryUpdatedProfile(final CppPartner importedPartner) throws ProfileException, AgreementException {
        synchronized (getPartnerStateLock(importedPartner.getLocalId())) {
            CppPartner localPartner = getProfileForLocalId(importedPartner.getLocalId(), false);
            importedPartner.setDisabled(localPartner.isDisabled());
            importedPartner.saveUpdatedProfile();
        }
    }

    public CppPartner restoreRegistryTimestamp(final String partnerLocalId,
                                               final String registryPath,
                                               final long failedRegistryTimestamp,
                                               final long previousRegistryTimestamp) throws ProfileException {
        // Undoes a registry timestamp only if the partner still has this registry path and still
        // carries the failed timestamp. Otherwise the current profile is returned unchanged.
        synchronized (getPartnerStateLock(partnerLocalId)) {
            ThreadCache profileThreadCache = PROFILE_THREAD_CACHE.get();
            // Evicted first so the checks below read the stored state from the database, not an
            // object this thread may have changed earlier.
            if (profileThreadCache != null) {
                profileThreadCache.remove(partnerLocalId);
            }

            CppPartner currentPartner = getProfileForLocalId(partnerLocalId, false);
            // A changed registry path means another update already happened, so the failed
            // timestamp no longer applies.
            if (!java.util.Objects.equals(currentPartner.getRemoteFile(), registryPath)) {
                return currentPartner;
            }
            if (currentPartner.getLastModified() != failedRegistryTimestamp) {
                return currentPartner;
            }

            // For failed 2000 and previous 1000 the timestamp becomes 1000. If both are 2000, it
            // becomes 0.
            currentPartner.setLastModified(previousRegistryTimestamp == failedRegistryTimestamp ? 0l : previousRegistryTimestamp);
            // Optional.empty() is passed for the last-modified argument, unlike the explicit
            // timestamps used when creating partners.
            currentPartner.saveToDB("SYSTEM", Optional.empty());
            return currentPartner;
        }
    }

    /**
     * computeIfAbsent creates exactly one lock object per local id, even under concurrent first
     * use. Entries are never removed, and the locks only order callers that share this instance.
     */
    private Object getPartnerStateLock(final String partnerLocalId) {
        return partnerStateLocks.computeIfAbsent(partnerLocalId, ignored -> new Object());
    }

    /**
     * Registers a listener for partner events.
     */
    public void addPartnerEventListener(final IPartnerEventListener listener) {
        // Stored in a plain list in registration order. Registering the same listener twice makes
        // it notified twice.
        _listeners.add(listener);
    }

    /**
     * Registers a callback that is called with the local id of a successfully deleted partner.
     */
    public void addPartnerDeleteEventListener(final Consumer<String> consumer) {
        // Stored in a plain list and called in registration order during deleteProfile.
        partnerDeleteEventListeners.add(consumer);
    }

    /**
     * Removes the first occurrence equal to the given consumer, so it must be the same instance
     * that was registered.
     */
    public void removePartnerDeleteEventListener(final Consumer<String> consumer) {
        partnerDeleteEventListeners.remove(consumer);
    }
}
