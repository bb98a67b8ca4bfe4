package de.callalor.xmlpipe.rest.validation;

import com.google.common.net.InetAddresses;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

/**
 * An IPv4 or IPv6 address literal, or "*" for all local addresses. Null is left to @NotNull/@NotBlank.
 */
public class IpAddressOrAsteriskValidator implements ConstraintValidator<IpAddressOrAsteriskConstraint, String> {

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
        return value == null || "*".equals(value) || InetAddresses.isInetAddress(value);
    }
}
