/*
 * Stages a SOAP response for asynchronous delivery and hands it to the outbound queue. It sets the
 * destination URL and protocol on the XpMessage, adjusts the response's MIME headers, and writes
 * those headers as a serialized map. It then writes the body into the message's current content
 * reference folder, as base64 for mailto or smime URLs. Only after both files are written is the
 * XpMessage passed to the OutboundQueue. IOException and SOAPException are logged, and the message
 * is then not queued.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.callalor.xmlpipe.queue.OutboundQueue;
import de.seldadex.common.encoding.Base64Encoder;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.util.MimeMultipartUtils;

import jakarta.mail.internet.ContentType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AsyncSoapResponseSender {
	
	public static final Logger _log = LogManager.getLogger("Messenger.AsyncSoapResponseSender");
	
	private final OutboundQueue _outboundMessageQueue;
	
	public AsyncSoapResponseSender(OutboundQueue outboundMessageQueue) {
		_outboundMessageQueue = outboundMessageQueue;
	}
	
	/**
	 * Returns nothing and throws no checked exception, so a caller cannot tell whether the message
	 * reached the queue.
	 */
	public void addToOutboundQueue(final SOAPMessage response, final XpMessage xpMessage) {

		File work = xpMessage.getCurrentContentReferenceFolder();
		// Both file names are fixed, so a second call for the same folder overwrites the earlier
		// files.
		File messageFile = new File(work, "xp_message.dat");
		File messageHeaderFile = new File(work, "xp_message_header.dat");
        // send response
        MimeHeaders mimeHeaders = response.getMimeHeaders();
		String lowercaseUrl = null;
        try {
        	// Destination URL
        	Communication responseSettings = xpMessage.getCommunication();
        	String destinationURL = responseSettings.getTransportURL();
			xpMessage.setDestinationUrl(destinationURL);
			xpMessage.setProtocol(destinationURL.split(":")[0].toUpperCase());
            lowercaseUrl = destinationURL.toLowerCase();
        	// modify Content-Type header according to actual message content ID
        	if (response.countAttachments() > 0) {
        		try {
        			String[] cTypes = mimeHeaders.getHeader("Content-Type");
        			ContentType contentType = new ContentType(cTypes[0]);
        			contentType.setParameter("start", "<" + xpMessage.getMessageId() + ">");
        			mimeHeaders.setHeader("Content-Type", contentType.toString());
        		} catch (Exception e) {
        			_log.warn("Could not update Content-Type:{}", e.getMessage());
        		}
        	}
        	// Adding this header is what sends mailto and smime responses through the base64
        	// branch below.
        	if (lowercaseUrl.startsWith("mailto:") || lowercaseUrl.startsWith("smime:"))
        		mimeHeaders.setHeader("Content-Transfer-Encoding", "base64");
        	// write header to hdr-file
        	try (OutputStream outHeaders = new BufferedOutputStream(Files.newOutputStream(messageHeaderFile.toPath()));
        		 ObjectOutputStream oos = new ObjectOutputStream(outHeaders);) {
        		// Headers are serialized before the body is written, so the header file includes
        		// the Content-Type and encoding changes made above.
        		Map<String, String> headers = MimeMultipartUtils.convertMimeHeadersToHashMap(mimeHeaders);
        	    oos.writeObject(headers);
        	}
        	// write (base64-or-not) file
        	String[] contentTransferEncodingHeader = mimeHeaders.getHeader("Content-Transfer-Encoding");
			// Base64 is used whenever the header's first value is base64, ignoring case, even when
			// the header came with the response itself.
			if (contentTransferEncodingHeader != null 
					&& contentTransferEncodingHeader.length > 0 
					&& "base64".equalsIgnoreCase(mimeHeaders.getHeader("Content-Transfer-Encoding")[0])) {
	        	try (OutputStream out = new Base64Encoder(new BufferedOutputStream(Files.newOutputStream(messageFile.toPath())))) {
					response.writeTo(out);
				}
        	} else {
            	try (OutputStream out = new BufferedOutputStream(Files.newOutputStream(messageFile.toPath()))) {
					response.writeTo(out);
				}
        	}
        	_log.debug("sending Async response");
        	if( xpMessage.getAdapterId() == null )
        		xpMessage.setAdapterId( "NullAdapter" );
			// Reached only after both files are written. Any earlier IOException or SOAPException
			// skips queuing.
			_outboundMessageQueue.deliverMessageToPartner(xpMessage);
        } catch (IOException e) {
        	_log.error("cannot store data for outbound queue", e);

        } catch (SOAPException e) {
            _log.error("SOAP Message cannot be created", e);
        }
    }
}
