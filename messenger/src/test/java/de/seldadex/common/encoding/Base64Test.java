/*
 * Checks Base64Encoder's two wrapping modes and that Base64Decoder turns both outputs back into
 * the input bytes. The static encode wraps with "\n" at the given length and no trailing newline,
 * with 0 meaning no wrapping; the stream form wraps at 76 characters with CRLF.
 */
package de.seldadex.common.encoding;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class Base64Test {

	private static final byte[] DATA = new byte[200];

	static {
		for (int i = 0; i < DATA.length; i++) {
			// The cast keeps the low 8 bits, e.g. i = 40 gives 280, stored as 24, so the 200 bytes
			// cover many values.
			DATA[i] = (byte) (i * 7);
		}
	}

	@Test
	void lineLengths() throws IOException {
		final String pem = Base64Encoder.encode(DATA, 64);
		final String[] lines = pem.split("\n");
		// 200 bytes encode to 268 characters: four full 64-character lines and a last line of 12,
		// which is left out of the check.
		assertTrue(Arrays.stream(lines, 0, lines.length - 1).allMatch(line -> line.length() == 64));
		assertFalse(pem.endsWith("\n"));
		assertFalse(Base64Encoder.encode(DATA, 0).contains("\n"));
		assertArrayEquals(DATA, Base64Decoder.decode(pem));

		final ByteArrayOutputStream mime = new ByteArrayOutputStream();
		try (Base64Encoder out = new Base64Encoder(mime)) {
			out.write(DATA);
		}
		final String[] mimeLines = mime.toString(StandardCharsets.US_ASCII).split("\r\n");
		// 268 characters exceed 76, so the first line must be full.
		assertEquals(76, mimeLines[0].length());
		assertArrayEquals(DATA, Base64Decoder.decode(mime.toString(StandardCharsets.US_ASCII)));
	}
}
