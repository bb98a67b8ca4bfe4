package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.ISigner;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;

/**
 * <code>SHA1Signer</code>. uses the ISigner interface
 *
 */
public class SHA1Signer
        extends Signer
        implements ISigner {

    /**
     * Constant option value SHA1 for SHA1 in the universal signing node "Sign".
     */
    public static final String OPTION_VALUE_SHA1 = "SHA1withRSA";

    /**
     * Constant processing value SHA1 for SHA1 in message processing files.
     */
    public static final String PROCESSING_VALUE_HASH_ALGORITHM_SHA1 = "sha1";

    /**
     * Constructor for the SHA1 signing routine.
     * @param certificateUtility The utility class for certificate management (plugin).
     * @param messengerLog The (pre-configured) messenger log.
     * @throws BaseFilterException if an error occures during processing.
     */
    public SHA1Signer(final CertificateUtility certificateUtility,
            final MessengerLog messengerLog) throws BaseFilterException {
        super("SHA1Signer", certificateUtility, messengerLog);
        this.setSignatureAlgorithm(OPTION_VALUE_SHA1, PROCESSING_VALUE_HASH_ALGORITHM_SHA1, CryptoUtil.SHA1_WITH_RSA);
    }

    /**
     * Getter for the option value of the corresponding signature algorithm used in a universal signing node "Sign".
     * @return String containing the name of the SHA1 signing algorithm "SHA1withRSA".
     */
    @Override
    public String getOptionValue() {
        return OPTION_VALUE_SHA1;
    }

    /**
     * Getter for the value used in message processing files for signing algorithm SHA1.
     * @return String containing the name of the SHA1 hash algorithm "sha1".
     */
    @Override
    public String getProcessingValueHashAlgorithm() {
        return PROCESSING_VALUE_HASH_ALGORITHM_SHA1;
    }

}
