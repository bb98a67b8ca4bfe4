/*
 * Configures the shared CMS decrypter with processing value "des" and option value DES_EDE3_CBC,
 * so it only acts on messages whose /Encryption option names DES_EDE3_CBC.
 */
package de.seldadex.xmlpipe.messenger.filter.crypt;

import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.IDecrypter;
import de.seldadex.xmlpipe.security.CertificateUtility;

public class DESDecrypter extends ASN1Decrypter implements IDecrypter {

    public DESDecrypter(final MessengerLog messengerLog, final MessageDAO messageDAO, final CertificateUtility certificateUtility, final Profiles profiles) {
        super("DESDecrypter", messengerLog, messageDAO, certificateUtility, profiles);
        // The first value is checked against the sender's CryptoAlgorithm directive
        // case-sensitively, and the second against the /Encryption option ignoring case.
        setEncryptionAlgorithm("des",
                "DES_EDE3_CBC");

    }

    @Override
    public String getOptionValue() {
        return "DES_EDE3_CBC";
    }

}
