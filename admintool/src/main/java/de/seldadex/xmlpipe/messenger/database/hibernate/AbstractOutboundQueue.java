/*
 * Holds one outbound delivery entry for a message. The entry keeps both the message's numeric id
 * and a link to the Message object, along with delivery settings: receiver URL, packaging, time to
 * live, retry interval and count, parallel deliveries, ack requirement, sender and receiver ids,
 * last transmission time and messenger id. Only "message" and "timeseconds" have PROPERTY_
 * constants. The accessors only read or assign fields.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

@SuppressWarnings("serial")
public abstract class AbstractOutboundQueue implements Serializable {

	/** Java serial version ID */
	private static final long serialVersionUID = -89290808014385093L;

	// property field names
	public static final String PROPERTY_MESSAGE = "message";
	public static final String PROPERTY_TIMESECONDS = "timeseconds";

	/**
	 * messageId and message are set independently, and nothing here checks that messageId equals
	 * message.getId(), so callers must keep the two in step.
	 */
	private long messageId;
	private Message message;
	/**
	 * timeseconds, timeToLive and lastTransmission are primitive longs that start at 0, while the
	 * Integer settings start as null.
	 */
	private long timeseconds;
	private String receiverUrl;
	private String packaging;
	private long timeToLive;
	private Integer retryInterval;
	private Integer retries;
	private Integer parallelDeliveries;
	private Integer ackRequired;
	private String senderId;
	private String receiverId;
	private long lastTransmission;
	private Integer messengerId;

	/**
	 * Leaves messageId and the long times at 0 and every reference and Integer field null.
	 */
	public AbstractOutboundQueue() {
	}

	/**
	 * Sets only the key and the link; every delivery setting stays at 0 or null until its setter
	 * runs.
	 */
	public AbstractOutboundQueue(final long messageId, final Message message) {
		this.messageId = messageId;
		this.message = message;
	}

	/**
	 * Stores each argument as given; no value is range-checked, so a null or negative retries
	 * count is kept as is.
	 */
	public AbstractOutboundQueue(final long messageId, final Message message,
			final long timeseconds, final String receiverUrl,
			final String packaging, final long timeToLive,
			final Integer retryInterval, final Integer retries,
			final Integer parallelDeliveries, final Integer ackRequired,
			final String senderId, final String receiverId,
			final long lastTransmission, final Integer messengerId) {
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

	public long getMessageId() {
		return this.messageId;
	}

	public void setMessageId(final long messageId) {
		this.messageId = messageId;
	}

	public Message getMessage() {
		return this.message;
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

	public void setReceiverUrl(final String receiverUrl) {
		this.receiverUrl = receiverUrl;
	}

	public String getPackaging() {
		return this.packaging;
	}

	public void setPackaging(final String packaging) {
		this.packaging = packaging;
	}

	/**
	 * A primitive long, so an entry built without a time to live reads 0 here.
	 */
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

	/**
	 * Reads 0 for an entry whose last transmission time was never set.
	 */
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
