/*
 * Maps "signed" option labels to the hash part of a signature setting, and rebuilds a label from a
 * hash plus a signing scheme. The signing-scheme part of the same label is read by
 * SignatureEncryptionAlgorithm.ofOptionValue. Together the two enums split and recombine one
 * label.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123.data;

public enum HashAlgorithm {
	SHA1,
	SHA256,
	SHA384,
	SHA512;
	
	/**
	 * The signing scheme in the label is ignored, so "SHA-256/PSS signed" and "SHA-256/ECDSA
	 * signed" both give SHA256. Labels with no listed case, such as "MD5 signed" or "SHA-224
	 * signed", return null, and null throws NullPointerException.
	 */
	public static HashAlgorithm ofOptionValue(String optionValue) {
		switch (optionValue) {
		case "SHA-1 signed": 
		case "SHA-1/PSS signed":
			return SHA1;
		case "SHA-256/ECDSA signed": 
		case "SHA-256 signed": 
		case "SHA-256/PSS signed":
			return SHA256;
		case "SHA-384/ECDSA signed": 
		case "SHA-384 signed":
		case "SHA-384/PSS signed":
			return SHA384;
		case "SHA-512 signed":
		case "SHA-512/ECDSA signed":
		case "SHA-512/PSS signed":
			return SHA512;
		default:
			return null;
		}

	}

	/**
	 * Returns the same strings as SignatureEncryptionAlgorithm.asOptionValue. ECDSA has no SHA1
	 * entry, so that pair returns null.
	 */
	public static String asOptionValue(HashAlgorithm hashAlgorithm, SignatureEncryptionAlgorithm signatureEncryptionAlgorithm) {
		switch (signatureEncryptionAlgorithm) {
		case ECDSA:
			switch (hashAlgorithm) {
			case SHA256: return "SHA-256/ECDSA signed";
			case SHA384: return "SHA-384/ECDSA signed";
			case SHA512: return "SHA-512/ECDSA signed";
			default:     return null;
			}
		case RSA: 
			switch (hashAlgorithm) {
			case SHA1:   return "SHA-1 signed";
			case SHA256: return "SHA-256 signed";
			case SHA384: return "SHA-384 signed";
			case SHA512: return "SHA-512 signed";
			default:     return null;
			}
		case RSASSA_PSS:
			switch (hashAlgorithm) {
			case SHA1:   return "SHA-1/PSS signed";
			case SHA256: return "SHA-256/PSS signed";
			case SHA384: return "SHA-384/PSS signed";
			case SHA512: return "SHA-512/PSS signed";
			default:     return null;
			}
		default:
			return null;
		}
	}
}
