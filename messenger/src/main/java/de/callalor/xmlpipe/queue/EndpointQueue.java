/*
 * Declares a queue of IQueueMessage items for one endpoint: offering and taking messages, capacity
 * and size checks, removal by message or unique id, and idle tracking.
 */
package de.callalor.xmlpipe.queue;

import jakarta.persistence.EntityManager;

import java.util.Optional;

public interface EndpointQueue {

    String getEndpoint();

    boolean offer(IQueueMessage queueMessage);

    Optional<IQueueMessage> nextMessage();

    boolean hasCapacity();

    boolean remove(IQueueMessage queueMessage);

    int size();

    boolean canBeDeleted();

    Optional<IQueueMessage> removeById(long messageUniqueId);

    Optional<IQueueMessage> removeById(long messageUniqueId, final EntityManager entityManage);

    void updateTimeOfLastAddedMessage();

}
