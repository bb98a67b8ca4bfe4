/*
 * Holds the metadata of a status message: the fields shared through MetaData plus a reception
 * time, with no message unique id. Instances are built the same way as the inbound form, through
 * newBuilder(), chained setters and build(). The private constructor keeps other code from
 * creating them directly.
 */
package de.callalor.xp.adapter.api.domainvalues.internal;

import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.LogInfo;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.PayloadSize;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.ReceptionTime;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.domainvalues.SequenceNumber;
import de.callalor.xp.adapter.api.domainvalues.StatusMetaData;

import java.util.List;

public class StatusMetaDataImpl extends MetaData implements StatusMetaData
{
    /**
     * Stays null if setReceptionTime was never called on the builder.
     */
    private final ReceptionTime receptionTime;
    
    /**
     * With itself as MetaDataBuilder's type argument, the inherited setters return this builder
     * type, so they chain straight into setReceptionTime and build.
     */
    @SuppressWarnings("rawtypes")
    public static class StatusMetaDataBuilder extends MetaData.MetaDataBuilder<StatusMetaDataBuilder>
    {
        private ReceptionTime receptionTime;
        
        public StatusMetaDataBuilder setReceptionTime(final ReceptionTime receptionTime)
        {
            this.receptionTime = receptionTime;
            return this;
        }
        
        /**
         * Returns a new object from the current builder values on every call, so unset fields come
         * out null. receptionTime sits between sequenceNumber and creationTime to match the
         * constructor's parameter order.
         */
        public StatusMetaDataImpl build()
        {
            return new StatusMetaDataImpl(payloadSize, receiverId, senderId, messageId, conversationId, sequenceNumber, receptionTime, creationTime, filename, processingDirectives, messageType, logInfo);
        }
    }

    public static StatusMetaDataBuilder newBuilder()
    {
        return new StatusMetaDataBuilder();
    }
    
    private StatusMetaDataImpl(final PayloadSize payloadSize, final ReceiverId receiverId, final SenderId senderId,
            final MessageId messageId, final ConversationId conversationId, final SequenceNumber sequenceNumber,
            final ReceptionTime receptionTime, final CreationTime creationTime, final Filename filename,
            final List<ProcessingDirective> processingDirectives, final MessageType messageType, final LogInfo logInfo)
    {
        // MetaData turns the directive list into a map keyed by name, so a later directive with a
        // name already used replaces the earlier one. With no directives added, the map is empty.
        super(payloadSize, receiverId, senderId, messageId, conversationId, sequenceNumber, creationTime, filename, processingDirectives, messageType, logInfo);
        this.receptionTime = receptionTime;
    }

    @Override
    public ReceptionTime getReceptionTime()
    {
        return receptionTime;
    }

    @Override
    public String toString()
    {
        // Lists the same fields as the inbound form without messageUniqueId, printing null for any
        // field the builder never set.
        return "StatusMetaData{" +
                "receiverId=" + this.getReceiverId() +
                ", senderId=" + this.getSenderId() +
                ", messageId=" + this.getMessageId() +
                ", conversationId=" + this.getConversationId() +
                ", sequenceNumber=" + this.getSequenceNumber() +
                ", receptionTime=" + this.getReceptionTime() +
                ", creationTime=" + this.getCreationTime() +
                ", filename=" + this.getOriginalFilename() +
                ", processingDirectives=" + this.getProcessingDirectives() +
                ", messageType=" + this.getMessageType() +
                ", payloadSize=" + this.getPayloadSize() +
                ", logInfo=" + this.getLogInfo() +
                '}';
    }
}
