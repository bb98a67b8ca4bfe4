/*
 * Declares storage of Conversation records: insert, update, delete, lookup by long database id or
 * by String conversation id, sequence offset updates, orphan removal and maintenance checks.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.hibernate.Conversation;

import org.hibernate.Session;

public interface IConversationDAO {
    void insertConversation(Conversation conversation) throws DbException;

    void updateConversation(Conversation storedConversation) throws DbException;

    void deleteConversation(Conversation storedConversation);

    /**
     * Runs the delete in a Session the caller supplies and, unlike the one-argument form, declares
     * DbException.
     */
    void deleteConversation(Conversation storedConversation, Session session) throws DbException;

    Conversation getConversation(long id);

    Conversation getConversationData(String conversationId);

    long getConversationDataId(String conversationId);

    void dbConsistencyCheck() throws DbException;

    void dbCleanup() throws DbException;

    void updateSequenceOffset(long currentOffset, long newOffset) throws DbException;

    void deleteOrphaned();
}
