/*
 * Checks that an FTP data connection's port range is not inverted; for example, 21000..21010
 * passes and 21010..21000 fails.
 */
package de.callalor.xmlpipe.rest.listener.ftp;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class FtpDataConnectionDtoValidator implements ConstraintValidator<FtpDataConnectionDtoConstraint, FtpDataConnectionDto> {

    @Override
    public boolean isValid(FtpDataConnectionDto value, ConstraintValidatorContext context) {
        // A null port passes here, and the field's own @NotNull reports it instead.
        if (value.getFromPort() != null && value.getToPort() != null) {
            return value.getFromPort() <= value.getToPort();
        }
        return true;
    }
}
