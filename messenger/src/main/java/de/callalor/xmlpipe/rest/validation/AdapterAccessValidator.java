/*
 * Accepts an adapter id only if ClientRoleService confirms that the user in the current Spring
 * Security context may access it. The check can therefore only run inside an authenticated
 * request.
 */
package de.callalor.xmlpipe.rest.validation;

import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;
import de.seldadex.xmlpipe.security.acegi.ClientRoleService;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.security.core.context.SecurityContextHolder;

public class AdapterAccessValidator implements ConstraintValidator<AdapterAccessConstraint, String> {

    final ClientRoleService clientRoleService;

    public AdapterAccessValidator(ClientRoleService clientRoleService) {
        this.clientRoleService = clientRoleService;
    }

    @Override
    public boolean isValid(String adapterId, ConstraintValidatorContext constraintValidatorContext) {
        // The principal must be a MessengerUser: the cast throws for any other principal type, and
        // the service receives that user's user name.
        return clientRoleService.verifyAdapterAccess(adapterId, ((MessengerUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getUsername());
    }
}
