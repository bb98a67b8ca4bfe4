/*
 * Checks an AgreementDto against the stored agreements. The pair of own and communication partner
 * ids is looked up, and the annotation's shouldExist flag decides whether that pair must already
 * have an agreement or must not have one.
 */
package de.callalor.xmlpipe.rest.cpa.validation;

import de.callalor.xmlpipe.rest.cpa.AgreementDto;
import de.seldadex.xmlpipe.cpa.Agreements;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class AgreementExistenceValidator implements ConstraintValidator<AgreementExistenceConstraint, AgreementDto> {

    private final Agreements agreements;
    /**
     * Copied from the annotation in initialize, which the validation framework calls before
     * isValid.
     */
    private boolean shouldExist;

    public AgreementExistenceValidator(final Agreements agreements) {
        this.agreements = agreements;
    }

    @Override
    public boolean isValid(final AgreementDto agreement, final ConstraintValidatorContext context) {
        // A null DTO passes without any lookup.
        if (agreement == null) {
            return true;
        }
        final boolean agreementExists = agreements.exists(
                agreement.getOwnPartnerId(), agreement.getCommunicationPartnerId());
        // Passes only when existence matches the flag. For example, shouldExist false with an
        // existing pair yields false.
        return shouldExist == agreementExists;
    }

    @Override
    public void initialize(final AgreementExistenceConstraint constraintAnnotation) {
        shouldExist = constraintAnnotation.shouldExist();
    }
}
