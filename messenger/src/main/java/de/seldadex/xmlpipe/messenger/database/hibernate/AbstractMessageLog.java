/*
 * Records one log event: its own Long ID, a timestamp, a messageID value, additional text, and the
 * log message it points to, held both as a LogMessage object and as a plain int ID. The PROPERTY_
 * constants give names matching these fields.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

/**
 * @see de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog
 */

public abstract class AbstractMessageLog implements Serializable {

    // Fields

    private static final long serialVersionUID = -9035190079536180405L;

    public static final String PROPERTY_ID = "id";
    public static final String PROPERTY_TIMESTAMP = "timestamp";
    public static final String PROPERTY_MESSAGE_ID = "messageID";
    /**
     * Names the int field logMessageID, not the logMessage object.
     */
    public static final String PROPERTY_LOG_MESSAGE_ID = "logMessageID";
    public static final String PROPERTY_ADDITIONAL_TEXT = "additionalText";

    private Long id;
    private long timestamp;
    private long messageID;
    /**
     * logMessage and logMessageID are separate fields; setting one never updates the other, so
     * code that changes the reference has to keep both in step itself.
     */
    private LogMessage logMessage;
    private int logMessageID;

    private String additionalText;

    // Constructors

    /** default constructor */
    public AbstractMessageLog() {
    }

    /** minimal constructor */
    public AbstractMessageLog(Long id, int logMessageID, String additionalText) {
        this.id = id;
        this.logMessageID = logMessageID;
        // timestamp and messageID stay 0 and logMessage stays null until their setters are called.
        this.additionalText = additionalText;
    }

    // Property accessors

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getMessageID() {
        return this.messageID;
    }

    public void setMessageID(long messageID) {
        this.messageID = messageID;
    }

    public LogMessage getLogMessage() {
        return this.logMessage;
    }

    public void setLogMessage(LogMessage logMessage) {
        this.logMessage = logMessage;
    }

    public String getAdditionalText() {
        return this.additionalText;
    }

    public void setAdditionalText(String additionalText) {
        this.additionalText = additionalText;
    }

    public int getLogMessageID() {
        return this.logMessageID;
    }

    public void setLogMessageID(int logMessageID) {
        this.logMessageID = logMessageID;
    }
}
