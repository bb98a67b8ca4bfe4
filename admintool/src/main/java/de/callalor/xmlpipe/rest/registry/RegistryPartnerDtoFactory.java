/*
 * Builds a RegistryPartnerDto from a registry IndexRecord. The display name, last-modified date
 * and file path are copied, the owner is taken from the record's path, and the sync state is
 * worked out by looking for a local profile linked to the same registry file.
 */
package de.callalor.xmlpipe.rest.registry;

import de.callalor.xmlpipe.rest.IDtoCreateFactory;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.cpp.IProfiles;

import java.util.Arrays;

import org.springframework.stereotype.Component;

@Component
public class RegistryPartnerDtoFactory implements IDtoCreateFactory<RegistryPartnerDto, IndexRecord> {

    private final IProfiles profiles;

    public RegistryPartnerDtoFactory(IProfiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public RegistryPartnerDto create(IndexRecord valueObject) {
        return new RegistryPartnerDto()
                .setDisplayName(valueObject.getDisplayName())
                .setLastModified(valueObject.getLastModified())
                .setOwner(valueObject.getPath())
                .setFilePath(valueObject.getFilePath())
                .setSynced(determineSyncState(valueObject));
    }

    /**
     * The first local profile whose remote file equals the record's file path, ignoring case,
     * decides the state: "Partners/A.xml" matches "partners/a.xml". With equal timestamps (1000 vs
     * 1000) the state is SYNCED; with different ones (1000 vs 1001) it is NOT_SYNCED. If no
     * profile matches, it is NOT_IMPORTED. Every call scans all profiles.
     */
    private SyncState determineSyncState(IndexRecord valueObject) {
        // profiles not linked with the registry have no remote file
        var profileOptional = Arrays.stream(profiles.getAllProfiles())
                .filter(profile -> profile.getRemoteFile() != null
                        && profile.getRemoteFile().equalsIgnoreCase(valueObject.getFilePath()))
                .findFirst();
        if (profileOptional.isPresent()) {
            if (profileOptional.get().getLastModified() == valueObject.getLastModifiedLong())
                return SyncState.SYNCED;
            return SyncState.NOT_SYNCED;
        }
        return SyncState.NOT_IMPORTED;

    }
}
