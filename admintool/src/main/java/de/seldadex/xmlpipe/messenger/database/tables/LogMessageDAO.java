/*
 * Syncs the LOG_MESSAGE table with a bundled list of log message definitions and caches every row
 * in memory as NotificationEvent objects. init reads the classpath resource line by line, inserts
 * or updates rows in one transaction, then calls initAllMessages to fill the cache that
 * getAllMessages returns. dbConsistencyCheck writes one test row under a fixed id, and dbCleanup
 * deletes that id again, so these two are meant to run as a pair. Each method opens its own
 * session, closes it in finally, and turns a failure into a DbException.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.admintool.NotificationEvent;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.query.Query;

/**
 * DAO that is used to work with process log data in the database in LOG_MESSAGE table.
 *
 */
public class LogMessageDAO extends BaseDAO implements ILogMessageDAO
{
	/*
	 * fields in the text file from which the DAO is initialized are separated by commas
	 */
	private static final String VALUE_SEPARATOR = ",";
	
	/**
	 * in order to check if the database is response to read/write access a
	 * test id is used for a special test log_message. this test log_message
	 * should never be used as a real log_message in production
	 */
	protected static final int TEST_VALUE_ID = 1234567890;
	/**
	 * Used only for the test row that dbConsistencyCheck writes; dbCleanup finds that row by id
	 * alone.
	 */
	private static final int TEST_VALUE_TYPE = 1;
	private static final int TEST_VALUE_BEGIN_COMPONENT = 2;
	private static final int TEST_VALUE_END_COMPONENT = 3;
	/**
	 * Evaluates to "my.text_1234567890", so the test row's text carries the test id.
	 */
	private static final String TEST_VALUE_TEXT = "my.text"+"_"+TEST_VALUE_ID;
	
	/**
	 * Filled by initAllMessages only after init has committed; getAllMessages hands out this list
	 * itself.
	 */
	private final List<NotificationEvent> _allMessages;
	private final IServerConfigBean _serverConfig;
	
	/*
	 * constructor
	 */
	public LogMessageDAO(IHibernateSessionFactory hibernateSessionFactory, IFolders folders, IServerConfigBean serverConfig) {
		super(hibernateSessionFactory, folders);
		_serverConfig = serverConfig;
		_allMessages = new ArrayList<>();
	}
	
	/**
	 * Every line of the resource runs in a single transaction, so rows are all committed together
	 * or the whole batch is rolled back.
	 */
	@Override
	public void init() throws DbException {
		Session session = null;
		Transaction trans = null;
		LineNumberReader lnr = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			Query q = session.createQuery("select count(logMessage) from de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage logMessage");
			
			// The count only goes to the log; the import below runs whatever the count is.
			long count = (Long) q.uniqueResult(); 
			_log.info("Log Message count in the Database is not as expected. found: " + count);

			// If the resource is missing, url is null and the next line throws, which the outer
			// catch turns into DbException 13067 after a rollback.
			URL url = this.getClass().getResource("/insert_log_messages.sql");
			_log.info("Trying to insert the messages from " + url.toString());
			InputStream in = url.openStream();

			InputStreamReader reader = new InputStreamReader(in);
			lnr = new LineNumberReader(reader);

			String line =null;
			
			while( (line=lnr.readLine()) != null) {
				// StringTokenizer skips empty tokens, so a line must have exactly five non-empty
				// comma-separated fields; "5,1,2,3,'done'" qualifies, while blank lines or a text
				// containing a comma give another token count and are skipped without a log entry.
				StringTokenizer st = new StringTokenizer(line, VALUE_SEPARATOR);
				// each line holds id, type, begin component, end component and text
				if(st.countTokens() == 5) {
					try { 
						int id = Integer.parseInt(st.nextToken().trim());
						int type = Integer.parseInt(st.nextToken().trim());
						int beginCom = Integer.parseInt(st.nextToken().trim());
						int endCom = Integer.parseInt(st.nextToken().trim());
						// Removes every single quote, so 'done' is stored and compared as done.
						String text = st.nextToken().trim().replaceAll("'", "");
						// get log message from the db in order to reset its values
						Object dbLogMessage = session.get(de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage.class, id);
						if(dbLogMessage == null) { //create this log message 
							LogMessage logMessage = new LogMessage(Integer.valueOf(id), Integer.valueOf(type), Integer.valueOf(beginCom), Integer.valueOf(endCom), text);
							session.save(logMessage);
							_log.info("inserted new log message '" + line + "'");
						} else { // update values
							// The row was just fetched by get in this session, so load returns
							// that same instance.
							LogMessage logMessage = (de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage) session.load(de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage.class, id);
							// avoid writing if there is no difference
							if(!(type == logMessage.getType() && 
								 beginCom == logMessage.getBeginComponent() &&
								 endCom == logMessage.getEndComponent() &&
								 text.equals(logMessage.getText()))) {
								logMessage.setType(type);
								logMessage.setBeginComponent(beginCom);
								logMessage.setEndComponent(endCom);
								logMessage.setText(text);
								// update this log message
								session.update(logMessage);
								_log.info("updated log message : " + line);
							} else {
								// log for trace level only
								_log.trace("log message already there: " + line);
							}
						}
					} catch(Exception e) {
						// The per-line catch logs the bad line and moves on to the next one, so
						// one unparsable number does not abort the whole import.
						_log.error("could not insert/update log message '" + line + "' " + e);
					}
				}
			}
			// Only reached when reading the file and handling every line finished without an
			// exception escaping the loop.
			trans.commit();
		} catch(Exception e) {
			rollbackTransaction(trans);
			_log.error("Could not update 'LOG_MESSAGE' table in database." + e);
			throw new DbException(13067, 
				"Could not update 'LOG_MESSAGE' table in database. Reason: " + e.getMessage());
		} finally {
			closeSession(session);
			// Closing the LineNumberReader also closes the wrapped reader and the URL stream.
			closeReader(lnr);
		}
		// initialize all messages here
		initAllMessages();
	}
	
	@Override
	public void dbConsistencyCheck() throws DbException {
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			// create test LogMessage
			LogMessage logMessage = new LogMessage();
			// The same id that dbCleanup deletes; a test row left behind by an earlier check is
			// only removed by dbCleanup.
			logMessage.setId(TEST_VALUE_ID);
			logMessage.setType(TEST_VALUE_TYPE);
			logMessage.setBeginComponent(TEST_VALUE_BEGIN_COMPONENT);
			logMessage.setEndComponent(TEST_VALUE_END_COMPONENT);
			logMessage.setText(TEST_VALUE_TEXT);
			session.save(logMessage);
			trans.commit();
		} catch(Exception e) {
			rollbackTransaction(trans);
			_log.error("Could not add entry into 'LOG_MESSAGE' table." + e);
			throw new DbException(13029, 
				"DB Consistency check for table 'LOG_MESSAGES' failed. Reason: " + e.toString());
		} finally {
			closeSession(session);
		}
	}
	
	@Override
	public void dbCleanup() throws DbException {
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			// remove testing entry from db
			LogMessage logMessage = (LogMessage) session.get(LogMessage.class, TEST_VALUE_ID);
			// get returns null when no test row exists, so cleanup without an earlier check just
			// commits an empty transaction.
			if(logMessage != null) {
				session.delete(logMessage);
			}
			trans.commit();
		} catch(Exception e) {
			rollbackTransaction(trans);
			_log.error("Could not delete entry from 'LOG_MESSAGE' table."  + e);
			throw new DbException(13068, 
				"Could not delete entry from 'LOG_MESSAGE' table. Reason: " + e.getMessage());
		} finally {
			closeSession(session);
		}
	}
	
	/**
	 * Loads every LOG_MESSAGE row through a Criteria query and appends one NotificationEvent (id,
	 * text) per row to _allMessages. The list is never cleared here.
	 */
	private void initAllMessages() throws DbException {
		Session session = null;
		Transaction trans = null;
		try {
			session = createNewSession();
			trans = session.beginTransaction();
			// get communication processes messages from db
			Criteria crit = session.createCriteria(de.seldadex.xmlpipe.messenger.database.hibernate.LogMessage.class);
			List<?> lms = crit.list();
			if(lms != null) {
			    for (Object o : lms) {
				LogMessage lMessage = (LogMessage) o;
				_allMessages.add(new NotificationEvent(lMessage.getId(), lMessage.getText()));
			    }
			}
			trans.commit();
		} catch(Exception e) {
			String msg = e.getMessage();
			// An empty or null cause gives "Could not retrieve log messages from database."; a
			// cause "timeout" gives "...database: timeout".
			msg = (msg == null || msg.length() == 0) ? "." : ": " + msg;
			msg = "Could not retrieve log messages from database"+msg; 
			throw new DbException(13029, msg);
		} finally {
			closeSession(session);
		}
	}
	
	@Override
	public List<NotificationEvent> getAllMessages() {
		// Returns the live cache, so callers see its later changes and can change it themselves.
		return _allMessages;
	}
}
