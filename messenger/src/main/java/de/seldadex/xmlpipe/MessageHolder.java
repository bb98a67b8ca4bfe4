package de.seldadex.xmlpipe;

/**
 * Helper class to store message keys with parameters.
 */
public class MessageHolder {

	/**
	 * Message key that can be looked up in the language resources.
	 */
	private String _key;

	/**
	 * Complete message that is to be displayed to the user.
	 */
	private String _message;

	/**
	 * Parameters that were passed in the message template.
	 */
	private String[] _arguments;

	/**
	 * Disable default constructor to ensure that this object is always created with a message key.
	 */
	private MessageHolder() {
		// disable default constructor
	}

	/**
	 * Instantiate a new message.
	 *
	 *
	 * @param key
	 *            Message key that can be looked up in the language resources.
	 * @param args
	 *            Parameters that were passed in the message template.
	 * @param message
	 *            Complete message that is to be displayed to the user in the given locale.
	 */
	public MessageHolder(final String key, final String[] args, final String message) {
		this();
		_key = key;
		_arguments = args;
		// Values are stored as given. The arguments array is not copied, and nothing here rejects
		// a null key.
		_message = message;
	}

	/**
	 * Get the parameters that were passed in the message template.
	 *
	 * @return The parameters that were passed in the message template.
	 */
	public String[] getArguments() {
		return _arguments;
	}

	/**
	 * Get the message key that can be looked up in the language resources.
	 *
	 * @return The message key that can be looked up in the language resources.
	 */
	public String getKey() {
		return _key;
	}

	/**
	 * Get the complete message that is to be displayed to the user.
	 *
	 * @return The complete message that is to be displayed to the user.
	 */
	public String getMessage() {
		return _message;
	}

	@Override
	public String toString() {
		// Returns the display text, not the key, so this is null when no message was given.
		return getMessage();
	}
}
