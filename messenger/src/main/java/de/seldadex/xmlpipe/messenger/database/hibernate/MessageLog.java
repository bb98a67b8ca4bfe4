package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

/**
 * @see AbstractMessageLog
 */
public class MessageLog extends AbstractMessageLog implements Serializable {

    /** Serial version UID of this class */
    private static final long serialVersionUID = -9184994854070543088L;


    public MessageLog() {
        // Default constructor
    }

    /**
     * Arguments pass unchanged to AbstractMessageLog; logMessageID is a plain int, not a
     * LogMessage reference.
     */
    public MessageLog(final long id, final int logMessageID, final String additionalText) {
        super(id, logMessageID, additionalText);
    }
}
