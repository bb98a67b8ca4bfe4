/*
 * TransmissionException subtype that MessengerConnection treats as a signal to try the next
 * messenger instance instead of failing.
 */
package de.callalor.xp.adapter.api;

public class NoConnectionAvailableException extends TransmissionException {
	
	public NoConnectionAvailableException(final String reason) {
		super(reason);
	}

	public NoConnectionAvailableException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
