/*
 * Decrypts an S/MIME enveloped payload as one filter step. doFilter acts only when the pipeline's
 * "/Encryption" option matches _usedCryptAlgorithm, ignoring case. It also requires the sender's
 * "CryptoAlgorithm" directive to be absent or equal to _usedAlgorithm. It then loads every key of
 * the receiver's profile and hands them to decryptFile, which writes the plaintext to a new file.
 * Afterwards the message is pointed at that file and its content type. setEncryptionAlgorithm must
 * run before doFilter, because doFilter calls a method on _usedCryptAlgorithm.
 */
package de.seldadex.xmlpipe.messenger.filter.crypt;

import de.seldadex.common.activation.SimpleFileDataSource;
import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import jakarta.activation.DataHandler;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.mail.smime.SMIMEException;

public abstract class SMIMEDecrypter extends BaseFilterPlugin {
    /**
     * Value expected in the message's "CryptoAlgorithm" processing directive, for example "aes" in
     * the AES subclass.
     */
    private String _usedAlgorithm;
    /**
     * Pipeline "/Encryption" option value that switches this decrypter on; it is also named in the
     * success log text.
     */
    private String _usedCryptAlgorithm;

    private final CertificateUtility _certificateUtility;
    private final de.seldadex.xmlpipe.security.smime.SMIMEDecrypter _smimeDecrypter;
    private final Profiles profiles;

    public SMIMEDecrypter(
            final String pluginName,
            CertificateUtility certificateUtility,
            de.seldadex.xmlpipe.security.smime.SMIMEDecrypter smimeDecrypter,
            Profiles profiles,
            MessengerLog messengerLog) {
        super(pluginName, messengerLog);
        _certificateUtility = certificateUtility;
        _smimeDecrypter = smimeDecrypter;
        this.profiles = profiles;
    }

    protected void setEncryptionAlgorithm(
            final String usedAlgorithm,
            final String usedCryptAlgorithm) {
        _usedAlgorithm = usedAlgorithm;
        _usedCryptAlgorithm = usedCryptAlgorithm;
    }

    public void doFilter(final XpMessage message) throws CryptException {
        // May be null when the sender set no directive; the check below accepts that case.
        String encryption = message.getProcessingDirective("CryptoAlgorithm");
        String encrStr = null;
        try {
            // A missing option is swallowed and leaves encrStr null; equalsIgnoreCase(null) is
            // false, so such messages pass through as not encrypted.
            encrStr = message.getCommunication().getPipelineOptionValueForMessage(
                    "/Encryption", message.getSchemaLocation());
        } catch (OptionNotFoundException e) {
        }

        // Example for the AES subclass: an option of "smime-aes256_cbc" matches
        // "SMIME-AES256_CBC", because case is ignored.
        if (_usedCryptAlgorithm.equalsIgnoreCase(encrStr)) {
            if (encryption == null || _usedAlgorithm.equals(encryption)) {
                _log.debug("Message is encrypted...");

                final String localId = message.getReceiverLocalId();
                List<SignCertInfo> signCertInfos = null;
                try {
                    // Every key of the receiver's profile is passed on, so the decrypter can try
                    // each one.
                    signCertInfos = profiles.getProfileForLocalId(localId, true).getAllKeys();
                } catch (ProfileException pe) {
                    // Profile errors become code 19000 and are not written to the message log,
                    // unlike the other failures here.
                    throw new CryptException(19000, pe);
                } catch (Exception e) {
                    final String errorMsg = e.getMessage();
                    messageLog(506,
                            message.getDatabaseId(),
                            message.getMessageId(),
                            errorMsg);
                    throw new CryptException(17004, "Error while decryption: " + errorMsg);
                }

                try {
                    // The output file sits in the same folder as the current content and is only
                    // named at this point.
                    final String payloadFilename = updateCurrentPayloadFilename(message, true);
                    final File outFile = new File(message.getCurrentContentReferenceFolder(),
                            payloadFilename);
                    final String contentType = decryptFile(message, outFile, signCertInfos);
                    // The content type and reference change only after decryptFile succeeds, so on
                    // failure the message still points at the encrypted input.
                    message.setCurrentContentType(contentType);
                    message.setCurrentContentReference(outFile);
                    updateProcessedOriginalFilename(message, true);
                    _log.debug("done");
                } catch (Exception e) {
                    final String errorMsg;
                    // LocalizedException messages are logged as they are; other exceptions use
                    // toString, which adds the class name.
                    if (e instanceof LocalizedException) {
                        errorMsg = e.getMessage();
                        _log.fatal("Error while decryption: {}", errorMsg);
                    } else {
                        errorMsg = e.toString();
                        _log.fatal("Error while decryption: {}", errorMsg);
                    }

                    messageLog(506,
                            message.getDatabaseId(),
                            message.getMessageId(),
                            errorMsg);
                    throw new CryptException(17004, "Error while decryption: " + errorMsg);
                }
            } else {
                // Example: the AES decrypter expects "aes" but receives "SMIME-DES_EDE3_CBC",
                // which gives code 17002.
                final String errorMsg = "Message should be encrypted with '" + _usedAlgorithm + "' but '" + encryption
                        + "' was used by sender.";
                messageLog(506,
                        message.getDatabaseId(),
                        message.getMessageId(),
                        errorMsg);
                throw new CryptException(17002, errorMsg);
            }
        } else {
            _log.debug("Message is not encrypted");
        }
    }

    /**
     * Wraps the current file in a MimeBodyPart under its current content type and decrypts it with
     * the candidate keys. It streams the decrypted part to outFile and returns that part's content
     * type. Both the data source and the output stream are closed by try-with-resources, even when
     * decryption throws.
     */
    protected String decryptFile(
            final XpMessage message,
            final File outFile,
            final List<SignCertInfo> signCertInfos)
            throws MessagingException, NoSuchProviderException, IOException, SMIMEException, CMSException,
            CryptException, NoSuchAlgorithmException {
        final File fileIn = message.getCurrentContentReference();
        final String contentType = message.getCurrentContentType();

        try (final SimpleFileDataSource dataSource = new SimpleFileDataSource(contentType, fileIn);
                final OutputStream fos = new BufferedOutputStream(Files.newOutputStream(outFile.toPath()))) {
            // Decrypt encrypted message
            final MimeBodyPart encBp = new MimeBodyPart();
            encBp.setDataHandler(new DataHandler(dataSource));
            final de.seldadex.xmlpipe.security.smime.SMIMEDecrypter.SMIMEDecryptResult smimeDecryptResult = _smimeDecrypter
                    .decryptMimeMessage(signCertInfos, encBp);
            final MimeBodyPart bp = smimeDecryptResult.getDecryptedContent();
            final X509Certificate usedCert = smimeDecryptResult.getUsedCertificate();

            // Write decrypted data to new file
            bp.getDataHandler().writeTo(fos);
            // Log entry 70 records which certificate actually decrypted the message.
            messageLog(70,
                    message.getDatabaseId(),
                    message.getMessageId(),
                    _certificateUtility.toUsingInfoText(usedCert, "using " + _usedCryptAlgorithm + " and certificate"));
            _log.info(_certificateUtility.toUsingInfoText(usedCert, "Message successfully decrypted using certificate"));

            return bp.getContentType();
        }
    }

    /**
     * ".p7m" is the usual file extension for PKCS#7 / S/MIME enveloped data.
     */
    @Override
    protected String getDefaultExtension() {
        return ".p7m";
    }
}
