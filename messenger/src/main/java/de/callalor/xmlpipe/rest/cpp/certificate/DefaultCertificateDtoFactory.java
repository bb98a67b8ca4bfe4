package de.callalor.xmlpipe.rest.cpp.certificate;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

/**
 * Maps a partner's certificate references to DefaultCertificateDto and back. Packaging "EbXml20"
 * maps to ebXml, and pipeline "Messenger 2.1" maps to processing.
 */
@Component
public class DefaultCertificateDtoFactory implements IDtoFactory<DefaultCertificateDto, CppPartner> {

    private final Profiles profiles;

    public DefaultCertificateDtoFactory(Profiles profiles) {
        this.profiles = profiles;
    }

    /**
     * Only packaging types the partner has are filled. The others stay null and are dropped from
     * the JSON.
     */
    @Override
    public DefaultCertificateDto create(CppPartner partner) {
        DefaultCertificateDto certificateDto = new DefaultCertificateDto();
        try {
            if (partner.hasPackagingId("AS1")) {
                certificateDto.setAs1(partner.getPackagingCertificateId("AS1"));
            }

            if (partner.hasPackagingId("AS2")) {
                certificateDto.setAs2(partner.getPackagingCertificateId("AS2"));
            }

            if (partner.hasPackagingId("AS3")) {
                certificateDto.setAs3(partner.getPackagingCertificateId("AS3"));
            }

            if (partner.hasPackagingId("AS4")) {
                certificateDto.setAs4(partner.getPackagingCertificateId("AS4"));
            }

            if (partner.hasPackagingId("EbXml20")) {
                certificateDto.setEbXml(partner.getPackagingCertificateId("EbXml20"));
            }

            // Copied even when null, unlike the per-packaging ids.
            certificateDto.setDefaultCertificate(partner.getDefaultCertRefId());

            if (partner.hasPipelineId("Messenger 2.1")) {
                certificateDto.setProcessing(partner.getPipelineCertRef("Messenger 2.1"));
            }
        } catch (ProfileException ignore) {
            //Profile errors are ignored; the values read so far are kept
        }
        return certificateDto;
    }

    /**
     * partnerLocalId must be set. The returned partner has already been modified. Returns null
     * when the lookup or the update throws ProfileException.
     */
    @Override
    public CppPartner parse(DefaultCertificateDto certificateDto) {
        try {
            CppPartner partner = profiles.getProfileForLocalId(certificateDto.getPartnerLocalId(), false);
            applyPackagingCertificates(certificateDto, partner);
            return partner;
        } catch (ProfileException ignore) {
            //Profile errors yield no partner
        }
        return null;
    }

    /**
     * A full replacement, not a merge: a null or blank value clears that certificate; a packaging
     * type the partner lacks is skipped. A request with only as2 set clears AS1, AS3, AS4, EbXml20
     * and processing. A ProfileException skips the remaining steps.
     */
    public void updatePackagingCertificatesInPartner(DefaultCertificateDto certificateDto, CppPartner partner) {
        try {
            applyPackagingCertificates(certificateDto, partner);
        } catch (ProfileException ignore) {
            //Profile errors are ignored; the updates made so far are kept
        }
    }

    private void applyPackagingCertificates(DefaultCertificateDto certificateDto, CppPartner partner)
            throws ProfileException {
        setPackagingCertificate(partner, "AS1", certificateDto.getAs1());
        setPackagingCertificate(partner, "AS2", certificateDto.getAs2());
        setPackagingCertificate(partner, "AS3", certificateDto.getAs3());
        setPackagingCertificate(partner, "AS4", certificateDto.getAs4());
        setPackagingCertificate(partner, "EbXml20", certificateDto.getEbXml());

        // Written unconditionally, so a null default clears the partner's default certificate.
        partner.setDefaultCertRefId(certificateDto.getDefaultCertificate());

        if (partner.hasPipelineId("Messenger 2.1")) {
            partner.setPipelineCertificate("Messenger 2.1", StringUtils.defaultIfBlank(certificateDto.getProcessing(), null));
        }
    }

    /**
     * A null or blank certificate id clears the packaging's certificate; a packaging the partner
     * lacks is skipped.
     */
    private static void setPackagingCertificate(CppPartner partner, String packagingId, String certificateId)
            throws ProfileException {
        if (partner.hasPackagingId(packagingId)) {
            partner.setPackagingCertificate(packagingId, StringUtils.defaultIfBlank(certificateId, null));
        }
    }
}
