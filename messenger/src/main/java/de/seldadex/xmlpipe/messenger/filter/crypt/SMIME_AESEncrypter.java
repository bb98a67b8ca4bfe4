/*
 * Binds the S/MIME encrypter to AES-256 in CBC mode and marks each encrypted message with the
 * "aes" directive.
 */
package de.seldadex.xmlpipe.messenger.filter.crypt;

import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.ICrypter;
import de.seldadex.xmlpipe.security.CertificateUtility;

public class SMIME_AESEncrypter extends SMIMEEncrypter implements ICrypter {

    /**
     * Same value as the literal "aes" passed in the constructor.
     */
    public static final String PROCESSING_VALUE = "aes";
    public static final String OPTION_VALUE_SMIME_AES256_CBC = "SMIME-AES256_CBC";

    public SMIME_AESEncrypter(
            CertificateUtility certificateUtility,
            de.seldadex.xmlpipe.security.smime.SMIMEEncrypter smimeEncrypter,
            MessengerLog messengerLog)
            throws BaseFilterException {
        super("SMIME_AESEncrypter", certificateUtility, smimeEncrypter, messengerLog);
        // The arguments are: the directive value checked by the decrypter, the option name used in
        // log text, and the algorithm name for the S/MIME encrypter.
        setEncryptionAlgorithm("aes", OPTION_VALUE_SMIME_AES256_CBC, "AES256_CBC");
    }

    @Override
    public String getOptionValue() {
        return OPTION_VALUE_SMIME_AES256_CBC;
    }
}
