/*
 * Declares how callers get Hibernate sessions and JPA entity managers, start and close the
 * factory, and learn which database type is configured.
 */
package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.config.DatabaseType;

import jakarta.persistence.EntityManager;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * Interface for a Hibernate session factory.
 *
 */
public interface IHibernateSessionFactory {

  Session createNewSession();

  void initSessionFactory() throws HibernateException;

  void close() throws HibernateException;

  /**
   * Callers own each returned manager; DBCleanupThread closes it with try-with-resources and runs
   * its transactions itself.
   */
  EntityManager createNewEntityManager();

  boolean isUnsupportedDatabaseUsed();

  DatabaseType getDatabaseType();
}
