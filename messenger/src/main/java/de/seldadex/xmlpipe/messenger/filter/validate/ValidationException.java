package de.seldadex.xmlpipe.messenger.filter.validate;

import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;

/**
 * <p>
 * This class describes the exceptions that may be thrown by the validation component. <br>
 * Possible exception IDs in this class include:
 * <dl>
 * <dt>20000</dt>
 * <dd>Generic Error.</dd>
 * <dt>20001</dt>
 * <dd>No schema found for content type.</dd>
 * <dt>20004</dt>
 * <dd>Other validation exception.</dd>
 * </dl>
 * </p>
 */
public class ValidationException extends BaseFilterException {

	/**
	 * Changing this value breaks deserialization of instances written before the change.
	 */
	private static final long serialVersionUID = -8023786985051567275L;
	/**
	 * This stays null unless the result-array constructor was used.
	 */
	private ValidationResult[] _result;

	/**
	 * Create generic ValidationException.
	 */
	public ValidationException() {
		// The code 20000 marks the generic error in the list above.
		super(20000, "An unspecified " + ValidationException.class.getSimpleName() + " occurred!");
	}

	/**
	 * Create ValidationException.
	 *
	 * @param errorNumber exception code
	 * @param message     cause of the error
	 */
	public ValidationException(final int errorNumber, final String message) {
		super(errorNumber, message);
	}

	/**
	 * Create ValidationException.
	 *
	 * @param errorNumber exception code
	 * @param arguments   message arguments
	 * @param message     cause of the error
	 */
	ValidationException(final int errorNumber, final String[] arguments, final String message) {
		super(errorNumber, arguments, message);
	}

	/**
	 * Create ValidationException.
	 *
	 * @param errorNumber exception code
	 * @param result      errors occurred during schema validation.
	 * @param message     cause of the error
	 */
	ValidationException(final int errorNumber, final ValidationResult[] result, final String message) {
		// The only message argument is the result count as text. For example, 3 results give
		// {"3"}.
		super(errorNumber, new String[]{result.length + ""}, message);
		_result = result;
	}

	/**
	 * Get results of failed schema validation.
	 *
	 * @return Array with validation errors
	 */
	public ValidationResult[] getResult() {
		// The stored array itself is returned, not a copy, and it may be null.
		return _result;
	}

}
