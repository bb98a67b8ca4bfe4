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

/**
 * Base for message metadata. All fields are final and set once in the constructor. Processing
 * directives are stored by name, so no two stored directives share a name.
 */
public abstract class MetaData {

	/**
	 * @param <T> the concrete builder type returned by the setters
	 */
	protected abstract static class MetaDataBuilder<T extends MetaDataBuilder> {
		/**
		 * Every field starts as null and no setter rejects null. Values pass to the constructor
		 * unchanged.
		 */
		protected PayloadSize payloadSize;
		protected ReceiverId receiverId;
		protected SenderId senderId;
		protected MessageId messageId;
		protected ConversationId conversationId;
		protected SequenceNumber sequenceNumber;
		protected CreationTime creationTime;
		protected Filename filename;
		/**
		 * This starts as an empty list, not null, because the constructor iterates over it. A
		 * build with no directives then gives an empty map.
		 */
		protected List<ProcessingDirective> processingDirectives = new ArrayList<>();
		protected MessageType messageType;
		protected LogInfo logInfo;

		/**
		 * @param payloadSize the payload size
		 * @return builder
		 */
		public T setPayloadSize(PayloadSize payloadSize) {
			this.payloadSize = payloadSize;
			// This unchecked cast holds only if each subclass passes itself as T, as
			// InboundMetaDataBuilder and StatusMetaDataBuilder do. That keeps chained calls typed
			// to the subclass builder.
			return (T) this;
		}

		/**
		 * @param receiverId the receiver id
		 * @return builder
		 */
		public T setReceiverId(ReceiverId receiverId) {
			this.receiverId = receiverId;
			return (T) this;
		}

		/**
		 * @param senderId the sender id
		 * @return builder
		 */
		public T setSenderId(SenderId senderId) {
			this.senderId = senderId;
			return (T) this;
		}

		/**
		 * @param messageId the message id
		 * @return builder
		 */
		public T setMessageId(MessageId messageId) {
			this.messageId = messageId;
			return (T) this;
		}

		/**
		 * @param conversationId the conversation id
		 * @return builder
		 */
		public T setConversationId(ConversationId conversationId) {
			this.conversationId = conversationId;
			return (T) this;
		}

		/**
		 * @param sequenceNumber the sequence number
		 * @return builder
		 */
		public T setSequenceNumber(SequenceNumber sequenceNumber) {
			this.sequenceNumber = sequenceNumber;
			return (T) this;
		}

		/**
		 * @param creationTime the creation time
		 * @return builder
		 */
		public T setCreationTime(CreationTime creationTime) {
			this.creationTime = creationTime;
			return (T) this;
		}

		/**
		 * @param filename the original filename
		 * @return builder
		 */
		public T setOriginalFilename(Filename filename) {
			this.filename = filename;
			return (T) this;
		}

		/**
		 * @param processingDirective a Processing Directive
		 * @return builder
		 */
		public T addProcessingDirective(ProcessingDirective processingDirective) {
			// A null directive is accepted here but fails at build time, when the constructor
			// calls getName() on it. Duplicate names are kept in the list until then.
			this.processingDirectives.add(processingDirective);
			return (T) this;
		}

		/**
		 * @param processingDirectives all Processing Directives
		 * @return builder
		 */
		public T addProcessingDirectives(List<ProcessingDirective> processingDirectives) {
			// This appends to what earlier calls added, and does not replace it. A null list
			// throws NullPointerException from addAll.
			this.processingDirectives.addAll(processingDirectives);
			return (T) this;
		}

		/**
		 * @param messageType the messageType
		 * @return builder
		 */
		public T setMessageType(final MessageType messageType) {
			this.messageType = messageType;
			return (T) this;
		}

		/**
		 * @param logInfo the log info
		 * @return builder
		 */
		public T setLogInfo(LogInfo logInfo) {
			this.logInfo = logInfo;
			return (T) this;
		}
	}

	private final ReceiverId receiverId;
	private final SenderId senderId;
	private final MessageId messageId;
	private final ConversationId conversationId;
	private final SequenceNumber sequenceNumber;
	private final CreationTime creationTime;
	private final Filename filename;
	/**
	 * The key is the directive name. If two directives share a name, the later one in the list
	 * wins. For example, adding A then B, both named "x", stores only B.
	 */
	private final Map<String, ProcessingDirective> processingDirectives = new HashMap<>(1);
	private final MessageType messageType;
	private final PayloadSize payloadSize;
	private final LogInfo logInfo;

	/**
	 * @param payloadSize the payload size
	 * @param receiverId the receiver id
	 * @param senderId the sender id
	 * @param messageId the message id
	 * @param conversationId the conversation id
	 * @param sequenceNumber the sequence number
	 * @param creationTime the creation time
	 * @param filename the original filename
	 * @param processingDirectives list of Processing Directives, stored by name
	 * @param messageType the message type
	 * @param logInfo the log info
	 */
	protected MetaData(PayloadSize payloadSize, ReceiverId receiverId, SenderId senderId, MessageId messageId,  ConversationId conversationId,
					   SequenceNumber sequenceNumber, CreationTime creationTime, Filename filename,
					   List<ProcessingDirective> processingDirectives, MessageType messageType,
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
		// The list is copied into the map and not kept. Later changes to the builder's list do not
		// reach this instance.
		for (ProcessingDirective processingDirective : processingDirectives) {
			this.processingDirectives.put(processingDirective.getName(), processingDirective);
		}
		this.messageType = messageType;
	}

	/**
	 * @return payloadSize
	 */
	public PayloadSize getPayloadSize() { return  payloadSize; }

	/**
	 * @return receiverId
	 */
	public ReceiverId getReceiverId() {
		return receiverId;
	}

	/**
	 * @return senderId
	 */
	public SenderId getSenderId() {
		return senderId;
	}

	/**
	 * @return messageId
	 */
	public MessageId getMessageId() {
		return messageId;
	}

	/**
	 * @return conversationId
	 */
	public ConversationId getConversationId() {
		return conversationId;
	}

	/**
	 * @return sequenceNumber
	 */
	public SequenceNumber getSequenceNumber() {
		return sequenceNumber;
	}

	/**
	 * @return the messageType
	 */
	public MessageType getMessageType() {
		return messageType;
	}

	/**
	 * @return creationTime
	 */
	public CreationTime getCreationTime() { return creationTime; }

	/**
	 * @return processingDirectives
	 */
	public Map<String, ProcessingDirective> getProcessingDirectives() {
		// This is a read-only view of the live map. The map is never changed after construction,
		// so the view stays fixed. Calling put on it throws UnsupportedOperationException.
		return Collections.unmodifiableMap(processingDirectives);
	}

	/**
	 * Returns a specific {@link ProcessingDirective processingDirective }, which has the specified name, returns null if processing Directive does not exists
	 *
	 * @param key {@link ProcessingDirective  processingDirectives's} name
	 * @return {@link ProcessingDirective processingDirectives} or null if it does not exists
	 */
	public ProcessingDirective getProcessingDirective(String key) {
		// A missing name returns null. HashMap also accepts a null key, so a directive whose
		// getName() returned null is found under null.
		return this.processingDirectives.get(key);
	}

	/**
	 * @return originalFilename
	 */
	public Filename getOriginalFilename() {
		return filename;
	}

	/**
	 * @return the log info
	 */
	public LogInfo getLogInfo() {
		return logInfo;
	}

}
