package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.XMLPipeException;

/**
 * Represents a XMLPipe SecurityException
 *
 *
 */
public class SecurityException extends XMLPipeException
{
    private static final long serialVersionUID = -2882793087671104218L;

    /**
     * Creates a SecurityException
     */
    public SecurityException()
    {
        super(41000, "An unspecified SecurityException occurred!");
    }

    /**
     * Creates a SecurityException
     *
     * @param errorNumber
     *            the error number
     * @param message
     *            the error message
     */
    SecurityException(final int errorNumber, final String message)
    {
        super(errorNumber, message);
    }

    /**
     * Creates a SecurityException
     *
     * @param errorNumber
     *            the error number
     * @param message
     *            the error message
     * @param e
     *            is the Exception they have caused this Exception
     */
    SecurityException(final int errorNumber, final String message, final Throwable e)
    {
        super(errorNumber, message, e);
    }

    /**
     * Creates a SecurityException
     *
     * @param errorNumber
     *            the error number
     * @param e
     *            the Exception they have caused this Exception
     */
    SecurityException(final int errorNumber, final Throwable e)
    {
        super(errorNumber, e);
    }
}
