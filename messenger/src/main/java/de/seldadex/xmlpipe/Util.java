package de.seldadex.xmlpipe;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Class that manages all necessary String utilities to avoid duplicate instructions in the code.
 */
public class Util {
	public static final String PROPERTIES_FOLDER = "properties";
	public static final int KB = 1024;
	/**
	 * 1048576 bytes.
	 */
	public static final int MB = 1024 * KB;

	/**
	 * Simple method that create a single StringArray of two StringArray.
	 *
	 * @param stringArray1
	 * @param stringArray2
	 * @return
	 */
	public static String[] bindStringArrays(String[] stringArray1, String[] stringArray2) {
		// Null input counts as empty, so the result is never null. For example {"a"} and {"b","c"}
		// give {"a","b","c"}.
		if (stringArray1 == null)
			stringArray1 = new String[0];
		if (stringArray2 == null)
			stringArray2 = new String[0];
		String[] result = new String[stringArray1.length + stringArray2.length];
		for (int i = 0; i < stringArray1.length; i++)
			result[i] = stringArray1[i];
		for (int i = 0; i < stringArray2.length; i++)
			result[i + stringArray1.length] = stringArray2[i];

		return result;
	}

	public static String[] list2StringArray(final List<String> listWithStrings) {
		if (listWithStrings == null)
			return null;
		String[] stringArray = new String[listWithStrings.size()];

		for (int i = 0; i < listWithStrings.size(); i++) {
			// The concatenation turns a null element into the string "null". A null list gives
			// null, not an empty array.
			stringArray[i] = "" + listWithStrings.get(i);
		}
		return stringArray;
	}

	public static String getMessagesForJsp_Path() {
		// The path getters return dotted base names of resource bundles, not file paths.
		return "properties.MESSAGES_FOR_JSP.MESSAGES_FOR_JSP";
	}

	public static String getLabels_Path() {
		return "properties.Labels.Labels";
	}

	public static String getErrorMessages_Path() {
		return "properties.ErrorMessages.ErrorMessages";
	}

	public static String getApplicationResources_Path() {
		return "properties.ApplicationResources.ApplicationResources";
	}

	public static String getCertificateResources_Path() {
		return "properties.ApplicationResources.Certificate.CertificateResources";
	}

	public static String getEvents_Path() {
		return "properties.Events.Events";
	}

	public static String getResourceForTree_Path() {
		return "properties.resourceForTree.resourceForTree";
	}

	public static String getLOG_MESSAGES_Path() {
		return "properties.LOG_MESSAGES.LOG_MESSAGES";
	}

	public static String getLogMessagesDescription_Path() {
		return "properties.LogMessagesDescription.LogMessagesDescription";
	}

	public static String getOptions_Path() {
		return "properties.Options.Options";
	}

	public static String getPasswordValidation_Path() {
		return "properties.PasswordValidation.PasswordValidation";
	}

	public static <T> List<T> array2List(final T[] arr) {
		// Returns a mutable ArrayList, unlike Arrays.asList. A null array throws
		// NullPointerException.
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < arr.length; i++) {
			list.add(arr[i]);
		}
		return list;
	}

	/**
	 * This method compares the given Arrays by contain. The sequence of the arrays is irrelevant. Send back all alike
	 * elements.
	 *
	 * @param array1
	 * @param array2
	 * @return
	 */
	public static String[] getEqualElements(final String[] array1, final String[] array2) {
		List<String> temp = new ArrayList<String>();

		// Every matching pair adds one entry, so duplicates multiply. {"a","a"} and {"a"} give
		// {"a","a"}. A null element in array1 throws NullPointerException.
		for (int i = 0; i < array1.length; i++) {
			for (int k = 0; k < array2.length; k++) {
				if (array1[i].equals(array2[k])) {
					temp.add(array1[i]);
				}
			}
		}

		// Natural order, which is case-sensitive.
		Collections.sort(temp);

		return list2StringArray(temp);
	}

	/**
	 * This method compares the given Arrays by contain. The sequence of the arrays is irrelevant. Send back all alike
	 * elements. The elements are not sorted!
	 *
	 * @param array1
	 * @param array2
	 * @return An Array of String
	 */
	public static String[] getEqualElementsUnsorted(final String[] array1, final String[] array2) {
		List<String> temp = new ArrayList<String>();

		for (int i = 0; i < array1.length; i++) {
			for (int k = 0; k < array2.length; k++) {
				if (array1[i].equals(array2[k])) {
					temp.add(array1[i]);
				}
			}
		}

		return list2StringArray(temp);
	}

	/**
	 * This method compares the given Lists by contain. The sequence of the lists is irrelevant, all similar elements
	 * are returned.
	 *
	 * @param list1
	 *            The first {@link List} to compare
	 * @param list2
	 *            The second {@link List} to compare
	 *
	 * @return A {@link List} of the similar elements
	 */
	public static <T> List<T> getEqualObjects(final List<T> list1, final List<T> list2) {
		// A null list on either side gives an empty list.
		if (list1 == null || list2 == null) {
			return new ArrayList<T>(0);
		}

		// Keeps list1's order. Each remove takes out one occurrence, and every duplicate is
		// visited by the loop, so all copies missing from list2 are removed.
		List<T> resultList = new ArrayList<T>(list1);

		for (T element : list1) {
			if (!list2.contains(element)) {
				resultList.remove(element);
			}
		}

		return resultList;
	}

	/**
	 * This method compares the given Arrays by contain. The sequence of the arrays is irrelevant, all similar elements
	 * are returned.
	 *
	 * @param array1
	 *            The first array to compare
	 * @param array2
	 *            The second array to compare
	 *
	 * @return A {@link List} of the similar elements
	 */
	public static <T> List<T> getEqualObjects(final T[] array1, final T[] array2) {
		// Same pair counting as getEqualElementsUnsorted, but without converting to strings.
		List<T> temp = new ArrayList<T>();

		for (int i = 0; i < array1.length; i++) {
			for (int k = 0; k < array2.length; k++) {
				if (array1[i].equals(array2[k])) {
					temp.add(array1[i]);
				}
			}
		}

		return temp;
	}

	/**
	 * This method compares two arrays of objects (their equals() method) and returns true if they both have the same
	 * length and contain the same objects. If one of the arrays is null, true is returned.
	 *
	 * @return true if the arrays have the same length and contain the same objects
	 */
	public static boolean equals(final Object[] array1, final Object[] array2) {
		boolean equal = true;
		// Only array1 being null, or array2 being null, returns true; both null also gives true.
		if (array1 != null) {
			if (array2 == null) {
				return true;
			} else if (array1.length != array2.length) {
				return false;
			}

			List<?> array2AsList = Arrays.asList(array2);

			// Checks membership only, so counts are ignored: {a,a,b} and {a,b,b} are equal.
			for (int i = 0; i < array1.length; i++) {
				Object obj = array1[i];
				if (array2AsList.contains(obj) == false) {
					equal = false;
				}
			}
		}
		return equal;
	}

	/**
	 * This method converts a double to a String of a Format.
	 *
	 */
	public static String formatDouble(final double value, final String pattern) {
		// A new formatter on each call, using the default locale's symbols and HALF_EVEN rounding.
		// For example "#,##0.00" formats 1234.5 as "1,234.50" in an English locale.
		DecimalFormat myFormatter = new DecimalFormat(pattern);

		return myFormatter.format(value);
	}

	/**
	 * Formats a {@link Date} object with the given {@code pattern} using the given {@code locale}.
	 *
	 * @param date
	 */
	public static String printDate(final Date date, final String pattern, final Locale locale) {
		// SimpleDateFormat is not thread-safe, so one is created per call. The default time zone
		// applies.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern, locale);
		return sdf.format(date);
	}

	/**
	 * Formats a {@link Date} object with the given {@code pattern} using the default {@link Locale}.
	 *
	 * @param date
	 */
	public static String printDate(final Date date, final String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * Create a {@link Date} object using the given {@code dateAsString} and {@code pattern} with the default
	 * {@link Locale}.
	 *
	 * @param dateAsString
	 * @throws ParseException
	 */
	public static Date createDate(final String dateAsString, final String pattern) throws ParseException {
		// Parsing is lenient and may stop before the end of the text. ParseException comes only
		// when the start cannot be parsed.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.parse(dateAsString);
	}

	/**
	 * Format the given {@code data} with {@link BigDecimal}, using multiply with the {@code unit}. This bigDecimal is
	 * converted to long.
	 *
	 * @param data
	 * @param unit
	 * @return
	 */
	public static long getFullDataSize(final String data, final int unit) {
		// For example "1.5" with MB gives 1572864. longValue drops any fraction and keeps only the
		// low 64 bits on overflow. Non-numeric text throws NumberFormatException.
		BigDecimal decimal = new BigDecimal(data);
		BigDecimal result = decimal.multiply(BigDecimal.valueOf(unit));
		return result.longValue();
	}

	/**
	 * Using BigDecimal for Double converter of the given {@code data} with {@link BigDecimal}, using multiply with the
	 * {@code unit}. This bigDecimal is converted to double.
	 *
	 * @param data
	 * @param unit
	 * @return
	 */
	public static double getFullDataSize(final double data, final int unit) {
		// valueOf goes through Double.toString, so 0.1 stays exactly 0.1 rather than its binary
		// expansion.
		BigDecimal decimal = BigDecimal.valueOf(data);
		BigDecimal result = decimal.multiply(BigDecimal.valueOf(unit));
		return result.doubleValue();
	}

	/**
	 * Using BigDecimal for Double converter of the given {@code fullData} with {@link BigDecimal}, using divide with
	 * the {@code unit}. This bigDecimal is converted to double. If the unit is 0, it return zero value. To avoid
	 * exception here. The result is rounded up to two decimal places.
	 *
	 * @param fullData
	 * @param unit
	 * @return
	 */
	public static double getDataSize4Unit(final double fullData, final int unit) {
		// Checked first because dividing by zero would throw ArithmeticException.
		if (unit == 0)
			return 0d;
		BigDecimal decimal = BigDecimal.valueOf(fullData);
		// UP rounds away from zero. 1025 with KB is 1.00097…, which gives 1.01, and -1025 gives
		// -1.01.
		BigDecimal result = decimal.divide(BigDecimal.valueOf(unit), 2, RoundingMode.UP);
		return result.doubleValue();
	}

	/**
	 * Using BigDecimal for Double converter of the given {@code fullData} with {@link BigDecimal}, using divide with
	 * the {@code unit}. This bigDecimal is converted to string. If the unit is 0, it return zero String value. To avoid
	 * exception here.
	 *
	 * @param fullData
	 * @param unit
	 * @return
	 */
	public static String getDataSizeToString(final double fullData, final int unit) {
		// The double's toString drops trailing zeros: 1048576 with MB gives "1.0", and a unit of 0
		// gives "0.0".
		Double dataSize = getDataSize4Unit(fullData, unit);
		return dataSize.toString();
	}

	/**
	 * Get {@link Comparator} with String, ignoring case.
	 *
	 * @return
	 */
	public static Comparator<String> getStringComparator() {
		return new Comparator<String>() {
			@Override
			public int compare(final String s1, final String s2) {
				// Null strings throw NullPointerException.
				return s1.compareToIgnoreCase(s2);
			}
		};
	}

	/**
	 * Returns all strings of the given list that start with the given prefix.
	 *
	 * @param list
	 * @param prefix
	 * @return
	 */
	public static List<String> getStartWith(final List<String> list, final String prefix) {
		List<String> result = new ArrayList<>();
		for (String string : list) {
			// Keeps the input order. A null list or prefix throws NullPointerException.
			if (string.startsWith(prefix)) {
				result.add(string);
			}
		}
		return result;
	}

	/**
	 * Build string using the separator with values in {@link List}. The separator can be null.
	 *
	 * @param strings
	 * @param separator
	 * @return
	 */
	public static String buildString(final List<String> strings, final String separator) {
		// For example ["a","b"] with "," gives "a,b". An empty list gives "", and a null element
		// is appended as "null".
		String result = "";
		for (int i = 0; i < strings.size(); i++) {
			String string = strings.get(i);
			if (i != 0) {
				if (separator != null) {
					result += separator;
				}
			}
			result += string;
		}
		return result;
	}

	/**
	 * Simple method to test, if String is null or empty.
	 *
	 * @param string
	 * @return
	 */
	public static boolean isEmpty(final String string) {
		// Whitespace-only strings count as empty.
		return string == null || string.trim().equals("");
	}

	/**
	 * Simple method to test, if array is null or empty.
	 *
	 * @param array
	 * @return
	 */
	public static boolean isEmpty(final Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Factory method for creating an intersection of two lists.
	 *
	 * @param list1
	 * @param list2
	 * @return The Intersection List
	 */
	public static List<String> getIntersect(final List<String> list1, final List<String> list2) {
		// Duplicates collapse and the order is not kept, because the result comes from a HashSet.
		Set<String> set1 = new HashSet<>(list1);
		Set<String> set2 = new HashSet<>(list2);
		return new ArrayList<String>(getIntersect(set1, set2));
	}

	/**
	 * Factory method for creating an intersection of two Sets. This method will modify {@code set1}.
	 *
	 * @param set1
	 * @param set2
	 * @return The Intersection Set
	 */
	public static Set<String> getIntersect(final Set<String> set1, final Set<String> set2) {
		Set<String> copyOfSet1 = new HashSet<String>(set1);
		// This changes the caller's set1. With {a,b,c} and {b,c,d}, set1 becomes {a}, and the copy
		// minus {a} returns {b,c}.
		set1.removeAll(set2);
		copyOfSet1.removeAll(set1);
		return copyOfSet1;
	}

	public static long calculateTTL(final int numberOfRetries, final List<Integer> retryIntervals) {
		long intervalSum = 0;
		// The first try counts too, so retries plus one intervals are summed. Tries beyond the
		// list reuse its last interval.
		int numberOfTries = numberOfRetries + 1;
		for (int i = 0; i < numberOfTries; i++) {
			// For example 3 retries with [10,20] give 10+20+20+20 = 70. An empty list throws
			// IndexOutOfBoundsException as soon as a try is counted.
			int index = i < retryIntervals.size() ? i : (retryIntervals.size() - 1);
			intervalSum += retryIntervals.get(index);
		}

		return intervalSum;
	}

	/**
	 * Compares two version strings.
	 *
	 * @param leftVersion
	 *            first string to compare against the second
	 * @param rightVersion
	 *            second string to compare
	 * @return negative if first string comes before second, zero if they are equal, positive if first string comes
	 *         after second
	 */
	public static int compareVersions(final String leftVersion, final String rightVersion) {
		if (leftVersion == null || rightVersion == null) {
			throw new IllegalArgumentException("Given versions must not be NULL.");
		}

		String[] leftVersionParts = leftVersion.split("\\.");
		String[] rightVersionParts = rightVersion.split("\\.");

		int maxLength = Math.max(leftVersionParts.length, rightVersionParts.length);
		// A missing part counts as 0, so "1.2" comes before "1.2.1" and equals "1.2.0". The result
		// is always -1, 0 or 1.
		for (int i = 0; i < maxLength; i++) {
			int leftVersionPart = i < leftVersionParts.length ? getNumber(leftVersionParts[i]) : 0;
			int rightVersionPart = i < rightVersionParts.length ? getNumber(rightVersionParts[i]) : 0;
			if (leftVersionPart != rightVersionPart) {
				if (leftVersionPart < rightVersionPart) {
					return -1;
				}
				if (leftVersionPart > rightVersionPart) {
					return 1;
				}
			}
		}

		return 0;
	}

	private static int getNumber(final String versionPart) {
		// The text after the first hyphen is ignored: "2-rc1" gives 2. A non-numeric part throws
		// NumberFormatException.
		return Integer.parseInt(versionPart.split("-")[0]);
	}
}
