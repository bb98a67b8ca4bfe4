package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.ISignatureVerifier;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateUtility;

/**
 * Filter component verifies a PKCS#7 Signature (S/MIME) of the
 * PayloadMessage and provides the payload content unsigned for further
 * filter components in the Pipeline.
 */
public class SMIMEVerifier extends SMIMEVerify implements ISignatureVerifier
{
	/**
	 * Creates the S/MIME verification filter
	 * @param certificateUtility
	 * @param smimeVerifier
	 * @param registryProfileUpdater 
	 * @param messengerLog 
	 */
	public SMIMEVerifier (CertificateUtility certificateUtility, 
			de.seldadex.xmlpipe.security.smime.SMIMEVerifier smimeVerifier,
			RegistryProfileUpdater registryProfileUpdater, MessengerLog messengerLog)
	{
		// The plugin name passed to the base class is "SMIMEVerifier". It is the same as this
		// class's simple name but is given as a fixed string.
		super ("SMIMEVerifier", certificateUtility, smimeVerifier, registryProfileUpdater, messengerLog);
	}

	/**
	 * executes S/MIME signature verification
	 * 
	 * @param message    holds the data to be verified
	 * @throws BaseFilterException if an error occurs.
	 */
	@Override
	public void doFilter (final XpMessage message) throws BaseFilterException
	{
		_log.debug ("S/MIME signature will be verified.");
		handleSMIME (message);
	}

	/**
	 * @see de.seldadex.xmlpipe.messenger.filter.ISignatureVerifier#getOptionValue()
	 */
	@Override
	public String getOptionValue ()
	{
		// This is the option value by which this verifier is selected. It matches the hash
		// algorithm value returned below.
		return "SMIME-SHA1";
	}
	
	/**
	 * This returns the same extension as the inherited implementation in SMIMEVerify.
	 */
	@Override
	public String getDefaultExtension() {
		return ".p7smime";
	}

	@Override
	public String getProcessingValueHashAlgorithm() {
		return "SMIME-SHA1";
	}

}
