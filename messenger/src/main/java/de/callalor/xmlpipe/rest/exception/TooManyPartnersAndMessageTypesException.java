/*
 * Unchecked exception whose three constructors pass straight to RuntimeException's, so methods
 * that throw it need not declare it.
 */
package de.callalor.xmlpipe.rest.exception;

public class TooManyPartnersAndMessageTypesException extends RuntimeException {

	private static final long serialVersionUID = -2271275080325304157L;

	public TooManyPartnersAndMessageTypesException() {
		super();
	}

	public TooManyPartnersAndMessageTypesException(String message) {
		super(message);
	}

	public TooManyPartnersAndMessageTypesException(String message, Throwable cause) {
		super(message, cause);
	}
}
