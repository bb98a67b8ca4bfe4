/*
 * Polls a mail store once per run and feeds each new message into processing. A run uses POP3,
 * POP3S, IMAP or a STARTTLS variant; each unseen, unflagged message is copied to a temp file and
 * reparsed. processEmail sorts the copy by its headers and content type into ebXML, AS4, AS1 or
 * MDN mail, then routes it to the SOAP listener or the AS1 processor according to the activation
 * capabilities. After each message, receive calls flagOrDelete on the server-side original, so
 * later runs skip it. When the sender asked for a disposition notification, sendMDN builds a
 * multipart/report reply, sends it over SMTP and registers it as an outbound ACK. startup must
 * have fetched the SOAP listener before SOAP mails can be handled, and _protocol is set by receive
 * before flagOrDelete reads it.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.common.file.FileLocker;
import de.seldadex.common.log.LogPrintStream;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.capability.AS4Capability;
import de.seldadex.xmlpipe.activation.capability.ASxCapability;
import de.seldadex.xmlpipe.activation.capability.EbXMLCapability;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.mail.DispositionNotification;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IServiceProvider;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.transport.BaseTransportProvider;
import de.seldadex.xmlpipe.messenger.transport.SmtpSender;
import de.seldadex.xmlpipe.messenger.transport.SmtpSenderFactory;
import de.seldadex.xmlpipe.messenger.transport.TransportException;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;
import de.seldadex.xmlpipe.util.EmailUtils;
import de.seldadex.xmlpipe.util.MimeMultipartUtils;
import de.seldadex.xmlpipe.util.SOAPMessageUtils;

import jakarta.mail.Address;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Header;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimePart;
import jakarta.mail.util.SharedFileInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.util.Date;
import java.util.Enumeration;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEvent;

/**
 * Fetches mails from the configured mail server, hands them to the AS1 or SOAP processing and sends MDNs where
 * requested.
 */
public class MailListener implements IServiceProvider {
    public static final Logger _log = LogManager.getLogger("Messenger.MailListener");

    /**
     * JavaMail session keys for server identity checks on SSL connections. receive copies each
     * into the session properties, defaulting to true unless the messenger config overrides it.
     */
    private static final String MAIL_IMAPS_SSL_CHECK_SERVER_IDENTITY = "mail.imaps.ssl.checkserveridentity";

    private static final String MAIL_IMAP_SSL_CHECK_SERVER_IDENTITY = "mail.imap.ssl.checkserveridentity";

    private static final String MAIL_POP3_SSL_CHECK_SERVER_IDENTITY = "mail.pop3.ssl.checkserveridentity";

    private static final String MAIL_POP3S_SSL_CHECK_SERVER_IDENTITY = "mail.pop3s.ssl.checkserveridentity";

    /**
     * STARTTLS keys: enable and required are set to true only for the matching +starttls protocol;
     * otherwise enable is set to false and required is left unset.
     */
    private static final String MAIL_IMAP_STARTTLS_ENABLE = "mail.imap.starttls.enable";

    private static final String MAIL_IMAP_STARTTLS_REQUIRED = "mail.imap.starttls.required";

    private static final String MAIL_POP3_STARTTLS_ENABLE = "mail.pop3.starttls.enable";

    private static final String MAIL_POP3_STARTTLS_REQUIRED = "mail.pop3.starttls.required";

    private static final String TRUE = "true";

    private static final String FALSE = "false";

    /**
     * Protocol label handed to the AS1 and SOAP processing and stored on the registered ACK
     * record, not a JavaMail protocol name.
     */
    private static final String SMTP = "MAILTO";

    /**
     * Fixed file names in the work folder that hold a SOAP reply between saving and sending;
     * handleSoapMail deletes both after each send attempt.
     */
    private static final String MAIL_TEMP_HEADER_FILE = "mail-Ack-Header.dat";

    private static final String MAIL_TEMP_FILE = "mail-Ack.dat";

    private static final String APPLICATION = "application";

    private static final String REPORT = "report";

    private static final String MULTIPART = "multipart";

    private static final String TEXT = "text";

    private static final String XML = "xml";

    private static final String RELATED = "related";

    public static final String INBOX = "INBOX";

    private static final String BOUNDARY = "boundary";

    /**
     * Appended to the local host address to form the Reporting-UA value of every MDN, both in the
     * notification object and in the hand-built body.
     */
    private static final String UA_PONTONXP_MAIL_LISTENER = "; CallalorXP Mail-Listener";

    private static final String PROTOCOL_IMAP = "imap";

    /**
     * The +starttls names are not JavaMail store names; receive maps them to the base protocol and
     * turns on STARTTLS through session properties instead.
     */
    private static final String PROTOCOL_IMAP_STARTTLS = "imap+starttls";

    private static final String PROTOCOL_POP3 = "pop3";

    private static final String PROTOCOL_POP3_STARTTLS = "pop3+starttls";

    private static final String PROTOCOL_POP3S = "pop3s";

    /**
     * Together with TYPE_APPLICATION_SOAP_XML and PARAMETER_TYPE, used by processEmail to spot AS4
     * mails, for example multipart/related with type=application/soap+xml.
     */
    public static final String BASETYPE_MULTIPART_RELATED = MULTIPART + '/' + RELATED;

    public static final String TYPE_APPLICATION_SOAP_XML = APPLICATION + "/soap+xml";

    public static final String PARAMETER_TYPE = "type";

    private boolean _keepRunning;

    private final MessengerConfig messengerConfig;

    /**
     * Handles SOAP-encoded mails; looked up on startup.
     */
    private SoapListener _soapListener;

    private final IASProcessorFactory _asProcessorFactory;

    private final ReferenceDateTask referenceDateTask;

    private final ListenerManager _listenerManager;

    private final TransportProviderFactory _transportProviderFactory;

    private final MessageDAO _messageDAO;

    private final MessengerLog _messengerLog;

    private final SmtpSenderFactory _smtpSenderFactory;

    private final IFolders _folders;

    private final IdGenerator _idGenerator;

    private final MaintenanceManager _maintenanceManager;

    private final ActivationControl _activationControl;

    private final ASxCapability as1Capability;

    private final EbXMLCapability ebXmlCapability;

    private final AS4Capability as4Capability;

    /**
     * Local host IP address resolved once in the constructor, or a fixed fallback name when
     * resolution fails; only used for the Reporting-UA field.
     */
    private String _host;

    /**
     * Set at the start of every receive pass and read by flagOrDelete, so flags for a message
     * always follow the protocol of the pass that fetched it.
     */
    private String _protocol;

    /**
     * MailLock directory below the server config folder, created when the listener is constructed.
     */
    private final File _mailLockFolder;

    /**
     * Running counter that gives every saved mail body a distinct temp file name; atomic, so
     * overlapping calls never get the same number.
     */
    private final AtomicLong _emailCount;

    /**
     * The constructor.
     */
    public MailListener(final MessengerConfig messengerConfig,
                        final IServerConfigBean serverConfig,
                        IASProcessorFactory asProcessorFactory,
                        ReferenceDateTask referenceDateTask,
                        ListenerManager listenerManager,
                        TransportProviderFactory transportProviderFactory,
                        MessageDAO messageDAO,
                        MessengerLog messengerLog,
                        SmtpSenderFactory smtpSenderFactory,
                        IFolders folders,
                        IdGenerator idGenerator,
                        MaintenanceManager maintenanceManager,
                        ActivationControl activationControl,
                        ASxCapability as1Capability,
                        EbXMLCapability ebXmlCapability,
                        AS4Capability as4Capability) {
        _asProcessorFactory = asProcessorFactory;
        this.referenceDateTask = referenceDateTask;
        _listenerManager = listenerManager;
        _transportProviderFactory = transportProviderFactory;
        _messageDAO = messageDAO;
        _messengerLog = messengerLog;
        _smtpSenderFactory = smtpSenderFactory;
        _folders = folders;
        _idGenerator = idGenerator;
        _maintenanceManager = maintenanceManager;
        _activationControl = activationControl;
        this.as1Capability = as1Capability;
        this.ebXmlCapability = ebXmlCapability;
        this.as4Capability = as4Capability;
        // Counter starts at zero, so the first body saved is named email-0 in the inbound work
        // folder.
        _emailCount = new AtomicLong(0L);
        _keepRunning = true;
        this.messengerConfig = messengerConfig;
        _mailLockFolder = new File(serverConfig.getConfigFolder(), "MailLock");
        // The MailLock folder is created here at construction, so it exists before any receive
        // pass.
        _mailLockFolder.mkdirs();
        try {
            // Resolved once here rather than per MDN; a failed lookup does not stop construction
            // but leaves a fixed fallback in every Reporting-UA.
            InetAddress localhost = InetAddress.getLocalHost();
            _host = localhost.getHostAddress();
        } catch (UnknownHostException uhe) {
            _host = "unresolvable.hostname";
        }
    }

    /**
     * Fetches and processes new mails once, unless maintenance mode or a missing license activation disables
     * reception.
     */
    public void run() {
        // Both checks return before any connection is opened, so with maintenance mode or no
        // activation the mails stay untouched on the server for a later run.
        if (_maintenanceManager.isRejectInboundMSGs()) {
            _log.warn("mail reception is disabled due to maintenance mode");
            return;
        }
        if (!_activationControl.isActive()) {
            _log.warn("mail reception is disabled due to missing license activation");
            return;
        }
        receive();

    }

    /**
     * Connects to the configured mail server, processes every message in the inbox folder that is neither seen nor
     * flagged, and afterwards flags or deletes it. Errors are logged, not thrown.
     */
    private void receive() {

        _log.debug("Start receiving");
        String port = null;
        String folderName = null;

        Object lockObject = new Object();
        Store store = null;
        Folder folder = null;
        try {
            // The lock object marks a receive pass in progress for the maintenance manager; the
            // outer finally removes it even when connecting or processing fails.
            _maintenanceManager.putLock(lockObject);
            // Get email server settings
            _protocol = messengerConfig.getMailServerProtocol();
            String username = messengerConfig.getMailServerUser();
            String password = messengerConfig.getMailServerPassword();
            String mailServer = messengerConfig.getMailServerHost();
            folderName = messengerConfig.getMailInboxFolder();

            // A missing folder name falls back to INBOX and is written back into the config, so
            // later passes read INBOX directly.
            if (folderName == null) {
                // default to INBOX
                folderName = INBOX;
                messengerConfig.setMailInboxFolder(INBOX);
            }
            if (_log.isTraceEnabled()) {
                _log.trace("checking email on server:{}", mailServer);
            }

            // Get a Properties object
            Properties props = new Properties();

            // CheckServerIdentity, default: true
            props.setProperty(
                    MAIL_IMAPS_SSL_CHECK_SERVER_IDENTITY,
                    messengerConfig.getProperty(MAIL_IMAPS_SSL_CHECK_SERVER_IDENTITY,
                                                TRUE));
            props.setProperty(
                    MAIL_IMAP_SSL_CHECK_SERVER_IDENTITY,
                    messengerConfig.getProperty(MAIL_IMAP_SSL_CHECK_SERVER_IDENTITY,
                                                TRUE));
            props.setProperty(
                    MAIL_POP3_SSL_CHECK_SERVER_IDENTITY,
                    messengerConfig.getProperty(MAIL_POP3_SSL_CHECK_SERVER_IDENTITY,
                                                TRUE));
            props.setProperty(
                    MAIL_POP3S_SSL_CHECK_SERVER_IDENTITY,
                    messengerConfig.getProperty(MAIL_POP3S_SSL_CHECK_SERVER_IDENTITY,
                                                TRUE));

            // Only the two starttls protocol values enable STARTTLS; plain, SSL and other protocol
            // values explicitly disable it for both POP3 and IMAP.
            if (PROTOCOL_POP3_STARTTLS.equals(_protocol)) {
                _log.debug("Using POP3+STARTTLS protocol");
                props.setProperty(MAIL_POP3_STARTTLS_ENABLE, TRUE);
                props.setProperty(MAIL_POP3_STARTTLS_REQUIRED, TRUE);
            } else {
                _log.debug("Using POP3/POP3S without STARTTLS protocol");
                props.setProperty(MAIL_POP3_STARTTLS_ENABLE, FALSE);
            }

            if (PROTOCOL_IMAP_STARTTLS.equals(_protocol)) {
                _log.debug("Using IMAP+STARTTLS protocol");
                props.setProperty(MAIL_IMAP_STARTTLS_ENABLE, TRUE);
                props.setProperty(MAIL_IMAP_STARTTLS_REQUIRED, TRUE);
            } else {
                _log.debug("Using IMAP/IMAPS without STARTTLS protocol");
                props.setProperty(MAIL_IMAP_STARTTLS_ENABLE, FALSE);
            }

            // Get a Session object
            Session session = Session.getInstance(props, null);
            // At trace level the JavaMail protocol dialogue is routed into this logger; otherwise
            // debugging is switched off explicitly.
            if (_log.isTraceEnabled()) {
                session.setDebug(true);
                session.setDebugOut(new LogPrintStream(_log));
            } else {
                session.setDebug(false);
            }

            // Get a Store object & connect to the mail server

            // check, if a port number was given

            int portIndex = mailServer.indexOf(':');
            // Splits an optional port off the host: "mailhost:995" gives host "mailhost" and port
            // "995". A colon at index 0 is not treated as a port separator, and a non-numeric port
            // makes parseInt throw, which the outer catch logs.
            if (portIndex > 0) {
                port = mailServer.substring(portIndex + 1);
                mailServer = mailServer.substring(0, portIndex);
            }

            // Determine base protocol
            if (PROTOCOL_POP3_STARTTLS.equals(_protocol)) {
                store = session.getStore(PROTOCOL_POP3);
            } else if (PROTOCOL_IMAP_STARTTLS.equals(_protocol)) {
                store = session.getStore(PROTOCOL_IMAP);
            } else {
                // Any other configured value, such as imaps or pop3s, is passed to getStore
                // unchanged; an unknown name fails there and is logged by the outer catch.
                store = session.getStore(_protocol);
            }

            // Check for port number
            if (port == null) {
                store.connect(mailServer, username, password);
            } else {
                store.connect(mailServer, Integer.parseInt(port), username, password);
            }

            // Open a Folder
            folder = store.getFolder(folderName);
            // Both folder checks throw a plain Exception that the outer catch logs as fatal; no
            // message is fetched or flagged in that case.
            if (!folder.exists()) {
                throw new Exception("Folder <" + folderName + "> does not exist in mail server <" + mailServer + ">!");
            }
            if ((folder.getType() & Folder.HOLDS_MESSAGES) == 0) {
                throw new Exception("Folder <" + folderName + "> cannot hold any message!");
            }

            // Open folder in read-write mode
            folder.open(Folder.READ_WRITE);

            // Get Messages from the Folder
            Message[] messages = folder.getMessages();
            if (_log.isTraceEnabled()) {
                _log.trace("found {} emails on server", messages.length);
            }

            // and process them one by one
            boolean hasFlagSet;
            // Counts messages that earlier passes already marked, reported only at trace level.
            int skipped = 0;
            for (Message mailMessage : messages) {
                int messageNumber = mailMessage.getMessageNumber();
                Flags flags = mailMessage.getFlags();
                // Seen or flagged messages were already handled
                hasFlagSet = flags.contains(Flags.Flag.SEEN) || flags.contains(Flags.Flag.FLAGGED);

                if (hasFlagSet) {
                    skipped++;
                    continue;
                }
                // A non-MIME message cannot be copied and parsed, so it is marked as a failure at
                // once.
                if (!(mailMessage instanceof MimeMessage)) {
                    _log.warn("Message number {} in Folder <{}> is not a MimeMessage!", messageNumber, folderName);
                    // mark as failed
                    flagOrDelete(mailMessage, false);
                    continue;
                }


                FileLocker lock = null;
                boolean wasSuccess = false;
                MimeMessage message = (MimeMessage) mailMessage;
                File tempFile = null;
                InputStream shardInputStream = null;
                try {
                    // The original is copied into a temp file and reparsed with no session.
                    // processEmail then works on a detached copy while flags are still set on the
                    // server message.
                    tempFile = MimeMultipartUtils.createMessageTempFile(message);
                    shardInputStream = new SharedFileInputStream(tempFile);
                    MimeMessage copyMessage = new MimeMessage(null, shardInputStream);
                    wasSuccess = processEmail(copyMessage, messageNumber, folderName);
                } catch (MessagingException | IOException ex) {
                    _log.error(ex.toString());
                    break;
                } finally {
                    // Flagging happens before the stream is closed and the temp file removed, and
                    // it runs on every exit path of the try.
                    flagOrDelete(message, wasSuccess);
                    IOUtils.closeQuietly(shardInputStream);
                    FileUtils.deleteQuietly(tempFile);
                }


                if (lock != null) {
                    lock.unlockFile();
                }
            }
            // closing with expunge removes messages marked as deleted
            folder.close(true);
            store.close();
            if (_log.isTraceEnabled()) {
                _log.trace("skipped {} old emails.", skipped);
            }
        } catch (Exception e) {
            // Any failure from connecting, opening the folder or iterating is only logged; the
            // finally block still closes folder and store and releases the maintenance lock.
            _log.fatal("Could not fetch new mails:{}", e.getMessage());
        } finally {
            try {
                // isOpen and isConnected guard against closing twice after the normal path already
                // closed both.
                if (folder != null && folder.isOpen()) {
                    folder.close(true);
                }
            } catch (Exception e) {
                _log.warn("Could not close folder <{}>:{}", folderName, e.getMessage());
            }
            try {
                if (store != null && store.isConnected()) {
                    store.close();
                }
            } catch (Exception e) {
                _log.warn("Could not close mail store:{}", e.getMessage());
            }
            _maintenanceManager.removeLock(lockObject);
        }
    }

    /**
     * This method is called to process the mail.
     *
     * @param message       The content of the message, class must implement MimeMessage from the JavaMail package.
     * @param messageNumber The messageNumber of the message in the inbox.
     * @param folderName    The name of the folder.
     * @return true if message was successfully processed.
     * @throws MessagingException
     */
    protected boolean processEmail(final MimeMessage message, final int messageNumber,
                                   final String folderName) throws MessagingException {
        String protocol = SMTP;
        boolean wasSuccess = false;
        boolean as1Mail = false;
        boolean ebXmlMail = false;
        boolean as4Mail = false;
        boolean mdnMail = false;
        // Capabilities are read again for every mail, so a change in activation takes effect from
        // the next message on.
        boolean as1Support = as1Capability.isCapable();
        boolean ebXML20Support = ebXmlCapability.isCapable();
        boolean as4Support = as4Capability.isCapable();
        String notificationAddress = null;
        File emailFile = null;

        SharedFileInputStream emailStream = null;

        // requested MDN receiver, if any
        String[] notificationAddresses = message.getHeader("Disposition-Notification-To");
        // Only the first Disposition-Notification-To value is used as the MDN destination.
        if (notificationAddresses != null) {
            notificationAddress = notificationAddresses[0];
        }

        MimeHeaders mimeHeaders = MimeMultipartUtils.createMimeHeader(message);
        ASProcessingResult result = null;

        try {
            Address[] replyAdresses = message.getReplyTo();

            MimePart emailContent = message;
            ContentType contentType = null;
            boolean soapAction = false;

            // search headers for custom forms: "SOAPAction"
            Enumeration<?> headerEnum = emailContent.getAllHeaders();
            if (headerEnum != null) {
                if (_log.isTraceEnabled()) {
                    _log.trace("second header check ");
                }

                while (headerEnum.hasMoreElements()) {
                    Header header = (Header) headerEnum.nextElement();
                    if (_log.isTraceEnabled()) {
                        _log.trace("{}: {}", header.getName(), header.getValue());
                    }

                    if (header.getName().equalsIgnoreCase("Content-Type")) {
                        contentType = new ContentType(header.getValue());
                    }
                    if (header.getName().equalsIgnoreCase("SOAPAction")) {
                        soapAction = true;
                    }
                }
            }

            // Falls back to the content type as JavaMail reports it when no Content-Type header
            // was found in the list.
            if (contentType == null) {
                contentType = MimeMultipartUtils.getContentType(emailContent);
            }

            if (soapAction) {
                ebXmlMail = true;
            } else if (TYPE_APPLICATION_SOAP_XML.equalsIgnoreCase(contentType.getBaseType()) ||
                    (BASETYPE_MULTIPART_RELATED.equalsIgnoreCase(contentType.getBaseType()) &&
                            TYPE_APPLICATION_SOAP_XML.equalsIgnoreCase(contentType.getParameter(PARAMETER_TYPE)))) {
                as4Mail = true;
            } else if (contentType.getPrimaryType().equalsIgnoreCase(APPLICATION)) {
                // AS1
                as1Mail = true;
            } else if (contentType.getSubType().equalsIgnoreCase(REPORT)) {
                // MDN
                mdnMail = true;
            }

            String type = contentType.toString();
            // The header set passed on to the development-mode headers file carries the
            // normalized, parsed content type.
            mimeHeaders.setHeader("Content-Type", type);

            // write email content to temp file
            emailFile = saveContent(emailContent);

            // for archiving/debugging purpose, we need the header file too
            if (Messenger.isDevelopmentMode()) {
                File emailHeaderFile = new File(emailFile.getParentFile(), emailFile.getName() + ".headers");
                MimeMultipartUtils.writeHeadersFile(emailHeaderFile, mimeHeaders);
            }

            // Create the input stream
            emailStream = new SharedFileInputStream(emailFile);

            // Process the message
            if (ebXmlMail) {
                if (ebXML20Support) {
                    wasSuccess = handleSoapMail(message, replyAdresses, protocol);
                } else {
                    _log.error("current license does not allow to exchange " +
                            "EbXML 2.0 messages. skipped");
                }
            } else if (as4Mail) {
                if (as4Support) {
                    wasSuccess = handleSoapMail(message, replyAdresses, protocol);
                } else {
                    _log.error("current license does not allow to exchange " +
                            "AS4 messages. skipped");
                }
            } else if (as1Support || mdnMail) {
                if (_log.isDebugEnabled()) {
                    _log.debug("email is AS1 email: {}", as1Mail);
                }

                // the MDN is only sent if the AS1 processing asks for it,
                // so the address taken from the header is reset here
                notificationAddress = null;
                result = handleAS1Mail(message, protocol);
                // If handleAS1Mail throws, notificationAddress stays null, so no MDN goes out for
                // that mail.
                wasSuccess = result.isSuccess();
                // The header address is restored only on request from the result; in the SOAP and
                // unlicensed branches it is never cleared, so an MDN goes out whenever the sender
                // asked for one.
                if (result.isSendMDN()) {
                    if (notificationAddresses != null) {
                        notificationAddress = notificationAddresses[0];
                    }
                }
            } else {
                _log.error("current license does not allow to exchange " +
                        "ASx messages. skipped");
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the caller sees false and marks the mail as
            // failed.
            _log.warn("Message number {} in Folder <{}>: {}", messageNumber, folderName, e);
        } finally {
            // Sending from finally means a failed mail still gets an MDN with an error
            // disposition, as long as a destination survived.
            if (notificationAddress != null) {
                sendMDN(message,
                        notificationAddress,
                        wasSuccess,
                        (result == null) ? null : result.getIncomingXpMessage());
            }

            IOUtils.closeQuietly(emailStream);

            // The temp body is deleted unless development mode keeps it; a failed delete is only
            // logged.
            if (emailFile != null && emailFile.exists()) {
                if (!Messenger.isDevelopmentMode()) {
                    if (!emailFile.delete()) {
                        _log.warn("File " + emailFile + " could not be deleted !");
                    }
                } else {
                    _log.debug("File " + emailFile + " is not deleted because development mode is active");
                }
            }
        }
        return wasSuccess;
    }

    /**
     * Saves a mail content to a temporary file.
     *
     * @param emailContent the mail part whose content is saved
     * @return File
     * @throws IOException
     */
    private File saveContent(final MimePart emailContent) throws IOException, MessagingException {
        // Example: the fourth call gets number 3 and writes to email-3 in the inbound work folder.
        long callNumber = _emailCount.getAndIncrement();
        File tempStore = new File(_folders.getWorkInboundFolder(), "email-" + callNumber);
        int receivedContentLength = -1;
        try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(tempStore.toPath()));
             InputStream in = new BufferedInputStream(emailContent.getInputStream())) {
            // A copy error is logged but not rethrown, so a partly written file still reaches the
            // size check below.
            in.transferTo(out);
        } catch (IOException ex) {
            _log.warn(-1, ex);
        } finally {
            // getSize is read in finally, so it is taken even after a failed copy; JavaMail
            // returns -1 when the size is unknown.
            receivedContentLength = emailContent.getSize();
        }

        // verify the size against the Content-Length header
        String[] contentLengths = emailContent.getHeader("Content-Length");
        String contentLength = null;
        if (contentLengths != null && contentLengths.length > 0) {
            contentLength = contentLengths[0];
        } else {
            _log.warn("Missing Content-Length: integrity of incoming message is not ensured[{}]", callNumber);
        }
        // The comparison is textual: a header "1024" matches a size of 1024, but "01024" does not.
        // The error text reports the file length, while the check uses the part size.
        if (contentLength != null && !contentLength.equals(String.valueOf(receivedContentLength))) {
            String errorMessage = "Error in receiving incoming message: " +
                    "Content-Length = " + contentLength +
                    " while number of received bytes = " + tempStore.length() + "[" + callNumber + "]";
            // The partial file is removed before throwing, so processEmail finds no emailFile to
            // clean up.
            FileUtils.deleteQuietly(tempStore);
            throw new IOException(errorMessage);
        }
        return tempStore;
    }

    /**
     * Tries to set Flag.SEEN or Flag.DELETED to the given message, according to the state given in "success".
     *
     * @param message The Mail in the INBOX to be flagged/deleted.
     * @param success indicates if the AS1/AS2 message was successfully parsed
     */
    private void flagOrDelete(final Message message, final boolean success) {
        try {
            // pop3 protocol does not support
            // message flags except DELETED
            if (!success && !PROTOCOL_POP3.equalsIgnoreCase(_protocol) && !PROTOCOL_POP3S.equalsIgnoreCase(_protocol)
                    && !PROTOCOL_POP3_STARTTLS.equalsIgnoreCase(_protocol)) {
                try {
                    // Fallback chain for failed mails: SEEN first, then FLAGGED if SEEN is
                    // rejected, then DELETED if FLAGGED is rejected as well.
                    message.setFlag(Flags.Flag.SEEN, true);
                } catch (MessagingException me) {
                    try {
                        message.setFlag(Flags.Flag.FLAGGED, true);
                    } catch (MessagingException me1) {
                        message.setFlag(Flags.Flag.DELETED, true);
                    }
                }
            } else {
                // Successfully processed mails are marked DELETED and removed when receive closes
                // the folder with expunge.
                message.setFlag(Flags.Flag.DELETED, true);
            }
        } catch (MessagingException me) {
            try {
                // The cast and getMessageID sit in their own try, so a failure while building the
                // log line is ignored and flagOrDelete never throws.
                _log.error("could not set flag on email server for {}", ((MimeMessage) message).getMessageID());
            } catch (Exception e) {
            }
        }
    }

    /**
     * This method handles the as1 message.
     *
     * @param mimeMessage           The mime massage is sent to the {@link AS1Processor} as the parameter mimeMessage.
     * @param protocol              the transport protocol of the message
     * @return the result of the AS1 processing
     */
    private ASProcessingResult handleAS1Mail(final MimeMessage mimeMessage, final String protocol) {

        // Process the file
        AS1Processor as1Processor = _asProcessorFactory.getAS1Processor();

        return as1Processor.processRequest(mimeMessage, protocol);
    }

    /**
     * This method handles the reception of SOAP-encoded messages.
     *
     * @param mimeMessage   The MimeMessage is used by the {@link SoapListener}
     * @param replyAddresses the addresses an answer is sent to
     * @param protocol      (e.g. HTTP or MAILTO)
     * @return true if the SOAP message was processed
     */
    private boolean handleSoapMail(final MimeMessage mimeMessage,
                                   final Address[] replyAddresses,
                                   final String protocol)
            throws TransportException, URISyntaxException, InterruptedException, IOException, SOAPException {
        boolean success = false;
        SOAPMessage reply = null;
        try {
            _log.debug("start to process SOAP email-message");

            // without SSL or IP info
            reply = _soapListener.handleSoapMessage(mimeMessage, protocol, Optional.empty());
            // Success means only that the listener returned without throwing; any exception is
            // logged and the method goes on with no reply.
            success = true;
        } catch (Exception e) {
            _log.fatal("Couldn't process email ", e);
        }

        // the SOAP processor might return an answer SOAP
        // the answer is transported the same way as the original message
        // and sent to the reply addresses of the original mail

        if (reply != null) {
            File work = _folders.getWorkFolder();
            File tempSoap = new File(work, MAIL_TEMP_FILE);
            File tempSoapHeader = new File(work, MAIL_TEMP_HEADER_FILE);

            try {
                // save soap in file
                SOAPMessageUtils.saveToFile(reply, tempSoapHeader, tempSoap);

                // send back to sender
                String mailTOURI = EmailUtils.getMailTO(replyAddresses);
                BaseTransportProvider transportProvider = _transportProviderFactory.getTransportProvider(mailTOURI);
                _log.debug("Sending answer to: {}", mailTOURI);
                // Send errors propagate to processEmail, so the true result never returns there
                // and the mail is treated as failed.
                transportProvider.sendMessage(tempSoap,
                                              tempSoapHeader,
                                              mailTOURI, // destination
                                              null, // errorlocation
                                              null, // shavedc14n
                                              null, // params
                                              null, // protocol
                                              0);
            } finally {
                // delete answer attachments
                SOAPMessageUtils.purgeAttachments(reply);

                // delete answer files
                FileUtils.deleteQuietly(tempSoap);
                FileUtils.deleteQuietly(tempSoapHeader);
            }
        }

        return success;
    }

    /**
     * This method generates an MDN and sends it back to the partner.
     *
     * @param originalMessage A Message.
     * @param destination     the address the MDN is sent to
     */
    private void sendMDN(final Message originalMessage,
                         final String destination,
                         final boolean success,
                         XpMessage incomingXpMessage) {
        try {
            // A mail without Message-Id raises a MessagingException that the outer catch logs, so
            // no MDN is sent.
            String[] id = originalMessage.getHeader("Message-Id");
            if (id == null) {
                throw new MessagingException("No Message-Id header defined");
            }
            InternetAddress to = EmailUtils.getInternetAdress(destination);
            InternetAddress from = null;

            // the MDN is sent from the original receiver
            Address[] fromAddresses;
            // The MDN is sent from the first TO recipient of the original mail; with no TO
            // recipients it is aborted with an AddressException.
            if ((fromAddresses = originalMessage.getRecipients(Message.RecipientType.TO)) != null) {
                from = new InternetAddress(fromAddresses[0].toString());
            } else {
                throw new AddressException("No receiver email defined");
            }

            _log.debug("destination:{}", to.getAddress());
            _log.debug("id:{}", id[0]);
            _log.debug("from:{}", from);
            SmtpSender smtpSender = _smtpSenderFactory.getSmtpSender();
            de.seldadex.common.mail.MimeMessage msg = new de.seldadex.common.mail.MimeMessage(smtpSender.getSession());
            msg.setFrom(from);
            InternetAddress[] address = {to};
            msg.setRecipients(Message.RecipientType.TO, address);
            msg.setSubject("Accepted mail");
            // The sent date comes from the reference date task rather than the system clock.
            msg.setSentDate(referenceDateTask.getReferenceDate());
            msg.addHeader("In-Reply-To", id[0]);

            // placeholder body, replaced by the report text built below
            msg.setHeader("Message-Id", _idGenerator.generateMessageId());
            msg.setText("This is a multipart MIME message");

            // human-readable part of the MDN
            MimeBodyPart mbp1 = new MimeBodyPart();
            mbp1.setContent("Message " + id[0] + " has been received.", "text/plain");

            // MDN after RFC3798
            // see RFC 3798; Chapter 3
            MimeBodyPart mbp2 = new MimeBodyPart();
            DispositionNotification dn = new DispositionNotification();

            // Reporting UA
            dn.setReportingUA(_host + UA_PONTONXP_MAIL_LISTENER);

            // Disposition
            if (success) {
                dn.setDisposition("automatic-action/MDN-sent-automatically; processed");
            } else {
                dn.setDisposition("automatic-action/MDN-sent-automatically; " +
                                          "processed/error, unexpected processing-error");
            }

            // ID der Original - Nachricht (optional)
            dn.setOriginalMessageID(originalMessage.getHeader("Message-Id")[0]);

            // Final-Recipient
            dn.setFinalRecipient("rfc822;" + originalMessage.getAllRecipients()[0].toString());

            // Orginial-Recipient (optional)
            dn.setOriginalRecipient("rfc822;" + originalMessage.getAllRecipients()[0].toString());

            // anhaengen der MDN an den Body der Nachricht
            mbp2.setContent(dn, "message/disposition-notification");

            // This multipart is never attached to msg; it is built to get a generated boundary,
            // which the hand-written report body below reuses.
            Multipart mp = new MimeMultipart(REPORT);
            mp.addBodyPart(mbp1);
            mp.addBodyPart(mbp2);

            // MIME-Type und boundary ermitteln
            ContentType contenttype = new ContentType(mp.getContentType());
            StringBuilder mdnContent = new StringBuilder();
            // The body is written by hand as a multipart/report: a text/plain part, then a
            // message/disposition-notification part carrying the same fields as the
            // DispositionNotification object, then the closing delimiter.
            mdnContent.append(
                    "--" +
                            contenttype.getParameter(BOUNDARY) +
                            "\n" +
                            "Content-Type: text/plain\n" +
                            "Content-Transfer-Encoding: 7bit\n" +
                            "\n" +
                            "Message " +
                            id[0] +
                            " has been received");
            // On failure the human-readable line gains an error note and the disposition ends in
            // processed/error, matching the setDisposition choice above.
            if (!success) {
                mdnContent.append(" and an Error occured while processing");
            }
            mdnContent.append(
                    ".\n--" +
                            contenttype.getParameter(BOUNDARY) +
                            "\n" +
                            "Content-Type: message/disposition-notification\n" +
                            "Content-Transfer-Encoding: 7bit\n" +
                            "\n" +
                            "Reporting-UA: " +
                            _host +
                            UA_PONTONXP_MAIL_LISTENER +
                            "\n" +
                            "Original-Recipient: rfc822;" +
                            originalMessage.getAllRecipients()[0].toString() +
                            "\n" +
                            "Final-Recipient: rfc822;" +
                            originalMessage.getAllRecipients()[0].toString() +
                            "\n" +
                            "Original-Message-ID: " +
                            originalMessage.getHeader("Message-Id")[0] +
                            "\n" +
                            "Disposition: automatic-action/MDN-sent-automatically; processed");
            if (!success) {
                mdnContent.append("/error, unexpected processing-error");
            }
            mdnContent.append(
                    "\n" +
                            "\n" +
                            "--" +
                            contenttype.getParameter(BOUNDARY) +
                            "--\n");
            msg.setText(mdnContent.toString());
            // Set after setText so it replaces the text/plain type that setText applies, declaring
            // the body as multipart/report with the same boundary.
            msg.setHeader(
                    "Content-Type",
                    "multipart/report;\n" +
                            "\treport-type=disposition-notification;\n" +
                            "\tboundary=\"" +
                            contenttype.getParameter(BOUNDARY) +
                            "\"");

            // MDN senden
            _log.debug("sending MDN for message-id:{}", id[0]);
            smtpSender.sendMessage(msg);

            // register via DAO
            XpMessage xpMessage = new XpMessage();
            xpMessage.setIsAck(true);
            // Angle brackets become spaces and are trimmed: "<abc@host>" is stored as "abc@host".
            String messageId = msg.getMessageID().replace('<', ' ').replace('>', ' ').trim();
            xpMessage.setMessageId(messageId);

            // With an incoming message the ACK is linked to its conversation, database record and
            // packaging; without one those fields stay unset.
            if (incomingXpMessage != null) {
                xpMessage.setConversationId(incomingXpMessage.getConversationId());
                xpMessage.setReferenceDatabaseId(incomingXpMessage.getDatabaseId());
                xpMessage.setMessagePackaging(incomingXpMessage.getMessagePackaging());
            }

            String senderId = from.getAddress();
            // Sender and receiver ids are cut to 30 characters; a 42-character address keeps only
            // its first 30.
            if (senderId.length() > 30)
                senderId = senderId.substring(0, 30);
            xpMessage.setSenderLocalId(senderId);

            String receiverId = to.getAddress();
            if (receiverId.length() > 30)
                receiverId = receiverId.substring(0, 30);

            xpMessage.setReceiverLocalId(receiverId);

            xpMessage.setMessageType("ACK");
            xpMessage.setMessageVersion("2.1");
            xpMessage.setSchemaSet("callalor");
            xpMessage.setInboundMessage(false);
            xpMessage.setProtocol(SMTP);
            xpMessage.setMessengerId(messengerConfig.getMessengerId());

            Date receivedTime = referenceDateTask.getReferenceDate();
            xpMessage.setMessageTimestamp(receivedTime);
            try {
                // Registering assigns the database id used by the log entry and status update. A
                // DbException is only logged, because the MDN has already been sent.
                _messageDAO.registerMessage(xpMessage);
                _messengerLog.log2db(LogMessageDAO.LOG_MSG_SEND_OK, xpMessage.getDatabaseId(), " MDN (ACK) SMTP");

                // successfully transported, if we're here, so we could update the status
                _messageDAO.updateMessageStatus(xpMessage.getDatabaseId(),
                                                xpMessage.getMessageId(),
                                                MessageDAO.MSTATUS_OK);

            } catch (DbException e) {
                _log.fatal("Ack could not be registered in DB: {}", e.getMessage());
            }
            _log.debug("successfully sent MDN with message-id:{}", msg.getMessageID());
        } catch (MessagingException me) {
            _log.fatal("Could not generate MDN:{}", me.getMessage());
        } catch (TransportException e) {
            _log.fatal("Could not send MDN because SMTP sender could not be created.{}", e.getMessage());
        }
    }

    public void onApplicationEvent(final ApplicationEvent event) {
        // startup runs only for a StartupService event whose service level matches this listener's
        // own level.
        if (event instanceof StartupService) {
            StartupService startupEvent = (StartupService) event;
            if (getServiceLevel() == startupEvent.getServiceLevel()) {
                startup();
            }
        }
    }

    /**
     * Fetches the SoapListener that handles received SOAP mails; ServiceInitializer calls this at startup.
     */
    public void startup() {
        // Repeated calls do nothing once the listener is set; the lookup by name is cast to
        // SoapListener, which handleSoapMail depends on.
        if (_soapListener == null) {
            // fetch client
            _soapListener = (SoapListener) _listenerManager.getListener("SoapListener");
            _log.debug("SoapListener initialized");
        }
    }

    @Override
    public ServiceLevel getServiceLevel() {
        // The service level is looked up by this class, so a subclass gets its own level.
        return ServiceLevel.getServiceLevel(getClass());
    }

    @Override
    public String getServiceName() {
        return "MailListener";
    }
}
