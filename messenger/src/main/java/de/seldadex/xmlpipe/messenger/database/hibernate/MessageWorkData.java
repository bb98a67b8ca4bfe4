package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.Table;

import java.io.Serial;
import java.io.Serializable;
import java.time.OffsetDateTime;

/**
 * Entry in the MESSAGE_WORK_DATA table.
 * It can be used to store data related to a message, split into numbered parts.
 */
@Entity
@Table(name = "MESSAGE_WORK_DATA")
public class MessageWorkData implements Serializable {
    /** Serial version UID of this class */
    @Serial
    private static final long serialVersionUID = -985620285544001583L;

    /** Composite ID consisting of message ID, type and content part number */
    @EmbeddedId
    private MessageWorkDataId id;

    /** Data of this part */
    @Column(name = "DATA")
    private byte[] data;

    /**
     * Not filled in by this class; callers set it when they write data.
     */
    @Column(name = "LAST_MODIFIED")
    private OffsetDateTime lastModified;

    public MessageWorkDataId getId() {
        return id;
    }

    /**
     * The key combines message ID, type and part number, so one message can hold several types,
     * each split into parts.
     */
    public void setId(final MessageWorkDataId id) {
        this.id = id;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * The array is stored without copying, so later changes by the caller show up in this entity.
     */
    public void setData(final byte[] data) {
        this.data = data;
    }

    public OffsetDateTime getLastModified() { return lastModified; }

    public void setLastModified(final OffsetDateTime lastModified) { this.lastModified = lastModified; }
}
