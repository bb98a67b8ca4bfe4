/*
 * Concrete conversation type with no state of its own: its constructors pass the conversation id
 * and, optionally, a sequence offset and a message set straight to AbstractConversation.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.util.Set;

/**
 * Conversations
 */
public class Conversation extends AbstractConversation {

    private static final long serialVersionUID = -9183237036988947727L;

    public Conversation() {
    }

    public Conversation(final String conversationId, final long sequenceOffset, final Set<Message> messages) {
        super(conversationId, sequenceOffset, messages);
    }

    public Conversation(final String conversationId, final long sequenceOffset) {
        super(conversationId, sequenceOffset);
    }

    public Conversation(final String conversationId) {
        super(conversationId);
    }

}
