package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.config.model.messenger.archive.XpMessagePart;

import java.util.Objects;

public enum FileType
{
    /**
     * These numbers are what is stored in the database; changing one changes how existing rows are
     * read.
     */
    UNKNOWN(0),
    PAYLOAD(1),
    BACKEND_ENVELOPE(2),
    PACKAGING_ENVELOPE(3),
    CERTIFICATE(4),
    SIGNATURE(5),
    ATTACHMENT(6),
    PAYLOAD_TECHNICAL(7);

    private final int dbValue;


    FileType(final int dbValue)
    {
        this.dbValue = dbValue;
    }

    /**
     * This returns the number representing the current enumeration value that can be
     * saved to the Database.
     *
     * @return the dbValue
     */
    public int getDbValue()
    {
        return dbValue;
    }

    /**
     * Translates a Integer that was read from the DB to a typed enumeration value.
     *
     * @param dbValue the number read from the database
     * @return the enumeration value that represents the number read from the DB
     * @throws IllegalArgumentException
     */
    public static FileType fromDbValue(final Integer dbValue)
    {
        if (Objects.isNull(dbValue))
        {
            // A null column value is read as PAYLOAD, the same rule isPayLoad(Integer) applies.
            return PAYLOAD;
        }
        for (final FileType fileType : values())
        {
            // dbValue is unboxed for the comparison; a number without a matching constant ends in
            // IllegalArgumentException.
            if (fileType.getDbValue() == dbValue)
            {
                return fileType;
            }
        }
        throw new IllegalArgumentException("Unknown file type: " + dbValue);
    }

    /**
     * Checks gets whether the given FileType is a Payload.
     *
     * @param fileType the type of a file
     * @return true if fileType is {@link #PAYLOAD}, false otherwise
     */
    public static boolean isPayLoad(final FileType fileType)
    {
        return fileType == PAYLOAD;
    }

    /**
     * Checks whether the given database file type value is a Payload.
     *
     * @param dbValue the database representation of the file type value
     * @return true if dbValue is null or represents {@link #PAYLOAD}, false otherwise
     */
    public static boolean isPayLoad(final Integer dbValue)
    {
        // Null counts as payload, consistent with fromDbValue.
        return Objects.isNull(dbValue) || dbValue == PAYLOAD.getDbValue();
    }

    /**
     * Checks whether the current enum value is a Payload.
     * @return true if this value is {@link #PAYLOAD}, false otherwise
     */
    public boolean isPayLoad()
    {
        return this.dbValue == PAYLOAD.getDbValue();
    }

    /**
     * Checks whether the file type from the database is an attachment.
     * @param dbValue the database representation of the file type value
     * @return true if file type value represents {@link #ATTACHMENT}, false otherwise
     */
    public static boolean isAttachment(final Integer dbValue)
    {
        // Null is never an attachment.
        return Objects.nonNull(dbValue) && dbValue == ATTACHMENT.getDbValue();
    }

    /**
     * Converts a given xp message part to its equivalent enum representation.
     * @param xpMessagePart the object to convert
     * @return the equivalent enum representation
     */
    public static FileType fromXpMessagePart(XpMessagePart xpMessagePart)
    {
        if (Objects.isNull(xpMessagePart))
        {
            // A null part maps to UNKNOWN, whereas a null database value maps to PAYLOAD.
            return FileType.UNKNOWN;
        }
        // A switch expression over an enum must cover every constant, so a new XpMessagePart
        // constant stops this from compiling. UNKNOWN and PAYLOAD_TECHNICAL are never produced
        // here.
        return switch (xpMessagePart)
        {
            case PAYLOAD -> FileType.PAYLOAD;
            case BACKEND_ENVELOPE -> FileType.BACKEND_ENVELOPE;
            case CERTIFICATE -> FileType.CERTIFICATE;
            case SIGNATURE -> FileType.SIGNATURE;
            case ATTACHMENT -> FileType.ATTACHMENT;
            case PACKAGING_ENVELOPE -> FileType.PACKAGING_ENVELOPE;
        };
    }
}
