/*
 * A checked exception that pairs an AS4Error with the usual message and optional cause, letting a
 * catcher read the error back through getError.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.messenger.packaging.AS4Error;

public class AS4Exception extends Exception {
    private static final long serialVersionUID = 274000003196718030L;

    /**
     * Set once by either constructor and never checked, so it holds null if null was passed.
     */
    private final AS4Error _error;

    public AS4Exception(final AS4Error error, final String message, final Throwable cause) {
        super(message, cause);
        _error = error;
    }

    public AS4Exception(final AS4Error error, final String message) {
        super(message);
        _error = error;
    }

    public AS4Error getError() {
        return _error;
    }

}
