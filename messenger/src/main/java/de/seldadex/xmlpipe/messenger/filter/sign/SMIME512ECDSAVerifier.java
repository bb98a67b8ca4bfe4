package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.ISignatureVerifier;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateUtility;

/**
 * Verifies messages signed using the S/MIME Signature with SHA512ecdsa algorithm
 */
public class SMIME512ECDSAVerifier extends SMIMEVerify implements ISignatureVerifier {
	

	/**
	 * Creates a new instance of the <code>SMIME512ECDSAVerifier</code> class.
	 *
	 * @param certificateUtility     Utility that extracts certificate informations
	 * @param smimeVerifier          Verifies the S/MIME signature
	 * @param registryProfileUpdater Updater for registry profiles
	 * @param messengerLog           Logger to inform the manager
	 */
	public SMIME512ECDSAVerifier(CertificateUtility certificateUtility, de.seldadex.xmlpipe.security.smime.SMIMEVerifier smimeVerifier, RegistryProfileUpdater registryProfileUpdater, MessengerLog messengerLog) {
		super("SMIME512ECDSAVerifier", certificateUtility, smimeVerifier, registryProfileUpdater, messengerLog);
	}

	/**
	 * The filtering method.
	 *
	 * @param message The content of the message as well as information about it.
	 */
	@Override
	public void doFilter(final XpMessage message) throws BaseFilterException {
		_log.debug("S/MIME sha512 ecdsa signature will be verified.");
		handleSMIME(message);
	}

	/**
	 * Gets the name of the option processing expects for this verifier.
	 *
	 * @return Plugin value, used to identify a plugin for processing.
	 */
	@Override
	public String getOptionValue() {
		return SMIME512ECDSASigner.OPTION_VALUE_SMIME;
	}

	/**
	 * Gets the name of the option processing expects to use the given hash.
	 *
	 * @return processing value identifying an plugin. For every algorithm the value
	 *         must be different.
	 */
	@Override
	public String getProcessingValueHashAlgorithm() {
		return SMIME512ECDSASigner.PROCESSING_VALUE;
	}
}
