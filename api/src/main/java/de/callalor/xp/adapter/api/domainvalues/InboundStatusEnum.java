package de.callalor.xp.adapter.api.domainvalues;

/**
 * Inbound outcome; only TEMPORARY_ERROR describes a condition expected to pass.
 */
public enum InboundStatusEnum {
    /**
     * Represents success. The message was transferred to the receiver
     */
    SUCCESS,

    /** The message failed, because it does not fit on the connection offered. */
    REJECTED,

    /**
     * A temporary error occurred, e.g. the connection was not available.
     */
    TEMPORARY_ERROR

}
