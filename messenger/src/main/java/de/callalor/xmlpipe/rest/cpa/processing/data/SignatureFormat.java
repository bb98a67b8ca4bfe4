/*
 * Names the signature formats and resolves them either by display name through a static lookup or
 * by signature option string.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

import java.util.HashMap;
import java.util.Map;

public enum SignatureFormat {
    RAW("raw"),
    PKCS7("PKCS7"),
    SMIME("SMIME");

    private final String name;
    private static final Map<String, SignatureFormat> nameLookup;

    SignatureFormat(String name) {
        this.name = name;
    }

    static {
        nameLookup = new HashMap<>();
        // Filled after the constants exist and keyed case-sensitively, so of("pkcs7") returns null
        // while of("PKCS7") returns PKCS7.
        for (SignatureFormat signatureFormat : SignatureFormat.values()) {
            nameLookup.put(signatureFormat.getName(), signatureFormat);
        }
    }

    public static SignatureFormat of(String name) {
        return nameLookup.get(name);
    }

    public String getName() {
        return name;
    }

    public static SignatureFormat ofOptionValue(String optionValue, boolean pkcs7) {
        // The withRSA strings do not say RAW or PKCS7, so the caller's pkcs7 flag decides; e.g.
        // SHA1withRSA with true gives PKCS7. Unknown strings give null, and a null string throws.
        switch (optionValue) {
            case "MD5withRSA":
            case "SHA1withRSA":
            case "SHA512WithRSA":
                return pkcs7 ? PKCS7 : RAW;
            case "SMIME-SHA1":
            case "SMIME-SHA512":
                return SMIME;
            default:
                return null;
        }
    }
}
