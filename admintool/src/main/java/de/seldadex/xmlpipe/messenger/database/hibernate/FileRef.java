/*
 * File reference type built from a message id and a file name, holding two HQL delete statements:
 * one by message age and one by a single message id.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

@SuppressWarnings("serial")
public class FileRef extends AbstractFileRef implements
		Serializable {

	/** Java serial version ID */
	private static final long serialVersionUID = -5386291156329976198L;

	public FileRef() {
	}

	public FileRef(final long messageId, final String fileName) {
		super(messageId, fileName);
	}

	/**
	 * The cutoff is compared against message.messageTime, read through a subquery on Message, so
	 * this must run before those messages are deleted, or it finds nothing to remove.
	 */
	public static final String QUERY_DELETE_OLD_FILE_REFS = "delete de.seldadex.xmlpipe.messenger.database.hibernate.FileRef fileRef "
			+ "where fileRef.messageId in (select message.id "
			+ "from de.seldadex.xmlpipe.messenger.database.hibernate.Message message "
			+ "where message.messageTime<?0)";

	/**
	 * ?0 is a message id; every file reference for that message is removed.
	 */
	public static final String QUERY_DELETE_FILE_REFS_BY_MESSAGE_ID = "delete de.seldadex.xmlpipe.messenger.database.hibernate.FileRef fileRef "
			+ "where fileRef.messageId=?0";

}
