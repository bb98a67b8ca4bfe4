/*
 * Filter exception that carries a numeric error code, optionally with message arguments, and is
 * raised by the encryption and decryption filters.
 */
package de.seldadex.xmlpipe.messenger.filter.crypt;

import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;

public class CryptException extends BaseFilterException {

    private static final long serialVersionUID = -6445763439048831027L;

    /**
     * Default code 17000, used when nothing more specific is known.
     */
    public CryptException() {
        super(17000, "An unspecified CryptException occurred!");
    }

    /**
     * Package-private; only the wrapped exception's toString text is kept in the message.
     */
    CryptException(final int errorNumber,
                   final Exception e) {

        super(errorNumber, "Encapsulated exception: " + e.toString());
    }

    public CryptException(final int errorNumber,
                          final String message) {

        super(errorNumber, message);
    }

    /**
     * The arguments array is passed on to the base exception together with the text.
     */
    public CryptException(final int errorNumber,
                          final String[] arguments,
                          final String message) {

        super(errorNumber, arguments, message);
    }

}
