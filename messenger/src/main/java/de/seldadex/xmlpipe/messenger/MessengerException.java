package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.XMLPipeException;

/**
 * Base class for all Messenger Exceptions
 */
public class MessengerException extends XMLPipeException {
    private static final long serialVersionUID = 8799955344832853909L;

    /**
     * Default Constructor
     */
    public MessengerException() {
        // The no-argument form always uses error number 2000 with a fixed message.
        super(2000, "An unspecified MessengerException occurred!");
    }

    /**
     * Constructor
     *
     * @param errorNumber Error number
     * @param message     Message
     * @param e           Exception
     */
    public MessengerException(final int errorNumber, final String message, final Throwable e) {
        super(errorNumber, message, e);
    }

    /**
     * Constructor
     *
     * @param errorNumber errror number.
     * @param arguments   arguments.
     * @param message     the message.
     * @param e           the causeing Exception.
     */
    public MessengerException(final int errorNumber, final String[] arguments, final String message,
                              final Throwable e) {
        // Note the parameter order here: the arguments come before the message.
        super(errorNumber, arguments, message, e);
    }

    /**
     * Constructor
     *
     * @param errorNumber err number
     * @param e           exception
     */
    public MessengerException(final int errorNumber, final Throwable e) {
        super(errorNumber, e);
    }

    /**
     * Constructor
     *
     * @param errorNumber err number
     * @param desc        description
     */
    public MessengerException(final int errorNumber, final String desc) {
        super(errorNumber, desc);
    }

    /**
     * Constructor
     *
     * @param errorNumber err number
     * @param arguments   arguments
     * @param description description
     */
    public MessengerException(final int errorNumber, final String[] arguments, final String description) {
        super(errorNumber, arguments, description);
    }
}
