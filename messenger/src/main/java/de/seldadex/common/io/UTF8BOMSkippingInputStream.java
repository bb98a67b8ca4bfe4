/*
 * Strips a UTF-8 byte order mark, if present, from the start of a stream: the first read, skip or
 * available call reads up to three bytes and drops them only when they match EF BB BF exactly,
 * otherwise pushes them back so the caller still sees them.
 */
package de.seldadex.common.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * Skips a UTF-8 byte order mark (EF BB BF) at the beginning of the stream.
 */
public class UTF8BOMSkippingInputStream extends PushbackInputStream {

	private static final int[] BOM = { 0xEF, 0xBB, 0xBF };

	private boolean _checked;

	public UTF8BOMSkippingInputStream(final InputStream in) {
		// The pushback buffer holds exactly the mark's length, so up to three read-ahead bytes can
		// be unread.
		super(in, BOM.length);
	}

	private void skipBOM() throws IOException {
		if (_checked) {
			return;
		}
		// Set before reading, so the check runs at most once, even if the read throws.
		_checked = true;
		final byte[] head = new byte[BOM.length];
		int count = 0;
		// A read may return fewer bytes than asked, so this loops until three bytes arrive or the
		// stream ends; with input EF BB and then end, count is 2, bom is false and both bytes are
		// pushed back.
		while (count < head.length) {
			final int read = super.read(head, count, head.length - count);
			if (read < 0) {
				break;
			}
			count += read;
		}
		boolean bom = count == BOM.length;
		for (int i = 0; bom && i < BOM.length; i++) {
			bom = (head[i] & 0xFF) == BOM[i];
		}
		if (!bom && count > 0) {
			unread(head, 0, count);
		}
	}

	@Override
	public int read() throws IOException {
		skipBOM();
		return super.read();
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		skipBOM();
		return super.read(b, off, len);
	}

	@Override
	public long skip(final long n) throws IOException {
		skipBOM();
		return super.skip(n);
	}

	@Override
	public int available() throws IOException {
		skipBOM();
		return super.available();
	}
}
