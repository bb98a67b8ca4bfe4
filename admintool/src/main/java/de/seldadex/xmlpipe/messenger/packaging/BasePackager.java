package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.listener.IListenerManager;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.IReceiveFromListener;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.ISyncReplyThreadGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CallalorKeystore;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;

/**
 * The base model of a packager. It is used by the Messenger to transform
 * {@link XpMessage}s into internal messenging formats or the other way round.
 * Each packaging has a dedicated packager containing user options
 * for its format.
 *
 */

public abstract class BasePackager
{
    /**
     * Key of the packaging option that decides whether a transmission response produces an
     * acknowledgment; see isNoAckNeeded.
     */
    public  final static String REQUEST_ACK                                 = "/RequestACK";
    public  final static String TRUE                                        = "true";
    public  final static String HTTP                                        = "http:";
    public  final static String HTTPS                                       = "https:";
    public  final static String MAILTO                                      = "mailto:";
    public  final static String SMIME                                       = "smime:";
    public  final static String FTP                                         = "ftp:";
    public  final static String FTPS                                        = "ftps:";

    public static final String  ALLOW_HEADER_IN_PAYLOAD_HEADER = "X-allow-header-in-payload";

    public static final String  ALLOW_HEADER_IN_PAYLOAD_TRUE = "true";
    public static final String  ALLOW_HEADER_IN_PAYLOAD_FALSE = "false";

    /**
     * All packagers write their data serialized in the {@link XpMessage} in
     * this file.
     */
    public static final String  TRANSMISSION_FORMAT_FILE = "xp_message.dat";

    /**
     * All packagers may optionally write their data serialized in the
     * {@link XpMessage} in this file.
     */
    public static final String  TRANSMISSION_HEADER_FILE = "xp_message_header.dat";

    /**
     * All packagers may optionally write their data serialized in the
     * {@link XpMessage} in this file.
     */
    public static final String  ENVELOPE_FILE = "packaging_envelope.xml";

    /**
     * All packagers write their header information in this file.
     * example: Date,Message-ID, ...
     */
    public static final String  HEADERS_FILE = "headers.txt";

    /*
     * Placeholders replaced by replaceWildcardValues (case insensitive)
     */

    private static final String PLACEHOLDER_TESTFLAG = "%TESTFLAG%";
    /**
     * The (?i) prefix makes each pattern match any letter case, e.g. "%testflag%" or "%TestFlag%".
     * The placeholder texts hold only letters, underscores and percent signs, so they need no
     * regex quoting.
     */
    private static final Pattern WILDCARD_TESTFLAG = Pattern.compile("(?i)"+PLACEHOLDER_TESTFLAG);
    private static final String TESTFLAG_PRODUCTION = "Production";
    private static final String TESTFLAG_TEST = "Test";

    private static final String PLACEHOLDER_MESSAGETYPE = "%MESSAGETYPE%";
    private static final Pattern WILDCARD_MESSAGETYPE = Pattern.compile("(?i)"+PLACEHOLDER_MESSAGETYPE);

    private static final String PLACEHOLDER_MESSAGEVERSION = "%MESSAGEVERSION%";
    private static final Pattern WILDCARD_MESSAGEVERSION = Pattern.compile("(?i)"+PLACEHOLDER_MESSAGEVERSION);

    private static final String PLACEHOLDER_SCHEMASET = "%SCHEMASET%";
    private static final Pattern WILDCARD_SCHEMASET = Pattern.compile("(?i)"+PLACEHOLDER_SCHEMASET);

    private static final String PLACEHOLDER_SENDERID = "%SENDERID%";
    private static final Pattern WILDCARD_SENDERID = Pattern.compile("(?i)"+PLACEHOLDER_SENDERID);

    private static final String PLACEHOLDER_SENDER_DISPLAYNAME = "%SENDER_DISPLAYNAME%";
    private static final Pattern WILDCARD_SENDER_DISPLAYNAME = Pattern.compile("(?i)"+PLACEHOLDER_SENDER_DISPLAYNAME);


    private static final String PLACEHOLDER_RECEIVERID = "%RECEIVERID%";
    private static final Pattern WILDCARD_RECEIVERID = Pattern.compile("(?i)"+PLACEHOLDER_RECEIVERID);

    private static final String PLACEHOLDER_RECEIVER_DISPLAYNAME = "%RECEIVER_DISPLAYNAME%";
    private static final Pattern WILDCARD_RECEIVER_DISPLAYNAME = Pattern.compile("(?i)"+PLACEHOLDER_RECEIVER_DISPLAYNAME);


    private static final String PLACEHOLDER_MESSAGEID = "%MESSAGEID%";
    private static final Pattern WILDCARD_MESSAGEID = Pattern.compile("(?i)"+PLACEHOLDER_MESSAGEID);

    private static final String PLACEHOLDER_CONVERSATIONID = "%CONVERSATIONID%";
    private static final Pattern WILDCARD_CONVERSATIONID = Pattern.compile("(?i)"+PLACEHOLDER_CONVERSATIONID);

    /** The messenger configuration */
    private final IMessengerConfig                          _messengerConfig;
    /** Used for managing the settings and status of all listener threads. */
    private final IListenerManager                          _listenerManager;
    /** The Messenger Database Logging Service */
    private final IMessengerLog                             _messengerLog;
    private final IMDNDataDAO                               _mdnDataDAO;
    private final IPasswordCrypt _passwordCrypt;
    private final IKeystoreBean _keystore;
    private final IProfiles _profiles;
    private final IAgreements _agreements;
    private final IIdGenerator _idGenerator;
    private final IMessageDAO _messageDAO;
    private final IReferenceDateTask _referenceDate;
    private final IFolders _folders;
    private final IReceiveFromListener _receiveFromListener;
    private final ISyncReplyThreadGenerator _syncReplyThreadGenerator;
    private final ISchemataConfig _schemataConfig;
    private final IMessengerProperties _messengerProperties;
    private final CertificateUtility _certificateUtility;
    private final AS1ObjectFactory _as1ObjectFactory;
    private final AS2ObjectFactory _as2ObjectFactory;
    private final AS3ObjectFactory _as3ObjectFactory;
    private final EbXml20UIOptions _ebXml20UIOptions;
    private final AS4UIOptions _as4UIOptions;

    public BasePackager (
            IMessengerConfig messengerConfig,
            IListenerManager listenerManager,
            IMessengerLog messengerLog,
            IMDNDataDAO mdnDataDAO,
            IPasswordCrypt passwordCrypt,
            IKeystoreBean keystore,
            IProfiles profiles,
            IAgreements agreements,
            IIdGenerator idGenerator,
            IMessageDAO messageDAO,
            IReferenceDateTask referenceDate,
            IFolders folders,
            IReceiveFromListener receiveFromListener,
            ISyncReplyThreadGenerator syncReplyThreadGenerator,
            ISchemataConfig schemataConfig,
            IMessengerProperties messengerProperties,
            CertificateUtility certificateUtility,
            AS1ObjectFactory as1ObjectFactory,
            AS2ObjectFactory as2ObjectFactory,
            AS3ObjectFactory as3ObjectFactory,
            EbXml20UIOptions EbXml20UIOptions,
            AS4UIOptions AS4UIOptions)
    {
        // Every collaborator is stored as given, without null checks; a missing one only shows up
        // when a subclass uses its getter.
        _messengerConfig = messengerConfig;
        _listenerManager = listenerManager;
        _messengerLog = messengerLog;
        _mdnDataDAO = mdnDataDAO;
        _passwordCrypt = passwordCrypt;
        _keystore = keystore;
        _profiles = profiles;
        _agreements = agreements;
        _idGenerator = idGenerator;
        _messageDAO = messageDAO;
        _referenceDate = referenceDate;
        _folders = folders;
        _receiveFromListener = receiveFromListener;
        _syncReplyThreadGenerator = syncReplyThreadGenerator;
        _schemataConfig = schemataConfig;
        _messengerProperties = messengerProperties;
        _certificateUtility = certificateUtility;
        _as1ObjectFactory = as1ObjectFactory;
        _as2ObjectFactory = as2ObjectFactory;
        _as3ObjectFactory = as3ObjectFactory;
        _ebXml20UIOptions = EbXml20UIOptions;
        _as4UIOptions = AS4UIOptions;
    }

    /**
     * Received an transmission response and evaluates it. An acknowledgment
     * might be created.
     *
     * @param	messageDataId
     * 			ID of message
     * @param	response
     * 			response of last transmission
     * @return true if the transmission did not fail, false otherwise
     */
    public boolean handleTransmissionResponse(long messageDataId, ProviderResponse response)
    {
        // Stays null if createResponse throws, so the catch below then logs against a null
        // message.
        XpMessage xpMessageAck = null;
        String replyText = null;
        Map<String, String> headers = response.getHeaders();

        if (headers != null)
        {
            // A reply text is what turns a failed transmission into an error acknowledgment; a
            // failure without it creates nothing.
            replyText = headers.get("X-reply-text");
        }

        // Every exit of this method returns the negated failure flag; whether an acknowledgment
        // was made never changes the result.
        if (response.isFailed() && replyText == null)
        {
            // failed without reply text, stop processing
            return (!response.isFailed());
        }

        try
        {
            xpMessageAck = createResponse(messageDataId);
            // The communication is looked up in the direction of the original outbound message,
            // from the ack's receiver to its sender, because createResponse swapped the two
            // parties.
            ICommunication com = xpMessageAck.getAgreement().getCommunication(xpMessageAck.getReceiverLocalId(), xpMessageAck.getSenderLocalId());

            try
            {
                // An agreement that does not request acknowledgments, or lacks the option, ends
                // here before anything is written to the database.
                if (isNoAckNeeded(com))
                {
                    return (!response.isFailed());
                }
            }
            catch (OptionNotFoundException e)
            {
                // option not found, no ACK is created
                return (!response.isFailed());
            }
            // Registration happens only once an ack is wanted, so skipped acknowledgments leave no
            // record.
            getMessageDAO().registerMessage(xpMessageAck);
        }
        catch (Exception e)
        {
            getLogger().fatal(xpMessageAck, e.toString());
            // an exception implies we should stop processing the message
            return (!response.isFailed());
        }

        // The ack flag is set after registration, so registerMessage sees the message without it.
        xpMessageAck.setIsAck(true);

        try
        {
            XpAcknowledgment ack = new XpAcknowledgment(xpMessageAck,
                    xpMessageAck.getReferenceId(), xpMessageAck.getMessageTimestamp(),
                    getReferenceDate().getReferenceDate());

            // Reaching this point with a failed response implies a reply text exists, since the
            // failed-without-text case returned above.
            if (response.isFailed())
            {
                if (replyText != null)
                {
                    ack.setOverallResult("Error");
                    // Example: protocol "AS2" and reply text "timeout" give the error detail "AS2
                    // timeout".
                    ack.addError("Error", response.getProtocol() + " " + replyText);
                }
            }
            else
            {
                ack.setOverallResult("Success");
                ack.addError("Success", "Message was successfully received");
            }

            // Saved in a subfolder of the inbound work folder named after the ack's database id,
            // e.g. id 42 gives <inbound work folder>/42.
            File ackRef = ack.saveToDisk(new File(getFolders().getWorkInboundFolder(), String.valueOf(xpMessageAck.getDatabaseId())));
            xpMessageAck.setCurrentContentReference(ackRef);
            // The ack is handed to the receive listener as an inbound message, so it follows the
            // normal receive path.
            getReceiveFromListener().handleMessage(xpMessageAck);
        }
        catch (JAXBException e)
        {
            // A marshalling failure is logged only at debug level; like every other failure here
            // it leaves the returned result unchanged.
            getLogger().debug(xpMessageAck, "could not store Xp-ACK... stop further processing now:"+e);
        }
        catch (Exception e)
        {
            getLogger().fatal(xpMessageAck, "Acknowledgment could not be processed: " + e.toString());
        }
        return (!response.isFailed());
    }

    /**
     * Predicate noAckNeeded() to check if no ACK is needed.
     *
     * @param communication	Communication object
     * @return true if no ACK is needed and message may be removed
     * @throws OptionNotFoundException if the option is not configured
     */
    protected boolean isNoAckNeeded(ICommunication communication) throws OptionNotFoundException
    {
        // Only the exact, case-sensitive value "true" requests an ack; "TRUE", an empty string or
        // null all mean no ack.
        return !TRUE.equals(communication.getPackagingOptionValue(REQUEST_ACK));
    }

    /**
     * Builds the acknowledgment for a stored message: sender and receiver are swapped, the
     * original message becomes the reference and a fresh message id is generated. Throws if the
     * message info or the agreement cannot be loaded.
     */
    private XpMessage createResponse(long messageDataId) throws DbException, AgreementException
    {
        MessageInfo messageInfo = getMessageDAO().getMessageInfo(messageDataId);

        XpMessage ack = new XpMessage();

        ack.setMessageId(getIdGenerator().generateMessageId());

        ack.setConversationId(messageInfo.getConversationId());
        ack.setConversationDatabaseId(messageInfo.getConversationDatabaseId());
        ack.setReferenceId(messageInfo.getMessageId());
        ack.setReferenceDatabaseId(messageInfo.getDatabaseId());
        ack.setSenderLocalId(messageInfo.getReceiverId());
        ack.setReceiverLocalId(messageInfo.getSenderId());
        // Marked inbound because it is delivered locally through the receive listener rather than
        // sent out.
        ack.setInboundMessage(true);
        ack.setMessageTimestamp(getReferenceDate().getReferenceDate());
        // Type, version and schema set are fixed values, independent of those of the acknowledged
        // message.
        ack.setMessageType("ACK");
        ack.setMessageVersion("2.1");
        ack.setSchemaSet("callalor");
        ack.setMessengerId(messageInfo.getMessengerId());
        ack.setProtocol(messageInfo.getProtocol());
        ack.setMessagePackaging(messageInfo.getPackagingId());

        IAgreement agreement = getAgreements().getAgreement(ack.getSenderLocalId(),
                ack.getReceiverLocalId());

        ack.setAgreement(agreement);
        // Here the communication is taken in the ack's own direction, unlike the lookup in
        // handleTransmissionResponse.
        ack.setCommunication(agreement.getCommunication(ack.getSenderLocalId(),
                ack.getReceiverLocalId()));

        return ack;
    }

    /**
     * Stores a pre queueing transmission format of an {@link XpMessage} for
     * a specific transport protocol. This method is called for every packager
     * immediately on checkin of the message.
     *
     * @param xpMessage
     * 				The XP message to store (direction out)
     * @param transmissionFormatFile
     * 				The file name relative to the messengers work/messagedata
     * 				folder to contain the transmission format
     * @param transmissionHeaderFile
     * 				The file name of the header file to be used
     *
     * @throws PackagingException
     */
    public abstract void storePrequeueingFormat(XpMessage xpMessage, File transmissionFormatFile, File transmissionHeaderFile) throws PackagingException;

    /**
     * Stores a post queueing transmission format of an {@link XpMessage} for
     * a specific transport protocol. This method is called for every packager
     * immediately before transmission of a delayed message occurs. It might be
     * used to generate envelopes that contain outbound timestamps.
     * Does nothing by default.
     *
     * @param communication
     *              The communication of this transmission
     * @param ttl
     *              The time to live of this transmission
     * @param work
     *              The work folder of the message
     *
     * @throws PackagingException
     */
    public void storePostqueueingFormat(ICommunication communication, long ttl, File work) throws PackagingException
    {
    }

    /**
     * Called by the Dispatcher to get an ack for an {@link XpMessage} received
     * by this packaging.
     *
     * Each of the results is translated into one CallalorException and receipt.
     *
     * If null no ack is created at all.
     *
     * @param	exceptions
     * 			processing results of the message
     * @param	xpMessage
     * 			processed message
     * @param	signAcknowledgment
     * 			true if we should sign the ack
     * @return the ack message
     */
    public abstract XpMessage createAsyncAck(List<ProcessingResult> exceptions, XpMessage xpMessage, boolean signAcknowledgment) throws PackagingException;


    /**
     * Creates and returns an error repsonse for the recevied XpMessage. Errors
     * in this file will be delivered with async MDN instead of defined sync
     * reply thread mechanisms.
     *
     * An example would be PartnerID ambugity due to empty AS2-From header.
     *
     * @param results An non-empty list of processing errors
     * @param xpMessage The message which triggered an error
     * @param signAcknowledgment true if we should sign the ack
     *
     * @return The error reponse to the received message.
     *
     * @throws PackagingException Thrown if the creation of the response file failed
     * due to erros in the packager.
     */
    public abstract XpMessage createErrorResponse(List<ProcessingResult> results, XpMessage xpMessage, boolean signAcknowledgment) throws PackagingException;


    /**
     * Returns the path inside the packaging XML configuration where the
     * encryption profile is stored.
     *
     * Defaults to the feature that a packaging does not support encryption and
     * throws an IllegalAccessError. Must therefore be overwritten by
     * supporting packagers.
     *
     * Thrown exception is used to denote an invalid program flow.
     * It is not used by normal execution.
     *
     * @return The path giving a hint for {@link Preferences} to be used to
     * retrieve the encryption profile configuration.
     */
    public String getPackagingEncryptionPath ()
    {
        throw new IllegalAccessError("The packaging doesn't support encryption.");
    }

    /**
     * Returns the path inside the packaging XML configuration where the
     * signing profile is stored.
     *
     * Defaults to the feature that a packaging does not support signing.
     * Support for signing should therefore be overwritten by supporting
     * packagers.
     *
     * @return The path giving a hint for {@link Preferences} to be used to
     * retrieve the signing profile configuration.
     */
    public String getPackagingSignPath ()
    {
        // A null result stands for no signing support.
        return null;
    }

    /**
     * Returns the path inside the packaging XML configuration where the
     * ACK signing profile is stored.
     *
     * Defaults to the signing path of the packaging.
     *
     * @return The path giving a hint for {@link Preferences} to be used to
     * retrieve the ACK signing profile configuration.
     */
    public String getPackagingAckSignPath ()
    {
        return getPackagingSignPath();
    }

    /**
     * Replaces templates in the given text with the values
     * represented by the names.
     * <p>
     * A template is denoted by a name prepended and followed by %
     * like %SENDERID% (case insensitive).
     * The value for <i>%SENDERID%</i> is taken from the message's
     * internal sender id.
     * @param xpMessage
     * 			message to receive data from
     * @param text
     * 			text with templates
     * @return modified text
     */
    protected String replaceWildcardValues(XpMessage xpMessage, String text)
    {
        // Null text throws a NullPointerException at the contains check below.
        String value = text;

        // Text without any percent sign is returned unchanged without running any pattern.
        if (!value.contains("%"))
        {
            return value;
        }

        // The presence check and the pattern both ignore case, so "%messagetype%" and every other
        // case variant are replaced.
        if (WILDCARD_MESSAGETYPE.matcher(value).find())
        {
            // A null message value throws here; only the display name lookups below
            // catch failures.
            value = WILDCARD_MESSAGETYPE.matcher(value).replaceAll(Matcher.quoteReplacement(xpMessage.getMessageType()));
        }


        if (WILDCARD_MESSAGEVERSION.matcher(value).find())
        {
            value = WILDCARD_MESSAGEVERSION.matcher(value).replaceAll(Matcher.quoteReplacement(xpMessage.getMessageVersion()));
        }

        if (WILDCARD_SCHEMASET.matcher(value).find())
        {
            value = WILDCARD_SCHEMASET.matcher(value).replaceAll(Matcher.quoteReplacement(xpMessage.getSchemaSet()));
        }

        // Replacements run one after another on the previous result, so a value that itself
        // contains a later placeholder, e.g. a message id holding "%SENDERID%", gets that
        // placeholder replaced as well.
        if (WILDCARD_MESSAGEID.matcher(value).find())
        {
            value = WILDCARD_MESSAGEID.matcher(value).replaceAll(Matcher.quoteReplacement(xpMessage.getMessageId()));
        }
        if (WILDCARD_CONVERSATIONID.matcher(value).find())
        {
            value = WILDCARD_CONVERSATIONID.matcher(value).replaceAll(Matcher.quoteReplacement(xpMessage.getConversationId()));
        }
        if (WILDCARD_SENDERID.matcher(value).find())
        {
            value = WILDCARD_SENDERID.matcher(value).replaceAll(Matcher.quoteReplacement(xpMessage.getSenderInternalId()));
        }
        if (WILDCARD_SENDER_DISPLAYNAME.matcher(value).find())
        {
            try
            {
                // A missing profile or a null display name throws inside the try, and the
                // placeholder stays in the text.
                value = WILDCARD_SENDER_DISPLAYNAME.matcher(value).replaceAll(Matcher.quoteReplacement(getProfiles().getProfileForLocalId(xpMessage.getSenderLocalId()).getDisplayName()));
            }
            catch (Exception e)
            {
                // display name not available, placeholder stays
            }
        }
        if (WILDCARD_RECEIVERID.matcher(value).find())
        {
            value = WILDCARD_RECEIVERID.matcher(value).replaceAll(Matcher.quoteReplacement(xpMessage.getReceiverInternalId()));
        }
        if (WILDCARD_RECEIVER_DISPLAYNAME.matcher(value).find())
        {
            try
            {
                value = WILDCARD_RECEIVER_DISPLAYNAME.matcher(value).replaceAll(Matcher.quoteReplacement(getProfiles().getProfileForLocalId(xpMessage.getReceiverLocalId()).getDisplayName()));
            }
            catch (Exception e)
            {
                // display name not available, placeholder stays
            }
        }
        // Example: a test message turns "%TESTFLAG%" into "Test", any other message into
        // "Production".
        if (WILDCARD_TESTFLAG.matcher(value).find())
        {
            if (xpMessage.isTestMessage())
            {
                value = WILDCARD_TESTFLAG.matcher(value).replaceAll(TESTFLAG_TEST);
            }
            else
            {
                value = WILDCARD_TESTFLAG.matcher(value).replaceAll(TESTFLAG_PRODUCTION);
            }
        }

        return value;
    }

    /**
     * Tests if string is neither null nor empty
     * @param s 	checked string
     * @return true if the string is non null and non empty
     */
    protected boolean isNotEmpty(String s)
    {
        // Null and "" count as empty; a whitespace-only string such as " " is not empty.
        return (StringUtils.isNotEmpty(s));
    }

    /**
     * Test if string is null or empty
     * @param s 	checked string
     * @return true or false
     */
    protected boolean isEmpty(String s)
    {
        return (StringUtils.isEmpty(s));
    }

    /**
     * Return the appropriate logger for this instance.
     * @return log
     */
    protected abstract Log getLogger();

    /**
     * Returns the default options for the packaging support and is used in the
     * preferences dialog and to display the popup help for the given options.
     * the uio is immutable so don't change its internal values just
     * clone them
     * @return all supported options for the packaging
     */
    public abstract UIOption [] getUIOptions();
    /**
     * Returns the messenger configuration.
     * @return messenger configuration
     */
    protected IMessengerConfig getMessengerConfig()
    {
        return _messengerConfig;
    }
    /**
     * Returns the configured ListenerManager. Use this method to get a
     * reference to the listenerManager object.
     * @return
     */
    protected IListenerManager getListenerManager()
    {
        return _listenerManager;
    }

    /**
     * Returns the configured MessengerLogService. Use this method to get a reference to the
     * messenger log service object.
     * @return
     */
    protected IMessengerLog getMessengerLog()
    {
        return _messengerLog;
    }

    protected IMDNDataDAO getMdnDataDAO()
    {
        return _mdnDataDAO;
    }

    protected IPasswordCrypt getPasswordCrypt()
    {
        return _passwordCrypt;
    }

    protected CallalorKeystore getKeystore()
    {
        // Fetched from the keystore bean on each call rather than held in a field.
        return _keystore.getKeystore();
    }

    protected IProfiles getProfiles()
    {
        return _profiles;
    }

    protected IIdGenerator getIdGenerator()
    {
        return _idGenerator;
    }

    protected IMessageDAO getMessageDAO()
    {
        return _messageDAO;
    }

    protected IReferenceDateTask getReferenceDate()
    {
        return _referenceDate;
    }

    protected ISyncReplyThreadGenerator getSyncReplyThreadGenerator()
    {
        return _syncReplyThreadGenerator;
    }

    protected IFolders getFolders()
    {
        return _folders;
    }

    protected IReceiveFromListener getReceiveFromListener()
    {
        return _receiveFromListener;
    }

    protected IAgreements getAgreements()
    {
        return _agreements;
    }

    /**
     * @return the AS1ObjectFactory
     */
    public AS1ObjectFactory getAs1ObjectFactory()
    {
        return _as1ObjectFactory;
    }

    /**
     * @return the _as2ObjectFactory
     */
    public AS2ObjectFactory getAs2ObjectFactory()
    {
        return _as2ObjectFactory;
    }

    /**
     * @return the _as3ObjectFactory
     */
    public AS3ObjectFactory getAs3ObjectFactory()
    {
        return _as3ObjectFactory;
    }

    protected EbXml20UIOptions getEbXml20UIOptions()
    {
        return _ebXml20UIOptions;
    }

    protected AS4UIOptions getAS4UIOptions()
    {
        return _as4UIOptions;
    }

    protected ISchemataConfig getSchemataConfig()
    {
        return _schemataConfig;
    }

    protected IMessengerProperties getMessengerProperties()
    {
        return _messengerProperties;
    }

    protected CertificateUtility getCertificateUtility()
    {
        return _certificateUtility;
    }
}
