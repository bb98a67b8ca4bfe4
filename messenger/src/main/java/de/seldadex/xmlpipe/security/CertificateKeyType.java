/*
 * Classifies a key, or a certificate's public key, into a fixed set of types that each record
 * whether they can sign and whether they can encrypt. The key's interface type is checked first,
 * and the algorithm name decides only when no interface matches.
 */
package de.seldadex.xmlpipe.security;

import java.security.Key;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.interfaces.EdECKey;
import java.security.interfaces.RSAKey;
import java.security.interfaces.XECKey;
import java.util.Set;

public enum CertificateKeyType {
  RSA(true, true),
  EC(true, true),
  EDDSA(true, false),
  XDH(false, true),
  OTHER(false, false);
  private final boolean signing;
  private final boolean encryption;

  CertificateKeyType(final boolean signing, final boolean encryption) {
    this.signing = signing;
    this.encryption = encryption;
  }

  private static final Set<String> EDDSA_ALGORITHMS = Set.of(
    "EDDSA", "ED25519", "ED448");
  private static final Set<String> XDH_ALGORITHMS = Set.of(
    "XDH", "X25519", "X448");

  public static CertificateKeyType of(final X509Certificate certificate) {
    return of(certificate.getPublicKey());
  }

  /**
   * A null key or a null algorithm name gives OTHER, because the name falls back to an empty
   * string that neither set contains.
   */
  public static CertificateKeyType of(final Key key) {
    if (key instanceof RSAKey) {
      return RSA;
    }
    if (key instanceof ECKey) {
      return EC;
    }
    if (key instanceof EdECKey) {
      return EDDSA;
    }
    if (key instanceof XECKey) {
      return XDH;
    }
    // Upper-casing lets a name such as "Ed25519" match "ED25519".
    final String algorithm = key != null && key.getAlgorithm() != null ? key.getAlgorithm().toUpperCase() : "";
    if (EDDSA_ALGORITHMS.contains(algorithm)) {
      return EDDSA;
    }
    if (XDH_ALGORITHMS.contains(algorithm)) {
      return XDH;
    }
    return OTHER;
  }

  public boolean canSign() {
    return signing;
  }

  public boolean canEncrypt() {
    return encryption;
  }

  /**
   * True only for EDDSA and XDH. RSA and EC can do both, and OTHER can do neither.
   */
  public boolean isSinglePurpose() {
    return signing != encryption;
  }
}
