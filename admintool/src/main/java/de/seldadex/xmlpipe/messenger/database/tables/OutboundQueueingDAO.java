/*
 * Keeps an in-memory copy of the outbound delivery queue for this messenger's cluster id, backed
 * by OUTBOUND_QUEUE rows that are read and written through Hibernate. The first call to
 * getOutboundMessages or getToBeDeletedMSGs loads the rows, keeps only signals or only non-signals
 * depending on forSignals, and splits them into deliverable entries and entries to be deleted.
 * init empties everything so that the next read loads again. Adds, deletes, transit marks and TTL
 * updates each change the row and the in-memory entry, with the id map and the ordered list
 * guarded together by a lock on the map. Conversation blocking is read with plain JDBC and cleared
 * through Hibernate.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.OutboundDataResult;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;

/**
 * Holds the outbound message queue in memory and also persists it in the
 * database. The in memory queue includes outbound messages of this messenger
 * only and is loaded from the database on first access.
 */
public class OutboundQueueingDAO extends BaseDAO implements IOutboundQueueingDAO {
    /**
     * Read by isBlockedBySequence through a plain JDBC connection rather than a Hibernate session.
     */
    private static final String SQL_GET_SEQUENCE_OUT_BLOCKED = "SELECT SEQUENCE_OUT_BLOCKED FROM CONVERSATION WHERE CONVERSATION_ID=?";
    
    /**
     * Used twice while loading: as the JDBC fetch size of the scroll, and as the row count after
     * which the session is flushed and cleared so loaded entities do not pile up in it.
     */
    private static final int DEFAULT_FETCH_SIZE = 200;

    /**
     * Appended to the mark and TTL error texts when the queue row for an id no longer exists.
     */
    private static final String REFERENCE_NOT_FOUND = "Reference not found";
    private static final String ERROR_RESET_OUTBOUND = "Error while reseting outbound messages in transit: ";
    private static final String ERROR_MARK_OUTBOUND = "Error while marking outbound message for transit: ";
    private static final String ERROR_UPDATE_TTL = "Error while updating time to live of outbound message: ";
    private static final String ERROR_ADD_OUTBOUND = "Error while adding outbound message to Database: ";
    private static final String ERROR_REMOVE_OUTBOUND = "Error while removing from outbound message queue: ";
    private static final String ERROR_GET_OUTBOUND = "Error while getting outbound message queue: ";

    /* values for DB-Consistency-Check */
    private static final long TEST_VALUE_TIMESECONDS = 12345678901234567L;
    /**
     * dbConsistencyCheck writes all of these into one queue row; dbCleanup finds that row again
     * through the fixed message id, not through these values.
     */
    private static final String TEST_VALUE_RECEIVER_URL = "http://xptest.example:8080/xp/SoapListener";
    private static final String TEST_VALUE_PACKAGING = "ebXml2.0";
    private static final long TEST_VALUE_TTL = 12345678901234567L;
    private static final int TEST_VALUE_RETRY_INTERVAL = 1234567890;
    private static final int TEST_VALUE_RETRIES = 123;
    private static final int TEST_VALUE_PARALLEL_DELIVERIES = 1234567890;
    private static final int TEST_VALUE_ACK_REQUIRED = 1;
    private static final String TEST_VALUE_SENDER_ID = "local_testpartner1";
    private static final String TEST_VALUE_RECEIVER_ID = "local_testpartner2";
    private static final long TEST_VALUE_LAST_TRANSMISSION = 12345678901234567L;
    private static final int TEST_VALUE_MESSENGER_ID = 123;

    /**
     * this table is holding all outbound messages ready for delivery indexed by
     * their database ID.
     */
    private final Map<Long, OutboundDataResult> _outboundMessages = new HashMap<>();

    /**
     * this table is holding all outbound messages ready for delivery in the
     * order they were queued.
     */
    private final List<OutboundDataResult> _outboundMessagesSorted = new ArrayList<>();

    /**
     * this table is holding all outbound messages ready to be deleted indexed by
     * their database ID.
     */
    private final Map<Long, String> _toBeDeleted = new HashMap<>();

    /**
     * true, if queue has been loaded from database
     */
    private boolean _queueLoadedFromDb;

    private final IMessageDAO _messageDAO;
    private final IMessengerConfig _messengerConfig;
    private final IReferenceDateTask referenceDateTask;
    private final IAgreements _agreements;

    /**
     * True makes this instance hold only messages that isSignal accepts; false makes it hold only
     * the others. Two instances with opposite flags can therefore split one table.
     */
    private final boolean forSignals;
        

    /**
     * Only stores its collaborators; nothing is read from the database until the first queue read.
     */
    public OutboundQueueingDAO(IMessageDAO messageDAO, IMessengerConfig messengerConfig,
            IReferenceDateTask referenceDateTask, IAgreements agreements, boolean forSignals, IHibernateSessionFactory hibernateSessionFactory,
            IFolders folders) {
        super(hibernateSessionFactory, folders);
        _messageDAO = messageDAO;
        _messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;
        _agreements = agreements;
        this.forSignals = forSignals;
    }

    /**
     * The loaded flag is set only after the load returns, so a failed load leaves it false and the
     * next call tries again. The copy of the ordered list is taken under the lock, so later adds
     * or removes do not change what the caller iterates. The entries themselves are shared, so
     * later changes such as setLastTransmission are visible through the returned list.
     */
    @Override
	public List<OutboundDataResult> getOutboundMessages() throws DbException {
        List<OutboundDataResult> result = new ArrayList<>();
        if (!_queueLoadedFromDb) {
            getOutboundMessagesFromDB(); // real database query
            _queueLoadedFromDb = true;
        }
        synchronized (_outboundMessages) {
            result.addAll(_outboundMessagesSorted);
        }
        return result;
    }

    private boolean isSignal(Message message) {
        // Signals are recognised by the schema set "callalor".
        return "callalor".equals(message.getSchemaSet());
    }

    /**
     * Rebuilds both queue views and the delete map from all queue rows, in ascending timeseconds
     * order.
     */
    private void getOutboundMessagesFromDB() throws DbException {
        // Clearing first keeps a reload from adding duplicates to the ordered list.
        synchronized (_outboundMessages) {
            _outboundMessages.clear();
            _outboundMessagesSorted.clear();
        }
        _toBeDeleted.clear();
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            Criteria crit = session.createCriteria(OutboundQueue.class);
            crit.addOrder(Order.asc("timeseconds"));
            crit.setFetchSize(DEFAULT_FETCH_SIZE);
            int count = 0;
            // A forward-only scroll reads rows as they are needed instead of loading the whole
            // table into one list.
            ScrollableResults oqs = crit.scroll(ScrollMode.FORWARD_ONLY);
            while (oqs.next()){
            	OutboundQueue oq = (OutboundQueue) oqs.get(0);
            	Message message = oq.getMessage();
                // && binds tighter than ||, so a row is skipped when forSignals is true and it is
                // not a signal, or when forSignals is false and it is a signal. Skipped rows do
                // not add to count.
                if(forSignals && !isSignal(message) ||
                        !forSignals && isSignal(message)) continue;
                OutboundDataResult entry = new OutboundDataResult(message
                        .getId(), message.getMessageId());
                entry.setLastTransmission(oq.getLastTransmission());
                List<Integer> retryIntervals;
                // The full interval list comes from the agreement for the sender and receiver
                // pair. Any exception in this lookup falls back to the one interval stored in the
                // row, so a row whose agreement cannot be resolved is still queued.
                try {
                    IAgreement agreement = _agreements.getAgreement(oq.getSenderId(), oq.getReceiverId());
                    ICommunication communication = agreement.getCommunication(oq.getSenderId(), oq.getReceiverId());
                    retryIntervals = communication.getRetryIntervals();
                } catch (Exception e) {
                    // fall back to the single retry interval stored in the queue
                    retryIntervals = new ArrayList<>();
                    retryIntervals.add(oq.getRetryInterval());
                }
                entry.setRetryIntervals(retryIntervals);
                entry.setNumberOfRetries(oq.getRetries());
                entry.setNumberOfParallelDeliveries(oq.getParallelDeliveries());
                entry.setTimeToLive(oq.getTimeToLive());
                // Only a stored 1 means an acknowledgement is required; 0 or any other value means
                // false.
                entry.setAckRequired(oq.getAckRequired() == 1);
                entry.setReceiverUrl(oq.getReceiverUrl());
                entry.setPackaging(oq.getPackaging());
                entry.setSenderId(oq.getSenderId());
                entry.setReceiverId(oq.getReceiverId());
                Conversation conversation = message.getConversation();
                if (conversation != null)
                    entry.setConversation(conversation.getConversationId());
                entry.setSequenceNumber(message.getSequenceNumber());
                try {
                    MessageInfo info = _messageDAO.getMessageInfo(message);
                    
                    // The row is queued only if its status is not 3 and it belongs to this cluster
                    // id. A status-3 row of this cluster id goes into _toBeDeleted, keyed by its
                    // database id. A row of any other cluster id goes into neither.
                    if (info.getStatus() != 3 && info.getMessengerId() == _messengerConfig.getClusterId()) {
                        synchronized (_outboundMessages) {
                            _outboundMessages.put(message.getId(), entry);
                            _outboundMessagesSorted.add(entry);
                        }
                    } else {
                        if (info.getMessengerId() == _messengerConfig.getClusterId())
                            _toBeDeleted.put(info.getDatabaseId(), info.getMessageId());
                    }
                } catch (Exception e) {
                    // A failure for one message is logged and skips only that message; the scroll
                    // goes on with the next row.
                    _log.error("message id: " + message.getMessageId() + " could not be inserted in outbound queue. " + e.toString());
                }
                
                count ++;
                // Example: with a fetch size of 200, the session is cleared after the 200th,
                // 400th, and so on, counted non-skipped row. Entities taken from earlier rows stay
                // usable as plain objects.
                if (count % DEFAULT_FETCH_SIZE == 0){
                	session.flush();
                	session.clear();
                }
                
            }
            trans.commit();
        } catch (Exception e) {
            // Any failure outside the per-message handler ends the load with code 13008. The
            // in-memory views may then hold only the rows read so far.
            throw new DbException(13008,
                    ERROR_GET_OUTBOUND.concat(e.toString()));
        } finally {
            closeSession(session);
        }
        return;
    }

    /**
     * Triggers the same one-time load as getOutboundMessages. The live map is returned, not a
     * copy, so a caller that removes entries changes this object's state.
     */
    @Override
	public Map<Long, String> getToBeDeletedMSGs() throws DbException {
        if (!_queueLoadedFromDb) {
            getOutboundMessagesFromDB(); // real database query
            _queueLoadedFromDb = true;
        }
        return _toBeDeleted;
    }

    /**
     * Puts the object back in its unloaded state, so the next getOutboundMessages or
     * getToBeDeletedMSGs reloads from the database.
     */
    @Override
	public void init() throws DbException {
        _outboundMessages.clear();
        _outboundMessagesSorted.clear();
        _toBeDeleted.clear();
        _queueLoadedFromDb = false;
    }

    /**
     * Looks only at memory and never triggers a load. It returns null if the id is not queued or
     * the queue has not been loaded yet.
     */
    @Override
	public OutboundDataResult getOutboundData(long messageDataID) throws DbException {
        OutboundDataResult result = null;
        synchronized (_outboundMessages) {
            result = _outboundMessages.get(messageDataID);
        }
        return result;
    }

    /**
     * Returns whether the message's conversation is blocked for outbound sequencing. The in-memory
     * entry is added only after the row has been committed. Any failure rolls back and is reported
     * as 13013.
     */
    @Override
	public boolean addToOutboundQueue(String receiverURL, String packaging,
            String messageId, long timeToLive, List<Integer> retryIntervals, int numberOfRetries,
            int numberOfParallelDeliveries, boolean isAckRequired, String senderId, String receiverId)
            throws DbException {
    	boolean isBlocked = false;
        Session session = null;
        Transaction trans = null;
        OutboundDataResult entry = null;
        long messageDataId = -1;
        try {
            session = createNewSession();
            trans = session.beginTransaction();

            // Only an outbound message (inbound 0) with this message id qualifies. If there is no
            // match, message is null, the getId call below throws, and the add fails with 13013.
            Criteria crit = session.createCriteria(Message.class);
            crit.add(Restrictions.eq("messageId", messageId));
            crit.add(Restrictions.eq("inbound", 0));
            Message message = (Message) crit.uniqueResult();
            // Only the first retry interval fits into the queue row; the full list is kept in
            // memory only. An empty list throws here and the add fails.
            int dbInterval = retryIntervals.get(0);
            OutboundQueue oq = new OutboundQueue();
            oq.setMessage(message);
            // The load orders by this reference time, so a reload keeps the order in which
            // messages were added.
            oq.setTimeseconds(referenceDateTask.getReferenceCurrentTimeMillis());
            oq.setReceiverUrl(receiverURL);
            oq.setPackaging(packaging);
            oq.setTimeToLive(timeToLive);
            oq.setRetryInterval(dbInterval);
            oq.setRetries(numberOfRetries);
            oq.setParallelDeliveries(numberOfParallelDeliveries);
            oq.setAckRequired(isAckRequired ? 1 : 0);
            oq.setSenderId(senderId);
            oq.setReceiverId(receiverId);
            // Zero marks the entry as not in transit; markOutboundInTransit later writes the send
            // time here.
            oq.setLastTransmission(0L);
            oq.setMessengerId(_messengerConfig.getClusterId());

            messageDataId = message.getId();
            session.save(oq);

            entry = new OutboundDataResult(messageDataId, messageId);
            entry.setLastTransmission(0L);
            entry.setRetryIntervals(retryIntervals);
            entry.setNumberOfRetries(numberOfRetries);
            entry.setTimeToLive(timeToLive);
            entry.setNumberOfParallelDeliveries(numberOfParallelDeliveries);
            entry.setAckRequired(isAckRequired);
            entry.setReceiverUrl(receiverURL);
            entry.setPackaging(packaging);
            entry.setSenderId(senderId);
            entry.setReceiverId(receiverId);
            Conversation conversation = message.getConversation();
            if (conversation != null){
            	entry.setConversation(conversation.getConversationId());
                
                // A sequence number of -1 leaves the entry's sequence number unset. Example: 0
                // sets it but never reports blocked; 5 sets it and reports blocked only if the
                // conversation's flag equals 1.
                if (message.getSequenceNumber() != -1){
                	entry.setSequenceNumber(message.getSequenceNumber());
                	
                	if (message.getSequenceNumber() > 0){
                    	//conversation is blocked if SEQUENCE_OUT_BLOCKED has value 1
                		isBlocked = conversation.getSequenceOutboundBlocked() == 1;
                    }
                }
                
            }
            
            trans.commit();
        } catch (Exception e) {
            rollbackTransaction(trans);
            throw new DbException(13013,
                    ERROR_ADD_OUTBOUND.concat(e.toString()));
        } finally {
            closeSession(session);
        }

        // The entry is appended to the end of the ordered list without the signal filter that the
        // load applies. If the queue was never loaded, the first read later clears memory and
        // rebuilds it from the database.
        synchronized (_outboundMessages) {
            _outboundMessages.put(messageDataId, entry);
            _outboundMessagesSorted.add(entry);
        }
        return isBlocked;
    }

    /**
     * Runs the session variant in its own transaction and commits only if that variant returns
     * normally. A DbException rolls back and is rethrown unchanged.
     */
    @Override
	public OutboundDataResult deleteFromOutboundQueue(long messageDataID)
            throws DbException {
        Session session = null;
        Transaction trans = null;
        OutboundDataResult result;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            result = deleteFromOutboundQueue(messageDataID, session);
            trans.commit();
        } catch (DbException e) {
            rollbackTransaction(trans);
            throw e;
        } finally {
            closeSession(session);
        }
        return result;
    }

    /**
     * The entry leaves memory before the database is touched, and it stays removed even if the
     * delete fails. The row delete joins the caller's session and takes effect only when the
     * caller commits.
     */
    @Override
	public OutboundDataResult deleteFromOutboundQueue(long messageDataID,
            Session session) throws DbException {
        OutboundDataResult result;
        synchronized (_outboundMessages) {
            result = _outboundMessages.remove(messageDataID);
            // List.remove finds the element by equals against a probe that carries only the
            // database id and a null message id.
            _outboundMessagesSorted.remove(new OutboundDataResult(messageDataID, null));
        }
        // An id that is not in memory is not deleted from the database, and null is returned.
        if (Objects.nonNull(result)) {
            try {
                OutboundQueue oq = (OutboundQueue) session.get(
                        OutboundQueue.class, messageDataID);
                if (oq != null) {
                    session.delete(oq);
                }
            } catch (Exception e) {
                throw new DbException(13011,
                        ERROR_REMOVE_OUTBOUND.concat(e.toString()));
            }
        }
        return result;
    }

    /**
     * Records the reference time as last transmission, both in the row and in the in-memory entry.
     */
    @Override
	public void markOutboundInTransit(long messageDataID) throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            long time = referenceDateTask.getReferenceCurrentTimeMillis();
            OutboundQueue oq = (OutboundQueue) session.get(OutboundQueue.class,
                    messageDataID);
            // A missing row also drops the id from memory, so it is no longer offered for
            // delivery.
            if (oq == null) {
                synchronized (_outboundMessages) {
                    _outboundMessages.remove(messageDataID);
                    _outboundMessagesSorted.remove(new OutboundDataResult(messageDataID, null));
                }
                throw new DbException(
                        13016,
                        ERROR_MARK_OUTBOUND.concat(REFERENCE_NOT_FOUND));
            }
            oq.setLastTransmission(time);
            session.update(oq);
            OutboundDataResult data = null;
            synchronized (_outboundMessages) {
                // Memory is changed before the commit. If the row exists but the id is not in
                // memory, data is null, and the call rolls back and fails with 13017.
                data = _outboundMessages.get(messageDataID);
                data.setLastTransmission(time);
            }
            trans.commit();
        } catch (Exception e) {
            rollbackTransaction(trans);
            throw new DbException(
                    13017,
                    ERROR_MARK_OUTBOUND.concat(e.toString()));
        } finally {
            closeSession(session);
        }
    }

    /**
     * Same flow as markOutboundInTransit, but it stores a new time to live instead of a
     * transmission time.
     */
    @Override
	public void updateTTL(long messageDataID, long ttl) throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();
            OutboundQueue oo = (OutboundQueue) session.get(OutboundQueue.class,
                    messageDataID);
            if (oo == null) {
                synchronized (_outboundMessages) {
                    _outboundMessages.remove(messageDataID);
                    _outboundMessagesSorted.remove(new OutboundDataResult(messageDataID, null));
                }
                throw new DbException(13016,
                        ERROR_UPDATE_TTL.concat(REFERENCE_NOT_FOUND));
            }
            oo.setTimeToLive(ttl);
            session.update(oo);
            OutboundDataResult data = null;
            synchronized (_outboundMessages) {
                data = _outboundMessages.get(messageDataID);
                data.setTimeToLive(ttl);
            }
            trans.commit();
        } catch (Exception e) {
            rollbackTransaction(trans);
            throw new DbException(13017,
                    ERROR_UPDATE_TTL.concat(e.toString()));
        } finally {
            closeSession(session);
        }
    }

    /**
     * Sets lastTransmission to 0 for every row of this cluster id, whether signal or not. It
     * returns the number of rows the database changed, and resets every in-memory entry.
     */
    @Override
	public int resetAllOutboundInTransit() throws DbException {
        int result = 0;
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();

            Query q = session
                    .createQuery("update de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueue set lastTransmission=0 where messengerId=?0");
            q.setInteger(0, _messengerConfig.getClusterId());
            result = q.executeUpdate();
            
            // Memory is reset before the commit, so a failing commit leaves the in-memory entries
            // at 0 while the rows are rolled back.
            synchronized (_outboundMessages) {
                Iterator<?> iter = _outboundMessages.values().iterator();
                while (iter.hasNext()) {
                    OutboundDataResult element = (OutboundDataResult) iter.next();
                    element.setLastTransmission(0);
                }
            }
            
            trans.commit();
        } catch (Exception e) {
            rollbackTransaction(trans);

            throw new DbException(13020,
                    ERROR_RESET_OUTBOUND.concat(e.toString()));
        } finally {
            closeSession(session);
        }
        return result;
    }

    /**
     * Looks up the fixed test message and commits one queue row filled with the test values. Any
     * exception while saving or committing is reported as 13042 and names the table. The committed
     * row stays in place until dbCleanup removes it.
     */
    @Override
	public void dbConsistencyCheck() throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();

            Criteria crit = session.createCriteria(Message.class);
            crit
                    .add(Restrictions
                            .eq(
                                    "messageId",
                                    "MID-1234567890123456789@messenger.example"));
            Message message = (Message) crit.uniqueResult();

            OutboundQueue oq = new OutboundQueue();
            oq.setMessage(message);
            oq.setTimeseconds(TEST_VALUE_TIMESECONDS);
            oq.setReceiverUrl(TEST_VALUE_RECEIVER_URL);
            oq.setPackaging(TEST_VALUE_PACKAGING);
            oq.setTimeToLive(TEST_VALUE_TTL);
            oq.setRetryInterval(TEST_VALUE_RETRY_INTERVAL);
            oq.setRetries(TEST_VALUE_RETRIES);
            oq.setParallelDeliveries(TEST_VALUE_PARALLEL_DELIVERIES);
            oq.setAckRequired(TEST_VALUE_ACK_REQUIRED);
            oq.setSenderId(TEST_VALUE_SENDER_ID);
            oq.setReceiverId(TEST_VALUE_RECEIVER_ID);
            oq.setLastTransmission(TEST_VALUE_LAST_TRANSMISSION);
            oq.setMessengerId(TEST_VALUE_MESSENGER_ID);

            session.save(oq);

            trans.commit();

        } catch (Exception e) {
            rollbackTransaction(trans);

            throw new DbException(13042, "DB Consistency check for table 'OUTBOUND_QUEUE' failed. Reason: " + e.toString());
        } finally {
            closeSession(session);
        }
        return;

    }

    /**
     * Deletes the queue row linked to the fixed test message, if there is one.
     */
    @Override
	public void dbCleanup() throws DbException {
        Session session = null;
        Transaction trans = null;
        try {
            session = createNewSession();
            trans = session.beginTransaction();

            Criteria crit = session.createCriteria(Message.class);
            crit
                    .add(Restrictions
                            .eq(
                                    "messageId",
                                    "MID-1234567890123456789@messenger.example"));
            Message message = (Message) crit.uniqueResult();

            if (message != null) {
                OutboundQueue oq = null;
                oq = message.getOutboundQueue();
                try {
                    // Hibernate.initialize loads a lazy reference. ObjectNotFoundException means
                    // the referenced row does not exist, and that case is treated as if there were
                    // no row to delete.
                    Hibernate.initialize(oq);
                } catch (ObjectNotFoundException e) {
                    oq = null;
                }

                if (oq != null)
                    session.delete(oq);
            }
            trans.commit();
        } catch (Exception e) {
            rollbackTransaction(trans);
            throw new DbException(13011,
                    ERROR_REMOVE_OUTBOUND.concat(e.toString()));
        } finally {
            closeSession(session);
        }
        return;
    }

	/**
	 * Acts only for sequence number 0, where it clears the conversation's outbound blocking flag.
	 * Any other number does nothing. Failures are logged, not thrown, and a missing conversation
	 * ends in the logged error.
	 */
	@Override
	public void updateConversationBlocking(String conversationId, long sequenceNumber) {
		if (0 == sequenceNumber) {
			Session session = null;
			Transaction trans = null;
			try {
				session = createNewSession();
				trans = session.beginTransaction();
				
				Criteria crit = session.createCriteria(Conversation.class);
				crit.add(Restrictions.eq("conversationId", conversationId));
				Conversation conversation = (Conversation) crit.uniqueResult();
				conversation.setSequenceOutboundBlocked(0);
				session.update(conversation);
				trans.commit();
			} catch (Exception e) {
				_log.error("could not update conversation:" + e);
			} finally {
				closeSession(session);
			}
		}

	}

	/**
	 * Starts from true, so a conversation id with no row counts as blocked. Only a stored value of
	 * 1 reads as blocked when a row exists. Any failure is reported as 13070.
	 */
	@Override
	public boolean isBlockedBySequence(String conversationId) throws DbException {
		boolean result = true;
		
		Connection conn = null;
		PreparedStatement stmt = null;
        ResultSet rs = null;
		try {
			conn = ConnectionPool.getDataSource().getConnection();
			stmt = conn.prepareStatement(SQL_GET_SEQUENCE_OUT_BLOCKED);
			stmt.setString(1, conversationId);
			rs = stmt.executeQuery();
            if (rs.next())
            	result = rs.getInt(1)==1;
            
		} catch (Exception e) {
            rollbackConnection(conn);
            throw new DbException(13070, "Could not get SEQUENCE_OUT_BLOCKED: " + e.getMessage());
		} finally {
			closeResultSet(rs);
			closeStatement(stmt);
			closeConnection(conn);
		}
		return result;
	}

}
