/*
 * Declares persistence for the inbound message queue: adding InboundQueueMessage objects,
 * streaming stored InboundQueue rows to a consumer on load, reading or changing an entry's adapter
 * id, and deleting entries.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.callalor.xmlpipe.queue.InboundQueueMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue;

import java.util.function.Consumer;

import org.hibernate.Session;

public interface IInboundQueueingDAO {

    /**
     * Acknowledgement has been sent
     */
    int ACK_SENT = 1;
    /**
     * Acknowledgement has not been sent
     */
    int ACK_NOT_SENT = 0;

    void init() throws DbException;

    void addToInboundQueue(InboundQueueMessage msg) throws DbException;

    String getAdapterId(long id) throws DbException;

    /**
     * Stored rows reach the caller through the consumer instead of a returned list.
     */
    void loadFromDatabase(Consumer<InboundQueue> consumer) throws DbException;

    /**
     * removes record from Database InboundQueue
     */
    boolean deleteFromInboundQueue(long queueMsgId);

    boolean deleteFromInboundQueue(long id, Session session) throws DbException;

    /**
     * Takes both a new and a disabled adapter id; the boolean reports the outcome.
     */
    boolean changeAdapterId(long id, String newAdapterId, String disabledAdapterId) throws DbException;

    void dbConsistencyCheck() throws DbException;

    void dbCleanup() throws DbException;
}
