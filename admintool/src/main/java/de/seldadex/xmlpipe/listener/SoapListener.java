package de.seldadex.xmlpipe.listener;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.IActivationControl;
import de.seldadex.xmlpipe.activation.IActivationProvider;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.messenger.IMaintenanceManager;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.util.MimeMultipartUtils;
import de.seldadex.xmlpipe.util.SOAPMessageUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.ParseException;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.Name;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeaderElement;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.bouncycastle.mail.smime.util.SharedFileInputStream;

/**
 * Receives SOAP messages and dispatches them to the processor registered
 * for the namespace of one of their header or body elements.
 */

public class SoapListener extends AbstractMessageReceiver<SOAPMessage> {
  private static final String SOAP_MESSAGING_IS_DISABLED = "SOAP messaging is disabled.";
  public static final String SERVICE_NAME = "SoapListener";

  // Multipart.related content-type with type=text/xml and boundary replacement
  static final String MULTIPART_RELATED_TYPE = "multipart/related; type=\"text/xml\"; boundary=";
  static final String MIME_BOUNDARY_PREFIX = "--";
  static final String CHARACTER_ENCODING = "ISO-8859-1";
  private static int _processCount = 1;
  private static AtomicLong _callNumber = new AtomicLong(0);

  /**
   * The static count is 1 when this runs and is read only here, so the logger name ends in "1" for
   * each loading of the class.
   */
  private static Log _log = LogFactory.getFactory().getInstance("Messenger.SoapListener" +
                                                                   _processCount++);

  private final ISoapProcessorFactory _soapProcessorFactory;
  private final IFolders _folders;
  private final transient MsgFactory _msgFactory;

  /**
   * initialises the listener with the needed context and options
   *
   * @param activationControl  the control interface to the activation provider
   * @param activationProvider the activation provider
   * @param maintenanceManager the maintenance manager
   * @param referenceDateTask  the reference date task
   * @param messengerProperties the messenger configuration
   * @param soapProcessorFactory the factory to look up processors by namespace URI
   * @param folders the configured folders
   * @param msgFactory the factory to create SOAP messages
   */
  public SoapListener(IActivationControl activationControl, IActivationProvider activationProvider, IMaintenanceManager maintenanceManager, IReferenceDateTask referenceDateTask, IMessengerProperties messengerProperties, ISoapProcessorFactory soapProcessorFactory, IFolders folders, MsgFactory msgFactory) {
    super(activationControl, activationProvider, maintenanceManager, referenceDateTask, messengerProperties);

    _soapProcessorFactory = soapProcessorFactory;
    _folders = folders;
    _msgFactory = msgFactory;
    initLog();
  }

  private synchronized void initLog() {
    _log.debug("new instance");
  }

  @Override
  protected Log getLogger() {
    return _log;
  }

  /**
   * @return true if the Service is enabled.
   */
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
    return processRequest(messageRequest, false, messageRequest.getRequestURL());
  }

  @Override
  protected void processResult(final SOAPMessage reply, final MessageResponse messageResponse) throws Exception {
    try {
      // Saving first brings the MIME headers, such as the Content-Type with its boundary, in line
      // with the content before they are copied to the response.
      if (reply.saveRequired()) {
        reply.saveChanges();
      }

      putHeaders(reply.getMimeHeaders(), messageResponse);

      // find out the length of the resulting MimeMessage
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // The whole reply is buffered so its byte count can be sent as Content-Length, and every
      // header must be added before the body is written.
      reply.writeTo(baos);
      baos.size();
      messageResponse.addHeader("Content-Length", String.valueOf(baos.size()));
      messageResponse.write(baos.toByteArray());

    } finally {
      // The reply's attachments are purged even when writing it fails.
      SOAPMessageUtils.purgeAttachments(reply);
    }
  }

  @Override
  protected void handleException(final Throwable exception, final MessageResponse messageResponse) throws IOException {
    try {
      _log.error("Error while receiving SOAP message: ", exception);

      _log.debug("creating SOAP Fault message.");

      SOAPMessage msg = _msgFactory.createMessage();
      SOAPPart sp = msg.getSOAPPart();
      SOAPEnvelope envelope = sp.getEnvelope();
      SOAPBody bdy = envelope.getBody();
      SOAPFault fault = bdy.addFault();

      // The fault code takes the fault element's own prefix, so "Server" is qualified with
      // whatever prefix the envelope namespace uses there.
      String namespace = fault.getElementName().getPrefix();
      fault.setFaultCode(namespace + ":Server");
      fault.setFaultString("internal error while processing received SOAP message");

      if (msg.saveRequired()) {
        msg.saveChanges();
      }

      messageResponse.addHeader("Content-Type", "text/xml; charset=UTF-8");
      putHeaders(msg.getMimeHeaders(), messageResponse);
      // The 500 status is set before anything is written to the output stream.
      messageResponse.setResult(500, "Error while processing SoapMessage");

      OutputStream os = messageResponse.getOutputStream();
      msg.writeTo(os);
      os.flush();

    } catch (Exception ex) {
      // Any failure while building or writing the fault is rethrown as an IOException to fit the
      // signature.
      throw new IOException(ex);
    }
  }

  /**
   * processes one received SOAP-Message
   *
   * @param messageRequest MessageRequest to be processed
   * @param synchronous true, if using SOAP in a synchronous mode, no new upcalls will be performed
   * @param uri         the uri used to determine the protocol if no inbound protocol header is set
   * @throws SOAPException in case of errors from the SOAP message
   * @throws IOException if requested by method-signature
   */
  protected SOAPMessage processRequest(final MessageRequest messageRequest, final boolean synchronous, final String uri) throws SOAPException, IOException, MessagingException {

    // The file-backed shared stream lets the MIME parts be read from the request file. It is
    // closed when the try block ends, even if handling throws.
    try (SharedFileInputStream sharedInputStream = new SharedFileInputStream(messageRequest.getRequestDataFile()); ) {
      MimeMessage mimeMessage = new MimeMessage(null, sharedInputStream);

      String protocol;
      final String realProtocol = messageRequest.getHeader("X-inbound-protocol");

      if (realProtocol != null) {
        protocol = realProtocol;
      } else {
        try {
          protocol = new URI(uri).getScheme().toUpperCase();
        } catch (Exception e) {
          protocol = "unknown";
        }
      }

      final SOAPMessage response;

      logUserInformation(mimeMessage);
      response = handleSoapMessage(mimeMessage, protocol, synchronous);

      // clean all input-streams before end of scope
      sharedInputStream.dispose();

      return response;
    }
  }

  /**
   * Numbers start at 1 and are unique across threads.
   */
  private long getCallNumber() {
    return _callNumber.incrementAndGet();
  }

  public SOAPMessage handleSoapMessage(final MimeMessage mimeMessage, final String protocol, final boolean synchronous) throws IOException, SOAPException, MessagingException {
    // create SOAPMessage
    MimeHeaders mimeHeaders = MimeMultipartUtils.createMimeHeader(mimeMessage);
    // The boundary has to be in the Content-Type before the SOAP message is created, because the
    // multipart body is split using that header.
    addBoundaryParameterIfMissing(mimeMessage, mimeHeaders);
    SOAPMessage soapMessage = _msgFactory.createMessage(mimeHeaders, mimeMessage.getInputStream());

    try {
      // A message must have both a Header and a Body. Each rejection still passes through the
      // attachment purge below.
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

      final SOAPMessage reply = processor.processMessage(soapMessage, protocol, synchronous);

      if (reply != null) {
        _log.debug("returning SOAP reply from processor");
      }

      return reply;
    } finally {
      // The request's attachments are purged on every path, including success.
      SOAPMessageUtils.purgeAttachments(soapMessage);
    }
  }

  /**
   * This method with add a parameter boundary to the content type if it is missing.
   *
   * @param mimeMessage the mime message
   * @param mimeHeaders the mime headers
   */
  private void addBoundaryParameterIfMissing(MimeMessage mimeMessage, MimeHeaders mimeHeaders) throws IOException {
    if (mimeHeaders != null) {
      // Only the first Content-Type value is examined.
      String[] contentTypeValues = mimeHeaders.getHeader("Content-Type");

      if (contentTypeValues != null && contentTypeValues.length > 0) {
        // Content-Type: multipart/related;type=text/xml;charset=ISO-8859-1
        try {
          ContentType contentType = new ContentType(contentTypeValues[0]);

          // A boundary is recovered only for a multipart type that lacks one. The first body line
          // must start with "--", and the rest of that line becomes the boundary:
          // "--MIMEBoundary7" gives boundary "MIMEBoundary7". If the body opens with a blank line
          // or a preamble, the header stays as it was.
          if (contentType.getPrimaryType().equalsIgnoreCase("multipart") && contentType.getParameter("boundary") == null) {

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(mimeMessage.getInputStream()))) {
              String line = reader.readLine();

              if (line != null && line.startsWith(MIME_BOUNDARY_PREFIX)) {
                String mimeBoundary = line.replaceFirst(MIME_BOUNDARY_PREFIX, "");

                // Add the parameter to the content type.
                contentType.setParameter("boundary", mimeBoundary);

                // Update  the Content-Type header.
                mimeHeaders.setHeader("Content-Type", contentType.toString());

                _log.warn("Missing boundary parameter " + mimeBoundary + " added to Content-Type of message " + mimeMessage.getMessageID());
              }
            } catch (MessagingException e) {
              _log.error("Cannot open MIME Message.", e);
            }
          }
        } catch (ParseException e) {
          // A Content-Type that cannot be parsed is only logged, and the message goes on with the
          // header it came with.
          _log.error("Cannot parse content type.", e);
        }
      }
    }
  }

  /**
   * Checks into all headers and into all bodies for an element whose namespace has a registered processor
   *
   * @param soapMessage the soap Message to traverse through .
   * @return the a processor that can handle currently the message or null if not
   * @throws SOAPException in case of errors from the soapMessage
   */
  private ISoapProcessor findSoapProcessor(final SOAPMessage soapMessage) throws SOAPException {
    // Header children are checked before body children, and the first namespace with a registered
    // processor wins. Children that are not header or body elements, such as text nodes, are
    // skipped.
    ISoapProcessor processor;

    // check headers
    Iterator it = soapMessage.getSOAPHeader().getChildElements();

    while (it.hasNext()) {
      Name name = null;
      Object headerSubElement = it.next();

      if (headerSubElement instanceof SOAPHeaderElement) {
        SOAPHeaderElement elem = (SOAPHeaderElement)headerSubElement;

        name = elem.getElementName();

        String uri = name.getURI();

        if ((processor = _soapProcessorFactory.getProcessor(uri)) != null) {
          _log.debug("header-uri-name:" + uri);

          return processor;
        }
      }
    }

    // check body
    it = soapMessage.getSOAPBody().getChildElements();

    while (it.hasNext()) {
      Name name = null;
      Object temp = it.next();

      if (temp instanceof SOAPBodyElement) {
        SOAPBodyElement elem = (SOAPBodyElement)temp;
        name = elem.getElementName();

        String uri = name.getURI();

        if ((processor = _soapProcessorFactory.getProcessor(uri)) != null) {
          _log.debug("body-uri-name:" + uri);

          return processor;
        }
      }
    }

    return null;
  }

  @SuppressWarnings("unchecked")
  private void putHeaders(final MimeHeaders headers, final MessageResponse messageResponse) {
    Iterator<MimeHeader> it = headers.getAllHeaders();
    Set<String> written = new HashSet<>();

    while (it.hasNext()) {
      MimeHeader header = it.next();
      if (!written.add(header.getName().toLowerCase(Locale.ROOT))) {
        continue;
      }

      String[] values = headers.getHeader(header.getName());

      // A header with several values is sent once with its values joined by commas, so "a" and
      // "b" become "a,b".
      if (values.length == 1) {
        messageResponse.addHeader(header.getName(), header.getValue());
      } else {
        // join multiple values with commas
        StringBuffer concat = new StringBuffer();
        for (int i = 0; i < values.length; i++) {
          if (i != 0) {
            concat.append(',');
          }
          concat.append(values[i]);

        }

        messageResponse.addHeader(header.getName(), concat.toString());
      }
    }
  }

  /**
   * Runs a synchronous response through the normal request path. Its bytes are stored in a
   * per-call file, "soapcall-N", so concurrent calls do not share a file. Failures are logged and
   * never rethrown.
   */
  public void processSyncResponse(final Map<String, String> headers, final byte[] dataBytes, final String protocol) {
    final Object lock = new Object();
    final File tempStore = new File(_folders.getWorkInboundFolder(), "soapcall-" + getCallNumber());

    try {
      storeWiredData(tempStore, headers, dataBytes);
      putLock(lock);

      final MessageRequest messageRequest = new MessageRequest(tempStore, headers);

      // process the SOAP-Envelope using the callback
      SOAPMessage response = processRequest(messageRequest, true, protocol + "://dummy");

      // This reply has no caller to be sent to, so its attachments are purged and it is dropped.
      if (response != null) {
        _log.warn("Processing of Sync-Response created another response. unable to deliver it !");
        SOAPMessageUtils.purgeAttachments(response);
      }
    } catch (SOAPException e) {
      _log.fatal("SyncResponse could not be processed: " + e.toString());
    } catch (IOException e) {
      _log.fatal("SyncResponse could not be processed: " + e.toString());
    } catch (Exception e) {
      _log.error("unexpected problem with SyncResponse", e);
    } finally {
      // The lock is removed and the temporary file deleted on every path, including failures.
      removeLock(lock);
      FileUtils.deleteQuietly(tempStore);
    }
  }

  @Override
  public String getServiceName() {
    return SERVICE_NAME;
  }
}
