/*
 * Converts partner registry settings between the PartnerRegistryDto model and the
 * XpPartnerRegistryDto config model. It is a Spring component implementing IDtoFactory: create
 * goes from config to PartnerRegistryDto, and parse goes back. Both methods build fresh top-level,
 * update and authentication objects, so the result shares none of those objects with its input.
 * The only type change is the key pair algorithm, which is an enum on the PartnerRegistryDto side
 * and its name string on the config side.
 */
package de.callalor.xmlpipe.rest.settings.partnerregistry;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;
import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;
import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;
import de.seldadex.xmlpipe.config.model.messenger.partnerregistry.XpPartnerRegistryDto;
import de.seldadex.xmlpipe.config.model.messenger.partnerregistry.XpPartnerRegistryUpdateDto;

import org.springframework.stereotype.Component;

/**
 * Copies partner registry settings field by field between the REST model and the Xp config model.
 * create and parse mirror each other, so a field added to one direction must be added to the other
 * too.
 */
@Component
public class PartnerRegistryDtoFactory implements IDtoFactory<PartnerRegistryDto, XpPartnerRegistryDto> {

    /**
     * Builds the PartnerRegistryDto from a config object. The input must be non-null. When its
     * update block is present, that block's authentication must be non-null too, because both are
     * dereferenced without checks. The stored algorithm string goes through
     * KeyPairAlgorithm.valueOf, so it must match a constant name exactly, case included. Any other
     * non-null string throws IllegalArgumentException, while null passes through as null.
     */
    @Override
    public PartnerRegistryDto create(XpPartnerRegistryDto valueObject) {
        // A missing update block stays null in the result. Otherwise the authentication, the three
        // flags and the download interval are copied one to one.
        return new PartnerRegistryDto()
                .setPartnerRegistryUpdate(valueObject.getPartnerRegistryUpdate() != null ? new PartnerRegistryUpdateDto()
                        .setAuthentication(new AuthenticationDto()
                                .setUsername(valueObject.getPartnerRegistryUpdate().getAuthentication().getUsername())
                                .setPassword(valueObject.getPartnerRegistryUpdate().getAuthentication().getPassword()))
                        .setAutomaticAgreementUpdates(valueObject.getPartnerRegistryUpdate().isAutomaticAgreementUpdates())
                        .setAutomaticPartnerCleanup(valueObject.getPartnerRegistryUpdate().isAutomaticPartnerCleanup())
                        .setAutomaticPartnerCreation(valueObject.getPartnerRegistryUpdate().isAutomaticPartnerCreation())
                        .setDownloadInterval(valueObject.getPartnerRegistryUpdate().getDownloadInterval()) : null)
                .setRegistryUrl(valueObject.getRegistryUrl())
                .setOrganizationName(valueObject.getOrganizationName())
                .setKeyPairAlgorithm(valueObject.getKeyPairAlgorithm() != null ? KeyPairAlgorithm.valueOf(valueObject.getKeyPairAlgorithm()) : null)
                .setRenewCertificateDaysBeforeExpiry(valueObject.getRenewCertificateDaysBeforeExpiry())
                .setEnableAutomaticRenew(valueObject.getEnableAutomaticRenew())
                .setCertificatePassword(valueObject.getCertificatePassword())
                .setAutomaticCertificateRequest(valueObject.getAutomaticCertificateRequest());
    }

    /**
     * Builds the config object from the PartnerRegistryDto, with the same non-null requirements on
     * the input and on the update block's authentication. The algorithm is written back with
     * name(), which gives exactly the string valueOf in create accepts, so a create followed by
     * parse keeps the algorithm unchanged. The certificate password and the update credentials are
     * copied as plain values in both directions.
     */
    @Override
    public XpPartnerRegistryDto parse(PartnerRegistryDto valueObject) {
        // Inverse of create: the same fields, with the same null handling for the update block, in
        // the opposite direction.
        return new XpPartnerRegistryDto()
                .setPartnerRegistryUpdate(valueObject.getPartnerRegistryUpdate() != null ? new XpPartnerRegistryUpdateDto()
                        .setAuthentication(new XpAuthenticationDto()
                                .setUsername(valueObject.getPartnerRegistryUpdate().getAuthentication().getUsername())
                                .setPassword(valueObject.getPartnerRegistryUpdate().getAuthentication().getPassword()))
                        .setAutomaticAgreementUpdates(valueObject.getPartnerRegistryUpdate().isAutomaticAgreementUpdates())
                        .setAutomaticPartnerCleanup(valueObject.getPartnerRegistryUpdate().isAutomaticPartnerCleanup())
                        .setAutomaticPartnerCreation(valueObject.getPartnerRegistryUpdate().isAutomaticPartnerCreation())
                        .setDownloadInterval(valueObject.getPartnerRegistryUpdate().getDownloadInterval()) : null)
                .setRegistryUrl(valueObject.getRegistryUrl())
                .setOrganizationName(valueObject.getOrganizationName())
                .setKeyPairAlgorithm(valueObject.getKeyPairAlgorithm() != null ? valueObject.getKeyPairAlgorithm().name() : null)
                .setRenewCertificateDaysBeforeExpiry(valueObject.getRenewCertificateDaysBeforeExpiry())
                .setEnableAutomaticRenew(valueObject.getEnableAutomaticRenew())
                .setCertificatePassword(valueObject.getCertificatePassword())
                .setAutomaticCertificateRequest(valueObject.getAutomaticCertificateRequest());
    }
}
