/*
 * Holds the column mappings and accessors shared by outbound queue entities keyed by MESSAGE_ID,
 * which JPA entity subclasses inherit through @MappedSuperclass. The short constructor creates a
 * fresh entry with status 0 and an enqueue time of now in UTC. The full constructor copies every
 * column as given. Time-to-live is kept as an OffsetDateTime and is also offered as epoch
 * milliseconds, and toString renders all fields for logging.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Id;
import jakarta.persistence.MappedSuperclass;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Objects;

/**
 * Outbound Queue message to process in job
 */
@MappedSuperclass
public abstract class AbstractOutboundQueueMessage implements Serializable {

    private static final long serialVersionUID = 589077846158795510L;

    /**
     * Primary key with no generator, so the caller must assign the message id before persisting.
     */
    @Id
    @Column(name = "MESSAGE_ID", nullable = false)
    private Long messageId;
    @Column(name = "STATUS", nullable = false)
    private int status;
    @Column(name = "RECEIVER_ID", length = 255)
    private String receiverId;
    @Column(name = "PRIORITY", nullable = false)
    private int priority;
    @Column(name = "ENQUEUE_TIME")
    private OffsetDateTime enqueueTime;
    @Column(name = "TIME_TO_LIVE")
    private OffsetDateTime timeToLive;
    @Column(name = "LAST_TRANSMISSION")
    private OffsetDateTime lastTransmission;
    @Column(name = "MESSENGER_ID")
    private Integer messengerId;

    /**
     * No-arg constructor needed by JPA to instantiate subclasses when rows are loaded.
     */
    public AbstractOutboundQueueMessage() {
    }

    /**
     * Starts a new queue entry with status 0 and the enqueue time taken at call time in UTC, so
     * the stored time does not depend on the server zone. Receiver, time to live and last
     * transmission stay null, and priority stays 0.
     */
    public AbstractOutboundQueueMessage(final Long messageId, final Integer messengerId) {
        this.messageId = messageId;
        this.messengerId = messengerId;
        this.status = 0;
        this.enqueueTime = OffsetDateTime.now(ZoneOffset.UTC);
    }

    /**
     * Copies each argument unchanged with no defaulting, so passing null for enqueueTime leaves it
     * null.
     */
    public AbstractOutboundQueueMessage(final Long messageId,
                                        final int status,
                                        final String receiverId,
                                        final int priority,
                                        final OffsetDateTime enqueueTime,
                                        final OffsetDateTime timeToLive,
                                        final OffsetDateTime lastTransmission,
                                        final Integer messengerId) {
        this.messageId = messageId;
        this.status = status;
        this.receiverId = receiverId;
        this.priority = priority;
        this.enqueueTime = enqueueTime;
        this.timeToLive = timeToLive;
        this.lastTransmission = lastTransmission;
        this.messengerId = messengerId;
    }

    /**
     * Message-ID of the outbound message
     */
    public Long getMessageId() {
        return this.messageId;
    }

    public void setMessageId(Long messageId) {
        this.messageId = messageId;
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Partner ID of the receiving partner
     */
    public String getReceiverId() {
        return this.receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    /**
     * Priority of this message.
     */
    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Timestamp of initial enqueuing
     */
    public OffsetDateTime getEnqueueTime() {
        return this.enqueueTime;
    }

    public void setEnqueueTime(OffsetDateTime enqueueTime) {
        this.enqueueTime = enqueueTime;
    }

    /**
     * Timestamp until transmission of this message has to be tried (time to live), may be null
     */
    public OffsetDateTime getTimeToLive() {
        return this.timeToLive;
    }

    /**
     * Converts the time to live to milliseconds since the epoch, or returns null when none is set.
     * For example, 1970-01-01T00:00:05Z gives 5000, and because the offset is applied first,
     * 1970-01-01T01:00:05+01:00 also gives 5000.
     */
    public Long getTimeToLiveMillis() {
        return Objects.isNull(timeToLive) ? null : timeToLive.toInstant().toEpochMilli();
    }

    public void setTimeToLive(OffsetDateTime timeToLive) {
        this.timeToLive = timeToLive;
    }

    /**
     * Timestamp of last transmission attempt (null if not yet tried)
     */
    public OffsetDateTime getLastTransmission() {
        return this.lastTransmission;
    }

    public void setLastTransmission(OffsetDateTime lastTransmission) {
        this.lastTransmission = lastTransmission;
    }

    /**
     * Messenger instance that is handling this message
     */
    public Integer getMessengerId() {
        return this.messengerId;
    }

    public void setMessengerId(Integer messengerId) {
        this.messengerId = messengerId;
    }
    /**
     * The label reads OutboundQueueMessage for every subclass, and receiverId is quoted so an
     * empty value stands out from a null one.
     */
    @Override
    public String toString() {
        return "OutboundQueueMessage {" + "messageId=" + messageId +
                ", status=" + status +
                ", receiverId='" + receiverId + '\'' +
                ", priority=" + priority +
                ", enqueueTime=" + enqueueTime +
                ", timeToLive=" + timeToLive +
                ", lastTransmission=" + lastTransmission +
                ", messengerId=" + messengerId + '}';
    }
}
