package de.seldadex.xmlpipe.security.xmlsig;

import de.seldadex.xmlpipe.LocalizedException;

/**
 * Exception occured during verification envelope and files.
 */
public class VerifyException extends LocalizedException {

	private static final long serialVersionUID = 1847434948878899504L;

	/**
	 * @param nr Error number
	 * @param s String describing the error
	 */
	VerifyException(int nr, String s) {
		super(nr, s);
	}
}
