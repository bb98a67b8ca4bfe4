/*
 * Defines the string keys for message processing directives and groups them into fixed, read-only
 * lists that can be checked for membership. All members are static. The static initializer builds
 * the full list and three topic subsets once, when the class is initialized. Two deprecated
 * helpers convert between a string array and one semicolon-separated string: a backslash before a
 * semicolon keeps it from splitting, so stringArrayToList output can be split back by
 * listToStringArray.
 */
package de.seldadex.xmlpipe.message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Only the static constants, lists and helpers are used; the private constructor keeps the class
 * from being instantiated.
 */
public class ProcessingDirective {

    // / <summary>
    // / Reply is Acknowledgement
    // / </summary>
    public static final String IS_ACK = "IsAck";
    public static final String ACK_RESULT = "AckResult";
    public static final String ACK_RESULT_TEXT = "AckResultText";
    // / <summary>
    // / Reply is an error notification
    // / </summary>
    public static final String IS_ERROR_NOTIFICATION = "IsErrorNotification";

    public static final String IS_STATUS_RESPONSE = "IsStatusResponse";

    public static final String TEST_FLAG = "TestFlag";
    // / <summary>
    // / AdditionalInfo
    // / </summary>
    public static final String LOG_INFO = "LogInfo";
    // / <summary>
    // / original name of a processed file
    // / </summary>
    public static final String ORIGINAL_FILENAME = "OriginalFilename";
    // / <summary>
    // / original name of a processed file
    // / </summary>
    public static final String PROCESSED_ORIGINAL_FILENAME = "ProcessedOriginalFilename";
    // / <summary>
    // / Gültigkeit der zu Nachricht in der Warteschlange des rxPipe in Minuten
    // / </summary>
    public static final String TTL = "TTL";

    /**
     * These keys all take the value prefix "Reference". REF_PROCESSING_DIRECTIVE_PREFIX ends in an
     * underscore and is stored in the known list as that bare string, so an exact-match lookup
     * there matches only the prefix itself, not a longer key that starts with it.
     */
    public static final String REF_MESSAGE_TYPE = "ReferenceMessageType";
    public static final String REF_SCHEMA_SET = "ReferenceSchemaSet";
    public static final String REF_SCHEMA_VERSION = "ReferenceSchemaVersion";
    public static final String REF_MESSAGE_ID = "ReferenceMessageId";
    public static final String REF_CONVERSATION_ID = "ReferenceConversationId";
    public static final String REF_SENDER_ID = "ReferenceSenderId";
    public static final String REF_RECEIVER_ID = "ReferenceReceiverId";
    public static final String REF_CONTENT_TYPE = "ReferenceContentType";
    public static final String REF_CREATION_TIME = "ReferenceCreationTime";
    public static final String REF_SEQUENCE_NUMBER = "ReferenceSequenceNumber";
    public static final String REF_PROCESSING_DIRECTIVE_PREFIX = "ReferenceProcessingDirective_";

    public static final String MESSAGE_TYPE = "MessageType";

    public static final String DTD_VERSION = "DtdVersion";
    public static final String DTD_SET = "DtdSet";

    // ebXML standard directives

    public static final String EBXML_SERVICE = "service";

    /**
     * The ebXML keys differ in casing ("service", "servicetype" and "action" are lowercase,
     * "MSGStatus" is mixed), so any case-sensitive comparison such as String.equals must use
     * exactly the spelling held here.
     */
    public static final String EBXML_SERVICE_TYPE = "servicetype";

    public static final String EBXML_ACTION = "action";

    public static final String EBXML_MESSAGE_STATUS = "MSGStatus";
    // / <summary>
    // / MessageId
    // / </summary>
    public static final String EBXML_MESSAGE_STATUS_REFERENCE = "StatusResponseMSGId";
    // / <summary>
    // / arbitrary parameter directive
    // / </summary>
    public static final String EBXML_PARAMETER = "EbXMLParameter";

    public static final String AGREEMENT_REF = "agreementRef";

    public static final String AGREEMENT_REF_TYPE = "agreementRefType";

    // Ende ebXML standard directives

    public static final String COMPRESSION_ALGORITHM = "CompressionAlgorithm";
    /**
     * These four algorithm keys also make up PROCESSING_RELATED_PROCESSING_DIRECTIVES.
     */
    public static final String ENCRYPTION_ALGORITHM = "CryptoAlgorithm";
    public static final String SIGNATURE_ALGORITHM = "SignatureAlgorithm";
    public static final String SIGNATURE_HASH_ALGORITHM = "HashAlgorithm";
    public static final String HUB_DOCUMENT_RECEIVEDATE_TIME = "HubDocumentReceiveDateTime";

    public static final String CONTENT_RECEIVER_ID = "ContentReceiverID";

    // / <summary>
    // / informs the receiver from which converter the document has been transformed
    // / </summary>
    public static final String CONVERTER_PRODUCT_NAME = "ConverterProductName";
    public static final String CONVERTER_VENDOR_NAME = "ConverterVendorName";
    public static final String CONVERTER_VERSION = "ConverterVersion";

    // / <summary>
    // / informs the receiver from which ERP system the document has been transformed
    // / </summary>
    public static final String ERP_PRODUCT_NAME = "ERPProductName";
    public static final String ERP_VENDOR_NAME = "ERPVendorName";
    public static final String ERP_VERSION = "ERPVersion";

    // / <summary>
    // / informs the receiver which key length was used for encryption
    // / </summary>
    public static final String KEY_LENGTH = "KeyLength";

    // / <summary>
    // / informs the reveicer from which Messenger the document has been received
    // / </summary>
    public static final String MESSENGER_PRODUCT_NAME = "MessengerProductName";
    /**
     * The three messenger keys also make up MESSENGER_RELATED_PROCESSING_DIRECTIVES.
     */
    public static final String MESSENGER_VENDOR_NAME = "MessengerVendorName";
    public static final String MESSENGER_VERSION = "MessengerVersion";

    /**
     * These four lists are assigned once in the static block below and wrapped as unmodifiable, so
     * callers can read them and test membership but never change them.
     */
    public static final List<String> ALL_KNOWN_PROCESSING_DIRECTIVES;
    public static final List<String> MESSENGER_RELATED_PROCESSING_DIRECTIVES;
    public static final List<String> PROCESSING_RELATED_PROCESSING_DIRECTIVES;
    public static final List<String> MESSAGE_TYPE_RELATED_PROCESSING_DIRECTIVES;
    /**
     * Both constants are one-character strings used as literal text and as parts of a regular
     * expression. The Java literal "\\" below is a single backslash.
     */
    private static final String SEPARATOR_CHAR = ";";
    private static final String ESCAPE_CHAR = "\\";
    public static final String CERT_UPDATE_ID = "CertUpdateID";

    static {
        // Entries are added in declaration order, 48 in all, and the list keeps that order.
        List<String> knownRelatedProcessingDirectives = new ArrayList<String>();
        knownRelatedProcessingDirectives.add(ProcessingDirective.IS_ACK);
        knownRelatedProcessingDirectives.add(ProcessingDirective.ACK_RESULT);
        knownRelatedProcessingDirectives.add(ProcessingDirective.ACK_RESULT_TEXT);
        knownRelatedProcessingDirectives.add(ProcessingDirective.IS_ERROR_NOTIFICATION);
        knownRelatedProcessingDirectives.add(ProcessingDirective.IS_STATUS_RESPONSE);
        knownRelatedProcessingDirectives.add(ProcessingDirective.TEST_FLAG);
        knownRelatedProcessingDirectives.add(ProcessingDirective.LOG_INFO);
        knownRelatedProcessingDirectives.add(ProcessingDirective.ORIGINAL_FILENAME);
        knownRelatedProcessingDirectives.add(ProcessingDirective.PROCESSED_ORIGINAL_FILENAME);
        knownRelatedProcessingDirectives.add(ProcessingDirective.TTL);
        knownRelatedProcessingDirectives.add(ProcessingDirective.REF_MESSAGE_TYPE);
        knownRelatedProcessingDirectives.add(ProcessingDirective.REF_SCHEMA_SET);
        knownRelatedProcessingDirectives.add(ProcessingDirective.REF_SCHEMA_VERSION);
        knownRelatedProcessingDirectives.add(ProcessingDirective.REF_MESSAGE_ID);
        knownRelatedProcessingDirectives.add(ProcessingDirective.REF_CONVERSATION_ID);
        knownRelatedProcessingDirectives.add(ProcessingDirective.REF_SENDER_ID);
        knownRelatedProcessingDirectives.add(ProcessingDirective.REF_RECEIVER_ID);
        knownRelatedProcessingDirectives.add(ProcessingDirective.REF_CONTENT_TYPE);
        knownRelatedProcessingDirectives.add(ProcessingDirective.REF_CREATION_TIME);
        knownRelatedProcessingDirectives.add(ProcessingDirective.REF_SEQUENCE_NUMBER);
        knownRelatedProcessingDirectives.add(ProcessingDirective.REF_PROCESSING_DIRECTIVE_PREFIX);
        knownRelatedProcessingDirectives.add(ProcessingDirective.MESSAGE_TYPE);
        knownRelatedProcessingDirectives.add(ProcessingDirective.DTD_VERSION);
        knownRelatedProcessingDirectives.add(ProcessingDirective.DTD_SET);
        knownRelatedProcessingDirectives.add(ProcessingDirective.EBXML_SERVICE);
        knownRelatedProcessingDirectives.add(ProcessingDirective.EBXML_SERVICE_TYPE);
        knownRelatedProcessingDirectives.add(ProcessingDirective.EBXML_ACTION);
        knownRelatedProcessingDirectives.add(ProcessingDirective.EBXML_MESSAGE_STATUS);
        knownRelatedProcessingDirectives.add(ProcessingDirective.EBXML_MESSAGE_STATUS_REFERENCE);
        knownRelatedProcessingDirectives.add(ProcessingDirective.EBXML_PARAMETER);
        knownRelatedProcessingDirectives.add(ProcessingDirective.AGREEMENT_REF);
        knownRelatedProcessingDirectives.add(ProcessingDirective.AGREEMENT_REF_TYPE);
        knownRelatedProcessingDirectives.add(ProcessingDirective.COMPRESSION_ALGORITHM);
        knownRelatedProcessingDirectives.add(ProcessingDirective.ENCRYPTION_ALGORITHM);
        knownRelatedProcessingDirectives.add(ProcessingDirective.SIGNATURE_ALGORITHM);
        knownRelatedProcessingDirectives.add(ProcessingDirective.SIGNATURE_HASH_ALGORITHM);
        knownRelatedProcessingDirectives.add(ProcessingDirective.HUB_DOCUMENT_RECEIVEDATE_TIME);
        knownRelatedProcessingDirectives.add(ProcessingDirective.CONTENT_RECEIVER_ID);
        knownRelatedProcessingDirectives.add(ProcessingDirective.CONVERTER_PRODUCT_NAME);
        knownRelatedProcessingDirectives.add(ProcessingDirective.CONVERTER_VENDOR_NAME);
        knownRelatedProcessingDirectives.add(ProcessingDirective.CONVERTER_VERSION);
        knownRelatedProcessingDirectives.add(ProcessingDirective.ERP_PRODUCT_NAME);
        knownRelatedProcessingDirectives.add(ProcessingDirective.ERP_VENDOR_NAME);
        knownRelatedProcessingDirectives.add(ProcessingDirective.ERP_VERSION);
        knownRelatedProcessingDirectives.add(ProcessingDirective.KEY_LENGTH);
        knownRelatedProcessingDirectives.add(ProcessingDirective.MESSENGER_PRODUCT_NAME);
        knownRelatedProcessingDirectives.add(ProcessingDirective.MESSENGER_VENDOR_NAME);
        knownRelatedProcessingDirectives.add(ProcessingDirective.MESSENGER_VERSION);
        // The local ArrayList is referenced nowhere else, so after wrapping its contents are fixed
        // for the life of the class. Calling add or remove on the wrapper throws
        // UnsupportedOperationException.
        ALL_KNOWN_PROCESSING_DIRECTIVES = Collections.unmodifiableList(knownRelatedProcessingDirectives);
        List<String> messengerRelatedProcessingDirectives = new ArrayList<String>();
        // This list's order is vendor, product, version, which differs from the order in which the
        // constants are declared.
        messengerRelatedProcessingDirectives.add(ProcessingDirective.MESSENGER_VENDOR_NAME);
        messengerRelatedProcessingDirectives.add(ProcessingDirective.MESSENGER_PRODUCT_NAME);
        messengerRelatedProcessingDirectives.add(ProcessingDirective.MESSENGER_VERSION);
        MESSENGER_RELATED_PROCESSING_DIRECTIVES = Collections.unmodifiableList(messengerRelatedProcessingDirectives);
        List<String> processingRelatedProcessingDirectives = new ArrayList<String>();
        // Each entry in this subset and the other two also appears in
        // ALL_KNOWN_PROCESSING_DIRECTIVES.
        processingRelatedProcessingDirectives.add(ProcessingDirective.COMPRESSION_ALGORITHM);
        processingRelatedProcessingDirectives.add(ProcessingDirective.ENCRYPTION_ALGORITHM);
        processingRelatedProcessingDirectives.add(ProcessingDirective.SIGNATURE_ALGORITHM);
        processingRelatedProcessingDirectives.add(ProcessingDirective.SIGNATURE_HASH_ALGORITHM);
        PROCESSING_RELATED_PROCESSING_DIRECTIVES = Collections.unmodifiableList(processingRelatedProcessingDirectives);
        List<String> messageTypeRelatedProcessingDirectives = new ArrayList<String>();
        messageTypeRelatedProcessingDirectives.add(ProcessingDirective.DTD_SET);
        messageTypeRelatedProcessingDirectives.add(ProcessingDirective.DTD_VERSION);
        messageTypeRelatedProcessingDirectives.add(ProcessingDirective.MESSAGE_TYPE);
        MESSAGE_TYPE_RELATED_PROCESSING_DIRECTIVES = Collections.unmodifiableList(messageTypeRelatedProcessingDirectives);

    }

    /**
     * Throwing here means that even a reflective call that bypasses the private access still
     * produces no instance.
     */
    private ProcessingDirective() {
        throw new IllegalAccessError("Utility class");
    }

    /**
     * Splits list at each separator that is not directly preceded by escapeChar, then turns each
     * escaped separator in a piece back into a plain one. The separator is placed in the regex
     * unescaped, so it must carry no special regex meaning, as ";" does not.
     */
    private static String[] listToStringArray(String list, String escapeChar, String separatorChar) {
        // These are characters that need a backslash to count as literal text in a regex. Because
        // indexOf matches substrings, a multi-character escapeChar counts only if it appears
        // contiguously in this string.
        String regularExpressionSpecialChars = "/.*+?|()[]{}\\";
        String escapedEscapeChar = escapeChar;
        // With the default backslash escape, indexOf finds it at the end of the set, so
        // escapedEscapeChar becomes two backslashes, the regex for one literal backslash.
        if (regularExpressionSpecialChars.indexOf(escapeChar) != -1) {
            escapedEscapeChar = "\\" + escapeChar;
        }
        // With the defaults the pattern is (?<!\\); where the negative lookbehind skips escaped
        // semicolons. A limit of -1 keeps trailing empty pieces: "a;b;" gives ["a", "b", ""], and
        // "" gives one empty element rather than an empty array.
        String[] temp = list.split("(?<!" + escapedEscapeChar + ")" + separatorChar, -1);
        // The pieces are copied into a new array so that the split result is not altered in place.
        String[] result = new String[temp.length];
        for (int i = 0; i < temp.length; i++) {
            // Removes the escape from each escaped separator. Example: "a\;b;c" splits to ["a\;b",
            // "c"], and this step yields ["a;b", "c"]. The replacement ";" holds no $ or
            // backslash, so replaceAll inserts it literally.
            result[i] = temp[i].replaceAll(escapedEscapeChar + separatorChar, separatorChar);
        }
        return result;
    }

    /**
     * Applies the class defaults, backslash as escape and semicolon as separator, to the private
     * split above.
     */
    @Deprecated
    public static String[] listToStringArray(String list) {
        return listToStringArray(list, ESCAPE_CHAR, SEPARATOR_CHAR);
    }

    /**
     * Joins values with ";" and prefixes each semicolon inside a value with a backslash. Example:
     * ["a;b", "c"] becomes "a\;b;c", which listToStringArray splits back into the same two values.
     * A null array, or a null element, throws NullPointerException when its length is read or
     * replace is called on it.
     */
    @Deprecated
    public static String stringArrayToList(String[] values) {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < values.length; i++) {

            // The separator goes before every element except the first, so there is no leading or
            // trailing separator.
            if (i > 0) {
                result.append(SEPARATOR_CHAR);
            }
            String value = values[i];

            // escape separators so that listToStringArray can split the list again
            result.append(value.replace(SEPARATOR_CHAR, ESCAPE_CHAR + SEPARATOR_CHAR));
        }

        // An empty array yields "", which listToStringArray turns into a single empty element, not
        // back into an empty array.
        return result.toString();
    }

}
