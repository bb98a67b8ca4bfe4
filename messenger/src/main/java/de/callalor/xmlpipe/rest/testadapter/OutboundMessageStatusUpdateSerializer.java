/*
 * Writes an OutboundMessageStatusUpdate as a JSON object with fixed field names, including nested
 * statusMetaData and messageType objects. Small helpers pick the JSON form by the value's runtime
 * type. Missing values are written as explicit null fields rather than left out, except
 * processingDirectives, which is always an object.
 */
package de.callalor.xmlpipe.rest.testadapter;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;
import de.callalor.xp.adapter.api.domainvalues.PayloadSize;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.SequenceNumber;
import de.callalor.xp.adapter.api.domainvalues.SerializeableDomainValue;
import de.callalor.xp.adapter.api.domainvalues.StatusMetaData;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;

public final class OutboundMessageStatusUpdateSerializer extends JsonSerializer<OutboundMessageStatusUpdate> {
	/**
	 * An Instant has no calendar fields of its own, so the formatter needs the UTC zone to format
	 * one. Because the zone is always UTC, the trailing 'Z' can be a literal; output has
	 * millisecond precision.
	 */
	private static final DateTimeFormatter REST_TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

	@Override
	public void serialize(final OutboundMessageStatusUpdate statusUpdate, final JsonGenerator generator, final SerializerProvider serializers) throws IOException {
		// Fields are written in this fixed order; the status metadata follows the top-level scalar
		// fields.
		generator.writeStartObject();
		writeString(generator, "transferId", statusUpdate.getTransferId());
		generator.writeBooleanField("isFinal", statusUpdate.isFinal());
		writeString(generator, "result", statusUpdate.getResult());
		writeString(generator, "detailText", statusUpdate.getDetailText());
		writeStatusMetaData(generator, statusUpdate.getStatusMetaData());
		generator.writeEndObject();
	}

	/**
	 * A null metadata object becomes "statusMetaData": null, not a missing key.
	 */
	private void writeStatusMetaData(final JsonGenerator generator, final StatusMetaData metadata) throws IOException {
		if (metadata == null) {
			generator.writeNullField("statusMetaData");
			return;
		}
		generator.writeObjectFieldStart("statusMetaData");
		writeNumber(generator, "messageUniqueId", metadata.getMessageUniqueId());
		writeNumber(generator, "payloadSize", metadata.getPayloadSize());
		writeString(generator, "receiverId", metadata.getReceiverId());
		writeString(generator, "senderId", metadata.getSenderId());
		writeString(generator, "messageId", metadata.getMessageId());
		writeString(generator, "conversationId", metadata.getConversationId());
		writeNumber(generator, "sequenceNumber", metadata.getSequenceNumber());
		writeMessageType(generator, metadata.getMessageType());
		writeTime(generator, "receptionTime", metadata.getReceptionTime());
		writeTime(generator, "creationTime", metadata.getCreationTime());
		writeString(generator, "originalFilename", metadata.getOriginalFilename());
		writeString(generator, "logInfo", metadata.getLogInfo());
		// Written last inside statusMetaData, right before the closing brace.
		writeProcessingDirectives(generator, metadata.getProcessingDirectives());
		generator.writeEndObject();
	}

	private void writeMessageType(final JsonGenerator generator, final MessageType messageType) throws IOException {
		if (messageType == null) {
			generator.writeNullField("messageType");
			return;
		}
		generator.writeObjectFieldStart("messageType");
		writeString(generator, "name", messageType.getName());
		writeString(generator, "displayName", messageType.getDisplayName());
		writeString(generator, "version", messageType.getVersion());
		writeString(generator, "schemaSet", messageType.getSchemaSet());
		writeString(generator, "mimeType", messageType.getMimeType());
		generator.writeEndObject();
	}

	/**
	 * A null map still produces an empty object {}. Each entry is written as a string field named
	 * by the key, with the directive's getValue() as its value.
	 */
	private void writeProcessingDirectives(final JsonGenerator generator, final Map<String, ProcessingDirective> directives) throws IOException {
		generator.writeObjectFieldStart("processingDirectives");
		if (directives != null) {
			for (final Map.Entry<String, ProcessingDirective> entry : directives.entrySet()) {
				generator.writeStringField(entry.getKey(), entry.getValue().getValue());
			}
		}
		generator.writeEndObject();
	}

	/**
	 * Domain values use getStringValue(), enums use name() instead of toString(), and anything
	 * else uses toString(); domain values are checked first.
	 */
	private void writeString(final JsonGenerator generator, final String fieldName, final Object value) throws IOException {
		if (value == null) {
			generator.writeNullField(fieldName);
		} else if (value instanceof final SerializeableDomainValue domainValue) {
			generator.writeStringField(fieldName, domainValue.getStringValue());
		} else if (value instanceof final Enum<?> enumValue) {
			generator.writeStringField(fieldName, enumValue.name());
		} else {
			generator.writeStringField(fieldName, value.toString());
		}
	}

	/**
	 * Only the three known wrapper types are written as numbers. A non-null value of any other
	 * type writes no field at all.
	 */
	private void writeNumber(final JsonGenerator generator, final String fieldName, final Object value) throws IOException {
		if (value == null) {
			generator.writeNullField(fieldName);
		} else if (value instanceof final MessageUniqueId messageUniqueId) {
			// The unique id is written as a long; payload size and sequence number are written as
			// ints.
			generator.writeNumberField(fieldName, messageUniqueId.getValue().longValue());
		} else if (value instanceof final PayloadSize payloadSize) {
			generator.writeNumberField(fieldName, payloadSize.getValue().intValue());
		} else if (value instanceof final SequenceNumber sequenceNumber) {
			generator.writeNumberField(fieldName, sequenceNumber.getValue().intValue());
		}
	}

	private void writeTime(final JsonGenerator generator, final String fieldName, final SerializeableDomainValue value) throws IOException {
		if (value == null) {
			generator.writeNullField(fieldName);
		} else {
			// The domain value's string must hold epoch milliseconds. If it is not numeric,
			// parseLong throws NumberFormatException, which leaves serialize.
			final Instant timestamp = Instant.ofEpochMilli(Long.parseLong(value.getStringValue()));
			generator.writeStringField(fieldName, REST_TIMESTAMP_FORMAT.format(timestamp));
		}
	}
}
