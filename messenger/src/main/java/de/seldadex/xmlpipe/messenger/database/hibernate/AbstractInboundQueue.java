/*
 * Holds one inbound queue entry: a message ID, a timeseconds value, adapter and messenger IDs, a
 * nextTransmission value, an acknowledgement value, status, priority and message kind, each with a
 * getter and setter. All three constructors are protected, so only subclasses or code in this
 * package create instances. The PROPERTY_ constants give the property names of most of these
 * fields.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

/**
 * @see de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue
 */

public abstract class AbstractInboundQueue implements Serializable {

    // Fields

    private static final long serialVersionUID = 6401803284941344211L;

    public static final String PROPERTY_MESSAGE_ID = "messageId";
    public static final String PROPERTY_TIMESECONDS = "timeseconds";
    public static final String PROPERTY_ADAPTER_ID = "adapterId";
    public static final String PROPERTY_NEXT_TRANSMISSION = "nextTransmission";
    public static final String PROPERTY_MESSENGER_ID = "messengerId";
    public static final String PROPERTY_STATUS = "status";
    public static final String PROPERTY_ACK_SENT = "ackSent";

    private Long messageId;
    private long timeseconds;
    private String adapterId;
    private long nextTransmission;
    private Integer messengerId;
    /**
     * ackSent, timeseconds and nextTransmission are primitives and default to 0, while messageId
     * and the Integer fields default to null when unset.
     */
    private int ackSent;
    private Integer status;
    /**
     * priority and messageKind are the only fields without a matching PROPERTY_ constant.
     */
    private Integer priority;
    private Integer messageKind;

    // Constructors

    /** default constructor */
    protected AbstractInboundQueue() {
    }

    protected AbstractInboundQueue(long messageId) {
        // The primitive argument is autoboxed into the Long field, so this constructor always
        // yields a non-null messageId, whereas the default one leaves it null.
        this.messageId = messageId;
    }

    /** full constructor */
    protected AbstractInboundQueue(Long messageId, long timeseconds, String adapterId,
            long nextTransmission, Integer messengerId, int ackSent, Integer status, Integer priority) {
        // Sets every field except messageKind, which stays null until setMessageKind is called.
        this.messageId = messageId;
        this.timeseconds = timeseconds;
        this.adapterId = adapterId;
        this.nextTransmission = nextTransmission;
        this.messengerId = messengerId;
        this.ackSent = ackSent;
        this.status = status;
        this.priority = priority;
    }

    // Property accessors

    public Long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public long getTimeseconds() {
        return this.timeseconds;
    }

    public void setTimeseconds(long timeseconds) {
        this.timeseconds = timeseconds;
    }

    public String getAdapterId() {
        return this.adapterId;
    }

    public void setAdapterId(String adapterId) {
        this.adapterId = adapterId;
    }

    public long getNextTransmission() {
        return this.nextTransmission;
    }

    public void setNextTransmission(long nextTransmission) {
        // Stored as given; nothing here relates it to timeseconds or checks its range.
        this.nextTransmission = nextTransmission;
    }

    public Integer getMessengerId() {
        return this.messengerId;
    }

    public void setMessengerId(Integer messengerId) {
        this.messengerId = messengerId;
    }

    public int getAckSent() {
        return this.ackSent;
    }

    /**
     * Accepts any int; nothing in this class limits the value to 0 or 1.
     */
    public void setAckSent(int ackSent) {
        this.ackSent = ackSent;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }
    
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }




    public Integer getMessageKind() {
        return messageKind;
    }

    public void setMessageKind(Integer messageKind) {
        this.messageKind = messageKind;
    }
}
