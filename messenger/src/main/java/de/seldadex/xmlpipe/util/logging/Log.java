/*
 * Wraps a Commons Logging logger so that each log line can carry a bracketed identifier of the
 * message it concerns. Each level method builds its text through one of the two getLog helpers and
 * passes the result to the wrapped logger, with the Throwable where one is given. The level checks
 * only pass through to the wrapped logger. A message object of another type, or a null one, gets
 * no prefix.
 */
package de.seldadex.xmlpipe.util.logging;

import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.XpMessage;

import org.apache.commons.logging.LogFactory;

public class Log {
    private final static String LOG_START2               = "] ";
    private final static String LOG_START                = "[";

    /**
     * Looked up by name once in the constructor, then shared by every call on this instance.
     */
    private final org.apache.commons.logging.Log _log;

    public Log(final String logString) {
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

    public void trace(final Object message, final Object log) {
        _log.trace(getLog(message, log));
    }

    /**
     * These long overloads always add the prefix, even when the id is negative, unlike the
     * XpMessage path.
     */
    public void trace(final long dbId, final Object log) {
        _log.trace(getLog(dbId, log));
    }

    public void debug(final Object message, final Object log) {
        _log.debug(getLog(message, log));
    }

    public void debug(final long dbId, final Object log) {
        _log.debug(getLog(dbId, log));
    }

    public void info(final Object message, final Object log) {
        _log.info(getLog(message, log));
    }

    public void info(final long dbId, final Object log) {
        _log.info(getLog(dbId, log));
    }

    public void warn(final Object message, final Object log) {
        _log.warn(getLog(message, log));
    }

    public void warn(final long dbId, final Object log) {
        _log.warn(getLog(dbId, log));
    }

    public void error(final Object message, final Object log) {
        _log.error(getLog(message, log));
    }

    public void error(final Object message, final Object log, final Throwable t) {
        _log.error(getLog(message, log), t);
    }

    public void error(final long dbId, final Object log) {
        _log.error(getLog(dbId, log));
    }

    public void error(final long dbId, final Object log, final Throwable t) {
        _log.error(getLog(dbId, log), t);
    }

    public void fatal(final Object message, final Object log) {
        _log.fatal(getLog(message, log));
    }

    public void fatal(final Object message, final Object log, final Throwable t) {
        _log.fatal(getLog(message, log), t);
    }

    /**
     * Logging straight through the returned logger skips the prefix.
     */
    public org.apache.commons.logging.Log getInteralLog() {
        return _log;
    }

    private String getLog(final Object message, final Object log) {
        if (message != null) {
            if (message instanceof XpMessage) {
                XpMessage mess = (XpMessage) message;
                // A database id of -1 or below counts as absent, so the message id is used
                // instead: id 42 and log "sent" give "[42] sent", id -1 gives "[" plus the message
                // id plus "] sent". A null log is concatenated as the text "null".
                return LOG_START + (mess.getDatabaseId() > -1 ? String.valueOf(mess.getDatabaseId()) : mess.getMessageId())
                                 + LOG_START2 + ((log == null) ? null : log.toString());
            } else if (message instanceof BackEndMessage) {
                BackEndMessage mess = (BackEndMessage) message;
                // A null database id falls back to the transfer ID text.
                return LOG_START + (mess.getDatabaseId() != null? mess.getDatabaseId() : mess.getTransferIDText())
                                 + LOG_START2 + ((log == null) ? null : log.toString());
            }
        }

        // Reached for null or other message types: the bare log text, or "NULL" when log is null
        // too.
        if (log != null) {
            return log.toString();
        }

        return "NULL";
    }

    private String getLog(final long databaseId, final Object log) {
        // For example, 7 and "done" give "[7] done".
        return LOG_START + String.valueOf(databaseId) + LOG_START2 + ((log == null) ? null : log.toString());
    }

}
