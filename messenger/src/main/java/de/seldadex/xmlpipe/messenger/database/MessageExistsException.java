package de.seldadex.xmlpipe.messenger.database;

/**
 * A message is registered with an id that is already stored.
 */
public class MessageExistsException extends DbException {

	private static final long serialVersionUID = 1L;

	public MessageExistsException(final String message, final Throwable cause) {
		super(13036, message, cause);
	}
}
