/*
 * Crypto variant for signatures, reporting a missing private key with the FAILED_SIGNATURE error
 * code and inheriting all lookup and trust behaviour unchanged from XpCrypto.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import org.apache.wss4j.common.ext.WSSecurityException;

public class XpCryptoSigned extends XpCrypto
{

  public XpCryptoSigned(final CertificateProvider certificateProvider, final CertificateUtility certificateUtility,
      final ReferenceDateTask p_referenceDateTask)
  {
    super(certificateProvider, certificateUtility, p_referenceDateTask);
  }

  @Override
  WSSecurityException.ErrorCode getErrorCode()
  {
    return WSSecurityException.ErrorCode.FAILED_SIGNATURE;
  }

}
