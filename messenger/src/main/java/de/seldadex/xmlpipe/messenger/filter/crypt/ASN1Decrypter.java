/*
 * Decrypts CMS enveloped-data payloads for a receiver whose profile holds one or more certificate
 * and private-key pairs. A subclass sets the two expected algorithm names through
 * setEncryptionAlgorithm before doFilter runs. doFilter compares them with the message's
 * /Encryption pipeline option and CryptoAlgorithm directive, loads the receiver's keys and hands
 * them to decryptFile. decryptFile picks the first key whose certificate appears among the CMS
 * recipients and streams the plaintext into a new payload file, which doFilter then makes the
 * message's current content. Failures are written to the message log and raised as CryptException
 * with a numeric code.
 */
package de.seldadex.xmlpipe.messenger.filter.crypt;

import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cms.CMSEnvelopedDataParser;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.KeyAgreeRecipientId;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.Recipient;
import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;

public abstract class ASN1Decrypter extends BaseFilterPlugin {

    /**
     * Chunk size for both the buffered input stream and the copy buffer.
     */
    private static final int BUF_SIZE = 8192;

    /**
     * Value expected in the sender's CryptoAlgorithm directive, compared case-sensitively.
     */
    private String _usedAlgorithm;

    /**
     * Value the /Encryption option must carry, ignoring case, for this decrypter to act; it is
     * also named in the success log entry.
     */
    private String _usedCryptAlgorithm;

    /**
     * Only used to look up a missing database id before a wrong-certificate error is raised.
     */
    private final MessageDAO _messageDAO;

    private final CertificateUtility _certificateUtility;

    /**
     * Source of the receiver's key material, looked up by the receiver's local id.
     */
    private final Profiles profiles;

    public ASN1Decrypter(final String pluginName, final MessengerLog messengerLog, final MessageDAO messageDAO, final CertificateUtility certificateUtility,
                         final Profiles profiles) {
        super(pluginName, messengerLog);

        _messageDAO = messageDAO;
        _certificateUtility = certificateUtility;
        this.profiles = profiles;
    }

    /**
     * Must be called from the subclass constructor, because doFilter dereferences
     * _usedCryptAlgorithm and would throw a NullPointerException if it were never set.
     */
    protected void setEncryptionAlgorithm(final String usedAlgorithm, final String usedCryptAlgorithm) {
        _usedAlgorithm = usedAlgorithm;
        _usedCryptAlgorithm = usedCryptAlgorithm;
    }

    public void doFilter(final XpMessage message) throws CryptException {
        String encryption = message.getProcessingDirective("CryptoAlgorithm");
        String encrStr = null;
        // A missing option leaves encrStr null, which equalsIgnoreCase never matches, so the
        // message is treated as unencrypted and passed through untouched.
        try {
            encrStr = message.getCommunication().getPipelineOptionValueForMessage("/Encryption", message.getSchemaLocation());
        } catch (OptionNotFoundException e) {
            // do nothing
        }
        // Rejects a sender that used another algorithm. For AES, option "aes256_cbc" with
        // directive "des" gives error 17002. A missing directive skips this check and decryption
        // goes ahead.
        if (_usedCryptAlgorithm.equalsIgnoreCase(encrStr) && encryption != null && !_usedAlgorithm.equals(encryption)) {
            String errorMsg = "Message should be encrypted with '" + _usedAlgorithm + "' but '" + encryption + "' was used by sender.";
            messageLog(506, message.getDatabaseId(), message.getMessageId(), errorMsg);
            throw new CryptException(17002, errorMsg);
        }

        if (_usedCryptAlgorithm.equalsIgnoreCase(encrStr)) {
            if (_log.isDebugEnabled()) {
                _log.debug("Message should be encrypted with {}", _usedCryptAlgorithm);
            }

            String localId = message.getReceiverLocalId();
            List<SignCertInfo> infoList;
            try {
                // A profile lookup error becomes code 19000 and any other failure 17004; both are
                // written to the message log first.
                CppPartner receiver = profiles.getProfileForLocalId(localId, true);
                infoList = receiver.getAllKeys();
            } catch (ProfileException pe) {
                messageLog(506, message.getDatabaseId(), message.getMessageId(), pe.getMessage());
                throw new CryptException(19000, pe);
            } catch (Exception e) {
                messageLog(506, message.getDatabaseId(), message.getMessageId(), e.getMessage());
                throw new CryptException(17004, "Error while decryption: " + e.getMessage());
            }

            try {
                // The decrypted file is written into the same folder as the current content, under
                // a name the base class supplies.
                final String payloadFilename = updateCurrentPayloadFilename(message, true);
                final File outFile = new File(message.getCurrentContentReferenceFolder(), payloadFilename);
                decryptFile(message, outFile, infoList);

                // The content reference changes only after decryptFile returned normally, so a
                // failure leaves the message pointing at the encrypted input.
                message.setCurrentContentReference(outFile);

                updateProcessedOriginalFilename(message, true);
            } catch (CryptException e) {
                _log.fatal("Error while decryption: {}", e.getMessage());
                messageLog(506, message.getDatabaseId(), message.getMessageId(), e.getMessage());
                throw e;
            } catch (Exception e) {
                _log.fatal("Error while decryption: {}", e.getMessage());
                messageLog(506, message.getDatabaseId(), message.getMessageId(), e.getMessage());
                throw new CryptException(17004, "Error while decryption: " + e.getMessage());
            }
        } else {
            if (_log.isDebugEnabled()) {
                _log.debug("Message is not encrypted");
            }
        }

    }

    /**
     * Reads the encrypted current content and writes the plaintext to outFile. Both files stay
     * open for the whole method and are closed by try-with-resources. Files.newOutputStream
     * creates or truncates outFile at once, so an error later on leaves an empty or partial file
     * behind.
     */
    protected void decryptFile(final XpMessage message, final File outFile, final List<SignCertInfo> infoList)
            throws CMSException, IOException, CryptException, NoSuchAlgorithmException {
        final File inFile = message.getCurrentContentReference();
        CMSTypedStream cmsDataStream;
        X509Certificate receiverCert = null;
        try (InputStream fis = new BufferedInputStream(Files.newInputStream(inFile.toPath()), BUF_SIZE);
             OutputStream fos = new BufferedOutputStream(Files.newOutputStream(outFile.toPath()))) {

            CMSEnvelopedDataParser ep;
            try {
                // Input that does not parse as CMS enveloped data is reported with code -1.
                ep = new CMSEnvelopedDataParser(fis);
            } catch (CMSException cmse) {
                throw new CryptException(-1, "The message is not encrypted: " + cmse.toString());
            }
            if (_log.isDebugEnabled()) {
                _log.debug("encryption algorithm: {}", ep.getEncryptionAlgOID());
            }

            final RecipientInformationStore recipients = ep.getRecipientInfos();

            BigInteger messageSerial = null;
            PrivateKey privateKeyToBeUsed = null;
            RecipientInformation recipient = null;
            final AtomicReference<X500Name> issuer = new AtomicReference<>();

            boolean certificateMatch = false;

            // Tries the profile's entries in order and stops at the first one that the CMS
            // recipient list names; entries without a certificate chain or a private key are
            // skipped.
            for (SignCertInfo signCertInfo : infoList) {
                receiverCert = null;

                if (signCertInfo.getCertificateChain() != null && signCertInfo.getCertificateChain().length > 0) {
                    // The first chain element is taken as the receiver's own certificate.
                    receiverCert = signCertInfo.getCertificateChain()[0];
                }
                final PrivateKey privateKey = signCertInfo.getPrivateKey();

                if (receiverCert == null || privateKey == null) {
                    continue;
                }

                messageSerial = receiverCert.getSerialNumber();
                issuer.set(X500Name.getInstance(receiverCert.getIssuerX500Principal().getEncoded()));

                RecipientId recipientId;
                // RSA certificates are matched as key-transport recipients and EC ones as
                // key-agreement recipients, both by issuer and serial. Any other key type ends the
                // whole search with NoSuchAlgorithmException, even if a later entry would match.
                if ("RSA".equals(receiverCert.getPublicKey().getAlgorithm())) {
                    recipientId = new KeyTransRecipientId(issuer.get(), receiverCert.getSerialNumber());
                } else if ("EC".equals(receiverCert.getPublicKey().getAlgorithm())) {
                    recipientId = new KeyAgreeRecipientId(issuer.get(), receiverCert.getSerialNumber());
                } else {
                    throw new NoSuchAlgorithmException("Receiver certificate is neither RSA nor EC");
                }
                recipient = recipients.get(recipientId);

                if (recipient != null) {
                    privateKeyToBeUsed = privateKey;
                    certificateMatch = true;
                    break;
                }
            }
            // No usable entry matched, so a serial is collected from the recipients for the error
            // text. With several recipients the last one visited wins, and a recipient of any
            // other id type leaves it unchanged.
            if (!certificateMatch) {
                final AtomicReference<BigInteger> serialRef = new AtomicReference<>();
                recipients.getRecipients().forEach(recipientInformation -> {
                    if (recipientInformation.getRID() instanceof KeyTransRecipientId) {
                        KeyTransRecipientId rid = (KeyTransRecipientId) recipientInformation.getRID();
                        serialRef.set(rid.getSerialNumber());
                    } else if (recipientInformation.getRID() instanceof KeyAgreeRecipientId) {
                        KeyAgreeRecipientId rid = (KeyAgreeRecipientId) recipientInformation.getRID();
                        serialRef.set(rid.getSerialNumber());
                    }
                });

                // issuer and messageSerial hold the values from the last entry tried, and stay
                // empty or null if no entry had both a certificate and a key.
                String errorMsg = "Message was encrypted with a wrong Certificate. Could not find certificate serial:" + _certificateUtility.serialNr2String(serialRef.get()) + " (" + serialRef.get() + ") , Issuer: " + issuer;
                // -1 means no database id yet. It is looked up by message id and direction (1
                // inbound, 0 outbound) so that the log entry doFilter writes for this exception
                // attaches to the stored message.
                if (message.getDatabaseId() == -1) {
                    int direction = message.isInbound() ? 1 : 0;
                    message.setDatabaseId(_messageDAO.getMessageDataID(message.getMessageId(), direction));
                }
                throw new CryptException(17003, new String[]{"" + messageSerial, issuer.toString()}, errorMsg);
            }

            // The private key's own type selects the CryptoUtil recipient builder; a key of any
            // other type ends with NoSuchAlgorithmException.
            if (privateKeyToBeUsed instanceof RSAPrivateKey) {
                Recipient privateKeyRecipient = CryptoUtil.createTransEnvelopedRecipient(privateKeyToBeUsed);
                cmsDataStream = recipient.getContentStream(privateKeyRecipient);
            } else if (privateKeyToBeUsed instanceof ECPrivateKey) {
                Recipient privateKeyRecipient = CryptoUtil.createKeyAgreeEnvelopedRecipient(privateKeyToBeUsed);
                cmsDataStream = recipient.getContentStream(privateKeyRecipient);
            } else {
                throw new NoSuchAlgorithmException("Private key is neither RSA nor EC");
            }

            // The log entry names the certificate and the option value that were used.
            messageLog(70, message.getDatabaseId(), message.getMessageId(), _certificateUtility.toUsingInfoText(receiverCert, "using " + _usedCryptAlgorithm + " and certificate"));
            _log.info("Message successfully decrypted");


            // Decryption happens while the content stream is read; the plaintext is copied to
            // outFile in BUF_SIZE chunks until read returns -1.
            try (InputStream in = cmsDataStream.getContentStream()) {
                if (_log.isDebugEnabled()) {
                    _log.debug("started decrypting content");
                }
                byte[] buffer = new byte[BUF_SIZE];
                int i = 0;
                while ((i = in.read(buffer)) != -1) {
                    fos.write(buffer, 0, i);
                }
                if (_log.isDebugEnabled()) {
                    _log.debug("finished decrypting content");
                }
            }
        }
    }

    @Override
    protected String getDefaultExtension() {
        return ".asn1";
    }

}
