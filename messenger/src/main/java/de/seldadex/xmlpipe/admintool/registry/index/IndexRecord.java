package de.seldadex.xmlpipe.admintool.registry.index;

import java.util.Date;

import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;

/**
 * One line of the partner registry index: the profile's file path on the registry, its last
 * modification (epoch milliseconds), the partner id and the display name, in this order and
 * separated by ";". Partner id and display name may be empty. A line without a file path or
 * with a time that is no number is not valid.
 */
public class IndexRecord {

	private static final int FILE_PATH = 0;
	private static final int LAST_MODIFIED = 1;
	private static final int PARTNER_ID = 2;
	private static final int DISPLAY_NAME = 3;

	private final String _filePath;
	private final long _lastModified;
	private final String _partnerId;
	private final String _displayName;
	private final boolean _valid;

	public IndexRecord(final CSVRecord record) {
		_filePath = StringUtils.trimToNull(field(record, FILE_PATH));
		_partnerId = StringUtils.trimToNull(field(record, PARTNER_ID));
		_displayName = StringUtils.trimToNull(field(record, DISPLAY_NAME));
		long lastModified = -1;
		try {
			lastModified = Long.parseLong(StringUtils.trimToEmpty(field(record, LAST_MODIFIED)));
		} catch (final NumberFormatException e) {
			// leaves the record invalid
		}
		_lastModified = lastModified;
		_valid = _filePath != null && lastModified >= 0;
	}

	private static String field(final CSVRecord record, final int index) {
		return index < record.size() ? record.get(index) : null;
	}

	public boolean isValid() {
		return _valid;
	}

	public String getFilePath() {
		return _filePath;
	}

	/**
	 * @return the folder part of the file path (the registry folder of the profile's owner)
	 */
	public String getPath() {
		final int index = _filePath == null ? -1 : _filePath.lastIndexOf('/');
		return index < 0 ? "" : _filePath.substring(0, index);
	}

	/**
	 * @return the file name of the profile without its extension
	 */
	public String getFilename() {
		final String name = _filePath == null ? null : _filePath.substring(_filePath.lastIndexOf('/') + 1);
		final int dot = name == null ? -1 : name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public long getLastModifiedLong() {
		return _lastModified;
	}

	public Date getLastModified() {
		return new Date(_lastModified);
	}

	public String getPartnerId() {
		return _partnerId;
	}

	public String getDisplayName() {
		return _displayName;
	}
}
