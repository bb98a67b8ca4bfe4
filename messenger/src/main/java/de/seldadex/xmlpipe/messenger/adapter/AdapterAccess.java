/*
 * Connects the messenger to one adapter, either by calling an in-process adapter instance directly
 * or by posting HTTP requests to the adapter's address. Each public operation (self check, status,
 * partner, agreement and certificate events, inbound documents) first asks whether direct
 * communication is used; if so, the call runs through doIn with the adapter's class loader as the
 * thread context loader, otherwise a POST carrying an X-COMMAND header is built and sent. All
 * instances share one static Jetty HttpClient that is configured and started in the static
 * initializer and stopped by shutdown. Inbound documents are converted to a BackEndMessage, whose
 * envelope is stored in the work folder, and then handed over with temporary attachment copies or
 * streamed as a DIME message.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.IAgreementEventListener;
import de.seldadex.xmlpipe.adapter.IErrorNotificationHandler;
import de.seldadex.xmlpipe.adapter.IMessageStatusHandler;
import de.seldadex.xmlpipe.adapter.IPartnerCertificateEventListener;
import de.seldadex.xmlpipe.adapter.IPartnerEventListener;
import de.seldadex.xmlpipe.adapter.ISpecificAdapter;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.common.encoding.Base64Encoder;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageConverter;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.DimeMessage;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.transport.HttpConnectionPoolFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.nio.file.Files;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.client.ContentResponse;
import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.OutputStreamRequestContent;
import org.eclipse.jetty.client.Request;
import org.eclipse.jetty.client.Response;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpStatus;
import org.xml.sax.SAXParseException;

/**
 * Handles the communication with an adapter.
 *
 */
class AdapterAccess implements IAdapterAccess {
	private static final Log _log = LogFactory.getLog("Messenger.AdapterAccess");
	/**
	 * Used only as the connect timeout; once connected, requests are bounded by the adapter's own
	 * processing timeout in seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 30000; // in ms, aka 30 seconds
	/**
	 * Prefix of the exception messages built for transport failures in post and in the streaming
	 * send.
	 */
	private static final String COMMUNICATION_PROBLEM = "Communication problem with Adapter: ";
	/**
	 * Folder created beside the message's attachments folder for direct delivery and removed again
	 * after the adapter call.
	 */
	private static final String TEMP_FOLDER_NAME = "temp_attachments";

	/**
	 * The adapter info.
	 *
	 */
	private final AdapterInfo _adapter;

	/**
	 * The BackEndMessageConverter.
	 *
	 */
	private final BackEndMessageConverter _converter;

	/**
	 * The http-client used to communicate with the backend.
	 *
	 */
	private static final HttpClient _httpClient = new HttpClient();
	/**
	 * Kept static because it belongs to the shared client; it is installed on the transport before
	 * the client starts.
	 */
	private final static HttpConnectionPoolFactory _connectionPoolFactory;

	static {
		// Jetty client settings are applied before start, so this whole block must run before
		// start is called.
		_httpClient.setMaxConnectionsPerDestination(20);
		_httpClient.setConnectTimeout(CONNECTION_TIMEOUT);
		_httpClient.setDestinationIdleTimeout(10000); // 10s
		_connectionPoolFactory = new HttpConnectionPoolFactory(20, 50);
		_httpClient.getTransport().setConnectionPoolFactory(_connectionPoolFactory);
		try {
			_httpClient.start();
		} catch (final Exception e) {
			// A failed start makes class initialization fail, so the first use of the class gets
			// ExceptionInInitializerError and later uses get NoClassDefFoundError.
			throw new RuntimeException("Failed to start HTTP client", e);
		}
	}

	/**
	 * Stops the client shared by every instance; nothing here restarts it, so HTTP calls made
	 * afterwards cannot succeed. A failed stop is only logged.
	 */
	protected static void shutdown() {
		try {
			_httpClient.stop();
		} catch (final Exception e) {
			_log.warn("Failed to stop the HTTP client", e);
		}
	}

	/**
	 * Creates an adapterinterface.
	 *
	 * @param info
	 *            The adapter info
	 * @param converter
	 *            The backend message converter
	 */
	AdapterAccess(final AdapterInfo info, final BackEndMessageConverter converter) {
		// Only stores the references; nothing is validated, so a null info fails on first use.
		_converter = converter;
		_adapter = info;
	}

	/**
	 * Direct mode runs the adapter's doSelfCheck under the adapter's class loader; otherwise the
	 * check goes over HTTP.
	 */
	@Override
	public boolean isSelfCheckOk() throws AdapterAccessException {
		_log.debug("requesting selfcheck of Adapter: " + _adapter.getId());
		if (_adapter.isUsingDirectCommunication()) {
			final ISpecificAdapter specificAdapter = _adapter.getAdapterInstance();
			return doIn(specificAdapter.getClass().getClassLoader(), specificAdapter::doSelfCheck);
		}
		return isSelfCheckOkHttp();

	}

	/**
	 * The address value "ReceptionDisabled" means there is no endpoint to call, so the check
	 * counts as passed without a request.
	 */
	private boolean isSelfCheckOkHttp() throws AdapterAccessException {
		if (_adapter.getAddress().equals("ReceptionDisabled")) {
			return true;
		}
		final Request request = _httpClient.POST(_adapter.getAddress()).scheme("http").headers(headers -> headers.put("X-COMMAND", "DoSelfCheck"));
		// post throws for any status other than 200, so a failing check arrives as
		// AdapterAccessException rather than as false.
		final ContentResponse response = post(request);
		return response.getStatus() == HttpStatus.OK_200;
	}

	/**
	 * Same split as isSelfCheckOk: direct mode returns the adapter's getStatus result, otherwise
	 * the HTTP body.
	 */
	@Override
	public String getStatusMessage() throws AdapterAccessException {
		_log.debug("getting status of Adapter: " + _adapter.getId());
		if (_adapter.isUsingDirectCommunication()) {
			final ISpecificAdapter specificAdapter = _adapter.getAdapterInstance();
			return doIn(specificAdapter.getClass().getClassLoader(), (specificAdapter::getStatus));

		}
		return getStatusMessageHttp();
	}

	/**
	 * With reception disabled no request is made and a fixed text is returned instead.
	 */
	private String getStatusMessageHttp() throws AdapterAccessException {
		if (_adapter.getAddress().equals("ReceptionDisabled")) {
			return "No Status available";
		}
		final Request request = _httpClient.POST(_adapter.getAddress()).scheme("http").headers(headers -> headers.put("X-COMMAND", "Status"));

		final ContentResponse response = post(request);
		// The body of the 200 response is returned as text; error statuses never reach this line
		// because post throws.
		return response.getContentAsString();
	}

	/**
	 * Nothing is sent unless the adapter accepts partner change events; the same gate pattern
	 * guards every event method below.
	 */
	@Override
	public void partnerAdded(final String internalId, final String displayName, final boolean isLocal) throws AdapterAccessException {
		if (_adapter.acceptsPartnerChangeEvents()) {
			if (_log.isTraceEnabled()) {
				_log.trace("sending partner added event to adapter " + _adapter.getId() + " (" + internalId + ")");
			}
			if (_adapter.isUsingDirectCommunication()) {
				// Direct mode needs the adapter instance to implement IPartnerEventListener,
				// otherwise the cast throws ClassCastException.
				final IPartnerEventListener eventListener = (IPartnerEventListener) _adapter.getAdapterInstance();

				// The callback type must return a value, so void listener calls return null.
				doIn(eventListener.getClass().getClassLoader(), (() -> {
					eventListener.partnerAdded(internalId, displayName, isLocal);
					return null;
				}));

			} else {
				// The local flag is sent as the text "true" or "false"; the empty POST body
				// carries nothing, all data is in headers.
				final Request request = _httpClient.POST(_adapter.getAddress()).scheme("http").headers(headers -> headers.put("X-COMMAND", "PartnerAdded").put("PartnerID", internalId)
						.put("X-Callalor-PartnerDisplayName", displayName).put("X-Callalor-IsLocalPartner", String.valueOf(isLocal)));
				// The response content is ignored; only the exceptions thrown by post matter to
				// the caller.
				post(request);
			}
		}
	}

	/**
	 * Same pattern as partnerAdded, plus the previous partner id for renamed partners.
	 */
	@Override
	public void partnerModifed(final String internalId, final String oldInternalId, final String displayName, final boolean isLocal) throws AdapterAccessException {
		if (_adapter.acceptsPartnerChangeEvents()) {
			if (_log.isTraceEnabled()) {
				_log.trace("sending partner modified event to adapter " + _adapter.getId() + " (" + internalId + ")");
			}
			if (_adapter.isUsingDirectCommunication()) {
				final IPartnerEventListener eventListener = (IPartnerEventListener) _adapter.getAdapterInstance();
				doIn(eventListener.getClass().getClassLoader(), (() -> {
					eventListener.partnerModified(internalId, oldInternalId, displayName, isLocal);
					return null;
				}));
			} else {
				final Request request = _httpClient.POST(_adapter.getAddress()).scheme("http").headers(headers -> headers.put("X-COMMAND", "PartnerModified").put("PartnerID", internalId)
						.put("X-Callalor-PartnerDisplayName", displayName).put("X-Callalor-IsLocalPartner", String.valueOf(isLocal)));
				// The old id header is added only when it is non-empty and differs; for example
				// internalId "B" with old id "A" adds it, while old id "B", "" or null omits it.
				if (oldInternalId != null && !oldInternalId.isEmpty()) {
					if (!internalId.equals(oldInternalId)) {
						request.headers(headers -> headers.put("X-Callalor-OldPartnerID", oldInternalId));
					}
				}
				post(request);
			}
		}
	}

	/**
	 * Same pattern as partnerAdded with the PartnerDeleted command.
	 */
	@Override
	public void partnerDeleted(final String internalId, final String displayName, final boolean isLocal) throws AdapterAccessException {
		if (_adapter.acceptsPartnerChangeEvents()) {
			if (_log.isTraceEnabled()) {
				_log.trace("sending partner deleted event to adapter " + _adapter.getId() + " (" + internalId + ")");
			}
			if (_adapter.isUsingDirectCommunication()) {
				final IPartnerEventListener eventListener = (IPartnerEventListener) _adapter.getAdapterInstance();
				doIn(eventListener.getClass().getClassLoader(), (() -> {
					eventListener.partnerDeleted(internalId, displayName, isLocal);
					return null;
				}));
			} else {
				final Request request = _httpClient.POST(_adapter.getAddress()).scheme("http").headers(headers -> headers.put("X-COMMAND", "PartnerDeleted").put("PartnerID", internalId)
						.put("X-Callalor-PartnerDisplayName", displayName).put("X-Callalor-IsLocalPartner", String.valueOf(isLocal)));
				post(request);
			}
		}
	}

	/**
	 * Agreement events are gated by acceptsAgreementChangeEvents and identified by the local and
	 * remote partner ids.
	 */
	@Override
	public void agreementAdded(final String localPartnerId, final String remotePartnerId) throws AdapterAccessException {
		if (_adapter.acceptsAgreementChangeEvents()) {
			if (_log.isTraceEnabled()) {
				_log.trace("sending agreement added event to adapter " + _adapter.getId() + " (" + localPartnerId + "/" + remotePartnerId + ")");
			}
			if (_adapter.isUsingDirectCommunication()) {
				// The direct adapter instance must implement IAgreementEventListener for this cast
				// to succeed.
				final IAgreementEventListener eventListener = (IAgreementEventListener) _adapter.getAdapterInstance();


				doIn(eventListener.getClass().getClassLoader(), (() -> {
					eventListener.agreementAdded(localPartnerId, remotePartnerId);
					return null;
				}));
			} else {
				final Request request = _httpClient.POST(_adapter.getAddress()).scheme("http").headers(headers -> headers.put("X-COMMAND", "AgreementAdded").put("X-Callalor-Agreement-LocalPartnerId", localPartnerId).put("X-Callalor-Agreement-RemotePartnerId", remotePartnerId));
				post(request);
			}
		}
	}

	/**
	 * Same pattern as agreementAdded with the AgreementModified command.
	 */
	@Override
	public void agreementModified(final String localPartnerId, final String remotePartnerId) throws AdapterAccessException {
		if (_adapter.acceptsAgreementChangeEvents()) {
			if (_log.isTraceEnabled()) {
				_log.trace("sending agreement modified event to adapter " + _adapter.getId() + " (" + localPartnerId + "/" + remotePartnerId + ")");
			}
			if (_adapter.isUsingDirectCommunication()) {
				final IAgreementEventListener eventListener = (IAgreementEventListener) _adapter.getAdapterInstance();
				doIn(eventListener.getClass().getClassLoader(), (() -> {
					eventListener.agreementModified(localPartnerId, remotePartnerId);
					return null;
				}));
			} else {
				final Request request = _httpClient.POST(_adapter.getAddress()).scheme("http").headers(headers -> headers.put("X-COMMAND", "AgreementModified").put("X-Callalor-Agreement-LocalPartnerId", localPartnerId).put("X-Callalor-Agreement-RemotePartnerId", remotePartnerId));
				post(request);
			}
		}
	}

	/**
	 * Same pattern as agreementAdded with the AgreementDeleted command.
	 */
	@Override
	public void agreementDeleted(final String localPartnerId, final String remotePartnerId) throws AdapterAccessException {
		if (_adapter.acceptsAgreementChangeEvents()) {
			if (_log.isTraceEnabled()) {
				_log.trace("sending agreement deleted event to adapter " + _adapter.getId() + " (" + localPartnerId + "/" + remotePartnerId + ")");
			}
			if (_adapter.isUsingDirectCommunication()) {
				final IAgreementEventListener eventListener = (IAgreementEventListener) _adapter.getAdapterInstance();
				doIn(eventListener.getClass().getClassLoader(), (() -> {
					eventListener.agreementDeleted(localPartnerId, remotePartnerId);
					return null;
				}));
			} else {
				final Request request = _httpClient.POST(_adapter.getAddress()).scheme("http").headers(headers -> headers.put("X-COMMAND", "AgreementDeleted").put("X-Callalor-Agreement-LocalPartnerId", localPartnerId).put("X-Callalor-Agreement-RemotePartnerId", remotePartnerId));
				post(request);
			}
		}
	}

	/**
	 * copies all attachments to temp Folder and returns the copies.
	 *
	 * @param attachments
	 * @param tempFolder
	 * @return
	 * @throws IOException
	 */
	private File[] createTempAttachments(final File[] attachments, final File[] tempFolder) throws IOException {
		// tempFolder is a one-element out parameter: the folder is derived from the first
		// attachment, e.g. /work/42/attachments/a.pdf gives /work/42/temp_attachments, and the
		// caller later deletes it. With no attachments the loop never runs and tempFolder[0] stays
		// null.
		final File[] tempAttachments = new File[attachments.length];
		for (int i = 0; i < attachments.length; i++) {
			final File att = attachments[i];
			if (i == 0) {
				// Only the first attachment decides the folder; all copies land there no matter
				// where the later files sit.
				File messageFolder = att.getParentFile();
				if ("attachments".equals(messageFolder.getName())) {
					messageFolder = messageFolder.getParentFile();
				}
				tempFolder[0] = new File(messageFolder, TEMP_FOLDER_NAME);
				// The mkdir result is ignored; if the folder cannot be made the copy below throws
				// IOException.
				tempFolder[0].mkdir();
			}
			final File newAttFile = new File(tempFolder[0], att.getName());
			// Files.copy without options throws FileAlreadyExistsException, an IOException, if the
			// target exists, e.g. two attachments with the same file name.
			Files.copy(att.toPath(), newAttFile.toPath());
			tempAttachments[i] = newAttFile;
		}
		return tempAttachments;
	}

	/**
	 * delerte all attachments in the temp folder recurisve and delete the folder itself
	 *
	 * @param tempFolder
	 */
	private void deleteTempAttachments(final File tempFolder) {
		// Null is the value left in the out array when there were no attachments.
		if (tempFolder == null) {
			return;
		}
		// Children are removed before the folder because File.delete cannot remove a directory
		// that still has entries.
		final File[] files = tempFolder.listFiles();
		for (final File file : files) {
			if (file.isDirectory()) {
				deleteTempAttachments(file);
			} else {
				deleteFile(file);
			}
		}
		deleteFile(tempFolder);
	}

	/**
	 * deletes the given file
	 *
	 * @param file
	 */
	private void deleteFile(final File file) {
		// A failed deletion is only logged and does not stop the remaining deletions.
		if (!file.delete()) {
			_log.warn("file could not be deleted " + file);
		}
	}

	/**
	 * replaces attachments from already stored attachments
	 *
	 * @param beMessage
	 * @param attachments
	 * @throws BackEndMessageException
	 */
	private void replaceAttachments(final BackEndMessage beMessage, final File[] attachments) throws BackEndMessageException {
		// Hands each file, in order, to beMessage.addAttachment; a missing file becomes
		// BackEndMessageException. It is called first with the temp copies and afterwards with the
		// original files.
		for (int i = 0; i < attachments.length; i++) {
			final File file = attachments[i];
			try {
				beMessage.addAttachment(file);
			} catch (final FileNotFoundException e) {
				throw new BackEndMessageException("Cannot find the attachment.", e);
			}
		}
	}

	/**
	 * A message that cannot be loaded is rejected, other conversion errors propagate, and the temp
	 * resources of the converted message are cleaned up in every case once conversion succeeded.
	 */
	@Override
	public MessageResult sendInboundDocument(final XpInboundMessage message, final File workInboundFolder) throws AdapterAccessException, BackEndMessageException, AdapterRejectedMessageException, AdapterCustomException, InterruptedException {

		BackEndMessage beMessage = null;

		try {
			try {
				beMessage = _converter.getBackEndMessage(message);
			} catch (final BackEndMessageException e) {
				final Throwable causeExc = e.getCause();
				final String cause = e.getMessage();
				// A load failure is an IOException, SAXParseException or NullPointerException
				// cause, or a message starting with an encapsulated SAX parse error or "File not
				// found:"; only these become a rejection.
				if ((causeExc instanceof IOException) || (causeExc instanceof SAXParseException) || (causeExc instanceof NullPointerException) || (cause != null && (cause.startsWith("Encapsulated exception: org.xml.sax.SAXParseException") || cause.startsWith("File not found:")))) {
					// messages that cannot be loaded are rejected to prevent
					// an endless delivery loop
					_log.error("preventing endless message delivery loop by rejecting the message");
					final MessageResult rejection = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
					rejection.setDescription(cause);
					throw new AdapterRejectedMessageException(rejection);
				}
				// Any other conversion error is rethrown unchanged as BackEndMessageException.
				throw e;
			}
			// The envelope is written before delivery in both modes, so it exists even if the
			// adapter call fails.
			storeBackEndMessage(message, beMessage, workInboundFolder);
			MessageResult result;
			if (_adapter.isUsingDirectCommunication()) {
				// copy attachments to temp Folder
				final String[] atts = beMessage.listAttachments();
				// The original attachment files are collected by name so they can be registered on
				// the message again after the adapter call.
				final File[] attachments = new File[atts.length];
				for (int i = 0; i < atts.length; i++) {
					attachments[i] = beMessage.getAttachment(atts[i]);
				}
				// Holds the folder created by createTempAttachments for deletion in the finally
				// below.
				final File[] tempFolder = new File[1];
				File[] tempAttachments = new File[0];
				try {
					tempAttachments = createTempAttachments(attachments, tempFolder);
				} catch (final IOException e) {
					// The IOException's message is not kept; the caller only sees code 12012.
					throw new AdapterAccessException(12012, "Could not create temp Attachments.");
				}
				// The adapter receives the copies in the temp folder while the original files stay
				// where they were.
				replaceAttachments(beMessage, tempAttachments);

				final ISpecificAdapter specificAdapter = _adapter.getAdapterInstance();
				// beMessage is reassigned earlier, so the lambda needs this effectively final
				// copy.
				final BackEndMessage backEndMessage = beMessage;
				try {
				result = doIn(specificAdapter.getClass().getClassLoader(), (() -> {
					// Dispatch order matters: ack or pong wins first, then status response, then
					// signals that are error notifications, then test messages, else a normal
					// message; the casts need the adapter to implement those handler interfaces.
					if (message.isAck() || message.isPong()) {
						return specificAdapter.receiveAcknowledgement(backEndMessage);
					}
					if (message.isStatusResponse()) {
						return ((IMessageStatusHandler) specificAdapter).receiveStatusResponse(backEndMessage);
					}
					if (message.isSignal() && message.isErrorNotification()) {
						return ((IErrorNotificationHandler) specificAdapter).receiveErrorNotification(backEndMessage);
					}
					if (message.isTestMessage()) {
						return specificAdapter.receiveTestMessage(backEndMessage);
					}
					return specificAdapter.receiveMessage(backEndMessage);
				}));
				} finally {
					// The temp folder is removed whether the adapter call returns or throws.
					deleteTempAttachments(tempFolder[0]);
				}
				// The originals are registered again only after a normal return from the adapter.
				replaceAttachments(beMessage, attachments);
				// Rejection and unsaved payload both become AdapterRejectedMessageException, a
				// custom error becomes AdapterCustomException.
				if (result.equals(MessageResult.ADAPTER_REJECTED_MESSAGE)) {
					throw new AdapterRejectedMessageException(result);
				}
				if (result.equals(MessageResult.COULD_NOT_SAVE_MESSAGE_PAYLOAD)) {
					throw new AdapterRejectedMessageException(result);
				}
				if (result.equals(MessageResult.CUSTOM_ERROR)) {
					throw new AdapterCustomException(result);
				}
				// Integer division keeps the hundreds digit, so 204 / 100 = 2 passes while 302 /
				// 100 = 3 fails with code 12008.
				if (result.getHttpCode() / 100 != 2) {
					throw new AdapterAccessException(12008, new String[] { result.getDescription() }, "Adapter reported error:" + result.getDescription());
				}
			}else {
				// HTTP mode streams the converted message; its result and exceptions are passed
				// through.
				result = sendInboundDocument(beMessage);
			}
			return result;
		} finally {
			// beMessage is null only when conversion failed, in which case there is nothing to
			// clean up.
			if (beMessage != null) {
				beMessage.cleanupTempResources();
			}
		}
	}

	/**
	 * Stores the backendMessage in the neccessary folder
	 *
	 * @param message
	 * @param beMessage
	 * @param workInboundFolder
	 */
	private void storeBackEndMessage(final XpInboundMessage message, final BackEndMessage beMessage, final File workInboundFolder) {
		// The envelope goes to the folder named by the database id, e.g. id 42 gives
		// workInboundFolder/42/xp_backendmessage.xml.
		final File work = new File(workInboundFolder, String.valueOf(message.getDatabaseId()));
		final File backendEnvelopeFile = new File(work, "xp_backendmessage.xml");
		// An existing envelope is kept, so a repeated delivery does not overwrite the first one.
		if (!backendEnvelopeFile.exists()) {
			try {
				beMessage.writeBackEndEnvelopeTo(backendEnvelopeFile);
			} catch (final Exception e) {
				// A write failure is only logged, and delivery continues.
				_log.warn("BackendEnvelope could not be stored:" + e);
			}
		}
	}

	/**
	 * sends the document. checks for some excpetions
	 *
	 * @param message The Message to send
	 * @return The MessageResult form the adapter.
	 * @throws AdapterAccessException
	 * @throws AdapterRejectedMessageException
	 * @throws AdapterCustomException
	 * @throws InterruptedException
	 */
	private MessageResult sendInboundDocument(final BackEndMessage message) throws AdapterAccessException, AdapterRejectedMessageException, AdapterCustomException, InterruptedException {
		// Streams the message as DIME over one POST and turns the reply into a MessageResult,
		// mapping statuses, result headers and transport errors to exceptions.
		_log.debug("sending message to adapter: " + _adapter.getId());
		MessageResult xpResult = null;
		// With reception disabled the message is rejected without any request being made.
		if ("ReceptionDisabled".equals(_adapter.getAddress())) {
			_log.debug("adapter has reception of inbound messages disabled.");
			xpResult = new MessageResult(MessageResult.ADAPTER_REJECTED_MESSAGE);
			xpResult.setDescription("Reception is disabled");
			throw new AdapterRejectedMessageException(xpResult);
		}
		try {
			try (OutputStreamRequestContent content = new OutputStreamRequestContent()) {
				// The listener waits for the response for at most the adapter's processing timeout
				// in seconds.
				final HttpResponseListener listener = new HttpResponseListener(_adapter.getProcessingTimeout(), TimeUnit.SECONDS);
				try (OutputStream out = content.getOutputStream();) {
					// The idle timeout also uses the processing timeout, so a long pause while the
					// adapter works does not end the exchange sooner.
					final Request request = _httpClient.POST(_adapter.getAddress()).scheme("http").idleTimeout(_adapter.getProcessingTimeout(), TimeUnit.SECONDS)
							.headers(headers -> headers.put("X-COMMAND", "ReceiveDocument").put(HttpHeader.CONTENT_TYPE, "text/xml; charset=\"UTF-8\""));
					request.body(content);

					// The request is sent before the body is written because the content is fed
					// through out while the client transmits it.
					request.send(listener);
					final DimeMessage dimeMessage = AdapterServlet.getDimeMessageProvider();
					dimeMessage.init(message);
					dimeMessage.writeToStream(out);

					// Closing out at the end of this block ends the request body; only then is the
					// response awaited.
					out.flush();
				}

				// A null response means none arrived within the timeout; the wrapping IOException
				// leads to code 12006 in the catch below.
				final Response response = listener.getResponse();
				if (response == null) {
					throw new IOException(new TimeoutException(String.format("no response from adapter within %s seconds", _adapter.getProcessingTimeout())));
				}
				final String responseMessage = listener.getContentAsString();

				final int postRes = response.getStatus();
				final String httpMessage = response.getReason();
				// The XPMessageResultCode header, if present, carries the adapter's result code as
				// a number.
				final String xpCode = response.getHeaders().get("XPMessageResultCode");
				if (xpCode != null) {
					final int xpCodeValue = Integer.parseInt(xpCode);
					// identify may return null for an unknown code; then no description is set and
					// only the status checks apply.
					xpResult = MessageResult.identify(xpCodeValue);
					if (xpResult != null) {
						xpResult.setDescription(responseMessage);

						if (xpResult.equals(MessageResult.ADAPTER_REJECTED_MESSAGE)) {
							throw new AdapterRejectedMessageException(xpResult);
						}
						if (xpResult.equals(MessageResult.CUSTOM_ERROR)) {
							throw new AdapterCustomException(xpResult);
						}
					}

					// With a result code present, any status other than 200 or 201 gives code
					// 12009 with the status, body and parsed result.
					if (postRes != HttpStatus.CREATED_201 && postRes != HttpStatus.OK_200) {
						throw new AdapterAccessException(12009, new String[] { postRes + "", responseMessage }, COMMUNICATION_PROBLEM + postRes + responseMessage, xpResult);

					}
				}

				// Without a result code, a status other than 200 or 201 gives code 12008 with the
				// HTTP reason phrase.
				if (postRes != HttpStatus.CREATED_201 && postRes != HttpStatus.OK_200) {
					throw new AdapterAccessException(12008, new String[] { httpMessage }, "Adapter reported error:" + httpMessage);
				}

				// No recognized result code on a 200 or 201 counts as success, with the response
				// body as description.
				if (xpResult == null) {
					xpResult = new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED);
					xpResult.setDescription(responseMessage);
				}
				return xpResult;
			}
		} catch (final BackEndMessageException e) {
			throw new AdapterAccessException(12099, "Could not create backend message: " + e);
		} catch (final ConnectException e) {
			throw new AdapterAccessException(12005, COMMUNICATION_PROBLEM + " Adapter address: '" + _adapter.getAddress() + "'. " + e);
		} catch (final IOException e) {
			// A ConnectException wrapped in an IOException is reported as code 12005, the same as
			// a direct one; other I/O errors give 12006.
			final Throwable throwable = e.getCause();
			if (throwable instanceof ConnectException) {
				throw new AdapterAccessException(12005, COMMUNICATION_PROBLEM + " Adapter address: '" + _adapter.getAddress() + "'. " + e);
			}
			throw new AdapterAccessException(12006, COMMUNICATION_PROBLEM + e);
		}
	}


	/**
	 * Certificate events are gated by acceptsPartnerCertificateChangeEvents; HTTP mode needs the
	 * certificate to be an X509Certificate or the cast throws ClassCastException.
	 */
	@Override
	public void partnerCertificateAdded(final String internalId, final Object certificate, final boolean isLocal) throws AdapterAccessException {
		if (_adapter.acceptsPartnerCertificateChangeEvents()) {
			if (_log.isTraceEnabled()) {
				_log.trace("sending partner certificate added event to adapter " + _adapter.getId() + " (" + internalId + ")");
			}
			if (_adapter.isUsingDirectCommunication()) {
				// The direct adapter instance must implement IPartnerCertificateEventListener for
				// this cast to succeed.
				final IPartnerCertificateEventListener eventListener = (IPartnerCertificateEventListener) _adapter.getAdapterInstance();
				doIn(eventListener.getClass().getClassLoader(), (() -> {
					eventListener.partnerCertificateAdded(internalId, certificate, isLocal);
					return null;
				}));
			} else {
				postPartnerCertificate("PartnerCertificateAdded", internalId, (X509Certificate) certificate, isLocal);
			}
		}
	}

	/**
	 * Encodes to base64
	 *
	 * @param certificate
	 * @return
	 * @throws CertificateEncodingException
	 */
	private String encode(final X509Certificate certificate) throws CertificateEncodingException {
		// Base64 of the DER encoding; the CR and LF characters are removed so the value fits in a
		// single header line.
		final String fileToString = Base64Encoder.encode(certificate.getEncoded());
		final String newString = StringUtils.remove(fileToString, '\n');
		return StringUtils.remove(newString, '\r');
	}

	/**
	 * Same pattern as partnerCertificateAdded with the PartnerCertificateDeleted command.
	 */
	@Override
	public void partnerCertificateDeleted(final String internalId, final Object certificate, final boolean isLocal) throws AdapterAccessException {
		if (_adapter.acceptsPartnerCertificateChangeEvents()) {
			if (_log.isTraceEnabled()) {
				_log.trace("sending partner certificate deleted event to adapter " + _adapter.getId() + " (" + internalId + ")");
			}
			if (_adapter.isUsingDirectCommunication()) {
				final IPartnerCertificateEventListener eventListener = (IPartnerCertificateEventListener) _adapter.getAdapterInstance();
				doIn(eventListener.getClass().getClassLoader(), (() -> {
					eventListener.partnerCertificateDeleted(internalId, certificate, isLocal);
					return null;
				}));
			} else {
				// The certificate is cast to X509Certificate as well, so HTTP mode needs the
				// certificate object itself here.
				postPartnerCertificate("PartnerCertificateDeleted", internalId, (X509Certificate) certificate, isLocal);
			}
		}
	}

	/**
	 * Sends a request with the partnercertificate
	 *
	 * @param command PartnerCertificateAdded or PartnerCertificateDeleted
	 * @param internalId
	 * @param certificate
	 * @throws AdapterAccessException
	 */
	private void postPartnerCertificate(final String command, final String internalId, final X509Certificate certificate, final boolean isLocal) throws AdapterAccessException {
		// The whole certificate travels Base64 encoded in the PartnerCertificate header; an
		// encoding failure becomes code 12099.
		try {
			final String base64Certificate = encode(certificate);
			final Request request = _httpClient.POST(_adapter.getAddress()).scheme("http").headers(headers -> headers.put("X-COMMAND", command).put("PartnerID", internalId).put("PartnerCertificate", base64Certificate)
					.put("X-Callalor-IsLocalPartner", String.valueOf(isLocal)));
			post(request);
		} catch (final CertificateEncodingException e) {
			throw new AdapterAccessException(12099, e.toString());
		}
	}

	/**
	 * Sends the prepareted request and returns the responsecontent
	 *
	 * @param request
	 * @return the response of the ResponseContent
	 * @throws AdapterAccessException
	 */
	private ContentResponse post(final Request request) throws AdapterAccessException {
		// Sends synchronously with the processing timeout applied to the whole exchange, then
		// checks in order: 500 gives 12001, a different X-AdapterId gives 12002, and any other
		// non-200, e.g. 201, gives 12007.
		try {
			final ContentResponse response = request.timeout(_adapter.getProcessingTimeout(), TimeUnit.SECONDS).send();
			final int postRes = response.getStatus();
			final String responseMessage = response.getReason();
			final String id = response.getHeaders().get("X-AdapterId");
			if (postRes == HttpStatus.INTERNAL_SERVER_ERROR_500) {
				throw new AdapterAccessException(12001, new String[] { responseMessage }, "Adapter is not working correct:" + responseMessage);
			}
			// A missing X-AdapterId header is accepted; only a present and different id fails.
			if (id != null && !_adapter.getId().equals(id)) {
				throw new AdapterAccessException(12002, new String[] { _adapter.getId(), id }, "Talking to wrong Adapter. Expected id:" + _adapter.getId() + "but received: " + id);
			}
			if (postRes != HttpStatus.OK_200) {
				throw new AdapterAccessException(12007, new String[] { postRes + "" }, "HTTP ResponseCode was not 200 it was:" + postRes);
			}
			return response;
		} catch (final InterruptedException e) {
			// The interrupt flag is set again before the exception is thrown, so callers can still
			// see the interruption.
			Thread.currentThread().interrupt();
			throw new AdapterAccessException(12006, COMMUNICATION_PROBLEM + e);
		} catch (final TimeoutException e) {
			throw new AdapterAccessException(12006, COMMUNICATION_PROBLEM + e);
		} catch (final ExecutionException e) {
			final Throwable throwable = e.getCause();
			// Failure to connect gives 12005 with the address; other send failures give 12004.
			if (throwable instanceof ConnectException) {
				throw new AdapterAccessException(12005, COMMUNICATION_PROBLEM + " Adapter address: '" + _adapter.getAddress() + "'. " + e);
			}
			throw new AdapterAccessException(12004, COMMUNICATION_PROBLEM + e);
		}
	}

	/**
	 * Switches the classloader bevor running the callback and switches it backe afterwards
	 *
	 * @param <T>
	 * @param classLoader
	 * @param callback
	 * @return
	 */
	private static <T> T doIn(final ClassLoader classLoader, final ClassLoaderSwitchCallback<T> callback) {
		// The previous context loader is restored in finally, so it comes back even when the
		// callback throws; unchecked exceptions from the callback propagate unchanged.
		final ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
		try {
			Thread.currentThread().setContextClassLoader(classLoader);
			return callback.callback();
		} finally {
			Thread.currentThread().setContextClassLoader(threadContext);
		}
	}

	/**
	 * Calss to run generic code with a specific classloader in the threadcontext
	 *
	 * @param <T>
	 */
	private interface ClassLoaderSwitchCallback<T> {
		/**
		 * runnes the called code
		 *
		 * @return The result
		 */
		public T callback();
	}
}
