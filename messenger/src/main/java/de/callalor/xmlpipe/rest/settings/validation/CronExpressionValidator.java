package de.callalor.xmlpipe.rest.settings.validation;

import org.quartz.CronExpression;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * A Quartz cron expression, as the email notification scheduler runs it. Null is left to @NotNull.
 */
public class CronExpressionValidator implements ConstraintValidator<CronExpressionConstraint, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        return value == null || CronExpression.isValidExpression(value);
    }
}
