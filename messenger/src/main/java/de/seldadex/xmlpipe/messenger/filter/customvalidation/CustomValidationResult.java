package de.seldadex.xmlpipe.messenger.filter.customvalidation;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for the results from an 'ICustomValidator'
 */
public class CustomValidationResult {
	/**
	 * Defaults to false, so a validator that never calls setSuccessful reports a failure.
	 */
	private boolean _successful;
	private final List<String> _messages = new ArrayList<String>();

	/**
	 * Sets the success flag in this container, if the current doValidate was succesful
	 * @param  successful a flag if the validation was successful
	 */
	public void setSuccessful(final boolean successful){
		_successful = successful;
	}
	/**
	 * Adds a a message to the messages in this container
	 * @param msg the new message
	 */
	public void addMessage(final String msg){
		_messages.add(msg);
	}
	/**
	 * @return the success flag. This should be set by the ICustomValidator
	 */
	public boolean isSuccessful() {
		return _successful;
	}

	/**
	 * Currently, if isSuccessful() == false, the list of messages will be shown to the user!
	 * @return The list of messages 
	 */
	public List<String> getMessages() {
		// Returns the live list rather than a copy, so changes by the caller show up here;
		// messages are never deduplicated.
		return _messages;
	}
}
