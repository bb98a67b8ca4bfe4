package de.callalor.xmlpipe.rest.messagemonitor;

/**
 * Category of a message. Filters select messages by any of these values.
 */
public enum MessageCategory {

    /**
     * message which is sent in production mode
     */
    PRODUCTION,

    /**
     * message which is sent in test mode
     */
    TEST,

    /**
     * message which is constructed by the messenger itself
     */
    SIGNAL
}
