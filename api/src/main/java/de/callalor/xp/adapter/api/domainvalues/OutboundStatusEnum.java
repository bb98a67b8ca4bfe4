package de.callalor.xp.adapter.api.domainvalues;

/**
 * Outbound outcome. FAILED and TRANSMISSION_ERROR are treated as temporary, while INFO and
 * PROCESSED_AND_QUEUED are not final results.
 */
public enum OutboundStatusEnum {
    /**
     * Represents success. The message was transferred to the receiver
     */
    SUCCESS,

    /**
     * Represents and indefinite failure. The message could not be transmitted to the receiver and should be retried again at a later time.
     * No specific error is provided, so the receiving party should consider the error temporary.
     */
    FAILED,

    /**
     * The operation failed, because of an inconsistent configuration.
     */
    CONFIG_ERROR,

    /**
     * A temporary error occurred, e.g. the connection was not available.
     */
    TRANSMISSION_ERROR,

    /**
     * The operation failed, because of a content error.
     */
    CONTENT_ERROR,

    /**
     * The operation is still in progress.
     */
    INFO,

    /**
     * The operation is Processed And Queued for transmission.
     */
    PROCESSED_AND_QUEUED
}
