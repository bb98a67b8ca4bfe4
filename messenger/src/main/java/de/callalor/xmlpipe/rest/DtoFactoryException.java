/*
 * An unchecked exception for DTO conversion errors. Each constructor forwards its arguments
 * unchanged to the matching RuntimeException constructor.
 */
package de.callalor.xmlpipe.rest;

public class DtoFactoryException extends RuntimeException {

	private static final long serialVersionUID = 7551310194632588942L;

	public DtoFactoryException() {
		super();
	}

	public DtoFactoryException(String message) {
		super(message);
	}

	public DtoFactoryException(String message, Throwable cause) {
		super(message, cause);
	}

	public DtoFactoryException(Throwable cause) {
		super(cause);
	}

	/**
	 * The two flags control suppressed exceptions and whether a stack trace is filled in.
	 */
	public DtoFactoryException(String message, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

}
