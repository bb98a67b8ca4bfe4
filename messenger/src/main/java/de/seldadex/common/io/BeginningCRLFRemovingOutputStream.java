package de.seldadex.common.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Drops a CRLF at the very beginning of the stream (as MimeBodyPart.writeTo emits for a part
 * without headers); everything else is passed on unchanged.
 */
public class BeginningCRLFRemovingOutputStream extends FilterOutputStream {

	/** Number of bytes seen so far, counted only up to 2; at 1 a leading CR is held back. */
	private int _position;

	public BeginningCRLFRemovingOutputStream(final OutputStream out) {
		super(out);
	}

	@Override
	public void write(final int b) throws IOException {
		if (_position == 0 && b == '\r') {
			_position = 1;
			return;
		}
		final boolean heldCR = _position == 1;
		_position = 2;
		if (heldCR) {
			if (b == '\n') {
				return;
			}
			out.write('\r');
		}
		out.write(b);
	}

	@Override
	public void write(final byte[] b, final int off, final int len) throws IOException {
		int start = off;
		final int end = off + len;
		while (_position < 2 && start < end) {
			write(b[start++]);
		}
		if (start < end) {
			out.write(b, start, end - start);
		}
	}

	@Override
	public void flush() throws IOException {
		out.flush();
	}

	@Override
	public void close() throws IOException {
		if (_position == 1) {
			_position = 2;
			out.write('\r');
		}
		super.close();
	}
}
