/*
 * Cross-parameter validator that rejects changes to fields marked Immutable. validateField loads
 * the stored partner for the id in argument 0 and converts it to a PartnerDto with
 * PartnerDtoFactory. It then compares the same reflected field on that stored DTO and on the
 * incoming object in argument 1. initialize stores the message that isValid hands to
 * CrossParameterValidator.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import de.callalor.xmlpipe.rest.cpp.PartnerDto;
import de.callalor.xmlpipe.rest.cpp.PartnerDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.validation.CrossParameterValidator;
import de.callalor.xmlpipe.rest.validation.Immutable;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

import java.lang.reflect.Field;
import java.util.Objects;

@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class ImmutablePartnerFieldValidator implements ConstraintValidator<ImmutablePartnerFieldConstraint, Object[]>
{
  private final Profiles profiles;
  private final CrossParameterValidator crossParameterValidator;
  private final PartnerDtoFactory partnerDtoFactory;

  /**
   * Copied from the annotation in initialize; it is null until then.
   */
  private String message;

  public ImmutablePartnerFieldValidator(Profiles profiles, CrossParameterValidator crossParameterValidator, PartnerDtoFactory partnerDtoFactory)
  {
    this.profiles = profiles;
    this.crossParameterValidator = crossParameterValidator;
    this.partnerDtoFactory = partnerDtoFactory;
  }

  @Override
  public void initialize(ImmutablePartnerFieldConstraint constraintAnnotation)
  {
    message = constraintAnnotation.message();
  }

  @Override
  public boolean isValid(Object[] value, ConstraintValidatorContext context)
  {
    return crossParameterValidator.validate(value,context,message, this::validateField, Immutable.class);
  }

  private boolean validateField(Field field, Object... args)
  {
    try
    {
      // The stored partner is reloaded on every call, so each checked field costs one profile
      // lookup. Field.get on the stored PartnerDto throws IllegalArgumentException if the field is
      // not declared on PartnerDto or a superclass. Two nulls compare as equal, so a field left
      // unset on both sides passes.
      return Objects.equals(
        field.get(resolveResource(args[0].toString())),
        field.get(args[1])
      );
    }
    catch(IllegalAccessException e)
    {
      // An inaccessible field aborts validation with an unchecked exception rather than reporting
      // a violation.
      throw new RuntimeException(e);
    }
  }

  private PartnerDto resolveResource(String partnerId)
  {
    try
    {
      return partnerDtoFactory.create(
          profiles.getProfileForLocalId(
              partnerId,
              true
          )
        );
    }
    catch (ProfileException e)
    {
      // An unknown partner id is reported as a missing resource, not as a changed field.
      throw new ResourceNotFoundException(e);
    }
  }
}
