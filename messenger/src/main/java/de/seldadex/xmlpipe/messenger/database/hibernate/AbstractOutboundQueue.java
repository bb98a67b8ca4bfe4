/*
 * Holds the data of one outbound queue row as a plain bean: the linked message and its id, when it
 * was queued, where and how it is delivered, its time to live and retry settings, the ack flag,
 * sender and receiver ids, the last transmission time and the owning messenger id. Constructors
 * and setters fill the fields and getters read them back, with no checks or derived values. The
 * PROPERTY_ constants are the property names that criteria queries and HQL strings elsewhere refer
 * to, so they must match the field names.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

/**
 * The persistent class for the OUTBOUND_QUEUE database table.
 */
public abstract class AbstractOutboundQueue implements Serializable {
	private static final long serialVersionUID = -89290808014385093L;

	/**
	 * Property names used by OutboundQueue's HQL and by the DAO's criteria queries; renaming
	 * messengerId, message or timeseconds without changing these breaks those queries when they
	 * run.
	 */
	public static final String PROPERTY_MESSENGER_ID = "messengerId";
	public static final String PROPERTY_MESSAGE = "message";
	public static final String PROPERTY_TIMESECONDS = "timeseconds";

	/**
	 * Key passed to session.get by the DAO; the DAO sets it to the linked Message's id, so each
	 * queue entry is found by its message's database id.
	 */
	private Long messageId;
	private Message message;
	/**
	 * Queue timestamp; loadFromDatabase orders entries by it ascending, and the delete query in
	 * OutboundQueue removes rows whose value is below its parameter.
	 */
	private long timeseconds;
	private String receiverUrl;
	private String packaging;
	/**
	 * Primitive long, so it is 0, not null, when an entry is built with the two-argument
	 * constructor; the Integer fields below stay null in that case.
	 */
	private long timeToLive;
	private Integer retryInterval;
	private Integer retries;
	private Integer parallelDeliveries;
	private Integer ackRequired;
	private String senderId;
	private String receiverId;
	/**
	 * The DAO writes 0 here for a newly queued entry, and the reset query in OutboundQueue sets it
	 * back to 0 for every entry of one messenger.
	 */
	private long lastTransmission;
	/**
	 * Filter key: loadFromDatabase returns only rows whose value equals the configured messenger
	 * id.
	 */
	private Integer messengerId;

	public AbstractOutboundQueue() {
	}

	/**
	 * Sets only the id and the message; every other field keeps its default, 0 for the long fields
	 * and null for the String and Integer fields.
	 */
	public AbstractOutboundQueue(final Long messageId, final Message message) {
		this.messageId = messageId;
		this.message = message;
	}

	public AbstractOutboundQueue(final Long messageId, final Message message, final long timeseconds, final String receiverUrl, final String packaging, final long timeToLive, final Integer retryInterval, final Integer retries,
			final Integer parallelDeliveries, final Integer ackRequired, final String senderId, final String receiverId, final long lastTransmission, final Integer messengerId) {
		this.messageId = messageId;
		this.message = message;
		this.timeseconds = timeseconds;
		this.receiverUrl = receiverUrl;
		this.packaging = packaging;
		this.timeToLive = timeToLive;
		this.retryInterval = retryInterval;
		this.retries = retries;
		this.parallelDeliveries = parallelDeliveries;
		this.ackRequired = ackRequired;
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.lastTransmission = lastTransmission;
		this.messengerId = messengerId;
	}

	public Long getMessageId() {
		return messageId;
	}

	public void setMessageId(final Long id) {
		messageId = id;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(final Message message) {
		this.message = message;
	}

	public long getTimeseconds() {
		return this.timeseconds;
	}

	public void setTimeseconds(final long timeseconds) {
		this.timeseconds = timeseconds;
	}

	public String getReceiverUrl() {
		return this.receiverUrl;
	}

	public void setReceiverUrl(final String receiverURL) {
		this.receiverUrl = receiverURL;
	}

	public String getPackaging() {
		return this.packaging;
	}

	public void setPackaging(final String packaging) {
		this.packaging = packaging;
	}

	public long getTimeToLive() {
		return this.timeToLive;
	}

	public void setTimeToLive(final long timeToLive) {
		this.timeToLive = timeToLive;
	}

	public Integer getRetryInterval() {
		return this.retryInterval;
	}

	public void setRetryInterval(final Integer retryInterval) {
		this.retryInterval = retryInterval;
	}

	public Integer getRetries() {
		return this.retries;
	}

	public void setRetries(final Integer retries) {
		this.retries = retries;
	}

	public Integer getParallelDeliveries() {
		return this.parallelDeliveries;
	}

	public void setParallelDeliveries(final Integer parallelDeliveries) {
		this.parallelDeliveries = parallelDeliveries;
	}

	public Integer getAckRequired() {
		return this.ackRequired;
	}

	public void setAckRequired(final Integer ackRequired) {
		this.ackRequired = ackRequired;
	}

	public String getSenderId() {
		return this.senderId;
	}

	public void setSenderId(final String senderId) {
		this.senderId = senderId;
	}

	public String getReceiverId() {
		return this.receiverId;
	}

	public void setReceiverId(final String receiverId) {
		this.receiverId = receiverId;
	}

	public long getLastTransmission() {
		return this.lastTransmission;
	}

	public void setLastTransmission(final long lastTransmission) {
		this.lastTransmission = lastTransmission;
	}

	public Integer getMessengerId() {
		return this.messengerId;
	}

	public void setMessengerId(final Integer messengerId) {
		this.messengerId = messengerId;
	}
}
