/*
 * Same name-to-constant mapping as the plain key-reference enum, with a fourth constant named
 * BinarySecurityTokenPkiPath.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4.data;

import java.util.HashMap;
import java.util.Map;

public enum SigningKeyInformation {

	ISSUER_AND_SERIAL_NUMBER("IssuerAndSerialNumber"),
	BINARY_SECURITY_TOKEN("BinarySecurityToken"),
	BINARY_SECURITY_TOKEN_PKIPATH("BinarySecurityTokenPkiPath"),
	SUBJECT_KEY_IDENTIFIER("SubjectKeyIdentifier");

	private String name;
	private final static Map<String, SigningKeyInformation> nameLookup = new HashMap<>();

	static {
		// Filled in the static initialiser once all constants exist; if two constants ever shared
		// a name, the later one would replace the earlier.
		for (SigningKeyInformation keyInformation : SigningKeyInformation.values()) {
			nameLookup.put(keyInformation.getName(), keyInformation);
		}
	}

	SigningKeyInformation(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public static SigningKeyInformation of(String name) {
		// Returns null for any string that is not one of the four names, so callers must check the
		// result.
		return nameLookup.get(name);
	}
}
