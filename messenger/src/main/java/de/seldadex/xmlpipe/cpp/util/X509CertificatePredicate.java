package de.seldadex.xmlpipe.cpp.util;

import de.seldadex.xmlpipe.config.partnerprofile.X509Certificate;

import org.apache.commons.collections.Predicate;

/**
 * A predicate to select a x509 certificate by its id
 */
public class X509CertificatePredicate implements Predicate
{
  /**
   * the id to find a x509 certificate
   */
  private final String certId;

  public X509CertificatePredicate(String certId)
  {
    this.certId = certId;
  }

  /**
   * Objects that are not X509Certificate are rejected; ids are compared ignoring case.
   */
  @Override
  public boolean evaluate(Object object)
  {
    if (!(object instanceof X509Certificate)) return false;

    X509Certificate cert = (X509Certificate) object;
    // The certificate id is the receiver here, so it must be set on every listed certificate.
    return (cert.getId().equalsIgnoreCase(certId));
  }
}
