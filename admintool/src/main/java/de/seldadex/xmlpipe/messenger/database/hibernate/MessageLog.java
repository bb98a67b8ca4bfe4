/*
 * Message log entry type built through AbstractMessageLog from an id, a log message number and
 * extra text, holding two HQL delete statements: one by log age and one by message id.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

@SuppressWarnings("serial")
public class MessageLog extends AbstractMessageLog implements
		Serializable {

	/** Java serial version ID */
	private static final long serialVersionUID = -9184994854070543088L;

	public MessageLog() {
	}

	public MessageLog(final long id, final int logMessageID,
			final String additionalText) {
		super(id, logMessageID, additionalText);
	}

	/**
	 * The cutoff is compared against the log's own timestamp, not a message's messageTime, so this
	 * needs no Message subquery and its order relative to the message deletes does not matter.
	 */
	public static final String QUERY_DELETE_OLD_MESSAGE_LOGS = "delete de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog messageLog "
			+ "where messageLog.timestamp<?0";

	/**
	 * ?0 is matched against messageLog.messageID; every log row for that id is removed.
	 */
	public static final String QUERY_DELETE_MESSAGE_LOGS_BY_ID = "delete de.seldadex.xmlpipe.messenger.database.hibernate.MessageLog messageLog "
			+ "where messageLog.messageID=?0";

}
