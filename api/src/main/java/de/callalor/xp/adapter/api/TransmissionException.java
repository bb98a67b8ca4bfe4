/*
 * Checked exception for failed sends and reception commands; NoConnectionAvailableException
 * extends it to mark a missing connection.
 */
package de.callalor.xp.adapter.api;

public class TransmissionException extends Exception {

    private static final long serialVersionUID = -4127766015800847493L;

    public TransmissionException(String reason) {
        super(reason);
    }

    public TransmissionException(String message, Throwable cause) {
        super(message, cause);
    }
}
