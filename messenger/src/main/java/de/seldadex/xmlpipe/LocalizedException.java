package de.seldadex.xmlpipe;

import de.seldadex.xmlpipe.messenger.IMessageResources;

import java.util.Locale;

/**
 *
 * All {@link Exception} that shall be shown to the user should be derived from this class.
 *
 */
public class LocalizedException extends Exception {

	private static final long serialVersionUID = -5801512872473570771L;

	/**
	 * Contains the number of the {@code Exception}, which will be used for the lookup in the resource files.
	 */
	protected int _errorNumber = -1;

	/**
	 * An array of Strings to be inserted into the message String that is obtained from ApplicationResources.
	 */
	protected String[] _arguments = null;

	/**
	 * Leaves the message null. Used by the constructors that take no message text.
	 */
	private LocalizedException() {
		// no special code
	}

	/**
	 * Constructs a new {@code LocalizedException} with the given {@code errorNumber}.
	 *
	 * @param errorNumber
	 */
	public LocalizedException(final int errorNumber) {
		this();
		_errorNumber = errorNumber;
	}

	/**
	 * Constructs a new {@code LocalizedException} with the given {@code errorNumber} and {@code arguments}.
	 *
	 * @param errorNumber
	 * @param arguments
	 */
	public LocalizedException(final int errorNumber, final String[] arguments) {
		this();
		_errorNumber = errorNumber;
		// The array is kept as given, not copied, so later changes by the caller show through.
		_arguments = arguments;
	}

	/**
	 * Constructs a new {@code LocalizedException} with the given {@code errorNumber} and {@code message}.
	 *
	 * @param errorNumber
	 * @param message
	 */
	public LocalizedException(final int errorNumber, final String message) {
		// Passes null arguments explicitly so the super constructor that takes a message is
		// reached.
		this(errorNumber, null, message);
	}

	/**
	 * Constructs a new {@code LocalizedException} with the given {@code errorNumber}, {@code arguments} and
	 * {@code message}.
	 *
	 * @param errorNumber
	 * @param arguments
	 * @param message
	 */
	public LocalizedException(final int errorNumber, final String[] arguments, final String message) {
		super(message);
		_errorNumber = errorNumber;
		_arguments = arguments;
	}

	/**
	 * Constructs a new {@code LocalizedException} with the given {@code errorNumber}, {@code message} and {@code cause}.
	 *
	 * @param errorNumber
	 * @param message
	 * @param cause
	 */
	public LocalizedException(final int errorNumber, final String message, final Throwable cause) {
		this(errorNumber, null, message, cause);
	}

	/**
	 * Constructs a new {@code LocalizedException} with the given {@code errorNumber}, {@code arguments},
	 * {@code message} and {@code cause}.
	 *
	 * @param errorNumber
	 * @param arguments
	 * @param message
	 * @param cause
	 */
	public LocalizedException(final int errorNumber, final String[] arguments, final String message,
			final Throwable cause) {
		super(message, cause);
		_errorNumber = errorNumber;
		_arguments = arguments;
	}

	/**
	 * Constructs a new {@code LocalizedException} with the given {@code errorNumber} and {@code cause}.
	 *
	 * @param errorNumber
	 * @param cause
	 */
	public LocalizedException(final int errorNumber, final Throwable cause) {
		// Throwable(Throwable) sets the message to cause.toString(), or null for a null cause.
		// That text is what getUserMessage falls back to.
		super(cause);
		_errorNumber = errorNumber;
	}

	/**
	 * This method returns the ErrorNumber of the Exception which will be used to find associated message in the
	 * resource bundle
	 *
	 * @return ErrorNumber
	 */
	public int getErrorNumber() {
		return _errorNumber;
	}

	/**
	 * Localize the {@code Exception}.
	 *
	 * @param mr
	 * @param locale
	 * @return The Message for the {@code Exception}.
	 */
	public String getUserMessage(final IMessageResources mr, final Locale locale) {
		String userMessage = null;
		// The lookup key is the decimal error number; for example 1000 gives "1000".
		String key = getErrorNumber() + "";
		// A lookup that throws or returns null falls back to getMessage(), which may also be null.
		try {
			userMessage = mr.getMessage(locale, key, getArguments());
		} catch (Exception e) {
			userMessage = null;
		}
		return userMessage == null ? getMessage() : userMessage;
	}

	/**
	 * Return the {@code ErrorNumber} of the given {@code Exception}.
	 *
	 * @param e
	 * @return
	 */
	public static long getErrorNumber(final Exception e) {
		// Accepts any Exception. -1 marks one that is not a LocalizedException, matching the
		// field's default.
		if (e instanceof LocalizedException) {
			return ((LocalizedException) e).getErrorNumber();
		} else {
			return -1;
		}
	}

	/**
	 * Return the Arguments of the given {@code Exception}.
	 *
	 * @param e
	 * @return
	 */
	public static String[] getArguments(final Exception e) {
		// Null both for other exceptions and for a LocalizedException built without arguments.
		if (e instanceof LocalizedException) {
			return ((LocalizedException) e).getArguments();
		} else {
			return null;
		}
	}

	/**
	 * This method returns the arguments to be inserted into the localized message.
	 *
	 * @return String[] with the arguments of the localized message.
	 */
	public String[] getArguments() {
		return _arguments;
	}
}
