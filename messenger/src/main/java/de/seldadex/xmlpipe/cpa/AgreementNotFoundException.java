package de.seldadex.xmlpipe.cpa;

/**
 * A AgreementNotFoundException get thrown when Agreement not found occured.
 */
public class AgreementNotFoundException extends AgreementException {
	/**
	 * serial version uid
	 */
	private static final long serialVersionUID = 7866515457276136534L;

	/**
	 * Default constructor. Sets the errorNumber to 36000.
	 */
	public AgreementNotFoundException() {
		// 36000 is the default. The two-argument constructor is public, so code outside this
		// package can choose the number; the other constructors are package-private.
		super(36000, "An unspecified AgreementNotFoundException occurred!");
	}

	/**
	 * Constructs a new instance with the specified error number and detail
	 * message.
	 * 
	 * @param errorNumber
	 *            - the error number
	 * @param message
	 *            - the detail message
	 */
	public AgreementNotFoundException(final int errorNumber,
			final String message) {
		super(errorNumber, message);
	}

	AgreementNotFoundException(final int errorNumber, final String[] arguments,
			final String message) {
		super(errorNumber, arguments, message);
	}

	AgreementNotFoundException(final int errorNumber, final String message,
			final Throwable cause) {
		super(errorNumber, message, cause);
	}

	AgreementNotFoundException(final int errorNumber, final String[] arguments,
			final String message, final Throwable cause) {
		super(errorNumber, arguments, message, cause);
	}

}
