/*
 * Looks up, through the DAO, expired outbound queue entries that belong to messengers whose
 * heartbeat has lapsed, and resets the transmission state of each one.
 */
package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerActivation;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueueMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;

import java.time.OffsetDateTime;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OutboundQueueExpiredMessagesTask {

	private static final Logger log = LogManager.getLogger("Messenger.OutboundQueueExpiredMessagesTask");

	private final OutboundQueueMessageDAO outboundQueueMessageDAO;
	private final MessengerActivationDAO messengerActivationDAO;
	private final ReferenceDateTask referenceDateTask;

	public OutboundQueueExpiredMessagesTask(final OutboundQueueMessageDAO outboundQueueMessageDAO,
			final MessengerActivationDAO messengerActivationDAO,
		final ReferenceDateTask referenceDateTask) {
		this.outboundQueueMessageDAO = outboundQueueMessageDAO;
		this.messengerActivationDAO = messengerActivationDAO;
		this.referenceDateTask = referenceDateTask;
	}

	public void run() {
		// Reset the transmission state of expired messages of stopped messengers
		log.debug("Starting OutboundQueueExpiredMessagesTask");

		try {
			final OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
			final List<Integer> stoppedMessengerIds = messengerActivationDAO
				.loadAllMessengerActivations()
				.stream()
				.filter((messengerActivation) -> messengerActivation
					.getLastHeartBeat()
					.plusMinutes(2)
					.isBefore(now))
				.map(MessengerActivation::getMessengerId)
				.toList();
			// The DAO receives the stopped ids even when the list is empty.
			final List<OutboundQueueMessage> allExpiredMessages = outboundQueueMessageDAO.getExpiredMessages(stoppedMessengerIds);
			for (final OutboundQueueMessage message : allExpiredMessages) {
				log.info("Found OutboundQueueRecord 'IN TRANSFER' with expired TTL and start sendMessageThread for messageId: {}", message.getMessageId());
				// Only the transmission state is reset here; the entry stays in the queue.
				outboundQueueMessageDAO.resetTransmissionState(message.getMessageId());
			}
		} catch (Exception e) {
			log.fatal("Can't load expired messages 'IN TRANSFER' to init OutboundQueueExpiredMessagesTask: {}", e.getMessage(), e);
			throw new IllegalStateException("Can't load expired messages 'IN TRANSFER' to init OutboundQueueExpiredMessagesTask", e);
		}
		log.debug("Finished OutboundQueueExpiredMessagesTask");
	}
}
