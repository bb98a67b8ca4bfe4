package de.seldadex.xmlpipe.security.smime;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;

import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;
import org.bouncycastle.mail.smime.SMIMECompressedParser;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.bouncycastle.mail.smime.util.FileBackedMimeBodyPart;

/**
 * Reverses SMIMECompressor. The parser expects compressed data, and the zlib expander must match
 * the ZlibCompressor used there.
 */
public class SMIMEDecompressor extends SMIMEHandler {

	public SMIMEDecompressor() {
		initiate();
	}

	/**
	 * Decompress the MimeMessage. The MimeMessage must have been created with the
	 * {@link SMIMECompressor}
	 * 
	 * @param mimeMessage
	 *        SMIMECompressed MimeMessage
	 * @return produced message as a MimeBodyPart
	 * @throws MessagingException
	 *         if access to MimeMessage fails
	 * @throws SMIMEException
	 *         if the provided MimeMessage does not contain a compressed message
	 * @throws CMSException
	 *         if parsing of message content fails
	 */
	public MimeBodyPart decompressMimeMessage(
				final MimeMessage mimeMessage
			) throws MessagingException, SMIMEException, CMSException {
		SMIMECompressedParser compressed = new SMIMECompressedParser(mimeMessage);
		// The expanded stream is read into a file-backed part before the parser is closed, which
		// is why closing can come after this line.
		FileBackedMimeBodyPart part;
		try {
			part = SMIMEUtil.toMimeBodyPart(compressed.getContent(new ZlibExpanderProvider()));
		} finally {
			// Close failures are ignored so they never replace the result or the original error. A
			// failing close never fails the decompression.
			try  { compressed.close(); } catch (Exception e) {}
		}
		
		return part;

	}

	/**
	 * Decompress the MimeBodyPart. The MimeBodyPart must have been created with the
	 * {@link SMIMECompressor}
	 * 
	 * @param mimePart
	 *        SMIMECompressed MimeBodyPart
	 * @return produced message as a MimeBodyPart
	 * @throws MessagingException
	 *         if access to MimeBodyPart fails
	 * @throws SMIMEException
	 *         if the provided MimeBodyPart does not contain a compressed message
	 * @throws CMSException
	 *         if parsing of message content fails
	 */
	public MimeBodyPart decompressMimeMessage(
				final MimeBodyPart mimePart
			) throws MessagingException, SMIMEException, CMSException {

		SMIMECompressedParser compressed = new SMIMECompressedParser(mimePart);
		FileBackedMimeBodyPart part;
		try {
			part = SMIMEUtil.toMimeBodyPart(compressed.getContent(new ZlibExpanderProvider()));
		} finally {
			// Same as above: close quietly, on success and on failure.
			try  { compressed.close(); } catch (Exception e) {}
		}
		return part;
	}


}
