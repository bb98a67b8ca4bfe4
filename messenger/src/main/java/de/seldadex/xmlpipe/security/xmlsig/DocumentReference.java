package de.seldadex.xmlpipe.security.xmlsig;

import java.io.InputStream;

/**
 * Small class to associate an content stream with an uri.
 */
public class DocumentReference {
	private final String _uri;
	private final InputStream _stream;
	private final String _contentType;

	/**
	 * Constructor.
	 * @param uri Uri assigned to the content
	 * @param contentType is the media type
	 * @param stream from which to read the content
	 */
	public DocumentReference(String uri, String contentType, InputStream stream) {
		_uri = uri;
		_contentType = contentType;
		_stream = stream;
	}

	/**
	 * Getter method for contentType.
	 * @return Returns the contentType.
	 */
	public String getContentType() {
		return _contentType;
	}

	/**
	 * Getter method for stream.
	 * @return Returns the stream.
	 */
	public InputStream getStream() {
		return _stream;
	}

	/**
	 * Getter method for uri.
	 * @return Returns the uri.
	 */
	public String getUri() {
		return _uri;
	}
}
