/*
 * Cross-parameter validator that passes unless the partner profile DAO reports the partner whose
 * id is in parameter 0 as remote.
 */
package de.callalor.xmlpipe.rest.cpp.validation;

import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class RequiredLocalPartnerValidator implements ConstraintValidator<RequiredLocalPartnerConstraint, Object[]>
{
  private final PartnerProfileDAO partnerProfileDAO;

  public RequiredLocalPartnerValidator(PartnerProfileDAO partnerProfileDAO)
  {
    this.partnerProfileDAO=partnerProfileDAO;
  }


  @Override
  public boolean isValid(Object[] value, ConstraintValidatorContext context)
  {
    // The first parameter is converted with toString, so a null partner id throws
    // NullPointerException instead of failing validation.
    return !partnerProfileDAO.isPartnerRemote(value[0].toString());
  }

}
