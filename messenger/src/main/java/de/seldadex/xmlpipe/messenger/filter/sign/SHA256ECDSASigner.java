package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.ISigner;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;

/**
 * <code>SHA256ECDSASigner</code>. uses the ISigner interface
 *
 */
public class SHA256ECDSASigner
        extends Signer
        implements ISigner {

    /**
     * Constant option value SHA256 for SHA256withECDSA in the universal signing node "Sign".
     */
    public static final String OPTION_VALUE_SHA256 = "SHA256WithECDSA";

    /**
     * Constant processing value SHA256 for SHA256withECDSA in message processing files.
     */
    public static final String PROCESSING_VALUE_HASH_ALGORITHM_SHA256 = "sha256";

    /**
     * Constructor for the SHA256ECDSA signing routine.
     * @param certificateUtility The utility class for certificate management (plugin).
     * @param messengerLog The (pre-configured) messenger log.
     * @throws BaseFilterException if an error occures during processing.
     */
    public SHA256ECDSASigner(final CertificateUtility certificateUtility,
            final MessengerLog messengerLog) throws BaseFilterException {
        super("SHA256ECDSASigner", certificateUtility, messengerLog);
        this.setSignatureAlgorithm(OPTION_VALUE_SHA256, PROCESSING_VALUE_HASH_ALGORITHM_SHA256, CryptoUtil.SHA256_WITH_ECDSA);
    }

    /**
     * Getter for the option value of the corresponding signature algorithm used in a universal signing node "Sign".
     * @return String containing the name of the SHA256ECDSA signing algorithm "SHA256WithECDSA".
     */
    @Override
    public String getOptionValue() {
        return OPTION_VALUE_SHA256;
    }

    /**
     * Getter for the value used in message processing files for signing algorithm SHA256ECDSA.
     * @return String containing the name of the SHA256ECDSA hash algorithm "sha256".
     */
    @Override
    public String getProcessingValueHashAlgorithm() {
        return PROCESSING_VALUE_HASH_ALGORITHM_SHA256;
    }

}
