package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Final class that provides the stream reader.
 * 
 */
final class ICAPStreamReader {

	/**
	 * Starts reading the stream.
	 */
	public final void start() {

	}

	/**
	 * Creates a reader over the given stream.
	 * 
	 * @param ins
	 *            the bit stream input.
	 */
	public ICAPStreamReader(InputStream ins) {
		bitstream = ins;
	}

	/**
	 * Reads a line.
	 * 
	 * @return a line input.
	 * @throws IOException
	 *             if there is any error on reading a line.
	 */
	public final String readLine() throws IOException {
		StringBuilder buff = new StringBuilder();
		char inputChar;
		int intChar;
		// Each byte becomes one char, so multi-byte characters are not decoded.
		while ((intChar = bitstream.read()) != -1) {
			inputChar = (char) intChar;
			if (inputChar != '\r') {
				buff.append(inputChar);
			} else {
				// The byte after CR, expected to be LF, is discarded unchecked. A bare LF does not
				// end a line and stays in the text.
				bitstream.read();
				break;
			}
		}
		// At end of stream this returns whatever was collected, or "" when nothing was, which
		// looks the same as an empty line.
		return buff.toString();
	}

	/**
	 * Reads the stream.
	 * 
	 * @return an integer value.
	 * @throws IOException
	 *             if there is any error on reading the stream.
	 */
	public final int read() throws IOException {
		return bitstream.read();
	}

	/**
	 * Reads the bit stream.
	 * 
	 * @param bytes
	 *            the bit stream byte.
	 * @return an integer value.
	 * @throws IOException
	 *             if there is any error on reading the bit stream byte.
	 */
	public final int read(byte[] bytes) throws IOException {
		// This may fill fewer bytes than the array holds, and returns -1 at end of stream.
		return bitstream.read(bytes);
	}

	/**
	 * Reads the stream bit.
	 * 
	 * @param bytes
	 *            the bit stream byte.
	 * @param offset
	 *            the offset.
	 * @param length
	 *            the length.
	 * @return an integer value.
	 * @throws IOException
	 *             if there is any error on reading the stream bit.
	 */
	public final int read(byte[] bytes, int offset, int length)
			throws IOException {
		return bitstream.read(bytes, offset, length);
	}

	private InputStream bitstream = null;
}
