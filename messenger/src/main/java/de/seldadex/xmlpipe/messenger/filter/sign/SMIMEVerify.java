/*
 * Verifies an S/MIME signed MIME file held as the message's current content against the sending
 * partner's installed certificates. It then writes the unsigned body part as the new current
 * content and stores the signer's certificate beside it. handleSMIME resolves the payload filename
 * and the sender, then calls verifySmimeSignatureWithGivenProfile. If the signer certificate is
 * unknown, it retries once with a profile refreshed from the registry, but only when the sender's
 * profile allows that. storePayloadAndSignature runs only after a successful verification and
 * switches the message's content reference and content type to the unsigned payload.
 */
package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.smime.SMIMEUnknownSignCertificateExeption;
import de.seldadex.xmlpipe.security.smime.SMIMEValidationException;
import de.seldadex.xmlpipe.security.smime.SMIMEVerifyResult;

import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.util.SharedFileInputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Collection;

/**
 * Abstract base: a subclass supplies the plugin name and calls handleSMIME from its doFilter, as
 * SMIMEVerifier does.
 */
public abstract class SMIMEVerify extends BaseFilterPlugin
{
	/**
	 * Only used to build the message-log text naming the certificate that verified the signature.
	 */
	protected final CertificateUtility _certificateUtility;
	/**
	 * Performs the actual PKCS#7 check and returns the verified body part together with the
	 * signer's certificate.
	 */
	private final de.seldadex.xmlpipe.security.smime.SMIMEVerifier _smimeVerifier;
	/**
	 * Only consulted for the single retry after an unknown signer certificate.
	 */
	private final RegistryProfileUpdater registryProfileUpdater;

	public SMIMEVerify (String pluginName, CertificateUtility certificateUtility,
			de.seldadex.xmlpipe.security.smime.SMIMEVerifier smimeVerifier, RegistryProfileUpdater registryProfileUpdater, MessengerLog messengerLog)
	{
		super (pluginName, messengerLog);
		_certificateUtility = certificateUtility;
		_smimeVerifier = smimeVerifier;
		this.registryProfileUpdater = registryProfileUpdater;
	}

	 /**
	  * executes S/MIME verification
	  * @param message
	  * @throws SignatureException
	  */
	protected void handleSMIME (final XpMessage message) throws SignatureException
	{
		String payloadFilename = null;
		try
		{
			// The name is resolved before verifying because the unsigned payload is later written
			// under it, in the same folder as the signed file.
			payloadFilename = updateCurrentPayloadFilename (message, true);
		}
		catch (IOException e)
		{
			// An I/O failure here aborts with code 19008 before any verification and without a
			// message-log entry.
			throw new SignatureException (19008, new String[0], e);
		}
		CppPartner sender;
		try
		{
			sender = message.getSender ();
		}
		catch (ProfileException pe)
		{
			// If the sender profile cannot be loaded, the exception carries the sender's local id
			// as its only argument.
			throw new SignatureException (23002, new String[]
			{ message.getSenderLocalId () }, pe);
		}
		try {
			verifySmimeSignatureWithGivenProfile(message, payloadFilename, sender);
		} catch (SMIMEUnknownSignCertificateExeption e1) {
			// Logged as a warning only, since the registry retry below may still succeed.
			_log.warn(e1.getMessage());
			try {
				// e1 is handed over so that, when no retry is possible, the original exception
				// comes back and is reported by the catch below.
				tryToUpdateProfileFromRegistryAndRevalidate(message, payloadFilename, sender, e1);
			} catch (SMIMEUnknownSignCertificateExeption e2) {
				_log.error ("Error while verifing S/MIME signature: {}", e2.toString ());
				// Reached both when no retry was possible and when the retry also failed; both
				// cases are logged with message-log code 504.
				messageLog (504, message.getDatabaseId (), message.getMessageId (), e2.toString ());
				throw new SignatureException (19008, "Error while verifing S/MIME signature: " + e2.toString ());
			}
		}
	}

	private void tryToUpdateProfileFromRegistryAndRevalidate(XpMessage message, String payloadFilename, CppPartner sender, SMIMEUnknownSignCertificateExeption e1) throws SignatureException, SMIMEUnknownSignCertificateExeption {
		// Only profiles that came from the registry and have autoupdate enabled are refreshed; any
		// other sender gets the original exception rethrown unchanged.
		if (sender.isFromRegistry() && sender.isAutoupdate()) {
			CppPartner updated = registryProfileUpdater.updateProfile(sender);
			// A null result means no updated profile was obtained, so control falls through to
			// rethrow e1.
			if (updated != null) {
				_log.debug("verifying signature with new certificates of updated profile");
				// If the refreshed certificates also fail to match, this call's own exception
				// propagates instead of e1.
				verifySmimeSignatureWithGivenProfile(message, payloadFilename, updated);
				return;
			}
		}
		throw e1;
	}

	private void verifySmimeSignatureWithGivenProfile(final XpMessage message, final String payloadFilename, CppPartner sender) throws SignatureException, SMIMEUnknownSignCertificateExeption
	{
		// The current content reference is the signed MIME file; the payload file and the
		// certificate file are created beside it in the same folder.
		File mimeFile = message.getCurrentContentReference ();
		File payloadFile = new File (message.getCurrentContentReferenceFolder (),
				payloadFilename);
		// Named after the sender's local id plus ".cer"; Files.newOutputStream later replaces any
		// existing file of that name.
		File signatureFile = new File (message.getCurrentContentReferenceFolder (),
				sender.getLocalId () + ".cer");
		try (InputStream in = new SharedFileInputStream (mimeFile))
		{
			// Get senders certificates
			Collection<X509Certificate> senderCerts = sender.getAllCertificates();
			// The sender's local id is passed as the argument, so the error can name the partner
			// lacking certificates.
			if (senderCerts.isEmpty ()) { throw new SignatureException (19013,
					new String[]
					{ sender.getLocalId () }, "No certificates installed for: " + sender.getLocalId ()); }
			// No mail session is needed just to parse the stored MIME structure.
			MimeMessage msg = new MimeMessage ((Session) null, in);
			SMIMEVerifyResult result = _smimeVerifier.verifySignature (msg, senderCerts);

			storePayloadAndSignature (message, payloadFile, signatureFile, result);
		}
		catch (SMIMEUnknownSignCertificateExeption e)
		{
			// Rethrown unwrapped so handleSMIME can recognise it and attempt the registry refresh.
			throw e;
		}
		catch (IOException | MessagingException | SMIMEValidationException e)
		{
			_log.error ("Error while verifying S/MIME signature: {}", e.toString ());
			messageLog (504, message.getDatabaseId (), message.getMessageId (), e.toString ());
			// Parse, I/O and validation failures all share code 19008; the cause survives only as
			// text.
			throw new SignatureException (19008, "Error while verifying S/MIME signature: " + e.toString ());
		}
	}

	private void storePayloadAndSignature (final XpMessage message, File payloadFile, File signatureFile, final SMIMEVerifyResult result)
			throws SignatureException, MessagingException, IOException
	{
		MimeBodyPart bp = result.getBodyPart ();
		X509Certificate senderCertificate = result.getSenderCertificate ();
		// Checked before anything is written, so on failure the current content reference still
		// points at the signed file.
		if (bp == null) { throw new SignatureException (19007, "no MIME Body-Part exists in content."); }

		ContentType contentType = null;
		// A content type is kept only when the body part declares a non-empty one; otherwise it is
		// guessed from the payload file name below. For example, "text/xml; charset=UTF-8" later
		// yields the base type "text/xml".
		if (bp.getContentType () != null && bp.getContentType ().length () > 0)
		{
			contentType = new ContentType (bp.getContentType ());
		}
		// write unsigned content to storage
		byte [] buffer = new byte [16 * 1024];
		// Copies the verified content in 16 KiB chunks, truncating any existing payload file
		// first.
		try (OutputStream out = new BufferedOutputStream (Files.newOutputStream (payloadFile.toPath ()));
				InputStream verifiedIn = bp.getInputStream ())
		{
			int count = -1;
			while ((count = verifiedIn.read (buffer)) != -1)
			{
				out.write (buffer, 0, count);
			}
		}

		String usingInfoText = _certificateUtility.toUsingInfoText (senderCertificate, "SMIME signature verified using certificate");
		// Code 71 records the successful verification, before the content reference is switched.
		messageLog (71, message.getDatabaseId (), message.getMessageId (), usingInfoText);
		_log.info (usingInfoText);

		// From here on, later filters see the unsigned payload instead of the S/MIME file.
		message.setCurrentContentReference (payloadFile);
		message.setCurrentContentType ((contentType != null) ? contentType.getBaseType () : MimeTypeMapper.getMimeType (payloadFile.getName ()));
		updateProcessedOriginalFilename (message, true);

		// store the sender certificate next to the payload
		try (OutputStream out = new BufferedOutputStream (Files.newOutputStream (signatureFile.toPath ())))
		{
			out.write (senderCertificate.getEncoded ());
			out.flush ();
		}
		catch (IOException | CertificateEncodingException ioe)
		{
			// Failing to store the certificate only warns; verification still counts as
			// successful.
			_log.warn ("sender certificate cannot be written:{}", ioe);
		}
	}
	
	@Override
	public String getDefaultExtension() {
		return ".p7smime";
	}
}
