/*
 * Checks that a license text carries the expected begin and end markers. If it does, the text is
 * decoded into an X509 certificate, which MessengerActivation then imports.
 */
package de.callalor.xmlpipe.rest.activation;

import de.seldadex.activation.ActivationException;
import de.seldadex.activation.security.CertificateCreator;
import de.seldadex.activation.util.CommonFormat;
import de.seldadex.xmlpipe.activation.MessengerActivation;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class MessengerLicenseService {

  private final MessengerActivation messengerActivationManager;

  public MessengerLicenseService(final MessengerActivation messengerActivationManager)
  {
    this.messengerActivationManager = messengerActivationManager;
  }

  public void installLicense(final String licenseCertificateString) throws ActivationException
  {
    // Text that fails the marker check is ignored without any error, so this method alone does not
    // tell a rejected license from an installed one.
    if (isValidLicense(licenseCertificateString)) {
      try {
        X509Certificate licence = CertificateCreator.getCertificate(
          CommonFormat.decodeBase64("-----BEGIN LICENSE-----\n", licenseCertificateString, "\n-----END LICENSE-----\n"));
        messengerActivationManager.importLicense(licence);
      } catch (final GeneralSecurityException e) {
        // Certificate parsing failures are rethrown as ActivationException with code 1021, keeping
        // the original cause.
        throw new ActivationException(1021L, "Unable to read license", e);
      }
    }
  }

  public boolean isValidLicense(final String license)
  {
    if (StringUtils.isNotBlank(license)) {
      // Both the input and the markers are trimmed, so surrounding whitespace or a missing final
      // newline still passes. Null or blank input returns false.
      return license.trim().startsWith("-----BEGIN LICENSE-----\n".trim()) &&
             license.trim().endsWith("\n-----END LICENSE-----\n".trim());
    }
    return false;
  }
}
