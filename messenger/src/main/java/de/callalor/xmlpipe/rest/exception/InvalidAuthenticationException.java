package de.callalor.xmlpipe.rest.exception;

/**
 * Username and password of an agreement's communication are not given together.
 * AgreementController answers it with 400.
 */
public class InvalidAuthenticationException extends RuntimeException {

	private static final long serialVersionUID = -6158870443527830775L;

	public InvalidAuthenticationException() {
		super();
	}
}
