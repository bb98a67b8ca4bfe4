/*
 * Receives HTTP calls from adapters and reads a command name from the X-COMMAND header, or for
 * POST also from a request parameter. Each command goes to a handler that checks the caller
 * against the stored adapter registry, calls the communication component and answers. Registration
 * stores or replaces an adapter record and then wakes the inbound queue consumer; sending and
 * archiving parse the request body into a per-request temporary folder, turn it into a back-end
 * message and delete the folder before answering. The POST handlers other than CheckConnection end
 * in sendResponse, which drains the request body and writes the result either as a properties body
 * or, for older adapter API versions, as headers plus an HTTP status. Besides the injected
 * collaborators, the only mutable state shared across requests is a static counter that names the
 * temporary folders.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.callalor.xmlpipe.queue.QueueMessageConsumer;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.AgreementPartners;
import de.seldadex.xmlpipe.adapter.ExtendedMessageResult;
import de.seldadex.xmlpipe.adapter.IMessengerCommunication;
import de.seldadex.xmlpipe.adapter.MaintenanceModeException;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.adapter.StatusResult;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.DimeMessage;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the HTTP requests of adapters to the Messenger.
 *
 */
public class AdapterServlet extends HttpServlet {
	
	/**
	 * Adapter address used if the adapter does not accept inbound messages.
	 */
	public final static String RECEPTION_DISABLED = "ReceptionDisabled";

	/**
	 * Version of the adapter API that is returned if the adapter does not send its adapter API version.
	 */
	public static final String ADAPTER_API_VERSION_UNKNOWN = "0.0.0";
	
	/**
	 * The oldest adapter API version that is supported. 
	 */
	public static final String SUPPORTED_MIN_ADAPTER_API_VERSION = "3.2.27";
	
	/**
	 * The adapter API version from which results are sent as properties.
	 */
	public static final String NEW_ADAPTER_API_FROM_VERSION = "3.2.28";
	
	/**
	 * Fixed serialization id required because HttpServlet is Serializable.
	 */
	private static final long serialVersionUID = -7955426157844157391L;

	/**
	 * Shared logger; most handlers test the level before building messages so string concatenation
	 * is skipped when the level is off.
	 */
	private static final Log _log = LogFactory.getFactory().getInstance("Messenger.AdapterServlet");

	/**
	 * Backend for partner lookups, pings, status requests, document transfer and document
	 * retrieval; every MaintenanceModeException handled here comes from calls on it.
	 */
	private final IMessengerCommunication _communication;

	/**
	 * Registry of adapter records keyed by adapter id, read by the identification check and
	 * written by registration and unregistration.
	 */
	private final AdapterInfoDAO _adapterInfoDAO;
	/**
	 * Supplies the work outbound folder under which each send or archive request gets its own
	 * temporary subfolder.
	 */
	private final IFolders _folders;
	private final MaintenanceManager _maintenanceManager;
	/**
	 * Builds an access object for an already registered adapter so registration can ask the old
	 * instance whether it is still running.
	 */
	private final AdapterAccessFactory _adapterAccessFactory;

	/**
	 * Woken after every successful registration, once the adapter record has been stored.
	 */
	private final QueueMessageConsumer inboundQueueMessageConsumer;

	/**
	 * Static, so all servlet instances share one counter; incrementAndGet gives each request a
	 * distinct folder name even when requests run concurrently.
	 */
	private static final AtomicLong _transmissionId = new AtomicLong(0);
	

	/**
	 * Creates a new AdapterServlet for the given communication component.
	 * 
	 * @param communication
	 *            communication component used for all communication with
	 *            adapters
	 */
	public AdapterServlet(
		final IMessengerCommunication communication
		, final AdapterInfoDAO adapterInfoDAO
		, final IFolders folders
		, final MaintenanceManager maintenanceManager
		, final AdapterAccessFactory adapterAccessFactory
		, final QueueMessageConsumer inboundQueueMessageConsumer
		) {
		// All collaborators are stored as given and never replaced, so the servlet keeps no
		// per-request state in fields and one instance can serve concurrent requests.
		this._communication = communication;
		this._adapterInfoDAO = adapterInfoDAO;
		this._folders = folders;
		this._maintenanceManager = maintenanceManager;
		this._adapterAccessFactory = adapterAccessFactory;
		this.inboundQueueMessageConsumer = inboundQueueMessageConsumer;
	}

	/**
	 * GET supports only Ping, GetXml, GetHtml and LocalStatusRequest, and takes the command only
	 * from the header, never from a parameter.
	 */
	@Override
	public void doGet(final HttpServletRequest request
			, final HttpServletResponse response
			) throws ServletException, IOException {
		// A refused GET gets a plain 403 via sendError rather than a MessageResult, unlike the
		// POST path.
		if (!checkPermission(request)) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "Access denied for this IP: " + request.getRemoteAddr());
			return;
		}
		String command = request.getHeader("X-COMMAND");
		if (command != null) {
			if (_log.isTraceEnabled()) {
				String adapterName = request.getHeader("X-AdapterId");
				_log.trace("received command: \'" + command + "\' from adapter \'" + adapterName + "\'");
			}
			// Command names are compared case-sensitively, so "ping" falls through to the 404
			// branch.
			if (command.equals("Ping")) {
				pingPartner(request, response);
			} else if (command.equals("GetXml")) {
				getXml(request, response);
			} else if (command.equals("GetHtml")) {
				getHtml(request, response);
			} else if (command.equals("LocalStatusRequest")) {
				localStatusRequest(request, response);
			} else {
				response.sendError(HttpServletResponse.SC_NOT_FOUND, "command not recognized");
			}
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "command not recognized");
		}
	}

	/**
	 * Every outcome, including refused access and unexpected exceptions, is answered with a
	 * MessageResult through sendResponse, so the adapter always gets a result code in the format
	 * matching its API version.
	 */
	@Override
	public void doPost(final HttpServletRequest request
			, final HttpServletResponse response
			) throws ServletException, IOException {
		try {
			if (!checkPermission(request)) {
				MessageResult messageResult = new MessageResult(MessageResult.ADAPTER_SERVICE_COULD_NOT_BE_REACHED);
				messageResult.setDescription("Access denied for this IP: " + request.getRemoteAddr());
				sendResponse(messageResult, request, response);
				return;
			}

			// The header wins when both header and parameter are present; the parameter is
			// consulted only if the header is absent.
			String command = request.getHeader("X-COMMAND");
			if (command == null) {
				command = request.getParameter("X-COMMAND");
			}
			// An empty command string is treated like a missing one and answered with
			// NO_COMMAND_SUPPLIED instead of COMMAND_NOT_RECOGNIZED.
			if (command != null && command.length() > 0) {
				if (_log.isTraceEnabled()) {
					String adapterName = request.getHeader("X-AdapterId");
					_log.trace("received command: \'" + command + "\' from adapter \'" + adapterName + "\'");
				}
				if (command.equals("Register")) {
					registerAdapter(request, response);
				} else if (command.equals("Unregister")) {
					unregisterAdapter(request, response);
				} else if (command.equals("SendDocument")) {
					sendOutboundDocument(request, response);
				} else if (command.equals("ArchiveDocument")) {
					archiveDocument(request, response);
				} else if (command.equals("PartnerExists")) {
					partnerExists(request, response);
				} else if (command.equals("GetFullPartnerList")
						|| command.equals("GetLocalPartnerList")
						|| command.equals("GetRemotePartnerList")) {
					returnPartnerList(command, request, response);
				} else if (command.equals("GetAgreementPartnersList")) {
					returnAgreementPartnersList(request, response);
				} else if (command.equals("GetSchemaSets")) {
					returnSchemaSets(request, response);
				} else if (command.equals("Ping")) {
					pingPartner(request, response);
				} else if (command.equals("StatusRequest")) {
					sendStatusRequest(request, response);
				} else if (command.equals("CheckConnection")) {
					checkConnection(request, response);
				} else {
					sendResponse(new MessageResult(MessageResult.COMMAND_NOT_RECOGNIZED), request, response);
				}
			} else {
				sendResponse(new MessageResult(MessageResult.NO_COMMAND_SUPPLIED), request, response);
			}
		} catch (Exception e) {
			_log.error("internal error ", e);
			MessageResult result = new MessageResult(MessageResult.CUSTOM_ERROR);
			result.setDescription("internal error: "+e.getMessage());
			sendResponse(result, request, response);
		}
	}

	/**
	 * Answers with schema set headers named by index plus a count, for the sender and receiver
	 * given in X-SenderId and X-ReceiverId.
	 */
	private void returnSchemaSets(final HttpServletRequest request
			, final HttpServletResponse response
			) throws IOException {
		String adapterName = request.getHeader("X-AdapterId");
		if (_log.isInfoEnabled()) {
			_log.info("Received schemasets request from adapter " + adapterName);
		}
		try {
			// Requests without X-AdapterId skip the identification check entirely; with
			// continueOnError set, a URL mismatch is tolerated for adapters that send no API
			// version.
			if (adapterName != null) {
				checkAdapterIdentification(request, adapterName, true);
			}
		} catch (AdapterException e) {
			_log.fatal("Could get schemasets: " + e.getMessage());
			sendErrorMessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED, request, response, e);
			return;
		}

		String localPartner = request.getHeader("X-SenderId");
		String remotePartner = request.getHeader("X-ReceiverId");

		try {
			String schemaSets[];
			try {
				schemaSets = _communication.getSchemaSets(localPartner, remotePartner);
			} catch (MaintenanceModeException e) {
				_log.error(e.getMessage());
				sendErrorMessageResult(MessageResult.MAINTENANCE_MODE, request, response, e);
				return;
			}
			
			// Headers must be added before sendResponse, because sendResponse writes the body or
			// calls sendError and commits the response; for three sets this gives X-SchemaSet0,
			// X-SchemaSet1, X-SchemaSet2 and NumberOfSchemaSets 3.
			for (int j = 0; j < schemaSets.length; j++) {
				response.addHeader("X-SchemaSet" + j, schemaSets[j]);
			}
			if (_log.isTraceEnabled()) {
				_log.trace("found " + schemaSets.length + " schema sets.");
			}
			response.addHeader("NumberOfSchemaSets", String.valueOf(schemaSets.length));
			// The success code reused here is PARTNERS_FOUND; the adapter reads the actual data
			// from the headers set above.
			sendResponse(new MessageResult(MessageResult.PARTNERS_FOUND), request, response);
			if (_log.isTraceEnabled()) {
				_log.trace("Schema Set list sent to adapter via http.");
			}
		} catch (AdapterException e) {
			sendResponse(new MessageResult(
					MessageResult.PARTNER_STORE_COULD_NOT_BE_ACCESSED), request, response);
		}
	}

	private boolean checkPermission(final HttpServletRequest request) {
		String remote = request.getRemoteAddr();
		if (_log.isTraceEnabled()) {
			_log.trace("HTTP Request from:"+remote);
		}
		String sname = request.getServerName();
		try {
			if ("127.0.0.1".equals(sname)) {
				_log.error("access to 127.0.0.1 is not allowed. use localhost instead.");
				throw new Exception();
			}  
		} catch (UnknownHostException un ) {
			_log.warn("hostname couldnt be resolved. access denied: "+un.getMessage());
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Nothing to set up here because every collaborator arrives through the constructor.
	 */
	@Override
	public void init() {
		// do nothing
	}

	/**
	 * Forwards a ping from X-SenderId to X-ReceiverId and answers with the result of the
	 * communication component, or with an extended result that echoes both ids on failure.
	 */
	private void pingPartner(final HttpServletRequest request
			, final HttpServletResponse response
			)throws IOException {
		String senderId = request.getHeader("X-SenderId");
		String receiverId = request.getHeader("X-ReceiverId");
		String adapterName = request.getHeader("X-AdapterId");
		if (_log.isInfoEnabled()) {
			_log.info("Received ping request to partner: " + receiverId + " from adapter " + adapterName);
		}
		try {
			if (adapterName != null) {
				// continueOnError is false, so a URL mismatch for a registered adapter id always
				// fails the ping, with or without an API version header.
				checkAdapterIdentification(request, adapterName, false);
			}
		} catch (AdapterException e) {
			_log.fatal("Could not ping partner: " + e.getMessage());
			ExtendedMessageResult messageResult = createExtendedMessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED, e.getMessage(), senderId, receiverId);
			messageResult.setDescription(e.getMessage());
			sendResponse(messageResult, request, response);
			return;
		}

		MessageResult msgResult;
		try {
			msgResult = _communication.pingPartner(senderId, receiverId,adapterName);
		} catch (MaintenanceModeException e) {
			_log.error(e.getMessage());
	   		// The maintenance header is added directly because this path builds its result itself
	   		// instead of going through sendErrorMessageResult.
	   		response.addHeader("X-MaintenanceMode", "true");
			ExtendedMessageResult messageResult = createExtendedMessageResult(MessageResult.MAINTENANCE_MODE, e.getMessage(), senderId, receiverId);
			msgResult = messageResult;
		} catch (AdapterException e) {
			ExtendedMessageResult messageResult = createExtendedMessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED, e.getMessage(), senderId, receiverId);
			msgResult = messageResult;
		}
		sendResponse(msgResult, request, response);
	}

	/**
	 * Asks the receiver for the status of the message named in X-ReferenceId; the flow mirrors
	 * pingPartner but with a different failure code.
	 */
	private void sendStatusRequest(final HttpServletRequest request, final HttpServletResponse response)
			throws IOException {
		String senderId = request.getHeader("X-SenderId");
		String receiverId = request.getHeader("X-ReceiverId");
		String adapterName = request.getHeader("X-AdapterId");
		String referenceId = request.getHeader("X-ReferenceId");
		if (_log.isInfoEnabled()) {
			_log.info("Status Request to partner: " + receiverId + " reference MSG: " + referenceId + " received from adapter " + adapterName);
		}
		try {
			if (adapterName != null) {
				checkAdapterIdentification(request, adapterName, false);
			}
		} catch (AdapterException e) {
			_log.fatal("Could not send status request: " + e.getMessage());
			ExtendedMessageResult messageResult = createExtendedMessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED, e.getMessage(), senderId, receiverId);
			sendResponse(messageResult, request, response);
			return;
		}

		MessageResult msgResult;
		try {
			msgResult = _communication.sendStatusRequest(senderId, receiverId, referenceId, adapterName);
		} catch (MaintenanceModeException e) {
			_log.error(e.getMessage());
			response.addHeader("X-MaintenanceMode", "true");
			ExtendedMessageResult messageResult = createExtendedMessageResult(MessageResult.MAINTENANCE_MODE, e.getMessage(), senderId, receiverId);
			msgResult = messageResult;
		} catch (AdapterException e) {
			ExtendedMessageResult messageResult = createExtendedMessageResult(MessageResult.ADAPTER_SERVICE_COULD_NOT_BE_REACHED, e.getMessage(), senderId, receiverId);
			msgResult = messageResult;
		}
		sendResponse(msgResult, request, response);
	}

	/**
	 * Registers or re-registers the adapter in X-AdapterId under the address from the URL header,
	 * refusing only when the API version is too old or another live adapter already owns the id at
	 * a different host or port.
	 */
	private void registerAdapter(final HttpServletRequest request
			, final HttpServletResponse response
			) throws IOException {
		try {
			String adapterName = request.getHeader("X-AdapterId");
			// The existing record is read before the version check so the URL comparison below
			// works on the stored address.
			AdapterInfo registeredAdapter = _adapterInfoDAO.getAdapter(adapterName);
			if (_log.isDebugEnabled()) {
				_log.debug("Adapter \'" + adapterName + "\' will be registered.");
			}
			
			String usedAdapterAPIVersion = getAdapterAPIVersion(request);
			// A missing or empty version header yields "0.0.0", which sets apiVersionIsSet to
			// false and skips the minimum-version check; old adapters that send no version can
			// still register.
			boolean apiVersionIsSet = !ADAPTER_API_VERSION_UNKNOWN.equals(usedAdapterAPIVersion);
			if (apiVersionIsSet) {
				if (!isAdapterUsesSupportedAdapterAPI(usedAdapterAPIVersion)) {
					throw new AdapterException("Adapter " + adapterName + " uses adapter API version '" + usedAdapterAPIVersion + "' but the messenger supports at least adapter API version '" + SUPPORTED_MIN_ADAPTER_API_VERSION + "'.");
				}
			}
			String adapterUrl = getAdapterURL(request);
			
			if (registeredAdapter == null || RECEPTION_DISABLED.equals(registeredAdapter.getAddress()) || similarURLs(registeredAdapter.getAddress(), adapterUrl)) {
				doRegisterAdapter(request);
			} else {
				// For a differing address, the adapter still registered under that address is
				// probed; only a positive self-check blocks the new registration.
				IAdapterAccess adapterAccess = _adapterAccessFactory.getAdapterAccess(registeredAdapter );
				try {
					if (adapterAccess.isSelfCheckOk() ) {
						throw new AdapterException("Another adapter with the same AdapterId \'" + adapterName + "\' and different URL \'" + registeredAdapter.getAddress() + "\' is already registered and running.");
					}
					_log.info("Registering new Adapter with URL: \'" + adapterUrl + "\' and over writing old URL \'" + registeredAdapter.getAddress() + "\'.");
					doRegisterAdapter(request);
				} catch (AdapterAccessException e) {
					doRegisterAdapter(request);
				}
			}
			sendResponse(new MessageResult(
					MessageResult.ADAPTER_SUCCESSFULLY_REGISTERED), request, response);
		} catch (DbException e) {
			_log.fatal("Failed to re-register Adapter in Database: " + e.getMessage());
			sendResponse(new MessageResult(
					MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED), request, response);
		} catch (AdapterException e) {
			_log.fatal("Could not register adapter: " + e.getMessage());
			sendErrorMessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED, request, response, e);
		}
	}

	/**
	 * Compares only host and port of two addresses; path, scheme and query are ignored, and blank
	 * or unparsable input gives false.
	 */
	private boolean similarURLs(final String currentURL, final String newURL) {
		if (StringUtils.isBlank(currentURL) || StringUtils.isBlank(newURL)) {
			return false;
		}
		try {
			URI currentURI = new URI(currentURL);
			URI newURI = new URI(newURL);
			return currentURI.getHost().equals(newURI.getHost()) && currentURI.getPort() == newURI.getPort();
		} catch (URISyntaxException e) {
			return false;
		}
	}

	/**
	 * Validates the caller's API version, then compares the URL header with the stored address of
	 * the named adapter; an unknown adapter id is only logged and passes.
	 */
	private void checkAdapterIdentification(final HttpServletRequest request
			, final String adapterName
			, final boolean continueOnError
			) throws AdapterException {
		String usedAdapterAPIVersion = getAdapterAPIVersion(request);
		boolean apiVersionIsSet = !ADAPTER_API_VERSION_UNKNOWN.equals(usedAdapterAPIVersion);
		if (apiVersionIsSet) {
			// Only a version that was actually sent can fail this check; unparsable versions fail
			// it because the comparison helper returns false for them.
			if (!isAdapterUsesSupportedAdapterAPI(usedAdapterAPIVersion)) {
				throw new AdapterException("Adapter uses adapter API version '" + usedAdapterAPIVersion + "' but the messenger supports at least adapter API version '" + SUPPORTED_MIN_ADAPTER_API_VERSION + "'.");
			}
		} 
		AdapterInfo adapterInfo = _adapterInfoDAO.getAdapter(adapterName);
		if (adapterInfo == null) {
			_log.warn("Adapter '" + adapterName + "' is not registered.");
		} else {
			String adapterUrl = getAdapterURL(request);
			// Exact string equality is used here, unlike the host and port comparison in
			// similarURLs; a missing URL header is compared as RECEPTION_DISABLED.
			if (adapterUrl.equals(adapterInfo.getAddress())) {
				// A matching caller marks the fetched record as up again.
				adapterInfo.setIsDown(false);
			} else {
				// A mismatch is tolerated only when the caller sent no API version and the handler
				// passed continueOnError true; for example, a versionless adapter listing partners
				// from a new address passes, while the same adapter sending a document is
				// rejected.
				if (apiVersionIsSet || !continueOnError) {
					throw new AdapterException("Another adapter with the same AdapterId \'" + adapterName + "\' and different URL \'" + adapterInfo.getAddress() + "\' is already registered.");
				}
			}
		}
	}
	
	/**
	 * Reads the request body to its end in 4096-byte chunks and discards it; an IOException is
	 * only logged so the response is still written.
	 */
	private void drainInputStream(final HttpServletRequest request) {
		try {
			InputStream in = request.getInputStream();
			byte[] buffer = new byte[4096];
			int len = 0;
			while (len > -1) {
				len = in.read(buffer);
			}
		} catch (IOException e) {
			_log.warn("could not drain inputstream. " + e);
		}
	}
	
	/**
	 * Returns the raw header value, or "0.0.0" when it is missing or empty, which callers treat as
	 * "no version sent".
	 */
	private String getAdapterAPIVersion(final HttpServletRequest request) {
		String adapterAPIVersion = request.getHeader("X-AdapterAPI-Version");
		if (adapterAPIVersion == null || adapterAPIVersion.length() == 0) {
			_log.warn("Adapter API version was not sent. Adapter has to update the used adapter API to the last version.");
			return "0.0.0";
		}
		return adapterAPIVersion;
	}

	/**
	 * Decides between the properties response and the legacy header response; the header is read
	 * again on every call.
	 */
	private boolean isAdapterUsesNewAdapterAPI(final HttpServletRequest request) {
		String adapterAPIVersion = getAdapterAPIVersion(request);
		return isAdapterUsesNeededVersion(adapterAPIVersion, NEW_ADAPTER_API_FROM_VERSION);
	}
	
	private boolean isAdapterUsesSupportedAdapterAPI(final String adapterAPIVersion) {
		return isAdapterUsesNeededVersion(adapterAPIVersion, SUPPORTED_MIN_ADAPTER_API_VERSION);
	}
	
	/**
	 * Returns true when the sent version compares equal to or above the minimum; any exception
	 * from parsing the version is logged and treated as too old.
	 */
	private boolean isAdapterUsesNeededVersion(final String adapterAPIVersion, final String minNeededVersion) {
		try {
			return Util.compareVersions(adapterAPIVersion, minNeededVersion) >= 0;
		} catch (Exception e) {
			_log.warn("The sent adapter API version '" + adapterAPIVersion + "' has wrong format: " + e);
			return false;
		}
	}

	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so a
	 * missing header also falls back to the default; for example, "abc" or no header with default
	 * 5 gives 5.
	 */
	private int parseHeaderWithDefaultValue(String header,int defaultValue) {
		try {
			return Integer.parseInt(header);
		} catch (NumberFormatException e) {
			_log.error("could not parse headerValue "+header+": " + e);
			return defaultValue;
		}
	}
	
	/**
	 * Builds the adapter record from the request headers and writes it to the registry, replacing
	 * any previous record with the same id.
	 */
	private void doRegisterAdapter(final HttpServletRequest request) throws DbException {
		String adapterName = request.getHeader("X-AdapterId");
		String adapterUrl = getAdapterURL(request);
		// Without a usable MaximumThreads header the adapter is limited to 5 threads; without
		// X-ProcessingTimeout the timeout is 600.
		int maximumThreads = parseHeaderWithDefaultValue(request.getHeader("MaximumThreads"),5);
		// Boolean.parseBoolean yields true only for "true" in any letter case, so each capability
		// flag defaults to false when its header is missing or misspelled.
		boolean supportsAcknowledgements = Boolean.parseBoolean(request.getHeader("SupportsAcknowledgements"));
		boolean supportsResponses = Boolean.parseBoolean(request.getHeader("SupportsResponses"));
		boolean supportsErrorNotifications  = Boolean.parseBoolean(request.getHeader("SupportsErrorNotifications"));
		boolean supportsAttachments = Boolean.parseBoolean(request.getHeader("SupportsAttachments"));
		boolean acceeptsPartnerChangeEvents = Boolean.parseBoolean(request.getHeader("AcceptsPartnerChangeEvents"));
		boolean acceeptsPartnerCertificateChangeEvents = Boolean.parseBoolean(request.getHeader("AcceptsPartnerCertificateChangeEvents"));		
		boolean acceeptsAgreementChangeEvents = Boolean.parseBoolean(request.getHeader("AcceptsPartnerAgreementEvents"));
		String processingTimeoutString = request.getHeader("X-ProcessingTimeout");
		int processingTimeout = parseHeaderWithDefaultValue(processingTimeoutString,600);
		
		_log.info("Registering adapter: " + adapterName + " URL: " + adapterUrl + "  Maximum threads: " + maximumThreads
			+ "; Supports acknowledgements: " + supportsAcknowledgements 
			+ "; Supports status responses: " + supportsResponses
			+ "; Supports error notification: " + supportsErrorNotifications 
			+ "; Supports attachments: " + supportsAttachments
			+ "; ProcessingTimeout: " + processingTimeout);
		// The record is read again here instead of reusing the one from registerAdapter, so this
		// method also works when called on its own.
		AdapterInfo info = _adapterInfoDAO.getAdapter(adapterName);
		if (info == null) {
			info = new AdapterInfo(adapterName, adapterUrl,processingTimeout);
		} else {
			info.setAddress(adapterUrl);
			_log.warn("Unregistering Adapter: " + adapterName);
			try {
				_adapterInfoDAO.removeAdapter(adapterName);
			} catch (DbException e) {
				_log.error("Could not unregister Adapter: " + adapterName);
			}
		}

		// These settings are applied to both new and reused records, so a re-registration always
		// overwrites the capability flags with the current headers.
		info.setMaximumThreads(maximumThreads);
		info.setSupportsAcknowledgements(supportsAcknowledgements);
		info.setSupportsAttachments(supportsAttachments);
		info.setAcceptsAgreementChangeEvents(acceeptsAgreementChangeEvents);
		info.setAcceptsPartnerChangeEvents(acceeptsPartnerChangeEvents);
		info.setAcceptsPartnerCertificateChangeEvents(acceeptsPartnerCertificateChangeEvents);
		info.setSupportsStatusResponses(supportsResponses);
		info.setSupportsErrorNotification(supportsErrorNotifications);
		info.setProcessingTimeout(processingTimeout);
		
		_adapterInfoDAO.addAdapter(info);

		_log.info("Adapter " + adapterName + " is registered.");
		
		// Reached only after addAdapter succeeded; a DbException above skips the wake-up.
		inboundQueueMessageConsumer.wakeUp();
		
	}

	/**
	 * A missing or empty URL header means the adapter takes no inbound messages, and the
	 * RECEPTION_DISABLED marker is stored as its address.
	 */
	private String getAdapterURL(final HttpServletRequest request) {
		String adapterUrl = request.getHeader("URL");
		if (adapterUrl == null || adapterUrl.length() == 0) {
			_log.debug("Adapter cannot accept inbound messages");
			adapterUrl = RECEPTION_DISABLED;
		}
		return adapterUrl;
	}

	/**
	 * Removes the adapter record named in X-AdapterId after the identification check; the URL is
	 * read only for the log line.
	 */
	private void unregisterAdapter(final HttpServletRequest request
			, final HttpServletResponse response
			) throws IOException {
		if (_log.isTraceEnabled()) {
			_log.trace("Adapter requested unregistration.");
		}
		String adapterName = request.getHeader("X-AdapterId");
		String adapterUrl = getAdapterURL(request);
		if (_log.isInfoEnabled()) {
			_log.info("Unregisting adapter: " + adapterName + " Address: " + adapterUrl);
		}
		try {
			if (adapterName != null) {
				// continueOnError is true, so a versionless adapter at a different address may
				// still remove the record under its id.
				checkAdapterIdentification(request, adapterName, true);
			}
		} catch (AdapterException e) {
			_log.fatal("Could not unregister adapter: " + e.getMessage());
			sendErrorMessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED, request, response, e);
			return;
		}
		try {
			// Removing an id that is not registered depends on the DAO; only a DbException changes
			// the answer here.
			_adapterInfoDAO.removeAdapter(adapterName);
		} catch (DbException de1) {
			_log.fatal("Adapter could not be unregistered in database", de1);
			sendResponse(new MessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED), request, response);
			return;
		}
		sendResponse(new MessageResult(MessageResult.ADAPTER_SUCCESSFULLY_UNREGISTERED), request,response);
	}

	/**
	 * Answers whether the partner in the PartnerID header is known, using two distinct success
	 * codes instead of a body.
	 */
	private void partnerExists(final HttpServletRequest request
			, final HttpServletResponse response
			)throws IOException {
		String partnerID = request.getHeader("PartnerID");
		String adapterName = request.getHeader("X-AdapterId");
		if (_log.isInfoEnabled()) {
			_log.info("Received partner exists request from adapter " + adapterName);
		}
		try {
			if (adapterName != null) {
				checkAdapterIdentification(request, adapterName, true);
			}
		} catch (AdapterException e) {
			_log.fatal("Could not check whether partner is exist: " + e.getMessage());
			sendErrorMessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED, request, response, e);
			return;
		}

		try {
			boolean partnerExists = _communication.partnerExists(partnerID);
			// A false answer from the communication component maps to PARTNER_IS_NOT_KNOWN; the
			// code does not separate disabled partners from missing ones.
			if (partnerExists) {
				sendResponse(new MessageResult(MessageResult.PARTNER_IS_KNOWN_AND_ENABLED), request, response);
			} else {
				sendResponse(new MessageResult(MessageResult.PARTNER_IS_NOT_KNOWN), request, response);
			}
		} catch (MaintenanceModeException e) {
			_log.error(e.getMessage());
			sendErrorMessageResult(MessageResult.MAINTENANCE_MODE, request, response, e);
		} catch (AdapterException psae) {
			sendResponse(new MessageResult(
					MessageResult.PARTNER_STORE_COULD_NOT_BE_ACCESSED), request, response);
		}
	}

	/**
	 * Sends one of three partner lists as numbered headers, chosen by the command name; any name
	 * other than the remote or local one gets the full list.
	 */
	private void returnPartnerList(final String command, final HttpServletRequest request
			, final HttpServletResponse response
			) throws IOException {
		String adapterName = request.getHeader("X-AdapterId");
		if (_log.isInfoEnabled()) {
			_log.info("Received partner list request from adapter " + adapterName);
		}
		try {
			if (adapterName != null) {
				checkAdapterIdentification(request, adapterName, true);
			}
		} catch (AdapterException e) {
			_log.fatal("Could not partner list: " + e.getMessage());
			sendErrorMessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED, request, response, e);
			return;
		}
		// Starts as an empty array so the maintenance branch below can fall through and still send
		// a count.
		String[] partners = new String[0];
		try {
			if (command.equals("GetRemotePartnerList")) {
				partners = _communication.getRemotePartnerList();
			} else if (command.equals("GetLocalPartnerList")) {
				partners = _communication.getLocalPartnerList();
			} else {
				partners = _communication.getFullPartnerList();
			}
		} catch (MaintenanceModeException e) {
			_log.error(e.getMessage());
			response.addHeader("X-MaintenanceMode", "true");
		} catch (AdapterException e) {
			_log.error("Problem while getting partner list: " + e.getMessage());
			sendResponse(new MessageResult(
					MessageResult.PARTNER_STORE_COULD_NOT_BE_ACCESSED), request, response);
			return;
		}
		// Each id goes into its own header, e.g. two partners give PartnerID0, PartnerID1 and
		// NumberOfPartners 2; headers must precede sendResponse because it commits the response.
		for (int j = 0; j < partners.length; j++) {
			response.addHeader("PartnerID" + j, partners[j]);
		}
		if (_log.isTraceEnabled()) {
			_log.trace("Received " + partners.length + " partners.");
		}
		response.addHeader("NumberOfPartners", String.valueOf(partners.length));
		sendResponse(new MessageResult(MessageResult.PARTNERS_FOUND), request, response);
		if (_log.isTraceEnabled()) {
				_log.trace("Partner ID-list sent to adapter via http.");
		}
	}

	/**
	 * Sends every agreement as a pair of numbered headers, LocalPartnerIDj and RemotePartnerIDj
	 * with the same index j, followed by NumberOfAgreements.
	 */
	private void returnAgreementPartnersList(final HttpServletRequest request
			, final HttpServletResponse response
			) throws IOException {
		String adapterName = request.getHeader("X-AdapterId");
		if (_log.isInfoEnabled()) {
			_log.info("Received agreement list request from adapter " + adapterName);
		}
		try {
			if (adapterName != null) {
				checkAdapterIdentification(request, adapterName, true);
			}
		} catch (AdapterException e) {
			_log.fatal("Could get agreement list: " + e.getMessage());
			sendErrorMessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED, request, response, e);
			return;
		}
		try {
				AgreementPartners[] agreementPartners = _communication.getAgreementPartnersList();
			for (int j = 0; j < agreementPartners.length; j++) {
				AgreementPartners aPartners = agreementPartners[j];
				response.addHeader("LocalPartnerID" + j, aPartners.getLocalPartnerId());
				response.addHeader("RemotePartnerID" + j, aPartners.getRemotePartnerId());
			}
			if (_log.isTraceEnabled()) {
				_log.trace("Received " + agreementPartners.length + " agreements.");
			}
			response.addHeader("NumberOfAgreements", String.valueOf(agreementPartners.length));
			sendResponse(new MessageResult(
					MessageResult.PARTNERS_FOUND), request, response);
			if (_log.isTraceEnabled()) {
				_log.trace("Agreement partners list sent to adapter via http.");
			}
		} catch (MaintenanceModeException e) {
			_log.error(e.getMessage());
			sendErrorMessageResult(MessageResult.MAINTENANCE_MODE, request, response, e);
		} catch (AdapterException psae) {
			sendResponse(new MessageResult(
					MessageResult.PARTNER_STORE_COULD_NOT_BE_ACCESSED), request, response);
		}
	}

	/**
	 * Gets the DimeMessage provider.
	 * 
	 * @return The DimeMessage provider on success. Otherwise an exception is thrown.
	 */
	public static DimeMessage getDimeMessageProvider() {
		// A new ServiceLoader is created on each call, so each request gets its own provider
		// instance; this matters because init binds the instance to one input stream and folder.
		ServiceLoader< DimeMessage > serviceLoader = ServiceLoader.load( DimeMessage.class );

		DimeMessage dimeMessage = serviceLoader.findFirst()
				.orElseThrow( () -> new IllegalStateException( "No DimeMessage implementation found." ) );
	
		return dimeMessage;
	}	

	/**
	 * Receives a document from the adapter, unpacks it into a fresh temporary folder, turns it
	 * into a back-end message and hands it to the communication component for sending.
	 */
	private void sendOutboundDocument(final HttpServletRequest request
			, final HttpServletResponse response
			) throws IOException {
		String adapterName = request.getHeader("X-AdapterId");
		if (_log.isInfoEnabled()) {
			_log.info("Received send document request from adapter: " + adapterName);
		}
		MessageResult result = null;
		File outboundMessageFolder = null;
		BackEndMessage beMessage = null;
		try {
			// Unlike the lookup commands, this check runs even without an X-AdapterId header and
			// uses continueOnError false, so any URL mismatch for a registered id stops the
			// transfer.
			checkAdapterIdentification(request, adapterName, false);
			outboundMessageFolder = getNewTempFolder();
			InputStream in = request.getInputStream();
			DimeMessage dimeMessage = getDimeMessageProvider();
			// The body is parsed straight from the request stream into the temporary folder, so by
			// the time sendResponse drains the stream it is normally already at its end.
			dimeMessage.init(in, outboundMessageFolder);
			beMessage = storeMessage(dimeMessage);
			if (_log.isTraceEnabled()) {
					_log.trace("Data successfully received from adapter: " + adapterName);
			}
			// Whatever the send needs from the folder's files must be used before this call
			// returns, because the finally block deletes the folder.
			result = _communication.sendOutboundDocument(beMessage, adapterName);
		} catch (MaintenanceModeException e) {
			_log.error(e.getMessage());
			response.addHeader("X-MaintenanceMode", "true");
			// beMessage is still null when the failure happened before storeMessage returned, and
			// the result then carries no message ids.
			result = createExtendedMessageResult(MessageResult.MAINTENANCE_MODE, beMessage);
		} catch (AdapterServiceException ase) {
			_log.error("BackendMessage could no be reconstructed", ase);
			result = createExtendedMessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED, beMessage);
			result.appendToDescription(ase);
		} catch (Exception e) {
			_log.error("BackendMessage could no be reconstructed", e);
			result = createExtendedMessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED, beMessage);
			result.appendToDescription(e);
		} finally {
			if (outboundMessageFolder != null) {
				if (outboundMessageFolder.exists()) {
					cleanupTempFolder(outboundMessageFolder);
				}
			}
		}
		
		sendResponse(result, request, response);
	}

	/**
	 * Builds a result for calls that have no back-end message, carrying the description and both
	 * partner ids back to the adapter.
	 */
	private ExtendedMessageResult createExtendedMessageResult( final MessageResult.MessageResultIdentifier resultIdentifier
																															, final String description
																													  , final String senderId
																														, final String receiverId
																														) {	
		ExtendedMessageResult result = new ExtendedMessageResult( resultIdentifier );
		result.setDescription(description);
		result.setSenderId(senderId);
		result.setReceiverId(receiverId);

		return result;
	}
	
	/**
	 * Builds a result for document calls, copying message metadata when a back-end message exists
	 * and leaving those fields empty otherwise.
	 */
	private ExtendedMessageResult createExtendedMessageResult( final MessageResult.MessageResultIdentifier resultIdentifier
																														, final BackEndMessage backEndMessage
																														) {	
		ExtendedMessageResult result = new ExtendedMessageResult( resultIdentifier );
		setMessageResult(result, backEndMessage );
		return result;
	}

	private void setMessageResult(final ExtendedMessageResult result, final BackEndMessage beMessage) {
		// Either argument may be null; the document handlers call this with a null message when
		// parsing failed early.
		if (result == null || beMessage == null) return;
		
		result.setMessageId(beMessage.getTransferIDText());
		result.setConversationId(beMessage.getConversationIDText());
		// The creation timestamp is sent as the decimal text of whatever value
		// getCreationTimestamp returns.
		result.setMessageTime(String.valueOf( beMessage.getCreationTimestamp()));
		result.setMessageType(beMessage.getMessageName());
		result.setSchemaVersion(beMessage.getDTDVersionNumberText());
		result.setSchemaSet(beMessage.getDTDSetText());
		result.setProcessingDirectives( beMessage.getProcessingDirectivesMap() );
		result.setSenderId( beMessage.getSenderOrganisationText() );
		result.setReceiverId( beMessage.getReceiverOrganisationText() );
		// Comparing from the literal side means a null test flag gives false; any letter case of
		// "test" gives true.
		result.setTestMessage( "Test".equalsIgnoreCase( beMessage.getTestFlag() ) );
	}
	

	/**
	 * Deletes the per-request folder unless the messenger runs in development mode, where it is
	 * kept for inspection; a failed deletion is only logged.
	 */
	private void cleanupTempFolder(final File outboundMessageFolder) {
		if (outboundMessageFolder == null) {
			return;
		}
		if ( !Messenger.isDevelopmentMode() ) {
			if ( !deleteDirectory(outboundMessageFolder) ) {
				_log.warn( "folder " + outboundMessageFolder + " was not successfully deleted.");
			}
		}
		else {
			_log.trace("folder " + outboundMessageFolder + " was not deleted due to development mode.");
		}

	}

	/**
	 * Delete all files and subfolders of the specified folder.
	 * 
	 * @param folder
	 *            the folder
	 * @return true if the complete folder has been deleted
	 */
	public static boolean deleteDirectory(final File folder) {
		// Returns false for a missing path or a plain file; inside a directory it keeps deleting
		// after a failure and reports whether every entry and the folder itself went away.
		if (folder.exists() && folder.isDirectory()) {
			boolean allOk = true;
			File[] files = folder.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isDirectory()) {
					// Subfolders are emptied recursively first because File.delete removes only
					// empty directories.
					if (!deleteDirectory(file)) {
						allOk = false;
					}
				} else {
					if (!file.delete()) {
						allOk = false;
					}
				}
			}
			if (!folder.delete()) {
				allOk = false;
			}
			return allOk;
		}
		return false;
	}
	

	/**
	 * Creates a folder named "a-" plus the next counter value under the work outbound folder, e.g.
	 * the third request since class loading gets "a-3".
	 */
	private File getNewTempFolder() {
		long temporaryId = getNextTemporaryId();
		File outboundMessageFolder = new File(_folders.getWorkOutboundFolder(), "a-" + temporaryId);
		// The counter starts from 0 again whenever the class is loaded, so a folder left over with
		// the same name is removed before reuse.
		if (outboundMessageFolder.exists()) {
			deleteDirectory(outboundMessageFolder);
		}
		outboundMessageFolder.mkdirs();
		return outboundMessageFolder;
	}

	/**
	 * Nothing is released beyond the base class; the collaborators are owned by whoever built the
	 * servlet.
	 */
	@Override
	public void destroy() {
		super.destroy();
		if (_log.isTraceEnabled()) {
			_log.trace("AdapterServlet shutting down");
		}
	}

	private void sendErrorMessageResult(   final MessageResult.MessageResultIdentifier messageResultIdentifier
	                                     , final HttpServletRequest request
                                       , final HttpServletResponse response
                                       , final AdapterException e) throws IOException {
		// The exception message becomes the description; the maintenance header is set only for
		// MAINTENANCE_MODE, using setHeader so it replaces any earlier value.
		MessageResult messageResult = new MessageResult(messageResultIdentifier);
		messageResult.setDescription(e.getMessage());
		if (MessageResult.MAINTENANCE_MODE.equals(messageResultIdentifier)) {
			response.setHeader("X-MaintenanceMode", Boolean.TRUE.toString());
		}
		sendResponse(messageResult, request, response);
	}
	
	// Adapters from API version NEW_ADAPTER_API_FROM_VERSION on get the result as a properties body,
	// older adapters get it as response headers.
	private void sendResponse(final MessageResult messageResult
			, final HttpServletRequest request
			, final HttpServletResponse response
			) throws IOException {
		// Consume the request body before writing the response.
		drainInputStream(request);
		
		// A missing version header gives "0.0.0" to the comparison, and an unparsable one makes it
		// return false, which selects the legacy branch.
		if (isAdapterUsesNewAdapterAPI(request)) {
			// An anonymous subclass overrides keys() so that enumerating the result keys yields
			// them in natural sorted order.
			Properties resultData = new Properties() {
				private static final long serialVersionUID = 1929415353117300891L;

				@Override
				public synchronized Enumeration< Object > keys() {
					return Collections.enumeration( new TreeSet< Object >( this.keySet() ) );
				}
			};
			// The result code is always written; every other standard field is written only when
			// it is non-empty.
			resultData.setProperty( "result.xpCode", String.valueOf( messageResult.getXpCode() ) );
			if ( StringUtils.isNotEmpty( messageResult.getDescription() ) ) {
				resultData.setProperty( "result.description", String.valueOf( messageResult.getDescription() ) );
			}
			if ( StringUtils.isNotEmpty( messageResult.getMessageId() ) ) {
				resultData.setProperty( "result.messageId", messageResult.getMessageId() );
			}
			if ( StringUtils.isNotEmpty( messageResult.getConversationId() ) ) {
				resultData.setProperty( "result.conversationId", messageResult.getConversationId() );
			}
			if ( StringUtils.isNotEmpty( messageResult.getMessageType() ) ) {
				resultData.setProperty( "result.messageType", messageResult.getMessageType() );
			}
			if ( StringUtils.isNotEmpty( messageResult.getSchemaVersion() ) ) {
				resultData.setProperty( "result.schemaVersion", messageResult.getSchemaVersion() );
			}
			if ( StringUtils.isNotEmpty( messageResult.getSchemaSet() ) ) {
				resultData.setProperty( "result.schemaSet", messageResult.getSchemaSet() );
			}
			if ( StringUtils.isNotEmpty( messageResult.getMessageTime() ) ) {
				resultData.setProperty( "result.messageTime", messageResult.getMessageTime() );
			}
			if ( StringUtils.isNotEmpty( messageResult.getTransmissionProtocol() ) ) {
				resultData.setProperty( "result.transmissionProtocol", messageResult.getTransmissionProtocol() );
			}
			// Sender, receiver, test flag and processing directives exist only on extended
			// results; the test flag is always written for them, even as false.
			if ( messageResult instanceof ExtendedMessageResult ) {
				ExtendedMessageResult extendedMessageResult = (ExtendedMessageResult) messageResult;
				if ( extendedMessageResult.getSenderId() != null ) {
					resultData.setProperty( "result.senderId", extendedMessageResult.getSenderId() );
				}
				if ( extendedMessageResult.getReceiverId() != null ) {
					resultData.setProperty( "result.receiverId", extendedMessageResult.getReceiverId() );
				}
				resultData.setProperty( "result.testMessage", Boolean.toString( extendedMessageResult.isTestMessage() ) );
				Map< String, String > processingDirectives = extendedMessageResult.getProcessingDirectives();
				if ( processingDirectives != null && !processingDirectives.isEmpty() ) {
					int i = 0;
					// Directives are numbered from 1 because i is incremented before use; two
					// entries give result.processingDirective1.key and .value, then
					// result.processingDirective2.key and .value.
					for ( Map.Entry< String, String > entry : processingDirectives.entrySet() ) {
						i ++;
						resultData.setProperty( "result.processingDirective" + i + ".key", entry.getKey() );
						resultData.setProperty( "result.processingDirective" + i + ".value", entry.getValue() );
					}
				}
			}
			// The properties are rendered into memory first so the exact body length is known
			// before the headers are set.
			ByteArrayOutputStream resultOutputStream = new ByteArrayOutputStream();
			resultData.store( resultOutputStream, "Generated by Callalor X/P" );
			byte[] body = resultOutputStream.toByteArray();
		
			response.setStatus( messageResult.getHttpCode() );
			response.setContentType( "text/plain" );
			// Properties.store with an OutputStream writes ISO 8859-1 with escapes for other
			// characters, so the declared encoding matches the bytes.
			response.setCharacterEncoding( "ISO-8859-1" );
			response.setContentLength( body.length );
			response.setHeader( "Content-Transfer-Encoding", "binary" );
			// Tells the adapter that the result is in the body rather than in headers.
			response.setHeader( "X-ExtendedResultData", Boolean.TRUE.toString() );
			response.getOutputStream().write( body );
		} else {
			sendLegacyMessageResult(messageResult, response);
		}
	}

	/**
	 * Writes the result as headers and ends with sendError using the result's HTTP code, so the
	 * description travels as the error message and not as a properties body.
	 */
	private void sendLegacyMessageResult(final MessageResult messageResult, final HttpServletResponse response)
			throws IOException {
		// The message id is skipped when empty; the other fields are skipped only when null, so
		// empty strings are still sent as empty headers.
		if (messageResult.getMessageId() != null && messageResult.getMessageId().length() > 0) { 
			response.setHeader("X-MessageId", messageResult.getMessageId());
		}
		if (messageResult.getConversationId() != null) {
			response.setHeader("X-ConversationId", messageResult.getConversationId());
		}
		if (messageResult.getMessageType() != null) {
			response.setHeader("X-MessageType", messageResult.getMessageType());
		}
		if (messageResult.getSchemaVersion() != null) {
			response.setHeader("X-SchemaVersion", messageResult.getSchemaVersion());
		}
		if (messageResult.getSchemaSet() != null) {
			response.setHeader("X-SchemaSet", messageResult.getSchemaSet());
		}
		if (messageResult.getMessageTime() != null) {
			response.setHeader("X-MessageTime", messageResult.getMessageTime());
		}
		if (messageResult.getTransmissionProtocol() != null) {
			response.setHeader("X-TransmissionProtocol", messageResult.getTransmissionProtocol());
		}
		response.setHeader("XPMessageResultCode", String.valueOf(messageResult.getXpCode()));
		// sendError commits the response, so all headers must be set above this line.
		response.sendError(messageResult.getHttpCode(), messageResult.getDescription());
	}

	/**
	 * Same receive-and-unpack flow as sendOutboundDocument, but the back-end message is handed to
	 * the archive call instead of being sent.
	 */
	private void archiveDocument(final HttpServletRequest request
			, final HttpServletResponse response
			) throws IOException {
		String adapterName = request.getHeader("X-AdapterId");
		if (_log.isInfoEnabled()) {
			_log.info("Received archive document request from adapter: " + adapterName);
		}
		MessageResult result = null;
		File outboundMessageFolder = null;
		BackEndMessage beMessage = null;
		try {
			checkAdapterIdentification(request, adapterName, false);
			outboundMessageFolder = getNewTempFolder();
			InputStream in = request.getInputStream();
			DimeMessage dimeMessage = getDimeMessageProvider();
			dimeMessage.init(in, outboundMessageFolder);
			beMessage = storeMessage(dimeMessage);
			if (_log.isTraceEnabled()) {
					_log.trace("Data successfully received from adapter: " + adapterName);
			}

			result = _communication.archiveDocument(beMessage, adapterName);
		} catch (MaintenanceModeException e) {
			_log.error(e.getMessage());
			response.addHeader("X-MaintenanceMode", "true");
			result = createExtendedMessageResult(MessageResult.MAINTENANCE_MODE, beMessage);
		} catch (AdapterServiceException ase) {
			// Unlike the send path, this branch does not log the exception before building the
			// result.
			result = createExtendedMessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED, beMessage);
			result.appendToDescription(ase);
		} catch (Exception e) {
			_log.error("BackendMessage could no be reconstructed", e);
			result = createExtendedMessageResult(MessageResult.BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED, beMessage);
			result.appendToDescription(e);
		} finally {
			if (outboundMessageFolder != null) {
				if (outboundMessageFolder.exists()) {
					cleanupTempFolder(outboundMessageFolder);
				}
			}
		}
		sendResponse(result, request, response);
	}

	/**
	 * Converts the unpacked message into a back-end message, wrapping a conversion failure in
	 * AdapterServiceException with code 11002 so the caller reports
	 * BACKENDMSG_COULD_NOT_BE_RECONSTRUCTED.
	 */
	private BackEndMessage storeMessage(final DimeMessage dime) throws IOException,AdapterServiceException {
		try {
			return dime.getBackEndMessage();
		}  catch (BackEndMessageException bme) {
			_log.fatal("Could not construct BackEndMessage.", bme);
			throw new AdapterServiceException(11002, "Could not construct BackEndMessage.", bme);
		}
	}
	
	/**
	 * Values start at 1 because the counter begins at 0 and is incremented before being read.
	 */
	private long getNextTemporaryId() {
		return _transmissionId.incrementAndGet();
	}

	/**
	 * Answers 200 with an empty body; no identification check is made and the request body is not
	 * drained.
	 */
	private void checkConnection(final HttpServletRequest request
			, final HttpServletResponse response
			) {
		String adapterName = request.getHeader("X-AdapterId");
		if (_log.isTraceEnabled()) {
			_log.trace("Received checkConnection request from adapter: " + adapterName);
		}
		response.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Returns the status of a locally known message as the XPMessageResultCode header with HTTP
	 * 200, not in the MessageResult format.
	 */
	private void localStatusRequest(final HttpServletRequest request
			, final HttpServletResponse response
			) throws IOException {
		String messageId = request.getHeader("X-MessageId");
		String adapterId = request.getHeader("X-AdapterId");
		if (_log.isInfoEnabled()) {
			_log.info("Received local status request for message " + messageId + " from adapter " + adapterId);
		}
		try {
			if (adapterId != null) {
				checkAdapterIdentification(request, adapterId, true);
			}
		} catch (AdapterException e) {
			_log.fatal("Could not get local status: " + e.getMessage());
			sendErrorMessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED, request, response, e);
			return;
		}
		try {
			StatusResult result = _communication.sendLocalStatusRequest(messageId, adapterId);
			response.addHeader("XPMessageResultCode", String.valueOf(result.getStatus()));
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (AdapterException e) {
			// Any AdapterException, including a maintenance one, becomes a plain 500 here because
			// no separate maintenance branch exists.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Message couldn't be read: " + e);
		}
	}

	/**
	 * Streams the XML form of the message named in X-MessageId directly into the response body.
	 */
	private void getXml(final HttpServletRequest request
			, final HttpServletResponse response
			) throws IOException {
		String messageId = request.getHeader("X-MessageId");
		String adapterName = request.getHeader("X-AdapterId");
		if (_log.isInfoEnabled()) {
			_log.info("Received get XML request from adapter " + adapterName);
		}
		try {
			if (adapterName != null) {
				checkAdapterIdentification(request, adapterName, true);
			}
		} catch (AdapterException e) {
			_log.fatal("Could not get XML: " + e.getMessage());
			sendErrorMessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED, request, response, e);
			return;
		}
		// The message id is checked only after identification, so an identification failure is
		// reported even when no id was supplied.
		if (messageId == null || messageId.length() == 0) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No message id supplied");
			return;
		}
		// The output stream is handed to the communication component, which writes the document
		// straight into the response.
		OutputStream out = response.getOutputStream();
		try {
			_communication.writeXmlDocumentTo(messageId, out);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (MaintenanceModeException e) {
			_log.error(e.getMessage());
			sendErrorMessageResult(MessageResult.MAINTENANCE_MODE, request, response, e);
		} catch (AdapterException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Message couldn't be read: " + e);
		}
	}

	/**
	 * Same flow as getXml for the HTML form of the message.
	 */
	private void getHtml(final HttpServletRequest request
			, final HttpServletResponse response
			) throws IOException {
		String messageId = request.getHeader("X-MessageId");
		String adapterName = request.getHeader("X-AdapterId");
		if (_log.isInfoEnabled()) {
			_log.info("Received get HTML request from adapter " + adapterName);
		}
		try {
			if (adapterName != null) {
				checkAdapterIdentification(request, adapterName, true);
			}
		} catch (AdapterException e) {
			_log.fatal("Could not get HTML: " + e.getMessage());
			sendErrorMessageResult(MessageResult.ADAPTER_REGISTRY_COULD_NOT_BE_ACCESSED, request, response, e);
			return;
		}
		if (messageId == null || messageId.length() == 0) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "No message id supplied");
			return;
		}
		OutputStream out = response.getOutputStream();
		try {
			_communication.writeHtmlDocumentTo(messageId, out);
			response.setStatus(HttpServletResponse.SC_OK);
		} catch (AdapterException e) {
			// Maintenance is picked out with instanceof inside the general catch, which has the
			// same effect as the separate catch in getXml.
			if (e instanceof MaintenanceModeException) {
				_log.error(e.getMessage());
				sendErrorMessageResult(MessageResult.MAINTENANCE_MODE, request, response, e);
			} else {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Message couldn't be read: " + e);
			}
		}
	}

}
