package de.seldadex.xmlpipe.admintool;

import de.seldadex.xmlpipe.LocalizedException;

import java.util.Locale;

import org.apache.struts.util.PropertyMessageResources;

/**
 * holds the key of a resource string and optional values that can be used to
 * replace variables in the resource string.
 */
public class LocalizedMessage {
	private PropertyMessageResources _resources = null;
	private String _key = null;
	/**
	 * Both public constructors overwrite this empty default, possibly with null.
	 */
	private String[] _arguments = new String[0];

	private LocalizedMessage() {
	}

	/**
	 * Construct Message instance to be formatted with set out arguments,
	 * without message resources.
	 * 
	 * @param key
	 * @param arguments
	 */
	public LocalizedMessage(String key, String[] arguments) {
		this();
		_key = key;
		_arguments = arguments;
	}

	/**
	 * Construct Message instance to be formatted with set out arguments from
	 * the set out message resource.
	 * 
	 * @param key
	 * @param arguments
	 * @param resources from which this message is to be provided
	 */
	public LocalizedMessage(String key, String[] arguments,
			PropertyMessageResources resources) {
		_key = key;
		_arguments = arguments;
		_resources = resources;
	}

	/**
	 * @return arguments if any have been set
	 */
	public String[] getArguments() {
		return _arguments;
	}

	/**
	 * @return used message key
	 */
	public String getKey() {
		return _key;
	}

	/**
	 * @return the resources used for retrieving and formatting the message
	 */
	public PropertyMessageResources getResources() {
		return _resources;
	}

	/**
	 * Returns the message which matches the given key as formatted message.
	 * 
	 * @param locale
	 *            specifies the locale for which the message has to be
	 *            formatted
	 * @return 
	 * @throws LocalizedException 
	 */
	public String getMessage(Locale locale) throws LocalizedException {
		if (_resources == null) {
			// Without resources no text can be produced, so this is an error rather than an empty
			// result.
			throw new LocalizedException(6, "Message resources are missing");
		}
		
		if (_arguments == null) {
			// A null array means the key has no placeholders. This path returns whatever the
			// resources give, while the path below turns a missing message into "".
			return _resources.getMessage(locale, _key);
		}
		
		String msg = _resources.getMessage(locale, _key, _arguments);
		msg = (msg == null) ? "" : msg;
		return msg;
	}
}
