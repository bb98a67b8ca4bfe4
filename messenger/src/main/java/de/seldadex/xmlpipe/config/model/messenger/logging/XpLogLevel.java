package de.seldadex.xmlpipe.config.model.messenger.logging;

/**
 * Enum to define levels for logging
 */
public enum XpLogLevel {
    /**
     * Turn off all logging
     */
    OFF,
    /**
     * Log only fatal events
     */
    FATAL,
    /**
     * Log errors and fatal events
     */
    ERROR,
    /**
     * Log warnings and above levels
     */
    WARN,
    /**
     * Log info and above levels
     */
    INFO,
    /**
     * Log debugs and above levels
     */
    DEBUG,
    /**
     * Log all available events
     */
    TRACE
}
