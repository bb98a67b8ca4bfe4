package de.seldadex.xmlpipe.util;

import java.nio.ByteBuffer;

/**
 * Reads and writes int and long values in a byte array in network byte order (big-endian).
 */
public final class ByteBufferUtil {

	private ByteBufferUtil() {
	}

	public static void setInt(final byte[] buffer, final int offset, final int value) {
		ByteBuffer.wrap(buffer).putInt(offset, value);
	}

	public static void setLong(final byte[] buffer, final int offset, final long value) {
		ByteBuffer.wrap(buffer).putLong(offset, value);
	}

	public static int getInt(final byte[] buffer, final int offset) {
		return ByteBuffer.wrap(buffer).getInt(offset);
	}

	public static long getLong(final byte[] buffer, final int offset) {
		return ByteBuffer.wrap(buffer).getLong(offset);
	}
}
