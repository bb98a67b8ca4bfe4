package de.seldadex.xmlpipe.cpp;

/**
 * The Class PackageIdNotFoundException which is thrown if an packaging ID
 * cannot be found in a partner profile.
 */
public class PackageIdNotFoundException extends IdNotFoundException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 730948387937766731L;

	/**
	 * Instantiates a new PackageIdNotFoundException.
	 */
	public PackageIdNotFoundException() {
		// The default carries number 1000. Callers inside the package can pass their own number
		// through the second constructor.
		super(1000, "An unspecified PackageIdNotFoundException occurred!");
	}

	/**
	 * Instantiates a new PackageIdNotFoundException with an error number and a
	 * message.
	 * 
	 * @param number
	 *            the number
	 * @param message
	 *            the message
	 */
	PackageIdNotFoundException(final int number, final String message) {
		// Package-private, so only classes in this package can pick the number and message.
		super(number, message);
	}
}
