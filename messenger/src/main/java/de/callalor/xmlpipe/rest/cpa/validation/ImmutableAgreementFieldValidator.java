/*
 * Guards an agreement update against changes to @Immutable fields by comparing the incoming DTO
 * with a DTO freshly built from the stored agreement. isValid hands the method arguments, the
 * annotation's message and the per-field check validateField to CrossParameterValidator.
 * initialize must run first so the message is set. A stored agreement that cannot be loaded ends
 * the check with ResourceNotFoundException rather than a failed constraint.
 */
package de.callalor.xmlpipe.rest.cpa.validation;

import de.callalor.xmlpipe.rest.cpa.AgreementDto;
import de.callalor.xmlpipe.rest.cpa.AgreementDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.validation.CrossParameterValidator;
import de.callalor.xmlpipe.rest.validation.Immutable;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Agreements;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

import java.lang.reflect.Field;
import java.util.Objects;

/**
 * A validator that checks that the fields of an agreement annotated with {@link Immutable} have not been changed.
 * The stored agreement is resolved from the first argument (its id) and each such field is compared
 * with the corresponding field of the second argument (the {@link AgreementDto}).
 */
@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class ImmutableAgreementFieldValidator implements ConstraintValidator<ImmutableAgreementFieldConstraint, Object[]> {

    private final Agreements agreements;
    private final CrossParameterValidator crossParameterValidator;
    private final AgreementDtoFactory agreementDtoFactory;
    /**
     * Message from the annotation, passed through unchanged to the cross-parameter check.
     */
    private String message;

    public ImmutableAgreementFieldValidator(
        final Agreements agreements,
        final CrossParameterValidator crossParameterValidator,
        final AgreementDtoFactory agreementDtoFactory
    ) {
        this.agreements = agreements;
        this.crossParameterValidator = crossParameterValidator;
        this.agreementDtoFactory = agreementDtoFactory;
    }

    @Override
    public void initialize(final ImmutableAgreementFieldConstraint constraintAnnotation) {
        this.message = constraintAnnotation.message();
    }

    @Override
    public boolean isValid(final Object[] value, final ConstraintValidatorContext context) {
        return crossParameterValidator.validate(value, context, this.message, this::validateField, Immutable.class);
    }

    private boolean validateField(final Field field, final Object... args) {
        try {
            // args[0] is the agreement id and args[1] the new DTO. Objects.equals treats two nulls
            // as equal, so a field unset on both sides passes. The stored agreement is loaded
            // again for each field checked.
            return Objects.equals(field.get(resolveResource(args[0].toString())), field.get(args[1]));
        } catch (final IllegalAccessException e) {
            // Reflection failures are not a validation result, so they surface as an unchecked
            // exception.
            throw new RuntimeException(e);
        }
    }

    private AgreementDto resolveResource(final String agreementId) {
        try {
            return agreementDtoFactory.create(agreements.getAgreement(agreementId, true));
        } catch (AgreementException e) {
            throw new ResourceNotFoundException(e);
        }
    }

}
