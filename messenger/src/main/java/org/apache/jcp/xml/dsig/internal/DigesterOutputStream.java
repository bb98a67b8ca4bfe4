/*
 * Feeds every written byte into a MessageDigest instead of storing it, so data written through
 * this stream gets hashed, and getDigestValue completes and returns that hash.
 */
package org.apache.jcp.xml.dsig.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * The stream used to calculate the digest
 */
public class DigesterOutputStream extends OutputStream {

	private final MessageDigest messageDigest;

	public DigesterOutputStream(MessageDigest messageDigest) {
		this(messageDigest, false);
	}

	public DigesterOutputStream(MessageDigest messageDigest,
			boolean buffer) {
		this.messageDigest = messageDigest;
	}

	@Override
	public void write(int input) {
		messageDigest.update((byte) input);
	}

	@Override
	public void write(byte[] input, int offset, int length) {
		messageDigest.update(input, offset, length);
	}

	/**
	 * Closing has no effect, so the digest can still be read afterwards.
	 */
	@Override
	public void close() throws IOException {
	}

	/**
	 * Returns the digested bytes
	 *
	 * @return the digested bytes
	 */
	public byte[] getDigestValue() {
		// digest also resets the MessageDigest, so a later call hashes only bytes written after
		// this one.
		return messageDigest.digest();
	}

	public InputStream getInputStream() {
		return null;
	}

}
