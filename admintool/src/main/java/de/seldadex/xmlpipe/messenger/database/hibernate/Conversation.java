/*
 * Conversation type built through AbstractConversation's constructors, holding two HQL statements:
 * one deletes conversations that no message refers to, and one counts the messages that refer to a
 * given conversation.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.util.Set;

@SuppressWarnings("serial")
public class Conversation extends AbstractConversation {

	/** Java serial version ID */
	private static final long serialVersionUID = -9183237036988947727L;
	
	public Conversation() {
	}

	public Conversation(final String conversationId, final long sequenceOffset,
			final Set<Message> messages) {
		super(conversationId, sequenceOffset, messages);
	}

	public Conversation(final String conversationId, final long sequenceOffset) {
		super(conversationId, sequenceOffset);
	}

	public Conversation(final String conversationId) {
		super(conversationId);
	}
	
	/**
	 * The subquery drops messages with a null conversation; a NULL inside a NOT IN list would make
	 * the test unknown for every row, and then nothing would be deleted.
	 */
	public static final String QUERY_DELETE_OLD_CONVERSATIONS = "delete de.seldadex.xmlpipe.messenger.database.hibernate.Conversation conversation "
			+ "where conversation not in (select message.conversation "
			+ "from de.seldadex.xmlpipe.messenger.database.hibernate.Message message "
			+ "where message.conversation is not NULL)";

	/**
	 * ?0 is bound to a Conversation; a count of 0 means no message refers to it.
	 */
	public static final String QUERY_GET_COUNT_OF_REFERENCES = "select count (message) "
			+ "from de.seldadex.xmlpipe.messenger.database.hibernate.Message message "
			+ "where message.conversation=?0";

}
