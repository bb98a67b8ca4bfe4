/*
 * Signs a message's current payload as S/MIME with SHA1withRSA and replaces the payload with the
 * signed result. doFilter looks up the sender's private key and certificate chain, wraps the
 * payload file in an inline MIME body part, and passes it to the injected security SMIMESigner to
 * build a signed multipart. It writes that multipart to '<payload name>.p7smime' in the payload's
 * folder, repoints the message at the new file and content type, and archives the first
 * certificate as '<localId>.cer'. Any failure in the signing block, apart from an archiving I/O
 * error, leaves as SignatureException 19004.
 */
package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.common.activation.SimpleFileDataSource;
import de.seldadex.common.activation.StreamingDataHandler;
import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.messenger.filter.ISigner;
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
 * Signs messages using the S/MIME Signature with SHA1 algorithm
 */
public class SMIMESigner extends BaseFilterPlugin implements ISigner {
	/**
	 * Both values are the same string, returned by getOptionValue and
	 * getProcessingValueHashAlgorithm; per the javadoc they must differ from other registered
	 * plugins' values, e.g. SMIME512Signer uses SMIME-SHA512.
	 */
	public static final String PROCESSING_VALUE = "SMIME-SHA1";
	public static final String OPTION_VALUE_SMIME = "SMIME-SHA1";
	
	/**
	 * unwanted MIME headers
	 */
	private static final String[] UNWANTED_MIME_HEADERS = { "Message-Id", "MIME-Version" };

	/**
	 * Used only to build the log text naming the signing certificate.
	 */
	private final CertificateUtility _certificateUtility;

	/**
	 * Fully qualified because its simple name clashes with this class; it builds the signed
	 * multipart.
	 */
	private final de.seldadex.xmlpipe.security.smime.SMIMESigner _smimeSigner;

	/**
	 * Creates a new instance of the <code>SMIMESigner</code> class.
	 *
	 * @param certificateUtility Utility object to print certificate informations
	 * @param smimeSigner        Creates the signed MIME message
	 * @param messengerLog       Logger to inform the manager
	 */
	public SMIMESigner(CertificateUtility certificateUtility, de.seldadex.xmlpipe.security.smime.SMIMESigner smimeSigner, MessengerLog messengerLog) throws BaseFilterException {
		super("SMIMESigner", messengerLog);

		_certificateUtility = certificateUtility;
		_smimeSigner = smimeSigner;
	}

	/**
	 * Returns normally only after the signed file is written and the message is repointed to it.
	 */
	@Override
	public void doFilter(final XpMessage message) throws BaseFilterException {
		if (_log.isDebugEnabled()) {
			_log.debug("S/MIME signature will be created.");
		}
		final String localId = message.getCommunication().getSenderLocalId();
		PrivateKey privateKey = null;
		X509Certificate[] certificateChain = null;
		// This placeholder is never read: the lookup below replaces it on success, and the method
		// throws otherwise.
		SignCertInfo signCertInfo = new SignCertInfo(null, null, null); // initialize signcertinfo
		/*
		 * Get signing certificate.
		 */
		try {
			// Lookup failures get their own log entry with code 505 and a 19004, before any file
			// is opened.
			signCertInfo = message.getCommunication().getProcessingSignKey();
		} catch (ProfileException | CertificateException e) {
			_log.error("Error while creating S/MIME signature: {}", e.getMessage());
			messageLog(505, message.getDatabaseId(), message.getMessageId(), e.getMessage());
			throw new SignatureException(19004,
					"Error while creating S/MIME signature: " + e.getMessage());
		}
		// These reads sit outside the try below, so an exception here is not wrapped into a
		// SignatureException.
		privateKey = signCertInfo.getPrivateKey();
		certificateChain = signCertInfo.getCertificateChain();

		/*
		 * Perform the signing. First, check of correct values exists. We need a
		 * certificate and the corresponding private key.
		 */
		SharedFileInputStream masterStream = null;
		try {
			// The 19003 raised here, like the 19002 below, is caught by this method's own catch
			// and replaced by a 19004, so callers only ever see code 19004 from this block.
			if (certificateChain == null) {
				_log.fatal("Certificate for localid: {} is not installed", localId);

				throw new SignatureException(19003, new String[] { localId },
						"Certificate for localid: " + localId + " is not installed");
			}

			if (privateKey == null) {
				throw new SignatureException(19002, new String[] { localId },
						"Private Key for local Id: '" + localId + "' is missing");
			}

			updateProcessedOriginalFilename(message, false);
			// Example: a payload invoice.xml in folder F yields F/invoice.xml.p7smime; the stream
			// opened below creates or truncates that file before signing starts.
			final File fileOut = new File(message.getCurrentContentReferenceFolder(),
					message.getCurrentContentReference().getName() + getDefaultExtension()); // .p7smime

			try (SimpleFileDataSource payloadSource = new SimpleFileDataSource(message.getCurrentContentType(),
					message.getCurrentContentReference());
					OutputStream fos = new BufferedOutputStream(Files.newOutputStream(fileOut.toPath()))) {
				final MimeBodyPart bp = new MimeBodyPart();
				// Kept in masterStream so the finally block can close it, since this
				// try-with-resources closes only the data source and the output stream. A data
				// source returning another stream type fails the cast and ends as 19004.
				masterStream = (SharedFileInputStream) payloadSource.getInputStream();
				final StreamingDataHandler handler = new StreamingDataHandler(payloadSource);
				bp.setDataHandler(handler);
				final ContentDisposition disposition = new ContentDisposition("inline");
				disposition.setParameter("filename", message.getCurrentContentReference().getName());
				bp.setDisposition(disposition.toString());
				// The algorithm is fixed to SHA1withRSA here.
				final MimeMultipart signedMultiPart = _smimeSigner.createSignedMimeMessage(bp, null, privateKey,
						certificateChain, "SHA1withRSA");

				final MimeMessage mime = new MimeMessage((Session) null);
				mime.setContent(signedMultiPart);
				// Serializing through a sessionless MimeMessage writes the multipart with its
				// headers, minus Message-Id and MIME-Version.
				mime.writeTo(fos, UNWANTED_MIME_HEADERS);

				// certificateChain[0] is treated as the signer's certificate; an empty chain
				// passes the null check and fails here, ending as 19004.
				String usingInfoText = _certificateUtility.toUsingInfoText(certificateChain[0],
						"SMIME signed object built using certificate");
				messageLog(63, message.getDatabaseId(), message.getMessageId(), usingInfoText);
				_log.info(usingInfoText);

				// The message switches to the signed file and the multipart content type only
				// after signing and serialization have succeeded.
				message.setCurrentContentReference(fileOut);
				message.setCurrentContentType(signedMultiPart.getContentType());
			}

			// to archive the public key
			try (BufferedOutputStream out = new BufferedOutputStream(Files.newOutputStream(
					(new File(message.getCurrentContentReferenceFolder(), localId + ".cer")).toPath()))) {
				// DER form of the signing certificate, written to <localId>.cer in the current
				// content folder, replacing any earlier file.
				out.write(certificateChain[0].getEncoded());
				out.flush();
			} catch (IOException ioe) {
				// Archiving I/O errors only produce a warning; signing still counts as done.
				_log.warn("could not store certficate for archiving.");
			}
		} catch (Exception e) {
			// Both branches log with 505 and throw 19004; localized exceptions contribute
			// getMessage, others toString, which adds the exception class name.
			if (e instanceof LocalizedException) {
				_log.fatal("Error while creating S/MIME signature: {}", e.getMessage());
				messageLog(505, message.getDatabaseId(), message.getMessageId(), e.getMessage());
				throw new SignatureException(19004,
						"Error while creating S/MIME signature: " + e.getMessage());
			} else {
				_log.fatal("Error while creating S/MIME signature: {}", e.toString());
				messageLog(505, message.getDatabaseId(), message.getMessageId(), e.toString());
				throw new SignatureException(19004,
						"Error while creating S/MIME signature: " + e.toString());
			}
		} finally {
			// Closed after the data source; an error while closing is ignored so it does not
			// replace the method's outcome.
			if (masterStream != null) {
				try {
					masterStream.close();
				} catch (IOException e) {}
			}
		}
	}

	/**
	 * Defines that all files created from this signer should get the extension
	 * ".p7smime", the extension typically used for Cryptographic Messages Syntax
	 * (CMS) files.
	 */
	@Override
	protected String getDefaultExtension() {
		// Same extension as the other S/MIME signers shown, such as SMIME512Signer.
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
	 * Returns the same string as getOptionValue.
	 */
	@Override
	public String getProcessingValueHashAlgorithm() {
		return PROCESSING_VALUE;
	}
}
