package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Index;
import jakarta.persistence.Table;

import java.io.Serial;
import java.io.Serializable;

/**
 * The index on MESSAGE_TIME lets rows be selected by time. The time is a column of this table, so
 * such a query does not have to read the referenced message.
 */
@Entity
@Table(name = "MESSAGE_ARCHIVE_DATA", indexes = @Index(name = "idx_message_time", columnList = "MESSAGE_TIME"))
public class MessageArchiveData implements Serializable {
    /** Serial version UID of this class */
    @Serial
    private static final long serialVersionUID = -985620285544001583L;

    /** Composite ID, consisting db ID from MESSAGEARCHIV and a part number */
    @EmbeddedId
    private MessageArchiveDataId id;

    /** Data, that are archived for the message referenced by databaseId */
    @Column(name = "DATA")
    private byte[] data;

    /** Time of the referenced message */
    @Column(name = "MESSAGE_TIME")
    private long messageTime;

    public MessageArchiveDataId getId() {
        return id;
    }

    /**
     * The key combines the archived message's database ID with a part number, so one message can
     * span several rows.
     */
    public MessageArchiveData setId(final MessageArchiveDataId id) {
        this.id = id;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public MessageArchiveData setData(final byte[] data) {
        this.data = data;
        return this;
    }

    public long getMessageTime() {
        return messageTime;
    }

    /**
     * messageTime is a primitive long, so an unset value is 0, never null.
     */
    public MessageArchiveData setMessageTime(final long messageTime) {
        this.messageTime = messageTime;
        return this;
    }
}
