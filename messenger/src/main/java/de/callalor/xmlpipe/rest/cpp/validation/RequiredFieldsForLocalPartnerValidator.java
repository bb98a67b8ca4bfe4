/*
 * Cross-parameter validator that requires fields marked RequiredFieldForLocalPartner to be filled
 * when the partner is local. isValid hands the parameters, the message and validateField to
 * CrossParameterValidator. validateField reads argument 0 as the partner id and argument 1 as the
 * object holding the field. Remote partners skip the check, while local ones need a non-null value
 * and, for strings, non-blank text. initialize must run first to set the message.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.validation.CrossParameterValidator;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

import java.lang.reflect.Field;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class RequiredFieldsForLocalPartnerValidator implements ConstraintValidator<RequiredFieldsForLocalPartnerConstraint,Object[]>
{
  private final Logger log=LogManager.getLogger("Messenger." + this.getClass().getSimpleName());

  private final CrossParameterValidator crossParameterValidator;
  private final Profiles profiles;

  /**
   * Copied from the annotation in initialize and passed to the cross-parameter validator.
   */
  private String validationMessage;

  public RequiredFieldsForLocalPartnerValidator(CrossParameterValidator crossParameterValidator, Profiles profiles)
  {
    this.crossParameterValidator = crossParameterValidator;
    this.profiles=profiles;
  }
  /**
   * A failed lookup becomes ResourceNotFoundException, so an unknown id aborts validation instead
   * of failing it.
   */
  private CppPartner resolveResource(String partnerId)
  {
    try
    {
      return profiles.getProfileForLocalId(partnerId,true);
    }
    catch (ProfileException e)
    {
      throw new ResourceNotFoundException(e);
    }
  }

  @Override
  public void initialize(RequiredFieldsForLocalPartnerConstraint constraintAnnotation)
  {
    validationMessage = constraintAnnotation.message();
  }

  @Override
  public boolean isValid(Object[] value, ConstraintValidatorContext context)
  {
    return crossParameterValidator.validate(value,context,validationMessage, this::validateField, RequiredFieldForLocalPartner.class);
  }

  private boolean validateField(Field field, Object... args)
  {
    // The partner is resolved before its type is known, so an unknown id throws even when no field
    // would need checking, and the lookup repeats for every field.
    CppPartner cppPartner = resolveResource(args[0].toString());
    Object dto = args[1];
    // For a remote partner any value, including null, is accepted.
    if (cppPartner.isLocal())
    {
      try {
        Object fieldValue = field.get(dto);
        if (fieldValue == null)
          return false;
        // A whitespace-only string such as "  " trims to empty and fails; non-null values of other
        // types always pass.
        if (fieldValue instanceof String && ((String) fieldValue).trim().isEmpty())
          return false;
      }
      catch (IllegalAccessException e)
      {
        // An inaccessible field is logged with its name and class and then rethrown unchecked.
        log.error("Field does not exist on class [field={}, class={}]", field.getName(),dto.getClass().getName());
        throw new RuntimeException(e);
      }
    }
    return true;
  }
}
