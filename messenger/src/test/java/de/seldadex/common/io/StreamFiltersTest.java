/*
 * Feeds several stream filters small in-memory inputs, often split into chunks so that a CR/LF
 * pair or a marker straddles two writes. write pushes ISO-8859-1 chunks through an output filter
 * and returns what reached the sink, and read drains an input filter as UTF-8. The tests cover
 * line-ending canonicalisation, leading-CRLF removal, UTF-8 BOM skipping, DTD filtering and
 * raw-deflate inflation.
 */
package de.seldadex.common.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import org.junit.jupiter.api.Test;

import de.seldadex.common.xml.DtdFilterStream;

class StreamFiltersTest {

	/**
	 * ISO-8859-1 maps each char to one byte and back, so expected strings match bytes one to one;
	 * the sink is read only after try-with-resources has closed the filter, so bytes it still held
	 * are included.
	 */
	private static String write(final Function<OutputStream, OutputStream> filter, final String... chunks) throws IOException {
		final ByteArrayOutputStream sink = new ByteArrayOutputStream();
		try (OutputStream out = filter.apply(sink)) {
			for (final String chunk : chunks) {
				out.write(chunk.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return sink.toString(StandardCharsets.ISO_8859_1);
	}

	private static String read(final InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	void crlfCanonicalisation() throws IOException {
		// Trace: the lone "\n" becomes "\r\n", the "\r" ending the first chunk plus the "\n"
		// opening the second give one "\r\n", and the "\r" before "d" becomes "\r\n".
		assertEquals("a\r\nb\r\nc\r\nd", write(CRLFOutputStream::new, "a\nb\r", "\nc\rd"));
	}

	@Test
	void onlyTheLeadingCrlfIsRemoved() throws IOException {
		// The leading CR and LF arrive in separate writes and are still dropped; the blank line
		// after "Content" stays.
		assertEquals("Content\r\n\r\nx", write(BeginningCRLFRemovingOutputStream::new, "\r", "\nContent\r\n\r\nx"));
		// A CR not followed by LF is kept, and so is the later CRLF.
		assertEquals("\rX\r\n", write(BeginningCRLFRemovingOutputStream::new, "\rX\r\n"));
		// A lone CR with nothing after it still reaches the sink once the stream is closed.
		assertEquals("\r", write(BeginningCRLFRemovingOutputStream::new, "\r"));
	}

	@Test
	void utf8BomIsSkippedOnlyAtTheStart() throws IOException {
		final byte[] bom = { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF };
		final byte[] withBom = new byte[] { bom[0], bom[1], bom[2], '<', 'a', '/', '>' };
		assertEquals("<a/>", read(new UTF8BOMSkippingInputStream(new ByteArrayInputStream(withBom))));
		assertEquals("<a/>", read(new UTF8BOMSkippingInputStream(new ByteArrayInputStream("<a/>".getBytes()))));
		// Two bytes that only begin a BOM are passed on, not swallowed.
		assertArrayEquals(new byte[] { bom[0], bom[1] }, new UTF8BOMSkippingInputStream(new ByteArrayInputStream(new byte[] { bom[0], bom[1] })).readAllBytes());
	}

	@Test
	void dtdFilterKeepsEveryByteOutsideTheDeclaration() throws IOException {
		// Input beginning with "<!" that is no full declaration passes byte for byte.
		assertEquals("<!-x><a/>", read(new DtdFilterStream(new ByteArrayInputStream("<!-x><a/>".getBytes()))));
		// A lone "<" at the end of input is still emitted.
		assertEquals("<", read(new DtdFilterStream(new ByteArrayInputStream("<".getBytes()))));
	}

	@Test
	void rawDeflateInflatesThroughZlibFix() throws IOException {
		final byte[] data = "payload ".repeat(500).getBytes(StandardCharsets.UTF_8);
		final ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		// The true flag selects raw deflate, with no zlib header or checksum; the Inflater(true)
		// below expects the same format.
		try (OutputStream out = new DeflaterOutputStream(compressed, new Deflater(Deflater.BEST_COMPRESSION, true))) {
			out.write(data);
		}
		// In nowrap mode an Inflater can need one extra byte past the deflate data, which
		// ZlibFixInputStream supplies at the end of the stream.
		try (InputStream in = new InflaterInputStream(new ZlibFixInputStream(new ByteArrayInputStream(compressed.toByteArray())), new Inflater(true))) {
			assertArrayEquals(data, in.readAllBytes());
		}
		// the filter adds exactly one zero byte after the data
		assertArrayEquals(new byte[] { 7, 0 }, new ZlibFixInputStream(new ByteArrayInputStream(new byte[] { 7 })).readAllBytes());
	}
}
