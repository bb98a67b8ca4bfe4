package de.seldadex.xmlpipe.adapter.util;

import de.seldadex.xmlpipe.message.ProcessingDirective;

/**
 * The commons-lang3 string helpers plus the list form of multi-valued processing directives:
 * values separated by the separator, a separator inside a value escaped with "\".
 */
public class StringUtils extends org.apache.commons.lang3.StringUtils {

	/**
	 * @return the values joined by the separator, separators inside a value escaped with "\"
	 */
	public static String join(final String[] values, final String separator) {
		final StringBuilder result = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				result.append(separator);
			}
			result.append(values[i].replace(separator, "\\" + separator));
		}
		return result.toString();
	}

	/**
	 * @return the values of a ";" separated list (the reverse of {@link #join(String[], String)})
	 */
	@SuppressWarnings("deprecation")
	public static String[] listToStringArray(final String list) {
		return ProcessingDirective.listToStringArray(list);
	}
}
