/*
 * Turns an Agreement into a list-item DTO. It resolves the own and communication partners through
 * Profiles, then copies their ids, display names and backend ids into the DTO. It also copies the
 * agreement's validity, default adapter, packaging id and last-modified value.
 */
package de.callalor.xmlpipe.rest.cpa;

import de.callalor.xmlpipe.rest.IDtoCreateFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;

import org.springframework.stereotype.Component;

/**
 * As a Spring component it is created as a bean, and its only constructor receives Profiles
 * through constructor injection.
 */
@Component
public class AgreementListItemDtoFactory implements IDtoCreateFactory<AgreementListItemDto, Agreement> {

    private final Profiles profiles;

    public AgreementListItemDtoFactory(final Profiles profiles) {
        this.profiles = profiles;
    }

    @Override
    public AgreementListItemDto create(final Agreement agreement) {
        try {
            // Both partners are resolved from the ids held on the agreement. The DTO and the
            // communication lookup then use the local ids of the resolved profiles rather than the
            // agreement's partner objects. A ProfileException from either lookup stops the method
            // before any DTO is built.
            CppPartner localPartner = profiles.getProfileForLocalId(agreement.getOwnPartner().getId(), true);
            CppPartner remotePartner = profiles.getProfileForLocalId(agreement.getCommunicationPartner().getId(), true);
            // The packager name comes from the communication between the local and remote partner,
            // looked up by their local ids.
            return new AgreementListItemDto()
                    .setAgreementId(agreement.getId())
                    .setLocalPartnerId(localPartner.getLocalId())
                    .setLocalPartnerDisplayName(localPartner.getDisplayName())
                    .setLocalPartnerBackendId(localPartner.getInternalId())
                    .setRemotePartnerId(remotePartner.getLocalId())
                    .setRemotePartnerDisplayName(remotePartner.getDisplayName())
                    .setRemotePartnerBackendId(remotePartner.getInternalId())
                    .setValid(agreement.isValid())
                    .setAdapterId(agreement.getDefaultAdapterId())
                    .setPackagerName(
                            agreement.getCommunication(
                                    localPartner.getLocalId(),
                                    remotePartner.getLocalId())
                                    .getPackagingId()
                    )
                    .setLastModified(agreement.getLastModified());
        } catch (ProfileException | CommunicationNotFoundException e) {
            // Either checked exception becomes ResourceNotFoundException, so a missing partner or
            // communication surfaces as a not-found resource instead of a partial DTO.
            throw new ResourceNotFoundException(e);
        }
    }
}
