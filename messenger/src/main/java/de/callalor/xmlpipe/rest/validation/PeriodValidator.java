/*
 * Class-level validator for a period held in an object. It finds the single @StartDate field and
 * the single @EndDate field among the class's own declared fields and reads both as
 * OffsetDateTime. The object is accepted only when both values are set and the start is strictly
 * before the end. Badly annotated classes (wrong counts, both markers on the same field, a type
 * other than OffsetDateTime) throw IllegalStateException, so the validation call fails instead of
 * reporting a violation.
 */
package de.callalor.xmlpipe.rest.validation;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.lang.reflect.Field;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PeriodValidator implements ConstraintValidator<ValidPeriodConstraint, Object> {

    private final Logger log = LogManager.getLogger("Messenger." + this.getClass().getSimpleName());

    @Override
    public boolean isValid(Object object,
                           ConstraintValidatorContext constraintValidatorContext) {
        // Fields declared on superclasses are not scanned, so markers placed there are not found.
        List<Field> annotatedStartDates = new ArrayList<>();
        List<Field> annotatedEndDates = new ArrayList<>();

        Arrays.stream(object.getClass().getDeclaredFields()).forEach(field -> {
            if (field.getAnnotation(StartDate.class) != null) {
                annotatedStartDates.add(field);
            }
            if (field.getAnnotation(EndDate.class) != null) {
                annotatedEndDates.add(field);
            }
        });

        // check that exactly one of each is present
        if (annotatedStartDates.size() == 1 && annotatedEndDates.size() == 1) {
            Field startDateField = annotatedStartDates.get(0);
            Field endDateField = annotatedEndDates.get(0);
            // A single field carrying both markers passes the count check, so it has to be
            // rejected here.
            if (startDateField == endDateField) {
                throw new IllegalStateException(
                        "StartDate and EndDate are on the same field for " + object.getClass().getName());
            }
            if (OffsetDateTime.class.isAssignableFrom(startDateField.getType())
                    && OffsetDateTime.class.isAssignableFrom(endDateField.getType())) {
                // Lets get read private fields; without this, a private field would raise
                // IllegalAccessException.
                startDateField.setAccessible(true);
                endDateField.setAccessible(true);
                try {
                    OffsetDateTime startDate = (OffsetDateTime) startDateField.get(object);
                    OffsetDateTime endDate = (OffsetDateTime) endDateField.get(object);
                    // A missing date fails, and equal instants also fail because isBefore is
                    // strict: start 10:00Z with end 10:00Z gives false, with end 10:01Z true.
                    // Instants are compared, so 12:00+02:00 counts as before 11:00Z.
                    return startDate != null && endDate != null && startDate.isBefore(endDate);
                } catch (IllegalAccessException e) {
                    log.error("There was an error accessing the StartDate/EndDate fields for " + object.getClass().getName());
                    return false;
                }
            } else {
                throw new IllegalStateException("StartDate or EndDate field is not of OffsetDateTime for " + object.getClass().getName());
            }
        }

        // Reached whenever either count is not exactly one, for example two @StartDate fields or
        // no @EndDate field.
        throw new IllegalStateException("Not enough or too many StartDate/EndDate annotations for " + object.getClass().getName());
    }
}
