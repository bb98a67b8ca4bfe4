/*
 * Enum constants bundle an ebMS error code, a short description and three enum-valued attributes,
 * all fixed at construction. Callers read them through plain getters, so each constant is
 * immutable.
 */
package de.seldadex.xmlpipe.messenger.packaging;

/**
 * The ebMS 3.0 processing errors the messenger reports (ebMS 3.0 Core, 6.7; EBMS:0303 from the
 * AS4 profile, 5.2.3), each with its category, origin, severity and short description as defined
 * there. The constant names of Category, Origin and ErrorSeverity are the values written into
 * eb:Error.
 */
public enum AS4Error {
    /**
     * The constructor takes code, description, severity, category, origin in that order. Every
     * constant listed uses severity failure.
     */
    EBMS_0001("EBMS:0001", "ValueNotRecognized", ErrorSeverity.failure, Category.Content, Origin.ebMS),
    EBMS_0003("EBMS:0003", "ValueInconsistent", ErrorSeverity.failure, Category.Content, Origin.ebMS),
    EBMS_0004("EBMS:0004", "Other", ErrorSeverity.failure, Category.Content, Origin.ebMS),
    EBMS_0008("EBMS:0008", "FeatureNotSupported", ErrorSeverity.failure, Category.Unpackaging, Origin.ebMS),
    EBMS_0009("EBMS:0009", "InvalidHeader", ErrorSeverity.failure, Category.Unpackaging, Origin.ebMS),
    EBMS_0011("EBMS:0011", "ExternalPayloadError", ErrorSeverity.failure, Category.Content, Origin.ebMS),
    /**
     * The three security-origin errors all fall under category Processing.
     */
    EBMS_0101("EBMS:0101", "FailedAuthentication", ErrorSeverity.failure, Category.Processing, Origin.security),
    EBMS_0102("EBMS:0102", "FailedDecryption", ErrorSeverity.failure, Category.Processing, Origin.security),
    EBMS_0103("EBMS:0103", "PolicyNoncompliance", ErrorSeverity.failure, Category.Processing, Origin.security),
    /**
     * This is the only constant with category Communication.
     */
    EBMS_0303("EBMS:0303", "DecompressionFailure", ErrorSeverity.failure, Category.Communication, Origin.ebMS);

    public enum ErrorSeverity {
        warning, failure
    }

    public enum Category {
        Content, Communication, Unpackaging, Processing
    }

    public enum Origin {
        ebMS, reliability, security
    }

    /**
     * This holds the colon form, e.g. "EBMS:0303" for EBMS_0303, not the constant's underscore
     * name.
     */
    private final String _errorCode;
    private final String _shortDescription;
    private final ErrorSeverity _severity;
    private final Category _category;
    private final Origin _origin;

    AS4Error(final String errorCode, final String shortDescription, final ErrorSeverity severity,
            final Category category, final Origin origin) {
        _errorCode = errorCode;
        _shortDescription = shortDescription;
        _severity = severity;
        _category = category;
        _origin = origin;
    }

    /**
     * This returns the code string given to the constructor, so it differs from name(). For
     * example, EBMS_0001 yields "EBMS:0001".
     */
    public String getErrorCode() {
        return _errorCode;
    }

    public String getShortDescription() {
        return _shortDescription;
    }

    public ErrorSeverity getSeverity() {
        return _severity;
    }

    public Category getCategory() {
        return _category;
    }

    public Origin getOrigin() {
        return _origin;
    }
}
