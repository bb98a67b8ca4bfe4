/*
 * Concrete outbound queue entity that adds HQL statement strings on top of AbstractOutboundQueue.
 * Each statement names the entity by its fully qualified class name and reuses the parent's
 * property constants, so moving or renaming the class changes the query text with it.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

/**
 * The persistent class for the OUTBOUND_QUEUE database table.
 */
public class OutboundQueue extends AbstractOutboundQueue implements Serializable {
	private static final long serialVersionUID = -6458917626357931373L;

	/**
	 * Bulk delete of entries whose timeseconds is less than positional parameter ?0.
	 */
	public static final String QUERY_DELETE_OLD_OUTBOUND_QUEUE = ("delete " + OutboundQueue.class.getName() + " outboundQueue where outboundQueue." + PROPERTY_TIMESECONDS + "<?0");

	public static final String QUERY_DELETE_OLD_OUTBOUND_QUEUE_WITH_IDS = ("delete " + OutboundQueue.class.getName() + " outboundQueue where outboundQueue." + "id in (:ids)");

	/**
	 * Sets lastTransmission to 0 for every entry whose messengerId equals ?0, the same value
	 * addToOutboundQueue gives a new entry.
	 */
	public static final String QUERY_RESET_ALL_OUTBOUND = ("update " + OutboundQueue.class.getName() + " set " + "lastTransmission" + "=0 where " + PROPERTY_MESSENGER_ID + "=?0");

	public OutboundQueue() {
	}

	/**
	 * Takes a primitive long and boxes it, so a null id cannot be passed through these
	 * constructors.
	 */
	public OutboundQueue(final long messageId, final Message message) {
		super(Long.valueOf(messageId), message);
	}

	public OutboundQueue(final long messageId, final Message message, final long timeseconds, final String receiverURL, final String packaging, final long timeToLive, final Integer retryInterval, final Integer retries,
			final Integer parallelDeliveries, final Integer ackRequired, final String senderID, final String receiverID, final long lastTransmission, final Integer messengerID) {
		super(Long.valueOf(messageId), message, timeseconds, receiverURL, packaging, timeToLive, retryInterval, retries, parallelDeliveries, ackRequired, senderID, receiverID, lastTransmission, messengerID);
	}
}
