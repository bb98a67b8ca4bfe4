package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

/**
 * @see AbstractLogMessage
 */
public class LogMessage extends AbstractLogMessage implements Serializable {

    /** Serial version UID of this class */
    private static final long serialVersionUID = 2654572879857012252L;

    /** HQL query, that can be used count the number of LogMessages in the database */
    public static final String QUERY_GET_LOG_MESSAGES_COUNT = "select count(logMessage) from de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage logMessage";


    /**
     * No-arg constructor, which Hibernate needs when it loads rows.
     */
    public LogMessage() {
        // Default constructor
    }

    /**
     * Passes all values unchanged to AbstractLogMessage, so the argument order must match that
     * constructor.
     */
    public LogMessage(final Integer id, final Integer type, final Integer beginComponent, final Integer endComponent, final String text) {
        super(id, type, beginComponent, endComponent, text);
    }
}
