/*
 * Keeps an in-memory cache of partner profiles, each built from a public XML file in the
 * partnerprofiles folder and a private part of the same name in partnerprofiles/private, and
 * answers lookups by local id, internal id, party id and transport URL. The master map of profiles
 * is guarded by a read/write lock, while derived indexes live in the Maps object and are guarded
 * by its monitor; rebuildProfileMapping recreates those indexes from the master map after changes.
 * Profiles are loaded when the startup event for this service level arrives, again on most queries
 * when clustering is enabled, and after a licence change. New profiles are created locally or
 * imported from the partner registry, checked against licence limits, saved to disk, indexed, and
 * announced to the registered listeners.
 */
package de.seldadex.xmlpipe.cpp;

import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.activation.IActivationProvider;
import de.seldadex.xmlpipe.adapter.IPartnerEventListener;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.filter.XSSRequestFilter;
import de.seldadex.xmlpipe.admintool.partner.update.IProfileUpdate;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.IDistributionConfigFinder;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.partnerprofile.Partner;
import de.seldadex.xmlpipe.config.partnerprofile.PartyId;
import de.seldadex.xmlpipe.config.partnerprofile.PartyIds;
import de.seldadex.xmlpipe.events.ReloadProfileEvent;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupCompleted;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.events.activation.ActivationInstalledEvent;
import de.seldadex.xmlpipe.events.activation.ValidateLicenseEvent;
import de.seldadex.xmlpipe.integration.IWebDavIntegration;
import de.seldadex.xmlpipe.messenger.IServiceProvider;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.adapter.IPartnerUpdateListener;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.util.Assert;

public class Profiles implements IProfiles, IServiceProvider {
    /**
     * Matches a counter in parentheses at the very end of a name, such as "(2)" in "Acme (2)";
     * getUniqueDisplayName uses it to replace an existing counter instead of stacking another one.
     */
    private static final Pattern DIGIT_PATTERN = Pattern.compile("\\(\\d+\\)$");

    /**
     * Derived lookup indexes over the profiles map, cleared and refilled by rebuildProfileMapping
     * and partly updated by addProfileToMaps and removeProfileFromMaps; callers synchronize on the
     * Maps instance while reading or changing them.
     */
    private class Maps {
        /**
         * Key is party id type, a slash and the value exactly as written; when two profiles share
         * a key, the one visited later in the rebuild replaces the earlier entry.
         */
        private final Map<String, String> _partyIdLocalIdMap = new HashMap<String, String>();
        /**
         * Same key with only the value lowercased; on a clash the first profile keeps the key and
         * later ones are logged as duplicates.
         */
        private final Map<String, String> _partyIdLocalIdIgnoreCaseMap = new HashMap<String, String>();
        private final Map<String, String> _internalIdLocalIdMap = new HashMap<String, String>();
        /**
         * Lowercased S/MIME transport URL to the local ids using it; the first entry is the one
         * chosen by isSmimeCertYounger while the list was built.
         */
        private final Map<String, ArrayList<String>> _secureTransportsLocalIdMap = new HashMap<String, ArrayList<String>>();
        /**
         * Lowercased URL of every transport to the local ids using it, in the order profiles were
         * visited.
         */
        private final Map<String, ArrayList<String>> _transportsLocalIdMap = new HashMap<String, ArrayList<String>>();
        private final Map<String, ICppPartner> _localProfiles = new HashMap<String, ICppPartner>();
        private final Map<String, ICppPartner> _remoteProfiles = new HashMap<String, ICppPartner>();
        /**
         * Plain lists, so adding the same internal id twice leaves two entries until the next
         * rebuild clears them.
         */
        private final List<String> _localInternalIds = new ArrayList<String>();
        private final List<String> _remoteInternalIds = new ArrayList<String>();

        public Map<String, String> getPartyIdLocalIdMap() {
            return _partyIdLocalIdMap;
        }

        public Map<String, String> getPartyIdLocalIdIgnoreCaseMap() {
            return _partyIdLocalIdIgnoreCaseMap;
        }

        public Map<String, String> getInternalIdLocalIdMap() {
            return _internalIdLocalIdMap;
        }

        public Map<String, ArrayList<String>> getSecureTransportsLocalIdMap() {
            return _secureTransportsLocalIdMap;
        }

        public Map<String, ArrayList<String>> getTransportsLocalIdMap() {
            return _transportsLocalIdMap;
        }

        public Map<String, ICppPartner> getLocalProfiles() {
            return _localProfiles;
        }

        public Map<String, ICppPartner> getRemoteProfiles() {
            return _remoteProfiles;
        }

        public List<String> getLocalInternalIds() {
            return _localInternalIds;
        }

        public List<String> getRemoteInternalIds() {
            return _remoteInternalIds;
        }

        /**
         * Called at the start of each rebuild, so indexes never keep entries of profiles that left
         * the master map.
         */
        private void clear() {
            _partyIdLocalIdMap.clear();
            _partyIdLocalIdIgnoreCaseMap.clear();
            _internalIdLocalIdMap.clear();
            _secureTransportsLocalIdMap.clear();
            _transportsLocalIdMap.clear();
            _localProfiles.clear();
            _remoteProfiles.clear();
            _localInternalIds.clear();
            _remoteInternalIds.clear();
        }
    }

    private final static Logger _log = LoggerFactory.getLogger("Messenger.Profiles");

    /**
     * Both locks come from one ReentrantReadWriteLock and guard only the profiles map, not the
     * Maps indexes or the timestamp maps.
     */
    private final Lock readLockForProfiles;
    private final Lock writeLockForProfiles;

    /**
     * Resolved to the partnerprofiles subfolder of the server configuration folder; new profiles
     * are saved here as <localId>.xml.
     */
    private final File configFolder;

    /**
     * URL external form of a public part to the time it was last examined; used to skip
     * re-examining a file within 5000 ms.
     */
    private final Map<String, Long> timestampOflastCheck;
    /**
     * URL external form of a public or private part to the file modification time seen when it was
     * last parsed; a differing time on disk triggers a reparse.
     */
    private final Map<String, Long> timestampOflastChange;
    /**
     * Master map from local id to profile; the Maps indexes are derived from it.
     */
    private final Map<String, ICppPartner> profiles;
    private final Maps maps;
    private final ConfigResourceService configResourceService;
    private IKeystoreBean keystore;
    private ICppPartnerFactory cppPartnerFactory;
    private IProfileUpdate profileUpdater;
    /**
     * Notified when profiles are added or deleted, and update listeners also when a certificate
     * changes.
     */
    private final List<IPartnerEventListener> _listeners = new ArrayList<IPartnerEventListener>();
    private IEventLogDAO eventLogDAO;
    private IMessengerConfig messengerConfig;
    private IActivationProvider activationProvider;
    private IWebDavIntegration webDavIntegration;
    private PartnerRegistryClient registryClient;
    private IDistributionConfigFinder distributionConfigFinder;
    private TempFileCreator tempFileCreator;
    private final ApplicationEventPublisher eventPublisher;
    /**
     * Last limit read from the activation provider; onApplicationEvent compares new licence limits
     * against these cached values, which stay 0 until a check has run.
     */
    private int maxLocalPartners;
    private int maxRemotePartners;

    /**
     * Only stores collaborators and prepares state; no files are touched until init and the
     * startup event.
     */
    public Profiles(final IServerConfigBean serverConfig, final ConfigResourceService configResourceService,
            final IKeystoreBean keystore, final ICppPartnerFactory cppPartnerFactory,
            final IProfileUpdate profileUpdater, final IEventLogDAO eventLogDAO, final IMessengerConfig messengerConfig,
            final IActivationProvider activationProvider, final IWebDavIntegration webDavIntegration,
            final PartnerRegistryClient registryClient, final IDistributionConfigFinder distributionConfigFinder, final TempFileCreator tempFileCreator,
            final ApplicationEventPublisher eventPublisher) throws ProfileStoreAccessException {
        this.configResourceService = configResourceService;
        this.keystore = keystore;
        this.cppPartnerFactory = cppPartnerFactory;
        this.profileUpdater = profileUpdater;
        this.eventLogDAO = eventLogDAO;
        this.messengerConfig = messengerConfig;
        this.activationProvider = activationProvider;
        this.webDavIntegration = webDavIntegration;
        this.registryClient = registryClient;
        this.distributionConfigFinder = distributionConfigFinder;
        this.tempFileCreator = tempFileCreator;
        this.eventPublisher = eventPublisher;

        if (_log.isTraceEnabled()) {
            _log.trace("ctor");
        }

        final ReadWriteLock rwLockForProfiles = new ReentrantReadWriteLock();
        this.readLockForProfiles = rwLockForProfiles.readLock();
        this.writeLockForProfiles = rwLockForProfiles.writeLock();

        // Rejected before the folder is derived, with error code 35000, because every later path
        // is built from the configuration folder.
        if ((serverConfig == null) || (serverConfig.getConfigFolder() == null)) {
            throw new ProfileStoreAccessException(35000, "No configuration given!!!");
        }

        this.configFolder = new File(serverConfig.getConfigFolder(), "partnerprofiles");
        this.timestampOflastChange = new HashMap<String, Long>();
        this.timestampOflastCheck = new HashMap<String, Long>();
        this.profiles = new HashMap<String, ICppPartner>();
        this.maps = new Maps();
    }

    /**
     * Runs after construction and fails with code 22001 when either the profiles folder or its
     * private subfolder is absent, naming the missing path in the arguments.
     */
    @PostConstruct
    public void init() throws ProfileStoreAccessException {
        if (_log.isTraceEnabled()) {
            _log.trace("init");
        }

        if (!this.configFolder.exists()) {
            final String[] args = { this.configFolder.getAbsolutePath() };
            throw new ProfileStoreAccessException(22001, args, "Config folder <profiles> is missing.");
        }

        if (!new File(this.configFolder, "private").exists()) {
            final String[] args = { new File(this.configFolder, "private").getAbsolutePath() };
            throw new ProfileStoreAccessException(22001, args, "Config folder <private profiles> is missing.");
        }
    }

    @Override
    public int countProfiles() {
        this.readLockForProfiles.lock();
        try {
            return this.profiles.size();
        } finally {
            this.readLockForProfiles.unlock();
        }
    }

    /**
     * Lists every public profile file and loads each one, skipping files unchanged on disk or
     * examined within the last 5 seconds. A failure on one file is logged and the loop continues,
     * so one bad profile does not block the rest. Returns true when the number of files differs
     * from the number of cached profiles, e.g. 5 files with one failing to parse and nothing
     * cached before gives 4 profiles and true.
     */
    private boolean loadAllProfilesToMemory() {
        final List<URL> publicParts = getAllPublicParts();
        _log.trace("found " + publicParts.size() + " profiles");
        // Serializes whole loads, so the startup load, the licence reload thread and cluster-mode
        // queries never run this loop concurrently on the unsynchronized timestamp maps.
        synchronized (this) {
            final long start = System.currentTimeMillis();
            boolean mappingUpdateNeeded = false;
            for (final URL publicPartUrl : publicParts) {
                try {
                    final boolean changed = loadProfileToMemory(publicPartUrl, false);
                    if (changed) {
                        mappingUpdateNeeded = true;
                    }
                } catch (final ProfileNotFoundException e) {
                    _log.error("Could not access " + publicPartUrl.toExternalForm() + " for parsing");
                } catch (final ProfileException e) {
                    _log.error("Problem while parsing " + publicPartUrl.toExternalForm() + ": " + e.getMessage());
                } catch (final Throwable e) {
                    _log.error("Problem with " + publicPartUrl.toExternalForm() + ": " + e.getMessage());
                }
            }
            // The index is rebuilt once after the loop rather than per file, and licence
            // validation is requested only when at least one profile was actually reparsed.
            if (mappingUpdateNeeded) {
                rebuildProfileMapping();
                this.eventPublisher.publishEvent(new ValidateLicenseEvent(this));
            }
            final long end = System.currentTimeMillis();
            if (_log.isTraceEnabled()) {
                _log.trace("loaded all profiles in " + (end - start) + "ms");
            }
        }
        return (publicParts.size() != countProfiles());
    }

    private List<URL> getAllPublicParts() {
        return this.configResourceService.getResourcesAsList("partnerprofiles/*.xml");
    }

    /**
     * Returns true only when the profile was parsed and stored. Skips work when the file was
     * examined less than 5000 ms ago, e.g. last check at 1000 and now 5500 gives 4500 and a skip,
     * unless forcedReload is set. Also skips when both recorded modification times still match the
     * files; on the first load both are null, so the profile is always parsed.
     */
    private boolean loadProfileToMemory(final URL publicPartUrl, final boolean forcedReload) throws ProfileException {
        boolean changed = false;
        final URL privatePartUrl = getPrivateConfigFile(publicPartUrl);
        final long now = System.currentTimeMillis();

        final Long lastCheck = this.timestampOflastCheck.get(publicPartUrl.toExternalForm());
        if ((lastCheck != null) && ((now - lastCheck) <= 5000) && !forcedReload) {
            return changed;
        }

        // The check time is recorded before the private part is looked up, so a profile without a
        // private part is also not retried within the next 5 seconds.
        this.timestampOflastCheck.put(publicPartUrl.toExternalForm(), now);
        if (privatePartUrl == null) {
            return changed;
        }

        final Long publicLastTime = this.timestampOflastChange.get(publicPartUrl.toExternalForm());
        final Long privateLastTime = this.timestampOflastChange.get(privatePartUrl.toExternalForm());
        // The stored Long is unboxed for the comparison with the long from getLastModifyFor, so
        // this compares values, not object identity.
        if (!forcedReload && (publicLastTime != null) && (publicLastTime == getLastModifyFor(publicPartUrl, publicLastTime))
                && (privateLastTime != null) && (privateLastTime == getLastModifyFor(privatePartUrl, privateLastTime))) {
            return changed;
        }

        if (_log.isTraceEnabled()) {
            _log.trace("loading profile: " + getFilename(publicPartUrl));
        }

        final CppPartner profile = this.parseCppPartner(publicPartUrl, privatePartUrl);
        // Throws ProfileException when the licence limit is reached, before anything is stored or
        // timestamped, so such a profile is reparsed on a later load. The count includes this
        // profile if it is already indexed: with a limit of 3 and 3 local profiles indexed,
        // reloading any of them throws.
        if (profile.isRemote()) {
            checkActivationForRemotePartner();
        } else {
            checkActivationForLocalPartner();
        }

        // Only the id indexes are updated here; party id and transport indexes wait for the
        // caller's rebuild.
        this.addProfileToMaps(profile);

        // Modification times are recorded only after a successful parse, so a file that failed to
        // parse is parsed again once the 5 second window has passed.
        this.timestampOflastChange.put(publicPartUrl.toExternalForm(), getLastModifyFor(publicPartUrl, publicLastTime));
        this.timestampOflastChange.put(privatePartUrl.toExternalForm(), getLastModifyFor(privatePartUrl, privateLastTime));

        changed = true;
        this.writeLockForProfiles.lock();
        try {
            // Replaces any earlier instance with the same local id, so references obtained before
            // a reload keep pointing at the old object.
            this.profiles.put(profile.getLocalId(), profile);
        } finally {
            this.writeLockForProfiles.unlock();
        }
        return changed;
    }

    private String getFilename(final URL url) {
        return FilenameUtils.getName(url.getPath());
    }

    /**
     * Only file URLs convert to a File; other URL schemes throw and fall back to the given
     * default, or to the current time when none was recorded. For a missing file File.lastModified
     * returns 0 rather than throwing.
     */
    private long getLastModifyFor(final URL url, final Long defaultLastModify) {
        try {
            return new File(url.toURI()).lastModified();
        } catch (final Exception e) {
            return defaultLastModify == null ? System.currentTimeMillis() : defaultLastModify;
        }
    }

    /**
     * The private part must have the same file name as the public part; when it cannot be resolved
     * the result is null and loadProfileToMemory skips the profile.
     */
    private URL getPrivateConfigFile(final URL publicPartUrl) {
        try {
            return this.configResourceService.getResourceAsURL("partnerprofiles/private/" + getFilename(publicPartUrl));
        } catch (final IOException e) {
            _log.warn("Could not read private part for: " + publicPartUrl.toExternalForm());
            return null;
        }
    }

    @Override
    public void rebuildProfileMapping() {
        if (_log.isTraceEnabled()) {
            _log.trace("updating profile mapping");
        }
        synchronized (this.maps) {
            this.maps.clear();
            this.readLockForProfiles.lock();
            try {
                final Iterator<ICppPartner> it = this.profiles.values().iterator();
                while (it.hasNext()) {
                    final ICppPartner profile = it.next();
                    final Iterator<PartyId> parIds = profile.getPartyIdList().iterator();
                    while (parIds.hasNext()) {
                        final PartyId partyId = parIds.next();
                        // Each party id is indexed twice, once exactly and once with the value
                        // lowercased, feeding getLocalId and getLocalIdIgnoreCase respectively.
                        final String key = partyId.getType() + "/" + partyId.getValue();
                        this.maps.getPartyIdLocalIdMap().put(key, profile.getLocalId());
                        final String keyIgnoreCase = partyId.getType() + "/" + partyId.getValue().toLowerCase();
                        if (this.maps.getPartyIdLocalIdIgnoreCaseMap().containsKey(keyIgnoreCase)) {
                            _log.warn("Duplicate value found for the key '" + keyIgnoreCase + "'");
                            continue;
                        }
                        this.maps.getPartyIdLocalIdIgnoreCaseMap().put(keyIgnoreCase, profile.getLocalId());
                    }

                    this.maps.getInternalIdLocalIdMap().put(profile.getInternalId(), profile.getLocalId());
                    if (profile.isRemote()) {
                        this.maps.getRemoteProfiles().put(profile.getLocalId(), profile);
                        this.maps.getRemoteInternalIds().add(profile.getInternalId());
                    } else {
                        this.maps.getLocalProfiles().put(profile.getLocalId(), profile);
                        this.maps.getLocalInternalIds().add(profile.getInternalId());
                    }

                    // Each transport URL is lowercased for the keys, while the "smime:" prefix
                    // test uses the original case of the URL.
                    final String[] transportIds = profile.getTransportIds();
                    if (transportIds != null) {
                        for (int i = 0; i < transportIds.length; i++) {
                            try {
                                final String transportUrl = profile.getTransportUrl(transportIds[i]);
                                if ((transportUrl == null) || (transportUrl.length() <= 0)) {
                                    continue;
                                }

                                final String url = transportUrl.toLowerCase();
                                // S/MIME URLs go into the secure index only for remote profiles,
                                // or for every profile in loopback mode, where local profiles also
                                // act as receivers.
                                if ((profile.isRemote() || messengerConfig.isLoopback()) && transportUrl.startsWith("smime:")) {
                                    ArrayList<String> ids;
                                    if (this.maps.getSecureTransportsLocalIdMap().containsKey(url)) {
                                        ids = this.maps.getSecureTransportsLocalIdMap().get(url);
                                    } else {
                                        ids = new ArrayList<String>();
                                    }
                                    // Puts this profile first when the list is empty, when the
                                    // first entry's certificate cannot be read, or when this
                                    // profile's certificate has an earlier notBefore date than the
                                    // current first entry's; otherwise it is appended.
                                    if (isSmimeCertYounger(profile, url, ids)) {
                                        ids.add(0, profile.getLocalId());
                                        this.maps.getSecureTransportsLocalIdMap().put(url, ids);
                                    } else {
                                        ids.add(profile.getLocalId());
                                        this.maps.getSecureTransportsLocalIdMap().put(url, ids);
                                    }
                                    // Runs after each addition, so the warning for a URL reflects
                                    // the list as far as the rebuild has got; the last call for
                                    // that URL decides.
                                    checkTransportCerts(url, ids);
                                }
                                ArrayList<String> ids;
                                if (this.maps.getTransportsLocalIdMap().containsKey(url)) {
                                    ids = this.maps.getTransportsLocalIdMap().get(url);
                                } else {
                                    ids = new ArrayList<String>();
                                }
                                ids.add(profile.getLocalId());
                                this.maps.getTransportsLocalIdMap().put(url, ids);
                            } catch (final Exception e) {
                                _log.error("could not check transport certificates in profile " + profile.getLocalId() + " "
                                        + e.getMessage());
                            }
                        }
                    }
                }

            } finally {
                this.readLockForProfiles.unlock();
            }
        }
    }

    /**
     * Compares the transport certificates of all profiles sharing one S/MIME URL. Any failure to
     * resolve a certificate counts as a mismatch. A mismatch among two or more profiles writes a
     * warning event keyed by the URL, linking to the certificate installation page; otherwise the
     * event is deleted, so a resolved conflict clears the earlier warning.
     */
    private void checkTransportCerts(final String url, final ArrayList<String> ids) {
        boolean equalCerts = true;
        try {
            X509Certificate certToCompare = null;
            for (final String id : ids) {
                final ICppPartner partner = this.profiles.get(id);
                final String certId = partner.getTransportCertificateId(partner.getTransportId(url));
                final X509Certificate cert = partner.getX509Certificate(certId);
                if (certToCompare == null) {
                    certToCompare = cert;
                } else if (!certToCompare.equals(cert)) {
                    equalCerts = false;
                    break;
                }
            }
        } catch (final Exception e) {
            equalCerts = false;
        }

        final String eventId = "transport.cert.not.equal." + url;

        if (!equalCerts && (ids.size() > 1)) {
            this.eventLogDAO.writeWarning(eventId, "transport.cert", "transport.cert.not.equal.descriptionKey", "", new String[] { url },
                    "/private/transportcert/ShowInstallTransportCert.do?selectedUrl=" + url + "&fullPage");
        } else {
            eventLogDAO.deleteEvent(eventId);
        }
    }

    /**
     * Returns true when the list is empty or the first listed profile's certificate cannot be
     * read. Otherwise it compares notBefore dates and returns true only when this profile's
     * certificate starts strictly earlier than the first listed one; exceptions from reading this
     * profile's own certificate propagate.
     */
    private boolean isSmimeCertYounger(final ICppPartner profile, final String url, final ArrayList<String> ids) throws TransportIdNotFoundException,
            CertificateIdNotFoundException, CertificateException, NoSuchProviderException, InstallCertException {
        if ((ids == null) || (ids.size() == 0)) {
            return true;
        }
        X509Certificate cert;
        try {
            final ICppPartner youngestCertPartner = this.profiles.get(ids.get(0));
            final String certId = youngestCertPartner.getTransportCertificateId(youngestCertPartner.getTransportId(url));
            cert = youngestCertPartner.getX509Certificate(certId);
        } catch (final Exception e) {
            return true;
        }

        final String profileCertId = profile.getTransportCertificateId(profile.getTransportId(url));
        final X509Certificate profileCert = profile.getX509Certificate(profileCertId);

        return profileCert.getNotBefore().before(cert.getNotBefore());
    }

    /**
     * Tries each type/value pair in the map's iteration order and stops at the first exact match;
     * returns null when no pair matches.
     */
    private String getLocalIdFromPartyIds(final Map<String, String> partyIds) {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        String result = null;
        final Iterator<String> keyIt = partyIds.keySet().iterator();
        while (keyIt.hasNext()) {
            final String type = keyIt.next();
            final String value = partyIds.get(type);
            result = getLocalId(type, value);
            if ((result != null) && (result.length() > 0)) {
                break;
            }
        }
        return result;
    }

    @Override
    public String getLocalId(final String partyIdType, final String partyIdValue) {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        String result = null;
        final String key = partyIdType + "/" + partyIdValue;
        synchronized (this.maps) {
            if (this.maps.getPartyIdLocalIdMap().containsKey(key)) {
                _log.trace("found partner for partyId:" + partyIdValue + " (" + partyIdType + ")");
                result = this.maps.getPartyIdLocalIdMap().get(key);
            }
        }
        return result;
    }

    @Override
    public String getLocalIdIgnoreCase(final String partyIdType, final String partyIdValue) {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        String result = null;
        final String key = partyIdType + "/" + partyIdValue.toLowerCase();
        synchronized (this.maps) {
            if (this.maps.getPartyIdLocalIdIgnoreCaseMap().containsKey(key)) {
                _log.trace("found partner for partyId:" + partyIdValue.toLowerCase() + " (" + partyIdType + ")");
                result = this.maps.getPartyIdLocalIdIgnoreCaseMap().get(key);
            }
        }
        return result;
    }

    @Override
    public Map<String, ArrayList<String>> getSecureTransportUrls() {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        Map<String, ArrayList<String>> map;
        synchronized (this.maps) {
            map = new HashMap<String, ArrayList<String>>(this.maps.getSecureTransportsLocalIdMap());
        }
        return map;
    }

    @Override
    public List<String> getLocalIdsForTransportUrl(final String transportUrl) {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        final List<String> result = new ArrayList<String>();
        if (transportUrl != null) {
            synchronized (this.maps) {
                final List<String> localIds = this.maps.getTransportsLocalIdMap().get(transportUrl.toLowerCase());
                if (localIds != null) {
                    result.addAll(localIds);
                }
            }
        }
        return result;
    }

    @Override
    public ICppPartner[] getAllProfiles() {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        this.readLockForProfiles.lock();
        try {
            final Collection<ICppPartner> profiles = this.profiles.values();
            return profiles.toArray(new CppPartner[profiles.size()]);
        } finally {
            this.readLockForProfiles.unlock();
        }
    }

    @Override
    public ICppPartner[] getAllLocalProfiles() {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        ICppPartner[] partners;
        synchronized (this.maps) {
            final Collection<ICppPartner> profiles = this.maps.getLocalProfiles().values();
            partners = profiles.toArray(new CppPartner[profiles.size()]);
        }
        return partners;
    }

    @Override
    public ICppPartner[] getAllRemoteProfiles() {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        ICppPartner[] partners;
        synchronized (this.maps) {
            final Collection<ICppPartner> profiles = this.maps.getRemoteProfiles().values();
            partners = profiles.toArray(new CppPartner[profiles.size()]);
        }
        return partners;
    }

    @Override
    public ICppPartner getProfileForLocalId(final String localId) throws ProfileNotFoundException, ProfileException {
        return this.getProfileForLocalId(localId, false);
    }

    @Override
    public ICppPartner getProfileForLocalId(final String localId, final boolean forcedReload) throws ProfileNotFoundException, ProfileException {
        boolean mappingUpdateNeeded = false;
        if (forcedReload) {
            mappingUpdateNeeded = loadProfileToMemory(getPublicPartUrlFor(localId), forcedReload);
        }
        ICppPartner partner = null;
        this.readLockForProfiles.lock();
        try {
            if (!this.profiles.containsKey(localId)) {
                throw new ProfileNotFoundException(23002, new String[] { localId }, "Profile '" + localId + "' not found.");
            }
            partner = this.profiles.get(localId);
        } finally {
            this.readLockForProfiles.unlock();
        }
        if (mappingUpdateNeeded) {
            rebuildProfileMapping();
        }
        return partner;
    }

    /**
     * The public part is expected at partnerprofiles/<localId>.xml; a resolution failure becomes
     * ProfileNotFoundException with code -1.
     */
    private URL getPublicPartUrlFor(final String localId) throws ProfileNotFoundException {
        try {
            return this.configResourceService.getResourceAsURL("partnerprofiles/" + localId + ".xml");
        } catch (final IOException e) {
            throw new ProfileNotFoundException(-1, "Could not find profile for '" + localId + "': " + e.toString());
        }
    }

    @Override
    public ICppPartner getProfileForInternalId(final String internalId) throws ProfileNotFoundException, ProfileException {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        Object localId;
        synchronized (this.maps) {
            localId = this.maps.getInternalIdLocalIdMap().get(internalId);
            if ((localId == null) && this.messengerConfig.isRegistryPartnerCreationEnabled()) {
                final ICppPartner cppPartner = importPartnerFromRegistry(internalId);
                if (cppPartner == null) {
                    if (_log.isDebugEnabled()) {
                        _log.debug(String.format("No partner with internal id '%s' was found on the partner registry", internalId));
                    }
                } else {
                    _log.info("automatically imported partner profile for internal id {}", internalId);
                    localId = cppPartner.getLocalId();
                }
            }
        }
        if (localId == null) {
            throw new ProfileNotFoundException(23001, new String[] { internalId }, "No profile with internal identifier '" + internalId
                    + "' installed.");
        }
        return getProfileForLocalId((String) localId);
    }

    @Override
    public ICppPartner importPartnerFromRegistry(final IndexRecord indexRecord) throws ProfileNotFoundException, ProfileException {
        final ICppPartner existPartner = getProfileForRemotePath(indexRecord.getFilePath());
        if (existPartner != null) {
            if (_log.isDebugEnabled()) {
                _log.debug(String.format("The remote file path '%s' already exists by the partner '%s'. The index record is ignored.", existPartner
                        .getRemoteFile(), existPartner.getLocalId()));
            }
            return null;
        }
        File tempFile = null;
        try {
            tempFile = this.tempFileCreator.createTempFile("tempFile", ".tmp");
            tempFile = this.registryClient.downloadFile(tempFile, indexRecord.getFilePath());
            final CppPartner cppPartner = this.parseCppPartner(tempFile);
            setInternalId(cppPartner, indexRecord);
            cppPartner.setLocalId(Messenger.getFixedFilename(cppPartner.getInternalId()).toLowerCase());
            cppPartner.setRemoteFile(indexRecord.getFilePath());
            // Checked after the ids are assigned, because the duplicate test also compares
            // internal id and local id.
            if (containsProfile(cppPartner)) {
                if (_log.isDebugEnabled()) {
                    _log.debug(String.format("The partner '%s' already exists. The index record is ignored.", cppPartner.getInternalId()));
                }
                return null;
            }

            this.importRemotePartner(cppPartner, cppPartner.getLocalId(), cppPartner.getInternalId(), indexRecord.getDisplayName(), indexRecord
                    .getFilePath(), indexRecord.getLastModifiedLong());
            cppPartner.setPublicFileTimestamp(indexRecord.getLastModifiedLong());
            if (_log.isDebugEnabled()) {
                _log.debug(String.format("Partner %s imported from %s.", cppPartner.getInternalId(), cppPartner.getRemoteFile()));
            }

            return cppPartner;
        } catch (final RegistryException | IOException e) {
            final String errorText = String.format("Could not import partner with the file path '%s' from the partner registry. %s", indexRecord
                    .getFilePath(), e.getMessage());
            _log.error(errorText);
            throw new ProfileNotFoundException(-1, errorText);
        } finally {
            // Runs on success and failure alike, so the downloaded copy never outlives the import
            // attempt.
            if ((tempFile != null) && !tempFile.delete()) {
                _log.warn("could not delete temporary file " + tempFile);
            }
        }
    }

    /**
     * Precedence: the record's partner id; else the first non-blank party id value among the
     * default party id types, in configured order; else the internal id already parsed from the
     * file; and when that is blank, the record's file name.
     */
    private void setInternalId(final ICppPartner cppPartner, final IndexRecord indexRecord) {
        final String partnerId = indexRecord.getPartnerId();
        if (StringUtils.isBlank(partnerId)) {
            final List<String> defaultPartyIdTypes = this.distributionConfigFinder.getDefaultPartyIdTypes();
            for (final String defaultPartyIdType : defaultPartyIdTypes) {
                final String partyId = cppPartner.getPartyIdValue(defaultPartyIdType);
                if (StringUtils.isNotBlank(partyId)) {
                    cppPartner.setInternalId(partyId);
                    return;
                }
            }
            if (StringUtils.isBlank(cppPartner.getInternalId())) {
                cppPartner.setInternalId(indexRecord.getFilename());
            }
        } else {
            cppPartner.setInternalId(partnerId);
        }
    }

    /**
     * Registry access errors are logged at debug level and give null, so callers treat them like a
     * partner missing from the registry.
     */
    private ICppPartner importPartnerFromRegistry(final String internalId) throws ProfileNotFoundException, ProfileException {
        try {
            final IndexRecord indexRecord = this.webDavIntegration.getIndexRecordForPartnerId(internalId);
            if (indexRecord == null) {
                _log.debug(String.format("No partner found in the partner registry for the partner Id '%s'.", internalId));
                return null;
            } else {
                return importPartnerFromRegistry(indexRecord);
            }
        } catch (final RegistryException e) {
            _log.debug(String.format("could not access partner registry %s.", e.toString()));
            return null;
        }
    }

    private ICppPartner importPartnerFromRegistry(final Map<String, String> partyIds) throws ProfileNotFoundException, ProfileException {
        try {
            final IndexRecord indexRecord = this.webDavIntegration.getIndexRecord(partyIds);
            if (indexRecord == null) {
                _log.debug(String.format("No partner found in the partner registry for party Ids: %s.", partyIds.toString()));
                return null;
            } else {
                return importPartnerFromRegistry(indexRecord);
            }
        } catch (final RegistryException e) {
            _log.debug(String.format("could not access partner registry %s.", e.toString()));
            return null;
        }
    }

    /**
     * True when any of four checks matches: same remote path, internal id ignoring case, any of
     * its party ids exactly, or local id ignoring case. The party ids are collected into a map
     * keyed by type, so for two ids of one type only the last is checked.
     */
    private boolean containsProfile(final ICppPartner cppPartner) {
        this.readLockForProfiles.lock();
        try {
            if (getProfileForRemotePath(cppPartner.getRemoteFile()) != null) {
                return true;
            }
            if (containsProfileWithInternalId(cppPartner.getInternalId())) {
                return true;
            }
            final de.seldadex.xmlpipe.cp.PartyId[] partyIdList = cppPartner.getPartyIds();
            final Map<String, String> partyIds = new HashMap<String, String>(partyIdList.length);
            for (final de.seldadex.xmlpipe.cp.PartyId partyId : partyIdList) {
                partyIds.put(partyId.getType(), partyId.getValue());
            }
            if (containsProfile(partyIds)) {
                return true;
            }
            if (containsProfile(cppPartner.getLocalId())) {
                return true;
            }
            return false;
        } finally {
            this.readLockForProfiles.unlock();
        }
    }

    /**
     * Any exception from the lookup, not only not-found, is reported as absent.
     */
    private boolean containsProfile(final Map<String, String> partyIds) {
        try {
            getExistProfileForPartyIds(partyIds);
            return true;
        } catch (final Exception ex) {
            // ignore
            return false;
        }
    }

    /**
     * The not-found message lists every requested id as "value[type]" for the error arguments,
     * e.g. " 123[duns]".
     */
    private ICppPartner getExistProfileForPartyIds(final Map<String, String> partyIds) throws ProfileNotFoundException, ProfileException {
        final String localId = getLocalIdFromPartyIds(partyIds);
        if (localId == null) {
            final StringBuffer requested = new StringBuffer("no match found for:");
            final Iterator<String> iter = partyIds.keySet().iterator();
            while (iter.hasNext()) {
                final String type = iter.next();
                final String value = partyIds.get(type);
                requested.append(" " + value);
                requested.append("[" + type + "]");
            }
            throw new ProfileNotFoundException(23002, new String[] { requested.toString() }, "Cannot find profile.");
        }
        return getProfileForLocalId(localId);
    }

    @Override
    public ICppPartner getProfileForPartyIds(final Map<String, String> partyIds) throws ProfileNotFoundException, ProfileException {
        synchronized (this.maps) {
            try {
                return getExistProfileForPartyIds(partyIds);
            } catch (final ProfileException e) {
                if (this.messengerConfig.isRegistryPartnerCreationEnabled()) {
                    final ICppPartner cppPartner = importPartnerFromRegistry(partyIds);
                    if (cppPartner != null) {
                        return cppPartner;
                    }
                    if (_log.isDebugEnabled()) {
                        _log.debug(String.format("No partner with party ids '%s' was found on the partner registry.", partyIds.toString()));
                    }
                }
                throw e;
            }
        }
    }

    /**
     * Linear scan of the master map with exact string comparison; profiles without a remote file
     * are skipped.
     */
    private ICppPartner getProfileForRemotePath(final String remotePath) {
        for (final ICppPartner cppPartner : this.profiles.values()) {
            final String tempRemotePath = cppPartner.getRemoteFile();
            if (tempRemotePath != null) {
                if (remotePath.equals(tempRemotePath)) {
                    return cppPartner;
                }
            }
        }
        return null;
    }

    @Override
    public Map<String, String[]> getLocalPartnerWithPartyIDs() {
        final Map<String, String[]> result = new TreeMap<String, String[]>();
        for (final ICppPartner partner : getAllLocalProfiles()) {
            result.put(partner.getLocalId(), partner.getPartyIdValues());
        }
        return result;
    }

    @Override
    public Set<String> getAllInternalIds() {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        final Set<String> set;
        synchronized (this.maps) {
            set = new HashSet<String>(this.maps.getInternalIdLocalIdMap().keySet());
        }
        return set;
    }

    @Override
    public List<String> getLocalInternalIds() {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        final List<String> list;
        synchronized (this.maps) {
            list = new ArrayList<String>(this.maps.getLocalInternalIds());
        }
        return list;
    }

    @Override
    public List<String> getRemoteInternalIds() {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        final List<String> list;
        synchronized (this.maps) {
            list = new ArrayList<String>(this.maps.getRemoteInternalIds());
        }
        return list;
    }

    @Override
    public Set<String> getLocalLocalIds() {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        final Set<String> set;
        synchronized (this.maps) {
            set = new HashSet<String>(this.maps.getLocalProfiles().keySet());
        }
        return set;
    }

    @Override
    public List<String> getRemoteLocalIds() {
        return getLocalIds(getAllRemoteProfiles());
    }

    private ArrayList<String> getLocalIds(final ICppPartner[] partners) {
        final ArrayList<String> localIds = new ArrayList<String>();
        for (int i = 0; i < partners.length; i++) {
            localIds.add(partners[i].getLocalId());
        }
        return localIds;
    }

    @Override
    public void deleteProfile(final String localId) throws ProfileNotFoundException {
        ICppPartner profile = null;
        this.writeLockForProfiles.lock();
        try {
            profile = this.profiles.get(localId);
            if (profile == null) {
                throw new ProfileNotFoundException();
            }
            profile.delete();
            this.profiles.remove(localId);
        } finally {
            this.writeLockForProfiles.unlock();
        }

        this.removeProfileFromMaps(profile);
        this.rebuildProfileMapping();

        for (final IPartnerEventListener listener : this._listeners) {
            try {
                listener.partnerDeleted(profile.getInternalId(), profile.getDisplayName(), profile.isLocal());
                if (this.messengerConfig.isLoopback() && profile.isLocal()) {
                    listener.partnerDeleted(profile.getInternalId(), profile.getDisplayName(), false);
                }
            } catch (final Exception e) {
                _log.warn("error while notifing partner event listener: " + e);
            }
        }
    }

    @Override
    public void partnerCertificateUpdated(final ICppPartner profile) {
        for (final IPartnerEventListener listener : this._listeners) {
            if (listener instanceof IPartnerUpdateListener) {
                try {
                    ((IPartnerUpdateListener) listener).partnerCertificateUpdated(profile.getInternalId(), profile.getDisplayName(), profile
                            .isLocal());
                } catch (final Exception e) {
                    _log.warn("error while notifing partner event listener: " + e);
                }
            }
        }
    }

    /**
     * Mirrors deleteProfile: in loopback mode a local profile is announced a second time as
     * non-local.
     */
    private void notifyThatPartnerAdded(final ICppPartner profile) {
        for (final IPartnerEventListener listener : this._listeners) {
            try {
                listener.partnerAdded(profile.getInternalId(), profile.getDisplayName(), profile.isLocal());
                if (this.messengerConfig.isLoopback() && profile.isLocal()) {
                    listener.partnerAdded(profile.getInternalId(), profile.getDisplayName(), false);
                }
            } catch (final Exception e) {
                _log.warn("error while notifing partner event listener: " + e);
            }
        }
    }

    @Override
    public boolean containsProfile(final String localId) {
        this.readLockForProfiles.lock();
        try {
            final Iterator<String> it = this.profiles.keySet().iterator();
            while (it.hasNext()) {
                final String id = it.next();
                if (id.equalsIgnoreCase(localId)) {
                    return true;
                }
            }
            return false;
        } finally {
            this.readLockForProfiles.unlock();
        }
    }

    @Override
    public boolean containsProfileWithInternalId(final String internalId) {
        if (this.messengerConfig.isClusterEnabled()) {
            loadAllProfilesToMemory();
        }
        synchronized (this.maps) {
            final Iterator<String> it = this.maps.getInternalIdLocalIdMap().keySet().iterator();
            while (it.hasNext()) {
                final String id = it.next();
                if (id.equalsIgnoreCase(internalId)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Removes the profile's entries from every index; removing a local profile also requests
     * licence validation. Transport URL keys stay in the index even when their lists become empty,
     * and errors for single transports are ignored.
     */
    private void removeProfileFromMaps(final ICppPartner profile) {
        final String localId = profile.getLocalId();
        synchronized (this.maps) {
            if (profile.isRemote()) {
                this.maps.getRemoteProfiles().remove(localId);
                this.maps.getRemoteInternalIds().remove(profile.getInternalId());
            } else {
                this.maps.getLocalProfiles().remove(localId);
                this.maps.getLocalInternalIds().remove(profile.getInternalId());
                this.eventPublisher.publishEvent(new ValidateLicenseEvent(this));
            }

            final Iterator<PartyId> partyIds = profile.getPartyIdList().iterator();
            while (partyIds.hasNext()) {
                final PartyId partyId = partyIds.next();
                final String key = partyId.getType() + "/" + partyId.getValue();
                this.maps.getPartyIdLocalIdMap().remove(key);
                final String keyIgnoreCase = partyId.getType() + "/" + partyId.getValue().toLowerCase();
                this.maps.getPartyIdLocalIdIgnoreCaseMap().remove(keyIgnoreCase);
            }

            final String transportIds[] = profile.getTransportIds();
            for (int i = 0; i < transportIds.length; i++) {
                try {
                    final String transportUrl = profile.getTransportUrl(transportIds[i]);
                    if ((transportUrl == null) || (transportUrl.length() <= 0)) {
                        continue;
                    }
                    final String url = transportUrl.toLowerCase();
                    if (profile.isRemote() && transportUrl.startsWith("smime:")) {
                        ArrayList<String> ids = null;
                        if (this.maps.getSecureTransportsLocalIdMap().containsKey(url)) {
                            ids = this.maps.getSecureTransportsLocalIdMap().get(url);
                            ids.remove(localId);
                        }
                    }
                    ArrayList<String> ids = null;
                    if (this.maps.getTransportsLocalIdMap().containsKey(url)) {
                        ids = this.maps.getTransportsLocalIdMap().get(url);
                        ids.remove(localId);
                    }
                } catch (final Exception e) {
                }
            }
        }
    }

    /**
     * The profile is saved to <localId>.xml before it is cached, so a failed save leaves the cache
     * and indexes unchanged; after caching, the indexes are rebuilt and listeners notified.
     */
    private void addNewProfile(final ICppPartner profile) throws ProfileStoreAccessException, ProfileException {
        final File store = new File(this.configFolder, profile.getLocalId() + ".xml");
        profile.saveToFile(fileToURL(store));
        this.writeLockForProfiles.lock();
        try {
            this.profiles.put(profile.getLocalId(), profile);
        } finally {
            this.writeLockForProfiles.unlock();
        }
        this.rebuildProfileMapping();
        this.notifyThatPartnerAdded(profile);
    }

    private URL fileToURL(final File store) {
        try {
            return store.toURI().toURL();
        } catch (final MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Updates only the id and local/remote indexes; party id and transport entries appear with the
     * next rebuildProfileMapping.
     */
    private void addProfileToMaps(final ICppPartner profile) {
        synchronized (this.maps) {
            this.maps.getInternalIdLocalIdMap().put(profile.getInternalId(), profile.getLocalId());
            if (profile.isRemote()) {
                this.maps.getRemoteProfiles().put(profile.getLocalId(), profile);
                this.maps.getRemoteInternalIds().add(profile.getInternalId());
            } else {
                this.maps.getLocalProfiles().put(profile.getLocalId(), profile);
                this.maps.getLocalInternalIds().add(profile.getInternalId());
            }
        }
    }

    @Override
    public File getProfileFolder() {
        return this.configFolder;
    }

    /**
     * The temp subfolder is created on first use.
     */
    @Override
    public File getTempProfileFolder() {
        final File folder = new File(this.configFolder, "temp");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    @Override
    public void updateLastChange(final ICppPartner profile) {
        final long currentTime = System.currentTimeMillis();
        this.timestampOflastChange.put(profile.getPublicPartUrl().toExternalForm(), getLastModifyFor(profile.getPublicPartUrl(), currentTime));
        final URL privatePartUrl = getPrivateConfigFile(profile.getPublicPartUrl());
        if (privatePartUrl != null) {
            this.timestampOflastChange.put(privatePartUrl.toExternalForm(), getLastModifyFor(privatePartUrl, currentTime));
        }
    }

    @Override
    public ICppPartner createNewLocalPartner(final String localId, final String internalId, final String displayname) throws ProfileException {
        checkActivationForLocalPartner();
        return createNewCppPartner(localId, internalId, displayname, false);
    }

    /**
     * Refreshes the cached limit and requires room for one more local profile: with a limit of 5
     * and 5 indexed, 6 exceeds 5 and code 23006 is thrown.
     */
    private void checkActivationForLocalPartner() throws ProfileException {
        this.maxLocalPartners = this.activationProvider.getLocalProfilesMaxSize();
        if (!(this.maxLocalPartners >= (this.maps.getLocalProfiles().size() + 1))) {
            throw new ProfileException(23006, new String[] { "" + this.maxLocalPartners }, "The installed license does not allow more than "
                    + this.maxLocalPartners + " local profiles.");
        }
    }

    @Override
    public ICppPartner createNewRemotePartner(final String localId, final String internalId, final String displayname) throws ProfileException {
        checkActivationForRemotePartner();
        return createNewCppPartner(localId, internalId, displayname, true);
    }

    /**
     * Same rule for remote profiles, failing with code 23007.
     */
    private void checkActivationForRemotePartner() throws ProfileException {
        this.maxRemotePartners = this.activationProvider.getRemoteProfilesMaxSize();
        if (!(this.maxRemotePartners >= (this.maps.getRemoteProfiles().size() + 1))) {
            throw new ProfileException(23007, new String[] { "" + this.maxRemotePartners }, "The installed license does not allow more than "
                    + this.maxRemotePartners + " remote profiles.");
        }
    }

    /**
     * The new partner is initialised from the given ids, then saved, cached, indexed and announced
     * by addNewProfile.
     */
    private CppPartner createNewCppPartner(final String localId, final String internalId, final String displayname, final boolean remote)
            throws ProfileException {
        final CppPartner partner = cppPartnerFactory.create();
        partner.init(localId, internalId, displayname, remote);
        this.addNewProfile(partner);
        return partner;
    }

    @Override
    public CppPartner parseCppPartner(final File profileFile) throws ProfileNotFoundException, ProfileException {
        return parseCppPartner(fileToURL(profileFile), null);
    }

    @Override
    public CppPartner parseCppPartner(final URL profileUrl, final URL privateUrl) throws ProfileNotFoundException, ProfileException {
        final CppPartner partner = cppPartnerFactory.create();
        partner.init(profileUrl, privateUrl);
        return partner;
    }

    @Override
    public void importRemotePartner(final ICppPartner partner, final String localId, final String internalId, final String displayname,
            final String recordFilePath, final long lastModified) throws ProfileStoreAccessException, ProfileException {
        checkActivationForRemotePartner();
        partner.setInternalId(internalId);
        partner.setLocalId(localId);
        partner.setRemote(true);
        partner.setAutoupdate(true);
        partner.setAgreementAutoupdate(true);
        partner.setDisplayName(getUniqueDisplayName(localId, displayname));
        partner.setRemoteFile(recordFilePath);
        partner.setLastModified(lastModified);
        this.addNewProfile(partner);
    }

    @Override
    public Map<String, String> parsePartyIds(final File publicPartnerFile) {
        Assert.notNull(publicPartnerFile, "Public Partner file must be not null.");
        Assert.isTrue(publicPartnerFile.exists(), "Public Partner file must exists.");

        final Map<String, String> result = new HashMap<String, String>();

        final Partner partner = CppPartner.parse(publicPartnerFile);
        final PartyIds partyIds = partner.getPartyIds();

        Assert.notNull(partyIds, "Party Ids must exist.");
        Assert.isTrue(!partyIds.getPartyId().isEmpty(), "Party Ids must be not empty.");

        for (final PartyId partyId : partyIds.getPartyId()) {
            result.put(partyId.getType(), partyId.getValue());
        }

        return result;
    }

    @Override
    public Set<String> getAllDistinctDisplayNames(final String localId) {
        final Set<String> result = new TreeSet<String>();
        for (final ICppPartner partner : this.profiles.values()) {
            if ((localId != null) && localId.equalsIgnoreCase(partner.getLocalId())) {
                continue;
            }
            result.add(partner.getDisplayName());
        }
        return result;
    }

    @Override
    public String getUniqueDisplayName(final String localId, String displayname) {
        if (localId == null) {
            return null;
        }
        if (displayname == null) {
            displayname = localId;
        }
        if (XSSRequestFilter.isDirty(displayname)) {
            displayname = XSSRequestFilter.stripXSS(displayname);
        }
        if (StringUtils.isBlank(displayname)) {
            displayname = localId;
        }
        if (this.getAllDistinctDisplayNames(localId).contains(displayname)) {
            return getUniqueDisplayName(localId, displayname, 1);
        }
        return displayname;
    }

    /**
     * Tries "name (trial)" and counts up while taken, e.g. with "Acme" and "Acme (1)" taken,
     * "Acme" gives "Acme (2)". When the free candidate is found but the name itself ends in a
     * counter, that counter is folded in: for "Acme (2)" with trial 1, "Acme (2) (1)" is free, so
     * the name becomes "Acme" with trial 2 + 1 = 3, giving "Acme (3)" if free.
     */
    private String getUniqueDisplayName(final String localId, final String displayname, final int trial) {
        final String result = displayname + " (" + trial + ")";
        if (this.getAllDistinctDisplayNames(localId).contains(result)) {
            return getUniqueDisplayName(localId, displayname, trial + 1);
        }
        final Matcher matcher = DIGIT_PATTERN.matcher(displayname);
        if (matcher.find()) {
            final String substring = matcher.group();
            final String newName = displayname.replace(substring, "");
            final int trials = Integer.valueOf(substring.replace("(", "").replace(")", ""));
            return getUniqueDisplayName(localId, newName.trim(), trials + trial);
        } else {
            return result;
        }
    }

    @Override
    public void sendReloadProfileRequest(final String localId) {
        this.eventPublisher.publishEvent(new ReloadProfileEvent(this, localId));
    }

    @Override
    public void addPartnerEventListener(final IPartnerEventListener listener) {
        // Listeners are appended without synchronization or duplicate checks; one added twice is
        // notified twice.
        this._listeners.add(listener);
    }

    /**
     * A startup event for this service level loads all profiles and then publishes
     * StartupCompleted; shutdown is only acknowledged. A new activation whose limits differ from
     * the cached ones starts a background reload, which retries profiles rejected earlier by the
     * licence check, since those were never timestamped.
     */
    public void onApplicationEvent(final ApplicationEvent event) {
        if (event instanceof StartupService) {
            final StartupService startupEvent = (StartupService) event;
            if (getServiceLevel() == startupEvent.getServiceLevel()) {
                loadAllProfilesToMemory();
                this.eventPublisher.publishEvent(new StartupCompleted(this));
            }
        }
        if (event instanceof ShutdownService) {
            final ShutdownService shutdownEvent = (ShutdownService) event;
            if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
                this.eventPublisher.publishEvent(new ShutdownCompleted(this));
            }
        }
        if (event instanceof ActivationInstalledEvent) {
            final ActivationInstalledEvent activationInstalled = (ActivationInstalledEvent) event;
            final int newMaxNumberOfLocalPartners = activationInstalled.getNewActivation().getCallalorXPMaxNumberOfLocalPartners();
            final int newMaxNumberOfRemotePartners = activationInstalled.getNewActivation().getCallalorXPMaxNumberOfRemotePartners();
            if ((newMaxNumberOfLocalPartners != this.maxLocalPartners) || (newMaxNumberOfRemotePartners != this.maxRemotePartners)) {
                // the maximum partners number has changed - we need to reload the profiles now
                this.maxLocalPartners = newMaxNumberOfLocalPartners;
                this.maxRemotePartners = newMaxNumberOfRemotePartners;
                // The reload runs on its own thread, so the event publisher does not wait;
                // loadAllProfilesToMemory serializes it with other loads.
                new Thread("partnerReload") {
                    @Override
                    public void run() {
                        _log.debug("reloading Profiles due to new activation.");
                        loadAllProfilesToMemory();
                        _log.debug("completed reloading profiles.");
                    }
                }.start();
            }
        }
    }

    @Override
    public String getServiceName() {
        return "profiles";
    }

    @Override
    public ServiceLevel getServiceLevel() {
        return ServiceLevel.getServiceLevel(getClass());
    }
}
