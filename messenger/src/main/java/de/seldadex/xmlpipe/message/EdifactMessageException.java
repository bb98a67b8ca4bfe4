package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.XMLPipeException;

/**
 * An exception while handling edifact.
 */
public class EdifactMessageException extends XMLPipeException
{
	private static final long serialVersionUID = -1163797214421474727L;

	public EdifactMessageException()
	{
		// 46000 is also the code parse uses for a missing UNB segment.
		super( 46000, "An unspecified EdifactMessageException occurred!" );
	}

	/**
	 * @param errorNumber
	 *            number
	 * @param message
	 *            string
	 */
	EdifactMessageException( final int errorNumber, final String message )
	{
		// Package-private, so only this package raises specific codes.
		super( errorNumber, message );
	}
}
