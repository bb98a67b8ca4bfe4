package de.seldadex.common.activation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jakarta.activation.DataSource;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeUtility;

/**
 * {@link DataSource} holding the content of a byte array or a file; the content is run through a base64 encoder.
 */
public class Base64DataSource implements DataSource {
    private String _contentType;
    private String _name;
    private File _file;

    private byte[] _content;

    /**
     * Constructor. Create a new {@link DataSource} out of a byte array identified by the <code>contentType</code>.
     *
     * @param contentType Content type of the byte array
     * @param name        Name of the byte array
     * @param content     Content of the byte array
     * @throws MessagingException
     */
    public Base64DataSource(String contentType, String name, byte[] content) throws MessagingException {
        _contentType = contentType;
        _name = name;

        try {
            // A null content array throws NullPointerException here, which is not wrapped in
            // MessagingException.
            ByteArrayInputStream in = new ByteArrayInputStream(content);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            OutputStream out = MimeUtility.encode(byteOut, "base64");
            // For a ByteArrayInputStream, available() is the whole remaining array, so _content
            // receives a full copy of the input.
            int length = in.available();
            _content = new byte[length];

            in.read(_content, 0, length);
            out.write(_content);
            out.flush();
            out.close();
            _content = byteOut.toByteArray();
        } catch (IOException ioe) {
            // Only the exception's text is carried over; the original exception is not attached as
            // a cause.
            throw new MessagingException(ioe.toString());
        }
    }

    /**
     * Constructor. Creates a new {@link DataSource} using the content of the file <code>filename</code>.
     *
     * @param contentType Content type of the file
     * @param filename    Name of the file
     * @throws MessagingException
     */
    public Base64DataSource(String contentType, String filename) throws MessagingException {
        _contentType = contentType;
        // The data source name is the last path component only, not the path that was passed in.
        _file = new File(filename);
        _name = _file.getName();

        try (InputStream in = new FileInputStream(_file)) {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            OutputStream out = MimeUtility.encode(byteOut, "base64");
            int length = in.available();
            _content = new byte[length];

            in.read(_content, 0, length);
            out.write(_content);
            out.flush();
            out.close();
            _content = byteOut.toByteArray();
        } catch (FileNotFoundException fnfe) {
            throw new MessagingException(fnfe.toString());
        } catch (IOException ioe) {
            throw new MessagingException(ioe.toString());
        }
    }

    /**
     * Method to get the content of this data stored in memory.
     *
     * @return Content if the data
     * @throws IOException
     */
    public InputStream getInputStream() throws IOException {
        // Each call returns a new stream over the same array, so the content can be read any
        // number of times.
        return new ByteArrayInputStream(_content);
    }

    /**
     * Not supported; always returns null.
     *
     * @return <code>null</code>
     * @throws IOException
     */
    public OutputStream getOutputStream() throws IOException {
        // Callers must handle null; this source cannot be written to.
        return null;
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
