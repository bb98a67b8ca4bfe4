package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Embeddable;

import java.io.Serial;
import java.io.Serializable;

/**
 * Class to handle compound ID from messagearchiv database table and part number 
 */
@Embeddable
public class MessageArchiveDataId implements Serializable {
    /** Serial version UID of this class */
    @Serial
    private static final long serialVersionUID = 5465006979521650964L;

    /** ID of the message in the messagearchiv table */
    @Column(name = "ID")
    private long databaseId;

    /** Part number */
    @Column(name = "PART")
    private int part;

    public long getDatabaseId() {
        return databaseId;
    }

    /**
     * Together with part, this forms the key, so one databaseId appears once per part.
     */
    public MessageArchiveDataId setDatabaseId(final long databaseId) {
        this.databaseId = databaseId;
        return this;
    }

    public int getPart() {
        return part;
    }

    /**
     * Both fields are primitives, so a new instance has databaseId 0 and part 0.
     */
    public MessageArchiveDataId setPart(final int part) {
        this.part = part;
        return this;
    }
}
