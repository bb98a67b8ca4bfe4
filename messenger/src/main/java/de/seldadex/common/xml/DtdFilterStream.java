/*
 * Wraps an input stream and, until the document has started, removes a declaration opening with
 * bytes 60, 33, 68, keeping the text between its byte-34 pairs as the name returned by getDtdName.
 * The single-byte read does all scanning; bytes it reads ahead but must still deliver are queued
 * in an internal buffer that later calls drain first. The array reads loop over read(), so
 * filtering lives in one place.
 */
package de.seldadex.common.xml;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The <code>DtdFilterStream</code> will filter an existing DTD from the XML-Stream, therefore is saves the name of the
 * DTD and let it be viewable to the calling application.
 */
public final class DtdFilterStream extends FilterInputStream {
	/**
	 * Set by the declaration branch or by a byte after 60 other than 33 or 63; from then on no
	 * bytes are scanned for removal.
	 */
	protected boolean _docStarted = false;
	protected boolean _inComment = false;

	/**
	 * Look-ahead queue; read() refills only when position equals length, so both reset to 0 first.
	 */
	private byte[] _myBuffer = new byte[64];
	private int _bufferLength = 0;
	private int _positionPointer = 0;
	private boolean _endOfStream = false;

	private String _dtdName;

	public DtdFilterStream(final InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int c = 32;
		if (_bufferLength - _positionPointer == 0) {
			_positionPointer = 0;
			_bufferLength = 0;
			c = in.read();
			if (!(_docStarted) && (!(_inComment)) && (c == 60)) {
				int d = in.read();
				switch (d) {
				case 33:
					int e = in.read();
					if (e == 68) {
						StringBuilder sb = new StringBuilder();
						boolean filenameStart = false;
						// Collects bytes between byte-34 pairs and stops at byte 62 or end of
						// stream, consuming the whole declaration.
						while (((e = in.read()) != -1) && (e != 62)) {
							if (e == 34) {
								filenameStart = !filenameStart;
							} else if (filenameStart) {
								sb.append((char) e);
							}
						}
						_dtdName = sb.toString();

						// The byte after the declaration is returned in its place.
						c = in.read();
						_docStarted = true;
					} else if (e == 45) {
						int f = in.read();
						if (f == 45) {
							_inComment = true;

							// The comment opener is queued, not dropped, so callers still receive
							// it after c.
							_myBuffer[_bufferLength++] = (byte) d;
							_myBuffer[_bufferLength++] = (byte) e;
							_myBuffer[_bufferLength++] = (byte) f;
						} else {
							_myBuffer[_bufferLength++] = (byte) d;
							_myBuffer[_bufferLength++] = (byte) e;
							if (f != -1) {
								_myBuffer[_bufferLength++] = (byte) f;
							}
						}
					} else {
						_myBuffer[_bufferLength++] = (byte) d;
						if (e != -1) {
							_myBuffer[_bufferLength++] = (byte) e;
						}
					}
					break;
				case 63:
					_myBuffer[_bufferLength++] = (byte) d;
					break;
				default:
					if (d != -1) {
						_myBuffer[_bufferLength++] = (byte) d;
					}
					_docStarted = true;
				}
			} else if (_inComment) {
				// Inside a comment, the sequence 45, 45, 62 ends comment mode; read-ahead bytes
				// are queued.
				if (c == 45) {
					int d = in.read();
					if (d == 45) {
						int e = in.read();
						if (e == 62) {
							_inComment = false;
						}
						_myBuffer[_bufferLength++] = (byte) d;
						if (e != -1) {
							_myBuffer[_bufferLength++] = (byte) e;
						}
					} else if (d != -1) {
						_myBuffer[_bufferLength++] = (byte) d;
					}
				}
			}
		} else {
			c = feedFromInternalBuffer();
		}

		return c;
	}

	@Override
	public int read(final byte[] text) throws IOException {

		return read(text, 0, text.length);
	}

	@Override
	public int read(final byte[] text, final int offset, final int length) throws IOException {

		if (_endOfStream) {
			return -1;
		}

		int numRead = 0;
		int i = offset;
		for (i = offset; i < (offset + length); i++) {

			int temp = read();

			if (temp == -1) {
				_endOfStream = true;
				break;
			}

			text[i] = (byte) temp;
			numRead++;
		}

		// Returns -1 instead of 0 when nothing was read, as InputStream requires.
		if (numRead == 0) {
			numRead = -1;
		}

		return numRead;
	}

	protected int feedFromInternalBuffer() {
		return _myBuffer[(_positionPointer++)] & 0xFF;
	}

	public String getDtdName() {
		return _dtdName;
	}
}
