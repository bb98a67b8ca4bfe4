/*
 * Handles an incoming AS1 MIME message, which the factory turns into either a report or a message.
 * A report is processed and gets no reply. A message is processed into a result report, which is
 * sent back asynchronously through the outbound queue. The overridden methods supply the AS1
 * specifics to ASProcessor: sender and receiver are found by matching the From and To e-mail
 * addresses against local partner profiles, reports are built by the AS1 factory, and only
 * agreements with packaging id AS1 are accepted. Before queuing, the reply is written to a work
 * folder as a body file plus a serialized header map.
 */
package de.seldadex.xmlpipe.listener;

import de.callalor.xmlpipe.queue.OutboundQueue;
import de.seldadex.xmlpipe.adapter.TransportURLType;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS1Report;
import de.seldadex.xmlpipe.as.ASException;
import de.seldadex.xmlpipe.as.ASMessage;
import de.seldadex.xmlpipe.as.ASReport;
import de.seldadex.xmlpipe.as.IAS1Object;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.tables.FileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.MessageDigestCalculator;
import de.seldadex.xmlpipe.security.smime.SMIMEDecompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEDecrypter;
import de.seldadex.xmlpipe.security.smime.SMIMEVerifier;

import jakarta.mail.Header;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AS1Processor extends ASProcessor implements IASProcessor {

  private static final Logger _log = LogManager.getLogger("Messenger.AS1Processor");

  /**
   * Receives the asynchronous replies built in sendAsynchronousReply.
   */
  protected final OutboundQueue _outboundMessageQueue;

  /**
   * Builds the AS1 object from the raw MIME message and creates the OK and error reports.
   */
  protected final AS1ObjectFactory _as1ObjectFactory;

  public AS1Processor(Agreements agreements, MessengerConfig messengerConfig, Profiles profiles,
      ReceiveFromListener receiveFromListener, ReferenceDateTask referenceDate, MessengerLog messengerLog,
      MessageDAO messageDAO, FileRefDAO fileRefDAO, MDNDataDAO mdnDataDAO, IFolders folders, IdGenerator idGenerator,
      ArchiveProcessor archiveProcessor, CertificateUtility certificateUtility, ErrorNotificationService errorNotificationService,
      SMIMEVerifier smimeVerifier, SMIMEDecrypter smimeDecrypter, SMIMEDecompressor smimeDecompressor, RegistryProfileUpdater registryProfileUpdater,
      OutboundQueue outboundMessageQueue, AS1ObjectFactory as1ObjectFactory, MessageWorkDataDAO messageWorkDataDAO) {
    super(agreements, messengerConfig, profiles, receiveFromListener, referenceDate, messengerLog, messageDAO, fileRefDAO, mdnDataDAO, folders,
        idGenerator, archiveProcessor, certificateUtility, errorNotificationService, smimeVerifier, smimeDecrypter, smimeDecompressor, registryProfileUpdater,
        messageWorkDataDAO);
    _outboundMessageQueue = outboundMessageQueue;
    _as1ObjectFactory = as1ObjectFactory;
    setLogger(_log);
  }

  /**
   * Success is set when the input was a report, or when the result report's disposition modifier
   * is neither Failure nor Error. Any exception leaves success false and sets the send-MDN flag
   * instead. The base class's _xpMessage is attached to the result on every path.
   */
  public ASProcessingResult processRequest(final MimeMessage mimeMessage, final String protocol) {

    ASProcessingResult result = new ASProcessingResult();
    try {
      String[] agent = mimeMessage.getHeader("User-Agent");
      if (agent != null && agent.length > 0) {
        _log.debug("http-user-agent: {}", agent[0]);
      }

      String[] server = mimeMessage.getHeader("Server");
      if (server != null && server.length > 0) {
        _log.debug("http-server: {}", server[0]);
      }

      ASReport resultReport = null;
      // Anything the factory returns that is not an ASReport is cast to ASMessage.
      IAS1Object as1Object = _as1ObjectFactory.createAS1Object(mimeMessage);
      if (as1Object instanceof ASReport) {
        // Incoming reports leave resultReport null, so the request counts as a success unless
        // processReport throws.
        processReport((ASReport) as1Object, protocol);
      } else {
        resultReport = processMessage((ASMessage) as1Object, protocol);
      }

      // The comparison ignores case, so a modifier of "error" also fails. A null modifier counts
      // as success, because equalsIgnoreCase(null) is false.
      if (resultReport == null || (!"Failure".equalsIgnoreCase(resultReport.getMDN().getDispositionModifier())
              && !"Error".equalsIgnoreCase(resultReport.getMDN().getDispositionModifier()))) {
        result.setSuccess(true);
      }

      // The reply is sent for failed results as well, so the sender also receives the error
      // report.
      if (resultReport != null) {
        sendAsynchronousReply(resultReport);
      }
    } catch (Exception e) {
      _log.fatal("Unexpected end of message processing. {}", e.toString());
      result.setSendMDN(true);
    }

    result.setIncomingXpMessage(_xpMessage);
    return result;
  }


  @Override
  protected CppPartner identifyReceiver() throws ASException {
    CppPartner receiver = null;
    try {
      receiver = identifyPartnerByEmailAdress(((IAS1Object) _incomingMessage).getToEMailAddresses());
      // The local id is recorded before the remote and disabled checks, so a rejected message
      // still names its receiver.
      _xpMessage.setReceiverLocalId(receiver.getLocalId());

      // A remote or disabled receiver is refused. Every failure in this method, including
      // not-found and profile lookup errors, becomes ASException code 43000.
      if (receiver.isRemote()) {
        _log.fatal("Receiver is a remote partner. Reception denied. localId={}", receiver.getLocalId());
        throw new ASException(43000, "Receiver is a remote partner. Reception denied.");
      }
      if (receiver.isDisabled()) {
        _log.fatal("Receiver is disabled. Reception denied. localId={}", receiver.getLocalId());
        throw new ASException(43000, "Receive is disabled. Reception denied.");
      }
    } catch (ProfileNotFoundException e) {
      // Caught ahead of ProfileException so an unknown receiver gets its own message.
      _log.error("Receiver is not known to the System. {}", e.toString());
      throw new ASException(43000, "Receiver is not known to the System.");
    } catch (ProfileException e) {
      _log.fatal("Could not access Receiver information from local data: {}", e.getMessage());
      throw new ASException(43000, "Could not access Receiver information from local data: " + e.getMessage());
    }
    return receiver;
  }

  @Override
  protected CppPartner identifySender() throws ASException {
    CppPartner sender = null;
    try {
      // Unlike the receiver, the sender is only checked for being disabled, not for being remote.
      sender = identifyPartnerByEmailAdress(((IAS1Object) _incomingMessage).getFromEMailAddresses());
      _xpMessage.setSenderLocalId(sender.getLocalId());
      if (sender.isDisabled()) {
        _log.fatal("Sender is disabled. Reception denied. localId={}", sender.getLocalId());
        throw new ASException(43000, "Sender is disabled. Reception denied.");
      }
      return sender;
    } catch (ProfileNotFoundException e) {
      _log.error("Sender is not known to the System. {}", e.toString());
      throw new ASException(43000, "Sender is not known to the System.");
    } catch (ProfileException e) {
      _log.fatal("Could not access Sender information from local data: {}", e.getMessage());
      throw new ASException(43000, "Could not access Sender information from local data: " + e.getMessage());
    }
  }

  /**
   *
   * @param emails Email-Adress of the Partner
   * @return Partner, return is not null
   * @throws ProfileException
   */
  private CppPartner identifyPartnerByEmailAdress(final InternetAddress[] emails) throws ProfileException {

    CppPartner partner = null;
    // Addresses are tried in order, and the first one with a non-empty local id under type
    // "E-Mail" decides; later addresses are not looked at. If that profile lookup returns null,
    // the not-found error below follows.
    for (InternetAddress email : emails) {
      String id = _profiles.getLocalId("E-Mail", email.getAddress());
      if (StringUtils.isNotEmpty(id)) {
        partner = _profiles.getProfileForLocalId(id, true);
        break;
      }
    }
    // For addresses a@x and b@y the message reads "No partner found with an email address out of
    // the list: [a@x,b@y];" with code 23000. An empty array also ends here with "[]".
    if (partner == null) {
      StringBuilder error = new StringBuilder("No partner found with an email address out of the list: [");
      for (int i = 0; i < emails.length; i++) {
        error.append(emails[i]);
        if ((i + 1) < emails.length) {
          error.append(",");
        }
      }
      error.append("];");
      throw new ProfileNotFoundException(23000, error.toString());
    }
    return partner;
  }


  // ----------------------------------------------------------------------------------------------

  /**
   * send as1 / smime mail to sender after processing (asynchronous)
   *
   * @param report
   */
  private void sendAsynchronousReply(final ASReport report) {
    _log.debug("Preparing asynchronous response");
    // The reply is sent as mail, whatever protocol the request arrived on.
    report.getXpMessage().setProtocol("MAILTO");

    // The folder is named after the message's database id. The result of mkdirs is not checked, so
    // a failure to create it shows up when the files are opened below.
    File work = new File(_folders.getWorkOutboundFolder(), String.valueOf(report.getXpMessage().getDatabaseId()));
    work.mkdirs();
    // REMARK We do not have a fileRef. So we create our own message_file
    File messageFile = new File(work, "xp_message.dat");
    // Holds a Java-serialized HashMap of header name to value, written by the ObjectOutputStream
    // below.
    File messageHeaderFile = new File(work, "xp_message_header.dat");
    try {
      MimeBodyPart response = report.getReportMimePart();
      try (OutputStream messageOut = new BufferedOutputStream(Files.newOutputStream(messageFile.toPath()));
          OutputStream headersOut = new BufferedOutputStream(Files.newOutputStream(messageHeaderFile.toPath()));
          InputStream in = response.getInputStream(); ObjectOutputStream oos = new ObjectOutputStream(headersOut)) {
        // The body is copied and flushed first so that its byte count is final before it becomes
        // the Content-Length header.
        in.transferTo(messageOut);
        messageOut.flush();

        // Correct the header size information.
        response.addHeader("Content-Length", "" + messageFile.length());
        // Now write the headers to the properties file
        HashMap<String, String> headerMap = convertInternetHeadersToHashMap(response.getAllHeaders());
        oos.writeObject(headerMap);
      }
      _log.debug("Sending Async response");
      // A missing adapter id is filled with NullAdapter before queuing.
      if (report.getXpMessage().getAdapterId() == null) {
        report.getXpMessage().setAdapterId("NullAdapter");
      }

      // ### Determine recipient URL
      // get recipient via disposition-notification-to header field
      String destinationUri = report.getMDNParameters().getDispositionNotificationTo();
      // The Disposition-Notification-To value wins. Only when it is null or empty is the
      // agreement's transport URL used, with a leading "smime:" removed, e.g. "smime:mailto:a@x"
      // becomes "mailto:a@x".
      if (destinationUri == null || destinationUri.length() == 0) {
        destinationUri = report.getXpMessage().getCommunication().getTransportURL();
        if (destinationUri.startsWith("smime:")) {
          destinationUri = destinationUri.substring(6);
        }
      }
      // 58 is the char code of ':'. An address without any colon gets a mailto: scheme, e.g. "a@x"
      // becomes "mailto:a@x".
      if (destinationUri != null && destinationUri.indexOf(58) == -1) {
        destinationUri = "mailto:" + destinationUri;
      }

      if (destinationUri == null || destinationUri.length() == 0) {
        _messengerLog.log2db(LogMessageDAO.LOG_MSG_RECEIVER_URL_INVALID_ERROR, report.getXpMessage().getDatabaseId(),
            "Could not set recipient url of asynchronous reply.");
        throw new Exception("Could not set recipient url of asynchronous reply.");
      }

      XpMessage xpMessage = report.getXpMessage();
      xpMessage.setDestinationUrl(destinationUri);
      // the address found above, not the agreement's transport URL the outbound queue would put in its place
      xpMessage.setTransportURLType(TransportURLType.FIXED);

      // Any exception in the steps above is only logged, so a failed reply does not change the
      // result returned for the incoming request.
      _outboundMessageQueue.deliverMessageToPartner(report.getXpMessage());
    } catch (Exception e) {
      _log.fatal("Unable to send asynchronous reply", e);
    }
  }

  /**
   * Converts the headers to a map of header names and values. A header with the
   * same name as an earlier one overwrites it.
   *
   * @param headersEnum Enumeration of headers.
   * @return Map with key, value pairs.
   */
  protected HashMap<String, String> convertInternetHeadersToHashMap(final Enumeration<?> headersEnum) {
    HashMap<String, String> result = new HashMap<String, String>();
    while (headersEnum.hasMoreElements()) {
      // Each element is cast to Header, which matches what getAllHeaders of a MimeBodyPart yields.
      Header header = (Header) headersEnum.nextElement();

      String value = header.getValue();

      result.put(header.getName(), value);
    }
    return result;
  }

  // ----------------------------------------------------------------------------------------------


  @Override
  protected ASReport createOkReport(final String statusDescription) {
    // The cast requires the incoming message to be an ASMessage; the report also gets the
    // messenger log.
    AS1Report report = _as1ObjectFactory.createOKReport((ASMessage) _incomingMessage, statusDescription);
    report.setMessengerLog(_messengerLog);
    return report;
  }

  @Override
  protected ASReport createErrorReport(final ASReport.DispositionModifier dispositionModifier, final ASReport.DispositionModifierExtension dispositionModifierExtension,
      final String statusDescription, final List<String> details) {

    AS1Report report = _as1ObjectFactory.createErrorReport((ASMessage) _incomingMessage, dispositionModifier, dispositionModifierExtension, statusDescription,
        details);
    report.setMessengerLog(_messengerLog);
    // Error reports are addressed to the incoming message's From value, which
    // sendAsynchronousReply then prefers over the transport URL when it is not empty.
    report.getMDNParameters().setDispositionNotificationTo(_incomingMessage.getFrom());
    return report;
  }

  @Override
  protected MessageDigestCalculator createMessageDigestCalculator(final String digestAlgorithm) throws de.seldadex.xmlpipe.security.SecurityException {
    // The digest covers the incoming MIME part and includes its headers only when the base class
    // flag _includeHeaderInDigestCalculation is set.
    return new MessageDigestCalculator(_incomingMessage.getMimePart(), _includeHeaderInDigestCalculation, digestAlgorithm, false);
  }

  @Override
  void validateSupportedPackager(final XpMessage xpMessage) throws ASException {
    // Acknowledgements skip this check. Any other message is rejected with ASException 43000
    // unless the agreement's packaging id is exactly "AS1", case-sensitive, so "as1" or "AS2"
    // fails.
    if (!xpMessage.isAck()) {
      if (!"AS1".equals(xpMessage.getCommunication().getPackagingId())) {
        _log.error("Agreement supports {} and not AS1.", xpMessage.getCommunication().getPackagingId());
        throw new ASException(43000,
            "Agreement supports only " + xpMessage.getCommunication().getPackagingId() + ".");
      }
    }
  }
}
