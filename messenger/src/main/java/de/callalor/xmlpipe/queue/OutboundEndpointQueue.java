package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.util.logging.Log;

import jakarta.persistence.EntityManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Supplier;

/**
 * This implementation allows parallel ordering of message depending on their priority.
 * The In Transit queue holds a limited number of items at a time while the regular queue is unbounded.
 * The In Transit limit is a dynamic value which can change at runtime and is updated in this object on access.
 */
public class OutboundEndpointQueue implements EndpointQueue {

    private final Log log;
    /**
     * Without a comparator, the PriorityQueue orders by the natural ordering of IQueueMessage.
     */
    private final PriorityQueue<IQueueMessage> queue;
    private final Queue<IQueueMessage> inTransit;
    /**
     * Unique id to message for removeById. A second message with the same unique id replaces the
     * first here, while both stay queued.
     */
    private final Map<Long, IQueueMessage> lookup;
    private final Supplier<Integer> inTransitLimit;
    private final long maxIdleTime;
    private final AtomicLong timeOfLastAddedMessage;
    /**
     * ReentrantLock lets offer, remove and removeById call size() or remove() while already
     * holding the lock.
     */
    private final ReentrantLock lock;
    private final String endpoint;

    public OutboundEndpointQueue(final String endpoint, final Supplier<Integer> inTransitLimit, final long maxIdleTime) {
        this.log = new Log("Messenger." + getClass().getName());
        this.endpoint = endpoint;
        this.inTransitLimit = inTransitLimit;
        this.maxIdleTime = maxIdleTime;
        this.queue = new PriorityQueue<>();
        this.inTransit = new LinkedBlockingQueue<>();
        this.lookup = new HashMap<>();
        this.lock = new ReentrantLock();
        // Counting from construction lets an empty queue that never received a message still
        // expire in canBeDeleted.
        this.timeOfLastAddedMessage = new AtomicLong(System.currentTimeMillis());
    }

    @Override
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public void updateTimeOfLastAddedMessage() {
        this.timeOfLastAddedMessage.set(System.currentTimeMillis());
    }

    @Override
    public boolean offer(final IQueueMessage queueMessage) {
        lock.lock();
        try {
            if (this.queue.offer(queueMessage)) {
                // Indexed only after the priority queue accepted the message, so lookup never
                // holds an entry that is not queued.
                this.lookup.put(queueMessage.getUniqueId(), queueMessage);
                this.timeOfLastAddedMessage.set(System.currentTimeMillis());
                log.debug(queueMessage.getUniqueId(),
                        String.format("Added message for queue '%s'. Queue size: %s.", this.endpoint, size()));
                return true;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves the next message from the queue, based the following conditions:
     * - if we have message in transit, we poll them one by one and check if they can be send; the first one which can be send is returned
     * - otherwise, if there is transit capacity and the top most message of the queue can be send, it is moved to the in transit queue and returned, else an empty Optional is returned.
     *
     * @return the next message that can be sent, or an empty Optional
     */
    @Override
    public Optional<IQueueMessage> nextMessage() {
        lock.lock();
        try {
            // Each message is polled and offered back before the check, so the one returned moves
            // to the tail. The next call then tries the others first. The loop bound stays fixed
            // because the size does not change.
            for (int i = 0; i < inTransit.size(); i++) {
                IQueueMessage queueMessage = this.inTransit.poll();
                this.inTransit.offer(queueMessage);
                if (queueMessage.canBeSent()) {
                    return Optional.of(queueMessage);
                }
            }
            // Only the head is considered. A head that cannot be sent blocks the messages behind
            // it, even when transit capacity is free.
            if (!this.queue.isEmpty()) {
                IQueueMessage newQueueMessage = this.queue.peek();
                if (this.hasCapacity() && newQueueMessage.canBeSent()) {
                    // Removes the peeked head, which is the element just checked.
                    this.queue.remove(newQueueMessage);
                    this.inTransit.offer(newQueueMessage);
                    log.debug(newQueueMessage.getUniqueId(),
                            String.format("Moved message to transit queue '%s'. Transit queue size: %s. Transit limit: %s.",
                                    this.endpoint, this.inTransit.size(), inTransitLimit.get()));
                    return Optional.of(newQueueMessage);
                }
            }
            return Optional.empty();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean hasCapacity() {
        // The limit is read from the supplier on every call, so runtime changes apply on the next
        // check.
        return this.inTransit.size() < inTransitLimit.get();
    }

    @Override
    public boolean remove(final IQueueMessage queueMessage) {
        lock.lock();
        try {
            // In-transit messages are checked first. The lookup entry is dropped only when the
            // message was found in one of the two queues.
            if (this.inTransit.remove(queueMessage) ||
                    (this.queue.contains(queueMessage) && this.queue.remove(queueMessage))) {
                this.lookup.remove(queueMessage.getUniqueId());
                log.debug(queueMessage.getUniqueId(),
                        String.format("Removed message from queue '%s'. Queue size: %s.", this.endpoint, size()));
                return true;
            }
            return false;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public int size() {
        lock.lock();
        try {
            return this.inTransit.size() + this.queue.size();
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean canBeDeleted() {
        if (size() > 0) {
            return false;
        }
        // Deletable only when empty and no message has been added for longer than maxIdleTime
        // milliseconds.
        return (System.currentTimeMillis() - this.timeOfLastAddedMessage.get()) > maxIdleTime;
    }

    @Override
    public Optional<IQueueMessage> removeById(final long messageUniqueId, final EntityManager entityManager) {
        lock.lock();
        try {
            IQueueMessage queueMessage = lookup.get(messageUniqueId);
            if (queueMessage != null) {
                remove(queueMessage);
            }
            return Optional.ofNullable(queueMessage);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Optional<IQueueMessage> removeById(final long messageUniqueId) {
        // Delegates with a null EntityManager, which the overload above never reads.
        return this.removeById(messageUniqueId, null);
    }
}
