/*
 * Presents a message as one byte stream: first a text header with one "name: value" line per map
 * entry followed by a blank line, then the raw bytes of the body file. The header map is given
 * directly or read from a file holding a Java-serialised map. Reading serves the in-memory header
 * bytes and switches to the buffered body once they run out.
 */
package de.seldadex.xmlpipe.messenger.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;

public class XpMessageInputStream extends InputStream {


	private static final String COLON = ": ";
	private static final String US_ASCII = "US-ASCII";
	private static final String LF = "\n";
	private ByteArrayInputStream _messageHeader;
	private InputStream  _messageBody;
	private byte[] _buffer;
	private int _bufferFilled;
	private int _bufferPosition;
	private boolean _readHeader;
	
	public XpMessageInputStream(final File messageHeaderFile, final File messageBodyFile) throws IOException, 
		ClassNotFoundException{

       final Map<String, String> headers;
        try (
            InputStream headerStream = new BufferedInputStream(Files.newInputStream(messageHeaderFile.toPath()));
            ObjectInputStream ois = new ObjectInputStream(headerStream);) {
             // A ClassNotFoundException from readObject propagates out of the constructor.
             headers = (Map<String, String>) ois.readObject();
        }
		init(headers, messageBodyFile);
	}
	
	public XpMessageInputStream(final Map<String, String> headers, final File messageBodyFile) throws IOException{
		init(headers, messageBodyFile);
	}
	
	private void init(final Map<String, String> headers, final File messageBodyFile) throws IOException {
	    _buffer = new byte[4096];
		_messageBody =  new BufferedInputStream(Files.newInputStream(messageBodyFile.toPath()));
		
		// Transform header
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		StringBuilder tempHeader = new StringBuilder();
		// Lines follow the map's key iteration order; for example {"A":"1"} yields "A: 1\n\n".
		for(final Iterator<String> iter = headers.keySet().iterator(); iter.hasNext(); ) {
			tempHeader.setLength(0);
			final String headerName = iter.next();
			tempHeader.append(headerName);
			tempHeader.append(COLON);
			tempHeader.append(headers.get(headerName));
			tempHeader.append(LF);
			baos.write(tempHeader.toString().getBytes(StandardCharsets.US_ASCII));
		}
		// An empty map produces no header at all, not even the blank line, so the stream starts
		// directly with the body.
		if (headers.size() > 0) {
			baos.write(LF.getBytes());
		}
		baos.close();
		_messageHeader = new ByteArrayInputStream(baos.toByteArray());
		_readHeader = true;
	}
	
	public int read() throws IOException {
		
		if(_readHeader) {
			return readHeader();
		} else {
			return readBody();
		}
			
	}

	private int readBody() throws IOException {
		
		// Refills only when every buffered byte has been consumed; both counters start at zero, so
		// the first call reads from the file.
		if ((_bufferFilled - _bufferPosition) == 0) {
			_bufferFilled = _messageBody.read(_buffer);
			_bufferPosition = 0;
		}
		// At end of file read(byte[]) returns -1, which stays in _bufferFilled; the difference is
		// then nonzero, so each later call returns -1 without reading again.
		if (_bufferFilled == -1) {
			return -1;
		}
		// Masked to 0..255 because InputStream reserves -1 for end of stream.
		return (_buffer[_bufferPosition++] & 0xff);
			
	}

	private int readHeader() throws IOException {
		
		final int result = _messageHeader.read();
		if (result == -1) {
			
			_readHeader = false;
			// Falls straight through to the body, so the call that reaches the header's end still
			// returns a body byte.
			return readBody();
			
		} else {
			return result;
		}

	}

	/**
	 * Only the body file is held open; the header lives in memory.
	 */
	public void close() throws IOException {
		_messageBody.close();
	}
}
