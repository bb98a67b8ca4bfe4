/*
 * Failure of a compression filter, carrying an error number and a message; the no-argument form
 * uses number 16000 and a generic text.
 */
package de.seldadex.xmlpipe.messenger.filter.compress;

import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;

public class CompressionException extends BaseFilterException {
	private static final long serialVersionUID = 6843864510887341682L;

	public CompressionException() {
		super(16000, "An unspecified CompressionException occurred!");
	}

	public CompressionException(final int errorNumber, final String message) {
		super(errorNumber, message);
	}

}
