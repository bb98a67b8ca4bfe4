/*
 * Client-side proxy that spreads calls from one end adapter over a pool of messenger connections.
 * The constructors check the host, port and path arrays and pick one local server port. They then
 * register the end adapter with each messenger through addMessengerConnection, which on first use
 * runs start: start launches an optional HttpServer and a daemon thread that retests parked
 * connections every five minutes. Every outbound call takes its connection from
 * getMessengerConnection, which rotates the pool, parks connections that report not connected in
 * _unavailableMessengers, and swaps the thread context class loader around the call. Both lists
 * are shared state guarded by _lock; shutdown stops the thread and server, then unregisters and
 * drains every pooled connection.
 */
package de.seldadex.xmlpipe.adapter;

import de.seldadex.xmlpipe.message.BackEndMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Baseclass implementation of an CallalorXP adapter. Acts as a proxy to
 * the messenger.<br/><br/>
 * <p/>
 * This class can be used to communicate with multiple messenger instances.
 * If one of the messengers becomes unavailable, the connection will be removed
 * from the internal connection pool. The (re)availability of all removed
 * connections will be checked periodically.
 */
public class GenericAdapter {
    public static final String BACKEND_MESSAGE_FILE = "xp_backendmessage.xml";

    /*
     * http header mime types  
     */
    /** mime type plain text ASCII/7bit */
    public static final String TEXT_PLAIN = "text/plain";
    /** mime type xml document */
    public static final String TEXT_XML = "text/xml";

    public static final String TEXT = "text";
    
    /** multipart */
    public static final String MULTIPART = "multipart";

    /* varios interface values */
    public static final String COMMAND_PARTNER_ADDED = "PartnerAdded";
    public static final String COMMAND_PARTNER_MODIFIED = "PartnerModified";
    public static final String COMMAND_PARTNER_DELETED = "PartnerDeleted";

    public static final String COMMAND_AGREEMENT_ADDED = "AgreementAdded";
    public static final String COMMAND_AGREEMENT_MODIFED = "AgreementModified";
    public static final String COMMAND_AGREEMENT_DELETED = "AgreementDeleted";

    public static final String COMMAND_GET_HTML = "GetHtml";
    public static final String COMMAND_GET_XML = "GetXml";
    public static final String COMMAND_CHECK_CONNECTION = "CheckConnection";
    public static final String COMMAND_SEND_DOCUMENT = "SendDocument";
    public static final String COMMAND_ARCHIVE_DOCUMENT = "ArchiveDocument";
    public static final String COMMAND_UNREGISTER = "Unregister";
    public static final String COMMAND_REGISTER = "Register";
    public static final String COMMAND_PARTNER_EXISTS = "PartnerExists";
    public static final String COMMAND_GET_FULL_PARTNER_LIST = "GetFullPartnerList";
    public static final String COMMAND_GET_LOCAL_PARTNER_LIST = "GetLocalPartnerList";
    public static final String COMMAND_GET_REMOTE_PARTNER_LIST = "GetRemotePartnerList";
    public static final String COMMAND_GET_AGREEMENT_PARTNERS_LIST = "GetAgreementPartnersList";
    public static final String COMMAND_GET_SCHEMA_SETS = "GetSchemaSets";

    public static final String COMMAND_RECEIVE_DOCUMENT = "ReceiveDocument";
    public static final String COMMAND_STATUS = "Status";
    public static final String COMMAND_DO_SELF_CHECK = "DoSelfCheck";
    public static final String COMMAND_SHUTDOWN = "Shutdown";
    public static final String COMMAND_PING = "Ping";

    public static final String COMMAND_SERVICE_REGISTER = "RegisterService";
    public static final String COMMAND_SERVICE_UNREGISTER = "UnregisterService";
    public static final String COMMAND_SERVICE_LIST = "QueryServiceList";
    public static final String COMMAND_RECEIVE_PACKET = "ReceivePacket";
    public static final String COMMAND_SEND_PACKET = "SendPacket";
    
    public static final String COMMAND_STATUS_REQUEST    = "StatusRequest";
    public static final String COMMAND_LOCAL_STATUS_REQUEST = "LocalStatusRequest";

	public static final String COMMAND_PARTNER_CERTIFICATE_ADDED = "PartnerCertificateAdded";
	public static final String COMMAND_PARTNER_CERTIFICATE_DELETED = "PartnerCertificateDeleted";
	public static final String COMMAND_CERT_UPDATE = "CertUpdateID";

    // header fields //////////////////////////////////////////////////////////

    public static final String COMMAND              = "X-COMMAND";

    /** the Callalor Adapter Id */
    public static final String IDENTIFIER          = "X-AdapterId";

    /** Version of the Messenger-Adapter API*/
    public static final String ADAPTER_API_VERSION     = "X-AdapterAPI-Version";

    /** flag if adapter supports message acknowledgements */
    public static final String SUPPORTS_ACK        = "SupportsAcknowledgements";
    
    /** flag if adapter supports application responses */
    public static final String SUPPORTS_RESPONSES        = "SupportsResponses";
    
    /** flag if adapter supports error notification responses */
    public static final String SUPPORTS_ERROR_NOTIFICATIONS        = "SupportsErrorNotifications";

    /** flag if adapter supports messages with attachments */
    public static final String SUPPORTS_ATTACHMENTS        = "SupportsAttachments";
    
    /** flag if adapter accepts partner change events ( pontonxp-client parameter) */
    public static final String ACCEPTS_PARTNER_CHANGE_EVENTS= "AcceptsPartnerChangeEvents";
    
    /** flag if adapter accepts partner certificate change events (pontonxp-client parameter) */
    public static final String ACCEPTS_PARTNER_CERTIFICATE_CHANGE_EVENTS ="AcceptsPartnerCertificateChangeEvents";
    
    /** flag if adapter accepts agreement change events ( pontonxp-client parameter ) */
    public static final String ACCEPTS_AGREEMENT_CHANGE_EVENTS = "AcceptsPartnerAgreementEvents";
    
    /* return value of adapter flag if max threads is limited */
    public static final String MAXIMUM_THREADS = "MaximumThreads";
    
    /** Http Header field. contains the messenger URL */
    public static final String URL                 = "URL";

    public static final String OLD_PARTNERID       = "X-Callalor-OldPartnerID";
    public static final String PARTNER_DISPLAYNAME = "X-Callalor-PartnerDisplayName";
    public static final String IS_LOCAL_PARTNER    = "X-Callalor-IsLocalPartner";

    public static final String NUMBER_SERVICES        = "X-NumberOfServices";

    public static final String SERVICE_ID        = "X-ServiceId";
    public static final String SERVICE_ENCRYPTION= "X-ServiceEncryption";
     
    /** request ID */
    public static final String REFERENCE_ID        = "X-ReferenceId";

    public static final String PARTNERID_SENDER = "X-SenderId";

    public static final String PARTNERID_RECEIVER = "X-ReceiverId";

    /** Flag that defines that this document is a test document */
    public static final String TEST_FLAG = "X-TestFlag";

    /** Flag that defines that this document requires an ACK after receiving */
    public static final String ACK_REQUESTED = "X-AckRequested";

    /** processing directive (e.g. "PRIO" => "HIGH" ) */
    public static final String PROCESSING_DIRECTIVE = "X-ProcessingDirective";

    public static final String DEFAULT_MESSENGER_PATH = "/pontonxp/AdapterService";

    public static final String IS_ACK = "X-Acknowledgement";
    
    public static final String PROCESSING_TIMEOUT = "X-ProcessingTimeout";
    /**
     * Fallback for the processing timeout, in seconds. The main constructor substitutes it
     * whenever 0 is passed, so 600 means ten minutes for each connection created afterwards.
     */
    public static final int PROCESSING_TIMEOUT_DEFAULT_SECONDS = 600;
    
    public static final String PROPERTY_ADAPTERIP = "pontonxp.adapterIP";

    /** CallalorXP Result code is in the ExcendedResultData header parameter */
    public static final String XP_MESSAGE_RESULT_CODE = "XPMessageResultCode";
    
    /** Flag that indicates if the Messenger is in Maintenance Modus */
    public static final String MAINTENANCE_MODE = "X-MaintenanceMode";
    
    /** Number of Schemasets */
    public static final String NUMBER_SCHEMA_SETS = "NumberOfSchemaSets";
    
    /** List of schemasets */
    public static final String SCHEMA_SET = "X-SchemaSet";
    
    /** Local partnerID for which a partner list is requested */
    public static final String LOCAL_PARTNER_ID = "LocalPartnerID";
    
    /** Remote partnerID for which a partner list is requested */
    public static final String REMOTE_PARTNER_ID = "RemotePartnerID";

    /** Number of Agreements */
    public static final String NUMBER_OF_AGREEMENTS = "NumberOfAgreements";
    
    /** List of local partnerIDs */
    public static final String AGREEMENT_LOCAL_PARTNER_ID = "X-Callalor-Agreement-LocalPartnerId";
    
    /** List of remote partnerIDs */
    public static final String AGREEMENT_REMOTE_PARTNER_ID = "X-Callalor-Agreement-RemotePartnerId";
    
    /** Number of existing Partners */
    public static final String NUMBER_OF_PARTNERS = "NumberOfPartners";

    /** List of Partners */
    public static final String PARTNERID = "PartnerID";
    
    /** Partner Certificate*/
    public static final String PARTNER_CERTIFICATE = "PartnerCertificate";

    /** ID of the message */
    public static final String MESSAGE_ID = "X-MessageId";

    /** ID of the conversation */
    public static final String CONVERSATION_ID = "X-ConversationId";

    /** Message type string */
    public static final String MESSAGE_TYPE = "X-MessageType";

    /** Version of the message schema */
    public static final String SCHEMA_VERSION = "X-SchemaVersion";

    /** Timestamp ISO format */
    public static final String MESSAGE_TIME = "X-MessageTime";
    
    /** Transmission protocol */
    public static final String TRANSMISSION_PROTOCOL = "X-TransmissionProtocol";

    /**
     * Result data
     */
    public static final String RESULT_PROPERTY_HEADER                  = "X-ExtendedResultData";

    /**
     * Target names for RESULT_KEY_MAPPING: each header or parameter name used as a key there maps
     * to one of these result.* strings.
     */
    public static final String RESULT_PROPERTY_XP_CODE                 = "result.xpCode";
    public static final String RESULT_PROPERTY_DESCRIPTION             = "result.description";

    public static final String RESULT_PROPERTY_MESSAGE_ID              = "result.messageId";
    public static final String RESULT_PROPERTY_CONVERSATION_ID         = "result.conversationId";
    public static final String RESULT_PROPERTY_MESSAGE_TYPE            = "result.messageType";
    public static final String RESULT_PROPERTY_SCHEMA_VERSION          = "result.schemaVersion";
    public static final String RESULT_PROPERTY_SCHEMA_SET              = "result.schemaSet";
    public static final String RESULT_PROPERTY_MESSAGE_TIME            = "result.messageTime";
    public static final String RESULT_PROPERTY_TRANSMISSION_PROTOCOL   = "result.transmissionProtocol";

    public static final String RESULT_PROPERTY_MAINTENANCE_MODE        = "result.maintenanceMode";

    public static final String RESULT_PROPERTY_SENDER_ID               = "result.senderId";
    public static final String RESULT_PROPERTY_RECEIVER_ID             = "result.receiverId";
    public static final String RESULT_PROPERTY_TEST_MESSAGE            = "result.testMessage";

    /**
     * Unlike the names above, the processing directive prefix and its key and value suffixes have
     * no entry in RESULT_KEY_MAPPING.
     */
    public static final String RESULT_PROPERTY_PROCESSING_DIRECTIVE_PREFIX = "result.processingDirective";
    public static final String RESULT_PROPERTY_PROCESSING_DIRECTIVE_KEY_SUFFIX   = ".key";
    public static final String RESULT_PROPERTY_PROCESSING_DIRECTIVE_VALUE_SUFFIX = ".value";

    public static final String RESULT_PROPERTY_NUMBER_OF_SCHEMA_SETS = "result.numberOfSchemaSets";
    public static final String RESULT_PROPERTY_LOCAL_PARTNER_ID = "resul.localPartnerId";
    public static final String RESULT_PROPERTY_REMOTE_PARTNER_ID = "result.remotePartnerId";
    public static final String RESULT_PROPERTY_NUMBER_OF_AGREEMENTS = "result.numberOfAgreements";
    public static final String RESULT_PROPERTY_AGREEMENT_LOCAL_PARTNER_ID = "result.agreementLocalPartnerId";
    public static final String RESULT_PROPERTY_AGREEMENT_REMOTE_PARTNER_ID = "result.agreementRemotePartnerId";
    public static final String RESULT_PROPERTY_NUMBER_OF_PARTNERS = "result.numberOfPartners";
    public static final String RESULT_PROPERTY_PARTNERID = "result.partnerId";
    public static final String RESULT_PROPERTY_PARTNERCERTIFICATE = "result.partnercertificate";
    private static final Object RESULT_PROPERTY_PARTNERCERTIFICATE_ID = "result.partnercertificateId";

    /* Channel result properties */
    public static final String RESULT_PROPERTY_CHANNEL_SERVICE_ID_PREFIX   = "result.channelServiceId";
    /**
     * These channel result names are reached only through the literal header strings in the static
     * block, not through header constants of this class.
     */
    public static final String RESULT_PROPERTY_CHANNEL_RESULT_CODE         = "result.channelResultCode";
    public static final String RESULT_PROPERTY_CHANNEL_RESULT_TEXT         = "result.channelResultText";
    public static final String RESULT_PROPERTY_CHANNEL_RECEIVER_XPVERSION  = "result.channelReceiverXPversion";
    public static final String RESULT_PROPERTY_CHANNEL_SENDER_XPVERSION    = "result.channelSenderXPversion";
    

    public static final Object CERT_UPDATE_ID = "X-CertID";
    
    
    
    /**
     * used to Map result value codes to the result properties 
     */
    protected final static Map RESULT_KEY_MAPPING;

    static {
        // Maps header names found in messenger responses to the result.* property names. Filled
        // only here. "X-CallalorXP-ServiceId" maps to the channel service id prefix.
        RESULT_KEY_MAPPING = new HashMap();
        // Keys are header or parameter names and values are result.* names. The map is raw-typed,
        // so a lookup returns Object and needs a cast to String.
        RESULT_KEY_MAPPING.put(XP_MESSAGE_RESULT_CODE,   RESULT_PROPERTY_XP_CODE);
        RESULT_KEY_MAPPING.put(MAINTENANCE_MODE,         RESULT_PROPERTY_MAINTENANCE_MODE);
        RESULT_KEY_MAPPING.put(NUMBER_SCHEMA_SETS,       RESULT_PROPERTY_NUMBER_OF_SCHEMA_SETS);
        RESULT_KEY_MAPPING.put(SCHEMA_SET,               RESULT_PROPERTY_SCHEMA_SET);
        RESULT_KEY_MAPPING.put(LOCAL_PARTNER_ID,         RESULT_PROPERTY_LOCAL_PARTNER_ID);
        RESULT_KEY_MAPPING.put(REMOTE_PARTNER_ID,        RESULT_PROPERTY_REMOTE_PARTNER_ID);
        RESULT_KEY_MAPPING.put(NUMBER_OF_AGREEMENTS,     RESULT_PROPERTY_NUMBER_OF_AGREEMENTS);
        RESULT_KEY_MAPPING.put(AGREEMENT_LOCAL_PARTNER_ID,  RESULT_PROPERTY_AGREEMENT_LOCAL_PARTNER_ID);
        RESULT_KEY_MAPPING.put(AGREEMENT_REMOTE_PARTNER_ID, RESULT_PROPERTY_AGREEMENT_REMOTE_PARTNER_ID);
        RESULT_KEY_MAPPING.put(NUMBER_OF_PARTNERS,       RESULT_PROPERTY_NUMBER_OF_PARTNERS);
        RESULT_KEY_MAPPING.put(PARTNERID,                RESULT_PROPERTY_PARTNERID);
        RESULT_KEY_MAPPING.put(PARTNER_CERTIFICATE,      RESULT_PROPERTY_PARTNERCERTIFICATE);
        RESULT_KEY_MAPPING.put(MESSAGE_ID,               RESULT_PROPERTY_MESSAGE_ID);
        RESULT_KEY_MAPPING.put(CONVERSATION_ID,          RESULT_PROPERTY_CONVERSATION_ID);
        RESULT_KEY_MAPPING.put(MESSAGE_TYPE,             RESULT_PROPERTY_MESSAGE_TYPE);
        RESULT_KEY_MAPPING.put(SCHEMA_VERSION,           RESULT_PROPERTY_SCHEMA_VERSION);
        RESULT_KEY_MAPPING.put(MESSAGE_TIME,             RESULT_PROPERTY_MESSAGE_TIME);
        RESULT_KEY_MAPPING.put(TRANSMISSION_PROTOCOL,    RESULT_PROPERTY_TRANSMISSION_PROTOCOL);
        RESULT_KEY_MAPPING.put("X-CallalorXP-Channel-ReceiverXPversion",  RESULT_PROPERTY_CHANNEL_RECEIVER_XPVERSION);
        RESULT_KEY_MAPPING.put("X-CallalorXP-Channel-Result-Code",        RESULT_PROPERTY_CHANNEL_RESULT_CODE);
        RESULT_KEY_MAPPING.put("X-CallalorXP-Channel-Result-Text",        RESULT_PROPERTY_CHANNEL_RESULT_TEXT);
        RESULT_KEY_MAPPING.put("X-CallalorXP-Channel-SenderXPversion",    RESULT_PROPERTY_CHANNEL_SENDER_XPVERSION);
        RESULT_KEY_MAPPING.put("X-CallalorXP-ServiceId",                  RESULT_PROPERTY_CHANNEL_SERVICE_ID_PREFIX);

    }

    // logger
    private final Log _log;

    /** list of registered messenger connections */
    private final LinkedList _messengers          = new LinkedList();

    /** list of unavailable messenger connections */
    private final LinkedList _unavailableMessengers = new LinkedList();
    
    /** concrete implementation of an adapter */
    private ISpecificAdapter _endAdapter;

    /** name of the log-category */
    private final String _logCategory;
    
    /**
     * Monitor for _messengers and _unavailableMessengers; every read or change of either list in
     * this class happens inside synchronized (_lock). It is separate from the instance monitor
     * used by start, addMessengerConnection and shutdown. Both addMessengerConnection and shutdown
     * take the instance monitor first and _lock second, so the two locks are always acquired in
     * the same order.
     */
    private final Object _lock = new Object();
    
    /**
     * Set by start and cleared by shutdown. It marks the adapter as started, so
     * addMessengerConnection calls start only while it is false, and it is also the loop condition
     * of the check thread.
     */
    private boolean _doUnavailableMessengerCheck;
    /**
     * Background thread created in start; shutdown interrupts it to cut its five-minute sleep
     * short.
     */
    private Thread _messengerCheck;

    /**
     * In seconds, and handed to the factory for each connection created later; changing it does
     * not touch connections already in the pool.
     */
    private int _processingTimeout = PROCESSING_TIMEOUT_DEFAULT_SECONDS;
    
    /**
     * Port for the HttpServer that receives pushes from messengers. A negative value makes start
     * skip the server, while 0 and positive values go to HttpServer.init unchanged. Only start
     * reads it, so it matters only until the adapter has started.
     */
    private int _serverPort = 0;
    
    /**
     * Optional address handed to the factory with each new connection; null unless setAdapterIP is
     * called before addMessengerConnection.
     */
    private String _adapterIP = null;

	/**
	 * Server instance kept by start. It is null when reception is disabled, when no provider is
	 * found, or after shutdown. Its getServerPort value is what each new connection is told, and
	 * -1 is sent when it is null.
	 */
	private HttpServer _server;

    /**
     * Constructs a new cached connection to the messenger.
     * The <code>messengerPath</code> depends on the messenger implementation.
     *
     * @param endAdapter
     * @param messengerHost
     * @param messengerPort
     * @param messengerPath
     * @param logCategory
     * @throws AdapterException if adapter registration fails.
     */
    public GenericAdapter(ISpecificAdapter endAdapter,
                          String messengerHost, int messengerPort, String messengerPath,
                          String logCategory)
        throws AdapterException, IOException
    {
        // Single messenger with server port 0, so the HttpServer is started, and a processing
        // timeout of 0, which the main constructor turns into the 600 second default.
        this(endAdapter, messengerHost, messengerPort, messengerPath, 0, logCategory);
    }

    /**
     * Constructs a new cached connection to the messenger.
     * Use -1 as <code>serverPort</code> to turn off the http server.
     *
     * @param endAdapter
     * @param messengerHost
     * @param messengerPort
     * @param messengerPath
     * @param serverPort port to receive push messages. 
     * @param logCategory
     * @throws AdapterException if adapter registration fails.
     */
    public GenericAdapter(ISpecificAdapter endAdapter,
                          String messengerHost, int messengerPort, String messengerPath,
                          int serverPort,
                          String logCategory)
        throws AdapterException, IOException
    {
      // Passes a timeout of 0, which the main constructor replaces with
      // PROCESSING_TIMEOUT_DEFAULT_SECONDS.
      this(endAdapter,messengerHost,messengerPort,messengerPath,serverPort,logCategory,0);
    }

    /**
     * 
     * @param endAdapter
     * @param messengerHost
     * @param messengerPort
     * @param messengerPath
     * @param serverPort
     * @param logCategory
     * @param processingTimeout - Timeout for processing in seconds
     * @throws AdapterException
     * @throws IOException
     */
    public GenericAdapter(ISpecificAdapter endAdapter,
                          String messengerHost, int messengerPort, String messengerPath,
                          int serverPort,
                          String logCategory, int processingTimeout)
        throws AdapterException, IOException
    {
      // Wraps each single value in a one-element array so that the multi-messenger constructor
      // does all validation and registration.
      this(endAdapter, new String[]{ messengerHost }, new int[]{ messengerPort }, new String[]{ messengerPath },
           new int[]{ serverPort },
           logCategory,
           processingTimeout);
    }


    /**
     * Constructs a new cached connection to the messenger.
     *
     * @param endAdapter
     * @param messengerHosts
     * @param messengerPorts
     * @param messengerPaths
     * @param logCategory
     * @throws AdapterException if adapter registration fails.
     */
    public GenericAdapter(ISpecificAdapter endAdapter,
                          String[] messengerHosts, int[] messengerPorts, String[] messengerPaths,
                          String logCategory)
        throws AdapterException, IOException
    {
      // A null serverPorts makes the main constructor use port 0 for every messenger, so the
      // HttpServer is started.
      this(endAdapter,messengerHosts,messengerPorts,messengerPaths,null,logCategory);
    }
    
    /**
     * Constructs a new cached connection to the messenger.
     * Use -1 as <code>serverPort</code> to turn off the http server.
     *
     * @param endAdapter
     * @param messengerHosts
     * @param messengerPorts
     * @param messengerPaths
     * @param serverPorts ports to receive push messages.
     * @param logCategory
     * @throws AdapterException if adapter registration fails.
     */
    public GenericAdapter(ISpecificAdapter endAdapter,
                          String[] messengerHosts, int[] messengerPorts, String[] messengerPaths,
                          int[] serverPorts,
                          String logCategory)
        throws AdapterException, IOException
    {
      
      // Passes the default timeout explicitly; passing 0 here would end in the same value.
      this(endAdapter,messengerHosts,messengerPorts,messengerPaths,serverPorts,logCategory,PROCESSING_TIMEOUT_DEFAULT_SECONDS);
    }
    
    /**
     * Main constructor, where every other multi-argument constructor ends. It registers with each
     * listed messenger, tolerates individual failures, and throws only when no messenger accepts
     * the adapter.
     */
    public GenericAdapter(ISpecificAdapter endAdapter,
                          String[] messengerHosts, int[] messengerPorts, String[] messengerPaths,
                          int[] serverPorts,
                          String logCategory, int processingTimeout)
        throws AdapterException, IOException
    {
        // Initialises _logCategory and _log first, since the registration loop below logs through
        // _log.
        this(logCategory);

        // Must come before any addMessengerConnection call, because start rejects a null end
        // adapter and registration uses its ID.
        setEndAdapter(endAdapter);
        
        // 0 selects the default; any other value, negative ones included, is kept as given.
        if (processingTimeout==0)
            processingTimeout = PROCESSING_TIMEOUT_DEFAULT_SECONDS;
        setProcessingTimeout(processingTimeout);

        // Only one HttpServer serves all messengers, so the per-messenger ports collapse into a
        // single serverPort; -1 means no entry asked for a server.
        int serverPort = -1;
        int[] sPorts = null;
        // Without a ports array every messenger gets 0, and the server is enabled on port 0.
        if(serverPorts == null){
          sPorts = new int[messengerHosts.length];
          for (int i=0; i < sPorts.length; i++) {
            sPorts[i] = 0;
          }    
          serverPort = 0;
        }
        else{
          sPorts = serverPorts;
          
          // Scans for the first positive port, which wins and ends the loop. A 0 seen before it
          // lifts serverPort from -1 to 0, and negative entries are skipped. Example: {-1, 0,
          // 8080} goes -1, then 0, then 8080. Example: {-1, -1} stays -1, so start will not launch
          // the server.
          for (int i=0; i < serverPorts.length; i++) {
            int port = serverPorts[i];
            if(port == 0 && serverPort < 0 )
              serverPort = 0;
            else if(port > 0) {
              serverPort = port;
              break;
            }
          }        
          
        }

        // Checked after the port scan but before any connection is attempted. All four arrays must
        // be non-empty and equally long, otherwise nothing is registered. sPorts is used here only
        // for its length.
        if (messengerHosts.length <= 0
            || messengerHosts.length != messengerPorts.length
            || messengerHosts.length != messengerPaths.length
            || messengerHosts.length != sPorts.length) {
          throw new AdapterException("Unable to create multiple messenger connection. Parameter count is not identical.");
        }

        // ready to connect to the messenger

        // set the server port
        setServerPort(serverPort);

        // Counts messengers that accepted registration. A failing host is logged and skipped so
        // that the later hosts are still tried.
        int connectedMessengers = 0;
        for (int i=0; i < messengerHosts.length; i++) {
          try {
            // The first successful pass through here also runs start, which launches the
            // HttpServer and the check thread before registering.
            addMessengerConnection(messengerHosts[i], messengerPorts[i], messengerPaths[i]);
            connectedMessengers++;
          }
          catch (Exception e) {
            _log.error("could not register with messenger at "+messengerHosts[i]+":"+messengerPorts[i]+" "+e.getMessage());
          }
        }

        if (_log.isInfoEnabled()) _log.info("Initialized "+connectedMessengers+" messenger connections.");

        // shutdown stops the check thread and, through stopServer, the HttpServer that start may
        // have launched before registration failed. It then throws, so a failed construction
        // leaves neither running.
        if (connectedMessengers==0) 
        {
          shutdown();
          throw new AdapterException("could not register Adapter with any Messenger instance.");
        }
    }

    public ISpecificAdapter getEndAdapter() {
        return _endAdapter;
    }

    /**
     * Replaces the adapter whose ID is sent with every later call. The HttpServer keeps the
     * adapter it was given when start ran.
     */
    public void setEndAdapter(ISpecificAdapter endAdapter) {
        this._endAdapter = endAdapter;
    }


    public int getProcessingTimeout() {
        return _processingTimeout;
    }

    /**
     * Affects only connections created afterwards, since addMessengerConnection reads the value
     * when it asks the factory for a connection.
     */
    public void setProcessingTimeout(int processingTimeout) {
        this._processingTimeout = processingTimeout;
    }

    
    public int getServerPort() {
        return _serverPort;
    }
    
    /**
     * Read only by start; once the adapter has started, a new value has no effect on the running
     * HttpServer.
     */
    public void setServerPort(int serverPort) {
        _serverPort = serverPort;
    }
    
    public String getAdapterIP() {
        return _adapterIP;
    }
    
    /**
     * Read in addMessengerConnection. The constructors have already created their connections, so
     * a value set afterwards reaches only later additions.
     */
    public void setAdapterIP(String adapterIP) {
        _adapterIP = adapterIP;
    }
    
    /**
     * Minimal constructor that sets up logging only, with no end adapter, no connections and
     * nothing started. setEndAdapter must be called before addMessengerConnection, otherwise start
     * throws because the end adapter is not set.
     */
    public GenericAdapter(String logCategory) {
        _logCategory = logCategory;
        _log = LogFactory.getFactory().getInstance(logCategory + ".GenericAdapter");
    }


    /**
     * Starts the optional HttpServer and the reconnect thread. It is called from
     * addMessengerConnection while the instance monitor and _lock are held, and it throws if
     * already started, so it runs once per start and shutdown cycle.
     */
    private synchronized void start()
      throws AdapterException, IOException
    {
      if(_doUnavailableMessengerCheck){
        throw new AdapterException("GenericAdapter is already initialized.");
      }
      
        // Checked before anything is launched, because both the server and the thread name use the
        // end adapter.
        if(_endAdapter == null)
            throw new AdapterException("EndAdapter is not set.");
        
        // start http server
        if(_serverPort >= 0) {
            
          // server will listen for messenger events
            try {
            	// HttpServer implementations are found through ServiceLoader. Each provider found
            	// is initialised with the end adapter, port, thread count and log category, and
            	// _server ends up pointing to the last one. With no provider, _server stays null
            	// and connections are told server port -1.
            	ServiceLoader<HttpServer> loader = ServiceLoader.load(HttpServer.class);
            	Iterator<HttpServer> iterator = loader.iterator();
            	while (iterator.hasNext()) {
            		HttpServer httpServer = iterator.next();
            		httpServer.init(_endAdapter, _serverPort,
            				_endAdapter.getNumberOfParallelThreads(), _logCategory);
            		_server = httpServer;
				}
                
            } catch (IOException e) {
                // An IOException from a provider passes through unchanged. Any other exception is
                // logged and wrapped in an IOException, so callers see one failure type.
                throw e;
            } catch (Exception e) {
                _log.error("http server could not be started: "+e);
                throw new IOException("Http server could not be started: "+e);
            }
        }
        else
          
          _log.info("Message reception is disabled. Http Server is not started");
        
        // Set before the thread starts, so its loop condition already holds on its first check.
        _doUnavailableMessengerCheck = true;
        _messengerCheck = new Thread(new Runnable() {
          public void run() {
            while (_doUnavailableMessengerCheck) {
              try {
                // 1000*60*5 = 300000 ms, so parked connections are retested every five minutes. An
                // interrupt from shutdown ends the sleep early, and the loop then sees the cleared
                // flag.
                Thread.sleep(1000*60*5);
                // Holding _lock keeps the retest from racing with getMessengerConnection, which
                // moves connections between the same two lists.
                synchronized (_lock)
                {
                  if (_unavailableMessengers.size()>0) checkUnavailableMessengers();
                }
              }
              catch (InterruptedException e) {}
            }
          }
        });

        _messengerCheck.setName("MessengerConnectionCheck["+_endAdapter.getID()+"]");
        // Daemon, so this thread alone does not keep the JVM running if shutdown is never called.
        _messengerCheck.setDaemon(true);
        _messengerCheck.start();
      
    }


    /**
     * Sets the server port and then adds the connection. The port takes effect only if this call
     * is the one that runs start.
     */
    public void addMessengerConnection(String messengerHost, int messengerPort, String messengerPath, int serverPort)
       throws AdapterException, IOException
    {
      setServerPort(serverPort);
      
      addMessengerConnection(messengerHost, messengerPort, messengerPath);
    }
 
    /**
     * Registers the end adapter with one more messenger and appends the connection to the pool
     * only after the messenger confirms.
     */
    public synchronized void addMessengerConnection(String messengerHost, int messengerPort, String messengerPath)
       throws AdapterException, IOException
    {
      synchronized (_lock) {
        IMessengerCommunicationFactory messengerCommunicationFactory
          = MessengerCommunicationFactory.getInstance();

        // Lazy start: the first connection added, or the first one after a shutdown, launches the
        // server and the check thread.
        if(!_doUnavailableMessengerCheck)
          start();
        
        // The port the running HttpServer reports, or -1 when there is no server, is what this
        // messenger is told for pushing messages.
        int usedServerPort = _server == null ? -1 : _server.getServerPort(); 
        
        // Try to connect the messenger 
        IMessengerCommunication messenger =
          messengerCommunicationFactory.getMessengerConnection(_endAdapter, messengerHost, messengerPort, messengerPath, _logCategory, 
                                                               _processingTimeout, usedServerPort,_adapterIP);
        if (_log.isDebugEnabled())
          _log.debug("Registering Adapter at Messenger.");

        MessageResult result;
        try {
            // Any result other than ADAPTER_SUCCESSFULLY_REGISTERED is turned into an
            // AdapterException, so the catch below handles refusals and thrown AdapterExceptions
            // alike.
            result = messenger.registerAdapter(_endAdapter);
            if (!result.equals(MessageResult.ADAPTER_SUCCESSFULLY_REGISTERED)) {
              throw new AdapterException("Adapter not registered:" + result.getDescription());
            }    
        } catch (AdapterException e) {
            // Best-effort unregister by ID, so the messenger is not left with a half-finished
            // registration. Its own failure is ignored and the original exception is rethrown.
            // Other exception types from registerAdapter skip this block and propagate directly.
            try {
              messenger.unregisterAdapter(_endAdapter.getID() );
            } catch (Exception e1) {
                // ignore
            }
            throw e;
        }
        // Reached only after a confirmed registration, so _messengers holds only connections that
        // accepted the adapter.
        _messengers.add(messenger);
      }
    }

    /**
     * @param message
     * @throws AdapterException
     */
    public MessageResult archiveMessage( BackEndMessage message ) 
        throws AdapterException
    {
        // Takes the next working connection from the rotation, or throws AdapterException if none
        // is left.
        IMessengerCommunication messengerCommunication = getMessengerConnection();
        
        MessageResult messageResult;
        
        // The caller's context class loader is saved here and restored in finally, even when the
        // call throws. During the call the thread uses the loader that defined the connection
        // class, so context-loader lookups inside the call resolve there. The same pattern wraps
        // every messenger call below.
        ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
        
        try {
            ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
            Thread.currentThread().setContextClassLoader(classLoader);
            
            // No retry on another connection: an AdapterException from this connection reaches the
            // caller.
            messageResult = messengerCommunication.archiveDocument(message,_endAdapter.getID());
        } finally { 
            Thread.currentThread().setContextClassLoader(threadContext);
        }
        
		return messageResult;
	}
    
    /**
     * Asks one connection from the rotation, so the list comes from that messenger alone and is
     * not merged across the pool.
     */
    public String[] getFullPartnerList() throws AdapterException {
	IMessengerCommunication messengerCommunication = getMessengerConnection();

	String[] result;
	
	ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
	
	try {
	    ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
	    Thread.currentThread().setContextClassLoader(classLoader);
	    
	    result = messengerCommunication.getFullPartnerList();
	} finally { 
	    Thread.currentThread().setContextClassLoader(threadContext);
	}

	return result;
    } 
   
    /**
     * Same single-connection pattern as getFullPartnerList, with the context loader swapped for
     * the duration of the call.
     */
    public String[] getLocalPartnerList() throws AdapterException {
	IMessengerCommunication messengerCommunication = getMessengerConnection();
	
	String[] result;
	
	ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
	
	try {
	    ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
	    Thread.currentThread().setContextClassLoader(classLoader);
	    
	    result = messengerCommunication.getLocalPartnerList();
	} finally { 
	    Thread.currentThread().setContextClassLoader(threadContext);
	}

	return result;
    } 
    
    /**
     * Also served by just the next connection in the rotation, so consecutive calls may reach
     * different messengers.
     */
    public String[] getRemotePartnerList() throws AdapterException {
	IMessengerCommunication messengerCommunication = getMessengerConnection();

	String[] result;
	
	ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
	
	try {
	    ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
	    Thread.currentThread().setContextClassLoader(classLoader);
	    
	    result = messengerCommunication.getRemotePartnerList();
	} finally { 
	    Thread.currentThread().setContextClassLoader(threadContext);
	}

	return result;
    }

	/**
	 * Returns whatever array the chosen connection produces; this method neither copies nor checks
	 * it.
	 */
	public de.seldadex.xmlpipe.adapter.AgreementPartners[] getAgreementPartnersList() throws AdapterException {
	IMessengerCommunication messengerCommunication = getMessengerConnection();
	
	AgreementPartners[] result;
	
	ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
	
	try {
	    ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
	    Thread.currentThread().setContextClassLoader(classLoader);
	    
	    result = messengerCommunication.getAgreementPartnersList();
	} finally { 
	    Thread.currentThread().setContextClassLoader(threadContext);
	}	    
	    
	return result;
    }
    
	/**
	 * A false result reflects only the one messenger asked; the other pooled messengers are not
	 * consulted.
	 */
	public boolean partnerExists(String partnerID) throws AdapterException {
	IMessengerCommunication messengerCommunication = getMessengerConnection();

	boolean result;
	
	ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
	
	try {
	    ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
	    Thread.currentThread().setContextClassLoader(classLoader);
	    
	    result = messengerCommunication.partnerExists(partnerID);
	} finally { 
	    Thread.currentThread().setContextClassLoader(threadContext);
	}
	    
	return result;
    }

	/**
	 * Both IDs are forwarded unchanged, and this method adds no checks for null or empty IDs.
	 */
	public String[] getSchemaSets(String localPartnerID, String remotePartnerID) throws AdapterException {
	IMessengerCommunication messengerCommunication = getMessengerConnection();
	
	String[] result;
	
	ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
	
	try {
	    ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
	    Thread.currentThread().setContextClassLoader(classLoader);
	    
	    result = messengerCommunication.getSchemaSets(localPartnerID, remotePartnerID);
	} finally { 
	    Thread.currentThread().setContextClassLoader(threadContext);
	}
	
	return result;
    }
 
    
	/**
     * @param message
     * @throws AdapterException
     */
    public MessageResult sendMessage( BackEndMessage message ) 
        throws AdapterException
    {
        // One connection from the rotation carries the message; a failure there is not retried on
        // another messenger.
        IMessengerCommunication messengerCommunication = getMessengerConnection();
        
        MessageResult messageResult;
        
        ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
        try {
            ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
            Thread.currentThread().setContextClassLoader(classLoader);
            
            try {
                // The inner finally calls cleanupTempResources whether the send succeeds or
                // throws. It runs before the outer finally restores the class loader, so the
                // message's temporary resources are released after every attempt.
                messageResult = messengerCommunication.sendOutboundDocument(message,_endAdapter.getID());
            } 
            finally {
                // clean up temp resources
                message.cleanupTempResources();
            }
        } finally { 
            Thread.currentThread().setContextClassLoader(threadContext);
        }
        return messageResult;
    }

    /**
     * Sends raw bytes over a single connection; the array goes through as given, and the channel
     * result is returned as is.
     */
    public ChannelResult sendData(String fromPartnerID, String toPartnerID, String serviceID, byte[] data, boolean isSecuredConnection) 
        throws AdapterException
    {
        IMessengerCommunication messengerCommunication = getMessengerConnection();
        
        ChannelResult messageResult;
        ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
        try {
            ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
            Thread.currentThread().setContextClassLoader(classLoader);
            messageResult = messengerCommunication.sendData(fromPartnerID,toPartnerID,serviceID,data,_endAdapter.getID(),isSecuredConnection);
        } finally { 
            Thread.currentThread().setContextClassLoader(threadContext);
        }
        
        return messageResult;
    }

    /**
     * Registers the service on every pooled messenger by relying on the rotation in
     * getMessengerConnection: asking for a connection as many times as there are connections
     * reaches each one once, as long as all stay connected.
     */
    public ChannelResult registerService(String serviceID) 
        throws AdapterException
    {
        List results = new ArrayList();
        // The count is read once. A connection parked during the loop shrinks the pool, so later
        // iterations may revisit a connection or throw when none is left.
        int numberOfMessengers = getNumberOfMessengerConnections();
        for (int i = 0; i < numberOfMessengers; i++) {
            ChannelResult result;
            IMessengerCommunication messengerCommunication = getMessengerConnection();
            ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
            try {
                ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
                Thread.currentThread().setContextClassLoader(classLoader);
                result = messengerCommunication.registerService(serviceID,_endAdapter.getID());
            } finally { 
                Thread.currentThread().setContextClassLoader(threadContext);
            }
            results.add(result);
        }
        for (int i = 0; i < results.size(); i++) {
            ChannelResult result = (ChannelResult) results.get(i);
            // Results with response 6 are passed over, and the first result with any other code is
            // returned. Example: codes [6, 4, 6] return the second result, while [6, 6] return the
            // first. With no connections the loops never run, and null is returned.
            if(result.getResponse() != 6)
                return result;
        }
        return (results.size() > 0 ? (ChannelResult)results.get(0) : null);
    }

    /**
     * Mirrors registerService with response code 7 in place of 6. It returns the first result
     * whose code is not 7, else the first result, or null when there are no connections.
     */
    public ChannelResult unregisterService(String serviceID) 
        throws AdapterException
    {
        List results = new ArrayList();
        int numberOfMessengers = getNumberOfMessengerConnections();
        for (int i = 0; i < numberOfMessengers; i++) {
            ChannelResult result;
            IMessengerCommunication messengerCommunication = getMessengerConnection();
            ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
            try {
                ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
                Thread.currentThread().setContextClassLoader(classLoader);
                result = messengerCommunication.unregisterService(serviceID,_endAdapter.getID());
            } finally { 
                Thread.currentThread().setContextClassLoader(threadContext);
            }
            results.add(result);
        }
        for (int i = 0; i < results.size(); i++) {
            ChannelResult result = (ChannelResult) results.get(i);
            if(result.getResponse() != 7)
                return result;
        }
        return (results.size() > 0 ? (ChannelResult)results.get(0) : null);
    }

    /**
     * The service list comes from one messenger only, the next one in the rotation.
     */
    public ChannelResult queryServiceList(String localPartnerID, String remotePartnerID) 
        throws AdapterException
    {
        IMessengerCommunication messengerCommunication = getMessengerConnection();
        ChannelResult result;
        ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
        try {
                ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
                Thread.currentThread().setContextClassLoader(classLoader);
                result = messengerCommunication.queryServiceList(localPartnerID,remotePartnerID,_endAdapter.getID());
        } 
        finally { 
                Thread.currentThread().setContextClassLoader(threadContext);
        }
        return result;
    }

  /**
   * Initiate a partner wide ping.
   * 
   * @param localPartnerID
   * @param remotePartnerID
   * @return
   * @throws AdapterException
   */
  public MessageResult sendPing( String localPartnerID, String remotePartnerID )
    throws AdapterException
  { 
    // One ping through one connection; the result of that single exchange is returned.
    IMessengerCommunication messengerCommunication = getMessengerConnection();

    MessageResult result;
    ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
    try {
      ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
      Thread.currentThread().setContextClassLoader(classLoader);
      result = messengerCommunication.pingPartner(localPartnerID, remotePartnerID, _endAdapter.getID()); 
      
    } 
    finally { 
      Thread.currentThread().setContextClassLoader(threadContext);
    }
    
    return result;
  }
  
  /**
   * Initiate a partner endpoint wide ping.
   * 
   * @param localPartnerID
   * @param remotePartnerID
   * @return
   * @throws AdapterException
   */
  public List<MessageResult> sendPings( String localPartnerID, String remotePartnerID )
    throws AdapterException
  { 
    // Same single-connection path as sendPing, but the list produced by pingPartnerEndpoints is
    // handed back without copying.
    IMessengerCommunication messengerCommunication = getMessengerConnection();

    List<MessageResult> result;
    ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
    try {
      ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
      Thread.currentThread().setContextClassLoader(classLoader);
      result    = messengerCommunication.pingPartnerEndpoints(localPartnerID, remotePartnerID, _endAdapter.getID()); 
      
    } 
    finally { 
      Thread.currentThread().setContextClassLoader(threadContext);
    }
    
    return result;
  }
  
    
    public MessageResult sendStatusRequest( String localPartnerID, String remotePartnerID, String requestedMessageID )
      throws AdapterException
    { 
      // The requested message ID and both partner IDs are forwarded unchanged to the one chosen
      // connection.
      IMessengerCommunication messengerCommunication = getMessengerConnection();

      MessageResult result;
      ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
      try {
        ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
        Thread.currentThread().setContextClassLoader(classLoader);
        result = messengerCommunication.sendStatusRequest(localPartnerID, remotePartnerID, requestedMessageID, _endAdapter.getID()); 
        
      } 
      finally { 
        Thread.currentThread().setContextClassLoader(threadContext);
      }
      
      return result;
    }
  
  public StatusResult sendLocalStatusRequest( String messageID )
      throws AdapterException
    { 
      // Unlike sendStatusRequest, only a message ID goes out, with no partner IDs, and a
      // StatusResult comes back.
      IMessengerCommunication messengerCommunication = getMessengerConnection();

      StatusResult result;
      ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
      try {
        ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
        Thread.currentThread().setContextClassLoader(classLoader);
        result = messengerCommunication.sendLocalStatusRequest(messageID,_endAdapter.getID()); 
        
      } 
      finally { 
        Thread.currentThread().setContextClassLoader(threadContext);
      }
      
      return result;
    }

	public void writeXmlDocumentTo(String messageID, OutputStream out) throws AdapterException {
	    IMessengerCommunication messengerCommunication = getMessengerConnection();

	    ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
	    try {
	            ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
	            Thread.currentThread().setContextClassLoader(classLoader);
	            // Writes into the caller's stream. This method neither flushes nor closes out, so
	            // the stream stays the caller's to manage.
	            messengerCommunication.writeXmlDocumentTo(messageID,out);
	    } 
	    finally { 
	            Thread.currentThread().setContextClassLoader(threadContext);
	    }
	}

	public void writeHtmlDocumentTo(String messageID, OutputStream out) throws AdapterException {
        IMessengerCommunication messengerCommunication = getMessengerConnection();

        ClassLoader threadContext = Thread.currentThread().getContextClassLoader();
        try {
                ClassLoader classLoader = messengerCommunication.getClass().getClassLoader();
                Thread.currentThread().setContextClassLoader(classLoader);
                // Same as writeXmlDocumentTo; the caller keeps ownership of out.
                messengerCommunication.writeHtmlDocumentTo(messageID,out);
        } 
        finally { 
                Thread.currentThread().setContextClassLoader(threadContext);
        }
    }

    /**
     * Closes all messenger connections 
     */
    public synchronized MessageResult shutdown()
    {
      // Returns the first messenger's unregister result, or a success result when the pool is
      // empty. A second call finds the flag cleared and the pool empty, and just returns that
      // success result.
      MessageResult[] mrs;
      // Only a started adapter has a thread and server to stop; the constructor's failure path may
      // call shutdown either way.
      if (_doUnavailableMessengerCheck)
      {  
        _doUnavailableMessengerCheck = false;
        // The flag is cleared before the interrupt, so the woken thread leaves its loop at once
        // instead of sleeping up to five more minutes.
        _messengerCheck.interrupt();
        
        // stop receiving messages
        if(_server != null){
        	_server.stopServer();
        }
      }
      synchronized (_lock)
      {  
        // The array is sized from the pool before draining, and removeFirst empties _messengers
        // one connection per slot.
        mrs = new MessageResult[_messengers.size()];
        for (int i = 0; i < mrs.length; i++) {
            IMessengerCommunication messenger;
            messenger = (IMessengerCommunication)this._messengers.removeFirst();
            // Do not send revoke messages if test mode is active
            String reconnectFlag = System.getProperty("callalor.xmlpipe.adapter.reconnecttest");
            // With the system property callalor.xmlpipe.adapter.reconnecttest set to "true", no
            // unregister is sent and a success result is recorded instead.
            if (reconnectFlag != null && "true".equals(reconnectFlag))
            {
              mrs[i] = new MessageResult(MessageResult.ADAPTER_SUCCESSFULLY_UNREGISTERED);
            }
            else {
                // A failed unregister is logged and the loop moves on, so one unreachable
                // messenger does not stop the others from being released.
                try {
                    MessageResult mr = messenger.unregisterAdapter(this._endAdapter.getID());
                    mrs[i] = mr;
                } catch (AdapterException e) {
                    _log.warn("could not unregister adapter '"+this._endAdapter.getID()+"' by "+messenger.getName());
                }
            }
        }
        // Parked connections are dropped without an unregister call, since they were not reachable
        // when last tested.
        _unavailableMessengers.clear();
        _server = null;
      }
      // The result of the first connection in pool order stands for all of them.
      if(mrs.length > 0 )
          return mrs[0];
      else 
          return new MessageResult(MessageResult.ADAPTER_SUCCESSFULLY_UNREGISTERED);    
    }

    /**
     * Counts only the active pool; parked connections in _unavailableMessengers are left out, so
     * the number can drop without any caller removing a connection.
     */
    public int getNumberOfMessengerConnections()
    {
      synchronized (_lock)
      {
        return _messengers.size();
      }
    }

    /**
     * Selects the connection for the next call and rotates the pool: the head is taken off and, if
     * connected, appended to the tail and returned. Example: with [A, B, C] all connected, a call
     * returns A and leaves [B, C, A]. If A were disconnected, it would be parked and B returned,
     * leaving [C, B].
     */
    private IMessengerCommunication getMessengerConnection()
      throws AdapterException
    {
      IMessengerCommunication messenger = null;
      boolean foundWorkingMessenger = false;
      synchronized (_lock)
      {
        // With an empty pool, parked connections are retested at once instead of waiting for the
        // five-minute thread, but only while the adapter is started.
        if (_messengers.size() == 0 && _doUnavailableMessengerCheck 
          && _unavailableMessengers.size()>0 ) 
        {
          checkUnavailableMessengers();
        }
        // Each pass removes one connection, so the loop ends after at most as many passes as the
        // pool held.
        while (!foundWorkingMessenger && _messengers.size() > 0 )
        {
          messenger = (IMessengerCommunication) _messengers.removeFirst();
          boolean connected = false;
          try
          {
            // isConnected may throw; the catch below treats that as not connected.
            connected = messenger.isConnected();
          }
          catch (Throwable e)
          {
            // connected is always still false here because the assignment never completed. A
            // connection whose isConnected throws is therefore parked as unavailable, and the
            // remaining connections are tried.
            if (!connected)
            {
              if (_log.isDebugEnabled())
                _log.error(messenger.getName()+" is not connected. Removing....");
              _unavailableMessengers.addLast(messenger);
              messenger = null;
            }
            else
            {
              if (_log.isTraceEnabled())
                _log.trace("Using "+messenger.getName());
              _messengers.addLast(messenger);
              foundWorkingMessenger = true;
            }
            continue;
          }
          
          // A connection that reports not connected is parked for the background retest, and the
          // next one is tried.
          if (!connected)
          {
            if (_log.isDebugEnabled())
              _log.error(messenger.getName()+" is not connected. Removing....");
            _unavailableMessengers.addLast(messenger);
            messenger = null;
          }
          else
          {
            if (_log.isTraceEnabled())
              _log.trace("Using "+messenger.getName());
            // Appending at the tail is what rotates the pool.
            _messengers.addLast(messenger);
            foundWorkingMessenger = true;
          }
        }
      }
      // messenger stays null only when every connection was parked or the pool was empty.
      if (messenger == null)
      {
        throw new AdapterException("No working messenger connections found.");
      }
      return messenger;
    }
    
    
    
    /**
     * Moves each parked connection that now reports connected back to the tail of the active pool.
     * It takes no lock itself; both callers hold _lock.
     */
    private void checkUnavailableMessengers()
    {
      // Iterator.remove is used so the list can shrink while it is being walked.
      for (Iterator it = _unavailableMessengers.iterator(); it.hasNext();)
      {
        IMessengerCommunication messenger = (IMessengerCommunication)it.next(); 
        boolean connected;
        try
        {
          connected = messenger.isConnected();
        }
        catch (RuntimeException e)
        {
          // Only RuntimeException is caught here. It counts as not connected, and the connection
          // stays parked for the next round.
          connected = false;
        }
        if (connected)
        {
          if (_log.isDebugEnabled())
            _log.debug("Successfully re-connected "+messenger.getName());
          // Re-added at the tail, so it is used after the connections that stayed available.
          _messengers.addLast(messenger);
          it.remove();
        }
      }
    }
}
