/*
 * Read-only JPA view of the CONVERSATION table that maps only each row's numeric id and its
 * conversation id string.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;

import org.hibernate.annotations.Immutable;

/**
 * Conversations
 */
@Entity
@Immutable
@Table(name = "CONVERSATION")
public class ConversationReference implements Serializable {

    private static final long serialVersionUID = -4048881203739001183L;

    @Id
    @Column(name = "ID")
    long id;

    @Column(name = "CONVERSATION_ID")
    String conversationId;

    public ConversationReference() {
    }

    /**
     * Unique identifier
     */
    public long getId() {
        return this.id;
    }

    public ConversationReference setId(long id) {
        this.id = id;
        return this;
    }

    /**
     * Conversation identifier as string
     */
    public String getConversationId() {
        return this.conversationId;
    }

    public ConversationReference setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }
}
