/*
 * Turns an index record into a registry partner DTO by copying its display fields and adding a
 * sync state. The sync state comes from comparing the record with the partner profiles loaded
 * through the DAO, which reads every profile again on each create call.
 */
package de.callalor.xmlpipe.rest.registry;

import de.callalor.xmlpipe.rest.IDtoCreateFactory;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfile;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class RegistryPartnerDtoFactory implements IDtoCreateFactory<RegistryPartnerDto, IndexRecord> {
  private final PartnerProfileDAO partnerProfileDAO;

  public RegistryPartnerDtoFactory(PartnerProfileDAO partnerProfileDAO) {
    this.partnerProfileDAO = partnerProfileDAO;
  }

  public RegistryPartnerDto create(IndexRecord valueObject) {
    // The owner is taken from getPath, while getFilePath fills the file path. The file path is
    // also the value determineSyncState matches against profile registry paths.
    return new RegistryPartnerDto()
        .setDisplayName(valueObject.getDisplayName())
        .setLastModified(valueObject.getLastModified())
        .setOwner(valueObject.getPath())
        .setFilePath(valueObject.getFilePath())
        .setSynced(determineSyncState(valueObject))
        .setPartnerId(valueObject.getPartnerId());
  }

  /**
   * Takes the first profile whose registry path equals the record's file path, ignoring case. If
   * one is found, the result is SYNCED only when the profile's last change in epoch milliseconds
   * equals the record's modification time exactly, so 1000 against 1001 gives NOT_SYNCED. If none
   * is found, the result is NOT_IMPORTED.
   */
  private SyncState determineSyncState(IndexRecord valueObject) {
    Optional<PartnerProfile> profileOptional =
        partnerProfileDAO.getAllPartnerProfiles().stream()
            .filter(
                profile ->
                    valueObject.getFilePath().equalsIgnoreCase(profile.getRegistryPath()))
            .findFirst();

    if (profileOptional.isPresent()) {
      PartnerProfile partnerProfile = profileOptional.get();
      return partnerProfile.getLastChange().toInstant().toEpochMilli()
              == valueObject.getLastModifiedLong()
          ? SyncState.SYNCED
          : SyncState.NOT_SYNCED;
    }

    return SyncState.NOT_IMPORTED;
  }
}
