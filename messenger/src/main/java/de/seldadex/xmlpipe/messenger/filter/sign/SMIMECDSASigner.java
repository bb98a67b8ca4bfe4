/*
 * Provides the shared signing routine for ECDSA S/MIME signers: a subclass calls filterSMIME with
 * its algorithm name. The routine fetches the sender's private key and certificate chain from the
 * message's communication, wraps the current payload file in a MIME body part, has the given
 * SMIMESigner build a signed multipart, and writes it to a new file beside the payload. The
 * message is then repointed at that file and its multipart content type, and the first certificate
 * is archived as '<localId>.cer'. Errors leave as SignatureException: the 19002 and 19003 codes
 * for a missing key or certificate pass through unchanged, and other failures become 19004.
 */
package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.common.activation.SimpleFileDataSource;
import de.seldadex.common.activation.StreamingDataHandler;
import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import jakarta.mail.Session;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.SharedFileInputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Signs messages using the S/MIME Signature with an ECDSA algorithm
 */
public abstract class SMIMECDSASigner extends BaseFilterPlugin {
    /**
     * unwanted MIME headers
     */
    private static final String[] UNWANTED_MIME_HEADERS = {"Message-Id", "MIME-Version"};

    /**
     * Creates a new instance of the <code>SMIMECDSASigner</code> class.
     *
     * @param pluginName   Name used for identifying this plugin in logging
     *                     operations.
     * @param messengerLog Logger to inform the manager
     */
    public SMIMECDSASigner(final String pluginName, MessengerLog messengerLog) {
        super(pluginName, messengerLog);
    }

    /**
     * Signs the current content of the message and replaces it with the signed S/MIME message.
     *
     * @param message            the message to sign
     * @param ecdsa              signature algorithm name, e.g. SHA512withECDSA
     * @param certificateUtility utility used to describe the signing certificate
     * @param smimeSigner        creates the signed MIME message
     * @throws SignatureException if the signature could not be created
     */
    protected void filterSMIME(XpMessage message, String ecdsa, final CertificateUtility certificateUtility, final de.seldadex.xmlpipe.security.smime.SMIMESigner smimeSigner) throws SignatureException {

		// The sender local id names the archived certificate file and appears in the missing-key
		// and missing-certificate errors.
		final String localId = message.getCommunication().getSenderLocalId();
		PrivateKey privateKey = null;
		X509Certificate[] certificateChain = null;
		/*
		 * Get signing certificate.
		 */
		try {
			// Lookup failures are reported here, before any file is opened, so a failed profile
			// lookup never creates an output file.
			SignCertInfo signCertInfo = message.getCommunication().getProcessingSignKey();
			privateKey = signCertInfo.getPrivateKey();
			certificateChain = signCertInfo.getCertificateChain();
		} catch (ProfileException | CertificateException e) {
			_log.error("Error while creating S/MIME signature: {}", e.getMessage());
			messageLog(505, message.getDatabaseId(), message.getMessageId(), e.getMessage());
			throw new SignatureException(19004, "Error while creating S/MIME signature: " + e.getMessage());
		}

		/*
		 * Perform the signing. First, check of correct values exists. We need a
		 * certificate and the corresponding private key.
		 */
        try (SimpleFileDataSource payloadSource = new SimpleFileDataSource(message.getCurrentContentType(), message.getCurrentContentReference())) {
            // Opening the stream as a resource of this inner try closes it before the data source,
            // since resources close in reverse order. A data source that does not return a
            // SharedFileInputStream fails the cast here, and the outer catch turns that into
            // 19004.
            try (SharedFileInputStream masterStream = (SharedFileInputStream) payloadSource.getInputStream()) {
                // Thrown inside the try, but both catch blocks rethrow a SignatureException as is,
                // so the 19003 code reaches the caller.
                if (certificateChain == null) {
                    _log.fatal("Certificate for localid: {} is not installed", localId);
                    throw new SignatureException(19003, new String[]{localId}, "Certificate for localid: " + localId + " is not installed");
                }

                if (privateKey == null) {
                    throw new SignatureException(19002, new String[]{localId}, "Private Key for local Id: '" + localId + "' is missing");
                }

                updateProcessedOriginalFilename(message, false);
                // The signed file sits in the payload's folder and appends the subclass extension
                // to the payload name, e.g. order.xml becomes order.xml.p7smime with
                // SMIME512ECDSASigner.
                final File fileOut = new File(message.getCurrentContentReferenceFolder(), message.getCurrentContentReference().getName() + getDefaultExtension());
                try (OutputStream fos = new BufferedOutputStream(Files.newOutputStream(fileOut.toPath()))) {
                    final MimeBodyPart bp = new MimeBodyPart();
                    final StreamingDataHandler handler = new StreamingDataHandler(payloadSource);
                    bp.setDataHandler(handler);
                    final ContentDisposition disposition = new ContentDisposition("inline");
                    disposition.setParameter("filename", message.getCurrentContentReference().getName());
                    // The inline disposition with a filename parameter keeps the payload's file
                    // name inside the signed structure.
                    bp.setDisposition(disposition.toString());

                    // ecdsa is the algorithm name chosen by the subclass, for example
                    // SHA512withECDSA.
                    final MimeMultipart signedMultiPart = smimeSigner.createSignedMimeMessage(bp, null, privateKey, certificateChain, ecdsa);

                    // A MimeMessage without a session serves only to serialize the multipart;
                    // writeTo leaves out the Message-Id and MIME-Version headers.
                    final MimeMessage mime = new MimeMessage((Session) null);
                    mime.setContent(signedMultiPart);
                    mime.writeTo(fos, UNWANTED_MIME_HEADERS);

                    // The first chain entry is treated as the signing certificate and is written
                    // to the message log with code 63.
                    String usingInfoText = certificateUtility.toUsingInfoText(certificateChain[0], "SMIME signed object built using certificate");
                    messageLog(63, message.getDatabaseId(), message.getMessageId(), usingInfoText);
                    _log.info(usingInfoText);

                    // Repointing happens only after signing and serialization succeed, so a
                    // failure in those steps leaves the message on the unsigned payload.
                    message.setCurrentContentReference(fileOut);
                    message.setCurrentContentType(signedMultiPart.getContentType());
                }

                // to archive the public key
                try (BufferedOutputStream out = new BufferedOutputStream(Files.newOutputStream((new File(message.getCurrentContentReferenceFolder(), localId + ".cer")).toPath()))) {
                    out.write(certificateChain[0].getEncoded());
                    out.flush();
                } catch (IOException ioe) {
                    // An I/O failure while archiving only warns; the message stays signed and the
                    // method returns normally.
                    _log.warn("could not store certficate for archiving.");
                }
            } catch (Exception e) {
                // Localized errors are logged with code 505; a SignatureException is rethrown
                // unchanged, and any other localized error is wrapped as 19004 with its message.
                if (e instanceof LocalizedException) {
                    _log.fatal("Error while creating S/MIME signature: {}", e.getMessage());
                    messageLog(505, message.getDatabaseId(), message.getMessageId(), e.getMessage());
                    if (e instanceof SignatureException) {
                        throw (SignatureException) e;
                    }
                    throw new SignatureException(19004, "Error while creating S/MIME signature: " + e.getMessage());
                } else {
                    // Non-localized exceptions go to the outer catch, which logs them.
                    throw e;
                }
            }
        } catch (Exception e) {
            // SignatureExceptions from the inner block pass through without a second log entry.
            // Everything else, including failures opening or closing the data source, is logged
            // with 505 and wrapped as 19004 using toString, so the exception type appears in the
            // text.
            if (e instanceof SignatureException) {
                throw (SignatureException) e;
            }
            _log.fatal("Error while creating S/MIME signature: {}", e.toString());
            messageLog(505, message.getDatabaseId(), message.getMessageId(), e.toString());
            throw new SignatureException(19004, "Error while creating S/MIME signature: " + e.toString());
        }
	}

}
