package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.ISigner;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;

/**
 * <code>SHA512ECDSASigner</code>. uses the ISigner interface
 *
 */
public class SHA512ECDSASigner
        extends Signer
        implements ISigner {

    /**
     * Constant option value SHA512 for SHA512withECDSA in the universal signing node "Sign".
     */
    public static final String OPTION_VALUE_SHA512 = "SHA512WithECDSA";

    /**
     * Constant processing value SHA512 for SHA512withECDSA in message processing files.
     */
    public static final String PROCESSING_VALUE_HASH_ALGORITHM_SHA512 = "sha512";

    /**
     * Constructor for the SHA512ECDSA signing routine.
     * @param certificateUtility The utility class for certificate management (plugin).
     * @param messengerLog The (pre-configured) messenger log.
     * @throws BaseFilterException if an error occures during processing.
     */
    public SHA512ECDSASigner(final CertificateUtility certificateUtility,
            final MessengerLog messengerLog) throws BaseFilterException {
        super("SHA512ECDSASigner", certificateUtility, messengerLog);
        this.setSignatureAlgorithm(OPTION_VALUE_SHA512, PROCESSING_VALUE_HASH_ALGORITHM_SHA512, CryptoUtil.SHA512_WITH_ECDSA);
    }

    /**
     * Getter for the option value of the corresponding signature algorithm used in a universal signing node "Sign".
     * @return String containing the name of the SHA512ECDSA signing algorithm "SHA512WithECDSA".
     */
    @Override
    public String getOptionValue() {
        return OPTION_VALUE_SHA512;
    }

    /**
     * Getter for the value used in message processing files for signing algorithm SHA512ECDSA.
     * @return String containing the name of the SHA512ECDSA hash algorithm "sha512".
     */
    @Override
    public String getProcessingValueHashAlgorithm() {
        return PROCESSING_VALUE_HASH_ALGORITHM_SHA512;
    }

}
