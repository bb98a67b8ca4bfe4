/*
 * Base for data-access classes that share a Hibernate session factory, an optional folder mapping
 * and one logger. Subclasses get sessions, entity managers and the database type through the
 * factory. They can compute page offsets, detect constraint violations inside wrapped exceptions,
 * and release JDBC and Hibernate resources through null-tolerant helpers that swallow close and
 * rollback failures.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.DatabaseType;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.messenger.database.IHibernateSessionFactory;

import jakarta.persistence.EntityManager;

import java.io.File;
import java.io.Reader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.exception.ConstraintViolationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseDAO {

    /**
     * Session, entity manager and database-type lookups all go to this factory, and the class
     * holds no connection state of its own.
     */
    protected final IHibernateSessionFactory _hibernateSessionFactory;
    /**
     * Null when the one-argument constructor is used, so the folder conversion methods need the
     * two-argument constructor.
     */
    private final IFolders _folders;
    /**
     * Static, so every DAO subclass logs to the same named logger.
     */
    protected static final Logger _log = LoggerFactory.getLogger("Messenger.MessengerLog");

    public BaseDAO(final IHibernateSessionFactory hibernateSessionFactory) {
        this(hibernateSessionFactory, null);
    }

    public BaseDAO(final IHibernateSessionFactory hibernateSessionFactory, final IFolders folders) {
        this._hibernateSessionFactory = hibernateSessionFactory;
        this._folders = folders;
    }

    protected Session createNewSession() {
        return _hibernateSessionFactory.createNewSession();
    }

    protected EntityManager createNewEntityManager() {
        return _hibernateSessionFactory.createNewEntityManager();
    }

    protected DatabaseType getDatabaseType() {
        return _hibernateSessionFactory.getDatabaseType();
    }

    /**
     * Row offset of a zero-based page.
     */
    protected static int toOffset(final int pageNumber, final int pageSize) {
        // Multiplies in long and then narrows, so an offset beyond int range throws
        // ArithmeticException instead of wrapping; page 2 with size 50 gives 100.
        return Math.toIntExact((long) pageNumber * pageSize);
    }

    /**
     * True when the exception, or one of its causes, reports a violated database constraint (for
     * example a duplicate key).
     */
    protected boolean isConstraintViolationException(final Throwable exception) {
        // Walks the whole cause chain, so a Hibernate or JPA exception that wraps a JDBC integrity
        // violation still counts; a null argument returns false.
        for (Throwable t = exception; t != null; t = t.getCause()) {
            if (t instanceof ConstraintViolationException || t instanceof jakarta.persistence.EntityExistsException
                    || t instanceof java.sql.SQLIntegrityConstraintViolationException) {
                return true;
            }
        }
        return false;
    }

    protected String convertFolderToString(final File folder) {
        return _folders.convertFolderToString(folder);
    }

    protected File convertStringToFolder(final String folderStr) {
        return _folders.convertStringToFolder(folderStr);
    }

    protected void closeReader(final Reader lnr) {
        // This helper and the ones below ignore null and swallow failures, so calling them from a
        // finally block cannot replace an exception that is already propagating.
        if (lnr != null) {
            try {
                lnr.close();
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    protected void closeSession(final Session session) {
        if (session != null) {
            try {
                session.close();
            } catch (Exception e) {
                // do noting
            }
        }
    }

    protected void closeResultSet(final ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (Exception e) {
                // do noting
            }
        }
    }

    protected void closeStatement(final Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Exception e) {
                // do noting
            }
        }
    }

    protected void closeConnection(final Connection conn) {
        if (conn != null) {
            try {
                conn.close();
            } catch (Exception e) {
                // do noting
            }
        }
    }

    protected void rollbackTransaction(final Transaction trans) {
        if (trans != null) {
            try {
                // A failed rollback is ignored too, so the caller's original error stays the one
                // that is reported.
                trans.rollback();
            } catch (Exception e) {
                // do noting
            }
        }
    }

    protected void rollbackConnection(final Connection conn) {
        if (conn != null) {
            try {
                conn.rollback();
            } catch (Exception e) {
                // do noting
            }
        }
    }

}
