/*
 * Compares dotted version strings numerically, part by part, and returns -1, 0 or 1.
 */
package de.seldadex.util;

public class Utils {

	public static int compareProductVersions(String leftProductVersion, String rightProductVersion) {
		if (leftProductVersion == null || rightProductVersion == null) {
			throw new IllegalArgumentException("Product version must not be NULL.");
		}

		String[] leftVersionParts = leftProductVersion.split("\\.");
		String[] rightVersionParts = rightProductVersion.split("\\.");

		// Only the leading parts both versions share are compared, so "1.2" and "1.2.5" give 0.
		int minLength = Math.min(leftVersionParts.length, rightVersionParts.length);

		for (int i = 0; i < minLength; i++) {
			int leftVersionPart = getNumber(leftVersionParts[i]);
			int rightVersionPart = getNumber(rightVersionParts[i]);

			if (leftVersionPart != rightVersionPart) {
				if (leftVersionPart < rightVersionPart) {
					return -1;
				} else if (leftVersionPart > rightVersionPart) {
					return 1;
				}
			}
		}

		return 0;
	}

	private static int getNumber(String versionPart) {
		// Keeps the text before the first hyphen, e.g. "3-beta" gives 3; a non-numeric part throws
		// NumberFormatException.
		return Integer.parseInt(versionPart.split("-")[0]);
	}
}
