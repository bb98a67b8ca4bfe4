/*
 * Inbound queue for one endpoint, split between a database table reached through
 * InboundQueueingDAO and an in-memory in-transit list of messages already claimed from it. offer()
 * stores new messages. nextMessage() first retries in-transit messages and then claims a fresh one
 * from the database when capacity and the adapter allow it. remove() and removeById() delete from
 * both places. Endpoints whose adapter supports inbound polling are served instead by
 * getNextBusinessMessage(), getNextSignal() and the confirm and reset methods, which work on the
 * database alone. The registered adapter is looked up again on each call, so a registry change
 * takes effect on the next call.
 */
package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.ClaimedInboundMessage;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;

import jakarta.annotation.Nullable;
import jakarta.persistence.EntityManager;

import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InboundEndpointQueue implements EndpointQueue {

  private final Logger log = LogManager.getLogger("Messenger." + this.getClass().getSimpleName());
  /**
   * Messages claimed from the database and not yet removed; a concurrent queue because it is read
   * and changed without locking. Its size is what hasCapacity() measures.
   */
  private final Queue<IQueueMessage> inTransit;
  /**
   * Read on every use, so the limit can change while the queue is running.
   */
  private final Supplier<Integer> inTransitLimit;
  /**
   * In milliseconds, since canBeDeleted() compares it with a difference of
   * System.currentTimeMillis() values.
   */
  private final long maxIdleTime;
  /**
   * Starts at construction time, so a new queue that has never received a message is not deletable
   * until maxIdleTime has passed.
   */
  private final AtomicLong timeOfLastAddedMessage;
  private final String endpoint;
  private final InboundQueueingDAO inboundQueueingDAO;
  private final AdapterRegistry adapterRegistry;
  private final InboundQueueMessageFactory inboundQueueMessageFactory;

  public InboundEndpointQueue
      (
          final String endpoint,
          final Supplier<Integer> inTransitLimit,
          final long maxIdleTime,
          final InboundQueueingDAO inboundQueueingDAO,
          final AdapterRegistry adapterRegistry,
          final InboundQueueMessageFactory inboundQueueMessageFactory
      ) {
    this.endpoint = endpoint;
    this.inTransitLimit = inTransitLimit;
    this.maxIdleTime = maxIdleTime;
    this.inboundQueueingDAO = inboundQueueingDAO;
    this.adapterRegistry = adapterRegistry;
    this.inboundQueueMessageFactory = inboundQueueMessageFactory;
    this.inTransit = new ConcurrentLinkedQueue<>();
    this.timeOfLastAddedMessage = new AtomicLong(System.currentTimeMillis());
  }

  @Override
  public String getEndpoint() {
    return endpoint;
  }

  @Override
  public void updateTimeOfLastAddedMessage() {
    timeOfLastAddedMessage.set(System.currentTimeMillis());
  }

  @Override
  public boolean offer(final IQueueMessage queueMessage) {
    // The time is refreshed even when the message is rejected or storing it fails.
    updateTimeOfLastAddedMessage();
    try {
      // Only InboundQueueMessage instances are stored; any other type returns false without
      // touching the database.
      if (queueMessage instanceof InboundQueueMessage inboundQueueMessage) {
        inboundQueueingDAO.addToInboundQueue(inboundQueueMessage);
        log.info("Added message to InboundQueue of '{}' in database", endpoint);
        return true;
      }
      // A storage failure shows only as the IllegalStateException.
      return false;
    } catch (DbException e) {
      throw new IllegalStateException("Can't offer inbound message to queue", e);
    }
  }

  @Override
  public Optional<IQueueMessage> nextMessage() {
    // Three cases: with no polling adapter, pending messages are claimed; a polling adapter
    // without acknowledgements claims only signals; a polling adapter with acknowledgements gets
    // nothing here.
    final var pollingAdapter = getPollingAdapter();
    if (Objects.nonNull(pollingAdapter) && pollingAdapter.supportsAcknowledgements()) {
      // Messages for polling adapters with acknowledgements are not handed out here.
      return Optional.empty();
    }
    log.trace("Try to get next message from queue {}", endpoint);
    // Rotates the in-transit list: each message is taken from the head and put back at the tail
    // before it is checked, so repeated calls try the messages in turn rather than always the
    // first.
    for (int i = 0; i < inTransit.size(); i++) {
      Optional<IQueueMessage> queueMessage = Optional.ofNullable(inTransit.poll());
      if (queueMessage.isPresent()) {
        inTransit.offer(queueMessage.get());
        if (queueMessage.get().canBeSent()) {
          // On a false result the message is dropped from the transit list and the loop goes on
          // with the next one.
          if (inboundQueueingDAO.setNextTransmission(queueMessage.get().getUniqueId(), null)) {
            log.debug("Start transit of InboundMessage of queue {}", endpoint);
            return queueMessage;
          } else {
            inTransit.remove(queueMessage.get());
            log.info("Dropped InboundMessage {} from transit queue '{}': no longer in transfer by this messenger",
                queueMessage.get().getUniqueId(), endpoint);
          }
        }
      }
    }
    // A new claim is made only when no in-transit message was handed out, the transit list is
    // below its limit, and the adapter is registered and not down.
    if (hasCapacity() && isEndpointUp()) {
      Optional<ClaimedInboundMessage> claimedMessage =
          Objects.isNull(pollingAdapter) ?
              inboundQueueingDAO.claimNextPendingMessage(endpoint) :
              inboundQueueingDAO.claimNextPendingSignal(endpoint);
      if (claimedMessage.isPresent()) {
        log.trace("Next message found in database for endpoint {}", endpoint);
        // Added to the transit list so that later calls retry it and hasCapacity() counts it.
        IQueueMessage newQueueMessage = inboundQueueMessageFactory.create(null, claimedMessage.get(), endpoint);
        inTransit.offer(newQueueMessage);
        log.debug("Moved message to transit queue '{}'. Transit queue size: {}. Transit limit: {}.",
            endpoint, inTransit.size(), inTransitLimit.get());
        return Optional.of(newQueueMessage);
      }
      log.trace("InboundMessageQueue {} is empty.", endpoint);
    }
    return Optional.empty();
  }

  /**
   * Only for polling adapters that are up. The claim uses the adapter's processing timeout, and
   * the result is not added to the transit list.
   */
  public Optional<IQueueMessage> getNextBusinessMessage() {
    if (isPollingAdapter() && isEndpointUp()) {
      final AdapterInfo adapterInfo = adapterRegistry.getAdapter(endpoint);
      return inboundQueueingDAO.claimNextPollingMessage(endpoint, adapterInfo.getProcessingTimeout())
          .map(value -> inboundQueueMessageFactory.create(null, value, endpoint));
    }
    return Optional.empty();
  }

  /**
   * Signal counterpart of getNextBusinessMessage(), under the same conditions.
   */
  public Optional<IQueueMessage> getNextSignal() {
    if (isPollingAdapter() && isEndpointUp()) {
      final AdapterInfo adapterInfo = adapterRegistry.getAdapter(endpoint);
      return inboundQueueingDAO.claimNextPollingSignal(endpoint, adapterInfo.getProcessingTimeout())
          .map(value -> inboundQueueMessageFactory.create(null, value, endpoint));
    }
    return Optional.empty();
  }

  private boolean isPollingAdapter() {
    return getPollingAdapter() != null;
  }

  @Nullable
  private AdapterInfo getPollingAdapter() {
    final AdapterInfo adapterInfo = adapterRegistry.getAdapter(endpoint);
    // Null when no adapter is registered for the endpoint or when it does not support inbound
    // polling.
    return adapterInfo != null && adapterInfo.supportsInboundMessagePolling() ? adapterInfo : null;
  }

  /**
   * On success it returns a message built from the id alone, not from the stored content; a
   * DbException is logged and yields empty.
   */
  public Optional<IQueueMessage> confirmPollingMessage(final long messageUniqueId) {
    try {
      if (inboundQueueingDAO.deletePollingMessage(endpoint, messageUniqueId, 0)) {
        return Optional.of(inboundQueueMessageFactory.create(null, new ClaimedInboundMessage(messageUniqueId, 0L),
            endpoint));
      }
    } catch (DbException e) {
      log.error("Can't confirm polling message {} for queue {}: {}", messageUniqueId, endpoint, e.getMessage());
    }
    return Optional.empty();
  }

  /**
   * Differs from confirmPollingMessage() only in the value passed to deletePollingMessage and in
   * the log text.
   */
  public Optional<IQueueMessage> confirmPollingSignal(final long messageUniqueId) {
    try {
      if (inboundQueueingDAO.deletePollingMessage(endpoint, messageUniqueId, 1)) {
        return Optional.of(inboundQueueMessageFactory.create(null, new ClaimedInboundMessage(messageUniqueId, 0L),
            endpoint));
      }
    } catch (DbException e) {
      log.error("Can't confirm polling signal {} for queue {}: {}", messageUniqueId, endpoint, e.getMessage());
    }
    return Optional.empty();
  }

  public boolean resetPollingMessage(final long messageUniqueId) {
    return inboundQueueingDAO.resetPollingMessage(endpoint, messageUniqueId);
  }

  /**
   * A missing adapter counts as down and is logged as an error on every call.
   */
  private boolean isEndpointUp() {
    final AdapterInfo adapterInfo = adapterRegistry.getAdapter(endpoint);
    if (adapterInfo == null) {
      log.error("No registered adapter found for {}", endpoint);
      return false;
    }
    boolean isEndpointUp = !adapterInfo.isDown();
    if (!isEndpointUp) log.debug("Endpoint {} is down", endpoint);
    return isEndpointUp;
  }

  @Override
  public boolean hasCapacity() {
    // Example: with a limit of 5 and five messages in transit, this is false, so nextMessage()
    // claims nothing new.
    boolean hasCapacity = inTransit.size() < inTransitLimit.get();
    log.trace("Endpoint {} has capacity: {} (inTransit.size={} / inTransitLimit={})",
        endpoint, hasCapacity, inTransit.size(), inTransitLimit.get());
    return hasCapacity;
  }

  @Override
  public boolean remove(final IQueueMessage queueMessage) {
    boolean deletedFromDB;
    try {
      log.trace("Try to remove message from queue {}", endpoint);
      // A database failure returns false before the transit list is touched, so the message stays
      // in memory.
      deletedFromDB = inboundQueueingDAO.deleteFromInboundQueue(queueMessage.getUniqueId());
    } catch (DbException e) {
      log.error("Can't delete message from queue {}: {}", endpoint, e.getMessage());
      return false;
    }
    boolean removedFromInTransit = inTransit.remove(queueMessage);
    // Succeeds when the message was found in either place and fails only when it was found in
    // neither.
    if (!removedFromInTransit && !deletedFromDB) {
      log.warn("Message to remove not found in {} queue", endpoint);
      return false;
    }
    log.info("Removed message from queue '{}' (inTransit={} / database={}).", endpoint,
        removedFromInTransit, deletedFromDB);
    return true;
  }

  @Override
  public int size() {
    // Counted from the database, not from the transit list.
    int size = inboundQueueingDAO.getQueueSize(endpoint);
    log.trace("Size of queue {}: {}", endpoint, size);
    return size;
  }

  @Override
  public boolean canBeDeleted() {
    // Never deletable while messages are in transit. Example: with maxIdleTime 60000, an empty
    // transit list and the last add 61 s ago, this returns true.
    if (!inTransit.isEmpty()) {
      return false;
    }
    return System.currentTimeMillis() - timeOfLastAddedMessage.get() > maxIdleTime;
  }

  @Override
  public Optional<IQueueMessage> removeById(final long messageUniqueId) {
    return removeById(messageUniqueId, null);
  }

  @Override
  public Optional<IQueueMessage> removeById(final long messageUniqueId, @Nullable EntityManager entityManage) {
    // The database delete runs first, and its failure is logged rather than thrown; the transit
    // list is searched by unique id in either case.
    boolean deleted = deleteFromInboundQueue(messageUniqueId, entityManage);
    Optional<IQueueMessage> queueMessage = inTransit
        .stream()
        .filter(iq -> iq.getUniqueId() == messageUniqueId)
        .findFirst();
    queueMessage.ifPresent(inTransit::remove);
    log.debug(queueMessage.isPresent() ? "Message removed from 'in transit' queue" :
        "Message not found in 'in transit' queue");
    // When the message was only in the database, a message is built from the id with a null
    // endpoint so the caller still gets a result.
    if (queueMessage.isEmpty() && deleted) {
      queueMessage = Optional.ofNullable(inboundQueueMessageFactory.create(null, new ClaimedInboundMessage(messageUniqueId, 0L), null));
    }
    return queueMessage;
  }

  private boolean deleteFromInboundQueue(final long messageUniqueId, @Nullable EntityManager entityManage) {
    log.trace("Try to delete message from InboundQueue in database");
    boolean deleted;
    try {
      // A given EntityManager is passed on to the DAO; otherwise the DAO's plain delete is used.
      if (Objects.nonNull(entityManage)) {
        deleted = inboundQueueingDAO.deleteFromInboundQueue(messageUniqueId, entityManage);
      } else {
        deleted = inboundQueueingDAO.deleteFromInboundQueue(messageUniqueId);
      }
    } catch (DbException e) {
      log.error("Message can't be deleted from queue in database: {}", e.getMessage());
      deleted = false;
    }
    log.debug(deleted ? "Message deleted from InboundQueue in database" :
        "Message not found in InboundQueue in database");
    return deleted;
  }

}
