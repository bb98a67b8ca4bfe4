package de.seldadex.xmlpipe.messenger;

/**
 * Exception indicating that a message with the same message id is already being processed.
 */
public class DuplicateInProcessException extends Exception {

    /**
     * Unique ID required for serialization.
     */
    private static final long serialVersionUID = 6582326035424383272L;

}
