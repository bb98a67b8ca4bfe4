/*
 * Connects the messenger's IAdapterAccess contract to an internal adapter whose handlers are
 * supplied by InternalAdapterInfo. sendInboundDocument sorts each inbound message into one of
 * three paths. Acks and pongs become outbound message status updates, error-notification signals
 * go to the error notification handler, and everything else becomes an InboundMessageImpl handed
 * to a polling callback or to the adapter's message handler. Every path produces a MessageResult,
 * and the entry point turns rejection, custom-error and could-not-process results into the
 * matching exceptions. The adapter info given at construction is the only instance state.
 */
package de.callalor.api.internal;

import de.callalor.api.InboundMessageMetadataFactory;
import de.callalor.api.InternalAdapterInfo;
import de.callalor.api.websocket.ErrorNotificationFactory;
import de.callalor.api.websocket.OutboundMessageStatusUpdateFactory;
import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.DisplayName;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.LogInfo;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeName;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeVersion;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;
import de.callalor.xp.adapter.api.domainvalues.MimeType;
import de.callalor.xp.adapter.api.domainvalues.PayloadSize;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.SchemaSet;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.domainvalues.SequenceNumber;
import de.callalor.xp.adapter.api.domainvalues.internal.InboundMetaDataImpl;
import de.callalor.xp.adapter.api.domainvalues.internal.ReceptionTimeImpl;
import de.callalor.xp.adapter.api.messages.InboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.internal.InboundMessageImpl;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterCustomException;
import de.seldadex.xmlpipe.messenger.adapter.AdapterRejectedMessageException;
import de.seldadex.xmlpipe.messenger.adapter.IAdapterAccess;
import de.seldadex.xmlpipe.messenger.adapter.InboundDeliveryCallback;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InternalAdapterAccess implements IAdapterAccess {

	/**
	 * Placeholder that valueOrUnknown substitutes for each missing string field of the inbound
	 * metadata.
	 */
	private static final String UNKNOWN = "UNKNOWN";
	/**
	 * Source of all adapter handlers; each getter is checked for null before its handler is used.
	 */
	private final InternalAdapterInfo info;

	public InternalAdapterAccess(final InternalAdapterInfo adapterInfo) {
		this.info = adapterInfo;
	}

	@Override
	public boolean isSelfCheckOk() {
		// Reports healthy unconditionally; the adapter's own view of its status is available only
		// through getStatusMessage.
		return true;
	}

	@Override
	public String getStatusMessage() {
		// Without a status handler a fixed text is returned instead of calling into the adapter.
		if (info.getAdapterStatusRequestHandler() == null) {
			return "Internal adapter does not provide a status handler.";
		}
		return info.getAdapterStatusRequestHandler().onAdapterStatusRequest();
	}

	/**
	 * The partner, agreement and certificate notifications here and below have empty bodies, so an
	 * internal adapter receives none of them.
	 */
	@Override
	public void partnerAdded(final String internalId, final String displayName, final boolean isLocal) {
	}

	@Override
	public void partnerModifed(final String internalId, final String oldInternalId, final String displayName, final boolean isLocal) {
	}

	@Override
	public void partnerDeleted(final String internalId, final String displayName, final boolean isLocal) {
	}

	@Override
	public void agreementAdded(final String localPartnerId, final String remotePartnerId) {
	}

	@Override
	public void agreementModified(final String localPartnerId, final String remotePartnerId) {
	}

	@Override
	public void agreementDeleted(final String localPartnerId, final String remotePartnerId) {
	}

	@Override
	public void partnerCertificateAdded(final String internalId, final Object certificate, final boolean isLocal) {
	}

	@Override
	public void partnerCertificateDeleted(final String internalId, final Object certificateId, final boolean isLocal) {
	}

	@Override
	public MessageResult sendInboundDocument(final XpInboundMessage message, final File workInboundFolder) throws AdapterAccessException, AdapterRejectedMessageException, AdapterCustomException {
		// Delegates with no polling callback and no pre-delivery hook, so delivery goes to the
		// adapter's own handlers.
		return sendInboundDocument(message, workInboundFolder, (InboundDeliveryCallback) null);
	}

	@Override
	public MessageResult sendInboundDocument(
			final XpInboundMessage message,
			final File workInboundFolder,
			final InboundDeliveryCallback deliveryCallback
	) throws AdapterAccessException, AdapterRejectedMessageException, AdapterCustomException {
		return sendInboundDocument(message, workInboundFolder, deliveryCallback, null);
	}

	@Override
	public MessageResult sendInboundDocument(
			final XpInboundMessage message,
			final File workInboundFolder,
			final InboundDeliveryCallback deliveryCallback,
			final Runnable beforeDelivery
	) throws AdapterAccessException, AdapterRejectedMessageException, AdapterCustomException {
		final MessageResult result;
		// The checks run in order: acks and pongs first, then signals that are error
		// notifications; a signal that is not an error notification falls through to the
		// inbound-message path.
		if (message.isAck() || message.isPong()) {
			result = sendStatusUpdate(message, deliveryCallback);
		} else if (message.isSignal() && message.isErrorNotification()) {
			result = sendErrorNotification(message);
		} else {
			result = sendInboundMessage(message, deliveryCallback, beforeDelivery);
		}

		// ADAPTER_REJECTED_MESSAGE, CUSTOM_ERROR and COULD_NOT_PROCESS_MESSAGE are thrown, the
		// last with code 12099 and the result's description. Any other result, including
		// MSG_POLLING_DELIVERY_FAILED, is returned normally.
		if (result.equals(MessageResult.ADAPTER_REJECTED_MESSAGE)) {
			throw new AdapterRejectedMessageException(result);
		} else if (result.equals(MessageResult.CUSTOM_ERROR)) {
			throw new AdapterCustomException(result);
		} else if (result.equals(MessageResult.COULD_NOT_PROCESS_MESSAGE)) {
			throw new AdapterAccessException(12099, result.getDescription());
		}
		return result;
	}

	private MessageResult sendInboundMessage(
			final XpInboundMessage message,
			final InboundDeliveryCallback deliveryCallback,
			final Runnable beforeDelivery
	) {
		final var dataFile = message.getCurrentContentReference();
		// A missing payload, or a path that is not a regular file, counts as a rejection rather
		// than a processing error.
		if (dataFile == null || !dataFile.isFile()) {
			return result(MessageResult.ADAPTER_REJECTED_MESSAGE, "Payload file not found.");
		}

		// The envelope is written before the check for a consumer, so it exists even when the
		// message is then rejected.
		try {
			createBackendEnvelope(message, dataFile);
		} catch (IOException e) {
			return result(MessageResult.COULD_NOT_PROCESS_MESSAGE, "Could not create backend envelope: " + e.getMessage());
		}

		// With neither a polling callback nor a message handler the message is rejected.
		// beforeDelivery runs only after this check, so it is skipped for such messages.
		if (deliveryCallback == null && info.getMessageHandler() == null) {
			return result(MessageResult.ADAPTER_REJECTED_MESSAGE, "Adapter ignores inbound messages.");
		}
		if (beforeDelivery != null) {
			beforeDelivery.run();
		}

		final InboundMessageImpl inboundMessage;
		// Building can throw at runtime, for example from Math.toIntExact in
		// createInboundMetaData. Such a failure is classified by runtimeFailure, and no message
		// exists yet to purge.
		try {
			inboundMessage = InboundMessageImpl.newBuilder()
					.setInboundMetaData(createInboundMetaData(message, dataFile))
					.setPath(dataFile.toPath())
					.build();
		} catch (RuntimeException e) {
			return runtimeFailure(deliveryCallback, e);
		}

		try {
			// A callback takes precedence over the message handler. Callback delivery reports
			// MSG_SUCCESSFULLY_TRANSMITTED, while the handler's returned status is converted by
			// convertInboundStatus.
			if (deliveryCallback != null) {
				deliveryCallback.deliver(inboundMessage);
				return result(MessageResult.MSG_SUCCESSFULLY_TRANSMITTED, "Message delivered to polling callback.");
			}
			return convertInboundStatus(info.getMessageHandler().onMessage(inboundMessage));
		} catch (IOException e) {
			return result(MessageResult.COULD_NOT_PROCESS_MESSAGE, e.getMessage());
		} catch (RuntimeException e) {
			return runtimeFailure(deliveryCallback, e);
		} finally {
			// Runs on every outcome once the message has been built, including when delivery
			// throws.
			inboundMessage.purge();
		}
	}

	private void createBackendEnvelope(final XpInboundMessage message, final File dataFile) throws IOException {
		// The name is fixed per folder. Files.newOutputStream without options creates or truncates
		// the file, so an earlier envelope in the same folder is replaced.
		final var backendEnvelope = new File(dataFile.getParentFile(), "xp_backendmessage.xml");
		try (OutputStream outputStream = new BufferedOutputStream(Files.newOutputStream(backendEnvelope.toPath()))) {
			// The metadata is written with a header text built from the messenger version.
			InboundMessageMetadataFactory.create(message).store(outputStream, "Messenger " + Constants.getXP_VERSION());
		}
	}

	private MessageResult sendStatusUpdate(final XpInboundMessage message, final InboundDeliveryCallback deliveryCallback) {
		// With no consumer for status updates, the ack or pong is reported as received and goes no
		// further.
		if (deliveryCallback == null && info.getOutboundMessageStatusUpdateHandler() == null) {
			return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
		}

		try {
			// The websocket-side factory extracts properties from the stored message; the API-side
			// factory turns those properties into the OutboundMessageStatusUpdate object.
			final var properties = new OutboundMessageStatusUpdateFactory().createStatusUpdate(message);
			final OutboundMessageStatusUpdate statusUpdate = de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdateFactory.getInstance()
					.createOutboundMessageStatusUpdate(properties);
			if (deliveryCallback != null) {
				deliveryCallback.deliver(statusUpdate);
				return new MessageResult(MessageResult.MSG_SUCCESSFULLY_TRANSMITTED);
			}
			info.getOutboundMessageStatusUpdateHandler().onOutboundMessageStatusUpdate(statusUpdate);
			return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
		} catch (IOException e) {
			return result(MessageResult.COULD_NOT_PROCESS_MESSAGE, e.getMessage());
		} catch (RuntimeException e) {
			return runtimeFailure(deliveryCallback, e);
		}
	}

	/**
	 * With a callback the result is MSG_POLLING_DELIVERY_FAILED, which sendInboundDocument
	 * returns. Without one it is COULD_NOT_PROCESS_MESSAGE, which sendInboundDocument throws as
	 * AdapterAccessException. e.toString keeps the exception class name in the description.
	 */
	private MessageResult runtimeFailure(final InboundDeliveryCallback deliveryCallback, final RuntimeException e) {
		return deliveryCallback != null
				? result(MessageResult.MSG_POLLING_DELIVERY_FAILED, e.toString())
				: result(MessageResult.COULD_NOT_PROCESS_MESSAGE, e.toString());
	}

	private MessageResult sendErrorNotification(final XpInboundMessage message) {
		// Error notifications never go to a polling callback; without a handler they are reported
		// as received and dropped.
		if (info.getErrorNotificationHandler() == null) {
			return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
		}

		try {
			final var properties = new ErrorNotificationFactory().createErrorNotification(message);
			info.getErrorNotificationHandler().onErrorNotification(de.callalor.xp.adapter.api.messages.ErrorNotificationFactory.getInstance()
					.createErrorNotification(properties));
			return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
		} catch (RuntimeException e) {
			// Only runtime exceptions are caught here; the result becomes an
			// AdapterAccessException in sendInboundDocument.
			return result(MessageResult.COULD_NOT_PROCESS_MESSAGE, e.toString());
		}
	}

	private InboundMetaDataImpl createInboundMetaData(final XpInboundMessage message, final File dataFile) {
		final var messageType = valueOrUnknown(message.getMessageType());
		final var messageVersion = valueOrUnknown(message.getMessageVersion());
		final var schemaSet = valueOrUnknown(message.getSchemaSet());
		final var contentType = valueOrUnknown(message.getCurrentContentType());
		// A missing message timestamp falls back to the current time, and a missing registration
		// timestamp falls back to that creation time. With both null, both fields get the same
		// current milliseconds.
		final var creationTime = message.getMessageTimestamp() == null
				? System.currentTimeMillis()
				: message.getMessageTimestamp().getTime();
		final var receptionTime = message.getRegistrationTimestamp() == null
				? creationTime
				: message.getRegistrationTimestamp().getTime();
		// Comes from the OriginalFilename processing directive, or UNKNOWN when that directive is
		// absent; the directive also stays in the full directive list added below.
		final var filename = valueOrUnknown(message.getProcessingDirective("OriginalFilename"));

		// The message type string serves as both name and display name. Math.toIntExact throws
		// ArithmeticException for a payload of 2^31 bytes or more, which sendInboundMessage
		// handles as a runtime failure.
		final var builder = InboundMetaDataImpl.newBuilder()
				.setMessageUniqueId(new MessageUniqueId(message.getDatabaseId()))
				.setSenderId(new SenderId(valueOrUnknown(message.getSenderInternalId())))
				.setReceiverId(new ReceiverId(valueOrUnknown(message.getReceiverInternalId())))
				.setMessageId(new MessageId(valueOrUnknown(message.getMessageId())))
				.setConversationId(new ConversationId(valueOrUnknown(message.getConversationId())))
				.setSequenceNumber(new SequenceNumber(message.getSequenceNumber()))
				.setMessageType(MessageType.newBuilder()
						.setName(new MessageTypeName(messageType))
						.setDisplayName(new DisplayName(messageType))
						.setVersion(new MessageTypeVersion(messageVersion))
						.setSchemaSet(new SchemaSet(schemaSet))
						.setMimeType(new MimeType(contentType))
						.build())
				.setCreationTime(new CreationTime(Instant.ofEpochMilli(creationTime)))
				.setReceptionTime(new ReceptionTimeImpl(Instant.ofEpochMilli(receptionTime)))
				.setOriginalFilename(new Filename(filename))
				.setPayloadSize(new PayloadSize(Math.toIntExact(dataFile.length())))
				.addProcessingDirectives(createProcessingDirectives(message.getProcessingDirectives()));

		// LogInfo is optional and is set only when the directive exists; unlike most fields it
		// gets no UNKNOWN default.
		final var logInfo = message.getProcessingDirective("LogInfo");
		if (logInfo != null) {
			builder.setLogInfo(new LogInfo(logInfo));
		}
		return builder.build();
	}

	private List<ProcessingDirective> createProcessingDirectives(final Map<String, String> directives) {
		final var result = new ArrayList<ProcessingDirective>();
		// Each map entry becomes one directive, in the map's iteration order; an empty map yields
		// an empty list.
		directives.forEach((key, value) -> result.add(ProcessingDirective.create(key, value)));
		return result;
	}

	private MessageResult convertInboundStatus(final InboundMessageStatusUpdate statusUpdate) {
		// A null status from the handler counts as a processing failure, which the entry point
		// then throws as AdapterAccessException.
		if (statusUpdate == null) {
			return result(MessageResult.COULD_NOT_PROCESS_MESSAGE, "Adapter returned no inbound message status.");
		}
		// TEMPORARY_ERROR maps to CUSTOM_ERROR, so it surfaces as AdapterCustomException instead
		// of a rejection; the adapter's status text becomes the description.
		return switch (statusUpdate.getStatus()) {
			case SUCCESS -> result(MessageResult.MSG_SUCCESSFULLY_RECEIVED, statusUpdate.getStatusText());
			case REJECTED -> result(MessageResult.ADAPTER_REJECTED_MESSAGE, statusUpdate.getStatusText());
			case TEMPORARY_ERROR -> result(MessageResult.CUSTOM_ERROR, statusUpdate.getStatusText());
		};
	}

	/**
	 * Builds a result of the given kind and attaches the description that the exceptions and
	 * callers read.
	 */
	private MessageResult result(final MessageResult.MessageResultIdentifier identifier, final String description) {
		final MessageResult result = new MessageResult(identifier);
		result.setDescription(description);
		return result;
	}

	private String valueOrUnknown(final String value) {
		return value == null ? UNKNOWN : value;
	}

}
