/*
 * Binds the S/MIME decrypter to AES. It acts when "/Encryption" equals "SMIME-AES256_CBC" ignoring
 * case, and it requires any "CryptoAlgorithm" directive to be "aes", the value that
 * SMIME_AESEncrypter writes.
 */
package de.seldadex.xmlpipe.messenger.filter.crypt;

import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.IDecrypter;
import de.seldadex.xmlpipe.security.CertificateUtility;

public class SMIME_AESDecrypter extends SMIMEDecrypter implements IDecrypter {

    public SMIME_AESDecrypter(CertificateUtility certificateUtility,
            de.seldadex.xmlpipe.security.smime.SMIMEDecrypter smimeDecrypter, Profiles profiles,
            MessengerLog messengerLog) {
        super("SMIME_AESDecrypter", certificateUtility, smimeDecrypter, profiles, messengerLog);
        setEncryptionAlgorithm("aes", SMIME_AESEncrypter.OPTION_VALUE_SMIME_AES256_CBC);
    }

    /**
     * Reuses the encrypter's constant, so both sides of the pair answer to the same option value.
     */
    @Override
    public String getOptionValue() {
        return SMIME_AESEncrypter.OPTION_VALUE_SMIME_AES256_CBC;
    }
}
