package de.seldadex.common.encoding;

import org.apache.commons.codec.binary.Base64;

/**
 * Base64 decoding. Line breaks and other characters outside the Base64 alphabet are skipped, so
 * text that is not Base64 gives bytes instead of an error.
 */
public class Base64Decoder {

	private Base64Decoder() {
	}

	public static byte[] decode(final String encoded) {
		return Base64.decodeBase64(encoded);
	}
}
