/*
 * Packaging error carrying a numeric error number plus a message and/or cause, all passed to
 * LocalizedException. The public no-argument form uses 24000 with a generic message, and the
 * remaining constructors are package-private.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.xmlpipe.LocalizedException;

public class PackagingException extends LocalizedException {

    private static final long serialVersionUID = -6912564048783204867L;

    public PackagingException() {
        super(24000, "An unspecified PackagingException occurred!");
    }

    PackagingException(final int errorNumber, final String message, final Throwable cause) {
        super(errorNumber, message, cause);
    }

    PackagingException(final int errorNumber, final String message) {
        super(errorNumber, message);
    }

    PackagingException(final int errorNumber, final Throwable cause) {
        super(errorNumber, cause);
    }
}
