package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.messenger.IMaintenanceChangeListener;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.StateChangeListener;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.hibernate.RemoteMaintenanceInterval;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.RemoteMaintenanceIntervalDAO;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Provides runtime information about the messages that are currently being send.
 * In addition to that allows selection of the next of which message should be send.
 */
public class OutboundEndpointsManager implements IMaintenanceChangeListener, StateChangeListener {
    private static final Logger log = LogManager.getLogger("Messenger." + OutboundEndpointsManager.class.getSimpleName());

    private final OutboundQueueMessageDAO outboundQueueMessageDAO;
    private final ScheduledFuture<?> purgingTask;

    private final MaintenanceManager maintenanceManager;

    private final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO;

    private final ReferenceDateTask referenceDateTask;
    /**
     * EPOCH forces a database reload on the first getSortedConsumer call. reset() sets it back to
     * force a reload on the next call.
     */
    private Instant lastDbCall = Instant.EPOCH;

    /**
     * Contains the IDs of all the receivers that currently have messages to be sent.
     *
     * Is used for faster access by the queue worker.
     *
     * It is wiped, and updated from the db when the last update is more than 10 seconds in the past.
     */
    private final Set<String> receivers = ConcurrentHashMap.newKeySet();

    /**
     * Registers with both maintenance sources so that any change forces a reload. Purging starts
     * at once and then repeats purgingIntervalInSeconds after each run finishes.
     */
    public OutboundEndpointsManager(final ScheduledExecutorService scheduledExecutor,
                                    final OutboundQueueMessageDAO outboundQueueMessageDAO,
                                    final int purgingIntervalInSeconds,
                                    final MaintenanceManager maintenanceManager,
                                    final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO,
                                    final ReferenceDateTask referenceDateTask) {
        this.outboundQueueMessageDAO = outboundQueueMessageDAO;
        this.maintenanceManager = maintenanceManager;
        this.referenceDateTask = referenceDateTask;
        this.maintenanceManager.addMaintenanceChangeListener(this);
        this.remoteMaintenanceIntervalDAO = remoteMaintenanceIntervalDAO;
        this.remoteMaintenanceIntervalDAO.addStateChangeListener(this);
        this.purgingTask = scheduledExecutor.scheduleWithFixedDelay(this::purgeOutboundQueue, 0, purgingIntervalInSeconds, TimeUnit.SECONDS);
    }

    /**
     * Retrieves all the current receivers ids.
     *
     * If maintenance mode is set, only the receivers that have in transit messages are retrieved.
     *
     * @param lastCheckedReceiverId
     *         The last checked receiver id from last function call.
     * @return Sorted List of all receiver ids. The last checked receiver is last in list.
     * @throws DbException
     *         If a DAO Task or Connection handling fails.
     */
    public List<String> getSortedConsumer(final String lastCheckedReceiverId) throws DbException {
        // Uses the wall clock, whereas addConsumer checks maintenance intervals against the
        // reference time.
        final Instant now = Instant.now();
        final SortedSet<String> tempReceivers = new TreeSet<>();
        // The cached set is reused for 10 seconds. With a last load at t=0, a call at exactly t=10
        // still uses the cache, and the first call after that reloads.
        if (lastDbCall.plusSeconds(10L).isBefore(now)) {
            receivers.clear();
            // While partners are turned off, only receivers that still have in-transit messages
            // are offered.
            if (maintenanceManager.isTurnOffToPartners()) {
                tempReceivers.addAll(outboundQueueMessageDAO.getReceiverWithInTransitMessages());
            } else {
                tempReceivers.addAll(outboundQueueMessageDAO.getReceiverWithQueuedMessages());
            }
            receivers.addAll(tempReceivers);
            lastDbCall = now;
        } else {
            tempReceivers.addAll(receivers);
        }

        List<String> orderedReceiverIds = getOrderedReceiverIds(tempReceivers, lastCheckedReceiverId);

        log.trace("Retrieved current ReceiversList {}", tempReceivers);

        return orderedReceiverIds;
    }

    /**
     * Get an ordered List of all receivers that should be checked next.
     *
     * @param receivers
     *         Set of all Receivers that have messages to send
     * @param lastCheckedReceiverId
     *         ld of last checked receiver
     * @return Ordered List of all receivers by id, starting with next receiver after lastCheckedReciverId.
     */
    List<String> getOrderedReceiverIds(final SortedSet<String> receivers, final String lastCheckedReceiverId) {
        // Works on a copy so the caller's set is left unchanged.
        final SortedSet<String> tempReceivers = new TreeSet<>(receivers);

        if (lastCheckedReceiverId == null) {
            return List.copyOf(tempReceivers);
        }

        // The last checked id is inserted temporarily so its sorted position marks where the
        // rotation starts, even if it no longer has messages. It is removed again at the end.
        boolean addedLastCheckedReceiverId = false;
        if (!tempReceivers.contains(lastCheckedReceiverId)) {
            tempReceivers.add(lastCheckedReceiverId);
            addedLastCheckedReceiverId = true;
        }

        final List<String> helpList = new ArrayList<>(tempReceivers);
        final int index = helpList.indexOf(lastCheckedReceiverId);

        final List<String> orderedReceiverIds = new ArrayList<>();

        // Example: receivers A, B, D and last checked C give A, B, C, D with index 2, which
        // rotates to D, A, B, C and ends as D, A, B. With last checked B the result is D, A, B.
        orderedReceiverIds.addAll(helpList.subList(index + 1, helpList.size()));
        orderedReceiverIds.addAll(helpList.subList(0, index + 1));
        if (addedLastCheckedReceiverId) {
            orderedReceiverIds.remove(lastCheckedReceiverId);
        }
        return orderedReceiverIds;
    }

    /**
     * The DbException is logged and swallowed. An exception escaping a scheduleWithFixedDelay task
     * would suppress all further runs.
     */
    private void purgeOutboundQueue() {
        try {
            int deleted = outboundQueueMessageDAO.deleteFinishMessages();
            log.info("Deleted {} FINISHED OutboundMessages", deleted);
        } catch (DbException e) {
            log.error("{} while deleting finished messages: {}", e.getClass().getName(), e.getMessage());
        }
    }

    /**
     * Shutdown purging task and perform a last purging.
     */
    public void shutdown() {
        // Cancels without interrupting a purge already in progress, then runs one final purge on
        // the calling thread.
        this.purgingTask.cancel(false);
        this.purgeOutboundQueue();
    }

    /**
     * Adds a receiver only when partners are not turned off, it is not yet listed, and no remote
     * maintenance interval covers the current reference time. Both interval bounds are inclusive.
     */
    public void addConsumer(final String receiverLocalId) {
        if (maintenanceManager.isTurnOffToPartners() || receivers.contains(receiverLocalId)) {
            return;
        }
        final long now = referenceDateTask.getReferenceCurrentTimeMillis();
        for (RemoteMaintenanceInterval remoteMaintenanceInterval : remoteMaintenanceIntervalDAO.readAll(receiverLocalId)) {
            if (remoteMaintenanceInterval.getStartTime() <= now && now <= remoteMaintenanceInterval.getEndTime()) {
                return;
            }
        }
        receivers.add(receiverLocalId);
    }

    public void reset() {
        this.lastDbCall = Instant.EPOCH;
    }

    @Override
    public void onMaintenanceChange(final MaintenanceManager maintenanceManager) {
        this.onStateChange();
    }

    @Override
    public void onStateChange() {
        this.reset();
    }
}
