package de.seldadex.common.activation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

import javax.activation.DataSource;

/**
 * This is to use for any object type.
 */
public class SerializableDataSource implements DataSource {
    private String _name;
    private String _contentType;
    private ByteArrayOutputStream _out;

    /**
     * Constructor. <code>object</code> will be written to a {@link ByteArrayOutputStream}.
     *
     * @param object      The object to set for the {@link MimeMessage}
     * @param contentType The content type for the {@link MimeMessage}
     * @throws IOException Is thrown if the <code>object</code> could not be written to the {@link ByteArrayOutputStream}
     */
    public SerializableDataSource(Serializable object, String contentType) throws IOException {
        _contentType = contentType;
        // The name is the object's class name. A null object throws NullPointerException here.
        _name = object.getClass().getName();
        _out = new ByteArrayOutputStream();

        ObjectOutputStream objectStream = new ObjectOutputStream(_out);

        objectStream.writeObject(object);
    }

    /**
     * Method to get the content of this data stored in memory.
     *
     * @return Content if the data
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException {
        if (_out != null) {
            // Each call copies the current buffer, so the result reflects whatever was last
            // written through getOutputStream().
            return new ByteArrayInputStream(_out.toByteArray());
        } else {
            throw new IOException("Empty ByteArray");
        }
    }

    /**
     * Replaces the stored content with a new, empty buffer and returns it for writing.
     *
     * @return output stream
     * @throws IOException
     */
    public OutputStream getOutputStream() throws IOException {
        // Discards the serialized object. Later input streams return only what the caller writes
        // into this new buffer.
        _out = new ByteArrayOutputStream();

        if (_out != null) {
            return _out;
        } else {
            throw new IOException("Couldn't create ByteArray");
        }
    }

    /**
     * Get the content type of the file.
     *
     * @return The content type
     */
    public String getContentType() {
        return _contentType;
    }

    /**
     * Get the name of the file.
     *
     * @return The name of the file.
     */
    public String getName() {
        return _name;
    }
}
