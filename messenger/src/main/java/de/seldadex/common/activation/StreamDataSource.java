package de.seldadex.common.activation;

import jakarta.activation.DataSource;
import jakarta.mail.internet.SharedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Eine Implementation der DataSource, die einen InputStream verwendet, um auf die Daten zugreifen zu können.
 * 
 * @see jakarta.activation.DataSource
 */
public class StreamDataSource implements DataSource {
	private String				_contentType;
	/**
	 * Readers get their own stream through newStream, so nothing here moves the position of this
	 * shared stream.
	 */
	private SharedInputStream	_in;

	/**
	 * Erstellt eine neue DataSource, die auf dem angegebenen InputStream operiert.
	 * 
	 * @param contentType
	 *            Der ContentType, mit dem diese DataSource verbunden ist.
	 * @param in
	 *            Der InputStream, der den Zugriff auf die Daten für diese DataSource ermöglicht. Dieser darf nur über
	 *            die {@link DataSource#getInputStream()} Methode abgerufen oder geklont werden.
	 */
	public StreamDataSource(String contentType, SharedInputStream in) {
		this._contentType = contentType;
		this._in = in;
	}

	@Override
	public String getContentType() {
		return _contentType;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// A new independent stream over the complete content (start 0, no end)
		return _in.newStream(0, -1);
	}

	@Override
	public String getName() {
		// Stream content has no file name, so an empty name is returned.
		return "";
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		// This source is read-only, so callers always get null.
		return null;
	}
}
