/*
 * Describes one file in the registry index for display: folder, file name, display name,
 * modification time, and whether it is installed locally and up to date. Entries sort by file name
 * ignoring case.
 */
package de.seldadex.xmlpipe.admintool.registry;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RegistryFileBean implements Comparable<RegistryFileBean> {

	private String _folder;
	private String _name;
	private String _displayName;
	/**
	 * Milliseconds since the epoch, the value java.util.Date expects.
	 */
	private long _lastModified;
	/**
	 * The literal "&nbsp;" keeps the time zone on the same line in HTML.
	 */
	private final SimpleDateFormat _dateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd' 'HH:mm:ss'&nbsp;'z");
	private boolean _installed = false;
	/**
	 * Defaults mean "not installed, up to date"; ShowImportableProfiles changes them only when it
	 * finds a matching installed partner.
	 */
	private boolean _upToDate = true;

	public String getFolder() {
		return _folder;
	}

	public void setFolder(String folder) {
		this._folder = folder;
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	public String getDisplayName() {
		return _displayName;
	}

	public void setDisplayName(String displayName) {
		this._displayName = displayName;
	}

	/**
	 * Formats in the JVM default time zone, for example "2024-01-31 14:05:00&nbsp;CET", and relies
	 * on the literal &nbsp; for HTML output.
	 */
	public String getLastModified() {
		Date date = new Date(_lastModified);
		return _dateFormatter.format(date);
	}

	public long getLastModifiedAsLong() {
		return this._lastModified;
	}

	public void setLastModified(long lastModified) {
		_lastModified = lastModified;
	}

	public boolean isInstalled() {
		return _installed;
	}

	public void setInstalled(boolean installed) {
		this._installed = installed;
	}

	public boolean isUpToDate() {
		return _upToDate;
	}

	public void setUpToDate(boolean isUpToDate) {
		this._upToDate = isUpToDate;
	}

	@Override
	public int compareTo(RegistryFileBean registryFileBean) {
		// Lowercases both names, so ordering ignores case; a null name throws.
		return getName().toLowerCase().compareTo(registryFileBean.getName().toLowerCase());
	}
}
