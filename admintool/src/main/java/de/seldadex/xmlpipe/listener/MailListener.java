/*
 * Runs a background polling thread that fetches new mail from a POP3 or IMAP mailbox and hands
 * each message to the SOAP (ebXML) listener or the AS1 processor, depending on its headers and
 * content type. run sleeps between polls and calls receive, which opens the store and copies each
 * unread message to a temp file. receive then calls processEmail on that local copy and, in a
 * finally, calls flagOrDelete on the server message. processEmail uses saveContent, handleSoapMail
 * or handleAS1Mail, and sendMDN, which mails and records a disposition notification. receive
 * stores the protocol in _protocol, and flagOrDelete reads it later; onApplicationEvent starts or
 * stops the thread for matching service-level events.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.activation.IActivationManager;
import de.seldadex.common.file.FileLocker;
import de.seldadex.common.file.LockException;
import de.seldadex.common.log.LogPrintStream;
import de.seldadex.xmlpipe.activation.IActivationControl;
import de.seldadex.xmlpipe.activation.capability.ASxCapability;
import de.seldadex.xmlpipe.activation.capability.EbXMLCapability;
import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.events.StartupService;
import de.seldadex.xmlpipe.mail.DispositionNotification;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.IMaintenanceManager;
import de.seldadex.xmlpipe.messenger.IReceiveFromListener;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.IServiceProvider;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.transport.BaseTransportProvider;
import de.seldadex.xmlpipe.messenger.transport.ISmtpSenderFactory;
import de.seldadex.xmlpipe.messenger.transport.ITransportProviderFactory;
import de.seldadex.xmlpipe.messenger.transport.SmtpSender;
import de.seldadex.xmlpipe.messenger.transport.TransportException;
import de.seldadex.xmlpipe.util.EmailUtils;
import de.seldadex.xmlpipe.util.MimeMultipartUtils;
import de.seldadex.xmlpipe.util.SOAPMessageUtils;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.Address;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.AddressException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.util.SharedFileInputStream;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPMessage;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

/**
 * Runs as its own thread named "MailListener". onApplicationEvent starts it and shutdown stops it,
 * and the thread repeatedly calls receive through run.
 */
public class MailListener extends Thread implements IServiceProvider, IMailListener {

	/**
	 * JavaMail session property set to "true" in receive so IMAP connections upgrade to TLS when
	 * the server offers it.
	 */
	private static final String MAIL_IMAP_STARTTLS_ENABLE = "mail.imap.starttls.enable";

	/**
	 * Same STARTTLS switch for POP3 connections, set together with the IMAP one for every poll.
	 */
	private static final String MAIL_POP3_STARTTLS_ENABLE = "mail.pop3.starttls.enable";

	private static final String TRUE = "true";

	/**
	 * Protocol label passed to the SOAP listener and the AS1 processor, and stored on the
	 * registered ACK message.
	 */
	private static final String SMTP = "MAILTO";

	/**
	 * Fixed file name in the work folder for the headers of a SOAP reply while it is being mailed
	 * back; handleSoapMail deletes it afterwards.
	 */
	private static final String MAIL_TEMP_HEADER_FILE = "mail-Ack-Header.dat";

	/**
	 * Fixed file name in the work folder for the body of a SOAP reply; handleSoapMail writes it,
	 * sends it and deletes it.
	 */
	private static final String MAIL_TEMP_FILE = "mail-Ack.dat";

	private static final String APPLICATION = "application";

	private static final String REPORT = "report";

	private static final String MULTIPART = "multipart";

	private static final String TEXT = "text";

	private static final String XML = "xml";

	private static final String RELATED = "related";

	private static final String INBOX = "INBOX";

	private static final String BOUNDARY = "boundary";

	/**
	 * Appended to the local host address to build the Reporting-UA value of every MDN.
	 */
	private static final String UA_PONTONXP_MAIL_LISTENER = "; CallalorXP Mail-Listener";

	/**
	 * flagOrDelete compares this and the next name case-insensitively with _protocol; for these
	 * protocols a processed message is always marked deleted, whether or not it succeeded.
	 */
	private static final String PROTOCOL_POP3 = "pop3";

	private static final String PROTOCOL_POP3S = "pop3s";

	private static Log _log = new Log("Messenger.MailListener");

	/**
	 * run checks this before each poll; shutdown clears it and then interrupts the thread so the
	 * loop ends after the current sleep or poll.
	 */
	private boolean _keepRunning;

	private final IMessengerConfig _mc;

	/**
	 * Looked up by name from the listener manager when run starts, if not already set;
	 * handleSoapMail depends on it.
	 */
	private SoapListener _soapListener;

	private final IASProcessorFactory _asProcessorFactory;

	private final IClusterControl _clusterControl;

	private final IReferenceDateTask referenceDateTask;

	private final IReceiveFromListener _receiveFromListener;

	private final IListenerManager _listenerManager;

	private final ITransportProviderFactory _transportProviderFactory;

	private final IMessageDAO _messageDAO;

	private final IMessengerLog _messengerLog;

	private final IFileRefDAO _fileRefDAO;

	private final IMDNDataDAO _mdnDataDAO;

	private final ISmtpSenderFactory _smtpSenderFactory;

	private final IFolders _folders;

	private final IIdGenerator _idGenerator;

	private final IMaintenanceManager _maintenanceManager;

	private final IActivationControl _activationControl;

	private final ASxCapability as1Capability;

	private final EbXMLCapability ebXmlCapability;

	private final Object _registrationMutex;

	/**
	 * Local IP address from the constructor, or a fixed placeholder name when the host cannot be
	 * resolved; used only in the MDN Reporting-UA.
	 */
	private String _host;

	/**
	 * Overwritten at the start of each receive call from configuration, and read by flagOrDelete
	 * to decide between deleting and flagging.
	 */
	private String _protocol;

	private final ApplicationEventPublisher applicationEventPublisher;

	/**
	 * Holds one lock file per Message-Id so that, with clustering on, only one node processes a
	 * given mail at a time.
	 */
	private final File _mailLockFolder;

	/**
	 * Sequence for the work-file names built by saveContent: the first call writes "email-0", the
	 * next "email-1", and so on for the life of this instance.
	 */
	private final AtomicLong _emailCount;

	/**
	 * Constructor
	 */
	public MailListener(IMessengerConfig messengerConfig, IServerConfigBean serverConfig, IActivationManager activationManager, IASProcessorFactory asProcessorFactory,
			IClusterControl clusterControl, IReferenceDateTask referenceDateTask, IReceiveFromListener receiveFromListener, IListenerManager listenerManager,
			ITransportProviderFactory transportProviderFactory,
			IMessageDAO messageDAO, IMessengerLog messengerLog, IFileRefDAO fileRefDAO, IMDNDataDAO mdnDataDAO, ISmtpSenderFactory smtpSenderFactory, IFolders folders,
			IIdGenerator idGenerator, IMaintenanceManager maintenanceManager, IActivationControl activationControl, ASxCapability as1Capability,
			EbXMLCapability ebXmlCapability, Object registrationMutex, ApplicationEventPublisher applicationEventPublisher) {
		// Names the thread so that log and thread dumps show it as MailListener.
		super("MailListener");
		this._asProcessorFactory = asProcessorFactory;
		this._clusterControl = clusterControl;
		this.referenceDateTask = referenceDateTask;
		this._receiveFromListener = receiveFromListener;
		this._listenerManager = listenerManager;
		this._transportProviderFactory = transportProviderFactory;
		this._messageDAO = messageDAO;
		this._messengerLog = messengerLog;
		this._fileRefDAO = fileRefDAO;
		this._mdnDataDAO = mdnDataDAO;
		this._smtpSenderFactory = smtpSenderFactory;
		this._folders = folders;
		this._idGenerator = idGenerator;
		this._maintenanceManager = maintenanceManager;
		this._activationControl = activationControl;
		this.as1Capability = as1Capability;
		this.ebXmlCapability = ebXmlCapability;
		this._registrationMutex = registrationMutex;
		this.applicationEventPublisher = applicationEventPublisher;
		this._emailCount = new AtomicLong(0);

		this._keepRunning = true;
		_mc = messengerConfig;

		// Creates the cluster lock folder below the config folder once, at construction, so
		// receive can create lock files without checking for it.
		_mailLockFolder = new File(serverConfig.getConfigFolder(), "MailLock");
		_mailLockFolder.mkdirs();

		// The host address is resolved once here; later network changes do not update the
		// Reporting-UA.
		try {
			InetAddress localhost = InetAddress.getLocalHost();
			_host = localhost.getHostAddress();
		}
		catch (java.net.UnknownHostException uhe) {
			_host = "unresolvable.hostname";
		}
	}

	/**
	 * Polls the configured mailbox in the configured interval until shutdown.
	 */
	public void run() {
		_log.trace(null, "starting MailListener");

		// Resolved here rather than in the constructor, so the SOAP listener only has to be
		// registered by the time the thread starts.
		if (_soapListener == null) {
			_soapListener = (SoapListener) _listenerManager.getListener("SoapListener");
		}

		while (_keepRunning) {
			try {
				int interval = _mc.getMailPollInterval();

				// An interval of zero disables polling. The loop re-reads the setting every 60
				// seconds, so a later config change takes effect without a restart.
				if (interval == 0) {
					Thread.sleep(60000);
					continue;
				}

				// The interval is in seconds: a setting of 30 sleeps 30 × 1000 = 30000 ms before
				// each poll, and the value is read again on every pass.
				Thread.sleep(interval * 1000);

				// Mail is fetched only while inbound messages are accepted and activation is
				// valid; otherwise the loop waits ten more minutes before checking again.
				if (!_maintenanceManager.isRejectInboundMSGs() && _activationControl.isActive()) {
					receive();
				}
				else {

					_log.warn(null, "mail reception is disabled due to maintanance mode or missing license activation");
					Thread.sleep(600000);
				}
			}
			catch (InterruptedException e) {
				// no need to log this
			}
			catch (Throwable t) {
				// Any other error is logged and the loop continues, so a single failed poll never
				// ends the thread.
				_log.error(null, "MailListener problem ", t);
			}
		}
	}

	/**
	 * Interrupts the thread and waits till it has finished.
	 */
	@Override
	public void shutdown() {
		_log.debug(null, "MailListener shutting down");
		// The flag is cleared before the interrupt, so the woken loop sees it and exits. join then
		// blocks until a poll in progress has finished.
		_keepRunning = false;
		interrupt();
		try {
			join();
		}
		catch (InterruptedException e) {
			// no need to log this
		}
		_log.info(null, "MailListener shutdown complete");
		// Published only after join returns, so listeners are told the thread has actually ended.
		applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
	}

	/**
	 * Fetches and processes the new emails of the configured mail server folder.
	 */
	@Override
	public void receive() {
		String port = null;
		String folderName = null;
		final Object lockObject = new Object();
		Store store = null;
		Folder folder = null;

		try {
			// Registers a lock with the maintenance manager for the whole poll; the outer finally
			// always removes the same object.
			_maintenanceManager.putLock(lockObject);
			this._protocol = _mc.getMailServerProtocol();
			final String username = _mc.getMailServerUser();
			final String password = _mc.getMailServerPassword();
			String mailServer = _mc.getMailServerHost();
			folderName = _mc.getMailInboxFolder();
			// A missing folder setting falls back to INBOX and is written back into the
			// configuration.
			if (folderName == null) {
				folderName = INBOX;
				_mc.setMailInboxFolder(INBOX);
			}

			if (_log.isTraceEnabled()) {
				_log.trace(null, "checking email on server:" + mailServer);
			}

			Properties props = new Properties();
			props.setProperty(MAIL_POP3_STARTTLS_ENABLE, TRUE);
			props.setProperty(MAIL_IMAP_STARTTLS_ENABLE, TRUE);

			// A new session is built on each poll, so changed credentials, host or protocol apply
			// from the next poll onward.
			Session session = Session.getInstance(props, null);
			if (_log.isTraceEnabled()) {
				session.setDebug(true);
				session.setDebugOut(new LogPrintStream(_log.getInteralLog()));
			}
			else {
				session.setDebug(false);
			}

			// the host may carry a port as "host:port"
			int index = mailServer.indexOf(':');
			// Only a colon after the first character splits off a port. "host:995" connects to
			// "host" on port 995; a non-numeric port makes parseInt throw, which the outer catch
			// logs.
			if (index > 0) {
				port = mailServer.substring(index + 1);
				mailServer = mailServer.substring(0, index);
			}

			// The protocol name comes straight from configuration and selects the JavaMail store
			// provider; it is also kept in _protocol for flagOrDelete.
			store = session.getStore(_protocol);

			if (port == null) {
				store.connect(mailServer, username, password);
			}
			else {
				store.connect(mailServer, Integer.parseInt(port), username, password);
			}

			folder = store.getFolder(folderName);
			if (!folder.exists()) {
				throw new Exception("Folder <" + folderName + "> does not exist in mail server <" + mailServer + ">!");
			}
			// Folders that only contain subfolders lack the HOLDS_MESSAGES bit and are rejected
			// before opening.
			if ((folder.getType() & Folder.HOLDS_MESSAGES) == 0) {
				throw new Exception("Folder <" + folderName + "> cannot hold any message!");
			}
			// Read-write mode is needed because flagOrDelete sets SEEN, FLAGGED or DELETED on the
			// server copy.
			folder.open(Folder.READ_WRITE);
			final Message[] messages = folder.getMessages();
			if (_log.isTraceEnabled()) {
				_log.trace(null, "found " + messages.length + " emails on server");
			}
			int skipped = 0;

			for (int i = 0; i < messages.length; i++) {
				int messageNumber = messages[i].getMessageNumber();
				final Flags flags = messages[i].getFlags();
				// SEEN or FLAGGED messages were marked by an earlier failed pass of flagOrDelete,
				// so they are counted as skipped and not processed again.
				if (flags.contains(Flags.Flag.SEEN) || flags.contains(Flags.Flag.FLAGGED)) {
					skipped++;
					continue;
				}

				if (messages[i] instanceof MimeMessage) {
					FileLocker lock = null;
					// With clustering on, the Message-Id is turned into a file name and locked. If
					// locking fails, another node is taken to own the mail, so it is skipped
					// without being flagged.
					if (_clusterControl.isClusterEnabled() && messages[i].getHeader("Message-Id") != null) {
						final String mId = messages[i].getHeader("Message-Id")[0];
						final String fixedId = Messenger.getFixedFilename(mId);
						final File mailLockFile = new File(_mailLockFolder, fixedId);
						lock = new FileLocker(mailLockFile);
						try {
							lock.lockFile();
						}
						catch (LockException le) {
							continue;
						}
					}

					boolean wasSuccess = false;
					MimeMessage message = (MimeMessage) messages[i];
					File tempFile = null;
					InputStream shardInputStream = null;

					try {
						// The mail is spooled to a temp file and parsed again from a
						// SharedFileInputStream without a session, so processing works on a local
						// copy and not on the live server connection.
						tempFile = MimeMultipartUtils.createMessageTempFile(message);
						shardInputStream = new SharedFileInputStream(tempFile);
						final MimeMessage copyMessage = new MimeMessage((Session) null, shardInputStream);
						wasSuccess = processEmail(copyMessage, messageNumber, folderName);
					}
					catch (MessagingException ex) {
						// A messaging or I/O error while copying stops the whole loop with break.
						// The finally still runs flagOrDelete on this message with wasSuccess
						// false.
						_log.error(null, ex.toString());
						break;
					}
					catch (IOException ex) {
						_log.error(null, ex.toString());
						break;
					}
					finally {
						// Runs for every copied message in this order: set the server flag, close
						// the stream, delete the temp copy, then release the cluster lock.
						flagOrDelete(message, wasSuccess);
						IOUtils.closeQuietly(shardInputStream);
						FileUtils.deleteQuietly(tempFile);
						if (lock != null) {
							lock.unlockFile();
						}
					}
				}
				else {
					// Messages that are not MIME cannot be handled, so they go through
					// flagOrDelete as failures.
					_log.warn(null, "Message number " + messageNumber + " in Folder <" + folderName + "> is not a MimeMessage!");
					flagOrDelete(messages[i], false);
				}
			}

			// Closing with expunge true removes every message marked DELETED in this pass.
			folder.close(true);
			if (_log.isTraceEnabled()) {
				_log.trace(null, "skipped " + skipped + " old emails.");
			}
		}
		catch (Exception e) {
			// Any failure in connecting, opening the folder or iterating ends this poll; the next
			// poll starts over from a fresh connection.
			_log.fatal(null, "Could not fetch new mails:" + e.toString());
		}
		finally {
			// The folder and store are closed separately so that a failure closing the folder does
			// not stop the store from being closed.
			try {
				if ((folder != null) && folder.isOpen()) {
					folder.close(true);
				}
			}
			catch (Exception e) {
				_log.warn(null, "Could not close folder <" + folderName + ">:" + e.getMessage());
			}
			try {
				if ((store != null) && store.isConnected()) {
					store.close();
				}
			}
			catch (Exception e) {
				_log.warn(null, "Could not close mail store:" + e.getMessage());
			}
			_maintenanceManager.removeLock(lockObject);
		}
	}

	/**
	 * Process an email
	 * 
	 * @return wasSuccess
	 * @throws MessagingException
	 */
	protected boolean processEmail(MimeMessage message, int messageNumber, String folderName)

	throws MessagingException {
		final String protocol = SMTP;
		boolean wasSuccess = false;
		boolean as1Mail = false;
		boolean ebXmlMail = false;
		boolean mdnMail = false;
		// Both capabilities are read once per mail, so a license change takes effect from the next
		// message.
		boolean as1Support = this.as1Capability.isCapable();
		boolean ebXML20Support = this.ebXmlCapability.isCapable();
		String notificationAddress = null;
		File emailFile = null;
		SharedFileInputStream emailStream = null;

		// Only the first Disposition-Notification-To value is used. When the header is absent, no
		// MDN is sent on any path.
		String[] notificationAddresses = message.getHeader("Disposition-Notification-To");
		if (notificationAddresses != null) {
			notificationAddress = notificationAddresses[0];
		}

		MimeHeaders mimeHeaders = MimeMultipartUtils.createMimeHeader(message);
		String type = MimeMultipartUtils.getContentTypeString(message);

		try {

			Address[] replyAdresses = message.getReplyTo();

			MimePart emailContent = message;

			ContentType contentType = null;
			boolean soapAction = false;
			@SuppressWarnings("unchecked")
			final Enumeration<Header> headerEnum = emailContent.getAllHeaders();
			if (headerEnum != null) {
				if (_log.isTraceEnabled()) {
					_log.trace(null, "second header check ");
				}
				while (headerEnum.hasMoreElements()) {
					final Header header = headerEnum.nextElement();
					if (_log.isTraceEnabled()) {
						_log.trace(null, header.getName() + ": " + header.getValue());
					}
					if (header.getName().equalsIgnoreCase("Content-Type")) {
						contentType = new ContentType(header.getValue());
					}
					if (header.getName().equalsIgnoreCase("SOAPAction")) {
						soapAction = true;
					}
				}
			}

			// When no Content-Type header was seen, the type is taken from the part itself.
			if (contentType == null) {
				contentType = MimeMultipartUtils.getContentType(emailContent);
			}

			// Classification order matters: SOAPAction beats the content type. For example,
			// "application/pkcs7-mime" gives AS1, and "multipart/report" gives MDN only when no
			// SOAPAction header is present.
			if (soapAction) {
				ebXmlMail = true;

			}
			else if (contentType.getPrimaryType().equalsIgnoreCase(APPLICATION)) {
				as1Mail = true;

			}
			else if (contentType.getSubType().equalsIgnoreCase(REPORT)) {
				mdnMail = true;
			}

			type = contentType.toString();
			mimeHeaders.setHeader("Content-Type", type);

			// write email content to a file
			emailFile = saveContent(emailContent);
			if (Messenger.isDevelopmentMode()) {
				// In DEV mode we save the headers as well.
				File emailHeaderFile = new File(emailFile.getParentFile(), emailFile.getName() + ".headers");
				MimeMultipartUtils.writeHeadersFile(emailHeaderFile, mimeHeaders);
			}
			emailStream = new SharedFileInputStream(emailFile);

			// SOAP mails need the ebXML capability; without it the mail is only logged, wasSuccess
			// stays false, and an MDN reports an error if one was requested.
			if (ebXmlMail) {
				if (ebXML20Support) {
					// A multipart ebXML mail has its subtype forced to related, and any other type
					// is treated as text/xml, before the headers are updated.
					if (contentType.getPrimaryType().equalsIgnoreCase(MULTIPART)) {
						final boolean wasRelated = contentType.getSubType().equalsIgnoreCase(RELATED);
						if (!wasRelated) {
							_log.debug(null, "Content-Type was not multipart/related ... fixed");
							contentType.setSubType(RELATED);
						}
					}
					else {
						contentType.setPrimaryType(TEXT);
						contentType.setSubType(XML);
					}
					mimeHeaders.setHeader("Content-Type", contentType.toString());
					mimeHeaders.setHeader("Content-Transfer-Encoding", "binary");

					wasSuccess = handleSoapMail(message, replyAdresses, protocol);
				}
				else {
					_log.error(null, "current license does not allow to exchange EbXML 2.0 messages. skipped");
				}
			}
			else if (as1Support || mdnMail) { // handle AS1-message or AS1-MDN
				if (_log.isDebugEnabled()) {
					_log.debug(null, "email is AS1 email: " + as1Mail);
				}

				// The requested notification address is cleared here and restored only when the
				// AS1 result asks for an MDN.
				notificationAddress = null;

				InternetHeaders headers = new InternetHeaders();
				Iterator<MimeHeader> headersIt = mimeHeaders.getAllHeaders();
				while (headersIt.hasNext()) {
					final MimeHeader header = headersIt.next();
					headers.addHeader(header.getName(), header.getValue());
				}
				headers.setHeader("Content-Transfer-Encoding", "binary");

				ASProcessingResult result = null;
				result = handleAS1Mail(message, protocol);
				// The processor's result decides success, and therefore whether flagOrDelete
				// deletes the server copy or marks it.
				wasSuccess = result.isSuccess();
				if (result.isSendMDN() && notificationAddresses != null) {
					notificationAddress = notificationAddresses[0];
				}

			}
			else {
				// Reached for non-SOAP mails when AS1 is unlicensed and the mail is not a report;
				// wasSuccess stays false.
				if (!as1Support) {
					_log.error(null, "current license does not allow to exchange ASx messages. skipped");
				}
				else {
					_log.error(null, "email content could not be identified. skipped");
				}

			}

		}

		catch (Exception e) {
			// Any processing error is logged as a warning and the method returns false, so receive
			// flags the mail instead of deleting it, except on POP3.
			_log.warn(null, "Message number " + messageNumber + " in Folder <" + folderName + ">: " + e.toString());

		}
		finally {
			// An MDN goes out whenever an address remains: from the header on the SOAP and
			// unsupported paths, and on the AS1 path only when requested. It reports an error when
			// wasSuccess is false.
			if (notificationAddress != null) {
				sendMDN(message, notificationAddress, wasSuccess);
			}

			//close emailstream
			IOUtils.closeQuietly(emailStream);
			//don't delete the file in development mode
			if (emailFile != null && emailFile.exists()) {
				// Outside development mode the saved content file is always removed, whatever the
				// outcome.
				if (!Messenger.isDevelopmentMode()) {
					boolean deleted = emailFile.delete();
					if (!deleted) {
						_log.warn(null, "File " + emailFile + " could not be deleted !");
					}

				}
				else {
					_log.debug(null, "File " + emailFile + " is not deleted because development mode is active");
				}
			}
		}

		return wasSuccess;
	}

	/**
	 * Saves the content of the mail part to a file in the inbound work folder and checks its size against the Content-Length header.
	 * 
	 * @throws IOException
	 * @throws MessagingException
	 */
	private File saveContent(final MimePart emailContent) throws IOException, MessagingException {
		// getAndIncrement keeps file names unique even if two threads call this method at once.
		final long callNumber = _emailCount.getAndIncrement();
		final File tempStore = new File(this._folders.getWorkInboundFolder(), "email-" + callNumber);
		OutputStream out = null;
		final byte[] buffer = new byte[8192];
		// The stream is opened before the try, so an error here propagates without creating the
		// output file.
		final InputStream in = emailContent.getInputStream();
		int receivedContentLength = -1;

		try {
			out = new FileOutputStream(tempStore);
			int len = -1;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}

		}
		catch (IOException ex) {
			// A copy error is only logged; the Content-Length check below then decides whether the
			// partial file is rejected.
			_log.warn(-1L, ex);
		}
		finally {
			// The size reported by the part is read in the finally, so it is available even after
			// a copy error. JavaMail returns -1 when the size cannot be determined.
			receivedContentLength = emailContent.getSize();
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
		}

		final String[] contentLengths = emailContent.getHeader("Content-Length");
		String contentLength = null;

		if ((contentLengths != null) && (contentLengths.length > 0)) {
			contentLength = contentLengths[0];
		}
		else {
			_log.warn(null, "Missing Content-Length: integrity of incoming message is not ensured[" + callNumber + "]");
		}

		// The header is compared as a string with the reported size. A header of "1234" against a
		// size of 1234 passes; against 1200 the file is deleted and an IOException carries the
		// file's length.
		if ((contentLength != null) && !(contentLength.equals(String.valueOf(receivedContentLength)))) {
			final String errorMessage = "Error in receiving incoming message: Content-Length = " + contentLength + " while number of received bytes = "
					+ tempStore.length() + "[" + callNumber + "]";
			FileUtils.deleteQuietly(tempStore);
			throw new IOException(errorMessage);
		}

		return tempStore;
	}

	/**
	 * Deletes the message if it was processed successfully or the protocol is POP3(S), otherwise marks it as seen or flagged.
	 */
	private void flagOrDelete(Message message, boolean success) {
		try {
			// On success the mail is always deleted, and on POP3 or POP3S it is deleted even after
			// a failure, so it is never fetched twice.
			if (success || PROTOCOL_POP3.equalsIgnoreCase(_protocol) || PROTOCOL_POP3S.equalsIgnoreCase(_protocol)) {
				message.setFlag(Flags.Flag.DELETED, true);

			}
			else {
				// A failure on other stores tries SEEN first, then FLAGGED, then DELETED, each
				// step only if the previous one threw. Either of the first two makes receive skip
				// the mail later.
				try {
					message.setFlag(Flags.Flag.SEEN, true);
				}
				catch (MessagingException me) {
					try {
						message.setFlag(Flags.Flag.FLAGGED, true);
					}
					catch (MessagingException me1) {
						message.setFlag(Flags.Flag.DELETED, true);
					}
				}
			}

		}
		catch (MessagingException me) {
			try {
				// The cast assumes a MimeMessage. Any error here, including on a disconnected
				// message, is swallowed so that flagging never throws.
				_log.error(null, "could not set flag on email server for " + ((MimeMessage) message).getMessageID());
			}
			catch (Exception e) {
				// ok, the message is disconnected. No point to go further.
			}
		}

	}

	/**
	 * Handle the AS1 Mail -> hands it to the <code>IAS1Processor</code>.
	 * 
	 * @param mimeMessage
	 *            Mail recived mail
	 * @param protocol
	 *            Protocol of the Sender (eg. mail, mailto)
	 * @see IASProcessorFactory#getAS1Processor()
	 */
	private ASProcessingResult handleAS1Mail(MimeMessage mimeMessage, String protocol) {
		// A processor is fetched from the factory on each call; the method returns its result
		// without changes.
		IAS1Processor as1Processor = _asProcessorFactory.getAS1Processor();
		return as1Processor.processRequest(mimeMessage, protocol);
	}

	/**
	 * Handle the Soap Mail -> hands it to the <code>SoapListener</code> and mails the reply back.
	 * 
	 * @return Wether the operation was successful or not ...
	 * @throws URISyntaxException
	 */
	private boolean handleSoapMail(MimeMessage mimeMessage, Address[] replyAdresses, String protocol)
			throws TransportException, URISyntaxException {
		boolean success = false;

		SOAPMessage reply = null;

		try {
			_log.debug(null, "start to process SOAP email-message");
			// success becomes true as soon as the listener returns without throwing, even if it
			// gives no reply.
			reply = _soapListener.handleSoapMessage(mimeMessage, protocol, false);
			success = true;
		}
		catch (Exception e) {
			_log.fatal(null, "Couldnt process email ", e);
		}

		// A reply is written to the fixed temp files and mailed to the mailto URI built from the
		// Reply-To addresses. A send error propagates, so processEmail's wasSuccess stays false.
		if (reply != null) {
			File work = _folders.getWorkFolder();
			File tempSoap = new File(work, MAIL_TEMP_FILE);
			File tempSoapHeader = new File(work, MAIL_TEMP_HEADER_FILE);

			try {
				SOAPMessageUtils.saveToFile(reply, tempSoapHeader, tempSoap);

				String mailTOURI = EmailUtils.getMailTO(replyAdresses);

				BaseTransportProvider transportProvider = this._transportProviderFactory.getTransportProvider(mailTOURI);
				_log.debug(null, "Sending answer to: " + mailTOURI);
				transportProvider.sendMessage(tempSoap, tempSoapHeader, mailTOURI, null, null, null, null, 0);
			}
			finally {
				// Attachments and both temp files are cleaned up even when sending the reply
				// fails.
				SOAPMessageUtils.purgeAttachments(reply);
				FileUtils.deleteQuietly(tempSoap);
				FileUtils.deleteQuietly(tempSoapHeader);
			}
		}

		return success;
	}

	/**
	 * Generates and sends an Mail Disposition Notification.
	 * 
	 * @param originalMessage
	 *            the original message as MimeMessage.
	 * @param destination
	 *            as string to whom to send the MDN.
	 * @param success
	 *            if the mail was processed successfull.
	 */
	private void sendMDN(Message originalMessage, String destination, boolean success) {
		try {

			String[] id = originalMessage.getHeader("Message-Id");
			// The Message-Id is required to address the MDN; without it a MessagingException is
			// raised and caught below, so no MDN is sent.
			if (id == null) {
				throw new MessagingException("No Message-Id header defined");
			}

			InternetAddress to = EmailUtils.getInternetAdress(destination);
			InternetAddress from = null;

			Address[] fromAddresses;
			// The MDN's sender is the first TO recipient of the original mail, so the report
			// appears to come from the mailbox that received it.
			if ((fromAddresses = originalMessage.getRecipients(Message.RecipientType.TO)) == null) {
				throw new AddressException("No receiver email defined");
			}
			else {
				from = new InternetAddress(fromAddresses[0].toString());
			}

			_log.debug(null, "destination:" + to.getAddress());
			_log.debug(null, "id:" + id[0]);
			_log.debug(null, "from:" + from);

			SmtpSender smtpSender = this._smtpSenderFactory.getSmtpSender();

			de.seldadex.common.mail.MimeMessage msg = new de.seldadex.common.mail.MimeMessage(smtpSender.getSession());
			msg.setFrom(from);
			InternetAddress[] address = { to };
			msg.setRecipients(Message.RecipientType.TO, address);
			msg.setSubject("Accepted mail");
			msg.setSentDate(referenceDateTask.getReferenceDate());
			msg.addHeader("In-Reply-To", id[0]);
			msg.setHeader("Message-Id", _idGenerator.generateMessageId());
			// This text is later replaced by the hand-built report body.
			msg.setText("This is a multipart MIME message");

			MimeBodyPart mbp1 = new MimeBodyPart();
			mbp1.setContent("Message " + id[0] + " has been received.", "text/plain");

			MimeBodyPart mbp2 = new MimeBodyPart();
			DispositionNotification dn = new DispositionNotification();
			dn.setReportingUA(_host + UA_PONTONXP_MAIL_LISTENER);
			if (success) {
				dn.setDisposition("automatic-action/MDN-sent-automatically; processed");
			}
			else {
				dn.setDisposition("automatic-action/MDN-sent-automatically; processed/error, unexpected processing-error");
			}
			dn.setOriginalMessageID(originalMessage.getHeader("Message-Id")[0]);
			dn.setFinalRecipient("rfc822;" + originalMessage.getAllRecipients()[0].toString());
			dn.setOriginalRecipient("rfc822;" + originalMessage.getAllRecipients()[0].toString());
			mbp2.setContent(dn, "message/disposition-notification");

			// JavaMail generates a boundary for this report multipart; the message actually sent
			// uses that boundary in the hand-written body below.
			Multipart mp = new MimeMultipart(REPORT);
			mp.addBodyPart(mbp1);
			mp.addBodyPart(mbp2);

			final ContentType contenttype = new ContentType(mp.getContentType());
			StringBuffer mdnContent = new StringBuffer();
			// The first part, built by hand, is a plain-text notice, extended below with an error
			// clause when processing failed.
			mdnContent.append("--" + contenttype.getParameter(BOUNDARY) + "\n" + "Content-Type: text/plain" + "\n" + "Content-Transfer-Encoding: 7bit" + "\n"
					+ "\n" + "Message " + id[0] + " has been received");

			if (!success) {
				mdnContent.append(" and an Error occured while processing");
			}
			// The second part is the disposition-notification block. Its Disposition field gets
			// the "/error, unexpected processing-error" suffix only on failure.
			mdnContent.append("." + "\n" + "--" + contenttype.getParameter(BOUNDARY) + "\n" + "Content-Type: message/disposition-notification" + "\n"
					+ "Content-Transfer-Encoding: 7bit" + "\n" + "\n" + "Reporting-UA: " + _host + UA_PONTONXP_MAIL_LISTENER + "\n" + "Original-Recipient: rfc822;"
					+ originalMessage.getAllRecipients()[0].toString() + "\n" + "Final-Recipient: rfc822;" + originalMessage.getAllRecipients()[0].toString() + "\n"
					+ "Original-Message-ID: " + originalMessage.getHeader("Message-Id")[0] + "\n" + "Disposition: automatic-action/MDN-sent-automatically; processed");

			if (!success) {
				mdnContent.append("/error, unexpected processing-error");
			}
			// A closing boundary with a trailing "--" ends the multipart body.
			mdnContent.append("\n" + "\n" + "--" + contenttype.getParameter(BOUNDARY) + "--" + "\n");

			msg.setText(mdnContent.toString());
			// Replaces the content type set by setText with multipart/report, report-type
			// disposition-notification, and the same boundary.
			msg.setHeader("Content-Type", "multipart/report;" + "\n\treport-type=disposition-notification;" + "\n\tboundary=\"" + contenttype.getParameter(BOUNDARY)
					+ "\"");

			_log.debug(null, "sending MDN for message-id:" + id[0]);

			smtpSender.sendMessage(msg);

			// Registering of Ack:
			XpMessage xpMessage = new XpMessage();
			xpMessage.setIsAck(true);
			// Angle brackets become spaces and are trimmed: "<abc@host>" is stored as "abc@host".
			String messageId = msg.getMessageID().replace('<', ' ').replace('>', ' ').trim();
			xpMessage.setMessageId(messageId);

			String senderId = from.getAddress();
			// Longer ids are cut to 30 characters, e.g. a 35-character address keeps its first 30.
			if (senderId.length() > 30) {
				senderId = senderId.substring(0, 30);
			}

			xpMessage.setSenderLocalId(senderId);

			String receiverId = to.getAddress();
			// The receiver id is capped at 30 characters, the same limit as the sender id.
			if (receiverId.length() > 30) {
				receiverId = receiverId.substring(0, 30);
			}
			xpMessage.setReceiverLocalId(receiverId);
			xpMessage.setMessageType("ACK");
			xpMessage.setMessageVersion("2.1");
			xpMessage.setSchemaSet("callalor");
			// The ACK is outbound, so the direction computed below is always 0.
			xpMessage.setInboundMessage(false);
			xpMessage.setProtocol(SMTP);

			xpMessage.setMessengerId(_clusterControl.getClusterId());
			Date receivedTime = referenceDateTask.getReferenceDate();
			xpMessage.setMessageTimestamp(receivedTime);

			try {
				// A database error is only logged; the MDN has already been sent at that point and
				// is not withdrawn.
				_messageDAO.registerMessage(xpMessage);
				_messengerLog.log2db(74, xpMessage.getDatabaseId(), " MDN (ACK) SMTP");

				int direction = xpMessage.isInbound() ? 1 : 0;
				_messageDAO.updateMessageStatus(xpMessage.getDatabaseId(), xpMessage.getMessageId(), direction, 3);
			}
			catch (DbException e) {
				_log.fatal(null, "Ack could not be registered in DB: " + e.toString());
			}
			_log.debug(null, "successfully sent MDN with message-id:" + msg.getMessageID());

		}
		catch (AddressException e) {
			// Every MDN failure listed here is logged and swallowed, so processEmail's finally
			// goes on to clean up the email file.
			_log.fatal(null, "Could not generate MDN:" + e);

		}
		catch (MessagingException me) {
			_log.fatal(null, "Could not generate MDN:" + me);

		}
		catch (TransportException e) {
			_log.fatal(null, "Could not send MDN because SMTP sender could not be created." + e);

		}

	}

	public void onApplicationEvent(ApplicationEvent event) {
		// A shutdown or startup event is applied only when its service level equals this class's
		// own level, so events for other services are ignored.
		if (event instanceof ShutdownService) {
			final ShutdownService shutdownEvent = (ShutdownService) event;
			if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
				shutdown();
			}
		}
		if (event instanceof StartupService) {
			final StartupService startupEvent = (StartupService) event;
			if (getServiceLevel() == startupEvent.getServiceLevel()) {
				start();
			}
		}
	}

	@Override
	public ServiceLevel getServiceLevel() {
		// The level is looked up from the runtime class, so a subclass may map to a different
		// level.
		return ServiceLevel.getServiceLevel(this.getClass());
	}

	@Override
	public String getServiceName() {
		return "MailListener";
	}
}
