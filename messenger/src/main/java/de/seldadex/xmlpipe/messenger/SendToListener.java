/*
 * Takes an outbound message handed over by a transport adapter and carries it through to the
 * outbound queue, returning a SendToListenerResult that says how far it got. handleMessage first
 * fills in the messenger id, content type, message id and conversation id. It then registers the
 * message in the database and uses the stored status to decide between a fresh send, a resend of a
 * failed or archived message, or a rejection. Next it resolves the sender and receiver profiles,
 * the agreement, the communication, the transport provider and the destination URL, and runs the
 * outbound pipeline. Registration must come first, because every later failure path writes logs
 * against the database id, moves the work files into the database, archives them and marks the
 * message failed.
 */
package de.seldadex.xmlpipe.messenger;


import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPTimer;
import de.callalor.xmlpipe.metrics.XPMetrics;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.adapter.TransportURLType;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.PayloadDataExtractor;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.MessageRecognitionException;
import de.seldadex.xmlpipe.messenger.filter.compress.CompressionException;
import de.seldadex.xmlpipe.messenger.filter.crypt.CryptException;
import de.seldadex.xmlpipe.messenger.filter.sign.SignatureException;
import de.seldadex.xmlpipe.messenger.filter.validate.ValidationException;
import de.seldadex.xmlpipe.messenger.filter.validate.ValidationResult;
import de.seldadex.xmlpipe.messenger.transport.BaseTransportProvider;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.FileSystemUtils;

/**
 * The SendToListener class handles messages handed over by a transport adapter for sending.
 * <p>
 */
public class SendToListener {

	/**
	 * When an adapter supplies this value as the message id, compared ignoring case,
	 * generateMessageIdIfNotDefined replaces it with a freshly generated id, just as it does for a
	 * null id.
	 */
	public static final String OVERWRITE_MESSAGE_ID = "OverwriteMessageId";
	/**
	 * Plugged configuration for message id integrity.
	 */
	private static final String PROPERTY_RFC2822_CONFORM_MESSAGE_ID = "callalor.rfc2822.conform.message.id";

	/**
	 * The property is read through Boolean.parseBoolean, so standard id conversion stays on unless
	 * the property is set to something other than "true" in any letter case.
	 */
	private static final String DEFAULT_RFC2822_CONFORM_MESSAGE_ID = "true";
	/**
	 * Placeholder used only in log and result texts when an internal partner id is null; profile
	 * lookups never receive it.
	 */
	private static final String UNKNOWN = "unknown";
	private static final Logger _log = LogManager.getLogger("Messenger.SendToListener");
	/**
	 * Looked up by local sender and receiver ids once both partner profiles are resolved.
	 */
	private final Agreements _agreements;
	private final Profiles _profiles;
	private final MessengerLog _messengerLog;
	/**
	 * Supplies the outbound pipeline named by the communication's pipeline id; see startPipeline.
	 */
	private final IPipelineFactory _pipelineFactory;
	private final ArchiveProcessor _archiveProcessor;
	private final TransportProviderFactory _transportProviderFactory;
	private final MessageDAO _messageDAO;
	private final FileRefDAO _fileRefDAO;
	private final MDNDataDAO _mdnDataDAO;
	/**
	 * Final hand-off point; its result becomes the return value of a successful handleMessage.
	 */
	private final OutboundQueue _outboundMessageQueue;
	private final MessengerConfig _messengerConfig;
	/**
	 * Provides the work outbound root under which each message gets a folder named after its
	 * database id.
	 */
	private final IFolders _folders;
	/**
	 * Generates ids for messages without one and converts ids to the standard form when that
	 * property is on.
	 */
	private final IdGenerator _idGenerator;
	private final PayloadDataExtractor payloadDataExtractor;
	private final IMessengerProperties messengerProperties;
	private final MetricsService metricsService;
	/**
	 * Receives the contents of a message's work folder on every failure path before the folder is
	 * deleted from disk.
	 */
	private final MessageWorkDataDAO messageWorkDataDAO;

	/**
	 * Constructor for the SendToListener Object.
	 */
	public SendToListener(final Agreements agreements, final Profiles profiles, final MessengerLog messengerLog,
			final IPipelineFactory pipelineFactory, final ArchiveProcessor archiveProcessor,
			final TransportProviderFactory transportProviderFactory, final MessageDAO messageDAO,
			final FileRefDAO fileRefDAO, final MDNDataDAO mdnDataDAO, final OutboundQueue outboundMessageQueue,
			final MessengerConfig messengerConfig, final IFolders folders, final IdGenerator idGenerator,
			final PayloadDataExtractor payloadDataExtractor, final IMessengerProperties messengerProperties,
			final MetricsService metricsService, MessageWorkDataDAO messageWorkDataDAO) {
		// Stores the collaborators as given; nothing is checked for null, so a missing
		// collaborator only shows up when a method uses it.
		_agreements = agreements;
		_profiles = profiles;
		_messengerLog = messengerLog;
		_pipelineFactory = pipelineFactory;
		_archiveProcessor = archiveProcessor;
		_transportProviderFactory = transportProviderFactory;
		_messageDAO = messageDAO;
		_fileRefDAO = fileRefDAO;
		_mdnDataDAO = mdnDataDAO;
		_outboundMessageQueue = outboundMessageQueue;
		_messengerConfig = messengerConfig;
		_folders = folders;
		_idGenerator = idGenerator;
		this.payloadDataExtractor = payloadDataExtractor;
		this.messengerProperties = messengerProperties;
		this.metricsService = metricsService;
		this.messageWorkDataDAO = messageWorkDataDAO;

		if (_log.isDebugEnabled()) {
			_log.debug("new instance of SendToListener created.");
		}
	}

	/**
	 * Process a message for a transport adapter
	 *
	 * @param xpMessage
	 *            message to send to he transport
	 * @return result for sending this message
	 * @throws MessageRecognitionException
	 *             if it is not possible to recognize the message
	 */
	public SendToListenerResult handleMessage(final XpMessage xpMessage) throws MessageRecognitionException {
		// The try-with-resources timer context stops when the call returns or throws, so the
		// recorded time spans the whole two-argument handleMessage, including the queue hand-off.
		try (XPTimer.Context adapterQueueTimer = metricsService.getTimer(XPMetrics.MESSAGES_OUTBOUND_ADAPTER_QUEUE_TIME).time()) {

			// -1L marks "no original message", which makes the overload log a new registration
			// instead of cross-linking a resend.
			return handleMessage(xpMessage, -1L);
		}
	}

	/**
	 * Process a message for a transport adapter
	 *
	 * @param xpMessage
	 *            message to send to the transport
	 * @param oldDatabaseId
	 *            database id of original message
	 * @return result for sending this message
	 * @throws MessageRecognitionException
	 *             if it is not possible to recognize the message
	 */
	public SendToListenerResult handleMessage(final XpMessage xpMessage,
			final long oldDatabaseId) throws MessageRecognitionException {

		// Set before any database write so the conversation and message rows created below carry
		// this messenger's id.
		xpMessage.setMessengerId(_messengerConfig.getMessengerId());

		// Extraction is skipped for the "callalor" schema set. A content type is derived from the
		// file name only when none is set and a content reference exists.
		if (!"callalor".equals(xpMessage.getSchemaSet())) {
			// Extract payload data - if required
			payloadDataExtractor.extractData(xpMessage);
			// The content type is derived only when none is set and a content reference exists;
			// for a reference named "order.xml", the type becomes whatever MimeTypeMapper returns
			// for that name.
			if (Objects.isNull(xpMessage.getCurrentContentType()) && Objects.nonNull(xpMessage.getCurrentContentReference())) {
				xpMessage.setCurrentContentType(
						MimeTypeMapper.getMimeType(xpMessage.getCurrentContentReference().getName()));
			}
		}

		// A message id must exist before the standard-form conversion and the conversation-id
		// fallback, since both read it.
		generateMessageIdIfNotDefined(xpMessage);

		// The converted id replaces the original before the database is touched, so duplicate
		// detection and all stored rows use the converted form.
		if (isRFC2822MessageId()) {
			xpMessage.setMessageId(_idGenerator.getStandardMessageId(xpMessage.getMessageId()));
		}

		// A null or empty conversation id falls back to the message id, so a standalone message
		// forms a conversation of its own.
		if (xpMessage.getConversationId() == null || xpMessage.getConversationId().isEmpty()) {
			xpMessage.setConversationId(xpMessage.getMessageId());
		}

		int messageStatus;
		try {
			// Runs before the message update; the sequence check further down reads the
			// conversation database id from the message.
			_messageDAO.updateOrCreateConversation(xpMessage);

			// Create a new message from the information contained within the
			// XPMessage. If a State transition occurred from FAILED to PENDING
			// continue, else inform the Transport Adapter
			boolean isNewMessage = _messageDAO.updateMessageAndStatus(xpMessage, 0, MessageDAO.MSTATUS_IN_PROCESS);
			// A newly created row gets status 0, which routes it into the plain work-folder move
			// below; an existing row uses its stored status instead.
			if (isNewMessage) {
				messageStatus = 0;
				// -1L comes only from the one-argument overload; any other value is the database
				// id of the message being resent.
				if (oldDatabaseId == -1L) {
					_log.info("New message from adapter registered with Message ID: '{}' database id: '{}'",
							xpMessage.getMessageId(), xpMessage.getDatabaseId());
				} else {
					_log.info("Message [{}] was resent.",
							oldDatabaseId);
					// Two log entries link the messages both ways, each pointing at the other
					// message's id and database id. A database error here is only logged and the
					// resend continues.
					try {
						MessageInfo originalMSG = _messageDAO.getMessageInfo(oldDatabaseId);
						if (originalMSG != null) {
							_messengerLog.log2dbWithHref(LogMessageDAO.LOG_MSG_MESSAGE_RESENT, xpMessage.getDatabaseId(),
									originalMSG.getMessageId(),
									originalMSG.getMessageId(), originalMSG.getDatabaseId(), originalMSG.isInbound());
							_messengerLog.log2dbWithHref(LogMessageDAO.LOG_MSG_MESSAGE_RESENT, originalMSG.getDatabaseId(),
									xpMessage.getMessageId(),
									xpMessage.getMessageId(), xpMessage.getDatabaseId(), xpMessage.isInbound());
						}
					} catch (DbException e) {
						_log.error("Could not get original message [{}] for the resent message: {}", oldDatabaseId,
								e.getMessage());
					}
				}
			} else {
				// For an existing message id, the stored status read here selects the branch
				// below: 0 moves the folder, 3 rejects, 5 clears the archive first, 4 reclaims the
				// failed row, and anything else is treated as in transit.
				messageStatus = _messageDAO.getStatusOfMessage(xpMessage.getMessageId(), 0);
			}

			// Check for sequence uniqueness
			if (xpMessage.getInternalSequenceNumber() > -1L) {
				boolean sequenceDuplicate = _messageDAO.isSequenceDuplicated(xpMessage.getDatabaseId(),
						xpMessage.getInternalSequenceNumber(), xpMessage.getConversationDatabaseId(), 0);
				if (sequenceDuplicate) {
					_log.warn(
							"Send rejected because another successful message in the same conversation already uses sequence number {}",
							xpMessage.getInternalSequenceNumber());
					_messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVE_FROM_ADAPTER_ERROR, xpMessage.getDatabaseId(),
							"Duplicate Sequence Number");
					// The current row is marked failed before returning, so the rejected attempt
					// stays visible in the database with its log entry.
					saveFailedMessage(xpMessage);
					return new SendToListenerResult(
							SendToListenerResult.Result.DUPLICATE_SEQUENCE_NUMBER, xpMessage);
				}
			}

			if (messageStatus == 0) {
				try {
					// new Message
					moveWorkFolder(xpMessage);
				} catch (IOException io) {
					_log.error("Can't move work folder", io);
					// A folder that cannot be moved ends processing here with
					// COULD_NOT_SAVE_MESSAGE_PAYLOAD; no partner or agreement lookup takes place.
					return new SendToListenerResult(
							SendToListenerResult.Result.COULD_NOT_SAVE_MESSAGE_PAYLOAD, xpMessage);
				}
			} else if (messageStatus == 3) {

				// Status 3 is the branch that rejects the send as already delivered; the new
				// attempt's row is marked failed and DUPLICATE_MESSAGE_ID is returned.
				String errorMsg = "Send rejected because a message with the same Message ID ("
						+ xpMessage.getMessageId() + ") was already successfully sent";
				_log.warn(errorMsg);
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVE_FROM_ADAPTER_ERROR, xpMessage.getDatabaseId(), errorMsg);
				saveFailedMessage(xpMessage);

				return new SendToListenerResult(SendToListenerResult.Result.DUPLICATE_MESSAGE_ID, xpMessage);

			} else if (messageStatus == 5) {

				if (_log.isInfoEnabled()) {
					_log.info("Sending archived message with Message ID: {}", xpMessage.getMessageId());
				}

				// The archived folder is deleted before the new work folder is moved in.
				// deleteArchivedFolder swallows its own errors, so an IOException here can only
				// come from moveWorkFolder.
				try {
					deleteArchivedFolder(xpMessage);
					moveWorkFolder(xpMessage);
				} catch (IOException io) {
					_log.error("Can't delete archive- or move work folder", io);
					return new SendToListenerResult(
							SendToListenerResult.Result.COULD_NOT_SAVE_MESSAGE_PAYLOAD, xpMessage);
				}

			} else if (messageStatus == 4) {

				if (_log.isInfoEnabled()) {
					_log.info("Resending failed message with Message ID: {}", xpMessage.getMessageId());
				}

				// Check, if already recreate this message!
				long existingDatabaseId = _messageDAO.getMessageDataID(xpMessage.getMessageId(), 0);
				// Compare-and-set from FAILED to IN_PROCESS on the existing row: if two sends of
				// the same id race, only one sees true, and the other is rejected below as still
				// in transit.
				boolean updated = _messageDAO.updateMessageStatus(existingDatabaseId, MessageDAO.MSTATUS_FAILED, MessageDAO.MSTATUS_IN_PROCESS);

				// Losing the status race is handled like any in-transit duplicate: a log entry,
				// the new row marked failed, and PENDING_MESSAGE_ID returned.
				if (!updated) {
					// another transaction has changed the message status meanwhile
					String errorMsg = "Send rejected because a message with the same Message ID is still in transit: "
							+ xpMessage.getMessageId();
					_log.warn(errorMsg);
					_messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVE_FROM_ADAPTER_ERROR, xpMessage.getDatabaseId(),
							errorMsg);
					saveFailedMessage(xpMessage);
					return new SendToListenerResult(SendToListenerResult.Result.PENDING_MESSAGE_ID,
							xpMessage);
				}
				// When registration produced a different row from the existing failed one, the new
				// row and its logs are dropped and the message adopts the old id. For example,
				// with existing row 42 and new row 57, row 57 is deleted and processing continues
				// on row 42.
				if (existingDatabaseId != xpMessage.getDatabaseId()) {
					_messengerLog.deleteLogs(xpMessage.getDatabaseId());
					_messageDAO.deleteFromMessage(xpMessage.getDatabaseId());
					_messengerLog.log2db(LogMessageDAO.LOG_MSG_FROM_ADAPTER, existingDatabaseId, xpMessage.getAdapterId());
					xpMessage.setDatabaseId(existingDatabaseId);
				}
				// Timestamp, status and sequence info are refreshed only after the database id is
				// final, so they land on the reclaimed row.
				_messageDAO.updateMessageTimeStamp(xpMessage.getDatabaseId());
				_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_IN_PROCESS);

				// Runs before the folder move, so the work folder is named after the final
				// database id.
				_messageDAO.updateSequenceInfo(xpMessage);

				try {
					moveWorkFolder(xpMessage);
				} catch (IOException io) {
					_log.error("Can't delete archive- or move work folder", io);
					return new SendToListenerResult(
							SendToListenerResult.Result.COULD_NOT_SAVE_MESSAGE_PAYLOAD, xpMessage);
				}

				/* delete old incoming mdn data */
				try {
					// Leftover MDN data of the earlier attempt is deleted; a database error here
					// is only logged and does not stop the resend.
					int delCount = _mdnDataDAO.deleteMDNData(xpMessage.getDatabaseId());
					if (delCount > 0) {
						_log.trace("Deleted old MDNData of message '{}'", xpMessage.getMessageId());
					}
				} catch (DbException e) {
					_log.error("could not delete MDN data from database.{}", e.getMessage());
				}

			} else {
				// Any status not handled above is treated as still in transit; the new row is
				// marked failed and PENDING_MESSAGE_ID is returned.
				String errorMsg = "Send rejected because a message with the same Message ID is still in transit: "
						+ xpMessage.getMessageId();
				_log.warn(errorMsg);
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVE_FROM_ADAPTER_ERROR, xpMessage.getDatabaseId(), errorMsg);
				saveFailedMessage(xpMessage);
				return new SendToListenerResult(SendToListenerResult.Result.PENDING_MESSAGE_ID,
						xpMessage);
			}
		} catch (DbException de1) {
			// A database failure is recorded against the message and marks it failed only if a
			// database id was already assigned, that is, not -1; otherwise there is no row to
			// update.
			_log.fatal(de1.toString(), de1);
			if (xpMessage.getDatabaseId() != -1L) {
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVE_FROM_ADAPTER_ERROR, xpMessage.getDatabaseId(), "database problem");
				saveFailedMessage(xpMessage);
			}
			return new SendToListenerResult(
					SendToListenerResult.Result.COULD_NOT_SAVE_MESSAGE_PAYLOAD, xpMessage, de1);
		}

		// Get the Agreement and communicationPartner according to the sender /
		// receiver Id
		String internalSender = xpMessage.getSenderInternalId() == null ? UNKNOWN : xpMessage.getSenderInternalId();
		// The null fallback applies only to log and result texts; lookups use the message's own
		// ids.
		String internalReceiver =
				xpMessage.getReceiverInternalId() == null ? UNKNOWN : xpMessage.getReceiverInternalId();
		String localSender;
		try {
			// The resolved local id is written back to the message, so the agreement lookup below
			// works on local ids even when the adapter gave only an internal id.
			CppPartner sender = fetchSenderProfile(xpMessage);
			localSender = sender.getLocalId();
			xpMessage.setSenderLocalId(localSender);
			// Every rejection from here on follows the same order: a database log entry, the work
			// files moved into the database, archiving, and the message marked failed, followed by
			// a specific result code.
			if (sender.isDisabled()) {
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
						"Sender Internal-Id '" + internalSender + "' is disabled:");
				moveMessageFilesToDB(xpMessage);
				_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
				saveFailedMessage(xpMessage);
				_log.warn("Partner '{}' is disabled", internalSender);
				return new SendToListenerResult(SendToListenerResult.Result.PARTNER_IS_DISABLED,
						xpMessage, "Sender Internal-Id: " + internalSender);
			}
			// Only local partners may send, so a sender profile marked remote is rejected with
			// SENDER_IS_NOT_A_LOCAL_PARTNER.
			if (sender.isRemote()) {
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
						"Sender Internal-Id '" + internalSender + "' is not a local partner");
				moveMessageFilesToDB(xpMessage);
				_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
				saveFailedMessage(xpMessage);
				_log.fatal("Sender with Internal-Id '{}' is not a local partner", internalSender);
				return new SendToListenerResult(
						SendToListenerResult.Result.SENDER_IS_NOT_A_LOCAL_PARTNER, xpMessage,
						"Sender Internal-Id: " + internalSender);
			}
		} catch (ProfileNotFoundException pnfe) {
			// Caught ahead of the general ProfileException, so an unknown sender yields
			// PARTNER_IS_NOT_KNOWN rather than PARTNER_STORE_COULD_NOT_BE_ACCESSED.
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
					"Sender Internal-Id '" + internalSender + "' is unknown:");
			moveMessageFilesToDB(xpMessage);
			_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
			saveFailedMessage(xpMessage);
			_log.fatal("Sender is unknown. Internal-Id:{}", internalSender);
			return new SendToListenerResult(SendToListenerResult.Result.PARTNER_IS_NOT_KNOWN, xpMessage,
					"Sender Internal-Id: " + internalSender);
		} catch (ProfileException pe) {
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
					"Partner config for '" + internalSender + "' could not be accessed:");
			moveMessageFilesToDB(xpMessage);
			_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
			saveFailedMessage(xpMessage);
			// The exception is passed as a trailing argument only when debug is on; with null,
			// log4j prints no stack trace.
			_log.fatal("Error while getting sender partner data:{}", pe.getMessage(), _log.isDebugEnabled() ? pe
					: null);
			return new SendToListenerResult(SendToListenerResult.Result.PARTNER_STORE_COULD_NOT_BE_ACCESSED,
					xpMessage, pe);
		}

		String localReceiver;
		try {
			// Unlike the sender, the receiver lookup falls back to the internal id when the
			// local-id lookup misses.
			CppPartner receiver = fetchReceiverProfile(xpMessage);
			localReceiver = receiver.getLocalId();
			xpMessage.setReceiverLocalId(localReceiver);
			if (receiver.isDisabled()) {
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
						"Receiver Internal-Id '" + internalReceiver + "' is disabled");
				moveMessageFilesToDB(xpMessage);
				_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
				saveFailedMessage(xpMessage);
				_log.warn("Partner '{}' is disabled", internalReceiver);
				return new SendToListenerResult(SendToListenerResult.Result.PARTNER_IS_DISABLED,
						xpMessage, "Receiver Internal-Id: " + internalReceiver);
			}
			// With loopback off, the receiver must be a remote partner. With loopback on, a local
			// receiver is accepted, so a message can travel between two local partners.
			if (!_messengerConfig.isLoopback() && !receiver.isRemote()) {
				// loopback not allowed if receiver is not a remote partner
				// ELSE allow loopback for local partners
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
						"Receiver Internal-Id '" + internalReceiver + "' is not a remote partner");
				moveMessageFilesToDB(xpMessage);
				_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
				saveFailedMessage(xpMessage);
				_log.fatal("Receiver with Internal-Id '{}' is not a remote partner", internalReceiver);
				return new SendToListenerResult(
						SendToListenerResult.Result.RECEIVER_IS_NOT_A_REMOTE_PARTNER, xpMessage,
						"Receiver is not a local partner: " + internalReceiver);
			}

		} catch (ProfileNotFoundException pnfe) {
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
					"Receiver Internal-Id '" + internalReceiver + "' is unknown:");
			moveMessageFilesToDB(xpMessage);
			_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
			saveFailedMessage(xpMessage);
			_log.fatal("Receiver is unknown:{}", internalReceiver);
			return new SendToListenerResult(SendToListenerResult.Result.PARTNER_IS_NOT_KNOWN, xpMessage,
					"Receiver Internal-Id: " + internalReceiver);
		} catch (ProfileException pe) {
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
					"Partner config for '" + internalReceiver + "' could not be accessed:");
			moveMessageFilesToDB(xpMessage);
			_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
			saveFailedMessage(xpMessage);
			if (_log.isDebugEnabled()) {
				_log.fatal("Error while getting receiver partner data:{}", pe.getMessage(), pe);
			} else {
				_log.fatal("Error while getting receiver partner data:{}", pe.getMessage());
			}
			return new SendToListenerResult(SendToListenerResult.Result.PARTNER_STORE_COULD_NOT_BE_ACCESSED,
					xpMessage, pe);
		}

		try {
			if (_log.isDebugEnabled()) {
				_log.debug("Fetching collaboration agreement for sender: {} and receiver: {}", internalSender, internalReceiver);
			}
			// The agreement is chosen by the two local ids resolved above. The own partner and the
			// communication partner are then taken from the agreement, not from the sender and
			// receiver profiles.
			Agreement agreement = _agreements.getAgreement(localSender, localReceiver, true);
			xpMessage.setAgreement(agreement);
			xpMessage.setOwnPartner(_profiles.getProfileForLocalId(agreement.getOwnPartner()
					.getId(), true));
			xpMessage.setCommunicationPartner(_profiles.getProfileForLocalId(agreement.getCommunicationPartner()
					.getId(), true));

		} catch (AgreementException anfe) {
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
					"No collaboration agreement for sender '" + internalSender + "' and receiver '" + internalReceiver
							+ "' found.");
			moveMessageFilesToDB(xpMessage);
			_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
			saveFailedMessage(xpMessage);
			_log.fatal("No collaboration agreement for sender '{}' and receiver '{}' found.",
					internalSender,
					internalReceiver);
			return new SendToListenerResult(SendToListenerResult.Result.NO_AGREEMENT_FOUND, xpMessage,
					"Sender Internal-Id: " + internalSender + " Receiver Internal-Id: " + internalReceiver);
		} catch (ProfileException e) {
			// Reached when the agreement's own or communication partner has no profile; the
			// message is failed with PARTNER_IS_NOT_KNOWN.
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
					"Partner Profile not found: " + e.getMessage());
			moveMessageFilesToDB(xpMessage);
			_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
			saveFailedMessage(xpMessage);
			_log.fatal("Partner Profile not found: {}", e.getMessage(), e);
			return new SendToListenerResult(SendToListenerResult.Result.PARTNER_IS_NOT_KNOWN, xpMessage,
					"Partner Profile not found: " + e.getMessage());
		}

		// An acknowledgement never asks for another acknowledgement, whatever the adapter
		// requested.
		if (xpMessage.isAck()) {
			// ACKs cannot send ACK requests
			xpMessage.setAckRequested(false);
		}

		// Get the communication pipe from the agreement
		Communication communication = null;
		try {
			// A missing communication for this sender and receiver pair counts as a missing
			// agreement and yields NO_AGREEMENT_FOUND.
			communication = xpMessage.getAgreement().getCommunication(localSender,
					localReceiver);
			xpMessage.setCommunication(communication);
		} catch (CommunicationNotFoundException cnfe) {
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
					"No communication defined in collaboration agreement for sender '" + internalSender
							+ "' and receiver '" + internalReceiver + "' found.");
			moveMessageFilesToDB(xpMessage);
			_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
			saveFailedMessage(xpMessage);
			_log.fatal("No communication defined in collaboration agreement for sender '{}' and receiver '{}' found.",
					internalSender, internalReceiver);
			return new SendToListenerResult(SendToListenerResult.Result.NO_AGREEMENT_FOUND, xpMessage,
					"Sender Internal-Id: " + internalSender + " Receiver Internal-Id: " + internalReceiver);
		}

		// Get the transport provider for the URL defined in the agreement for
		// the communication partner
		String defaultReceiverUri = communication.getTransportURL();
		// The protocol is taken from the default transport URL before the provider lookup, and
		// only if that URL differs from the destination already on the message.
		setProtocol(xpMessage, defaultReceiverUri);

		// The provider is always chosen by the default transport URL, even when the fallback URL
		// later becomes the destination.
		BaseTransportProvider transport = _transportProviderFactory.getTransportProvider(defaultReceiverUri);
		if (transport == null) {
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
					"No Transport provider found for " + defaultReceiverUri);
			moveMessageFilesToDB(xpMessage);
			_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
			saveFailedMessage(xpMessage);
			_log.fatal("No Transport provider for URL '{}' defined in partner settings.", defaultReceiverUri);
			return new SendToListenerResult(SendToListenerResult.Result.TRANSPORT_PROVIDER_NOT_FOUND,
					xpMessage, defaultReceiverUri);
		}

		// A message without a URL type is treated as DYNAMIC. Only FALLBACK selects the
		// communication's fallback URL; every other type sends to the default URL.
		if (Objects.isNull(xpMessage.getTransportURLType())) {
			xpMessage.setTransportURLType(TransportURLType.DYNAMIC);
		}

		switch (xpMessage.getTransportURLType()) {
			case FALLBACK:
				xpMessage.setDestinationUrl(communication.getTransportFallbackURL());
				break;
			default:
				xpMessage.setDestinationUrl(defaultReceiverUri);
				break;
		}

		// The packaging id is stored on the message and persisted before the metadata save that
		// follows.
		xpMessage.setMessagePackaging(communication.getPackagingId());
		_messageDAO.updatePackagingId(xpMessage.getDatabaseId(), xpMessage.getMessagePackaging());

		// ------------------------------------------------------------------------------------------------------------
		// Area Meta-Data of Message is now complete
		// ------------------------------------------------------------------------------------------------------------
		saveMessageMetaData(xpMessage);

		// Store the reference to the original file.
		if (xpMessage.getCurrentContentReference() != null) {
			// The reference records the original file's folder, name and content type under the
			// message's database id.
			_fileRefDAO.insertMessageFileReference(xpMessage.getDatabaseId(), xpMessage.getCurrentContentReference()
							.getParentFile(),
					xpMessage.getCurrentContentReference().getName(),
					xpMessage.getCurrentContentType());
		}

		// A non-null result means the pipeline failed and the message was already marked failed
		// and archived, so it is returned as is.
		SendToListenerResult errorResultFromPipeline = startPipeline(xpMessage, communication);
		if (errorResultFromPipeline != null) {
			return errorResultFromPipeline;
		}

		// Acknowledgements are marked as sent right away.
		if (xpMessage.isAck()) {
			// An acknowledgement is logged as completed and set to status OK before the queue
			// hand-off.
			_messengerLog.log2db(LogMessageDAO.LOG_ACK_OUTBOUND_COMPLETED, xpMessage.getDatabaseId(), null);
			_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_OK);
		}

		// On success, the queue's own result is what the adapter receives.
		return _outboundMessageQueue.deliverMessageToPartner(xpMessage);

	}

	/**
	 * Moves a message's work folder into the database and then deletes it from disk; used by every
	 * failure path before archiving.
	 */
	private void moveMessageFilesToDB(final XpMessage xpMessage) {
		try {
			messageWorkDataDAO.uploadDirectoryToDB(xpMessage.getDatabaseId(), xpMessage.getCurrentContentReferenceFolder());
			// The local folder is deleted only after the upload succeeded; on a DbException the
			// files stay on disk and the error is only logged.
			FileSystemUtils.deleteRecursively(xpMessage.getCurrentContentReferenceFolder());
		} catch (DbException e) {
			_log.error("Error while moving message files of message {} to database.", xpMessage.getDatabaseId(), e);
		}

	}

	/**
	 * Marks a message FAILED, trying progressively simpler updates so that at least the status is
	 * written.
	 */
	private void saveFailedMessage(XpMessage xpMessage) {
		try {
			// The first attempt saves the whole message together with the FAILED status.
			_messageDAO.updateMessageAndStatus(xpMessage, MessageDAO.MSTATUS_FAILED);
		} catch (DbException e) {
			// Message could not be updated, fall back to simpler updates
			_log.debug("Update of Message and status in DB failed: {}", xpMessage.getMessageId());
			try {
				// The stored row is re-read; if its message id differs from the one on the
				// message, the stored id is put back and the full update is retried. Otherwise
				// only the status is set.
				MessageInfo origMessageInfo = _messageDAO.getMessageInfo(xpMessage.getDatabaseId());
				if (Objects.nonNull(origMessageInfo) && !origMessageInfo.getMessageId()
						.equals(xpMessage.getMessageId())) {
					xpMessage.setMessageId(origMessageInfo.getMessageId());
					_messageDAO.updateMessageAndStatus(xpMessage, MessageDAO.MSTATUS_FAILED);
				} else {
					_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
				}
			} catch (DbException ex) {
				_log.warn("Saving of complete FAILED XpMessage failed due to {} ({}). Set status to FAILED only.",
						ex.getClass().getSimpleName(), ex.getMessage());
				// Last resort when even the re-read or retry fails: a status-only update keyed by
				// database id and message id.
				_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
			}
		}
	}

	/**
	 * Assigns a generated id when the message has none or carries the overwrite marker in any
	 * letter case, such as "overwritemessageid".
	 */
	private void generateMessageIdIfNotDefined(XpMessage xpMessage) {
		// Generate a new Message Id if no Id was defined or a Recreate was
		// initiated
		if (xpMessage.getMessageId() == null || OVERWRITE_MESSAGE_ID.equalsIgnoreCase(xpMessage.getMessageId())) {
			// The generated id is set on the message, so later steps such as standard-form
			// conversion and the conversation-id fallback see it.
			xpMessage.setMessageId(_idGenerator.generateMessageId());
			_log.debug("generated new message id {}", xpMessage.getMessageId());
		}
	}

	/**
	 * Runs the outbound pipeline and maps each failure to a result code; it returns null both
	 * after a successful run and for PING messages, which skip the pipeline entirely.
	 */
	private SendToListenerResult startPipeline(XpMessage xpMessage, Communication communication) {
		// Skip Pipeline, if it is a ping.
		if (!"PING".equals(xpMessage.getMessageType())) {
			// Every catch below follows the same order: persist the message state, move its files
			// into the database, archive them, set FAILED and return a specific result.
			try {
				// Get and initialize the Pipeline
				Pipeline pipeline = _pipelineFactory.getOutboundPipeline(communication.getPipelineId());
				// Process the Pipeline
				pipeline.process(xpMessage);

			} catch (InstantiationException | IllegalAccessException | ClassNotFoundException ie) {
				// The message is saved before its files are moved, so fields the pipeline had
				// already set are kept; updateMessage swallows its own database errors.
				updateMessage(xpMessage);
				// The pipeline-creation failure is the only catch here that also writes a database
				// log entry.
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(),
						"Process pipeline '" + communication.getPipelineId() + "' could not be initiated");
				moveMessageFilesToDB(xpMessage);
				_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
				_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
				_log.fatal("Pipeline could not be initialized:" + ie.getMessage(), ie);
				return new SendToListenerResult(
						SendToListenerResult.Result.COULD_NOT_INITIALIZE_PIPELINE, xpMessage, ie);
			} catch (CryptException ce) {
				updateMessage(xpMessage);
				moveMessageFilesToDB(xpMessage);
				_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
				_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
				if (_log.isDebugEnabled()) {
					_log.fatal("Could not encrypt the message: " + ce.getMessage(), ce);
				} else {
					_log.fatal("Could not encrypt the message: {}", ce.getMessage());
				}
				return new SendToListenerResult(SendToListenerResult.Result.ENCRYPTION_FAILED, xpMessage,
						ce);
			} catch (SignatureException se) {
				updateMessage(xpMessage);
				moveMessageFilesToDB(xpMessage);
				_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
				_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
				if (_log.isDebugEnabled()) {
					_log.fatal("Could not sign the message: " + se.getMessage(), se);
				} else {
					_log.fatal("Could not sign the message: {}", se.getMessage());
				}
				return new SendToListenerResult(SendToListenerResult.Result.SIGNING_FAILED, xpMessage, se);
			} catch (CompressionException ce) {
				updateMessage(xpMessage);
				moveMessageFilesToDB(xpMessage);
				_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
				_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
				if (_log.isDebugEnabled()) {
					_log.fatal("Could not compress the message: " + ce.getMessage(), ce);
				} else {
					_log.fatal("Could not compress the message: {}", ce.getMessage());
				}
				return new SendToListenerResult(SendToListenerResult.Result.COMPRESSION_FAILED, xpMessage,
						ce);
			} catch (MessageRecognitionException e) {
				updateMessage(xpMessage);
				moveMessageFilesToDB(xpMessage);
				_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
				_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
				if (_log.isDebugEnabled()) {
					_log.fatal("Payload could not be recognized: " + e.getMessage(), e);
				} else {
					_log.fatal("Payload could not be recognized: {}", e.getMessage());
				}

				String details = "No activated XML Schema for MessageType:" + xpMessage.getMessageType()
						+ " Version:" + xpMessage.getMessageVersion() + " found";
				return new SendToListenerResult(SendToListenerResult.Result.COULD_NOT_PROCESS_MESSAGE,
						xpMessage, details);
			} catch (ValidationException ve) {
				updateMessage(xpMessage);
				moveMessageFilesToDB(xpMessage);
				_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
				_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
				_log.fatal("Could not validate the message: {}", ve.getMessage());
				// The error text starts with the exception's reason and appends the line, column
				// and description of each validation result.
				String errorText = "";
				ValidationResult[] validationResults = ve.getResult();
				errorText += " Reason: " + ve.getMessage();
				if (validationResults != null) {
					for (int i = 0; i < validationResults.length; i++) {
						// At most ten results are listed: with fifteen results, entries 0 to 9 are
						// appended, followed by "...".
						if (i == 10) {
							errorText += "\n" + "   ...";
							break;
						}
						ValidationResult validationResult = validationResults[i];
						errorText += "\n   (Line " + validationResult.getLine() + " / Column "
								+ validationResult.getColumn() + ") " + validationResult.getDescription();
					}
				}
				return new SendToListenerResult(SendToListenerResult.Result.VALIDATION_FAILED, xpMessage,
						errorText);
			} catch (Exception bfe) {
				// Catch-all after the specific exceptions; the result carries the exception's
				// toString as its detail.
				updateMessage(xpMessage);
				moveMessageFilesToDB(xpMessage);
				_archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
				_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
				_log.fatal("Could not process Message: {}", bfe.getMessage(), bfe);
				return new SendToListenerResult(
						SendToListenerResult.Result.COULD_NOT_PROCESS_MESSAGE, xpMessage, bfe.toString());
			}

			if (_log.isDebugEnabled()) {
				_log.debug("Pipeline done.");
			}
		}
		// Null tells handleMessage to go on to the acknowledgement handling and queue hand-off.
		return null;
	}

	/**
	 * Saves the message's current state; a DbException is only logged at debug level and not
	 * passed on.
	 */
	private void updateMessage(final XpMessage xpMessage) {
		try {
			_messageDAO.updateMessage(xpMessage);
		} catch (DbException e) {
			// The failure is handled by the caller, so debug logging is sufficient here
			_log.debug(e.getMessage());
		}
	}

	/**
	 * This method will be triggered if an archived message is sent again. The files of the archive will be
	 * deleted.
	 *
	 * @param message
	 *            the xpMessage object which holds the meta data for the bundle
	 */
	private void deleteArchivedFolder(final XpMessage message) {
		// Deletes the stored message folder of an archived message before it is sent again; any
		// exception, including a missing info row, is swallowed.
		File folder = null;
		try {
			MessageInfo info = _messageDAO.getMessageInfo(message.getDatabaseId());
			// The folder comes from the stored message info, not from the message object, so it
			// points at the archived location.
			folder = info.getMessageFolder();
			if (folder != null) {
				FileUtils.deleteDirectory(folder);
			}
		} catch (Exception e) {
			if (folder != null) {
				_log.warn("No files deleted from archive " + folder);
			}
		}
	}

	/**
	 * Checks the protocol and sets it, if it's different.
	 *
	 * @param message
	 *            the XPMessage to set the protocol to.
	 * @param newUrl
	 *            the url to check the protocol of.
	 */
	private void setProtocol(final XpMessage message, final String newUrl) {
		if (!newUrl.equals(message.getDestinationUrl())) {
			// Everything before the first colon is taken as the scheme.
			int index = newUrl.indexOf(':');
			String protocol = null;

			if (index != -1) {
				protocol = newUrl.substring(0, index);
				message.setProtocol(protocol.toUpperCase());
			}
		}
	}

	/**
	 * This method moves the file(s) to a new folder which is named like the database ID.
	 *
	 * @param message
	 *            the xpMessage object which holds the meta data for the bundle.
	 * @throws IOException
	 *             if message folder cannot be moved
	 */
	private void moveWorkFolder(final XpMessage message) throws IOException {
		// Without a content folder, only the folder column (then null) and the file reference are
		// written.
		if (message.getCurrentContentReferenceFolder() != null) {

			if (_log.isDebugEnabled()) {
				_log.debug("updating current content folder");
			}

			// The target is named after the database id, for example "<work outbound>/42" for row
			// 42, so the folder can be found from the database row alone.
			File newWork = new File(_folders.getWorkOutboundFolder(),
					String.valueOf(message.getDatabaseId()));
			File tempFolder = message.getCurrentContentReferenceFolder();

			// If the message already sits in its target folder, it is neither moved nor renamed,
			// but attachments and metadata are still updated.
			if (!tempFolder.equals(newWork)) {

				// A leftover folder with the same name, for example from an earlier attempt on the
				// same row, is deleted so the move does not collide.
				if (newWork.exists()) {
					_log.warn("removing old work directory.{}", newWork);
					FileUtils.deleteDirectory(newWork);
				}

				// A failed move gets exactly one retry after two seconds; a second failure marks
				// the message failed and propagates the IOException.
				try {
					Files.move(tempFolder.toPath(), newWork.toPath());
				} catch (IOException e1) {
					_log.warn("failed to rename {} to {}, retry in 2 seconds. {}", tempFolder, newWork,
							e1.getMessage());
					delayedMoveWorkFolder(message, newWork, tempFolder);
				}

				// The folder reference is switched only after a successful move, because a failed
				// retry throws before reaching this line.
				message.setCurrentContentReferenceFolder(newWork);
			}

			// Update the attachments folder reference
			message.updateAttachments(newWork);
			saveMessageMetaData(message);
		}

		// The stored folder and the file reference are written on every call, so the database
		// always reflects the folder the message ends up in.
		_messageDAO.updateMessageFolder(message.getDatabaseId(), message.getCurrentContentReferenceFolder());

		String filename = null;
		if (message.getCurrentContentReference() != null) {
			filename = message.getCurrentContentReference().getName();
		}
		// The file name is null when the message has no content reference.
		_fileRefDAO.insertMessageFileReference(message.getDatabaseId(),
				message.getCurrentContentReferenceFolder(), filename, message.getCurrentContentType());
	}

	/**
	 * Waits two seconds and tries the move once more; on failure it logs to the database, marks
	 * the message FAILED and rethrows.
	 */
	private void delayedMoveWorkFolder(final XpMessage message, final File newWork, final File tempFolder) throws
			IOException {
		try {
			// An interrupt ends the wait early; the interrupt flag is restored and the retry still
			// runs.
			TimeUnit.SECONDS.sleep(2L);
		} catch (InterruptedException e) {
			// Restoring the flag lets callers further up still see the interrupt.
			Thread.currentThread()
					.interrupt();
		}
		try {
			// The second failure is not retried again; the caller turns it into
			// COULD_NOT_SAVE_MESSAGE_PAYLOAD.
			Files.move(tempFolder.toPath(), newWork.toPath());
		} catch (IOException e2) {
			_log.error("failed to rename {} to {}: {}", tempFolder, newWork, e2.getMessage());
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVE_FROM_ADAPTER_ERROR, message.getDatabaseId(),
					"file renaming problem." + e2.getMessage());
			_messageDAO.updateMessageStatus(message.getDatabaseId(), message.getMessageId(), MessageDAO.MSTATUS_FAILED);
			throw e2;
		}
	}

	/**
	 * Try to locate the receiver partner by local id.
	 * If there is no local partner id defined for this receiver, or it cannot be found, try it with the internal id.
	 * <p>
	 *
	 * @param message
	 * 		the message to apply profiles to
	 * @return the ACP corresponding to the receiver
	 */
	private CppPartner fetchReceiverProfile(final XpMessage message) throws ProfileException {

		// A local-id miss only logs and falls through to the internal-id lookup; any other profile
		// error propagates.
		String receiverLocalId = message.getReceiverLocalId();
		try {
			// A blank local id, including one made only of whitespace, skips straight to the
			// internal-id lookup.
			if (StringUtils.isNotBlank(receiverLocalId)) {
				if (_log.isDebugEnabled()) {
					_log.debug("Fetching settings for Receiver Partner local id:{}",
							receiverLocalId);
				}
				return _profiles.getProfileForLocalId(receiverLocalId, true);
			}
		} catch (ProfileNotFoundException e) {
			_log.debug("Could not find receiver for localId '{}'.", receiverLocalId);
		}
		// Without an internal id there is nothing left to try, so a ProfileNotFoundException with
		// code -1 is raised, which handleMessage reports as an unknown partner.
		String receiverInternalId = message.getReceiverInternalId();
		if (receiverInternalId == null) {
			throw new ProfileNotFoundException(-1, "internalId for receiver is not set");
		}
		if (_log.isDebugEnabled()) {
			_log.debug("Fetching settings for Receiver Partner internal id:{}", receiverInternalId);
		}
		return _profiles.getProfileForInternalId(receiverInternalId, true);
	}

	/**
	 * Try to locate the sender partner by local id.
	 * If there is no local partner id defined for this sender,try to get it with the internal id.
	 * <p>
	 *
	 * @param message
	 * 		the message to apply profiles to
	 * @return the ACP corresponding to the sender
	 */
	private CppPartner fetchSenderProfile(final XpMessage message) throws ProfileNotFoundException,
			ProfileException {

		// Unlike the receiver, a sender's local id is final: a lookup miss propagates instead of
		// falling back to the internal id.
		String senderLocalId = message.getSenderLocalId();
		if (StringUtils.isNotBlank(senderLocalId)) {
			if (_log.isDebugEnabled()) {
				_log.debug("Fetching settings for Sender Partner local id:{}", senderLocalId);
			}
			return _profiles.getProfileForLocalId(senderLocalId, true);
		}
		// Reached only when the local id is blank; a null internal id then ends in
		// ProfileNotFoundException.
		String senderInternalId = message.getSenderInternalId();
		if (senderInternalId == null) {
			throw new ProfileNotFoundException(-1, "internalId for sender is not set");
		}
		if (_log.isDebugEnabled()) {
			_log.debug("Fetching settings for Sender Partner internal id:{}", senderInternalId);
		}
		return _profiles.getProfileForInternalId(senderInternalId, true);
	}

	/**
	 * Return the configuration to determine if messageId of Message should be RFC 2822 conform.
	 *
	 * @return true if RFC 2822 should be applied. false otherwise.
	 */
	private boolean isRFC2822MessageId() {
		// The property is read on every call, so a change to it takes effect with the next
		// message.
		String value = messengerProperties.getProperty(PROPERTY_RFC2822_CONFORM_MESSAGE_ID,
				DEFAULT_RFC2822_CONFORM_MESSAGE_ID);
		return Boolean.parseBoolean(value);
	}

	/**
	 * Persists the message metadata; a database error is logged, and processing continues with the
	 * in-memory state.
	 */
	private void saveMessageMetaData(final XpMessage xpMessage) {
		try {
			_messageDAO.saveXpMessage(xpMessage);
		} catch (DbException e) {
			_log.error("Can't update MessageMetaData of {}: {}", xpMessage.getMessageId(), e.toString());
		}
	}

}
