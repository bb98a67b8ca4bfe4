/*
 * Reads the key-transport part of a combined "CONTENT" or "CONTENT/KEY" string. These are the same
 * strings that ContentEncryptionAlgorithm parses and produces.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123.data;

public enum KeyEncryptionAlgorithm {
	RSA,
	RSAES_OAEP_SHA1,
	RSAES_OAEP_SHA256,
	RSAES_OAEP_SHA512,
	ECDH_SHA224,
	ECDH_SHA256,
	ECDH_SHA512;
	
	/**
	 * A string with no suffix means RSA, for example "AES256_GCM". A suffix selects the specific
	 * variant, for example "AES128_CBC/OAEP_SHA512" gives RSAES_OAEP_SHA512. ECDH values only come
	 * from GCM strings. Any unlisted string returns null, and null throws NullPointerException.
	 */
	public static KeyEncryptionAlgorithm ofOptionValue(String optionValue) {
		switch (optionValue) {
		case   "DES_EDE3_CBC":
		case   "AES128_CBC":
		case   "AES192_CBC":
		case   "AES256_CBC":
		case   "AES128_GCM":
		case   "AES192_GCM":
		case   "AES256_GCM":
			return RSA;
		case   "DES_EDE3_CBC/OAEP_SHA1":
		case   "AES128_CBC/OAEP_SHA1":
		case   "AES192_CBC/OAEP_SHA1":
		case   "AES256_CBC/OAEP_SHA1":
			return RSAES_OAEP_SHA1;
		case   "AES128_CBC/OAEP_SHA256":
		case   "AES192_CBC/OAEP_SHA256":
		case   "AES256_CBC/OAEP_SHA256":
		case   "AES128_GCM/OAEP_SHA256":
		case   "AES192_GCM/OAEP_SHA256":
		case   "AES256_GCM/OAEP_SHA256":
			return RSAES_OAEP_SHA256;
		case   "AES128_CBC/OAEP_SHA512":
		case   "AES192_CBC/OAEP_SHA512":
		case   "AES256_CBC/OAEP_SHA512":
		case   "AES128_GCM/OAEP_SHA512":
		case   "AES192_GCM/OAEP_SHA512":
		case   "AES256_GCM/OAEP_SHA512":
			return RSAES_OAEP_SHA512;
		case   "AES128_GCM/ECDH_SHA224":
		case   "AES192_GCM/ECDH_SHA224":
		case   "AES256_GCM/ECDH_SHA224":
			return ECDH_SHA224;
		case   "AES128_GCM/ECDH_SHA256":
		case   "AES192_GCM/ECDH_SHA256":
		case   "AES256_GCM/ECDH_SHA256":
			return ECDH_SHA256;
		case   "AES128_GCM/ECDH_SHA512":
		case   "AES192_GCM/ECDH_SHA512":
		case   "AES256_GCM/ECDH_SHA512":
			return ECDH_SHA512;
		default:
			return null;
		}
	}
}
