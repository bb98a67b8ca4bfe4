/*
 * Bean-validation check that an agreement id names an agreement known to the injected IAgreements.
 */
package de.callalor.xmlpipe.rest.cpa.validation;

import de.seldadex.xmlpipe.cpa.IAgreements;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class AgreementIdExistenceValidator
        implements ConstraintValidator<AgreementIdExistenceConstraint, String> {

    private final IAgreements agreements;

    public AgreementIdExistenceValidator(final IAgreements agreements) {
        this.agreements = agreements;
    }

    @Override
    public boolean isValid(final String agreementId, final ConstraintValidatorContext context) {
        // A null id counts as valid, so this constraint alone does not make the field required.
        if (agreementId == null) {
            return true;
        }
        // Any exception from the lookup counts as a failed check and is not propagated.
        try {
            return agreements.exists(agreementId);
        } catch (final Exception e) {
            return false;
        }
    }

}
