/*
 * Declares how callers build the shared Hibernate session factory, get a per-thread session or an
 * untracked new one, close that thread's session, and close the whole factory.
 */
package de.seldadex.xmlpipe.messenger.database;

import org.hibernate.HibernateException;
import org.hibernate.Session;

public interface IHibernateSessionFactory {

    Session createNewSession();

    Session currentSession() throws HibernateException;

    void closeSession() throws HibernateException;

    /**
     * Initializes the SessionFactory.
     * @throws HibernateException if the initialization fails.
     */
    void initSessionFactory() throws HibernateException;

    void close() throws HibernateException;

}
