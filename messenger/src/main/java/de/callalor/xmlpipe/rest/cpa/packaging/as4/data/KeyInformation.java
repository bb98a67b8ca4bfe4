/*
 * Maps each of the three key-reference choices to its string name and back, using a lookup table
 * built once when the enum class initialises.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4.data;

import java.util.HashMap;
import java.util.Map;

public enum KeyInformation {

	ISSUER_AND_SERIAL_NUMBER("IssuerAndSerialNumber"),
	BINARY_SECURITY_TOKEN("BinarySecurityToken"),
	SUBJECT_KEY_IDENTIFIER("SubjectKeyIdentifier");

	private String name;
	private final static Map<String, KeyInformation> nameLookup = new HashMap<>();

	static {
		// Runs after all constants are constructed, so each getName() is already set; the names
		// are distinct, so no entry overwrites another.
		for (KeyInformation keyInformation : KeyInformation.values()) {
			nameLookup.put(keyInformation.getName(), keyInformation);
		}
	}

	KeyInformation(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public static KeyInformation of(String name) {
		// Exact, case-sensitive match; an unknown name or null yields null rather than an
		// exception.
		return nameLookup.get(name);
	}
}
