/*
 * Accepts a DatabaseDto only when its minimum connection count does not exceed its maximum.
 */
package de.callalor.xmlpipe.rest.settings.database;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class MinMaxConnectionsValidator implements ConstraintValidator<MinMaxConnectionsConstraint, DatabaseDto> {

    @Override
    public boolean isValid(DatabaseDto databaseDto, ConstraintValidatorContext constraintValidatorContext) {

        // Equal values pass: min 5 and max 5 is valid, while min 6 and max 5 is rejected.
        return databaseDto.getMinConnections() <= databaseDto.getMaxConnections();
    }
}
