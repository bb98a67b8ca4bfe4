/*
 * Partner crypto variant built around an explicit list of X.509 certificates plus the keystore. It
 * reports WSS4J failures with the encryption error code.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import java.security.cert.X509Certificate;
import java.util.List;

import org.apache.wss4j.common.ext.WSSecurityException;

/**
 * Wrapper for encryption with the given partner certificates.
 *
 */
public class EncryptionCrypto extends PartnerCrypto {

  /**
   * Package-private. The certificate list comes first and goes, with the other arguments, to a
   * different base constructor than the one DecryptionCrypto calls.
   */
  EncryptionCrypto(final List<X509Certificate> certificates,
                          final CertificateUtility certificateUtility,
                          final KeystoreBean x509KeyStore,
                          final ReferenceDateTask refreshTask) {
    super(certificates, certificateUtility, x509KeyStore, refreshTask);
  }

  @Override
  WSSecurityException.ErrorCode getErrorCode() {
    return WSSecurityException.ErrorCode.FAILED_ENCRYPTION;
  }
}
