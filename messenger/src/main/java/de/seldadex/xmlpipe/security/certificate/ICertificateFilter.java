package de.seldadex.xmlpipe.security.certificate;

import java.security.cert.X509Certificate;
import java.util.List;

/**
 * Filter interface for certificates
 */

public interface ICertificateFilter {

  /**
   * @param currentCertificate the currently used certificate
   * @param certificates       list of certificates which will be filtered
   * @return the filtered certificates
   */
  List<X509Certificate> doFilter(final X509Certificate currentCertificate, final List<X509Certificate> certificates);

}
