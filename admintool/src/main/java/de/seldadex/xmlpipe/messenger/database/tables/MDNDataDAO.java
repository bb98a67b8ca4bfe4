package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.Mdndata;
import de.seldadex.xmlpipe.messenger.database.hibernate.Message;
import de.seldadex.xmlpipe.messenger.transport.MDNData;

import org.hibernate.Criteria;
import org.hibernate.ObjectNotFoundException;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.Query;

/**
 * DAO that is used to work with information for MDN messages in the database in MDNDATA table. 
 *
 */
public class MDNDataDAO extends BaseDAO implements IMDNDataDAO
{
	// characters stripped from the message id
	private static final char SPACE = ' ';
	/**
	 * Angle brackets become spaces and trim removes them only at the ends. For example,
	 * "<abc@host>" becomes "abc@host", while brackets inside the id remain as inner spaces.
	 */
	private static final char GT = '>';
	private static final char LT = '<';
	
	private static final String TEST_VALUE_DIGEST = "my.digest_1234567890";
	private static final String TEST_VALUE_DIGEST_ALGORITHM = "my.digest.algorithm_1234567890";
	
	private final IMessageDAO _messageDAO;
	
	/*
	 * constructor
	 */
	public MDNDataDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders, IMessageDAO messageDAO) {
		super(hibernateSessionFactory, folders);
		_messageDAO = messageDAO;
	}
	
	/*
	 * insert entry into MDNDATA table for a message
	 */
	@Override
	public void insertMDNData(String messageId, String messageDigest, String messageDigestAlgorithm) throws DbException {
		// Never throws despite its signature. Any failure, including a null messageId or more than
		// one matching message, is rolled back and logged as a warning.
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			// remove <> from beginning and end
			String fixedMessageId = messageId.replace(LT, SPACE).replace(GT, SPACE).trim();
			// get messageDataID of the outbound message
			Criteria crit = session.createCriteria(de.seldadex.xmlpipe.messenger.database.hibernate.Message.class);
			crit.add(Restrictions.eq("messageId", fixedMessageId));
			// Matches only outbound messages, where inbound is 0.
			crit.add(Restrictions.eq("inbound", 0));
			Message message = (de.seldadex.xmlpipe.messenger.database.hibernate.Message) crit.uniqueResult();
			
			Mdndata mdndata = new Mdndata();
			mdndata.setMessage(message);
			mdndata.setDigest(messageDigest);
			mdndata.setDigestAlgorithm(messageDigestAlgorithm);
			session.save(mdndata);
			
			trans.commit();
		} catch(Exception e) {
			rollbackTransaction(trans);
			// this version does not throw an exception so we just log a warning and do not throw a DbException 
			_log.warn("MDNData could not be saved in database:" + e);
		} finally {
			closeSession(session);
		}
	}
	
	/*
	 * deletes an entry from MDNDATA table for a given message id
	 * 
	 * @messageDataID is used in order to delete the associated data from the MDNDATA table related to the message 
	 */
	@Override
	public int deleteMDNData(long messageDatatID) throws DbException {
		// Owns its own session and transaction. The overload taking a Session neither commits nor
		// closes, so callers can combine it with other work in one transaction.
		int result = 0;
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			result = deleteMDNData(messageDatatID, session);
			trans.commit();
		} catch(DbException e) {
			rollbackTransaction(trans);
			throw e;
		} finally {
			closeSession(session);
		}
		return result;
	}

	/*
	 * deletes an entry from MDNDATA table for a given message id
	 * 
	 * @messageDataID is used in order to delete the associated data from the MDNDATA table related to this message 
	 */
	@Override
	public int deleteMDNData(long messageDatatID, Session session) throws DbException {
		int result = 0;
		try {
			// delete the MDN data linked to the message with the given database id
			Query q = session.createQuery("delete de.seldadex.xmlpipe.messenger.database.hibernate.Mdndata mdndata where mdndata.message in " +
					"(select message from de.seldadex.xmlpipe.messenger.database.hibernate.Message message where message.id=?0)"); 
			// The parameter index 0 matches the ordinal placeholder ?0 in the query.
			q.setLong(0, messageDatatID);
			// Returns the number of deleted rows, which is 0 when the message has no MDN data.
			result = q.executeUpdate();
		} catch(Exception e) {
			throw new DbException(13049, "Could not delete MDNData:" + e.getMessage());
		}
		return result;
	}

	@Override
	public MDNData getMDNDataById(long messageDataID) throws DbException {
		MDNData data = null;
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			
			// get messageDataID
			Criteria crit = session.createCriteria(de.seldadex.xmlpipe.messenger.database.hibernate.Message.class);
			crit.add(Restrictions.eq("id", messageDataID));
			Message message = (de.seldadex.xmlpipe.messenger.database.hibernate.Message) crit.uniqueResult();
			Mdndata mdndata = message.getMdndata();
			try {
				// Touching a property forces a lazy reference to load. If the referenced MDNDATA
				// row does not exist, ObjectNotFoundException is raised here and treated as "no
				// MDN data".
				if (mdndata != null) {
					mdndata.getDigestAlgorithm();
				}
			} catch(ObjectNotFoundException onfe) {
				// ignore this exception, because probably there no MDNDATA due to no MDN was requested
				mdndata = null;
			}
			if(mdndata != null) {
				data = new MDNData(message.getMessageId(), mdndata.getDigest(), mdndata.getDigestAlgorithm(),
						message.getSenderId(), message.getReceiverId(), message.getConversation()!=null?message.getConversation().getConversationId():null);
			}
			trans.commit();
		} catch(Exception e) {
			throw new DbException(13050, "Could not get MDNData from Database:" + e.getMessage());
		} finally {
			closeSession(session);
		}
		return data;
	}

	@Override
	public void dbConsistencyCheck() throws DbException {
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			// get messageDataID
			Criteria crit = session.createCriteria(de.seldadex.xmlpipe.messenger.database.hibernate.Message.class);
			// Needs the test MESSAGE row to exist already, since a null message cannot be linked
			// to the test record.
			crit.add(Restrictions.eq("messageId", "MID-1234567890123456789@callalor-consulting.de"));
			Message message = (de.seldadex.xmlpipe.messenger.database.hibernate.Message) crit.uniqueResult();
			// create test Mdndata
			Mdndata mdndata = new Mdndata();
			mdndata.setMessage(message);
			mdndata.setDigest(TEST_VALUE_DIGEST);
			mdndata.setDigestAlgorithm(TEST_VALUE_DIGEST_ALGORITHM);
			session.save(mdndata);
			trans.commit();
		} catch(Exception e) {
			rollbackTransaction(trans);
			throw new DbException(13069,
					"DB Consistency check for table 'MDNDATA' failed. Reason: " + e.getMessage());
		} finally {
			closeSession(session);
		}
	}

	@Override
	public void dbCleanup() throws DbException {
		// remove test record for MDNDATA linked to the test record of MESSAGE
		deleteMDNData(_messageDAO.getMessageDataID("MID-1234567890123456789@callalor-consulting.de"));
	}
	
}
