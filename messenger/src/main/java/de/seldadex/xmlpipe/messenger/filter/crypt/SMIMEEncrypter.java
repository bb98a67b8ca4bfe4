/*
 * Encrypts a message's current payload into an S/MIME enveloped part for the communication's
 * encryption certificate. doFilter records the original filename and writes the output next to the
 * input, under the input name plus ".p7m". It then points the message at the new file and type.
 * Finally it sets the "CryptoAlgorithm" directive to _usedAlgorithm, which SMIMEDecrypter checks
 * on the receiving side. Any exception becomes log entry 507 and CryptException 17001. Subclasses
 * must supply the three algorithm strings through setEncryptionAlgorithm before encrypting.
 */
package de.seldadex.xmlpipe.messenger.filter.crypt;

import de.seldadex.common.activation.SimpleFileDataSource;
import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.security.CertificateUtility;

import jakarta.activation.DataHandler;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.mail.smime.SMIMEException;

public abstract class SMIMEEncrypter extends BaseFilterPlugin {
	/**
	 * Bouncy Castle's JCA provider name, available to subclasses.
	 */
	protected static final String PROVIDER = "BC";

	/**
	 * Written into the "CryptoAlgorithm" directive of each encrypted message.
	 */
	private String _usedAlgorithm;
	/**
	 * Option-style name that appears only in the log text.
	 */
	private String _usedCryptAlgorithm;
	/**
	 * Algorithm name passed to createEncryptedMimePart, for example "AES256_CBC".
	 */
	private String _smimeAlgorithm;

    private final CertificateUtility _certificateUtility;
    private final de.seldadex.xmlpipe.security.smime.SMIMEEncrypter _smimeEncrypter;

	public SMIMEEncrypter(
            final String pluginName,
            CertificateUtility certificateUtility,
            de.seldadex.xmlpipe.security.smime.SMIMEEncrypter smimeEncrypter,
            MessengerLog messengerLog) {
		super(pluginName, messengerLog);
        _certificateUtility = certificateUtility;
        _smimeEncrypter = smimeEncrypter;
	}

	protected void setEncryptionAlgorithm(
			final String usedAlgorithm,
			final String usedCryptAlgorithm,
			final String smimeAlgorithm) {
		_usedAlgorithm = usedAlgorithm;
		_usedCryptAlgorithm = usedCryptAlgorithm;
		_smimeAlgorithm = smimeAlgorithm;
	}

	public void doFilter(final XpMessage message) throws CryptException {
		_log.debug("Message {} will be encrypted", message.getMessageId());

        try {
            updateProcessedOriginalFilename(message, false);

            final File fileIn = message.getCurrentContentReference();
			// Example: "order.xml" becomes "order.xml.p7m" in the same folder.
			final File fileOut = new File(message.getCurrentContentReferenceFolder(),
					fileIn.getName() + getDefaultExtension());
			final X509Certificate cert = message.getCommunication().getProcessingEncryptionCertificate();
            final String contentType = encryptFile(cert, fileIn, fileOut, message.getCurrentContentType());
            messageLog(
                    64,
                    message.getDatabaseId(),
                    message.getMessageId(),
                    _certificateUtility.toUsingInfoText(cert, "using " + _usedCryptAlgorithm + " and certificate"));
            // Certificate details are logged only at debug level; the success line is logged at
            // info level.
            if (_log.isInfoEnabled()) {
                if (_log.isDebugEnabled()) {
                    _log.debug(_certificateUtility.toUsingInfoText(cert));
                }
                _log.info("Message successfully encrypted");
            }
			// The reference and type are replaced only after encryption succeeds, so on failure
			// the message still names the plaintext file.
			message.setCurrentContentReference(fileOut);
            message.setCurrentContentType(contentType);

			// Lets the receiving decrypter verify that the expected algorithm was used.
			message.setProcessingDirective("CryptoAlgorithm", _usedAlgorithm);
		} catch (Exception e) {
            final String errorMsg;
            if (e instanceof LocalizedException) {
                errorMsg = e.getMessage();
                _log.fatal("Error while encrypting: {}", errorMsg);
            } else {
                errorMsg = e.toString();
                _log.fatal("Error while encrypting: {}", errorMsg);
            }

            messageLog(
                    507,
                    message.getDatabaseId(),
                    message.getMessageId(),
                    errorMsg);
            throw new CryptException(17001, "Error while encrypting: " + errorMsg);
		}
	}

    /**
     * Builds a MimeBodyPart over fileIn, encrypts it for receiverCert with _smimeAlgorithm, and
     * streams the enveloped part to fileOut. It returns the content type of the encrypted part.
     * Resources are closed even when encryption throws.
     */
    protected String encryptFile(
            final X509Certificate receiverCert,
            final File fileIn,
            final File fileOut,
            final String currentContentType)
            throws IOException, GeneralSecurityException, MessagingException, SMIMEException, CMSException {
        String contentType = null;
        try (final SimpleFileDataSource dataSource = new SimpleFileDataSource(currentContentType, fileIn);
                final OutputStream fos = new BufferedOutputStream(Files.newOutputStream(fileOut.toPath()))) {
            // prepare message
            final MimeBodyPart bp = new MimeBodyPart();
            bp.setDataHandler(new DataHandler(dataSource));
            // These headers are enveloped together with the content, so they travel with the
            // plaintext.
            bp.setHeader("Content-Type", currentContentType);
            bp.setHeader("Content-Transfer-Encoding", "binary");

            // encrypt
            final MimeBodyPart encBp = _smimeEncrypter.createEncryptedMimePart(bp, _smimeAlgorithm, receiverCert, "base64");

            // write content to new file
            encBp.getDataHandler().writeTo(fos);
            contentType = encBp.getContentType();
        }
        return contentType;
    }

	@Override
	protected String getDefaultExtension() {
		return ".p7m";
	}
}
