/*
 * Keeps partner profiles in step with a remote registry, whose index maps each profile's remote
 * file to a record holding a file path and a last-modified value. updateProfiles checks the
 * configuration first. It then pulls newer registry copies of auto-updating remote profiles and
 * pushes changed registry-backed local profiles back up, returning the counts in a
 * SynchronizeResult. A pull downloads into a temporary file, swaps it in behind a backup of the
 * public profile file, reloads the profile and then propagates its certificate and agreements.
 * Most failures of a single profile are logged instead of thrown.
 */
package de.seldadex.xmlpipe.registry;

import de.seldadex.common.file.FileUtils;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.listener.IClientCertificateInstaller;
import de.seldadex.xmlpipe.cpa.update.IAgreementUpdateUtility;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.integration.IWebDavIntegration;
import de.seldadex.xmlpipe.messenger.LDAPCertificateUpdate;
import de.seldadex.xmlpipe.messenger.database.EventLogEntry;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;
import de.seldadex.xmlpipe.security.ICertificateExpireChecker;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistryProfileUpdater implements IRegistryProfileUpdater {

    /**
     * Prefix of event-log ids. importUpdatedProfile appends "ok;" or "error;" and the local id, so
     * a partner with local id P7 gets "profileupdater;ok;P7".
     */
    private static final String EVENT_ID = "profileupdater;";

    private static final Logger _log = LoggerFactory.getLogger("Messenger.RegistryProfileUpdater");

    private IEventLogDAO eventLogDAO;

    private IProfiles profiles;

    private IMessengerConfig messengerConfig;

    private IClientCertificateInstaller clientCertificateInstaller;

    private ICertificateExpireChecker certificateExpireChecker;

    private IAgreementUpdateUtility agreementUpdateUtility;

    private IWebDavIntegration webDavIntegration;

    private PartnerRegistryClient registryClient;

    private TempFileCreator tempFileCreator;

    /**
     * Counts from one updateProfiles run. It is an inner (non-static) class, so instances belong
     * to an updater, and all counts stay zero when the download is neither forced nor enabled.
     */
    public class SynchronizeResult {

        private int registryRemotePartnerCount;

        private int updatedRemoteRegistryPartnerCount;

        private int registryLocalPartnerCount;

        private int updatedLocalRegistryPartnerCount;

        public int getRegistryRemotePartnerCount() {
            return registryRemotePartnerCount;
        }

        public void setRegistryRemotePartnerCount(int registryRemotePartnerCount) {
            this.registryRemotePartnerCount = registryRemotePartnerCount;
        }

        public int getUpdatedRemoteRegistryPartnerCount() {
            return updatedRemoteRegistryPartnerCount;
        }

        public void setUpdatedRemoteRegistryPartnerCount(int updatedRemoteRegistryPartnerCount) {
            this.updatedRemoteRegistryPartnerCount = updatedRemoteRegistryPartnerCount;
        }

        public int getRegistryLocalPartnerCount() {
            return registryLocalPartnerCount;
        }

        public void setRegistryLocalPartnerCount(int registryLocalPartnerCount) {
            this.registryLocalPartnerCount = registryLocalPartnerCount;
        }

        public int getUpdatedLocalRegistryPartnerCount() {
            return updatedLocalRegistryPartnerCount;
        }

        public void setUpdatedLocalRegistryPartnerCount(int updatedLocalRegistryPartnerCount) {
            this.updatedLocalRegistryPartnerCount = updatedLocalRegistryPartnerCount;
        }

    }

    /**
     * Collaborators are stored as given, with no null checks.
     */
    public RegistryProfileUpdater(IEventLogDAO eventLogDAO, IProfiles profiles,
            IMessengerConfig messengerConfig, IClientCertificateInstaller clientCertificateInstaller,
            ICertificateExpireChecker certificateExpireChecker, IAgreementUpdateUtility agreementUpdateUtility,
            IWebDavIntegration webDavIntegration, PartnerRegistryClient registryClient,
            TempFileCreator tempFileCreator) {
        this.eventLogDAO = eventLogDAO;
        this.profiles = profiles;
        this.messengerConfig = messengerConfig;
        this.clientCertificateInstaller = clientCertificateInstaller;
        this.certificateExpireChecker = certificateExpireChecker;
        this.agreementUpdateUtility = agreementUpdateUtility;
        this.webDavIntegration = webDavIntegration;
        this.registryClient = registryClient;
        this.tempFileCreator = tempFileCreator;
    }

    @Override
    public SynchronizeResult updateProfiles(boolean forceDownload) throws RegistryException {
        SynchronizeResult synchronizeResult = new SynchronizeResult();
        try {
            // forceDownload bypasses only the download-enabled setting; the registry check below
            // still applies.
            if (forceDownload || messengerConfig.isRegistryDownloadEnabled()) {
                _log.info("Going to synchronize profiles with registry.");
				
                // This exception is caught by the RegistryException handler below, logged and
                // rethrown.
                if (!webDavIntegration.isRegistryEnabled()) {
                    _log.error("Automatic update of profiles is enabled, but registry configuration is incomplete.");
                    throw new RegistryException(33001,
                            "Registry configuration is incomplete.");
                }

                // Each sync helper returns {updated, total}. For example, {2, 5} means 2 of 5
                // registry profiles were refreshed.
                int[] remotePartnerResult = synchronizeRemotePartners();
                synchronizeResult.setUpdatedRemoteRegistryPartnerCount(remotePartnerResult[0]);
                synchronizeResult.setRegistryRemotePartnerCount(remotePartnerResult[1]);

                // The local pass runs only if the remote pass finished without throwing, and it
                // fetches the registry index again instead of reusing the first one.
                int[] localPartnerResult = synchronizeLocalPartners();
                synchronizeResult.setUpdatedLocalRegistryPartnerCount(localPartnerResult[0]);
                synchronizeResult.setRegistryLocalPartnerCount(localPartnerResult[1]);

                _log.info("Synchronized {} from {} remote profiles and {} from {} local profiles with registry.",
                        new Object[] { synchronizeResult.getUpdatedRemoteRegistryPartnerCount(),
                                synchronizeResult.getRegistryRemotePartnerCount(),
                                synchronizeResult.getUpdatedLocalRegistryPartnerCount(),
                                synchronizeResult.getRegistryLocalPartnerCount() });
            }
        } catch (RegistryException je) {
            _log.error("failed to update Profiles: " + je.getMessage());
            throw je;
        }
        catch(JAXBException e)
        {
        	// A JAXBException while reading configuration is reported as the same
        	// incomplete-configuration error, code 33001.
        	_log.error("could not evaluate configuration: "  + e .toString());
        	throw new RegistryException(33001,
                    "Registry configuration is incomplete.");
        }
        return synchronizeResult;
    }

    /**
     * The total counts remote profiles that are both auto-updating and from the registry. One of
     * them is downloaded when its stored last-modified differs from the index value or it is
     * marked dirty. It counts as updated only when the private updateProfile returns a non-null
     * profile. Profiles with no index record still count toward the total but are left alone.
     */
    private int[] synchronizeRemotePartners() throws RegistryException {
        int[] result = new int[2];
        result[0] = 0; // Number of updated profiles.
        result[1] = 0; // Number of registry partner profiles.

        Map<String, IndexRecord> indexRecords = webDavIntegration.getRegistryIndex();

        ICppPartner[] partners = profiles.getAllRemoteProfiles();
        for (ICppPartner cppPartner : partners) {
            if (cppPartner.isAutoupdate() && cppPartner.isFromRegistry()) {
                result[1]++;
                IndexRecord indexRecord = indexRecords.get(cppPartner.getRemoteFile());
                if (indexRecord != null) {
                    long remoteLastModified = indexRecord.getLastModifiedLong();
                    // Inequality rather than greater-than, so an older registry copy also replaces
                    // the local one.
                    if (cppPartner.getLastModified() != remoteLastModified || cppPartner.isDirty()) {
                        if (updateProfile(cppPartner, remoteLastModified, indexRecord.getFilePath()) != null) { 
                            result[0] = result[0] + 1;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Ignores the autoupdate and dirty flags. Every registry-backed local profile counts toward
     * the total and is uploaded when its last-modified differs from its index record.
     */
    private int[] synchronizeLocalPartners() throws RegistryException {
        int[] result = new int[2];
        result[0] = 0; // Number of updated profiles.
        result[1] = 0; // Number of registry partner profiles.

        Map<String, IndexRecord> indexRecords = webDavIntegration.getRegistryIndex();

        ICppPartner[] partners = profiles.getAllLocalProfiles();
        for (ICppPartner cppPartner : partners) {
            if (cppPartner.isFromRegistry()) {
                result[1]++;
                IndexRecord indexRecord = indexRecords.get(cppPartner.getRemoteFile());
                if (indexRecord != null) {
                    long remoteLastModified = indexRecord.getLastModifiedLong();
                    if (cppPartner.getLastModified() != remoteLastModified) {
                        try {
                            uploadLocalPartner(cppPartner);
                            result[0]++;
                        } catch (RegistryException e) {
                            _log.warn("Could not upload local partner '{}' to registry: {}", cppPartner.getLocalId(), e.toString());
                        }
                    }
                }
            }
        }
        return result;
    }

	/**
	 * Delegates straight to the registry client; its exceptions propagate to the caller.
	 */
	@Override
	public void uploadLocalPartner(ICppPartner profile) throws RegistryException {
		registryClient.uploadLocalPartner(profile);
	}

    /**
     * Single-profile version of the remote pass. It returns the reloaded profile, or null when the
     * registry is not configured, the partner has no index record, the timestamps match and the
     * profile is not dirty, or the update failed. Every RegistryException is logged and swallowed
     * here, including the one thrown for incomplete configuration.
     */
    @Override
    public ICppPartner updateProfile(ICppPartner partner) {
        _log.info("Going to update profile '" + partner.getDisplayName() + "[" + partner.getLocalId() + "]' from registry.");
        ICppPartner result = null;
        try {
            if (!webDavIntegration.isRegistryEnabled()) {
                _log.error("Automatic update of profiles is enabled, but registry configuration is incomplete.");
                throw new RegistryException(33001,
                        "Registry configuration is incomplete.");
            }

            if (_log.isTraceEnabled()) {
                _log.trace("Checking for updates of partner: '" + partner.getDisplayName() + "' (" + partner.getLocalId() + ")");
            }
            Map<String, IndexRecord> indexRecords = webDavIntegration.getRegistryIndex();

            IndexRecord indexRecord = null;
            // A null index map is treated like a missing record, so nothing is updated.
            if (indexRecords != null) {
                indexRecord = indexRecords.get(partner.getRemoteFile());
            }
            if (indexRecord != null) {
                if (indexRecord.getLastModifiedLong() != partner.getLastModified() || partner.isDirty()) {
                    if (_log.isTraceEnabled()) {
                        _log.trace("Remote profile is newer than the local profile. Updating Profile ...");
                    }
                    result = updateProfile(partner, indexRecord.getLastModifiedLong(), indexRecord.getFilePath());
                }
            }

        } catch (RegistryException je) {
            _log.error("failed to update Profiles: " + je.getMessage());
        }
        return result;
    }

    /**
     * Runs a pull for one partner in a fixed order: download into a temp file, import it, publish
     * certificates, check expiry, notify the profile store, then update agreements. The LDAP push
     * gets the imported result, while the later steps use the caller's partner object. An
     * IOException, RegistryException or ProfileException skips the remaining steps, and null is
     * returned.
     */
    private ICppPartner updateProfile(ICppPartner partner, long remoteLastModified, String remoteFilePath) {
        ICppPartner result = null;
        File file = null;
        try {
            file = tempFileCreator.createTempFile("tempFile", ".tmp");
            registryClient.downloadFile(file, remoteFilePath);

            result = importUpdatedProfile(partner, remoteLastModified, file);

            pushCertificateToLDAP(result);
            pushCertificateToListener(partner);
            certificateExpireChecker.checkForExpiredPartnerCertificates(partner);
            profiles.partnerCertificateUpdated(partner);

            updateAgreements(partner);
        } catch (IOException | RegistryException | ProfileException re) {
            _log.error("could not update Profile from registry. {}", re.toString());
        } finally {
            // The import may already have moved or deleted the temp file, so a false result here
            // only leads to a warning.
            if (file != null && !file.delete()) {
                _log.warn("could not delete temporary file " + file);
            }
        }
        return result;
    }

    /**
     * Exceptions of any kind are logged and swallowed, so a missing or failing Listener server
     * does not stop the expiry check and agreement update that follow.
     */
    private void pushCertificateToListener(ICppPartner partner) {
        // Publish the new certificate to Listener server if present.
        try {
            clientCertificateInstaller.updatePartnerCertificate(partner.getLocalId());
        } catch (Exception e) {
            _log.warn("problem while sending certificate update to Listener server {}", e.toString());
        }
    }

    /**
     * Swallowing every exception keeps an LDAP problem from aborting the rest of the update. A new
     * LDAPCertificateUpdate is built for each call over the shared profile store.
     */
    private void pushCertificateToLDAP(ICppPartner result) {
        // Publish the new certificate to LDAP Server if present.
        try {
            LDAPCertificateUpdate certUpdate = new LDAPCertificateUpdate(profiles);
            certUpdate.updateCertificate(result);
        } catch (Exception e) {
            _log.warn("problem while sending certificate update to LDAP server {}", e.toString());
        }
    }

    /**
     * Swaps in the downloaded file. The current public file is renamed to name.save, the download
     * is moved onto the public path, and the profile is reloaded by local id. On success, the
     * stored and file timestamps are set to the registry's last-modified value and an ok event is
     * written. If the move returns false, the backup is renamed back and null is returned.
     */
    private ICppPartner importUpdatedProfile(ICppPartner partner, long remoteLastModified, File file)
            throws ProfileException {
        ICppPartner result = null;
        File partnerFolder = partner.getFilePublic().getParentFile();
        String fileName = partner.getFilePublic().getName();
        File saveProfile = new File(partnerFolder, fileName + ".save");
        // Keeps the previous profile as a backup so it can be restored if the new file cannot be
        // moved in or loaded.
        partner.getFilePublic().renameTo(saveProfile);
        try {
            if (FileUtils.move(file, partner.getFilePublic())) {
                // From here, partner refers to the instance returned by the forced reload, and
                // that instance is returned and named in the ok event.
                partner = profiles.getProfileForLocalId(partner.getLocalId(), true);
                partner.setLastModified(remoteLastModified);
                // Persists the registry value set just before without overwriting it. The public
                // file timestamp is then aligned to the same value, so the next comparison against
                // the index finds them equal.
                partner.saveWithoutTimeStampModify();
                partner.setPublicFileTimestamp(remoteLastModified);
                result = partner;
            } else {
                if (!saveProfile.renameTo(partner.getFilePublic())) {
                    _log.error("could not rename backup profile :" + saveProfile);
                }
                return null;
            }
        } catch (IOException | ProfileException pe) {
            // Load failure path. It writes an error event with severity 2 and keeps the rejected
            // file as name.broken, removing an older one first or deleting the file if the rename
            // fails. It then restores the backup and reloads the old profile. A failure of that
            // reload is only logged, and null is returned either way.
            _log.error("Could not reload profile for partner '" + partner.getLocalId() + "' " + pe.toString());
            String id = EVENT_ID + "error;" + partner.getLocalId();
            // Deleting the id first lets the new entry take the place of an earlier one for the
            // same partner.
            eventLogDAO.delete(id);
            eventLogDAO.add(new EventLogEntry(id, System.currentTimeMillis(), "profileupdater",
                    "event.profile.error.reload",
                    partner.getDisplayName() + "[" + partner.getLocalId() + "]", 2, ""));
            File broken = new File(partnerFolder, fileName + ".broken");
            broken.delete();
            if (!partner.getFilePublic().renameTo(broken)) {
                partner.getFilePublic().delete();
            }
            if (!saveProfile.renameTo(partner.getFilePublic())) {
                _log.error("could not rename backup profile :" + saveProfile); 
            }
            try {
                profiles.getProfileForLocalId(partner.getLocalId(), true);
            } catch (ProfileException e) {
                _log.error("restoring of old profile for " + partner.getLocalId() + " failed: " + e);
            }
            return null;
        } finally {
            // Runs on every path, including the early returns. It removes the temp file if still
            // present and the backup, which is no longer needed once the new profile has loaded or
            // the backup has been renamed back. Exceptions are ignored so cleanup cannot change
            // the outcome.
            try {
                file.delete();
            } catch (Exception e) {

            }
            try {
                saveProfile.delete();
            } catch (Exception e) {

            }
        }
        // Reached only on success, since the move-failure branch and the catch block both return
        // earlier. Severity 0 marks an ok event.
        String id = EVENT_ID + "ok;" + partner.getLocalId();
        eventLogDAO.delete(id);
        eventLogDAO.add(new EventLogEntry(id, System.currentTimeMillis(), "profileupdater", "event.profile.ok.update",
                partner.getDisplayName() + "[" + partner.getLocalId() + "]", 0, ""));
        if (result != null) {
            _log.info("Successfully downloaded and updated profile for partner '" + partner.getLocalId() + "'");
        }
        return result;
    }

    /**
     * Agreements are updated only when both the global setting and the partner's own flag allow
     * it. A failure to read the setting counts as disabled.
     */
    private void updateAgreements(ICppPartner partner) {
        boolean updateAgreements = false;
        try {
        	updateAgreements = messengerConfig.isAutomaticAgreementUpdateEnabled();
        } catch (JAXBException e) {
        _log.error("Could not get value of 'Automatic Agreement Update' from the messenger config: " + e.toString());
			_log.warn("Using the default value (FLASE) of 'Automatic Agreement Update'.");
		}

        if (updateAgreements && partner.isAgreementAutoupdate()) {
            agreementUpdateUtility.updateAllAgreementsForRegistryPartner(partner);
        }
    }
}
