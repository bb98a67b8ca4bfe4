/*
 * Defines the agreement error type on top of XMLPipeException. The public no-argument constructor
 * fixes error number 35000 with a generic message, while the package-private constructors forward
 * the error number, arguments, message and cause unchanged to the superclass.
 */
package de.seldadex.xmlpipe.cpa;

import de.seldadex.xmlpipe.XMLPipeException;

/**
 * A AgreementException get thrown when Agreement occured.
 */
public class AgreementException extends XMLPipeException {
	/**
	 * serial version uid
	 */
	private static final long serialVersionUID = -4121703379620230104L;

	/**
	 * Default constructor. Sets the errorNumber to 35000.
	 */
	public AgreementException() {
		super(35000, "An unspecified AgreementException occurred!");
	}

	/**
	 * Package-private, so only classes in this package can pick an error number other than 35000.
	 */
	AgreementException(final int errorNumber, final String message) {
		super(errorNumber, message);
	}

	AgreementException(final int errorNumber, final String[] arguments,
			final String message) {
		super(errorNumber, arguments, message);
	}

	AgreementException(final int errorNumber, final String message,
			final Throwable cause) {
		super(errorNumber, message, cause);
	}

	AgreementException(final int errorNumber, final String[] arguments,
			final String message, final Throwable cause) {
		super(errorNumber, arguments, message, cause);
	}

}
