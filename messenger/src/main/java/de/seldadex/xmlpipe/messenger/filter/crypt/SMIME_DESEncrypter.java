/*
 * Binds the S/MIME encrypter to triple-DES in CBC mode and tags each message with
 * "SMIME-DES_EDE3_CBC" as its directive.
 */
package de.seldadex.xmlpipe.messenger.filter.crypt;

import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.ICrypter;
import de.seldadex.xmlpipe.security.CertificateUtility;

public class SMIME_DESEncrypter extends SMIMEEncrypter implements ICrypter {

    /**
     * Equal to the option value, so the DES directive and the option name are the same string.
     */
    public static final String PROCESSING_VALUE = "SMIME-DES_EDE3_CBC";
    public static final String OPTION_VALUE_SMIME_DES_EDE3_CBC = "SMIME-DES_EDE3_CBC";

    public SMIME_DESEncrypter(CertificateUtility certificateUtility,
            de.seldadex.xmlpipe.security.smime.SMIMEEncrypter smimeEncrypter, MessengerLog messengerLog)
            throws BaseFilterException {
        super("SMIME_DESEncrypter", certificateUtility, smimeEncrypter, messengerLog);
        // "DES_EDE3_CBC" is the name handed to the S/MIME encrypter; the other two strings are the
        // directive and the log name.
        setEncryptionAlgorithm(PROCESSING_VALUE, OPTION_VALUE_SMIME_DES_EDE3_CBC, "DES_EDE3_CBC");
    }

    @Override
    public String getOptionValue() {
        return OPTION_VALUE_SMIME_DES_EDE3_CBC;
    }
}
