/*
 * Keeps the FILE_REF entries that name a message's file, together with the folder stored on the
 * Message row, and uses a fresh Hibernate session for each public call. insertMessageFileReference
 * first lets updateMessageFileReference rename any existing references in its own transaction.
 * Only when none existed does it set the folder and save a new FileRef in a second transaction;
 * otherwise it hands the folder change to updateMessageFolder. deleteFromFileRef also has a
 * session-level variant for callers that already hold a transaction. dbConsistencyCheck attaches a
 * test reference to a Message found by a fixed messageId, and dbCleanup removes that message's
 * references through the injected IMessageDAO.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.FileRef;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;

import java.io.File;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;

public class FileRefDAO extends BaseDAO implements IFileRefDAO {

	/**
	 * File name that dbConsistencyCheck writes.
	 */
	private static final String TEST_VALUE_FILE_NAME = "my.file.name_1234567890";
	/**
	 * Used only by dbCleanup, to turn the test messageId into the message's database id.
	 */
	private final IMessageDAO _messageDAO; 
	
	public FileRefDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders, IMessageDAO messageDAO) {
		super(hibernateSessionFactory, folders);
		_messageDAO = messageDAO;
	}

	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO#insertMessageFileReference(long, java.io.File, java.lang.String)
	 */
	@Override
	public void insertMessageFileReference(long messageDataId, File folder, String filename) throws DbException {
		Session session = null;
		Transaction trans = null;
		try {
			// A return of 0 means the message had no FileRef yet. That update has already run and
			// committed in its own session before this branch starts.
			if (updateMessageFileReference(messageDataId, filename) == 0) {
				session = createNewSession();
				trans = session.beginTransaction();

				Criteria crit = session.createCriteria(Message.class);
				crit.add(Restrictions.eq("id", messageDataId));
				// If no Message has this id, message is null and the next access throws. The
				// failure ends as DbException 13038 after rollback.
				Message message = (Message) crit.uniqueResult();
				String newFolder = convertFolderToString(folder);
				// The Message row is rewritten only when its stored folder differs from the
				// folder's absolute path, and the value written is the convertFolderToString form.
				if (!folder.getAbsolutePath().equals(message.getFolder())) {
					message.setFolder(newFolder);
					session.update(message);
				}

				// A null filename still updates the folder but adds no FileRef.
				if (filename != null) {
					FileRef fileRef = new FileRef();
					fileRef.setMessageId(messageDataId);
					fileRef.setFileName(filename);
					session.save(fileRef);
				}
				trans.commit();
			} else {
				// References already existed and have been renamed, so only the folder is synced
				// here. That sync runs in another transaction whose errors are logged, not thrown.
				updateMessageFolder(messageDataId, folder);
			}
		} catch (Exception e) {
			rollbackTransaction(trans);
			_log.warn("File Reference could not be saved in database:" + e);
			throw new DbException(13038, "File Reference could not be saved in database:" + e.getMessage());
		} finally {
			closeSession(session);
		}
	}

	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO#updateMessageFileReference(long, java.lang.String)
	 */
	@Override
	public int updateMessageFileReference(long messageDataID, String filename) throws DbException {
		int result = 0;
		Session session = null;
		Transaction trans = null;
		try {			
			session = createNewSession();
			trans = session.beginTransaction();
			
			Criteria crit = session.createCriteria(Message.class);
			crit.add(Restrictions.eq("id", messageDataID));
			Message message = (Message) crit.uniqueResult();
			// Every FileRef of the message gets the same name; for example, two references give a
			// result of 2. An unknown id leaves message null and ends as DbException 13038.
			Set<FileRef> filRefs = message.getFileRefs();
			for (FileRef ref : filRefs) {
				ref.setFileName(filename);
				session.save(ref);
				result = result + 1;
			}
			trans.commit();
		} catch (Exception e) {
			rollbackTransaction(trans);
			throw new DbException(13038, "could not update file reference in database:" + e.getMessage());
		} finally {
			closeSession(session);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO#writeMessageFileReference(long, java.lang.String)
	 */
	@Override
	public void writeMessageFileReference(long messageDataID, String filename) throws DbException {
		Session session = null;
		Transaction trans = null;
		try {
			// A null or empty name writes nothing and returns without error.
			if (filename != null && filename.length() > 0) {
				session = createNewSession();
				trans = session.beginTransaction();
				FileRef fileRef = new FileRef();
				fileRef.setMessageId(messageDataID);
				fileRef.setFileName(filename);
				session.save(fileRef);
				trans.commit();
			}
		} catch (Exception e) {
			rollbackTransaction(trans);
			_log.warn("File Reference could not be saved in database:" + e);
			throw new DbException(-1, "File Reference could not be saved in database.", e);
		} finally {
			closeSession(session);
		}
	}

	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO#deleteFromFileRef(long)
	 */
	@Override
	public int deleteFromFileRef(long messageDataID) throws DbException {
		int result = 0;
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			// Delegates to the session variant inside this method's own transaction, then commits
			// the bulk delete.
			result = deleteFromFileRef(messageDataID, session);
			trans.commit();
		} catch (DbException e) {
			rollbackTransaction(trans);
			throw e;
		} finally {
			closeSession(session);
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO#deleteFromFileRef(long, org.hibernate.Session)
	 */
	@Override
	public int deleteFromFileRef(long messageDataID, Session session) throws DbException {
		int result = 0;
		try{
			// The bulk HQL delete runs directly in the database rather than through loaded FileRef
			// instances. executeUpdate returns the number of rows removed, which is 0 if the
			// message had none.
			Query q = session.createQuery("delete de.seldadex.xmlpipe.messenger.database.hibernate.FileRef fileRef where fileRef.messageId=?0");
			q.setLong(0, messageDataID);
			result = q.executeUpdate();
		} catch (Exception e) {
			throw new DbException(13048, "Could not delete File reference from Database:" + e.getMessage());
		}
		return result;
	}

	@Override
	public void dbConsistencyCheck() throws DbException {
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			Criteria crit = session.createCriteria(Message.class);
			// A Message with this messageId must already exist. Otherwise message is null, getId
			// throws, and the check fails with 13064.
			crit.add(Restrictions.eq("messageId", "MID-1234567890123456789@vendor.example"));
			Message message = (Message) crit.uniqueResult();
			FileRef fileRef = new FileRef();
			fileRef.setMessageId(message.getId());
			fileRef.setFileName(TEST_VALUE_FILE_NAME);
			session.save(fileRef);
			trans.commit();
		} catch (Exception e) {
			rollbackTransaction(trans);
			throw new DbException(13064, "DB Consistency check for table 'FILE_REF' failed. Reason: " + e.toString());
		} finally{
			closeSession(session);
		}
	}

	@Override
	public void dbCleanup() throws DbException {
		// Deletes every reference of the test message, not only the one the check added.
		deleteFromFileRef(_messageDAO.getMessageDataID("MID-1234567890123456789@vendor.example"));
	}

	@Override
	public void updateMessageFolder(long messageDataId, File folder) {
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			
			Criteria crit = session.createCriteria(Message.class);
			crit.add(Restrictions.eq("id", messageDataId));
			Message message = (Message) crit.uniqueResult();
			
			String newFolder = convertFolderToString(folder);
			// Same folder sync as in insertMessageFileReference. Failures, including an unknown
			// messageDataId, are only logged.
			if (!folder.getAbsolutePath().equals(message.getFolder())) {
				message.setFolder(newFolder);
				session.update(message);
			}

			trans.commit();
		} catch (Exception e) {
			rollbackTransaction(trans);
			_log.error("could not update file reference in database:" + e.getMessage());
		} finally {
			closeSession(session);
		}
	}
}
