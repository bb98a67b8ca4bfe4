package de.seldadex.xmlpipe.adapter;

/**
 * Exception that is thrown by the core class of the "generic adapter" framework for the
 * Java language.
 *
 */
public class AdapterException extends Exception {

    private static final long serialVersionUID = 2064974986715671105L;

    /**
     * If a message ID is available when an exception is thrown,
     * it can be attached to this exception here.
     */
    private String _messageId;
    private static final String UNKNOWN_ID = "UNKNOWN ID";


    /**
     * Constructs an <code>AdapterException</code> with a very general message: "An
     * unspecified <code>AdapterException</code> occurred!"
     */
    public AdapterException() {
        super("An unspecified AdapterException occurred!");
    }

    /**
     * Constructs an <code>AdapterException</code> with the specified detail message.
     *
     * @param s the detail message.
     */
    public AdapterException(String s) {
        super(s);
    }

    /**
     * Constructs an <code>AdapterException</code> from the given exception.
     *
     * @param t the throwable.
     */
    public AdapterException(Throwable t) {
        // Only the text of t goes into the message and no cause is set here. A null t fails with
        // NullPointerException because t.toString() is called.
        super("Encapsulated exception: " + t.toString());
    }

    /**
     * Constructs an <code>AdapterException</code> from a message and a throwable object.
     *
     * @param s the message.
     * @param t the throwable.
     */
    public AdapterException(String s, Throwable t) {
        // Joins s and t's text as "s : t". A null s shows as "null"; a null t throws
        // NullPointerException.
        super(s + " : " + t.toString());
    }

    /**
     * If a message ID is available when an exception is thrown,
     * it can be attached to this exception here.
     *
     * @return message Id.
     */
    public String getMessageId() {
        // Never returns null. If no ID was set, or null was set, callers get "UNKNOWN ID".
        if (_messageId != null) {
            return _messageId;
        }
        return UNKNOWN_ID;
    }

    /**
     * If a message ID is available when an exception is thrown,
     * it can be attached to this exception here.
     *
     * @param msgId Message Id.
     */
    public void setMessageId(String msgId) {
        _messageId = msgId;
    }
}
