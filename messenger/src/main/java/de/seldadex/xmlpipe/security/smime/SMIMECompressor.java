package de.seldadex.xmlpipe.security.smime;

import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;

import org.bouncycastle.cms.jcajce.ZlibCompressor;
import org.bouncycastle.mail.smime.SMIMECompressedGenerator;
import org.bouncycastle.mail.smime.SMIMEException;

/**
 * Wraps MIME content as S/MIME compressed data using zlib. SMIMEDecompressor reverses this with
 * the matching zlib expander.
 */
public class SMIMECompressor extends SMIMEHandler {

	public SMIMECompressor() {
		initiate();
	}

	/**
	 * Compress the MimeMessage to a new MimeBodyPart. Note: use the getContent() method of the
	 * returning MimeBodyPart to get the outer part of the output Message. A content-type of this
	 * outer part is "application/pkcs7-mime;smime-type=compressed-data;name=smime.p7z".
	 * 
	 * @param mimeMessage
	 *        MIME message which needs compress
	 * @return produced message as a MimeBodyPart
	 * @throws SMIMEException
	 *         if compress fails
	 */
	public MimeBodyPart createCompressedMimePart(
				final MimeMessage mimeMessage
			) throws SMIMEException {
		// A new generator is made per call, so a transfer encoding set by the other overload never
		// carries over into this one.
		SMIMECompressedGenerator compressor = new SMIMECompressedGenerator();
		return compressor.generate(mimeMessage, new ZlibCompressor());
	}

	/**
	 * Compress the MimeBodyPart. Note: use the getContent() method of the returning MimeBodyPart to
	 * get the outer part of the output Message. A content-type of this outer part is
	 * "application/pkcs7-mime;smime-type=compressed-data;name=smime.p7z".
	 * 
	 * @param mimePart
	 *        MIME body part which needs to be compressed
	 * @param contentTransferEncoding
	 *        content transfer encoding of the compressed part
	 * @return produced message as a MimeBodyPart
	 * @throws SMIMEException
	 *         if compress fails
	 */
	public MimeBodyPart createCompressedMimePart(
				final MimeBodyPart mimePart,
				final String contentTransferEncoding
			) throws SMIMEException {
		SMIMECompressedGenerator compressor = new SMIMECompressedGenerator();
		// Only the encoding of the compressed output part is set here; the input part is
		// compressed as it is given.
		compressor.setContentTransferEncoding(contentTransferEncoding);
		return compressor.generate(mimePart, new ZlibCompressor());
	}

}
