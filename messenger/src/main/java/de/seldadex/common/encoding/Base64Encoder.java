package de.seldadex.common.encoding;

import java.io.OutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Base64OutputStream;

/**
 * Base64 encoding. As a stream it encodes everything written to it in MIME form (lines of 76
 * characters ended by CRLF); the static methods encode a byte array into a string.
 */
public class Base64Encoder extends Base64OutputStream {

	/** Line length of MIME (RFC 2045), used where no other length is given. */
	public static final int MIME_LINE_LENGTH = 76;

	public Base64Encoder(final OutputStream out) {
		super(out);
	}

	/**
	 * @param doEncode true to encode what is written, false to decode it
	 */
	public Base64Encoder(final OutputStream out, final boolean doEncode) {
		super(out, doEncode);
	}

	/**
	 * Encodes in lines of 76 characters.
	 */
	public static String encode(final byte[] data) {
		return encode(data, MIME_LINE_LENGTH);
	}

	/**
	 * @param lineLength characters per line (a multiple of 4); 0 for a single line. Lines are
	 *                   separated by "\n"; the last line has no separator.
	 * @return the encoded data, or null for null
	 */
	public static String encode(final byte[] data, final int lineLength) {
		if (data == null) {
			return null;
		}
		if (lineLength <= 0) {
			return Base64.encodeBase64String(data);
		}
		final String encoded = new Base64(lineLength, new byte[] { '\n' }).encodeToString(data);
		return encoded.endsWith("\n") ? encoded.substring(0, encoded.length() - 1) : encoded;
	}
}
