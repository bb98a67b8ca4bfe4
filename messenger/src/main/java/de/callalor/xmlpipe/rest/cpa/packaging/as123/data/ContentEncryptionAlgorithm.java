/*
 * Maps content-encryption option strings to this enum, and back again. A string has the form
 * "CONTENT" or "CONTENT/KEY": ofOptionValue reads only the content part, and
 * KeyEncryptionAlgorithm.ofOptionValue reads the key part of the same string. The AS4 variants
 * wrap the same tables in lower-case, hyphenated spelling. Each string that asOptionValue returns
 * is a case that both parsers accept, so a supported pair survives a round trip.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123.data;

public enum ContentEncryptionAlgorithm {
	AES128_CBC,
	AES128_GCM,
	AES192_CBC,
	AES192_GCM,
	AES256_CBC,
	AES256_GCM,
	DES_EDE3_CBC;
	
	/**
	 * A null input returns null here instead of reaching the String switch, which would throw
	 * NullPointerException. Example: "aes128-gcm/ecdh-sha256" becomes "AES128_GCM/ECDH_SHA256" and
	 * maps to AES128_GCM.
	 */
	public static ContentEncryptionAlgorithm ofOptionValueAS4(String optionValue) {
		return null != optionValue ? ofOptionValue(optionValue.toUpperCase().replaceAll("-", "_")) : null;
	}
	
	/**
	 * Case-sensitive exact match, so unknown or differently spelled strings return null, and null
	 * throws NullPointerException. GCM entries accept OAEP_SHA256/512 and ECDH suffixes but not
	 * OAEP_SHA1, while CBC entries accept OAEP suffixes but no ECDH.
	 */
	public static ContentEncryptionAlgorithm ofOptionValue(String optionValue) {
		switch (optionValue) {
		case "DES_EDE3_CBC":
		case "DES_EDE3_CBC/OAEP_SHA1":
			return ContentEncryptionAlgorithm.DES_EDE3_CBC;
		case "AES128_CBC":
		case "AES128_CBC/OAEP_SHA1":
		case "AES128_CBC/OAEP_SHA256":
		case "AES128_CBC/OAEP_SHA512":
			return ContentEncryptionAlgorithm.AES128_CBC;
		case "AES192_CBC":
		case "AES192_CBC/OAEP_SHA1":
		case "AES192_CBC/OAEP_SHA256":
		case "AES192_CBC/OAEP_SHA512":
			return ContentEncryptionAlgorithm.AES192_CBC;
		case "AES256_CBC":
		case "AES256_CBC/OAEP_SHA1":
		case "AES256_CBC/OAEP_SHA256":
		case "AES256_CBC/OAEP_SHA512":
			return ContentEncryptionAlgorithm.AES256_CBC;
		case "AES128_GCM":
		case "AES128_GCM/OAEP_SHA256":
		case "AES128_GCM/OAEP_SHA512":
		case "AES128_GCM/ECDH_SHA224":
		case "AES128_GCM/ECDH_SHA256":
		case "AES128_GCM/ECDH_SHA512":
			return ContentEncryptionAlgorithm.AES128_GCM;
		case "AES192_GCM":
		case "AES192_GCM/OAEP_SHA256":
		case "AES192_GCM/OAEP_SHA512":
		case "AES192_GCM/ECDH_SHA224":
		case "AES192_GCM/ECDH_SHA256":
		case "AES192_GCM/ECDH_SHA512":
			return ContentEncryptionAlgorithm.AES192_GCM;
		case "AES256_GCM":
		case "AES256_GCM/OAEP_SHA256":
		case "AES256_GCM/OAEP_SHA512":
		case "AES256_GCM/ECDH_SHA224":
		case "AES256_GCM/ECDH_SHA256":
		case "AES256_GCM/ECDH_SHA512":
			return ContentEncryptionAlgorithm.AES256_GCM;
		default:
			return null;
		}
	}
	
	/**
	 * Inverse of ofOptionValueAS4. Example: AES256_GCM with ECDH_SHA256 gives
	 * "AES256_GCM/ECDH_SHA256", which becomes "aes256-gcm/ecdh-sha256". Upper-casing and swapping
	 * '-' for '_' restores the string, so the round trip holds. A null from asOptionValue is
	 * passed through.
	 */
	public static String asOptionValueAS4(ContentEncryptionAlgorithm contentEncryptionAlgorithm, KeyEncryptionAlgorithm keyEncryptionAlgorithm) {
		String value = asOptionValue(contentEncryptionAlgorithm, keyEncryptionAlgorithm);
		return null != value ? value.toLowerCase().replaceAll("_", "-") : null;
	}

	/**
	 * Builds the combined string. Plain RSA key transport drops the suffix. Unsupported pairs
	 * return null, for example AES128_GCM with RSAES_OAEP_SHA1 or DES_EDE3_CBC with ECDH_SHA256. A
	 * null argument throws NullPointerException from the enum switch.
	 */
	public static String asOptionValue(ContentEncryptionAlgorithm contentEncryptionAlgorithm, KeyEncryptionAlgorithm keyEncryptionAlgorithm) {
		switch (contentEncryptionAlgorithm) {
		case DES_EDE3_CBC:
			switch (keyEncryptionAlgorithm) {
			case RSA: return "DES_EDE3_CBC";
			case RSAES_OAEP_SHA1: return "DES_EDE3_CBC/OAEP_SHA1";
			default: return null;
			}
		case AES128_CBC:
			switch (keyEncryptionAlgorithm) {
			case RSA: return "AES128_CBC";
			case RSAES_OAEP_SHA1: return "AES128_CBC/OAEP_SHA1";
			case RSAES_OAEP_SHA256: return "AES128_CBC/OAEP_SHA256";
			case RSAES_OAEP_SHA512: return "AES128_CBC/OAEP_SHA512";
			default: return null;
			}
		case AES192_CBC:
			switch (keyEncryptionAlgorithm) {
			case RSA:                return "AES192_CBC";
			case RSAES_OAEP_SHA1:    return "AES192_CBC/OAEP_SHA1";
			case RSAES_OAEP_SHA256:  return "AES192_CBC/OAEP_SHA256";
			case RSAES_OAEP_SHA512:  return "AES192_CBC/OAEP_SHA512";
			default: return null;
			}
		case AES256_CBC:
			switch (keyEncryptionAlgorithm) {
			case RSA:                return "AES256_CBC";
			case RSAES_OAEP_SHA1:    return "AES256_CBC/OAEP_SHA1";
			case RSAES_OAEP_SHA256:  return "AES256_CBC/OAEP_SHA256";
			case RSAES_OAEP_SHA512:  return "AES256_CBC/OAEP_SHA512";
			default: return null;
			}
		case AES128_GCM:
			switch (keyEncryptionAlgorithm) {
			case RSA:                return "AES128_GCM";
			case RSAES_OAEP_SHA256:  return "AES128_GCM/OAEP_SHA256";
			case RSAES_OAEP_SHA512:  return "AES128_GCM/OAEP_SHA512";
			case ECDH_SHA224:        return "AES128_GCM/ECDH_SHA224";
			case ECDH_SHA256:        return "AES128_GCM/ECDH_SHA256";
			case ECDH_SHA512:        return "AES128_GCM/ECDH_SHA512";
			default: return null;
			}
		case AES192_GCM:
			switch (keyEncryptionAlgorithm) {
			case RSA:                return "AES192_GCM";
			case RSAES_OAEP_SHA256:  return "AES192_GCM/OAEP_SHA256";
			case RSAES_OAEP_SHA512:  return "AES192_GCM/OAEP_SHA512";
			case ECDH_SHA224:        return "AES192_GCM/ECDH_SHA224";
			case ECDH_SHA256:        return "AES192_GCM/ECDH_SHA256";
			case ECDH_SHA512:        return "AES192_GCM/ECDH_SHA512";
			default: return null;
			}
		case AES256_GCM:
			switch (keyEncryptionAlgorithm) {
			case RSA:                return "AES256_GCM";
			case RSAES_OAEP_SHA256:  return "AES256_GCM/OAEP_SHA256";
			case RSAES_OAEP_SHA512:  return "AES256_GCM/OAEP_SHA512";
			case ECDH_SHA224:        return "AES256_GCM/ECDH_SHA224";
			case ECDH_SHA256:        return "AES256_GCM/ECDH_SHA256";
			case ECDH_SHA512:        return "AES256_GCM/ECDH_SHA512";
			default: return null;
			}
		default:
			return null;
		}
	}
}
