package de.callalor.xp.adapter.api.domainvalues;

import java.util.Map;

/**
 * Offers the same fields as InboundMetaData. getMessageUniqueId is the surrogate key used to refer
 * to this metadata unambiguously.
 */
public interface StatusMetaData {

    /**
     * MessageUniqueId is the artificial/surrogate key for the MetaData objects which is used for unambiguous references
     * @return The unique id as MessageUniqueId instance
     */
    MessageUniqueId getMessageUniqueId();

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

}
