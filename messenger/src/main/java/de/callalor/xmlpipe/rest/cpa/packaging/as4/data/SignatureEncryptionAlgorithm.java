/*
 * Extracts the signature algorithm family from a signature option string and, together with
 * HashAlgorithm, builds the string back. Both enums must accept the same set of strings for a
 * round trip to work.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4.data;

public enum SignatureEncryptionAlgorithm {
  RSA,
  ECDSA,
  EDDSA_ED25519;

  /**
   * A null argument throws NullPointerException from the String switch, and unknown values give
   * null.
   */
  public static SignatureEncryptionAlgorithm ofOptionValue(final String optionValue) {
    return switch (optionValue) {
      case "rsa-sha1", "rsa-sha256", "rsa-sha512" -> RSA;
      case "ecdsa-sha1", "ecdsa-sha256", "ecdsa-sha512" -> ECDSA;
      case "eddsa-ed25519" -> EDDSA_ED25519;
      default -> null;
    };
  }

  public static String asOptionValue(
      final HashAlgorithm hashAlgorithm,
      final SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
    // EdDSA is handled before the null check because it pairs only with SHA-256. (SHA256,
    // EDDSA_ED25519) gives "eddsa-ed25519", and any other or null hash gives null.
    if (EDDSA_ED25519.equals(signatureEncryptionAlgorithm)) {
      return HashAlgorithm.SHA256.equals(hashAlgorithm) ? "eddsa-ed25519" : null;
    }
    if (hashAlgorithm == null || signatureEncryptionAlgorithm == null) {
      return null;
    }
    return switch (signatureEncryptionAlgorithm) {
      case RSA ->
          switch (hashAlgorithm) {
            case SHA1 -> "rsa-sha1";
            case SHA256 -> "rsa-sha256";
            case SHA512 -> "rsa-sha512";
          };
      case ECDSA ->
          switch (hashAlgorithm) {
            case SHA1 -> "ecdsa-sha1";
            case SHA256 -> "ecdsa-sha256";
            case SHA512 -> "ecdsa-sha512";
          };
      default -> null;
    };
  }
}
