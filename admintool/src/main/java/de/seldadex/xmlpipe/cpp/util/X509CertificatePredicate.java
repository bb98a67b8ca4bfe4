package de.seldadex.xmlpipe.cpp.util;

import de.seldadex.xmlpipe.config.partnerprofile.X509Certificate;

import org.apache.commons.collections.Predicate;

/**
 * Helper to implement {@link Predicate} which can be tested with {@link X509Certificate}s.
 * Matches certificates whose id equals the given id, ignoring case.
 *
 */
public class X509CertificatePredicate implements Predicate {

  private final String certId;

  public X509CertificatePredicate(String certId) {
    super();
    this.certId = certId;
  }

  public boolean evaluate(Object object) {
    if (!(object instanceof X509Certificate)) {
      return false;
    }
    X509Certificate cert = (X509Certificate) object;
    // Compared from the certificate's side, so a null certId simply never matches.
    return cert.getId().equalsIgnoreCase(certId);
  }
}
