/*
 * Extends the persisted outbound queue row with delivery state kept only in memory: partner
 * transport URL, last error, running send task, retry time and try count. The Java transient
 * modifier keeps these fields out of both the JPA mapping and serialization, so a message reloaded
 * from the table starts with all of them empty. Status checks and epoch-millisecond setters read
 * and write through the parent class.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Future;

@Entity
@Table(name = "OUTBOUND_QUEUE")
public class OutboundQueueMessage extends AbstractOutboundQueueMessage {
    private static final long serialVersionUID = -8518085231961807221L;
    /**
     * Transport URL of the partner.
     */
    private transient String      transportUrl;
    /**
     * Last error when delivering the message.
     */
    private transient String      lastError;
    /**
     * Task sending the message.
     */
    private transient Future<?>   sendingTask;
    /**
     * Scheduled retry time.
     */
    private transient OffsetDateTime retryTime;
    /**
     * Number of delivery attempts.
     */
    private transient Integer     noOfTries;

    public OutboundQueueMessage() {
    }

    /**
     * Minimal constructor.
     *
     * @param messageId Associated data message ID.
     * @param messengerId Messenger instance ID.
     */
    public OutboundQueueMessage(Long messageId, Integer messengerId) {
        super(messageId, messengerId);
    }

    public OutboundQueueMessage(Long messageId, int status, String receiverId, int priority, OffsetDateTime enqueueTime,
            OffsetDateTime timeToLive, OffsetDateTime lastTransmission, Integer messengerId) {
        super(messageId, status, receiverId, priority, enqueueTime, timeToLive, lastTransmission, messengerId);
    }

    /**
     * Wrapped in Optional because the URL stays null until a caller sets it, including after every
     * load from the database.
     */
    public Optional<String> getTransportUrl() {
        return Optional.ofNullable(transportUrl);
    }

    public void setTransportUrl(String transportUrl) {
        this.transportUrl = transportUrl;
    }

    public Optional<String> getLastError() {
        return Optional.ofNullable(lastError);
    }

    public void setLastError(String lastError) {
        this.lastError = lastError;
    }

    /**
     * True only when the inherited status equals 1; isInRetryDelay likewise checks for 2.
     */
    public boolean isInTransfer() {
        return getStatus() == 1;
    }

    public boolean isInRetryDelay() {
        return getStatus() == 2;
    }

    public Future<?> getSendingTask() {
        return sendingTask;
    }

    public void setSendingTask(Future<?> sendingTask) {
        this.sendingTask = sendingTask;
    }

    /**
     * Null millis clear the retry time; otherwise, for example, 1500 becomes 1.5 seconds after the
     * epoch at offset UTC.
     */
    public void setRetryTimeLong(final Long retryTime) {
        this.retryTime = toOffsetDateTime(retryTime);
    }

    /**
     * Converts like setRetryTimeLong but hands the result to the inherited setTimeToLive; null
     * passes through as null.
     */
    public void setTimeToLiveLong(final Long timeToLive) {
        this.setTimeToLive(toOffsetDateTime(timeToLive));
    }

    private OffsetDateTime toOffsetDateTime(final Long millis) {
        return Objects.isNull(millis) ? null : OffsetDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC);
    }

    /**
     * Starts counting at 1 when no try has been recorded yet, otherwise adds one, so 3 becomes 4.
     */
    public void incNoOfRetries() {
        if (Objects.isNull(getNoOfTries())) {
            setNoOfTries(1);
        } else {
            setNoOfTries(getNoOfTries() + 1);
        }
    }

    public OffsetDateTime getRetryTime() {
        return retryTime;
    }

    public Integer getNoOfTries() {
        return noOfTries;
    }

    public void setNoOfTries(Integer noOfTries) {
        this.noOfTries = noOfTries;
    }

}
