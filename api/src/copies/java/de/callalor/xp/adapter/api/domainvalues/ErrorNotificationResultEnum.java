package de.callalor.xp.adapter.api.domainvalues;

/**
 * Configuration problems leave the payload untouched; content problems concern the message or its
 * payload.
 */
public enum ErrorNotificationResultEnum {
    /**
     * Sending processing errors to the XP manager as errors
     * in technical levels (e. g. adapters, runtime systems)
     * in the configuration of the XP solution (e. g. E-File types, E-File
     * handling processes, E-File directories) – payload is not affected.
     */
    CONFIG_ERROR,

    /**
     * Signaling errors either on message level (e. g. wrong E-File type)
     * or deeper (e. g. invalid XML payload).
     */
    CONTENT_ERROR
}
