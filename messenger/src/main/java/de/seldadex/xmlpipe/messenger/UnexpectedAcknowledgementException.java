package de.seldadex.xmlpipe.messenger;

/**
 * A messenger exception with the fixed code 40000 and a default message, visible only inside this
 * package.
 */
class UnexpectedAcknowledgementException extends MessengerException
{
	private static final long serialVersionUID = 2219444667406665584L;

	public UnexpectedAcknowledgementException()
	{
		super(40000, "An unspecified UnexpectedAcknowledgementException occurred!");
	}
}
