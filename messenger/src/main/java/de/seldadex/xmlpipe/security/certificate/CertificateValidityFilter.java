package de.seldadex.xmlpipe.security.certificate;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Filters a collection of certificates in regard to the certificate validity.
 */

public class CertificateValidityFilter implements ICertificateFilter {

  private final ReferenceDateTask referenceDateTask;

  /**
   * @param referenceDateTask Date used to check the validity of the certificate and to calculate the minimum remaining
   *                             validity of the respective certificate.
   */
  public CertificateValidityFilter(final ReferenceDateTask referenceDateTask) {
    this.referenceDateTask = referenceDateTask;
  }

  @Override
  public List<X509Certificate> doFilter(final X509Certificate currentCertificate,
                                        final List<X509Certificate> certificates) {
    final Date now = referenceDateTask.getReferenceDate();
    // Keeps certificates valid at the reference date that expire more than 30 days after it. For a
    // reference date of 1 March, notAfter must be after 31 March.
    final Date minValidDate = new Date(now.getTime() + TimeUnit.DAYS.toMillis(30));

    Predicate<X509Certificate> certificateValidity = cert -> {
      try {
        // checkValidity throws for a certificate not yet valid or already expired. Any exception
        // drops the certificate.
        cert.checkValidity(now);
        return cert.getNotAfter().after(minValidDate);
      } catch (Exception ignored) {
        return false;
      }
    };
    return certificates.stream().filter(certificateValidity).toList();
  }
}
