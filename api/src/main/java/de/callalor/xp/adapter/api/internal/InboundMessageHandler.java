/*
 * Receives an inbound message over a WebSocket in two phases. A text frame carries the meta data
 * properties, and binary frames then stream the payload into a temp file in the work folder. On
 * the last binary frame, the meta data and the file are combined into an inbound message and
 * passed to the registered handler, or rejected when none is set. The resulting status update is
 * sent back as text. Properties, temp path and open stream are kept in fields between calls, so
 * handleOnText must come before the binary chunks of the same message.
 */
package de.callalor.xp.adapter.api.internal;

import de.callalor.xp.adapter.api.MessageHandler;
import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.DisplayName;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.InboundStatusEnum;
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
import de.callalor.xp.adapter.api.internal.messages.ProtocolInboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.InboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.internal.InboundMessageImpl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

class InboundMessageHandler {
	private static final Logger LOG = Logger.getLogger(
			InboundMessageHandler.class.getName());

	private final MessageHandler messageHandler;
	private final Path inboundWorkFolder;

	/**
	 * Set per message by handleOnText and read by createInboundMessage, including when
	 * sendTempError builds a reply after a failure.
	 */
	private SimpleProperties properties;
	private Path dataPath;
	/**
	 * Written by handleOnBinary and closed either on the last chunk or by purge.
	 */
	private OutputStream dataStream;

	InboundMessageHandler(MessageHandler messageHandler, Path inboundWorkFolder) {
		this.messageHandler = messageHandler;
		this.inboundWorkFolder = inboundWorkFolder;
	}

	/**
	 * Stores the message meta data and opens a temp file for the payload that follows.
	 */
	void handleOnText(SimpleProperties properties, WebSocket webSocket) {
		// Closes and deletes whatever file a previous message left behind, for example when its
		// last chunk never arrived, before the fields are overwritten.
		purge();
		this.properties = properties;

		try {
			dataPath = Files.createTempFile(inboundWorkFolder, "inbound-message_", ".dat");
			dataStream = Files.newOutputStream(dataPath);
		}
		catch (IOException e) {
			// Only logged and no reply is sent here, so the problem surfaces later when
			// handleOnBinary tries to write the payload.
			LOG.log(Level.SEVERE, "could not create temp file " + dataPath + ": " + e.toString());
		}
	}

	/**
	 * Appends a payload chunk to the temp file; on the last chunk the message is handed over and answered.
	 */
	void handleOnBinary(WebSocket webSocket, ByteBuffer data, boolean last) {
		try {
			// Wraps the chunk so transferTo can copy its remaining bytes into the temp file.
			ByteBufferBackedInputStream inputStream = new ByteBufferBackedInputStream(data);

			// A failure on a non-last chunk is only logged at FINE and drops the temp file, so the
			// later chunks fail too. The single response per message is sent on the last chunk.
			inputStream.transferTo(dataStream);

			if (last) {
				// Closed before reading the size and handing the path over, so all bytes are
				// flushed and the handler sees the complete file.
				dataStream.close();
				LOG.log(Level.FINE, "received " + Files.size(dataPath) + " bytes");

				// Declared outside the try so the finally block can purge it even if onMessage or
				// sending the reply throws.
				InboundMessageImpl inboundMessage = null;

				try {
					inboundMessage = createInboundMessage();
					InboundMessageStatusUpdate inboundMessageStatusUpdate;
					
					// Without a registered handler, every message is answered REJECTED instead of
					// being processed.
					if (this.messageHandler == null)
						inboundMessageStatusUpdate = InboundMessageStatusUpdate.newBuilder()
						.setInboundMessage(inboundMessage)
						.setStatus(InboundStatusEnum.REJECTED)
						.setStatusText("Adapter ignores inbound messages")
						.build() ;
					else
						inboundMessageStatusUpdate = this.messageHandler.onMessage(inboundMessage) ;
					
					// Reached only when building the message and the handler succeeded; an
					// exception before this line skips it and lands in the catch blocks below,
					// which answer this last chunk with a temporary error instead.
					sendResponse(webSocket, inboundMessageStatusUpdate);
				}
				finally {
					// Runs whether or not the reply went out, so the payload file is deleted even
					// on failure; a later sendTempError only needs the path, not the file content.
					if (inboundMessage != null)
						inboundMessage.purge();

					try {
						Files.delete(dataPath);
					}
					catch (IOException e) {
						LOG.log(Level.SEVERE, "could not delete temp file " + dataPath + ": " + e.toString());
					}
				}
			}
		}
		catch (IOException e) {
			// Logged at FINE because every later chunk of the same message repeats this failure;
			// purge closes the stream and removes the partial file.
			LOG.log(Level.FINE, "could not write to temp file " + dataPath + ": " + e.toString());
			purge();

			// Only the last chunk answers, so a message gets at most one reply no matter how many
			// chunks failed.
			if (last) {
				LOG.log(Level.SEVERE, "could not write to temp file " + dataPath + ": " + e.toString());
				sendTempError(webSocket, e);
			}
		}
		catch (Exception e) {
			// Catches, for example, NumberFormatException from parsing the meta data or exceptions
			// thrown by the handler; unlike the IOException branch, this one does not call purge.
			LOG.log(Level.FINE, "could not process inbound message.", e);

			if (last) {
				LOG.log(Level.SEVERE, "could not process inbound message.", e);
				sendTempError(webSocket, e);
			}
		}
	}

	/**
	 * Wraps the status update in the protocol message and sends it as one complete text frame,
	 * since last is true.
	 */
	private void sendResponse(WebSocket webSocket, InboundMessageStatusUpdate inboundMessageStatusUpdate) {
		ProtocolInboundMessageStatusUpdate protocolInboundMessageStatusUpdate = ProtocolInboundMessageStatusUpdate.createBuilder()
				.setInboundMessageStatusUpdate(inboundMessageStatusUpdate)
				.build();

		webSocket.sendText(protocolInboundMessageStatusUpdate.toWireFormat(), true);
	}

	/**
	 * Rebuilds the inbound message from the stored properties so the reply identifies the message;
	 * if the meta data itself cannot be parsed, for example a non-numeric MESSAGE_UNIQUE_ID, no
	 * reply can be built and the error is only logged.
	 */
	private void sendTempError(WebSocket webSocket, Exception e) {
		InboundMessageImpl inboundMessage;
		try {
			inboundMessage = createInboundMessage();
		}
		catch (RuntimeException e2) {
			LOG.log(Level.SEVERE, "could not build status reply for inbound message.", e2);
			return;
		}

		InboundMessageStatusUpdate inboundMessageStatusUpdate = InboundMessageStatusUpdate.newBuilder()
				.setInboundMessage(inboundMessage)
				.setStatus(InboundStatusEnum.TEMPORARY_ERROR)
				.setStatusText("Error occurs while receiving data: " + e.toString())
				.build();

		sendResponse(webSocket, inboundMessageStatusUpdate);
	}

	/**
	 * Turns each entry of the PROCESSING_DIRECTIVE property group into one directive built from
	 * its key and value; an empty group yields an empty list.
	 */
	private List<ProcessingDirective> getProcessingDirectives() {
		List<ProcessingDirective> processingDirectives = new ArrayList<>();

		Map<String, String> processingDirectiveValues = properties.getProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE);
		for (Map.Entry<String, String> entry : processingDirectiveValues.entrySet()) {
			processingDirectives.add(ProcessingDirective.create(entry.getKey(), entry.getValue()));

		}
		return processingDirectives;
	}

	/**
	 * Numeric properties go through Long.parseLong or Integer.parseInt, so a missing or
	 * non-numeric value throws NumberFormatException. Times are epoch milliseconds, so "1500"
	 * becomes the instant 1.5 seconds after the epoch. The payload size comes from the adapter's
	 * CONTENT_LENGTH property, not from the file.
	 */
	private InboundMessageImpl createInboundMessage() {
		InboundMetaDataImpl.InboundMetaDataBuilder inboundMetaDataBuilder = InboundMetaDataImpl.newBuilder()
				.setMessageUniqueId(new MessageUniqueId(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_UNIQUE_ID))))
				.setSenderId(new SenderId(properties.getProperty(MetaDataPropertiesEnum.SENDER_ID)))
				.setReceiverId(new ReceiverId(properties.getProperty(MetaDataPropertiesEnum.RECEIVER_ID)))
				.setMessageId(new MessageId(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_ID)))
				.setConversationId(new ConversationId(properties.getProperty(MetaDataPropertiesEnum.CONVERSATION_ID)))
				.setMessageType(MessageType.newBuilder()
						.setName(new MessageTypeName(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE)))
						.setVersion(new MessageTypeVersion(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_VERSION)))
						.setSchemaSet(new SchemaSet(properties.getProperty(MetaDataPropertiesEnum.SCHEMA_SET)))
						.setDisplayName(new DisplayName(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME)))
						.setMimeType(new MimeType(properties.getProperty(MetaDataPropertiesEnum.MIME_TYPE)))
						.build())
				.setCreationTime(new CreationTime(Instant.ofEpochMilli(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.CREATION_TIME)))))
				.setReceptionTime(new ReceptionTimeImpl(Instant.ofEpochMilli(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.RECEPTION_TIME)))))
				.setSequenceNumber(new SequenceNumber(Integer.parseInt(properties.getProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER))))
				.setOriginalFilename(new Filename(properties.getProperty(MetaDataPropertiesEnum.FILENAME)))
				.setPayloadSize(new PayloadSize(Integer.parseInt(properties.getProperty(AdapterPropertiesEnum.CONTENT_LENGTH))))
				.addProcessingDirectives(getProcessingDirectives());

		// LOG_INFO is optional and only set when present, whereas the other properties are passed
		// on as read.
		if (Objects.nonNull(properties.getProperty(MetaDataPropertiesEnum.LOG_INFO)))
			inboundMetaDataBuilder.setLogInfo(new LogInfo(properties.getProperty(MetaDataPropertiesEnum.LOG_INFO)));

		InboundMetaDataImpl inboundMetaData = inboundMetaDataBuilder.build();

		return InboundMessageImpl.newBuilder().setInboundMetaData(inboundMetaData).setPath(dataPath).build();
	}

	/**
	 * Closes the stream and deletes the temp file, only logging failures; deleteIfExists tolerates
	 * a file that was already removed on the last chunk.
	 */
	void purge() {
		if (dataStream != null) {
			try {
				dataStream.close();
			}
			catch (IOException e) {
				LOG.log(Level.SEVERE, "could not close data stream: " + e.toString());
			}
		}

		if (dataPath != null) {
			try {
				Files.deleteIfExists(dataPath);
			}
			catch (IOException e) {
				LOG.log(Level.SEVERE, "could not delete temp file " + dataPath + ": " + e.toString());
			}
		}
	}

}
