/*
 * Validates a string holding an X.509 certificate: CertificateUtility parses it, and the
 * certificate must be valid at the reference date supplied by ReferenceDateTask, not at the
 * current time. Expired and not-yet-valid certificates replace the default message with a message
 * key named after the exception class. Any other parsing or provider failure returns false and
 * keeps the default message.
 */
package de.callalor.xmlpipe.rest.validation;

import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.CertificateUtility;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;

public class X509CertificateValidator implements ConstraintValidator<X509CertificateConstraint, String> {
    private final CertificateUtility certificateUtility;
    private final ReferenceDateTask referenceDateTask;

    public X509CertificateValidator(CertificateUtility certificateUtility, ReferenceDateTask referenceDateTask) {
        this.certificateUtility = certificateUtility;
        this.referenceDateTask = referenceDateTask;
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        try {
            // checkValidity throws instead of returning a flag, so reaching the return means the
            // certificate was parsed and lies within its validity window.
            certificateUtility.getX509Certificate(value)
                    .checkValidity(referenceDateTask.getReferenceDate());
            return true;
        } catch (CertificateExpiredException | CertificateNotYetValidException e) {
            // The template becomes a message key such as
            // {java.security.cert.CertificateExpiredException.message}, which gives each of the
            // two cases its own text.
            context.disableDefaultConstraintViolation();
            context.buildConstraintViolationWithTemplate(String.format("{%s.message}", e.getClass().getName()))
                    .addConstraintViolation();
            return false;
        } catch (InstallCertException | NoSuchProviderException | CertificateException e) {
            return false;
        }
    }
}
