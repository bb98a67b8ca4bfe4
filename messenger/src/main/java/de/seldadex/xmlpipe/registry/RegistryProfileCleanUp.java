/*
 * Deletes remote partner profiles whose registry path no longer appears in the registry index
 * obtained from webDavIntegration. One index is fetched per run and every remote profile from the
 * DAO is checked against it. Profiles without a path, or still indexed, are left alone. Others
 * lose their agreements first and then the profile itself. A ProfileException is logged, and the
 * loop goes on with the next partner.
 */
package de.seldadex.xmlpipe.registry;

import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.integration.WebDavIntegration;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfile;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/*
 * Removes remote partner profiles (and their agreements) that are no longer
 * listed in the partner registry index.
 */
public class RegistryProfileCleanUp {
    private static final Logger LOGGER = LogManager.getLogger("Messenger.RegistryProfileCleanUp");
    private final PartnerProfileDAO partnerProfileDAO;
    private final Profiles profiles;
    private final Agreements agreements;
    private final WebDavIntegration webDavIntegration;

    public RegistryProfileCleanUp(PartnerProfileDAO partnerProfileDAO, Profiles profiles,
            final Agreements agreements, final WebDavIntegration webDavIntegration) {
        this.partnerProfileDAO = partnerProfileDAO;
        this.profiles = profiles;
        this.agreements = agreements;
        this.webDavIntegration = webDavIntegration;
    }

    /**
     * A null index returns before the loop, so nothing is deleted when no index is available.
     * Matching is an exact key lookup: a profile with path "x/p.xml" is kept only if the map holds
     * exactly "x/p.xml".
     */
    public void cleanUpDeletedProfiles() throws RegistryException {
        final Map<String, IndexRecord> indexRecords = webDavIntegration.getRegistryIndex(true);
        if(indexRecords == null) {
            return;
        }

        for (PartnerProfile remotePartner : partnerProfileDAO.getAllRemotePartnerProfiles()) {
            // Profiles without registry path are not managed by the registry.
            if(remotePartner.getRegistryPath() == null || remotePartner.getRegistryPath().isBlank() ) {
                continue;
            }
            if(indexRecords.containsKey(remotePartner.getRegistryPath())) {
                LOGGER.debug("Won't delete Remote Partner with local id '{}'.", remotePartner.getPartnerId());
                continue;
            }
            LOGGER.info("Delete Remote Partner with local id '{}' now!", remotePartner.getPartnerId());
            try {
                // Agreements go before the profile; if this call throws, deleteProfile is skipped,
                // and that profile stays stored until a later run.
                agreements.removeAgreementsOfPartner(remotePartner.getPartnerId());
                profiles.deleteProfile(remotePartner.getPartnerId());
            } catch (ProfileException e) {
               // Only the message is logged, without the stack trace.
               LOGGER.error(e.getMessage());
            }
        }
    }
}
