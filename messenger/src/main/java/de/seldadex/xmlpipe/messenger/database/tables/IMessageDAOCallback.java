/*
 * Callback that is given a Hibernate Session and a list of Long message ids to work on.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.messenger.database.DbException;

import java.util.List;

import org.hibernate.Session;

public interface IMessageDAOCallback {
    void doInSession(Session session, List<Long> daoMessage) throws DbException;
}
