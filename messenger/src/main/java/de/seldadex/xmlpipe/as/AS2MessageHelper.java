package de.seldadex.xmlpipe.as;

import org.apache.commons.lang3.StringUtils;

public class AS2MessageHelper {

	/**
	 * Normalizes the value for AS2-From or AS2-To.
	 * <p>Removes all quotation marks and replaces each pair of backslashes by a single backslash.</p>
	 * @param as2Name value of AS2-From or AS2-To
	 * @return normalisized value
	 */
	public static String normalize(String as2Name) {
		// Quotes go first, then double backslashes are halved. For example, the quoted value
		// "x\\y" becomes x\y. A null input stays null.
		String normalized =  StringUtils.remove(as2Name, '"');
		normalized = StringUtils.replace(normalized, "\\\\", "\\");
		return normalized;
	}

}
