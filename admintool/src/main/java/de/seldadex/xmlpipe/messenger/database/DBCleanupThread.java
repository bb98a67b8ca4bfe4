/*
 * Removes aged rows from the messenger database when the config enables it. It removes top-level
 * messages past the configured maximum age along with their child messages and their queue, MDN,
 * file reference and log rows. It also removes PING messages of one schema set aged between one
 * and three days, and OK events past their configured age. doCleanup runs these three steps in
 * that order against one reference time. Message deletion runs in batches: deleteMessages scrolls
 * up to 1000 matching rows oldest first and deletes each message tree in its own session and
 * transaction, and the callers loop, passing each batch's last message time back in as the next
 * lower bound.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.messenger.CleanupThread;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.context.ApplicationEventPublisher;

public class DBCleanupThread extends CleanupThread {
	private static final Log LOG = LogFactory.getFactory().getInstance(
		"Messenger.DBCleanupThread");
	/**
	 * Row cap for one batch query in deleteMessages.
	 */
	private static final int DEFAULT_MAX_RESULTS = 1000;
	/**
	 * JDBC fetch size for the scroll, and also the interval at which the scrolling session is
	 * cleared.
	 */
	private static final int DEFAULT_FETCH_SIZE = 100;
	/**
	 * Failures allowed per batch before it stops; the check runs before each next row, so the stop
	 * only happens when a further row exists.
	 */
	private static final int ACCEPTED_ERRORS = 100;
	/**
	 * Sentinel with two roles: passed into deleteMessages it means no lower time bound, and
	 * returned from it it tells the caller's loop to stop.
	 */
	private static final long EMPTY_MESSAGE_TIME = -1;
	private final IFileRefDAO _fileRefDAO;
	private final IMDNDataDAO _mdnDataDAO;
	private final IMessageLogDAO _messageLogDAO;
	private final IInboundQueueingDAO _inboundQueueDAO;
	/**
	 * The two outbound queue DAOs differ in use: deleteMessage tries the signals one only when the
	 * messages one returns null.
	 */
	private final IOutboundQueueingDAO _outboundQueueDAOforMessages;
	private final IOutboundQueueingDAO _outboundQueueDAOforSignals;
	private final IMessageDAO _messageDAO;
	private final IEventLogDAO _eventLogDAO;
	private final IHibernateSessionFactory _hibernateSessionFactory;

	public DBCleanupThread(IHibernateSessionFactory hibernateSessionFactory,
			IMessengerConfig messengerConfig, IReferenceDateTask referenceDateTask,
			IFileRefDAO fileRefDAO, IMDNDataDAO mdnDataDAO, IMessageLogDAO messageLogDAO,
			IInboundQueueingDAO inboundQueueingDAO,
			IOutboundQueueingDAO outboundQueueingDAOforMessages,
			IOutboundQueueingDAO outboundQueueingDAOforSignals, IMessageDAO messageDAO,
			IEventLogDAO eventLogDAO, ApplicationEventPublisher applicationEventPublisher) {
		super(applicationEventPublisher, messengerConfig, referenceDateTask, "DBCleanup");

		_fileRefDAO = fileRefDAO;
		_mdnDataDAO = mdnDataDAO;
		_messageLogDAO = messageLogDAO;
		_inboundQueueDAO = inboundQueueingDAO;
		_outboundQueueDAOforMessages = outboundQueueingDAOforMessages;
		_outboundQueueDAOforSignals = outboundQueueingDAOforSignals;
		_messageDAO = messageDAO;
		_eventLogDAO = eventLogDAO;
		_hibernateSessionFactory = hibernateSessionFactory;
	}

	@Override
	protected Log getLogger() {
		return LOG;
	}

	@Override
	protected void doCleanup() {
		try {
			// One reference time is taken for all three steps, so their age limits are measured
			// from the same instant.
			long now = getReferenceDateTask().getReferenceCurrentTimeMillis();
			deleteOldMessageEntries(now);
			deleteOldPingentries(now);
			deleteOldOKEvents(now);
		} catch (Exception ex) {
			// Catches failures the steps do not handle themselves, such as reading the reference
			// time; the batch deletion and OK event steps log their own errors.
			LOG.error(String.format("An Error happend while processing DB cleanup %s", ex.getMessage()));
		}
	}

	private void deleteOldPingentries(long now) {
		// The window ends one day before now and starts two days before that; e.g. with now at day
		// 10, messages timed from day 7 inclusive up to day 9 exclusive match.
		long pingMaxAge = now - ((long) 1000 * 60 * 60 * 24);
		long pingMinAge = pingMaxAge - ((long) 1000 * 60 * 60 * 24 * 2);
		LOG.info("will delete all PING/PONG data older than " + new Date(pingMaxAge)
			+ ", but younger than " + new Date(pingMinAge));
		long deletePingsStart = System.currentTimeMillis();
		AtomicInteger pingsDeleted = new AtomicInteger(0);
		// Starting at pingMinAge rather than EMPTY_MESSAGE_TIME makes the first batch use it as
		// its inclusive lower bound.
		long lastUsedMessageTimeForPings = pingMinAge;

		// Each pass deletes one batch and resumes from the last message time seen. The loop ends
		// when a batch returns EMPTY_MESSAGE_TIME, because it was empty, deleted nothing or hit
		// the error limit.
		do {
			LOG.debug("... " + pingsDeleted.get()
				+ " ping entries already deleted.");
			lastUsedMessageTimeForPings = deleteMessages(lastUsedMessageTimeForPings,
				pingMaxAge, pingsDeleted, true);
		} while (lastUsedMessageTimeForPings != EMPTY_MESSAGE_TIME);

		long deletedPingsEnd = System.currentTimeMillis();
		long deletePingsDiff = deletedPingsEnd - deletePingsStart;
		int deletePingsSeconds = (int) deletePingsDiff / 1000;
		StringBuilder deletePingsSB = new StringBuilder();
		deletePingsSB.append(pingsDeleted.get());
		deletePingsSB.append(" ping entries deleted in ");
		deletePingsSB.append(deletePingsSeconds);
		deletePingsSB.append(deletePingsSeconds > 1 ? " seconds" : " second");
		LOG.info(deletePingsSB.toString());
	}

	private void deleteOldMessageEntries(long now) {
		long deleteMessagesStart = System.currentTimeMillis();
		AtomicInteger messagesDeleted = new AtomicInteger(0);
		long messageMaxAge = getMaxDatabaseAge(now);
		LOG.info("will delete all data older than " + new Date(messageMaxAge));
		// Starting with EMPTY_MESSAGE_TIME leaves the first batch without a lower bound, so every
		// top-level message older than the limit qualifies.
		long lastUsedMessageTimeForMessages = EMPTY_MESSAGE_TIME;

		do {
			LOG.debug("... " + messagesDeleted.get()
				+ " message entries already deleted.");
			lastUsedMessageTimeForMessages = deleteMessages(
				lastUsedMessageTimeForMessages, messageMaxAge, messagesDeleted, false);
		} while (lastUsedMessageTimeForMessages != EMPTY_MESSAGE_TIME);

		long deleteMessagesEnd = System.currentTimeMillis();
		long deleteMessagesDiff = deleteMessagesEnd - deleteMessagesStart;
		int deleteMessagesSeconds = (int) deleteMessagesDiff / 1000;
		StringBuilder deleteMessagesSB = new StringBuilder();
		deleteMessagesSB.append(messagesDeleted.get());
		deleteMessagesSB.append(" message entries deleted in ");
		deleteMessagesSB.append(deleteMessagesSeconds);
		deleteMessagesSB.append(deleteMessagesSeconds > 1 ? " seconds" : " second");
		LOG.info(deleteMessagesSB.toString());
	}

	private void deleteOldOKEvents(long now) {
		long eventsMaxAge = getMaxOKEventsAge(now);
		try {
			// The DAO's return value goes straight into the log line; any failure is only logged,
			// so doCleanup finishes normally.
			LOG.info(
				"Deleted " + _eventLogDAO.deleteOldOKEvents(eventsMaxAge) +
					" ok events from EVENTS");
		} catch (Exception ex) {
			LOG.error(
				"An Error happend while deleting OK Events.", ex);
		}
	}

	private long getMaxOKEventsAge(long now) {
		// Fallback of two days when the config cannot be read; e.g. days = 2 subtracts
		// 24*60*60*1000*2 = 172,800,000 ms from now.
		long days = 2;
		try {
			days = getMessengerConfig().getOkEventAge();
		} catch (Exception e1) {
			LOG.error("Could not read messenger config");
		}
		// The day length 86,400,000 fits in an int and is widened to long when multiplied by days.
		long maxDays = 24 * 60 * 60 * 1000 * days;
		return now - maxDays;
	}

	private long getMaxDatabaseAge(long now) {
		// Fallback of 365 days, i.e. 31,536,000,000 ms before now, when the config cannot be read.
		long days = 365;
		try {
			days = getMessengerConfig().getDatabaseMaxAge();
		} catch (Exception e1) {
			LOG.error("Could not read messenger config");
		}
		long maxDays = 24 * 60 * 60 * 1000 * days;
		return now - maxDays;
	}

	@Override
	protected boolean isCleanupEnabled() {
		try {
			return getMessengerConfig().isDeleteDatabase();
		} catch (JAXBException e) {
			// A config that cannot be parsed turns the cleanup off instead of failing.
			return false;
		}
	}

	@Override
	public String getServiceName() {
		return DBCleanupThread.class.getSimpleName();
	}

	private Session createNewSession() {
		return _hibernateSessionFactory.createNewSession();
	}

	/**
	 * Deletes one batch of up to DEFAULT_MAX_RESULTS top-level messages older than maxAge, oldest
	 * first. Returns the message time of the last row attempted, or EMPTY_MESSAGE_TIME when
	 * nothing was found, nothing could be deleted or the error limit was hit.
	 */
	private long deleteMessages(long lastDeletedMessageTime, long maxAge,
						   AtomicInteger messagesDeleted, boolean pings) {
		long lastUsedMessageTime = EMPTY_MESSAGE_TIME;
		Session session = null;

		try {
			session = createNewSession();
			// This outer session only scrolls over candidate rows; each deletion runs in its own
			// sub-session.
			Criteria crit = session.createCriteria(Message.class);

			if (pings) {
				// In ping mode the query is narrowed to PING messages of the schema set named
				// here.
				crit.add(Restrictions.eq("schemaSet", "callalor")); 
				crit.add(Restrictions.eq("messageType", "PING")); 
			}

			crit.add(Restrictions.lt("messageTime", maxAge)); 

			if (lastDeletedMessageTime != EMPTY_MESSAGE_TIME) {
				// The bound is inclusive, so messages sharing the last seen timestamp are fetched
				// again rather than skipped.
				crit.add(Restrictions.ge("messageTime", lastDeletedMessageTime));
			}

			// Only top-level messages are selected; deleteMessage removes children through their
			// parent.
			crit.add(Restrictions.isNull("parent"));
			crit.addOrder(Order.asc("messageTime"));
			crit.setFetchSize(DEFAULT_FETCH_SIZE);
			crit.setMaxResults(DEFAULT_MAX_RESULTS);
			// Rows read for deletion bypass the second-level cache.
			crit.setCacheMode(CacheMode.IGNORE);

			ScrollableResults scrollableResults = crit
				.scroll(ScrollMode.FORWARD_ONLY);
			int errors = 0;
			int count = 0;
			int succeeded = 0;

			while (scrollableResults.next()) {
				if (errors == ACCEPTED_ERRORS) {
					LOG.error(String.format(
						"Breaking cleanup job after getting " + ACCEPTED_ERRORS
							+ " errors."));

					lastUsedMessageTime = EMPTY_MESSAGE_TIME;
					break;
				}

				Message msg = (Message) scrollableResults.get(0);
				Session subSession = null;
				Transaction transaction = null;

				try {
					subSession = createNewSession();
					transaction = subSession.beginTransaction();
					// Set before the delete is tried, so a row that fails still moves the resume
					// point forward.
					lastUsedMessageTime = msg.getMessageTime();
					int deletedEntries = deleteMessage(msg, subSession);
					subSession.flush();
					// flush sends the deletes before the commit, and clear releases the entities
					// loaded into the sub-session.
					subSession.clear();
					transaction.commit();
					// The counter grows only after a commit, so rolled-back trees are not counted;
					// the added number includes children.
					messagesDeleted.addAndGet(deletedEntries);
					succeeded++;
				} catch (Exception e) {
					LOG.error("Could not delete message with message id '"
						+ msg.getMessageId() + "' and database id " + msg.getId(), e);
					// Only this message's transaction is rolled back, so deletions already
					// committed for earlier rows stay.
					errors++;

					if (transaction != null) {
						try {
							// A failing rollback is ignored; the sub-session is still closed in
							// finally.
							transaction.rollback();
						} catch (Exception e2) {

						}
					}
				} finally {
					if (subSession != null && subSession.isOpen()) {
						try {
							subSession.close();
						} catch (Exception e2) {
							/* do nothing */
						}
					}
				}

				// Clearing the outer session every 100 scrolled rows keeps loaded Message objects
				// from piling up over a 1000-row batch.
				if ((++count % DEFAULT_FETCH_SIZE) == 0) {
					session.clear();
				}
			}

			if (succeeded == 0) {
				// A batch with no successful deletion returns EMPTY_MESSAGE_TIME, which ends the
				// caller's loop.
				lastUsedMessageTime = EMPTY_MESSAGE_TIME;
			}
		} catch (Exception ex) {
			// A failure of the query or the scroll is only logged; the method then returns
			// whatever lastUsedMessageTime last held.
			LOG.error(
				"An Error happend while deleting Messages.", ex);
		} finally {
			if (session != null && session.isOpen()) {
				try {
					session.close();
				} catch (Exception ex) {
					/* do nothing */
				}
			}
		}

		return lastUsedMessageTime;
	}

	/**
	 * Deletes the children of msg recursively before msg itself, all in the caller's session, and
	 * returns the number of message rows removed; e.g. a parent with two childless children
	 * returns 3.
	 */
	private int deleteMessage(Message msg, Session session) throws DbException {
		int result = 0;
		Set<Message> children = msg.getChildren();

		if (children != null) {
			for (Message child : children) {
				result += deleteMessage(child, session);
			}
		}

		try {
			// Any failure here is swallowed, so the rest of the message's rows are still deleted.
			_inboundQueueDAO.deleteFromInboundQueue(msg.getId(), session);
		} catch (Exception e) { }

		// When the messages outbound queue DAO returns null, the signals outbound queue is tried
		// instead.
		if (_outboundQueueDAOforMessages.deleteFromOutboundQueue(msg.getId(),
				session) == null) {
			_outboundQueueDAOforSignals.deleteFromOutboundQueue(msg.getId(), session);
		}

		// Dependent rows go before the message row; an exception from any of these propagates and
		// rolls back the whole tree in deleteMessages.
		_mdnDataDAO.deleteMDNData(msg.getId(), session);
		_fileRefDAO.deleteFromFileRef(msg.getId(), session);
		_messageLogDAO.deleteFromMessageLog(msg.getId(), session);
		_messageDAO.deleteFromMessage(msg.getId(), session);
		result++;
		return result;
	}
}
