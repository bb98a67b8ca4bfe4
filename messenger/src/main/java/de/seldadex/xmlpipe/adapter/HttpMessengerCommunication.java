package de.seldadex.xmlpipe.adapter;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.util.IdleConnectionTimeoutThread;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.DimeMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adapter communication implementation that handles all http communication between the Messenger and
 * the specific (HTTP)Adapter.
 * <p/>
 */
public class HttpMessengerCommunication implements IMessengerCommunication {

    private static final String APPLICATION_DIME = "application/dime";
    private static final String ADAPTER_API_VERSION;
    public static final String HTTP_PATH_ADAPTER;
    private static final String HTTP_PORT_SEPARATOR = ":";
    private static final String HTTP_SCHEME = "http://";
    private static final String NO_VALID_RESPONSE = "no valid response from Messenger";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String RESPONSE_MESSAGE = "ResponseMessage";
    private static final String RESPONSE_CODE = "ResponseCode";

    /**
     * The log.
     */
    private Log _log;

    /**
     * The specific adapter for this messenger communication.
     */
    private ISpecificAdapter _endAdapter;
    /**
     * These flags are fixed once in the constructor from the interfaces the adapter implements,
     * and are never updated afterwards.
     */
    private boolean _endAdapterAcceptsPartnerChangeEvents;
    private boolean endAdapterAcceptsPartnerCertificateChangeEvents;
    private boolean _endAdapterAcceptsAgreementChangeEvents;
    private boolean _endAdapterSupportsResponses;
    private boolean _endAdapterSupportsErrorNotifications;
    /**
     * The local server address the adapter server listens at
     */
    private String _localAddress = null;
    /**
     * The local server port the adapter server listens at
     */
    private int _localPort = -1;
    /**
     * The Messenger host address
     */
    private String _messengerHost;
    /**
     * The Messenger port
     */
    private int _messengerPort;
    /**
     * The path on this Messenger server instance
     */
    private String _messengerPath;
    /**
     * The timeout for all message processing
     */
    private int _processingTimeout;
    /**
     * The http client
     */
    private HttpClient _httpClient;
    /**
     * Timer for HTTP-Transmissions. It aborts the HTTP connection for a message that takes too long.
     */
    private final static Timer _abortTimer = new Timer(true);
    /**
     * The configuration of the host
     */
    private final HostConfiguration _hostConfig;
    /**
     * The name of the connection
     */
    private String _name;

    /**
     * Closes timed out HTTP connections
     */
    private final IdleConnectionTimeoutThread _timeoutThread;

    static {
        //get the ADAPTER_API_VERSION from the file
        ResourceBundle resource = ResourceBundle.getBundle("adapter-api-version");
        // A missing adapter-api-version bundle or key fails class loading itself, with an
        // ExceptionInInitializerError. Surrounding whitespace in the value is removed.
        ADAPTER_API_VERSION = resource.getString("pontonxp.adapterapi.version").trim();
        // Example: version "2.1" gives "/v2.1/". This is the path part of the callback URL sent to
        // the Messenger.
        HTTP_PATH_ADAPTER = "/v" + ADAPTER_API_VERSION + "/";
    }

    /**
     * Protected constructor for configuration models in creation.
     */
    protected HttpMessengerCommunication() {
        //create an http client to enable connection pooling (simultaneous connections)
        final MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
        // set the number of total connections to the host to 20.
        connectionManager.getParams().setDefaultMaxConnectionsPerHost(20);
        // set the number of total connections to 500.
        connectionManager.getParams().setMaxTotalConnections(500);
        // set the connection timeout to 60 seconds.
        connectionManager.getParams().setConnectionTimeout(60000);
        _httpClient = new HttpClient(connectionManager);
        _hostConfig = new HostConfiguration(_httpClient.getHostConfiguration());
        //create a thread to close not needed connections
        _timeoutThread = new IdleConnectionTimeoutThread();
        //add the client to control
        _timeoutThread.addConnectionManager(connectionManager);
        // Close connections open for more than 5 minutes
        _timeoutThread.setTimeoutInterval(300000);
        // Start the thread for controlling
        _timeoutThread.start();
    }

    /**
     * Constructor that sets up underlying structures needed to communicate with the messenger.
     *
     * @param endAdapter        The specific adapter acts as the end point for receiving data from the Messenger packed in an Agents
     *                          and calling the in listening adapters loaded to the CallaLor XP processing system.
     * @param messengerHost     The Messenger host address
     * @param messengerPort     The Messenger port
     * @param messengerPath     The path on this Messenger server instance
     * @param logCategory       the name used for log messages of this adapter
     * @param processingTimeout the time in milliseconds after which sending requests to the Messenger are aborted
     * @param serverPort        the port the http server of the adapter listens on
     * @throws IOException     If an exception occurs during http tranfer
     * @throws AdapterException If an exceptiony occurs during http tranfer
     */
    public HttpMessengerCommunication(ISpecificAdapter endAdapter, String messengerHost,
                                      int messengerPort, String messengerPath,
                                      String logCategory, int processingTimeout, int serverPort)
            throws AdapterException, IOException {

        this(endAdapter, messengerHost, messengerPort, messengerPath, logCategory, processingTimeout, serverPort, null);
    }

    /**
     * Constructor that sets up underlying structures needed to communicate with the messenger.
     *
     * @param endAdapter        The specific adapter acts as the end point for receiving data from the Messenger packed in an Agents
     *                          and calling the in listening adapters loaded to the CallaLor XP processing system.
     * @param messengerHost     The Messenger host address
     * @param messengerPort     The Messenger port
     * @param messengerPath     The path on this Messenger server instance
     * @param logCategory       the name used for log messages of this adapter
     * @param processingTimeout the time in milliseconds after which sending requests to the Messenger are aborted
     * @param serverPort        the port the http server of the adapter listens on
     * @param adapterIP         the ip to be used for the connection back to the adapter
     * @throws IOException     If an exception occurs during http tranfer
     * @throws AdapterException If an exceptiony occurs during http tranfer
     */
    public HttpMessengerCommunication(ISpecificAdapter endAdapter, String messengerHost,
                                      int messengerPort, String messengerPath,
                                      String logCategory, int processingTimeout, int serverPort, String adapterIP)
            throws AdapterException, IOException {

        // Runs first so the HTTP client, host configuration and idle-connection thread exist
        // before the fields below are filled in.
        this();

        this._endAdapter = endAdapter;
        // Optional capabilities are found once here by the interfaces the adapter implements.
        // createAdapterParameters sends them with every request. A null adapter makes every
        // instanceof false before the null check below throws.
        this._endAdapterAcceptsPartnerChangeEvents = _endAdapter instanceof IPartnerEventListener;
        this.endAdapterAcceptsPartnerCertificateChangeEvents = _endAdapter instanceof IPartnerCertificateEventListener;
        this._endAdapterAcceptsAgreementChangeEvents = _endAdapter instanceof IAgreementEventListener;
        this._endAdapterSupportsResponses = _endAdapter instanceof IMessageStatusHandler;
        this._endAdapterSupportsErrorNotifications = _endAdapter instanceof IErrorNotificationHandler;
        this._messengerHost = messengerHost;
        this._messengerPort = messengerPort;
        this._messengerPath = messengerPath;
        this._processingTimeout = processingTimeout;
        this._localPort = serverPort;
        this._localAddress = adapterIP;

        this._hostConfig.setHost(_messengerHost, _messengerPort);

        this._name = "MessengerConnection[" + _messengerHost + ":" + _messengerPort + _messengerPath + "]";

        // Example: logCategory "adapter", host "mx", port 8080 and path "/messenger" give the
        // category "adapter.MessengerConnection[mx:8080/messenger]".
        this._log = LogFactory.getFactory().getInstance(logCategory + "." + _name);

        if (this._endAdapter == null) {
            _timeoutThread.shutdown();
            throw new AdapterException("No adapter found.");
        }

        // check if the connection address can be resolved into a valid IP address.
        try {
            // Only name resolution is checked here. An unknown host fails the constructor, while
            // an unreachable but resolvable host does not.
            InetAddress messengerAddress = InetAddress.getByName(messengerHost);
            NetworkInterface.getByInetAddress(messengerAddress);

        } catch (UnknownHostException uhe) {
            _timeoutThread.shutdown();
            throw new AdapterException("could not resolve Messenger address: " + messengerHost);
        }

        if (_localAddress == null) {
            //default value if not found
            _localAddress = "127.0.0.1";
            //check if user property is set and if it is valid
            String userAdapterIP = System.getProperty("pontonxp.adapterIP");
            if (userAdapterIP != null) {
                _localAddress = userAdapterIP;
                _log.debug("Used Adapter IP: " + userAdapterIP);

            } else if (!messengerHost.equals("127.0.0.1") && !messengerHost.equals("localhost")) {
                // When a proxy is configured, probing connects to the proxy instead of the
                // Messenger. In that case the address found is the one that reaches the proxy.
                String proxyHost = System.getProperty("http.proxyHost");
                String proxyPort = System.getProperty("http.proxyPort");
                try {
                    Enumeration<?> emu = NetworkInterface.getNetworkInterfaces();
                    boolean linkFound = false;
                    // No probing happens without a server port (-1). Without a port no URL is
                    // sent, so the local address is never used.
                    while (emu.hasMoreElements() && !linkFound && _localPort != -1) {
                        NetworkInterface elem = (NetworkInterface) emu.nextElement();
                        Enumeration<?> ips = elem.getInetAddresses();
                        while (ips.hasMoreElements() && !linkFound) {
                            InetAddress adr = (InetAddress) ips.nextElement();
                            // Loopback addresses are skipped because the Messenger is remote here
                            // and could not call back on them.
                            boolean site = !adr.isLoopbackAddress();
                            if (site) {
                                //check if a link exists
                                Socket s = new Socket();
                                try {
                                    // Binding to port 0 takes an ephemeral port on this one
                                    // address. A successful connect then proves this address can
                                    // reach the target within 10000 ms (10 s).
                                    s.bind(new InetSocketAddress(adr, 0));
                                    if (proxyHost == null) {
                                        if (_log.isDebugEnabled())
                                            _log.debug("establishing socket connection to Messenger");
                                        s.connect(new InetSocketAddress(_messengerHost, _messengerPort), 10000);

                                    } else {
                                        if (_log.isDebugEnabled())
                                            _log.debug("establishing socket connection to Proxy");
                                        // If http.proxyPort is unset or not a number, parseInt
                                        // throws. The inner catch treats that as this address not
                                        // working and moves to the next one.
                                        s.connect(new InetSocketAddress(proxyHost, Integer.parseInt(proxyPort)), 10000);
                                    }
                                    // The first address that connects wins and ends both loops. If
                                    // none connects, _localAddress stays 127.0.0.1.
                                    _localAddress = s.getLocalAddress().getHostAddress();
                                    s.close();
                                    linkFound = true;

                                } catch (Exception e) {
                                    _log.debug("link to messenger from " + adr + " does not work.");
                                    try {
                                        s.close();
                                    } catch (IOException ce) {
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // This is reached only when listing the interfaces or their addresses fails,
                    // not when a single connect fails. The idle-connection thread started by
                    // this() is stopped before the constructor gives up.
                    _timeoutThread.shutdown();
                    throw new AdapterException("Adapter not registered: unable to connect to the Messenger.");
                }
            }
        }

        if (_log.isDebugEnabled()) {
            _log.debug("Initializing HTTP server of Adapter.");
        }

        // default connect and read timeouts of the JDK http client
        System.setProperty("sun.net.client.defaultConnectTimeout", "60000");
        System.setProperty("sun.net.client.defaultReadTimeout", "300000");
    }

    /**
     * Check whether a partner exists on this CallaLorXP system.
     *
     * @param partnerId the id of the partner to search
     * @return wether the partner exists or not
     * @throws AdapterException if something goes wrong
     */
    @Override
    public boolean partnerExists(String partnerId) throws AdapterException {

        HashMap parameters = createAdapterParameters();
        parameters.put("PartnerID", partnerId);
        Properties response = sendMultipartToMessenger("PartnerExists", parameters, null, "text/plain");

        try {
            checkResponse(response);
            return true;

        } catch (AdapterException e) {
            // If the error reply carries no result.xpCode, parseInt throws NumberFormatException
            // instead of the AdapterException. Only PARTNER_IS_NOT_KNOWN means false; any other
            // failure is rethrown.
            int xpCode = Integer.parseInt((String) response.get("result.xpCode"));

            if (MessageResult.PARTNER_IS_NOT_KNOWN.getXpCode() == xpCode)
                return false;

            throw e;
        }
    }

    /**
     * Get a full listing of all partners on this pontonxp system, local and remote.
     *
     * @return an array containing the partner ids
     * @throws AdapterException if something goes wrong
     */
    @Override
    public String[] getFullPartnerList() throws AdapterException {

        HashMap parameters = createAdapterParameters();
        Properties response = sendMultipartToMessenger("GetFullPartnerList", parameters, null, "text/plain");

        checkResponse(response);

        String numberOfPartnersStr = (String) response.get("result.numberOfPartners");

        if (numberOfPartnersStr == null)
            throw new AdapterException(NO_VALID_RESPONSE);

        // Entries are numbered from 1. A count of 3 reads result.partnerId1 to result.partnerId3.
        // Missing entries stay null in the array, and a negative count throws
        // NegativeArraySizeException.
        int numberOfPartners = Integer.parseInt(numberOfPartnersStr);
        String[] partners = new String[numberOfPartners];
        for (int i = 0; i < numberOfPartners; i++)
            partners[i] = (String) response.get("result.partnerId" + (i + 1));

        return partners;
    }

    /**
     * Get a listing of all local partners on this pontonxp system.
     *
     * @return an array containing the partner ids
     * @throws AdapterException if something goes wrong
     */
    @Override
    public String[] getLocalPartnerList() throws AdapterException {

        HashMap parameters = createAdapterParameters();
        Properties response = sendMultipartToMessenger("GetLocalPartnerList", parameters, null, "text/plain");

        checkResponse(response);

        String numberOfPartnersStr = (String) response.get("result.numberOfPartners");

        if (numberOfPartnersStr == null)
            throw new AdapterException(NO_VALID_RESPONSE);

        int numberOfPartners = Integer.parseInt(numberOfPartnersStr);
        String[] partners = new String[numberOfPartners];
        for (int i = 0; i < numberOfPartners; i++)
            partners[i] = (String) response.get("result.partnerId" + (i + 1));

        return partners;
    }

    /**
     * Get a listing of all remote partners on this pontonxp system.
     *
     * @return an array containing the partner ids
     * @throws AdapterException if something goes wrong
     */
    @Override
    public String[] getRemotePartnerList() throws AdapterException {

        HashMap parameters = createAdapterParameters();
        Properties response = sendMultipartToMessenger("GetRemotePartnerList", parameters, null, "text/plain");

        checkResponse(response);

        String numberOfPartnersStr = (String) response.get("result.numberOfPartners");

        if (numberOfPartnersStr == null)
            throw new AdapterException(NO_VALID_RESPONSE);

        int numberOfPartners = Integer.parseInt(numberOfPartnersStr);

        String[] partners = new String[numberOfPartners];

        for (int i = 0; i < numberOfPartners; i++)
            partners[i] = (String) response.get("result.partnerId" + (i + 1));

        return partners;
    }

    /**
     * Get a listing of all existing agreements on this pontonxp system
     *
     * @return an Array of AgreementPartners
     * @throws AdapterException if something goes wrong
     */
    @Override
    public AgreementPartners[] getAgreementPartnersList() throws AdapterException {

        HashMap parameters = createAdapterParameters();
        Properties response = sendMultipartToMessenger("GetAgreementPartnersList", parameters, null, "text/plain");

        checkResponse(response);

        String numberOfAgreementsStr = (String) response.get("result.numberOfAgreements");

        if (numberOfAgreementsStr == null)
            throw new AdapterException(NO_VALID_RESPONSE);

        int numberOfAgreements = Integer.parseInt(numberOfAgreementsStr);
        AgreementPartners[] agreementPartners = new AgreementPartners[numberOfAgreements];
        for (int i = 0; i < numberOfAgreements; i++) {
            // This key must be spelled exactly as the one written by the LocalPartnerID mapList
            // call in createResultData, since that is the only place this entry gets filled.
            String localPartnerId = (String) response.get("resul.localPartnerId" + (i + 1));
            String remotePartnerId = (String) response.get("result.remotePartnerId" + (i + 1));
            agreementPartners[i] = new AgreementPartners(localPartnerId, remotePartnerId);
        }
        return agreementPartners;
    }

    /**
     * Checks whether the adapter got a valid response code from the messenger or not.
     *
     * @param response to be checked for valis response codes
     * @throws AdapterException thrown if the response is not valid
     */
    private void checkResponse(final Properties response) throws AdapterException {
        // Maintenance mode is checked before the status code, so it raises
        // MaintenanceModeException even on an HTTP 200 reply.
        String maintenanceMode = (String) response.get("result.maintenanceMode");
        if (maintenanceMode != null)
            throw new MaintenanceModeException("Messenger is blocking new outbound messages.");

        if (!isResponseOk(response))
            throw new AdapterException((String) response.get(RESPONSE_MESSAGE));
    }

    /**
     * Checks whether the adapter got a valid response code from the messenger or not.
     *
     * @param reply to be checked for valid response codes
     * @return whether the reply code is valid or not
     */
    private boolean isResponseOk(Properties reply) {
        // ResponseCode is always present because createResultData sets it. Only exactly 200 counts
        // as success; 201 or 204 fail.
        int responseCode = Integer.valueOf((String) reply.get(RESPONSE_CODE));
        return responseCode == 200;
    }

    /**
     * Unregister at the Messenger.
     *
     * @param adapterId the id of the adapter instance of this configuration
     * @return the MessageResult representing the "unregistered"-state
     * @throws AdapterException if something goes wrong
     */
    @Override
    public MessageResult unregisterAdapter(String adapterId) throws AdapterException {
        MessageResult result = null;
        try {
            // The idle-connection thread is stopped even when the unregister request fails. After
            // that, this instance no longer closes idle pooled connections.
            result = unregisterAdapter();
        } finally {
            //ensure that the connection manager is shut down
            _timeoutThread.shutdown();

        }
        return result;
    }

    /**
     * Request for status information about a particular message.
     *
     * @param senderId    the sender of the request message
     * @param receiverId  the reciever of the request message
     * @param referenceId the message transfer id of the message request
     * @param adapterId   the id of the adapter instance of this configuration
     * @return the status result
     * @throws AdapterException if something goes wrong
     * @see ExtendedMessageResult
     */
    @Override
    public MessageResult sendStatusRequest(String senderId, String receiverId, String referenceId, String adapterId) throws AdapterException {
        final HashMap parameters = createAdapterParameters();
        parameters.put("X-SenderId", senderId);
        parameters.put("X-ReceiverId", receiverId);
        parameters.put("X-ReferenceId", referenceId);
        Properties resultMap = sendMultipartToMessenger("StatusRequest", parameters, null, "text/plain");
        return createMessageResultFromMessengerReply(resultMap);
    }

    /**
     * Posts a message to the Messenger to be archived.
     *
     * @param message   the message that will be extracted and send to the Messenger.
     * @param adapterId the id of the adapter instance of this configuration
     * @return the ExtendedMessageResult of this archive
     * @throws AdapterException if something goes wrong
     * @see ExtendedMessageResult
     */
    @Override
    public MessageResult archiveDocument(BackEndMessage message, String adapterId) throws AdapterException {
        Properties reply = sendMultipartToMessenger("ArchiveDocument", createParameters(message), message, "application/dime");
        return createMessageResultFromMessengerReply(reply);
    }

    /**
     * Posts an outbound message to the Messenger.
     *
     * @param message   the message that will be send to the Messenger.
     * @param adapterId the id of the adapter instance of this configuration
     * @return the ExtendedMessageResult of this transmission
     * @throws AdapterException if something goes wrong
     * @see ExtendedMessageResult
     */
    @Override
    public MessageResult sendOutboundDocument(BackEndMessage message, String adapterId) throws AdapterException {
        Properties reply = sendMultipartToMessenger("SendDocument", createParameters(message), message, "application/dime");
        return createMessageResultFromMessengerReply(reply);
    }

    /**
     * Create the headers from the BackEndMessage.
     *
     * @param message that will will processed through the messenger
     * @return the additional parameters
     */
    private HashMap createParameters(BackEndMessage message) {
        HashMap parameters = new HashMap();
        parameters.put("X-ReceiverId", message.getReceiverOrganisationText());
        parameters.put("X-SenderId", message.getSenderOrganisationText());
        parameters.put("X-MessageType", message.getMessageName());
        parameters.put("X-ConversationId", message.getConversationIDText());
        parameters.put("X-MessageId", message.getTransferIDText());
        parameters.put("X-SchemaSet", message.getDTDSetText());
        parameters.put("X-SchemaVersion", message.getDTDVersionNumberText());
        // The flag is "true" only for "exactlyonce" in any case. Any other mode, including null,
        // gives "false".
        parameters.put("X-AckRequested", String.valueOf("exactlyonce".equalsIgnoreCase(message.getTransmissionMode())));
        parameters.put("X-TestFlag", String.valueOf("test".equalsIgnoreCase(message.getTestFlag())));
        // The adapter parameters are added last, so on a name clash they overwrite the message
        // headers above.
        parameters.putAll(createAdapterParameters());
        return parameters;
    }

    /**
     * Create the parameters to be used for sending to an adapter.
     *
     * @return the additional parameters
     */
    private HashMap<String, String> createAdapterParameters() {
        HashMap<String, String> parameters = new HashMap<String, String>();

        // the startup identifier of this adapter instance
        parameters.put("X-AdapterId", _endAdapter.getID());
        // the adapter API version
        parameters.put("X-AdapterAPI-Version", ADAPTER_API_VERSION);
        // the URL of the local server of the adapter
        if (_localPort != -1) {
            String httpUrl = HTTP_SCHEME + _localAddress + HTTP_PORT_SEPARATOR + _localPort + HTTP_PATH_ADAPTER;
            parameters.put("URL", httpUrl);
        }
        // the number of threads running for this end adapter
        parameters.put("MaximumThreads", String.valueOf(_endAdapter.getNumberOfParallelThreads()));
        // does this end adapter supports acknowledge?
        parameters.put("SupportsAcknowledgements", String.valueOf(_endAdapter.supportsAcknowledgements()));
        // does this end adapter supports responses?
        parameters.put("SupportsResponses", String.valueOf(_endAdapterSupportsResponses));
        // does this end adapter supports error notifications?
        parameters.put("SupportsErrorNotifications", String.valueOf(_endAdapterSupportsErrorNotifications));
        // does this end adapter supports attachments?
        parameters.put("SupportsAttachments", String.valueOf(_endAdapter.supportsAttachments()));
        // does the end adapter accept partner change messages?
        parameters.put("AcceptsPartnerChangeEvents", String.valueOf(_endAdapterAcceptsPartnerChangeEvents));
        // does the end adapter accept partner certificate change messages?
        parameters.put("AcceptsPartnerCertificateChangeEvents", String.valueOf(endAdapterAcceptsPartnerCertificateChangeEvents));
        // does the end adapter accept partner agreement change messages?
        parameters.put("AcceptsPartnerAgreementEvents", String.valueOf(_endAdapterAcceptsAgreementChangeEvents));
        // set the current processing timeout, if it set
        if (_processingTimeout > 0)
            parameters.put("X-ProcessingTimeout", String.valueOf(_processingTimeout));

        return parameters;
    }

    /**
     * Sends Commands and data in a multipart form to the Messenger
     *
     * @param command     The command to transfer
     * @param parameters  The parameters to the command;
     * @param messageData The message data if any exist
     * @param contentType The type of the content as String (eg text/plain, application/octetstream
     * @return The results
     * @throws AdapterException If something went wrong
     */
    private Properties sendMultipartToMessenger(String command, HashMap parameters, BackEndMessage messageData, String contentType) throws AdapterException {
        RequestEntity entity = null;
        if (messageData != null) {
            // Only a message is wrapped as a DIME entity. Commands without a message are sent with
            // no body, whatever contentType says.
            entity = new DimeRequestEntity(new DimeMessage(messageData));
        }
        return sendToMessenger(command, parameters, entity, contentType);
    }

    /**
     * Extracts the result data from an http transfer.
     *
     * @param postMethod The post method used for sending
     * @return The parsed result data.
     * @throws IOException If the data could not be read anymore
     */
    private Properties createResultData(PostMethod postMethod) throws IOException {
        // keys() is overridden to walk the keys in sorted String order, not hash order. The sort
        // is lexicographic, so "result.partnerId10" comes before "result.partnerId2".
        Properties resultData = new Properties() {
            private static final long serialVersionUID = -7858400125261568876L;

            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public synchronized Enumeration keys() {
                return Collections.enumeration(new TreeSet(keySet()));
            }
        };
        int responseCode = postMethod.getStatusCode();
        String responseMessage = decodeStatusText(postMethod.getStatusText());

        resultData.setProperty(RESPONSE_CODE, String.valueOf(responseCode));
        resultData.setProperty(RESPONSE_MESSAGE, responseMessage);

        Header resultPropertyHeader = postMethod.getResponseHeader("X-ExtendedResultData");

        // The body is read as a properties file only when the Messenger sends X-ExtendedResultData
        // with a value that parses as true. putAll overwrites, so a body key named ResponseCode or
        // ResponseMessage replaces the values set just above.
        if (resultPropertyHeader != null && Boolean.parseBoolean(resultPropertyHeader.getValue())) {
            Properties sentProperties = new Properties();
            sentProperties.load(postMethod.getResponseBodyAsStream());
            resultData.putAll(sentProperties);
        }

        Header[] headers = postMethod.getResponseHeaders();
        for (int i = 0; i < headers.length; i++) {
            Header curHeader = headers[i];
            // Service id headers are skipped in this loop. They are numbered one by one into
            // result.channelServiceId1..N further down.
            if ("X-CallalorXP-ServiceId".equals(curHeader.getName()))
                continue;

            // RESULT_KEY_MAPPING translates a response header name into a result key. Headers that
            // have no mapping are dropped.
            if (GenericAdapter.RESULT_KEY_MAPPING.get(curHeader.getName()) != null) {
                String key = (String) GenericAdapter.RESULT_KEY_MAPPING.get(curHeader.getName());
                if (!resultData.containsKey(key))
                    resultData.put(key, curHeader.getValue());
            }
        }

        // Map several headers to each result field
        mapList(postMethod, resultData, "LocalPartnerID", "resul.localPartnerId");
        mapList(postMethod, resultData, "RemotePartnerID", "result.remotePartnerId");
        mapList(postMethod, resultData, "PartnerID", "result.partnerId");
        mapList(postMethod, resultData, "X-SchemaSet", "result.schemaSet");

        // Map service id
        Header[] serviceHeaders = postMethod.getResponseHeaders("X-CallalorXP-ServiceId");
        // Each X-CallalorXP-ServiceId header, in the order received, becomes
        // result.channelServiceIdN counting from 1. Two headers give result.channelServiceId1 and
        // result.channelServiceId2. sendChannelMessage reads them back in the same numbering.
        for (int i = 0; i < serviceHeaders.length; i++) {
            String key = "result.channelServiceId" + (i + 1);
            if (!resultData.containsKey(key))
                resultData.put(key, serviceHeaders[i].getValue());
        }

        if (_log.isDebugEnabled()) {
            _log.debug("Response code: " + responseCode);
            _log.debug("Xp response code: " + resultData.get("result.xpCode"));
            _log.debug("Response message: " + responseMessage);
        }

        return resultData;
    }

    /**
     * Map headers headerPrefix0...N to each propertyPrefix1...N+1 (numbered from 1!)
     */
    private void mapList(PostMethod postMethod, Properties resultData, String headerPrefix, String proprtyPrefix) {
        // Headers are 0-based and properties are 1-based. PartnerID0 and PartnerID1 become
        // result.partnerId1 and result.partnerId2. The first missing index ends the list, so
        // PartnerID2 is never read if PartnerID1 is absent.
        int i = 0;
        Header header = postMethod.getResponseHeader(headerPrefix + i);
        while (header != null) {
            String key = proprtyPrefix + (i + 1);
            if (!resultData.containsKey(key))
                resultData.put(key, header.getValue());
            header = postMethod.getResponseHeader(headerPrefix + ++i);
        }
    }

    /**
     * Sends a command to the Messenger plus some content by an byte array.
     *
     * @param command   the command for the Messenger
     * @param params    the parametes to send by http headers
     * @param byteArray the content transported by the http body
     * @return the channel result
     * @throws AdapterException if something goes wrong
     */
    private ChannelResult sendChannelMessage(String command, HashMap params, byte[] byteArray) throws AdapterException {
        ChannelResult result = null;
        RequestEntity requestEntity = null;

        // A null or empty array sends no body at all; an empty array is not sent as an empty
        // entity.
        if (byteArray != null && byteArray.length > 0) {
            requestEntity = new ByteArrayRequestEntity(byteArray);
        }

        Properties responseData = sendToMessenger(command, params, requestEntity, "application/octetstream");

        String maintenanceMode = responseData.getProperty("result.maintenanceMode");
        if (maintenanceMode != null)
            throw new MaintenanceModeException("Messenger is blocking new outbound messages.");

        int responseCode = Integer.parseInt(responseData.getProperty(RESPONSE_CODE));
        String responseMessage = responseData.getProperty(RESPONSE_MESSAGE);

        // Only HTTP 200 is read as a channel reply. A 200 without result.channelResultCode leaves
        // result null, and callers receive null.
        if (responseCode == 200) {

            String channelResponseCode = responseData.getProperty("result.channelResultCode");
            int channelResponseInt = -1;
            if (channelResponseCode != null) {
                channelResponseInt = Integer.parseInt(channelResponseCode);
                String channelResponseString = responseData.getProperty("result.channelResultText");

                if (_log.isDebugEnabled()) {
                    _log.debug("channel response code: " + channelResponseInt);
                    _log.debug("channel Response message: " + channelResponseString);
                }

                result = new ChannelResult();
                result.setResponse(channelResponseInt);
                result.setResponseText(channelResponseString);
                result.setReceiverXpVersion(responseData.getProperty("result.channelReceiverXPversion"));
                result.setSenderXpVersion(responseData.getProperty("result.channelSenderXPversion"));

                // the reply carries a service list
                if (channelResponseInt == 10) {
                    List services = new ArrayList();
                    int i = 1;
                    String serviceId = responseData.getProperty("result.channelServiceId" + i);
                    while (serviceId != null) {
                        services.add(serviceId);
                        serviceId = responseData.getProperty("result.channelServiceId" + (++i));
                    }
                    result.setServiceList((String[]) services.toArray(new String[services.size()]));
                }
            }

        } else {
            // Any non-200 HTTP reply is reported as channel result 3, with the decoded status text
            // attached.
            result = new ChannelResult(3);
            result.setResponseText(responseMessage);
            result.setReceiverXpVersion(responseData.getProperty("result.channelReceiverXPversion"));
            result.setSenderXpVersion(responseData.getProperty("result.channelSenderXPversion"));
        }

        return result;
    }

    /**
     * Sends a command to the Messenger.
     *
     * @param command       the Messenger command to send
     * @param parameters    the http header parameters
     * @param requestEntity the message content of the request.
     * @param contentType   the content type of the request
     * @return the Messenger reply
     * @throws AdapterException if something goes wrong
     */
    private Properties sendToMessenger(String command, HashMap parameters, RequestEntity requestEntity, String contentType) throws AdapterException {
        PostMethod postMethod = null;
        HttpMethodAbortTask abortTask = null;
        try {
            if (_log.isDebugEnabled())
                _log.debug("Sending to " + HTTP_SCHEME + _messengerHost + HTTP_PORT_SEPARATOR + _messengerPort + _messengerPath);

            postMethod = new PostMethod(_messengerPath);
            // Redirects are not followed. A 3xx reply is handed back as is, and checkResponse then
            // rejects it because only 200 counts as success.
            postMethod.setFollowRedirects(false);
            // no socket read timeout, the abort task ends hanging requests
            postMethod.getParams().setSoTimeout(0);

            // A retry count of 0 means a failed request is not repeated by the client. For
            // SendDocument, a repeat would post the same message to the Messenger a second time.
            postMethod.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));
            postMethod.setRequestHeader(CONTENT_TYPE, contentType);
            postMethod.setRequestHeader("X-COMMAND", command);

            if (parameters != null) {
                Iterator key = parameters.keySet().iterator();
                while (key.hasNext()) {
                    String header = (String) key.next();
                    String value = (String) parameters.get(header);
                    if (value != null) {
                        postMethod.setRequestHeader(header, value);
                    }
                }
            }

            if (requestEntity != null) {
                postMethod.setRequestEntity(requestEntity);
            }

            abortTask = new HttpMethodAbortTask(postMethod);
            if (_log.isDebugEnabled())
                _log.debug("http timeout set to 600 seconds");
            // The abort task is the only time limit on this request, because the socket read
            // timeout is 0. After 600000 ms (600 s) it aborts the POST, and the finally block
            // below turns that into an AdapterException. The timer is a daemon timer shared by
            // every instance, so one queued task per request in flight.
            _abortTimer.schedule(abortTask, 600000L);

            _httpClient.executeMethod(_hostConfig, postMethod, _httpClient.getState());

            // Cancelled right after the exchange. Reading and parsing the reply body in
            // createResultData therefore runs with no timer behind it.
            abortTask.cancel();

            try {
                return createResultData(postMethod);
            } catch (IOException e) {
                AdapterException a = new AdapterException("An IO error occured while reading a reply from the Messenger: " + e.toString());
                a.fillInStackTrace();
                throw a;
            }

        } catch (MalformedURLException mue) {
            throw new AdapterException("Malformed URL to Messenger detected: " + mue.toString());
        } catch (ProtocolException pe) {
            throw new AdapterException("Protocol error:" + pe.toString());
        } catch (IOException ioe) {
            AdapterException a = new AdapterException("An IO error occured while connecting to the Messenger: " + ioe.toString());
            a.fillInStackTrace();
            throw a;
        } finally {
            if (abortTask != null) {
                // If the task ran, the request was aborted while in flight. The exception thrown
                // here from finally replaces whatever the try block threw or returned, so callers
                // only see this one.
                if (abortTask.didRun()) {
                    if (postMethod != null) {
                        postMethod.releaseConnection();
                    }
                    _log.error("No response for HTTP transmission");
                    throw new AdapterException("No response within 120seconds.");
                } else {
                    abortTask.cancel();
                    // A cancelled TimerTask stays in the Timer queue until its scheduled time.
                    // purge drops it now, so the shared queue does not hold one dead entry per
                    // finished request for up to 600 s.
                    _abortTimer.purge();
                }
            }
            if (postMethod != null) {
                postMethod.releaseConnection();
            }
        }
    }

    /**
     * Retrieves data from Messenger by a command and some optional parameters
     *
     * @param command    the Messenger command to send
     * @param parameters the http header parameters
     * @param out        the outputstream that is filled with requested receive data.
     * @throws AdapterException if something goes wrong
     */
    private void getDataFromMessenger(String command, HashMap parameters, OutputStream out) throws AdapterException {
        GetMethod getMethod = null;
        HttpMethodAbortTask abortTask = null;
        try {
            if (_log.isDebugEnabled())
                _log.debug("Requesting data from " + HTTP_SCHEME + _messengerHost + HTTP_PORT_SEPARATOR + _messengerPort + _messengerPath);
            getMethod = new GetMethod(_messengerPath);
            getMethod.setFollowRedirects(false);
            // no socket read timeout, the abort task ends hanging requests
            getMethod.getParams().setSoTimeout(0);

            getMethod.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));

            getMethod.setRequestHeader("X-COMMAND", command);

            if (parameters != null) {
                Iterator key = parameters.keySet().iterator();
                while (key.hasNext()) {
                    String header = (String) key.next();
                    String value = (String) parameters.get(header);
                    if (value != null) {
                        getMethod.setRequestHeader(header, value);
                    }
                }
            }

            abortTask = new HttpMethodAbortTask(getMethod);
            if (_log.isDebugEnabled())
                _log.debug("http timeout set to 120 seconds");
            // Same scheme as in sendToMessenger, but the abort fires after 120000 ms (120 s).
            _abortTimer.schedule(abortTask, 120000L);
            int responseCode = _httpClient.executeMethod(_hostConfig, getMethod, _httpClient.getState());

            abortTask.cancel();

            // The maintenance header is checked before the status code, so it wins even on a 2xx
            // reply.
            Header maintenanceMode = getMethod.getResponseHeader("X-MaintenanceMode");
            if (maintenanceMode != null)
                throw new MaintenanceModeException("Messenger is blocking new outbound messages.");

            String responseMessage = decodeStatusText(getMethod.getStatusText());

            // Any 2xx passes; 204 yields an empty copy. A 3xx fails because redirects are not
            // followed.
            if (responseCode / 100 != 2)
                throw new AdapterException("Could not read data from messenger. " + responseMessage);

            // The body is copied in 16 KiB chunks. The caller keeps ownership of out: it is
            // flushed in finally but never closed, and flush errors are swallowed.
            InputStream in = getMethod.getResponseBodyAsStream();
            byte buffer[] = new byte[16 * 1024];
            int length = -1;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }

        } catch (IOException ioe) {
            throw new AdapterException("Could not read data from messenger.", ioe);
        } finally {
            try {
                out.flush();
            } catch (Exception e) {

            }
            if (abortTask != null) {
                if (abortTask.didRun()) {
                    if (getMethod != null) {
                        getMethod.releaseConnection();
                    }
                    _log.error("No response for HTTP transmission");
                    throw new AdapterException("No response within 120seconds.");
                } else {
                    abortTask.cancel();
                    _abortTimer.purge();
                }
            }
            if (getMethod != null) {
                getMethod.releaseConnection();
            }
        }
    }

    /**
     * Register at the Messenger.
     *
     * @param adapterInstance the instance of the adapter registering
     * @return the MessageResult representing the "registered"-state
     * @throws AdapterException if something goes wrong
     */
    @Override
    public MessageResult registerAdapter(ISpecificAdapter adapterInstance) throws AdapterException {
        HashMap parameters = createAdapterParameters();
        Properties reply = sendMultipartToMessenger("Register", parameters, null, "text/plain");
        return createMessageResultFromMessengerReply(reply);
    }

    /**
     * Unregister at the Messenger.
     *
     * @return the MessageResult representing the "unregistered"-state
     * @throws AdapterException if something goes wrong
     */
    private MessageResult unregisterAdapter() throws AdapterException {
        HashMap parameters = createAdapterParameters();
        Properties reply = sendMultipartToMessenger("Unregister", parameters, null, "text/plain");
        return createMessageResultFromMessengerReply(reply);
    }

    /**
     * Create a message result from a properties map that came from the messenger.
     *
     * @param reply the reply generated by the messenger
     * @return the message result representing the reply
     * @throws AdapterException if something goes wrong
     */
    private ExtendedMessageResult createMessageResultFromMessengerReply(Properties reply) throws AdapterException {

        String maintenanceMode = (String) reply.get("result.maintenanceMode");
        if (maintenanceMode != null) {
            throw new MaintenanceModeException("Messenger is blocking new outbound messages.");
        }

        Integer xpResCode = null;
        try {
            // A missing or non-numeric xpCode is treated as CUSTOM_ERROR.
            xpResCode = Integer.valueOf((String) reply.get("result.xpCode"));
        } catch (Exception e) {
            //unknown error from messenger
            xpResCode = new Integer(MessageResult.CUSTOM_ERROR.getXpCode());
        }

        int responseCode = Integer.valueOf((String) reply.get(RESPONSE_CODE));
        int xpResponseCode = xpResCode;
        String responseMessage = (String) reply.get(RESPONSE_MESSAGE);
        String description = (String) reply.get("result.description");
        String messageId = (String) reply.get("result.messageId");
        String conversationId = (String) reply.get("result.conversationId");
        String messageType = (String) reply.get("result.messageType");
        String schemaVersion = (String) reply.get("result.schemaVersion");
        String schemaSet = (String) reply.get("result.schemaSet");
        String transmissionTime = (String) reply.get("result.messageTime");
        String transmissionProtocol = (String) reply.get("result.transmissionProtocol");
        String senderId = (String) reply.get("result.senderId");
        String receiverId = (String) reply.get("result.receiverId");
        String testMessage = (String) reply.get("result.testMessage");


        ExtendedMessageResult messageResult = ExtendedMessageResult.findExtendedMessageResult(xpResponseCode);

        // When the code has no known result, the HTTP status decides between CUSTOM_OK for 200 and
        // CUSTOM_ERROR otherwise, using the status text as description. A known result keeps its
        // own description unless the reply sends one.
        if (messageResult == null) {
            if (responseCode == 200) {
                messageResult = new ExtendedMessageResult(MessageResult.CUSTOM_OK);
                messageResult.setDescription(responseMessage);

            } else {
                messageResult = new ExtendedMessageResult(MessageResult.CUSTOM_ERROR);
                messageResult.setDescription(responseMessage);
            }
        } else {
            if (description != null)
                messageResult.setDescription(description);
        }

        if (messageId != null)
            messageResult.setMessageId(messageId);

        if (conversationId != null)
            messageResult.setConversationId(conversationId);

        if (messageType != null)
            messageResult.setMessageType(messageType);

        if (schemaVersion != null)
            messageResult.setSchemaVersion(schemaVersion);

        if (schemaSet != null)
            messageResult.setSchemaSet(schemaSet);

        if (transmissionTime != null)
            messageResult.setMessageTime(transmissionTime);

        if (transmissionProtocol != null)
            messageResult.setTransmissionProtocol(transmissionProtocol);

        if (senderId != null)
            messageResult.setSenderId(senderId);

        if (receiverId != null)
            messageResult.setReceiverId(receiverId);

        // A missing testMessage parses as false.
        messageResult.setTestMessage(Boolean.parseBoolean(testMessage));

        // read the processing directives
        Map processingDirectives = new HashMap();
        // Directives are read as numbered key/value pairs from 1 and stop at the first missing
        // key. A key without a value maps to null, and a repeated key keeps the later value.
        int i = 1;
        String processingDirectiveKey = "result.processingDirective" + i + ".key";
        while (reply.getProperty(processingDirectiveKey) != null) {
            String processingDirectiveValue = "result.processingDirective" + i + ".value";
            processingDirectives.put(reply.getProperty(processingDirectiveKey), reply.getProperty(processingDirectiveValue));
            i++;
            processingDirectiveKey = "result.processingDirective" + i + ".key";
        }
        messageResult.setProcessingDirectives(processingDirectives);

        return messageResult;
    }

    /**
     * @return The name of this Messenger connection
     */
    @Override
    public String getName() {
        return _name;
    }

    /**
     * @return True if the Messenger can be connected successfully, False otherwise.
     */
    @Override
    public boolean isConnected() {
        try {
            HashMap parameters = createAdapterParameters();
            Properties response = sendMultipartToMessenger("CheckConnection", parameters, null, "text/plain");
            checkResponse(response);
            return true;
        } catch (AdapterException ae) {
            // Only AdapterException counts as "not connected"; anything else reaches the caller.
            _log.error("connection problem:" + ae);
            return false;
        }
    }

    /**
     * Writes the XML document in XML format to an OutputStream.
     *
     * @param messageId the id of the message or the transfer id
     * @param out       the OutputStream to be filled with the XML presentation
     * @throws AdapterException if something goes wrong
     */
    @Override
    public void writeXmlDocumentTo(String messageId, OutputStream out) throws AdapterException {
        HashMap parameters = createAdapterParameters();
        parameters.put("X-MessageId", messageId);
        getDataFromMessenger("GetXml", parameters, out);
    }

    /**
     * Writes the XML document in HTML format to an OutputStream.
     *
     * @param messageId the id of the message or the transfer id
     * @param out       the OutputStream to be filled with the HTML presentation
     * @throws AdapterException if something goes wrong
     */
    @Override
    public void writeHtmlDocumentTo(String messageId, OutputStream out) throws AdapterException {
        HashMap parameters = createAdapterParameters();
        parameters.put("X-MessageId", messageId);
        getDataFromMessenger("GetHtml", parameters, out);
    }

    /**
     * Sends a ping to a partner.
     *
     * @param senderId   the unique identifier of the sender of the message
     * @param receiverId the unique identifier of the receiver of the message
     * @param adapterId  the id of the adapter instance of this configuration
     * @return Message result containing the reply from either the remote system or
     *         intermediate systems.
     * @throws AdapterException if the adapter is not registered of something else
     */
    @Override
    public MessageResult pingPartner(String senderId, String receiverId, String adapterId) throws AdapterException {
        HashMap parameters = createAdapterParameters();
        parameters.put("X-SenderId", senderId);
        parameters.put("X-ReceiverId", receiverId);

        Properties resultMap = sendMultipartToMessenger("Ping", parameters, null, "text/plain");
        return createMessageResultFromMessengerReply(resultMap);
    }

    /**
     * Sends a ping to all partner endpoints.
     * <p/>
     * This implementation always returns an empty list.
     *
     * @param senderId   the unique identifier of the sender of the message
     * @param receiverId the unique identifier of the receiver of the message
     * @param adapterId  the id of the adapter instance of this configuration
     * @return a list of message results for each ping
     * @throws AdapterException if the adapter is not registered of something else
     */
    @Override
    public List<MessageResult> pingPartnerEndpoints(String senderId, String receiverId, String adapterId) throws AdapterException {
        // Collections.emptyList is immutable; callers must copy it before adding results.
        return Collections.emptyList();
    }

    /**
     * Retrieves the list of supported schema sets between two partners.
     *
     * @param localPartner  The sender (local partner) of the message.
     * @param remotePartner The receiver (remote partner) of the message.
     * @return The schema set names as array
     * @throws AdapterException If something goes wrong during the request.
     */
    @Override
    public String[] getSchemaSets(String localPartner, String remotePartner) throws AdapterException {
        HashMap parameters = createAdapterParameters();
        parameters.put("X-SenderId", localPartner);
        parameters.put("X-ReceiverId", remotePartner);
        Properties response = sendMultipartToMessenger("GetSchemaSets", parameters, null, "text/plain");

        checkResponse(response);

        String numberOfSchemaSetsString = (String) response.get("result.numberOfSchemaSets");

        if (numberOfSchemaSetsString == null)
            throw new AdapterException(NO_VALID_RESPONSE);

        int numberOfSchemaSets = Integer.parseInt(numberOfSchemaSetsString);
        String[] partners = new String[numberOfSchemaSets];
        // Schema sets come from the X-SchemaSet0..N headers, renumbered from 1 by mapList.
        for (int i = 0; i < numberOfSchemaSets; i++)
            partners[i] = (String) response.get("result.schemaSet" + (i + 1));

        return partners;
    }

    /**
     * Sends data over the Messenger to get transfered to other locations.
     *
     * @param senderId           The local sender of this datum.
     * @param receiverId         The receiver at an external location.
     * @param serviceId          The channel service identifier. The serviceId needs to get registered at other locations
     * @param data               The data that should be transfered within the Messenger network.
     * @param adapterId          the id of the adapter instance of this configuration
     * @param requireEncryption  the data get encrypted with CallaLor XP
     * @return The ChannelResult containing information about the service call
     * @throws AdapterException If something went wrong during the transmission call.
     */
    @Override
    public ChannelResult sendData(String senderId, String receiverId, String serviceId, byte data[], String adapterId, boolean requireEncryption) throws AdapterException {
        if (data == null) {
            ChannelResult channelResult = new ChannelResult();
            // A null payload is answered locally with channel code 14 and never reaches the
            // Messenger. An empty array is still sent, without a body.
            channelResult.setResponse(14);
            channelResult.setResponseText("Data missing");
            return channelResult;
        }
        HashMap parameters = createAdapterParameters();
        parameters.put("X-ServiceId", serviceId);
        parameters.put("X-ReceiverId", receiverId);
        parameters.put("X-SenderId", senderId);

        if (requireEncryption) {
            // The header value is the receiver id, not a boolean. It is only present when
            // encryption is required.
            parameters.put("X-ServiceEncryption", receiverId);
        }

        return sendChannelMessage("SendPacket", parameters, data);
    }

    /**
     * Queries the provider for its service list.
     *
     * @param senderId   The local partner sending the query.
     * @param receiverId The partner to query for the service list.
     * @param adapterId  the id of the adapter instance of this configuration
     * @return The ChannelResult containing information about the service
     * @throws AdapterException If something went wrong during transmission.
     */
    @Override
    public ChannelResult queryServiceList(String senderId, String receiverId, String adapterId) throws AdapterException {

        HashMap parameters = createAdapterParameters();
        parameters.put("X-ReceiverId", receiverId);
        parameters.put("X-SenderId", senderId);
        return sendChannelMessage("QueryServiceList", parameters, null);
    }

    /**
     * Registers a service by the service id to a messenger.
     *
     * @param serviceId The service id to register at the messenger.
     * @param id        the id of the adapter instance of this configuration
     * @return The ChannelResult containing information about the response
     * @throws AdapterException If something went wrong during communication.
     */
    @Override
    public ChannelResult registerService(String serviceId, String id) throws AdapterException {
        HashMap parameters = createAdapterParameters();
        parameters.put("X-ServiceId", serviceId);
        return sendChannelMessage("RegisterService", parameters, null);
    }

    /**
     * Unregister a service from a messenger.
     *
     * @param serviceId The service id to be unregister from the messenger
     * @param id        the id of the adapter instance of this configuration
     * @return The ChannelResult containing information about the response
     * @throws AdapterException If something went wrong during unregistering the service
     */
    @Override
    public ChannelResult unregisterService(String serviceId, String id) throws AdapterException {
        HashMap parameters = createAdapterParameters();
        parameters.put("X-ServiceId", serviceId);
        return sendChannelMessage("UnregisterService", parameters, null);
    }

    /**
     * Sends a local request to get information about the local messages.
     *
     * @param messageId the id of a local messages
     * @param id        the id of the adapter instance of this configuration
     * @return The StatusResult
     * @throws AdapterException If something went wrong during the request.
     */
    @Override
    public StatusResult sendLocalStatusRequest(String messageId, String id) throws AdapterException {
        HashMap parameters = createAdapterParameters();
        parameters.put("X-MessageId", messageId);
        return sendLocalStatusRequest("LocalStatusRequest", parameters);
    }

    /**
     * Retrieves information about the local messages.
     *
     * @param command    the command to the Messenger
     * @param parameters additional parameters
     * @return the MessageResult containing data about a local message
     * @throws AdapterException if something goes wrong dunring the communication
     */
    private StatusResult sendLocalStatusRequest(String command, HashMap parameters) throws AdapterException {
        GetMethod getMethod = null;
        HttpMethodAbortTask abortTask = null;
        StatusResult status = null;

        try {
            if (_log.isDebugEnabled())
                _log.debug("Requesting data from " + HTTP_SCHEME + _messengerHost + HTTP_PORT_SEPARATOR + _messengerPort + _messengerPath);
            getMethod = new GetMethod(_messengerPath);
            getMethod.setFollowRedirects(false);
            // no socket read timeout, the abort task ends hanging requests
            getMethod.getParams().setSoTimeout(0);

            getMethod.getParams().setParameter("http.method.retry-handler", new DefaultHttpMethodRetryHandler(0, false));
            getMethod.setRequestHeader("X-COMMAND", command);

            if (parameters != null) {
                Iterator key = parameters.keySet().iterator();
                while (key.hasNext()) {
                    String header = (String) key.next();
                    String value = (String) parameters.get(header);
                    if (value != null) {
                        getMethod.setRequestHeader(header, value);
                    }
                }
            }

            abortTask = new HttpMethodAbortTask(getMethod);
            if (_log.isDebugEnabled())
                _log.debug("http timeout set to 120 seconds");
            // Local status requests get the same 120 s abort as the data downloads.
            _abortTimer.schedule(abortTask, 120000L);
            int responseCode = _httpClient.executeMethod(_hostConfig, getMethod, _httpClient.getState());

            abortTask.cancel();

            String responseMessage = decodeStatusText(getMethod.getStatusText());

            if (responseCode / 100 != 2)
                throw new AdapterException("Could not read data from messenger. " + responseMessage);

            Header result = getMethod.getResponseHeader("XPMessageResultCode");

            // Without an XPMessageResultCode header, status 5 is returned and logged. A
            // non-numeric value throws NumberFormatException to the caller.
            if (result != null) {
                int code = Integer.parseInt(result.getValue());
                status = new StatusResult(code);
            } else {
                _log.error("did not get a StatusCode from the Messenger !");
                status = new StatusResult(5);
            }

        } catch (IOException io) {
            throw new AdapterException("Could not read data from messenger.", io);
        } finally {
            if (abortTask != null) {
                if (abortTask.didRun()) {
                    if (getMethod != null) {
                        getMethod.releaseConnection();
                    }
                    _log.error("No response for HTTP transmission");
                    throw new AdapterException("No response within 120 seconds.");
                } else {
                    abortTask.cancel();
                    _abortTimer.purge();
                }
            }
            if (getMethod != null) {
                getMethod.releaseConnection();
            }
        }
        return status;
    }

    /**
     * Cuts off a '%' escape that is too short at the end of the text, because URLDecoder
     * rejects an incomplete escape with IllegalArgumentException. Only the last '%' is
     * checked. Example: "Fehler%C" has length 8 and its last '%' is at 6, which is more than
     * 5, so the text becomes "Fehler". A complete "%41" (last '%' at 0, not more than 0) is
     * kept and decodes to "A". URLDecoder also turns '+' into a space.
     */
    private static String decodeStatusText(String statusText) {
        int lastPercent = statusText.lastIndexOf("%");
        if (lastPercent >= 0 && lastPercent > statusText.length() - 3) {
            statusText = statusText.substring(0, lastPercent);
        }
        return URLDecoder.decode(statusText, StandardCharsets.UTF_8);
    }
}
