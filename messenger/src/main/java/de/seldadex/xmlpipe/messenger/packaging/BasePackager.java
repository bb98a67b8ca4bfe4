package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CallalorKeystore;
import de.seldadex.xmlpipe.uioption.UIOption;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;

/**
 * Base for all packagers. It holds the shared services, turns transport responses into ACK
 * messages fed to inbound processing, and expands the %...% placeholders in configured templates.
 */
public abstract class BasePackager
{
    public static final String REQUEST_ACK = "/RequestACK";

    public static final String TRUE = "true";

    public static final String HTTP = "http:";

    public static final String HTTPS = "https:";

    public static final String MAILTO = "mailto:";

    public static final String SMIME = "smime:";

    public static final String FTP = "ftp:";

    public static final String FTPS = "ftps:";

    public static final String X_COPY_OF = "X-CopyOf";

    public static final String X_ORIGINAL_RECEIVER = "X-OriginalReceiver";

    public static final String ALLOW_HEADER_IN_PAYLOAD_HEADER = "X-allow-header-in-payload";

    /**
     * Same string as TRUE, so comparisons against either constant agree.
     */
    public static final String ALLOW_HEADER_IN_PAYLOAD_TRUE = TRUE;

    public static final String ALLOW_HEADER_IN_PAYLOAD_FALSE = "false";

    // Filename for the "OutputStream" style file, that includes the packaging envelope.
    public static final String TRANSMISSION_FORMAT_FILE = "xp_message.dat";

    // Filename for the "message header" style file, that does not include the message payload.
    public static final String TRANSMISSION_HEADER_FILE = "xp_message_header.dat";

    // Filename for the serialized packaging-envelope.
    public static final String ENVELOPE_FILE = "packaging_envelope.xml";

    // Filename for the packaging attributes.
    public static final String HEADERS_FILE = "headers.txt";

    private static final String PLACEHOLDER_TESTFLAG = "%TESTFLAG%";

    /**
     * The placeholders contain no regex metacharacters, so they are compiled as they stand; (?i)
     * makes the match case-insensitive.
     */
    private static final Pattern WILDCARD_TESTFLAG = Pattern
            .compile("(?i)" + PLACEHOLDER_TESTFLAG);

    private static final String TESTFLAG_PRODUCTION = "Production";

    private static final String TESTFLAG_TEST = "Test";

    private static final String PLACEHOLDER_MESSAGETYPE = "%MESSAGETYPE%";

    private static final Pattern WILDCARD_MESSAGETYPE = Pattern
            .compile("(?i)" + PLACEHOLDER_MESSAGETYPE);

    private static final String PLACEHOLDER_MESSAGEVERSION = "%MESSAGEVERSION%";

    private static final Pattern WILDCARD_MESSAGEVERSION = Pattern
            .compile("(?i)" + PLACEHOLDER_MESSAGEVERSION);

    private static final String PLACEHOLDER_SCHEMASET = "%SCHEMASET%";

    private static final Pattern WILDCARD_SCHEMASET = Pattern
            .compile("(?i)" + PLACEHOLDER_SCHEMASET);

    private static final String PLACEHOLDER_SENDERID = "%SENDERID%";

    private static final Pattern WILDCARD_SENDERID = Pattern
            .compile("(?i)" + PLACEHOLDER_SENDERID);

    private static final String PLACEHOLDER_SENDER_DISPLAYNAME = "%SENDER_DISPLAYNAME%";

    private static final Pattern WILDCARD_SENDER_DISPLAYNAME = Pattern
            .compile("(?i)" + PLACEHOLDER_SENDER_DISPLAYNAME);

    private static final String PLACEHOLDER_RECEIVERID = "%RECEIVERID%";

    private static final Pattern WILDCARD_RECEIVERID = Pattern
            .compile("(?i)" + PLACEHOLDER_RECEIVERID);

    private static final String PLACEHOLDER_RECEIVER_DISPLAYNAME = "%RECEIVER_DISPLAYNAME%";

    private static final Pattern WILDCARD_RECEIVER_DISPLAYNAME = Pattern
            .compile("(?i)" + PLACEHOLDER_RECEIVER_DISPLAYNAME);

    private static final String PLACEHOLDER_MESSAGEID = "%MESSAGEID%";

    private static final Pattern WILDCARD_MESSAGEID = Pattern
            .compile("(?i)" + PLACEHOLDER_MESSAGEID);

    private static final String PLACEHOLDER_MESSAGEID_WITHOUT_DOMAIN = "%MESSAGEID_WITHOUT_DOMAIN%";

    private static final Pattern WILDCARD_MESSAGEID_WITHOUT_DOMAIN = Pattern
            .compile("(?i)" + PLACEHOLDER_MESSAGEID_WITHOUT_DOMAIN);

    private static final String PLACEHOLDER_CONVERSATIONID = "%CONVERSATIONID%";

    private static final Pattern WILDCARD_CONVERSATIONID = Pattern
            .compile("(?i)" + PLACEHOLDER_CONVERSATIONID);

    private static final String PLACEHOLDER_MESSAGE_CREATION_DATE = "%MESSAGE_CREATION_DATE%";

    private static final Pattern WILDCARD_MESSAGE_CREATION_DATE = Pattern
            .compile("(?i)" + PLACEHOLDER_MESSAGE_CREATION_DATE);

    private static final Pattern WILDCARD_PROCESSING_DIRECTIVES = Pattern
            .compile("%PROCESSING_DIRECTIVE:(.+?)%");

    /**
     * The zone is required because an Instant has no calendar fields; without it, formatting the
     * year or day would throw.
     */
    private static final DateTimeFormatter CREATION_TIME_FORMATTER =
            DateTimeFormatter.ofPattern("yyyy-MM-dd")
                    .withZone(ZoneOffset.UTC);

    private final MessengerConfig _messengerConfig;

    private final ListenerManager _listenerManager;

    private final MessengerLog _messengerLog;

    private final MDNDataDAO _mdnDataDAO;

    private final IPasswordCrypt _passwordCrypt;

    private final KeystoreBean _keystore;

    private final Profiles _profiles;
    
    private final Agreements _agreements;

    private final IdGenerator _idGenerator;

    private final MessageDAO _messageDAO;

    private final ReferenceDateTask _referenceDate;

    private final IFolders _folders;

    private final ReceiveFromListener _receiveFromListener;

    private final SchemataConfig _schemataConfig;

    private final IMessengerProperties _messengerProperties;

    private final CertificateUtility _certificateUtility;

    private final AS1ObjectFactory _as1ObjectFactory;

    private final AS2ObjectFactory _as2ObjectFactory;

    private final AS3ObjectFactory _as3ObjectFactory;

    private final EbXml20UIOptions _ebXml20UIOptions;

    private final AS4UIOptions _as4UIOptions;

    private final MessageWorkDataDAO _messageWorkDataDAO;

    public BasePackager(
            final MessengerConfig messengerConfig,
            final ListenerManager listenerManager,
            final MessengerLog messengerLog,
            final MDNDataDAO mdnDataDAO,
            final IPasswordCrypt passwordCrypt,
            final KeystoreBean keystore,
            final Profiles profiles,
            final Agreements agreements,
            final IdGenerator idGenerator,
            final MessageDAO messageDAO,
            final ReferenceDateTask referenceDate,
            final IFolders folders,
            final ReceiveFromListener receiveFromListener,
            final SchemataConfig schemataConfig,
            final IMessengerProperties messengerProperties,
            final CertificateUtility certificateUtility,
            final AS1ObjectFactory as1ObjectFactory,
            final AS2ObjectFactory as2ObjectFactory,
            final AS3ObjectFactory as3ObjectFactory,
            final EbXml20UIOptions ebXml20UIOptions,
            final AS4UIOptions as4UIOptions,
            final MessageWorkDataDAO messageWorkDataDAO)
    {
        // Dependencies are stored as given; none is checked for null here.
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
        _schemataConfig = schemataConfig;
        _messengerProperties = messengerProperties;
        _certificateUtility = certificateUtility;
        _as1ObjectFactory = as1ObjectFactory;
        _as2ObjectFactory = as2ObjectFactory;
        _as3ObjectFactory = as3ObjectFactory;
        _ebXml20UIOptions = ebXml20UIOptions;
        _as4UIOptions = as4UIOptions;
        _messageWorkDataDAO = messageWorkDataDAO;
    }

    /**
     * Creates an ACK for the Response (HTTP Response). It will write the
     * resulting XP-Message in the Inbound-Folder. So the Messages will be
     * processed as a regular Inbound-Message.
     * If the Response indicates a Failure, the Failure will be mentioned in the
     * XP-Message, otherwise the XP-Message contains the information that the
     * Message was received successfully.
     * Before we write the XP-Message the ACK is also registered in the
     * database.
     * 
     * @param messageDataId  database id of the message to which the Acknowledge
     *                       belongs.
     * @param response   Information about the Response we got from the
     *                   Transport-Mechanism.
     *                   With this information we can create the XP-Message which
     *                   is written in the Inbound-Folder.
     * 
     * @return true if the AsyncAck was created, otherwise false. If false the
     *         response couldn't be used for any reason (e.g. No ACK required)
     */
    public boolean handleTransmissionResponse(final long messageDataId,
            final ProviderResponse response)
    {
        // Nothing left to do if the transmission failed and the
        // transport-mechanism didn't give any information.
        final Map<String, String> headers = response.getHeaders();
        String replyText = null;
        if (headers != null) {
            replyText = headers.get("X-reply-text");
        }
        // A failed transmission still produces an error ACK as long as the transport supplied an
        // X-reply-text header. With no headers, or without that header, nothing is created.
        if (response.isFailed() && replyText == null) {
            return false;
        }

        // Generate the XpMessage with the information we have so far.
        XpMessage xpMessageAck = null;
        try {
            xpMessageAck = createXpMessageForResponse(messageDataId);

            // just write the ack to the Database if it is required by
            // the agreement.
            final Communication com = xpMessageAck.getAgreement()
                    .getCommunication(xpMessageAck.getReceiverLocalId(),
                            xpMessageAck.getSenderLocalId());
            // The RequestACK check uses the communication in the original message's direction (the
            // ACK's receiver and sender swapped back), not the one stored on the ACK by
            // createXpMessageForResponse.
            try {
                if (isNoAckNeeded(com)) {
                    return false;
                }
            } catch (final OptionNotFoundException e) {
                // no option found ... no ack.
                return false;
            }

            // Write Ack-Message to the Database.
            getMessageDAO().registerMessage(xpMessageAck);

        } catch (final Exception e) {
            // Any failure while building or registering the ACK ends here, before anything has
            // been written to disk.
            getLogger().fatal(e.toString());
            return false;
        }

        // We need to write the XPAcknowledgment to the Filesystem
        // to Process the Status-Information indicating the
        // success or failure of the transmission.
        xpMessageAck.setIsAck(true);
        // The ACK is already registered in the database at this point, so a false return from this
        // block leaves a registered entry without a work file.
        try {
            final XpAcknowledgment ack = new XpAcknowledgment(xpMessageAck,
                    xpMessageAck.getReferenceId(),
                    xpMessageAck.getRegistrationTimestamp(),
                    xpMessageAck.getMessageTimestamp());
            // A failed response that reaches this point always carries reply text, because the
            // early return above filters out the other case.
            if (response.isFailed()) {
                if (replyText != null) {
                    ack.setOverallResult("Error");
                    ack.addError("Error", response.getProtocol() + " "
                            + replyText);
                }
            } else {
                ack.setOverallResult("Success");
                ack.addError("Success", "Message was successfully received");
            }
            // The work file is named after the database id, which is read only after
            // registerMessage has run above.
            final File ackRef = ack.saveToDisk(new File(getFolders()
                    .getWorkInboundFolder(),
                    String.valueOf(xpMessageAck.getDatabaseId())));
            xpMessageAck.setCurrentContentReference(ackRef);
            // finally hand the Response-XPMessage over to inbound processing
            getReceiveFromListener().handleMessage(xpMessageAck);

            // True only if saving the ACK and handing it to inbound processing completed without
            // an exception.
            return true;
        } catch (final JAXBException e) {
            getLogger().debug(
                    "could not store Xp-ACK... stop further processing now:{}",
                    e.getMessage());
        } catch (final Exception e) {
            getLogger().fatal("Acknowledgment could not be processed: {}",
                    e.getMessage());
        }
        return false;
    }

    /**
     * Returns true if no ACK is needed for the given communication, i.e. the
     * option RequestACK is not set to "true".
     * 
     * @return true if no ACK is needed, else false.
     */
    protected boolean isNoAckNeeded(final Communication communication)
            throws OptionNotFoundException
    {
        // Only the exact, case-sensitive string "true" requests an ACK; a null value, "TRUE" or
        // any other text means no ACK. An absent option throws OptionNotFoundException instead,
        // which handleTransmissionResponse also treats as no ACK.
        return !TRUE.equals(communication.getPackagingOptionValue(REQUEST_ACK));
    }

    /**
     * Creates the Acknowledge-XP-Message for the given Transport-Response.
     * IMPORTANT: The XPMessage will not be sent by this Method.
     * 
     * @param messageDataId database id of the original message
     * @return the created XPMessage.
     * @throws DbException
     */
    private XpMessage createXpMessageForResponse(final long messageDataId)
            throws DbException, AgreementException, ProfileException
    {
    	// Request the Parent XP-Message.
        final MessageInfo messageInfo = getMessageDAO()
                .getMessageInfo(messageDataId);

        // The ACK travels in the reverse direction: its sender is the original receiver and vice
        // versa. It references the original message id and database id, keeps the conversation,
        // and is marked inbound so it is processed like a received message. Its timestamp comes
        // from the reference date task, not from the original message.
        final XpMessage ack = new XpMessage();
        ack.setMessageId(getIdGenerator().generateMessageId());
        ack.setConversationId(messageInfo.getConversationId());
        ack.setConversationDatabaseId(messageInfo.getConversationDatabaseId());
        ack.setReferenceId(messageInfo.getMessageId());
        ack.setReferenceDatabaseId(messageInfo.getDatabaseId());
        ack.setSenderLocalId(messageInfo.getReceiverId());
        ack.setReceiverLocalId(messageInfo.getSenderId());
        ack.setInboundMessage(true);
        ack.setMessageTimestamp(getReferenceDate().getReferenceDate());

        // internal ACK Message-Type.
        ack.setMessageType("ACK");
        ack.setMessageVersion("2.1");
        ack.setSchemaSet("callalor");
        ack.setMessengerId(messageInfo.getMessengerId());
        ack.setProtocol(messageInfo.getProtocol());
        ack.setMessagePackaging(messageInfo.getPackagingId());
        // Resolve the agreement and communication for the given MessageId
        final Agreement agreement = getAgreements().getAgreement(
                ack.getReceiverLocalId(),
                ack.getSenderLocalId(), true);
        ack.setAgreement(agreement);
        ack.setOwnPartner(_profiles.getProfileForLocalId(agreement.getOwnPartner().getId(), true));
        ack.setCommunicationPartner(_profiles.getProfileForLocalId(agreement.getCommunicationPartner().getId(), true));

        // The communication stored on the ACK is taken in the ACK's own direction, whereas the
        // agreement above was resolved with the original sender first.
        ack.setCommunication(agreement.getCommunication(ack.getSenderLocalId(),
                ack.getReceiverLocalId()));
        return ack;
    }

    public abstract void storePrequeueingFormat(final XpMessage message,
            final File workFileIn,
            final File workFileOut) throws PackagingException;

    /**
     * Packagers can implement this method to persist information from the package to XP-Message.
     *
     * @param communication
     * @param ttl
     * @param work the File where the package is written in.
     * @throws PackagingException
     */
    public void storePostqueueingFormat(final Communication communication,
            final long ttl,
            final File work) throws PackagingException
    {
        // Implemented by those packagers which are able to read the work-file again.
    }

    public abstract XpMessage createAsyncAck(
            final List<ProcessingResult> receiptResults,
            final XpMessage receivedMessage,
            final boolean compact)
            throws PackagingException;

    /**
     * Should return an error-XP-Message for the given receivedMessage.
     * 
     * @param processingResults
     * @param receivedMessage
     * @param compact
     * @return the error message.
     */
    public abstract XpMessage createErrorResponse(
            final List<ProcessingResult> processingResults,
            final XpMessage receivedMessage,
            final boolean compact)
            throws PackagingException;

    /**
     * Checks the given Template for wildcards and replaces them by generated
     * values based on the given XPMessage.
     * Supported Wildcards:
     * <ul>
     * <li>TESTFLAG
     * <li>MESSAGETYPE
     * <li>MESSAGEVERSION
     * <li>SCHEMASET
     * <li>SENDERID
     * <li>SENDER_DISPLAYNAME
     * <li>RECEIVERID
     * <li>RECEIVER_DISPLAYNAME
     * <li>MESSAGEID
     * <li>MESSAGEID_WITHOUT_DOMAIN
     * <li>MESSAGE_CREATION_DATE
     * <li>CONVERSATIONID
     * <li>PROCESSING_DIRECTIVE:name
     * </ul>
     * 
     * @param xpMessage
     * @param str
     * @return
     */
    protected String replaceWildcardValues(final XpMessage xpMessage,
            final String str)
    {
        String value = str;
        // Templates without any '%' are returned untouched, and the processing-directive pass
        // below is skipped for them as well.
        if (value.contains("%")) {
            // Each step is triggered by its pattern, which ignores case, so "%messagetype%" and
            // every other case variant are replaced. Steps run in sequence on the already
            // substituted text, so a value inserted here that itself contains a later placeholder
            // is expanded by that later step.
            if (WILDCARD_MESSAGETYPE.matcher(value).find()) {
                value = WILDCARD_MESSAGETYPE.matcher(value).replaceAll(
                        Matcher.quoteReplacement(xpMessage.getMessageType()));
            }
            if (WILDCARD_MESSAGEVERSION.matcher(value).find()) {
                value = WILDCARD_MESSAGEVERSION.matcher(value).replaceAll(
                        Matcher.quoteReplacement(xpMessage.getMessageVersion()));
            }
            if (WILDCARD_SCHEMASET.matcher(value).find()) {
                value = WILDCARD_SCHEMASET.matcher(value).replaceAll(
                        Matcher.quoteReplacement(xpMessage.getSchemaSet()));
            }
            if (WILDCARD_MESSAGEID.matcher(value).find()) {
                value = WILDCARD_MESSAGEID.matcher(value).replaceAll(
                        Matcher.quoteReplacement(xpMessage.getMessageId()));
            }
            if (WILDCARD_MESSAGEID_WITHOUT_DOMAIN.matcher(value).find()) {
                // Only the part from the last '@' on is cut off: "abc@host" gives "abc",
                // "a@b@host" gives "a@b". An id with no '@', or one starting with it (index 0), is
                // used whole.
                final int index = xpMessage.getMessageId().lastIndexOf('@');
                final String messageIdWithoutDomain = index > 0
                        ? xpMessage.getMessageId().substring(0, index)
                        : xpMessage.getMessageId();
                value = WILDCARD_MESSAGEID_WITHOUT_DOMAIN.matcher(value)
                        .replaceAll(Matcher.quoteReplacement(messageIdWithoutDomain));
            }
            if (WILDCARD_MESSAGE_CREATION_DATE.matcher(value).find()) {
                // The date is rendered as yyyy-MM-dd in UTC, so a timestamp at 00:30 local time in
                // a UTC+1 zone yields the previous day.
                final Date messageCreationTimestamp = xpMessage.getMessageTimestamp();
                value = WILDCARD_MESSAGE_CREATION_DATE.matcher(value)
                            .replaceAll(CREATION_TIME_FORMATTER.format(messageCreationTimestamp.toInstant()));
            }
            if (WILDCARD_CONVERSATIONID.matcher(value).find()) {
                value = WILDCARD_CONVERSATIONID.matcher(value).replaceAll(
                        Matcher.quoteReplacement(xpMessage.getConversationId()));
            }
            if (WILDCARD_SENDERID.matcher(value).find()) {
                value = WILDCARD_SENDERID.matcher(value).replaceAll(
                        Matcher.quoteReplacement(xpMessage.getSenderInternalId()));
            }
            // Any exception while looking up the profile or its display name leaves the
            // placeholder in the text instead of failing the whole template.
            if (WILDCARD_SENDER_DISPLAYNAME.matcher(value).find()) {
                try {
                    value = WILDCARD_SENDER_DISPLAYNAME
                            .matcher(value)
                            .replaceAll(Matcher.quoteReplacement(
                                    getProfiles()
                                            .getProfileForLocalId(xpMessage.getSenderLocalId(), true)
                                            .getDisplayName()));
                } catch (final Exception ignore) {
                    // don't replace if there is no displayname found, no error is generated.
                }
            }
            if (WILDCARD_RECEIVERID.matcher(value).find()) {
                value = WILDCARD_RECEIVERID.matcher(value).replaceAll(
                        Matcher.quoteReplacement(xpMessage.getReceiverInternalId()));
            }
            if (WILDCARD_RECEIVER_DISPLAYNAME.matcher(value).find()) {
                try {
                    value = WILDCARD_RECEIVER_DISPLAYNAME
                            .matcher(value)
                            .replaceAll(Matcher.quoteReplacement(
                                    getProfiles()
                                            .getProfileForLocalId(xpMessage.getReceiverLocalId(), true)
                                            .getDisplayName()));
                } catch (final Exception ignore) {
                    // don't replace if there is no displayname found, no error is generated.
                }
            }
            // Only test messages get "Test"; every other message gets "Production".
            if (WILDCARD_TESTFLAG.matcher(value).find()) {
                if (xpMessage.isTestMessage()) {
                    value = WILDCARD_TESTFLAG.matcher(value).replaceAll(
                            TESTFLAG_TEST);
                } else {
                    value = WILDCARD_TESTFLAG.matcher(value).replaceAll(
                            TESTFLAG_PRODUCTION);
                }
            }

            // Directives are substituted last, and the values they insert are not rescanned for
            // other placeholders.
            value = replaceProcessingDirectives(xpMessage, value);
        }

        return value;
    }

    /**
     * Replaces the Wildcard {@link #WILDCARD_PROCESSING_DIRECTIVES} by filling in the value of the processing-directive.
     * 
     * @param xpMessage
     * @param value
     */
    protected String replaceProcessingDirectives(final XpMessage xpMessage, final String value)
    {
        // Unlike the fixed placeholders, this pattern is case-sensitive. The reluctant group stops
        // at the next '%', so "%PROCESSING_DIRECTIVE:a%-%PROCESSING_DIRECTIVE:b%" yields the two
        // names "a" and "b". The name must have at least one character.
        final Matcher matcher = WILDCARD_PROCESSING_DIRECTIVES.matcher(value);
        final StringBuilder result = new StringBuilder();

        while (matcher.find()) {
            final String name = matcher.group(1);
            String replacement = xpMessage.getProcessingDirective(name);
            if (Objects.isNull(replacement)) {
                getLogger().warn("ProcessingDirective '{}' not found for PlaceHolder '{}' not found", name, "%PROCESSING_DIRECTIVE:" + name + "%");
                // A missing directive becomes an empty string, so its placeholder never survives
                // into the output.
                replacement = "";
            }
            // quoteReplacement makes '$' and '\' in the directive value literal instead of group
            // references.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    protected boolean isNotEmpty(final String value)
    {
        return StringUtils.isNotEmpty(value);
    }

    protected boolean isEmpty(final String value)
    {
        return StringUtils.isEmpty(value);
    }

    protected abstract Logger getLogger();

    /**
     *
     * @return the packagingUIOption used to configure a communication .
     */
    public abstract UIOption[] getUIOptions();

    /**
     * Path to the Communication-Option which defines whether the Packaging will
     * encrypt the Payload.
     * 
     * @throws IllegalAccessError by default, as the packaging doesn't support
     *         encryption.
     */
    public String getPackagingEncryptionPath()
    {
        // IllegalAccessError is an Error, not an Exception, so catch (Exception) blocks such as
        // those in this class do not intercept it. Packagers that encrypt have to override this
        // method.
        throw new IllegalAccessError(
                "The packaging doesn't support encryption.");
    }

    /**
     * Path to the CPA-Option which defines whether the Packaging will sign the
     * payload.
     * 
     * @return null to indicate that no correspondent option is available. Else
     *         the String path leading to the Option.
     */
    public String getPackagingSignPath()
    {
        return null;
    }

    /**
     * Path to the CPA-Option which defines that the request wants a signed ACK.
     * 
     * @return null to indicate that no correspondent option is available, else
     *         returns the path to the option which is used for signing the ACK.
     */
    public String getPackagingAckSignPath()
    {
        // Defaults to the sign path, so a packager overriding only getPackagingSignPath changes
        // both.
        return getPackagingSignPath();
    }

    protected MessengerConfig getMessengerConfig()
    {
        return _messengerConfig;
    }

    protected ListenerManager getListenerManager()
    {
        return _listenerManager;
    }

    protected MessengerLog getMessengerLog()
    {
        return _messengerLog;
    }

    protected MDNDataDAO getMdnDataDAO()
    {
        return _mdnDataDAO;
    }

    protected IPasswordCrypt getPasswordCrypt()
    {
        return _passwordCrypt;
    }

    protected CallalorKeystore getKeystore()
    {
        // Delegates to the bean on every call instead of holding the keystore itself.
        return _keystore.getKeystore();
    }

    protected Profiles getProfiles()
    {
        return _profiles;
    }

    protected IdGenerator getIdGenerator()
    {
        return _idGenerator;
    }

    protected MessageDAO getMessageDAO()
    {
        return _messageDAO;
    }

    protected ReferenceDateTask getReferenceDate()
    {
        return _referenceDate;
    }

    protected IFolders getFolders()
    {
        return _folders;
    }

    protected ReceiveFromListener getReceiveFromListener()
    {
        return _receiveFromListener;
    }

    protected Agreements getAgreements()
    {
        return _agreements;
    }

    public AS1ObjectFactory getAs1ObjectFactory()
    {
        return _as1ObjectFactory;
    }

    public AS2ObjectFactory getAs2ObjectFactory()
    {
        return _as2ObjectFactory;
    }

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

    protected SchemataConfig getSchemataConfig()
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

    /**
     * @return The MessageWorkDataDAO.
     */
    protected MessageWorkDataDAO getMessageWorkDataDAO()
    {
        return _messageWorkDataDAO;
    }

}
