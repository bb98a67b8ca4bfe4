/*
 * Checks a PartnerRegistryDto as a whole: when automaticCertificateRequest is TRUE,
 * organizationName must be non-empty and keyPairAlgorithm must be set. Each missing value is
 * reported on its own property, using the message from the annotation, which initialize stores
 * before isValid runs.
 */
package de.callalor.xmlpipe.rest.settings.partnerregistry;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class PartnerRegistryAutomaticCertificateRequestValidator
        implements ConstraintValidator<PartnerRegistryAutomaticCertificateRequestConstraint, PartnerRegistryDto> {
    private String validationMessage;

    @Override
    public void initialize(final PartnerRegistryAutomaticCertificateRequestConstraint constraintAnnotation) {
        validationMessage = constraintAnnotation.message();
    }

    @Override
    public boolean isValid(final PartnerRegistryDto value, final ConstraintValidatorContext context) {
        // A null DTO, or a flag that is null or false, skips all checks.
        if (value == null || !Boolean.TRUE.equals(value.getAutomaticCertificateRequest())) {
            return true;
        }

        boolean valid = true;

        // Only null and "" fail here; a blank name such as " " passes.
        if (value.getOrganizationName() == null || value.getOrganizationName().isEmpty()) {
            addViolation(context, "organizationName");
            valid = false;
        }

        if (value.getKeyPairAlgorithm() == null) {
            addViolation(context, "keyPairAlgorithm");
            valid = false;
        }

        return valid;
    }

    private void addViolation(final ConstraintValidatorContext context, final String propertyName) {
        // Disabling the default violation drops the class-level report, so a DTO missing both
        // values yields exactly two violations, one per property.
        context.buildConstraintViolationWithTemplate(validationMessage)
               .addPropertyNode(propertyName)
               .addConstraintViolation()
               .disableDefaultConstraintViolation();
    }
}
