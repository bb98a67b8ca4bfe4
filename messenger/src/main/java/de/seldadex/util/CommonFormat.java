package de.seldadex.util;

import de.seldadex.common.encoding.Base64Decoder;
import de.seldadex.common.encoding.Base64Encoder;

/**
 * A class for a common format conversion.
 *
 */
public class CommonFormat {

	/**
	 * Encodes the given data in Base-64.
	 * 
	 * @param header
	 *            the header that should be prepended.
	 * @param unencoded
	 *            the unencoded data.
	 * @param footer
	 *            the footer that should be appended.
	 * @return the Base-64 encoded data.
	 * @see #encodeBase64(String, byte[], int, String)
	 */
	public static String encodeBase64(String header, byte[] unencoded, String footer) {
		// Delegates with 64-character lines; 64 is a multiple of 4, as the longer overload
		// requires.
		return encodeBase64(header, unencoded, 64, footer);
	}

	/**
	 * Encodes the given data in Base-64.
	 * 
	 * @param header
	 *            the header that should be prepended, e.g. '&lt;data&gt;'.
	 * @param unencoded
	 *            the unencoded data.
	 * @param lineLength
	 *            the length of each line in the encoded string. Must be multiple of 4; use 0 to indicate no line break.
	 * @param footer
	 *            the footer that should be appended, e.g. '&lt;/data&gt;'.
	 * @return the Base-64 encoded data.
	 */
	public static String encodeBase64(String header, byte[] unencoded, int lineLength, String footer) {
		String content = Base64Encoder.encode(unencoded, lineLength);
		// A null from the encoder is returned as is, without header or footer.
		if (content != null) {
			content = header + content + footer;
		}

		return content;
	}

	/**
	 * Decodes the given Base-64 encoded data.
	 * 
	 * @param header
	 *            the header before the actual data.
	 * @param encoded
	 *            the Base-64 encoded data (a single string with Base-64 data or a text file with header and footer).
	 * @param footer
	 *            the footer after the actual data.
	 * @return the unencoded data (DER encoded public key or certificate).
	 */
	public static byte[] decodeBase64(String header, String encoded, String footer) {
		// If the header or footer is not found, the whole input is decoded, so bare Base-64 also
		// works.
		String content = extractContent(header, encoded, footer);

		// remove white spaces
		content = content.replaceAll(" ", "");
		// Only space, tab, CR and LF are removed; any other whitespace reaches the decoder.
		content = content.replaceAll("\t", "");
		content = content.replaceAll("\r", "");
		content = content.replaceAll("\n", "");

		return de.seldadex.common.encoding.Base64Decoder.decode(content);
	}

	/**
	 * Removes header and footer (PEM header and footer) from encoded data.
	 * 
	 * @param header
	 *            the header before the actual data.
	 * @param encoded
	 *            the Base-64 encoded data (a single string with Base-64 data or a text file with header and footer).
	 * @param footer
	 *            the footer after the actual data.
	 * @return encoded data without header and footer.
	 */
	private static String extractContent(String header, String encoded, String footer) {
		// Trimmed so that line breaks around the header or footer text do not prevent a match.
		String newHeader = header.trim();
		String newFooter = footer.trim();

		int headerIndex = -1;
		int footerIndex = -1;

		headerIndex = encoded.indexOf(newHeader);

		if (headerIndex > -1) {
			// The footer is searched only from the header position on, so footer text before the
			// header is ignored.
			footerIndex = encoded.indexOf(newFooter, headerIndex);
		}

		if (footerIndex > -1) {
			// For example, header "<data>" and "<data>QUJD</data>" give "QUJD".
			return encoded.substring(headerIndex + newHeader.length(), footerIndex);
		}

		return encoded;
	}
}
