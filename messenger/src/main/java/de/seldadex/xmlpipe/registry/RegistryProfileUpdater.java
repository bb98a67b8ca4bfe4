/*
 * Keeps partner profiles in line with the partner registry. updateProfiles fetches the registry
 * index, keyed by registry path. It first pulls newer versions of remote partners and then uploads
 * local partners whose stored registry timestamp differs from the index. A pull downloads the
 * profile to a temporary file, imports and saves it, and refreshes maintenance intervals,
 * certificate checks and agreements. When the agreement step does not complete, the previous
 * registry timestamp is restored and the failed version is remembered in failedUpdateVersions, so
 * that repeated failures are logged at warn level instead of error. Each pull ends by replacing
 * the partner's single ok or error entry in the event log.
 */
package de.seldadex.xmlpipe.registry;

import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.config.ListenerConfigService;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdateUtility;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.integration.WebDavIntegration;
import de.seldadex.xmlpipe.messenger.database.EventLogEntry;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.database.tables.RemoteMaintenanceIntervalDAO;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;
import de.seldadex.xmlpipe.security.CertificateExpireCheckTask;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RegistryProfileUpdater {

    /**
     * Prefix of the event-log ids; writeUpdateEvent appends "ok;" or "error;" and the partner id.
     */
    private static final String EVENT_ID = "profileupdater;";

    private static final Logger _log = LogManager.getLogger("Messenger.RegistryProfileUpdater");

    private final EventLog eventLog;
    private final Profiles profiles;
    private final MessengerConfig messengerConfig;
    private final ListenerConfigService listenerConfigService;
    private final CertificateExpireCheckTask certificateExpireCheckTask;
    private final AgreementUpdateUtility agreementUpdateUtility;
    private final WebDavIntegration webDavIntegration;
    private final PartnerRegistryClient registryClient;

    private final TempFileCreator tempFileCreator;
    private final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO;
    private final PartnerProfileDAO partnerProfileDAO;

    /**
     * Plain mutable counters filled during one updateProfiles call and returned to the caller. As
     * an inner class, each instance belongs to this updater; the increments have no
     * synchronization.
     */
    public class SynchronizeResult {
        private int registryRemotePartnerCount = 0;
        private int updatedRemoteRegistryPartnerCount = 0;
        private int registryLocalPartnerCount = 0;
        private int updatedLocalRegistryPartnerCount = 0;

        public int getRegistryRemotePartnerCount() {
            return registryRemotePartnerCount;
        }

        public void incRegistryRemotePartnerCount() {
            registryRemotePartnerCount++;
        }

        public int getUpdatedRemoteRegistryPartnerCount() {
            return updatedRemoteRegistryPartnerCount;
        }

        public void incUpdatedRemoteRegistryPartnerCount() {
            updatedRemoteRegistryPartnerCount++;
        }

        public int getRegistryLocalPartnerCount() {
            return registryLocalPartnerCount;
        }

        public void incRegistryLocalPartnerCount() {
            registryLocalPartnerCount++;
        }

        public int getUpdatedLocalRegistryPartnerCount() {
            return updatedLocalRegistryPartnerCount;
        }

        public void incUpdatedLocalRegistryPartnerCount() {
            updatedLocalRegistryPartnerCount++;
        }
    }

    /**
     * Remember registry versions whose agreement application already failed once on the
     * current local profile state. This prevents an unresolved mismatch from being
     * reported again and again during scheduled registry synchronisation.
     */
    private final Map<String, Long> failedUpdateVersions = new ConcurrentHashMap<>();

    /**
     * importedPartner is null unless the downloaded profile was saved; completed is true only when
     * the agreement step reported success.
     */
    private record ProfileUpdateResult(CppPartner importedPartner, boolean completed) {
    }

    public RegistryProfileUpdater(final EventLog eventLog, final Profiles profiles, final MessengerConfig messengerConfig,
                                  final ListenerConfigService listenerConfigService,
                                  final CertificateExpireCheckTask certificateExpireCheckTask,
                                  final AgreementUpdateUtility agreementUpdateUtility, final WebDavIntegration webDavIntegration,
                                  final PartnerRegistryClient registryClient, final TempFileCreator tempFileCreator,
                                  final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO, PartnerProfileDAO partnerProfileDAO) {
        this.eventLog = eventLog;
        this.profiles = profiles;
        this.messengerConfig = messengerConfig;
        this.listenerConfigService = listenerConfigService;
        this.certificateExpireCheckTask = certificateExpireCheckTask;
        this.agreementUpdateUtility = agreementUpdateUtility;
        this.webDavIntegration = webDavIntegration;
        this.registryClient = registryClient;
        this.tempFileCreator = tempFileCreator;
        this.remoteMaintenanceIntervalDAO = remoteMaintenanceIntervalDAO;
        this.partnerProfileDAO = partnerProfileDAO;
    }

    /**
     * Counts every remote registry partner and skips those missing from the index or whose stored
     * timestamp equals the index last-modified in milliseconds. A null stored timestamp always
     * leads to a download. Example: stored 1000 and index 2000 trigger a pull. Only pulls whose
     * agreement step completed are counted as updated.
     */
    private void synchronizeRemotePartners(SynchronizeResult synchronizeResult,
                                           final Map<String, IndexRecord> indexRecords) {
        for (var partnerProfile : partnerProfileDAO.getAllRemotePartnerProfilesFromRegistry()) {
            synchronizeResult.incRegistryRemotePartnerCount();
            var indexRecord = indexRecords.get(partnerProfile.getRegistryPath());

            if (indexRecord == null) {
                continue;
            }
            var remoteLastModified = indexRecord.getLastModifiedLong();
            if (partnerProfile.getRegistryTimestamp() != null
                    && partnerProfile.getRegistryTimestamp().toInstant().toEpochMilli() == remoteLastModified) {
                // nothing changed, no need to update
                continue;
            }
            try {
                var cppPartner = profiles.getProfileForLocalId(partnerProfile.getPartnerId(), false);
                var updateResult = updateProfile(cppPartner, remoteLastModified, indexRecord.getFilePath());
                if (updateResult.completed()) {
                    synchronizeResult.incUpdatedRemoteRegistryPartnerCount();
                }
            } catch (ProfileException e) {
                // A profile that cannot be loaded is logged, and the remaining partners are still
                // synchronized.
                _log.warn("Could not update remote partner '{}' from registry path '{}'", partnerProfile.getPartnerId(),
                        partnerProfile.getRegistryPath(), e);
            }
        }
    }

    /**
     * The reverse of the remote case: a null stored timestamp is skipped (never uploaded), equal
     * timestamps are skipped, and any difference triggers an upload of the local profile.
     * Registry, store-access and agreement errors are only logged, while any other
     * ProfileException aborts the loop as a RegistryException with code 33000.
     */
    private void synchronizeLocalPartners(SynchronizeResult synchronizeResult,
                                          final Map<String, IndexRecord> indexRecords) throws RegistryException {
        for (var partnerProfile : partnerProfileDAO.getAllLocalPartnerProfilesFromRegistry()) {
            synchronizeResult.incRegistryLocalPartnerCount();
            var indexRecord = indexRecords.get(partnerProfile.getRegistryPath());

            if (indexRecord == null) {
                continue;
            }
            var remoteLastModified = indexRecord.getLastModifiedLong();
            if (partnerProfile.getRegistryTimestamp() == null
                    || partnerProfile.getRegistryTimestamp().toInstant().toEpochMilli() == remoteLastModified) {
                // no registry timestamp or nothing changed, no need to upload
                continue;
            }
            try {
                var cppPartner = profiles.getProfileForLocalId(partnerProfile.getPartnerId(), false);
                uploadLocalPartner(cppPartner);
                // Counted once uploadLocalPartner returns, even when it only logged a missing
                // index record.
                synchronizeResult.incUpdatedLocalRegistryPartnerCount();
            } catch (RegistryException e) {
                _log.warn("Could not upload local partner '{}' to registry: {}", partnerProfile.getPartnerId(),
                        e.toString());
            } catch (ProfileStoreAccessException | AgreementException e) {
                _log.warn("Could not update partner profile '{}' with registry-timestamp", partnerProfile.getPartnerId());
            } catch (ProfileException e) {
                throw new RegistryException(33000, e.getMessage(), e);
            }


        }
    }

    /**
     * Returns true when automatic agreement updates are off globally or for this partner, so the
     * profile update then counts as complete. Otherwise the utility decides, and it receives the
     * repeated-failure flag.
     */
    private boolean updateAgreements(final CppPartner partner, final boolean repeatedFailure) throws JAXBException {
        if (messengerConfig.isAutomaticAgreementUpdateEnabled() && partner.isAgreementAutoupdate()) {
            return agreementUpdateUtility.updateAllAgreementsForRegistryPartner(partner, repeatedFailure);
        }
        return true;
    }

    /**
     * When the registry is disabled, a result with all counters at zero is returned. A null index
     * fails with code -1. Registry errors are logged and rethrown.
     */
    public SynchronizeResult updateProfiles(final boolean forceDownload) throws RegistryException {

        SynchronizeResult synchronizeResult = new SynchronizeResult();

        try {
            if (this.webDavIntegration.isRegistryEnabled()) {
                _log.info("Going to synchronize profiles with registry.");

                Map<String, IndexRecord> indexRecords = webDavIntegration.getRegistryIndex(forceDownload);
                if (indexRecords == null) {
                    throw new RegistryException(-1, "Download of Partner-Registry IndexRecord failed.");
                }

                // Remote partners are processed before local ones.
                synchronizeRemotePartners(synchronizeResult, indexRecords);
                // We do the "upload" after "download" because the "upload" results an index-file
                // download, which can be reused.
                synchronizeLocalPartners(synchronizeResult, indexRecords);

                _log.info("Synchronized {} from {} remote profiles and {} from {} local profiles with registry.",
                        synchronizeResult.getUpdatedRemoteRegistryPartnerCount(), synchronizeResult.getRegistryRemotePartnerCount(),
                        synchronizeResult.getUpdatedLocalRegistryPartnerCount(), synchronizeResult.getRegistryLocalPartnerCount());
            }
            return synchronizeResult;
        } catch (RegistryException je) {
            _log.error("failed to update Profiles: {}", je.getMessage());
            throw je;
        }

    }

    /**
     * Uploads the given partner profile to the registry, refreshes the registry index and persists the
     * resulting registry-timestamp (last-modified) on the partner.
     *
     * @param profile the profile to upload
     * @throws RegistryException     if the upload or the registry index is unavailable
     * @throws ProfileStoreAccessException if the profile could not be saved with the new registry-timestamp
     */
    public void uploadLocalPartner(final CppPartner profile)
            throws RegistryException, ProfileStoreAccessException, AgreementException {
        // The upload must come before the forced index download, otherwise the index would still
        // carry the old last-modified value.
        registryClient.uploadLocalPartner(profile);
        // force re-download of index file so the new timestamp can be read
        webDavIntegration.getRegistryIndex(true);

        // Without a matching record, the stored timestamp is left as it was and no exception is
        // raised.
        var record = webDavIntegration.getIndexRecordForFilePath(profile.getRemoteFile());
        if (record.isPresent()) {
            profile.setLastModified(record.get().getLastModifiedLong());
            profile.saveUpdatedProfile();
        } else {
            _log.error("Registry IndexRecord for {} not found", profile.getRemoteFile());
        }
    }

    /**
     * Returns the freshly imported partner or null. Null is returned when the registry is disabled
     * (logged, not thrown), when no index record exists, when the timestamps match and the profile
     * is not dirty, or when the import failed.
     */
    public CppPartner updateProfile(final CppPartner partner) {
        _log.info("Going to update profile '{}[{}]' from registry.", partner.getDisplayName(), partner.getLocalId());

        CppPartner result = null;

        try {
            if (!this.webDavIntegration.isRegistryEnabled()) {
                _log.error("Automatic update of profiles is enabled, but registry configuration is incomplete.");
                throw new RegistryException(33001, "Registry configuration is incomplete.");
            }

            if (_log.isTraceEnabled()) {
                _log.trace("Checking for updates of partner: '{}' ({})", partner.getDisplayName(), partner.getLocalId());
            }

            var indexRecord = this.webDavIntegration.getIndexRecordForFilePath(partner.getRemoteFile());

            // A dirty profile is re-imported even when its timestamp already matches the registry.
            if (indexRecord.isPresent()
                    && (indexRecord.get().getLastModifiedLong() != partner.getLastModified() || partner.isDirty())) {
                _log.trace("Remote profile is newer than the local profile. Updating Profile ...");
                result = updateProfile(partner, indexRecord.get().getLastModifiedLong(),
                        indexRecord.get().getFilePath()).importedPartner();
            }
        } catch (RegistryException je) {
            _log.error("failed to update Profiles: {}", je.getMessage());
        }

        return result;
    }

    /**
     * Core pull of one profile. The bookkeeping in finally depends on two flags: imported is set
     * only after the new profile is saved, and completed only after the agreement step succeeds.
     */
    private ProfileUpdateResult updateProfile(final CppPartner partner, final long remoteLastModified, final String remoteFilePath) {
        CppPartner result = null;
        File file = null;
        var imported = false;
        var completed = false;
        // The local id is the key in failedUpdateVersions and in the event-log ids.
        var partnerId = partner.getLocalId();
        // Kept so that a saved but incomplete import can be rolled back to the old registry
        // timestamp.
        var previousLastModified = partner.getLastModified();

        /*
         * Check whether this registry version already failed once on the current local profile state. This
         * prevents the same unresolved mismatch from being reported again and again during scheduled registry synchronisation.
         */
        var repeatedFailure = Objects.equals(failedUpdateVersions.get(partnerId), remoteLastModified);

        // An unmodifiable snapshot of the certificates before the import, compared with the
        // imported set further down.
        Set<X509Certificate> previousCertificates = Set.copyOf(partner.getAllCertificates());

        try {
            // Deleted in finally; it stays null if creation throws.
            file = tempFileCreator.createTempFile("tempFile", ".tmp");
            registryClient.downloadFile(file, remoteFilePath);
            // The downloaded file is read as the profile of the same local id.
            result = profiles.getProfileForLocalId(partnerId, file, false);
            // The registry version is set before saving so that the stored profile records it.
            result.setLastModified(remoteLastModified);

            profiles.saveRegistryUpdatedProfile(result);
            imported = true;

            final String id = partnerId;
            // Hands over the imported maintenance intervals, mapped to database entities tagged
            // with the partner id.
            remoteMaintenanceIntervalDAO.update(id, result.getMaintenanceIntervals().stream()
                    .map(remoteMaintenanceInterval -> new de.seldadex.xmlpipe.messenger.database.hibernate.RemoteMaintenanceInterval()
                            .setPartnerId(id)
                            .setStartTime(remoteMaintenanceInterval.getStartTime())
                            .setEndTime(remoteMaintenanceInterval.getEndTime()))
                    .toList());

            certificateExpireCheckTask.checkForExpiredPartnerCertificates(result);

            // Set equality, so the certificate-change notification fires only when a certificate
            // was added, removed or replaced.
            if (!previousCertificates.equals(result.getAllCertificates())) {
                profiles.partnerCertificateUpdated(result);
            }

            // The only place where completed can become true; an import whose agreements fail is
            // still saved first.
            completed = updateAgreements(result, repeatedFailure);
            if (!completed) {
                if (repeatedFailure) {
                    _log.warn("Agreement update still incomplete for partner '{}' from registry path '{}' at version {}",
                            partnerId, remoteFilePath, remoteLastModified);
                } else {
                    _log.error("Could not update agreements for partner '{}' from registry path '{}' at version {}",
                            partnerId, remoteFilePath, remoteLastModified);
                }
            }
        } catch (IOException | RegistryException | ProfileException | AgreementException | JAXBException |
                 RuntimeException re) {
            // RuntimeExceptions are caught as well, so they do not leave this method. As with
            // agreement failures, only the first failure for a version is logged at error level
            // with the stack trace.
            if (repeatedFailure) {
                _log.warn("Could not update partner '{}' from registry path '{}' at version {}: {}",
                        partnerId, remoteFilePath, remoteLastModified, re.toString());
            } else {
                _log.error("Could not update partner '{}' from registry path '{}' at version {}",
                        partnerId, remoteFilePath, remoteLastModified, re);
            }
        } finally {
            // Example: previous timestamp 1000, registry 2000, agreement step fails. The map
            // stores 2000 and the saved profile is reset to 1000, so the next sync sees 1000 and
            // 2000 differ and retries with repeatedFailure true. If the registry moves to 3000,
            // the flag is false again.
            if (!completed) {
                failedUpdateVersions.put(partnerId, remoteLastModified);
                try {
                    if (imported) {
                        // The restored profile replaces result and is what the caller receives,
                        // because imported is true.
                        result = profiles.restoreRegistryTimestamp(partnerId, remoteFilePath, remoteLastModified,
                                previousLastModified);
                    }
                } catch (ProfileException | RuntimeException e) {
                    _log.error("Could not restore registry timestamp for partner '{}' from registry path '{}'",
                            partnerId, remoteFilePath, e);
                }
            } else {
                // A completed update clears the memory, so a later failure is reported at error
                // level again.
                failedUpdateVersions.remove(partnerId);
            }

            // The registry timestamp is kept only when the agreement update was complete;
            // the update event is written in either case.
            writeUpdateEvent(partnerId, (result == null ? partner : result).getDisplayName(), remoteFilePath, completed);
            // file is null when the temporary file could not be created.
            if (file != null && file.exists() && !file.delete()) {
                _log.warn("could not delete temporary file " + file);
            }
        }

        // A download that failed before saving yields null, even though result may already hold
        // the parsed profile.
        return new ProfileUpdateResult(imported ? result : null, completed);
    }

    /**
     * The partner argument is not used; only a resync of all partner certificates is scheduled.
     */
    public void pushCertificateToListener(final CppPartner partner) {
        listenerConfigService.schedulePartnerCertificateResync();
    }

    /**
     * Both states are deleted first so that one entry per partner remains, for example id
     * "profileupdater;ok;P1" after a completed update of P1. The entry is stamped with the current
     * system time and carries the registry path.
     */
    private void writeUpdateEvent(final String partnerId, final String displayName, final String registryPath,
                                  final boolean completed) {

        /*
         * Delete both possible states so only the latest one remains. Note that an "ok"
         * means an "ok update" and not that everything is ok.
         */
        this.eventLog.delete(EVENT_ID + "ok;" + partnerId);
        this.eventLog.delete(EVENT_ID + "error;" + partnerId);
        final String id = EVENT_ID + (completed ? "ok;" : "error;") + partnerId;

        this.eventLog.add(new EventLogEntry(id, System.currentTimeMillis(), "profileupdater",
                completed ? "event.profile.ok.update" : "event.profile.error.update",
                displayName + "[" + partnerId + "]",
                completed ? EventLog.STATUS_OK : EventLog.STATUS_ERROR, registryPath));
    }
}
