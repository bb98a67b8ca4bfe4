package de.callalor.xmlpipe.queue;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPMetrics;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueueMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutboundQueueConsumer implements Runnable, AutoCloseable {
    private static final String ENV_PROPERTY_MAX_NUMBER_OF_THREADS = "OutboundQueueConsumer.maxNumberOfThreads";
    private static final String ENV_PROPERTY_MAINTENANCE_PERIOD = "OutboundQueueConsumer.maintenanceTaskPeriodInMillis";
    private static final int DEFAULT_MAINTENANCE_TASK_PERIOD_IN_MILLIS = 300_000; // 5 min
    private static final int DEFAULT_MAX_THREADS_PER_RECEIVER = 5;

    private static final long CLEANUP_INTERVAL = 15 * 60_000;

    private static final Logger log = LogManager.getLogger("Messenger.OutboundQueueConsumer");

    private final int maintenanceTaskPeriodInMs;
    private final Supplier<Long> mainLoopWaitTime;
    private final int maxNumberOfThreads;
    private final OutboundQueueMessageDAO outboundQueueMessageDAO;
    private final Profiles profiles;
    private final AtomicBoolean isRunning = new AtomicBoolean(true);
    private final AtomicBoolean newMessageEnqueued = new AtomicBoolean(false);
    private final Object threadPoolSizeLock = new Object();
    private final Object maintenanceTaskLock = new Object();
    private final Supplier<Boolean> maintenanceChecker;
    private final Supplier<Boolean> databaseIsAvailableChecker;
    private final IOueueMessageSender<OutboundQueueMessage> outboundMessageSender;
    private final Map<String, EndPointQueue> endpointInTransitQueues = new ConcurrentHashMap<>();
    /**
     * IDs owned by a submitted sending task, from scheduling until the task's finally. The set
     * guards against double scheduling and serves as the running thread count.
     */
    private final Set<Long> messagesInActiveTasks = new ConcurrentSkipListSet<>();
    private final ThreadPoolExecutor executor;
    private long lastCleanupOfEmptyQueues;
    private final ReferenceDateTask referenceDateTask;
    private final MessageDAO messageDAO;

    private final MetricsService metricsService;

    /**
     * Per-receiver in-memory state for messages in transfer. queue gives the round-robin order,
     * messages looks entries up by ID, and reservedMsgs counts every ID that uses one of the
     * receiver's parallel slots. A queue with no reservations is dropped by
     * cleanupEmptyReceiverQueues.
     */
    private static class EndPointQueue {
        private final Queue<OutboundQueueMessage> queue = new ConcurrentLinkedQueue<>();
        private final Map<Long, OutboundQueueMessage> messages = new ConcurrentHashMap<>();
        private final Set<Long> reservedMsgs = new ConcurrentSkipListSet<>();

        private synchronized void addReservation(final long messageId) {
            reservedMsgs.add(messageId);
        }

        /**
         * A reservation whose message was offered stays until that message is removed. This way
         * reservedMsgs covers both scheduled but not yet loaded IDs and messages held in the
         * queue.
         */
        private synchronized void removeReservation(final long messageId) {
            if (!messages.containsKey(messageId)) {
                reservedMsgs.remove(messageId);
            }
        }

        private synchronized void offer(final OutboundQueueMessage message) {
            queue.offer(message);
            messages.put(message.getMessageId(), message);
            reservedMsgs.add(message.getMessageId());
        }

        /**
         * Moves the head to the tail and returns it. So size() successive calls visit each entry
         * once, and the next scan starts where this one stopped.
         */
        public synchronized OutboundQueueMessage touchNextMessage() {
            OutboundQueueMessage message = queue.poll();
            if (message != null) {
                queue.offer(message);
            }
            return message;
        }

        private synchronized void remove(final OutboundQueueMessage message) {
            queue.remove(message);
            messages.remove(message.getMessageId());
            reservedMsgs.remove(message.getMessageId());
        }

        private synchronized OutboundQueueMessage remove(final long messageId) {
            OutboundQueueMessage removedMessage = messages.remove(messageId);
            if (removedMessage != null) {
                queue.remove(removedMessage);
                reservedMsgs.remove(removedMessage.getMessageId());
            }
            return removedMessage;
        }

        private boolean hasMessages() {
            return !queue.isEmpty();
        }

        public int size() {
            return queue.size();
        }

        public int reservedMsgSize() {
            return reservedMsgs.size();
        }

        public OutboundQueueMessage getMessage(final Long messageId) {
            return messages.get(messageId);
        }
    }


    /**
     * Consumer for the {@link OutboundQueue}.
     *
     * @param outboundThreadExecutor       a thread pool executor to perform tasks in
     * @param outboundQueueMessageDAO      DAO for accessing the database
     * @param maxNumberOfThreads           Maximum number of threads. Overwriteable via system property with name {@value #ENV_PROPERTY_MAX_NUMBER_OF_THREADS}
     * @param maintenanceChecker           supplier that returns whether xip is in maintenance
     * @param databaseIsAvailableChecker   supplier that returns whether database is available
     * @param outboundMessageSender        message sender that sends the messages to receivers
     * @param outboundQueue                reference to main queue instance
     * @param mainLoopWaitTime             time in ms to wait in main loop
     */
    public OutboundQueueConsumer(final ThreadPoolExecutor outboundThreadExecutor,
                                 final OutboundQueueMessageDAO outboundQueueMessageDAO,
                                 final Profiles profiles,
                                 int maxNumberOfThreads,
                                 final Supplier<Boolean> maintenanceChecker,
                                 final Supplier<Boolean> databaseIsAvailableChecker,
                                 final IOueueMessageSender<OutboundQueueMessage> outboundMessageSender,
                                 final ReferenceDateTask referenceDateTask,
                                 final OutboundQueue outboundQueue,
                                 final Supplier<Long> mainLoopWaitTime,
                                 final MessageDAO messageDAO,
                                 final MetricsService metricsService) {
        this.executor = outboundThreadExecutor;
        this.outboundQueueMessageDAO = outboundQueueMessageDAO;
        this.profiles = profiles;
        this.maintenanceChecker = maintenanceChecker;
        this.databaseIsAvailableChecker = databaseIsAvailableChecker;
        this.referenceDateTask = referenceDateTask;
        this.messageDAO = messageDAO;

        // The system properties override the argument and the default. A non-numeric value makes
        // parseInt throw NumberFormatException, and construction fails.
        final String systemProperty = System.getProperty(ENV_PROPERTY_MAX_NUMBER_OF_THREADS);
        this.maxNumberOfThreads = Objects.nonNull(systemProperty) ? Integer.parseInt(systemProperty) : maxNumberOfThreads;
        this.outboundMessageSender = outboundMessageSender;
        final String maintenancePeriodProperty = System.getProperty(ENV_PROPERTY_MAINTENANCE_PERIOD);
        this.maintenanceTaskPeriodInMs = Objects.nonNull(maintenancePeriodProperty) ? Integer.parseInt(maintenancePeriodProperty) :
                DEFAULT_MAINTENANCE_TASK_PERIOD_IN_MILLIS;
        this.mainLoopWaitTime = mainLoopWaitTime;
        this.metricsService = metricsService;

        this.lastCleanupOfEmptyQueues = referenceDateTask.getReferenceCurrentTimeMillis();

        // The callbacks are registered at construction, so the DAO and the queue can call into
        // this consumer before run starts. An early enqueue only sets the flag.
        outboundQueueMessageDAO.setMessageEnqueuedNotifier(this::notifyNewMessageEnqueued);
        outboundQueueMessageDAO.setMessageFinishedNotifier(this::notifyNewMessageFinishedExternally);
        outboundQueue.setMessageInTransferCanceller(this::cancelMessageIfInTransfer);
    }


    @Override
    public void run() {
        try {
            initConsumer();

            String lastCheckedReceiverId = null;
            while (isRunning.get()) {
                log.trace("begin of while block");

                boolean exceptionOccurred = false;
                boolean newSendingTasksScheduled = false;

                boolean isMaintenanceMode = maintenanceChecker.get();

                // In maintenance mode a round runs only while in-transit queues exist, and then
                // covers only receivers with in-transit messages.
                if (databaseIsAvailableChecker.get() && (!isMaintenanceMode || !endpointInTransitQueues.isEmpty())) {
                    log.trace("begin of main if block");

                    try {
                        SortedSet<String> receivers = new TreeSet<>();
                        if (isMaintenanceMode) {
                            receivers.addAll(outboundQueueMessageDAO.getReceiverWithInTransitMessages());
                        } else {
                            receivers.addAll(outboundQueueMessageDAO.getReceiverWithQueuedMessages());
                        }

                        log.trace("Retrieved current ReceiversList {}", receivers);

                        List<String> orderedReceiverIds = getOrderedReceiverIds(receivers, lastCheckedReceiverId);
                        for (String receiverId : orderedReceiverIds) {
                            int activeThreads = getRunningThreads();
                            if (activeThreads >= maxNumberOfThreads) {
                                log.debug("Interrupt processing of current ReceiverList, because MaxThreadPoolSize ({}) reached [activeTheadCount={} / lastCheckedReceiverId={}]",
                                        maxNumberOfThreads, activeThreads, lastCheckedReceiverId);
                                break;
                            }
                            // Set only after the thread check passes, so a receiver skipped by the
                            // break comes first in the next round's order.
                            lastCheckedReceiverId = receiverId;

                            EndPointQueue endPointQueue = endpointInTransitQueues.get(receiverId);

                            // A receiver that got a retry task this round is not asked for new
                            // database messages until the next round.
                            if (endPointQueue != null && endPointQueue.hasMessages() && handleReceiverMessagesInTransferQueue(endPointQueue)) {
                                newSendingTasksScheduled = true;
                                continue;
                            }

                            // Maintenance is checked again because it may have been switched on
                            // during the round. Retries of in-transit messages above still go on.
                            if (!maintenanceChecker.get() && handleNewPendingMessagesFromDB(receiverId, endPointQueue)) {
                                newSendingTasksScheduled = true;
                            }
                        }
                    } catch (Exception e) {
                        log.error("{} while consuming OutboundMessages for receiver '{}': {}", e.getClass().getName(), lastCheckedReceiverId, e.getMessage(), e);
                        exceptionOccurred = true;
                    }
                }


                // After one wait the flags are reset, so needsMainLoopWait keeps waiting only
                // while the database is down, maintenance is on or all threads are busy. Otherwise
                // a new round starts.
                while (needsMainLoopWait(exceptionOccurred, newSendingTasksScheduled)) {
                    cleanupEmptyReceiverQueues();
                    waitAMoment();
                    exceptionOccurred = false;
                    newSendingTasksScheduled = true;
                }

                log.trace("end of while block");
            }
        } catch (Exception e) {
            log.error("{} while running OutboundQueueConsumer: {}", e.getClass().getName(), e.getMessage(), e);
        } finally {
            try {
                close();
            } catch (Exception e) {
                log.error("{} while closing OutboundQueueConsumer: {}", e.getClass().getName(), e.getMessage(), e);
            }
        }
    }

    private EndPointQueue getReceiverMessagesInTransferQueue(final String receiverId) {
        return endpointInTransitQueues.compute(receiverId, (id, msgQueue) -> Objects.nonNull(msgQueue) ? msgQueue : new EndPointQueue());
    }

    /**
     * Helper method that gets called regularly to remove queued receiver entries which got empty and haven't received new messages.
     */
    private void cleanupEmptyReceiverQueues() {
        // Runs only from the wait loop, at most once per CLEANUP_INTERVAL (15 * 60_000 = 900000
        // ms). After construction, lastCleanupOfEmptyQueues is touched only by the main loop
        // thread.
        long now = referenceDateTask.getReferenceCurrentTimeMillis();

        if (now > CLEANUP_INTERVAL + lastCleanupOfEmptyQueues) {
            lastCleanupOfEmptyQueues = now;
            // Only queues without reservations are dropped, so a receiver with a scheduled or
            // queued message keeps its queue.
            endpointInTransitQueues.entrySet().removeIf(entry -> entry.getValue().reservedMsgSize() == 0);
        }
    }

    /**
     * Helper method to produce a consistently reliable order of receivers.
     * As we do not only want to process the same (alphabetically highest) receivers over and over,
     * the order of receivers in each run must be consistent.
     * When the list is run through once, then the next run should start over at the beginning.
     * The same goes for the second run, which should be done on a reordered receiver list now.
     *
     * @param receivers              receivers to order
     * @param lastCheckedReceiverId  the receiver id that has been processed last in the last run
     */
    List<String> getOrderedReceiverIds(final SortedSet<String> receivers, final String lastCheckedReceiverId) {
        SortedSet<String> tempReceivers = new TreeSet<>(receivers);
        if (lastCheckedReceiverId == null) {
            return List.copyOf(tempReceivers);
        }

        boolean addedLastCheckedReceiverId = false;
        if (!tempReceivers.contains(lastCheckedReceiverId)) {
            tempReceivers.add(lastCheckedReceiverId);
            addedLastCheckedReceiverId = true;
        }
        List<String> helpList = new ArrayList<>(tempReceivers);
        int index = helpList.indexOf(lastCheckedReceiverId);
        List<String> orderedReceiverIds = new ArrayList<>();
        orderedReceiverIds.addAll(helpList.subList(index + 1, helpList.size()));
        orderedReceiverIds.addAll(helpList.subList(0, index + 1));
        if (addedLastCheckedReceiverId) {
            orderedReceiverIds.remove(lastCheckedReceiverId);
        }
        return orderedReceiverIds;
    }

    /**
     * Goes through the given receiver message message queue and retries message that have started the given time of retry.
     *
     * @param endPointQueue message queue to go through
     * @return whether a message retry-task has been scheduled
     */
    private boolean handleReceiverMessagesInTransferQueue(final EndPointQueue endPointQueue) {
        if (endPointQueue == null) {
            return false;
        }

        OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();

        OutboundQueueMessage messageToSend = null;
        for (int i = 0; i < endPointQueue.size(); i++) {
            OutboundQueueMessage message = endPointQueue.touchNextMessage();
            if (message == null) {
                break;
            }

            if (!messagesInActiveTasks.contains(message.getMessageId()) && !message.isInTransfer() && now.isAfter(message.getRetryTime())) {
                messageToSend = message;
                break;
            }
        }

        if (messageToSend != null) {
            scheduleMessageSendThread(messageToSend);
            return true;
        }
        return false;
    }

    /**
     * Gets all queued messages for the given receiver id and tries to schedule them.
     *
     * @param receiverId                   receiver to get the messages for
     * @param receiverMessagesInTransfer   queue with currently in transfer messages
     * @return whether a sending task has been scheduled
     */
    private boolean handleNewPendingMessagesFromDB(final String receiverId, final EndPointQueue receiverMessagesInTransfer) throws DbException {
        // Example: a profile limit of 5 with 2 reserved leaves 3. With maxNumberOfThreads 10 and 9
        // running, only 1 is fetched. The fetch is also capped at DEFAULT_MAX_THREADS_PER_RECEIVER
        // even when the profile allows more, and a negative global remainder schedules nothing.
        int receiverLimit = getReceiverLimit(receiverId, profiles);
        int receiverActiveThreads = receiverMessagesInTransfer == null ? 0 : receiverMessagesInTransfer.reservedMsgSize();
        int receiverAvailableThreads = Math.max(receiverLimit - receiverActiveThreads, 0);
        log.debug("Found {} available threads for receiver {} [receiverActiveThreads={} / receiverMaxThreads={}]", receiverAvailableThreads, receiverId, receiverActiveThreads, receiverLimit);

        int availableThreads = Math.min(receiverAvailableThreads, maxNumberOfThreads - getRunningThreads());

        boolean newSendingTasksScheduled = false;
        if (availableThreads > 0) {
            List<Long> nextMessageIds = outboundQueueMessageDAO.selectNextMessageIds(receiverId, Math.min(availableThreads, DEFAULT_MAX_THREADS_PER_RECEIVER));
            for (Long nextMessageId : nextMessageIds) {
                // IDs already owned by a task are skipped, so the same message is never handed to
                // two tasks.
                if (!messagesInActiveTasks.contains(nextMessageId)) {
                    scheduleMessageSendThread(nextMessageId, getReceiverMessagesInTransferQueue(receiverId));
                    newSendingTasksScheduled = true;
                }
            }
        }

        return newSendingTasksScheduled;
    }

    /**
     * Determines the receiver limit (i.e. maximum threads per endpoint) from an up to date profile instance.
     *
     * @param receiverId ID of the message receiver
     * @param profiles   CPP profiles to query the threads limit
     * @return receiver limit
     */
    private int getReceiverLimit(final String receiverId, final Profiles profiles) {
        // A missing profile or a ProfileException falls back to DEFAULT_MAX_THREADS_PER_RECEIVER.
        try {
            CppPartner partner = profiles.getProfileForLocalId(receiverId, true);
            if (!Objects.nonNull(partner)) {
                return DEFAULT_MAX_THREADS_PER_RECEIVER;
            }
            return partner.getNumberOfParallelDeliveries();
        } catch (ProfileException e) {
            log.error("Can't get profile for receiver {}: {}", receiverId, e.getMessage());
            return DEFAULT_MAX_THREADS_PER_RECEIVER;
        }
    }

    /**
     * Decides whether the main loop should actively wait for the next iteration.
     *
     * @param exceptionOccurred         whether any exception occurred
     * @param newSendingTasksScheduled  whether new sending tasks have been scheduled in the current run
     * @return whether the main loop should wait for further action
     */
    private boolean needsMainLoopWait(boolean exceptionOccurred, boolean newSendingTasksScheduled) {
        // The order of checks matters. A stop request ends the loop before anything else, and an
        // unavailable database or maintenance mode still waits even when a new message was
        // enqueued.
        if (!isRunning.get()) {
            return false;
        }

        if (!databaseIsAvailableChecker.get()) {
            log.trace("Database isn't available => wait MainLoop");
            return true;
        }

        if (maintenanceChecker.get()) {
            log.trace("maintenance is active => wait MainLoop");
            return true;
        }

        /*
         * when flag was set in a moment the flag is evaluated => init a new run immediately
         */
        if (newMessageEnqueued.compareAndSet(true, false)) {
            // compareAndSet consumes the flag, so one enqueue notification triggers exactly one
            // immediate extra round.
            log.trace("new OutboundMessage enqueued => NO MainLoop wait required");
            return false;
        }

        /*
         * If no sending threads have been scheduled, because no new messages have been enqueued,
         * it is not necessary to re-loop through entries without a wait time.
         */
        if (!newSendingTasksScheduled) {
            log.trace("No new SendingThreads scheduled => wait MainLoop");
            return true;
        }

        if (getRunningThreads() >= maxNumberOfThreads) {
            log.trace("Maximum number of sending threads ({}) reached => wait MainLoop", maxNumberOfThreads);
            return true;
        }

        /*
         * when an exception was thrown in the loop above => wait for the next loop
         */
        if (exceptionOccurred) {
            log.trace("Exception occurred => wait MainLoop");
            return true;
        }

        return false;
    }

    private void initConsumer() {
        // The maintenance task runs on the same executor and holds one of its threads until the
        // consumer stops. It is not counted by getRunningThreads.
        executor.execute(this::maintenanceTask);
        int msgInTransferCount = 0;

        try {
            // Messages this node left in transfer are put back into their receiver queues and sent
            // again. Any failure here ends run through the IllegalStateException, which then
            // closes the consumer.
            List<OutboundQueueMessage> ownMessagesInTransfer = outboundQueueMessageDAO.getOwnMessagesInTransfer();
            msgInTransferCount = ownMessagesInTransfer.size();
            ownMessagesInTransfer.forEach(message -> {
                log.info("Found OutboundQueueRecord 'IN TRANSFER' and start SendingThread");

                getReceiverMessagesInTransferQueue(message.getReceiverId()).offer(message);
                scheduleMessageSendThread(message);
            });
        } catch (Exception e) {
            log.error("Can't load own messages 'IN TRANSFER' to init OutboundQueueConsumer: {}", e.getMessage(), e);
            throw new IllegalStateException("Can't load own messages 'IN TRANSFER' to init OutboundQueueConsumer", e);
        }

        log.info("OutboundQueueConsumer initialized [ThreadPoolSize={} / runningThreads={} / maintenanceTaskPeriodInMs={} / maxNumberOfThreads={} / msgInTransferCount={}]",
                maxNumberOfThreads, getRunningThreads(), maintenanceTaskPeriodInMs, maxNumberOfThreads, msgInTransferCount);
    }

    /**
     * Schedules a consumer thread for the given outbound queue message.
     *
     * @param outboundQueueMessage outbound queue message
     */
    private void scheduleMessageSendThread(final OutboundQueueMessage outboundQueueMessage) {
        // The latch holds the task until its future is attached and its ID is in
        // messagesInActiveTasks. Without it, a fast task could run its finally first. The later
        // add would then leave the ID counted as a running thread for good and block any further
        // scheduling of that message.
        CountDownLatch countDownLatch = new CountDownLatch(1);

        outboundQueueMessage.setStatus(1);

        Future<?> sendingTask = executor.submit(() -> {
            Profiles.initThreadCache();
            Agreements.initThreadCache();
            try {
                // Needed for a good order of thread state updates
                countDownLatch.await();

                sendMessageInThread(outboundQueueMessage);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                log.error("Interrupted while waiting for outbound queue thread", e);
            } finally {
                Agreements.clearThreadCache();
                Profiles.clearThreadCache();
                messagesInActiveTasks.remove(outboundQueueMessage.getMessageId());
            }
        });
        outboundQueueMessage.setSendingTask(sendingTask);
        // Both steps run before the latch is released, so the task's finally always removes the ID
        // after it was added.
        messagesInActiveTasks.add(outboundQueueMessage.getMessageId());

        log.debug("Scheduled SendingTask for receiverId {} and messageId {}", outboundQueueMessage.getReceiverId(), outboundQueueMessage.getMessageId());

        // Countdown that the tasks in completing a final step and can continue
        countDownLatch.countDown();
    }

    /**
     * Schedules a consumer thread for a message which is not on the queue yet, i.e. it is retrieved fresh from the database.
     *
     * @param nextMessageId    ID of the message to send
     * @param endPointQueue    the message queue of the receiver of this message
     */
    private void scheduleMessageSendThread(final long nextMessageId, final EndPointQueue endPointQueue) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // The future is only known after submit returns, so the task reads it through this
        // reference. It is set before the latch opens, so the task never sees null.
        AtomicReference<Future<?>> sendingTaskReference = new AtomicReference<>();

        Future<?> sendingTask = executor.submit(() -> {
            Profiles.initThreadCache();
            Agreements.initThreadCache();
            try {
                // Needed for a good order of thread state updates
                countDownLatch.await();

                if (outboundQueueMessageDAO.startTransfer(nextMessageId)) {
                    OutboundQueueMessage outboundQueueMessage = outboundQueueMessageDAO.getMessageInTransfer(nextMessageId);
                    if (Objects.nonNull(outboundQueueMessage)) {
                        outboundQueueMessage.setSendingTask(sendingTaskReference.get());
                        outboundQueueMessage.setStatus(1);
                        endPointQueue.offer(outboundQueueMessage);

                        sendMessageInThread(outboundQueueMessage);
                    } else {
                        log.debug("OutboundMessage {} with status 'IN TRANSFER' not found", nextMessageId);
                    }
                }
            } catch (DbException e) {
                log.error("Can't start outbound queue thread for message {}", nextMessageId, e);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                log.error("Interrupted while waiting for outbound queue thread", e);
            } finally {
                Agreements.clearThreadCache();
                Profiles.clearThreadCache();
                endPointQueue.removeReservation(nextMessageId);
                messagesInActiveTasks.remove(nextMessageId);
            }
        });
        sendingTaskReference.set(sendingTask);
        // The reservation counts toward the receiver's limit from the moment of scheduling, before
        // the message is loaded from the database. The task's finally drops it again unless the
        // message was offered to the queue.
        endPointQueue.addReservation(nextMessageId);
        messagesInActiveTasks.add(nextMessageId);

        log.debug("Scheduled SendingTask for messageId {}", nextMessageId);

        // Countdown that the tasks in completing a final step and can continue
        countDownLatch.countDown();
    }

    /**
     * Sender thread for a message.
     *
     * @param outboundQueueMessage  message to send
     */
    private void sendMessageInThread(final OutboundQueueMessage outboundQueueMessage) {
        String receiverId = null;

        final long messageDbId = outboundQueueMessage.getMessageId();
        // The database ID stays in the thread context for the whole attempt and is removed in
        // finally, because executor threads are reused for other messages.
        MessageDAO.putDbIdToThreadContext(messageDbId);
        try {
            // The retry counter is increased before every attempt, including the first.
            outboundQueueMessage.incNoOfRetries();
            receiverId = outboundQueueMessage.getReceiverId();

            IOueueMessageSender.SendingResult sendingTaskResult = outboundMessageSender.send(outboundQueueMessage);
            if (sendingTaskResult.isFinished()) {
                log.debug("Finish OutboundMessage {} for receiver {}", outboundQueueMessage.getMessageId(), receiverId);

                outboundQueueMessageDAO.finishMessageWithoutNotify(messageDbId);

                EndPointQueue endpointQueue = endpointInTransitQueues.get(receiverId);
                if (endpointQueue != null) {
                    endpointQueue.remove(outboundQueueMessage);
                }
                metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_QUEUE_REMOVE_RATE).mark();
            } else if (sendingTaskResult.isRetry()) {
                EndPointQueue endpointQueue = endpointInTransitQueues.get(receiverId);
                // Retry data is stored only while the message is still in its receiver queue. If
                // it was finished externally in the meantime, the attempt is just logged as
                // finished.
                if (endpointQueue != null && endpointQueue.getMessage(outboundQueueMessage.getMessageId()) != null) {
                    outboundQueueMessage.setStatus(2);
                    outboundQueueMessage.setRetryTimeLong(sendingTaskResult.retryTime());
                    outboundQueueMessage.setTimeToLiveLong(sendingTaskResult.timeToLive());

                    log.debug("Retry OutboundMessage {} for receiver {} [retryTime={} / timeToLive={}]",
                            messageDbId, receiverId, toOffsetDateTime(sendingTaskResult.retryTime()), toOffsetDateTime(sendingTaskResult.timeToLive()));
                } else {
                    log.debug("Finish OutboundMessage {} for receiver {}", outboundQueueMessage.getMessageId(), receiverId);
                }
            } else if (sendingTaskResult.isRescheduled()) {
                EndPointQueue endpointQueue = endpointInTransitQueues.get(receiverId);
                if (endpointQueue != null) {
                    // The in-memory entry is dropped before the database reschedule, so the
                    // message can return later through selectNextMessageIds.
                    endpointQueue.remove(outboundQueueMessage);
                }
                boolean rescheduledSuccessfully = outboundQueueMessageDAO.rescheduleMessage(messageDbId);

                if (rescheduledSuccessfully) {
                    log.debug("Rescheduled OutboundMessage for receiver {}", receiverId);
                } else {
                    log.debug("Rescheduling of OutboundMessage for receiver {} not necessary, because OutboundMessage was finished already, by incoming AcK.",
                            receiverId);
                }
            } else {
                log.error("SendingResult is neither 'FINISH', 'RETRY' nor 'RESCHEDULE': {}", sendingTaskResult);
            }
        } catch (Exception e) {
            // Any failure sets the message status, removes the message from the database queue and
            // removes it from its receiver queue, so it is not tried again.
            log.error("Can't consume OutboundMessage for receiver {}: {}", receiverId, e.getMessage(), log.isDebugEnabled() ? e : null);
            messageDAO.updateMessageStatus(messageDbId, "", MessageDAO.MSTATUS_FAILED);
            try {
                outboundQueueMessageDAO.finishMessageWithoutNotify(messageDbId);
            } catch (DbException ex) {
                log.error("Could delete message from queue for receiver {}: {}", receiverId, ex.getMessage(), log.isDebugEnabled() ? ex : null);
            }
            endpointInTransitQueues.get(outboundQueueMessage.getReceiverId()).remove(outboundQueueMessage);
        } finally {
            MessageDAO.removeDbIdFromThreadContext();
            // Wakes the main loop so the slot freed by this task is used without waiting out the
            // wait time.
            wakeUpMainLoop();
        }
    }

    /**
     * Reads the value as epoch milliseconds in UTC, so 0 gives 1970-01-01T00:00Z; null stays null.
     */
    private OffsetDateTime toOffsetDateTime(final Long millis) {
        return Objects.isNull(millis) ? null : OffsetDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneOffset.UTC);
    }

    /**
     * Waits for the time given by the main loop wait time supplier, or 5000 ms if it can't be determined.
     */
    private void waitAMoment() {
        log.trace("begin of waitAMoment");
        long waitTime;
        try {
            // A null from the supplier fails on unboxing and also falls back to 5000 ms. A value
            // of 0 makes Object.wait block until a notification. A negative value makes wait throw
            // IllegalArgumentException, which ends run.
            waitTime = mainLoopWaitTime.get();
        } catch (Exception e) {
            waitTime = 5000L;
            log.error("Could not determine wait time for threads waiting. {}. Using default value: {}", e.toString(), waitTime);
        }
        synchronized (threadPoolSizeLock) {
            try {
                log.trace("Go to sleep for {} millis", waitTime);
                // Returns early when wakeUpMainLoop calls notifyAll.
                threadPoolSizeLock.wait(waitTime);
            } catch (InterruptedException ignore) {
                Thread.currentThread().interrupt();
            }
        }
        log.trace("end of waitAMoment");
    }

    /**
     * Notify that a new message has been enqueued somewhere and the consumer must wake up immediately.
     */
    private void notifyNewMessageEnqueued() {
        // The flag is set before the notification so the woken loop sees it in needsMainLoopWait.
        newMessageEnqueued.getAndSet(true);
        wakeUpMainLoop();
    }

    /**
     * Notify that a new message has been finished somehow.
     *
     * The consumer also responsible in some cases for deleting finished messages from the send queue.
     *
     * @param messageId  ID of the message that has been finished
     */
    private OutboundQueueMessage notifyNewMessageFinishedExternally(final Long messageId) {
        // Removes the message from the first receiver queue holding the ID and returns it. Returns
        // null if no queue holds it.
        for (EndPointQueue endPointQueue : endpointInTransitQueues.values()) {
            OutboundQueueMessage removedMessage = endPointQueue.remove(messageId.longValue());
            if (Objects.nonNull(removedMessage)) {
                log.debug("Was finished externally and removed from MessageInTransfer list.");
                return removedMessage;
            }
        }
        return null;
    }

    /**
     * Cancels the consumer thread for the message with the given ID and returns the operation result.
     *
     * @param messageId message ID to finish
     * @return whether the sending task has been cancelled
     */
    private Boolean cancelMessageIfInTransfer(final Long messageId) {
        for (EndPointQueue endPointQueue : endpointInTransitQueues.values()) {
            OutboundQueueMessage queuedMessage = endPointQueue.getMessage(messageId);
            if (Objects.nonNull(queuedMessage)) {
                // Only a message in transfer with an attached task is interrupted through
                // cancel(true). A message that is found but not in transfer gives false.
                if (queuedMessage.isInTransfer() && Objects.nonNull(queuedMessage.getSendingTask())) {
                    log.warn("Running SendingTask was cancelled externally");
                    queuedMessage.getSendingTask().cancel(true);
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Gives a list of receivers whose messages are waiting in transfer.
     * @return receivers list
     */
    List<String> getReceiverWithMessagesInTransfer() {
        return new ArrayList<>(endpointInTransitQueues.keySet());
    }

    /**
     * Wakes up the main loop.
     */
    private void wakeUpMainLoop() {
        synchronized (threadPoolSizeLock) {
            try {
                threadPoolSizeLock.notifyAll();
            } catch (IllegalMonitorStateException ignore) {
            }
        }
    }

    /**
     * Wakes up the maintenance task.
     */
    private void wakeUpMaintenanceTask() {
        synchronized (maintenanceTaskLock) {
            try {
                maintenanceTaskLock.notifyAll();
            } catch (IllegalMonitorStateException ignore) {
            }
        }
    }

    /**
     * Maintenance that deletes messages with status FINISHED from the queue.
     */
    private void maintenanceTask() {
        while (isRunning.get()) {
            synchronized (maintenanceTaskLock) {
                try {
                    // A period of 0 waits until close wakes the task. After close, one last
                    // deletion runs before the loop ends.
                    maintenanceTaskLock.wait(maintenanceTaskPeriodInMs);
                } catch (InterruptedException ignore) {
                    Thread.currentThread().interrupt();
                }
            }

            try {
                int deleted = outboundQueueMessageDAO.deleteFinishMessages();
                log.info("Deleted {} FINISHED OutboundMessages", deleted);
            } catch (DbException e) {
                log.error("{} while deleting finished messages: {}", e.getClass().getName(), e.getMessage());
            }
        }
    }

    /**
     * Retrieves the amount of how many worker threads are used at the moment.
     * @return number of threads
     */
    public int getRunningThreads() {
        // Counts message IDs from scheduling until their task ends, including tasks still waiting
        // in the executor queue. It does not count the executor's live threads.
        return messagesInActiveTasks.size();
    }

    /**
     * Halts the consumer and marks it as to be shut down.
     */
    @Override
    public void close() throws Exception {
        log.info("Start closing OutboundQueueConsumer");
        // The flag is set before the wakeups, so both waiting threads see it at once. Running
        // sending tasks and the executor are left alone, and run calls this again from its
        // finally.
        isRunning.set(false);
        wakeUpMainLoop();
        wakeUpMaintenanceTask();
    }
}
