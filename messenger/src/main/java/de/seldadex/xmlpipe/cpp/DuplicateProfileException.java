package de.seldadex.xmlpipe.cpp;

/**
 * A partner profile would repeat a value (for example a local id or party id) that must be
 * unique among the profiles.
 */
public class DuplicateProfileException extends ProfileException {

	private static final long serialVersionUID = 1L;

	private final String _key;
	private final String _value;

	/**
	 * @param key   the field that must be unique
	 * @param value its value already used by another profile
	 */
	public DuplicateProfileException(final String key, final String value) {
		super(1000, "A partner profile with " + key + " '" + value + "' already exists.");
		_key = key;
		_value = value;
	}

	public String key() {
		return _key;
	}

	public String value() {
		return _value;
	}
}
