package de.seldadex.xmlpipe.messenger;

/**
 * The ProcessingResult class holds information about the latest procession of an xpMessage object.
 */
public class ProcessingResult {
    /**
     * Defines the error code for the case that no error occurred.
     */
    public static final int OK = 0;
    /**
     * Defines the error code for the case that an XML validation error occurred.
     */
    public static final int XML_VALIDATION_ERROR = 1;
    /**
     * Defines the error code for the case that a decryption error occurred.
     */
    public static final int DECRYPTION_ERROR = 2;
    /**
     * Defines the error code for the case that an encryption error occurred.
     */
    public static final int ENCRYPTION_ERROR = 3;
    /**
     * Defines the error code for the case that a signature error occurred.
     */
    public static final int SIGNATURE_ERROR = 4;
    /**
     * Defines the error code for the case that an compression error occurred.
     */
    public static final int COMPRESSION_ERROR = 5;
    /**
     * Defines the error code for the case that an internal error occurred.
     */
    public static final int INTERNAL_ERROR = 6;
    /**
     * Defines the error code for the case that an unknown communication partner was trying to get in contact.
     */
    public static final int UNKNOWN_COMMUNICATION_PARTNER = 7;
    /**
     * Defines the error code for a sequence error caused by an expired time to live.
     */
    public static final int SEQUENCE_ERROR_TTLEXPIRED = 8;

    /**
     * The result code is meant to be one of the constants 0 to 8. The constructor does not check
     * this, so any int is accepted.
     */
    private final int _resultCode;
    private final String _location;
    private final String _description;

    /**
     * Constructor for a new ProcessingResult.
     *
     * @param rcode       resultcode
     * @param location    location
     * @param description description
     */
    public ProcessingResult(final int rcode, final String location, final String description) {
        // Fields are final and stored as given, including null location or description, so a
        // result cannot change after construction.
        _resultCode = rcode;
        _location = location;
        _description = description;
    }

    /**
     * Gets the description of this Processing Result.
     *
     * @return description
     */
    public String getDescription() {
        return _description;
    }

    /**
     * Get the Resultcode as int.
     *
     * @return The resultcode
     */
    public int getResultCode() {
        return _resultCode;
    }

    /**
     * Get the processing location as String.
     *
     * @return The location as String.
     */
    public String getLocation() {
        return _location;
    }
}
