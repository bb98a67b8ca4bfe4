/*
 * Accepts a template id that is null, empty or whitespace. Any other id must appear among the
 * agreement template ids reported by DistributionConfigFinder.
 */
package de.callalor.xmlpipe.rest.cpa.validation;

import de.seldadex.xmlpipe.config.DistributionConfigFinder;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

import org.apache.commons.lang3.StringUtils;

@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class AgreementTemplateExistenceValidator
        implements ConstraintValidator<AgreementTemplateExistenceConstraint, String> {

    private final DistributionConfigFinder distributionConfigFinder;

    public AgreementTemplateExistenceValidator(final DistributionConfigFinder distributionConfigFinder) {
        this.distributionConfigFinder = distributionConfigFinder;
    }

    @Override
    public boolean isValid(final String agreementTemplateId, final ConstraintValidatorContext context) {
        // Blank ids skip the lookup entirely, so "  " passes just like null.
        if (StringUtils.isBlank(agreementTemplateId)) {
            return true;
        }
        // The ids are requested from the finder on every call, and the match uses the collection's
        // contains with no trimming of the input.
        return distributionConfigFinder.getAgreementTemplateIds().contains(agreementTemplateId);
    }

}
