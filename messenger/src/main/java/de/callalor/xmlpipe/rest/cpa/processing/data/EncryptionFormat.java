/*
 * Reads the format half of an encryption option string: plain names mean PKCS7, SMIME- prefixed
 * ones mean SMIME, and anything else gives null.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

public enum EncryptionFormat {
    PKCS7, SMIME;

    public static EncryptionFormat ofOptionValue(String optionValue) {
        switch (optionValue) {
            case "DES_EDE3_CBC":
            case "AES256_CBC":
                return PKCS7;
            case "SMIME-DES_EDE3_CBC":
            case "SMIME-AES256_CBC":
                return SMIME;
            default:
                return null;
        }
    }
}
