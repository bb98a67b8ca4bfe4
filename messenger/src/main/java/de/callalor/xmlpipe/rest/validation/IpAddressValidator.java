package de.callalor.xmlpipe.rest.validation;

import com.google.common.net.InetAddresses;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * An IPv4 or IPv6 address literal (no host name). Null is left to @NotNull/@NotBlank.
 */
public class IpAddressValidator implements ConstraintValidator<IpAddressConstraint, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        return value == null || InetAddresses.isInetAddress(value);
    }
}
