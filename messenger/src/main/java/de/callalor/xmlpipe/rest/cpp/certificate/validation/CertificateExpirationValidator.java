/*
 * Cross-parameter validator that checks whether a certificate referenced by a field of a request
 * object is currently within its validity period. isValid passes the parameter array to
 * CrossParameterValidator together with validateField as the per-field check and the
 * NotExpiredCertificate marker. validateField reads argument 0 as the local partner id and
 * argument 1 as the object holding the field. It looks up the partner, uses the field value as a
 * certificate id and calls checkValidity on that partner's certificate. initialize must run before
 * isValid so that the constraint message is set.
 */
package de.callalor.xmlpipe.rest.cpp.certificate.validation;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.validation.CrossParameterValidator;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

import java.lang.reflect.Field;
import java.security.cert.CertificateException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class CertificateExpirationValidator implements ConstraintValidator<CertificateExpirationConstraint, Object[]>
{
  private final Logger log=LogManager.getLogger("Messenger." + this.getClass().getSimpleName());

  private final CrossParameterValidator crossParameterValidator;
  private final Profiles profiles;

  /**
   * Copied from the annotation in initialize and handed to the cross-parameter validator; it stays
   * null until initialize has run.
   */
  private String validationMessage;

  public CertificateExpirationValidator(CrossParameterValidator crossParameterValidator, Profiles profiles)
  {
    this.crossParameterValidator = crossParameterValidator;
    this.profiles=profiles;
  }
  /**
   * A failed profile lookup becomes ResourceNotFoundException, so an unknown partner id is
   * reported as a missing resource rather than as a constraint violation.
   */
  private CppPartner resolveResource(String id)
  {
    try
    {
      return profiles.getProfileForLocalId(id,true);
    }
    catch (ProfileException e)
    {
      throw new ResourceNotFoundException(e);
    }
  }

  @Override
  public void initialize(CertificateExpirationConstraint constraintAnnotation)
  {
    validationMessage = constraintAnnotation.message();
  }

  @Override
  public boolean isValid(Object[] value, ConstraintValidatorContext context)
  {
    return crossParameterValidator.validate(value, context, validationMessage, this::validateField, NotExpiredCertificate.class);
  }

  protected boolean validateField(Field field, Object... args)
  {
    // The arguments are positional: index 0 is the partner id and index 1 is the object whose
    // field is read.
    Object dto = args[1];

    try
    {
      CppPartner partner=resolveResource(args[0].toString());
      // A null field value skips the check and counts as valid, so this marker does not make the
      // field required.
      if (field.get(dto)!=null)
        partner.getX509Certificate(field.get(dto).toString()).checkValidity();
      return true;
    }
    catch (IllegalAccessException e)
    {
      // An inaccessible field is logged and rethrown unchecked, which aborts validation instead of
      // producing a violation.
      log.error(e.getMessage());
      throw new RuntimeException(e);
    }
    catch (CertificateIdNotFoundException e)
    {
      // An unknown certificate id is treated as a missing resource, not as an invalid value.
      throw new ResourceNotFoundException(e);
    }
    catch(CertificateException e)
    {
      // checkValidity throws CertificateExpiredException or CertificateNotYetValidException, which
      // are both CertificateException subclasses, so a certificate that is expired or not yet
      // valid yields false.
      return false;
    }
  }


}
