/*
 * Accepts a partner id only if ClientRoleService confirms that the user in the current Spring
 * Security context may access that partner. The check can therefore only run inside an
 * authenticated request.
 */
package de.callalor.xmlpipe.rest.validation;

import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerUser;
import de.seldadex.xmlpipe.security.acegi.ClientRoleService;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import org.springframework.security.core.context.SecurityContextHolder;

public class PartnerAccessValidator implements ConstraintValidator<PartnerAccessConstraint, String> {

    final ClientRoleService clientRoleService;

    public PartnerAccessValidator(ClientRoleService clientRoleService) {
        this.clientRoleService = clientRoleService;
    }

    @Override
    public boolean isValid(String partnerId, ConstraintValidatorContext constraintValidatorContext) {
        // The principal must be a MessengerUser: the cast throws for any other principal type, and
        // the service receives that user's user name.
        return clientRoleService.verifyPartnerAccess(partnerId, ((MessengerUser) SecurityContextHolder.getContext().getAuthentication().getPrincipal()).getUsername());
    }
}
