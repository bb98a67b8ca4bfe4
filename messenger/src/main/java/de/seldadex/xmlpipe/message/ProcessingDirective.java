/*
 * Defines the string keys that name message properties, groups subsets of them into read-only
 * lists, and converts between arrays of values and one ";"-separated string. The keys are
 * compile-time constants, and each list is filled once in its own static block and then wrapped
 * with Collections.unmodifiableList, so callers can read the lists but not change them. The list
 * conversion escapes ";" with a backslash on writing, and on parsing it splits only at unescaped
 * separators. The private constructor stops any instance from being created.
 */
package de.seldadex.xmlpipe.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Processing Directive contains information about one particular property of
 * a message. The property is identified by a string key, available as one of
 * the public constants.<br />
 * This is a utility class that only holds these keys, some lists of them and
 * a set of helper methods to work with {@link ProcessingDirective}s.
 */
public class ProcessingDirective {
	/**
	 * Keys are plain case-sensitive strings, so the ebXML keys further down ("service", "action")
	 * differ in case style from the rest and must be used exactly as written.
	 */
	public static final String IS_ACK = "IsAck";
	public static final String ACK_RESULT = "AckResult";
	public static final String ACK_RESULT_TEXT = "AckResultText";
	public static final String ERROR_NOTIFICATION_RESULT =
		"ErrorNotificationResult";
	public static final String ERROR_NOTIFICATION_RESULT_TEXT =
		"ErrorNotificationResultText";
	public static final String IS_ERROR_NOTIFICATION = "IsErrorNotification";
	public static final String IS_STATUS_RESPONSE = "IsStatusResponse";
	public static final String TEST_FLAG = "TestFlag";
	public static final String LOG_INFO = "LogInfo";
	public static final String ORIGINAL_FILENAME = "OriginalFilename";
	public static final String PROCESSED_ORIGINAL_FILENAME =
		"ProcessedOriginalFilename";
	public static final String TTL = "TTL";

	public static final String REF_MESSAGE_TYPE = "ReferenceMessageType";
	public static final String REF_SCHEMA_SET = "ReferenceSchemaSet";
	public static final String REF_SCHEMA_VERSION = "ReferenceSchemaVersion";
	public static final String REF_UNIQUE_ID = "ReferenceUniqueId";
	public static final String REF_MESSAGE_ID = "ReferenceMessageId";
	public static final String REF_CONVERSATION_ID = "ReferenceConversationId";
	public static final String REF_SENDER_ID = "ReferenceSenderId";
	public static final String REF_RECEIVER_ID = "ReferenceReceiverId";
	public static final String REF_CONTENT_TYPE = "ReferenceContentType";
	public static final String REF_CREATION_TIME = "ReferenceCreationTime";
	public static final String REF_REGISTRATION_TIME =
		"ReferenceRegistrationTime";
	public static final String REF_SEQUENCE_NUMBER = "ReferenceSequenceNumber";
	/**
	 * Unlike the other keys this one ends in an underscore and acts as a prefix for other key
	 * names; it is still added to ALL_KNOWN_PROCESSING_DIRECTIVES as a literal entry.
	 */
	public static final String REF_PROCESSING_DIRECTIVE_PREFIX =
		"ReferenceProcessingDirective_";

	public static final String MESSAGE_TYPE = "MessageType";
	public static final String DTD_VERSION = "DtdVersion";
	public static final String DTD_SET = "DtdSet";

	/* ebXML related properties */
	public static final String EBXML_SERVICE = "service";
	public static final String EBXML_SERVICE_TYPE = "servicetype";
	public static final String EBXML_ACTION = "action";
	public static final String EBXML_MESSAGE_STATUS = "MSGStatus";
	public static final String EBXML_MESSAGE_STATUS_REFERENCE =
		"StatusResponseMSGId";
	public static final String EBXML_PARAMETER = "EbXMLParameter";

	/* Processing Task Repository related properties */
	public static final String AGREEMENT_REF = "agreementRef";
	public static final String AGREEMENT_REF_TYPE = "agreementRefType";
	public static final String APPLICATION_REFERENCE =
		"ApplicationReference";
	public static final String COMPRESSION_ALGORITHM =
		"CompressionAlgorithm";
	public static final String ENCRYPTION_ALGORITHM =
		"CryptoAlgorithm";
	public static final String SIGNATURE_ALGORITHM =
		"SignatureAlgorithm";
	public static final String SIGNATURE_HASH_ALGORITHM =
		"HashAlgorithm";
	public static final String HUB_DOCUMENT_RECEIVEDATE_TIME =
		"HubDocumentReceiveDateTime";
	public static final String CONTENT_RECEIVER_ID =
		"ContentReceiverID";
	public static final String CONVERTER_PRODUCT_NAME =
		"ConverterProductName";
	public static final String CONVERTER_VENDOR_NAME =
		"ConverterVendorName";
	public static final String CONVERTER_VERSION =
		"ConverterVersion";
	public static final String ERP_PRODUCT_NAME =
		"ERPProductName";
	public static final String ERP_VENDOR_NAME =
		"ERPVendorName";
	public static final String ERP_VERSION =
		"ERPVersion";
	public static final String KEY_LENGTH =
		"KeyLength";
	public static final String MESSENGER_PRODUCT_NAME =
		"MessengerProductName";
	public static final String MESSENGER_VENDOR_NAME =
		"MessengerVendorName";
	public static final String MESSENGER_VERSION =
		"MessengerVersion";
	public static final String X_COPY_OF =
		"X-CopyOf";
	public static final String X_ORIGINAL_RECEIVER =
		"X-OriginalReceiver";
	
	/* Webservice client connection information */
	public static final String X_REMOTE_ADDRESS = "X-RemoteAddress";
	public static final String X_FORWARDED_FOR = "X-ForwardedFor";
	public static final String X_USER_AGENT = "X-UserAgent";

	/**
	 * Read-only list built by the static block below; its order follows the add calls, not the
	 * order in which the constants are declared.
	 */
	public static final List<String> ALL_KNOWN_PROCESSING_DIRECTIVES;

	static {
		final List<String> knownRelatedProcessingDirectives =
			new ArrayList<String>();
		knownRelatedProcessingDirectives.add(IS_ACK);
		knownRelatedProcessingDirectives.add(ACK_RESULT);
		knownRelatedProcessingDirectives.add(ACK_RESULT_TEXT);
		knownRelatedProcessingDirectives.add(IS_ERROR_NOTIFICATION);
		knownRelatedProcessingDirectives.add(ERROR_NOTIFICATION_RESULT);
		knownRelatedProcessingDirectives.add(ERROR_NOTIFICATION_RESULT_TEXT);
		knownRelatedProcessingDirectives.add(IS_STATUS_RESPONSE);
		knownRelatedProcessingDirectives.add(TEST_FLAG);
		knownRelatedProcessingDirectives.add(LOG_INFO);
		knownRelatedProcessingDirectives.add(ORIGINAL_FILENAME);
		knownRelatedProcessingDirectives.add(PROCESSED_ORIGINAL_FILENAME);
		knownRelatedProcessingDirectives.add(TTL);
		knownRelatedProcessingDirectives.add(REF_MESSAGE_TYPE);
		knownRelatedProcessingDirectives.add(REF_SCHEMA_SET);
		knownRelatedProcessingDirectives.add(REF_SCHEMA_VERSION);
		knownRelatedProcessingDirectives.add(REF_MESSAGE_ID);
		knownRelatedProcessingDirectives.add(REF_CONVERSATION_ID);
		knownRelatedProcessingDirectives.add(REF_SENDER_ID);
		knownRelatedProcessingDirectives.add(REF_RECEIVER_ID);
		knownRelatedProcessingDirectives.add(REF_CONTENT_TYPE);
		knownRelatedProcessingDirectives.add(REF_CREATION_TIME);
		knownRelatedProcessingDirectives.add(REF_SEQUENCE_NUMBER);
		knownRelatedProcessingDirectives.add(REF_PROCESSING_DIRECTIVE_PREFIX);
		knownRelatedProcessingDirectives.add(REF_REGISTRATION_TIME);
		knownRelatedProcessingDirectives.add(REF_UNIQUE_ID);
		knownRelatedProcessingDirectives.add(MESSAGE_TYPE);
		knownRelatedProcessingDirectives.add(DTD_VERSION);
		knownRelatedProcessingDirectives.add(DTD_SET);
		knownRelatedProcessingDirectives.add(EBXML_SERVICE);
		knownRelatedProcessingDirectives.add(EBXML_SERVICE_TYPE);
		knownRelatedProcessingDirectives.add(EBXML_ACTION);
		knownRelatedProcessingDirectives.add(EBXML_MESSAGE_STATUS);
		knownRelatedProcessingDirectives.add(EBXML_MESSAGE_STATUS_REFERENCE);
		knownRelatedProcessingDirectives.add(EBXML_PARAMETER);
		knownRelatedProcessingDirectives.add(AGREEMENT_REF);
		knownRelatedProcessingDirectives.add(AGREEMENT_REF_TYPE);
		knownRelatedProcessingDirectives.add(APPLICATION_REFERENCE);
		knownRelatedProcessingDirectives.add(COMPRESSION_ALGORITHM);
		knownRelatedProcessingDirectives.add(ENCRYPTION_ALGORITHM);
		knownRelatedProcessingDirectives.add(SIGNATURE_ALGORITHM);
		knownRelatedProcessingDirectives.add(SIGNATURE_HASH_ALGORITHM);
		knownRelatedProcessingDirectives.add(HUB_DOCUMENT_RECEIVEDATE_TIME);
		knownRelatedProcessingDirectives.add(CONTENT_RECEIVER_ID);
		knownRelatedProcessingDirectives.add(CONVERTER_PRODUCT_NAME);
		knownRelatedProcessingDirectives.add(CONVERTER_VENDOR_NAME);
		knownRelatedProcessingDirectives.add(CONVERTER_VERSION);
		knownRelatedProcessingDirectives.add(ERP_PRODUCT_NAME);
		knownRelatedProcessingDirectives.add(ERP_VENDOR_NAME);
		knownRelatedProcessingDirectives.add(ERP_VERSION);
		knownRelatedProcessingDirectives.add(KEY_LENGTH);
		knownRelatedProcessingDirectives.add(MESSENGER_PRODUCT_NAME);
		knownRelatedProcessingDirectives.add(MESSENGER_VENDOR_NAME);
		knownRelatedProcessingDirectives.add(MESSENGER_VERSION);
		knownRelatedProcessingDirectives.add(X_COPY_OF);
		knownRelatedProcessingDirectives.add(X_ORIGINAL_RECEIVER);

		// Wrapping the builder list makes add or remove calls on the public field throw
		// UnsupportedOperationException, while the local list is not kept anywhere else.
		ALL_KNOWN_PROCESSING_DIRECTIVES =
			Collections.unmodifiableList(knownRelatedProcessingDirectives);
	}

	/**
	 * Subset naming the messenger's vendor, product and version; each entry also appears in
	 * ALL_KNOWN_PROCESSING_DIRECTIVES.
	 */
	public static final List<String> MESSENGER_RELATED_PROCESSING_DIRECTIVES;

	static {
		final List<String> messengerRelatedProcessingDirectives =
			new ArrayList<String>();
			messengerRelatedProcessingDirectives.add(MESSENGER_VENDOR_NAME);
			messengerRelatedProcessingDirectives.add(MESSENGER_PRODUCT_NAME);
			messengerRelatedProcessingDirectives.add(MESSENGER_VERSION);

		MESSENGER_RELATED_PROCESSING_DIRECTIVES =
				Collections.unmodifiableList(messengerRelatedProcessingDirectives);
	}

	/**
	 * Subset of the compression, encryption, signature and hash algorithm keys.
	 */
	public static final List<String> PROCESSING_RELATED_PROCESSING_DIRECTIVES;

	static {
		final List<String> processingRelatedProcessingDirectives =
			new ArrayList<String>();
		processingRelatedProcessingDirectives.add(COMPRESSION_ALGORITHM);
		processingRelatedProcessingDirectives.add(ENCRYPTION_ALGORITHM);
		processingRelatedProcessingDirectives.add(SIGNATURE_ALGORITHM);
		processingRelatedProcessingDirectives.add(SIGNATURE_HASH_ALGORITHM);

		PROCESSING_RELATED_PROCESSING_DIRECTIVES =
				Collections.unmodifiableList(processingRelatedProcessingDirectives);
	}

	/**
	 * Subset of the original file name and the message type keys, DTD set and version included.
	 */
	public static final List<String> MESSAGE_TYPE_RELATED_PROCESSING_DIRECTIVES;

	static {
		final List<String> messageTypeRelatedProcessingDirectives =
			new ArrayList<String>();
		messageTypeRelatedProcessingDirectives.add(ORIGINAL_FILENAME);
		messageTypeRelatedProcessingDirectives.add(DTD_SET);
		messageTypeRelatedProcessingDirectives.add(DTD_VERSION);
		messageTypeRelatedProcessingDirectives.add(MESSAGE_TYPE);

		MESSAGE_TYPE_RELATED_PROCESSING_DIRECTIVES =
				Collections.unmodifiableList(messageTypeRelatedProcessingDirectives);
	}

	/**
	 * Both are one-character Strings rather than chars because they are joined into regular
	 * expressions and replacement strings; ESCAPE_CHAR holds a single backslash.
	 */
	private static final String SEPARATOR_CHAR = ";";
	private static final String ESCAPE_CHAR = "\\";

	/**
	 * UTILITY CLASS: No instance is allowed
	 */
	private ProcessingDirective() {
		// Throwing here, instead of only keeping the constructor private, also stops instantiation
		// through reflection.
		throw new IllegalAccessError("Utility class");
	}

	/**
	 * Parses a list of values that is seperated by the separator character.<br />
	 * Separators preceded by the escape character are kept as part of the
	 * value.<br /><br />Examples with ";" and "\":
	 * <table>
	 *   <tr><th>List</th><th>String[] array</th>
	 *   </tr>
	 *   <tr>
	 *     <td>abc;def;ghi</td>
	 *     <td>[abc, def, ghi]</td>
	 *   </tr>
	 *   <tr>
	 *     <td>abc\;def;ghi</td>
	 *     <td>[abc;def, ghi]</td>
	 *   </tr>
	 * </table>
	 *
	 * @param text The list to be parsed.
	 * @param escapeChar the escape character used
	 * @param separatorChar the character used to separate entries
	 * @return The values as a String array.
	 */
	private static String[] listToStringArray(final String text,
			final String escapeChar, final String separatorChar) {
		// Characters that have a special meaning in a Java regular expression; the backslash at
		// the end is one character.
		final String regularExpressionSpecialChars = "/.*+?|()[]{}\\";

		String escapedEscapeChar = escapeChar;
		final int regularExpressionSpecialIndex =
			regularExpressionSpecialChars.indexOf(escapeChar);
		// With the default escape "\" the index is found, so escapedEscapeChar becomes two
		// backslashes, which the regex engine reads as one literal backslash.
		if (regularExpressionSpecialIndex != -1) {
			escapedEscapeChar = "\\" + escapeChar;
		}


		// The negative lookbehind splits only at separators not directly after the escape
		// character; limit -1 keeps trailing empty entries, so "a;b;" gives [a, b, ""] and an
		// empty text gives one empty entry. A null text throws NullPointerException here.
		final String[] temp = text.split("(?<!" + escapedEscapeChar + ")" +
			separatorChar, -1);

		String result[] = new String[temp.length];
		for (int i = 0; i < temp.length; i++) {
			// Removes the escape from each kept separator: "abc\;def" becomes "abc;def". The
			// replacement ";" holds no "$" or "\", so replaceAll inserts it literally.
			result[i] = temp[i].replaceAll(
				escapedEscapeChar + separatorChar, separatorChar);
		}
		return result;
	}

	@Deprecated
	public static String[] listToStringArray(final String list) {
		return listToStringArray(list, ESCAPE_CHAR, SEPARATOR_CHAR);
	}


	/**
	 * Converts an array of values to a ";" seperated list.<br />
	 * The method escapes all ";" in the individual values with "\". Example:<br />
	 * <table>
	 *   <tr><th>String[] array</th><th>List</th></tr>
	 *   <tr><td>[abc, def, ghij]</td><td>abc;def;ghij</td></tr>
	 *   <tr><td>[abc;def, ghij]</td><td>abc\;def;ghij</td></tr>
	 *   <tr><td>[abc;;def, ghij]</td><td>abc\;\;def;ghij</td></tr>
	 * </table>
	 *
	 * @param values The array to be writen to a list.
	 * @return The list.
	 */
	@Deprecated
	public static String stringArrayToList(final String[] values) {
		// Separators go only between values, so no separator trails the result, and an empty array
		// gives "". A null array or a null element throws NullPointerException.
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				result.append(SEPARATOR_CHAR);
			}

			String value = values[i];
			// String.replace works on literal text, not on a regex, so no escaping of the
			// separator is needed here; [abc;;def, ghij] gives "abc\;\;def;ghij". Only separators
			// are escaped; a backslash already in a value is written unchanged.
			result.append(value.replace(SEPARATOR_CHAR, ESCAPE_CHAR +
				SEPARATOR_CHAR));
		}

		return result.toString();
	}

	/**
	 * Declared after the static blocks and not part of any of the lists above.
	 */
	public static final String CERT_UPDATE_ID = "CertUpdateID";
}
