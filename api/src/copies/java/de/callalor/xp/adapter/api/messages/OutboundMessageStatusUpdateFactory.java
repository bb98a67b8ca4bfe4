/*
 * Turns a flat property set into an OutboundMessageStatusUpdate in two stages. First, a
 * StatusMetaDataImpl builder receives the routing ids, a full MessageType, the sequence number,
 * the original filename and the processing directives. Creation time, reception time, log info and
 * payload size are added only when those properties are present. The built StatusMetaData is then
 * wrapped with the transfer id, result, detail text and final flag by a second builder.
 */
package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.DisplayName;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.LogInfo;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeName;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeVersion;
import de.callalor.xp.adapter.api.domainvalues.MimeType;
import de.callalor.xp.adapter.api.domainvalues.OutboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.PayloadSize;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.SchemaSet;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.domainvalues.SequenceNumber;
import de.callalor.xp.adapter.api.domainvalues.StatusMetaData;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.domainvalues.internal.ReceptionTimeImpl;
import de.callalor.xp.adapter.api.domainvalues.internal.StatusMetaDataImpl;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.messages.internal.OutboundMessageStatusUpdateImpl;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class OutboundMessageStatusUpdateFactory {

	/**
	 * Shared instance returned by getInstance; the factory has no other fields, so calls do not
	 * share state through it.
	 */
	private static final OutboundMessageStatusUpdateFactory instance = new OutboundMessageStatusUpdateFactory();

	public static OutboundMessageStatusUpdateFactory getInstance() {
		return instance;
	}

	/**
	 * Unlike ErrorNotificationFactory, this factory always builds the message type, even when its
	 * fields are UNKNOWN. SEQUENCE_NUMBER must be a decimal int string, else Integer.parseInt
	 * throws NumberFormatException.
	 */
	public OutboundMessageStatusUpdate createOutboundMessageStatusUpdate(final SimpleProperties properties) {

		StatusMetaDataImpl.StatusMetaDataBuilder statusMetaDataBuilder = StatusMetaDataImpl.newBuilder()
			.setSenderId(new SenderId(properties.getProperty(MetaDataPropertiesEnum.SENDER_ID)))
			.setReceiverId(new ReceiverId(properties.getProperty(MetaDataPropertiesEnum.RECEIVER_ID)))
			.setMessageId(new MessageId(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_ID)))
			.setConversationId(new ConversationId(properties.getProperty(MetaDataPropertiesEnum.CONVERSATION_ID)))
			.setMessageType(
				MessageType.newBuilder()
					.setName(new MessageTypeName(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE)))
					.setVersion(new MessageTypeVersion(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_VERSION)))
					.setSchemaSet(new SchemaSet(properties.getProperty(MetaDataPropertiesEnum.SCHEMA_SET)))
					.setDisplayName(new DisplayName(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME)))
					.setMimeType(new MimeType(properties.getProperty(MetaDataPropertiesEnum.MIME_TYPE)))
					.build())
			.setSequenceNumber(new SequenceNumber(Integer.parseInt(properties.getProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER))))
			.setOriginalFilename(new Filename(properties.getProperty(MetaDataPropertiesEnum.FILENAME)))
			.addProcessingDirectives(getProcessingDirectives(properties));

		// Both times are optional and are skipped when missing or UNKNOWN. Otherwise they are
		// parsed as epoch milliseconds, so "2500" gives an Instant 2.5 seconds after the epoch.
		// Any other non-numeric text still throws NumberFormatException.
		if(Objects.nonNull(properties.getProperty(MetaDataPropertiesEnum.CREATION_TIME)) && !"UNKNOWN".equals(properties.getProperty(MetaDataPropertiesEnum.CREATION_TIME))) {
			statusMetaDataBuilder.setCreationTime(new CreationTime(Instant.ofEpochMilli(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.CREATION_TIME)))));	
		}

		if(Objects.nonNull(properties.getProperty(MetaDataPropertiesEnum.RECEPTION_TIME)) && !"UNKNOWN".equals(properties.getProperty(MetaDataPropertiesEnum.RECEPTION_TIME))) {
			statusMetaDataBuilder.setReceptionTime(new ReceptionTimeImpl(Instant.ofEpochMilli(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.RECEPTION_TIME)))));
		}
		
		// Log info is copied only when present; no UNKNOWN check applies to it.
		if(Objects.nonNull(properties.getProperty(MetaDataPropertiesEnum.LOG_INFO))) {
			statusMetaDataBuilder.setLogInfo(new LogInfo(properties.getProperty(MetaDataPropertiesEnum.LOG_INFO)));	
		}
		
		// Content length is optional, but when present it must fit an int. A value above
		// 2147483647 makes Integer.parseInt throw NumberFormatException.
		if(Objects.nonNull(properties.getProperty(AdapterPropertiesEnum.CONTENT_LENGTH))) {
			statusMetaDataBuilder.setPayloadSize(new PayloadSize(Integer.parseInt(properties.getProperty(AdapterPropertiesEnum.CONTENT_LENGTH))));
		}
			
		// The metadata is finished first because the update builder takes the built StatusMetaData
		// object, not its builder.
		StatusMetaData statusMetaData = statusMetaDataBuilder.build();

		// RESULT must equal an OutboundStatusEnum constant name, else valueOf throws
		// IllegalArgumentException. Boolean.parseBoolean returns true only for "true" in any case,
		// so a missing or misspelled IS_FINAL counts as not final.
		return OutboundMessageStatusUpdateImpl.newBuilder()
			.setTransferId(new TransferId(properties.getProperty(AdapterPropertiesEnum.TRANSFER_ID)))
			.setStatusMetaData(statusMetaData)
			.setResult(OutboundStatusEnum.valueOf(properties.getProperty(AdapterPropertiesEnum.RESULT)))
			.setDetailText(properties.getProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT))
			.setFinal(Boolean.parseBoolean(properties.getProperty(AdapterPropertiesEnum.IS_FINAL)))
			.build();
	}
	
	/**
	 * Builds one directive per PROCESSING_DIRECTIVE entry, using the key as the name and the value
	 * as the value. An empty group gives an empty list.
	 */
	private List<ProcessingDirective> getProcessingDirectives(final SimpleProperties properties) {
		List<ProcessingDirective> processingDirectives = new ArrayList<>();

		Map<String, String> processingDirectiveValues = properties.getProperties(MetaDataPropertiesEnum.PROCESSING_DIRECTIVE);
		for (Map.Entry<String, String> entry : processingDirectiveValues.entrySet()) {
			processingDirectives.add(ProcessingDirective.create(entry.getKey(), entry.getValue()));
		}

		return processingDirectives;
	}
}
