package de.seldadex.xmlpipe.messenger.filter.validate;

/**
 * POJO to store the result of an attempted validation. It contains all
 * necessary elements that could be generated through thrown exceptions and
 * handlers.
 */
public class ValidationResult {

	/**
	 * Prefix level unknown.
	 */
	private static final String TEXT_UNKNOWN = "UNKNOWN: ";

	/**
	 * Prefix level fatal.
	 */
	private static final String TEXT_FATAL = "FATAL: ";

	/**
	 * Prefix level error.
	 */
	private static final String TEXT_ERROR = "ERROR: ";

	/**
	 * Prefix level warning.
	 */
	private static final String TEXT_WARNING = "WARNING: ";

	/**
	 * Validation errors level warning.
	 */
	public static final int WARNING = 0;

	/**
	 * Validation errors level parsing error.
	 */
	public static final int ERROR = 1;

	/**
	 * Validation errors level fatal parsing error.
	 */
	public static final int FATAL = 2;

	/**
	 * The constructor does not check the level. Values other than WARNING, ERROR or FATAL are kept
	 * and shown as "UNKNOWN: ".
	 */
	private final int _level;

	/**
	 * Line and column are stored as reported, so -1 stands for an unknown position.
	 */
	private final int _line;

	private final int _column;

	private final String _description;

	/**
	 * Create ValidationResult
	 *
	 * @param level       error severity
	 * @param line        line in XML file where the error has occurred
	 * @param column      column in XML file where the error has occurred
	 * @param description error message
	 */
	public ValidationResult(final int level, final int line, final int column, final String description) {
		_level = level;
		_line = line;
		_column = column;
		_description = description;
	}

	/**
	 * Get column in XML file where the error has occurred.
	 *
	 * @return column number
	 */
	public int getColumn() {
		return _column;
	}

	/**
	 * Get error message.
	 *
	 * @return description
	 */
	public String getDescription() {
		return _description;
	}

	/**
	 * Get error severity.
	 *
	 * @return error level
	 */
	public int getLevel() {
		return _level;
	}

	/**
	 * Get error severity name as text.
	 *
	 * @return warning level as text
	 */
	public String getLevelText() {
		// Each prefix ends in ": " so callers can append text directly, e.g. ERROR gives "ERROR:
		// ".
		switch (_level) {
			case WARNING:
				return TEXT_WARNING;
			case ERROR:
				return TEXT_ERROR;
			case FATAL:
				return TEXT_FATAL;
		}
		return TEXT_UNKNOWN;
	}

	/**
	 * Get line number in XML file where the error has occurred.
	 *
	 * @return the line number, or -1 if unknown.
	 */
	public int getLine() {
		return _line;
	}

	/**
	 * Human readable representation of the object.
	 */
	@Override
	public String toString() {
		return "ValidationResult [_level=" + _level + ", _line=" + _line + ", _column=" + _column
				+ ", _description=" + _description + "]";
	}
}
