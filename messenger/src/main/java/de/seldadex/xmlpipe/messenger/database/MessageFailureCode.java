package de.seldadex.xmlpipe.messenger.database;

/**
 * Of these codes, only TRANSMISSION_ERROR is documented as retryable. CONTENT_ERROR is documented
 * as not retryable.
 */
public enum MessageFailureCode {
    /**
     * message was rejected by communication partner
     */
    REJECTED,
    /**
     * wrong configuration in XP detected
     */
    CONFIG_ERROR,
    /**
     * error occured during transmission, delay and retry possible
     */
    TRANSMISSION_ERROR,
    /**
     * Message could not be processed due to message content, retry not possible
     */
    CONTENT_ERROR,
    /**
     * unexpected error
     */
    INTERNAL_ERROR;
}
