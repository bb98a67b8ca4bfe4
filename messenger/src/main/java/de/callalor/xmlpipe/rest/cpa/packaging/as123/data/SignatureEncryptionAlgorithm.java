/*
 * Reads the signing-scheme part of a "signed" option label and, together with a HashAlgorithm,
 * rebuilds the label. A plain "X signed" label means RSA, a "/PSS" suffix means RSASSA_PSS, and
 * "/ECDSA" means ECDSA.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123.data;

public enum SignatureEncryptionAlgorithm {
	ECDSA,
	RSA,
	RSASSA_PSS;
	
	/**
	 * Accepts more labels than HashAlgorithm.ofOptionValue: "MD5 signed" and the two SHA-224
	 * labels resolve to a scheme here but give a null hash there. Unlisted labels return null, and
	 * null throws NullPointerException.
	 */
	public static SignatureEncryptionAlgorithm ofOptionValue(String optionValue) {
		switch (optionValue) {
		case  "MD5 signed":         return RSA;
		case  "SHA-1 signed":       return RSA;
		case  "SHA-1/PSS signed":   return RSASSA_PSS;
		case  "SHA-224 signed":     return RSA;
		case  "SHA-224/PSS signed": return RSASSA_PSS;
		case  "SHA-256/ECDSA signed":   return ECDSA;
		case  "SHA-256 signed":     return RSA;
		case  "SHA-256/PSS signed": return RSASSA_PSS;
		case  "SHA-384/ECDSA signed":   return ECDSA;
		case  "SHA-384 signed":     return RSA;
		case  "SHA-384/PSS signed": return RSASSA_PSS;
		case  "SHA-512/ECDSA signed":   return ECDSA;
		case  "SHA-512 signed":     return RSA;
		case  "SHA-512/PSS signed": return RSASSA_PSS;
		default:
			return null;
		}
	}

	/**
	 * Produces the same mapping as HashAlgorithm.asOptionValue. No label is ever built for MD5 or
	 * SHA-224, and ECDSA with SHA1 returns null. A null signing scheme throws NullPointerException
	 * from the outer switch.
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
			case SHA256: return "SHA-256 signed";
			case SHA384: return "SHA-384 signed";
			case SHA512: return "SHA-512 signed";
			case SHA1:   return "SHA-1 signed";
			default:     return null;
			}
		case RSASSA_PSS:
			switch (hashAlgorithm) {
			case SHA256: return "SHA-256/PSS signed";
			case SHA384: return "SHA-384/PSS signed";
			case SHA512: return "SHA-512/PSS signed";
			case SHA1:   return "SHA-1/PSS signed";
			default:     return null;
			}
		default:
			return null;
		}
	}
}
