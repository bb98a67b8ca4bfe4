/*
 * Builds a SAAJ SOAPMessage from an inbound MIME message plus its transport headers. assemble
 * parses the Content-Type from those headers, and hands the raw body straight to the injected
 * MessageFactory when the type is missing, unparseable, not multipart, or multipart without a
 * boundary. Otherwise it splits the body into parts through MessageBodyDataSource and picks the
 * root part via the start parameter. It builds the SOAP part from that root with the root's own
 * headers, and wraps every other part in a MimePartRangeDataSource-backed attachment. As the last
 * step, the message-level MIME headers are replaced with the transport headers.
 */
package de.seldadex.xmlpipe.soap;

import de.seldadex.xmlpipe.util.MimeMultipartUtils;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.ParseException;
import jakarta.xml.soap.AttachmentPart;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeader;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;
import jakarta.xml.soap.SOAPPart;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Assembles a {@link SOAPMessage} from an inbound MIME request, turning every non-root part into a SAAJ attachment.
 */
public class InboundSoapAssembler {

    /**
     * Static so the nested MimePartRangeDataSource can log through it too.
     */
    private static final Logger LOG = LogManager.getLogger("Messenger.InboundSoapAssembler");

    /** MIME media type primary name of a multipart structure. */
    private static final String MULTIPART = "multipart";

    /** Content-Type parameter naming the MIME boundary. */
    private static final String PARAM_BOUNDARY = "boundary";

    /** Content-Type parameter (RFC 2387) naming the root part by its Content-ID. */
    private static final String PARAM_START = "start";

    /**
     * Every path in assemble creates the message here, so this factory must accept both a
     * single-part envelope and a raw multipart body on its fallback paths.
     */
    private final MessageFactory _messageFactory;

    public InboundSoapAssembler(final MessageFactory messageFactory) {
        _messageFactory = messageFactory;
    }

    /**
     * Returns a message whose SOAP part, attachments and MIME headers are all set. The MimeMessage
     * body must still be readable, since either the factory or the multipart parser reads it.
     */
    public SOAPMessage assemble(final MimeMessage mimeMessage, final MimeHeaders messageHeaders) throws SOAPException, IOException, MessagingException {
        ContentType contentType = contentTypeOf(messageHeaders);
        // A null content type covers null headers, a missing Content-Type and one that failed to
        // parse; all are treated as a single-part body.
        if (contentType == null || !MULTIPART.equalsIgnoreCase(contentType.getPrimaryType())) {
            return _messageFactory.createMessage(messageHeaders, mimeMessage.getInputStream());
        }
        if (contentType.getParameter(PARAM_BOUNDARY) == null) {
            // Without a boundary the parts cannot be split here; leave the parsing to SAAJ.
            LOG.warn("multipart message without boundary parameter; falling back to SAAJ multipart parsing");
            return _messageFactory.createMessage(messageHeaders, mimeMessage.getInputStream());
        }
        // The full Content-Type string, boundary included, is passed as the data source type so
        // MimeMultipart knows where to split the body.
        MimeMultipart multipart = new MimeMultipart(new MessageBodyDataSource(mimeMessage, contentType.toString()));

        // For example, start="<root@x>" selects the part whose Content-ID is "root@x" or
        // "<root@x>". No match falls back to index 0.
        int rootIndex = findRootPart(multipart, contentType.getParameter(PARAM_START));
        MimeBodyPart rootPart = (MimeBodyPart) multipart.getBodyPart(rootIndex);

        // The factory parses the envelope using the root part's own headers, such as its text/xml
        // type, rather than the outer multipart type.
        SOAPMessage soapMessage = _messageFactory.createMessage(MimeMultipartUtils.createMimeHeader(rootPart), rootPart.getInputStream());
        // Overwrites the SOAP part's MIME headers with the root part's, so headers like its
        // Content-ID are kept.
        applyPartHeaders(soapMessage.getSOAPPart(), rootPart);

        // Attachments keep their order in the body, minus the root; for example, with three parts
        // and the root at index 1, the attachments are parts 0 and 2.
        for (int i = 0; i < multipart.getCount(); i++) {
            if (i == rootIndex) {
                continue;
            }
            MimeBodyPart attachmentPart = (MimeBodyPart) multipart.getBodyPart(i);
            soapMessage.addAttachmentPart(toAttachmentPart(soapMessage, attachmentPart));
        }

        // messageHeaders is non-null here because a content type was found in it. This runs last
        // so the transport headers, including the outer multipart Content-Type, end up as the
        // message headers.
        replaceHeaders(soapMessage.getMimeHeaders(), messageHeaders);
        return soapMessage;
    }

    /**
     * Locates the SOAP root among the parts. The start parameter carries the root part's content-id, optionally in angle
     * brackets (RFC 2387). Falls back to the first part if no start parameter is given or no part matches it.
     *
     * @return the zero-based index of the root part within the multipart
     */
    private int findRootPart(final MimeMultipart multipart, final String start) throws MessagingException {
        // Both a null and a blank start parameter choose the first part.
        if (start == null || start.isBlank()) {
            return 0;
        }
        String wanted = stripBrackets(start);
        for (int i = 0; i < multipart.getCount(); i++) {
            String[] contentIds = multipart.getBodyPart(i).getHeader("Content-ID");
            // Only the first Content-ID value of each part is compared, with case-sensitive
            // equality after bracket stripping.
            if (contentIds != null && contentIds.length > 0 && wanted.equals(stripBrackets(contentIds[0]))) {
                return i;
            }
        }
        LOG.warn("start parameter '{}' matches no part's Content-ID; using the first part as SOAP root", start);
        return 0;
    }

    /**
     * Trims whitespace and removes one enclosing pair of angle brackets only when both are
     * present: " <a> " gives "a", while "<a" stays "<a".
     */
    private static String stripBrackets(final String contentId) {
        String trimmed = contentId.trim();
        return trimmed.startsWith("<") && trimmed.endsWith(">") ? trimmed.substring(1, trimmed.length() - 1) : trimmed;
    }

    /**
     * The attachment content is not copied; it is read from the MIME part through the data source
     * whenever the attachment's data is requested.
     */
    private AttachmentPart toAttachmentPart(final SOAPMessage soapMessage, final MimeBodyPart part) throws SOAPException {
        AttachmentPart attachmentPart = soapMessage.createAttachmentPart();
        attachmentPart.setDataHandler(new DataHandler(new MimePartRangeDataSource(part)));
        copyHeaders(part, attachmentPart);
        return attachmentPart;
    }

    /**
     * When the part yields no headers, the attachment keeps the defaults from
     * createAttachmentPart. Otherwise all of its headers are replaced by the part's.
     */
    private void copyHeaders(final MimeBodyPart source, final AttachmentPart target) {
        MimeHeaders headers = MimeMultipartUtils.createMimeHeader(source);
        if (headers == null) {
            return;
        }
        target.removeAllMimeHeaders();
        Iterator<?> it = headers.getAllHeaders();
        while (it.hasNext()) {
            MimeHeader header = (MimeHeader) it.next();
            target.addMimeHeader(header.getName(), header.getValue());
        }
    }

    /**
     * Clears the target first, then copies every source header in iteration order, so repeated
     * names are kept as separate entries.
     */
    private void replaceHeaders(final MimeHeaders target, final MimeHeaders source) {
        target.removeAllHeaders();
        Iterator<?> it = source.getAllHeaders();
        while (it.hasNext()) {
            MimeHeader header = (MimeHeader) it.next();
            target.addHeader(header.getName(), header.getValue());
        }
    }

    /**
     * Follows the same rule as copyHeaders, applied to the SOAP part: no headers leaves the
     * defaults untouched, otherwise the defaults are fully replaced.
     */
    private void applyPartHeaders(final SOAPPart soapPart, final MimeBodyPart rootPart) {
        MimeHeaders headers = MimeMultipartUtils.createMimeHeader(rootPart);
        if (headers == null) {
            return;
        }
        soapPart.removeAllMimeHeaders();
        Iterator<?> it = headers.getAllHeaders();
        while (it.hasNext()) {
            MimeHeader header = (MimeHeader) it.next();
            soapPart.addMimeHeader(header.getName(), header.getValue());
        }
    }

    /**
     * Uses only the first Content-Type value. A parse failure is logged and returns null, which
     * sends the message down the non-multipart path.
     */
    private ContentType contentTypeOf(final MimeHeaders headers) {
        if (headers == null) {
            return null;
        }
        String[] values = headers.getHeader("Content-Type");
        if (values == null || values.length == 0) {
            return null;
        }
        try {
            return new ContentType(values[0]);
        } catch (ParseException e) {
            LOG.error("Cannot parse content type '{}'.", values[0], e);
            return null;
        }
    }

    /**
     * Read-only {@link DataSource} over the whole MIME message content, used to parse the multipart structure.
     */
    private static final class MessageBodyDataSource implements DataSource {

        /**
         * Source of the whole body. Each getInputStream call asks the message for its content
         * stream again.
         */
        private final MimeMessage _message;
        private final String _contentType;

        MessageBodyDataSource(final MimeMessage message, final String contentType) {
            _message = message;
            _contentType = contentType;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            try {
                return _message.getInputStream();
            } catch (MessagingException e) {
                throw new IOException("cannot read inbound MIME message body", e);
            }
        }

        @Override
        public OutputStream getOutputStream() {
            // Writing is never supported; only reading is needed for parsing.
            throw new UnsupportedOperationException("inbound message is read-only");
        }

        @Override
        public String getContentType() {
            return _contentType;
        }

        @Override
        public String getName() {
            return "inbound-soap-message";
        }
    }

    /**
     * Read-only {@link DataSource} over a body part's own content stream.
     */
    private static final class MimePartRangeDataSource implements DataSource {

        /** Generic content type reported when a part carries no (readable) content type of its own. */
        private static final String FALLBACK_CONTENT_TYPE = "application/octet-stream";

        /**
         * Attachment data source backed by this part. The part's stream is content with any
         * transfer encoding removed.
         */
        private final MimeBodyPart _part;

        MimePartRangeDataSource(final MimeBodyPart part) {
            _part = part;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            try {
                return _part.getInputStream();
            } catch (MessagingException e) {
                throw new IOException("cannot read MIME part content", e);
            }
        }

        @Override
        public OutputStream getOutputStream() {
            throw new UnsupportedOperationException("inbound attachment is read-only");
        }

        @Override
        public String getContentType() {
            try {
                // A missing type or a read failure both yield application/octet-stream, so the
                // attachment always reports some content type.
                String contentType = _part.getContentType();
                return contentType == null ? FALLBACK_CONTENT_TYPE : contentType;
            } catch (MessagingException e) {
                // Fall back to a generic type instead of throwing.
                LOG.warn("cannot read Content-Type of MIME part; falling back to {}", FALLBACK_CONTENT_TYPE, e);
                return FALLBACK_CONTENT_TYPE;
            }
        }

        @Override
        public String getName() {
            return "inbound-soap-attachment";
        }
    }
}
