/*
 * Unchecked exception raised when a new password matches one already used.
 */
package de.callalor.xmlpipe.rest.authentication;

public class PasswordReuseException extends RuntimeException {
	public PasswordReuseException(String message) {
		super(message);
	}
}
