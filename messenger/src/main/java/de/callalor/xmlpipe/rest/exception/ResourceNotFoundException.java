/*
 * Unchecked exception for a missing resource; its three constructors pass through
 * RuntimeException's no-argument, message and cause forms. HotFoldersController also catches it
 * locally in handleNotFound.
 */
package de.callalor.xmlpipe.rest.exception;

/**
 * Unchecked. RestResponseEntityExceptionHandler answers it with 404.
 */
public class ResourceNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 4526512087447390214L;

	public ResourceNotFoundException() {
		super();
	}

	public ResourceNotFoundException(String message) {
		super(message);
	}

	public ResourceNotFoundException(Throwable cause) {
		super(cause);
	}
}
