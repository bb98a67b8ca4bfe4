package de.seldadex.xmlpipe.as;

/**
 * Thrown when an incoming AS message or report cannot be processed at all, so that no MDN can be
 * sent for it.
 */
public class FatalASProcessingException extends ASException {

	private static final long serialVersionUID = -3561617372166016052L;

	public FatalASProcessingException(final int errorNumber, final String message) {
		super(errorNumber, message);
	}

	public FatalASProcessingException(final int errorNumber, final String message, final Throwable cause) {
		super(errorNumber, message, cause);
	}
}
