package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.xmlpipe.queue.OutboundQueueMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueue;

import java.util.function.Consumer;

import org.hibernate.Session;

public interface IOutboundQueueingDAO {

    /**
     * These are the blocking flag values. They are plain ints, so any value other than 0 or 1 has
     * no meaning here.
     */
    int SEQUENCE_BLOCKED = 1;
    int SEQUENCE_NOT_BLOCKED = 0;

    void loadFromDatabase(Consumer<OutboundQueue> consumer) throws DbException;

    void addToOutboundQueue(OutboundQueueMessage msg) throws DbException;

    /**
     * Removes a record from the Queue
     *
     * @param queueMsgId DB Id of the list record
     * @return True if the deletion was successful
     */
    boolean deleteFromOutboundQueue(long queueMsgId) throws DbException;

    boolean deleteFromOutboundQueue(long id, Session session) throws DbException;

    void setLastTransmission(long id, long lastTransmission) throws DbException;

    void updateTTL(long id, long ttl) throws DbException;

    /**
     * This returns an int and declares DbException, unlike updateConversationBlocking, which
     * declares none.
     */
    int resetAllOutboundInTransit() throws DbException;

    void dbConsistencyCheck() throws DbException;

    void dbCleanup() throws DbException;

    /**
     * Updates the sequence blocking of a queue item in database
     *
     * @param sequenceId SequenceId
     */
    void updateConversationBlocking(String sequenceId, long queueId);

    /**
     * This checks by sequence id alone, while updateConversationBlocking also needs the queue
     * record id.
     */
    boolean isBlockedBySequence(String sequenceId) throws DbException;
}
