package de.seldadex.xmlpipe.security.xmlsig;

import de.seldadex.xmlpipe.LocalizedException;

/**
 * Exception occured during signing envelope and files.
 */
public class SignException extends LocalizedException {

	private static final long serialVersionUID = -7178611861143572448L;

	/**
	 * @param nr Error number
	 * @param s String describing the error
	 */
	public SignException(int nr, String s) {
		super(nr, s);
	}

	/**
	 * @param nr Error number
	 * @param p Array of parameters for i18n substitution
	 * @param s String describing the error
	 */
	SignException(int nr, String[] p, String s) {
		super(nr, p, s);
	}

}
