/*
 * Single-value validator that accepts a partner id only when the local profile lookup returns a
 * partner.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class PartnerExistenceValidator implements ConstraintValidator<PartnerExistenceConstraint, String>
{
  private final Profiles profiles;


  public PartnerExistenceValidator(Profiles profiles)
  {
    this.profiles = profiles;
  }

  @Override
  public boolean isValid(String partnerId,ConstraintValidatorContext context)
  {
    try
    {
      return profiles.getProfileForLocalId(partnerId,true) != null;
    }
    catch(ProfileException e)
    {
      // A lookup failure counts as "does not exist" and yields false instead of propagating.
      return false;
    }
  }
}
