/*
 * Rejects acknowledgement settings that request signed acknowledgements without a MIC algorithm;
 * settings without that request pass whatever the algorithm is.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.validation;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.RequestAcknowledgementsDto;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

/**
 * This validator enforces a non null value for mic alg if signed acknowledgements are requested.
 */
@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class RequestAcknowledgementsValidator implements ConstraintValidator<RequestAcknowledgementsConstraint, RequestAcknowledgementsDto> {

    @Override
    public boolean isValid(RequestAcknowledgementsDto value, ConstraintValidatorContext context) {
        // Example: signed acknowledgements true with a null algorithm returns false, true with any
        // algorithm returns true, and false returns true.
        if (value.isRequestSignedAcknowledgements()) {
            return value.getMicAlgorithm() != null;
        }
        return true;
    }
}
