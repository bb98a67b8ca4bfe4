package de.seldadex.xmlpipe;

/**
 * Adds no state. Each constructor passes its arguments unchanged to LocalizedException.
 */
public class XMLPipeException extends LocalizedException {
	private static final long serialVersionUID = -682789780743351863L;

	/**
	 * default contructor.
	 */
	public XMLPipeException() {
		// 1000 becomes the lookup key "1000" in getUserMessage. The fixed text is only the
		// fallback when that lookup yields nothing.
		super(1000, "An unspecified XMLPipeException occurred!");
	}

	/**
	 * @param errorNumber
	 * @param message
	 */
	public XMLPipeException(final int errorNumber, final String message) {
		super(errorNumber, message);
	}

	/**
	 * @param errorNumber
	 * @param arguments
	 * @param message
	 */
	public XMLPipeException(final int errorNumber, final String[] arguments, final String message) {
		super(errorNumber, arguments, message);
	}

	/**
	 * @param errorNumber
	 * @param message
	 * @param cause
	 */
	public XMLPipeException(final int errorNumber, final String message, final Throwable cause) {
		super(errorNumber, message, cause);
	}

	/**
	 * @param errorNumber
	 * @param arguments
	 * @param message
	 * @param cause
	 */
	public XMLPipeException(final int errorNumber, final String[] arguments, final String message,
			final Throwable cause) {
		super(errorNumber, arguments, message, cause);
	}

	/**
	 * @param errorNumber
	 * @param cause
	 */
	public XMLPipeException(final int errorNumber, final Throwable cause) {
		super(errorNumber, cause);
	}

}
