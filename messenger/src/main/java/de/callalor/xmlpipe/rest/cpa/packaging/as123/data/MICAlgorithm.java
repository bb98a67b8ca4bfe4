/*
 * Converts between MIC algorithms and their "signed" option labels, for example SHA256 and
 * "SHA-256 signed".
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123.data;

public enum MICAlgorithm {
	MD5,
	SHA1,
	SHA256,
	SHA512;
	
	/**
	 * Exact, case-sensitive match. There is no SHA-384 label, so "SHA-384 signed" returns null,
	 * and null input throws NullPointerException.
	 */
	public static MICAlgorithm ofOptionValue(String optionValue) {
		switch (optionValue) {
		case   "MD5 signed":     return MICAlgorithm.MD5;
		case   "SHA-1 signed":   return MICAlgorithm.SHA1;
		case   "SHA-256 signed": return MICAlgorithm.SHA256;
		case   "SHA-512 signed": return MICAlgorithm.SHA512;
		default:
			return null;
		}
	}

	/**
	 * Uses reference comparisons instead of a switch, so a null argument falls through to return
	 * null rather than throwing.
	 */
	public static String asOptionValue(MICAlgorithm micAlgorithm) {
		if (MICAlgorithm.MD5 == micAlgorithm) {
			return "MD5 signed";
		} else
		if (MICAlgorithm.SHA1 == micAlgorithm) {
			return "SHA-1 signed";
		} else
		if (MICAlgorithm.SHA256 == micAlgorithm) {
			return "SHA-256 signed";
		} else
		if (MICAlgorithm.SHA512 == micAlgorithm) {
			return "SHA-512 signed";
		} else {
			return null;
		}
	}
}
