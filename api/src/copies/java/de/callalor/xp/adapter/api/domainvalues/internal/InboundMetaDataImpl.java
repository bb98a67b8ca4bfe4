/*
 * Holds the metadata of an inbound message: the fields kept by MetaData plus a reception time and
 * a message unique id. Because the constructor is private, instances come only from the nested
 * builder. A caller gets one from newBuilder(), sets fields in any order with chained setters,
 * then calls build(). The constructor passes the shared values to MetaData and keeps the two
 * inbound ones itself.
 */
package de.callalor.xp.adapter.api.domainvalues.internal;

import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.Filename;
import de.callalor.xp.adapter.api.domainvalues.InboundMetaData;
import de.callalor.xp.adapter.api.domainvalues.LogInfo;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageUniqueId;
import de.callalor.xp.adapter.api.domainvalues.PayloadSize;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.ReceptionTime;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.domainvalues.SequenceNumber;

import java.util.List;

public class InboundMetaDataImpl extends MetaData implements InboundMetaData
{
    /**
     * Null when the builder's matching setter was never called; nothing here checks for that.
     */
    private final ReceptionTime receptionTime;
    private final MessageUniqueId messageUniqueId;
    
    /**
     * With itself as MetaDataBuilder's type argument, the inherited setters also return
     * InboundMetaDataBuilder, so a chain such as setSenderId(s).setReceptionTime(r).build()
     * compiles without casts.
     */
    @SuppressWarnings("rawtypes")
    public static class InboundMetaDataBuilder extends MetaData.MetaDataBuilder<InboundMetaDataBuilder>
    {
        private ReceptionTime receptionTime;
        private MessageUniqueId messageUniqueId;
        
        public InboundMetaDataBuilder setReceptionTime(final ReceptionTime receptionTime)
        {
            this.receptionTime = receptionTime;
            return this;
        }
        
        public InboundMetaDataBuilder setMessageUniqueId(final MessageUniqueId messageUniqueId)
        {
            this.messageUniqueId = messageUniqueId;
            return this;
        }
        
        /**
         * Each call makes a new instance from the values set so far, so one builder can build
         * several objects. MetaData copies the directives into its own map, so adding to the
         * builder later does not change objects already built. Unset fields become null, and with
         * no directives added the map is empty.
         */
        public InboundMetaDataImpl build()
        {
            return new InboundMetaDataImpl(payloadSize, receiverId, senderId, messageId, conversationId, sequenceNumber, receptionTime, creationTime, filename, processingDirectives, messageType, logInfo, messageUniqueId);
        }
    }
    
    
    public static InboundMetaDataBuilder newBuilder()
    {
        return new InboundMetaDataBuilder();
    }
    
    
    /**
     * When two directives share a name, MetaData keeps only the later one, since it stores them by
     * name.
     */
    private InboundMetaDataImpl(final PayloadSize payloadSize, final ReceiverId receiverId, final SenderId senderId, 
                                final MessageId messageId, final ConversationId conversationId, final SequenceNumber sequenceNumber,
                                final ReceptionTime receptionTime, final CreationTime creationTime, final Filename filename,
                                final List<ProcessingDirective> processingDirectives, final MessageType messageType,
                                final LogInfo logInfo, final MessageUniqueId messageUniqueId)
    {
        super(payloadSize, receiverId, senderId, messageId, conversationId, sequenceNumber, creationTime, filename, processingDirectives, messageType, logInfo);
        this.receptionTime = receptionTime;
        this.messageUniqueId = messageUniqueId;
    }

    @Override
    public ReceptionTime getReceptionTime()
    {
        return receptionTime;
    }
    
    @Override
    public MessageUniqueId getMessageUniqueId()
    {
        return messageUniqueId;
    }

    /**
     * Directives print as the name-keyed map rather than the list given to the builder.
     */
    @Override
    public String toString()
    {
        return "InboundMetaData{" +
                "messageUniqueId=" + this.getMessageUniqueId() +
                ", receiverId=" + this.getReceiverId() +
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
