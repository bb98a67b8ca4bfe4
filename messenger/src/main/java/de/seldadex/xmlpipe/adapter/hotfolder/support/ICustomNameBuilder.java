package de.seldadex.xmlpipe.adapter.hotfolder.support;

import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;

/**
 *
 * Builds custom filenames for back end messages.
 * 
 * 
 */
public interface ICustomNameBuilder {

	/**
	 * Delimiter character; the configuration names below are the values that filenames built by
	 * this interface can refer to.
	 */
	public static final char BORDER_CHAR = '%';

	/**
	 * Configuration name 'original_filename' used to access the original
	 * physical filename used to store the message payload at the Back End.
	 * Simply a '.' is used if it is not set
	 */
	public static final String ORIGINAL_FILENAME = "original_filename";

	/**
	 * Configuration name 'timestamp' used to access the millisecond timestamp
	 * when the adapter starts the processing of this message
	 */
	public static final String TIMESTAMP = "timestamp";

	/**
	 * Configuration name 'test_flag' used to access the test flag(e.g.
	 * "Test:true") received by this message
	 */
	public static final String TEST_FLAG = "test_flag";

	/**
	 * Configuration name 'schema_set' used to access the schemaset(e.g.
	 * "EBMS2.0", "EBMS2.0_FIRA", "NO_HEADER") received by this message
	 */
	public static final String SCHEMA_SET = "schema_set";

	/**
	 * Configuration name 'message_type' used to access the message type(e.g.
	 * "TimeStamp", "Sync") received by this message; note that a missing
	 * messageType on AS4 corresponds to "AS4_NoMessageType" or
	 * "AS4_NoMessageTypeExc" in case of an exceptional message
	 */
	public static final String MESSAGE_TYPE = "message_type";

	/**
	 * Configuration name 'message_version' used to access the message
	 * version(e.g. "1.0", "4711]0815") received by this message
	 */
	public static final String MESSAGE_VERSION = "message_version";

	/**
	 * Configuration name 'receiver' used to access the receiver pon_ext_id(e.g.
	 * "00123456789") received by this message
	 */
	public static final String RECEIVER = "receiver";

	/**
	 * Configuration name 'sender' used to access the sender pon_ext_id(e.g.
	 * "00123456789") received by this message
	 */
	public static final String SENDER = "sender";

	/**
	 * Configuration name 'conversation_id' used to access the conversation id(e.g.
	 * "EBMS2.0+00123456789+00000123+cf472570-f920-1234-8be9-06c46ef69e42")
	 * received by this message
	 */
	public static final String CONVERSATION_ID = "conversation_id";

	/**
	 * Configuration name 'message_id' used to access the message id(e.g.
	 * "cf472570-f920-1234-8be9-06c46ef69e42") received by this message
	 */
	public static final String MESSAGE_ID = "message_id";

	/**
	 * Configuration name 'database_id' used to access the database id(e.g. "123506")
	 * used by admin dashboard to identify this message
	 */
	public static final String DATABASE_ID = "database_id";

	/**
	 * Configuration name 'default_extension' used to access the commonly used
	 * extension for the configured schema set, that's 'xml' or 'edi'
	 */
	public static final String DEFAULT_EXTENSION = "default_extension";

	/**
	 * Configuration name 'original_extension' used to access the extension of
	 * the original file, e.g. 'edi'
	 */
	public static final String ORIGINAL_EXTENSION = "original_extension";

	/**
	 * Build the filename for the given message
	 * 
	 * @param message
	 *            the message containing the components describing the file
	 * @return final filename, it might have been replaced against a new one
	 * @throws BackEndMessageException
	 *             normally if some extension was required but the message type
	 *             was invalid
	 */
	public String build(BackEndMessage message) throws BackEndMessageException;

}
