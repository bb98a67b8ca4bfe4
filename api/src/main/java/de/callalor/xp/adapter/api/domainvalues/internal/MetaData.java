/*
 * Abstract base that holds the message metadata fields shared by concrete metadata classes such as
 * InboundMetaDataImpl, plus a generic builder base for their builders. A subclass builder collects
 * values through MetaDataBuilder's chained setters and passes them to the protected constructor.
 * The constructor stores each value and turns the directive list into a map keyed by directive
 * name. After construction no field changes, and directives are read either as a read-only map
 * view or one at a time by name.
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
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.domainvalues.SequenceNumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MetaData {
    private final ReceiverId receiverId;
    private final SenderId senderId;
    private final MessageId messageId;
    private final ConversationId conversationId;
    private final SequenceNumber sequenceNumber;
    private final CreationTime creationTime;
    private final Filename filename;

    /**
     * Filled only in the constructor, so its content is fixed once the object exists. As a
     * HashMap, it does not keep the order in which directives were added to the builder.
     */
    private final Map<String, ProcessingDirective> processingDirectives = new HashMap<>(1);
    private final MessageType messageType;
    private final PayloadSize payloadSize;
    private final LogInfo logInfo;

    /**
     * No argument is checked for null and null values are simply stored. The only exception is
     * processingDirectives: a null list, or a null element whose getName is called, throws
     * NullPointerException.
     */
    protected MetaData(
          PayloadSize payloadSize,
          ReceiverId receiverId,
          SenderId senderId,
          MessageId messageId,
          ConversationId conversationId,
          SequenceNumber sequenceNumber,
          CreationTime creationTime,
          Filename filename,
          List<ProcessingDirective> processingDirectives,
          MessageType messageType,
          LogInfo logInfo) {
        this.payloadSize = payloadSize;
        this.receiverId = receiverId;
        this.senderId = senderId;
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.sequenceNumber = sequenceNumber;
        this.creationTime = creationTime;
        this.filename = filename;
        this.logInfo = logInfo;

        // directives are keyed by name; a later directive with the same name replaces an earlier one
        for (ProcessingDirective processingDirective : processingDirectives) {
            // For example, inputs A named x, B named y and C named x leave two entries, x mapped
            // to C and y mapped to B.
            this.processingDirectives.put(processingDirective.getName(), processingDirective);
        }
        this.messageType = messageType;
    }

    public PayloadSize getPayloadSize() {
        return payloadSize;
    }

    public ReceiverId getReceiverId() {
        return receiverId;
    }

    public SenderId getSenderId() {
        return senderId;
    }

    public MessageId getMessageId() {
        return messageId;
    }

    public ConversationId getConversationId() {
        return conversationId;
    }

    public SequenceNumber getSequenceNumber() {
        return sequenceNumber;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public CreationTime getCreationTime() {
        return creationTime;
    }

    /**
     * Returns a read-only view rather than a copy, so put or remove on it throws
     * UnsupportedOperationException. Because the backing map is never changed after construction,
     * what the view shows stays fixed.
     */
    public Map<String, ProcessingDirective> getProcessingDirectives() {
        return Collections.unmodifiableMap(processingDirectives);
    }

    /**
     * Looks a directive up by name and returns null when no directive with that name was given.
     */
    public ProcessingDirective getProcessingDirective(String key) {
        return processingDirectives.get(key);
    }

    public Filename getOriginalFilename() {
        return filename;
    }

    public LogInfo getLogInfo() {
        return logInfo;
    }

    /**
     * T is the concrete builder type, and each setter casts this to T so that chains keep the
     * subclass type. The cast is unchecked, so a subclass has to pass its own type as T, as
     * InboundMetaDataBuilder does. Otherwise the chain fails with ClassCastException where the
     * result is used.
     */
    protected static abstract class MetaDataBuilder<T extends MetaDataBuilder> {

        protected PayloadSize payloadSize;
        protected ReceiverId receiverId;
        protected SenderId senderId;
        protected MessageId messageId;
        protected ConversationId conversationId;
        protected SequenceNumber sequenceNumber;
        protected CreationTime creationTime;
        protected Filename filename;
        /**
         * Starts empty rather than null, so a builder that gets no directives still yields an
         * empty map. Duplicate names are kept here and only collapse in the MetaData constructor.
         */
        protected List<ProcessingDirective> processingDirectives = new ArrayList<>();
        protected MessageType messageType;
        protected LogInfo logInfo;

        public T setPayloadSize(PayloadSize payloadSize) {
            this.payloadSize = payloadSize;
            return (T) this;
        }

        public T setReceiverId(ReceiverId receiverId) {
            this.receiverId = receiverId;
            return (T) this;
        }

        public T setSenderId(SenderId senderId) {
            this.senderId = senderId;
            return (T) this;
        }

        public T setMessageId(MessageId messageId) {
            this.messageId = messageId;
            return (T) this;
        }

        public T setConversationId(ConversationId conversationId) {
            this.conversationId = conversationId;
            return (T) this;
        }

        public T setSequenceNumber(SequenceNumber sequenceNumber) {
            this.sequenceNumber = sequenceNumber;
            return (T) this;
        }

        public T setCreationTime(CreationTime creationTime) {
            this.creationTime = creationTime;
            return (T) this;
        }

        public T setOriginalFilename(Filename filename) {
            this.filename = filename;
            return (T) this;
        }

        /**
         * Appends to the list, so a directive added later wins over an earlier one with the same
         * name.
         */
        public T addProcessingDirective(ProcessingDirective processingDirective) {
            processingDirectives.add(processingDirective);
            return (T) this;
        }

        /**
         * Appends all given directives after those already added, keeping their order, which
         * decides which directive wins for equal names. A null list throws NullPointerException
         * from addAll.
         */
        public T addProcessingDirectives(List<ProcessingDirective> processingDirectives) {
            this.processingDirectives.addAll(processingDirectives);
            return (T) this;
        }

        public T setMessageType(MessageType messageType) {
            this.messageType = messageType;
            return (T) this;
        }

        public T setLogInfo(LogInfo logInfo) {
            this.logInfo = logInfo;
            return (T) this;
        }
    }
}
