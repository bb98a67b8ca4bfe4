package de.callalor.xmlpipe.rest.settings.validation;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * One or more email addresses separated by ";" (as SmtpSender splits the receiver), each in strict
 * RFC 822 syntax. Null is left to @NotNull.
 */
public class EmailsFormatValidator implements ConstraintValidator<EmailsFormatConstraint, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        if (value == null) {
            return true;
        }
        try {
            for (String address : value.split(";")) {
                new InternetAddress(address, true);
            }
            return true;
        } catch (AddressException e) {
            return false;
        }
    }
}
