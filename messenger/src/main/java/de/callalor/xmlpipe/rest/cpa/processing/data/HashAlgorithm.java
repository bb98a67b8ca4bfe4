/*
 * Converts between signature option strings and hash constants; ofOptionValue discards the format,
 * which SignatureFormat.ofOptionValue recovers, and asOptionValue rebuilds the string from both.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

public enum HashAlgorithm {
    MD5,
    SHA1,
    SHA512;

    public static HashAlgorithm ofOptionValue(String optionValue) {
        switch (optionValue) {
            case "MD5withRSA":
                return MD5;
            case "SHA1withRSA":
            case "SMIME-SHA1":
                return SHA1;
            case "SHA512WithRSA":
            case "SMIME-SHA512":
                return SHA512;
            default:
                return null;
        }
    }

    public static String asOptionValue(HashAlgorithm hashAlgorithm, SignatureFormat signatureFormat) {
        // RAW and PKCS7 share the withRSA strings, so an option written for PKCS7 reads back as
        // RAW unless the caller passes the pkcs7 flag.
        if (SignatureFormat.RAW == signatureFormat || SignatureFormat.PKCS7 == signatureFormat) {
            if (MD5 == hashAlgorithm) return "MD5withRSA";
            if (SHA1 == hashAlgorithm) return "SHA1withRSA";
            if (SHA512 == hashAlgorithm) return "SHA512WithRSA";
        }
        if (SignatureFormat.SMIME == signatureFormat) {
            // SMIME has no MD5 variant, so MD5 with SMIME falls through to null, as does a null
            // format.
            if (SHA1 == hashAlgorithm) return "SMIME-SHA1";
            if (SHA512 == hashAlgorithm) return "SMIME-SHA512";
        }
        return null;
    }
}
