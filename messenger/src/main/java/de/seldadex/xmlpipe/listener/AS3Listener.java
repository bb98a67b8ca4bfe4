/*
 * Receives inbound AS3 requests whose body sits in a request data file, parses that file as a MIME
 * message and passes it to an AS3Processor, choosing report or message handling by the type of
 * object the AS3ObjectFactory builds from it. A processed message yields an ASReport, the MDN,
 * which processResult first writes as headers.txt under a work folder named by the fixed message
 * id. It then writes the report body and a serialized header map under a folder named by the
 * database id, and puts the XpMessage on the outbound queue for FTP or FTPS delivery. Errors
 * passed to handleException become a 500 response whose body carries the exception text.
 */
package de.seldadex.xmlpipe.listener;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.queue.OutboundQueue;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.adapter.TransportURLType;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.as.ASException;
import de.seldadex.xmlpipe.as.ASMessage;
import de.seldadex.xmlpipe.as.ASReport;
import de.seldadex.xmlpipe.as.ASReportException;
import de.seldadex.xmlpipe.as.IAS3Object;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DbException;

import jakarta.mail.Header;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.ParseException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;

import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.LogManager;
import org.bouncycastle.mail.smime.util.SharedFileInputStream;

/**
 * ASReport is the result type here: processRequest produces the report and processResult consumes
 * it.
 */
public class AS3Listener
    extends AbstractMessageReceiver<ASReport>
    implements IMessageReceiver
{
    /**
     * Returned by getMessengerExceptionText, the companion of isFeatureEnabled, which checks
     * whether ASx messaging is active.
     */
    private static final String AS3_MESSAGING_IS_DISABLED = "AS3 messaging is disabled.";

    /**
     * Not final because initLog assigns it; getLogger returns this same instance to the inherited
     * receiver code.
     */
    private Logger _log;

    // Reference to the ASProcessor that is responsible for processing actual
    // AS3 requests.
    private final IASProcessorFactory _asProcessorFactory;
    // The queue for outbound messages (AS3 MDNs are sent asynchronously). MDNs
    // are put there for asynchronous delivery to FTP
    private final OutboundQueue _outboundMessageQueue;
    /**
     * Supplies the work outbound folder that both storeMDNData and sendAsynchronousReply write
     * under.
     */
    private final IFolders _folders;
    /**
     * Builds either an ASReport or an ASMessage from the parsed MIME message; that type alone
     * selects the processing path in processRequest.
     */
    private final AS3ObjectFactory _as3ObjectFactory;

    // ---------------------------------------------------------------------
    // constructor
    // ---------------------------------------------------------------------
    public AS3Listener(final ActivationControl activationControl,
                       final MessengerActivation activationProvider,
                       final MaintenanceManager maintenanceManager,
                       final ReferenceDateTask referenceDateTask,
                       final IMessengerProperties messengerProperties,
                       final IASProcessorFactory asProcessorFactory,
                       final OutboundQueue outboundMessageQueue,
                       final IFolders folders, final AS3ObjectFactory as3ObjectFactory,
                       final MetricsService metricsService)
    {
        super(activationControl, activationProvider, maintenanceManager, referenceDateTask, messengerProperties,
              metricsService);
        _asProcessorFactory = asProcessorFactory;
        _outboundMessageQueue = outboundMessageQueue;
        _folders = folders;
        _as3ObjectFactory = as3ObjectFactory;
        // Runs last in the constructor; until it has run, getLogger would return null.
        initLog();
    }

    @Override
    protected Logger getLogger()
    {
        return _log;
    }

    /**
     * The logger is named "Messenger.AS3Listener"; the null check keeps an existing logger if this
     * is ever called again.
     */
    private synchronized void initLog()
    {
        String instanceName = AS3Listener.class.getSimpleName();
        if (_log == null)
        {
            _log = LogManager.getLogger("Messenger." + instanceName);
        }
        _log.debug("new instance");
    }

    /**
     * Writes the whole report MIME part, headers and content as produced by writeTo, to
     * headers.txt. The message id passes through Messenger.getFixedFilename to form the folder
     * name. The result of mkdirs is ignored: if the folder cannot be made, newOutputStream throws.
     * An existing headers.txt is truncated and overwritten, since Files.newOutputStream defaults
     * to create-or-truncate.
     */
    private void storeMDNData(final ASReport report)
        throws FileNotFoundException, IOException, MessagingException, ASReportException
    {
        String fixedMessageId = Messenger.getFixedFilename(report.getMessageId());
        File work = new File(_folders.getWorkOutboundFolder(), fixedMessageId);
        work.mkdirs();
        File mdnFile = new File(work, "headers.txt");
        _log.debug("Storing MDN data to: " + mdnFile.getAbsolutePath());
        try (OutputStream mdnOut = new BufferedOutputStream(Files.newOutputStream(mdnFile.toPath())))
        {
            report.getReportMimePart().writeTo(mdnOut);
        }
    }

    // ---------------------------------------------------------------------
    // processXXX methods
    // ---------------------------------------------------------------------
    @Override
    protected ASReport processRequest(final MessageRequest messageRequest)
        throws Exception
    {
        // The URL string is only the fallback source of the protocol label in the two-argument
        // overload.
        String uri = messageRequest.getRequestURL().toString();
        return processRequest(messageRequest, uri);
    }

    @Override
    protected void processResult(final ASReport report,
                                 final MessageResponse messageResponse)
        throws Exception
    {
        // AS3 MDNs are sent asynchronously
        storeMDNData(report);
        // Runs only after storeMDNData succeeded, because a failure there propagates out of this
        // method. sendAsynchronousReply catches and logs its own failures, so queueing problems
        // never reach the caller.
        sendAsynchronousReply(report);
    }

    @Override
    protected void handleException(final Throwable exception,
                                   final MessageResponse messageResponse)
        throws IOException
    {
        // exception.toString() gives the class name plus message; getBytes below uses the platform
        // default charset.
        String result = "Error while receiving AS3 message: " + exception.toString();
        _log.error(result);
        messageResponse.setResult(500, result);
        OutputStream os = messageResponse.getOutputStream();
        os.write(result.getBytes());
        os.flush();
    }

    @Override
    protected boolean isFeatureEnabled()
        throws ActivationException
    {
        // activationProvider is the inherited field set from the constructor argument.
        return activationProvider.isASxMessagingEnabled();
    }

    @Override
    protected String getMessengerExceptionText()
    {
        return AS3_MESSAGING_IS_DISABLED;
    }

    // ---------------------------------------------------------------------
    // low level methods
    // ---------------------------------------------------------------------
    protected ASReport processRequest(final MessageRequest messageRequest,
                                     final String uri)
        throws de.seldadex.xmlpipe.as.ASException, IOException, ParseException, MessagingException,
        DbException
    {
        // A shared input stream lets MimeMessage read body parts as substreams of the file rather
        // than copying them all into memory.
        try (SharedFileInputStream sharedInputStream =
            new SharedFileInputStream(messageRequest.getRequestDataFile()))
        {
            // create MIME object
            MimeMessage mimeMessage = new MimeMessage(null, sharedInputStream);

            String protocol;
            String realProtocol = messageRequest.getHeader("X-inbound-protocol");
            if (realProtocol != null)
            {
                protocol = realProtocol;
            }
            else
            {
                try
                {
                    protocol = new URI(uri).getScheme().toUpperCase();
                }
                catch (Exception e)
                {
                    protocol = "unknown";
                }
            }
            logUserInformation(mimeMessage);

            // A processor is fetched from the factory for every request.
            AS3Processor processor = _asProcessorFactory.getAS3Processor();

            IAS3Object as3Object = _as3ObjectFactory.createAS3Object(mimeMessage);

            ASReport asReport;
            // An incoming report is only consumed by the processor, so null is returned. Any other
            // object is cast to ASMessage, and the report the processor builds for it is returned
            // for MDN delivery.
            if (as3Object instanceof ASReport)
            {
                processor.processReport((ASReport)as3Object, protocol);
                asReport = null;
            }
            else
            {
                asReport = processor.processMessage((ASMessage)as3Object, protocol);
            }

            // Releases substreams handed out from the shared file. It is reached only when
            // processing did not throw; the try-with-resources close runs in both cases.
            sharedInputStream.dispose();
            return asReport;
        }
    }

    /**
     * The work folder is keyed by the XpMessage database id, unlike storeMDNData, which uses the
     * fixed message id.
     */
    private void sendAsynchronousReply(final ASReport report)
    {
        report.getXpMessage().setMessagePackaging("AS3");

        File work = new File(_folders.getWorkOutboundFolder(),
                             String.valueOf(report.getXpMessage().getDatabaseId()));
        work.mkdirs();
        File messageFile = new File(work, "xp_message.dat");
        File messageHeaderFile = new File(work, "xp_message_header.dat");
        try
        {
            String destination, partnerUrl;
            partnerUrl = report.getXpMessage().getCommunication().getTransportURL();
            destination = report.getMDNParameters().getDispositionNotificationTo();
            if (checkURL(destination))
            {
                // DispositionNotificationTo-address is a valid FTP-address
                // in case of FTP try to enable SSL with the server
                if (partnerUrl.toLowerCase().startsWith("ftps://"))
                {
                    destination = "ftps://" + destination.substring("ftp://".length());
                }
            }
            else
            {
                destination = partnerUrl;
            }
            String protocol = destination.trim().toLowerCase().startsWith("ftps://") ? "FTPS" : "FTP";

            report.getXpMessage().setProtocol(protocol);

            try (OutputStream messageOut = new BufferedOutputStream(Files.newOutputStream(messageFile.toPath())); OutputStream
                        headersOut = new BufferedOutputStream(Files.newOutputStream(messageHeaderFile.toPath())))
            {
                MimeBodyPart response = report.getMimePart();
                // getInputStream yields the part's content without its headers; the headers go
                // separately into xp_message_header.dat.
                InputStream in = response.getInputStream();
                in.transferTo(messageOut);
                messageOut.flush();

                // Added only after the flush, so the length equals the bytes actually written to
                // xp_message.dat.
                response.addHeader("Content-Length", "" + messageFile.length());

                // Closing this stream also closes headersOut; the outer try then closes it a
                // second time.
                try (ObjectOutputStream oos = new ObjectOutputStream(headersOut))
                {
                    Enumeration<Header> mimeHeader = response.getAllHeaders();
                    // The headers are stored as a java-serialized HashMap of name to value,
                    // including the Content-Length just added.
                    HashMap<String, String> headerMap = convertInternetHeadersToHashMap(mimeHeader);
                    oos.writeObject(headerMap);
                }

                _log.debug("Sending Async response");
                if (report.getXpMessage().getAdapterId() == null)
                {
                    // The outbound queue is always given a non-null adapter id.
                    report.getXpMessage().setAdapterId("NullAdapter");
                }
                XpMessage xpMessage = report.getXpMessage();
                xpMessage.setDestinationUrl(destination);
                // the address found above, not the agreement's transport URL the outbound queue would put in its place
                xpMessage.setTransportURLType(TransportURLType.FIXED);
                _outboundMessageQueue.deliverMessageToPartner(report.getXpMessage());
            }
        }
        catch (Exception e)
        {
            _log.fatal("Unable send send asynchonous reply", e);
        }
    }

    private boolean checkURL(final String url)
    {
        boolean isValid = false;
        if (url != null && url.trim().toLowerCase().startsWith("ftp://"))
        {
            try
            {
                URI destination = new URI(url);
                String host = destination.getHost();
                if (host == null || host.length() == 0)
                {
                    //unable to parse host-part of URL
                    isValid = false;
                }
                else
                {
                    isValid = true;
                }
            }
            catch (URISyntaxException e)
            {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Header names are keys exactly as written: a repeated name keeps only its last value, while
     * names differing only in case stay as separate entries.
     */
    protected HashMap<String, String> convertInternetHeadersToHashMap(final Enumeration<Header> headersEnum)
    {
        HashMap<String, String> result = new HashMap<String, String>();

        while (headersEnum.hasMoreElements())
        {
            Header header = headersEnum.nextElement();

            String value = header.getValue();

            result.put(header.getName(), value);
        }
        return result;
    }

    @Override
    public String getServiceName()
    {
        // Yields "AS3Listener", the same simple name used in the logger name.
        return AS3Listener.class.getSimpleName();
    }
}
