/*
 * Builds a PartnerDto from a stored ICppPartner and, in the other direction, resolves a DTO back
 * to the stored profile through IProfiles.
 */
package de.callalor.xmlpipe.rest.cpp;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;

import org.springframework.stereotype.Component;

@Component
public class PartnerDtoFactory implements IDtoFactory<PartnerDto, ICppPartner> {

    private final IProfiles profiles;

    public PartnerDtoFactory(IProfiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public PartnerDto create(ICppPartner partner) {
        final PartnerDto partnerDto = new PartnerDto();
        partnerDto.setDisplayName(partner.getDisplayName());
        // The DTO's backendId holds the partner's internal id, while its id holds the local id
        // that parse later reads.
        partnerDto.setBackendId(partner.getInternalId());
        partnerDto.setId(partner.getLocalId());
        partnerDto.setRemote(partner.isRemote());
        // Without contact information, name, phone and email stay null.
        if (partner.getContactInformation() != null) {
            partnerDto.setName(partner.getContactInformation().getName());
            partnerDto.setPhone(partner.getContactInformation().getPhone());
            partnerDto.setEmail(partner.getContactInformation().getEmail());
        }
        partnerDto.setDefaultPackager(partner.getPreferredPackagingId());
        partnerDto.setAutomaticPartnerUpdate(partner.isAutoupdate());
        partnerDto.setAutomaticAgreementsUpdate(partner.isAgreementAutoupdate());
        partnerDto.setDisabled(partner.isDisabled());
        return partnerDto;
    }

    @Override
    public ICppPartner parse(PartnerDto valueObject) {
        try {
            // Only the DTO's id is read, and none of its other fields are copied into the profile.
            // A ProfileException becomes an IllegalArgumentException with the original as its
            // cause.
            return profiles.getProfileForLocalId(valueObject.getId());
        } catch (ProfileException e) {
            throw new IllegalArgumentException("Cannot parse partner from dto", e);
        }
    }
}
