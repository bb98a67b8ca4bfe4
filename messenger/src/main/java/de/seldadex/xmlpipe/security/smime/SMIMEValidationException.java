/*
 * Localized exception for failed S/MIME signature validation, carrying a numeric error code with
 * its message.
 */
package de.seldadex.xmlpipe.security.smime;

import de.seldadex.xmlpipe.LocalizedException;

public class SMIMEValidationException extends LocalizedException {

	private static final long serialVersionUID = -948720874731192407L;

	public SMIMEValidationException(
				final int errorNumber,
				final String message
			) {
		super(errorNumber, message);
	}

}
