package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpBaseMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpMessageAttachment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Converts between the {@link BackEndMessage} an adapter exchanges and the messenger's own message.
 * Partners are named by their backend (internal) ids towards the adapter.
 */
public class BackEndMessageConverter {

	private final Profiles _profiles;

	public BackEndMessageConverter(final Profiles profiles) {
		_profiles = profiles;
	}

	/**
	 * Takes the envelope data of a message from an adapter into a new XpMessage. Payload and
	 * attachments stay with the BackEndMessage; the caller stores them.
	 */
	public XpMessage getXpMessage(final BackEndMessage beMessage) throws BackEndMessageException {
		final XpMessage xpMessage = new XpMessage();
		xpMessage.setMessageId(beMessage.getTransferIDText());
		xpMessage.setSenderInternalId(beMessage.getSenderOrganisationText());
		xpMessage.setReceiverInternalId(beMessage.getReceiverOrganisationText());
		xpMessage.setConversationId(beMessage.getConversationIDText());
		if (beMessage.getSequenceNumberText() != null) {
			try {
				xpMessage.setSequenceNumber(Integer.parseInt(beMessage.getSequenceNumberText().trim()));
			} catch (NumberFormatException e) {
				throw new BackEndMessageException("Invalid sequence number: " + beMessage.getSequenceNumberText(), e);
			}
		}
		xpMessage.setSequenceReset(Boolean.parseBoolean(beMessage.getSequenceResetText()));
		xpMessage.setMessageType(beMessage.getMessageName());
		xpMessage.setMessageVersion(beMessage.getDTDVersionNumberText());
		xpMessage.setSchemaSet(beMessage.getDTDSetText());
		xpMessage.setTestMessage(BackEndMessage.TEST_FLAG_TRUE.equalsIgnoreCase(beMessage.getTestFlag()));
		xpMessage.setReferenceId(beMessage.getReferenceId());
		xpMessage.setIsAck(beMessage.isAcknowledgement());
		xpMessage.setProcessingDirectives(beMessage.getProcessingDirectivesMap());
		if (beMessage.getLogInfoText() != null) {
			xpMessage.setProcessingDirective(ProcessingDirective.LOG_INFO, beMessage.getLogInfoText());
		}
		return xpMessage;
	}

	/**
	 * Builds the BackEndMessage handed to an adapter from a stored message: its payload file, its
	 * attachments and its envelope data.
	 */
	public BackEndMessage getBackEndMessage(final XpBaseMessage message) throws BackEndMessageException {
		final BackEndMessage beMessage = new BackEndMessage(message.getCurrentContentReference());
		beMessage.setDatabaseId(String.valueOf(message.getDatabaseId()));
		beMessage.setTransferID(message.getMessageId());
		beMessage.setSenderOrganisation(getInternalId(message.getSenderInternalId(), message.getSenderLocalId()));
		beMessage.setReceiverOrganisation(getInternalId(message.getReceiverInternalId(), message.getReceiverLocalId()));
		beMessage.setConversationID(message.getConversationId());
		beMessage.setMessageName(message.getMessageType());
		beMessage.setDTDVersionNumber(message.getMessageVersion());
		beMessage.setDTDSet(message.getSchemaSet());
		beMessage.setTestFlag(message.isTestMessage() ? BackEndMessage.TEST_FLAG_TRUE : BackEndMessage.TEST_FLAG_FALSE);
		beMessage.setTransmissionProtocol(message.getProtocol());
		beMessage.setIsAcknowledgement(message.isAck());
		message.getProcessingDirectives().forEach(beMessage::addProcessingDirective);
		// Adapters reached over HTTP see the kind of message only through these directives.
		if (message.isAck()) {
			beMessage.addProcessingDirective(ProcessingDirective.IS_ACK, Boolean.TRUE.toString());
		}
		if (message.isErrorNotification()) {
			beMessage.addProcessingDirective(ProcessingDirective.IS_ERROR_NOTIFICATION, Boolean.TRUE.toString());
		}
		if (message.getProcessingDirective(ProcessingDirective.LOG_INFO) != null) {
			beMessage.setLogInfoText(message.getProcessingDirective(ProcessingDirective.LOG_INFO));
		}
		if (message instanceof de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage inbound) {
			beMessage.setReferenceId(inbound.getReferenceId());
		}
		for (XpMessageAttachment attachment : message.getAttachments()) {
			final File file = attachment.resolveAttachmentFile(message.getCurrentContentReferenceFolder());
			try {
				beMessage.addAttachment(file, attachment.getMimeType(), attachment.getDescription(), attachment.getLanguage());
			} catch (FileNotFoundException e) {
				throw new BackEndMessageException("File not found:" + file, e);
			}
		}
		return beMessage;
	}

	/**
	 * The stored internal id, or the one of the profile with the given local id.
	 */
	private String getInternalId(final String internalId, final String localId) throws BackEndMessageException {
		if (internalId != null || localId == null) {
			return internalId;
		}
		try {
			return _profiles.getProfileForLocalId(localId, true).getInternalId();
		} catch (ProfileException e) {
			throw new BackEndMessageException("Unknown partner " + localId, e);
		}
	}
}
