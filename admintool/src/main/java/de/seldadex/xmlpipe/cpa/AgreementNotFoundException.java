/*
 * Exception carrying an error number, an optional argument array, a message and an optional cause,
 * each forwarded unchanged to AgreementException.
 */
package de.seldadex.xmlpipe.cpa;

/**
 * This exception is thrown to indicate that a requested partner agreement,
 * communication or profile can't be found.
 */
public class AgreementNotFoundException extends AgreementException {

	private static final long serialVersionUID = 7866515457276136534L;

	/**
	 * Only this constructor is public, with the fixed error number 36000 and a generic message.
	 * The other constructors are package-private, so code outside this package can create only
	 * this form.
	 */
	public AgreementNotFoundException() {
		super(36000, "An unspecified AgreementNotFoundException occurred!");
	}

	AgreementNotFoundException(final int errorNumber, final String message) {
		super(errorNumber, message);
	}

	AgreementNotFoundException(final int errorNumber, final String[] arguments, final String message) {
		super(errorNumber, arguments, message);
	}

	AgreementNotFoundException(final int errorNumber, final String message, final Throwable cause) {
		super(errorNumber, message, cause);
	}

	AgreementNotFoundException(final int errorNumber, final String[] arguments, final String message,
			final Throwable cause) {
		super(errorNumber, arguments, message, cause);
	}

}
