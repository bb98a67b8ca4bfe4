/*
 * Compares dot-separated product versions numerically, part by part, and returns -1, 0 or +1.
 */
package de.seldadex.activation.util;

public class Utils {

  public static int compareProductVersions(String leftProductVersion, String rightProductVersion) {
    if (leftProductVersion == null || rightProductVersion == null) {
      throw new IllegalArgumentException("Product version must not be NULL.");
    }

    String leftComparator = leftProductVersion;
    String rightComparator = rightProductVersion;

    String[] leftVersionParts = leftComparator.split("\\.");
    String[] rightVersionParts = rightComparator.split("\\.");

    // Only the shared leading parts are compared, so "1.2" and "1.2.5" compare as equal (0).
    int minLength = Math.min(leftVersionParts.length, rightVersionParts.length);

    for (int i = 0; i < minLength; i++) {
      int leftVersionPart = getNumber(leftVersionParts[i]);
      int rightVersionPart = getNumber(rightVersionParts[i]);

      // Comparison is numeric, not textual: "1.10" against "1.9" gives 10 > 9, so +1.
      if (leftVersionPart < rightVersionPart) {
        return -1;
      }

      if (leftVersionPart > rightVersionPart) {
        return +1;
      }
    }

    return 0;
  }

  // Uses only the numeric part before a "-" suffix, e.g. "3-SNAPSHOT" -> 3
  private static int getNumber(String versionPart) {
    String[] digits = versionPart.split("-");

    // A part with no leading number, such as an empty part from "1..2", makes parseInt throw
    // NumberFormatException.
    return Integer.parseInt(digits[0]);
  }
}
