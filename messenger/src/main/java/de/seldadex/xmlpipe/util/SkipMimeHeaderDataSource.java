/*
 * Serves a file's bytes as an activation DataSource, with each read wrapped in a
 * MimeHeaderSkipInputStream and the given content type and the file's own name reported back. The
 * constructor fails if the file is absent.
 */
package de.seldadex.xmlpipe.util;

import de.seldadex.xmlpipe.soap.ebxml.MimeHeaderSkipInputStream;

import jakarta.activation.DataSource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class SkipMimeHeaderDataSource implements DataSource  {
	private String _contentType;
	private String _name;
	private File _file;

	public SkipMimeHeaderDataSource(
			final String contentType,
			final String filename) throws FileNotFoundException {
		this(contentType,new File(filename));
	}
	
	public SkipMimeHeaderDataSource(
			final String contentType,
			final File file) throws FileNotFoundException {
		_contentType = contentType;
		_file = file;
		_name = _file.getName();
		// Existence is checked only here, so a file deleted later fails only when getInputStream
		// opens it.
		if (!_file.exists()) {
			throw new FileNotFoundException("File not found: "
					+ _file.getAbsolutePath());
		}
	}	
	
	@Override
	public InputStream getInputStream() throws IOException {
		// Each call opens a fresh buffered stream on the file, which the caller must close.
		return new MimeHeaderSkipInputStream(new BufferedInputStream(Files.newInputStream(_file.toPath())));		
	}
	
	public OutputStream getOutputStream() throws IOException {
		return null;
	}
	
	@Override
	public String getContentType() {
		return _contentType;
	}
	
	@Override
	public String getName() {
		return _name;
	}	
}
