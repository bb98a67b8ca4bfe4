/*
 * Processes an incoming AS1 message or report delivered over mail. The factory turns the MIME
 * message into an AS1 object; reports go to the base class report handling, and messages go to
 * base class message handling, which returns an MDN report that is written to the outbound work
 * folder and queued as an asynchronous reply. The overridden hooks find sender and receiver
 * profiles by e-mail address, falling back to smime: or mailto: transport URLs, and build OK or
 * error reports and digests from the inherited `_incomingMessage`. They also record results on the
 * inherited `_xpMessage`.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS1Report;
import de.seldadex.xmlpipe.as.ASException;
import de.seldadex.xmlpipe.as.ASMessage;
import de.seldadex.xmlpipe.as.ASReport;
import de.seldadex.xmlpipe.as.IAS1Object;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IArchiver;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.IOutboundMessageQueue;
import de.seldadex.xmlpipe.messenger.IReceiveFromListener;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.tables.IFileRefDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.registry.IRegistryProfileUpdater;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.MessageDigestCalculator;
import de.seldadex.xmlpipe.security.smime.SMIMEDecompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEDecrypter;
import de.seldadex.xmlpipe.security.smime.SMIMEVerifier;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.mail.Header;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;

public class AS1Processor extends ASProcessor implements IAS1Processor {
  /**
   * One static logger is shared by every instance. The constructor passes it to the base class so
   * that inherited code logs under the same name.
   */
  private static Log _log = new Log("Messenger.AS1Processor");
  protected final IOutboundMessageQueue _outboundMessageQueue;
  protected final AS1ObjectFactory _as1ObjectFactory;

  /** Constructor */
  public AS1Processor(IAgreements agreements, IMessengerConfig messengerConfig,
                      IProfiles profiles, IReceiveFromListener receiveFromListener,
                      IReferenceDateTask referenceDate, IMessengerLog messengerLog,
                      IMessageDAO messageDAO, IFileRefDAO fileRefDAO, IMDNDataDAO mdnDataDAO,
                      IFolders folders, IIdGenerator idGenerator, Object registrationMutex,
                      IArchiver archiver, CertificateUtility certificateUtility,
                      IErrorNotificationService errorNotificationService,
                      SMIMEVerifier smimeVerifier, SMIMEDecrypter smimeDecrypter,
                      SMIMEDecompressor smimeDecompressor,
                      IRegistryProfileUpdater registryProfileUpdater,
                      IOutboundMessageQueue outboundMessageQueue,
                      AS1ObjectFactory as1ObjectFactory) {
    super(agreements, messengerConfig, profiles, receiveFromListener, referenceDate, messengerLog,
        messageDAO, fileRefDAO, mdnDataDAO, folders, idGenerator, registrationMutex, archiver,
        certificateUtility, errorNotificationService, smimeVerifier, smimeDecrypter,
        smimeDecompressor, registryProfileUpdater);
    _outboundMessageQueue = outboundMessageQueue;
    _as1ObjectFactory = as1ObjectFactory;
    super.setLogger(_log);
  }

  @Override
  public ASProcessingResult processRequest(MimeMessage mimeMessage, String protocol) {
    // Success is set to true only by the disposition check below. The exception handler only asks
    // for an MDN, so any success flag already set is kept.
    ASProcessingResult result = new ASProcessingResult();

    try {
      // Only the first value of each header is logged, and only at debug level.
      String[] agent = mimeMessage.getHeader("User-Agent");
      if (agent != null && agent.length > 0) {
        _log.debug(_xpMessage, "http-user-agent: " + agent[0]);
      }

      String[] server = mimeMessage.getHeader("Server");
      if (server != null && server.length > 0) {
        _log.debug(_xpMessage, "http-server: " + server[0]);
      }

      ASReport resultReport = null;
      // Any object that is not an `ASReport` is cast to `ASMessage`. A failed cast ends up in the
      // catch block below.
      IAS1Object as1Object = _as1ObjectFactory.createAS1Object(mimeMessage);
      // Incoming reports leave `resultReport` null, so they count as success and no reply is sent.
      if (as1Object instanceof ASReport) {
        super.processReport((ASReport) as1Object, protocol);
      } else {
        resultReport = super.processMessage((ASMessage) as1Object, protocol);
      }

      // Because `&&` binds tighter than `||`, this reads as: no report, or a modifier that is
      // neither "Failure" nor "Error", ignoring case. For example, "Warning" succeeds and "error"
      // fails.
      if (resultReport == null
          || (!"Failure".equalsIgnoreCase(resultReport.getMDN().getDispositionModifier()))
          && (!"Error".equalsIgnoreCase(resultReport.getMDN().getDispositionModifier()))) {
        result.setSuccess(true);
      }

      // Failure and error reports are still sent, so the partner receives the negative MDN.
      if (resultReport != null) {
        sendAsynchronousReply(resultReport);
      }
    } catch (Exception e) {
      _log.fatal(_xpMessage, "Unexpected end of message processing. " + e.toString());
      result.setSendMDN(true);
    }

    return result;
  }

  @Override
  protected ICppPartner identifyReceiver() throws ASException {
    ICppPartner receiver = null;

    try {
      receiver = identifyPartnerByEmailAdress(((IAS1Object) _incomingMessage).getToEMailAddresses());

      // The local id is stored before the remote and disabled checks, so rejected messages still
      // carry the receiver id.
      _xpMessage.setReceiverLocalId(receiver.getLocalId());

      if (receiver.isRemote()) {
        _log.fatal(_xpMessage, "Receiver is a remote partner. Reception denied. localId="
            + receiver.getLocalId());
        throw new ASException(43000,
            "Receiver is a remote partner. Reception denied.");
      }

      if (receiver.isDisabled()) {
        _log.fatal(_xpMessage, "Receiver is disabled. Reception denied. localId="
            + receiver.getLocalId());
        throw new ASException(43000,
            "Receive is disabled. Reception denied.");
      }
    } catch (ProfileNotFoundException e) {
      // An unknown receiver is logged at error level, while access problems are logged as fatal.
      // Both cases are rethrown with code 43000.
      _log.error(_xpMessage, "Receiver is not known to the System. " + e.toString());
      throw new ASException(43000,
          "Receiver is not known to the System.");
    } catch (ProfileException e) {
      _log.fatal(_xpMessage, "Could not access Receiver information from local data: "
          + e.getMessage());
      throw new ASException(43000,
          "Could not access Receiver information from local data: " + e.getMessage());
    }
    return receiver;
  }

  @Override
  protected ICppPartner identifySender() throws ASException {
    ICppPartner sender = null;

    try {
      // The sender is checked only for being disabled; unlike the receiver, a remote sender is
      // accepted.
      sender = identifyPartnerByEmailAdress(((IAS1Object) _incomingMessage).getFromEMailAddresses());
      _xpMessage.setSenderLocalId(sender.getLocalId());

      if (sender.isDisabled()) {
        _log.fatal(_xpMessage,
            "Sender is disabled. Reception denied. localId=" + sender.getLocalId());
        throw new ASException(43000,
            "Sender is disabled. Reception denied.");
      }
    } catch (ProfileNotFoundException e) {
      _log.error(_xpMessage, "Sender is not known to the System. " + e.toString());
      throw new ASException(43000, "Sender is not known to the System.");
    } catch (ProfileException e) {
      _log.fatal(_xpMessage, "Could not access Sender information from local data: "
          + e.getMessage());
      throw new ASException(43000,
          "Could not access Sender information from local data: " + e.getMessage());
    }

    return sender;
  }

  private ICppPartner identifyPartnerByEmailAdress(InternetAddress[] emails)
      throws ProfileNotFoundException, ProfileException {
    String id;
    ICppPartner partner = null;

    // Try to identify the partner with his email adress
    for (InternetAddress email : emails) {
      // The first address that resolves through the "E-Mail" id type, ignoring case, wins. A
      // profile lookup that fails for that id propagates instead of trying the next address.
      id = _profiles.getLocalIdIgnoreCase("E-Mail",
          email.getAddress());
      if (StringUtils.isNotEmpty(id)) {
        partner = _profiles.getProfileForLocalId(id);
        break;
      }
    }

    if (partner == null) {
      partner = fallbackPartnerIdentification(emails);
    }

    if (partner == null) {
      // For the addresses a@x and b@y this builds "No partner found with an email address out of
      // the list: [a@x,b@y];". An empty array gives "[];".
      StringBuffer error = new StringBuffer(
          "No partner found with an email address out of the list: [");
      for (int i = 0; i < emails.length; i++) {
        error.append(emails[i]);
        if (i + 1 < emails.length) {
          error.append(",");
        }
      }
      error.append("];");
      throw new ProfileNotFoundException(23000, error.toString());
    }

    return partner;
  }

  /**
   * Try to find the partner by a transport url built from the email address. Checks which of the
   * given addresses is listed as a registered transport url. Returns null if no one could be found
   * 
   * @param emails
   * @return the partner found or null
   */
  private ICppPartner fallbackPartnerIdentification(InternetAddress[] emails) {
    ICppPartner partner = null;

    // Try to identify the partner by the transport urls of his email adress
    nextEmail: for (InternetAddress email : emails) {
      // The smime: URL is tried first, and the mailto: URL only if smime: yields no ids.
      List<String> localIds = _profiles.getLocalIdsForTransportUrl(
          "smime:" + email.getAddress());
      if (localIds == null || localIds.size() == 0) {
        localIds = _profiles.getLocalIdsForTransportUrl("mailto:" + email.getAddress());
      }

      if (localIds != null && localIds.size() != 0) {
        for (String localId : localIds) {
          try {
            // A local id whose profile cannot be loaded is skipped. If every id fails, `partner`
            // keeps whatever the previous address set.
            partner = _profiles.getProfileForLocalId(localId);
          } catch (Exception e) {
            continue;
          }

          // The first profile that loads ends the work for this address. A later address
          // overwrites it, so with two resolvable addresses the partner comes from the second.
          continue nextEmail;
        }
      } else {
        // An address without a smime: or mailto: URL ends the search with null, dropping any partner found
        // for an earlier address.
        partner = null;
        break;
      }
    }

    return partner;
  }

  private void sendAsynchronousReply(ASReport report) {
    _log.debug(_xpMessage, "Preparing asynchronous response");
    // Replies always go out over the MAILTO protocol, whatever protocol the original message used.
    report.getXpMessage().setProtocol("MAILTO");

    // The work folder is named after the report message's database id. The body and the serialized
    // headers are written there side by side.
    File work = new File(_folders.getWorkOutboundFolder(), String.valueOf(report.getXpMessage()
        .getDatabaseId()));
    work.mkdirs();
    File messageFile = new File(work, "xp_message.dat");
    File messageHeaderFile = new File(work, "xp_message_header.dat");

    OutputStream messageOut = null;
    OutputStream headersOut = null;
    InputStream in = null;
    try {
      messageOut = new BufferedOutputStream(new FileOutputStream(messageFile));
      headersOut = new FileOutputStream(messageHeaderFile);

      MimeBodyPart response = report.getReportMimePart();
      in = response.getInputStream();

      // The report body is copied in 16 KiB chunks.
      byte[] buffer = new byte[16384];
      int length = -1;

      while ((length = in.read(buffer)) != -1) {
        messageOut.write(buffer, 0, length);
      }

      messageOut.flush();
      // The stream is closed before `messageFile.length()` is read, so buffered bytes are on disk
      // when Content-Length is taken. Closing it again in finally does no harm.
      messageOut.close();

      // The header is added before the headers are serialized, so the header file includes
      // Content-Length.
      response.addHeader("Content-Length", "" + messageFile.length());

      // Headers are stored with Java serialization as a `HashMap` of name to value.
      ObjectOutputStream oos = new ObjectOutputStream(headersOut);
      HashMap<String, String> headerMap = convertInternetHeadersToHashMap(response.getAllHeaders());
      oos.writeObject(headerMap);
      oos.close();

      _log.debug(_xpMessage, "Sending Async response");

      if (report.getXpMessage().getAdapterId() == null) {
        report.getXpMessage().setAdapterId("NullAdapter");
      }

      // The Disposition-Notification-To parameter is tried first, and the outgoing transport URL
      // second. For example, "smime:p@host" loses its six-character prefix and becomes
      // "mailto:p@host" at the next step.
      String destinationUri = report.getMDNParameters().getDispositionNotificationTo();

      if (destinationUri == null || destinationUri.length() == 0) {
        // If MDN headers were not sent, try our luck with the outgoing info
        destinationUri = report.getXpMessage().getCommunication().getTransportURL();

        if (destinationUri.startsWith("smime:")) {
          destinationUri = destinationUri.substring(6);
        }
      }

      // An address without any scheme separator is treated as a mail address.
      if (destinationUri != null && destinationUri.indexOf(':') == -1) {
        // No protocol information available, so let's hardcode it
        destinationUri = "mailto:" + destinationUri;
      }

      // With no usable recipient, code 518 is logged to the database and the exception below skips
      // the queue. The catch then logs it.
      if (destinationUri == null || destinationUri.length() == 0) {
        _messengerLog.log2db(518, report.getXpMessage().getDatabaseId(),
            "Could not set recipient url of asynchronous reply.");
        throw new Exception("Could not set recipient url of asynchronous reply.");
      }

      XpMessage xpMessage = report.getXpMessage();
      xpMessage.setDestinationUrl(destinationUri);

      // The reply is handed to the outbound queue only after the body and header files exist.
      _outboundMessageQueue.deliverMessageToPartner(report.getXpMessage());
    } catch (Exception e) {
      // Failures are only logged and never rethrown, so the result of `processRequest` does not
      // depend on sending the reply.
      _log.fatal(_xpMessage, "Unable to send asynchronous reply", e);
    } finally {
      closeQuietly(in);
      closeQuietly(messageOut);
      closeQuietly(headersOut);
    }
  }

  /**
   * Close failures are ignored, so one stream that fails to close does not stop the others from
   * being closed.
   */
  private static void closeQuietly(Closeable closeable) {
    if (closeable != null) {
      try {
        closeable.close();
      } catch (IOException e) {
        // nothing more to do
      }
    }
  }

  /**
   * Header names are case-sensitive keys here, and a repeated name keeps only its last value.
   */
  protected HashMap<String, String> convertInternetHeadersToHashMap(Enumeration<?> headersEnum) {
    HashMap<String, String> result = new HashMap<String, String>();
    Header header;
    while (headersEnum.hasMoreElements()) {
      header = (javax.mail.Header) headersEnum.nextElement();
      String value = header.getValue();
      result.put(header.getName(), value);
    }
    return result;
  }

  @Override
  protected ASReport createOkReport(String statusDescription) {
    AS1Report report = _as1ObjectFactory.createOKReport((ASMessage) _incomingMessage,
        statusDescription);
    report.setMessengerLog(_messengerLog);
    return report;
  }

  @Override
  protected ASReport createErrorReport(ASReport.DispositionModifier dispositionModifier,
      ASReport.DispositionModifierExtension dispositionModifierExtension, String statusDescription,
      List<String> details) {
    AS1Report report = _as1ObjectFactory.createErrorReport((ASMessage) _incomingMessage,
        dispositionModifier, dispositionModifierExtension, statusDescription, details);
    report.setMessengerLog(_messengerLog);
    // Error reports are addressed to the sender of the incoming message. `sendAsynchronousReply`
    // therefore uses that address before the transport URL.
    report.getMDNParameters().setDispositionNotificationTo(_incomingMessage.getFrom());
    return report;
  }

  @Override
  protected MessageDigestCalculator createMessageDigestCalculator(String digestAlgorithm)
      throws de.seldadex.xmlpipe.security.SecurityException {
    // The digest covers the incoming MIME part, and headers are included according to the
    // inherited flag.
    return new MessageDigestCalculator(_incomingMessage.getMimePart(),
        _includeHeaderInDigestCalculation, digestAlgorithm, false);
  }
}
