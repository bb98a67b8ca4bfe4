/*
 * Declares storage of file references for messages: recording a payload file against a message id,
 * updating or writing the stored file name, moving a message folder and deleting references.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.DbException;

import java.io.File;

import org.hibernate.Session;

public interface IFileRefDAO {
    void updateMessageFolder(long dbID, File messageDir);

    void insertMessageFileReference(long messageId, File payloadFileName, String fileName) throws DbException;

    int updateMessageFileReference(long dbId, String fileName) throws DbException;

    void writeMessageFileReference(long dbId, String fileName) throws DbException;

    int deleteFromFileRef(long id) throws DbException;

    /**
     * Session overload, so the delete runs inside a session the caller supplies.
     */
    int deleteFromFileRef(long id, Session session) throws DbException;

    void dbConsistencyCheck() throws DbException;

    void dbCleanup() throws DbException;
}
