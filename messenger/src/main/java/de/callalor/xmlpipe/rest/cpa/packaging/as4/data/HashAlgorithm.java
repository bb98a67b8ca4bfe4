/*
 * Translates between signature option strings and the hash algorithm they name. ofOptionValue
 * keeps only the hash part, and asOptionValue rebuilds the string from a hash and a signature
 * algorithm, so the two reverse each other for every listed string.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4.data;

public enum HashAlgorithm {
  SHA1,
  SHA256,
  SHA512;

  /**
   * Unknown strings give null, and a null string throws NullPointerException from the switch.
   */
  public static HashAlgorithm ofOptionValue(final String optionValue) {
    return switch (optionValue) {
      case "rsa-sha1", "ecdsa-sha1" -> SHA1;
      case "rsa-sha256", "ecdsa-sha256", "eddsa-ed25519" -> SHA256;
      case "rsa-sha512", "ecdsa-sha512" -> SHA512;
      default -> null;
    };
  }

  public static String asOptionValue(
      final HashAlgorithm hashAlgorithm,
      final SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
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
      case EDDSA_ED25519 -> SHA256.equals(hashAlgorithm) ? "eddsa-ed25519" : null;
    };
  }
}
