/*
 * Wraps a Commons Logging log and puts a bracketed identifier taken from the message object in
 * front of each text. Every level method passes its two arguments through the private getLog
 * overloads and hands the built string to the same level on the wrapped log. The Object overload
 * reads the identifier from an XpMessage or a BackEndMessage. The long overload takes the id
 * directly.
 */
package de.seldadex.xmlpipe.util.logging;

import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.XpMessage;

import org.apache.commons.logging.LogFactory;

public class Log {
    private static final String LOG_START2 = "] ";
    private static final String LOG_START = "[";

    /**
     * The wrapped logger, named by the string passed to the constructor.
     */
    private final org.apache.commons.logging.Log _log;

    public Log(String logString) {
        _log = LogFactory.getLog(logString);
    }

    public boolean isTraceEnabled() {
        return _log.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return _log.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return _log.isInfoEnabled();
    }

    public boolean isWarnEnabled() {
        return _log.isWarnEnabled();
    }

    public boolean isErrorEnabled() {
        return _log.isErrorEnabled();
    }

    public boolean isFatalEnabled() {
        return _log.isFatalEnabled();
    }

    public void trace(Object message, Object log) {
        _log.trace(getLog(message, log));
    }

    public void trace(long dbId, Object log) {
        _log.trace(getLog(dbId, log));
    }

    public void debug(Object message, Object log) {
        _log.debug(getLog(message, log));
    }

    public void debug(long dbId, Object log) {
        _log.debug(getLog(dbId, log));
    }

    public void info(Object message, Object log) {
        _log.info(getLog(message, log));
    }

    public void info(long dbId, Object log) {
        _log.info(getLog(dbId, log));
    }

    public void warn(Object message, Object log) {
        _log.warn(getLog(message, log));
    }

    public void warn(long dbId, Object log) {
        _log.warn(getLog(dbId, log));
    }

    public void error(Object message, Object log) {
        _log.error(getLog(message, log));
    }

    public void error(Object message, Object log, Throwable t) {
        _log.error(getLog(message, log), t);
    }

    public void error(long dbId, Object log) {
        _log.error(getLog(dbId, log));
    }

    public void error(long dbId, Object log, Throwable t) {
        _log.error(getLog(dbId, log), t);
    }

    public void fatal(Object message, Object log) {
        _log.fatal(getLog(message, log));
    }

    public void fatal(Object message, Object log, Throwable t) {
        _log.fatal(getLog(message, log), t);
    }

    /**
     * Gives callers the wrapped logger for calls that this class does not pass through.
     */
    public org.apache.commons.logging.Log getInteralLog() {
        return _log;
    }

    /**
     * Returns only the log text, or "NULL", when the message is null or of any other type.
     */
    private String getLog(Object message, Object log) {
        if (message != null) {
            if (message instanceof XpMessage) {
                XpMessage xpMessage = (XpMessage) message;
                // Prefers the database id when it is above -1, otherwise the message id; e.g.
                // database id 42 and log "sent" give "[42] sent", and a null log gives "[42]
                // null".
                return LOG_START + (xpMessage.getDatabaseId() > -1 ? String.valueOf(xpMessage.getDatabaseId()) : xpMessage.getMessageId()) + LOG_START2 +
                        (log == null ? null : log.toString());
            } else if (message instanceof BackEndMessage) {
                BackEndMessage backEndMessage = (BackEndMessage) message;
                // Uses the database id when it is not null, otherwise the transfer id text.
                return LOG_START + (backEndMessage.getDatabaseId() != null ? backEndMessage.getDatabaseId() : backEndMessage.getTransferIDText()) +
                        LOG_START2 + (log == null ? null : log.toString());
            }
        }
        // Reached for null or unrecognized messages; the message object itself is not printed.
        if (log != null) {
            return log.toString();
        } else {
            return "NULL";
        }
    }

    private String getLog(long databaseId, Object log) {
        // A null log prints as "[42] null", as in the Object overload.
        return LOG_START + String.valueOf(databaseId) + LOG_START2 + (log == null ? null : log.toString());
    }
}
