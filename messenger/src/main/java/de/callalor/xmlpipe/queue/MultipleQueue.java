package de.callalor.xmlpipe.queue;

import jakarta.annotation.Nullable;
import jakarta.persistence.EntityManager;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A multiple endpoint queue manager that organizes messages into separate endpoint queues and uses a round-robin
 * approach to retrieve the next message from the queues in a fair manner. The underlying queues are thread-safe,
 * making this class thread-safe as well.
 */
public class MultipleQueue {

    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());

    private final IEndpointQueueFactory endpointQueueFactory;
    private final Map<String, EndpointQueue> lookup;
    private final Queue<EndpointQueue> endpointQueues;

    private final Set<QueueMessageConsumer> listeners;

    private final ScheduledExecutorService scheduler;
    private ScheduledFuture<?> syncQueueTask;

    /**
     * Fair read/write lock. The write lock keeps lookup and endpointQueues changing together, so
     * every registered queue is both findable by endpoint and part of the rotation.
     */
    private final ReadWriteLock rwLockForKeyStore = new ReentrantReadWriteLock(true);
    private final Lock readLock = rwLockForKeyStore.readLock();
    private final Lock writeLock = rwLockForKeyStore.writeLock();

    /**
     * Constructs a new MultipleQueue instance.
     *
     * @param endpointQueueFactory The factory for creating adaptive endpoint queues.
     */
    public MultipleQueue(final IEndpointQueueFactory endpointQueueFactory) {
        this.endpointQueueFactory = endpointQueueFactory;
        this.lookup = new ConcurrentHashMap<>();
        this.endpointQueues = new ConcurrentLinkedQueue<>(); // collection for the round-robin approach
        // A plain HashSet, so all access goes through synchronized(listeners).
        this.listeners = new HashSet<>();
        // A single thread, so two synchronizeQueues runs never overlap.
        this.scheduler = Executors.newScheduledThreadPool(1);
    }

    public synchronized void startSyncQueueTask() {
        if(syncQueueTask == null) {
            // The first sync runs immediately, then every 30 seconds; repeated calls are no-ops.
            // A failed run is logged, so it does not suppress the later runs.
            syncQueueTask = scheduler.scheduleAtFixedRate(() -> {
                try {
                    synchronizeQueues();
                } catch (RuntimeException e) {
                    log.error("Synchronizing queues failed", e);
                }
            }, 0, 30, TimeUnit.SECONDS);
        }
    }

    public void shutdown() {
        if(syncQueueTask != null) {
            // cancel(true) interrupts a sync in progress. syncQueueTask stays set afterwards, so a
            // later startSyncQueueTask does nothing.
            syncQueueTask.cancel(true);
        }
        scheduler.shutdown();
    }

    /**
     * Gets the total size of all endpoint queues.
     *
     * @return The sum of sizes of all endpoint queues.
     */
    public int size() {
        // A snapshot sum: queues are read one after another, so concurrent changes can make the
        // total slightly stale.
        final AtomicInteger size = new AtomicInteger(0);
        List.copyOf(lookup.values()).forEach(
                    entry -> {
                        size.addAndGet(entry.size());
                    });
        log.trace("Queue size: {}", size.get());
        return size.get();
    }


    /**
     * Adds a message to the corresponding endpoint queue. If the queue doesn't exist, a new one is created.
     *
     * @param queueMessage The message to add.
     * @return The result of offering the message to the appropriate endpoint queue.
     */
    public boolean offer(final IQueueMessage queueMessage) {
        final String endpoint = queueMessage.getEndpoint();

        EndpointQueue tempEndpointQueue;
        readLock.lock();
        try {
            tempEndpointQueue = lookup.get(endpoint);
        }
        finally {
            readLock.unlock();
        }

        if (tempEndpointQueue == null) {
            writeLock.lock();
            try {
                // double-checked locking, maybe another thread had created the queue between readLock.unlock() and writeLock.lock()
                tempEndpointQueue = lookup.get(endpoint);
                if (tempEndpointQueue == null) {
                    tempEndpointQueue = endpointQueueFactory.createEndpointQueue(endpoint);
                    lookup.put(endpoint, tempEndpointQueue);
                    endpointQueues.add(tempEndpointQueue);
                }
            }
            finally {
                writeLock.unlock();
            }
        }
        final EndpointQueue endpointQueue = tempEndpointQueue;
        endpointQueue.updateTimeOfLastAddedMessage();
        final boolean result = endpointQueue.offer(queueMessage);
        // Listeners are woken on every offer, whatever the offer returned.
        notifyListeners();
        return result;
    }

    private void ensureEndpointQueuesAreRegistered(List<String> endpoints) {
        writeLock.lock();
        try {
            boolean newEndpointQueueAdded = false;
            for(String endpoint : endpoints) {
                EndpointQueue endpointQueue = lookup.get(endpoint);
                if (endpointQueue == null) {
                    endpointQueue = endpointQueueFactory.createEndpointQueue(endpoint);
                    lookup.put(endpoint, endpointQueue);
                    endpointQueues.add(endpointQueue);
                    newEndpointQueueAdded = true;
                    log.info("Registered new endpoint queue: {}", endpoint);
                }
            }
            if(newEndpointQueueAdded) {
                // wakeUp is called while the write lock is still held.
                notifyListeners();
            }
        } finally {
            writeLock.unlock();
        }
    }

    private void notifyListeners () {
        synchronized (listeners) {
            listeners.forEach(QueueMessageConsumer::wakeUp);
        }
    }

    /**
     * Retrieves the next message in a round-robin fashion. If the next queue is empty,
     * it continues to the subsequent queues.
     *
     * @return An {@link Optional} containing the next message if available, or empty if all queues are empty.
     */
    public Optional<IQueueMessage> getNextMessage() {
        // The queue count is read once, so one call visits at most one full round. With 3 queues,
        // at most 3 are polled, and queues added meanwhile wait for the next call. A polled queue
        // goes to the tail even when it supplies a message, so the next call starts at the
        // following endpoint.
        for (int i = endpointQueues.size(); i > 0; i--) {
            Optional<EndpointQueue> endpointQueue;
            readLock.lock();
            try {
                endpointQueue = Optional.ofNullable(endpointQueues.poll());
                endpointQueue.ifPresent(endpointQueues::offer); // using offer(), so the queue is added again at the end of the collection
            }
            finally {
                readLock.unlock();
            }
            if (endpointQueue.isPresent()) {
                final Optional<IQueueMessage> message = endpointQueue.get().nextMessage(); // check next messages in the queue until a valid one is found
                if (message.isPresent()) {
                    return message;
                }
            } else {
                return Optional.empty();
            }
        }
        return Optional.empty();
    }


    public Optional<IQueueMessage> getNextBusinessMessage(String adapterId) {
        // Polling for an unknown adapter registers an empty queue. A sync can later remove it
        // again if canBeDeleted allows. Queues that are not InboundEndpointQueue yield empty.
        final EndpointQueue endpointQueue = getOrCreateEndpointQueue(adapterId);
        if (endpointQueue instanceof InboundEndpointQueue inboundEndpointQueue) {
            return inboundEndpointQueue.getNextBusinessMessage();
        } else {
            return Optional.empty();
        }
    }

    public Optional<IQueueMessage> getNextSignal(String adapterId) {
        final EndpointQueue endpointQueue = getOrCreateEndpointQueue(adapterId);
        if (endpointQueue instanceof InboundEndpointQueue inboundEndpointQueue) {
            return inboundEndpointQueue.getNextSignal();
        } else {
            return Optional.empty();
        }
    }

    public Optional<IQueueMessage> confirmPollingMessage(String adapterId, long messageId) {
        final EndpointQueue endpointQueue = getOrCreateEndpointQueue(adapterId);
        if (endpointQueue instanceof InboundEndpointQueue inboundEndpointQueue) {
            return inboundEndpointQueue.confirmPollingMessage(messageId);
        } else {
            return Optional.empty();
        }
    }

    public Optional<IQueueMessage> confirmPollingSignal(String adapterId, long messageId) {
        final EndpointQueue endpointQueue = getOrCreateEndpointQueue(adapterId);
        if (endpointQueue instanceof InboundEndpointQueue inboundEndpointQueue) {
            return inboundEndpointQueue.confirmPollingSignal(messageId);
        } else {
            return Optional.empty();
        }
    }

    public boolean resetPollingMessage(String adapterId, long messageId) {
        final EndpointQueue endpointQueue = getOrCreateEndpointQueue(adapterId);
        if (endpointQueue instanceof InboundEndpointQueue inboundEndpointQueue) {
            return inboundEndpointQueue.resetPollingMessage(messageId);
        } else {
            return false;
        }
    }

    private EndpointQueue getOrCreateEndpointQueue(String adapterId) {
        // Lock-free fast path, relying on ConcurrentHashMap for the lookup.
        EndpointQueue endpointQueue = lookup.get(adapterId);
        if (endpointQueue != null) {
            return endpointQueue;
        }
        writeLock.lock();
        try {
            // double-checked locking, maybe another thread had created the queue before the write lock was acquired
            endpointQueue = lookup.get(adapterId);
            if (endpointQueue==null) {
                endpointQueue = endpointQueueFactory.createEndpointQueue(adapterId);
                lookup.put(adapterId, endpointQueue);
                endpointQueues.add(endpointQueue);
            }
            return endpointQueue;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Synchronizes the endpoint queues, adding new queues for endpoints with pending messages
     * and removing endpoint queues that are empty and no longer correspond to endpoints with messages.
     */
    /*package*/void synchronizeQueues() {
        log.debug("Start synchronize InboundQueues");
        // The list is shrunk in place by remove(), so the factory must return a mutable list.
        // Example: pending [A,B,C] with registered [A,D]: A matches, D is checked for deletion,
        // and B and C are registered.
        final List<String> endpointsWithPendingMessages = endpointQueueFactory.getAllEndpointsFromQueuedMessages();
        log.trace("Found {} endpoints with pending messages", endpointsWithPendingMessages.size());
        for (EndpointQueue endpointQueue : List.copyOf(lookup.values())) {
            if (!endpointsWithPendingMessages.remove(endpointQueue.getEndpoint())) {
                writeLock.lock();
                try {
                    // Checked under the write lock, so no lookup under the read lock can hand out
                    // this queue while it is being dropped.
                    if (endpointQueue.canBeDeleted()) {
                        endpointQueues.remove(endpointQueue);
                        lookup.remove(endpointQueue.getEndpoint());
                        log.trace("Removed empty EndpointQueue {}", endpointQueue.getEndpoint());
                    }
                } finally {
                    writeLock.unlock();
                }
            }
        }

        if(!endpointsWithPendingMessages.isEmpty()) {
            log.trace("Found {} new (not yet registered) endpoints with pending messages", endpointsWithPendingMessages.size());
            ensureEndpointQueuesAreRegistered(endpointsWithPendingMessages);
        }
    }

    public boolean remove(final IQueueMessage queueMessage) {
        // When no queue exists for the message's endpoint, the result is false and listeners are
        // not notified.
        final Optional<EndpointQueue> endpointQueue = Optional.ofNullable(lookup.get(queueMessage.getEndpoint()));
        boolean deleted = endpointQueue
                .map(queue -> {
                    return queue.remove(queueMessage);
                })
                .orElse(false);
        if (deleted) {
            notifyListeners();
        }
        return deleted;
    }

    /**
     * A null or unregistered endpointId falls back to scanning every queue.
     */
    public Optional<IQueueMessage> remove (final long messageUniqueId, @Nullable final String endpointId) {
        final EndpointQueue endpointQueue = endpointId !=null ? lookup.get(endpointId) : null;
        if (endpointQueue != null) {
            final Optional<IQueueMessage> queueMessage= endpointQueue.removeById(messageUniqueId, null);
            if(queueMessage.isPresent()) {
                notifyListeners();
            }
            return queueMessage;
        } else {
            return remove(messageUniqueId);
        }
    }

    public Optional<IQueueMessage> remove(final long messageUniqueId) {
        // Scans a snapshot of the queues. The first queue that removes the id ends the search, and
        // listeners are notified only on success.
        for (final EndpointQueue endpointQueue : List.copyOf(lookup.values())) {
            final Optional<IQueueMessage> removedQueueMessage= endpointQueue.removeById(messageUniqueId);
            if (removedQueueMessage.isPresent()) {
                notifyListeners();
                return removedQueueMessage;
            }
        }
        return Optional.empty();
    }

    public Optional<IQueueMessage> remove(final long messageUniqueId, final EntityManager entityManager) {
        for (final EndpointQueue endpointQueue : List.copyOf(lookup.values())) {
            final Optional<IQueueMessage> removedQueueMessage= endpointQueue.removeById(messageUniqueId, entityManager);
            if (removedQueueMessage.isPresent()) {
                notifyListeners();
                return removedQueueMessage;
            }
        }
        return Optional.empty();
    }

    public void setListener(final QueueMessageConsumer queueMessageConsumer) {
        synchronized (listeners) {
            listeners.add(queueMessageConsumer);
        }
    }
}
