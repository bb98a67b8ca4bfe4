package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

/**
 * @see AbstractMdndata
 */
public class Mdndata extends AbstractMdndata implements Serializable {

    /** Serial version UID of this class */
    private static final long serialVersionUID = 3251108065609941757L;

    /** HQL query that deletes MDN data entries of messages created before the time given to the query */
    public static final String QUERY_DELETE_OLD_MDNDATA = "delete de.seldadex.xmlpipe.messenger.database.hibernate.Mdndata mdndata where mdndata.message in (select message from de.seldadex.xmlpipe.messenger.database.hibernate.Message message where message.creationTime<?0)";

    /** HQL query that deletes MDN data entries for a message with a specific ID */
    public static final String QUERY_DELETE_MDNDATA_BY_ID = "delete de.seldadex.xmlpipe.messenger.database.hibernate.Mdndata mdndata where mdndata.message in (select message from de.seldadex.xmlpipe.messenger.database.hibernate.Message message where message.id=?1)";

    /**
     * No-arg constructor, which Hibernate needs when it loads rows.
     */
    public Mdndata() {
        // Default constructor
    }

    /**
     * The numeric message ID and the Message object are both passed on to AbstractMdndata
     * unchanged.
     */
    public Mdndata(final long messageId, final Message message) {
        super(messageId, message);
    }

    /**
     * Also sets the digest and the name of its algorithm, both as strings.
     */
    public Mdndata(final long messageId, final Message message, final String digest, final String digestAlgorithm) {
        super(messageId, message, digest, digestAlgorithm);
    }
}
