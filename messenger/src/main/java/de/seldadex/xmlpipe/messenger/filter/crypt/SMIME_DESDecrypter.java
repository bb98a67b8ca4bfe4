/*
 * Binds the S/MIME decrypter to triple-DES. Here the directive value and the option value are the
 * same string, "SMIME-DES_EDE3_CBC".
 */
package de.seldadex.xmlpipe.messenger.filter.crypt;

import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.IDecrypter;
import de.seldadex.xmlpipe.security.CertificateUtility;

public class SMIME_DESDecrypter extends SMIMEDecrypter implements IDecrypter {

    public SMIME_DESDecrypter(CertificateUtility certificateUtility,
            de.seldadex.xmlpipe.security.smime.SMIMEDecrypter smimeDecrypter, Profiles profiles,
            MessengerLog messengerLog) {
        super("SMIME_DESDecrypter", certificateUtility, smimeDecrypter, profiles, messengerLog);
        // Unlike AES, the expected directive equals the option value, matching the
        // PROCESSING_VALUE that SMIME_DESEncrypter writes.
        setEncryptionAlgorithm(SMIME_DESEncrypter.OPTION_VALUE_SMIME_DES_EDE3_CBC,
                SMIME_DESEncrypter.OPTION_VALUE_SMIME_DES_EDE3_CBC);
    }

    @Override
    public String getOptionValue() {
        return SMIME_DESEncrypter.OPTION_VALUE_SMIME_DES_EDE3_CBC;
    }
}
