package de.seldadex.xmlpipe.listener;

/**
 * One error reported to the adapter in an error notification: its kind and a description.
 */
public class ErrorNotificationResult {

    /**
     * The kinds of errors; the constant name is passed on as the "ErrorNotificationResult"
     * processing directive.
     */
    public enum ErrorType {
        CONTENT_VALIDATION_ERROR,
        DECOMPRESSION_ERROR,
        DECRYPTION_ERROR,
        OTHER_ERROR,
        PACKAGING_ERROR,
        SIGNATURE_ERROR
    }

    private final ErrorType _code;

    private final String _description;

    public ErrorNotificationResult(final ErrorType code, final String description) {
        _code = code;
        _description = description;
    }

    public ErrorType getCode() {
        return _code;
    }

    public String getDescription() {
        return _description;
    }
}
