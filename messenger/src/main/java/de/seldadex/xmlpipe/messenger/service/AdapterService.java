/*
 * Reroutes or resends an inbound message to a chosen adapter on a user's request, writing each
 * outcome to both an audit log and an operational log. changeAdapter first looks up the message's
 * info through the DAO. It rejects unknown messages, outbound messages and messages currently in
 * delivery. It then asks the inbound queue to change the adapter id in place. If the queue reports
 * no change, the message is rebuilt from the stored copy or the archive, its archived files are
 * exported to a work folder, that folder is recorded and the message is delivered to the adapter
 * anew.
 */
package de.seldadex.xmlpipe.messenger.service;

import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.QueueMessageConsumer;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.InboundQueueException;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AdapterService {

	/**
	 * Sentinel adapter id meaning no destination was picked; changeAdapter returns without any
	 * action when given it.
	 */
	private static final String DEFAULT_ADAPTER = "--------";
	private static final Logger AUDIT = LogManager.getLogger("Audit.AdapterService");
	private static final Logger LOG = LogManager.getLogger("Messenger.AdapterService");

	private final InboundQueue _inboundMessageQueue;
	private final MessageDAO _messageDAO;
	private final IFolders _folders;
	private final QueueMessageConsumer inboundMessageConsumer;
	private final ArchiveProcessor archiveProcessor;

	public AdapterService(final InboundQueue inboundMessageQueue,
						  final MessageDAO messageDAO,
						  final IFolders folders,
						  final QueueMessageConsumer inboundMessageConsumer,
						  final ArchiveProcessor archiveProcessor) {
		this._inboundMessageQueue = inboundMessageQueue;
		this._messageDAO = messageDAO;
		this._folders = folders;
		this.inboundMessageConsumer = inboundMessageConsumer;
		this.archiveProcessor = archiveProcessor;
	}

	/**
	 * Passes the literal "oldAdapter" as the previous adapter id, which only appears in the
	 * reroute audit and log lines.
	 */
	public void changeAdapter(final String user, final long messageDataId, final String adapterId) throws InboundQueueException, IOException, ClassNotFoundException, DbException{
		changeAdapter(user, messageDataId, adapterId,"oldAdapter");
	}

	public void changeAdapter(final String user, final long messageDataId, final String adapterId, final String oldAdapterId) throws IOException, InboundQueueException, ClassNotFoundException, DbException {
		if (DEFAULT_ADAPTER.equals(adapterId)) {
			LOG.info("No destination Adapter selected.");
			return;
		}
		try {
			final MessageInfo info = _messageDAO.getMessageInfo(messageDataId);
			if (info == null) {
				LOG.warn("Could not change adapter for message with unknown id: [{}].", messageDataId);
				throw new IllegalArgumentException("Could not change adapter for message with unknown id: " + messageDataId + ".");
			}
			if (!info.isInbound()) {
				LOG.warn("Could not change adapter for the outbound message with id: [{}].", messageDataId);
				throw new IllegalArgumentException("Could not change adapter for the outbound message with id: " + messageDataId + ".");
			}
			// Checked before any rerouting: a true result aborts the change with
			// IllegalArgumentException and nothing is rerouted.
			if (inboundMessageConsumer.interruptDelivery(messageDataId)) {
				LOG.warn("Could not change adapter for message in delivery with id: [{}]. MessageTask was interrupted anyway.", messageDataId);
				throw new IllegalArgumentException("Could not change adapter for message in delivery with id: " + messageDataId + ".");
			}

			final String messageId = info.getMessageId();
			// A true result means the queue took the new adapter id and the method ends; false
			// falls through to a full resend.
			final boolean changed = _inboundMessageQueue.changeAdapterId(messageDataId, adapterId);
			if (changed) {
				AUDIT.info("user '{}' rerouted message {} from adapter {} to adapter {}", user, messageId, oldAdapterId, adapterId);
				LOG.info("user '{}' rerouted message {} from adapter {} to adapter {}", user, messageId, oldAdapterId, adapterId);
				return;
			}

			try {
				AUDIT.info("user '{}' triggered a resend of message {} to adapter {}", user, messageId, adapterId);
				LOG.info("user '{}' triggered a resend of message {} to adapter {}", user, messageId, adapterId);
				// Each message gets its own work folder named by its database id, e.g. id 42 gives
				// a subfolder "42" under the work inbound folder.
				final File inboundMessageFolder = new File(_folders.getWorkInboundFolder(), String.valueOf(info.getDatabaseId()));
				XpInboundMessage xpInboundMessage = _messageDAO.loadXpInboundMessage(messageDataId);
				// fall back to the archived message if none is stored or it was stored by an older messenger version
				if (Objects.isNull(xpInboundMessage) || xpInboundMessage.wasStoredWithMessengerVersionBelow5_0()) {
					// A missing archive entry becomes an IOException, which the catch below logs
					// and rethrows.
					final XpMessage archivedMessage = archiveProcessor.getXpMessageFromArchive(info)
							.orElseThrow(() -> new IOException("Can't find old XpMessage for message " + messageId));
					// the archived message refers to the folder it was stored in; its files are exported to the work folder
					archivedMessage.setCurrentContentReferenceFolder(inboundMessageFolder);
					xpInboundMessage = new XpInboundMessage(archivedMessage);
				}
				// Files are exported and the folder is stored before the message is queued, so the
				// adapter is handed a message whose folder is already filled and recorded.
				archiveProcessor.exportArchiveFiles(info, inboundMessageFolder);
				_messageDAO.updateMessageFolder(info.getDatabaseId(), xpInboundMessage.getCurrentContentReferenceFolder());
				_inboundMessageQueue.deliverMessageToAdapter(adapterId, xpInboundMessage);
				LOG.info("Message {} [{}] is queued for resend to adapter id: {}", messageId, messageDataId, adapterId);
			} catch (IOException | InboundQueueException ex) {
				LOG.error("could not resend message {} [{}] to adapter {}: {}", messageId, messageDataId, adapterId, ex.getMessage());
				throw ex;
			}
		} catch (final DbException ex) {
			LOG.error(ex.getMessage(), ex);
			throw ex;
		}
	}

}
