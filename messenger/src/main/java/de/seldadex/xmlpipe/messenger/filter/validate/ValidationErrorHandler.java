package de.seldadex.xmlpipe.messenger.filter.validate;

import java.util.ArrayList;

import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Validation errror handler.
 */
public class ValidationErrorHandler extends DefaultHandler {

	/**
	 * This caps only the stored results. Reports beyond it are still counted.
	 */
	private static final int MAX_ERROR_COUNT = 10;

	/**
	 * Array with validation errors.
	 */
	ArrayList<ValidationResult> _result;

	/**
	 * A value of zero or less stores no results while counting goes on.
	 */
	private int _defaultMaxErrorCount;

	private int _errorCount;

	/**
	 * Create error handler.
	 */
	public ValidationErrorHandler() {
		super();
		_result = new ArrayList<>();
		_defaultMaxErrorCount = MAX_ERROR_COUNT; // default not to load lots of errors into database
		_errorCount = 0;
	}

	/**
	 * Return all error during validation.
	 *
	 * @return array of errors occurred during validation.
	 */
	public ValidationResult[] getResult() {
		// A new array is returned, so a later reset does not empty arrays already handed out.
		return _result.toArray(new ValidationResult[_result.size()]);
	}

	/**
	 * Called when a warning occurs during validation.
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#warning(org.xml.sax.SAXParseException)
	 */
	@Override
	public void warning(final SAXParseException ex) {
		add(ValidationResult.WARNING, ex);
	}

	/**
	 * Called when an error occurs during validation. This handler ignores
	 * recoveribility of exception and just adds the exception to the result set.
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#error(org.xml.sax.SAXParseException)
	 */
	@Override
	public void error(final SAXParseException ex) {
		// Nothing is thrown here, so parsing goes on and further errors can be collected.
		add(ValidationResult.ERROR, ex);
	}

	/**
	 * Called when a fatal error occurs during validation.
	 *
	 * @see org.xml.sax.helpers.DefaultHandler#fatalError(org.xml.sax.SAXParseException)
	 */
	@Override
	public void fatalError(final SAXParseException ex) {
		add(ValidationResult.FATAL, ex);
	}

	/**
	 * Get number of errors occurred
	 *
	 * @return the number of all errors, including those beyond maxErrorCount
	 */
	public int getErrorCount() {
		return _errorCount;
	}

	/**
	 * Get max number of logged errors
	 *
	 * @return maximum number of errors to log
	 */
	public int getDefaultMaxErrorCount() {
		return _defaultMaxErrorCount;
	}

	/**
	 * Set maximum number of errors to log
	 *
	 * @param defaultMaxErrorCount maximum number of errors to be collected
	 */
	public void setDefaultMaxErrorCount(final int defaultMaxErrorCount) {
		_defaultMaxErrorCount = defaultMaxErrorCount;
	}

	/**
	 * Reset error handle outcome
	 */
	public void reset() {
		// The cap is kept, only the collected results and the count are cleared.
		_result.clear();
		_errorCount = 0;
	}

	/**
	 * Example: 15 reports with cap 10 store 10 results and leave getErrorCount at 15.
	 */
	private void add(final int validationResult, final SAXParseException ex) {
		if (_errorCount < _defaultMaxErrorCount) {
			_result.add(
					new ValidationResult(validationResult, ex.getLineNumber(), ex.getColumnNumber(), escapeChars(ex.getMessage())));
		}
		_errorCount++;
	}

	/**
	 * Replace all &amp; &lt; &gt; &quot; &apos; with their respective HTML
	 * entities &amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;apos;.
	 *
	 * @param text input text
	 * @return clean text
	 */
	private String escapeChars(final String text) {
		// "&" must be replaced first. Otherwise the "&" inside "&lt;" from a later replacement
		// would be escaped again to "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

}
