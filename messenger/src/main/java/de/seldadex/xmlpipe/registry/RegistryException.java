/*
 * Exception for registry operations, carrying an error number and message up to
 * LocalizedException, optionally with a cause for wrapped failures.
 */
package de.seldadex.xmlpipe.registry;

import de.seldadex.xmlpipe.LocalizedException;

public class RegistryException extends LocalizedException {
    private static final long serialVersionUID = 3001400464444197877L;

    /**
     * The no-argument form falls back to the fixed error number 33000 and a generic message.
     */
    public RegistryException() {
        super(33000, "An unspecified RegistryException occurred!");
    }

    public RegistryException(final int errorNumber, final String message) {
        super(errorNumber, message);
    }

    public RegistryException(final int errorNumber, final String message, final Throwable cause) {
        super(errorNumber, message, cause);
    }
}
