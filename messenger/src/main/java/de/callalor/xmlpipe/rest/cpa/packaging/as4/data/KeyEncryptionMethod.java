/*
 * Lists the supported key encryption methods, each with the exact option string it is known by,
 * and resolves such a string back to its constant through a lookup map filled once at class
 * initialization. The same initializer checks that the number of constants matches the number of
 * algorithm keys in XpWSSecurity.keyEncAlgoToKeyEncAlgoObject. Adding a method there without
 * adding a constant here therefore stops this class from loading.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4.data;

import de.seldadex.xmlpipe.security.XpWSSecurity;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.Assert;

public enum KeyEncryptionMethod {
  RSA_OAEP("rsa-oaep"),
  RSA_OAEP_SHA1("rsa-oaep_sha1"),
  RSA_OAEP_SHA256("rsa-oaep_sha256"),
  RSA_OAEP_SHA384("rsa-oaep_sha384"),
  RSA_OAEP_SHA512("rsa-oaep_sha512"),
  RSA_OAEP_11_MGF_SHA1("rsa-oaep-11_mgf-sha1"),
  RSA_OAEP_11_MGF_SHA224("rsa-oaep-11_mgf-sha224"),
  RSA_OAEP_11_MGF_SHA256("rsa-oaep-11_mgf-sha256"),
  RSA_OAEP_11_MGF_SHA384("rsa-oaep-11_mgf-sha384"),
  RSA_OAEP_11_MGF_SHA512("rsa-oaep-11_mgf-sha512"),
  RSA_OAEP_11_SHA1_MGF_SHA1("rsa-oaep-11_sha1_mgf-sha1"),
  RSA_OAEP_11_SHA1_MGF_SHA224("rsa-oaep-11_sha1_mgf-sha224"),
  RSA_OAEP_11_SHA1_MGF_SHA256("rsa-oaep-11_sha1_mgf-sha256"),
  RSA_OAEP_11_SHA1_MGF_SHA384("rsa-oaep-11_sha1_mgf-sha384"),
  RSA_OAEP_11_SHA1_MGF_SHA512("rsa-oaep-11_sha1_mgf-sha512"),
  RSA_OAEP_11_SHA256_MGF_SHA1("rsa-oaep-11_sha256_mgf-sha1"),
  RSA_OAEP_11_SHA256_MGF_SHA224("rsa-oaep-11_sha256_mgf-sha224"),
  RSA_OAEP_11_SHA256_MGF_SHA256("rsa-oaep-11_sha256_mgf-sha256"),
  RSA_OAEP_11_SHA256_MGF_SHA384("rsa-oaep-11_sha256_mgf-sha384"),
  RSA_OAEP_11_SHA256_MGF_SHA512("rsa-oaep-11_sha256_mgf-sha512"),
  RSA_OAEP_11_SHA384_MGF_SHA1("rsa-oaep-11_sha384_mgf-sha1"),
  RSA_OAEP_11_SHA384_MGF_SHA224("rsa-oaep-11_sha384_mgf-sha224"),
  RSA_OAEP_11_SHA384_MGF_SHA256("rsa-oaep-11_sha384_mgf-sha256"),
  RSA_OAEP_11_SHA384_MGF_SHA384("rsa-oaep-11_sha384_mgf-sha384"),
  RSA_OAEP_11_SHA384_MGF_SHA512("rsa-oaep-11_sha384_mgf-sha512"),
  RSA_OAEP_11_SHA512_MGF_SHA1("rsa-oaep-11_sha512_mgf-sha1"),
  RSA_OAEP_11_SHA512_MGF_SHA224("rsa-oaep-11_sha512_mgf-sha224"),
  RSA_OAEP_11_SHA512_MGF_SHA256("rsa-oaep-11_sha512_mgf-sha256"),
  RSA_OAEP_11_SHA512_MGF_SHA384("rsa-oaep-11_sha512_mgf-sha384"),
  RSA_OAEP_11_SHA512_MGF_SHA512("rsa-oaep-11_sha512_mgf-sha512"),
  ECDH_ES_CONCATKDF_EMPTY_SHA256("ECDH-ES-ConcatKDF-empty-sha256"),
  ECDH_ES_CONCATKDF_EMPTY_SHA512("ECDH-ES-ConcatKDF-empty-sha512"),
  ECDH_ES_CONCATKDF_GENERATED_SHA256("ECDH-ES-ConcatKDF-generated-sha256"),
  ECDH_ES_CONCATKDF_GENERATED_SHA512("ECDH-ES-ConcatKDF-generated-sha512"),
  ECDH_ES_HKDF_HMAC_SHA256("ECDH-ES_HKDF-hmac-sha256"),
  X25519_HKDF_HMAC_SHA256("X25519_HKDF-hmac-sha256");

  /**
   * Keyed by the option string, not the constant name. It is filled in the static block, which
   * runs after the enum constants exist.
   */
  private static final Map<String, KeyEncryptionMethod> nameLookup = new HashMap<>();
  /**
   * Declared above the static block because static initializers run in text order, so the logger
   * exists by the time the check below logs.
   */
  private static final Logger LOG =
      LogManager.getLogger("Messenger." + KeyEncryptionMethod.class.getName());

  static {
    for (KeyEncryptionMethod keyEncryptionMethod : values()) {
      nameLookup.put(keyEncryptionMethod.getName(), keyEncryptionMethod);
    }
    if (XpWSSecurity.keyEncAlgoToKeyEncAlgoObject.keySet().size() != nameLookup.size()) {
      LOG.error(
          "Not all supported Key Encryption Methods are defined as enums.\n"
              + "keyEncAlgoToKeyEncAlgoObject: {}\nnameLookup: {}",
          String.join(",", XpWSSecurity.keyEncAlgoToKeyEncAlgoObject.keySet()),
          String.join(",", nameLookup.keySet()));
    }
    // Only the counts are compared. On a mismatch Assert.isTrue throws IllegalArgumentException,
    // which fails class initialization and so breaks every later use of this enum.
    Assert.isTrue(
        XpWSSecurity.keyEncAlgoToKeyEncAlgoObject.keySet().size() == nameLookup.size(),
        "Not all supported Key Encryption Methods are defined as enums.");
  }

  private final String name;

  KeyEncryptionMethod(final String name) {
    this.name = name;
  }

  /**
   * Matching is exact and case-sensitive: "ECDH-ES-ConcatKDF-empty-sha256" resolves, but the same
   * string in lower case gives null, as do unknown or null names.
   */
  public static KeyEncryptionMethod of(String name) {
    return nameLookup.get(name);
  }

  public String getName() {
    return name;
  }
}
