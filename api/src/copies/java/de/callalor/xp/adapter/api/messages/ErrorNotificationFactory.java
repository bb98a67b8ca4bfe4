/*
 * Converts a flat property set into an ErrorNotification. createErrorNotification reads each
 * metadata and result property, parses the numeric unique id and the two epoch-millisecond
 * timestamps, and fills an ErrorNotificationImpl builder. isMessageTypeSet decides whether a
 * MessageType is attached. getProcessingDirectives turns the PROCESSING_DIRECTIVE group into
 * directive objects. The factory keeps no per-call state, so the shared instance can be reused for
 * every call.
 */
package de.callalor.xp.adapter.api.messages;

import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.DisplayName;
import de.callalor.xp.adapter.api.domainvalues.ErrorNotificationResultEnum;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeName;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeVersion;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;
import de.callalor.xp.adapter.api.domainvalues.MimeType;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.SchemaSet;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.domainvalues.internal.ReceptionTimeImpl;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.internal.SimpleProperties;
import de.callalor.xp.adapter.api.messages.internal.ErrorNotificationImpl;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ErrorNotificationFactory {

	/**
	 * Shared instance handed out by getInstance, created when the class is loaded.
	 */
	private static final ErrorNotificationFactory instance = new ErrorNotificationFactory();
	
	/**
	 * Compared with equals, so only this exact upper-case string marks a field as unknown.
	 */
	private static final String UNKNOWN_VALUE = "UNKNOWN";

	public static ErrorNotificationFactory getInstance() {
		return instance;
	}
	
	/**
	 * The unique id, creation time and reception time must be decimal long strings, else
	 * Long.parseLong throws NumberFormatException; the times are epoch milliseconds, so "1500"
	 * becomes an Instant one and a half seconds after the epoch. RESULT must match an
	 * ErrorNotificationResultEnum constant name exactly, else valueOf throws
	 * IllegalArgumentException.
	 */
	public ErrorNotification createErrorNotification(final SimpleProperties properties) {

		ErrorNotificationImpl.ErrorNotificationBuilder errorNotificationBuilder = ErrorNotificationImpl.newBuilder()
			.setMessageUniqueId(new MessageUniqueId(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_UNIQUE_ID))))
			.setSenderId(new SenderId(properties.getProperty(MetaDataPropertiesEnum.SENDER_ID)))
			.setReceiverId(new ReceiverId(properties.getProperty(MetaDataPropertiesEnum.RECEIVER_ID)))
			.setMessageId(new MessageId(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_ID)))
			.setConversationId(new ConversationId(properties.getProperty(MetaDataPropertiesEnum.CONVERSATION_ID)))
			.setCreationTime(new CreationTime(Instant.ofEpochMilli(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.CREATION_TIME)))))
			.setReceptionTime(new ReceptionTimeImpl(Instant.ofEpochMilli(Long.parseLong(properties.getProperty(MetaDataPropertiesEnum.RECEPTION_TIME)))))
			.setResult(ErrorNotificationResultEnum.valueOf(properties.getProperty(AdapterPropertiesEnum.RESULT)))
			.setResultDetailText(properties.getProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT))
			.addProcessingDirectives(getProcessingDirectives(properties));
		
		// The name, version and schema set must all be known before a type is attached. The
		// display name and MIME type are copied as given, even when they are UNKNOWN.
		if(isMessageTypeSet(properties)) {
			errorNotificationBuilder.setMessageType(
				MessageType.newBuilder()
					.setName(new MessageTypeName(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE)))
					.setVersion(new MessageTypeVersion(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_VERSION)))
					.setSchemaSet(new SchemaSet(properties.getProperty(MetaDataPropertiesEnum.SCHEMA_SET)))
					.setDisplayName(new DisplayName(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME)))
					.setMimeType(new MimeType(properties.getProperty(MetaDataPropertiesEnum.MIME_TYPE)))
					.build());
		}	
		
		return errorNotificationBuilder.build();
	}
	
	/**
	 * Returns false as soon as the type, version or schema set equals UNKNOWN. A null or empty
	 * value does not match, so it counts as set.
	 */
	private boolean isMessageTypeSet(final SimpleProperties properties) {
		if(UNKNOWN_VALUE.equals(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_TYPE))) {
			return false;
		}
		if(UNKNOWN_VALUE.equals(properties.getProperty(MetaDataPropertiesEnum.MESSAGE_VERSION))) {
			return false;
		}
		if(UNKNOWN_VALUE.equals(properties.getProperty(MetaDataPropertiesEnum.SCHEMA_SET))) {
			return false;
		}
		return true;
	}
	
	/**
	 * Builds one directive per entry of the PROCESSING_DIRECTIVE group, using the key as the name
	 * and the value as the value. An empty group gives an empty list, and the list follows the
	 * map's iteration order.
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
