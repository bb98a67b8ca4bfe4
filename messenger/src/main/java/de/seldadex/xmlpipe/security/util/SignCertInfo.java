/*
 * Holds the password, private key and certificate chain used for signing, all fixed at
 * construction, and reports whether none of them was supplied.
 */
package de.seldadex.xmlpipe.security.util;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class SignCertInfo
{
  private final String _password;
  private final PrivateKey _privateKey;
  private final X509Certificate[] _certificateChain;

  public SignCertInfo(final String password, final PrivateKey privateKey, final X509Certificate[] certificateChain)
  {
    _password = password;
    _privateKey = privateKey;
    _certificateChain = certificateChain;
  }

  public X509Certificate[] getCertificateChain()
  {
    return _certificateChain;
  }

  public String getPassword()
  {
    return _password;
  }

  public PrivateKey getPrivateKey()
  {
    return _privateKey;
  }

  public boolean isEmpty()
  {
    // Empty only when password and key are both null and the chain is null or has zero entries;
    // any one supplied value makes it non-empty.
    return getPassword() == null && getPrivateKey() == null && (getCertificateChain() == null || getCertificateChain().length < 1);
  }
}
