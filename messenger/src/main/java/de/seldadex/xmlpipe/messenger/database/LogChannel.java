package de.seldadex.xmlpipe.messenger.database;

/**
 * A receiver of messenger log entries of the message codes it is registered for.
 */
public interface LogChannel {

	/**
	 * @param info the message the entry is about, null if it could not be read
	 */
	void log(int messageCode, MessageInfo info, String description) throws LogException;
}
