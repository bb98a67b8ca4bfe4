/*
 * Receives inbound SOAP messages stored as MIME data files, parses them into SOAPMessage objects
 * and dispatches each to a processor. The processor is chosen by the namespace URI of the first
 * header or body element that the processor factory knows. processRequest opens the request file,
 * works out the protocol name and hands off to handleSoapMessage, which repairs a missing
 * multipart boundary before assembly. processResult writes the processor's reply and
 * handleException writes a SOAP fault; both copy MIME headers through putHeaders.
 * processSyncResponse runs a synchronously received reply through the same path via a temporary
 * work file. Attachments are purged after processing and again after the reply is written.
 */
package de.seldadex.xmlpipe.listener;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.seldadex.activation.ActivationException;
import de.seldadex.common.encoding.Base64Encoder;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.soap.InboundSoapAssembler;
import de.seldadex.xmlpipe.util.MimeMultipartUtils;
import de.seldadex.xmlpipe.util.SOAPMessageUtils;

import jakarta.activation.DataHandler;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.ParseException;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeader;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPBody;
import jakarta.xml.soap.SOAPBodyElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPFault;
import jakarta.xml.soap.SOAPHeaderElement;
import jakarta.xml.soap.SOAPMessage;
import jakarta.xml.soap.SOAPPart;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.mail.smime.util.SharedFileInputStream;

public class SoapListener extends AbstractMessageReceiver<SOAPMessage> {

  private static final String SOAP_MESSAGING_IS_DISABLED = "SOAP messaging is disabled.";
  public static final String SERVICE_NAME = "SoapListener";

  /**
   * Default Content-Type for sync replies carrying none: an ebMS AS4 message travels as SOAP 1.2
   * ({@code application/soap+xml}), an ebMS 2.0 message as SOAP 1.1 ({@code text/xml}).
   */
  public static final String SYNC_REPLY_DEFAULT_CONTENT_TYPE_AS4 = "application/soap+xml";
  public static final String SYNC_REPLY_DEFAULT_CONTENT_TYPE_EBXML20 = "text/xml";


  /**
   * the MIME message boundary starts always with "--"
   */
  final static String MIME_BOUNDARY_PREFIX = "--";
  /**
   * Static fields initialise in order, so the logger below is named with the value 1
   * ("Messenger.SoapListener1") and the counter then holds 2.
   */
  private static int _processCount = 1;
  /**
   * Shared by every instance, so each sync response gets its own temporary file name: soapcall-1,
   * soapcall-2 and so on.
   */
  private static AtomicLong _callNumber = new AtomicLong(0);
  private static Logger _log = LogManager.getLogger("Messenger.SoapListener" + _processCount++);
  private final ISoapProcessorFactory _soapProcessorFactory;
  private final IFolders _folders;
  private final MessageFactory messageFactory;

  public SoapListener(final ActivationControl activationControl,
                      final MessengerActivation activationProvider,
                      final MaintenanceManager maintenanceManager,
                      final ReferenceDateTask referenceDateTask,
                      final IMessengerProperties messengerProperties,
                      final ISoapProcessorFactory soapProcessorFactory,
                      final IFolders folders,
                      final MessageFactory messageFactory,
                      MetricsService metricsService) {
    super(activationControl, activationProvider, maintenanceManager, referenceDateTask, messengerProperties,
          metricsService);
    _soapProcessorFactory = soapProcessorFactory;
    _folders = folders;
    this.messageFactory = messageFactory;
    initLog();
  }

  
  private synchronized void initLog() {
    _log.debug("new instance");
  }

  @Override
  protected Logger getLogger() {
    return _log;
  }

  @Override
  protected boolean isFeatureEnabled() throws ActivationException {
    return activationProvider.isSoapListenerEnabled();
  }

  @Override
  protected String getMessengerExceptionText() {
    return SOAP_MESSAGING_IS_DISABLED;
  }


  @Override
  protected SOAPMessage processRequest(final MessageRequest messageRequest) throws Exception {
    // A normal request carries no reference id, and its request URL supplies the scheme used as
    // the protocol name.
    return processRequest(messageRequest, Optional.empty(), messageRequest.getRequestURL());
  }

  @Override
  protected void processResult(final SOAPMessage reply, final MessageResponse messageResponse) throws Exception {
    try {
      // A reply holding a fault is still written out in full, but with status 500.
      if (reply.getSOAPBody() != null && reply.getSOAPBody().hasFault()) {
        messageResponse.setResult(500, "SOAP Fault");
      }
      // saveChanges recomputes the reply's MIME headers, so it has to run before putHeaders copies
      // them into the response.
      if (reply.saveRequired()) {
        reply.saveChanges();
        SOAPMessageUtils.restoreStartParameter(reply);
      }
      putHeaders(reply.getMimeHeaders(), messageResponse);
      // The body is buffered in memory so that its exact length is known before Content-Length is
      // set and the bytes are written.
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      // The header is read from the response after putHeaders, so it comes from the reply's own
      // MIME headers; when it says base64, the serialized reply is encoded on the way into the
      // buffer.
      if ("base64".equalsIgnoreCase(messageResponse.getHeader("Content-Transfer-Encoding"))) {
        Base64Encoder base64Encoder = new Base64Encoder(byteArrayOutputStream);
        reply.writeTo(base64Encoder);
        // The encoder is closed before the buffer size is taken, so Content-Length counts
        // everything it wrote up to that point.
        IOUtils.closeQuietly(base64Encoder, exception -> _log.error(exception));
      } else {
        reply.writeTo(byteArrayOutputStream);
      }
      byteArrayOutputStream.size();
      // putHeaders skips Content-Length, so this measured value is the only one sent.
      messageResponse.addHeader("Content-Length", String.valueOf(byteArrayOutputStream.size()));
      messageResponse.write(byteArrayOutputStream.toByteArray());
    } finally {
      // now purge attachments
      SOAPMessageUtils.purgeAttachments(reply);
    }
  }

  @Override
  protected void handleException(final Throwable exception, final MessageResponse messageResponse) throws IOException {
    try {
      _log.error("Error while receiving SOAP message: ", exception);
      _log.debug("creating SOAP Fault message.");
      SOAPMessage msg = messageFactory.createMessage();
      SOAPPart sp = msg.getSOAPPart();
      SOAPEnvelope envelope = sp.getEnvelope();
      SOAPBody bdy = envelope.getBody();
      SOAPFault fault = bdy.addFault();
      // The fault code is qualified with the fault element's own prefix, so it matches whatever
      // namespace prefix the message factory put on the envelope.
      String namespace = fault.getElementName().getPrefix();
      fault.setFaultCode(namespace + ":Server");
      fault.setFaultString("internal error while processing received SOAP message");
      if (msg.saveRequired()) {
        msg.saveChanges();
      }
      messageResponse.addHeader("Content-Type", "text/xml; charset=UTF-8");
      putHeaders(msg.getMimeHeaders(), messageResponse);
      messageResponse.setResult(500, "Error while processing SoapMessage");
      OutputStream os = messageResponse.getOutputStream();
      msg.writeTo(os);
      os.flush();
    } catch (Exception ex) {
      throw new IOException(ex);
    }
  }

  /**
   * The shared stream is disposed in an inner finally, so it is released even when handling
   * throws, before try-with-resources closes it.
   */
  protected SOAPMessage processRequest(final MessageRequest messageRequest,
                                       final Optional<Long> refDbId,
                                       final String uri) throws SOAPException, IOException, MessagingException {
    SOAPMessage message;
    try (SharedFileInputStream sharedInputStream = new SharedFileInputStream(messageRequest.getRequestDataFile())) {
      MimeMessage mimeMessage = new MimeMessage(null, sharedInputStream);
      String realProtocol = messageRequest.getHeader("X-inbound-protocol");
      String protocol;
      if (realProtocol != null) {
        protocol = realProtocol;
      } else {
        try {
          protocol = new URI(uri).getScheme().toUpperCase();
        } catch (Exception e) {
          protocol = "unknown";
        }
      }
      logUserInformation(mimeMessage);
      try {
        message = handleSoapMessage(mimeMessage, protocol, refDbId);
      } finally {
        sharedInputStream.dispose();
      }
    }
    return message;
  }

  private long getCallNumber() {
    return _callNumber.incrementAndGet();
  }

  /**
   * Rejects messages that lack a SOAP Header or Body, or for which no processor matches, by
   * throwing SOAPException. Otherwise it returns whatever the processor returns, which may be
   * null.
   */
  public SOAPMessage handleSoapMessage(final MimeMessage mimeMessage,
                                       final String protocol,
                                       final Optional<Long> refDbId) throws IOException, SOAPException, MessagingException {

    MimeHeaders mimeHeaders = MimeMultipartUtils.createMimeHeader(mimeMessage);

    addBoundaryParameterIfMissing(mimeMessage, mimeHeaders);
    SOAPMessage soapMessage = new InboundSoapAssembler(messageFactory).assemble(mimeMessage, mimeHeaders);

    try {
      if (soapMessage.getSOAPHeader() == null) {
        throw new SOAPException("SOAP 'Header' element is missing.");
      }
      if (soapMessage.getSOAPBody() == null) {
        throw new SOAPException("SOAP 'Body' element is missing.");
      }
      ISoapProcessor processor = findSoapProcessor(soapMessage);
      if (processor == null) {
        throw new SOAPException("No Supported Service Handler found.");
      }


      // The inner finally first purges the attachments as the processor left them. It then
      // reattaches the data handlers recorded here, so the outer finally purges those original
      // handlers too.
      Map<AttachmentPart, DataHandler> originalDataHandlers = new HashMap<>();
      Iterator<?> iter = soapMessage.getAttachments();
      while (iter.hasNext()) {
        AttachmentPart attachmentPart = (AttachmentPart) iter.next();
        originalDataHandlers.put(attachmentPart, attachmentPart.getDataHandler());
      }

      SOAPMessage reply;
      try {
        reply = processor.processMessage(soapMessage, protocol, refDbId);

        if (reply != null) {
          _log.debug("returning SOAP reply from processor");
        }
      } finally {
        SOAPMessageUtils.purgeAttachments(soapMessage);
        originalDataHandlers.forEach((attachmentPart, dataHandler) -> attachmentPart.setDataHandler(dataHandler));
      }
      return reply;
    } finally {
      SOAPMessageUtils.purgeAttachments(soapMessage);
    }
  }

  /**
   * Only the first Content-Type value is checked. When it is multipart without a boundary, the
   * body's first line is taken as the boundary if it starts with "--". For example, a first line
   * of "--abc123" adds boundary=abc123. If the body starts with a preamble instead, nothing
   * changes. Parse and read failures are only logged, so assembly continues with the headers as
   * they were.
   */
  private void addBoundaryParameterIfMissing(MimeMessage mimeMessage, MimeHeaders mimeHeaders)
      throws IOException {
    if (mimeHeaders != null) {
      String[] contentTypeValues = mimeHeaders.getHeader("Content-Type");
      if (contentTypeValues !=null  && contentTypeValues.length >0) {
        try {
          ContentType contentType = new ContentType(contentTypeValues[0]);
          if (contentType.getPrimaryType().equalsIgnoreCase("multipart")) {
            if (contentType.getParameter("boundary") == null) {
              try (BufferedReader reader = new BufferedReader(new InputStreamReader(mimeMessage.getInputStream()))) {
                String line = reader.readLine();
                if (line != null && line.startsWith(MIME_BOUNDARY_PREFIX)) {
                  String mimeBoundary = line.replaceFirst(MIME_BOUNDARY_PREFIX, "");
                  contentType.setParameter("boundary", mimeBoundary);
                  mimeHeaders.setHeader("Content-Type", contentType.toString());
                  _log.warn("Missing boundary parameter " + mimeBoundary + " added to Content-Type of message "
                            + mimeMessage.getMessageID());
                }
              } catch (MessagingException e) {
                _log.error("Cannot open MIME Message.", e);
              }
            }
          }
        } catch (ParseException e) {
          _log.error("Cannot parse content type.", e);
        }
      }
    }
  }


  /**
   * Header children are tried before body children, each in document order, and the first element
   * whose namespace URI maps to a processor wins. Non-element children are skipped, and null is
   * returned if nothing matches.
   */
  private ISoapProcessor findSoapProcessor(final SOAPMessage soapMessage) throws SOAPException {
    Iterator<?> it = soapMessage.getSOAPHeader().getChildElements();
    while (it.hasNext()) {
      Name name = null;
      Object headerSubElement = it.next();
      if (headerSubElement instanceof SOAPHeaderElement) {
        SOAPHeaderElement elem = (SOAPHeaderElement) headerSubElement;

        name = elem.getElementName();
        String uri = name.getURI();
        ISoapProcessor processor = _soapProcessorFactory.getProcessor(uri);
        if (processor != null) {
          _log.debug("header-uri-name:" + uri);
          return processor;
        }
      }
    }
    it = soapMessage.getSOAPBody().getChildElements();
    while (it.hasNext()) {
      Name name = null;
      Object temp = it.next();
      if (temp instanceof SOAPBodyElement) {
        SOAPBodyElement elem = (SOAPBodyElement) temp;

        name = elem.getElementName();
        String uri = name.getURI();
        ISoapProcessor processor = _soapProcessorFactory.getProcessor(uri);
        if (processor != null) {
          _log.debug("body-uri-name:" + uri);
          return processor;
        }
      }
    }
    return null;
  }

  /**
   * Content-Length is skipped because processResult sets it after measuring the body. Names are
   * deduplicated case-insensitively, and the first spelling seen is used. All values of a repeated
   * header are joined into one value, so two Accept values "a" and "b" become "a,b".
   */
  private void putHeaders(final MimeHeaders headers, final MessageResponse messageResponse) {
    Iterator<?> it = headers.getAllHeaders();
    Set<String> written = new HashSet<>();
    while (it.hasNext()) {
      MimeHeader header = (MimeHeader) it.next();
      if ("Content-Length".equalsIgnoreCase(header.getName())) {
        continue;
      }
      if (!written.add(header.getName().toLowerCase(Locale.ROOT))) {
        continue;
      }
      String[] values = headers.getHeader(header.getName());
      if (values.length == 1) {
        messageResponse.addHeader(header.getName(), header.getValue());
      } else {
        StringBuilder concat = new StringBuilder();
        int i = 0;
        while (i < values.length) {
          if (i != 0) {
            concat.append(',');
          }
          concat.append(values[i++]);
        }
        messageResponse.addHeader(header.getName(), concat.toString());
      }
    }
  }


  public void processSyncResponse(final Map<String, String> headers,
                                  final byte[] dataBytes,
                                  final String protocol,
                                  final long refDbId,
                                  final String defaultContentType) throws Exception {
    Object lock = new Object();
    File tempStore = new File(_folders.getWorkInboundFolder(), "soapcall-" + getCallNumber());
    try {
      // apply the fallback Content-Type before the data is stored
      Map<String, String> effectiveHeaders = withDefaultContentType(headers, defaultContentType);
      storeWiredData(tempStore, effectiveHeaders, dataBytes);
      putLock(lock);
      MessageRequest messageRequest = new MessageRequest(tempStore, effectiveHeaders);
      SOAPMessage response = processRequest(messageRequest, Optional.of(refDbId), protocol + "://dummy");
      // There is no channel to send a reply to a sync response, so any reply is purged and
      // dropped.
      if (response != null) {
        _log.warn("Processing of Sync-Response created another response. unable to deliver it !");
        SOAPMessageUtils.purgeAttachments(response);
      }
    } catch (SOAPException e) {
      _log.fatal("SyncResponse could not be processed: " + e);
      throw e;
    } catch (IOException e) {
      _log.fatal("SyncResponse could not be processed: " + e);
      throw e;
    } catch (Exception e) {
      _log.error("unexpected problem with SyncResponse", e);
      throw e;
    } finally {
      removeLock(lock);
      FileUtils.deleteQuietly(tempStore);
    }
  }

  /**
   * returns headers unchanged if they already carry a Content-Type, otherwise a copy with the given
   * fallback Content-Type added. A {@code null} fallback disables the fallback.
   */
  private Map<String, String> withDefaultContentType(final Map<String, String> headers, final String fallback) {
    if (fallback == null) {
      return headers;
    }
    // The Content-Type check ignores case, so a map holding "content-type" is returned as it is. A
    // null map with a fallback becomes a new map holding only Content-Type.
    if (headers != null) {
      for (String name : headers.keySet()) {
        if ("Content-Type".equalsIgnoreCase(name)) {
          return headers;
        }
      }
    }
    // The caller's map is never modified, and a LinkedHashMap keeps the original header order with
    // Content-Type appended last.
    Map<String, String> copy = headers == null ? new LinkedHashMap<>() : new LinkedHashMap<>(headers);
    copy.put("Content-Type", fallback);
    _log.warn("Sync response carried no Content-Type; assuming '{}'.", fallback);
    return copy;
  }

  @Override
  public String getServiceName() {
    return SERVICE_NAME;
  }
}
