package de.seldadex.xmlpipe.adapter;

/**
 * The <code>AdapterException</code> can be thrown by all kinds of adapters that
 * know a recoverable problem. For example a file could not be read, because it
 * was not existing anymore, the database could not be reached, the database
 * "knows" but not the data a statement asks for...
 */
public class AdapterException extends Exception {
	
	/** default serial version UID */
	private static final long serialVersionUID = 2064974986715671105L;
	
	private static final String UNKNOWN_ID = "UNKNOWN ID";
	/**
	 * The ID of the processed message
	 */
	private String _messageId;
	
	public AdapterException() {
		super("An unspecified AdapterException occurred!");
	}
	
	public AdapterException(String message) {
		super(message);
	}
	
	public AdapterException(String message, Throwable cause) {
		super(message, cause);
	}
	
	/**
	 * Only the cause's toString() goes into the message, so getCause() returns null. A null cause
	 * throws NullPointerException.
	 */
	public AdapterException(Throwable cause) {
		super("Encapsulated exception: " + cause.toString());
	}
	
	/**
	 * Never returns null. Falls back to UNKNOWN_ID when no ID was set or null was set.
	 */
	public String getMessageId() {
		if (_messageId != null)
			return _messageId;
		return UNKNOWN_ID;
	}
	
	public void setMessageId(String messageId) {
		_messageId = messageId;
	}
}
