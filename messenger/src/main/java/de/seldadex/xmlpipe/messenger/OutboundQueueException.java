package de.seldadex.xmlpipe.messenger;

/**
 * Base class for all OutboundQueue Exceptions
 */
public class OutboundQueueException extends Exception {

    private static final long serialVersionUID = -3757971050429704780L;

    /**
     * Constructor
     */
    public OutboundQueueException() {
        super("An unspecified OutboundQueueException occurred!");
    }

    /**
     * Constructor
     *
     * @param e Exception
     */
    public OutboundQueueException(final Exception e) {
        // Only the toString text of e is kept in the message. e is not passed on as the cause.
        super("Encapsulated exception: " + e.toString());
    }


    /**
     * Constructor
     *
     * @param msg message
     */
    public OutboundQueueException(final String msg) {
        super(msg);
    }

}
