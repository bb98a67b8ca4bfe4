package de.seldadex.common.activation;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * InputStream delivering MIME headers followed by the message body.
 */
public class MimeMessageInputStream extends InputStream {
    /* Strings */
    private static final String COLON = ": ";
    /**
     * Header names and values are encoded as US-ASCII.
     */
    private static final String US_ASCII = "US-ASCII";

    /* Special chars */
    private static final String CRLF = "\r\n";

    /* Headers */
    private static final String CONTENT_TYPE = "Content-Type";

    /* Streams */
    private ByteArrayInputStream _messageHeader; // Sub-inputstream for mail header
    private InputStream _messageBody; // Sub-inputstream for body data

    /* Buffer */
    private byte[] _buffer; // Buffer for body data
    private int _bufferFilled; // Byte-count of last filled buffer as returned by _messageBody.read()
    private int _bufferPosition; // Position of next byte to read within the buffer

    /* Flags */
    private boolean _readHeader;

    /**
     * The header file must hold a serialized HashMap of String to String. The cast is unchecked,
     * so other element types only fail later, while the headers are written out.
     */
    public MimeMessageInputStream(File messageHeaderFile, File messageBodyFile) throws IOException, ClassNotFoundException {
        try (FileInputStream in = new FileInputStream(messageHeaderFile);
             ObjectInputStream ois = new ObjectInputStream(in)) {
            @SuppressWarnings({"unchecked"})
            HashMap<String, String> headers = (HashMap<String, String>) ois.readObject();

            init(headers, messageBodyFile);
        }
    }

    public MimeMessageInputStream(HashMap<String, String> headers, File messageBodyFile) throws IOException {
        init(headers, messageBodyFile);
    }

    public MimeMessageInputStream(String contentType, File messageBodyFile) throws IOException {
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put(CONTENT_TYPE, contentType);

        init(headers, messageBodyFile);
    }

    public MimeMessageInputStream(String contentType, InputStream stream) throws IOException {
        HashMap<String, String> headers = new HashMap<String, String>();

        headers.put(CONTENT_TYPE, contentType);

        init(headers, stream);
    }

    private void init(HashMap<String, String> headers, InputStream messageBodyStream) throws IOException {
        // Body data is read in 4 KB chunks.
        _buffer = new byte[1024 * 4];

        _messageBody = messageBodyStream;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        StringBuffer tempHeader = new StringBuffer();
        // HashMap iteration order, so the order of header lines is unspecified.
        Iterator<String> iter = headers.keySet().iterator();

        while (iter.hasNext()) {
            tempHeader.setLength(0);

            String headerName = iter.next();

            tempHeader.append(headerName);
            tempHeader.append(COLON);
            // A null value is written as the text "null".
            tempHeader.append(headers.get(headerName));
            tempHeader.append(CRLF);

            baos.write(tempHeader.toString().getBytes(US_ASCII));
        }

        // Last extra CRLF in case of any headers at all
        if (headers.size() > 0) {
            // The blank line ends the header block. With no headers, the body starts at the first
            // byte.
            baos.write(CRLF.getBytes());
        }

        baos.close();

        _messageHeader = new ByteArrayInputStream(baos.toByteArray());
        // The stream starts in the header phase; this flag is cleared once and never set again.
        _readHeader = true;
    }

    private void init(HashMap<String, String> headers, File messageBodyFile) throws IOException {
        init(headers, new BufferedInputStream(new FileInputStream(messageBodyFile)));
    }

    /**
     * Only the single-byte read is overridden, so bulk reads inherited from InputStream pass
     * through here one byte at a time.
     */
    @Override
    public int read() throws IOException {
        if (_readHeader) {
            return readHeader();
        } else {
            return readBody();
        }
    }

    private int readBody() throws IOException {
        // Both counters start at 0, so the first body read fills the buffer. After -1 is stored,
        // filled minus position is -1, so the body is not read again and every later call returns
        // -1.
        if ((_bufferFilled - _bufferPosition) == 0) // no new data left in buffer?
        {
            _bufferFilled = _messageBody.read(_buffer); // read a new chunk
            _bufferPosition = 0;
        }

        if (_bufferFilled == -1) // error-code -1 is never saved in buffer, but if end of stream has been reached, it will be returned
        {
            return -1;
        } else {
            // The mask maps bytes to 0..255, so a 0xFF byte is not mistaken for end of stream.
            return _buffer[_bufferPosition++] & 255;
        }
    }

    private int readHeader() throws IOException {
        int result = -1;

        result = _messageHeader.read();

        if (result == -1) // end of stream
        {
            _readHeader = false;
            // Switches to the body within the same call, so no -1 appears between the headers and
            // the body.
            return readBody();
        } else {
            return result;
        }
    }

    @Override
    public void close() throws IOException {
        // Only the body needs closing; the header stream is held in memory.
        _messageBody.close();
    }
}
