/*
 * Configures the shared CMS encrypter for DES_EDE3_CBC. After encrypting, it stamps the message
 * with the processing value "des", which the matching decrypter checks.
 */
package de.seldadex.xmlpipe.messenger.filter.crypt;

import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.ICrypter;
import de.seldadex.xmlpipe.security.CertificateUtility;

public class DESEncrypter extends ASN1Encrypter implements ICrypter {

    public static final String PROCESSING_VALUE = "des";

    public static final String OPTION_VALUE_DES_EDE3_CBC = "DES_EDE3_CBC";

    public DESEncrypter(final MessengerLog messengerLog, final CertificateUtility certificateUtility) {
        super("DESEncrypter", messengerLog, certificateUtility);
        // The same constant serves as the logged option value and as the algorithm string that
        // CryptoUtil splits into its symmetric and asymmetric parts.
        setEncryptionAlgorithm(PROCESSING_VALUE,
                OPTION_VALUE_DES_EDE3_CBC,
                OPTION_VALUE_DES_EDE3_CBC);
    }

    @Override
    public String getOptionValue() {
        return OPTION_VALUE_DES_EDE3_CBC;
    }

}
