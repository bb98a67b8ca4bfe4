package de.seldadex.xmlpipe.cpp;

/**
 * The Class IdNotFoundException which is thrown if an ID element cannot be
 * found in a partner profile.
 */
public class IdNotFoundException extends ProfileException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -8075035090801246370L;

	/**
	 * Instantiates a new default IdNotFoundException .
	 */
	public IdNotFoundException() {
		// The default carries the generic number 1000, the same as its ProfileException parent.
		super(1000, "An unspecified IdNotFoundException occurred!");
	}

	/**
	 * Instantiates a new IdNotFoundException with an error number and a
	 * message.
	 * 
	 * @param number
	 *            the number
	 * @param message
	 *            the message
	 */
	IdNotFoundException(final int number, final String message) {
		// Package-private, so subclasses and classes in this package are the only ones that can
		// set their own number.
		super(number, message);
	}

}
