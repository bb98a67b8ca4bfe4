/*
 * Reads the file through a private RandomAccessFile instead of the inherited stream's own reading,
 * so read, skip, available, mark and reset all work on that one file pointer. The superclass still
 * opens the same file, and close releases both handles.
 */
package de.seldadex.common.io;

import jakarta.mail.util.SharedFileInputStream;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SeekableFileInputStream extends SharedFileInputStream {
	private final RandomAccessFile _raf;
	private long _markPosition = -1;

	public SeekableFileInputStream(final File file) throws IOException {
		super(file);

		_raf = new RandomAccessFile(file, "r");
	}

	@Override
	public int read() throws IOException {
		return _raf.read();
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		return _raf.read(b, off, len);
	}

	@Override
	public long skip(final long n) throws IOException {
		// Skipping is clamped to the bytes left: with length 100, pointer 90 and n = 50, the
		// pointer moves to 100 and 10 is returned; zero or negative n leaves the pointer where it
		// is.
		final long readlimit = _raf.length() - _raf.getFilePointer();
		final long toSkip = Math.min(n, readlimit);

		if (toSkip > 0L) {
			_raf.seek(_raf.getFilePointer() + toSkip);
		}

		return toSkip;
	}

	@Override
	public int available() throws IOException {
		final long readlimit = _raf.length() - _raf.getFilePointer();
		// Remaining bytes beyond Integer.MAX_VALUE are reported as Integer.MAX_VALUE, so the
		// long-to-int cast cannot overflow.
		return (int) Math.min(readlimit, (long) Integer.MAX_VALUE);
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public synchronized void mark(final int readlimit) {
		try {
			_markPosition = _raf.getFilePointer();
		} catch (final IOException ignore) {
			// An unreadable pointer leaves the mark invalid, so a later reset throws instead of
			// seeking to a stale offset.
			_markPosition = -1;
		}
	}

	@Override
	public synchronized void reset() throws IOException {
		if (_markPosition < 0) {
			throw new IOException("Resetting to invalid mark");
		}

		_raf.seek(_markPosition);
	}

	@Override
	public void close() throws IOException {
		// The finally block closes the superclass's handle even when closing the RandomAccessFile
		// throws.
		try {
			_raf.close();
		} finally {
			super.close();
		}
	}

}
