/*
 * Configures the shared CMS encrypter for AES256_CBC. After encrypting, it stamps the message with
 * the processing value "aes", which the matching decrypter checks.
 */
package de.seldadex.xmlpipe.messenger.filter.crypt;

import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.ICrypter;
import de.seldadex.xmlpipe.security.CertificateUtility;

public class AESEncrypter extends ASN1Encrypter implements ICrypter {

    public static final String PROCESSING_VALUE = "aes";

    public static final String OPTION_VALUE_AES256_CBC = "AES256_CBC";

    public AESEncrypter(final MessengerLog messengerLog, final CertificateUtility certificateUtility) {
        super("AESEncrypter", messengerLog, certificateUtility);
        // The same constant serves as the logged option value and as the algorithm string that
        // CryptoUtil splits into its symmetric and asymmetric parts.
        setEncryptionAlgorithm(PROCESSING_VALUE,
                OPTION_VALUE_AES256_CBC,
                OPTION_VALUE_AES256_CBC);

    }

    @Override
    public String getOptionValue() {
        return OPTION_VALUE_AES256_CBC;
    }

}
