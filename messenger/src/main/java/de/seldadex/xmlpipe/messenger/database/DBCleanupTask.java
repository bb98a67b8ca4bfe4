/*
 * Deletes expired database records in a fixed order: old messages, then ping messages from the day
 * before yesterday, then OK events, then conversations that are left orphaned. For message
 * deletion, deleteMessagesLooped repeatedly calls deleteMessageRange, which picks up to
 * MAX_RESULTS ids from the oldest messages first. deleteMessagesByIds splits these ids into pages,
 * and deletePageOfMessagesById deletes each page in its own transaction. If a page fails, its
 * messages are deleted one at a time, and ids that still fail go into a set that later queries
 * exclude. Each step checks isRuntimeLeft from the superclass, so a run can stop partway and
 * continue in the next cycle.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.CleanupTask;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.tables.ConversationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageLogDAO;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;

import jakarta.persistence.EntityManager;
import jakarta.persistence.TypedQuery;
import jakarta.persistence.criteria.CriteriaBuilder;
import jakarta.persistence.criteria.CriteriaQuery;
import jakarta.persistence.criteria.Order;
import jakarta.persistence.criteria.Predicate;
import jakarta.persistence.criteria.Root;
import jakarta.xml.bind.JAXBException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Cleanup-Task for expired Database-Entries
 */
public class DBCleanupTask extends CleanupTask {

    /**
     * This logger is also returned by getLogger, so the superclass writes its log entries under
     * the same name.
     */
    private static final Logger LOG = LogManager.getLogger("Messenger.DBCleanupThread");
    /**
     * Maximum number of message ids fetched per query
     */
    private static final int MAX_RESULTS = 1000;
    /**
     * Size of a deletion-batch
     */
    private static final int DELETE_TRANSACTION_SIZE = 200;
    /**
     * Delay in ms after each deletion round to give DB chance to recover
     */
    private static final int DELAY_AFTER_DELETE_MILLIS = 100;
    /**
     * Max. count accepted errors on message-deletion, before cancel cleanup
     */
    private static final int ACCEPTED_ERRORS = 100;

    private final FileRefDAO _fileRefDAO;
    private final MDNDataDAO _mdnDataDAO;
    private final MessageLogDAO _messageLogDAO;
    private final InboundQueueingDAO inboundQueueingDAO;
    private final OutboundQueueMessageDAO outboundQueueingDAO;
    private final InboundQueue inboundMessageQueue;
    private final OutboundQueue outboundMessageQueue;
    private final MessageDAO _messageDAO;
    private final EventLog _EventLog;
    private final ConversationDAO _conversationDAO;
    private final HibernateSessionFactory _hibernateSessionFactory;

    /**
     * Creates a cleanup worker instance that deletes expired messages, OK events and orphan conversations.
     */
    public DBCleanupTask(final HibernateSessionFactory hibernateSessionFactory,
                         final MessengerConfig messengerConfig,
                         final ReferenceDateTask referenceDateTask,
                         final FileRefDAO fileRefDAO,
                         final MDNDataDAO mdnDataDAO,
                         final MessageLogDAO messageLogDAO,
                         final MessageDAO messageDAO,
                         final EventLog eventLog,
                         final ConversationDAO conversationDAO,
                         final InboundQueue inboundMessageQueue,
                         final OutboundQueue outboundMessageQueue,
                         final InboundQueueingDAO inboundQueueingDAO,
                         final OutboundQueueMessageDAO outboundQueueingDAO) {
        // The superclass keeps the config and the reference-date task, which getMessengerConfig
        // and getReferenceDateTask later return.
        super(messengerConfig, referenceDateTask);
        _fileRefDAO = fileRefDAO;
        _mdnDataDAO = mdnDataDAO;
        _messageLogDAO = messageLogDAO;
        _messageDAO = messageDAO;
        _EventLog = eventLog;
        _hibernateSessionFactory = hibernateSessionFactory;
        _conversationDAO = conversationDAO;
        this.inboundMessageQueue = inboundMessageQueue;
        this.outboundMessageQueue = outboundMessageQueue;
        this.inboundQueueingDAO = inboundQueueingDAO;
        this.outboundQueueingDAO = outboundQueueingDAO;
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }

    @Override
    protected void doCleanup() {
        try {
            // Every step measures age from this single reference time instead of the system clock,
            // so all cutoffs in one run agree. Log durations still use System.currentTimeMillis.
            long now = getReferenceDateTask().getReferenceCurrentTimeMillis();
            // A DbException from message deletion, thrown after too many failed single deletions,
            // leaves this block. The ping, OK-event and orphan-conversation steps then do not run
            // in this cycle. The last two steps catch their own errors, so they never stop the
            // run.
            deleteOldMessageEntries(now);
            deleteOldPingentries(now);
            deleteOldOKEvents(now);

            deleteOrphanConversation();
        } catch (Exception ex) {
            LOG.error("{} occurred while processing DB cleanup: {}", ex.getClass().getSimpleName(), ex.getMessage(), ex);
        }
    }

    private void deleteOrphanConversation() {
        // This step runs last, so it is the one most likely to be skipped when the time budget is
        // used up.
        if (!isRuntimeLeft()) {
            LOG.debug("Skip deletion of orphan conversations, because maximum configured runtime reached, already");
            return;
        }
        // The delete runs in its own entity manager and transaction. Any failure is only logged,
        // and the transaction is not committed.
        try (final EntityManager entityManager = _hibernateSessionFactory.createNewEntityManager()) {

            entityManager.getTransaction().begin();
            long startTime = System.currentTimeMillis();
            LOG.debug("Start deletion of orphan conversations");
            int deletedConversation = _conversationDAO.deleteOrphaned(entityManager);
            // The duration uses integer division, so a run shorter than one second is logged as 0
            // seconds.
            LOG.info("Deleted {} orphan conversations in {} seconds", deletedConversation, (System.currentTimeMillis() - startTime) / 1000);
            entityManager.getTransaction().commit();

        } catch (final Exception ex) {
            LOG.error(String.format("%s occurred while deleting orphan conversation records: %s", ex.getClass().getSimpleName(), ex.getMessage()), ex);
        }
    }

    private void deleteOldPingentries(final long now) throws DbException {
        // The window is open at both ends: only messages with a messageTime strictly later than
        // now minus two days and strictly earlier than now minus one day are selected. The filters
        // for schema set and message type are applied in deleteMessageRange when pings is true.
        deleteMessagesLooped(now - (2 * DAY), now - DAY, true);
    }

    private void deleteOldMessageEntries(final long now) throws DbException {
        // No lower bound is set, so every message older than the configured maximum database age
        // can be deleted.
        deleteMessagesLooped(null, getMaxDatabaseAge(now), false);
    }

    private void deleteMessagesLooped(
            final Long messageMinAge,
            final long messageMaxAge,
            final boolean pings) throws DbException {
        String type = pings ? "ping" : "message";

        if (!isRuntimeLeft()) {
            LOG.debug("Skip deletion of {} entries, because maximum configured runtime reached, already", type);
            return;
        }

        if (LOG.isDebugEnabled()) {
            if (messageMinAge != null) {
                LOG.debug("will delete all {} entries with MessageTime between {} and {}", type, new Date(messageMinAge), new Date(messageMaxAge));
            } else {
                LOG.debug("will delete all {} entries older than {}", type, new Date(messageMaxAge));
            }
        }

        // The counter and the set of failed ids are shared by all rounds of this call. The failure
        // limit in deletePageOfMessagesById therefore counts errors across the whole message run
        // or the whole ping run, not per page. Each run starts again with an empty set.
        final AtomicInteger deleteCount = new AtomicInteger();
        final Set<Long> defectiveMessageIds = new HashSet<>();
        long deleteStart = System.currentTimeMillis();
        boolean messagesDeleted;
        // Each round deletes at most MAX_RESULTS messages. The loop ends when a query finds no
        // candidates or the runtime is used up. A round that found ids but had no time left to
        // delete them still returns true, so only the runtime check stops the loop in that case.
        do {
            messagesDeleted = deleteMessageRange(messageMinAge, messageMaxAge, pings, deleteCount, defectiveMessageIds);
            if (messagesDeleted) {
                LOG.debug("... {} {} entries deleted.", deleteCount.get(), type);
            }
        }
        while (messagesDeleted && isRuntimeLeft());

        if (!isRuntimeLeft()) {
            LOG.info("Cleanup stopped, because maximum configured runtime reached");
        }
        long deleteDuration = (System.currentTimeMillis() - deleteStart) / 1000;
        LOG.info("{} {} entries deleted overall in {} seconds. {} error(s) occurred", deleteCount.get(), type, deleteDuration, defectiveMessageIds.size());
        if (!defectiveMessageIds.isEmpty()) {
            LOG.warn("The following MessageDBIds couldn't be deleted, due to DB-Errors: {}", defectiveMessageIds.stream().map(Object::toString).collect(Collectors.joining(",")));
        }
    }

    private void deleteOldOKEvents(final long now) {
        if (!isRuntimeLeft()) {
            LOG.debug("Skip deletion of OK EVENTS, because maximum configured runtime reached, already");
            return;
        }
        final long eventsMaxAge = getMaxOKEventsAge(now);

        LOG.debug("Start deletion of OK EVENTS with MaxAge of {}", new Date(eventsMaxAge));
        try {
            int deleteCount = _EventLog.deleteOldOKEvents(eventsMaxAge);
            LOG.info("Deleted {} OK EVENTS", deleteCount);
        } catch (Exception ex) {
            LOG.error("{} occurred while deleting OK EVENTS: {}", ex.getClass().getSimpleName(), ex.getMessage(), ex);
        }
    }

    /**
     * If the config read throws, the value falls back to 2 days.
     */
    private long getMaxOKEventsAge(final long now) {
        long days = 2;
        try {
            days = getMessengerConfig().getOkEventAge();
        } catch (Exception e) {
            LOG.error("Could not read messenger config");
        }
        // For example, 2 days = 172,800,000 ms. The long DAY and the long days keep the product in
        // long range.
        long maxDays = days * DAY;
        return now - maxDays;
    }

    private long getMaxDatabaseAge(final long now) {
        // If the config read throws, the value falls back to 365 days. For example, a configured
        // value of 90 returns now minus 90 days, and every message older than that can be deleted.
        long days = 365;
        try {
            days = getMessengerConfig().getDatabaseMaxAge();
        } catch (Exception e) {
            LOG.error("Could not read messenger config");
        }
        long maxDays = days * DAY;
        return now - maxDays;
    }

    @Override
    protected boolean isCleanupEnabled() {
        try {
            // A config that cannot be parsed turns cleanup off instead of running it with default
            // ages.
            return getMessengerConfig().isDeleteDatabase();
        } catch (JAXBException e) {
            return false;
        }
    }

    private boolean deleteMessageRange(
            final Long minAge,
            final long maxAge,
            final boolean pings,
            final AtomicInteger deleteCount,
            final Set<Long> defectiveMessageIds) throws DbException {
        boolean messagedDeleted = false;
        // A new entity manager is used for each round. The same manager is passed on to the page
        // deletes, so the query and all transactions of this round share it and close together.
        try (final EntityManager entityManager = _hibernateSessionFactory.createNewEntityManager()) {
            CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
            CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
            Root<Message> root = criteriaQuery.from(Message.class);

            List<Predicate> predicates = new ArrayList<>();
            if (pings) {
                predicates.add(criteriaBuilder.equal(root.get("schemaSet"), "callalor"));
                predicates.add(criteriaBuilder.equal(root.get("messageType"), "PING"));
            }
            predicates.add(criteriaBuilder.lt(root.get("messageTime"), maxAge));
            if (minAge != null) {
                predicates.add(criteriaBuilder.gt(root.get("messageTime"), minAge));
            }
            if (!defectiveMessageIds.isEmpty()) {
                // Ids that failed earlier are left out, so later rounds do not select the same
                // messages again. Without this, the loop could keep finding the same undeletable
                // ids until the runtime ran out.
                predicates.add(root.get("id").in(defectiveMessageIds).not());
            }
            // Only top-level messages with no parent are selected. Their status must be
            // archiveStatus 3 or 99. The query orders by messageTime, so the oldest candidates are
            // deleted first.
            predicates.add(criteriaBuilder.isNull(root.get("parent")));
            predicates.add(root.get("archiveStatus").in(3, 99));

            criteriaQuery.where(predicates.toArray(new Predicate[0]));
            criteriaQuery.select(root.get("id"));
            criteriaQuery.orderBy(criteriaBuilder.asc(root.get("messageTime")));

            TypedQuery<Long> query = entityManager.createQuery(criteriaQuery);
            query.setMaxResults(MAX_RESULTS);
            List<Long> messageIdsToDelete = query.getResultList();
            if (!messageIdsToDelete.isEmpty()) {
                messagedDeleted = true;
                // The runtime is checked again after the query, because the query itself can take
                // long. If time has run out, nothing is deleted, but true is still returned.
                if (isRuntimeLeft()) {
                    deleteMessagesByIds(messageIdsToDelete, entityManager, deleteCount, defectiveMessageIds);
                    LOG.debug("Deleted {} ParentMessages. Overall {}", messageIdsToDelete.size(), deleteCount.get());
                }
            }
        }
        return messagedDeleted;
    }

    /**
     * Deletes a list of message-DB entries, split into chunks of DELETE_TRANSACTION_SIZE
     *
     * @param messageDataIds list of ids to delete
     */
    private void deleteMessagesByIds(
            final List<Long> messageDataIds,
            final EntityManager entityManager,
            final AtomicInteger deleteCount,
            final Set<Long> defectiveMessageIds) throws DbException {
        // Up to DELETE_TRANSACTION_SIZE ids are deleted as a single page. A larger list is grouped
        // by position divided by 200. For example, 450 ids give groups 0, 1 and 2, holding 200,
        // 200 and 50 ids. groupingBy makes no promise about the order of the groups, and the pages
        // do not depend on each other.
        if (messageDataIds.size() <= DELETE_TRANSACTION_SIZE) {
            deletePageOfMessagesById(messageDataIds, entityManager, deleteCount, defectiveMessageIds);
        } else {
            AtomicInteger counter = new AtomicInteger();
            Collection<List<Long>> result = messageDataIds.stream()
                    .collect(Collectors.groupingBy(it -> counter.getAndIncrement() / DELETE_TRANSACTION_SIZE))
                    .values();
            for (Collection<Long> messageDataIdSub : result) {
                deletePageOfMessagesById(messageDataIdSub, entityManager, deleteCount, defectiveMessageIds);
            }
        }
        // Give the DB some extra time to serve other requests
        try {
            LOG.debug("Delay CleanupThread for {}ms, to give DB chance to recover...", DELAY_AFTER_DELETE_MILLIS);
            // The sleep happens once per round, after all its pages, not after each page. If the
            // thread is interrupted, the interrupt flag is set again, but the loop itself does not
            // check it.
            Thread.sleep(DELAY_AFTER_DELETE_MILLIS);
            LOG.debug("Wakeup from Cleanup-Delay");
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Deletes a page of messages as a batch. If the batch fails, we start a
     * deletion one-by-one. But if there are ACCEPTED_ERRORS or more failures, we cancel deletion
     *
     * @param messageDataIds list of ids to delete
     * @throws DbException if too many single deletions failed
     */
    private void deletePageOfMessagesById(
            final Collection<Long> messageDataIds,
            final EntityManager entityManager,
            final AtomicInteger deleteCount,
            final Set<Long> defectiveMessageIds) throws DbException {
        try {
            LOG.debug("Start deletion of page of {} messages", messageDataIds.size());
            // The queue checks and the delete share one transaction, so a page is either fully
            // deleted or fully rolled back.
            entityManager.getTransaction().begin();

            // If any id in the page is still queued, the page throws a DbException to force the
            // slower one-by-one path below. The -1 code only marks this case.
            if (inboundQueueingDAO.containsMessages(messageDataIds, entityManager)) {
                throw new DbException(-1, "Messages in InboundQueue");
            }

            if (outboundQueueingDAO.containsMessages(messageDataIds, entityManager)) {
                throw new DbException(-1, "Messages in OutboundQueue");
            }

            LOG.trace("start messageDAO.deleteByIds");
            _messageDAO.deleteByIds(messageDataIds, entityManager);
            entityManager.getTransaction().commit();
            // The counter is increased only after the commit succeeds, so pages that were rolled
            // back are never counted.
            deleteCount.addAndGet(messageDataIds.size());
            LOG.debug("Deleted page of {} messages. Overall {}", messageDataIds.size(), deleteCount.get());
        } catch (DbException e) {
            entityManager.getTransaction().rollback();
            LOG.error("PageDelete of {} messages failed due to {} ('{}') => start deletion one-by-one", messageDataIds.size(), e.getClass().getName(),
                    e.getMessage());
            // on exception we try single delete
            for (long messageId : messageDataIds) {
                try {
                    entityManager.getTransaction().begin();
                    _messageDAO.deleteFromMessage(messageId, entityManager);
                    entityManager.getTransaction().commit();
                    deleteCount.incrementAndGet();
                    LOG.debug("Deleted messageId {}. Overall {}", messageId, deleteCount.get());
                } catch (DbException ex) {
                    // A failed id is recorded before the rollback, so later queries in the same
                    // run leave it out.
                    defectiveMessageIds.add(messageId);
                    entityManager.getTransaction().rollback();
                    LOG.error("Deletion of message (id={}) failed due to {} ('{}')", messageId, ex.getClass().getSimpleName(), ex.getMessage());
                    // The limit compares the size of the shared set, so the 100th failure in the
                    // whole run aborts the run, even if the earlier failures came from other
                    // pages. The rethrown exception passes through deleteMessagesByIds and
                    // deleteMessagesLooped up to doCleanup.
                    if (defectiveMessageIds.size() >= ACCEPTED_ERRORS) {
                        // if too many errors occurred
                        LOG.error("ErrorCount exceeds maximum of {} => cancel Cleanup", ACCEPTED_ERRORS);
                        throw ex;
                    }
                }
            }
        }
    }
}
