package de.seldadex.xmlpipe.messenger.adapter;

/**
 * An exception which is thrown when an adapter API request has been received twice in parallel.
 */
public class DuplicateInProcessException extends Exception {

	private static final long serialVersionUID = 6582326035424383272L;

	/**
	 * Carries no message or cause; the type alone signals the duplicate.
	 */
	public DuplicateInProcessException() {
		super();
	}

}
