/*
 * Cross-parameter validator that checks a supplied password against the private key password
 * stored for one of a partner's certificates. The parameters are positional: 0 is the local
 * partner id, 1 is the certificate id and 2 is the password. The certificate is resolved to an
 * alias, and the stored password for that alias is compared with the supplied one.
 */
package de.callalor.xmlpipe.rest.cpp.certificate.validation;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.constraintvalidation.SupportedValidationTarget;
import jakarta.validation.constraintvalidation.ValidationTarget;

import java.security.cert.X509Certificate;
import java.util.Objects;

/**
 * This validator validates the given password against the private key password of the certificate pair given by the certificate id
 *
 * @see KeyPairPasswordConstraint
 */
@SupportedValidationTarget(ValidationTarget.PARAMETERS)
public class KeyPairPasswordValidator implements ConstraintValidator<KeyPairPasswordConstraint, Object[]>
{

  private final Profiles profiles;
  public KeyPairPasswordValidator(Profiles profiles)
  {
    this.profiles = profiles;
  }

  @Override
  public boolean isValid(Object[] value, ConstraintValidatorContext context)
  {
    try
    {
      CppPartner partner=profiles.getProfileForLocalId(value[0].toString(),true);
      X509Certificate certificate=partner.getX509Certificate(value[1].toString());
      String certAlias=partner.buildAliasForPartnerCertificate(certificate);
      String privateKeyPassword=partner.getPrivateKeyPassword(certAlias);
      // Objects.equals tolerates nulls, so a null supplied password matches only when the stored
      // password is also null.
      return Objects.equals(value[2], privateKeyPassword);

    }
    catch (ProfileException e)
    {
      // A ProfileException from any of the lookups is reported as a missing resource instead of as
      // a false result.
      throw new ResourceNotFoundException(e);
    }
  }
}
