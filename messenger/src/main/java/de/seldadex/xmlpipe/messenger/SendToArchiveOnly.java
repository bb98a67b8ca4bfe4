/*
 * Archives a message handed over by an adapter without transmitting it, while keeping the partner
 * and agreement checks of a normal send. handleMessage runs these steps in order: it extracts
 * payload data (skipped for schema set "callalor"), settles the message id and conversation id,
 * registers the message in the database with protocol "ARCHIVED", and acts on the status of any
 * earlier record with the same id. It then moves the work folder, resolves the sender and receiver
 * profiles and their agreement, validates the schema set, and archives the files. Each outcome
 * comes back as an ExtendedMessageResult filled by setMessageResult, and checkStatusOfMessage maps
 * a stored status to a StatusResult.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.adapter.ExtendedMessageResult;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.adapter.StatusResult;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.PayloadDataExtractor;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageExistsException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.MessageRecognitionException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is used to simulate the process flow from sending to a message to
 * the partner in a standard process flow
 */
public class SendToArchiveOnly
{
	/**
	 * A caller that passes this value as the message id, in any letter case, gets a freshly
	 * generated id instead.
	 */
	public static final String OVERWRITE_MESSAGE_ID = "OverwriteMessageId";
	/**
	 * Read by isRFC2822MessageId. The default "true" keeps id conversion on unless the property
	 * holds something Boolean.parseBoolean rejects: "TRUE" keeps it on, while "yes" or "1" turn it
	 * off.
	 */
	private static final String PROPERTY_RFC2822_CONFORM_MESSAGE_ID =
			"callalor.rfc2822.conform.message.id";
	private static final String DEFAULT_RFC2822_CONFORM_MESSAGE_ID = "true";
	/**
	 * Used in place of a null internal sender or receiver id, but only in log text and result
	 * descriptions; the message itself keeps the null.
	 */
	private static final String UNKNOWN = "unknown";
	public final static Logger _log = LogManager.getLogger(
			"Messenger.SendToArchiveOnly");

	private final MessengerLog _messengerLog;
	private final Profiles _profiles;
	private final Agreements _agreements;
	private final ArchiveProcessor _archiveProcessor;
	private final FileRefDAO _fileRefDAO;
	private final MessageDAO _messageDAO;
	private final MessengerConfig _messengerConfig;
	private final IFolders _folders;
	private final PayloadDataExtractor payloadDataExtractor;
	private final IdGenerator _idGenerator;
	private final IMessengerProperties messengerProperties;

	/**
	 * Only stores the collaborators and checks none of them, so a null argument fails only when
	 * handleMessage or a helper first uses it.
	 */
	public SendToArchiveOnly(MessengerLog messengerLog, Profiles profiles,
	                         Agreements agreements,
	                         ArchiveProcessor archiveProcessor,
	                         FileRefDAO fileRefDAO,
	                         MessageDAO messageDAO,
	                         MessengerConfig messengerConfig,
	                         IFolders folders,
	                         de.seldadex.xmlpipe.message.PayloadDataExtractor payloadDataExtractor,
	                         IdGenerator idGenerator,
	                         final IMessengerProperties messengerProperties)
	{
		_messengerLog = messengerLog;
		_profiles = profiles;
		_agreements = agreements;
		_archiveProcessor = archiveProcessor;
		_fileRefDAO = fileRefDAO;
		_messageDAO = messageDAO;
		_messengerConfig = messengerConfig;
		_folders = folders;
		this.payloadDataExtractor = payloadDataExtractor;
		_idGenerator = idGenerator;
		this.messengerProperties = messengerProperties;

		_log.debug("new instance of SendToArchiveOnly created.");
	}

	/**
	 * Fills in fields of the passed message as a side effect. An early return after registration
	 * leaves the database record marked failed or left as it was, depending on the branch.
	 */
	public ExtendedMessageResult handleMessage(final XpMessage message)
	{
		ExtendedMessageResult result = null;

		message.setMessengerId(_messengerConfig.getMessengerId());

		// Extract payload data unless the schema set is "callalor"
		try
		{
			if (!"callalor".equals(message.getSchemaSet()))
			{
				payloadDataExtractor.extractData(message);
			}
		}
		catch (MessageRecognitionException e)
		{
			// Returns before registration, so no database record or folder move exists yet, and
			// setMessageResult is not called, which leaves the id fields of the result unset.
			ExtendedMessageResult messageResult = new ExtendedMessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
			messageResult.appendToDescription(e);
			return messageResult;
		}

		// Generate a message id if none is set or it is to be overwritten
		if (message.getMessageId() == null ||
				OVERWRITE_MESSAGE_ID.equalsIgnoreCase(message.getMessageId()))
		{
			// Runs for a null id or for the OVERWRITE_MESSAGE_ID marker; any other supplied id is
			// kept.
			message.setMessageId(_idGenerator.generateMessageId());
			if (_log.isDebugEnabled())
				_log.debug("generated new message id");
		}

		// The conversion applies to supplied and generated ids alike, and runs before the
		// conversation id default, so a defaulted conversation id equals the converted id.
		if (isRFC2822MessageId())
			message.setMessageId(_idGenerator.getStandardMessageId(message.getMessageId()));

		// Set "conversationid" to messageid if none is given
		if (message.getConversationId() == null || message.getConversationId().isEmpty())
		{
			// For example, a message with an empty conversation id and converted id X gets X as
			// its conversation id too.
			message.setConversationId(message.getMessageId());
		}

		// Register message
		try
		{
			message.setProtocol("ARCHIVED");
			// Stays 0 for a freshly registered message; only a MessageExistsException replaces it
			// with the stored status of the earlier record.
			int messageStatus = 0;
			try
			{
				_messageDAO.registerMessage(message);
				if (_log.isInfoEnabled())
				{
					_log.info(
							"New message from adapter registered with Message ID: '{}' database id: '{}'",
							message.getMessageId(), message.getDatabaseId());
				}
			}
			catch (MessageExistsException e)
			{
				messageStatus = _messageDAO.getStatusOfMessage(message.getMessageId(), 0);
			}

			// Java matches case labels regardless of where they sit, so 3 and 5 reach the
			// duplicate branch even though they follow default. The default branch catches only
			// values not listed, such as 6 or -1.
			switch (messageStatus)
			{
				case 0:
				{  // normal case, no message with the same MessageId in the database

					try
					{
						// Neither failure return in this switch writes the LOG_MSG_FROM_ADAPTER
						// entry below.
						moveWorkFolder(message);
					}
					catch (IOException io)
					{
						result = new ExtendedMessageResult(MessageResult.COULD_NOT_SAVE_MESSAGE_PAYLOAD);
						setMessageResult(result, message);
						return result;
					}
					break;
				}
				case 2:
				case 1:
				default:
				{  // Message with the same MessageId still in progress, abort archiving with error
					_log.warn(
							"Archive rejected because a message with the same Message ID is still in progress: {}",
							message.getMessageId());

					result = new ExtendedMessageResult(MessageResult.PENDING_MESSAGE_ID);
					setMessageResult(result, message);
					return result;
				}
				case 3:
				case 5: //archive
				{  // Message with same MessageId already successfully archived
					_log.warn(
							"Archive rejected because a message with the same Message ID was already successfully archived: {}",
							message.getMessageId());

					result = new ExtendedMessageResult(MessageResult.DUPLICATE_MESSAGE_ID);
					setMessageResult(result, message);
					return result;
				}
				case 4:
				{  // message with same MessageId already rejected

					// delete all files in previously used "Archive" folder
					try
					{
						// deleteArchivedFolder swallows its own errors, so here only
						// moveWorkFolder can raise the IOException. The folder is cleared first,
						// so a rejected message can be archived again under the same id.
						deleteArchivedFolder(message);
						moveWorkFolder(message);
					}
					catch (IOException io)
					{
						result = new ExtendedMessageResult(MessageResult.COULD_NOT_SAVE_MESSAGE_PAYLOAD);
						setMessageResult(result, message);
						return result;
					}
					break;
				}
			}

			// Reached only by the status 0 and status 4 branches; every other branch has already
			// returned.
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_FROM_ADAPTER, message.getDatabaseId(), message.getAdapterId());
		}
		catch (DbException de1)
		{
			// A database failure anywhere in the registration block ends processing before any
			// partner check is made.
			_log.fatal(de1.toString());

			// we cannot archive this message because of the DB FatalException
			result = new ExtendedMessageResult(MessageResult.MESSAGE_COULD_NOT_BE_REGISTERED);
			result.appendToDescription(de1);
			setMessageResult(result, message);
			return result;
		}

		String internalSender = message.getSenderInternalId();
		if (internalSender == null)
			internalSender = UNKNOWN;
		String internalReceiver = message.getReceiverInternalId();
		if (internalReceiver == null)
			internalReceiver = UNKNOWN;

		String localSender;
		String localReceiver;
		// Determine sender profile
		try
		{
			// The profile is looked up by local id when one is present, otherwise by internal id.
			// Its local id is written back onto the message so the agreement lookup below can
			// match on it.
			CppPartner senderProfile = fetchSenderProfile(message);
			localSender = senderProfile.getLocalId();
			message.setSenderLocalId(localSender);
			// Disabled is tested before remote, so a disabled remote sender is reported as
			// PARTNER_IS_DISABLED. From here on, each rejection follows the same order: a database
			// log entry, archiving the files with true, marking the message failed, then
			// returning.
			if (senderProfile.isDisabled())
			{
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED,
						message.getDatabaseId(),
						"SenderId '" + internalSender + "' is disabled:");

				_archiveProcessor.sendFilesToArchive(message.getDatabaseId(), true);
				_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_FAILED);
				_log.warn("Partner '{}' is disabled", internalSender);

				result = new ExtendedMessageResult(MessageResult.PARTNER_IS_DISABLED);
				result.appendToDescription("Local SenderId: " + internalSender);
				setMessageResult(result, message);
				return result;
			}
			else if (senderProfile.isRemote())
			{
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED,
						message.getDatabaseId(),
						"SenderId '" + internalSender + "' is not a local partner");

				_archiveProcessor.sendFilesToArchive(message.getDatabaseId(), true);
				_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_FAILED);

				result = new ExtendedMessageResult(MessageResult.SENDER_IS_NOT_A_LOCAL_PARTNER);
				result.appendToDescription("Sender is not a local partner: " + internalSender);
				_log.fatal("Sender with localId '{}' is not a local partner", internalSender);
				setMessageResult(result, message);
				return result;
			}
		}
		catch (ProfileNotFoundException pnfe)
		{
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED,
					message.getDatabaseId(),
					"SenderId '" + internalSender + "' is unknown:");

			_archiveProcessor.sendFilesToArchive(message.getDatabaseId(), true);
			_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_FAILED);

			_log.fatal("Sender is unknown:{}", internalSender);
			result = new ExtendedMessageResult(MessageResult.PARTNER_IS_NOT_KNOWN);
			result.appendToDescription("Local SenderId: " + internalSender);
			setMessageResult(result, message);
			return result;
		}
		catch (ProfileException pe)
		{
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED,
					message.getDatabaseId(),
					"Partner config for '" + internalSender + "' could not be accessed:");
			_archiveProcessor.sendFilesToArchive(message.getDatabaseId(), true);
			_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_FAILED);

			_log.fatal("Error while getting sender partner data:{}", pe.getMessage());
			result = new ExtendedMessageResult(MessageResult.PARTNER_STORE_COULD_NOT_BE_ACCESSED);
			result.appendToDescription(pe);
			setMessageResult(result, message);
			return result;
		}

		// Determine receiver profile
		try
		{

			CppPartner receiverProfile = fetchReceiverProfile(message);
			localReceiver = receiverProfile.getLocalId();
			message.setReceiverLocalId(localReceiver);
			if (receiverProfile.isDisabled())
			{
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED,
						message.getDatabaseId(), "ReceiverId '" + internalReceiver + "' is disabled");
				_archiveProcessor.sendFilesToArchive(message.getDatabaseId(), true);
				_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_FAILED);

				_log.warn("Partner '{}' is disabled", internalReceiver);
				result = new ExtendedMessageResult(MessageResult.PARTNER_IS_DISABLED);
				result.appendToDescription("Local ReceiverId: " + internalReceiver);
				setMessageResult(result, message);
				return result;
			}
			else if (!_messengerConfig.isLoopback() && !receiverProfile.isRemote())
			{
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED,
						message.getDatabaseId(),
						"ReceiverId '" + internalReceiver + "' is not a remote partner");

				_archiveProcessor.sendFilesToArchive(message.getDatabaseId(), true);
				_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_FAILED);

				result = new ExtendedMessageResult(MessageResult.RECEIVER_IS_NOT_A_REMOTE_PARTNER);
				result.appendToDescription("Receiver is not a remote partner: " + internalReceiver);
				_log.fatal("Receiver with localId '{}' is not a remote partner", internalReceiver);
				setMessageResult(result, message);
				return result;
			}

		}
		catch (ProfileNotFoundException pnfe)
		{
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED,
					message.getDatabaseId(), "ReceiverId '" + internalReceiver + "' is unknown:");

			_archiveProcessor.sendFilesToArchive(message.getDatabaseId(), true);
			_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_FAILED);

			_log.fatal("Receiver is unknown:{}", internalReceiver);
			result = new ExtendedMessageResult(MessageResult.PARTNER_IS_NOT_KNOWN);
			result.appendToDescription("Local ReceiverId: " + internalReceiver);
			setMessageResult(result, message);
			return result;
		}
		catch (ProfileException pe)
		{
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED,
					message.getDatabaseId(),
					"Partner config for '" + internalReceiver + "' could not be accessed:");
			_archiveProcessor.sendFilesToArchive(message.getDatabaseId(), true);
			_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_FAILED);

			_log.fatal("Error while getting receiver partner data:{}", pe.getMessage());
			result = new ExtendedMessageResult(MessageResult.PARTNER_STORE_COULD_NOT_BE_ACCESSED);
			result.appendToDescription(pe);
			setMessageResult(result, message);
			return result;
		}

		// Check if a collaboration agreement between sender and receiver can be found
		try
		{
			if (_log.isDebugEnabled())
				_log.debug(
						"Fetching collaboration agreement for sender: {} and receiver: {}",
						internalSender, internalReceiver);

			// We match the partners on their local IDs.
			Agreement agreement = _agreements.getAgreement(localSender,
					localReceiver, true);
			message.setAgreement(agreement);

			// Also get the full profiles of both partners of the agreement.
			message.setOwnPartner(_profiles.getProfileForLocalId(agreement.getOwnPartner().getId(), true));
			// The full profiles are reloaded by the ids the agreement names. A ProfileException
			// here falls to the second catch and is reported as PARTNER_IS_NOT_KNOWN.
			message.setCommunicationPartner(_profiles.getProfileForLocalId(agreement.getCommunicationPartner().getId(), true));

		}
		catch (AgreementException anfe)
		{
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED,
					message.getDatabaseId(),
					"No collaboration agreement for sender '" + internalSender + "' and receiver '" + internalReceiver + "' found.");

			_archiveProcessor.sendFilesToArchive(message.getDatabaseId(), true);
			_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_FAILED);

			_log.fatal(
					"No collaboration agreement for sender '{}' and receiver '{}' found.",
					internalSender, internalReceiver);
			result = new ExtendedMessageResult(MessageResult.NO_AGREEMENT_FOUND);
			result.appendToDescription("Local SenderId: " + internalSender);
			result.appendToDescription("Local ReceiverId: " + internalReceiver);
			setMessageResult(result, message);
			return result;
		}
		catch (ProfileException e)
		{
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED,
					message.getDatabaseId(),
					"No profile for sender '" + internalSender + "' and receiver '" + internalReceiver + "' found.");
			_archiveProcessor.sendFilesToArchive(message.getDatabaseId(), true);
			_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_FAILED);
			_log.fatal("No profile for sender '{}' and receiver '{}' found.", internalSender, internalReceiver);

			result = new ExtendedMessageResult(MessageResult.PARTNER_IS_NOT_KNOWN);
			result.appendToDescription("Local SenderId: " + internalSender);
			result.appendToDescription("Local ReceiverId: " + internalReceiver);
			setMessageResult(result, message);
			return result;
		}

		// An ACK does not request another ACK
		if (message.isAck())
			message.setAckRequested(false);

		// Runs after the agreement is set. Any exception, including a database error from
		// updateMessage, becomes COULD_NOT_PROCESS_MESSAGE.
		try
			{validateSchemaSet(message);}
		catch (Exception e)
		{
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED,
					message.getDatabaseId(),
					"Cannot set supported schema sets: " + e.getMessage());
			_archiveProcessor.sendFilesToArchive(message.getDatabaseId(), true);
			_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_FAILED);
			_log.fatal("Cannot set supported schema sets: {}", e.getMessage());

			result = new ExtendedMessageResult(MessageResult.COULD_NOT_PROCESS_MESSAGE);
			result.appendToDescription(e.getMessage());
			setMessageResult(result, message);
			return result;
		}

		// This success path archives with false, whereas the failure paths above pass true.
		_archiveProcessor.sendFilesToArchive(message.getDatabaseId(), false);
		_messengerLog.log2db(LogMessageDAO.LOG_MSG_OUTBOUND_COMPLETED,
				message.getDatabaseId(), null);
		_log.info("archiving task completed.");

		try
		{
			// The message is stored with the archived status only after its files have gone to the
			// archive.
			_messageDAO.updateMessageAndStatus(message, MessageDAO.MSTATUS_ARCHIVED);
		}
		catch (DbException e)
		{
			// By this point the files are already archived, so the method still reports
			// MSG_SUCCESSFULLY_ARCHIVED and appends the database error to the description.
			_log.fatal("Could not store final status of archived message {}: {}",
					message.getMessageId(), e.toString());
			// Store at least the final status so that the id is not left in progress
			_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_ARCHIVED);
			// We cannot retroactively change the return value
			result = new ExtendedMessageResult(MessageResult.MSG_SUCCESSFULLY_ARCHIVED);
			result.appendToDescription(e);
			setMessageResult(result, message);
			result.setTransmissionProtocol("n/a");
			return result;
		}

		result = new ExtendedMessageResult(MessageResult.MSG_SUCCESSFULLY_ARCHIVED);
		setMessageResult(result, message);
		// "n/a" is set only on the two success results; failure results carry no transmission
		// protocol.
		result.setTransmissionProtocol("n/a");

		return result;
	}

	private boolean isRFC2822MessageId()
	{
		final String value = messengerProperties.getProperty(
				PROPERTY_RFC2822_CONFORM_MESSAGE_ID,
				DEFAULT_RFC2822_CONFORM_MESSAGE_ID);
		return Boolean.parseBoolean(value);
	}

	/**
	 * Renames the current content folder to the work outbound folder plus a child named after the
	 * database id, for example database id 42 gives <workOutbound>/42. It then records the folder
	 * and a file reference in the database. Without a content folder nothing is moved, but both
	 * database writes still run.
	 */
	private void moveWorkFolder(final XpMessage message)
			throws IOException
	{
		if (message.getCurrentContentReferenceFolder() != null)
		{
			_log.debug("updating current content folder");
			final File newWork = new File(_folders.getWorkOutboundFolder(),
					String.valueOf(message.getDatabaseId()));

			File tempFolder = message.getCurrentContentReferenceFolder();
			if (!tempFolder.equals(newWork))
			{
				_log.debug("try to remove old work directory");
				// Clears any leftover target first, because renameTo can fail when the target
				// directory already exists. The clear is skipped when the source already is the
				// target, which would otherwise delete the content.
				FileUtils.deleteDirectory(newWork);
			}

			// On failure the message is marked failed here, and the caller turns the IOException
			// into COULD_NOT_SAVE_MESSAGE_PAYLOAD.
			if (!tempFolder.renameTo(newWork))
			{
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVE_FROM_ADAPTER_ERROR, message.getDatabaseId(), "file renaming problem");
				_messageDAO.updateMessageStatus(message.getDatabaseId(),
						message.getMessageId(), MessageDAO.MSTATUS_FAILED);
				_log.error("failed to rename {} to {}", tempFolder, newWork);
				throw new IOException("failed to rename");
			}
			// The folder and the attachments are repointed only after a successful rename, so they
			// never name a folder that does not exist.
			message.setCurrentContentReferenceFolder(newWork);
			message.updateAttachments(newWork);
		}

		_messageDAO.updateMessageFolder(message.getDatabaseId(),
				message.getCurrentContentReferenceFolder());
		// Stays null when the message has no content reference, and the file reference is stored
		// without a name.
		String filename = null;
		if (message.getCurrentContentReference() != null)
			filename = message.getCurrentContentReference().getName();
		_fileRefDAO.insertMessageFileReference(message.getDatabaseId(),
				message.getCurrentContentReferenceFolder(),
				filename,
				message.getCurrentContentType());
	}

	/**
	 * A local id that is null or only whitespace sends the lookup to the internal id; for example,
	 * "  " is looked up as the internal id. Profile exceptions are left for handleMessage to
	 * classify.
	 */
	private CppPartner fetchReceiverProfile(final XpMessage message)
			throws ProfileNotFoundException, ProfileException
	{
		// Try to get the receiver profile using the receiverLocalId or if that
		// is not available using the receiverInternalId.
		CppPartner receiver = null;
		String receiverId = message.getReceiverLocalId();
		if ((null == receiverId) || receiverId.trim().length() == 0)
		{
			receiverId = message.getReceiverInternalId();
			_log.debug("Fetching settings for Receiver Partner internal id:{}", receiverId);
			receiver = _profiles.getProfileForInternalId(receiverId, true);
		}
		else
		{
			_log.debug("Fetching settings for Receiver Partner local id:{}", receiverId);
			receiver = _profiles.getProfileForLocalId(receiverId, true);
		}
		return receiver;

	}

	/**
	 * Works like fetchReceiverProfile, using the sender's local id when it is not blank and the
	 * internal id otherwise.
	 */
	private CppPartner fetchSenderProfile(final XpMessage message)
			throws ProfileNotFoundException, ProfileException
	{
		// Try to get sender profile using senderLocalId or if that is not
		// available using the senderInternalId.
		CppPartner sender = null;
		String senderId = message.getSenderLocalId();
		if ((null == senderId) || senderId.trim().length() == 0)
		{
			senderId = message.getSenderInternalId();
			_log.debug("Fetching settings for Sender Partner internal id:{}", senderId);
			sender = _profiles.getProfileForInternalId(senderId, true);
		}
		else
		{
			_log.debug("Fetching settings for Sender Partner local id:{}", senderId);
			sender = _profiles.getProfileForLocalId(senderId, true);
		}
		return sender;
	}

	/**
	 * Skipped for ACKs and for messages with no content reference. A failed recognition throws an
	 * Exception naming the message type and version. A successful one persists the message through
	 * updateMessage as it stands after recognition.
	 */
	private void validateSchemaSet(final XpMessage message) throws Exception
	{
		// Validate schema set
		if ((message.getCurrentContentReference() != null) &&
				(!message.isAck())) // not done for ACKs
		{
			if (!message.recognizePayload().isValid())
			{
				throw new Exception(
						"No activated XML Schema for MessageType:" + message.getMessageType() +
								" Version:" + message.getMessageVersion() + " found");
			}
			else
			{
				if (_log.isTraceEnabled())
					_log.trace(
							"Message-Type:{} / Message-Version:{} / SchemaSet:{}",
							message.getMessageType(),
							message.getMessageVersion(),
							message.getSchemaSet());
				_messageDAO.updateMessage(message);
				_log.debug("Supported doctype found in collaboration agreement schemaset:{}", message.getSchemaSet());
			}
		}
	}

	/**
	 * Looks up the folder stored for the earlier record and deletes it. Every exception is
	 * swallowed, and a warning is logged only if the folder was resolved before the failure.
	 */
	private void deleteArchivedFolder(final XpMessage message)
	{
		File folder = null;
		try
		{
			MessageInfo messageInfo = _messageDAO.getMessageInfo(message.getDatabaseId());
			folder = messageInfo.getMessageFolder();
			if (folder != null)
			{
				FileUtils.deleteDirectory(folder);
			}
		}
		catch (Exception e)
		{
			// Ignore the errors, maybe there are no files
			if (folder != null)
				_log.warn("No files deleted from archive {}", folder);
		}
	}

	/**
	 * Copies the message's identity fields into the result. The message timestamp must be set,
	 * because getTime is called on it and the epoch milliseconds are stored as text.
	 */
	private void setMessageResult(final ExtendedMessageResult result, final XpMessage xpMessage)
	{
		result.setMessageId(xpMessage.getMessageId());
		result.setConversationId(xpMessage.getConversationId());
		result.setMessageTime(String.valueOf(xpMessage.getMessageTimestamp().getTime()));
		result.setMessageType(xpMessage.getMessageType());
		result.setSchemaVersion(xpMessage.getMessageVersion());
		result.setSchemaSet(xpMessage.getSchemaSet());
		ExtendedMessageResult extendedResult = result;
		extendedResult.setProcessingDirectives(xpMessage.getProcessingDirectives());
		extendedResult.setSenderId(xpMessage.getSenderInternalId());
		extendedResult.setReceiverId(xpMessage.getReceiverInternalId());
		extendedResult.setTestMessage(xpMessage.isTestMessage());
	}

	/**
	 * A DbException leaves the status at -1, which falls to default and gives StatusResult(5).
	 * Other examples: stored status 3 gives StatusResult(2), and 1 or 2 give StatusResult(4).
	 */
	public StatusResult checkStatusOfMessage(final String messageId)
	{
		StatusResult result = null;
		int messageStatus = -1;
		try
		{
			messageStatus = _messageDAO.getStatusOfMessage(messageId, 0);
		}
		catch (DbException e)
		{
			_log.error(e.toString());
		}

		switch (messageStatus)
		{
			case 0:
				result = new StatusResult(1);
				break;
			case 1:
			case 2:
				result = new StatusResult(4);
				break;
			case 3:
				result = new StatusResult(2);
				break;
			case 4:
				result = new StatusResult(3);
				break;
			case 5:
				result = new StatusResult(6);
				break;
			default:
				result = new StatusResult(5);
				break;
		}

		return result;
	}
}
