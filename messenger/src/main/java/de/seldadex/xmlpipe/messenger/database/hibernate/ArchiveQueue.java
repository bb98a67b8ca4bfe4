/*
 * JPA entity for an ARCHIVE_QUEUE row that marks one message, by id, for archiving. It carries a
 * status, a failed-message flag, the enqueue time, the time of the last archive run and the
 * messenger id. Each setter returns the entity itself, so a new entry can be filled in one chained
 * expression.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.OffsetDateTime;

/**
 * Archive queue entry for messages to archive in job
 */
@Entity
@Table(name = "ARCHIVE_QUEUE")
public class ArchiveQueue implements Serializable {

    private static final long serialVersionUID = -6674013178064029022L;

    /**
     * Primitive long key with no generator: the caller sets it, and an unset entry carries 0.
     */
    @Id
    @Column(name = "MESSAGE_ID")
    private long messageId;

    @Column(name = "STATUS")
    private int status;

    @Column(name = "FAILED_MESSAGE")
    private boolean failedMessage;

    @Column(name = "ENQUEUE_TIME")
    private OffsetDateTime enqueueTime;

    @Column(name = "LAST_ARCHIVE_RUN")
    private OffsetDateTime lastArchiveRun;

    @Column(name = "MESSENGER_ID")
    private Integer messengerId;

    /**
     * No-arg constructor required by JPA. Every field starts at its default (0, false or null), so
     * the chained setters are the only way an entry gets its values.
     */
    public ArchiveQueue() {

    }

    public long getMessageId() {
        return this.messageId;
    }

    public ArchiveQueue setMessageId(long messageId) {
        this.messageId = messageId;
        return this;
    }

    public int getStatus() {
        return this.status;
    }

    public ArchiveQueue setStatus(int status) {
        this.status = status;
        return this;
    }

    public boolean isFailedMessage() {
        return this.failedMessage;
    }

    public ArchiveQueue setFailedMessage(boolean failedMessage) {
        this.failedMessage = failedMessage;
        return this;
    }

    public OffsetDateTime getEnqueueTime() {
        return this.enqueueTime;
    }

    public ArchiveQueue setEnqueueTime(OffsetDateTime enqueueTime) {
        this.enqueueTime = enqueueTime;
        return this;
    }

    public OffsetDateTime getLastArchiveRun() {
        return this.lastArchiveRun;
    }

    public ArchiveQueue setLastArchiveRun(OffsetDateTime lastArchiveRun) {
        this.lastArchiveRun = lastArchiveRun;
        return this;
    }

    public Integer getMessengerId() {
        return this.messengerId;
    }

    public ArchiveQueue setMessengerId(Integer messengerId) {
        this.messengerId = messengerId;
        return this;
    }
}
