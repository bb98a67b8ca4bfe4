/*
 * Turns an XpMessage into two prequeue files: the payload bytes and a Java-serialized HashMap of
 * header values. storePrequeueingFormat rejects one kind of ping and any transport URL that is not
 * http(s) or ftp(s), then copies the RequestACK option onto the message, opens both files and
 * hands off to writeToStream. With no attachments, the content file is copied byte for byte and
 * the headers describe it. With attachments, a multipart/related MIME body is written instead,
 * with the content as the first part and each attachment as its own part. The message is kept in
 * the _message field that all helpers read, so calls on one instance for different messages must
 * not overlap. Async acks and error responses are not built; both return null.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.activation.SimpleFileDataSource;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.uioption.UIOption;

import jakarta.activation.DataHandler;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.HeaderTokenizer;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Packages a plain message
 */
public class Plain extends BasePackager {
    public static final String PACKAGERNAME = "Plain";

    /**
     * Prefix for Content-Disposition values; the filename, encoded and quoted, is appended
     * directly after it.
     */
    private static final String ATTACHMENT_FILENAME = "attachment; filename=";

    private static final String US_ASCII = "US-ASCII";

    /**
     * Subtype given to MimeMultipart, so the written body's content type is multipart/related.
     */
    private static final String RELATED = "related";

    private static final String CONTENT_LENGTH = "Content-Length";

    private static final String CONTENT_TYPE = "Content-Type";

    public static final Logger _log = LogManager.getLogger("Messenger.PlainPackager");

    /**
     * Filled once in the static block below with the two options, in order RequestACK then
     * password.
     */
    private static final UIOption[] OPTIONS;

    static {
        // config parameter ackrequested
        UIOption requestAck = new UIOption(
                "packagingOption.plain.request.ack",
                "/RequestACK",
                "boolean",
                "true",
                "hilfe_header_requestack", //$NON-NLS-1$
                "packagingOption.plain.request.ack",
                "packagingOption.agreement.help.plain.request.ack",
                "packagingOption.profile.help.plain.request.ack",
                UIOption.SENDER
        );
        // RequestACK is offered only for outbound traffic; storePrequeueingFormat reads it by its
        // path "/RequestACK".
        requestAck.setVisibility(UIOption.VISIBILITY.OUTBOUND);

        UIOption password = new UIOption(
                "packagingOption.plain.password",
                "/password",
                "string",
                "",
                "hilfe_header_password",
                "packagingOption.plain.password",
                "packagingOption.agreement.help.plain.password",
                "packagingOption.profile.help.plain.password",
                UIOption.RECEIVER
        );
        // The password option is shown only for inbound traffic; nothing in this class reads its
        // value.
        password.setVisibility(UIOption.VISIBILITY.INBOUND);

        OPTIONS = new UIOption[]{
                requestAck,
                password
        };
    }

    /**
     * Same path string as the password option's key above.
     */
    public static final String PASSWORD = "/password";

    /**
     * Set at the start of storePrequeueingFormat; every private helper reads the message from here
     * instead of taking it as a parameter.
     */
    private XpMessage _message;

    public Plain(
            final MessengerConfig messengerConfig,
            final ListenerManager listenerManager,
            final MessengerLog messengerLog,
            final MDNDataDAO mdnDataDAO,
            final IPasswordCrypt passwordCrypt,
            final KeystoreBean keystore,
            final Profiles profiles,
            final Agreements agreements,
            final IdGenerator idGenerator,
            final MessageDAO messageDAO,
            final ReferenceDateTask referenceDate,
            final IFolders folders,
            final ReceiveFromListener receiveFromListener,
            final SchemataConfig schemataConfig,
            final IMessengerProperties messengerProperties,
            final CertificateUtility certificateUtility,
            final AS1ObjectFactory as1ObjectFactory,
            final AS2ObjectFactory as2ObjectFactory,
            final AS3ObjectFactory as3ObjectFactory,
            final EbXml20UIOptions ebXml20UIOptions,
            final AS4UIOptions as4UIOptions,
            final MessageWorkDataDAO messageWorkDataDAO
    ) {
        // All dependencies go unchanged to BasePackager; this class adds no state of its own
        // besides _message.
        super(messengerConfig, listenerManager, messengerLog, mdnDataDAO,
                passwordCrypt, keystore, profiles, agreements, idGenerator, messageDAO,
                referenceDate, folders, receiveFromListener, schemataConfig, messengerProperties,
                certificateUtility, as1ObjectFactory, as2ObjectFactory, as3ObjectFactory,
                ebXml20UIOptions, as4UIOptions, messageWorkDataDAO
        );
    }

    @Override
    public UIOption[] getUIOptions() {
        // Returns the static array itself, so a caller that changes an element changes it for
        // every later caller.
        return OPTIONS;
    }

    @Override
    public void storePrequeueingFormat(final XpMessage message, final File messageFile, final File messageHeaderFile) throws PackagingException {
        OutputStream messageDat = null;
        OutputStream messageDatHeader = null;
        // Must be assigned before the checks, because both check methods read the field.
        this._message = message;

        // Both checks run before any file is opened, so a rejected message leads to no output
        // stream being created here.
        checkMessageType();
        checkTransportValidity();

        // A missing option gives false, not the UI default "true". A present value goes through
        // Boolean.parseBoolean, so only "true" in any case gives true; for example "yes" or "1"
        // give false.
        boolean ackRequested = false;
        try {
            String value = this._message.getCommunication().getPackagingOptionValue("/RequestACK");
            ackRequested = Boolean.parseBoolean(value);
        } catch (OptionNotFoundException e) {
            ackRequested = false;
        }
        this._message.setAckRequested(ackRequested);

        //Open the streams
        try {
            // Files.newOutputStream creates the file or truncates an existing one.
            messageDat = new BufferedOutputStream(Files.newOutputStream(messageFile.toPath()));
            messageDatHeader = new BufferedOutputStream(Files.newOutputStream(messageHeaderFile.toPath()));

            writeToStream(messageDat, messageDatHeader);

            if (_log.isTraceEnabled()) {
                _log.trace("Plain Message created.");
            }
        } catch (final PackagingException e) {
            // PackagingException passes through unchanged, keeping its own code; any other
            // failure, including IOException and MessagingException, is wrapped with code 24000.
            throw e;
        } catch (final Exception e) {
            throw new PackagingException(24000, e);
        } finally {
            // createSinglePart and writeHeader may already have closed these streams; closing them
            // again here goes through closeOutputStream, which never throws.
            closeOutputStream(messageDat);
            closeOutputStream(messageDatHeader);
        }
    }

    @Override
    protected Logger getLogger() { return _log; }

    /**
     * Close failures are only logged at debug level, so they can't hide an exception already being
     * thrown from the try block.
     */
    private void closeOutputStream(final OutputStream messageDat) {
        if (messageDat != null) {
            try {
                messageDat.close();
            } catch (final Exception e) {
                _log.debug(e.getMessage());
            }
        }
    }

    private void writeToStream(final OutputStream messageDat, final OutputStream messageDatHeader) throws Exception {
        Vector<XpMessageAttachment> attachments = this._message.getAttachments();

        // An empty attachment vector means the content is written as-is with no MIME framing; any
        // attachment switches to a multipart body.
        if (attachments.size() == 0) {
            createSinglePart(messageDat, messageDatHeader);
        } else {
            // create and write a multipart mime message with the content as the
            // 'root part'
            // and the attachments as 'attachment parts' without changing a byte.
            // use the CID as unique reference mechanism.
            createMultiPart(messageDat, messageDatHeader, attachments);
        }
    }

    private void createMultiPart(final OutputStream messageDat, final OutputStream messageDatHeader, final Vector<XpMessageAttachment> attachments)
            throws MessagingException, IOException {
        // The root part's data source is opened by try-with-resources and closed once the
        // multipart and header map have been written.
        try ( SimpleFileDataSource dataSource = new SimpleFileDataSource(this._message.getCurrentContentType(), this._message.getCurrentContentReference()) ) {
            // create a mimemultipart with this datasource
            MimeMultipart multi = new MimeMultipart(RELATED);
            MimeBodyPart rootPart = new MimeBodyPart();

            rootPart.setDataHandler(new DataHandler(dataSource));
            rootPart.addHeader(CONTENT_TYPE, this._message.getCurrentContentType());
            // The root part's Content-Id is the bare message id, the same value written to
            // X-MessageId.
            rootPart.addHeader("Content-Id", this._message.getMessageId());
            rootPart.addHeader("X-MessageId", this._message.getMessageId());
            // add content-disposition header
            String poFilename = this._message.getProcessingDirective("ProcessedOriginalFilename");
            // Only a non-blank ProcessedOriginalFilename adds a disposition. encodeText leaves a
            // plain ASCII name as it is and turns other names into an RFC 2047 encoded-word. quote
            // adds quotes when the name holds MIME special characters, e.g. "a b.xml" becomes "\"a
            // b.xml\"".
            if (StringUtils.isNotBlank(poFilename)) {
                String encoded = "";
                try {
                    encoded = MimeUtility.encodeText(poFilename.trim());
                } catch (final UnsupportedEncodingException ex) {
                    _log.warn(ex.getMessage());
                    encoded = poFilename.trim();
                }
                rootPart.addHeader("Content-Disposition", ATTACHMENT_FILENAME + MimeUtility.quote(encoded, HeaderTokenizer.MIME));
            }
            // File.length() gives the byte size of the content file on disk, or 0 if the file does
            // not exist.
            rootPart.addHeader(CONTENT_LENGTH, String.valueOf(this._message.getCurrentContentReference().length()));

            rootPart.addHeader("X-allow-header-in-payload", "false");

            multi.addBodyPart(rootPart);

            // Attachments follow the root part in vector order, so the content is always the first
            // body part.
            Iterator<XpMessageAttachment> iter = attachments.iterator();
            while (iter.hasNext()) {
                XpMessageAttachment element = iter.next();
                MimeBodyPart attachmentPart = new MimeBodyPart();
                attachmentPart.setDataHandler(new DataHandler(new SimpleFileDataSource(element.getType(), element.getAttachment())));
                attachmentPart.addHeader(CONTENT_TYPE, element.getType());
                attachmentPart.addHeader(CONTENT_LENGTH, String.valueOf(element.getAttachment().length()));
                String filename = element.getAttachment().getName();
                // note that cid can be based on name since it must be unique within the message
                // and filename is supposed to be unique within the filesystem
                String encoded = URLEncoder.encode(filename, StandardCharsets.US_ASCII);
                attachmentPart.addHeader("Content-Id", encoded);
                attachmentPart.addHeader("Content-Disposition",
                        ATTACHMENT_FILENAME + MimeUtility.quote(MimeUtility.encodeText(filename), HeaderTokenizer.MIME));
                multi.addBodyPart(attachmentPart);
            }

            // The boundary that separates the parts in messageDat is part of
            // multi.getContentType(), which goes into the header map below; without that header
            // the stored body could not be split into its parts again.
            multi.writeTo(messageDat);

            final HashMap<String, String> headers = new HashMap<>();
            final String copyOf = this._message.getProcessingDirective("X-CopyOf");
            // The directive is added whenever it is non-null, so an empty string still produces an
            // X-CopyOf entry; X-OriginalReceiver below works the same way.
            Optional.ofNullable(copyOf).ifPresent(value -> headers.put("X-CopyOf", value));

            final String originalReceiver = this._message.getProcessingDirective("X-OriginalReceiver");
            Optional.ofNullable(originalReceiver).ifPresent(value -> headers.put("X-OriginalReceiver", value));

            headers.put(CONTENT_TYPE, multi.getContentType());
            headers.put("X-MessageId", this._message.getMessageId());
            // add original filename to header
            String originalFilename = this._message.getProcessingDirective("OriginalFilename");
            if (StringUtils.isNotBlank(originalFilename)) {
                String encoded = "";
                try {
                    encoded = MimeUtility.encodeText(originalFilename.trim());
                } catch (final UnsupportedEncodingException ex) {
                    _log.warn(ex.getMessage());
                    encoded = originalFilename.trim();
                }
                headers.put("X-Original-Filename", encoded);
            }
            // The header map is written only after the whole body has been written, so a failure
            // while writing the body leaves no header map in the file.
            writeHeader(messageDatHeader, headers);
        }
    }

    /**
     * With no MIME wrapper, everything that describes the content has to go into the header map.
     * Here ProcessedOriginalFilename becomes a name parameter on Content-Type rather than a
     * Content-Disposition header.
     */
    private void createSinglePart(final OutputStream messageDat, final OutputStream messageDatHeader) throws FileNotFoundException, IOException {
        File content = this._message.getCurrentContentReference();

        HashMap<String, String> headers = new HashMap<>();

        final String copyOf = this._message.getProcessingDirective("X-CopyOf");
        Optional.ofNullable(copyOf).ifPresent(value -> headers.put("X-CopyOf", value));

        final String originalReceiver = this._message.getProcessingDirective("X-OriginalReceiver");
        Optional.ofNullable(originalReceiver).ifPresent(value -> headers.put("X-OriginalReceiver", value));

        headers.put("Content-Id", this._message.getMessageId());
        headers.put("X-MessageId", this._message.getMessageId());
        // add original filename to header
        String originalFilename = this._message.getProcessingDirective("OriginalFilename");
        if (StringUtils.isNotBlank(originalFilename)) {
            String encoded = "";
            try {
                encoded = MimeUtility.encodeText(originalFilename.trim());
            } catch (final Exception ex) {
                _log.warn(ex.getMessage());
                encoded = originalFilename.trim();
            }
            headers.put("X-Original-Filename", encoded);
        }
        String poFilename = this._message.getProcessingDirective("ProcessedOriginalFilename");
        if (StringUtils.isNotBlank(poFilename)) {
            String encoded = "";
            try {
                encoded = MimeUtility.encodeText(poFilename.trim());
            } catch (final UnsupportedEncodingException ex) {
                _log.warn(ex.getMessage());
                encoded = poFilename.trim();
            }
            // Example: content type "text/xml" and name "a b.xml" give "text/xml; name=\"a
            // b.xml\"".
            headers.put(CONTENT_TYPE, this._message.getCurrentContentType() + "; name=" + MimeUtility.quote(encoded, HeaderTokenizer.MIME));
        } else {
            headers.put(CONTENT_TYPE, this._message.getCurrentContentType());
        }
        headers.put(CONTENT_LENGTH, String.valueOf(content.length()));
        headers.put("X-allow-header-in-payload", "false");

        InputStream in = null;
        try {
            // Copies the content in 16 KiB chunks; read returns -1 only at end of stream, and len
            // may be smaller than the buffer on any pass.
            byte[] buffer = new byte[16384];

            in = new BufferedInputStream(Files.newInputStream(content.toPath()));
            int len = 0;
            while ((len = in.read(buffer)) != -1) {
                messageDat.write(buffer, 0, len);
            }

            // The header map is written only after the full copy succeeds, so a failed copy leaves
            // no header map written.
            writeHeader(messageDatHeader, headers);
        } finally {
            closeInputStream(in);
            // Closes the body stream here, so storePrequeueingFormat's own close of it is a second
            // close.
            closeOutputStream(messageDat);
        }
    }

    private void closeInputStream(final InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (final Exception e) {
                // ignore
            }
        }
    }

    /**
     * Serializes the HashMap with Java object serialization, so whatever reads the header file has
     * to deserialize it as that map. Closing oos also closes messageDatHeader.
     */
    private void writeHeader(
            final OutputStream messageDatHeader, final HashMap<String, String> headers
    ) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(messageDatHeader);
        try {
            oos.writeObject(headers);
        } finally {
            oos.close();
        }
    }

    private void checkTransportValidity() throws PackagingException {
        String url = this._message.getCommunication().getTransportURL().toLowerCase();
        if (!url.startsWith("http:") && !url.startsWith("https:")
                && !url.startsWith("ftp:") && !url.startsWith("ftps:")) {
            // Code 24002 marks an unsupported transport scheme.
            throw new PackagingException(24002, "Plain-Packager only supports http(s) and ftp(s) transport."); //$NON-NLS-1$
        }
    }

    private void checkMessageType() throws PackagingException {
        // Only a PING with schema set "callalor" and version "2.1" is rejected; pings of other
        // schema sets or versions pass.
        if ("PING".equals(this._message.getMessageType()) && "callalor".equals(this._message.getSchemaSet()) //$NON-NLS-1$//$NON-NLS-2$
                && "2.1".equals(this._message.getMessageVersion())) { //$NON-NLS-1$
            throw new PackagingException(
                    24001,
                    "Plain-Packager doesn't support pings" //$NON-NLS-1$
            );
        }
    }

    /**
     * The null return means no async ack message is produced; callers have to handle null.
     */
    @Override
    public XpMessage createAsyncAck(final List<ProcessingResult> result, final XpMessage xpResponse, final boolean signed) throws PackagingException {
        // asynchronous error messages are not supported, ignore it
        return null;
    }

    /**
     * As with createAsyncAck, the null return means no error response is produced.
     */
    @Override
    public XpMessage createErrorResponse(final List<ProcessingResult> result, final XpMessage xpResponse, final boolean signed) throws PackagingException {
        // error messages in responses are not supported, ignore it
        return null;
    }
}
