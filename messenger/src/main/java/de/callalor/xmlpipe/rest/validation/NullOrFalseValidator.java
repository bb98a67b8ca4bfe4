package de.callalor.xmlpipe.rest.validation;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * Checks if a given Boolean is null or set to false.
 */
public class NullOrFalseValidator implements ConstraintValidator<NullOrFalse, Boolean> {

    @Override
    public boolean isValid(Boolean value, ConstraintValidatorContext constraintValidatorContext) {
        // Null passes, so an omitted property is valid; only explicit true fails.
        return value == null || !value;
    }
}
