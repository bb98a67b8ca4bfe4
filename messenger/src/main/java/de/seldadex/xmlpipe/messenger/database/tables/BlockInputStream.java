package de.seldadex.xmlpipe.messenger.database.tables;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Reads an underlying stream in consecutive blocks of at most maxBlockSize bytes.
 * A new block is started with {@link #hasNext()}.
 */
public class BlockInputStream extends InputStream {
	private final InputStream mainInputStream;
	private final long maxBlockSize;
	private final AtomicLong currentBlockSize;
	private int lastReadByte = -1;

	public BlockInputStream(final InputStream mainInputStream, final long maxBlockSize) {
		this.mainInputStream = mainInputStream;
		this.maxBlockSize = maxBlockSize;
		// Starting at maxBlockSize marks the block as used up, so read returns -1 until hasNext
		// opens the first block. Example: with maxBlockSize 4, 10 bytes arrive as blocks of 4, 4
		// and 2.
		currentBlockSize = new AtomicLong(maxBlockSize);
	}


	/**
	 * {@inheritDoc}
	 *
	 * @see java.io.InputStream#read() 
	 */
	@Override
	public int read() throws IOException {
		if (currentBlockSize.get() == maxBlockSize) {
			return -1;
		}

		int readByte;

		if (lastReadByte != -1) {
			readByte = lastReadByte;
			lastReadByte = -1;
		} else {
			readByte = mainInputStream.read();
		}

		if (readByte != -1) {
			currentBlockSize.incrementAndGet();
		}

		return readByte;
	}


	/**
	 * Method hasNext 
	 *
	 * @return true if the current block is completely read and the underlying stream has more data;
	 *         a new block is started in that case
	 */
	public boolean hasNext() throws IOException {
		if (currentBlockSize.get() < maxBlockSize) {
			return false;
		}

		// One byte is read ahead to detect the end of the stream. read hands it out first.
		lastReadByte = mainInputStream.read();
		if (lastReadByte == -1) {
			return false;
		}

		currentBlockSize.set(0);
		return true;
	}
}
