/*
 * Package-private messenger exception: the public no-argument form always uses error number 11000
 * with a fixed text, and the other passes number, message and cause through.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.messenger.MessengerException;

class AdapterServiceException extends MessengerException {

	private static final long serialVersionUID = -5663894466361140478L;

	public AdapterServiceException() {
		super(11000, "An unspecified AdapterServiceException occurred!");
	}

	AdapterServiceException(final int errorNumber, final String message,
			final Throwable cause) {
		super(errorNumber, message, cause);
	}
}
