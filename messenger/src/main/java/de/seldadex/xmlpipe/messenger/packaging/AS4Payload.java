/*
 * Describes one payload part by its content id, content type and backing file, plus a display file
 * name, a compression flag, a compressed size and free-form properties. All of these except the
 * size and the properties are fixed at construction. Properties sit in a HashMap, so unlike the
 * message's maps they have no defined order.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Representation of a single MTOM payload section.
 */
public class AS4Payload
{
	private final String _contentId;
	private final String _contentType;
	private final File _contentFile;
	private final String _fileName;
	private final boolean _compressed;
	/**
	 * Starts at -1 and stays there until setCompressedSize is called.
	 */
	private long _compressedSize = -1;
	private final Map<String, String> _properties = new HashMap<>();

	public AS4Payload(String contentId, String contentType, File contentFile, String fileName, boolean compressed)
	{
		_contentId = contentId;
		_contentType = contentType;
		_contentFile = contentFile;
		String tempFileName = fileName;
		// A null, empty or whitespace-only name falls back to the file's own name; for example,
		// null with /tmp/a.xml gives "a.xml". In that case contentFile must be non-null.
		if (tempFileName == null || tempFileName.trim().length() == 0)
			tempFileName = contentFile.getName();
		_fileName = tempFileName;
		_compressed = compressed;
	}

	public AS4Payload(String contentId, String contentType, File contentFile, String fileName)
	{
		// The four-argument form marks the payload as uncompressed.
		this(contentId, contentType, contentFile, fileName, false);
	}


	public String getContentId()
	{
		return _contentId;
	}

	public String getContentType()
	{
		return _contentType;
	}

	public File getContentFile()
	{
		return _contentFile;
	}

	public String getFileName()
	{
		return _fileName;
	}

	public Map<String, String> getProperties()
	{
		return _properties;
	}

	public void addProperty( String key, String value )
	{
		_properties.put(key, value);
	}

	public boolean isCompressed()
	{
		return _compressed;
	}

	public long getCompressedSize()
	{
		return _compressedSize;
	}

	public void setCompressedSize(final long compressedSize)
	{
		_compressedSize = compressedSize;
	}
}
