package de.seldadex.xmlpipe.cpp;

import de.seldadex.xmlpipe.XMLPipeException;

/**
 * The Class ProfileException is thrown when something is wrong about a partner
 * profile.
 * <p>
 * May contain numbered exceptions if needed.
 */
public class ProfileException extends XMLPipeException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 2393022196247162497L;

	/**
	 * Instantiates a new default ProfileException .
	 */
	public ProfileException() {
		// The generic number 1000 is shared with the default constructors of several subclasses.
		super(1000, "An unspecified ProfileException occurred!");
	}

	/**
	 * Instantiates a new ProfileException with an error number and a message.
	 * 
	 * @param number
	 *            the number
	 * @param message
	 *            the message
	 */
	ProfileException(final int number, final String message) {
		// Package-private, like most constructors here. Outside the package only the default and
		// the number-message-cause constructor are available.
		super(number, message);
	}

	/**
	 * Instantiates a new ProfileException with arguments for the message.
	 * 
	 * @param number
	 *            the number
	 * @param arguments
	 *            the arguments for message formatting
	 * @param message
	 *            the message
	 * 
	 */
	ProfileException(final int number, final String[] arguments,
			final String message) {
		// The arguments are handed on unchanged for the message formatting done by
		// XMLPipeException.
		super(number, arguments, message);
	}

	/**
	 * Instantiates a new ProfileException with an error number, a message and
	 * a cause.
	 * 
	 * @param number
	 *            the number
	 * @param message
	 *            the message
	 * @param throwable
	 *            the throwable
	 * 
	 */
	public ProfileException(final int number, final String message,
			final Throwable throwable) {
		// Public, so callers outside the package can wrap a cause with their own number.
		super(number, message, throwable);
	}

	/**
	 * Instantiates a new ProfileException with arguments for the message and a
	 * cause.
	 * 
	 * @param number
	 *            the number
	 * @param arguments
	 *            the arguments for message formatting
	 * @param message
	 *            the message
	 * @param throwable
	 *            the throwable
	 */
	ProfileException(final int number, final String[] arguments,
			final String message, final Throwable throwable) {
		super(number, arguments, message, throwable);
	}

	/**
	 * Instantiates a new ProfileException with an error number and a cause.
	 * 
	 * @param number
	 *            the number
	 * @param throwable
	 *            the throwable
	 * 
	 */
	ProfileException(final int number, final Throwable throwable) {
		super(number, throwable);
	}
}
