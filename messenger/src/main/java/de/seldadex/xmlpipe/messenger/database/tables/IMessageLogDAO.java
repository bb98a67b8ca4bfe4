/*
 * Declares the message log store: writing entries tied to a message id, returning
 * MessageDetailItem lists per message id, and deleting a message's entries, optionally inside a
 * caller's Session.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messagemonitor.MessageDetailItem;
import de.seldadex.xmlpipe.messenger.database.DbException;

import java.util.List;

import org.hibernate.Session;

/**
 * DAO for Xpipe Log
 *
 */
public interface IMessageLogDAO {
    void dbConsistencyCheck() throws DbException;

    /**
     * Writes a message into the message log
     *
     * @param type Message type.
     */
    void log2db(int type, long mId, String msg);

    void dbCleanup() throws DbException;

    int deleteFromMessageLog(long messageId) throws DbException;

    int deleteFromMessageLog(long id, Session session) throws DbException;

    List<MessageDetailItem> getDetails(long msgId) throws DbException;

    /**
     * Unlike log2db, this writer takes a classCode and declares DbException.
     */
    void writeLog2db(int logTypeId, long messageId, long classCode, String logtext) throws DbException;
}
