/*
 * Declares storage of MDN data: inserting it from a message id, receiver id and MDN string,
 * reading it back as MDNData by long database id, and deleting it, optionally inside a caller's
 * Session.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.transport.MDNData;

import org.hibernate.Session;

public interface IMDNDataDAO {
    void insertMDNData(String messageId, String receiverId, String mdn) throws DbException;

    int deleteMDNData(long dbId) throws DbException;

    int deleteMDNData(long dbId, Session session) throws DbException;

    MDNData getMDNDataById(long dbId) throws DbException;

    void dbConsistencyCheck() throws DbException;

    void dbCleanup() throws DbException;
}
