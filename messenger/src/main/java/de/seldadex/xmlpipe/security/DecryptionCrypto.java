/*
 * Partner crypto variant built from the local keystore and a list of signing-certificate entries.
 * It reports WSS4J failures with the encryption error code.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.util.List;

import org.apache.wss4j.common.ext.WSSecurityException;

/**
 * Wrapper to decrypt messages encrypted with partner certificates.
 *
 */
public class DecryptionCrypto extends PartnerCrypto {

  /**
   * Package-private, so only classes in this package create it. It passes every argument unchanged
   * to a base constructor that takes signing entries, not a certificate list.
   */
  DecryptionCrypto(final CertificateUtility certificateUtility,
                          final KeystoreBean x509KeyStore,
                          final List<SignCertInfo> signCertInfos,
                          final ReferenceDateTask refreshTask) {
    super(certificateUtility, x509KeyStore, signCertInfos, refreshTask);
  }

  @Override
  WSSecurityException.ErrorCode getErrorCode() {
    return WSSecurityException.ErrorCode.FAILED_ENCRYPTION;
  }
}
