/*
 * Checked exception for failures while setting up a messenger connection, wrapping their cause.
 */
package de.callalor.xp.adapter.api;

public class ConnectionException extends Exception {
    static final long serialVersionUID = -3547516995124229948L;

    public ConnectionException(String reason, Throwable cause) {
        super(reason, cause);
    }
}
