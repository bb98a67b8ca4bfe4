/*
 * Converts between encryption option strings and algorithm constants; the string carries both
 * algorithm and format, so the SMIME- prefix is dropped when reading and added back when writing.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

public enum EncryptionAlgorithm {
    DES_EDE3_CBC,
    AES256_CBC;

    public static EncryptionAlgorithm ofOptionValue(String optionValue) {
        // Unknown strings give null, while a null string throws NullPointerException from the
        // string switch.
        switch (optionValue) {
            case "DES_EDE3_CBC":
            case "SMIME-DES_EDE3_CBC":
                return DES_EDE3_CBC;
            case "AES256_CBC":
            case "SMIME-AES256_CBC":
                return AES256_CBC;
            default:
                return null;
        }
    }

    public static String asOptionValue(EncryptionAlgorithm encryptionAlgorithm, EncryptionFormat encryptionFormat) {
        switch (encryptionAlgorithm) {
            case DES_EDE3_CBC:
                // Any format other than PKCS7, including null, yields the SMIME- form.
                return EncryptionFormat.PKCS7 == encryptionFormat ? "DES_EDE3_CBC" : "SMIME-DES_EDE3_CBC";
            case AES256_CBC:
                return EncryptionFormat.PKCS7 == encryptionFormat ? "AES256_CBC" : "SMIME-AES256_CBC";
            default:
                return null;
        }
    }
}
