/*
 * Loads a stored inbound or outbound message by its database id and restores its work folder from
 * the database. Outbound messages also get their agreement attached. Every failure ends in null
 * rather than an exception: a missing row, a negative restore count, or any exception, which is
 * logged. saveXpMessage is a plain pass-through to the DAO.
 */
package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpBaseMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpOutboundMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;

import java.util.Optional;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XpMessageLoader {

	private final Logger log = LogManager.getLogger("Messenger.XpMessageLoader");
	private final Agreements agreements;
	private final Profiles profiles;
	private final MessageDAO messageDAO;
	private final MessageWorkDataDAO messageWorkDataDAO;

	public XpMessageLoader(Agreements agreements, Profiles profiles, MessageDAO messageDAO, MessageWorkDataDAO messageWorkDataDAO) {
		this.agreements = agreements;
		this.profiles = profiles;
		this.messageDAO = messageDAO;
		this.messageWorkDataDAO = messageWorkDataDAO;
	}

	/**
	 * Null from loadMessage passes through the cast, so callers must check for null.
	 */
	public XpInboundMessage loadInboundMessage(final long messageDbId) {
		return (XpInboundMessage) loadMessage(messageDbId, true);
	}

	public XpOutboundMessage loadOutboundMessage(final long messageDbId) {
		return (XpOutboundMessage) loadMessage(messageDbId, false);
	}

	/**
	 * The agreement is attached before the work folder is restored. If the restore fails, the
	 * message is dropped even though it was found.
	 */
	private XpBaseMessage loadMessage(final long messageDbId, boolean inbound) {
		log.info("Load XpMessage from Database");

		try {
			Optional<XpBaseMessage> xpMsg = loadXpQueueMessage(messageDbId, inbound);
			if (xpMsg.isPresent()) {
				XpBaseMessage xpQueueMessage = xpMsg.get();
				prepareXpMessage(xpQueueMessage);

				// A negative count means failure. Zero counts as success, so a message with an
				// empty work folder still loads.
				int restoreCount = messageWorkDataDAO.restoreDirectoryFromDB(messageDbId, xpQueueMessage.getCurrentContentReferenceFolder());
				if (restoreCount < 0) {
					log.error("Can't restore MessageWorkFolder from database");
					return null;
				}

				return xpQueueMessage;
			}

			log.error("Could not find XpMessage to load in database");
		} catch (Exception e) {
			log.error("{} while restoring XpMessage: {}", e.getClass().getName(), e.getMessage());
			log.debug(e.getMessage(), e);
		}

		return null;
	}

	private void prepareXpMessage(XpBaseMessage xpQueueMessage) {
		if (xpQueueMessage instanceof XpOutboundMessage xpOutboundMessage) {
			setAgreementAndReturnCommunicationPartnerId(xpOutboundMessage);
		}
	}

	/**
	 * The flag picks which DAO query runs. A null row becomes an empty Optional, which loadMessage
	 * reports as not found.
	 */
	private Optional<XpBaseMessage> loadXpQueueMessage(final long messageDbId, boolean inbound) throws DbException {
		if (inbound)
			return Optional.ofNullable(messageDAO.loadXpInboundMessage(messageDbId));
		return Optional.ofNullable(messageDAO.loadXpOutboundMessage(messageDbId));
	}

	/**
	 * Two lookups are tried in turn. The first uses the receiver's local id as the partner id. If
	 * no agreement is found, the receiver's internal id is mapped through its profile to a local
	 * id and the lookup is repeated with that.
	 */
	private void setAgreementAndReturnCommunicationPartnerId(final XpOutboundMessage xpOutboundMessage) {
		String ownPartnerId = xpOutboundMessage.getSenderLocalId();
		String communicationPartnerId = xpOutboundMessage.getReceiverLocalId();

		try {
			xpOutboundMessage.setAgreement(agreements.getAgreement(ownPartnerId, communicationPartnerId, true), communicationPartnerId);
		} catch (AgreementException e) {
			try {
				communicationPartnerId = profiles.getProfileForInternalId(xpOutboundMessage.getReceiverInternalId(), true).getLocalId();
				xpOutboundMessage.setAgreement(agreements.getAgreement(ownPartnerId, communicationPartnerId, true), communicationPartnerId);
			} catch (ProfileException | AgreementException e2) {
				// If both lookups fail, only a log entry is written: the message is still
				// returned, with no agreement set.
				log.error("{} while setting agreement to XpOutboundQueueMessage ({}): {}", e2.getClass().getSimpleName(), xpOutboundMessage.getMessageId(), e2.getMessage());
			}
		}
	}
	
	public XpBaseMessage saveXpMessage(final XpMessage xpMessage) throws DbException {
		return messageDAO.saveXpMessage(xpMessage);
	}
	
}
