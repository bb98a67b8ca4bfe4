/*
 * Removes local copies of registry-sourced partner profiles whose remote file no longer appears in
 * the WebDAV registry index. The index is fetched once, then each remote profile marked as from
 * the registry is checked against its keys. For every missing entry, the partner's agreements are
 * removed and its profile is deleted, both keyed by the local id.
 */
package de.seldadex.xmlpipe.registry;

import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.integration.IWebDavIntegration;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegistryProfileCleanUp implements IRegistryProfileCleanUp {

    private static final Logger LOGGER = LoggerFactory
            .getLogger("Messenger.RegistryProfileCleanUp");
    private final IProfiles _profiles;
    private final IAgreements _agreements;
    private final IWebDavIntegration _webDavIntegration;

    public RegistryProfileCleanUp(IProfiles profiles, IAgreements agreements, IWebDavIntegration webDavIntegration) {
        _profiles = profiles;
        _agreements = agreements;
        _webDavIntegration = webDavIntegration;
    }

    /*
     * (non-Javadoc)
     * @see
     * de.seldadex.xmlpipe.registry.IRegistryProfileCleanUp#cleanUpDeletedProfiles()
     */
    @Override
    public void cleanUpDeletedProfiles() throws RegistryException {

        Map<String, IndexRecord> indexRecords = _webDavIntegration.getRegistryIndex();
        // A null index ends the clean-up without touching any profile, so an unreadable index is
        // never taken to mean that every file is gone.
        if (indexRecords == null) {
            return;
        }

        for (ICppPartner remotePartner : _profiles.getAllRemoteProfiles()) {
            if (remotePartner.isFromRegistry()) {
                if (indexRecords.containsKey(remotePartner.getRemoteFile())) {
                    // remote Partner is still there
                    LOGGER.debug("Won't delete Remote Partner with local id '{}'.", remotePartner.getLocalId());
                } else {
                    LOGGER.info("Delete Remote Partner with local id '{}' now!", remotePartner.getLocalId());
                    try {
                        // Agreements go first so none is left referring to a deleted partner. A
                        // ProfileNotFoundException in this block is only logged, and the loop
                        // moves on to the next partner.
                        _agreements.removeAgreements(remotePartner.getLocalId());
                        _profiles.deleteProfile(remotePartner.getLocalId());
                    }
                    catch (ProfileNotFoundException e) {
                        LOGGER.error(e.getMessage());
                    }
                }
            }
        }

    }

}
