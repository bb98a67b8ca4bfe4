package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.common.log.LogPrintStream;
import de.seldadex.common.mail.MimeMessage;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IMessengerConfigAware;
import de.seldadex.xmlpipe.config.MessengerConfig;

import jakarta.activation.DataHandler;
import jakarta.activation.FileDataSource;
import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SmtpSender implements IMessengerConfigAware {

  // ~ Static fields/initializers
  // ---------------------------------------------

  private static final String TRUST_ALL_HOSTS = "*";
  private static final String EMAIL_SEPARATOR = ";";

  private static final String MAIL_SMTP_SSL_ENABLE = "mail.smtp.ssl.enable";
  private static final String MAIL_SMTP_STARTTLS_ENABLE = "mail.smtp.starttls.enable";
  private static final String MAIL_SMTP_STARTTLS_REQUIRED = "mail.smtp.starttls.required";
  private static final String MAIL_SMTP_SSL_TRUST = "mail.smtp.ssl.trust";
  private static final String MAIL_SMTP_SSL_CHECK_SERVER_IDENTITY = "mail.smtp.ssl.checkserveridentity";
  private static final String PROTOCOL_SMTP_STARTTLS = "smtp+starttls";
  private static final String PROTOCOL_SMTPS = "smtps";
  private static final String CONTENT_TRANSFER_ENCODING = "Content-Transfer-Encoding";
  private static final String BASE64 = "base64";

  private static final String SMTP_DEFAULT_PORT = "25";
  private static final String SMTPS_DEFAULT_PORT = "465";

  private static final String TRUE = "true";
  private static final String FALSE = "false";

  private static final String SMTP_HOST_PROPERTY = "mail.smtp.host";
  private static final String SMTP_PORT_PROPERTY = "mail.smtp.port";
  private static final String SMTP_AUTH_PROPERTY = "mail.smtp.auth";

  // ~ Static fields/initializers
  // ---------------------------------------------

  private static Logger _log = LogManager.getLogger("Messenger.SmtpSender");

  // ~ Inner Classes
  // ----------------------------------------------------------

  private class MyAuthenticator
    extends
      Authenticator {
    private final String _user;
    private final String _password;

    public MyAuthenticator(final String user, final String password) {
      this._user = user;
      this._password = password;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
      return new PasswordAuthentication(this._user, this._password);
    }
  }

  // ~ Instance fields
  // --------------------------------------------------------

  private MessengerConfig messengerConfig;

  private Session _session;
  private String _from;
  private String _smtpServer;
  private String _smtpPort;
  private String _protocol;
  private String _user;
  private String _password;

  // ~ Constructors
  // -----------------------------------------------------------

  /**
   * Creates an SMTP Sender instance.
   */
  public SmtpSender() {
    this(null, null, null, null, null);
  }

  /**
   * Creates an SMTP Sender instance.
   */
  public SmtpSender(final String from) {
    this(from, null, null, null, null);
  }

  /**
   * Creates a new SMTP Sender for the service.
   */
  public SmtpSender(final String from, final String smtpServer, final String protocol, final String user, final String password) {
    this._from = from;
    this._smtpServer = smtpServer;
    this._protocol = protocol;
    this._user = user;
    this._password = password;
  }

  // ~ Methods
  // ----------------------------------------------------------------

  /**
   * Set up the local attributes and create the server connector.
   * 
   * @throws TransportException if there was a problem while setting up the server connector.
   */

  public void initialize()
    throws TransportException {
    try {
      // If information was not provided, use the configuration.
      if (this._from == null) {
        this._from = this.messengerConfig.getSmtpFromAddress();
      }

      // If information was not provided, use the configuration.
      if (this._smtpServer == null) {
        this._smtpServer = this.messengerConfig.getSmtpServerHost();
      }

      // If information was not provided, use the configuration.
      if (this._protocol == null) {
        this._protocol = this.messengerConfig.getSmtpServerProtocol();
      }

      // If information was not provided, use the configuration.
      if (this._user == null) {
        this._user = this.messengerConfig.getSmtpUser();
      }

      // If information was not provided, use the configuration.
      if (this._password == null) {
        this._password = this.messengerConfig.getSmtpPassword();
      }

      Properties props = new Properties();

      this._smtpPort = SMTP_DEFAULT_PORT;
      int index = this._smtpServer.indexOf(':');
      if (index > 0) {
        this._smtpPort = this._smtpServer.substring(index + 1);
        this._smtpServer = this._smtpServer.substring(0, index);
      } else if (PROTOCOL_SMTPS.equals(this._protocol)) {
        this._smtpPort = SMTPS_DEFAULT_PORT;
      }

      // By default the use of STARTTLS protocol is disabled and server certificates are validated
      props.setProperty(MAIL_SMTP_STARTTLS_ENABLE, FALSE);
      String sslTrust = (this.messengerConfig != null) ? this.messengerConfig.getProperty(MAIL_SMTP_SSL_TRUST, null) : null;
      if (sslTrust != null) {
        props.setProperty(MAIL_SMTP_SSL_TRUST, sslTrust); // Only hosts explicitly configured are "trusted"
      }

      if (PROTOCOL_SMTPS.equals(this._protocol)) {
        // If set, it uses SSL on connect into SMTP server
        _log.debug("Using SMTPS to send the email message.");
        props.setProperty(MAIL_SMTP_SSL_CHECK_SERVER_IDENTITY, this.messengerConfig.getProperty(MAIL_SMTP_SSL_CHECK_SERVER_IDENTITY, TRUE));
        props.setProperty(MAIL_SMTP_SSL_ENABLE, TRUE);
      } else if (PROTOCOL_SMTP_STARTTLS.equals(this._protocol)) {
        // STARTTLS is required to encrypt the session, otherwise the connection fails.
        _log.debug("Using SMTP+STARTTLS to send the email message.");
        props.setProperty(MAIL_SMTP_STARTTLS_ENABLE, TRUE);
        props.setProperty(MAIL_SMTP_SSL_CHECK_SERVER_IDENTITY, this.messengerConfig.getProperty(MAIL_SMTP_SSL_CHECK_SERVER_IDENTITY, TRUE));
        props.setProperty(MAIL_SMTP_STARTTLS_REQUIRED, TRUE);
      } else {
        _log.debug("Using SMTP to send the email message.");
      }

      // Set the host and port...
      props.put(SMTP_HOST_PROPERTY, this._smtpServer);
      props.put(SMTP_PORT_PROPERTY, this._smtpPort);

      // Configure authentication - only if a user is given.
      Authenticator auth = null;
      if ((this._user != null) && (this._user.length() > 0)) {
        _log.debug("Using authentication for SMTP server");

        auth = new MyAuthenticator(this._user, this._password);
        props.put(SMTP_AUTH_PROPERTY, TRUE);
      } else {
        props.put(SMTP_AUTH_PROPERTY, FALSE);
      }

      // Initialize the java mail stuff
      this._session = Session.getInstance(props, auth);

      // Route all mail messages to our very own stream...
      if (_log.isTraceEnabled()) {
        LogPrintStream logStream = new LogPrintStream(_log);

        // log trace messages
        this._session.setDebugOut(logStream);
        this._session.setDebug(true);
      }
    } catch (Exception e) {
      throw new TransportException(25000, e);
    }
  }

  /**
   * Sends a mail message within the transport protocol of the undlerying Smtp Sender.
   * 
   * @param message the MimeMessage to send
   * @throws MessagingException if there was a problem on sending the message
   */
  public void sendMessage(final MimeMessage message)
    throws MessagingException {
    if (_log.isDebugEnabled()) {
      _log.debug("Sending MimeMessage");
    }

    try {
      message.setHeader("X-Mailer", Constants.getXP_VENDOR() + " " + Constants.getXP_NAME() + " " + Constants.getXP_VERSION());
      Transport.send(message);
    } catch (MessagingException me) {
      Exception ex = me.getNextException();
      if (ex != null) {
        if (ex instanceof MessagingException) {
          throw (MessagingException) ex;
        }
        final MessagingException me2 = new MessagingException(me.getMessage(), ex);
        me2.setStackTrace(me.getStackTrace());
        throw me2;
      }
      throw me;
    }
  }

  /**
   * Sends a text mail message within the transport protocol of the underlying Smtp Sender.
   * 
   * @param receiver the receiver of the text message
   * @param subject the subject of the text message
   * @param text the text to send in the email message.
   * @throws MessagingException if there was a problem on sending the message
   */
  public void sendMessage(final String receiver, final String subject, final String text)
    throws MessagingException {
    sendMessage(receiver, subject, text, new ArrayList<File>(0));
  }

  /**
   * Sends a text mail message within the transport protocol of the underlying Smtp Sender.
   * 
   * @param receiver the receiver of the text message
   * @param subject the subject of the text message
   * @param text the text to send in the email message.
   * @param file the file to send as attachment
   * @throws MessagingException if there was a problem on sending the message
   */
  public void sendMessage(final String receiver, final String subject, final String text, final File file)
    throws MessagingException {
    List<File> attachments = new ArrayList<>();
    if (file != null) {
      attachments.add(file);
    }

    sendMessage(receiver, subject, text, attachments);
  }

  /**
   * Sends a text mail message within the transport protocol of the underlying Smtp Sender.
   * 
   * @param receiver the receiver of the text message
   * @param subject the subject of the text message
   * @param text the text to send in the email message.
   * @param attachments the files to send as attachments
   * @throws MessagingException if there was a problem on sending the message
   */
  public void sendMessage(final String receiver, final String subject, final String text, final List<File> attachments)
    throws MessagingException {
    if (_log.isDebugEnabled()) {
      _log.debug("Sending text message.");
    }

    // Only one sender - can be overridden, so generate a new message.
    MimeMessage msg = new MimeMessage(this._session);
    msg.setFrom(new InternetAddress(this._from));
    // Receiver can have ";", so String[]

    String[] receivers = receiver.split(EMAIL_SEPARATOR);
    InternetAddress[] address = new InternetAddress[receivers.length];
    for (int i = 0; i < receivers.length; i++) {
      address[i] = new InternetAddress(receivers[i], true);
    }
    msg.setRecipients(Message.RecipientType.TO, address);
    msg.setSubject(subject);
    msg.setSentDate(new Date());

    // Create and fill the first message part
    MimeBodyPart mbp1 = new MimeBodyPart();
    mbp1.setText(text);

    // Create the Multipart. Add BodyParts to it.
    Multipart mp = new MimeMultipart();
    mp.addBodyPart(mbp1);

    if (attachments != null) {
      // Create the attachment
      for (File attachment : attachments) {
        if (attachment.exists()) {
          MimeBodyPart mbpAttachment = new MimeBodyPart();
          FileDataSource fds = new FileDataSource(attachment);
          mbpAttachment.setDataHandler(new DataHandler(fds));
          mbpAttachment.setFileName(fds.getName());
          mbpAttachment.addHeader(CONTENT_TRANSFER_ENCODING, BASE64);
          mp.addBodyPart(mbpAttachment);
        }
      }
    }

    // Add the Multipart to the message
    msg.setContent(mp);
    sendMessage(msg);
  }

  /**
   * Return the sender address of the messages.
   * 
   * @return a String representing the sender address of the messages.
   */
  public String getFrom() {
    return this._from;
  }

  /**
   * Return the underylying JavaMail session instance.
   * 
   * @return a {@code Session} instance responsible to handle the Mail server connection with JavaMail API.
   */
  public Session getSession() {
    return this._session;
  }

  @Override
  public void setMessengerConfig(final MessengerConfig messengerConfig) {
    this.messengerConfig = messengerConfig;
  }

}
