/*
 * Checks that each certificate id in an AgreementDto field marked @PartnerCertificate names a
 * certificate that is valid now in the matching partner's profile. isValid passes the same DTO in
 * both argument slots to CrossParameterValidator, with validate as the per-field check: slot 0
 * supplies the partner ids and slot 1 the field value. The annotation's remote flag picks the
 * communication partner or the own partner. A missing profile raises ResourceNotFoundException,
 * while an unknown, expired or not-yet-valid certificate makes the field fail.
 */
package de.callalor.xmlpipe.rest.cpa.validation;

import de.callalor.xmlpipe.rest.cpa.AgreementDto;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.validation.CrossParameterValidator;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

import java.lang.reflect.Field;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class PartnerCertificateValidator implements ConstraintValidator<PartnerCertificateConstraint, AgreementDto> {

    private final Profiles profiles;
    private final CrossParameterValidator crossParameterValidator;
    private String validationMessage;

    public PartnerCertificateValidator(
            final Profiles profiles,
            final CrossParameterValidator crossParameterValidator
    ) {
        this.profiles = profiles;
        this.crossParameterValidator = crossParameterValidator;
    }

    @Override
    public boolean isValid(final AgreementDto agreementDto, final ConstraintValidatorContext context) {
        return crossParameterValidator.validate(
                new Object[]{agreementDto, agreementDto},
                context,
                validationMessage,
                this::validate,
                PartnerCertificate.class
        );
    }

    private Boolean validate(final Field field, final Object[] objects) {
        final AgreementDto agreementDto = (AgreementDto) objects[0];
        final boolean remote = field.getAnnotation(PartnerCertificate.class).remote();
        
        try {
            // The profile is looked up before the field is read, so an unknown partner id throws
            // even when the certificate field is null.
            final CppPartner partner = profiles.getProfileForLocalId(
                    remote 
                            ? agreementDto.getCommunicationPartnerId()
                            : agreementDto.getOwnPartnerId(),
                    true
            );
            
            final Object certificateId = field.get(objects[1]);
            // A null certificate id passes. checkValidity compares the certificate's validity
            // window with the current time and throws if it lies outside.
            if (certificateId != null) {
                partner.getX509Certificate(certificateId.toString()).checkValidity();
            }
        } catch (
                CertificateNotYetValidException 
                | CertificateExpiredException
                | CertificateIdNotFoundException
                | IllegalAccessException e) {
            return false;
        } catch (final ProfileException e) {
            throw new ResourceNotFoundException(e);
        }
        return true;
    }

    @Override
    public void initialize(final PartnerCertificateConstraint constraintAnnotation) {
        this.validationMessage = constraintAnnotation.message();
    }
}
