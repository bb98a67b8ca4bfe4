package de.seldadex.common.activation;

import de.seldadex.common.io.SeekableFileInputStream;

import jakarta.activation.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Eine Standardimplementation für einen FileDataSource, die im Gegensatz zur der von Java bereitgestellten keine Locks
 * auf der Datei hinterlässt.
 * 
 */
public class SimpleFileDataSource implements DataSource, AutoCloseable {
	private String			_contentType;
	private String			_name;
	private File			_file;

	/**
	 * Every stream handed out by getInputStream is kept here so close() can release it. Entries
	 * are only added, and close() does not clear the list.
	 */
	private final List<SeekableFileInputStream> _mainInputStreams;

	/**
	 * Erzeugt eine neue SimpleFileDataSource für die angegebene Datei.
	 * 
	 * @param contentType
	 *            Der Mimetype, mit dem die Datei verknüpft ist.
	 * @param filename
	 *            Der Path zur Datei, die diese DataSource repräsentieren soll.
	 * @throws FileNotFoundException
	 */
	public SimpleFileDataSource(String contentType, String filename) throws FileNotFoundException {
		this(contentType, new File(filename));
	}

	/**
	 * Erzeugt eine neue SimpleFileDataSource für die angegebene Datei.
	 * 
	 * @param contentType
	 *            Der Mimetype, mit dem die Datei verknüpft ist.
	 * @param file
	 *            Die Datei, die diese DataSource repräsentieren soll.
	 * @throws FileNotFoundException
	 */
	public SimpleFileDataSource(String contentType, File file) throws FileNotFoundException {
		_contentType = contentType;
		_file = file;
		_name = _file.getName();

		// Existence is checked only here, so the file can still vanish before getInputStream opens
		// it.
		if (!_file.exists())
			throw new FileNotFoundException("File not found: " + _file.getAbsolutePath());

		_mainInputStreams = new ArrayList<>();
	}

	/**
	 * @see jakarta.activation.DataSource#getInputStream()
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		// Each call opens a new stream on the file, so readers never share a read position.
		final SeekableFileInputStream stream = new SeekableFileInputStream(_file);
		synchronized (_mainInputStreams) {
			_mainInputStreams.add(stream);
		}

		return stream;
	}

	/**
	 * @see DataSource#getOutputStream()
	 */
	@Override
	public OutputStream getOutputStream() throws IOException {
		// This source is read-only, so callers always get null instead of an output stream.
		return null;
	}

	/**
	 * @see DataSource#getContentType()
	 */
	@Override
	public String getContentType() {
		return _contentType;
	}

	/**
	 * @see DataSource#getName()
	 */
	@Override
	public String getName() {
		return _name;
	}

	@Override
	public void close() {
		// Closes every stream opened so far. A failure on one stream is ignored so the remaining
		// streams still get closed.
		synchronized (_mainInputStreams) {
			for (SeekableFileInputStream stream : _mainInputStreams)
				try {
					stream.close();
				} catch (Exception ex) {
					// do nothing
				}
		}
	}
}
