package de.seldadex.xmlpipe.messenger.database;

/**
 * Implementations of this interface should verify that the database ressources
 * (tables, columns, indices) exist without non-compatible changes and are in a
 * consistent state.
 */
public interface IDbConsistencyChecker {

	/**
	 * Check for consistency on the database. This method throws an exception if
	 * there is a problem.
	 *
	 * @throws DbException
	 *             when the database is not consistent
	 */
	void checkConsistency() throws DbException;

}
