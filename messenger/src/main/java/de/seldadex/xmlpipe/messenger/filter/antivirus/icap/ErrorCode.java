package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

/**
 * Class for Getting various Error Codes from the Exception
 * 
 */
public enum ErrorCode {
	/**
	 * To specify error on unresolved ip address.
	 */
	IP_UNRESOLVED,

	/**
	 * To specify error on maximum try reached.
	 */
	MAX_TRIES_REACHED,

	/**
	 * To specify error in socket communication.
	 */
	ERROR_SOCKET_COMMUNICATION,

	/**
	 * To specify error on socket creation.
	 */
	SOCKET_CREATED,

	/**
	 * To Specify error on failed read time out.
	 */
	ERROR_READ_WRITE_TIMEOUT,

	/**
	 * To specify error on permission to file is denied.
	 */
	ERROR_FILE_OPEN,

	/**
	 * To specify error on file creation operation.
	 */
	ERROR_FILE_CREATION,

	/**
	 * To specify error on file input stream.
	 */
	ERROR_FILE_INPUT_STREAM_OPEN,

	/**
	 * To specify error on file read failure.
	 */
	ERROR_FILE_READ,

	/**
	 * To specify error on failed close operation for file input stream.
	 */
	ERROR_FILE_INPUT_STREAM_CLOSE,

	/**
	 * To specify error on permission denied to write the file.
	 */
	ERROR_FILE_WRITE_PERMISSION,

	/**
	 * To specify error on output streaming.
	 */
	ERROR_OUTPUT_STREAM_OPEN,

	/**
	 * To specify error on server is unable to write information.
	 */
	ERROR_ON_SERVER_WRITE,

	/**
	 * To specify error on input streaming.
	 */
	ERROR_INPUT_STREAM_OPEN,

	/**
	 * To specify error on file writting operation.
	 */
	ERROR_FILE_WRITER_OPEN,

	/**
	 * To specify error on server is unable to read the information.
	 */
	ERROR_ON_SERVER_READ,

	/**
	 * To specify error on closed socket connection.
	 */
	ERROR_SOCKET_CLOSED,
	
	/**
	 * To specify error on so server is busy exception.
	 */
	ERROR_SERVER_TOO_BUSY,
}
