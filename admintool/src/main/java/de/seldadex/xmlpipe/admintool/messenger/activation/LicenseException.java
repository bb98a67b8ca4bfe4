/*
 * Admin-tool license error with a numeric code. The default constructor uses 52000, and the
 * package-private one takes any code, such as 52002 for unreadable license text.
 */
package de.seldadex.xmlpipe.admintool.messenger.activation;

import de.seldadex.xmlpipe.XMLPipeException;

/** XMLPipe exception for license relevant errors. */
class LicenseException extends XMLPipeException 
{
	private static final long serialVersionUID = 6347191500049857600L;

    public LicenseException ()
    {
        super( 52000, "An unspecified LicenseException occurred!" );
    }

    LicenseException (int errorNumber, String message)
    {
        super( errorNumber, message );
    }
}
