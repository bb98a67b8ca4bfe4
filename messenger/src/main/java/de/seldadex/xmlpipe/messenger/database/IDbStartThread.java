package de.seldadex.xmlpipe.messenger.database;

/**
 * dbIsReady may also return true after a failed startup, so check getDbError.
 */
public interface IDbStartThread extends Runnable{
	/**
	 * Start DB
	 */
	void start();

	/**
	 * Shutdown DB
	 */
	void shutdown();
	/**
	 * Check, if DB startup is completed
	 */
	boolean dbIsReady();
	/**
	 * Returns the last error that occurred in HSQLDBStartThread.
	 */
	Throwable getDbError();
}
