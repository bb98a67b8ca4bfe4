/*
 * Puts outgoing messages into the outbound queue and takes them out again. deliverMessageToPartner
 * builds each message in a work folder named after its database id: it prepackages the message,
 * computes a TTL if configured to, resolves the destination URL and priority, uploads the folder
 * to the database, saves the message and enqueues it. Any failure marks the message failed and
 * archives its files. The delete and remove methods drop that same work folder and then mark the
 * queue entry finished through the DAO. cancelIfInTransfer only works once a canceller has been
 * set through setMessageInTransferCanceller.
 */
package de.callalor.xmlpipe.queue;

import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_PACKAGE_ERROR;
import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_MSG_PACKAGE_OK;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPMetrics;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.adapter.TransportURLType;
import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.OutboundQueueException;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueueMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.messenger.packaging.PackagingException;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Matcher;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.FileSystemUtils;

public class OutboundQueue {

	public static String PROTOCOL_INTERNAL = "Internal";

	// documents the related configuration aspect concerning final names
	public static String PLACEHOLDER_PREFIX = "%";
	public static String PLACEHOLDER_POSTFIX = "%";

	// original filename without extension
	public static String ORIGINAL_FILENAME = "original_filename";

	// timestamp in milliseconds since 1.1.1970
	public static String TIMESTAMP = "timestamp";
	/**
	 * Placeholder names used by buildDestinationUrl, each wrapped in PLACEHOLDER_PREFIX and
	 * PLACEHOLDER_POSTFIX, so RECEIVER is matched as %receiver% in the configured URL.
	 */
	public static String SCHEMA_SET = "schema_set";
	public static String MESSAGE_TYPE = "message_type";
	public static String MESSAGE_VERSION = "message_version";
	public static String RECEIVER = "receiver";
	public static String SENDER = "sender";
	public static String CONVERSATION_ID = "conversation_id";
	public static String MESSAGE_ID = "message_id";
	public static String DATABASE_ID = "database_id";

	// default (preferred) extension based on the message's Content-Type parameter
	public static String DEFAULT_EXTENSION = "default_extension";

	// original filename extension
	public static String ORIGINAL_EXTENSION = "original_extension";

	private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());

	private final OutboundQueueMessageDAO outboundQueueMessageDAO;
	private final IFolders folders;
	private final IPackagingManager packagingManager;
	private final MessengerLog messengerLog;
	private final MessengerConfig messengerConfig;
	private final ReferenceDateTask referenceDateTask;
	private final MessageDAO messageDAO;
	private final ArchiveProcessor archiveProcessor;
	private final XpMessageLoader xpMessageLoader;
	private final SchemataConfig schemataConfig;
	private final MessageWorkDataDAO messageWorkDataDAO;
	/**
	 * Not final and not set by the constructor; it stays null until setMessageInTransferCanceller
	 * is called.
	 */
	private Function<Long, Boolean> messageInTransferCanceller;
	private final MetricsService metricsService;

	public OutboundQueue(final OutboundQueueMessageDAO outboundQueueMessageDAO, final IFolders folders, final IPackagingManager packagingManager, final MessengerLog messengerLog, final MessengerConfig messengerConfig, final ReferenceDateTask referenceDateTask, final MessageDAO messageDAO, final ArchiveProcessor archiveProcessor, final XpMessageLoader xpMessageLoader, final SchemataConfig schemataConfig, final MessageWorkDataDAO messageWorkDataDAO, final MetricsService metricsService) {
		this.outboundQueueMessageDAO = outboundQueueMessageDAO;
		this.folders = folders;
		this.packagingManager = packagingManager;
		this.messengerLog = messengerLog;
		this.messengerConfig = messengerConfig;
		this.referenceDateTask = referenceDateTask;
		this.messageDAO = messageDAO;
		this.archiveProcessor = archiveProcessor;
		this.xpMessageLoader = xpMessageLoader;
		this.schemataConfig = schemataConfig;
		this.messageWorkDataDAO = messageWorkDataDAO;
		this.metricsService = metricsService;
	}

	/**
	 * Dequeue a message after successful transmission.
	 * @param messageDataID primary key
	 * @return success
	 * @throws DbException database error
	 */
	public boolean deleteFromOutboundQueue(final long messageDataID) throws DbException {
		// The work folder is removed before the DAO call, so it is gone even when finishMessage
		// returns false.
		deleteMessageWorkFolder(messageDataID);
		final boolean finished = outboundQueueMessageDAO.finishMessage(messageDataID);
		if (finished) {
			log.debug("Finished OutboundMessage");
		}

		return finished;
	}

	/**
	 * Same as deleteFromOutboundQueue(long), in the caller's EntityManager.
	 */
	public boolean deleteFromOutboundQueue(final long messageDataID, final EntityManager entityManager) throws DbException {
		// Same order as the single-argument variant, but the DAO call runs in the EntityManager
		// supplied by the caller.
		deleteMessageWorkFolder(messageDataID);
		return outboundQueueMessageDAO.finishMessage(messageDataID, entityManager);
	}

	public int deleteByMessageIds(final Collection<Long> messageDataIDs, final EntityManager entityManager) {
		// Every id's work folder is deleted first; the returned count comes from the DAO and may
		// be lower than the number of ids passed.
		messageDataIDs.forEach(this::deleteMessageWorkFolder);
		return outboundQueueMessageDAO.finishMessages(messageDataIDs, entityManager);
	}

	public Optional<OutboundQueueMessage> removeFromOutboundQueue(final long messageDataID) throws DbException {
		deleteMessageWorkFolder(messageDataID);
		// An empty Optional means the DAO returned null for this id, though its work folder has
		// already been deleted.
		return Optional.ofNullable(outboundQueueMessageDAO.finishMessageWithResult(messageDataID));
	}

	public boolean cancelIfInTransfer(final long messageDataID) {
		// With no canceller injected, the call only logs a warning and reports false.
		if (Objects.nonNull(messageInTransferCanceller)) {
			 return messageInTransferCanceller.apply(messageDataID);
		}
		log.warn("Can not cancel message, because no 'messageInTransferCanceller' is injected");
		return false;
	}

	public SendToListenerResult deliverMessageToPartner(final XpMessage xpMessage) {
		// Read before the try block so both catch branches can log against this id.
		final long databaseId = xpMessage.getDatabaseId();
		try {
			// The same path that deleteMessageWorkFolder removes, so enqueue and dequeue share
			// this folder.
			final File work = new File(folders.getWorkOutboundFolder(), String.valueOf(databaseId));
			work.mkdirs();

			final File messageFile = new File(work, "xp_message.dat");
			final File messageHeaderFile = new File(work, "xp_message_header.dat");

			// Retry settings come from the partner communication; ping-like messages override them
			// below.
			List<Integer> retryIntervals = xpMessage.getCommunication().getRetryIntervals();
			int maxNumberOfRetries = xpMessage.getCommunication().getNumberOfRetries();

			if (isPing(xpMessage)) {
				xpMessage.setAckRequested(true);

				// send the ping/statusrequest only once, using the first configured retry interval
				if (retryIntervals.isEmpty()) {
					log.warn("Partner agreement retry interval is empty, faulty configuration. Taking a default of 20 seconds.");
					retryIntervals = List.of(20);
				} else {
					retryIntervals = List.of(retryIntervals.getFirst());
				}
				// With zero retries and a single interval, the TTL calculation sees exactly one
				// attempt.
				maxNumberOfRetries = 0;
			}

			// select packager based on packaging scheme
			final BasePackager packager = packagingManager.getPackager(xpMessage.getMessagePackaging());

			//
			// 0. add preparing files as defined by packaging
			//
			if (!xpMessage.isPackaged()) {
				prePackageMessage(xpMessage, packager, messageFile, messageHeaderFile);
			}
			// 1. determine TTL and freeze parts of the message
			Long timeToLive = null;
			// When TTL is configured for first send, no post-queueing format is stored here and
			// enqueue receives a null TTL.
			if (!messengerConfig.isTtlOnFirstSend()) {
				timeToLive = forcePackageFinalizing(xpMessage, packager, work, retryIntervals, maxNumberOfRetries);
			}

			final int priority = getPriority(xpMessage);

			// Runs after packaging, so the message saved and enqueued below carries the resolved
			// URL.
			updateDestinationUrl(xpMessage);

			// Files are uploaded and the work folder deleted before saving and enqueueing, so the
			// queued entry never relies on the filesystem copy.
			moveMessageFileToDB(xpMessage);

			xpMessageLoader.saveXpMessage(xpMessage);

			outboundQueueMessageDAO.enqueue(xpMessage, timeToLive, priority);

			metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_QUEUE_ADD_RATE).mark();

			log.debug("Enqueued OutboundMessage {} [timeToLive={} / priority={}]",
					xpMessage.getMessageId(),
					timeToLive==null ? null : new Date(timeToLive),
					priority);

		} catch (final DbException | PackagingException | ActivationException pe) {
			// The stack trace is attached only when debug logging is on; otherwise only the
			// exception's toString is logged.
			log.error("Could not package the message due to a {}", pe.toString(), log.isDebugEnabled() ? pe : null);
			messengerLog.log2db(LOG_MSG_PACKAGE_ERROR, databaseId, pe.getMessage());
			setStatusToFailedAndMoveFilesToFailedArchive(xpMessage);
			return  new SendToListenerResult(SendToListenerResult.Result.COULD_NOT_PACKAGE_MESSAGE, xpMessage, pe);
		} catch (final Exception pe) {
			log.error("Could not package the message as {} .. ", xpMessage.getMessagePackaging(), pe);
			messengerLog.log2db(LOG_MSG_PACKAGE_ERROR, databaseId, xpMessage.getMessagePackaging());
			setStatusToFailedAndMoveFilesToFailedArchive(xpMessage);
			return new SendToListenerResult(SendToListenerResult.Result.COULD_NOT_PACKAGE_MESSAGE, xpMessage, pe);
		}

		// Returned as soon as the message is enqueued; nothing in this method transmits it.
		return new SendToListenerResult(SendToListenerResult.Result.MSG_SUCCESSFULLY_SENT, xpMessage);
	}


	/**
	 * After all message files are there, they will be written to the database and then removed from the filesystem
	 */
	private void moveMessageFileToDB(final XpMessage xpMessage) throws DbException {
		// Must run after all packaging steps, because the uploaded folder is deleted immediately
		// afterwards.
		messageWorkDataDAO.uploadDirectoryToDB(xpMessage.getDatabaseId(), xpMessage.getCurrentContentReferenceFolder());
		deleteMessageWorkFolder(xpMessage.getDatabaseId());
	}

	private void deleteMessageWorkFolder(final long messageDataID) {
		final File messageWorkDirectory = new File(folders.getWorkOutboundFolder(), String.valueOf(messageDataID));
		// A folder that does not exist is not an error here, and the debug line is logged either
		// way.
		FileSystemUtils.deleteRecursively(messageWorkDirectory);
		log.debug("Cleaned up outbound directory for message with id {}", messageDataID);
	}

	private Long forcePackageFinalizing(final XpMessage xpMessage, final BasePackager packager, final File work, final List<Integer> retryIntervals, final int numberOfRetries) throws OutboundQueueException {
		Long timeToLive = null;
		// Reference time from ReferenceDateTask, so the TTL follows that clock rather than the
		// system clock.
		final long timestamp = referenceDateTask.getReferenceCurrentTimeMillis();
		final String ttlAsString = xpMessage.getProcessingDirective("TTL");
		// A TTL directive is taken as is as an absolute millisecond value, the same unit that new
		// Date receives below; a non-numeric value leaves timeToLive null.
		if (ttlAsString != null) {
			log.debug("Found processing directive 'TTL' with the value '{}'.", ttlAsString);
			try {
				timeToLive = Long.parseLong(ttlAsString);
			} catch (final NumberFormatException e) {
				log.warn("Processing directive 'TTL' doesn't have a valid format: '{}'. The processing directive will be ignored.", ttlAsString);
			}
		}
		if (Objects.isNull(timeToLive)) {
			// The result of Util.calculateTTL is scaled by 1000, so a result of 60 at reference
			// time T gives T + 60000 ms.
			timeToLive = timestamp + (Util.calculateTTL(numberOfRetries, retryIntervals) * 1000L);
		}
		log.debug("Setting time to live for message '{}' to: {}", xpMessage.getMessageId(), new Date(timeToLive));
		// packaging
		try{
			final Communication communication = xpMessage.getCommunication();
			// Any failure here is wrapped in OutboundQueueException; deliverMessageToPartner's
			// generic catch then handles it.
			packager.storePostqueueingFormat(communication, timeToLive, work);
			log.debug("packaging completed");
			return timeToLive;
		} catch (final Exception e) {
			log.error("Could not package message: ", e);
			throw new OutboundQueueException(e);
		}
	}

	/**
	 * An upload failure is only logged, so archiving and the failed status are still applied.
	 */
	private void setStatusToFailedAndMoveFilesToFailedArchive(final XpMessage xpMessage) {
		try {
			moveMessageFileToDB(xpMessage);
		} catch (final DbException e) {
			log.error("Could not move message files to db: {}", e.toString());
		}
		archiveProcessor.sendFilesToArchive(xpMessage.getDatabaseId(), true);
		messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), MessageDAO.MSTATUS_FAILED);
	}

	/**
	 * Builds corresponding destination URL from configured URL replacing the placeholders with the corresponding values.
	 * @param xpMessage {@link XpMessage}
	 * @return {@link String} corresponding destination URL
	 */
	private String buildDestinationUrl(final XpMessage xpMessage) {
		String destinationUrl = xpMessage.getDestinationUrl();
		final String originalFullFilename = xpMessage.getProcessingDirective("OriginalFilename");
		// FilenameUtils splits at the last dot, so "report.v2.xml" gives base "report.v2" and
		// extension "xml"; without the directive both placeholders stay unreplaced.
		if (StringUtils.isNotBlank(originalFullFilename)) {
			destinationUrl = replace(destinationUrl, ORIGINAL_FILENAME, FilenameUtils.getBaseName(originalFullFilename));
			destinationUrl = replace(destinationUrl, ORIGINAL_EXTENSION, FilenameUtils.getExtension(originalFullFilename));
		}
		// The reference time is read on each call, so every resolution gets a fresh timestamp.
		destinationUrl = replace(destinationUrl, TIMESTAMP, String.valueOf(referenceDateTask.getReferenceCurrentTimeMillis()));
		destinationUrl = replace(destinationUrl, SCHEMA_SET, xpMessage.getSchemaSet());
		destinationUrl = replace(destinationUrl, MESSAGE_TYPE, xpMessage.getMessageType());
		destinationUrl = replace(destinationUrl, MESSAGE_VERSION, xpMessage.getMessageVersion());
		destinationUrl = replace(destinationUrl, RECEIVER, xpMessage.getReceiverInternalId());
		destinationUrl = replace(destinationUrl, SENDER, xpMessage.getSenderInternalId());
		destinationUrl = replace(destinationUrl, CONVERSATION_ID, xpMessage.getConversationId());
		destinationUrl = replace(destinationUrl, MESSAGE_ID, xpMessage.getMessageId());
		destinationUrl = replace(destinationUrl, DATABASE_ID, String.valueOf(xpMessage.getDatabaseId()));
		// Whatever MimeTypeMapper returns is cut to the text after its last dot before it fills
		// %default_extension%.
		destinationUrl = replace(destinationUrl, DEFAULT_EXTENSION,
			FilenameUtils.getExtension(MimeTypeMapper.getExtension(xpMessage.getCurrentContentType()))
		);
		return destinationUrl;
	}

	private String replace(String destinationUrl, final String placeholder, final String value) {
		// A blank URL is returned unchanged, and a blank value leaves the placeholder text in
		// place, e.g. "%sender%" remains when the sender id is blank.
		if (!(StringUtils.isBlank(destinationUrl) || StringUtils.isBlank(value))) {
			final String fullPlaceholder = PLACEHOLDER_PREFIX + placeholder + PLACEHOLDER_POSTFIX;
			// replaceAll treats the placeholder as a regex, where "%" has no special meaning;
			// quoteReplacement makes "$" or "\" in the value literal.
			destinationUrl = destinationUrl.replaceAll(fullPlaceholder, Matcher.quoteReplacement(value));
		}
		return destinationUrl;
	}

	private void updateDestinationUrl(final XpMessage xpMessage) {
		final String destinationUrl = buildDestinationUrl(xpMessage);

		// Any replaced placeholder turns the URL into a fixed one, so the switch below cannot
		// overwrite a resolved URL.
		if (!xpMessage.getDestinationUrl().equals(destinationUrl)) {
			xpMessage.setTransportURLType(TransportURLType.FIXED);
			log.info("Updating URL from '{}' to '{}'.", xpMessage.getDestinationUrl(), destinationUrl);
			xpMessage.setDestinationUrl(destinationUrl);
		}

		final TransportURLType transportURL = xpMessage.getTransportURLType();
		// Only PRIMARY, FALLBACK and DYNAMIC replace the URL with the enum name; any other type
		// keeps the URL as is.
		switch (transportURL) {
			case PRIMARY:
			case FALLBACK:
			case DYNAMIC:
				final String newUrl = transportURL.name();
				log.debug("Updating URL from '{}' to '{}'.", xpMessage.getDestinationUrl(), newUrl);
				xpMessage.setDestinationUrl(newUrl);
		}
	}

	private void prePackageMessage(XpMessage xpMessage, BasePackager packager,
		File messageFile, File messageHeaderFile) throws PackagingException {
		if(log.isDebugEnabled()) {
			log.debug("starting the packaging ({})",xpMessage.getMessagePackaging());
		}
		// Writes the prequeueing format into the message and header files inside the work folder.
		packager.storePrequeueingFormat(xpMessage, messageFile, messageHeaderFile);
		if(log.isDebugEnabled()) {
			log.debug("prepackaging completed");
		}
		// Reached only when prepackaging did not throw, so this records a successful package step
		// in the database log.
		messengerLog.log2db(LOG_MSG_PACKAGE_OK, xpMessage.getDatabaseId(),
			xpMessage.getMessagePackaging());
	}


	/**
	 * Ping-like means the "callalor" schema set with type PING, StatusRequest or CertUpdateRequest.
	 */
	private boolean isPing(final XpMessage xpMessage) {
		return "callalor".equals(xpMessage.getSchemaSet())
			   && ("PING".equals(xpMessage.getMessageType())
				   || "StatusRequest".equals(xpMessage.getMessageType())
				   || "CertUpdateRequest".equals(xpMessage.getMessageType()));
	}

	private boolean isPong(final XpMessage xpMessage) {
		// Checks only the type; getPriority calls it only after isSignal, so the schema set there
		// is already "callalor".
		return "PONG".equals(xpMessage.getMessageType());
	}

	/**
	 * Checks if this is a signal message.
	 */
	private boolean isSignal(final XpMessage xpMessage) {
		return "callalor".equals(xpMessage.getSchemaSet());
	}

	/**
	 * Ping-like messages and PONGs of the "callalor" set get 99, ACKs inherit the configured
	 * priority of the message they refer to, other "callalor" signals get 0, and all other messages
	 * use the configured priority.
	 */
	int getPriority(final XpMessage xpMessage) {
		int priority = 0;
		if (isSignal(xpMessage)) {
			if (isPing(xpMessage) || isPong(xpMessage)) {
				priority = 99;
			} else if (xpMessage.isAck()) {
				// The priority of an ACK is looked up through the Reference* directives, so the
				// ACK gets the priority configured for the message it refers to.
				final String refSchemaSet = xpMessage.getProcessingDirective("ReferenceSchemaSet");
				final String refMessageType = xpMessage.getProcessingDirective("ReferenceMessageType");
				final String refMessageVersion = xpMessage.getProcessingDirective("ReferenceSchemaVersion");
				priority = schemataConfig.getPriorityBySetTypeVersion(refSchemaSet, refMessageType, refMessageVersion);
			}
		} else {
			priority = schemataConfig.getPriorityBySetTypeVersion(xpMessage.getSchemaSet(), xpMessage.getMessageType(), xpMessage.getMessageVersion());
		}
		return priority;
	}

	public int getTotalMessageCount() {
		// Counts whatever the DAO reports as queue size, not just messages enqueued by this
		// instance.
		return outboundQueueMessageDAO.getQueueSize();
	}


	public void setMessageInTransferCanceller(final Function<Long, Boolean> messageInTransferCanceller) {
		this.messageInTransferCanceller = messageInTransferCanceller;
	}
}
