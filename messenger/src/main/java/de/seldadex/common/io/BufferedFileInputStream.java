/*
 * Reads a file through a read-only RandomAccessFile in chunks of up to 16384 bytes and supports
 * mark and reset. The logical position is _bufferStartOffset plus _bufferOffset; mark stores it,
 * while reset, skip and refills move the file pointer and empty the buffer so the next read
 * refills from there.
 */
package de.seldadex.common.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * InputStream implementierung { @link FileInputStream } mit Buffer und MarkSupport
 * 
 */
public class BufferedFileInputStream extends InputStream {
	private final RandomAccessFile _file;
	
	private long _mark;
	private long _readLimit;
	
	private final byte[] _buffer = new byte[16384];
	private int _bufferOffset;
	private int _bufferSize;
	private long _bufferStartOffset;
	
	/**
	 * Standard Konstruktor
	 * 
	 * @param file
	 * @throws FileNotFoundException
	 */
	public BufferedFileInputStream(File file) throws FileNotFoundException {
		_file = new RandomAccessFile(file, "r"); 
	} 
	 
	@Override
	public synchronized void mark(int readlimit) {
		_readLimit = readlimit;
		// Example: buffer loaded from file offset 16384 with 100 bytes consumed gives mark 16484.
		_mark = _bufferStartOffset + _bufferOffset;
	}
	
	@Override
	public boolean markSupported() {
		return true;
	}
	
	@Override
	public synchronized void reset() throws IOException {
		// bytes read since mark = current logical position - mark
		if (_readLimit < _bufferStartOffset + _bufferOffset - _mark)
			throw new IOException("read limit exceeded");
		
		// Emptying the buffer after the seek makes the next read refill starting at the mark.
		_file.seek(_mark);
		_bufferStartOffset = _mark;
		
		_bufferOffset = _bufferSize = 0;
	}
	
	@Override
	public int read() throws IOException {
		if (_bufferSize - _bufferOffset < 1) {
			_bufferStartOffset = _file.getFilePointer();
			// At end of file _bufferSize becomes -1, which still counts as empty, so each later
			// read tries the file again and returns -1.
			_bufferSize = _file.read(_buffer);
			_bufferOffset = 0;
			
			if (_bufferSize == -1)
				return -1;
		}
		
		return _buffer[_bufferOffset++] & 0xFF;
	}
	
	@SuppressWarnings("resource")
	@Override
	public int available() throws IOException {
		long _fileSize = _file.length();
		// Remaining bytes are counted from the logical position, not the file pointer, because
		// read-ahead bytes still in the buffer are unread.
		return (int) (_fileSize - _bufferStartOffset - _bufferOffset);
	}
	
	@Override
	public void close() throws IOException {
		_file.close();
	}
	
	@Override
	public long skip(long n) throws IOException {
		if (n <= 0)
			return 0;
		
		// skip within the buffered bytes first, then in the file
		int buffered = Math.max(_bufferSize - _bufferOffset, 0);
		if (n <= buffered) {
			_bufferOffset += (int) n;
			return n;
		}
		
		// skipBytes may skip fewer bytes than asked, so the sum can be below n; the buffer is
		// emptied because its contents no longer match the position.
		long skipped = buffered + _file.skipBytes((int) (n - buffered));
		_bufferStartOffset = _file.getFilePointer();
		_bufferOffset = _bufferSize = 0;
		return skipped;
	}
}
