/*
 * Keeps inbound messages in memory, one list per adapter, and mirrors them in the INBOUND_QUEUE
 * table through Hibernate sessions and one plain JDBC update. addToInboundQueue and the table
 * loaders build InboundDataResult entries and pass them to addEntryToQueue. That method files each
 * entry in _allMessages and in its adapter's list, adds conversation messages to a set sorted by
 * sequence number, and starts a delivery timeout. getInboundMessageForAdapter hands messages out,
 * while checkForAsyncReply walks the conversation sets and sends OK or failed async responses
 * based on predecessors and TTL. _queueLock guards the shared maps, and one daemon Timer runs the
 * timeout and retry tasks, which are cancelled on delete or init.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.IAsyncResponseManager;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.database.ConnectionPool;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.InboundDataResult;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;
import de.seldadex.xmlpipe.messenger.database.hibernate.InboundQueue;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;

/**
 * The Class InboundQueueingDAO is a data access object around the hibernate
 * entity {@link InboundQueue}. It provides methods to work with the table
 * INBOUND_QUEUE in a DB and keeps an in-memory queue of inbound messages per
 * adapter. Messages belonging to a conversation are additionally kept per
 * conversation data id, ordered by their sequence numbers.
 */
public class InboundQueueingDAO extends BaseDAO implements IInboundQueueingDAO,
		ApplicationListener {
	/**
	 * Orders entries by getTimeseconds ascending, and equal times compare as 0. Only
	 * getInboundMessages uses it, to sort its snapshot list.
	 */
	static class QueueComparator implements Comparator<InboundDataResult> {
		@Override
		public int compare(InboundDataResult o1, InboundDataResult o2) {
			long time1 = o1.getTimeseconds();
			long time2 = o2.getTimeseconds();
			if (time1 < time2) {
				return -1;
			}
			if (time1 > time2) {
				return 1;
			}
			return 0;
		}

	}

	/**
	 * Orders by sequence number, then creation time, then message data id. A TreeSet treats a
	 * result of 0 as a duplicate, so the tie-breakers keep two different messages with the same
	 * sequence number apart. Entries with sequence -1 sort before any numbered ones. Example: two
	 * entries with sequence 3 and creation times 100 and 200 order as the 100 one first.
	 */
	static class SequenceQueueComparator implements Comparator<InboundDataResult> {

		@Override
		public int compare(InboundDataResult o1, InboundDataResult o2) {
			int result = compare(o1.getSequenceNumber(), o2.getSequenceNumber());
			if (result == 0) {
				result = compare(o1.getMsgCreationTime(), o2.getMsgCreationTime());
			}
			if (result == 0) {
				result = compare(o1.getMessageDataID(), o2.getMessageDataID());
			}
			return result;
		}

		/**
		 * Three-way comparison of longs done with comparisons instead of subtraction, so a large
		 * difference cannot be cut down to an int with the wrong sign.
		 */
		public int compare(long value1, long value2) {
			if (value1 < value2) {
				return -1;
			}
			if (value1 > value2) {
				return 1;
			}
			return 0;
		}
	}

	/**
	 * Orders by creation time, then by message data id as tie-breaker, so distinct messages
	 * created in the same millisecond do not compare equal.
	 */
	static class CreationTimeQueueComparator implements Comparator<InboundDataResult> {

		@Override
		public int compare(InboundDataResult o1, InboundDataResult o2) {
			int result = compare(o1.getMsgCreationTime(), o2.getMsgCreationTime());
			if (result == 0) {
				result = compare(o1.getMessageDataID(), o2.getMessageDataID());
			}
			return result;
		}

		public int compare(long value1, long value2) {
			if (value1 < value2) {
				return -1;
			}
			if (value1 > value2) {
				return 1;
			}
			return 0;
		}

	}

	/**
	 * Fires after the entry's delivery timeout and logs code 533. Under _queueLock it then
	 * decrements the retry counter and schedules a fresh timeout while the counter stays above
	 * zero. Example: with a retry value of 3 the task fires three times, leaving the counter at 2,
	 * 1 and 0, and stops. A Throwable escaping run would end the Timer's single thread and kill
	 * every other pending task, so all Throwables are swallowed.
	 */
	class TimeOutTask extends TimerTask {
		InboundDataResult _message;

		TimeOutTask(InboundDataResult message) {
			_message = message;
		}

		@Override
		public void run() {
			try {
				if (_log.isDebugEnabled()) {
					_log.debug("Message '" + _message.getMessageId() + "' was not delivered to Adapter within " + _message.getDeliveryTimeout() / 1000 + " seconds");
				}
				_messengerLog.log2db(533, _message.getMessageDataID(), null);
				synchronized (_queueLock) {
					_message.setNotificationRetry(_message.getNotificationRetry() - 1);
					if (_message.getNotificationRetry() > 0) {
						//requeue
						addTimeOutTimer(_message);
					}
				}
			} catch (Throwable t) {
			}
		}
	}

	/**
	 * Runs once after the delay given to requeueMessage and puts the entry back at the front of
	 * its adapter list. Throwables are swallowed so the shared Timer thread keeps running.
	 */
	class RetryTask extends TimerTask {
		InboundDataResult _message;

		RetryTask(InboundDataResult message) {
			_message = message;
		}

		@Override
		public void run() {
			try {
				// add to front of queue
				retryEntry(_message);
			} catch (Throwable t) {
			}
		}
	}

	/** The _log. */
	private static Log _log = LogFactory.getFactory().getInstance(
			"Messenger.InboundQueueingTable");

	/** SQL statement to update the ACK_SENT flag of an inbound queue entry */
	private static final String SQL_UPDATE_ACK_SENT = 
		"UPDATE INBOUND_QUEUE SET ACK_SENT=? WHERE MESSAGE_ID=?";

	/**
	 * JDBC fetch size for the scrolling loaders. It is also the row interval after which the
	 * session is flushed and cleared, so the first-level cache holds at most 200 loaded entities.
	 */
	private static final int DEFAULT_FETCH_SIZE = 200;
	/** The _messenger log. */
	private final IMessengerLog _messengerLog;

	/** The _message dao. */
	private final IMessageDAO _messageDAO;

	/** The _messenger config. */
	private final IMessengerConfig _messengerConfig;

	/**
	 * Supplies the current time, in milliseconds, that checkForConversation compares against each
	 * message TTL.
	 */
	private final IReferenceDateTask referenceDateTask;

	/**
	 * Set through addAsyncResponseListener. setMSGtoOK and setMSGtoFailed call it without a null
	 * check, so it must be set before any response is sent.
	 */
	private IAsyncResponseManager _asyncResponseManager;

	/** The Constant for message data reference not found inside a queue entry */
	private static final String REFERENCE_NOT_FOUND = "Reference not found";

	/**
	 * The Constant that represents the error message while reseting all
	 * InboundInTransit messages for an adapter
	 */
	private static final String ERROR_RESET_INBOUND = 
		"Error while reseting inbound messages in transit: ";

	/**
	 * The Constant that represents the error message while adding inbound
	 * messages
	 */
	private static final String ERROR_ADD_INBOUND = 
		"Error while adding inbound message to Database: ";

	/**
	 * The Constant that represents the error message while removing from inbound
	 * queue
	 */
	private static final String ERROR_REMOVE_INBOUND = 
		"Error while removing from inbound message queue: ";

	/**
	 * The Constant that represents the error message while getting inbound queue
	 */
	private static final String ERROR_GET_INBOUND = 
		"Error while getting inbound message queue: ";

	private static final String ERROR_CHANGE_ADAPTER = 
		"Error while changing the adapter.";

	/**
	 * The Constant that holds the value for the consistency check for the time
	 * in seconds of a message
	 */
	private static final long TEST_VALUE_TIMESECONDS = 123456789012345678L;

	/**
	 * The Constant that holds an adapter id for the consistency check
	 */
	private static final String TEST_VALUE_ADAPTER_ID = "hotfolder-1";

	/**
	 * The Constant that holds the value for the consistency check which
	 * simulates the next transmission time for a message
	 */
	private static final long TEST_VALUE_NEXT_TRANSMISSION = 123456789012345678L;

	/**
	 * The Constant that holds the value for the consistency check. It
	 * represents the id of a messenger.
	 */
	private static final int TEST_VALUE_MESSENGER_ID = 123;

	/**
	 * Adapter id mapped to a FIFO list of entries waiting for delivery. addEntryToQueue appends to
	 * the end, and retryEntry puts retried entries at the front.
	 */
	private final HashMap<String, LinkedList<InboundDataResult>> _queues = new HashMap<String, LinkedList<InboundDataResult>>();

	/**
	 * Message data id mapped to its entry, for every queued message on every adapter. It also
	 * keeps entries that were handed out but not yet deleted. Delete, requeue, in-transit and
	 * adapter-change calls find entries here, and its size is the reported message count.
	 */
	private final HashMap<Long, InboundDataResult> _allMessages = new HashMap<Long, InboundDataResult>();

	/**
	 * Conversation data id mapped to that conversation's entries in SequenceQueueComparator order.
	 * The map and each set are also synchronized on themselves, and deleteFromConvQueue removes a
	 * set once it is empty.
	 */
	private final HashMap<Long, SortedSet<InboundDataResult>> _convMessages = new HashMap<Long, SortedSet<InboundDataResult>>();

	/**
	 * Private monitor guarding _queues, _allMessages and the task maps. Nested locks are always
	 * taken in this order: _queueLock, then _convMessages or _blockedConvForMSGsWithoutSN, then a
	 * single conversation set.
	 */
	private final Object _queueLock;

	/**
	 * One background thread runs every TimeOutTask and RetryTask one after another, so a slow task
	 * delays the others.
	 */
	private final Timer _timer;

	/**
	 * Set after the first table load in getInboundMessages. init resets it so the next call loads
	 * again.
	 */
	private boolean _queueLoadedFromDb;

	/**
	 * At most one pending timeout per entry object. Putting a new task returns the old one so the
	 * caller can cancel it.
	 */
	private final HashMap<InboundDataResult, TimeOutTask> _timeoutTasks = new HashMap<InboundDataResult, TimeOutTask>();

	/**
	 * At most one pending retry per entry object, kept so deletion and init can cancel it.
	 */
	private final HashMap<InboundDataResult, RetryTask> _retryTasks = new HashMap<InboundDataResult, RetryTask>();

	/**
	 * Conversations that currently have a message without a sequence number handed out.
	 * getInboundMessageForAdapter skips further such messages of these conversations until
	 * deleteEntryFromQueue or retryEntry removes the id.
	 */
	private final Set<Long> _blockedConvForMSGsWithoutSN = new HashSet<Long>();

	/**
	 * Instantiates a new inbound queueing dao.
	 * 
	 * @param hibernateSessionFactory
	 *            the hibernate session factory
	 * @param folders
	 *            the folders
	 * @param messengerLog
	 *            the messenger log
	 * @param messengerConfig
	 *            the messenger config
	 */
	public InboundQueueingDAO(IHibernateSessionFactory hibernateSessionFactory,
			IFolders folders, IMessengerLog messengerLog,
			IMessageDAO messageDAO, IMessengerConfig messengerConfig, 
			IReferenceDateTask referenceDateTask) {
		super(hibernateSessionFactory, folders);
		_messengerLog = messengerLog;
		_messageDAO = messageDAO;
		_messengerConfig = messengerConfig;
		this.referenceDateTask = referenceDateTask;
		_queueLock = new Object();
		// The second argument makes the Timer thread a daemon, so pending timeouts do not keep the
		// JVM alive.
		_timer = new Timer("InboundQueueingDAO - RequeueTimer", true);
	}

	/**
	 * Drops all in-memory state and pending tasks under the lock, but leaves the table untouched.
	 * Resetting the flag makes the next getInboundMessages reload the queue from INBOUND_QUEUE.
	 */
	@Override
	public void init() throws DbException {
		synchronized (_queueLock) {
			_convMessages.clear();
			_blockedConvForMSGsWithoutSN.clear();
			_queues.clear();
			_allMessages.clear();

			cancelAllTasks();

			_queueLoadedFromDb = false;
		}
	}

	/**
	 * Called with _queueLock held. purge removes the cancelled tasks from the Timer's queue at
	 * once instead of leaving them there until their scheduled time.
	 */
	private void cancelAllTasks() {
		for (TimeOutTask timeOutTask : _timeoutTasks.values()) {
			timeOutTask.cancel();
		}
		_timeoutTasks.clear();
		for (RetryTask retryTask : _retryTasks.values()) {
			retryTask.cancel();
		}
		_retryTasks.clear();
		_timer.purge();
	}

	/**
	 * Adds the message to the inbound queue of an adapter.
	 */
	@Override
	public void addToInboundQueue(String adapterId, long messageDataID,
			String messageId, long conversationDataId, long sequenceNumber, 
			long msgCreationTime, long referenceTime, long ttl) throws DbException {
		Session session = null;
		Transaction trans = null;
		synchronized (_queueLock) {
			try {
				// Stays true unless a row with a sequence number above -1 is saved. Memory-only
				// entries therefore count as acknowledged, and setMSGtoOK or setMSGtoFailed never
				// send a response for them.
				boolean acknowleged = true;
				// do not save messages without id in the database
				if (messageDataID > -1000L) {
					session = createNewSession();
					trans = session.beginTransaction();

					Message message = (Message) session.get(Message.class,
							messageDataID);

					InboundQueue iq = new InboundQueue(messageDataID, message);
					iq.setTimeseconds(referenceTime);
					iq.setAdapterId(adapterId);
					iq.setNextTransmission(0L);
					iq.setMessengerId(_messengerConfig.getClusterId());
					// A sequence number of 0 or more means an async response is still owed.
					// ACK_SENT 0 records that in the table, so a reload restores isAcknowleged as
					// false.
					if (sequenceNumber > -1) {
						iq.setAckSent(0);
						acknowleged = false;
					} else {
						iq.setAckSent(1);
					}
					session.save(iq);
					trans.commit();
				}
				// Runs for every id, memory-only ones included, after any row has been committed.
				_messageDAO.updateMessageStatus(messageDataID, messageId, 1, 2);
				_messengerLog.log2db(6, messageDataID, adapterId);
				// Uses a stricter test than the ACK flag. Sequence 0 gets ACK_SENT 0 but no 211
				// log entry.
				if (sequenceNumber > 0) {
					_messengerLog.log2db(211, messageDataID, null);
				}
				// Delivery timeout and retry count are read from the configuration when the entry
				// is created, so a config change affects only entries created later.
				InboundDataResult entry = new InboundDataResult(messageDataID,
						messageId, conversationDataId, sequenceNumber,
						adapterId, msgCreationTime, _messengerConfig.getInboundQueueDeliveryTimeout(),
						_messengerConfig.getInboundQueueNotificationRetry(), ttl);
				entry.setAcknowleged(acknowleged);
				// Re-enters _queueLock, which Java monitors allow, then files the entry and starts
				// its timeout.
				addEntryToQueue(entry);
			} catch (Exception e) {
				// Any failure, including one from the status update or logging, is wrapped as
				// 13006. trans and session are still null when no row was being saved.
				rollbackTransaction(trans);
				throw new DbException(13006,
						ERROR_ADD_INBOUND + e.toString());
			} finally {
				closeSession(session);
			}
		}
	}	

	/**
	 * Checks every conversation while holding both locks, but only collects expired messages
	 * there. They are failed after the locks are released, because setMSGtoFailed deletes entries
	 * from the conversation sets. Deleting inside the loop would modify the sets and the keySet
	 * being iterated and throw ConcurrentModificationException.
	 */
	@Override
	public void checkForAsyncReply() throws DbException {
		// checking TTL and sequence order
		Set<InboundDataResult> tempFailedMSGs = new HashSet<InboundDataResult>();

		Set<Long> ids = null;

		synchronized (_queueLock) {
			synchronized (_convMessages) {
				// keySet is a live view of the map, so nothing in this loop may add or remove
				// conversations. setMSGtoOK only sends responses and changes flags.
				ids = _convMessages.keySet();
				for (Iterator<Long> iterator = ids.iterator(); iterator.hasNext();) {
					long convDataId = iterator.next();
					checkForConversation(convDataId, tempFailedMSGs);
				}
			}
		}

		// Each call takes _queueLock again through deleteEntryFromQueue.
		for (InboundDataResult failedMSG : tempFailedMSGs) {
			setMSGtoFailed(failedMSG);
		}
	}

	/**
	 * Acts only on unacknowledged entries. It logs 532, sets the message status, sends result code
	 * 8 with the missing-sequence text, persists ACK_SENT 1, and deletes the entry from memory and
	 * the table. An expired entry that was already acknowledged stays queued.
	 */
	private void setMSGtoFailed(InboundDataResult failedMSG)
			throws DbException {
		if (!failedMSG.isAcknowleged()) {
			_messengerLog.log2db(532, failedMSG.getMessageDataID(), null);
			_messageDAO.updateMessageStatus(failedMSG.getMessageDataID(),
					failedMSG.getMessageId(), 1, 4);
			List<ProcessingResult> result = new ArrayList<ProcessingResult>();
			result.add(new ProcessingResult(8,
					null, "At least one message is missing in sequence"));
			_asyncResponseManager.sendAsyncResponse(result, _messageDAO
					.getMessageInfo(failedMSG.getMessageDataID()));
			// The flag is written before the delete. deleteFromInboundQueue only logs its own DB
			// failure, so if that delete fails the row still says ACK_SENT 1 and a reload will not
			// send the failure again.
			updateAckSent(failedMSG.getMessageDataID(), true);
			failedMSG.setAcknowleged(true);
			deleteFromInboundQueue(failedMSG.getMessageDataID());
		}
	}

	/**
	 * Sends result code 0 and persists the ACK flag, but leaves the entry queued for delivery. The
	 * isAcknowleged check makes repeated calls send only one response.
	 */
	private void setMSGtoOK(InboundDataResult okMSG) throws DbException {
		if (!okMSG.isAcknowleged()) {
			List<ProcessingResult> result = new ArrayList<ProcessingResult>();
			result.add(new ProcessingResult(0, null,
					null));
			_asyncResponseManager.sendAsyncResponse(result, _messageDAO
					.getMessageInfo(okMSG.getMessageDataID()));
			updateAckSent(okMSG.getMessageDataID(), true);
			okMSG.setAcknowleged(true);
		}
	}

	/**
	 * Uses a pooled JDBC connection instead of a Hibernate session. It commits only when
	 * auto-commit is off, because JDBC throws SQLException on commit in auto-commit mode.
	 */
	private void updateAckSent(long messageDataId, boolean ackSent)
			throws DbException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = ConnectionPool.getDataSource().getConnection();
			stmt = conn.prepareStatement(SQL_UPDATE_ACK_SENT);
			stmt.setInt(1, ackSent ? 1 : 0);
			// The numeric message data id is bound to the MESSAGE_ID column.
			stmt.setLong(2, messageDataId);
			stmt.executeUpdate();
			if (!conn.getAutoCommit()) {
				conn.commit();
			}
		} catch (Exception e) {
			rollbackConnection(conn);
			throw new DbException(13065,
					"Could not update table INBOUND_QUEUE (ACK_SENT):"
							+ e.getMessage());
		} finally {
			closeStatement(stmt);
			closeConnection(conn);
		}
	}

	/**
	 * Handles each unacknowledged entry of one conversation. If the stored predecessor count
	 * equals the entry's sequence number, the entry gets an OK response. Example: sequence 3 with
	 * count 3 is acknowledged, while count 2 leaves it waiting. A TTL of -1 never expires.
	 * Otherwise a TTL below the reference time marks the entry failed even when its predecessors
	 * are complete. Example: TTL 1000 at reference time 1500 fails.
	 */
	private void checkForConversation(long convDataId,
			Set<InboundDataResult> tempFailedMSGs) 
	throws DbException {
		SortedSet<InboundDataResult> convQueue = _convMessages
				.get(convDataId);
		if (convQueue != null) {
			synchronized (convQueue) {
				// Read once per conversation, so every entry in the set is compared against the
				// same instant.
				long referenceTime = referenceDateTask.getReferenceCurrentTimeMillis();
				
				for (InboundDataResult inDataResult : convQueue) {

					if (!inDataResult.isAcknowleged()) {
						
						long actSequenceNumber = inDataResult
								.getSequenceNumber();
						
						if (inDataResult.getTTL() == -1) {
							// no TTL constraint
							if (_messageDAO.getNumberOfPredecessors(
									convDataId,
									actSequenceNumber) == actSequenceNumber) {
								setMSGtoOK(inDataResult);
							} 
						} else {
							
							long numberOfOKPredecessors = _messageDAO
									.getNumberOfPredecessors(convDataId,
											actSequenceNumber);
							
							if (inDataResult.getTTL() < referenceTime) {
								// TTL has expired
								tempFailedMSGs.add(inDataResult);
							} else {
					
								if (numberOfOKPredecessors == actSequenceNumber) {
									setMSGtoOK(inDataResult);
								} 
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the next deliverable inbound message for an adapter, or null if
	 * there is none.
	 * 
	 * @param adapterId
	 *            the adapter id
	 * @return the next message or null
	 * @throws DbException
	 */
	@Override
	public InboundDataResult getInboundMessageForAdapter(String adapterId)
			throws DbException {
		// Walks the adapter list in order and returns the first deliverable entry, or null.
		// Messages without a conversation go out at once. A message without a sequence number goes
		// out only while its conversation is not blocked, and then blocks it. A numbered message
		// goes out only if it is the conversation's lowest numbered entry and fits the DB's last
		// OK sequence. A returned entry stays in _allMessages with its timeout running until
		// deleteFromInboundQueue.
		synchronized (_queueLock) {
			LinkedList<InboundDataResult> queue = _queues.get(adapterId);
			if (queue != null && !queue.isEmpty()) {
				InboundDataResult nextMSG = null;
				List<Long> waitConvs = new ArrayList<Long>();
				for (InboundDataResult inDataResult : queue) {
					long convDataId = inDataResult.getConversationDataId();
					// return messages WITHOUT conversation directly (fire'n'forget)
					if (convDataId == -1) {
						// Removing during a for-each loop is safe here only because the loop
						// breaks right away. Iterating further would throw
						// ConcurrentModificationException.
						queue.remove(inDataResult);
						nextMSG = inDataResult;
						break;
					} else if (inDataResult.getSequenceNumber() == -1) {
						// messages WITH conversation and without sequencenumber 
						// are handed out only one at a time per conversation
						synchronized (_blockedConvForMSGsWithoutSN) {
							if (_blockedConvForMSGsWithoutSN
									.contains(convDataId)) {
								continue;
							} else {
								_blockedConvForMSGsWithoutSN.add(convDataId);								
							}
						}
						deleteFromConvQueue(inDataResult);
						queue.remove(inDataResult);
						nextMSG = inDataResult;
						break;
					} else {
						// check for unblocked conversations
						if (!waitConvs.contains(convDataId)) {
							// not waiting on this conversation
							SortedSet<InboundDataResult> convQueue = _convMessages
									.get(convDataId);
							// A conversation id with no set left, for example after its entries
							// were deleted, is skipped.
							if (convQueue == null) {
								continue;
							}
							InboundDataResult tempMSG = null;
							synchronized (convQueue) {
								Iterator<InboundDataResult> iter = convQueue.iterator();
								while (iter.hasNext() && tempMSG == null) {
									InboundDataResult msg = iter.next();
									// Entries with sequence -1 sort first in the set, so this loop
									// skips them to reach the lowest numbered entry, whichever
									// adapter it is queued for.
									if (msg.getSequenceNumber() != -1) {
										tempMSG = msg;
									}
								}
							}
							long lastOKSeq = _messageDAO
									.getSeqOfLastOKMSG(convDataId);

							// Example: if the last OK sequence is 4 and the lowest queued entry is
							// 5 on this adapter, entry 5 is acknowledged and returned. If the
							// lowest is 6, or entry 5 is queued for another adapter, the
							// conversation waits.
							if (tempMSG != null 
								&& tempMSG.getSequenceNumber() == lastOKSeq + 1 
								&& adapterId.equals(tempMSG.getAdapterId())) {
								
								setMSGtoOK(tempMSG);
								deleteFromConvQueue(tempMSG);
								// tempMSG may sit later in the list than the current entry, so it
								// is removed by object rather than by position.
								queue.remove(tempMSG);
								nextMSG = tempMSG;
								break;
							} else {
								waitConvs.add(convDataId);
							}
						}
					}
				}
				return nextMSG;
			}
			return null;
		}
	}

	/**
	 * Returns all queued inbound messages, loading them from the table
	 * INBOUND_QUEUE on first use.
	 * @return a list of data results
	 */
	@Override
	public List<InboundDataResult> getInboundMessages() throws DbException {
		// Loads the table once, then returns a new list sorted by timeseconds. The list is a copy,
		// but the entries in it are the live queued objects.
		synchronized (_queueLock) {
			if (!_queueLoadedFromDb) {
				getInboundMessagesFromDb();
				_queueLoadedFromDb = true;
			}
			ArrayList<InboundDataResult> list = new ArrayList<InboundDataResult>();
			list.addAll(_allMessages.values());
			Collections.sort(list, new QueueComparator());
			return list;
		}
	}

	/**
	 * Scrolls this cluster's rows ordered by adapter, then timeseconds, so each adapter list is
	 * appended in time order. Stored next-transmission time, timeseconds and ACK flag are
	 * restored. A row whose message has no conversation gets conversation id -1.
	 */
	private void getInboundMessagesFromDb() throws DbException {
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			Criteria crit = session.createCriteria(InboundQueue.class);
			// returns only inbound messages for the current messenger
			crit.add(Restrictions.eq("messengerId", _messengerConfig
					.getClusterId()));
			crit.addOrder(Order.asc("adapterId"));
			crit.addOrder(Order.asc("timeseconds"));
			crit.setFetchSize(DEFAULT_FETCH_SIZE);
			
			int count = 0;
			ScrollableResults iqs = crit.scroll(ScrollMode.FORWARD_ONLY);
			while (iqs.next()) {
				InboundQueue iq = (InboundQueue) iqs.get(0);
				
				Conversation conversation = iq.getMessage().getConversation();
				long conversationId = -1;
				if (conversation != null) {
					conversationId = conversation.getId();
				}
				InboundDataResult entry = new InboundDataResult(iq.getMessage()
						.getId(), iq.getMessage().getMessageId(),
						conversationId, iq.getMessage().getSequenceNumber(),
						iq.getAdapterId(), iq.getMessage().getCreationTime(), 
						_messengerConfig.getInboundQueueDeliveryTimeout(),
						_messengerConfig.getInboundQueueNotificationRetry(),
						iq.getMessage().getTtl());
				entry.setNextTransmission(iq.getNextTransmission());
				entry.setTimeseconds(iq.getTimeseconds());
				entry.setAcknowleged(iq.getAckSent() == 1);
				// Skips any entry the adapter list already contains, so loading over existing
				// state does not file an entry twice.
				addEntryToQueue(entry);
				// Flushing and clearing every 200 rows frees the entities already turned into
				// entries. The scroll cursor stays open.
				if (++count % DEFAULT_FETCH_SIZE == 0) {
					session.flush();
					session.clear();
				}
			}
			trans.commit();
		} catch (Exception e) {
			throw new DbException(13007,
					ERROR_GET_INBOUND + e.toString());
		} finally {
			closeSession(session);
		}
	}

	/**
	 * Looks up the row of one message data id for this cluster and returns an entry for it, or
	 * null if there is none. If several rows match, the last one wins. Unlike the bulk loader it
	 * does not restore next-transmission or timeseconds.
	 */
	private InboundDataResult getInboundMessageFromDb(long messageId)
			throws DbException {
		InboundDataResult entry = null;
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			Criteria crit = session.createCriteria(InboundQueue.class);
			// returns only inbound messages for the current messenger
			crit.add(Restrictions.eq("messengerId", _messengerConfig
					.getClusterId()));
			crit.add(Restrictions.eq("messageId", messageId));
			crit.addOrder(Order.asc("timeseconds"));
			crit.setFetchSize(DEFAULT_FETCH_SIZE);
			
			int count = 0;
			ScrollableResults iqs = crit.scroll(ScrollMode.FORWARD_ONLY);
			while (iqs.next()) {
				InboundQueue iq = (InboundQueue) iqs.get(0);
				long conversationId = -1;
				try {
					// A message without a conversation throws NullPointerException here, and the
					// catch turns that into -1.
					conversationId = iq.getMessage().getConversation().getId();
				} catch (Exception e) {
					conversationId = -1;
				}
				entry = new InboundDataResult(iq.getMessage()
						.getId(), iq.getMessage().getMessageId(),
						conversationId, iq.getMessage().getSequenceNumber(),
						iq.getAdapterId(), iq.getMessage().getCreationTime(), 
						_messengerConfig.getInboundQueueDeliveryTimeout(),
						_messengerConfig.getInboundQueueNotificationRetry(),
						iq.getMessage().getTtl());
				entry.setAcknowleged(iq.getAckSent() == 1);
				if (++count % DEFAULT_FETCH_SIZE == 0) {
					session.flush();
					session.clear();
				}
			}
			trans.commit();
		} catch (Exception e) {
			throw new DbException(13007,
					ERROR_GET_INBOUND + e.toString());
		} finally {
			closeSession(session);
		}
		return entry;
	}

	/**
	 * Runs under _queueLock and puts the entry at the front so getInboundMessageForAdapter sees it
	 * first. Re-adding to the conversation set has no effect if the entry is still there.
	 * Unblocking the conversation lets a message without a sequence number be handed out again.
	 */
	private void retryEntry(InboundDataResult entry) {
		synchronized (_queueLock) {
			// A retry that was already running when the entry was deleted does not queue it again.
			if (entry.isDeleted()) {
				return;
			}
			
			LinkedList<InboundDataResult> queue = _queues.get(entry.getAdapterId());
			if (null == queue) {
				queue = new LinkedList<InboundDataResult>();
				_queues.put(entry.getAdapterId(), queue);
			}
			queue.addFirst(entry);
			
			// in case of an conversation add too
			if (entry.getConversationDataId() != -1) {
				addEntryToConvQueue(entry);
			} 
			
			// reset list of blocked MSGs in cases of requeue
			synchronized (_blockedConvForMSGsWithoutSN) {
				_blockedConvForMSGsWithoutSN.remove(entry.
						getConversationDataId());
			}
		}
	}

	/**
	 * Removes all queued messages of an adapter from memory
	 * 
	 * @param adapterId
	 */
	private void clearQueue(String adapterId) {
		// Caller must hold _queueLock. Each list entry is flagged deleted so a task already
		// waiting on the lock will not requeue it. The entry is then dropped from its conversation
		// set, task maps and _allMessages. The table is not touched.
		LinkedList<InboundDataResult> queue = _queues.get(adapterId);
		if (queue != null) {
			Iterator<InboundDataResult> iter = queue.iterator();
			while (iter.hasNext()) {
				InboundDataResult element = iter.next();
				element.setDeleted(true);
				deleteFromConvQueue(element);
				cancelTasksFor(element);
				_allMessages.remove(element.getMessageDataID());
			}
			queue.clear();
		}
	}

	/**
	 * Drops the conversation's set once it becomes empty, so checkForAsyncReply and
	 * getInboundMessageForAdapter no longer visit it.
	 */
	private void deleteFromConvQueue(InboundDataResult element) {
		long convDataId = element.getConversationDataId();
		if (convDataId != -1) {
			SortedSet<InboundDataResult> convQueue = _convMessages
					.get(convDataId);
			if (convQueue != null) {
				synchronized (convQueue) {
					convQueue.remove(element);
				}
				if (convQueue.size() == 0) {
					synchronized (_convMessages) {
						_convMessages.remove(convDataId);
					}
				}
			}
		}
	}

	/**
	 * Creates the adapter list on first use. Only when the list does not yet contain the entry
	 * does it register the entry in _allMessages and the conversation set and start a fresh
	 * timeout.
	 */
	private void addEntryToQueue(InboundDataResult entry) {
		synchronized (_queueLock) {
			LinkedList<InboundDataResult> queue = _queues.get(entry.getAdapterId());
			if (null == queue) {
				queue = new LinkedList<InboundDataResult>();
				_queues.put(entry.getAdapterId(), queue);
			}
			if (!queue.contains(entry)) {
				_allMessages.put(entry.getMessageDataID(), entry);				
				queue.addLast(entry);
				if (entry.getConversationDataId() != -1) {
					addEntryToConvQueue(entry);
				} 
				addTimeOutTimer(entry);
			}
		}
	}

	/**
	 * Creates a sorted set per conversation on first use. A TreeSet ignores an element that
	 * compares equal to one it holds, so adding the same entry twice is harmless.
	 */
	private void addEntryToConvQueue(InboundDataResult entry) {
		SortedSet<InboundDataResult> convQueue = _convMessages
				.get(entry.getConversationDataId());
		if (convQueue == null) {
			convQueue = new TreeSet<InboundDataResult>(new SequenceQueueComparator());
			synchronized (_convMessages) {
				_convMessages.put(entry.getConversationDataId(), convQueue);
			}
		}
		synchronized (convQueue) {
			convQueue.add(entry);
		}
	}

	/**
	 * Does nothing for deleted entries, so a running TimeOutTask cannot bring one back. Replacing
	 * the map value cancels any earlier timeout. Once the Timer is cancelled at context close,
	 * schedule throws IllegalStateException.
	 */
	protected void addTimeOutTimer(InboundDataResult entry) {
		if (entry.isDeleted()) {
			return;
		}
		TimeOutTask timeout = new TimeOutTask(entry);
		TimeOutTask old = _timeoutTasks.put(entry, timeout);
		if (old != null) {
			old.cancel();
			_timer.purge();
		}
		_timer.schedule(timeout, (long) entry
				.getDeliveryTimeout());
	}

	/**
	 * Flags the entry deleted before removing it, so a timeout or retry task blocked on _queueLock
	 * sees the flag and stops. It also unblocks the conversation for messages without a sequence
	 * number. An unknown id does nothing.
	 */
	private void deleteEntryFromQueue(long messageDatatID) {
		synchronized (_queueLock) {
			InboundDataResult entry = _allMessages.get(messageDatatID);
			if (entry != null) {
				synchronized (_blockedConvForMSGsWithoutSN) {
					_blockedConvForMSGsWithoutSN.remove(entry.getConversationDataId());
				}

				entry.setDeleted(true);
				
				LinkedList<InboundDataResult> queue = _queues.get(entry.getAdapterId());
				queue.remove(entry);
				
				deleteFromConvQueue(entry);
				
				_allMessages.remove(messageDatatID);
				cancelTasksFor(entry);
			}
		}
	}

	/**
	 * Purges the Timer only when a task was actually cancelled.
	 */
	private void cancelTasksFor(InboundDataResult entry) {
		TimerTask timerTask = _timeoutTasks.remove(entry);
		if (null != timerTask) {
			timerTask.cancel();
		}
		RetryTask retryTask = _retryTasks.remove(entry);
		if (null != retryTask) {
			retryTask.cancel();
		}
		if (timerTask != null || retryTask != null) {
			_timer.purge();
		}
	}

	/**
	 * Gets the adapter id.
	 * 
	 * @param messageDataID
	 *            the message data id
	 * 
	 * @return the adapter id
	 */
	@Override
	public String getAdapterId(long messageDataID) throws DbException {
		// Reads from the table through the message's inbound queue association, not from memory.
		// Returns null when the message or its queue row is missing.
		String adapterId = null;
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();

			Criteria crit = session.createCriteria(Message.class);
			crit.add(Restrictions.eq("id", messageDataID));

			Message message = (Message) crit.uniqueResult();
			if (message != null) {
				InboundQueue iq = message.getInboundQueue();
				if (iq != null) {
					adapterId = iq.getAdapterId();
				}
			}
			trans.commit();
		} catch (Exception e) {
			throw new DbException(13007,
					ERROR_GET_INBOUND + e.toString());
		} finally {
			closeSession(session);
		}
		return adapterId;
	}

	/**
	 * Removes the entry from memory first, then from the table in a separate transaction. A DB
	 * failure, including a missing row (13009), is only logged, so memory and table can disagree
	 * afterwards.
	 */
	@Override
	public void deleteFromInboundQueue(long messageDataID) {
		deleteEntryFromQueue(messageDataID);
		try {
			deleteFromDB(messageDataID, true);
		} catch (DbException e) {
			_log.error("Could not delete message with the DB id '"
					+ messageDataID + "' from inbound queue: "
					+ e.getMessage());
		}
	}

	/**
	 * Uses the caller's session and transaction, so the caller commits or rolls back the delete
	 * and DB errors propagate. The entry has already left memory by then.
	 */
	@Override
	public void deleteFromInboundQueue(long messageDataID, Session session)
			throws DbException {
		deleteEntryFromQueue(messageDataID);
		deleteFromDB(messageDataID, session, true);
	}

	/**
	 * Wraps the delete in its own transaction and rolls back before rethrowing a DbException.
	 */
	private void deleteFromDB(long messageDataID, boolean withError)
			throws DbException {
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			deleteFromDB(messageDataID, session, withError);
			trans.commit();

		} catch (DbException dbE) {
			rollbackTransaction(trans);
			throw dbE;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * withError false makes a missing row a silent no-op. dbCleanup relies on that when no test
	 * row exists.
	 */
	private void deleteFromDB(long messageDataID, Session session,
			boolean withError) throws DbException {
		// do not delete messages without id from the database
		if (messageDataID <= -1000L) {
			return;
		}

		try {
			InboundQueue iq = (InboundQueue) session.get(InboundQueue.class,
					messageDataID);
			if (null != iq) {
				session.delete(iq);
			} else {
				if (withError) {
					throw new DbException(13009,
							ERROR_REMOVE_INBOUND + REFERENCE_NOT_FOUND);
				}
			}
		} catch (DbException dbE) {
			throw dbE;
		} catch (Exception e) {
			throw new DbException(13010,
					ERROR_REMOVE_INBOUND + e.toString());
		}
	}

	/**
	 * Puts a message back to the front of its adapter queue after the given
	 * delay.
	 * 
	 * @param delay
	 *            delay in milliseconds
	 */
	@Override
	public void requeueMessage(long messageDataID, long delay) {
		// Schedules a RetryTask after delay milliseconds, logging and returning if the id is not
		// queued. A newer request cancels the pending one. Example: requeues with 5000 and then
		// 1000 leave only the 1000 ms task. The running delivery timeout is left as it is.
		synchronized (_queueLock) {
			InboundDataResult entry = _allMessages.get(messageDataID);
			if (entry == null) {
				_log.error("Could not requeue message with the DB id '"
						+ messageDataID + "': not in inbound queue");
				return;
			}

			RetryTask retryTask = new RetryTask(entry);
			RetryTask old = _retryTasks.put(entry, retryTask);
			if (old != null) {
				old.cancel();
				_timer.purge();
			}
			_timer.schedule(retryTask, delay);
		}

	}

	/**
	 * Updates the queued message by setting the transmission start and the
	 * next transmission time.
	 * 
	 * @param time
	 * @throws DbException
	 */
	@Override
	public void markInboundInTransit(long messageDataID, long time)
			throws DbException {
		// Updates only the in-memory entry and ignores unknown ids. The start time is the wall
		// clock, while the next-transmission time comes from the caller.
		InboundDataResult entry = _allMessages.get(messageDataID);
		if (entry != null) {
			entry.setTransmissionStart(System.currentTimeMillis());
			entry.setNextTransmission(time);
		}
	}

	/**
	 * Moves a message to the queue of another adapter and updates its entry in
	 * the INBOUND_QUEUE table.
	 * 
	 * @return false if the message is not queued
	 * @throws DbException
	 */
	@Override
	public boolean changeAdapterId(long messageDataID, String messageId,
			String newAdapterId) throws DbException {
		// A queued entry leaves the old adapter's list and addEntryToQueue appends it to the new
		// one, restarting its timeout. An entry that was handed out is no longer in the old list,
		// so this makes it deliverable again. Otherwise the entry is loaded from the table. The
		// row then gets the new adapter and next transmission 0.
		InboundDataResult entry = _allMessages.get(messageDataID);

		synchronized (_queueLock) {
			if (entry != null) {
				String oldAdapter = entry.getAdapterId();
				LinkedList<InboundDataResult> queue = _queues.get(oldAdapter);
				queue.remove(entry);
				entry.setAdapterId(newAdapterId);
				addEntryToQueue(entry);
			} else {
				entry = getInboundMessageFromDb(messageDataID);
				if (null == entry) {
					return false;
				}
				entry.setAdapterId(newAdapterId);
				addEntryToQueue(entry);
			}

			// Now change the inbound queue database entry
			Session session = null;
			Transaction trans = null;
			try {
				session = createNewSession();
				trans = session.beginTransaction();
				InboundQueue iq = (InboundQueue) session.get(InboundQueue.class,
						messageDataID);
				if (null == iq) {
					// Returns false when no row exists. The in-memory move above is not undone.
					return false;
				}
				iq.setAdapterId(newAdapterId);
				iq.setNextTransmission(0L);
				session.update(iq);
				trans.commit();
			} catch (Exception e) {
				rollbackTransaction(trans);
				throw new DbException(13019,
						ERROR_CHANGE_ADAPTER + " " + e.toString());
			} finally {
				closeSession(session);
			}
			_messengerLog.log2db(8, messageDataID, "Now using adapter: "
					+ newAdapterId);
			return true;
		}
	}

	/**
	 * Returns the number of queued messages.
	 * 
	 * @return total count of queued messages
	 * @throws DbException
	 */
	@Override
	public int resetAllInboundInTransit() throws DbException {
		// Returns the size of _allMessages without changing any state.
		return _allMessages.size();
	}

	/**
	 * Clears the queue of one specific adapter and reloads its messages from
	 * the table INBOUND_QUEUE.
	 * 
	 * @return total count of reloaded messages
	 * @throws DbException
	 */
	@Override
	public int resetInboundInTransitForAdapter(String adapterId)
			throws DbException {
		// Under _queueLock, empties the adapter's list and reloads its rows for this cluster in
		// timeseconds order. The count includes every row read, even one that addEntryToQueue
		// skipped as a duplicate.
		int inQueue = 0;
		Session session = null;
		Transaction trans = null;
		synchronized (_queueLock) {
			clearQueue(adapterId);
			try {
				session = createNewSession();
				trans = session.beginTransaction();

				Criteria crit = session.createCriteria(InboundQueue.class);
				crit.add(Restrictions.eq("adapterId", adapterId));
				crit.add(Restrictions.eq("messengerId", _messengerConfig
						.getClusterId()));
				crit.addOrder(Order.asc("timeseconds"));
				crit.setFetchSize(DEFAULT_FETCH_SIZE);
				
				int count = 0;
				ScrollableResults scrollableResults = crit
						.scroll(ScrollMode.FORWARD_ONLY);
				while (scrollableResults.next()) {
					InboundQueue iq = (InboundQueue) scrollableResults.get(0);
					
					long conversationId = -1;
					try {
						conversationId = iq.getMessage().getConversation().getId();
					} catch (Exception e) {
						conversationId = -1;
					}
					
					InboundDataResult entry = new InboundDataResult(iq
							.getMessage().getId(), iq.getMessage()
							.getMessageId(), conversationId, iq.getMessage()
							.getSequenceNumber(), adapterId,
							iq.getMessage().getCreationTime(), 
							_messengerConfig.getInboundQueueDeliveryTimeout(),
							_messengerConfig.getInboundQueueNotificationRetry(),
							iq.getMessage().getTtl());
					entry.setNextTransmission(iq.getNextTransmission());
					entry.setTimeseconds(iq.getTimeseconds());
					entry.setAcknowleged(iq.getAckSent() == 1);
					addEntryToQueue(entry);
					inQueue++;
					if (++count % DEFAULT_FETCH_SIZE == 0) {
						session.flush();
						session.clear();
					}
				}

				trans.commit();
			} catch (Exception e) {
				throw new DbException(13021,
						ERROR_RESET_INBOUND + e.toString());
			} finally {
				closeSession(session);
			}
		}
		return inQueue;
	}

	@Override
	public int getTotalMessageCount() {
		// Includes entries that were handed out but not yet deleted.
		return _allMessages.size();
	}

	/**
	 * Performs a consistency check for the table INBOUND_QUEUE in the database.
	 * 
	 * @throws DbException
	 */
	@Override
	public void dbConsistencyCheck() throws DbException {
		// Saves a test row with the fixed test values, linked to the message carrying the fixed
		// test message id, and commits it. A failure is reported as 13043. dbCleanup removes that
		// row again.
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();

			Criteria crit = session.createCriteria(Message.class);
			crit.add(Restrictions.eq("messageId", "MID-1234567890123456789@messenger.example"));
			Message message = (Message) crit.uniqueResult();

			InboundQueue iq = new InboundQueue();
			iq.setMessage(message);
			iq.setTimeseconds(TEST_VALUE_TIMESECONDS);
			iq.setAdapterId(TEST_VALUE_ADAPTER_ID);
			iq.setNextTransmission(TEST_VALUE_NEXT_TRANSMISSION);
			iq.setMessengerId(TEST_VALUE_MESSENGER_ID);
			session.save(iq);
			trans.commit();
		} catch (Exception e) {
			rollbackTransaction(trans);
			throw new DbException(13043,
					"DB Consistency check for table 'INBOUND_QUEUE' failed. Reason: "
							+ e.toString());
		} finally {
			closeSession(session);
		}
	}

	@Override
	public void dbCleanup() throws DbException {
		// Deletes the test row by its message data id with withError false, so a missing row is
		// not an error.
		deleteFromDB(_messageDAO.getMessageDataID("MID-1234567890123456789@messenger.example"),
				false);
	}

	/**
	 * Implements the raw ApplicationListener, so every event arrives here and all but
	 * ContextClosedEvent are ignored. Cancelling the Timer drops pending tasks, and later schedule
	 * calls throw IllegalStateException.
	 */
	public void onApplicationEvent(ApplicationEvent event) {
		if (event instanceof ContextClosedEvent) {
			_timer.cancel();
		}
	}

	@Override
	public void addAsyncResponseListener(IAsyncResponseManager asyncResponseManager) {
		// No lock or null check. Must be called before checkForAsyncReply or
		// getInboundMessageForAdapter can send a response.
		this._asyncResponseManager = asyncResponseManager;		
	}

}
