/*
 * Turns one ICppPartner into a PartnerListItemDto for the partner list, adding owner and sync
 * state from the registry index when the partner has a matching record.
 */
package de.callalor.xmlpipe.rest.cpp;

import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.cpp.ICppPartner;

import java.util.Date;
import java.util.Map;

import javax.annotation.Nullable;

import org.springframework.stereotype.Component;

@Component
public class PartnerListItemDtoFactory {

    PartnerListItemDto createPartnerListItemDto(@Nullable Map<String, IndexRecord> profilesOnRegistry, ICppPartner partner) {
        final PartnerListItemDto itemDto = new PartnerListItemDto();
        itemDto.setId(partner.getLocalId());
        itemDto.setDisplayName(partner.getDisplayName());
        itemDto.setRemote(partner.isRemote());
        itemDto.setBackendId(partner.getInternalId());
        itemDto.setValid(partner.isValid());
        // getLastModified is taken as milliseconds since the epoch, as the Date constructor
        // expects.
        itemDto.setLastModified(new Date(partner.getLastModified()));
        // Set owner and sync state for partners listed in the registry index
        if (partner.getRemoteFile() != null && profilesOnRegistry != null) {
            final IndexRecord indexRecord = profilesOnRegistry.get(partner.getRemoteFile());
            if (indexRecord != null) {
                itemDto.setOwner(indexRecord.getPath());
                // Synced is true only when both timestamps are equal to the millisecond; a missing
                // record leaves owner and synced unset.
                itemDto.setSynced(indexRecord.getLastModifiedLong() == partner.getLastModified());
            }
        }
        return itemDto;
    }
}
