package de.seldadex.xmlpipe.adapter.test;

import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.AgreementPartners;
import de.seldadex.xmlpipe.adapter.GenericAdapter;
import de.seldadex.xmlpipe.adapter.IAgreementEventListener;
import de.seldadex.xmlpipe.adapter.IPartnerEventListener;
import de.seldadex.xmlpipe.adapter.ISpecificAdapter;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.adapter.test.config.ITestAdapterConfiguration;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.ServerSettings;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.ack.XpAcknowledgment.Results;
import de.seldadex.xmlpipe.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class TestAdapter implements ISpecificAdapter, ITestAdapter, IAgreementEventListener, IPartnerEventListener {

	/**
	 * default values for AdapterService
	 */
	private static final String MESSENGER_ADDRESS = "localhost";
	private static final String MESSENGER_PATH = "/pontonxp/AdapterService";

	/**
	 * Service name searched for among the connector settings to find the messenger port.
	 */
	private static final String SERVICE_ADAPTER_SERVICE = "ADAPTER_SERVICE";

	/**
	 * Apache Xerces feature URIs used by getSAXParserFactory and readStatusResponseXml.
	 */
	private static final String FEATURE_ALLOW_JAVA_ENCODINGS = "http://apache.org/xml/features/allow-java-encodings";
	private static final String FEATURE_CONTINUE_AFTER_FATAL = "http://apache.org/xml/features/continue-after-fatal-error";
	private static final String FEATURE_LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";
	private static final String FEATURE_LOAD_DTD = "http://apache.org/xml/features/nonvalidating/load-dtd-grammar";
	private static final String FEATURE_SCHEMA_FULL_CHECKING = "http://apache.org/xml/features/validation/schema-full-checking";
	private static final String FEATURE_SCHEMA_VALIDATION = "http://apache.org/xml/features/validation/schema";
	private static final String FEATURE_VALIDATION = "http://xml.org/sax/features/validation";
	private static final String FEATURE_DISALLOW_DOCTYPE_DECL = "http://apache.org/xml/features/disallow-doctype-decl";

	private final ITestAdapterConfiguration _configuration;
	private final IServerConfigBean _serverConfig;
	private final ConfigResourceService _configResource;
	private final IProfiles _profiles;
	/** This adapter needs a MessengerAdapter. This is it. */
	private GenericAdapter _genericAdapter;
	/**
	 * Beans are only ever appended in this class. getMessageBeans hands out this same list.
	 */
	private ArrayList<MessageBean> _messageBeans;
	private boolean _isRunning;
	private SimpleDateFormat _dateFormatter;
	private static Log _log;
	private volatile int _received;
	private volatile int _sent;
	private SAXParserFactory saxParserFactory;

	/**
	 * Constructor of the TestAdapter
	 *
	 * @param configuration
	 *            The configuration for this adapter
	 * @param serverConfig
	 *            The configuration of this server (to get access to path
	 *            variables)
	 */
	public TestAdapter(ITestAdapterConfiguration configuration, IServerConfigBean serverConfig,
			ConfigResourceService configResource, IProfiles profiles) {
		_configuration = configuration;
		_serverConfig = serverConfig;
		_configResource = configResource;
		_profiles = profiles;
	}

	@Override
	public synchronized void start() throws IOException, AdapterException, JAXBException {
		// Only the first call while stopped builds the state. Later calls are no-ops, and
		// synchronized keeps two callers from building it twice.
		if (!_isRunning) {
			_messageBeans = new ArrayList<MessageBean>();
			// The pattern prints date, time, the literal text &nbsp; and the zone, so the value is
			// meant for HTML display.
			_dateFormatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss'&nbsp;'z");
			_log = LogFactory.getFactory().getInstance("TestAdapter.TestAdapter");
			_genericAdapter = new GenericAdapter("TestAdapter");
			_genericAdapter.setEndAdapter(this);
			_genericAdapter.addMessengerConnection(MESSENGER_ADDRESS, getAdapterServicePort(), MESSENGER_PATH);
			_isRunning = true;
		}
	}

	/**
	 * The first connector that offers ADAPTER_SERVICE supplies the port. When several do, the
	 * map's iteration order decides which one. If none does, the configured messenger port is
	 * used.
	 */
	private int getAdapterServicePort() throws JAXBException {
		Map<String, ServerSettings> connectors = _serverConfig.getConnectors();
		for (String key : connectors.keySet()) {
			ServerSettings serverSetting = connectors.get(key);
			for(String serviceName : serverSetting.getServices()) {
				if(SERVICE_ADAPTER_SERVICE.equals(serviceName)) {
					return serverSetting.getPort();
				}
			}
		}
		
		return _configuration.getMessengerPort();
	}

	@Override
	public boolean isRunning() {
		return _isRunning;
	}

	/**
	 * Sends a message via MessengerAdapter to the referenced sender/receiver
	 * combination
	 */
	@Override
	public MessageResult sendMessage(URL fileURL, String originalFilename, String senderLocalID, String receiverLocalID,
			boolean test) throws AdapterException {
		BackEndMessage bem = null;
		try {
			bem = createBackEndMessage(fileURL, originalFilename);
		} catch (BackEndMessageException | IOException | URISyntaxException e) {
			String msg = e.getMessage();
			// Builds the message tail, e.g. reason "x" gives "...': x", while a null or empty
			// reason gives "...'.".
			msg = (msg != null && msg.length() != 0) ? ": " + msg : ".";
			msg = "Could not retrieve message from file '" + fileURL + "'" + msg;
			AdapterException ae = new AdapterException(msg);
			// The original stack trace is copied so the AdapterException points at the place where
			// reading failed.
			ae.setStackTrace(e.getStackTrace());
			throw ae;
		}

		// Only a non-blank name is added as the OriginalFilename directive.
		if (originalFilename != null && originalFilename.trim().length() > 0) {
			bem.addProcessingDirective("OriginalFilename", originalFilename);
		}
		// receiveMessage and the bean below test for the exact string "Test", so these two
		// spellings must match it.
		bem.setTestFlag(test ? "Test" : "Production");
		// A null or empty ID leaves the sender organisation untouched. The same applies to the
		// receiver below.
		if (senderLocalID != null && senderLocalID.length() != 0) {
			bem.setSenderOrganisation(senderLocalID);
		}
		if (receiverLocalID != null && receiverLocalID.length() != 0) {
			bem.setReceiverOrganisation(receiverLocalID);
		}
		// A placeholder transfer ID is set before sending and replaced below by the ID the
		// messenger returns. If the result carries no ID, the placeholder stays.
		bem.setTransferID("OverwriteMessageId");
		MessageResult result = _genericAdapter.sendMessage(bem);
		String messageID = result.getMessageId();
		if (messageID != null && messageID.length() != 0) {
			bem.setTransferID(messageID);
		}
		File toFile = null;
		// This must follow the transfer ID update above, because saveBackEndMessage names the
		// outbox file after the transfer ID, e.g. ID "abc" gives outbox/abc.xml.
		toFile = saveBackEndMessage(bem);
		// The message time must be a decimal count of epoch milliseconds. Long.parseLong throws
		// NumberFormatException for anything else.
		Date transmissionTime = new Date(Long.parseLong(result.getMessageTime()));
		MessageBean mBean = new MessageBean(formatTime(transmissionTime), // Transmission-Time
				result.getMessageId(), // MessageId
				result.getConversationId(), // ConversationId
				result.getTransmissionProtocol(), mapToDisplayName(bem.getSenderOrganisationText()), // Sender
				// Display
				// Name
				bem.getSenderOrganisationText(), // Sender
				mapToDisplayName(bem.getReceiverOrganisationText()), // Receiver
				// Display
				// Name
				bem.getReceiverOrganisationText(), // Receiver
				result.getMessageType(), // Message-Type
				result.getSchemaVersion(), // Schema-Version
				result.getSchemaSet(), // Schema-Set
				bem.getTestFlag().equals("Test") ? true : false, // Test-Flag
				"OUT", // Direction (IN/OUT)
				result, // MessageResult
				toFile, // Message
				result.getErrorHelpDescription()); // ERROR-HELP (Description)
		synchronized (this) {
			_messageBeans.add(mBean);
			_sent++;
		}
		return result;
	}

	private BackEndMessage createBackEndMessage(URL fileURL, String originalFilename)
			throws URISyntaxException, BackEndMessageException, IOException {
		// File URLs are read in place. Any other scheme is copied fully into memory first. The
		// second constructor argument is true only when originalFilename ends in ".xml", ignoring
		// case, so originalFilename must not be null here.
		if (fileURL.getProtocol().equals("file")) {
			File source = new File(fileURL.toURI());
			BackEndMessage bem;
			if (originalFilename.toLowerCase().endsWith(".xml")) {
				bem = new BackEndMessage(source, true);
			} else {
				bem = new BackEndMessage(source, false);
			}
			return bem;
		} else {
			try (InputStream in = fileURL.openStream(); ByteArrayOutputStream out = new ByteArrayOutputStream();) {
				IOUtils.copy(in, out);
				BackEndMessage bem;
				if (originalFilename.toLowerCase().endsWith(".xml")) {
					bem = new BackEndMessage(out.toByteArray(), true);
				} else {
					bem = new BackEndMessage(out.toByteArray(), false);
				}
				return bem;
			}
		}
	}

	/**
	 * Send a ping via the generic adapter and add it to the messagebeans for
	 * process monitoring
	 *
	 * @param senderInternalID
	 *            InternalID of the sender
	 * @param receiverInternalID
	 *            InternalID of the receiver
	 */
	@Override
	public MessageResult sendPing(String senderInternalID, String receiverInternalID) throws AdapterException {
		MessageResult result;
		_log.debug("Sending PING from '" + senderInternalID + "' to '" + receiverInternalID + "'");
		result = _genericAdapter.sendPing(senderInternalID, receiverInternalID);
		_log.debug("Sent PING from '" + senderInternalID + "' to '" + receiverInternalID + "' : '"
				+ result.getMessageId() + "'");
		Date transmissionTime = new Date(Long.parseLong(result.getMessageTime()));
		// The local start time is taken after the send returns. setEndLocalTime is set when the
		// matching ack or status response arrives. Pings and status requests are not counted in
		// _sent.
		long startTime = System.currentTimeMillis();
		MessageBean mBean = new MessageBean(formatTime(transmissionTime), // Transmission-Time
				result.getMessageId(), // MessageId
				result.getConversationId(), // ConversationId
				result.getTransmissionProtocol(), mapToDisplayName(senderInternalID), // Sender
				senderInternalID, // Sender
				mapToDisplayName(receiverInternalID), // Receiver
				receiverInternalID, // Receiver
				"PING", // Message-Type
				result.getSchemaVersion(), // Schema-Version
				result.getSchemaSet(), // Schema-Set
				false, // Test-Flag
				"OUT", // Direction (IN/OUT)
				result, // MessageResult
				null, // Message
				result.getErrorHelpDescription()); // ERROR-HELP (Description)
		mBean.setStartLocalTime(startTime);
		synchronized (this) {
			_messageBeans.add(mBean);
		}
		return result;
	}

	/**
	 * Send a status request via the generic adapter and add it to the
	 * messagebeans for process monitoring
	 *
	 * @param senderInternalID
	 *            InternalID of the sender
	 * @param receiverInternalID
	 *            internalID of the receiver
	 */
	@Override
	public MessageResult sendStatusRequest(String senderInternalID, String receiverInternalID, String referenceID)
			throws AdapterException {
		MessageResult result;
		_log.debug("Sending StatusRequest from '" + senderInternalID + "' to '" + receiverInternalID
				+ "' referenceID: " + referenceID);
		result = _genericAdapter.sendStatusRequest(senderInternalID, receiverInternalID, referenceID);
		_log.debug("Sent StatusRequest from '" + senderInternalID + "' to '" + receiverInternalID + "' : '"
				+ result.getMessageId() + "'");
		Date transmissionTime = new Date(Long.parseLong(result.getMessageTime()));
		long startTime = System.currentTimeMillis();
		MessageBean mBean = new MessageBean(formatTime(transmissionTime), // Transmission-Time
				result.getMessageId(), // MessageId
				result.getConversationId(), // ConversationId
				result.getTransmissionProtocol(), mapToDisplayName(senderInternalID), // Sender
				// Display
				// Name
				senderInternalID, // Sender
				mapToDisplayName(receiverInternalID), // Receiver
				// Display
				// Name
				receiverInternalID, // Receiver
				"StatusRequest", // Message-Type
				result.getSchemaVersion(), // Schema-Version
				result.getSchemaSet(), // Schema-Set
				false, // Test-Flag
				"OUT", // Direction (IN/OUT)
				result, // MessageResult
				null, // Message
				result.getErrorHelpDescription()); // ERROR-HELP (Description)
		mBean.setStartLocalTime(startTime);
		synchronized (this) {
			_messageBeans.add(mBean);
		}
		return result;
	}

	private synchronized String formatTime(Date time) {
		return _dateFormatter.format(time);
	}

	/**
	 * Returns the path of the File belonging to the referenced MessageID
	 *
	 * @param messageID
	 *            ID of the requested Message
	 * @return filename with path information
	 * @throws AdapterException
	 *             if no file belonging to the MessageID can be found
	 */
	@Override
	public String getFilename(String messageID) throws AdapterException {
		// Beans for pings and status requests are created with no file.
		File file = getMessageBean(messageID).getFile();
		String filename = file != null ? file.getAbsolutePath() : null;
		if (filename != null && filename.length() != 0) {
			return filename;
		} else {
			throw new AdapterException("No XML file for message ID '" + messageID + "' found.");
		}
	}

	/**
	 * Returns the ArrayList of messageBeans
	 *
	 * @return ArrayList of MessageBeans
	 */
	@Override
	public ArrayList<MessageBean> getMessageBeans() {
		return _messageBeans;
	}

	/**
	 * Returns the messageBean belonging to the referenced messageID
	 *
	 * @param messageId
	 *            of the requested message
	 * @return MessageBean belonging to the messageID
	 * @throws AdapterException
	 *             if no MessageBean was found
	 */
	@Override
	public synchronized MessageBean getMessageBean(String messageId) throws AdapterException {
		return _messageBeans.get(findIndex(messageId));
	}

	/**
	 * Finds the arrayIndex of a messageBean in the ArrayList of MessageBeans
	 *
	 * @param messageID
	 * @return arrayIndex
	 * @throws AdapterException
	 *             if the MessageBean cannot be found
	 */
	private int findIndex(String messageID) throws AdapterException {
		// Linear search in insertion order, so the first bean with a matching ID wins. An entry
		// whose check throws, for example one with a null ID, is skipped. If nothing matches,
		// AdapterException is thrown, and the receive handlers treat that as an unknown message.
		int i = 0;
		for (i = 0; i < _messageBeans.size(); i++) {
			try {
				if (_messageBeans.get(i).getMessageID().equals(messageID)) {
					return i;
				}
			} catch (Exception e) {
			}
		}
		throw new AdapterException("No message with ID '" + messageID + "' found.");
	}

	/**
	 * Receives a message delivered by the generic adapter. The message document
	 * is written to the inbox folder and a new MessageBean describing it is
	 * added to the ArrayList of MessageBeans.
	 *
	 * @param bem
	 *            the received message
	 * @return MessageResult with result code
	 */

	@Override
	public MessageResult receiveMessage(BackEndMessage bem) {
		File inboxFolder = null;
		File receiveFile = null;
		try {
			inboxFolder = _serverConfig.getRealFile(_configuration.getInbox());
			if (!inboxFolder.isDirectory()) {
				inboxFolder.mkdirs();
			}
			// The inbox is created if missing. The file name comes from the received message and
			// is checked below before anything is written.
			receiveFile = new File(inboxFolder, bem.getFilename());
			Path inboxPath = inboxFolder.getCanonicalFile().toPath();
			Path receivePath = receiveFile.getCanonicalFile().toPath();
			// The canonical paths are compared so that a filename with "..", an absolute path or a
			// link cannot resolve outside the inbox. A name that resolves to the inbox itself,
			// such as an empty name, is also refused. In both cases nothing is written and the
			// result is BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED.
			if (!receivePath.startsWith(inboxPath) || receivePath.equals(inboxPath)) {
				return new MessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED);
			}
		} catch (JAXBException e) {
			return new MessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED);
		} catch (IOException e) {
			return new MessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED);
		}
		try {
			bem.writeMessageDocumentTo(receiveFile);
		} catch (BackEndMessageException bme) {
			return new MessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED);
		}
		MessageResult result = new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
		// The bean is recorded only after the document was written, so a failed write leaves no
		// entry and no count.
		MessageBean mBean = new MessageBean(bem.getTransmissionTimeStampText(), // Transmission-Time
				bem.getTransferIDText(), // MessageId
				bem.getConversationIDText(), // ConversationId
				bem.getTransmissionMode(), mapToDisplayName(bem.getSenderOrganisationText()), // Sender
				// Display
				// Name
				bem.getSenderOrganisationText(), // Sender
				mapToDisplayName(bem.getReceiverOrganisationText()), // Receiver
				// Display
				// Name
				bem.getReceiverOrganisationText(), // Receiver
				bem.getMessageName(), // Message-Type
				bem.getDTDVersionNumberText(), // Schema-Version
				bem.getDTDSetText(), // Schema-Set
				bem.getTestFlag().equals("Test") ? true : false, // Test-Flag
				"IN", // Direction (IN/OUT)
				result, // MessageResult
				receiveFile, // Message
				result.getErrorHelpDescription()); // ERROR-HELP (Description)

		synchronized (this) {
			_messageBeans.add(mBean);
			// Counts received messages, including test messages routed here. Acks, status responses
			// and error notifications are not counted.
			_received++;
		}
		return result;
	}

	private String mapToDisplayName(String internalId) {
		String result = internalId;
		ICppPartner partner = null;
		try {
			partner = _profiles.getProfileForInternalId(internalId);
			result = partner.getDisplayName();
		} catch (Exception e) {
			// use internal ID as name if no profile was found
			// or an error has occurred
		}
		return result;
	}

	/**
	 * Receives a test message the same way as a regular message.
	 *
	 * @param message
	 *            the received message
	 * @return MessageResult with result code
	 */

	@Override
	public MessageResult receiveTestMessage(BackEndMessage message) {
		return receiveMessage(message);
	}

	/**
	 * Receives an acknowledgement delivered by the generic adapter. The
	 * MessageBean of the referenced message is looked up and filled with the
	 * acknowledged message's status.
	 *
	 * @param message
	 *            the received acknowledgement
	 * @return MessageResult with result code
	 */

	@Override
	public MessageResult receiveAcknowledgement(BackEndMessage message) {

		String senderID = message.getSenderOrganisationText();
		try {
			XpAcknowledgment ack = readAckXml(message);
			String referenceId = ack.getMessageReferenceId();
			// An ack without a usable reference cannot be matched to a bean, so it is logged and
			// still reported as received.
			if (referenceId == null || referenceId.trim().length() == 0) {
				_log.warn("An Acknowledgement without a ReferenceId was received.");
				return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
			} else {
				_log.info("Receiving acknowledgment from: '" + senderID + "' for message: '" + referenceId + "'");
			}
			MessageBean mBean = getMessageBean(referenceId);
			if (mBean != null) {
				mBean.setEndLocalTime(System.currentTimeMillis());
				List<Results> resultList = ack.getResults();
				// Descriptions are joined with a separator but not after the last one. For
				// example, results "A" and "B" give "Remote reply: A<BR><BR>B", and an empty list
				// gives "Remote reply: ".
				StringBuffer results = new StringBuffer("Remote reply: ");
				for(int i = 0;i < resultList.size();i++){
					Results result = resultList.get(i);
					String resultDescription = result.getDescription();
					results.append(resultDescription);
					if(i < resultList.size() -1) {
						results.append("<BR><BR>");
					}	
				}
				mBean.setStatus(results.toString());
				String overallResult = ack.getOverallResult();
				// The error flag is set only when the overall result is exactly "Error". Any other
				// value, including null, clears it.
				mBean.setError("Error".equals(overallResult));
			}
			return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
		} catch (AdapterException ae) {
			_log.info("Received ack for unknown message.");
			return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
		} catch (BackEndMessageException e) {
			_log.fatal("Could not reconstruct Acknowledgement.");
			return new MessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED);
		} catch (JAXBException e) {
			_log.fatal("Could not reconstruct Acknowledgement.");
			return new MessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED);
		}

	}

	@Override
	public MessageResult receiveStatusResponse(BackEndMessage message) {
		String senderID = message.getSenderOrganisationText();
		try {
			Document statusResponse = readStatusResponseXml(message);
			// readStatusResponseXml returns null on any read or parse failure, including a
			// document with a DOCTYPE.
			if (statusResponse != null) {
				Node refNode = statusResponse.selectSingleNode("/XpStatusResponse/ReferenceId");
				if (refNode == null) {
					_log.warn("A Status Request without a ReferenceId was received.");
					return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
				} else {
					String referenceId = refNode.getText();
					_log.info("Receiving status request from: '" + senderID + "' for status request: '" + referenceId
							+ "'");

					MessageBean mBean = getMessageBean(referenceId);
					if (mBean != null) {
						mBean.setEndLocalTime(System.currentTimeMillis());
						String result = "Remote reply: ";
						// A missing Status element leaves the status as "Remote reply: " with
						// nothing after it.
						Node statusNode = statusResponse.selectSingleNode("/XpStatusResponse/StatusResponse/Status");
						if (statusNode != null) {
							result += statusNode.getText();
						}
						mBean.setStatus(result);
					}
					return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
				}
			} else {
				_log.fatal("Could not reconstruct Acknowledgement.");
				return new MessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED);
			}

		} catch (AdapterException ae) {
			_log.info("Received ack for unknown message.");
			return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
		}

	}

	/**
	 * Self check of the adapter.
	 *
	 * @return always true
	 */

	// TODO: Implement SelfCheck
	@Override
	public boolean doSelfCheck() {
		return true;
	}

	/**
	 * Method that returns the name of the adapter
	 *
	 * @return name
	 */
	@Override
	public String getID() {
		return "TestAdapter";
	}

	/**
	 * Get the status or number of sent or received messages
	 *
	 * @return String with the information above
	 */
	@Override
	public String getStatus() {
		// Only sendMessage and receiveMessage change these counts. Pings and status requests are
		// left out.
		return "TestAdapter is ready to receive Messages.<br/>" + "Sent " + _sent + " Messages.<br/>" + "Received "
				+ _received + " Messages.";
	}

	/**
	 * Shutdown the adapter by shutting down the used GenericAdapter.
	 *
	 * @return shutdownInfo gathered from shutting down the GenericAdapter or
	 *         "Shutdown ok." if no GenericAdapter exists.
	 */
	public String shutdown() {
		if (_log != null) {
			_log.debug("Testadapter will shut down");
		}
		// If start() never ran, there is no generic adapter to shut down.
		if (_genericAdapter != null) {
			return _genericAdapter.shutdown().getDescription();
		} else {
			return "Shutdown ok.";
		}
	}

	/**
	 * returns an File object representing the configured work directory,
	 * creating it if necessary
	 *
	 * @return the work folder, or null if it cannot be retrieved
	 */
	public File getWorkFolder() {
		// Any failure is logged and yields null instead of an exception.
		try {
			File work = _serverConfig.getRealFile(_configuration.getWork());
			if (!work.isDirectory()) {
				work.mkdirs();
			}
			return work;
		} catch (Exception e) {
			String msg = e.getMessage();
			msg = (msg != null && msg.length() != 0) ? ": " + msg : ".";
			msg = "Could not retrieve workfolder from configuration" + msg;
			_log.error(msg);
			return null;
		}
	}

	/**
	 * This method always returns true.
	 */
	@Override
	public boolean supportsAcknowledgements() {
		return true;
	}

	/**
	 * This method always returns false.
	 */
	@Override
	public boolean supportsAttachments() {
		return false;
	}

	/**
	 * This method always returns 3.
	 */
	@Override
	public int getNumberOfParallelThreads() {
		return 3;
	}

	/**
	 * Returns an ArrayList containing all filenames (NOT PATHS) in the
	 * resource folder "samples"
	 *
	 * @return ArrayList of xmlfiles
	 * @throws AdapterException
	 */
	@Override
	public ArrayList<String> getSampleFiles() throws AdapterException {
		ArrayList<String> sampleFiles = new ArrayList<String>();
		String sample;
		try {
			List<URL> samples = _configResource.getResourceFolderContentsAsList("samples");
			for (URL url : samples) {
				// Keeps only the last path segment, e.g. ".../samples/a.xml" gives "a.xml".
				// getSampleFileURL resolves it back under "samples/".
				sample = FilenameUtils.getName(url.getPath());
				sampleFiles.add(sample);
			}
			return sampleFiles;
		} catch (IOException e) {
			String msg = e.getMessage();
			msg = (msg != null && msg.length() != 0) ? ": " + msg : ".";
			msg = "Could not retrieve folder for samplefiles from configuration" + msg;
			AdapterException ae = new AdapterException(msg);
			throw ae;
		}
	}

	/**
	 * Copies the actual message that is being sent to the outbox folder
	 *
	 * @return File
	 * @throws AdapterException
	 */
	private File saveBackEndMessage(BackEndMessage bem) throws AdapterException {
		File outbox = null;
		try {
			outbox = _serverConfig.getRealFile(_configuration.getOutbox());
			if (!outbox.isDirectory()) {
				outbox.mkdirs();
			}
		} catch (Exception e) {
			String msg = e.getMessage();
			msg = (msg != null && msg.length() != 0) ? ": " + msg : ".";
			msg = "Could not retrieve folder from configuration" + msg;
			AdapterException ae = new AdapterException(msg);
			throw ae;
		}
		// The outbox file is named after the transfer ID, e.g. ID "abc" gives abc.xml.
		File destFile = new File(outbox, bem.getTransferIDText() + ".xml");
		try {
			bem.writeMessageDocumentTo(destFile);
			return destFile;
		} catch (BackEndMessageException e) {
			String msg = e.getMessage();
			msg = (msg != null && msg.length() != 0) ? ": " + msg : ".";
			msg = "Could not copy to outbox" + msg;
			AdapterException ae = new AdapterException(msg);
			throw ae;
		}
	}

	@Override
	public URL getSampleFileURL(String name) throws IOException {
		return _configResource.getResourceAsURL("samples/" + name);
	}

	private Document readStatusResponseXml(BackEndMessage beMessage) {
		if (_log.isDebugEnabled() && beMessage != null) {
			_log.debug("Reading StatusResponseXML for message: '" + beMessage.getReferenceId() + "'");
		}
		// The id comes from a shared atomic counter, so parallel calls never share a temp file
		// name. The file is removed in the finally block whether parsing worked or not.
		File tempFile = new File(getWorkFolder(), "StatusResponse-temp-" + getNextId() + ".xml");
		BufferedInputStream in = null;
		Document document = null;
		try {
			beMessage.writeMessageDocumentTo(tempFile);
			SAXParser saxParser = getSAXParserFactory().newSAXParser();
			// Empty strings forbid every protocol for external DTDs and schemas. Together with the
			// disallow-doctype feature below, any document that has a DOCTYPE fails to parse and
			// this method returns null.
			saxParser.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			saxParser.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
			SAXReader reader = new SAXReader(saxParser.getXMLReader());
			reader.setFeature(FEATURE_DISALLOW_DOCTYPE_DECL, true);
			in = new BufferedInputStream(new FileInputStream(tempFile));
			document = reader.read(in);
		} catch (Exception e) {
			if (_log.isDebugEnabled()) {
				_log.debug("Could not read StatusResponseXML: " + e.toString());
			}
		} finally {
			IOUtil.closeStreamQuietly(in);
			try {
				tempFile.delete();
			} catch (Exception e2) {
			}
		}
		return document;
	}

	private XpAcknowledgment readAckXml(BackEndMessage beMessage) throws BackEndMessageException, JAXBException {
		if (_log.isDebugEnabled() && beMessage != null) {
			_log.debug("Reading AckXML for message: '" + beMessage.getReferenceId() + "'");
		}
		// The whole acknowledgment document is buffered in memory before XpAcknowledgment parses
		// it.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		beMessage.writeMessageDocumentTo(out);

		return new XpAcknowledgment(out.toByteArray());
	}

	/** counter variable to generate temp filenames */
	private static AtomicLong _tempId = new AtomicLong(System.currentTimeMillis());

	private static long getNextId() {
		return _tempId.incrementAndGet();
	}

	@Override
	public void agreementAdded(String localPartnerId, String remotePartnerId) {
		_log.info("new agreement for local partner (internalId:" + localPartnerId + ") and remote partner (internalId:"
				+ remotePartnerId + ")");
	}

	@Override
	public void agreementDeleted(String localPartnerId, String remotePartnerId) {
		_log.info("agreement deleted for local partner (internalId:" + localPartnerId
				+ ") and remote partner (internalId:" + remotePartnerId + ")");
	}

	@Override
	public void agreementModified(String localPartnerId, String remotePartnerId) {
		_log.info("agreement modified for local partner (internalId:" + localPartnerId
				+ ") and remote partner (internalId:" + remotePartnerId + ")");
	}

	@Override
	public void partnerAdded(String partnerId, String displayName, boolean isLocalPartner) {
		_log.info("partner added. internalId:" + partnerId + " displayname:" + displayName + " islocal:"
				+ isLocalPartner);
	}

	@Override
	public void partnerDeleted(String partnerId, String displayName, boolean isLocalPartner) {
		_log.info("partner deleted. internalId:" + partnerId + " displayname:" + displayName + " islocal:"
				+ isLocalPartner);
	}

	@Override
	public void partnerModified(String partnerId, String oldPartnerId, String displayName, boolean isLocalPartner) {
		_log.info("partner modified. new-internalId:" + partnerId + " old-internalId:" + oldPartnerId + " displayname:"
				+ displayName + " islocal:" + isLocalPartner);
	}

	@Override
	public AgreementPartners[] getAgreements() throws AdapterException {
		return _genericAdapter.getAgreementPartnersList();
	}

	@Override
	public MessageResult receiveErrorNotification(BackEndMessage message) {
		// The dump to standard output happens only when debug logging is on. The notification is
		// always reported as received.
		if (_log.isDebugEnabled()) {
			try {
				System.out.println("received error notification:");
				message.writeMessageDocumentTo(System.out);
				System.out.println("-------------------------------------");
				message.writeBackEndEnvelopeTo(System.out);
			} catch (BackEndMessageException e) {
				_log.error("problem with error notification reception", e);
			}
		}
		return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
	}

	/**
	 * The factory is created lazily once and then reused. These URIs are Apache Xerces features,
	 * and a parser that does not know one throws SAXNotRecognizedException here. Validation and
	 * DTD loading are off, parsing continues after fatal errors, and Java encoding names are
	 * accepted.
	 */
	private SAXParserFactory getSAXParserFactory()
			throws SAXNotRecognizedException, SAXNotSupportedException, ParserConfigurationException {
		if (saxParserFactory == null) {
			saxParserFactory = SAXParserFactory.newInstance();
			saxParserFactory.setFeature(FEATURE_VALIDATION, false);
			saxParserFactory.setFeature(FEATURE_SCHEMA_VALIDATION, false);
			saxParserFactory.setFeature(FEATURE_SCHEMA_FULL_CHECKING, false);
			saxParserFactory.setFeature(FEATURE_LOAD_DTD, false);
			saxParserFactory.setFeature(FEATURE_LOAD_EXTERNAL_DTD, false);
			saxParserFactory.setFeature(FEATURE_CONTINUE_AFTER_FATAL, true);
			saxParserFactory.setFeature(FEATURE_ALLOW_JAVA_ENCODINGS, true);
		}
		return saxParserFactory;
	}

}
