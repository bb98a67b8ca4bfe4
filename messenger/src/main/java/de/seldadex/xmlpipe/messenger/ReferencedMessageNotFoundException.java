/*
 * Messenger exception subtype whose constructors pass an error number, optional arguments and a
 * message on to MessengerException.
 */
package de.seldadex.xmlpipe.messenger;

class ReferencedMessageNotFoundException  extends MessengerException
{
    private static final long serialVersionUID = 6431713744497963670L;

    public ReferencedMessageNotFoundException()
    {
        // No-argument form always reports the fixed error number 40000 with a generic message.
        super(40000, "An unspecified ReferencedMessageNotFoundException occurred!");
    }

    ReferencedMessageNotFoundException( final int errorNumber, final String[] arguments, final String message )
    {
        super( errorNumber, arguments, message );
    }
}
