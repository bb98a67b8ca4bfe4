package de.seldadex.xmlpipe.message;

import org.xml.sax.SAXException;

/**
 * An exception event that indicates the parsing of an XML Document should
 * be stopped immediately. No further events shall be fired to the handler's
 * methods.
 */

public class StopParsingException extends SAXException {

    /**
     * SAXWriter throws this from endElement once the selected element has closed, so a caller
     * catching it can tell a normal stop from a parse error.
     */
    private static final long serialVersionUID = -3751259442757093015L;

    /**
     * Create a new exception wrapping an existing exception.
     *
     * <p>The existing exception can be unwrapped in a terminal handler
     * in a filter chain.</p>
     *
     * @param e The root of the current exception chain.
     * @see SAXException#getException
     */
    public StopParsingException(Exception e) {
        super(e);
    }


    /**
     * Create a new exception wrapping an existing exception.
     *
     * <p>The existing exception can be unwrapped in a terminal handler
     * in a filter chain.</p>
     *
     * @param message The error or warning message.
     * @param e The root of the current exception chain.
     * @see SAXException#getException
     */
    public StopParsingException(String message, Exception e) {
        super(message, e);
    }


    /**
     * Create a new exception with a message.
     *
     * @param message The error or warning message.
     */
    public StopParsingException(String message) {
        // Used with a plain message when the stop is not caused by another exception.
        super(message);
    }

}
