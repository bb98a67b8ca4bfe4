/*
 * Models a conversation with a custom string conversationId, a separate Long table key, inbound
 * and outbound sequence offsets, an outbound-blocked value and a set of Message objects. Every
 * constructor first runs the no-argument one, so both offsets start at 0 and the message set
 * starts empty unless a constructor replaces it. Equality, hashing and ordering use conversationId
 * alone, so two instances with the same ID count as equal whatever their offsets, messages or
 * table key.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractConversation implements Serializable,
        Comparable<AbstractConversation> {

    private static final long serialVersionUID = -3026523190382474850L;

    // Property names
    public static final String PROPERTY_ID = "id";
    public static final String PROPERTY_CONVERSATION_ID = "conversationId";
    public static final String PROPERTY_SEQUENCE_OFFSET = "sequenceOffset";
    public static final String PROPERTY_SEQUENCE_OUT_OFFSET = "sequenceOutboundOffset";
    public static final String PROPERTY_SEQUENCE_OUT_BLOCKED = "sequenceOutboundBlocked";

    // Table key
    private Long _id;

    // Custom unique ID
    private String _conversationId;

    // Persistent status properties
    private long _sequenceOffset;
    private long _sequenceOutboundOffset;
    private Set<Message> _messages;
    /**
     * Starts at 0 through this initializer, since no constructor sets it.
     */
    private int _sequenceOutboundBlocked = 0;

    public AbstractConversation() {
        _sequenceOffset = 0;
        _sequenceOutboundOffset = 0;
        // An empty set here lets callers add messages without a null check; the three-argument
        // constructor replaces it with the set it is given, which may be null.
        _messages = new HashSet<Message>(0);
    }

    public AbstractConversation(String conversationId) {
        this();
        _conversationId = conversationId;
    }

    public AbstractConversation(String conversationId, long sequenceOffset) {
        this();
        _conversationId = conversationId;
        _sequenceOffset = sequenceOffset;
    }

    public AbstractConversation(String conversationId, long sequenceOffset, Set<Message> messages) {
        this();
        _conversationId = conversationId;
        _sequenceOffset = sequenceOffset;
        _messages = messages;
    }

    public String getConversationId() {
        return _conversationId;
    }

    public void setConversationId(String conversationId) {
        _conversationId = conversationId;
    }


    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        _id = id;
    }

    public long getSequenceOffset() {
        return _sequenceOffset;
    }

    public void setSequenceOffset(long sequenceOffset) {
        _sequenceOffset = sequenceOffset;
    }

    public long getSequenceOutboundOffset() {
        return _sequenceOutboundOffset;
    }

    public void setSequenceOutboundOffset(long sequenceOffset) {
        _sequenceOutboundOffset = sequenceOffset;
    }
    
    public void setSequenceOutboundBlocked(int blocked) {
        _sequenceOutboundBlocked = blocked;
    }
    
    public int getSequenceOutboundBlocked() {
        return _sequenceOutboundBlocked;
    }

    public Set<Message> getMessages() {
        return _messages;
    }

    public void setMessages(Set<Message> messages) {
        _messages = messages;
    }

    public boolean equals(Object obj) {
        if (obj instanceof AbstractConversation) {
            // Dereferences this object's conversationId, so it must be set before equals is
            // called; if only the other side's ID is null, String.equals returns false.
            return _conversationId.equals(((AbstractConversation) obj).getConversationId());
        }
        else {
            return false;
        }
    }

    public int hashCode() {
        // Null IDs hash to 0, so unlike equals and compareTo this works before conversationId is
        // set.
        return _conversationId == null ? 0 : _conversationId.hashCode();
    }

    public int compareTo(AbstractConversation conversation) {
        // Orders by String.compareTo, so "10" sorts before "9"; both IDs must be non-null or a
        // NullPointerException follows.
        return _conversationId.compareTo(conversation.getConversationId());
    }
}
