package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serial;
import java.io.Serializable;

import org.hibernate.annotations.Immutable;

/**
 * Lightweight, read-only view of the MESSAGE table, holding only the database ID and the message ID of a message.
 */
@Entity
@Table(name = "MESSAGE")
@Immutable
public class MessageReference implements Serializable {
    /** Serial version UID of this class */
    @Serial
    private static final long serialVersionUID = -4048881203739001183L;

    /** Database ID of the message */
    @Id
    @Column(name = "ID")
    long id;
    /** Attribute MESSAGEID of the message */
    @Column(name = "MESSAGE_ID")
    String messageId;

    /**
     * The entity is Immutable, so Hibernate does not write changes made through these setters back
     * to MESSAGE.
     */
    public MessageReference setId(final long id) {
        this.id = id;
        return this;
    }

    public long getId() { return id; }

    /**
     * The MESSAGE_ID column, which is separate from the numeric database ID returned by getId.
     */
    public String getMessageId() {
        return messageId;
    }

    public MessageReference setMessageId(final String messageId) {
        this.messageId = messageId;
        return this;
    }
}
