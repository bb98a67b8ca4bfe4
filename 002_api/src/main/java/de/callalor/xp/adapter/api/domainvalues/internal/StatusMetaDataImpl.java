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

/**
 * Metadata of a status message: the shared MetaData fields plus a reception time, but no message
 * unique id.
 */
public class StatusMetaDataImpl extends MetaData implements StatusMetaData {


    public static class StatusMetaDataBuilder extends MetaDataBuilder<StatusMetaDataBuilder> {

        private ReceptionTime receptionTime;

        public StatusMetaDataBuilder setReceptionTime(ReceptionTime receptionTime) {
            this.receptionTime = receptionTime;
            return this;
        }

        /**
         * Makes a new instance on each call. No field is required, so unset values come back as
         * null.
         */
        public StatusMetaDataImpl build() {
            return new StatusMetaDataImpl(
                  payloadSize,
                  receiverId,
                  senderId,
                  messageId,
                  conversationId,
                  sequenceNumber,
                  receptionTime,
                  creationTime,
                  filename,
                  processingDirectives,
                  messageType,
                  logInfo);
        }
    }

    public static StatusMetaDataBuilder newBuilder() {
        return new StatusMetaDataBuilder();
    }


    private final ReceptionTime receptionTime;

    private StatusMetaDataImpl(
          PayloadSize payloadSize,
          ReceiverId receiverId,
          SenderId senderId,
          MessageId messageId,
          ConversationId conversationId,
          SequenceNumber sequenceNumber,
          ReceptionTime receptionTime,
          CreationTime creationTime,
          Filename filename,
          List<ProcessingDirective> processingDirectives,
          MessageType messageType,
          LogInfo logInfo) {
        // The reception time stays in this class because MetaData has no field for it.
        super( payloadSize,
               receiverId,
               senderId,
               messageId,
               conversationId,
               sequenceNumber,
               creationTime,
               filename,
               processingDirectives,
               messageType,
               logInfo);

        this.receptionTime = receptionTime;
    }


    public ReceptionTime getReceptionTime() {
        return receptionTime;
    }



    /**
     * Unlike the inbound form, this output has no messageUniqueId entry.
     */
    public String toString() {
        return "StatusMetaData{" +
               "receiverId=" + getReceiverId() +
               ", senderId=" + getSenderId() +
               ", messageId=" + getMessageId() +
               ", conversationId=" + getConversationId() +
               ", sequenceNumber=" + getSequenceNumber() +
               ", receptionTime=" + getReceptionTime() +
               ", creationTime=" + getCreationTime() +
               ", filename=" + getOriginalFilename() +
               ", processingDirectives=" + getProcessingDirectives() +
               ", messageType=" + getMessageType() +
               ", payloadSize=" + getPayloadSize() +
               ", logInfo=" + getLogInfo() +
               '}';
    }
}
