/*
 * Accepts a listener configuration only if it has an enabled HTTP, HTTPS or FTP listener. An
 * enabled proxy alone does not count, and a missing web or FTP part counts as disabled.
 */
package de.callalor.xmlpipe.rest.listener;

import de.callalor.xmlpipe.rest.listener.http.WebListenerDto;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class ListenerConfigurationDtoMinimalListenerValidator implements ConstraintValidator<ListenerConfigurationDtoMinimalListenerConstraint, ListenerConfigurationDto> {

    @Override
    public boolean isValid(ListenerConfigurationDto value, ConstraintValidatorContext context) {
        WebListenerDto webListenerDto = value.getWebListener();
        // A null web part does not fail the check, because the FTP listener is still tested on its
        // own.
        return (webListenerDto != null &&
                ((webListenerDto.getHttpListener() != null && webListenerDto.getHttpListener().isEnabled()) ||
                ((webListenerDto.getHttpsListener() != null && webListenerDto.getHttpsListener().isEnabled())))) ||
                (value.getFtpListener() != null && value.getFtpListener().isEnabled());
    }
}
