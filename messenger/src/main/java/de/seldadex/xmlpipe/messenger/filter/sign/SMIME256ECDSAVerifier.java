package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.ISignatureVerifier;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateUtility;

/**
 * <code>SMIME256ECDSAVerifier</code>. uses the ISignatureVerifier interface.
 *
 */
public class SMIME256ECDSAVerifier
        extends SMIMEVerify
        implements ISignatureVerifier {

    /**
     * The constructor for the SMIME algorithm SHA 256 with ECDSA signature verification.
     * @param certificateUtility The utility class for certificate handling.
     * @param smimeVerifier The verifier to verify the message.
     * @param registryProfileUpdater The registry profile updater to write data to registry.
     * @param messengerLog The messenger log for processing.
     */
    public SMIME256ECDSAVerifier(final CertificateUtility certificateUtility,
            final de.seldadex.xmlpipe.security.smime.SMIMEVerifier smimeVerifier,
            final RegistryProfileUpdater registryProfileUpdater,
            final MessengerLog messengerLog) {
        super("SMIME256ECDSAVerifier", certificateUtility, smimeVerifier, registryProfileUpdater, messengerLog);
    }

    /**
     * Filters the message with the SMIME algorithm SHA 256 ECDSA signature verification.
     * {@inheritDoc}
     */
    @Override
    public void doFilter(final XpMessage message) throws BaseFilterException {
        _log.debug("S/MIME sha256 ecdsa signature will be verified.");
        this.handleSMIME(message);
    }

    /**
     * Returns the option value SMIME-SHA256-ECDSA.
     * {@inheritDoc}
     */
    @Override
    public String getOptionValue() {
        return SMIME256ECDSASigner.OPTION_VALUE_SMIME;
    }

    /**
     * Returns the processing value for SMIME SHA 256 ECDSA.
     * {@inheritDoc}
     */
    @Override
    public String getProcessingValueHashAlgorithm() {
        return SMIME256ECDSASigner.PROCESSING_VALUE;
    }

}
