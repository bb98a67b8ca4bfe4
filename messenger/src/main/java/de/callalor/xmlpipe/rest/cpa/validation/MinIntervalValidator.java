package de.callalor.xmlpipe.rest.cpa.validation;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.util.List;

/**
 * Every interval in the list is at least the annotation's value. Null lists and elements are left
 * to @NotNull.
 */
public class MinIntervalValidator implements ConstraintValidator<MinIntervalConstraint, List<Integer>> {

    private int min;

    @Override
    public void initialize(MinIntervalConstraint constraintAnnotation) {
        min = constraintAnnotation.value();
    }

    @Override
    public boolean isValid(List<Integer> value, ConstraintValidatorContext context) {
        return value == null || value.stream().allMatch(interval -> interval == null || interval >= min);
    }
}
