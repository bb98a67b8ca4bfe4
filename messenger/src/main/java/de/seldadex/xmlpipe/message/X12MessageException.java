/*
 * Carries an X12 parse failure with a numeric error code; only classes in this package can create
 * it.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.XMLPipeException;

/**
 * Exception related to X12 messages.
 */
public class X12MessageException extends XMLPipeException {	
	
	private static final long serialVersionUID = 4802502929252353039L;
	
    X12MessageException(final int errorNumber, final String message) {
		super(errorNumber, message);
	}
}
