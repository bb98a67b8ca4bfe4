/*
 * Exposes the remaining bytes of a ByteBuffer as an InputStream; every read advances the buffer's
 * own position, so the stream and the buffer share one cursor.
 */
package de.callalor.xp.adapter.api.internal;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Reads the remaining bytes of a buffer, moving its position; the buffer is not copied.
 */
public class ByteBufferBackedInputStream extends InputStream {

    private final ByteBuffer buffer;

    public ByteBufferBackedInputStream(final ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public int read() {
        // Masking with 0xFF maps the signed byte to 0..255, so a 0xFF byte reads as 255 rather
        // than -1, which would signal end of stream.
        return buffer.hasRemaining() ? buffer.get() & 0xFF : -1;
    }

    @Override
    public int read(final byte[] bytes, final int offset, final int length) {
        // A zero-length request returns 0 even when the buffer is exhausted, as the InputStream
        // contract requires.
        if (length == 0) {
            return 0;
        }
        if (!buffer.hasRemaining()) {
            return -1;
        }
        final int count = Math.min(length, buffer.remaining());
        buffer.get(bytes, offset, count);
        return count;
    }

    @Override
    public int available() {
        return buffer.remaining();
    }
}
