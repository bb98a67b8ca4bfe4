package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.ISigner;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;

/**
 * <code>MD5Signer</code>. uses the ISigner interface
 *
 */
public class MD5Signer
        extends Signer
        implements ISigner {

    /**
     * Constant option value MD5 for MD5withRSA in the universal signing node "Sign".
     */
    public static final String OPTION_VALUE_MD5 = "MD5withRSA";

    /**
     * Constant processing value MD5 for MD5withRSA in message processing files.
     */
    public static final String PROCESSING_VALUE_HASH_ALGORITHM_MD5 = "md5";

    /**
     * Constructor for the MD5 signing routine.
     * @param certificateUtility The utility class for certificate management (plugin).
     * @param messengerLog The (pre-configured) messenger log.
     * @throws BaseFilterException if an error occures during processing.
     */
    public MD5Signer(final CertificateUtility certificateUtility,
            final MessengerLog messengerLog) throws BaseFilterException {
        super("MD5Signer", certificateUtility, messengerLog);
        this.setSignatureAlgorithm(OPTION_VALUE_MD5, PROCESSING_VALUE_HASH_ALGORITHM_MD5, CryptoUtil.MD5_WITH_RSA);
    }

    /**
     * Getter for the option value of the corresponding signature algorithm used in a universal signing node "Sign".
     * @return String containing the name of the MD5 signing algorithm "MD5withRSA".
     */
    @Override
    public String getOptionValue() {
        return OPTION_VALUE_MD5;
    }

    /**
     * Getter for the value used in message processing files for signing algorithm MD5.
     * @return String containing the name of the MD5 hash algorithm "md5".
     */
    @Override
    public String getProcessingValueHashAlgorithm() {
        return PROCESSING_VALUE_HASH_ALGORITHM_MD5;
    }

}
