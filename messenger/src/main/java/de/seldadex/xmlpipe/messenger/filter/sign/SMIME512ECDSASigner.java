package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.ISigner;
import de.seldadex.xmlpipe.security.CertificateUtility;

/**
 * Signs messages using the S/MIME Signature with SHA512ecdsa algorithm
 */
public class SMIME512ECDSASigner extends SMIMECDSASigner implements ISigner {
    public static final String PROCESSING_VALUE = "SMIME-SHA512-ECDSA";
	
	public static final String OPTION_VALUE_SMIME = "SMIME-SHA512-ECDSA";

	private CertificateUtility certificateUtility;

	private de.seldadex.xmlpipe.security.smime.SMIMESigner smimeSigner;
	/**
	 * Creates a new instance of the <code>SMIME512ECDSASigner</code> class.
	 *
	 * @param certificateUtility Utility object to print certificate informations
	 * @param smimeSigner        Creates the signed MIME message
	 * @param messengerLog       Logger to inform the manager
	 */
	public SMIME512ECDSASigner(final CertificateUtility certificateUtility, final de.seldadex.xmlpipe.security.smime.SMIMESigner smimeSigner, MessengerLog messengerLog) {
		super("SMIME512ECDSASigner", messengerLog);

		this.certificateUtility = certificateUtility;
		this.smimeSigner = smimeSigner;
	}

	@Override
	public void doFilter(final XpMessage message) throws BaseFilterException {
		_log.debug("S/MIME sha512 ecdsa signature will be created.");
		filterSMIME(message, "SHA512withECDSA", certificateUtility, smimeSigner);
	}
	/**
	 * Defines that all files created from this signer should get the extension
	 * ".p7smime", the extension typically used for Cryptographic Messages Syntax
	 * (CMS) files.
	 */
	@Override
	protected String getDefaultExtension() {
		return ".p7smime";
	}

	/**
	 * Gets the name of the option processing expects for this signer.
	 *
	 * @return Plugin value, used to identify a plugin for processing. Must always
	 *         be different from other registered plugin values.
	 */
	@Override
	public String getOptionValue() {
		return OPTION_VALUE_SMIME;
	}

	/**
	 * Gets the name of the option processing expects to use the given hash.
	 *
	 * @return processing value identifying an plugin. For every algorithm the value
	 *         must be different.
	 */
	@Override
	public String getProcessingValueHashAlgorithm() {
		return PROCESSING_VALUE;
	}
}
