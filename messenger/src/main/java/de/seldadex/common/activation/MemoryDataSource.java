package de.seldadex.common.activation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * This class is to use for {@link MimeMessage} filled with a String.
 */
public class MemoryDataSource implements DataSource {
    /**
     * Name used when no file name is given.
     */
    private static final String MEMORY_SOURCE = "MemorySource";

    private String _contentType;
    private byte[] _data;
    private String _name;

    /**
     * Constructor. The name will be "MemorySource".
     *
     * @param contentType Content type to set for the {@link MimeMessage}
     * @param data        Data to set for the {@link MimeMessage}
     */
    public MemoryDataSource(String contentType, byte[] data) {
        _contentType = contentType;
        // The array is kept by reference, not copied, so later changes by the caller show up in
        // streams opened afterwards.
        _data = data;
        _name = MEMORY_SOURCE;
    }

    /**
     * Constructor.
     *
     * @param contentType Content type to set for the {@link MimeMessage}
     * @param filename    Name of this data source
     * @param data        Data to send
     */
    public MemoryDataSource(String contentType, String filename, byte[] data) {
        // Delegates first and then overrides the default name. A null filename makes getName()
        // return null.
        this(contentType, data);
        _name = filename;
    }

    /**
     * Returns the data as an InputStream.
     *
     * @return An InputStream
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException {
        // A new stream per call allows repeated reads. A null data array fails here, not at
        // construction.
        return new ByteArrayInputStream(_data);
    }

    /**
     * This will always return null, as it cannot be used here.
     *
     * @return <code>null</code>
     * @throws IOException
     */
    public OutputStream getOutputStream() throws IOException {
        // Callers must handle null; this source is read-only.
        return null;
    }

    /**
     * Get the content type.
     *
     * @return The content type
     */
    public String getContentType() {
        return _contentType;
    }

    /**
     * Get the name of this {@link DataSource}.
     *
     * @return The namen
     */
    public String getName() {
        return _name;
    }
}
