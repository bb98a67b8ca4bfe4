/*
 * Maps one MESSAGE_PROCESSING_DIRECTIVE row: a string value keyed by a message ID and a directive
 * type, held together in a MessageProcessingDirectiveId. Through @MapsId the message link shares
 * the key's MESSAGE_ID column, so setMessage ties the row to an XpBaseMessage whose ID supplies
 * messageId. Setters return this for chaining, and setValue caps stored text at 512 characters.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MapsId;
import jakarta.persistence.Table;

import java.io.Serial;
import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Entry in the MESSAGE_PROCESSING_DIRECTIVE table.
 */
@Entity
@Table(name = "MESSAGE_PROCESSING_DIRECTIVE")
public class MessageProcessingDirective implements Serializable {

    /** Class logger */
    private static final Logger LOG = LogManager.getLogger("Messenger.MessageProcessingDirective");

    /** Serial version UID of this class */
    @Serial
    private static final long serialVersionUID = -985620285544001583L;

    /** Composite ID of the message and the directive type */
    @SuppressWarnings("JpaAttributeTypeInspection")
    @EmbeddedId
    private MessageProcessingDirectiveId id;

    /** Directive value */
    @Column(name = "VALUE")
    private String value;

    /** Reference to the message to be modified */
    @ManyToOne
    @MapsId("messageId")
    @JoinColumn(name = "MESSAGE_ID", referencedColumnName = "ID")
    private XpBaseMessage message;

    /**
     * The ID is set before the value so that a truncation warning logged by setValue names this
     * directive instead of null.
     */
    public MessageProcessingDirective(final long messageID, final String type, final String value) {
        this.setId(new MessageProcessingDirectiveId(messageID, type));
        this.setValue(value);
    }

    public MessageProcessingDirective() {
    }

    public MessageProcessingDirectiveId getId() {
        return id;
    }

    public MessageProcessingDirective setId(final MessageProcessingDirectiveId id) {
        this.id = id;
        return this;
    }

    public MessageProcessingDirective setId(final Long messageID, final String type) {
        this.setId(new MessageProcessingDirectiveId(messageID, type));
        return this;
    }

    /**
     * The no-argument constructor leaves id null, so calling this before an ID is set throws a
     * NullPointerException.
     */
    public String getType() {
        return id.type();
    }

    public String getValue() {
        return value;
    }

    public MessageProcessingDirective setValue(final String value) {
        // StringUtils.length counts null as 0, so a null value is stored as null; a 600-character
        // value takes the else branch.
        if (StringUtils.length(value) < 512) {
            this.value = value;
        } else {
            LOG.warn("Value of MessageProcessingDirective of {} exceeds 512 characters and will be truncated: {}", id, value);
            // Keeps characters 0 to 511; a value of exactly 512 characters is kept whole but still
            // logged.
            this.value = StringUtils.substring(value, 0, 512);
        }

        return this;
    }

    public MessageProcessingDirective setMessage(final XpBaseMessage message) {
        this.message = message;
        return this;
    }
}
