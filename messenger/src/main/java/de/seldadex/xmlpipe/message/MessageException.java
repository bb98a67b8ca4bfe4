package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.XMLPipeException;

/**
 * An exception while handling messages.
 */
public class MessageException extends XMLPipeException
{

	private static final long serialVersionUID = -1752884330719890726L;

	public MessageException()
	{
		// 48000 is the generic code; specific failures use 48001 and 48002.
		super( 48000, "An unspecified MessageException occurred!" );
	}

	/**
	 * @param errorNumber
	 *            number
	 * @param message
	 *            string
	 */
	MessageException( final int errorNumber, final String message )
	{
		// Package-private and without a cause.
		super( errorNumber, message );
	}

	/**
	 * @param errorNumber
	 *            number
	 * @param message
	 *            string
	 * @param cause
	 *            the exception
	 */
	public MessageException( final int errorNumber, final String message, final Throwable cause )
	{
		// Public, and keeps the underlying exception as the cause.
		super( errorNumber, message, cause );
	}
}
