package de.seldadex.xmlpipe.cpa;

/**
 * A AgreementStoreAccessException get thrown when AgreementStore access occured.
 */
public class AgreementStoreAccessException extends AgreementException {
	/**
	 * serial version uid
	 */
	private static final long serialVersionUID = 1896002155944882296L;

	/**
	 * Default constructor. Sets the errorNumber to 38000.
	 */
	public AgreementStoreAccessException() {
		// 38000 is the default. The constructor below is package-private, so only this package
		// passes arguments and a cause.
		super(38000, "An unspecified AgreementStoreAccessException occurred!");
	}

	/**
	 * Constructs a new instance with the specified error number, arguments,
	 * detail message and cause.
	 * 
	 * @param errorNumber
	 *            - the error number
	 * @param arguments
	 *            - the arguments for the message
	 * @param message
	 *            - the detail message
	 * @param cause
	 *            - the cause
	 */
	AgreementStoreAccessException(final int errorNumber,
			final String[] arguments, final String message, final Throwable cause) {
		super(errorNumber, arguments, message, cause);
	}

}
