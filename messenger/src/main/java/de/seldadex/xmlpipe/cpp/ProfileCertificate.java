package de.seldadex.xmlpipe.cpp;

import java.security.cert.X509Certificate;

/**
 * Holds both the cert id and the certificate object.
 */
public class ProfileCertificate implements Comparable<ProfileCertificate> {
  private final String          _certId;
  private final X509Certificate _cert;

  /**
   * Instantiates a new profile certificate.
   *
   * @param certId      the cert id
   * @param certificate the cert
   */
  public ProfileCertificate(String certId, X509Certificate certificate) {
    // Fields are assigned before the null checks, but a thrown exception ends construction, so no
    // instance ever holds a null id or certificate.
    _certId = certId;
    _cert = certificate;
    if (_certId == null) {
      throw new NullPointerException("certId is null");
    }
    if (_cert == null) {
      throw new NullPointerException("certificate is null");
    }
  }

  /**
   * Gets the cert.
   *
   * @return the cert
   */
  public X509Certificate getCert() {
    return _cert;
  }

  /**
   * Gets the cert id.
   *
   * @return the cert id
   */
  public String getCertId() {
    return _certId;
  }

  @Override
  public int compareTo(ProfileCertificate o) {
    // Orders by notBefore, earliest first, with the X.509 serial number breaking ties. Any
    // instance sorts after null.
    if (o != null) {
      //compare by Cert notBefore. If equal, fallback to compare with serial number.
      int result = _cert.getNotBefore().compareTo(o.getCert().getNotBefore());
      if (result == 0) {
        //Note: this is the serial number of the X509 certificate, not the pipeline serial number
        result = _cert.getSerialNumber().compareTo(o.getCert().getSerialNumber());
      }
      return result;
    }
    else {
      return 1;
    }
  }

  @Override
  public boolean equals(Object obj) {
    // Equality uses only the cert id, so entries with the same id but different certificates are
    // equal.
    if ((obj != null) && (obj instanceof ProfileCertificate)) {
      return getCertId().equals(((ProfileCertificate) obj).getCertId());
    }
    else {
      return super.equals(obj);
    }
  }

  @Override
  public int hashCode() {
    return _certId.hashCode();
  }

}
