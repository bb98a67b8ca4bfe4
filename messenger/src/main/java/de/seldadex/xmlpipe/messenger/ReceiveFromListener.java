/*
 * Takes an inbound message from a listener, resolves its sender and receiver profiles, runs
 * payload messages through the inbound pipeline, renames the content file to a fixed name and then
 * routes the message. Acks and status responses update the outbound message they reference and are
 * then forwarded to an adapter. Queued messages go to their adapter's inbound queue, and all
 * others are uploaded, archived and marked OK. Any failure uploads the work folder, archives it as
 * failed and marks the message FAILED. Responses for the same reference id are handled one at a
 * time through a set of ids guarded by a lock and condition. handleMessage collects the outcome as
 * ProcessingResult entries and returns them as an array.
 */
package de.seldadex.xmlpipe.messenger;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPMetrics;
import de.callalor.xmlpipe.queue.InboundQueue;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.ack.XpAcknowledgment.Results;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueueMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpDatabaseMessage;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.MessageRecognitionException;
import de.seldadex.xmlpipe.messenger.filter.validate.ValidationException;
import de.seldadex.xmlpipe.messenger.filter.validate.ValidationResult;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.FileSystemUtils;

/**
 * This class handles the processing of an incoming message from the connected
 * communication listeners. It filters incoming messages according to the configured
 * filters (i.e., the configured pipeline stages where every stage corresponds to
 * one filter).
 * <p/>
 * Errors that occur during this process are reported in the returned processing results.
 */
public class ReceiveFromListener {
	public static final Logger _log = LogManager.getLogger("Messenger.ReceiveFromListener");

	private final AdapterRegistry _adapterRegistry;
	private final Agreements _agreements;
	private final Profiles _profiles;
	private final MessengerConfig _messengerConfig;
	private final SchemataConfig _schemataConfig;

	private final InboundQueue _inboundMessageQueue;
	private final IPipelineFactory _pipelinePoolFactory;
	private final ArchiveProcessor archiveProcessor;

	private final MessageDAO _messageDAO;
	private final MessengerLog _messengerLog;
	private final FileRefDAO _fileRefDAO;
	private final OutboundQueue outboundQueue;

	/**
	 * Reference ids of responses currently being handled. lockReference adds an id and
	 * unlockReference removes it, so a second response with the same id waits until the first is
	 * done. It is read and changed only while _lock is held.
	 */
	private final HashSet<String> _responseReferences;
	private final Lock _lock;
	/**
	 * Signalled after each removal from _responseReferences and wakes all waiting threads so each
	 * retries its add. When several threads wait for the same id, one succeeds and the rest wait
	 * again.
	 */
	private final Condition _processSetChanged;
	private final MetricsService metricsService;
	private final MessageWorkDataDAO messageWorkDataDAO;

	/**
	 * Only stores the collaborators. The reference set, lock and condition are created per
	 * instance, so responses are serialized only among calls on this same object.
	 */
	public ReceiveFromListener(final AdapterRegistry adapterRegistry,
	                           final Agreements agreements,
	                           final Profiles profiles,
	                           final MessengerConfig messengerConfig,
	                           final SchemataConfig schemataConfig,
	                           final InboundQueue inboundMessageQueue,
	                           final IPipelineFactory pipelinePoolFactory,
	                           final ArchiveProcessor archiveProcessor,
	                           final MessageDAO messageDAO,
	                           final MessengerLog messengerLog,
	                           final FileRefDAO fileRefDAO,
	                           final OutboundQueue outboundQueue,
	                           final MetricsService metricsService,
	                           final MessageWorkDataDAO messageWorkDataDAO) {

		_adapterRegistry = adapterRegistry;
		_agreements = agreements;
		_profiles = profiles;
		_messengerConfig = messengerConfig;
		_schemataConfig = schemataConfig;
		_inboundMessageQueue = inboundMessageQueue;
		_pipelinePoolFactory = pipelinePoolFactory;
		this.archiveProcessor = archiveProcessor;
		_messageDAO = messageDAO;
		_messengerLog = messengerLog;
		_fileRefDAO = fileRefDAO;
		this.outboundQueue = outboundQueue;
		this.metricsService = metricsService;
		this.messageWorkDataDAO = messageWorkDataDAO;

		if (_log.isDebugEnabled()) {
			_log.debug("new instance of ReceiveFromListener created.");
		}

		_responseReferences = new HashSet<>();
		_lock = new ReentrantLock();
		_processSetChanged = _lock.newCondition();
	}

	/**
	 * This methods processes the given message.
	 *
	 * @param xpMessage the message to process
	 * @return the processing result
	 */

	public ProcessingResult[] handleMessage(final XpMessage xpMessage) {

		// Collects what the caller receives. Pipeline and queue failures add their own error
		// entries before throwing, and the OK entry near the end is added only when every step
		// succeeds.
		ArrayList<ProcessingResult> result = new ArrayList<>();

		try {
			insertMessageFileReference(xpMessage);

			// Both lookups run before any filtering, so an unknown partner ends in the
			// ProfileException branch, which also writes a DB log entry before archiving as
			// failed.
			CppPartner sender = _profiles.getProfileForLocalId(xpMessage.getSenderLocalId(), true);
			CppPartner receiver = _profiles.getProfileForLocalId(xpMessage.getReceiverLocalId(), true);

			xpMessage.setSenderInternalId(sender.getInternalId());
			xpMessage.setReceiverInternalId(receiver.getInternalId());

			// Acks, status responses and PING messages skip the pipeline, so their payload is not
			// filtered. Other messages without a content file are only warned about and are still
			// routed below.
			if (xpMessage.isAck() || xpMessage.isStatusResponse() || "PING".equals(xpMessage.getMessageType())) {
				// do nothing
			} else {
				if (xpMessage.getCurrentContentReference() != null) {
					startPipeline(xpMessage, result);
				} else {
					_log.warn("No Payload found in message !");
				}
			}

			// Renaming follows the pipeline, so the filters see the content under its received
			// name.
			renameContentFile(xpMessage);
			insertMessageFileReference(xpMessage);

			// Responses hold the reference-id lock for the whole of handleResponse. The finally
			// releases it even when handling throws, so later responses for the same reference are
			// not blocked.
			if (xpMessage.isAck() || xpMessage.isStatusResponse()) {
				try {
					lockReference(xpMessage.getReferenceId());

					handleResponse(xpMessage, result);
				} finally {
					unlockReference(xpMessage.getReferenceId());
				}
			} else if (xpMessage.isStoreMessageInQueue()) {
				addMessageToAdapterQueue(xpMessage, result);
			} else {
				moveMessageWorkFolderToDB(xpMessage);
				this.archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), false);
				this._messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_OK);
			}

			result.add(new ProcessingResult(ProcessingResult.OK, "Messenger", "Inbound Message successfully received"));



		} catch (UnexpectedAcknowledgementException e) {
			//Message was received before in messenger, therefore only filecontent is archived and the result is always successful
			moveMessageWorkFolderToDB(xpMessage);
			// Unlike the other catch blocks, this one archives with the failed flag false and sets
			// status OK. result gains no entry here.
			long messageDataID = xpMessage.getDatabaseId();
			this.archiveProcessor.sendFilesToArchive(messageDataID, false);
			this._messageDAO.updateMessageStatus(messageDataID, xpMessage.getMessageId(), MessageDAO.MSTATUS_OK);
		} catch (ReferencedMessageNotFoundException e) {
			// The unknown-reference case was already written to the message log in handleResponse,
			// so only the application log is written here before the failed archive.
			_log.error("Received acknowledgement for unknown message: {}", e.getMessage());
			moveMessageToFailedArchive(xpMessage);
		} catch (BaseFilterException e) {
			_log.error("Error while processing message: {}", e.getMessage());
			moveMessageToFailedArchive(xpMessage);
		} catch (ProfileException pnfe) {
			_log.error("Error while processing message: {}", pnfe.getMessage());
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_COULD_NOT_BE_PROCESSED, xpMessage.getDatabaseId(), pnfe.getMessage());
			moveMessageToFailedArchive(xpMessage);
		} catch (Exception e) {
			// Exceptions not matched above take the same failed-archive path without a message-log
			// entry.
			_log.error("error during reception", e);
			moveMessageToFailedArchive(xpMessage);
		}

		// An empty array is returned when no step added an entry, as after a repeated
		// acknowledgement.
		return result.toArray(new ProcessingResult[0]);
	}

	/**
	 * Uploads the work folder into the database under the message's database id, then deletes the
	 * local folder. Because the delete follows the upload in the same try, a DbException leaves
	 * the folder on disk and is only logged, so callers still archive and set the status.
	 */
	private void moveMessageWorkFolderToDB(final XpMessage xpMessage) {
		try {
			messageWorkDataDAO.uploadDirectoryToDB(xpMessage.getDatabaseId(),
			                                       xpMessage.getCurrentContentReferenceFolder());
			FileSystemUtils.deleteRecursively(xpMessage.getCurrentContentReferenceFolder());
		} catch (DbException e) {
			_log.error("Error while uploading message folder of messenger {} to DB: {}", xpMessage.getDatabaseId(),
			           e.toString());
		}

	}

	/**
	 * A missing adapter id is not treated as an error. A log entry is written, no result entry is
	 * added and the caller goes on. A queue failure adds an INTERNAL_ERROR entry and rethrows the
	 * exception to the caller.
	 */
	private void addMessageToAdapterQueue(final XpMessage xpMessage,
	                                      final ArrayList<ProcessingResult> result) throws InboundQueueException {
		if (xpMessage.getAdapterId() == null) {
			_messengerLog.log2db(LogMessageDAO.LOG_CHANGED_ADAPTER, xpMessage.getDatabaseId(),
			                     "No Destination Adapter was set !");
			_log.warn("No destination adapter defined. Message will not be delivered.");
			return;
		}

		try {
			_inboundMessageQueue.deliverMessageToAdapter(xpMessage.getAdapterId(), xpMessage);
		} catch (InboundQueueException e) {
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_ADD_INBOUND_QUEUE_ERROR, xpMessage.getDatabaseId(),
			                     xpMessage.getAdapterId());
			_log.fatal("Message could not be delivered to Inbound MessageQueue:{}", e.getMessage());
			result.add(new ProcessingResult(ProcessingResult.INTERNAL_ERROR, "Message Queue",
			                                "Inbound Message could not be added to Queue"));
			throw e;
		}
	}

	/**
	 * Applies an ack or status response to the message it references, in a fixed order. It rejects
	 * unknown or already acknowledged references, evaluates the response and picks the destination
	 * adapter. It then drops the referenced message from the outbound queue, archives it and
	 * updates URL validity. Finally it writes the reference's status and forwards this response to
	 * its adapter.
	 */
	private void handleResponse(final XpMessage xpMessage,
	                            final ArrayList<ProcessingResult> result) throws DbException,
	                                                                             JAXBException,
	                                                                             ReferencedMessageNotFoundException,
	                                                                             UnexpectedAcknowledgementException,
	                                                                             InboundQueueException,
	                                                                             ProfileException {
		long databaseId = xpMessage.getDatabaseId();
		long referenceDatabaseId = xpMessage.getReferenceDatabaseId();
		String referenceId = xpMessage.getReferenceId();

		MessageInfo referencedMessage = _messageDAO.getMessageInfo(referenceDatabaseId);

		// check if the message is unknown to the system
		if (referencedMessage == null) {
			_log.info("Referenced Message is unknown to the system: '{}' databaseId: {}", referenceId, referenceDatabaseId);
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_NO_REF_MESSAGE_FOUND, databaseId, referenceId);
			// handleMessage catches this, logs it and archives this response as failed.
			throw new ReferencedMessageNotFoundException(40001, new String[]{ referenceId },
			                                             "Referenced Message is unknown to the system: '" + referenceId + "'");
		}

		// check if the message is already acknowledged
		if (referencedMessage.getStatus() == 3) {
			// Status 3 is the same value written below for a successful response, so a further
			// response for an already succeeded message is ignored. Two log entries are written,
			// and the exception makes handleMessage archive this response with status OK.
			_messengerLog.log2db(LogMessageDAO.LOG_ACK_RECEIVED, referenceDatabaseId, " is ignored");
			_log.info("Referenced Message was already acknowledged: '{}'", referenceId);
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_NO_ACK_EXPECTED, databaseId, referenceId);
			throw new UnexpectedAcknowledgementException();
		}

		//status (failure or success) of the referenced message
		int parentStatus = 3;
		// Status responses never mark the reference as failed. Only an ack whose result is neither
		// Pong nor Success turns parentStatus into 4, which also selects the failed archive below.
		if (xpMessage.isStatusResponse()) {
			handleStatusResponse(xpMessage);
		} else {
			//handle acknowledgments
			if (handleAckOrPong(xpMessage, referencedMessage)) {
				//status of the referenced message to failed
				parentStatus = 4;
			}
		}

		// Must run before addMessageToAdapterQueue at the end, because it sets the adapter id that
		// decides where this response is delivered.
		updateDestinationAdapter(xpMessage, referencedMessage);

		// The meter is marked whether or not the referenced message was still queued. Archiving
		// and URL validation happen only when a queue entry was removed; otherwise the response
		// only updates the status and is forwarded.
		Optional<OutboundQueueMessage> deletedMessage = outboundQueue.removeFromOutboundQueue(referencedMessage.getDatabaseId());
		metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_QUEUE_REMOVE_RATE).mark();

		if (deletedMessage.isPresent()) {

			this.archiveProcessor
				.sendFilesToArchive(xpMessage.getReferenceDatabaseId(), 4 == parentStatus);

			Optional<String> lastOutboundUrl = deletedMessage.get().getTransportUrl();
			if (lastOutboundUrl.isPresent()) {
				try {
					Agreement agreement = xpMessage.getAgreement();
					if (agreement != null) {
						Communication communication = agreement
							.getCommunication(xpMessage.getReceiverLocalId(), xpMessage.getSenderLocalId());
						// A response that came over a non-internal protocol marks the URL last
						// used for the referenced message as valid, and an internal one marks it
						// invalid. The communication is looked up with this response's receiver
						// first and sender second, which is the direction of the referenced
						// message.
						boolean valid = isNotInternalAck(xpMessage);
						String lastUrl = lastOutboundUrl.get();
						communication.setURLValid(lastUrl, valid);
						_log.debug("Set valid of URL '{}' to {}", lastUrl, valid);
					}
				} catch (CommunicationNotFoundException e) {
					// A missing communication only skips the URL update, and the rest of the
					// handling continues.
					_log.error("Could not get communication: {}", e.getMessage());
				}
			}
		}

		// Only responses that came over a non-internal protocol record an ack as received, while
		// the status update below happens for both.
		if (isNotInternalAck(xpMessage)) {
			_messageDAO.setAckReceived(referenceDatabaseId);
		}
		_messageDAO.updateMessageStatus(referenceDatabaseId, referenceId, parentStatus);

		// The response is then delivered like any queued message. Without an adapter id it is only
		// logged.
		addMessageToAdapterQueue(xpMessage, result);
	}

	/**
	 * True for every protocol other than OutboundQueue.PROTOCOL_INTERNAL, including a null
	 * protocol, because equals is called on the constant.
	 */
	private boolean isNotInternalAck(final XpMessage xpMessage) {
		return !OutboundQueue.PROTOCOL_INTERNAL.equals(xpMessage.getProtocol());
	}

	/**
	 * Handles the ack message transferred in the {@code xpMessage} and updates all information regarding the
	 * acknowledged message stored in the database.
	 *
	 * @param xpMessage the message containing the acknowledgement
	 * @param referencedMessage   the message referenced by the acknowledgement
	 *
	 * @return whether the acknowledgement's result codes indicate errors / non-success
	 *
	 * @throws JAXBException       if an error occurs in binding the acknoledgement parsed-from-XML data to a Java
	 *                             object representation
	 * @throws ProfileException    if the profile of the sender or the receiver referenced in the referenced message
	 *                             could not be loaded
	 * @throws DbException         if an error occurs while accessing the stored messages
	 */
	private boolean handleAckOrPong(final XpMessage xpMessage,
	                                final MessageInfo referencedMessage) throws JAXBException,
	                                                                            ProfileException,
	                                                                            DbException {

		// Branch order matters. Pong and Success are checked on the ack's overall result first, so
		// an Internal-protocol ack with either result still counts as success. Only otherwise does
		// the Internal protocol select the local-timeout branch, which, unlike the last branch,
		// logs no ack content.
		boolean parentFailed = false;

		// Parses the acknowledgement from the current content file, which renameContentFile may
		// already have renamed to ack.xml.
		XpAcknowledgment ack = new XpAcknowledgment(xpMessage.getCurrentContentReference());
		if ("Pong".equals(ack.getOverallResult())) {
			_messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_RECEIVED, xpMessage.getReferenceDatabaseId(),
			                             "PONG received", xpMessage.getMessageId(), xpMessage.getDatabaseId(), true);
			_messengerLog.log2db(LogMessageDAO.LOG_ACK_OUTBOUND_COMPLETED, xpMessage.getReferenceDatabaseId(), null);
		} else if ("Success".equals(ack.getOverallResult())) {
			_messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_RECEIVED, xpMessage.getReferenceDatabaseId(),
			                             "Remote time: " + ack.getRemoteReceptionTime().toString(), xpMessage.getMessageId(),
			                             xpMessage.getDatabaseId(), true);
			metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_SUCCESSFUL).mark();
			metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_SENDER_SUCCESSFUL, referencedMessage.getSenderId()).mark();
			metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_RECEIVER_SUCCESSFUL, referencedMessage.getReceiverId()).mark();

			logAckContent(xpMessage, ack);
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_OUTBOUND_COMPLETED, xpMessage.getReferenceDatabaseId(), null);
		} else if ("Internal".equals(xpMessage.getProtocol())) {
			_messengerLog.log2db(LogMessageDAO.LOG_MSG_MESSAGE_HAD_LOCAL_TIMEOUT, xpMessage.getReferenceDatabaseId(), null);
			metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_FAILED).mark();
			metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_SENDER_FAILED, referencedMessage.getSenderId()).mark();
			metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_RECEIVER_FAILED, referencedMessage.getReceiverId()).mark();
			parentFailed = true;
		} else {
			_messengerLog.log2dbWithHref(LogMessageDAO.LOG_ACK_RECEIVED, xpMessage.getReferenceDatabaseId(),
			                             "Remote time: " + ack.getRemoteReceptionTime().toString(), xpMessage.getMessageId(),
			                             xpMessage.getDatabaseId(), true);
			logAckContent(xpMessage, ack);
			metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_FAILED).mark();
			metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_SENDER_FAILED, referencedMessage.getSenderId()).mark();
			metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_RECEIVER_FAILED, referencedMessage.getReceiverId()).mark();
			parentFailed = true;
		}

		// Set in every branch, so the adapter receiving the ack sees the raw overall result and a
		// one-line summary of all result descriptions.
		xpMessage.setProcessingDirective("AckResult", ack.getOverallResult());
		xpMessage.setProcessingDirective("AckResultText", getAckResultText(ack));

		setReferenceDataToAck(xpMessage, referencedMessage);

		return parentFailed;
	}

	/**
	 * erzeugt einen String aus allen Results des acks
	 *
	 * @return den String aus allen resulttexten
	 */
	private String getAckResultText(final XpAcknowledgment ack) {
		// Line breaks become spaces and entries are joined by a space. For example, descriptions
		// "A\r\nB" and "C" give "A  B C ", which trim turns into "A  B C". An ack with no results
		// gives an empty string.
		StringBuilder resultText = new StringBuilder();
		ack.getResults().forEach(result -> {
			resultText.append(result.getDescription().replace("\r", " ").replace("\n", " "));
			resultText.append(" ");
		});
		return resultText.toString().trim();
	}

	private void handleStatusResponse(final XpMessage xpMessage) {
		// Writes up to three cross-linked log entries. One goes on this status response, linking
		// to the status request, and one goes on the request, linking to this response. The third
		// goes on the message named by StatusResponseMSGId, and a lookup result of -1 skips it.
		// Nothing here changes a status.
		String refMessageId = xpMessage.getProcessingDirective("StatusResponseMSGId");
		String status = xpMessage.getProcessingDirective("MSGStatus");
		_messengerLog.log2dbWithHref(LogMessageDAO.LOG_RECEIVED_STATUS_RESPONSE,
		                             xpMessage.getDatabaseId(), "Status: " + status + "; Status Request ID: " + xpMessage.getReferenceId(),
		                             xpMessage.getReferenceId(), xpMessage.getReferenceDatabaseId(), false);
		_messengerLog.log2dbWithHref(LogMessageDAO.LOG_RECEIVED_STATUS_RESPONSE,
		                             xpMessage.getReferenceDatabaseId(), "Status: " + status + "; Status Response ID: " + xpMessage
				                             .getMessageId(), xpMessage.getMessageId(), xpMessage.getDatabaseId(), true);
		long refMessageDataId = _messageDAO.getReferenceMessageDataID(refMessageId, 0);
		if (refMessageDataId != -1) {
			_messengerLog.log2dbWithHref(LogMessageDAO.LOG_RECEIVED_STATUS_RESPONSE,
			                             refMessageDataId, "Status: " + status + "; Status Response ID: " + xpMessage
					                             .getMessageId(), xpMessage.getMessageId(), xpMessage.getDatabaseId(), true);
		}
	}

	private void setReferenceDataToAck(final XpMessage xpMessage,
	                                   final MessageInfo referencedMessage) throws ProfileException, DbException {
		// Copies the referenced message's identity and schema fields into Reference* directives.
		// Sender and receiver are turned into internal ids through the profiles, so an unknown
		// partner makes this throw ProfileException.
		xpMessage.setProcessingDirective("ReferenceMessageType", referencedMessage.getMessageType());
		xpMessage.setProcessingDirective("ReferenceUniqueId", Long.toString(referencedMessage.getDatabaseId()));
		xpMessage.setProcessingDirective("ReferenceSchemaSet", referencedMessage.getSchemaSet());
		xpMessage.setProcessingDirective("ReferenceSchemaVersion", referencedMessage.getSchemaVersion());
		xpMessage.setProcessingDirective("ReferenceMessageId", referencedMessage.getMessageId());
		xpMessage.setProcessingDirective("ReferenceConversationId", referencedMessage.getConversationId());
		xpMessage.setProcessingDirective("ReferenceSenderId",
		                                 _profiles.getProfileForLocalId(referencedMessage.getSenderId(), true)
		                                          .getInternalId());
		xpMessage.setProcessingDirective("ReferenceReceiverId",
		                                 _profiles.getProfileForLocalId(referencedMessage.getReceiverId(), true)
		                                          .getInternalId());
		xpMessage.setProcessingDirective("ReferenceCreationTime", String.valueOf(referencedMessage.getTimestamp()));
		xpMessage.setProcessingDirective("ReferenceSequenceNumber", String.valueOf(referencedMessage.getSequenceNumber()));

		// The stored database message is preferred, and the archived copy is used when the
		// database has none. If neither exists, only the fields above are set.
		XpDatabaseMessage xpDatabaseMessage = _messageDAO.loadXpDatabaseMessage(referencedMessage.getDatabaseId());
		if (Objects.nonNull(xpDatabaseMessage)) {
			String filename = xpDatabaseMessage.getProcessingDirective("OriginalFilename");
			if (Objects.nonNull(filename)) {
				xpMessage.setProcessingDirective("OriginalFilename", filename);
			}
			xpMessage.setProcessingDirective("ReferenceContentType", xpDatabaseMessage.getContentType());
			// Here the new name is built from each value's type and the map key is unused, while
			// the archive branch below builds it from the map key. For example, a key
			// OriginalFilename gives ReferenceProcessingDirective_OriginalFilename.
			xpDatabaseMessage.getProcessingDirectives()
			                 .forEach((key, value) -> xpMessage.setProcessingDirective(
					                 "ReferenceProcessingDirective_" + value.getType(), value.getValue()));
		} else {
			Optional<XpMessage> optRefXpMessage = this.archiveProcessor.getXpMessageFromArchive(referencedMessage);
			if (optRefXpMessage.isPresent()) {
				XpMessage refXpMessage = optRefXpMessage.get();
				String filename = refXpMessage.getProcessingDirective("OriginalFilename");
				if (Objects.nonNull(filename)) {
					xpMessage.setProcessingDirective("OriginalFilename", filename);
				}
				xpMessage.setProcessingDirective("ReferenceContentType", refXpMessage.getCurrentContentType());
				refXpMessage.getProcessingDirectives()
				            .forEach((key, value) -> xpMessage
						            .setProcessingDirective("ReferenceProcessingDirective_" + key, value));
			}
		}
	}

	/**
	 * Chooses where the response goes. The adapter recorded for the referenced message is kept,
	 * with its transfer id, unless that adapter is registered with a null, empty or
	 * "ReceptionDisabled" address. In that case the agreement's default adapter is used, without a
	 * transfer id. An adapter that is not registered is kept as it is. If no agreement is found,
	 * the adapter id stays unchanged and an error is logged.
	 */
	void updateDestinationAdapter(final XpMessage xpMessage, final MessageInfo referencedMessage) throws DbException {
		String destinationAdapter = _messageDAO.getAdapterId(xpMessage.getReferenceDatabaseId());
		AdapterInfo info = _adapterRegistry.getAdapter(destinationAdapter);
		if (info != null && (info.getAddress() == null || info.getAddress()
		                                                      .length() == 0 || info.getAddress()
		                                                                            .equals("ReceptionDisabled"))) {
			try {
				Agreement agreement = _agreements
						.getAgreement(referencedMessage.getSenderId(), referencedMessage.getReceiverId(), true);
				xpMessage.setAdapterId(agreement.getDefaultAdapterId());
			} catch (AgreementException e) {
				_log.error("Agreement not found for {} and {} .. default adapter cannot be set.",
				           referencedMessage.getSenderId(), referencedMessage.getReceiverId());
			}
		} else {
			xpMessage.setAdapterId(destinationAdapter);
			String transferId = _messageDAO.getTransferId(xpMessage.getReferenceDatabaseId());
			xpMessage.setTransferId(transferId);
		}
	}

	private void logAckContent(final XpMessage xpMessage, final XpAcknowledgment ack) {
		// Writes one message-log entry on the referenced message per result with code Success,
		// Warning or Error. Results with any other code are skipped.
		Iterator<Results> results = ack.getResults().iterator();

		while (results.hasNext()) {
			Results ackResult = results.next();

			if (ackResult.getCode().equals("Success")) {
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_ACK_INFO, xpMessage.getReferenceDatabaseId(),
				                     ackResult.getDescription());
				_log.info("Received ACK for {}:{}", xpMessage.getReferenceId(), ackResult.getDescription());
			} else if (ackResult.getCode().equals("Warning")) {
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_ACK_CONTAINS_WARNING, xpMessage.getReferenceDatabaseId(),
				                     ackResult.getDescription());
				_log.info("Received warning for {}:{}", xpMessage.getReferenceId(), ackResult.getDescription());
			} else if (ackResult.getCode().equals("Error")) {
				_messengerLog.log2db(LogMessageDAO.LOG_MSG_ACK_CONTAINS_ERROR, xpMessage.getReferenceDatabaseId(),
				                     ackResult.getDescription());
				_log.error("Received Error for {}:{}", xpMessage.getReferenceId(), ackResult.getDescription());
			}
		}
	}

	/**
	 * Renames the content file on the file system either to "payload.extension" or "ack.xml". During processing,
	 * messages are saved with a unique name to a unique directory in the message box directory. After processing
	 * has finished, the files should be renamed to a well known name.
	 *
	 * @throws IOException   when the content file or a signature file could not be renamed
	 */
	private void renameContentFile(final XpMessage xpMessage) throws JAXBException, IOException {
		// Acks are renamed to ack.xml only when the archive setting asks for it, while status
		// responses are always renamed to status_response.xml. Other messages get payload.<schema
		// default extension>. A schema of BINARY/BINARY/1 keeps its name, and a failed schema
		// lookup gives payload plus the content type's mapped extension, or payload.dat without a
		// content type. A file is renamed only when its name actually changes, and its
		// signature files follow it.
		File now = xpMessage.getCurrentContentReference();
		// A message without a content file is left untouched. An ack, when the archive rename
		// setting is off, matches neither branch and keeps its name.
		if (now != null) {
			if ((xpMessage.isAck() && _messengerConfig.isArchiveRenameAckFiles()) || xpMessage.isStatusResponse()) {
				// Acknowledgements are written as "ack.xml" for readability purposes in the archive
				String prefix = "ack";
				if (xpMessage.isStatusResponse()) {
					prefix = "status_response";
				}

				// A failed rename throws before the content reference or signature files change,
				// so handleMessage archives the message as failed under its old name.
				File renamed = new File(now.getParentFile(), prefix + ".xml");
				if (!now.renameTo(renamed)) {
					throw new IOException("Could not rename file " + now.getAbsolutePath()
					                      + " to " + renamed.getAbsolutePath());
				}
				xpMessage.setCurrentContentReference(renamed);
				updateSignatureFile(xpMessage, now, renamed);
			} else if (!xpMessage.isAck()) {
				// Other messages receive a more sophisticated naming scheme
				File renamed = null;
				try {
					SchemaData schema = _schemataConfig
							.getSchemaBySetTypeVersion(xpMessage.getSchemaSet(), xpMessage.getMessageType(),
							                           xpMessage.getMessageVersion());
					// Only the exact combination BINARY/BINARY/1 leaves renamed null. For example,
					// a schema with default extension xml gives payload.xml.
					if (!"BINARY".equals(schema.getSchemaSetName()) || !"BINARY".equals(schema.getMessageType()) || !"1"
							.equals(schema.getMessageVersion())) {
						renamed = new File(now.getParentFile(), "payload." + schema.getDefaultFileExtension());
					}
				} catch (Exception e) {
					// Any failure in the lookup or the checks above lands here. The mapped
					// extension is appended with no dot added, like the ".dat" default.
					String extension = ".dat";
					if (xpMessage.getCurrentContentType() != null) {
						extension = MimeTypeMapper.getExtension(xpMessage.getCurrentContentType());
					}
					renamed = new File(now.getParentFile(), "payload" + extension);
				}

				if (renamed != null) {
					// Skips the rename when the file already has the target name, for example a
					// payload.xml received under that name.
					if (!renamed.getName().equals(now.getName())) {
						if (!now.renameTo(renamed)) {
							throw new IOException("Could not rename file " + now.getAbsolutePath()
							                      + " to " + renamed.getAbsolutePath());
						}
						xpMessage.setCurrentContentReference(renamed);
						updateSignatureFile(xpMessage, now, renamed);
					}
				}
			}
		}
	}

	/**
	 * Also renames the transport signature files accompanying an inbound message when
	 * it is renamed.
	 *
	 * @param oldPayloadFile the old payload file which was renamed
	 * @param newPayloadFile the new payload file to which the old one was renamed
	 * @throws IOException if the sig file could not be renamed
	 */
	private void updateSignatureFile(final XpMessage xpMessage,
	                                 final File oldPayloadFile,
	                                 final File newPayloadFile) throws IOException {
		// Runs after the payload rename but matches against the old name, so only the old
		// payload's signature files are found. For example, with old abc.bin and new payload.xml,
		// abc.bin.p7s becomes payload.xml.p7s and abc.bin.1.rsa becomes payload.xml.1.rsa.
		String oldPayloadFilename = oldPayloadFile.getName();
		String newPayloadFilename = newPayloadFile.getName();
		File[] sigFiles = oldPayloadFile.getParentFile().listFiles(new FileFilter() {
			@Override
			public boolean accept(final File file) {
				return file.getName().equals(oldPayloadFilename + ".p7s")
				       || (file.getName().startsWith(oldPayloadFilename) && file.getName().endsWith(".rsa"))
				       || file.getName().equals(oldPayloadFilename + ".p7smime");
			}
		});
		// listFiles gives null when the folder cannot be listed, and then nothing is renamed. A
		// failed rename throws at once, leaving earlier signature files renamed and later ones
		// not.
		if (sigFiles != null) {
			for (File oldSignatureFile : sigFiles) {
				String oldSignatureFilename = oldSignatureFile.getName();
				File newSignatureFile =
						new File(newPayloadFile.getParent(), oldSignatureFilename.replace(oldPayloadFilename, newPayloadFilename));
				if (!oldSignatureFile.renameTo(newSignatureFile)) {
					throw new IOException("Could not rename file " + oldSignatureFile.getAbsolutePath()
					                      + " to " + newSignatureFile.getAbsolutePath());
				}
				if (_log.isDebugEnabled()) {
					_log.debug("Renamed signature file from '{}' to '{}'.", oldSignatureFilename,
					           newSignatureFile.getName());
				}
			}
		}
	}

	/**
	 * Starts the message processing according to the pipeline configuration
	 * of the sender's configured {@link Communication} for the receiver.
	 *
	 * @throws Exception                     on any error during processing
	 * @throws ValidationException           on syntactic or semanic validation of the message payload content fails
	 * @throws MessageRecognitionException   if the processed message payload is not recognized
	 * @throws BaseFilterException           if any other configured processing pipeline filter throws an error
	 */
	private void startPipeline(final XpMessage xpMessage,
	                           final ArrayList<ProcessingResult> result) throws Exception {
		Pipeline pipeline = null;

		try {
			// The inbound pipeline is chosen by the pipeline id of the message's communication.
			// Every catch adds result entries and rethrows, so the caller's catch blocks decide
			// how the message is archived.
			pipeline = _pipelinePoolFactory.getInboundPipeline(xpMessage.getCommunication().getPipelineId());
			pipeline.process(xpMessage);
		} catch (ValidationException e) {
			ValidationResult[] vr = e.getResult();

			if (vr != null) {
				for (int i = 0; i < vr.length && i < 10; i++) {
					String location = "Unknown Location";
					int l = vr[i].getLine();
					int c = vr[i].getColumn();
					if (l != -1) {
						location = "Line " + l + " / Column " + c;
					}
					result.add(new ProcessingResult(ProcessingResult.XML_VALIDATION_ERROR, location, vr[i].getDescription()));
				}
			} else {
				result.add(new ProcessingResult(ProcessingResult.XML_VALIDATION_ERROR,
				                                "Processing Pipeline", e.getMessage()));
			}
			throw e;
		} catch (MessageRecognitionException e) {
			_log.fatal("Payload could not be recognized");
			result.add(new ProcessingResult(ProcessingResult.INTERNAL_ERROR,
			                                "Processing Pipeline", e.getMessage()));
			throw e;
		} catch (BaseFilterException e) {
			_log.fatal("Processing Error: {}", e.getMessage());
			result.add(new ProcessingResult(ProcessingResult.INTERNAL_ERROR,
			                                "Processing Pipeline", e.getMessage()));
			throw e;
		} catch (Exception e) {
			// Everything else is reported as an initialization failure, whether it came from
			// getting the pipeline or from process.
			_log.fatal("processing pipeline could not be initialized: {}", e.getMessage());
			result.add(new ProcessingResult(ProcessingResult.INTERNAL_ERROR,
			                                "Processing Pipeline", "Pipeline could not be initialized"));
			throw e;
		}
	}

	/**
	 * Records the content file with its folder, name and content type when there is one, and
	 * otherwise the message's folder if set. With neither, nothing is stored.
	 */
	private void insertMessageFileReference(final XpMessage xpMessage) {
		if (xpMessage.getCurrentContentReference() != null) {
			_fileRefDAO
				.insertMessageFileReference(xpMessage.getDatabaseId(), xpMessage.getCurrentContentReference().getParentFile(),
				                            xpMessage.getCurrentContentReference().getName(), xpMessage.getCurrentContentType());
		} else if (xpMessage.getCurrentContentReferenceFolder() != null) {
			_messageDAO.updateMessageFolder(xpMessage.getDatabaseId(), xpMessage.getCurrentContentReferenceFolder());
		}
	}

	/**
	 * Uploads the work folder, archives with the failed flag set and then marks the status FAILED.
	 * It is used by every error branch of handleMessage except the repeated-acknowledgement one.
	 */
	private void moveMessageToFailedArchive(final XpMessage xpMessage) {
		moveMessageWorkFolderToDB(xpMessage);
		this.archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
		_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
	}


	/**
	 * Blocks until messageId can be added to the set, that is, until no other thread is handling a
	 * response with the same reference id. await releases the lock while waiting, so
	 * unlockReference on another thread can proceed. An interruption is rethrown as an unchecked
	 * exception.
	 */
	private void lockReference(final String messageId) {
		_lock.lock();
		try {
			while (!_responseReferences.add(messageId)) {
				_processSetChanged.await();
			}
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			_lock.unlock();
		}
	}

	/**
	 * Removes the id and wakes every waiter so one of them can add it. Removing an id that is not
	 * in the set throws, with the current set in the message.
	 */
	private void unlockReference(final String messageId) {
		_lock.lock();
		try {
			if (!_responseReferences.remove(messageId)) {
				throw new RuntimeException(
						"Message id " + messageId + " was not found in referenceSet " + _responseReferences);
			}
			_processSetChanged.signalAll();
		} finally {
			_lock.unlock();
		}
	}

}
