/*
 * Keeps only the certificates that carry the configured email address, read both from the subject
 * and from the SAN email entries of each certificate. Matching ignores case, input order is kept,
 * and each rejected certificate is logged at debug level; the current certificate argument plays
 * no part in the decision.
 */
package de.seldadex.xmlpipe.security.certificate;

import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Filters the certificates in regards to the email address given in the respective
 * certificates (both subject and SAN/RFC822 Name).
 */
public class EmailCertificateFilter implements ICertificateFilter {

  private static Logger LOGGER = LogManager.getLogger("Messenger.EmailCertificateFilter");

  private final CertificateReader certificateInfo;
  private final CertificateUtility certificateUtility;
  private final String emailAddress;

  /**
   * @param emailAddress       email address which the certificate must have.
   * @param certificateInfo    utility to extract certificate data
   * @param certificateUtility utility for certificates
   */
  public EmailCertificateFilter(final String emailAddress, final CertificateReader certificateInfo,
      final CertificateUtility certificateUtility) {
    super();
    Objects.requireNonNull(emailAddress, "Email address can't be null.");
    Objects.requireNonNull(certificateInfo, "CertificateInfo can't be null.");
    Objects.requireNonNull(certificateUtility, "CertificateUtility can't be null.");
    this.emailAddress = emailAddress;
    this.certificateInfo = certificateInfo;
    this.certificateUtility = certificateUtility;
  }

  @Override
  public List<X509Certificate> doFilter(final X509Certificate currentCertificate,
      final List<X509Certificate> certificates) {

    // Results go into a new list, so the caller's list is never changed.
    List<X509Certificate> filteredCertificates = new ArrayList<>();

    for (X509Certificate certificate : certificates) {

      List<String> emailAddresses = retrieveEmailAddresses(certificate);
      if (emailAddresses.stream().anyMatch(emailAddress::equalsIgnoreCase)) {
        filteredCertificates.add(certificate);
        continue;
      }
      LOGGER.debug("the email address '{}' does not exist in the certificate{}", emailAddress,
          certificateUtility.toUsingInfoText(certificate, ""));
    }

    return filteredCertificates;
  }

  private List<String> retrieveEmailAddresses(final X509Certificate certificate) {
    List<String> emailAddresses = new ArrayList<>();

    try {
      // A failure to read the subject address is swallowed, so a certificate without one can still
      // pass through its SAN entries alone.
      emailAddresses.add(certificateInfo.retrieveEmail(certificate));
    } catch (CertificateException ignored) {
      // ignored
    }

    emailAddresses.addAll(certificateInfo.retrieveSAN_Emails(certificate));

    return emailAddresses;
  }

}
