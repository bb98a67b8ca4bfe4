/*
 * Recovers work left by messenger instances whose heartbeat has gone silent: it resets each
 * in-transit message assigned to such an instance, then releases expired polling messages. Each
 * run is one pass and keeps no state between calls.
 */
package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerActivation;
import de.seldadex.xmlpipe.messenger.database.tables.InboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;

import java.time.OffsetDateTime;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class InboundQueueTimeoutCheckTask {

    private static final Logger log = LogManager.getLogger("Messenger." + InboundQueueTimeoutCheckTask.class.getSimpleName());

    private final InboundQueueingDAO inboundQueueingDAO;
    private final MessengerActivationDAO messengerActivationDAO;
    private final ReferenceDateTask referenceDateTask;

    public InboundQueueTimeoutCheckTask(final InboundQueueingDAO inboundQueueingDAO, final MessengerActivationDAO messengerActivationDAO, final ReferenceDateTask referenceDateTask) {
        this.inboundQueueingDAO = inboundQueueingDAO;
        this.messengerActivationDAO = messengerActivationDAO;
        this.referenceDateTask = referenceDateTask;
    }

    public void run() {
        log.debug("Starting InboundQueueTimeoutCheckTask");

        // All heartbeat ages are measured against this single reference instant.
        final OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();

        // An instance counts as stopped when it never sent a heartbeat or when its last heartbeat
        // plus two minutes lies strictly before now. At now 10:03, a heartbeat at 10:00 (10:02 is
        // before 10:03) is stopped, while one at 10:01:30 (10:03:30) or exactly 10:01 (10:03, not
        // strictly before) is not.
        final List<Integer> stoppedMessengerIds = messengerActivationDAO.loadAllMessengerActivations().stream()
                .filter(messengerActivation -> messengerActivation.getLastHeartBeat() == null || messengerActivation.getLastHeartBeat().plusMinutes(2).isBefore(now)) //2 Minuten
                .map(MessengerActivation::getMessengerId)
                .toList();
        final List<Long> messageIds = inboundQueueingDAO.getInTransitMessagesForStoppedMessengers(stoppedMessengerIds);
        log.debug("Found {} in transit messages for stopped messenger instances", messageIds.size());
        for(Long messageId : messageIds) {
            log.warn("Resetting transmission for message {}", messageId);
            // Each message is reset separately, with the full list of stopped ids passed along.
            inboundQueueingDAO.resetTransmissionState(messageId, stoppedMessengerIds);
        }
        // This runs on every pass, even when no stopped instances were found.
        final int expiredPollingMessages = inboundQueueingDAO.resetExpiredPollingMessages();
        log.debug("Released {} expired polling messages", expiredPollingMessages);
        log.debug("Finished InboundQueueTimeoutCheckTask");
    }
}
