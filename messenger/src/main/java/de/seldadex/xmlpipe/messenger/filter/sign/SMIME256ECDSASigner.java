package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.ISigner;
import de.seldadex.xmlpipe.security.CertificateUtility;

/**
 * <code>SMIME256ECDSASigner</code>. uses the ISigner interface.
 *
 */
public class SMIME256ECDSASigner
        extends SMIMECDSASigner
        implements ISigner {

    /**
     * The processing value for the SMIME 256 ECDSA signer.
     */
    public static final String PROCESSING_VALUE = "SMIME-SHA256-ECDSA";

    /**
     * The option value for the SMIME 256 ECDSA signer.
     */
    public static final String OPTION_VALUE_SMIME = "SMIME-SHA256-ECDSA";

    /**
     * The certificate utility for usage of certificates.
     */
    private final CertificateUtility certificateUtility;

    /**
     * The signer to sign the message.
     */
    private final de.seldadex.xmlpipe.security.smime.SMIMESigner smimeSigner;

    /**
     * The constructor for the SMIME algorithm SHA 256 with ECDSA signature creation.
     * @param certificateUtility The utility class for certificate handling.
     * @param smimeSigner The signer to sign the message.
     * @param messengerLog The messenger log for processing.
     */
    public SMIME256ECDSASigner(final CertificateUtility certificateUtility,
            final de.seldadex.xmlpipe.security.smime.SMIMESigner smimeSigner, final MessengerLog messengerLog) {
        super("SMIME256ECDSASigner", messengerLog);
        this.certificateUtility = certificateUtility;
        this.smimeSigner = smimeSigner;
    }

    /**
     * Filters the message with the SMIME 256 ECDSA signature algorithm.
     * {@inheritDoc}
     */
    @Override
    public void doFilter(final XpMessage message) throws BaseFilterException {
        _log.debug("S/MIME sha256 ecdsa signature will be created.");
        this.filterSMIME(message, "SHA256withECDSA", certificateUtility, smimeSigner);
    }

    /**
     * Returns the default file extension.
     * {@inheritDoc}
     */
    @Override
    protected String getDefaultExtension() {
        return ".p7smime";
    }

    /**
     * Returns the option value SMIME-SHA256-ECDSA.
     * {@inheritDoc}
     */
    @Override
    public String getOptionValue() {
        return OPTION_VALUE_SMIME;
    }

    /**
     * Returns the processing value for SMIME SHA256 ECDSA.
     * {@inheritDoc}
     */
    @Override
    public String getProcessingValueHashAlgorithm() {
        return PROCESSING_VALUE;
    }

}
