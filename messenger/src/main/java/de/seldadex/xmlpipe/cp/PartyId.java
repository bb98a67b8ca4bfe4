package de.seldadex.xmlpipe.cp;

/**
 * A party id of a partner (value and type) with the packagings that put it into messages.
 */
public class PartyId {

	private final String _value;
	private final String _type;
	private final boolean _useInEbXml;
	private final boolean _useInAS4;

	public PartyId(final String value, final String type, final boolean useInEbXml, final boolean useInAS4) {
		_value = value;
		_type = type;
		_useInEbXml = useInEbXml;
		_useInAS4 = useInAS4;
	}

	public String getValue() {
		return _value;
	}

	public String getType() {
		return _type;
	}

	public boolean isUseInEbXml() {
		return _useInEbXml;
	}

	public boolean isUseInAS4() {
		return _useInAS4;
	}

	@Override
	public String toString() {
		return _type == null ? _value : _type + ":" + _value;
	}
}
