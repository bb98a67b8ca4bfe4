/*
 * Drives polled delivery for an adapter on top of InboundQueue. poll() and pollSignal() share one
 * loop. It claims a message and runs a sending task for it. It then either hands the message back
 * while a response is awaited or moves on to the next pending one. The confirm and complete
 * methods remove the claimed entry from the queue and finish the delivery through a fresh task,
 * passing whether the adapter confirmed it. reset() releases a claim without completing it.
 */
package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.messenger.adapter.InboundDeliveryCallback;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Polling interaction with the inbound queue.
 * Handles both business messages ({@link #poll}, {@link #confirm},
 * {@link #completeWithoutConfirmation}) and signals
 * ({@link #pollSignal}, {@link #confirmSignal}, {@link #completeSignalWithoutConfirmation}).
 */
public class InboundPollingConsumer {

  private final InboundQueue inboundQueue;
  private final QueueMessageSendingInboundTaskFactory taskFactory;

  public InboundPollingConsumer(final InboundQueue inboundQueue,
                                final QueueMessageSendingInboundTaskFactory taskFactory) {
    this.inboundQueue = inboundQueue;
    this.taskFactory = taskFactory;
  }

  public Optional<InboundQueueMessage> poll(final String adapterId,
                                            final InboundDeliveryCallback deliveryCallback) {
    return poll(adapterId, () -> inboundQueue.getNextBusinessMessage(adapterId), deliveryCallback);
  }

  public Optional<InboundQueueMessage> pollSignal(final String adapterId,
                                                  final InboundDeliveryCallback deliveryCallback) {
    return poll(adapterId, () -> inboundQueue.getNextSignal(adapterId), deliveryCallback);
  }

  private Optional<InboundQueueMessage> poll(final String adapterId,
                                             final Supplier<Optional<InboundQueueMessage>> nextMessage,
                                             final InboundDeliveryCallback deliveryCallback) {
    // The loop ends when the supplier returns empty, a task throws, a task waits for a response,
    // or a task releases the polling message.
    Optional<InboundQueueMessage> message = nextMessage.get();
    while (message.isPresent()) {
      var task = taskFactory.createTask(message.get(), deliveryCallback);
      try {
        task.call();
      } catch (Exception e) {
        // Delivery failed: release the claim and stop.
        inboundQueue.resetPollingMessage(adapterId, message.get().getUniqueId());
        return Optional.empty();
      }
      // The message stays claimed and is returned so the adapter can later confirm, complete or
      // reset it by its unique id.
      if (task.isWaitingForResponse()) {
        return message;
      }
      // A released message is not handed out, and polling stops for this call.
      if (task.isPollingMessageReleased()) {
        return Optional.empty();
      }
      // Otherwise go on with the next pending message.
      message = nextMessage.get();
    }
    return Optional.empty();
  }

  public int getQueuedMessageCount(final String adapterId) {
    // The flag selects signals: false counts business messages and true counts signals, as
    // getQueuedSignalCount() shows.
    return inboundQueue.getPollingQueueSize(adapterId, false);
  }

  public int getQueuedSignalCount(final String adapterId) {
    return inboundQueue.getPollingQueueSize(adapterId, true);
  }

  public boolean confirm(final String adapterId, final long messageUniqueId) {
    return complete(adapterId, messageUniqueId, true);
  }

  /**
   * Uses confirmPollingSignal rather than confirmPollingMessage; the delivery is completed only
   * when the queue returns the confirmed entry.
   */
  public boolean confirmSignal(final String adapterId, final long messageUniqueId) {
    final Optional<InboundQueueMessage> completed = inboundQueue.confirmPollingSignal(adapterId, messageUniqueId);
    completed.ifPresent(message -> taskFactory.createTask(message).completePolledDelivery(true));
    return completed.isPresent();
  }

  public boolean completeWithoutConfirmation(final String adapterId, final long messageUniqueId) {
    return complete(adapterId, messageUniqueId, false);
  }

  /**
   * Same removal as confirmSignal(); only the flag passed to completePolledDelivery differs.
   */
  public boolean completeSignalWithoutConfirmation(final String adapterId, final long messageUniqueId) {
    final Optional<InboundQueueMessage> completed = inboundQueue.confirmPollingSignal(adapterId, messageUniqueId);
    completed.ifPresent(message -> taskFactory.createTask(message).completePolledDelivery(false));
    return completed.isPresent();
  }

  private boolean complete(final String adapterId, final long messageUniqueId,
                           final boolean confirmedByAdapter) {
    // Returns false without creating a task when the queue confirms nothing for the id.
    final Optional<InboundQueueMessage> completed = inboundQueue.confirmPollingMessage(adapterId, messageUniqueId);
    completed.ifPresent(message -> taskFactory.createTask(message).completePolledDelivery(confirmedByAdapter));
    return completed.isPresent();
  }

  /**
   * Delegates straight to the queue; no task is created, so the delivery is not completed here.
   */
  public boolean reset(final String adapterId, final long messageUniqueId) {
    return inboundQueue.resetPollingMessage(adapterId, messageUniqueId);
  }
}
