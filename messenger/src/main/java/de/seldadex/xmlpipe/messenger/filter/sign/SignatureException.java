/*
 * Checked filter exception for signing and verification failures, carrying a numeric error code
 * plus either a message or localisation arguments; the no-argument form uses code 19000.
 */
package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;

public class SignatureException extends BaseFilterException
{
	private static final long serialVersionUID = 3682916136853138817L;

	public SignatureException ()
	{
		super (19000, "An unspecified SignatureException occurred!");
	}

	/**
	 * The cause is kept only as its toString text in the message.
	 */
	SignatureException (final int errorNumber, final String [] arguments, final Exception e)
	{
		super (errorNumber, arguments, "Encapsulated exception: " + e.toString ());
	}

	public SignatureException (final int errorNumber, final String message)
	{
		super (errorNumber, message);
	}

	SignatureException (final int errorNumber, final String [] arguments, final String message)
	{
		super (errorNumber, arguments, message);
	}
}
