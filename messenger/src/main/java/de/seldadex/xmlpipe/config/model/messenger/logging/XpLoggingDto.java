/*
 * Holds logging settings: one XpLogLevel for the messenger and one for JDBC, a flag for logging
 * only errors in the database, and an okEventAge value. Setters return this for chaining, and
 * equals, hashCode and toString cover all four fields.
 */
package de.seldadex.xmlpipe.config.model.messenger.logging;

import java.util.Objects;

/**
 * DTO for configuration of logging of event data
 */
public class XpLoggingDto {
    /**
     * Both levels start as null until set; nothing here falls back to a default level.
     */
    private XpLogLevel messengerLogLevel;
    private XpLogLevel jdbcLogLevel;
    private boolean logOnlyErrorsInDb;
    /**
     * Boxed, so an unset age (null) stays distinct from 0.
     */
    private Integer okEventAge;

    public XpLogLevel getMessengerLogLevel() {
        return messengerLogLevel;
    }

    public XpLoggingDto setMessengerLogLevel(XpLogLevel messengerLogLevel) {
        this.messengerLogLevel = messengerLogLevel;
        return this;
    }

    public XpLogLevel getJdbcLogLevel() {
        return jdbcLogLevel;
    }

    public XpLoggingDto setJdbcLogLevel(XpLogLevel jdbcLogLevel) {
        this.jdbcLogLevel = jdbcLogLevel;
        return this;
    }

    public boolean isLogOnlyErrorsInDb() {
        return logOnlyErrorsInDb;
    }

    public XpLoggingDto setLogOnlyErrorsInDb(boolean logOnlyErrorsInDb) {
        this.logOnlyErrorsInDb = logOnlyErrorsInDb;
        return this;
    }

    public Integer getOkEventAge() {
        return okEventAge;
    }

    public XpLoggingDto setOkEventAge(Integer okEventAge) {
        this.okEventAge = okEventAge;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpLoggingDto)) return false;
        XpLoggingDto that = (XpLoggingDto) o;
        // Enum constants are singletons, so == on the levels matches equals and handles null. The
        // Integer age goes through Objects.equals, because == on boxed Integers compares
        // references.
        return logOnlyErrorsInDb == that.logOnlyErrorsInDb &&
                messengerLogLevel == that.messengerLogLevel &&
                jdbcLogLevel == that.jdbcLogLevel &&
                Objects.equals(okEventAge, that.okEventAge);
    }

    @Override
    public int hashCode() {
        return Objects.hash(messengerLogLevel, jdbcLogLevel, logOnlyErrorsInDb, okEventAge);
    }

    @Override
    public String toString() {
        return "XpLoggingDto{" +
                "messengerLogLevel=" + messengerLogLevel +
                ", jdbcLogLevel=" + jdbcLogLevel +
                ", logOnlyErrorsInDb=" + logOnlyErrorsInDb +
                ", okEventAge=" + okEventAge +
                '}';
    }
}
