package de.seldadex.xmlpipe.messenger.filter;

import de.seldadex.xmlpipe.messenger.MessengerException;

/**
 * This exception is the parent of all exceptions thrown by filters.
 *
 */
public class BaseFilterException extends MessengerException
{
    /**
     * The ID needed for serialization.
     */
    private static final long serialVersionUID = 2465200847092825707L;

    /**
     * Default constructor.
     */
    public BaseFilterException()
    {
        // Uses the fixed error number 15000 with a generic message.
        super(15000, "An unspecified FilterException occurred!");
    }

    /**
     * Constructor with error number and an encapsulated exception.
     *
     * @param errorNumber The error number of this exception.
     * @param e           The exception to encapsulate.
     */
    public BaseFilterException(final int errorNumber, final Exception e)
    {
        // Only the text of e is kept in the message. e itself is not handed on as a cause.
        super(errorNumber, "Encapsulated exception: " + e.toString());
    }

    /**
     * Standard constructor with error number and message.
     *
     * @param errorNumber The error number of this exception.
     * @param message     The message to give a clue about the exception cause.
     */
    public BaseFilterException(final int errorNumber, final String message)
    {
        super(errorNumber, message);
    }

    /**
     * Standard constructor with error number and message.
     *
     * @param errorNumber The error number of this exception.
     * @param arguments   String array of additional infos to specify the error message formatting.
     * @param message     The message to give a clue about the exception cause.
     */
    public BaseFilterException(final int errorNumber, final String[] arguments, final String message)
    {
        // arguments are passed on for formatting the message, as CompressionFilter does with the
        // unknown option value.
        super(errorNumber, arguments, message);
    }
}
