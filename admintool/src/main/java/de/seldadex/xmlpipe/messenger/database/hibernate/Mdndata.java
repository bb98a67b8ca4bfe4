package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Mdndata extends AbstractMdndata implements Serializable {

	/** Java serial version ID */
	private static final long serialVersionUID = 3251108065609941757L;

	public Mdndata() {
	}

	public Mdndata(final long messageId, final Message message) {
		super(messageId, message);
	}

	public Mdndata(final long messageId, final Message message, final String digest,
			final String digestAlgorithm) {
		super(messageId, message, digest, digestAlgorithm);
	}

	/**
	 * The cutoff here is message.messageTime, as in FileRef and Message, so the same ?0 selects
	 * the same messages. Run this before the messages are deleted, because the subquery reads
	 * them.
	 */
	public static final String QUERY_DELETE_OLD_MDNDATA = "delete de.seldadex.xmlpipe.messenger.database.hibernate.Mdndata mdndata "
			+ "where mdndata.message in (select message "
			+ "from de.seldadex.xmlpipe.messenger.database.hibernate.Message message "
			+ "where message.messageTime<?0)";

	/**
	 * ?0 is a Message id. The match goes through the message association, not a stored id column.
	 */
	public static final String QUERY_DELETE_MDNDATA_BY_ID = "delete de.seldadex.xmlpipe.messenger.database.hibernate.Mdndata mdndata "
			+ "where mdndata.message in (select message "
			+ "from de.seldadex.xmlpipe.messenger.database.hibernate.Message message "
			+ "where message.id=?0)";

}
