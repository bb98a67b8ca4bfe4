/*
 * Builds one partner list DTO from a partner profile and, when available, from the registry index
 * keyed by registry path.
 */
package de.callalor.xmlpipe.rest.cpp;

import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.messenger.database.hibernate.BackendPartnerId;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfile;

import jakarta.annotation.Nullable;

import java.util.Comparator;
import java.util.Date;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class PartnerListItemDtoFactory {

  PartnerListItemDto createPartnerListItemDto(
      @Nullable final Map<String, IndexRecord> profilesOnRegistry, final PartnerProfile partner) {
    PartnerListItemDto itemDto = new PartnerListItemDto();
    itemDto.setId(partner.getPartnerId());
    itemDto.setDisplayName(partner.getDisplayName());
    itemDto.setRemote(partner.isRemote());
    // Uses the alphabetically smallest backend partner ID by String ordering. A partner without
    // any leaves backendId unset.
    partner
        .getBackendPartnerIds()
        .stream()
        .min(Comparator.comparing(BackendPartnerId::getBackendPartnerId))
        .ifPresent(backendPartnerId -> itemDto.setBackendId(backendPartnerId.getBackendPartnerId()));
    itemDto.setValid(partner.isValid());
    itemDto.setLastModified(partner.getLastChange() == null ? null : Date.from(partner.getLastChange().toInstant()));

    // registry info, if available
    if (partner.getRegistryPath() != null && profilesOnRegistry != null) {
      // Both the registry path and the map must be present. A path that is absent from the index
      // leaves owner and synced unset.
      IndexRecord indexRecord = profilesOnRegistry.get(partner.getRegistryPath());
      if (indexRecord != null) {
        itemDto.setOwner(indexRecord.getPath());
        // Synced only when the registry's last-modified time equals the partner's last change to
        // the millisecond, so 1000 ms against 1001 ms gives false.
        itemDto.setSynced(
            indexRecord.getLastModifiedLong() == partner.getLastChange().toInstant().toEpochMilli());
      }
    }
    return itemDto;
  }
}
