package de.seldadex.common.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes on the compressed data and adds one dummy zero byte after its end. A nowrap
 * {@link java.util.zip.Inflater} needs this extra input byte (see its documentation); for a zlib
 * stream with header and checksum the byte is never read by the inflater.
 */
public class ZlibFixInputStream extends FilterInputStream {

	private boolean _dummyDelivered;

	public ZlibFixInputStream(final InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		final int b = super.read();
		if (b < 0 && !_dummyDelivered) {
			_dummyDelivered = true;
			return 0;
		}
		return b;
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		final int read = super.read(b, off, len);
		if (read < 0 && !_dummyDelivered) {
			_dummyDelivered = true;
			b[off] = 0;
			return 1;
		}
		return read;
	}

	@Override
	public boolean markSupported() {
		return false;
	}
}
