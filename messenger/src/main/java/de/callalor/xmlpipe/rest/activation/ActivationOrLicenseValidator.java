/*
 * Backs ActivationOrLicenseConstraint. A string is valid when the activation service accepts it as
 * an activation or, failing that, the license service accepts it as a license. Both services come
 * in through the constructor.
 */
package de.callalor.xmlpipe.rest.activation;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

public class ActivationOrLicenseValidator
	implements ConstraintValidator<ActivationOrLicenseConstraint, String>
{
    
    private final MessengerLicenseService messengerLicenceService;
    private final MessengerActivationService messengerActivationService;
    
    public ActivationOrLicenseValidator(MessengerLicenseService messengerLicenceService, MessengerActivationService messengerActivationService)
    {
        this.messengerLicenceService = messengerLicenceService;
        this.messengerActivationService = messengerActivationService;
    }

    @Override
    public boolean isValid(String activationOrLicenseCertificate, ConstraintValidatorContext context)
    {
        // Evaluation short-circuits, so the license check runs only when the activation check
        // fails. This is the same order the install endpoint uses for its branches.
        return messengerActivationService.isValidActivation(activationOrLicenseCertificate)
               || messengerLicenceService.isValidLicense(activationOrLicenseCertificate);
    }
}
