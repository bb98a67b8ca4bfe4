/*
 * Defines a catalogue of numbered result codes, each pairing an XP code with an HTTP status and a
 * default text, plus a mutable result object built from one of them that carries message metadata
 * back to callers. At class load the help-text resource bundle is loaded first, then the code
 * constants are created, then a static table keyed by XP code is filled, in that textual order.
 * Callers either construct a result from a constant or turn a raw code into one through identify,
 * then enrich it with setters and the appendToDescription methods. Equality and hashing look only
 * at the two codes, so a result can be compared directly against a constant.
 */
package de.seldadex.xmlpipe.adapter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The XP and HTTP codes are final and fixed by the identifier given to the constructor; every
 * other instance field can be changed afterwards.
 */
public class MessageResult implements Serializable {

	/**
	 * HTTP status copied from the identifier: 200 for the success codes, 400 for codes 36 and 47,
	 * and 500 for the remaining failures.
	 */
	private final int _httpCode;
	private final int _xpCode;
	/**
	 * Starts as the identifier's default text and grows through the appendToDescription methods or
	 * is replaced by setDescription.
	 */
	private String _description;
	private String _messageId;
	/**
	 * Conversation id, transmission protocol, schema set and schema version start null because the
	 * constructor never assigns them; message type and message time get defaults there.
	 */
	private String _conversationId;
	private String _transmissionProtocol;
	private String _messageType, _schemaSet, _schemaVersion, _messageTime;
	/**
	 * Every new result starts with FIXED; only setTransportURLType changes it.
	 */
	private TransportURLType transportURLType = TransportURLType.FIXED;

	// reference table of all message results, keyed by XP code
	private static HashMap _messageResults;

	private static final long serialVersionUID = -2642203363828042183L;

	// Name of properties file with detailed description of XP Error messages
	private static final String MESSAGE_CODE_DESCRIPTION_PROPERTIES_NAME = "properties.MessageCodeDescription";

	// The loaded bundle with detailed description of XP Error messages
	private static ResourceBundle MESSAGE_CODE_DESCRIPTION;

	// Set resource bundles
	static {
		// getBundle signals an absent bundle with MissingResourceException, a RuntimeException;
		// catching it keeps class loading from failing, and getErrorHelpDescription then yields an
		// empty array instead of help text.
		try {
			// Try to load the properties
			MESSAGE_CODE_DESCRIPTION = ResourceBundle.getBundle(MESSAGE_CODE_DESCRIPTION_PROPERTIES_NAME, Locale.ENGLISH);

		} catch (final RuntimeException ure) {
			// If the resource bundle was not found, leave it null
			MESSAGE_CODE_DESCRIPTION = null;
		}
	}

	/**
	 * Each constant is (XP code, HTTP code, default text). XP codes run 0 to 50 with no gaps or
	 * repeats, which the lookup table depends on, since a repeated code would overwrite the
	 * earlier entry. HTTP 200 marks codes 0 to 7, 37, 44 and 49; HTTP 400 marks 36 and 47; all
	 * others use 500.
	 */
	public static final MessageResultIdentifier MSG_SUCCESSFULLY_SEND = new MessageResultIdentifier(0, 200, "Message successfully sent.");
	public static final MessageResultIdentifier MSG_SUCCESSFULLY_RECEIVED = new MessageResultIdentifier(1, 200, "Message successfully received.");
	public static final MessageResultIdentifier ADAPTER_SUCCESSFULLY_REGISTERED = new MessageResultIdentifier(2, 200, "Adapter successfully registered");
	public static final MessageResultIdentifier ADAPTER_SUCCESSFULLY_REGISTERED_OVERWRITTEN_ADAPTERID = new MessageResultIdentifier(3, 200, "Adapter successfully registered - Overwritten existing AdapterID");
	public static final MessageResultIdentifier ADAPTER_SUCCESSFULLY_UNREGISTERED = new MessageResultIdentifier(4, 200, "Adapter successfully unregistered.");
	public static final MessageResultIdentifier PARTNER_IS_KNOWN_AND_ENABLED = new MessageResultIdentifier(5, 200, "Partner is known and enabled");
	public static final MessageResultIdentifier PARTNER_IS_ALIVE = new MessageResultIdentifier(6, 200, "Partner is alive.");
	public static final MessageResultIdentifier PARTNERS_FOUND = new MessageResultIdentifier(7, 200, "Partners found.");
	public static final MessageResultIdentifier LOCAL_MESSENGER_COULD_NOT_BE_REACHED = new MessageResultIdentifier(8, 500,
			"Local Messenger could not be reached.");
	public static final MessageResultIdentifier REMOTE_MESSENGER_COULD_NOT_BE_REACHED = new MessageResultIdentifier(9, 500,
			"Remote Messenger could not be reached.");
	public static final MessageResultIdentifier ADAPTER_COULD_NOT_BE_REACHED = new MessageResultIdentifier(10, 500, "Adapter could not be reached.");
	public static final MessageResultIdentifier BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED = new MessageResultIdentifier(11, 500,
			"BackEndMessage could not be reconstructed.");
	public static final MessageResultIdentifier NO_REPLY_FROM_ADAPTER = new MessageResultIdentifier(12, 500, "No reply from adapter.");
	public static final MessageResultIdentifier COULD_NOT_ACCESS_ATTACHMENT_FILE = new MessageResultIdentifier(13, 500,
			"Could not access attachment file.");
	public static final MessageResultIdentifier TRANSPORT_PROVIDER_NOT_FOUND = new MessageResultIdentifier(14, 500,
			"No TransportProvider for MessageService URI. Verify partner configuration.");
	public static final MessageResultIdentifier MESSAGE_COULD_NOT_BE_REGISTERED = new MessageResultIdentifier(15, 500,
			"Could not register message in database");
	public static final MessageResultIdentifier COULD_NOT_DECRYPT_PRIVATE_KEY_PASSWORD = new MessageResultIdentifier(16, 500,
			"Could not decrypt private key password.");
	public static final MessageResultIdentifier COULD_NOT_SAVE_MESSAGE_PAYLOAD = new MessageResultIdentifier(17, 500, "Could not save message payload.");
	public static final MessageResultIdentifier COULD_NOT_INITIALIZE_PIPELINE = new MessageResultIdentifier(18, 500, "Could not initialize pipeline.");
	public static final MessageResultIdentifier COULD_NOT_INITIALIZE_PACKAGER = new MessageResultIdentifier(19, 500, "Could not initialize packager.");
	public static final MessageResultIdentifier COULD_NOT_INITIALIZE_MESSAGE_SENDER = new MessageResultIdentifier(20, 500,
			"Could not initialize message sender.");
	public static final MessageResultIdentifier COULD_NOT_PACKAGE_MESSAGE = new MessageResultIdentifier(21, 500, "Could not package the message.");
	public static final MessageResultIdentifier ENCRYPTION_FAILED = new MessageResultIdentifier(22, 500, "Encryption failed.");
	public static final MessageResultIdentifier SIGNING_FAILED = new MessageResultIdentifier(23, 500, "Signing failed.");
	public static final MessageResultIdentifier VALIDATION_FAILED = new MessageResultIdentifier(24, 500, "Validation failed.");
	public static final MessageResultIdentifier COMPRESSION_FAILED = new MessageResultIdentifier(25, 500, "Compression failed.");
	public static final MessageResultIdentifier COULD_NOT_PROCESS_MESSAGE = new MessageResultIdentifier(26, 500, "Could not process message.");
	public static final MessageResultIdentifier LOGGING_INTO_DATABASE_FAILED = new MessageResultIdentifier(27, 500, "Logging into database failed.");
	public static final MessageResultIdentifier PARTNER_IS_NOT_KNOWN = new MessageResultIdentifier(28, 500, "Partner is not known.");
	public static final MessageResultIdentifier PARTNER_IS_DISABLED = new MessageResultIdentifier(29, 500, "Partner is disabled.");
	public static final MessageResultIdentifier PARTNER_STORE_COULD_NOT_BE_ACCESSED = new MessageResultIdentifier(30, 500,
			"Partner store could not be accessed.");
	public static final MessageResultIdentifier ADAPTER_SERVICE_COULD_NOT_BE_REACHED = new MessageResultIdentifier(31, 500,
			"AdapterService could not be reached.");
	public static final MessageResultIdentifier ADAPTER_COULD_NOT_BE_UNREGISTERED = new MessageResultIdentifier(32, 500, "Adapter could not be unregistered.");
	public static final MessageResultIdentifier ADAPTER_COULD_NOT_BE_REGISTERED = new MessageResultIdentifier(33, 500, "Adapter could not be registered.");
	public static final MessageResultIdentifier ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED = new MessageResultIdentifier(34, 500,
			"Adapter registry could not be accessed.");
	public static final MessageResultIdentifier MESSENGER_DOES_NOT_ACCEPT_REQUESTS = new MessageResultIdentifier(35, 500,
			"Messenger is currently not accepting requests. "
					+ "Possible reasons: Not running. Not fully initialized. Not activated/licensed.");
	/**
	 * One of the two 400 codes, the other being COMMAND_NOT_RECOGNIZED (47); both mark a request
	 * problem rather than the 500 used by the other failures.
	 */
	public static final MessageResultIdentifier NO_COMMAND_SUPPLIED = new MessageResultIdentifier(36, 400, "No command supplied.");
	public static final MessageResultIdentifier CUSTOM_OK = new MessageResultIdentifier(37, 200, "");
	public static final MessageResultIdentifier CUSTOM_ERROR = new MessageResultIdentifier(38, 500, "");
	public static final MessageResultIdentifier ADAPTER_REJECTED_MESSAGE = new MessageResultIdentifier(39, 500, "Adapter rejected Message.");
	public static final MessageResultIdentifier NO_AGREEMENT_FOUND = new MessageResultIdentifier(40, 500, "No collaboration agreement found.");
	public static final MessageResultIdentifier DUPLICATE_MESSAGE_ID = new MessageResultIdentifier(41, 500, "Duplicate message id.");
	public static final MessageResultIdentifier SENDER_IS_NOT_A_LOCAL_PARTNER = new MessageResultIdentifier(42, 500, "Sender is not a local partner.");
	public static final MessageResultIdentifier RECEIVER_IS_NOT_A_REMOTE_PARTNER = new MessageResultIdentifier(43, 500, "Receiver is not a remote partner.");
	public static final MessageResultIdentifier MSG_SUCCESSFULLY_ARCHIVED = new MessageResultIdentifier(44, 200, "Message successfully archived.");
	public static final MessageResultIdentifier DUPLICATE_SEQUENCE_NUMBER = new MessageResultIdentifier(45, 500, "Duplicate sequence number within conversation.");
	public static final MessageResultIdentifier MAINTENANCE_MODE = new MessageResultIdentifier(46, 500, "Messenger is running in a Maintenance Mode.");
	public static final MessageResultIdentifier COMMAND_NOT_RECOGNIZED = new MessageResultIdentifier(47, 400, "Command not recognized.");
	public static final MessageResultIdentifier PENDING_MESSAGE_ID = new MessageResultIdentifier(48, 500, "Message with given ID has a pending status.");
	public static final MessageResultIdentifier MSG_SUCCESSFULLY_TRANSMITTED = new MessageResultIdentifier(49, 200, "Message successfully transmitted.");
	public static final MessageResultIdentifier MSG_POLLING_DELIVERY_FAILED = new MessageResultIdentifier(50, 500, "Delivery to polling client failed.");

	// Fill the reference table
	static {
		// Static initializers run in textual order, so every constant above already exists here;
		// the map field has no initializer, so it is still null on this single run and the guard
		// passes.
		if (_messageResults == null) {
			// Keys are boxed XP codes; Integer equality is by value, so identify finds an entry
			// using a freshly boxed key. All 51 constants, codes 0 through 50, are registered
			// below, in an order unrelated to their codes.
			_messageResults = new HashMap<>();
			_messageResults.put(new Integer(ADAPTER_COULD_NOT_BE_REACHED.getXpCode()), ADAPTER_COULD_NOT_BE_REACHED);
			_messageResults.put(new Integer(ADAPTER_COULD_NOT_BE_UNREGISTERED.getXpCode()), ADAPTER_COULD_NOT_BE_UNREGISTERED);
			_messageResults.put(new Integer(ADAPTER_SERVICE_COULD_NOT_BE_REACHED.getXpCode()), ADAPTER_SERVICE_COULD_NOT_BE_REACHED);
			_messageResults.put(new Integer(ADAPTER_SUCCESSFULLY_REGISTERED.getXpCode()), ADAPTER_SUCCESSFULLY_REGISTERED);
			_messageResults.put(new Integer(ADAPTER_SUCCESSFULLY_REGISTERED_OVERWRITTEN_ADAPTERID.getXpCode()),
					ADAPTER_SUCCESSFULLY_REGISTERED_OVERWRITTEN_ADAPTERID);
			_messageResults.put(new Integer(ADAPTER_SUCCESSFULLY_UNREGISTERED.getXpCode()), ADAPTER_SUCCESSFULLY_UNREGISTERED);
			_messageResults.put(new Integer(BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED.getXpCode()), BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED);
			_messageResults.put(new Integer(COMPRESSION_FAILED.getXpCode()), COMPRESSION_FAILED);
			_messageResults.put(new Integer(ENCRYPTION_FAILED.getXpCode()), ENCRYPTION_FAILED);
			_messageResults.put(new Integer(LOCAL_MESSENGER_COULD_NOT_BE_REACHED.getXpCode()), LOCAL_MESSENGER_COULD_NOT_BE_REACHED);
			_messageResults.put(new Integer(MSG_SUCCESSFULLY_RECEIVED.getXpCode()), MSG_SUCCESSFULLY_RECEIVED);
			_messageResults.put(new Integer(MSG_SUCCESSFULLY_SEND.getXpCode()), MSG_SUCCESSFULLY_SEND);
			_messageResults.put(new Integer(NO_REPLY_FROM_ADAPTER.getXpCode()), NO_REPLY_FROM_ADAPTER);
			_messageResults.put(new Integer(PARTNER_IS_ALIVE.getXpCode()), PARTNER_IS_ALIVE);
			_messageResults.put(new Integer(COULD_NOT_ACCESS_ATTACHMENT_FILE.getXpCode()), COULD_NOT_ACCESS_ATTACHMENT_FILE);
			_messageResults.put(new Integer(PARTNER_IS_DISABLED.getXpCode()), PARTNER_IS_DISABLED);
			_messageResults.put(new Integer(PARTNER_IS_KNOWN_AND_ENABLED.getXpCode()), PARTNER_IS_KNOWN_AND_ENABLED);
			_messageResults.put(new Integer(PARTNER_IS_NOT_KNOWN.getXpCode()), PARTNER_IS_NOT_KNOWN);
			_messageResults.put(new Integer(PARTNER_STORE_COULD_NOT_BE_ACCESSED.getXpCode()), PARTNER_STORE_COULD_NOT_BE_ACCESSED);
			_messageResults.put(new Integer(PARTNERS_FOUND.getXpCode()), PARTNERS_FOUND);
			_messageResults.put(new Integer(REMOTE_MESSENGER_COULD_NOT_BE_REACHED.getXpCode()), REMOTE_MESSENGER_COULD_NOT_BE_REACHED);
			_messageResults.put(new Integer(SIGNING_FAILED.getXpCode()), SIGNING_FAILED);
			_messageResults.put(new Integer(VALIDATION_FAILED.getXpCode()), VALIDATION_FAILED);
			_messageResults.put(new Integer(ADAPTER_COULD_NOT_BE_REGISTERED.getXpCode()), ADAPTER_COULD_NOT_BE_REGISTERED);
			_messageResults.put(new Integer(ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED.getXpCode()), ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED);
			_messageResults.put(new Integer(MESSENGER_DOES_NOT_ACCEPT_REQUESTS.getXpCode()), MESSENGER_DOES_NOT_ACCEPT_REQUESTS);
			_messageResults.put(new Integer(COMMAND_NOT_RECOGNIZED.getXpCode()), COMMAND_NOT_RECOGNIZED);
			_messageResults.put(new Integer(NO_COMMAND_SUPPLIED.getXpCode()), NO_COMMAND_SUPPLIED);
			_messageResults.put(new Integer(TRANSPORT_PROVIDER_NOT_FOUND.getXpCode()), TRANSPORT_PROVIDER_NOT_FOUND);
			_messageResults.put(new Integer(MESSAGE_COULD_NOT_BE_REGISTERED.getXpCode()), MESSAGE_COULD_NOT_BE_REGISTERED);
			_messageResults.put(new Integer(COULD_NOT_DECRYPT_PRIVATE_KEY_PASSWORD.getXpCode()), COULD_NOT_DECRYPT_PRIVATE_KEY_PASSWORD);
			_messageResults.put(new Integer(COULD_NOT_SAVE_MESSAGE_PAYLOAD.getXpCode()), COULD_NOT_SAVE_MESSAGE_PAYLOAD);
			_messageResults.put(new Integer(COULD_NOT_INITIALIZE_PIPELINE.getXpCode()), COULD_NOT_INITIALIZE_PIPELINE);
			_messageResults.put(new Integer(COULD_NOT_PROCESS_MESSAGE.getXpCode()), COULD_NOT_PROCESS_MESSAGE);
			_messageResults.put(new Integer(LOGGING_INTO_DATABASE_FAILED.getXpCode()), LOGGING_INTO_DATABASE_FAILED);
			_messageResults.put(new Integer(COULD_NOT_INITIALIZE_PACKAGER.getXpCode()), COULD_NOT_INITIALIZE_PACKAGER);
			_messageResults.put(new Integer(COULD_NOT_INITIALIZE_MESSAGE_SENDER.getXpCode()), COULD_NOT_INITIALIZE_MESSAGE_SENDER);
			_messageResults.put(new Integer(COULD_NOT_PACKAGE_MESSAGE.getXpCode()), COULD_NOT_PACKAGE_MESSAGE);
			_messageResults.put(new Integer(CUSTOM_OK.getXpCode()), CUSTOM_OK);
			_messageResults.put(new Integer(CUSTOM_ERROR.getXpCode()), CUSTOM_ERROR);
			_messageResults.put(new Integer(ADAPTER_REJECTED_MESSAGE.getXpCode()), ADAPTER_REJECTED_MESSAGE);
			_messageResults.put(new Integer(NO_AGREEMENT_FOUND.getXpCode()), NO_AGREEMENT_FOUND);
			_messageResults.put(new Integer(DUPLICATE_MESSAGE_ID.getXpCode()), DUPLICATE_MESSAGE_ID);
			_messageResults.put(new Integer(SENDER_IS_NOT_A_LOCAL_PARTNER.getXpCode()), SENDER_IS_NOT_A_LOCAL_PARTNER);
			_messageResults.put(new Integer(RECEIVER_IS_NOT_A_REMOTE_PARTNER.getXpCode()), RECEIVER_IS_NOT_A_REMOTE_PARTNER);
			_messageResults.put(new Integer(MSG_SUCCESSFULLY_ARCHIVED.getXpCode()), MSG_SUCCESSFULLY_ARCHIVED);
			_messageResults.put(new Integer(DUPLICATE_SEQUENCE_NUMBER.getXpCode()), DUPLICATE_SEQUENCE_NUMBER);
			_messageResults.put(new Integer(MAINTENANCE_MODE.getXpCode()), MAINTENANCE_MODE);
			_messageResults.put(new Integer(PENDING_MESSAGE_ID.getXpCode()), PENDING_MESSAGE_ID);
			_messageResults.put(new Integer(MSG_SUCCESSFULLY_TRANSMITTED.getXpCode()), MSG_SUCCESSFULLY_TRANSMITTED);
			_messageResults.put(new Integer(MSG_POLLING_DELIVERY_FAILED.getXpCode()), MSG_POLLING_DELIVERY_FAILED);
		}
	}

	public TransportURLType getTransportURLType() {
		return transportURLType;
	}

	/**
	 * Unlike the other setters this returns the result itself, so it can be chained, e.g. new
	 * MessageResult(X).setTransportURLType(t).
	 */
	public MessageResult setTransportURLType(TransportURLType transportURLType) {
		this.transportURLType = transportURLType;
		return this;
	}

	/**
	 * Immutable code definition shared by every result built from it; the protected constructor
	 * limits creation of new codes to this package and subclasses.
	 */
	public static class MessageResultIdentifier implements Serializable {

		private static final long serialVersionUID = 8844926542826103511L;

		/**
		 * Fixed at construction; MessageResult copies these three values instead of keeping a
		 * reference to the identifier.
		 */
		private final int _mrXpCode;
		private final int _mrHttpCode;
		private final String _mrDescription;

		protected MessageResultIdentifier(int xpCode, int httpCode, String description) {
			_mrXpCode = xpCode;
			_mrHttpCode = httpCode;
			_mrDescription = description;
		}

		public int getXpCode() {
			return _mrXpCode;
		}

		public int getHttpCode() {
			return _mrHttpCode;
		}

		public String getDescription() {
			return _mrDescription;
		}
	}

	/**
	 * Copies both codes and the default text out of the identifier, so later description edits on
	 * this result never touch the shared constant. Message id starts empty, message type as
	 * "Unknown", and message time as the current epoch milliseconds written as a decimal string.
	 */
	public MessageResult(MessageResultIdentifier mri) {
		_xpCode = mri.getXpCode();
		_httpCode = mri.getHttpCode();
		_description = mri.getDescription();

		_messageId = "";
		_messageType = "Unknown";
		_messageTime = String.valueOf(System.currentTimeMillis());
	}

	public int getHttpCode() {
		return _httpCode;
	}

	public int getXpCode() {
		return _xpCode;
	}

	public String getDescription() {
		return _description;
	}

	/**
	 * Replaces the whole text, discarding the default and anything appended so far.
	 */
	public void setDescription(String description) {
		_description = description;
	}

	/**
	 * Inserts one space before the added text: "Encryption failed." plus "key expired" becomes
	 * "Encryption failed. key expired".
	 */
	public void appendToDescription(String description) {
		_description += " " + description;
	}

	/**
	 * Appends the throwable's message and at most two levels of cause. For A caused by B caused by
	 * C caused by D the suffix is " Reason: A - B - C", and D is not included. A null message is
	 * written as the word null by string concatenation.
	 */
	public void appendToDescription(Throwable throwable) {
		_description += " Reason: " + throwable.getMessage();
		Throwable inner = throwable.getCause();
		if (inner != null) {
			_description += " - " + inner.getMessage();
			inner = inner.getCause();
			if (inner != null) {
				_description += " - " + inner.getMessage();
			}
		}
	}

	/**
	 * Builds a fresh result from the table entry, so each call returns a new mutable object that
	 * callers can change freely. Codes 0 to 50 map to a constant; any other code, such as 51 or
	 * -1, returns null, so callers must check before use.
	 */
	public static MessageResult identify(int xpCode) {
		MessageResultIdentifier lookup = (MessageResultIdentifier) _messageResults.get(new Integer(xpCode));

		if (lookup != null) {
			return new MessageResult(lookup);
		}

		return null;
	}

	/**
	 * Package-private access to the table itself, not a copy, so any change made through it
	 * affects every later identify call.
	 */
	static HashMap getMessageResults() {
		return _messageResults;
	}

	/**
	 * Formats as httpCode:xpCode - description, e.g. "500:29 - Partner is disabled." for a result
	 * built from PARTNER_IS_DISABLED.
	 */
	public String toString() {
		return _httpCode + ":" + _xpCode + " - " + _description;
	}

	public String getMessageId() {
		return _messageId;
	}

	public void setMessageId(String messageId) {
		_messageId = messageId;
	}

	public String getConversationId() {
		return _conversationId;
	}

	public String getMessageType() {
		return _messageType;
	}

	public String getSchemaSet() {
		return _schemaSet;
	}

	public String getSchemaVersion() {
		return _schemaVersion;
	}

	/**
	 * Holds the epoch-millisecond string from construction unless setMessageTime has replaced it.
	 */
	public String getMessageTime() {
		return _messageTime;
	}

	/**
	 * These metadata setters store whatever they receive, null included, with no checks.
	 */
	public void setConversationId(String conversationId) {
		_conversationId = conversationId;
	}

	public void setMessageType(String messageType) {
		_messageType = messageType;
	}

	public void setSchemaSet(String schemaSet) {
		_schemaSet = schemaSet;
	}

	public void setSchemaVersion(String schemaVersion) {
		_schemaVersion = schemaVersion;
	}

	public void setMessageTime(String messageTime) {
		_messageTime = messageTime;
	}

	public String getTransmissionProtocol() {
		return _transmissionProtocol;
	}

	public void setTransmissionProtocol(String protocol) {
		_transmissionProtocol = protocol;
	}

	/**
	 * Matches on HTTP and XP codes only, ignoring description and message metadata, and accepts
	 * either another result or a bare identifier, so identify(29).equals(PARTNER_IS_DISABLED) is
	 * true. Any other type, and null, gives false.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof MessageResult.MessageResultIdentifier) {
			final MessageResult.MessageResultIdentifier mri = (MessageResult.MessageResultIdentifier) obj;
			if (_httpCode == mri.getHttpCode() && _xpCode == mri.getXpCode())
				return true;
		} else if (obj instanceof MessageResult) {
			final MessageResult mr = (MessageResult) obj;
			if (_httpCode == mr.getHttpCode() && _xpCode == mr.getXpCode())
				return true;
		}

		return false;
	}

	/**
	 * Built from the same two codes equals compares, so results that are equal hash alike;
	 * PARTNER_IS_DISABLED gives 31 * 500 + 29 = 15529.
	 */
	public int hashCode() {
		return 31 * _httpCode + _xpCode;
	}

	/**
	 * Looks up the XP code as a string key, e.g. "29", and splits the stored text on CRLF into
	 * separate lines; the empty array is the answer whenever no text is found.
	 */
	public String[] getErrorHelpDescription() {
		String[] errorHelpDescription = new String[0];

		try {
			// A null bundle raises NullPointerException and a missing key raises
			// MissingResourceException; both are RuntimeExceptions, so the catch leaves the empty
			// array in place.
			errorHelpDescription = MESSAGE_CODE_DESCRIPTION.getString(String.valueOf(getXpCode())).split("\r\n");
		} catch (RuntimeException noDescAvail) {
		}

		return errorHelpDescription;
	}
}
