/*
 * Encrypts a message's current payload into a CMS enveloped-data file for the encryption
 * certificate held by the message's communication. A subclass sets the algorithm names through
 * setEncryptionAlgorithm. doFilter builds the output path, calls encryptFile and logs the
 * certificate used. It then points the message at the new file, marks it as application/pkcs7-mime
 * and records the processing value in the CryptoAlgorithm directive, which the decrypter later
 * compares.
 */
package de.seldadex.xmlpipe.messenger.filter.crypt;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSException;

public abstract class ASN1Encrypter extends BaseFilterPlugin {

    /**
     * Algorithm string that CryptoUtil splits into symmetric and asymmetric parts and maps to an
     * object identifier.
     */
    private String _cmsAlgorithm;

    /**
     * Written to the CryptoAlgorithm directive on success.
     */
    private String _usedAlgorithm;

    /**
     * Option value shown in the log entry.
     */
    private String _usedCryptAlgorithm;

    private final CertificateUtility _certificateUtility;

    public ASN1Encrypter(final String pluginName, final MessengerLog messengerLog, final CertificateUtility certificateUtility) {
        super(pluginName, messengerLog);
        _certificateUtility = certificateUtility;

    }

    protected void setEncryptionAlgorithm(final String usedAlgorithm, final String usedCryptAlgorithm, String cmsAlgorithm) {
        _usedAlgorithm = usedAlgorithm;
        _usedCryptAlgorithm = usedCryptAlgorithm;
        _cmsAlgorithm = cmsAlgorithm;
    }


    public void doFilter(final XpMessage message) throws CryptException {
        _log.debug("Message {} will be encrypted", message.getMessageId());

        try {

            updateProcessedOriginalFilename(message, false);

            File inputFile = message.getCurrentContentReference();
            // The output sits beside the input with the suffix appended; for example "order.xml"
            // becomes "order.xml.asn1".
            File outputFile = new File(message.getCurrentContentReferenceFolder(), inputFile.getName() + getDefaultExtension());

            X509Certificate receiverCertificate = message.getCommunication().getProcessingEncryptionCertificate();

            encryptFile(inputFile, outputFile, receiverCertificate);

            String usingInfoText = _certificateUtility.toUsingInfoText(receiverCertificate, "using " + _usedCryptAlgorithm + " and certificate");
            messageLog(64, message.getDatabaseId(), message.getMessageId(), usingInfoText);

            if (_log.isInfoEnabled()) {

                if (_log.isDebugEnabled()) {
                    _log.debug(usingInfoText);
                }
                _log.info("Message successfully encrypted");
            }

            // The message switches to the encrypted file only after encryption and logging both
            // succeeded.
            message.setCurrentContentReference(outputFile);
            message.setCurrentContentType("application/pkcs7-mime");
            message.setProcessingDirective("CryptoAlgorithm", _usedAlgorithm);


        } catch (Exception e) {

            // Any failure becomes code 17001. A LocalizedException contributes its message; other
            // exceptions contribute their toString, which also carries the class name.
            if (e instanceof LocalizedException) {
                _log.fatal("Error while encrypting: {}", e.getMessage());
                messageLog(507, message.getDatabaseId(), message.getMessageId(), e.getMessage());
                throw new CryptException(17001, "Error while encrypting: " + e.getMessage());
            } else {
                _log.fatal("Error while encrypting: {}", e.toString());
                messageLog(507, message.getDatabaseId(), message.getMessageId(), e.toString());
                throw new CryptException(17001, "Error while encrypting: " + e.toString());
            }
        }
    }

    protected void encryptFile(final File inputFile, final File outputFile, final X509Certificate receiverCertificate)
            throws FileNotFoundException, GeneralSecurityException, CMSException, IOException {
        // All CryptoUtil work is done before any file is opened, so an algorithm failure here does
        // not create outputFile.
        final String symmetricAlgorithm = CryptoUtil.extractSymmetricAlgorithm(_cmsAlgorithm);
        final String asymmetricAlgorithm = CryptoUtil.extractAsymmetricAlgorithm(_cmsAlgorithm);
        final ASN1ObjectIdentifier identifier = CryptoUtil.getASN1ObjectIdentifier(_cmsAlgorithm);
        final CryptoUtil.CMSEnvelopedGeneratorTupel edGen = CryptoUtil.createGenerator(receiverCertificate, asymmetricAlgorithm, symmetricAlgorithm);

        // Resources close in reverse order, so the CMS stream out closes before fos and whatever
        // it writes on close still reaches the file.
        try (
                InputStream fis = new BufferedInputStream(Files.newInputStream(inputFile.toPath()));
                OutputStream fos = new BufferedOutputStream(Files.newOutputStream(outputFile.toPath()), 1024 * 8);
                OutputStream out = edGen.open(identifier, fos);
        ) {
            byte[] buffer = new byte[8192];
            int len = 0;
            while ((len = fis.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }

    @Override
    protected String getDefaultExtension() {
        return ".asn1";
    }
}
