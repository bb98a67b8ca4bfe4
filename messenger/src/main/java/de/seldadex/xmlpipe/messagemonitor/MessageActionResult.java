package de.seldadex.xmlpipe.messagemonitor;

/**
 * Outcome for one message in a batch. type should be WARNING, ERROR or INFO, but the constructor
 * does not check it. messageId is null when the message was not found, and messageDataId is -1
 * when its id could not be read.
 */
public class MessageActionResult {

	public static final int WARNING = 1;
	public static final int ERROR = 2;
	public static final int INFO = 3;

	private final int _type;
	private final String _result;
	private final String _messageId;
	private final long _messageDataId;

	/**
	 * Contructor.
     *
     * @param type
     *              {@link MessageActionResult#INFO},
     *              {@link MessageActionResult#ERROR},
     *              {@link MessageActionResult#WARNING}
     * @param result
     *              result of the processing, usually an error message.
     * @param messageId
     *              the messageId of the processed message
     * @param messageDataId
     *              the messagDataId of the processed message
	 */
	public MessageActionResult(int type, String result, String messageId, long messageDataId) {
		_type = type;
		_result = result;
		_messageId = messageId;
		_messageDataId = messageDataId;
	}

	/**
	 * Gets the the type.
	 * 
	 * @return The the type.
	 */
	public int getType() {
		return _type;
	}

	/**
	 * Gets the the result.
	 * 
	 * @return The the result.
	 */
	public String getResult() {
		return _result;
	}

	/**
	 * Gets the the messageId.
	 * 
	 * @return The the messageId.
	 */
	public String getMessageId() {
		return _messageId;
	}

	/**
	 * Gets the the messageDataId.
	 * 
	 * @return The the messageDataId.
	 */
	public long getMessageDataId() {
		return _messageDataId;
	}
}
