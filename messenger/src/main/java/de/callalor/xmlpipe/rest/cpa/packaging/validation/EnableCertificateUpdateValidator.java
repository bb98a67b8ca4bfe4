/*
 * Passes a packaging object only when certificate update messages are off or an agreement
 * reference is present; with the flag on and the reference null, validation fails.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.validation;

import de.callalor.xmlpipe.rest.cpa.packaging.AS4PackagingDto;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

/**
 * This validator enforces that the agreement reference is set when certificate updates are enabled.
 */
@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class EnableCertificateUpdateValidator implements ConstraintValidator<EnableCertificateUpdateConstraint, AS4PackagingDto> {

    @Override
    public boolean isValid(AS4PackagingDto value, ConstraintValidatorContext context) {
        // The reference is checked only under the flag, so a disabled flag accepts any reference,
        // including null.
        if (value.isEnableCertificateUpdateMessages()) {
            return value.getAgreementReference() != null;
        }
        return true;
    }
}
