/*
 * Read-only view of a received message's metadata: its identifiers, type, size, timestamps,
 * filename and log info. Processing directives are offered two ways, as a whole map keyed by
 * string and singly by key.
 */
package de.callalor.xp.adapter.api.domainvalues;

import java.util.Map;

public interface InboundMetaData {

    PayloadSize getPayloadSize();

    ReceiverId getReceiverId();

    SenderId getSenderId();

    MessageId getMessageId();

    ConversationId getConversationId();

    SequenceNumber getSequenceNumber();

    MessageType getMessageType();

    ReceptionTime getReceptionTime();

    CreationTime getCreationTime();

    Map<String, ProcessingDirective> getProcessingDirectives();

    ProcessingDirective getProcessingDirective(final String key);

    Filename getOriginalFilename();

    LogInfo getLogInfo();

    MessageUniqueId getMessageUniqueId();

}
