package de.seldadex.xmlpipe.as;

/**
 * Thrown when the MIME representation of an MDN cannot be built.
 */
public class ASReportException extends ASException {

	private static final long serialVersionUID = 6419370913962452153L;

	public ASReportException(final int errorNumber, final Throwable cause) {
		super(errorNumber, cause);
	}
}
