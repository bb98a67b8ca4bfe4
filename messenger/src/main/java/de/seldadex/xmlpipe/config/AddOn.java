package de.seldadex.xmlpipe.config;

/**
 * An installed add-on as described by its add-on properties: id, version and build date.
 */
public class AddOn {

	private final String _name;
	private final String _version;
	private final String _buildDate;

	public AddOn(final String name, final String version, final String buildDate) {
		_name = name;
		_version = version;
		_buildDate = buildDate;
	}

	public String getName() {
		return _name;
	}

	public String getVersion() {
		return _version;
	}

	public String getBuildDate() {
		return _buildDate;
	}
}
