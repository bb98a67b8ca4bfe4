/*
 * Builds a partial PartnerDto from a PartnerProfile database entity, filling only the backend id,
 * the flags, the id, the display name and the party ids. All other fields keep their PartnerDto
 * defaults. Party ids are rebuilt as config PartyId objects so that the shared PartyIdDtoFactory
 * can convert them.
 */
package de.callalor.xmlpipe.rest.cpp;

import de.callalor.xmlpipe.rest.IDtoCreateFactory;
import de.callalor.xmlpipe.rest.cpp.identification.PartyIdDtoFactory;
import de.seldadex.xmlpipe.config.partnerprofile.PartyId;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfile;

import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class PartnerEntityDtoFactory implements IDtoCreateFactory<PartnerDto, PartnerProfile> {

    private final PartyIdDtoFactory partyIdDtoFactory;

    public PartnerEntityDtoFactory(final PartyIdDtoFactory partyIdDtoFactory) {
        this.partyIdDtoFactory = partyIdDtoFactory;
    }

    @Override
    public PartnerDto create(final PartnerProfile partnerProfile) {
        final PartnerDto partnerDto = new PartnerDto();

        // Only the first backend partner id is used, in the collection's iteration order. With
        // none, the backend id stays null.
        partnerProfile.getBackendPartnerIds().stream().findFirst().ifPresent(
                backendPartnerId -> partnerDto.setBackendId(backendPartnerId.getBackendPartnerId())
        );

        // The entity is not consulted here, so the DTO always reports the partner as enabled.
        partnerDto.setDisabled(false);
        // Imported when the registry path is non-null and non-empty. Because isEmpty is used
        // rather than isBlank, a path of spaces counts.
        partnerDto.setImported(partnerProfile.getRegistryPath() != null && !partnerProfile.getRegistryPath().isEmpty());
        partnerDto.setId(partnerProfile.getPartnerId());
        partnerDto.setDisplayName(partnerProfile.getDisplayName());
        partnerDto.setRemote(partnerProfile.isRemote());
        partnerDto.setPartyIds(
                partnerProfile.getPartyIds()
                        .stream()
                        .map(e -> {
                            final PartyId partyId = new PartyId();
                            partyId.setType(e.getPartyIdType());
                            partyId.setValue(e.getPartyIdId());
                            return partyIdDtoFactory.create(partyId);
                        })
                        .collect(
                                Collectors.toList()
                        )
        );

        return partnerDto;
    }
}
