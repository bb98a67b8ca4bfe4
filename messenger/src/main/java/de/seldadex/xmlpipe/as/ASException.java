package de.seldadex.xmlpipe.as;

import de.seldadex.xmlpipe.XMLPipeException;

/**
 * An exception related to an AS Request/Response
 */
public class ASException extends XMLPipeException {

	/**
	 * Fixed serial version, so serialized instances stay compatible while the fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = -5997515827660601754L;
	
	/**
	 * CTOR
	 */
	public ASException() {
		// Error number 43000 marks an AS failure with no more specific code.
		super(43000, "An unspecified ASException occurred!");
	}
	
	/* Public methods ================================================================== */
	
	/**
	 * CTOR
	 * @param errorNumber
	 * @param message
	 */
	public ASException(final int errorNumber, final String message) {
		// errorNumber is passed through unchanged. The factories use 43003/43004 for AS2 and
		// 43010/43011 for AS3 partner names.
		super(errorNumber, message);
	}
	
	/**
	 * CTOR
	 * @param errorNumber
	 * @param message
	 * @param cause
	 */
	public ASException( final int errorNumber, final String message, final Throwable cause) {
		super(errorNumber, message, cause);
	}
	
	/**
	 * CTOR
	 * @param errorNumber
	 * @param cause
	 */
	public ASException( final int errorNumber, final Throwable cause) {
		super(errorNumber, cause);
	}

}
