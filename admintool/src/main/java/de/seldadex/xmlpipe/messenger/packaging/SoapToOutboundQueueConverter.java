/*
 * Writes a SOAP response into the response message's work folder: the body goes to xp_message.dat,
 * and its MIME headers go to xp_message_header.dat as a serialized map. It then hands the message
 * to the outbound queue. Destination URL and protocol come from the message's communication
 * settings. A response with attachments has the start parameter of its Content-Type set to the
 * message id. A mailto or smime response without attachments is base64-encoded. I/O and SOAP
 * failures are only logged, and the message is then not delivered.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.encoding.Base64Encoder;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IOutboundMessageQueue;
import de.seldadex.xmlpipe.util.MimeMultipartUtils;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;

import jakarta.mail.internet.ContentType;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * Instances of this class transform and adapt the (S)AAJ MimeHeaders instances and the MIME properties into the format expected by our
 * internal outgoing message queue.
 */
public class SoapToOutboundQueueConverter
{
    private static Log _log = new Log("Messenger.SoapToOutboundQueueConverter");

    /**
     * Queue that receives every message whose files were written without error.
     */
    private final IOutboundMessageQueue _outboundMessageQueue;

    public SoapToOutboundQueueConverter(IOutboundMessageQueue outboundMessageQueue)
    {
        _outboundMessageQueue = outboundMessageQueue;
    }

    public void addToOutboundQueue(SOAPMessage response, XpMessage responseXpMessage)
    {
        // Both files go into the current content folder of the response message, under fixed
        // names.
        File work = responseXpMessage.getCurrentContentReferenceFolder();
        File messageFile = new File(work, "xp_message.dat");
        File messageHeaderFile = new File(work, "xp_message_header.dat");

        // Header changes made below go into the serialized header map, because that map is built
        // after them.
        MimeHeaders mimeHeaders = response.getMimeHeaders();

        OutputStream out = null;

        String lowercaseUrl = null;
        try
        {
            ICommunication responseSettings = responseXpMessage.getCommunication();

            String destinationURL = responseSettings.getTransportURL();

            responseXpMessage.setDestinationUrl(destinationURL);
            responseXpMessage.setProtocol(destinationURL.split(":")[0].toUpperCase());
            lowercaseUrl = destinationURL.toLowerCase();
            // The attachment branch never base64-encodes the body, even for mailto or smime URLs.
            if (response.countAttachments() > 0)
            {
                // start-Parameter im Content-Type auf die Message-ID setzen
                try
                {
                    String[] cTypes = mimeHeaders.getHeader("Content-Type");
                    ContentType contentType = new ContentType(cTypes[0]);
                    // The start parameter names the root part; for example, message id abc gives
                    // start=<abc>. A failure here is only logged, and the original Content-Type is
                    // kept.
                    contentType.setParameter("start", "<" + responseXpMessage.getMessageId() + ">");
                    mimeHeaders.setHeader("Content-Type", contentType.toString());
                }
                catch (Exception e)
                {
                    _log.warn(responseXpMessage, "Could not update Content-Type:" + e);
                }
                out = new BufferedOutputStream(new FileOutputStream(messageFile));
            }
            else if (lowercaseUrl.startsWith("mailto") || lowercaseUrl.startsWith("smime"))
            {
                // Only the header map records this encoding; the body itself is encoded by
                // wrapping the file stream in Base64Encoder.
                mimeHeaders.setHeader("Content-Transfer-Encoding", "base64");
                out = new Base64Encoder(
                        new BufferedOutputStream(new FileOutputStream(messageFile)));
            }
            else out = new BufferedOutputStream(new FileOutputStream(messageFile));

            // The header file is written and closed before the body is written.
            FileOutputStream outHeaders = new FileOutputStream(messageHeaderFile);
            try
            {
                ObjectOutputStream oos = new ObjectOutputStream(outHeaders);

                Map<String, String> headers = MimeMultipartUtils.convertMimeHeadersToHashMap(mimeHeaders);
                oos.writeObject(headers);
                oos.close();
            }
            finally
            {
                outHeaders.close();
            }

            response.writeTo(out);
            // out is set to null after a successful close, so the finally block does not close it
            // again.
            out.close();
            out = null;

            _log.debug(responseXpMessage, "sending Async response");

            // Standard-Adapter setzen, falls keiner gesetzt ist
            if (responseXpMessage.getAdapterId() == null)
            {
                // Delivery gets the adapter id "NullAdapter" when none is set.
                responseXpMessage.setAdapterId("NullAdapter");
            }

            // Reached only after both files have been written and closed.
            _outboundMessageQueue.deliverMessageToPartner(responseXpMessage);
        }
        catch (IOException e)
        {
            // The error is logged and not rethrown, so the caller gets no signal and the message
            // is not queued.
            _log.error(responseXpMessage, "cannot store data for outbound queue", e);
        }
        catch (SOAPException e)
        {
            _log.error(responseXpMessage, "SOAP Message cannot be created", e);
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    _log.error(responseXpMessage, "cannot close message file", e);
                }
            }
        }
    }

}
