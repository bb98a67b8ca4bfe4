package de.seldadex.xmlpipe.messenger.archive;

/**
 * Thrown by an {@link IArchiver} when files cannot be archived, read or deleted. Unchecked, as the
 * archive readers call it from methods that do not declare it.
 */
public class ArchiverException extends RuntimeException {

    private static final long serialVersionUID = 4391857703921750214L;

    /**
     * @param message the exception message
     */
    public ArchiverException(final String message) {
        super(message);
    }

    /**
     * @param message the exception message
     * @param cause   the cause
     */
    public ArchiverException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
