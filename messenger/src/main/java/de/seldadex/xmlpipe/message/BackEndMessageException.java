package de.seldadex.xmlpipe.message;

/**
 * A backend message could not be built, read or written.
 */
public class BackEndMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public BackEndMessageException(final String message) {
		super(message);
	}

	public BackEndMessageException(final Throwable cause) {
		super(cause);
	}

	public BackEndMessageException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
