package de.seldadex.xmlpipe.messenger.database;

import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.CleanupThread;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.database.tables.ConversationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageLogDAO;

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
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEventPublisher;

/**
 * Cleans up the database. It removes messages that are older than N days where N can be
 * configured, old ping messages, old OK events and orphan conversations.
 * 
 *
 */
public class DBCleanupThread extends CleanupThread {

  private static final Logger LOG = LogManager.getLogger("Messenger.DBCleanupThread");
  /**
   * Caps the ids per query, for parents and for children alike.
   */
  private static final int MAX_RESULTS = 1000;        // maximum number of results per query
  /**
   * 1000 ids are deleted as 5 transactions of 200.
   */
  private static final int DELETE_TRANSACTION_SIZE = 200;     // number of messages in one transaction
  /**
   * Slept once per deleteMessagesByIds call, not per page.
   */
  private static final int DELAY_AFTER_DELETE_MILLIS = 300;   // milliseconds, Cleanup-Thread waits after deleting a range (to give the DB a chance to recover)
  /**
   * When this many ids have failed within one deleteMessagesLooped call, the one-by-one delete
   * rethrows and the whole cleanup run stops.
   */
  private static final int ACCEPTED_ERRORS = 100;     // maximum number of "skipped" messages
  
  final private FileRefDAO _fileRefDAO;
  final private MDNDataDAO _mdnDataDAO;
  final private MessageLogDAO _messageLogDAO;
  final private InboundQueue inboundMessageQueue;
  final private OutboundQueue outboundMessageQueue;
  final private MessageDAO _messageDAO;
  final private EventLog _EventLog;
  final private ConversationDAO _conversationDAO;
  final private IHibernateSessionFactory _hibernateSessionFactory;

  public DBCleanupThread(final IHibernateSessionFactory hibernateSessionFactory,
                         final MessengerConfig messengerConfig,
                         final ReferenceDateTask referenceDateTask,
                         final FileRefDAO fileRefDAO,
                         final MDNDataDAO mdnDataDAO,
                         final MessageLogDAO messageLogDAO,
                         final MessageDAO messageDAO,
                         final EventLog EventLog,
                         final ConversationDAO conversationDAO,
                         ApplicationEventPublisher applicationEventPublisher,
                         InboundQueue inboundMessageQueue,
                         OutboundQueue outboundMessageQueue,
                         ScheduledExecutorService executorService) {
    super(applicationEventPublisher, messengerConfig, referenceDateTask, executorService, "DBCleanup");
    _fileRefDAO = fileRefDAO;
    _mdnDataDAO = mdnDataDAO;
    _messageLogDAO = messageLogDAO;
    _messageDAO = messageDAO;
    _EventLog = EventLog;
    _hibernateSessionFactory = hibernateSessionFactory;
    _conversationDAO = conversationDAO;
    this.inboundMessageQueue = inboundMessageQueue;
    this.outboundMessageQueue = outboundMessageQueue;
  }

  @Override
  protected Logger getLogger() {
    return LOG;
  }

  @Override
  protected void doCleanup() {
    try {
      // One reference time for all steps, so the age limits agree with each other.
      long now = getReferenceDateTask().getReferenceCurrentTimeMillis();
      // Each step checks the runtime budget itself and is skipped once it is spent. A DbException
      // from the two message steps ends the run here; the later steps catch their own errors.
      deleteOldMessageEntries(now);
      deleteOldPingentries(now);
      deleteOldOKEvents(now);
      deleteOrphanConversation();
    } catch (Exception ex) {
      LOG.error(String.format(
        "%s occurred while processing DB cleanup: %s", ex.getClass().getSimpleName(), ex.getMessage()), ex);
    }
  }

  private void deleteOrphanConversation() {
    if (!isRuntimeLeft()) {
      LOG.debug("Skip deletion of orphan conversations, because maximum configured runtime reached, already");
      return;
    }

    try (EntityManager entityManager = _hibernateSessionFactory.createNewEntityManager()) {
      entityManager.getTransaction().begin();
      long startTime = System.currentTimeMillis();
      LOG.debug("Start deletion of orphan conversations");
      // All orphans go in one transaction; a failure rolls back every one of them.
      int deletedConversation = _conversationDAO.deleteOrphaned(entityManager);
      LOG.info("Deleted {} orphan conversations in {} seconds", deletedConversation,
               (System.currentTimeMillis() - startTime) / 1000);
      entityManager.getTransaction().commit();
    } catch (Exception ex) {
      LOG.error(String.format(
        "%s occurred while deleting orphan conversation records: %s", ex.getClass().getSimpleName(), ex.getMessage()), ex);
    }
  }

  /**
   * Delete all ping messages older than one day, but not older than two days.
   * 
   * @param now
   *            the current time
   * @throws DbException
   */
  private void deleteOldPingentries(final long now) throws DbException {
    // Only pings aged between one and two days, both bounds exclusive. With now at day 10, pings
    // between day 8 and day 9 go; younger pings stay.
    deleteMessagesLooped(now - (2 * ICleanupThread.DAY), now - ICleanupThread.DAY, true);
  }

  /**
   * Delete all messages older than X days.
   * 
   * @param now
   *            the current time
   * @throws DbException
   */
  private void deleteOldMessageEntries(final long now) throws DbException {
    // A null minimum means no lower bound.
    deleteMessagesLooped(null, getMaxDatabaseAge(now), false);
  }

  private void deleteMessagesLooped(final Long messageMinAge, final long messageMaxAge,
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

    // Delete whole parent-message packages (including their child messages)
    AtomicInteger deleteCount = new AtomicInteger();
    // Shared by all ranges of this call, so ids that failed once are left out of later queries and
    // the loop cannot keep fetching the same rows.
    Set<Long> defectiveMessageIds = new HashSet<>();

    long deleteStart = System.currentTimeMillis();
    boolean messagesDeleted;
    // Stops when a range finds no parent messages or the runtime budget is spent.
    do {

      messagesDeleted = deleteMessageRange(messageMinAge, messageMaxAge, pings, deleteCount, defectiveMessageIds);
      if (messagesDeleted) {
        LOG.debug("... {} {} entries deleted.", deleteCount.get(), type);
      }
    } while (messagesDeleted && isRuntimeLeft());

    if (!isRuntimeLeft()) {
      LOG.info("Cleanup stopped, because maximum configured runtime reached");
    }
    long deleteDuration = (System.currentTimeMillis() - deleteStart) / 1000;
    LOG.info(
      "{} {} entries deleted overall in {} seconds. {} error(s) occurred", deleteCount.get(), type, deleteDuration, defectiveMessageIds.size());

    if (!defectiveMessageIds.isEmpty()) {
      LOG.warn(
        "The following MessageDBIds couldn't be deleted, due to DB-Errors: {}",
        defectiveMessageIds.stream().map(Object::toString).collect(Collectors.joining(",")));
    }
  }

  private void deleteOldOKEvents(final long now) {
    if (!isRuntimeLeft()) {
      LOG.debug("Skip deletion of OK EVENTS, because maximum configured runtime reached, already");
      return;
    }

    long eventsMaxAge = getMaxOKEventsAge(now);

    LOG.debug("Start deletion of OK EVENTS with MaxAge of {}", new Date(eventsMaxAge));
    try {
      final int deleteCount = _EventLog.deleteOldOKEvents(eventsMaxAge);

      LOG.info("Deleted {} OK EVENTS", deleteCount);
    } catch (Exception ex) {
      LOG.error(ex.getClass().getSimpleName() + " occurred while deleting OK EVENTS: " + ex.getMessage(), ex);
    }
  }

  private long getMaxOKEventsAge(final long now) {
    // Falls back to 2 days if the config cannot be read; 2 days is 172,800,000 ms.
    long days = 2;
    try {
      days = getMessengerConfig().getOkEventAge();
    } catch (Exception e1) {
      LOG.error("Could not read messenger config");
    }
    final long maxDays = ICleanupThread.DAY * days;
    return now - maxDays;
  }

  private long getMaxDatabaseAge(final long now) {
    // Falls back to 365 days if the config cannot be read.
    long days = 365;
    try {
      days = getMessengerConfig().getDatabaseMaxAge();
    } catch (Exception e1) {
      LOG.error("Could not read messenger config");
    }
    final long maxDays = ICleanupThread.DAY * days;
    return now - maxDays;
  }

  @Override
  protected boolean isCleanupEnabled() {
    try {
      return getMessengerConfig().isDeleteDatabase();
    } catch (JAXBException e) {
      // An unreadable config disables the cleanup.
      return false;
    }
  }

  @Override
  public String getServiceName() {
    return DBCleanupThread.class.getSimpleName();
  }

  /**
   * Deletes a range of parent-message (=no child-messages) from Database, that have a MessageTime lower than maxAge, and higher than MinAge (optional)
   * If parameter 'pings' is set, only ping-messages are deleted
   * DefectiveMessages (known from DB-Errors) will not be included in query (further Deletes of Range will not affect them)
   * 
   * @param minAge
   *            is the minimum age of deleted messages (null to no minimum)
   * @param maxAge
   *            is the maximum age of deleted messages
   * @param pings
   *            if true, only ping-messages are removed
   * @param deleteCount
   *            total of deleted messages (will be set inside of the method)
   * @param defectiveMessageIds
   *            all known error-ids (will be extended inside of the method). Filter to not include them in query again.
   * @return true if messages to delete were found
   * @throws DbException
   */
  private boolean deleteMessageRange(final Long minAge, final long maxAge, final boolean pings, final AtomicInteger deleteCount,
                                     final Set<Long> defectiveMessageIds) throws DbException {
    boolean messagedDeleted = false;
    try (EntityManager entityManager = _hibernateSessionFactory.createNewEntityManager()) {
      final CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
      CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
      Root<Message> root = criteriaQuery.from(Message.class);
      List<Predicate> predicates = new ArrayList<>();
      if (pings) {
        predicates.add(criteriaBuilder.equal(root.get("schemaSet"), "callalor"));
        predicates.add(criteriaBuilder.equal(root.get("messageType"), "PING"));
      }
      // Both age bounds are strict, so a message exactly at a bound is kept.
      predicates.add(criteriaBuilder.lt(root.get("messageTime"), maxAge));
      if (minAge != null) {
        predicates.add(criteriaBuilder.gt(root.get("messageTime"), minAge));
      }
      if (!defectiveMessageIds.isEmpty()) {
        // Added only when there are defective ids, so the query never holds an empty IN list.
        predicates.add(root.get("id").in(defectiveMessageIds).not());
      }
      // Only top-level messages; children are reached through their parents.
      predicates.add(criteriaBuilder.isNull(root.get("parent")));

      criteriaQuery.where(predicates.toArray(new Predicate[0]));
      criteriaQuery.select(root.get("id"));
      // Oldest first, so a run cut short by the runtime limit has removed the oldest messages.
      criteriaQuery.orderBy(criteriaBuilder.asc(root.get("messageTime")));
      TypedQuery<Long> query = entityManager.createQuery(criteriaQuery);
      query.setMaxResults(MAX_RESULTS);
      List<Long> messageIdsToDelete = query.getResultList();

      if (!messageIdsToDelete.isEmpty()) {
        // Children are deleted before their parents, so no remaining row points at a deleted
        // parent.
        deleteChildMessagesLooped(messageIdsToDelete, entityManager, deleteCount, defectiveMessageIds);
        // True even when the parents are skipped for lack of runtime; the caller's runtime check
        // then ends the loop and the parents are fetched again in a later run.
        messagedDeleted = true;

        // Delete ParentMessages
        if (isRuntimeLeft()) {
          deleteMessagesByIds(messageIdsToDelete, entityManager, deleteCount, defectiveMessageIds);

          LOG.debug("Deleted {} ParentMessages. Overall {}", messageIdsToDelete.size(), deleteCount.get());
        }
      }
    }

    return messagedDeleted;
  }

  /**
   * Loops until all child-messages (of the parentMessageIds) are removed from DB
   * or the maximum configured runtime is reached
   *
   * @param parentMessageIds
   *            to the child-messages to delete
   * @param deleteCount
   *            total of deleted messages (will be set inside of the method)
   * @param defectiveMessageIds
   *            all known error-ids (will be extended inside of the method). Filter to not include them in query again.
   * @throws DbException
   */
  private void deleteChildMessagesLooped(final List<Long> parentMessageIds, final EntityManager entityManager,
                                         final AtomicInteger deleteCount, final Set<Long> defectiveMessageIds) throws DbException {
    boolean childMessagesDeleted = false;
    int loopCount = 0;

    do {
      // Each pass deletes up to 1000 children; deleted and defective ones drop out of the next
      // query, so the loop ends once none are left.
      childMessagesDeleted = deleteChildMessageRange(parentMessageIds, entityManager, deleteCount, defectiveMessageIds);
      loopCount++;

      if (childMessagesDeleted && loopCount > 1) {
        LOG.debug("Deleted {} messages overall", deleteCount.get());
      }

    } while (childMessagesDeleted && isRuntimeLeft());
  }

  /**
   * Deletes a range of child messages from Database
   * DefectiveMessages (known from DB-Errors) will not be included in query (further Deletes of Range will not affect them)
   *
   * @param parentMessageIds
   *            which children will be deleted
   * @param deleteCount
   *            total of deleted messages (will be set inside of the method)
   * @param defectiveMessageIds
   *            all known error-ids (will be extended inside of the method). Filter to not include them in query again.
   * @return boolean true, if at least one child message was found
   * @throws DbException
   */

  // TODO: delete child-message-range independent of parentMessageIds, but with a
  // group by message_parent
  private boolean deleteChildMessageRange(final List<Long> parentMessageIds, final EntityManager entityManager,
                                          final AtomicInteger deleteCount, final Set<Long> defectiveMessageIds) throws DbException {
    CriteriaBuilder criteriaBuilder = entityManager.getCriteriaBuilder();
    CriteriaQuery<Long> criteriaQuery = criteriaBuilder.createQuery(Long.class);
    Root<Message> root = criteriaQuery.from(Message.class);
    criteriaQuery.select(root.get("id"));
    if (defectiveMessageIds.isEmpty()) {
      criteriaQuery.where(root.get("parent").get("id").in(parentMessageIds));
    } else {
      criteriaQuery.where(root.get("parent").get("id").in(parentMessageIds), root.get("id").in(defectiveMessageIds).not());
    }
    TypedQuery<Long> query = entityManager.createQuery(criteriaQuery);
    query.setMaxResults(MAX_RESULTS);
    List<Long> childMessageIds = query.getResultList();
    if (!childMessageIds.isEmpty()) {
      deleteMessagesByIds(childMessageIds, entityManager, deleteCount, defectiveMessageIds);
      LOG.debug("Deleted {} ChildMessages. Overall {}", childMessageIds.size(), deleteCount.get());
    }

    return !childMessageIds.isEmpty();
  }

  /**
   * Removes the messages and their queue, mdnData, fileref and message log entries, at the appropriate tables
   *
   * @param messageDataIds
   *            MessageDBIds of the messages to delete
   * @param deleteCount
   *            total of deleted messages (will be set inside of the method)
   * @param defectiveMessageIds
   *            all known error-ids (will be extended inside of the method). Filter to not include them in query again.
   * @throws DbException
   */
  private void deleteMessagesByIds(final List<Long> messageDataIds, final EntityManager entityManager,
                                   final AtomicInteger deleteCount, final Set<Long> defectiveMessageIds) throws DbException {
    // Larger lists are split by position into pages of at most 200: 450 ids become 200, 200 and
    // 50.
    if (messageDataIds.size() <= DELETE_TRANSACTION_SIZE) {
      deletePageOfMessagesById(messageDataIds, entityManager, deleteCount, defectiveMessageIds);
    } else {
      AtomicInteger counter = new AtomicInteger();
      Collection<List<Long>> result =
        messageDataIds.stream().collect(Collectors.groupingBy(it -> counter.getAndIncrement() / DELETE_TRANSACTION_SIZE)).values();

      for (Collection<Long> messageDataIdSub : result) {
        deletePageOfMessagesById(messageDataIdSub, entityManager, deleteCount, defectiveMessageIds);
      }
    }

    // Calm down DB by let Cleanup-Thread "Sleep"
    try {
      LOG.debug("Delay CleanupThread for {}ms, to give DB chance to recover...", DELAY_AFTER_DELETE_MILLIS);
      Thread.sleep(DELAY_AFTER_DELETE_MILLIS);
      LOG.debug("Wakeup from Cleanup-Delay");
    } catch (InterruptedException ie) {
      // Restores the interrupt flag so the interruption is not lost.
      Thread.currentThread().interrupt();
    }
  }

  private void deletePageOfMessagesById(final Collection<Long> messageDataIds, final EntityManager entityManager,
                                       AtomicInteger deleteCount, final Set<Long> defectiveMessageIds) throws DbException {
    // Delete the whole page in one transaction;
    // if that fails, delete message by message, each in an own transaction

    try {
      entityManager.getTransaction().begin();

      // Rows that refer to the messages are deleted before the message rows themselves.
      inboundMessageQueue.deleteByMessageIds(messageDataIds, entityManager);
      outboundMessageQueue.deleteByMessageIds(messageDataIds, entityManager);
      _mdnDataDAO.deleteByMessageDataIds(messageDataIds, entityManager);
      _fileRefDAO.deleteByMessageDataIds(messageDataIds, entityManager);
      _messageLogDAO.deleteByMessageDataIds(messageDataIds, entityManager);
      _messageDAO.deleteByIds(messageDataIds, entityManager);

      entityManager.getTransaction().commit();
      // Counted only after commit, so a rolled-back page adds nothing.
      deleteCount.addAndGet(messageDataIds.size());
      LOG.debug("Deleted page of {} messages. Overall {}", messageDataIds.size(), deleteCount.get());

    } catch (DbException e) {
      // After rolling back the page, each id is retried in its own transaction, so one failing
      // message does not keep the other ids of the page.
      entityManager.getTransaction().rollback();

      LOG.error("PageDelete of {} messages failed due to {} ('{}') => start deletion one-by-one",
        messageDataIds.size(), e.getClass().getSimpleName(), e.getMessage());

      // Find Message that crash the system ...
      for (long messageId : messageDataIds) {
        try {
          entityManager.getTransaction().begin();
          inboundMessageQueue.deleteFromInboundQueue(messageId, entityManager);
          outboundMessageQueue.deleteFromOutboundQueue(messageId, entityManager);
          _mdnDataDAO.deleteMDNData(messageId, entityManager);
          _fileRefDAO.deleteFromFileRef(messageId, entityManager);
          _messageLogDAO.deleteFromMessageLog(messageId, entityManager);
          _messageDAO.deleteFromMessage(messageId, entityManager);
          entityManager.getTransaction().commit();

          deleteCount.incrementAndGet();
          LOG.debug("Deleted messageId {}. Overall {}", messageId, deleteCount.get());

        } catch (DbException e2) {
          // Recorded so later queries in this run skip this id.
          defectiveMessageIds.add(messageId);
          entityManager.getTransaction().rollback();

          LOG.error("Deletion of message (id={}) failed due to {} ('{}')", messageId, e2.getClass().getSimpleName(), e2.getMessage());

          // The limit counts failures over the whole deleteMessagesLooped call. Rethrowing stops
          // the loop and reaches doCleanup, which skips the remaining steps.
          if (defectiveMessageIds.size() >= ACCEPTED_ERRORS) {
            LOG.error("ErrorCount exceeds maximum of {} => cancel Cleanup", ACCEPTED_ERRORS);
            throw e2;
          }
        }
      }
    }
  }
}
