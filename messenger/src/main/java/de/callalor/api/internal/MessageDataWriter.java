package de.callalor.api.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes outbound message payload data to an output stream.
 *
 * <p>The implementation must write the payload only and must not close the stream. The stream is
 * opened, flushed and closed by the caller.
 */
@FunctionalInterface
public interface MessageDataWriter {

    /**
     * Writes the message payload data.
     *
     * @param outputStream target stream; must not be closed by the callback
     * @throws IOException when writing the data fails
     */
    void writeTo(OutputStream outputStream) throws IOException;
}
