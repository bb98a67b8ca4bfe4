package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.common.file.FileUtils;
import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.common.io.UTF8BOMSkippingInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import org.xml.sax.SAXException;

/**
 * <code>BackEndMessage</code> represents the message to and from eBRIX. A BackEndMessage can enclose any data - it is
 * not limited to XML.
 *
 */
public class BackEndMessage implements IPapinetMessage, IBackEndMessage, ITempCleanup {

	private static final String EXT_XML = ".xml";
	private static final String PAYLOAD = "payload";
	private static final String APPLICATION_OCTET_STREAM = "application/octet-stream";
	private static final String TEXT_XML = "text/xml";
	private static final String TRUE = "true";
	protected static final String LINE_ENDING_LF = "LF";
	protected static final String LINE_ENDING_CR_LF = "CR LF";
	protected static final String LINE_ENDING_CR = "CR";
	private static final String PD_TYPE = "proct";
	private static final String PD_VALUE = "procv";
	private static final String ENVELOPE_PAYLOAD_MESSAGE = "/Envelope/Payload/Message";
	private static final String XPATH_SENDER_ORGANISATION = "/Envelope/TransmissionInformation/TransmissionOrganisationIdentifiers/SenderOrganisation";
	private static final String XPATH_RECEIVER_ORGANISATION = "/Envelope/TransmissionInformation/TransmissionOrganisationIdentifiers/ReceiverOrganisation";
	private static final String XPATH_MESSAGE_NAME = "/Envelope/Payload/MessageMetaData/DocumentInfo/@MessageName";
	private static final String XPATH_TEST_FLAG = "/Envelope/Payload/MessageMetaData/DocumentInfo/@TestFlag";
	private static final String XPATH_LOG_INFO = "/Envelope/Payload/MessageMetaData/DocumentInfo/LogInfo";
	private static final String XPATH_CONVERSATION_ID = "/Envelope/TransmissionInformation/TransmissionCharacteristics/ConversationID";
	private static final String XPATH_SEQUENCE_NUMBER = "/Envelope/TransmissionInformation/TransmissionCharacteristics/ConversationID/@SequenceNumber";
	private static final String XPATH_SEQUENCE_RESET = "/Envelope/TransmissionInformation/TransmissionCharacteristics/ConversationID/@SequenceReset";
	private static final String XPATH_MESSAGE_ID = "/Envelope/TransmissionInformation/TransmissionCharacteristics/TransferID";
	private static final String XPATH_DTD_VERSION = "/Envelope/Payload/MessageMetaData/DocumentInfo/DTDVersionNumber";
	private static final String XPATH_DTD_SET = "/Envelope/Payload/MessageMetaData/DocumentInfo/DTDSet";
	private static final String XPATH_PD_VALUE = "/Envelope/TransmissionInformation/ProcessingDirectives/Value";
	private static final String XPATH_PD_TYPE = "/Envelope/TransmissionInformation/ProcessingDirectives/Value/@Type";
	protected static final String UTF_8 = "UTF-8";

	private static final String MAX_SIZE_OVERRIDE = "callalor.xmlpipe.MaximumPayloadSize";
	private static final String MAX_SIZE = "1000000";

	public final static String TEST_FLAG_TRUE = "Test";
	public final static String TEST_FLAG_FALSE = "Production";
	public static final String OVERWRITE_MESSAGE_ID = "OverwriteMessageId";
	public final static String TRANSMISSION_MODE_BEST_EFFORT = "BestEffort";
	public final static String TRANSMISSION_MODE_EXACTLY_ONCE = "ExactlyOnce";

	private final static String MESSAGE_NAME = "MessageName";
	private final static String TEST_FLAG = "TestFlag";
	private final static String LOG_INFO = "LogInfo";

	private final static String DTD_VERSION_NUMBER = "DTDVersionNumber";
	private final static String DTD_SET = "DTDSet";
	private final static String TRANSFER_ID = "TransferID";
	private final static String CONVERSATION_ID = "ConversationID";
	private final static String SEQUENCE_NUMBER = "SequenceNumber";
	private final static String SEQUENCE_RESET = "SequenceReset";
	private final static String SENDER_ORG = "SenderOrganisation";
	private final static String RECEIVER_ORG = "ReceiverOrganisation";

	/**
	 * Shared across all instances. It is set from a system property when the class loads.
	 */
	private static int _overideMaxSize;
	private String _transferIdText;
	private String _databaseId;
	private String _testFlagText;

	private String _senderOrganisationText;
	private String _receiverOrganisationText;

	private String _conversationIdText;
	private String _sequenceNumberText; // provided as String for null handling
	private String _sequenceResetText;
	private String _dtdSetText;
	private String _dtdVersionNumberText;
	private String _messageName;

	private String _transmissionMode; // BestEffort, ExactlyOnce

	private String _converterProductNameText;
	private String _converterVendorNameText;
	private String _converterVersionText;
	private String _erpProductNameText;
	private String _erpVendorNameText;
	private String _erpVersionText;
	private String _logInfoText;
	private String _keyLengthText;
	private String _transmissionTimeStampText;
	private String _transmissionProtocol;
	private boolean _papinetV1RxMessage;
	private String _senderUriText;
	private String _receiverUriText;

	private String _referenceId;
	private long _creationTimestamp;

	private File _sourceFile;
	private File _tempPayloadFile;
	private String _mimeType;
	/**
	 * Holds the size of the whole input as read, envelope included.
	 */
	private int _rawSize;
	private byte[] _rawPayload;

	private final HashMap<String, String> _processingDirectives = new HashMap<String, String>();

	private boolean _backendEnvelope;
	private final HashMap<String, File> _attachments = new HashMap<String, File>();
	private boolean _isAcknowledgement;
	private boolean _isXml;
	private String _charEncoding = UTF_8;
	private String _lineEnding = LINE_ENDING_LF;

	private long _idTimestamp;

	/**
	 * Reads a file and constructs a BackEndMessage. If the file contains XML data that conforms to the BackEnd Envelope
	 * XML Schema specification for eBRIX, the BackEnd Envelope is parsed and exposed in the appropriate properties of
	 * the BackEndMessage.
	 *
	 * @param storeMsg File object to the stored file
	 * @throws de.seldadex.xmlpipe.message.BackEndMessageException
	 *             Thrown when the file is missing or empty, or when its content cannot be processed
	 */
	public BackEndMessage(File storeMsg) throws BackEndMessageException {
		this();
		// This must run before the content check below, because it sets _sourceFile. Until it
		// does, getSourceStream has nothing to read, and every file would be judged to be non-XML.
		checkGivenFile(storeMsg);
		processPayload(storeMsg, isContentXML());
	}

	protected BackEndMessage() {
		_creationTimestamp = System.currentTimeMillis();
	}

	public BackEndMessage(File storeMsg, boolean isXml) throws BackEndMessageException {
		this();
		checkGivenFile(storeMsg);
		processPayload(storeMsg, isXml);
	}

	private void checkGivenFile(File storeMsg) throws BackEndMessageException {
		// Empty files are rejected as well as missing ones. A null argument yields the message
		// "File not found:null".
		if (storeMsg == null || !storeMsg.exists() || storeMsg.length() <= 0) {
			throw new BackEndMessageException("File not found:" + storeMsg);
		}
		_sourceFile = storeMsg;
		_rawSize = (int) storeMsg.length();
	}

	private void processPayload(File storeMsg, boolean isXml) throws BackEndMessageException {
		if (isXml) {
			_isXml = true;
			_mimeType = TEXT_XML;
			try {
				// The envelope is parsed before extraction because extractPayload reads
				// _backendEnvelope to decide whether to cut out the Message element or to copy the
				// bytes verbatim.
				parseEnvelope();
				extractPayloadData();
				detectAttachments();
			} catch (IOException | ParserConfigurationException | SAXException e) {
				throw new BackEndMessageException(e);
			}
		} else {
			_isXml = false;
			_mimeType = MimeTypeMapper.getMimeType(_sourceFile.getName());

			// For non-XML content the attachments are found before the payload is copied. On a
			// copy failure the temp file is removed before rethrowing.
			detectAttachments();
			try {
				writePayload();
			} catch (ParserConfigurationException | SAXException | IOException e) {
				cleanupTempResources();
				throw new BackEndMessageException(e);
			}
		}
	}

	// Only the first parse event is read to decide whether the content is XML.
	private boolean isContentXML() {
		try {
			// The UTF-8 byte order mark is skipped so that a file starting with one is still
			// recognised as XML.
			try (InputStream inputStream = new UTF8BOMSkippingInputStream(new BufferedInputStream(getSourceStream()))) {
				XMLInputFactory factory = XMLInputFactory.newFactory();
				factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
				factory.setProperty(XMLInputFactory.IS_VALIDATING, Boolean.FALSE);
				factory.setXMLReporter(null);

				XMLStreamReader xmlStreamReader = factory.createXMLStreamReader(inputStream);
				// Only the first event is pulled. Content that starts as well-formed XML counts as
				// XML here, and later syntax errors surface from parseEnvelope as
				// BackEndMessageException.
				xmlStreamReader.next();
				return true;
			}
		} catch (Exception e) {
			// Any failure counts as non-XML, including a missing source stream.
			return false; // if parsing fails, the content is not an xml
		}
	}

	private void writePayload() throws ParserConfigurationException, SAXException, IOException {
		try (InputStream source = getSourceStream()) {
			if (_rawSize < _overideMaxSize) {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				writePayload(bout, source);
				_rawPayload = bout.toByteArray();
			} else {
				_rawPayload = null;
				_tempPayloadFile = File.createTempFile(PAYLOAD, EXT_XML);
				try (FileOutputStream fOut = new FileOutputStream(_tempPayloadFile); OutputStream out = new BufferedOutputStream(fOut)) {
					writePayload(out, source);
				}
			}
		}
	}

	private void writePayload(OutputStream out, InputStream source) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = source.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
	}

	/**
	 * Constructs a BackEnd message from the given byte array. If the byte array contains XML data that conforms to the
	 * BackEnd Envelope XML Schema specification for eBRIX, the BackEnd Envelope is parsed and exposed in the
	 * appropriate properties of the BackEndMessage.
	 *
	 * @param messageData Byte array containing the raw message data (XML or other binary data)
	 * @throws de.seldadex.xmlpipe.message.BackEndMessageException thrown if BackEndEnvelope parsing failed.
	 */
	@Deprecated
	public BackEndMessage(byte[] messageData) throws BackEndMessageException {
		// The data is always treated as XML, without detection.
		this(messageData, true);
	}

	/**
	 * Constructs a BackEnd message from a byte array. The envelope is parsed if the data is flagged as XML or is
	 * detected as XML.
	 *
	 * @param messageData byte array containing the message data
	 * @param isXml whether the data is XML
	 * @throws de.seldadex.xmlpipe.message.BackEndMessageException thrown if BackEndEnvelope parsing failed.
	 */
	@Deprecated
	public BackEndMessage(byte[] messageData, boolean isXml) throws BackEndMessageException {
		this();
		_rawPayload = messageData;
		_rawSize = messageData.length;
		// The envelope is parsed when the data is flagged as XML or when it is detected as XML.
		if (isXml || isContentXML()) {
			_isXml = true;
			_mimeType = TEXT_XML;
			try {
				parseEnvelope();
				extractPayloadData();
			} catch (IOException | ParserConfigurationException | SAXException e) {
				throw new BackEndMessageException(e);
			}
		}
	}

	private void detectAttachments() {
		File parentFolder = _sourceFile.getParentFile();
		// Attachments live in a sibling folder named after the file without its last extension:
		// "order.xml" looks in "order". The test index > 0 skips names such as ".xml" that have no
		// base name.
		int index = _sourceFile.getName().lastIndexOf('.');
		if (index > 0) {
			String subdir = _sourceFile.getName().substring(0, index);
			File subdirFile = new File(parentFolder, subdir);
			if (subdirFile.exists() && subdirFile.isDirectory()) {
				findAttachmentsInFolder(subdirFile);
			}
		}
	}

	private void findAttachmentsInFolder(File subdirFile) {
		File[] attachments = subdirFile.listFiles();
		for (int i = 0; i < attachments.length; i++) {
			// Only readable regular files are attached. Subfolders are not searched.
			if (attachments[i].canRead() && !attachments[i].isDirectory()) {
				try {
					addAttachment(attachments[i]);
				} catch (FileNotFoundException e) {
					// safe to ignore
				}
			}
		}
	}

	protected boolean isInMemory() {
		return _rawPayload != null;
	}

	/**
	 * The IANA charset name is mapped to the Java name before it is stored.
	 */
	public void setIANACharacterEncoding(String encoding) {
		_charEncoding = EncodingMap.iana2java(encoding);
	}

	@Override
	public String getMimeType() {
		// A null or empty MIME type falls back according to the XML flag.
		if (_mimeType == null || _mimeType.length() == 0) {
			if (_isXml) {
				return TEXT_XML;
			} else {
				return APPLICATION_OCTET_STREAM;
			}
		} else {
			return _mimeType;
		}
	}

	/**
	 * Returns the filename of this BackEnd message. If a database id is set, an id based filename is returned. Else if
	 * the BackEndMessage was constructed from a file, the filename of that file is returned. Otherwise, a time-stamp
	 * based filename is returned with an appropriate file extension that matches the MIME type of the BackEndMessage.
	 * For example, if the MIME type is <code>text/xml</code>, the returned filename may be
	 * <code>payload-time-994432345.xml</code>
	 *
	 * @return filename for this BackEndMessage
	 */
	@Override
	public String getFilename() {
		String filename;
		// Names are chosen in this order: database id, then source file name, then timestamp. For
		// example, database id "42" gives "payload-id-42" followed by the extension the mapper
		// returns for the MIME type.
		if (_databaseId != null) {
			filename = PAYLOAD + "-id-" + _databaseId + MimeTypeMapper.getExtension(getMimeType());
		} else if (_sourceFile == null) {
			// The timestamp is fixed on first use, so repeated calls return the same name.
			if (_idTimestamp == 0) {
				_idTimestamp = System.currentTimeMillis();
			}
			filename = PAYLOAD + "-time-" + _idTimestamp + MimeTypeMapper.getExtension(getMimeType());
		} else {
			filename = _sourceFile.getName();
		}
		return filename;
	}

	@Override
	public boolean isXml() {
		return _isXml;
	}

	@Override
	public boolean isBackendEnvelope() {
		return _backendEnvelope;
	}

	@Override
	public boolean isPapinetV1Rx0Message() {
		return _papinetV1RxMessage;
	}

	@Override
	public boolean isAcknowledgement() {
		return _isAcknowledgement;
	}

	@Override
	public void setIsAcknowledgement(boolean isAcknowledgement) {
		_isAcknowledgement = isAcknowledgement;
	}

	/**
	 * Returns the number of attachments packaged with the message.
	 *
	 * @return Number of attachments. 0 (zero) if no attachments are available.
	 * @see #listAttachments
	 */
	@Override
	public int getNumberOfAttachments() {
		return _attachments.size();
	}

	/**
	 * Lists all the attachments that have been added to the message.
	 *
	 * @return String array with each entry containing the filename of an attachment. If no attachments have been
	 * added, a String array with size 0 is returned.
	 * @see #getNumberOfAttachments
	 */
	@Override
	public String[] listAttachments() {
		// The order follows the HashMap and is not the order in which attachments were added.
		int i = 0;
		Set<String> set = _attachments.keySet();
		String[] result = new String[_attachments.size()];
		Iterator<String> iter = set.iterator();
		while (iter.hasNext()) {
			result[i++] = iter.next();
		}
		return result;
	}

	/**
	 * Returns the attachment as a File object, if the file was added to the BackEndMessage with the given filename.
	 *
	 * @param filename the name of the file attached to the BackEndMessage
	 * @return the attached file or null if the input does not correspond to an attachment
	 * @see #listAttachments
	 * @see #addAttachment(File)
	 * @see #addAttachment(File, String, String, String)
	 */
	@Override
	public File getAttachment(String filename) {
		return _attachments.get(filename);
	}

	@Override
	public Iterator<File> getAttachments() {
		return _attachments.values().iterator();
	}

	/**
	 * Attaches a file to this BackEndMessage.
	 *
	 * @param attachment File containing the data to attach to the outgoing BackEndMessage.
	 * @throws java.io.FileNotFoundException If the file is null or does not exist
	 * @see #addAttachment(File, String, String, String)
	 * @see #listAttachments
	 */
	@Override
	public void addAttachment(File attachment) throws FileNotFoundException {
		addAttachment(attachment, MimeTypeMapper.getMimeType(attachment.getName()), null, null);
	}

	/**
	 * Attaches a file to this BackEndMessage, registered under its filename.
	 *
	 * @param attachment  File containing the data to attach to the outgoing BackEndMessage.
	 * @param type        The type of the attached data (not used).
	 * @param description The string describing the content of the attached data (not used).
	 * @param language    The language used in the attached data (not used).
	 * @throws java.io.FileNotFoundException If the file is null or does not exist
	 * @see #listAttachments
	 */
	@Override
	public void addAttachment(File attachment, String type, String description, String language) throws FileNotFoundException {
		if (attachment == null || !attachment.exists()) {
			throw new FileNotFoundException("Cannot access the attachment");
		}
		// Attachments are keyed by file name alone, so a second file with the same name replaces
		// the first.
		_attachments.put(attachment.getName(), attachment);
	}

	@Override
	public void addProcessingDirective(String pdType, String pdValue) {
		// A blank value is ignored, so any earlier value stored under the same type stays in
		// place.
		if (StringUtils.isBlank(pdValue)){
			return;
		}
		_processingDirectives.put(pdType, pdValue);

		// if the payload is not an XML and contains a ProcessingDirective named OriginalFilename
		// the mime type is derived from the filename
		if("OriginalFilename".equals(pdType) && !_isXml) {
			int extensionStartIndex = pdValue.lastIndexOf('.');
			if(extensionStartIndex >= 0) {
				String extension = pdValue.substring(extensionStartIndex + 1, pdValue.length());
				if(StringUtils.isNotBlank(extension)) {
					_mimeType = MimeTypeMapper.getMimeType(pdValue);
				}
			}
		}
	}

	@Override
	public void addProcessingDirective(String pdType, String[] pdValues) {
		if (pdValues == null) {
			_processingDirectives.put(pdType, null);
		}
		_processingDirectives.put(pdType, StringUtils.join(pdValues, ";"));
	}

	@Override
	public HashMap<String, String> getProcessingDirectivesMap() {
		// This is the live map, so callers' changes alter this message's directives.
		return _processingDirectives;
	}

	@Override
	public String[] getProcessingDirectiveAsStringArray(String key) {
		String value = _processingDirectives.get(key);
		if (value == null) {
			return null;
		} else {
			return StringUtils.listToStringArray(value);
		}
	}

	@Override
	public String getProcessingDirectiveAsString(String key) {
		return _processingDirectives.get(key);
	}

	@Override
	public Boolean getProcessingDirectiveAsBoolean(String key) {
		String value = _processingDirectives.get(key);
		if (value == null) {
			return null;
		} else {
			// Any value other than "true", ignoring case, yields false.
			return Boolean.valueOf(value);
		}
	}

	@Override
	public Integer getProcessingDirectiveAsInteger(String key) {
		String value = _processingDirectives.get(key);
		if (value == null) {
			return null;
		} else {
			// A non-numeric value throws NumberFormatException.
			return Integer.valueOf(value);
		}
	}

	@Override
	public Long getProcessingDirectiveAsLong(String key) {
		String value = _processingDirectives.get(key);
		if (value == null) {
			return null;
		} else {
			return Long.valueOf(value);
		}
	}

	/**
	 * Retrieves the Reference Instance (TransferId) for the BackEndMessage from the BackEnd Envelope. Returns null if
	 * the BackEndEnvelope is not parsable, or the TransferId was not found in the BackEndEnvelope
	 *
	 * @return String containing the TransferId
	 */
	@Override
	public String getTransferIDText() {
		return _transferIdText;
	}

	@Override
	public void setTransferID(String transferId) {
		_transferIdText = transferId != null ? transferId.trim() : null;
	}

	@Override
	public String getConversationIDText() {
		return _conversationIdText;
	}

	@Override
	public void setConversationID(String conversationId) {
		_conversationIdText = conversationId != null ? conversationId.trim() : null;
	}

	@Override
	public String getSequenceNumberText() {
		return _sequenceNumberText;
	}

	@Override
	public void setSequenceNumber(long sequence) {
		_sequenceNumberText = String.valueOf(sequence);
		// Sequence number 0 always marks a reset. Other numbers leave the reset flag as it was.
		if (sequence == 0L) {
			_sequenceResetText = TRUE;
		}
	}

	@Override
	public String getTestFlag() {
		return _testFlagText;
	}

	@Override
	public void setTestFlag(String testFlag) {
		_testFlagText = testFlag != null ? testFlag.trim() : null;
	}

	@Override
	public String getSenderOrganisationText() {
		return _senderOrganisationText;
	}

	@Override
	public void setSenderOrganisation(String senderId) {
		_senderOrganisationText = senderId != null ? senderId.trim() : null;
	}

	@Override
	public String getReceiverOrganisationText() {
		return _receiverOrganisationText;
	}

	@Override
	public void setReceiverOrganisation(String receiverId) {
		_receiverOrganisationText = receiverId != null ? receiverId.trim() : null;
	}

	@Override
	public String getTransmissionTimeStampText() {
		return _transmissionTimeStampText;
	}

	@Override
	public void setTransmissionTimeStamp(String transmissionTimeStamp) {
		_transmissionTimeStampText = transmissionTimeStamp != null ? transmissionTimeStamp.trim() : null;
	}

	@Override
	public String getSenderURIText() {
		return _senderUriText;
	}

	@Override
	public String getReceiverURIText() {
		return _receiverUriText;
	}

	@Override
	public String getDTDSetText() {
		return _dtdSetText;
	}

	@Override
	public void setDTDSet(String dtdSet) {
		_dtdSetText = dtdSet != null ? dtdSet.trim() : null;
	}

	@Override
	public String getDTDVersionNumberText() {
		return _dtdVersionNumberText;
	}

	@Override
	public void setDTDVersionNumber(String dtdVersion) {
		_dtdVersionNumberText = dtdVersion != null ? dtdVersion.trim() : null;
	}

	@Override
	public String getMessageName() {
		return _messageName;
	}

	@Override
	public void setMessageName(String messageName) {
		_messageName = messageName != null ? messageName.trim() : null;
	}

	@Override
	public String getTransmissionMode() {
		return _transmissionMode;
	}

	@Override
	public String getTransmissionProtocol() {
		return _transmissionProtocol;
	}

	@Override
	public void setTransmissionProtocol(String protocol) {
		_transmissionProtocol = protocol != null ? protocol.trim() : null;
	}

	@Override
	public void setTransmissionMode(String transmissionMode) {
		_transmissionMode = transmissionMode != null ? transmissionMode.trim() : null;
	}

	@Override
	public String getConverterProductNameText() {
		return _converterProductNameText;
	}

	@Override
	public String getConverterVendorNameText() {
		return _converterVendorNameText;
	}

	@Override
	public String getConverterVersionText() {
		return _converterVersionText;
	}

	@Override
	public String getERPProductNameText() {
		return _erpProductNameText;
	}

	@Override
	public String getERPVendorNameText() {
		return _erpVendorNameText;
	}

	@Override
	public String getERPVersionText() {
		return _erpVersionText;
	}

	/**
	 * This method returns additional logging information of the message. This information should not be included in the
	 * payload of the message.
	 *
	 * @return the logInfo of the message
	 */
	@Override
	public String getLogInfoText() {
		return _logInfoText;
	}

	/**
	 * Sets the LogInfo text in the envelope
	 *
	 * @param logInfo the log info
	 */
	@Override
	public void setLogInfoText(String logInfo) {
		_logInfoText = logInfo != null ? logInfo.trim() : null;
	}

	/**
	 * @deprecated use {@link #setLogInfoText(String)}
	 * @param logInfo the log info
	 */
	@Override
	@Deprecated
	public void setLogInfoTest(String logInfo) {
		_logInfoText = logInfo != null ? logInfo.trim() : null;
	}

	@Override
	public String getKeyLengthText() {
		return _keyLengthText;
	}

	@Override
	public void writeMessageDocumentTo(File payloadFile) throws BackEndMessageException {
		// PapiNet V1 messages always go through the stream path, even when a temp file exists.
		// Otherwise the temp file already holds the payload and is copied as a whole.
		if (_tempPayloadFile == null || _papinetV1RxMessage) {
			try (OutputStream out = new BufferedOutputStream(new FileOutputStream(payloadFile))) {
				writeMessageDocumentTo(out);
			} catch (IOException e) {
				throw new BackEndMessageException("File could not be written:" + e.getMessage(), e);
			}
		} else {
			try {
				FileUtils.copy(_tempPayloadFile, payloadFile);
			} catch (IOException ioe) {
				throw new BackEndMessageException("Could not write message document.", ioe);
			}
		}
	}

	public InputStream getMessageDocumentInputStream() throws BackEndMessageException {
		InputStream in;
		if (_rawPayload != null) {
			in = new ByteArrayInputStream(_rawPayload);
		} else {
			if (_tempPayloadFile == null) {
				throw new BackEndMessageException("payload data is missing.");
			} else {
				try {
					in = new FileInputStream(_tempPayloadFile);
				} catch (IOException e) {
					throw new BackEndMessageException(e);
				}
			}
		}
		return in;
	}

	/**
	 * Writes the message document to a stream.
	 *
	 * @param out The stream.
	 * @throws de.seldadex.xmlpipe.message.BackEndMessageException Thrown when the payload data is missing or
	 *                                                                     cannot be written
	 */
	@Override
	public void writeMessageDocumentTo(OutputStream out) throws BackEndMessageException {
		// The in-memory payload is preferred over the temp file.
		if (_rawPayload != null) {
			try {
				out.write(_rawPayload);
			} catch (IOException e) {
				throw new BackEndMessageException(e);
			}
		} else if (_tempPayloadFile == null) {
			throw new BackEndMessageException("payload data is missing.");
		} else {
			try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(_tempPayloadFile))) {
				int temp = -1;
				while ((temp = bis.read()) != -1) {
					out.write(temp);
				}
				out.flush();
				bis.close();
			} catch (IOException e) {
				throw new BackEndMessageException(e);
			}
		}
	}

	@Override
	public void writeBackEndEnvelopeTo(File backendEnvelopeFile) throws BackEndMessageException {
		try (FileOutputStream fos = new FileOutputStream(backendEnvelopeFile)) {
			constructBackEndMessage(fos, false);
		} catch (IOException e) {
			throw new BackEndMessageException(e);
		}
	}

	/**
	 * c.f. {@link #writeMessageDocumentTo(File)}
	 * Will either write the raw papiNet V1 payload to the stream or generate the backend envelope, optionally
	 * including the payload.
	 *
	 * @param out            The stream.
	 * @param includePayload whether to include the payload in the envelope
	 * @throws de.seldadex.xmlpipe.message.BackEndMessageException Thrown when there's no payload to read or
	 *                                                                     writing fails.
	 */
	private void constructBackEndMessage(OutputStream out, boolean includePayload) throws BackEndMessageException {
		try (InputStream in = getPayloadStream()) {
			// A papiNet V1 message is written back as its raw bytes and no envelope is generated.
			if (!_papinetV1RxMessage) {
				writeBackendMessageWithEnvelope(out, includePayload, in);
			} else {
				writePapinet1Payload(out, in);
			}
		} catch (Exception e) {
			throw new BackEndMessageException(e);
		}
	}

	private void writePapinet1Payload(OutputStream out, InputStream in) throws IOException {
		if (_rawPayload != null) {
			out.write(_rawPayload);
			out.flush();
		} else {
			int length = -1;
			byte[] buffer = new byte[0x8000];
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
		}
	}

	private void writeBackendMessageWithEnvelope(OutputStream out, boolean includePayload, InputStream in) throws ParserConfigurationException, SAXException, IOException {
		SAXWriter writer = new SAXWriter();
		// Encoding and line ending apply to the generated envelope text.
		writer.setOutput(out, _charEncoding);
		writer.setLineEnding(_lineEnding);
		// The writer takes the envelope values from this message, so setters must be called before
		// writing.
		writer.setBackendMessage(this);

		// Only XML payloads are embedded. For non-XML content the envelope alone is written, even
		// when the payload was requested.
		if (_isXml && includePayload) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			factory.setValidating(false);
			// External entities are not resolved, so parsing never fetches files or URLs named in
			// the document.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			try {
				saxParser.parse(in, writer);
			} catch (StopParsingException e) {
				// ok
			}
		} else {
			writer.envelopeOnly();
		}
	}

	@Override
	public void writeBackEndEnvelopeTo(OutputStream out) throws BackEndMessageException {
		constructBackEndMessage(out, false);
	}

	@Override
	public void writeBackEndMessageTo(File backendMessageFile) throws BackEndMessageException {
		try (FileOutputStream fos = new FileOutputStream(backendMessageFile)) {
			constructBackEndMessage(fos, true);
		} catch (IOException e) {
			throw new BackEndMessageException(e);
		}
	}

	/**
	 * Like {@link #writeBackEndMessageTo(File)} but to the given stream.
	 *
	 * @param out the stream
	 * @throws BackEndMessageException if the message cannot be written
	 */
	@Override
	public void writeBackEndMessageTo(OutputStream out) throws BackEndMessageException {
		constructBackEndMessage(out, true);
	}

	/**
	 * Gets the payload of the message as a byte array. Note that this builds the document completely in memory without
	 * analyzing the data inside. If the message is large and loading to memory is unsuitable, you can use
	 * {@link #writeMessageDocumentTo(File payloadFile)} or {@link #writeMessageDocumentTo(OutputStream out)}
	 *
	 * @return byte array containing the payload of the message
	 */
	@Deprecated
	public byte[] getMessageDocumentBytes() {
		return getDocumentBytes();
	}

	/**
	 * Use {@link #getMessageDocumentInputStream()} to avoid loading into memory.
	 * Gets the payload of the message as a byte array. NOTE: this builds the document completely in memory without
	 * analyzing the data inside. If the message is large and loading to memory is unsuitable, you can use
	 * {@link #writeMessageDocumentTo(File payloadFile)}
	 *
	 * @return byte array containing the payload of the message
	 */
	@Deprecated
	public byte[] getDocumentBytes() {
		// After this call the payload is held in memory and later reads use it. An existing
		// in-memory payload is returned without touching the file.
		loadDocumentToMemory(_tempPayloadFile);
		return _rawPayload;
	}

	/**
	 * Generates a message containing both the envelope and the payload referenced by the message.
	 *
	 * @return byte array containing the envelope and the payload
	 */
	@Deprecated
	public byte[] getBackEndMessageBytes() {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {
			// On failure the stack trace is printed, and whatever was written up to that point is
			// returned.
			constructBackEndMessage(bout, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bout.toByteArray();
	}
	private void loadDocumentToMemory(File file) {
		if (_rawPayload == null) {
			byte[] data = new byte[(int) file.length()];
			try (FileInputStream fis = new FileInputStream(file)) {
				fis.read(data);
				_rawPayload = data;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the BackEnd Envelope up to the start of the payload and exposes its values in the properties of the
	 * BackEndMessage.
	 */

	private void parseEnvelope() throws BackEndMessageException, ParserConfigurationException, SAXException {
		try (InputStream source = getSourceStream()) {

			SAXEnvelopeParser handler = new SAXEnvelopeParser();
			handler.addCustomXPath(SENDER_ORG, XPATH_SENDER_ORGANISATION, false);
			handler.addCustomXPath(RECEIVER_ORG, XPATH_RECEIVER_ORGANISATION, false);
			handler.addCustomXPath(MESSAGE_NAME, XPATH_MESSAGE_NAME, false);
			handler.addCustomXPath(DTD_VERSION_NUMBER, XPATH_DTD_VERSION, false);
			handler.addCustomXPath(DTD_SET, XPATH_DTD_SET, false);
			handler.addCustomXPath(TEST_FLAG, XPATH_TEST_FLAG, false);
			handler.addCustomXPath(TRANSFER_ID, XPATH_MESSAGE_ID, false);
			handler.addCustomXPath(CONVERSATION_ID, XPATH_CONVERSATION_ID, false);
			handler.addCustomXPath(SEQUENCE_NUMBER, XPATH_SEQUENCE_NUMBER, false);
			handler.addCustomXPath(SEQUENCE_RESET, XPATH_SEQUENCE_RESET, false);
			handler.addCustomXPath(LOG_INFO, XPATH_LOG_INFO, false);
			handler.addCustomXPath(PD_VALUE, XPATH_PD_VALUE, true);
			handler.addCustomXPath(PD_TYPE, XPATH_PD_TYPE, true);
			// Parsing stops at the payload, so a large payload is never walked just to read
			// envelope values. StopParsingException marks that stop.
			handler.stopOnElement(ENVELOPE_PAYLOAD_MESSAGE);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();

			parseEnvelopeUntilPayloadStarts(source, handler, saxParser);

			setMessageName(handler.getValue(MESSAGE_NAME));
			setDTDVersionNumber(handler.getValue(DTD_VERSION_NUMBER));
			setDTDSet(handler.getValue(DTD_SET));
			setTestFlag(handler.getValue(TEST_FLAG));
			setSenderOrganisation(handler.getValue(SENDER_ORG));
			setReceiverOrganisation(handler.getValue(RECEIVER_ORG));
			setTransferID(handler.getValue(TRANSFER_ID));

			setConversationID(handler.getValue(CONVERSATION_ID));

			// Reset is applied before the number because setSequenceNumber(0) forces reset to true
			// on its own. A non-numeric SequenceNumber throws NumberFormatException, which is not
			// wrapped in BackEndMessageException.
			String sequenceNumber = handler.getValue(SEQUENCE_NUMBER);
			if (sequenceNumber != null) {
				String resetText = handler.getValue(SEQUENCE_RESET);
				boolean reset = TRUE.equalsIgnoreCase(resetText);
				setSequenceReset(reset);
				setSequenceNumber(Long.parseLong(sequenceNumber));
			}

			setLogInfoText(handler.getValue(LOG_INFO));

			// Types and values are paired by position, so both arrays must have the same length.
			// Pairs with a blank value are dropped, and a repeated type keeps the last value.
			setProcessingDirectives(handler.getValues(PD_TYPE), handler.getValues(PD_VALUE));

			// An envelope without a ConversationID is treated as a papiNet V1 message and one with
			// a ConversationID as a backend envelope, so at most one of the two flags is true.
			// Input that is not an envelope leaves both false, and its payload is then copied
			// unchanged.
			_papinetV1RxMessage = handler.isBackendEnvelope() && getConversationIDText() == null;
			_backendEnvelope = handler.isBackendEnvelope() && getConversationIDText() != null;

		} catch (IOException ioe) {
			throw new BackEndMessageException(ioe);
		}
	}

	private void parseEnvelopeUntilPayloadStarts(InputStream source, SAXEnvelopeParser handler, SAXParser saxParser) throws SAXException, IOException {
		try {
			// Both caught exceptions end parsing normally, and whatever values the handler
			// gathered up to that point are used.
			saxParser.parse(source, handler);
		} catch (StopParsingException e) {
			// ok
		} catch (NoBackendEnvelopeException e) {
			// ok
		}
	}

	/**
	 * Reads the extracted payload, not the original input. Valid only after construction has
	 * filled _rawPayload or _tempPayloadFile.
	 */
	private InputStream getPayloadStream() throws FileNotFoundException {
		if (_rawPayload != null) {
			return new ByteArrayInputStream(_rawPayload);
		} else {
			return new FileInputStream(_tempPayloadFile);
		}
	}

	/**
	 * An in-memory payload takes precedence over the source file. Returns null when there is
	 * neither.
	 */
	private InputStream getSourceStream() throws FileNotFoundException {
		InputStream source = null;
		if (_rawPayload != null) {
			source = new ByteArrayInputStream(_rawPayload);
		} else if (_sourceFile != null) {
			source = new BufferedInputStream(new FileInputStream(_sourceFile));
		}
		return source;
	}

	public File getSourceFile() {
		return _sourceFile;
	}

	private void setProcessingDirectives(String[] types, String[] values) {
		for (int i = 0; i < types.length; i++) {
			addProcessingDirective(types[i], values[i]);
		}
	}

	private void extractPayloadData() throws ParserConfigurationException, SAXException, IOException {
		try (InputStream source = getSourceStream()) {
			// The size tested is that of the whole input, envelope included, not of the extracted
			// payload. With the default limit of 1000000, a 999999-byte input stays in memory and
			// a 1000000-byte input goes to a temp file.
			if (_rawSize < _overideMaxSize) {
				ByteArrayOutputStream bout = new ByteArrayOutputStream();
				extractPayload(bout, source);
				// The source stream was opened on the previous array, so replacing _rawPayload
				// here does not disturb the read. From now on getSourceStream returns the
				// extracted payload rather than the original input.
				_rawPayload = bout.toByteArray();
			} else {
				// In the byte array constructor this drops the original array. Reading continues
				// from the stream that is already open.
				_rawPayload = null;
				_tempPayloadFile = File.createTempFile("payload", ".xml");
				try (OutputStream out = new BufferedOutputStream(new FileOutputStream(_tempPayloadFile))) {
					extractPayload(out, source);
				}
			}
		}
	}

	private void extractPayload(OutputStream out, InputStream source) throws ParserConfigurationException, SAXException, IOException {
		// Only a backend envelope is unwrapped: output starts at /Envelope/Payload/Message.
		// PapiNet V1 messages and plain XML are copied byte for byte.
		if (_backendEnvelope) {
			SAXWriter writer = new SAXWriter();
			writer.setOutput(out, _charEncoding);
			writer.setLineEnding(_lineEnding);
			// Nothing before this element is written. The payload Message element is where output
			// begins.
			writer.startOnElement(ENVELOPE_PAYLOAD_MESSAGE);

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setValidating(false);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			// Registering the writer as lexical handler passes comments and CDATA sections through
			// to the output, not only elements and text.
			saxParser.setProperty("http://xml.org/sax/properties/lexical-handler", writer);
			try {
				saxParser.parse(source, writer);
			} catch (StopParsingException e) {
				// ok
			}
		} else {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = source.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		}
	}

	@Override
	public void addProcessableAttachment(File attachment) throws FileNotFoundException {
		// Always throws. Processable attachments are not supported.
		throw new FileNotFoundException("the method is not implemented yet");
	}

	@Override
	public void addProcessableAttachment(File attachment, String type,
										 String description, String language) throws FileNotFoundException {
		throw new FileNotFoundException("the method is not implemented yet");
	}

	public void setCharEncoding(String charEncoding) {
		_charEncoding = charEncoding;
	}

	public String getCharEncoding() {
		return _charEncoding;
	}

	@Override
	public String getReferenceId() {
		return _referenceId;
	}

	@Override
	public void setReferenceId(String referenceId) {
		_referenceId = referenceId;
	}

	public String getLineEnding() {
		return _lineEnding;
	}

	public void setLineEnding(String lineEnding) {
		_lineEnding = lineEnding;
	}

	@Override
	public String getDatabaseId() {
		return _databaseId;
	}

	public void setDatabaseId(String databaseId) {
		_databaseId = databaseId;
	}

	public long getCreationTimestamp() {
		return _creationTimestamp;
	}

	public void setCreationTimestamp(long creationTimestamp) {
		_creationTimestamp = creationTimestamp;
	}

	public String getSequenceResetText() {
		return _sequenceResetText;
	}

	public void setSequenceReset(boolean sequenceReset) {
		// The flag can only be raised here. Passing false never clears a reset set earlier.
		if (sequenceReset) {
			_sequenceResetText = TRUE;
		}
	}

	/**
	 * The limit is static and shared by all instances. It affects only messages constructed after
	 * the call.
	 */
	static void setMaxMemoryPayloadSize(int size) {
		_overideMaxSize = size;
	}

	@Override
	public void cleanupTempResources() {
		// For an in-memory payload there is nothing to delete.
		if (_tempPayloadFile != null) {
			_tempPayloadFile.delete();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Removes the temp file if the object is collected without explicit cleanup. Failures
			// are ignored so that super.finalize still runs.
			cleanupTempResources();
		} catch(Exception e) {
			// ignored
		}
		super.finalize();
	}

	static {
		// payloads below this size are kept in memory, larger ones in a temp file
		String maxSize = System.getProperty(MAX_SIZE_OVERRIDE, MAX_SIZE);
		// A non-numeric system property makes class initialisation fail. The default keeps
		// payloads below 1000000 bytes in memory.
		_overideMaxSize = Integer.parseInt(maxSize);
	}
}
