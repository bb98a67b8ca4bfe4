package de.seldadex.xmlpipe.adapter;

/**
 * This exception is to be thrown when the XP backend is on maintenance mode
 */
public class MaintenanceModeException extends AdapterException {

	/**
	 * Maintenance mode gets its own AdapterException subtype so callers can catch it separately
	 * from other adapter failures.
	 */
	private static final long serialVersionUID = -1611865520055281636L;

	/**
	 * The message becomes AdapterException's fixed default text.
	 */
	public MaintenanceModeException() {
		super();
	}

	/**
	 * Constructor: allows to wrap the description of a cause.
	 * @param cause   Throwable contains the exception to wrap.
	 */
	public MaintenanceModeException(Throwable cause) {
		// Only cause.toString() is kept. A null cause throws NullPointerException.
		super(cause);
	}

	/**
	 * The message gets " : " and cause.toString() appended.
	 */
	public MaintenanceModeException(String message, Throwable cause) {
		super(message, cause);
	}

	public MaintenanceModeException(String message) {
		super(message);
	}

}
