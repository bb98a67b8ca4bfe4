/*
 * Lets callers re-establish the database connection, and any failure is thrown to them.
 */
package de.seldadex.xmlpipe.messenger.database;

public interface IDatabaseBean {
	void reconnectDatabase() throws Exception;
}
