package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

/**
 * @see AbstractInboundQueue
 */
public class InboundQueue extends AbstractInboundQueue implements Serializable {
    /** Serial version UID of this class */
    private static final long serialVersionUID = -3151065041779395347L;

    /** HQL query, that can be used to delete all inbound queue entries, that are older than the parameter given to the query */
    public static final String QUERY_DELETE_OLD_INBOUND_QUEUE =
            "delete de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue inboundQueue where inboundQueue.timeseconds<?0";

    /** HQL query, that can be used to delete all inbound queue (with matching ids) entries */
    public static final String QUERY_DELETE_OLD_INBOUND_QUEUE_WITH_IDS =
            "delete de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue inboundQueue where inboundQueue.id in (:ids)";

    /**
     * No-arg constructor, which Hibernate needs to create the entity when it loads rows.
     */
    public InboundQueue() {
        // Default constructor
    }

    /**
     * Sets only the message ID and leaves all other fields to the superclass.
     */
    public InboundQueue(final long messageId) {
        super(messageId);
    }

    /**
     * Queue entry of the given (stored) message.
     */
    public InboundQueue(final Message message) {
        super(message.getId());
    }

    /**
     * All values are passed on in this order, so this parameter list must stay aligned with the
     * AbstractInboundQueue constructor.
     */
    public InboundQueue(final long messageId, final long timeseconds, final String adapterId, final long nextTransmission, final Integer messengerId,
            final int ackSent, final Integer status, final Integer priority) {
        super(messageId, timeseconds, adapterId, nextTransmission, messengerId, ackSent, status, priority);
    }
}
