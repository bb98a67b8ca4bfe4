/*
 * Checks that the partner id carried by the annotated element refers to a partner of the kind
 * configured on the annotation.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

/**
 *
 * This validator validates that the partner identified by the annotated partner id is of given partnerType
 *
 * @see PartnerType
 *
 */
@SupportedValidationTarget(ValidationTarget.ANNOTATED_ELEMENT)
public class PartnerTypeValidator implements ConstraintValidator<PartnerTypeConstraint,String>
{
  private final Profiles profiles;

  /**
   * Set from the annotation in initialize, which must run before isValid; a switch on a null value
   * throws NullPointerException.
   */
  private PartnerType partnerType;

  public PartnerTypeValidator(Profiles profiles)
  {
    this.profiles = profiles;
  }

  @Override
  public boolean isValid(String partnerId,ConstraintValidatorContext context)
  {
    try
    {
      CppPartner partner=profiles.getProfileForLocalId(partnerId,true);

      switch(partnerType)
      {
        case REMOTE:
          return partner.isRemote();
        case LOCAL:
          return partner.isLocal();
        case LOCAL_OR_REMOTE:
        // Any kind not named above falls through to true, the same as LOCAL_OR_REMOTE.
        default:
          return true;
      }
    }
    catch (ProfileException e)
    {
      // A failed lookup passes, so this constraint never reports an unknown id.
      return true;
    }
  }

  @Override
  public void initialize(PartnerTypeConstraint constraintAnnotation)
  {
    this.partnerType=constraintAnnotation.value();
  }
}
