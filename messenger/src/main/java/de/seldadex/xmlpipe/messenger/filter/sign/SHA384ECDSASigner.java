package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.ISigner;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;

/**
 * <code>SHA384ECDSASigner</code>. uses the ISigner interface
 *
 */
public class SHA384ECDSASigner
        extends Signer
        implements ISigner {

    /**
     * Constant option value SHA384 for SHA384withECDSA in the universal signing node "Sign".
     */
    public static final String OPTION_VALUE_SHA384 = "SHA384WithECDSA";

    /**
     * Constant processing value SHA384 for SHA384withECDSA in message processing files.
     */
    public static final String PROCESSING_VALUE_HASH_ALGORITHM_SHA384 = "sha384";

    /**
     * Constructor for the SHA384ECDSA signing routine.
     * @param certificateUtility The utility class for certificate management (plugin).
     * @param messengerLog The (pre-configured) messenger log.
     * @throws BaseFilterException if an error occures during processing.
     */
    public SHA384ECDSASigner(final CertificateUtility certificateUtility,
            final MessengerLog messengerLog) throws BaseFilterException {
        super("SHA384ECDSASigner", certificateUtility, messengerLog);
        this.setSignatureAlgorithm(OPTION_VALUE_SHA384, PROCESSING_VALUE_HASH_ALGORITHM_SHA384, CryptoUtil.SHA384_WITH_ECDSA);
    }

    /**
     * Getter for the option value of the corresponding signature algorithm used in a universal signing node "Sign".
     * @return String containing the name of the SHA384 signing algorithm "SHA384WithECDSA".
     */
    @Override
    public String getOptionValue() {
        return OPTION_VALUE_SHA384;
    }

    /**
     * Getter for the value used in message processing files for signing algorithm SHA384ECDSA.
     * @return String containing the name of the SHA384ECDSA hash algorithm "sha384".
     */
    @Override
    public String getProcessingValueHashAlgorithm() {
        return PROCESSING_VALUE_HASH_ALGORITHM_SHA384;
    }

}
