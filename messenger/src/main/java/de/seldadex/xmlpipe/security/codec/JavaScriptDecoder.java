package de.seldadex.xmlpipe.security.codec;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Reduces JavaScript escape sequences (\n, \u0041, octal ...) to the characters they stand for,
 * so that filters see the text a browser would run.
 */
public final class JavaScriptDecoder {

	private JavaScriptDecoder() {
	}

	/**
	 * Decodes repeatedly until nothing changes, so nested escapes such as \\u0041 are resolved too.
	 */
	public static String canonicalize(final String input) {
		String current = input;
		String decoded = StringEscapeUtils.unescapeEcmaScript(current);
		while (!decoded.equals(current)) {
			current = decoded;
			decoded = StringEscapeUtils.unescapeEcmaScript(current);
		}
		return decoded;
	}
}
