/*
 * TransmissionException subtype; MessengerConnection's send methods catch it to move on to the
 * next bundle.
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
