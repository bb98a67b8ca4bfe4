package de.seldadex.xmlpipe.message;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

/**
 * Maps IANA character set names (as used in XML declarations) to Java charset names.
 */
public final class EncodingMap {

	private static final String DEFAULT = "UTF-8";

	private EncodingMap() {
	}

	/**
	 * @return the Java name of the charset, "UTF-8" for null; an unknown name is returned as given,
	 *         so the stream that uses it reports it
	 */
	public static String iana2java(final String ianaName) {
		if (ianaName == null || ianaName.isBlank()) {
			return DEFAULT;
		}
		try {
			return Charset.forName(ianaName.trim()).name();
		} catch (final IllegalCharsetNameException | UnsupportedCharsetException e) {
			return ianaName;
		}
	}
}
