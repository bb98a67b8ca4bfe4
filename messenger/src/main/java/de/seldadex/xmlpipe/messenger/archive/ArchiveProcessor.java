/*
 * Drains a database-backed archive queue and also reads back what was archived. run is a
 * long-lived loop that takes queue entries and hands each to the executor, where
 * sendMessageToArchive restores the message's work data, picks files by the configured types and
 * sends them through the dispatcher. Each result then goes into shared backoff state (running task
 * count, per-message failure counts, the failing ids of the current pass and a retry deadline)
 * guarded by this object's monitor. A lock and condition let sendFilesToArchive and finishing
 * tasks wake the loop early. The read methods find a message's file references, converting legacy
 * references on demand, and stream, list, export or delete them.
 */
package de.seldadex.xmlpipe.messenger.archive;

import static java.util.Collections.emptyList;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;

import de.callalor.xmlpipe.rest.message.MessageArtifact;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.config.MessengerConfigLoader;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiveDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpMessagePart;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.XpMessageSerializer;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.FileType;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.ArchiveQueue;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.tables.ArchiveQueueDAO;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;

import jakarta.xml.bind.JAXBException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.FileSystemUtils;

/**
 * Meant to run on its own thread; run keeps looping until shutdown clears isRunning.
 */
public class ArchiveProcessor implements Runnable {

    public static final Logger LOG = LogManager.getLogger("Messenger.ArchiveProcessor");

    /**
     * Among several payload references, getArchiveFileRef skips this name unless it is the only
     * name present.
     */
    public static final String PAYLOAD_ORG_XML = "payload_org.xml";

    /**
     * Caps the tasks run has submitted and not yet finished; it is counted by runningTaskCount,
     * independent of how many threads the executor itself has.
     */
    public static final int MAX_THREAD_COUNT = 10;

    /**
     * A message whose send step fails this often is marked FAILED and dequeued; failures one to
     * four only reschedule it.
     */
    static final int MAX_ARCHIVE_ATTEMPTS_PER_MESSAGE = 5;
    /**
     * Distinct failing message ids in one pass needed before the whole loop backs off.
     */
    static final int MIN_GENERAL_ARCHIVE_FAILURE_MESSAGE_COUNT = 5;
    /**
     * First general backoff lasts 30 s; each further consecutive backoff doubles it (see
     * calculateRetryDelayInSeconds).
     */
    static final long INITIAL_ARCHIVE_RETRY_DELAY_IN_SECONDS = 30;
    /**
     * Backoff cap of 86400 s.
     */
    static final long MAX_ARCHIVE_RETRY_DELAY_IN_SECONDS = TimeUnit.DAYS.toSeconds(1);
    /**
     * Minimum spacing between database checks that prune archiveFailureCountByMessage.
     */
    static final long ARCHIVE_FAILURE_COUNT_CLEANUP_INTERVAL_IN_SECONDS = 60;

    private final MessageDAO messageDAO;
    private final FileRefDAO fileRefDAO;
    private final ArchiverDispatcher archiverDispatcher;
    private final MessengerLog messengerLog;
    private final XpMessageSerializer xpMessageSerializer;
    private final MessageWorkDataDAO messageWorkDataDAO;
    private final ArchiveQueueDAO archiveQueueDAO;
    private final ArchiveCompletionService archiveCompletionService;
    private final MessengerConfigLoader configLoader;
    /**
     * Cleared only by shutdown; run and the inner submit loop test it on each iteration.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(true);

    /**
     * Wait used between passes when no general backoff deadline is set.
     */
    private static final long WAIT_TIME_IN_SECONDS = 5;
    private final ExecutorService threadExecutor;
    private final TempFileCreator tempFileCreator;

    /**
     * Incremented by run before each submit and decremented in the task's finally or on rejection,
     * so a slot is held from submit until the task ends.
     */
    private final AtomicInteger runningTaskCount = new AtomicInteger(0);
    /**
     * In-memory failure count per message id, so it starts empty after a restart; entries are
     * removed on success, terminal status, final failure, or by the periodic database check.
     */
    private final ConcurrentMap<Long, Integer> archiveFailureCountByMessage = new ConcurrentHashMap<>();
    /**
     * Ids that failed since the last success or backoff; because it is a set, a message failing
     * twice counts once toward MIN_GENERAL_ARCHIVE_FAILURE_MESSAGE_COUNT.
     */
    private final Set<Long> archiveFailurePassMessageIds = ConcurrentHashMap.newKeySet();
    /**
     * Number of backoffs in a row without a success; used as failureCount for the delay formula.
     */
    private final AtomicInteger consecutiveGeneralArchiveFailureCount = new AtomicInteger(0);
    /**
     * System.nanoTime deadline of the current backoff, 0 meaning none; volatile because
     * wakeUpArchiveTask reads it outside the synchronized methods.
     */
    private volatile long nextGeneralArchiveRetryAtNanos;
    /**
     * Written and read only by cleanupFinishedArchiveFailureCountsIfDue, which run calls from its
     * own thread.
     */
    private long nextArchiveFailureCountCleanupAtNanos;

    /**
     * Used only for the wait and wake handshake between run and its wakers; the backoff fields are
     * guarded by the object monitor instead.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition condition = lock.newCondition();

    public ArchiveProcessor(final MessageDAO messageDAO,
                            FileRefDAO fileRefDAO, final ArchiverDispatcher archiverDispatcher,
                            final MessengerLog messengerLog,
                            XpMessageSerializer xpMessageSerializer,
                            MessageWorkDataDAO messageWorkDataDAO,
                            ArchiveQueueDAO archiveQueueDAO,
                            MessengerConfigLoader configLoader,
                            ExecutorService threadExecutor,
                            TempFileCreator tempFileCreator,
                            ArchiveCompletionService archiveCompletionService) {
        this.messageDAO = messageDAO;
        this.fileRefDAO = fileRefDAO;
        this.archiverDispatcher = archiverDispatcher;
        this.messengerLog = messengerLog;
        this.xpMessageSerializer = xpMessageSerializer;
        this.messageWorkDataDAO = messageWorkDataDAO;
        this.archiveQueueDAO = archiveQueueDAO;
        this.configLoader = configLoader;
        this.threadExecutor = threadExecutor;
        this.tempFileCreator = tempFileCreator;
        this.archiveCompletionService = archiveCompletionService;
    }

    /**
     * Only when the queue insert and the status update to ENQUEUED both succeed is the loop
     * signalled; a false from enqueue means an entry already exists, and a false from
     * updateArchiveStatus is treated as already archived. The finally clears the thread-context db
     * id on every path, including after a DbException.
     */
    public void sendFilesToArchive(final long messageDbId, final boolean failed) {
        try {

            if (archiveQueueDAO.enqueue(messageDbId, failed)) {
                if (messageDAO.updateArchiveStatus(messageDbId, MessageDAO.ARCHIVE_STATUS_ENQUEUED)) {
                    LOG.debug("Enqueued{} message ({}) for archiving", failed ? " FAILED" : "", messageDbId);
                    wakeUpArchiveTask();
                } else {
                    LOG.warn("Message {} is already archived => skip further ArchiveTask", messageDbId);
                }
            } else {
                LOG.warn("Message {} is already enqueued for archiving => skip further ArchiveTask", messageDbId);
            }
        } catch (DbException e) {
            LOG.error("Unexpected error when enqueuing message ({}) for archiving: {}", messageDbId, e);
        } finally {
            MessageDAO.removeDbIdFromThreadContext();
        }
    }

    /**
     * Puts queue rows this instance left in ON_ARCHIVING back to ENQUEUED so the loop picks them
     * up again; run performs the same reset on start.
     */
    public void init() {
        int updateCount = archiveQueueDAO.resetOwnArchiveQueueMessages();
        if (updateCount > 0) {
            LOG.info("Reset status (ON_ARCHIVING (1) => ENQUEUED (0)) of {} ArchiveQueue records", updateCount);
        }
    }


    @Override
    public void run() {
        int updateCount = archiveQueueDAO.resetOwnArchiveQueueMessages();
        if (updateCount > 0) {
            LOG.info("Reset status (ON_ARCHIVING (1) => ENQUEUED (0)) of {} ArchiveQueue records", updateCount);
        }
        while (isRunning.get()) {

            // clear a pending interrupt flag before processing and waiting again
            Thread.interrupted();

            // Runs before filling slots so counts for messages finished elsewhere are dropped at
            // most once per cleanup interval.
            cleanupFinishedArchiveFailureCountsIfDue();

            try {
                // Fills free slots until shutdown, ten running tasks, an empty queue, or an active
                // general backoff.
                while (isRunning.get() && runningTaskCount.get() < MAX_THREAD_COUNT && !isGeneralArchiveRetryDelayed()) {
                    LOG.trace("Running tasks {}", runningTaskCount.get());
                    Optional<ArchiveQueue> nextArchiveQueueMessage = archiveQueueDAO.getNextMessageToArchive();
                    if (nextArchiveQueueMessage.isPresent()) {
                        // Counted before submitting so the limit check in the loop condition
                        // already sees this task even before it starts.
                        runningTaskCount.incrementAndGet();
                        try {
                            // The task archives one message, feeds the outcome into the backoff
                            // bookkeeping, then frees its slot and signals run so another entry
                            // can be taken.
                            threadExecutor.execute(() -> {
                                try {
                                    long messageDbId = nextArchiveQueueMessage.get().getMessageId();
                                    MessageDAO.putDbIdToThreadContext(messageDbId);
                                    boolean failed = nextArchiveQueueMessage.get().isFailedMessage();
                                    boolean archiveFinished = sendMessageToArchive(messageDbId, failed);
                                    recordArchiveAttemptResult(messageDbId, archiveFinished);
                                } finally {
                                    runningTaskCount.decrementAndGet();
                                    MessageDAO.removeDbIdFromThreadContext();
                                    wakeUpArchiveTask();
                                }
                            });
                        } catch (RejectedExecutionException e) {
                            // A rejected submit gives the slot back.
                            runningTaskCount.decrementAndGet();
                        }
                    } else {
                        // An empty queue ends the pass: five or more failed ids start a backoff,
                        // fewer clear the backoff state unless a delay is still running.
                        calculateCurrentGeneralArchiveRetryDelay();
                        break;
                    }
                }
            } catch (Exception e) {
                // Catches everything so a database error in one pass does not end the loop; the
                // wait below still happens.
                LOG.error("Unexpected error occurred when processing archive queue message: {}", e.toString());
            }

            // suspend for a while
            waitUntilNextArchiveRetryOrNewWork();
        }
    }

    protected void waitAMoment() {
        waitForNanos(TimeUnit.SECONDS.toNanos(WAIT_TIME_IN_SECONDS), "Suspend ArchiveTask for " + WAIT_TIME_IN_SECONDS + " s");
    }

    /**
     * Skips the database when no failure counts exist and otherwise checks at most once per
     * ARCHIVE_FAILURE_COUNT_CLEANUP_INTERVAL_IN_SECONDS.
     */
    void cleanupFinishedArchiveFailureCountsIfDue() {
        if (archiveFailureCountByMessage.isEmpty()) {
            return;
        }

        long now = System.nanoTime();
        if (nextArchiveFailureCountCleanupAtNanos > now) {
            return;
        }

        // The next deadline is set before querying, so a slow or failing check is not repeated on
        // every loop iteration.
        nextArchiveFailureCountCleanupAtNanos = now + TimeUnit.SECONDS.toNanos(ARCHIVE_FAILURE_COUNT_CLEANUP_INTERVAL_IN_SECONDS);
        cleanupFinishedArchiveFailureCountsFromDatabase();
    }

    void cleanupFinishedArchiveFailureCountsFromDatabase() {
        // Iterates over a snapshot because running tasks add and remove keys concurrently.
        Set<Long> messageDbIds = new HashSet<>(archiveFailureCountByMessage.keySet());
        for (Long messageDbId : messageDbIds) {
            try {
                MessageInfo messageInfo = messageDAO.getMessageInfo(messageDbId);
                // A message that no longer exists or whose status is terminal will not be retried
                // here, so its count is dropped; a lookup error keeps the entry for the next
                // check.
                if (isNull(messageInfo) || isTerminalArchiveStatus(messageInfo.getArchiveStatus())) {
                    clearArchiveFailureState(messageDbId);
                    LOG.info("Cleared local archive failure count for message ({}) because its archive status is terminal on the database", messageDbId);
                }
            } catch (Exception e) {
                LOG.warn("Could not check archive failure count of message ({}): {}", messageDbId, e.toString());
            }
        }
    }

    /**
     * Terminal means archived, failed, or status 5, which sendMessageToArchive sets for messages
     * excluded from archiving.
     */
    private boolean isTerminalArchiveStatus(final int archiveStatus) {
        return archiveStatus == MessageDAO.ARCHIVE_STATUS_ARCHIVED
                || archiveStatus == 5
                || archiveStatus == MessageDAO.ARCHIVE_STATUS_FAILED;
    }

    /**
     * Synchronized with the other backoff methods so the pass set, counter and deadline change
     * together. A success resets all backoff state; a failure while a delay is active is ignored.
     * Example: ids 11 to 14 fail with no delay, nothing happens; id 15 fails, the set reaches five
     * and a 30 s delay starts.
     */
    synchronized void recordArchiveAttemptResult(final long messageDbId, final boolean archiveFinished) {
        if (archiveFinished) {
            resetGeneralArchiveFailureBackoff();
        } else {
            if (hasActiveGeneralArchiveRetryDelay()) {
                return;
            }

            archiveFailurePassMessageIds.add(messageDbId);
            if (archiveFailurePassMessageIds.size() >= MIN_GENERAL_ARCHIVE_FAILURE_MESSAGE_COUNT) {
                calculateCurrentGeneralArchiveRetryDelay();
            }
        }
    }

    /**
     * Fewer than five failed ids means the pass was not a general failure. Otherwise the
     * consecutive counter rises, the delay is computed and the set starts empty again. Example:
     * the third backoff in a row gives 30 * 2^2 = 120 s.
     */
    synchronized void calculateCurrentGeneralArchiveRetryDelay() {
        if (archiveFailurePassMessageIds.size() < MIN_GENERAL_ARCHIVE_FAILURE_MESSAGE_COUNT) {
            if (!hasActiveGeneralArchiveRetryDelay()) {
                resetGeneralArchiveFailureBackoff();
            }
            return;
        }

        int failureCount = consecutiveGeneralArchiveFailureCount.incrementAndGet();
        long retryDelayInSeconds = calculateRetryDelayInSeconds(failureCount);
        nextGeneralArchiveRetryAtNanos = System.nanoTime() + TimeUnit.SECONDS.toNanos(retryDelayInSeconds);
        LOG.warn("All archive messages in the current pass failed. Delaying archive processing retry {} by {} s. Failed message ids: {}",
                failureCount, retryDelayInSeconds, archiveFailurePassMessageIds);
        archiveFailurePassMessageIds.clear();
    }

    /**
     * Zero means no delay; an expired deadline is reset to 0 here so later checks and wake-ups
     * treat the delay as over.
     */
    synchronized boolean isGeneralArchiveRetryDelayed() {
        long retryAtNanos = nextGeneralArchiveRetryAtNanos;
        if (retryAtNanos <= 0) {
            return false;
        }

        if (retryAtNanos <= System.nanoTime()) {
            nextGeneralArchiveRetryAtNanos = 0;
            return false;
        }

        return true;
    }

    /**
     * Read-only check with no reset; called from wakeUpArchiveTask without the monitor and from
     * the synchronized methods.
     */
    private boolean hasActiveGeneralArchiveRetryDelay() {
        long retryAtNanos = nextGeneralArchiveRetryAtNanos;
        return retryAtNanos > 0 && retryAtNanos > System.nanoTime();
    }

    /**
     * Clearing the counter makes the next general backoff start again at 30 s.
     */
    private void resetGeneralArchiveFailureBackoff() {
        archiveFailurePassMessageIds.clear();
        consecutiveGeneralArchiveFailureCount.set(0);
        nextGeneralArchiveRetryAtNanos = 0;
    }

    /**
     * With no deadline the loop waits the fixed 5 s; otherwise it waits until the deadline. The
     * logged seconds are rounded down with a minimum of 1, so 29.4 s logs 29 and 0.3 s logs 1.
     */
    private void waitUntilNextArchiveRetryOrNewWork() {
        long waitTimeInNanos = getNanosUntilNextArchiveRetry();
        if (waitTimeInNanos <= 0) {
            waitAMoment();
            return;
        }

        long waitTimeInSeconds = Math.max(1, TimeUnit.NANOSECONDS.toSeconds(waitTimeInNanos));
        waitForNanos(waitTimeInNanos, "Suspend ArchiveTask retry for " + waitTimeInSeconds + " s");
    }

    private long getNanosUntilNextArchiveRetry() {
        long now = System.nanoTime();
        return nextGeneralArchiveRetryAtNanos > now ? nextGeneralArchiveRetryAtNanos - now : 0;
    }

    /**
     * await releases the lock while waiting and returns early when signalled. An interrupt is
     * re-flagged here and cleared at the start of the next loop iteration.
     */
    private void waitForNanos(final long waitTimeInNanos, final String logMessage) {
        lock.lock();
        try {
            LOG.trace(logMessage);
            if (!condition.await(waitTimeInNanos, TimeUnit.NANOSECONDS)) {
                LOG.trace("Waiting interrupted");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            lock.unlock();
        }
    }

    /**
     * While a backoff is active, finishing tasks and new enqueues do not cut the wait short. After
     * shutdown isRunning is false, so the signal always goes through and run can leave its loop.
     */
    private void wakeUpArchiveTask() {
        lock.lock();
        try {
            if (isRunning.get() && hasActiveGeneralArchiveRetryDelay()) {
                LOG.trace("Skip waking ArchiveTask because general archive retry delay is active");
            } else {
                condition.signal();
                LOG.trace("Waked up ArchiveTask");
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Returns true when the entry was dealt with (archived, excluded, or dropped after a pre-check
     * problem) and false only when the send step failed or the temp folder could not be created.
     * Only false counts toward the general backoff in recordArchiveAttemptResult.
     */
    boolean sendMessageToArchive(final long messageDbId, final boolean failed) {

        File messageFolder = null;

        // The database archiver reads work data straight from the database, so no temp folder is
        // created and messageFolder stays null.
        boolean directDatabaseArchive = archiverDispatcher.isDatabaseArchiver();

        try {
            if (!directDatabaseArchive) {
                // create folder for temporary files of a message being archived
                messageFolder = tempFileCreator.createTempFolder("tmpWorkFolder-" + messageDbId).toFile();
                LOG.trace("Created temporary directory for archive: {}", messageFolder.getAbsolutePath());
            }

            MessageInfo messageInfo;
            boolean archiveMessage;
            try {
                LOG.debug("Start sendMessageToArchive (failed={})", failed);
                // message info
                messageInfo = messageDAO.getMessageInfo(messageDbId);
                // A missing message leaves nothing to archive; its queue row and failure state are
                // removed and it counts as handled.
                if (isNull(messageInfo)) {
                    LOG.error("could not get messageInfo ({}) from the database.", messageDbId);
                    clearArchiveFailureState(messageDbId);
                    archiveQueueDAO.deleteArchiveQueue(messageDbId);
                    return true; // continue with the next one, but at least cleanup this entry
                }
                // Guards against a message that reached a terminal status after it was queued.
                if (isTerminalArchiveStatus(messageInfo.getArchiveStatus())) {
                    LOG.warn("Skip ArchiveTask for message ({}) with terminal archive status {}",
                            messageDbId, messageInfo.getArchiveStatus());
                    clearArchiveFailureState(messageDbId);
                    archiveQueueDAO.deleteArchiveQueue(messageDbId);
                    return true;
                }
                archiveMessage = shouldArchiveMessage(messageInfo);

                // Set before restoring or sending, also for messages excluded from archiving.
                messageDAO.updateArchiveStatus(messageDbId, MessageDAO.ARCHIVE_STATUS_RUNNING);

                if (archiveMessage) {
                    boolean workDataAvailable;
                    if (directDatabaseArchive) {
                        workDataAvailable = messageWorkDataDAO.hasMessageWorkData(messageDbId);
                    } else {
                        // restore files
                        workDataAvailable = messageWorkDataDAO.restoreDirectoryFromDB(messageDbId, messageFolder) > 0;
                    }

                    // Missing work data is final: the message is marked FAILED without a retry and
                    // counts as handled.
                    if (!workDataAvailable) {
                        LOG.error("Message folder {} of message ({}) can't be restored from MessageWorkData", messageFolder, messageDbId);
                        messengerLog.log2db(LogMessageDAO.LOG_MSG_ARCHIVING_ERROR, messageDbId, "Empty message folder can't be restored from MessageWorkData");
                        messageDAO.updateArchiveStatus(messageDbId, MessageDAO.ARCHIVE_STATUS_FAILED);
                        clearArchiveFailureState(messageDbId);
                        archiveQueueDAO.deleteArchiveQueue(messageDbId);
                        return true; // continue with the next one, but at least cleanup this entry
                    }
                }

            } catch (Exception e) {
                LOG.error("Unexpected error ({}) occurs when running archive-pre-checks for message ({}): {}", e.getClass().getName(), messageDbId, e.getMessage());
                messengerLog.log2db(LogMessageDAO.LOG_MSG_ARCHIVING_ERROR, messageDbId, "Unexpected error (" + e.getClass().getSimpleName() + ") occurs when running archive-pre-checks: " + e.getMessage());
                messageDAO.updateArchiveStatus(messageDbId, MessageDAO.ARCHIVE_STATUS_FAILED);
                clearArchiveFailureState(messageDbId);
                archiveQueueDAO.deleteArchiveQueue(messageDbId);
                return true; // continue with the next one, but at least cleanup this entry
            }

            try {
                List<IArchiver.ArchiveResponse> archiveResponses = null;
                List<IArchiver.File2Archive> files2Archive;
                List<IArchiver.ArchiveResponse> externalArchiveResponses = null;
                if (archiveMessage) {
                    if (directDatabaseArchive) {
                        // send MessageWorkData to archive
                        files2Archive = emptyList();
                        // The database archiver returns its responses directly; files2Archive
                        // stays empty so the file-send block below is skipped.
                        archiveResponses = archiverDispatcher.sendWorkDataToArchive(messageInfo, failed, types2ArchiveFromConfig());
                    } else {
                        // collect files to archive

                        files2Archive = collectFiles2Archive(messageInfo, messageFolder, failed);
                    }
                } else {
                    LOG.debug("Archiving disabled for signal message ({}) of type {}", messageDbId, messageInfo.getMessageType());
                    files2Archive = emptyList();
                }

                // Empty when the message is excluded, on the database path, or when no file
                // matched the configured types.
                if (!files2Archive.isEmpty()) {
                    // send files to archive
                    try {
                        List<IArchiver.ArchiveResponse> archiveResponse = archiverDispatcher.sendFilesToArchive(messageInfo, failed, files2Archive);
                        externalArchiveResponses = archiveResponse;

                        // A count mismatch is only logged; the responses are still passed on to
                        // the completion service.
                        if (files2Archive.size() != archiveResponse.size()) {
                            String msg = files2Archive.stream().map(IArchiver.File2Archive::toString).collect(Collectors.joining(", "));
                            String msg2 = archiveResponse.stream().map(IArchiver.ArchiveResponse::toString).collect(Collectors.joining(", "));
                            LOG.warn("Send {} files to archive, but received {} ArchiveResponse(s). Files sent to archive: ({}) /  ArchiveResponse(s): ({})",
                                    files2Archive.size(), archiveResponse.size(), msg, msg2);
                        }
                    } finally {
                        // close all streams
                        for (IArchiver.File2Archive file2Archive : files2Archive) {
                            try {
                                file2Archive.inputStream().close();
                            } catch (Exception e) {
                                LOG.error("Error while closing file2archive stream", e);
                            }
                        }
                    }
                }

                // Only the external path completes through the completion service; it receives
                // null responses when no file was sent. The queue row of an archived message is
                // not deleted in this method.
                if (archiveMessage && !directDatabaseArchive) {
                    archiveCompletionService.completeExternalArchive(messageDbId, externalArchiveResponses);
                }

                // The database path counts responses and the external path counts files sent;
                // three files sent gives "sent 3 files to" plus the archiver name.
                String archiveResult = archiveMessage
                        ? "sent " + (archiveResponses == null ? files2Archive.size() : archiveResponses.size()) + " files to " + archiverDispatcher.getArchiverName()
                        : "archiving excluded by signal-message configuration";
                messengerLog.log2db(LogMessageDAO.LOG_MSG_ARCHIVED, messageDbId, archiveResult);

                // Excluded messages get status 5 and lose their queue row here.
                if (!archiveMessage) {
                    messageDAO.updateArchiveStatus(messageDbId, 5);
                }
                clearArchiveFailureState(messageDbId);
                if (!archiveMessage) {
                    archiveQueueDAO.deleteArchiveQueue(messageDbId);
                }
            } catch (Exception e) {
                LOG.error("Unexpected error ({}) occurs during archiving files of message ({}): {}", e.getClass().getName(), messageDbId, e.getMessage());
                messengerLog.log2db(LogMessageDAO.LOG_MSG_ARCHIVING_ERROR, messageDbId, "Archiving failed due to " + e.getClass().getSimpleName() + ": " + e.getMessage());
                // Counts send failures per message. Example: failures one to four set
                // FAILED_RESCHEDULE and reset the queue row so the message can be picked up again;
                // the fifth marks it FAILED and removes the row. Both return false.
                int failureCount = archiveFailureCountByMessage.merge(messageDbId, 1, Integer::sum);
                if (failureCount >= MAX_ARCHIVE_ATTEMPTS_PER_MESSAGE) {
                    messageDAO.updateArchiveStatus(messageDbId, MessageDAO.ARCHIVE_STATUS_FAILED);
                    clearArchiveFailureState(messageDbId);
                    archiveQueueDAO.deleteArchiveQueue(messageDbId);
                    LOG.error("Archiving of message ({}) failed {} time(s). Marked archive status as FAILED.", messageDbId, failureCount);
                    return false;
                }

                messageDAO.updateArchiveStatus(messageDbId, MessageDAO.ARCHIVE_STATUS_FAILED_RESCHEDULE);
                archiveQueueDAO.resetArchiveQueueMessage(messageDbId);
                LOG.warn("Rescheduled archive retry {}/{} for message ({})", failureCount, MAX_ARCHIVE_ATTEMPTS_PER_MESSAGE, messageDbId);
                return false;
            }

            // cleanup workData
            if (!archiveMessage) {
                try {
                    messageWorkDataDAO.cleanupMessageWorkData(messageDbId);
                } catch (Exception e) {
                    LOG.error("Unexpected error occurs during cleanup after archiving of message ({}): {}", messageDbId, e);
                }
            }
        } catch (IOException e) {
            LOG.error("Could not create archive temp folder", e);
            return false;
        } finally {
            // The temp folder is deleted on every exit, including the early returns.
            if (messageFolder != null) {
                FileSystemUtils.deleteRecursively(messageFolder);
            }
        }
        return true;
    }

    /**
     * Computes 30 * 2^(failureCount - 1), with counts of 0 or less treated as 1. Examples: 1 gives
     * 30 s, 5 gives 480 s, 12 gives 61440 s, 13 would be 122880 s and is capped at 86400 s.
     */
    long calculateRetryDelayInSeconds(final int failureCount) {
        int exponent = Math.max(0, failureCount - 1);
        double retryDelayInSeconds = INITIAL_ARCHIVE_RETRY_DELAY_IN_SECONDS * Math.pow(2, exponent);
        return Math.min(MAX_ARCHIVE_RETRY_DELAY_IN_SECONDS, (long) retryDelayInSeconds);
    }

    /**
     * Drops both kinds of failure tracking for one message.
     */
    private void clearArchiveFailureState(final long messageDbId) {
        archiveFailureCountByMessage.remove(messageDbId);
        archiveFailurePassMessageIds.remove(messageDbId);
    }

    /**
     * Builds the debug text only when debug logging is on, then persists the responses as file
     * references.
     */
    private void storeArchiveResponse(long messageDataId, List<IArchiver.ArchiveResponse> archiveResponse) throws DbException {
        if (LOG.isDebugEnabled()) {
            String msg = archiveResponse.stream().map(IArchiver.ArchiveResponse::toString).collect(Collectors.joining(", "));
            LOG.debug("Stored ArchiveResponse(s): {}", msg);
        }
        fileRefDAO.storeArchiveResponse(messageDataId, archiveResponse);
    }

    /**
     * Maps the artifact to a file type, chooses one reference, and streams it into the caller's
     * stream; throws ArchiverException when no reference matches.
     */
    public void writeFileFromArchiveToOutputStream(final MessageInfo messageInfo, final MessageArtifact messageArtifact, final OutputStream outputStream) {
        FileRef archiveFileRef = getArchiveFileRef(messageInfo, getFileType(messageArtifact), null);
        archiverDispatcher.readFileFromArchive(archiveFileRef.getArchiveReference(), outputStream);
    }

    /**
     * Any failure to find, read or parse the stored payload yields an empty Optional.
     */
    @Deprecated
    public Optional<XpMessage> getXpMessageFromArchive(final MessageInfo messageInfo) {
        if (Objects.isNull(messageInfo)) {
            return Optional.empty();
        }

        try (PipedOutputStream outputStream = new PipedOutputStream();
             PipedInputStream inputStream = new PipedInputStream(outputStream)) {

            FileRef archiveFileRef = getArchiveFileRef(messageInfo, FileType.PAYLOAD_TECHNICAL, null);

            // Piped streams need a writer on another thread, since the pipe buffer blocks the
            // writer until the reader consumes; this thread deserializes while the new one writes.
            new Thread(() -> {
                // Closing the output here is what lets the reader see end of stream.
                try (PipedOutputStream pipeOutputStream = outputStream) {
                    archiverDispatcher.readFileFromArchive(archiveFileRef.getArchiveReference(), outputStream);
                } catch (Exception readException) {
                    LOG.error("{} while reading '{}' from archive: {}", readException.getClass().getName(),
                            archiveFileRef.getArchiveReference(), readException.getMessage());
                }
            }).start();

            return xpMessageSerializer.deserialize(inputStream);

        } catch (Exception e) {
            LOG.error("Error while reading XpMessage from archive: {}", e.toString());
        }
        return Optional.empty();
    }

    /**
     * Passes a null file type, so references of all types are listed, with the same legacy
     * conversion as the other lookups.
     */
    public List<IArchiver.ArchiveResponse> listFilesInArchive(final MessageInfo messageInfo) {
        List<IArchiver.ArchiveResponse> filesInArchive = new ArrayList<>();
        for (FileRef fileRef : getArchiveFileRefs(messageInfo, null)) {
            filesInArchive.add(new IArchiver.ArchiveResponse(fileRef.getArchiveReference(), fileRef.getFileName(), FileType.fromDbValue(fileRef.getFileType())));
        }
        return filesInArchive;
    }

    /**
     * A missing message or a database error gives an empty list.
     */
    public List<MessageArtifact> listMessageArtifactsInArchive(final long messageDbId) {
        try {
            MessageInfo messageInfo = messageDAO.getMessageInfo(messageDbId);
            if (isNull(messageInfo)) {
                return emptyList();
            }
            return listMessageArtifactsInArchive(messageInfo);
        } catch (DbException e) {
            LOG.error("Can't load MessageInfo: {}", e.toString());
            return emptyList();
        }
    }

    /**
     * The set removes duplicates, so two XML payload references still give each payload artifact
     * once; the order of the result is not defined.
     */
    public List<MessageArtifact> listMessageArtifactsInArchive(final MessageInfo messageInfo) {
        Set<MessageArtifact> messageArtifacts = new HashSet<>();
        for (FileRef fileRef : getArchiveFileRefs(messageInfo, null)) {
            addMessageArtifact(messageArtifacts, fileRef);
        }
        return messageArtifacts.stream().toList();
    }

    /**
     * References without an archive reference are ignored. A payload adds the raw artifact, plus
     * the rendered one when its name ends in .xml; types with no matching artifact add nothing.
     */
    private void addMessageArtifact(Set<MessageArtifact> messageArtifacts, final FileRef fileRef) {
        if (Objects.isNull(fileRef) || isNull(fileRef.getArchiveReference()) || fileRef.getArchiveReference().isEmpty()) {
            return;
        }

        FileType fileType = FileType.fromDbValue(fileRef.getFileType());
        switch (fileType) {
            case PAYLOAD -> {
                messageArtifacts.add(MessageArtifact.RAW_PAYLOAD);
                if (Objects.nonNull(fileRef.getFileName()) && fileRef.getFileName().endsWith(".xml")) {
                    messageArtifacts.add(MessageArtifact.HTML_RENDERED_PAYLOAD);
                }
            }

            case BACKEND_ENVELOPE -> messageArtifacts.add(MessageArtifact.BACKEND_ENVELOPE);
            case PACKAGING_ENVELOPE -> messageArtifacts.add(MessageArtifact.PACKAGING_ENVELOPE);
            default -> {
            }
        }
    }

    /**
     * Attachments go to an attachments subfolder and everything else to the target folder. Null or
     * empty fileTypes means all types. An IOException on one file is logged and the export
     * continues.
     */
    public void exportArchiveFiles(final MessageInfo messageInfo, final File targetDirectory,
                                   final FileType... fileTypes) {
        File attachmentsDirectory = new File(targetDirectory, "attachments");
        attachmentsDirectory.mkdirs();

        Set<FileType> fileTypeFilter = Set.of(!Objects.isNull(fileTypes) && fileTypes.length != 0 ? fileTypes : FileType.values());
        for (FileRef fileRef : getArchiveFileRefs(messageInfo, null)) {
            if (fileTypeFilter.contains(FileType.fromDbValue(fileRef.getFileType()))) {
                File currentTargetDirectory = FileType.isAttachment(fileRef.getFileType()) ? attachmentsDirectory : targetDirectory;
                File targetFile = new File(currentTargetDirectory, fileRef.getFileName());

                try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(targetFile.toPath()))) {
                    archiverDispatcher.readFileFromArchive(fileRef.getArchiveReference(), out);
                    LOG.debug("Exported archive file {}", targetFile);
                } catch (IOException e) {
                    LOG.error("IOException while exporting ArchiveFile {} ({}) to targetDirectory {}: {}",
                            fileRef.getFileName(), FileType.fromDbValue(fileRef.getFileType()), targetDirectory, e.toString());
                }
            }
        }
    }

    /**
     * Deletes all archived files of the message in one dispatcher call; nothing happens when it
     * has none. Errors from the delete itself are logged, while a failed reference lookup throws
     * ArchiverException.
     */
    public void deleteFromArchive(final MessageInfo messageInfo) throws ArchiverException {
        List<String> archiveReferences = getArchiveFileRefs(messageInfo, null)
                .stream()
                .map(FileRef::getArchiveReference)
                .toList();

        if (archiveReferences.isEmpty()) {
            return;
        }

        try {
            archiverDispatcher.deleteFileFromArchive(archiveReferences);
            LOG.info("Deleted {} files from archive", archiveReferences.size());
        } catch (ArchiverException e) {
            LOG.error("Can't delete archive files from archive: {}", e.toString());
        }
    }

    /**
     * Loads references of one type, or of all types when fileType is null. If none are found and
     * the message has no references of any type, the dispatcher builds legacy responses, which are
     * stored as references and loaded again. A conversion error is only logged, while a database
     * error on the first load becomes an ArchiverException.
     */
    private List<FileRef> getArchiveFileRefs(final MessageInfo messageInfo, final FileType fileType) throws ArchiverException {
        try {
            List<FileRef> archiveFileRefs = fileRefDAO.getArchiveFileRefs(messageInfo.getDatabaseId(), fileType);
            if (LOG.isDebugEnabled()) {
                String msg = archiveFileRefs.stream().map(this::FileRefToString).collect(Collectors.joining(", "));
                LOG.debug("Found {} ArchiveFileRef(s) [messageId={} / fileType={}]: {}", archiveFileRefs.size(),
                        messageInfo.getDatabaseId(), fileType, msg);
            }
            // With a type filter this issues a second, unfiltered query, so a message that already
            // has references of other types skips legacy conversion.
            if (archiveFileRefs.isEmpty() && (isNull(fileType) || fileRefDAO.getArchiveFileRefs(messageInfo.getDatabaseId(), null).isEmpty())) {
                try {
                    List<IArchiver.ArchiveResponse> legacyArchiverResponse = archiverDispatcher.createLegacyArchiveResponse(messageInfo);
                    if (!legacyArchiverResponse.isEmpty()) {
                        storeArchiveResponse(messageInfo.getDatabaseId(), legacyArchiverResponse);
                        LOG.info("Converted {} legacy archive reference(s)", legacyArchiverResponse.size());
                        archiveFileRefs = fileRefDAO.getArchiveFileRefs(messageInfo.getDatabaseId(), fileType);

                        String msg = archiveFileRefs.stream().map(this::FileRefToString).collect(Collectors.joining(", "));
                        LOG.debug("Found {} ArchiveFileRef(s) [messageId={} / fileType={}] after legacy ArchiveReference conversion: {}",
                                archiveFileRefs.size(), messageInfo.getDatabaseId(), fileType, msg);
                    }
                } catch (Exception e) {
                    LOG.error("Can't create legacy archive references due to {}", e.toString());
                }
            }
            if (archiveFileRefs.isEmpty()) {
                LOG.warn("No Archive-FileRefs found for message with fileType {}", fileType);
            }
            return archiveFileRefs;
        } catch (DbException e) {
            throw new ArchiverException("Can't load FileRefs of message " + messageInfo.getDatabaseId(), e);
        }
    }

    /**
     * Used only to build debug text.
     */
    private String FileRefToString(final FileRef fileRef) {
        return "FileRef{" + "fileName='" + fileRef.getFileName() + '\'' + ", fileType=" + FileType.fromDbValue(fileRef.getFileType()) + ", archiveReference='"
                + fileRef.getArchiveReference() + '\'' + '}';
    }

    /**
     * Public entry that maps the artifact to its file type first.
     */
    public FileRef getArchiveFileRef(final MessageInfo messageInfo, final MessageArtifact messageArtifact, final String fileName) {
        return getArchiveFileRef(messageInfo, getFileType(messageArtifact), fileName);
    }


    /**
     * When several references remain, a given file name narrows them, which may leave none;
     * without a name, payload types drop payload_org.xml where possible. Example: payload.xml and
     * payload_org.xml give payload.xml. An empty result throws ArchiverException; several left are
     * logged and the first is returned.
     */
    private FileRef getArchiveFileRef(final MessageInfo messageInfo, final FileType fileType, final String fileName) {
        List<FileRef> archiveFileRefs = getArchiveFileRefs(messageInfo, fileType);

        if (archiveFileRefs.size() > 1) {
            if (Objects.nonNull(fileName)) {
                archiveFileRefs = archiveFileRefs.stream().filter(ar -> fileName.equals(ar.getFileName())).toList();
            } else if (fileType.isPayLoad()) {
                // ignore PAYLOAD_ORG_XML when possible
                List<FileRef> filteredArchRefs = archiveFileRefs.stream().filter(ar -> !PAYLOAD_ORG_XML.equals(ar.getFileName())).toList();
                if (filteredArchRefs.isEmpty()) {
                    // there is only PAYLOAD_ORG_XML
                    archiveFileRefs = archiveFileRefs.stream().filter(ar -> PAYLOAD_ORG_XML.equals(ar.getFileName())).toList();
                } else {
                    archiveFileRefs = filteredArchRefs;
                }
            }
        }

        if (archiveFileRefs.isEmpty()) {
            throw new ArchiverException("ArchiveFileRef for messageId=" + messageInfo.getDatabaseId() + " / fileType=" + fileType + " not found");
        }

        if (archiveFileRefs.size() > 1) {
            LOG.warn("Found {} ArchiveFiles of FileType {}", archiveFileRefs.size(), fileType);
        }

        return archiveFileRefs.getFirst();
    }

    /**
     * Raw and rendered payload both read the same stored payload file.
     */
    private FileType getFileType(final MessageArtifact messageArtifact) {
        return switch (messageArtifact) {
            case HTML_RENDERED_PAYLOAD, RAW_PAYLOAD -> FileType.PAYLOAD;
            case PACKAGING_ENVELOPE -> FileType.PACKAGING_ENVELOPE;
            case BACKEND_ENVELOPE -> FileType.BACKEND_ENVELOPE;
        };
    }

    /**
     * If the configuration cannot be loaded the message is archived anyway.
     */
    private boolean shouldArchiveMessage(final MessageInfo messageInfo) {
        try {
            return shouldArchiveMessage(messageInfo, configLoader.getXpArchiveDto());
        } catch (JAXBException e) {
            LOG.error("Failed to load signal message archive settings from MessengerConfig", e);
            return true;
        }
    }

    /**
     * Only the "callalor" schema set can exclude PING, PONG or ACK messages, according to config.
     * Everything else is always archived.
     */
    boolean shouldArchiveMessage(final MessageInfo messageInfo, final XpArchiveDto archiveConfig) {
        if (!"callalor".equals(messageInfo.getSchemaSet())) {
            return true;
        }

        return switch (messageInfo.getMessageType()) {
            case "PING", "PONG" -> archiveConfig.isArchivePingPong();
            case "ACK" -> archiveConfig.isArchiveAcknowledgements();
            default -> true;
        };
    }

    /**
     * Walks the restored folder recursively and opens a buffered stream per selected file. A
     * failed message includes every file whatever its type. The caller closes the streams after
     * sending; if an exception escapes, the streams opened so far in this call are closed, and
     * nested calls close their own.
     */
    private List<IArchiver.File2Archive> collectFiles2Archive(final MessageInfo messageInfo, final File fileOrFolder,
                                                              final boolean isFailedMessage) throws IOException {
        List<IArchiver.File2Archive> files2Archive = new ArrayList<>();
        boolean collected = false;

        try {
            EnumSet<FileType> types2archive = types2ArchiveFromConfig();

            if (fileOrFolder.isFile()) {
                FileType fileType = archiverDispatcher.getFileType(messageInfo, fileOrFolder);
                if (isFailedMessage || types2archive.contains(fileType)) {
                    // send only failedMessages or if in config
                    files2Archive.add(new IArchiver.File2Archive(fileOrFolder.getName(),
                            fileType,
                            new BufferedInputStream(Files.newInputStream(fileOrFolder.toPath()))));
                }
            } else {
                // listFiles returns null for a non-directory or an I/O error; that entry is
                // skipped.
                File[] files = fileOrFolder.listFiles();
                if (nonNull(files)) {
                    for (File file : files) {
                        files2Archive.addAll(collectFiles2Archive(messageInfo, file, isFailedMessage));
                    }
                }
            }

            collected = true;
            return files2Archive;
        } finally {
            if (!collected) {
                for (IArchiver.File2Archive file2Archive : files2Archive) {
                    try {
                        file2Archive.inputStream().close();
                    } catch (Exception e) {
                        LOG.error("Error while closing file2archive stream", e);
                    }

                }
            }
        }
    }

    /**
     * Maps the configured message parts to file types and drops parts without a mapping; a payload
     * also brings in PAYLOAD_TECHNICAL. If the configuration cannot be loaded, every type is
     * archived.
     */
    private EnumSet<FileType> types2ArchiveFromConfig() {
        try {
            XpArchiveDto xpArchiveDto = configLoader.getXpArchiveDto();

            Set<XpMessagePart> messageParts = xpArchiveDto.getMessageParts();
            // convert XpMessagePart2FileType
            EnumSet<FileType> enumSet = messageParts.stream()
                    .map(FileType::fromXpMessagePart)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toCollection(() -> EnumSet.noneOf(FileType.class)));
            if (enumSet.contains(FileType.PAYLOAD)) {
                enumSet.add(FileType.PAYLOAD_TECHNICAL);
            }
            return enumSet;
        } catch (JAXBException e) {
            LOG.error("Failed to load file types to archive from MessengerConfig", e);
            return EnumSet.allOf(FileType.class);
        }
    }

    /**
     * Clears the run flag and signals the condition so run leaves its loop after the current wait;
     * the method itself returns right away.
     */
    public void shutdown() throws InterruptedException, ExecutionException {
        LOG.info("Start stopping ArchiveProcessor-Task");
        isRunning.set(false);
        wakeUpArchiveTask();
        LOG.info("ArchiveProcessor-Task is stopped.");
    }

    /**
     * Reads the current queue size from the database on each call.
     */
    public long getQueueSize() {
        return archiveQueueDAO.getArchiveQueueSize();
    }

}
