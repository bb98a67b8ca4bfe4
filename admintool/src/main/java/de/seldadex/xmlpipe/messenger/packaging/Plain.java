/*
 * Packages an outgoing message for the pre-queue by writing two files: the message body, and a
 * header file that holds a serialized HashMap of header names to values. storePrequeueingFormat
 * keeps the message in the _message field, because every private helper reads it from there. It
 * then rejects unsupported message types and transport URLs, sets the acknowledgement flag from
 * the /RequestACK option, and opens both files. With no attachments, the content file is copied
 * byte for byte into the body file. Otherwise the main content and each attachment become parts of
 * one multipart/related body. getUIOptions exposes the two packaging options built once in the
 * static block.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.activation.SimpleFileDataSource;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.listener.IListenerManager;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.IIdGenerator;
import de.seldadex.xmlpipe.messenger.IReceiveFromListener;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.messenger.ISyncReplyThreadGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.database.tables.IMDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.HeaderTokenizer;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.commons.lang.StringUtils;

/**
 * Rundimentaler Paketierer
 */
public class Plain extends BasePackager
{

    /** Paketiererklasse */
    public static final String PACKAGERNAME = "Plain";

    /**
     * Prefix for Content-Disposition values; the filename value is appended directly after it.
     */
    private static final String ATTACHMENT_FILENAME = "attachment; filename=";

    /**
     * Charset name passed to URLEncoder.encode when the attachment Content-Id is built.
     */
    private static final String US_ASCII = "US-ASCII";

    /**
     * Subtype given to MimeMultipart, so the body's content type is multipart/related.
     */
    private static final String RELATED = "related";

    /**
     * Header names used both on MIME parts and as keys in the serialized header map.
     */
    private static final String CONTENT_LENGTH = "Content-Length";

    private static final String CONTENT_TYPE = "Content-Type";

    /**
     * Logger shared by all instances; getLogger hands it to the base class.
     */
    private static Log _log = new Log("Messenger.PlainPackager");

    /**
     * Built once in the static block, and the same array is returned by every getUIOptions call.
     */
    private static final UIOption[] OPTIONS;

    /**
     * Set at the start of storePrequeueingFormat and read by every private helper, so helpers
     * called before it is set have no message; calls on one instance share it.
     */
    private XpMessage _message;

    /*
     * ======================================================================== UIOptions: /RequestACK -> XpMessage.ackRequested
     * /password
     * ========================================================================
     */
    static
    {
        UIOption requestAck;
        UIOption password;

        // Sender-side boolean option with default "true", shown only for outbound traffic;
        // storePrequeueingFormat reads its value by the key "/RequestACK".
        requestAck = new UIOption(
                "packagingOption.plain.request.ack",
                "/RequestACK", "boolean", "true",
                "hilfe_header_requestack",
                "packagingOption.plain.request.ack",
                "packagingOption.agreement.help.plain.request.ack",
                "packagingOption.profile.help.plain.request.ack",
                UIOption.SENDER);
        requestAck.setVisibility(UIOption.VISIBILITY.OUTBOUND);

        // Receiver-side string option with an empty default, shown only for inbound traffic; this
        // class never reads its value.
        password = new UIOption(
                "packagingOption.plain.password",
                "/password", "string", "", "hilfe_header_password",
                "packagingOption.plain.password",
                "packagingOption.agreement.help.plain.password",
                "packagingOption.profile.help.plain.password",
                UIOption.RECEIVER);
        password.setVisibility(UIOption.VISIBILITY.INBOUND);

        OPTIONS = new UIOption[] { requestAck, password };
    }

    /**
     * Konstruktor; reicht alle Abhängigkeiten an den {@link BasePackager} weiter.
     */
    public Plain(
            IMessengerConfig messengerConfig,
            IListenerManager listenerManager,
            IMessengerLog messengerLog,
            IMDNDataDAO mdnDataDAO,
            IPasswordCrypt passwordCrypt,
            IKeystoreBean keystore,
            IProfiles profiles,
            IAgreements agreements,
            IIdGenerator idGenerator,
            IMessageDAO messageDAO,
            IReferenceDateTask referenceDate,
            IFolders folders,
            IReceiveFromListener receiveFromListener,
            ISyncReplyThreadGenerator syncReplyThreadGenerator,
            ISchemataConfig schemataConfig,
            IMessengerProperties messengerProperties,
            CertificateUtility certificateUtility,
            AS1ObjectFactory as1ObjectFactory,
            AS2ObjectFactory as2ObjectFactory,
            AS3ObjectFactory as3ObjectFactory,
            EbXml20UIOptions ebXml20UIOptions,
            AS4UIOptions as4UIOptions)
    {
        super(messengerConfig, listenerManager, messengerLog, mdnDataDAO,
                passwordCrypt, keystore, profiles, agreements, idGenerator,
                messageDAO, referenceDate, folders, receiveFromListener,
                syncReplyThreadGenerator, schemataConfig,
                messengerProperties, certificateUtility, as1ObjectFactory,
                as2ObjectFactory, as3ObjectFactory, ebXml20UIOptions,
                as4UIOptions);
    }

    /*
     * öffentliche Methoden ============================================================================
     */

    /**
     * Übersicht über die beim Plainpackager zur Verfügung stehenden Optionen.
     * 
     * @return alle für dieses Paketierformat relevanten Packagingoptions
     */
    @Override
    public UIOption[] getUIOptions()
    {
        // Returns the shared static array, so any change a caller makes to an element is seen by
        // all later callers.
        return OPTIONS;
    }

    /**
     * Paketiert die Nachricht und schreibt Nachricht und Nachrichtenheader in die angegebenen Dateien.
     * 
     * @param message
     *            {@link XpMessage} Die zu paketierende Nachricht. Diese Nachricht enthält auch das Transportziel und andere wichtige Daten
     * @param messageFile
     *            Die Datei, in die die Nachricht geschrieben werden soll
     * @param messageHeaderFile
     *            Die Datei, in die der Nachrichtenheader geschrieben werden soll.
     * @throws PackagingException
     */
    @Override
    public void storePrequeueingFormat(XpMessage message, File messageFile,
            File messageHeaderFile) throws PackagingException
    {
        // Both streams start as null so the finally block can skip any stream that was never
        // opened.
        FileOutputStream messageDat = null;
        FileOutputStream messageDatHeader = null;
        // Über Objektvariable verfügbar machen
        _message = message;

        // Testen ob wir mit dem vorliegenden Nachrichtentyp umgehen können
        checkMessageType();

        // Testen ob wir mit dem vorliegenden Transport umgehen können
        checkTransportValidity();

        // RequestACK prüfen und setzen
        boolean ackRequested = false;
        {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" or
            // null gives false. A missing option also gives false here, not the option's declared
            // default of "true".
            try
            {
                String value = _message
                        .getCommunication()
                        .getPackagingOptionValue("/RequestACK");
                ackRequested = Boolean.parseBoolean(value);
            }
            catch (OptionNotFoundException e)
            {
                ackRequested = false;
            }
        }
        // Stored on the message before either file is opened, so the flag is set even when writing
        // fails later.
        _message.setAckRequested(ackRequested);

        try
        {
            // Opening a FileOutputStream creates or truncates the file, so if the header file
            // cannot be opened, an empty message file is already on disk.
            messageDat = new FileOutputStream(messageFile);
            messageDatHeader = new FileOutputStream(messageHeaderFile);

            writeToStream(messageDat, messageDatHeader);

            if (_log.isTraceEnabled())
                _log.trace(_message, "Plain Message created.");
        }
        catch (PackagingException pe)
        {
            // A PackagingException is rethrown unchanged so its own code, such as 24001 or 24002,
            // is not wrapped into 24000.
            throw pe;
        }
        catch (Exception e)
        {
            // Every other failure, whether I/O, MIME or runtime, becomes code 24000 with the
            // original exception as the cause.
            throw new PackagingException(24000,
                    e);
        }
        finally
        {
            // closeOutputStream swallows close errors, so the header stream is still closed when
            // closing the message stream fails.
            closeOutputStream(messageDat);
            closeOutputStream(messageDatHeader);
        }

    }

    @Override
    protected Log getLogger()
    {
        return _log;
    }

    private void closeOutputStream(OutputStream messageDat)
    {
        if (messageDat != null)
        {
            try
            {
                messageDat.close();
            }
            catch (Exception e1)
            {
                // A close failure is only logged at debug level, so it neither escapes the finally
                // block nor hides the exception already in flight.
                _log.debug(null, e1.getMessage());
            }
        }
    }

    private void writeToStream(FileOutputStream messageDat,
            FileOutputStream messageDatHeader) throws Exception
    {
        Vector<XpMessageAttachment> attachments = _message.getAttachments();
        // An empty attachment vector selects the single-part layout; one or more attachments
        // select multipart/related.
        if (attachments.size() == 0)
        {
            createSinglePart(messageDat, messageDatHeader);
        }
        else
        {
            createMultiPart(messageDat, messageDatHeader, attachments);
        }
    }

    /**
     * Builds a multipart/related body: the main content comes first, then one part per attachment
     * in vector order. The body is written without top-level headers, so the boundary is carried
     * only in the header map.
     */
    private void createMultiPart(FileOutputStream messageDat,
            FileOutputStream messageDatHeader,
            Vector<XpMessageAttachment> attachments)
            throws MessagingException, IOException
    {
        SimpleFileDataSource dataSource = null;
        try
        {

            MimeMultipart multi = new MimeMultipart(RELATED);

            MimeBodyPart mbp1 = new MimeBodyPart();

            // Kept in a variable outside the try block so the finally block can close the input
            // streams it opened while the body was written.
            dataSource = new SimpleFileDataSource(
                    _message.getCurrentContentType(),
                    _message.getCurrentContentReference());

            mbp1.setDataHandler(new DataHandler(dataSource));
            mbp1.addHeader(CONTENT_TYPE, _message.getCurrentContentType());
            // The main part carries the message id twice: as Content-Id, and as X-MessageId.
            mbp1.addHeader("Content-Id", _message.getMessageId());
            mbp1.addHeader("X-MessageId", _message.getMessageId());

            String poFilename = _message
                    .getProcessingDirective("ProcessedOriginalFilename");
            // isNotBlank skips null, empty and whitespace-only values, so no Content-Disposition
            // is added for them.
            if (StringUtils.isNotBlank(poFilename))
            {
                String encoded = "";
                try
                {
                    // encodeText leaves a pure ASCII name as it is and turns other characters into
                    // an encoded word. If the charset is unsupported, the trimmed raw name is used
                    // instead.
                    encoded = MimeUtility.encodeText(poFilename.trim());
                }
                catch (UnsupportedEncodingException ex)
                {
                    _log.warn(_message, ex.getMessage());
                    encoded = poFilename.trim();
                }
                // MimeUtility.quote adds double quotes only when the value holds whitespace or
                // MIME special characters. For example, my file.xml becomes "my file.xml", while
                // report.xml stays unquoted.
                mbp1.addHeader("Content-Disposition", ATTACHMENT_FILENAME
                        + MimeUtility.quote(encoded, HeaderTokenizer.MIME));
            }

            // The length is the size in bytes of the raw content file, taken before any transfer
            // encoding that writeTo may apply.
            mbp1.addHeader(CONTENT_LENGTH,
                    String.valueOf(_message.getCurrentContentReference()
                            .length()));
            mbp1.addHeader("X-allow-header-in-payload", "false");

            // Added first, so it becomes the first body part of the multipart/related body.
            multi.addBodyPart(mbp1);

            Iterator<XpMessageAttachment> iter = attachments.iterator();
            while (iter.hasNext())
            {
                XpMessageAttachment element = iter.next();
                MimeBodyPart mbp = new MimeBodyPart();

                // Each attachment gets its own data source built from its declared type and file.
                mbp.setDataHandler(new DataHandler(new SimpleFileDataSource(
                        element.getType(), element.getAttachment())));
                mbp.addHeader(CONTENT_TYPE, element.getType());
                mbp.addHeader(CONTENT_LENGTH, String.valueOf(element
                        .getAttachment().length()));

                // A quoted, MIME-encoded name goes into Content-Disposition, but a URL-encoded form
                // becomes the Content-Id. For example, "my file.xml" becomes "my+file.xml".
                String filename = element.getAttachment().getName();

                // Attachment-Content-ID
                String encoded = URLEncoder.encode(filename, US_ASCII);
                // This Content-Id has no angle brackets; URL encoding turns spaces into "+" and
                // non-ASCII characters into %XX escapes.
                mbp.addHeader("Content-Id", encoded);

                // Attachment-Content-Disposition
                mbp.addHeader("Content-Disposition", ATTACHMENT_FILENAME
                        + MimeUtility.quote(MimeUtility.encodeText(filename),
                                HeaderTokenizer.MIME));

                multi.addBodyPart(mbp);
            }

            // Nachricht schreiben
            multi.writeTo(messageDat);

            // Header
            HashMap<String, String> headers = new HashMap<String, String>();
            // Read after all parts are added; the value includes the boundary parameter, which a
            // reader of the body file needs to split the parts.
            headers.put(CONTENT_TYPE, multi.getContentType());
            headers.put("X-MessageId", _message.getMessageId());
            // Uses the OriginalFilename directive, which differs from the
            // ProcessedOriginalFilename directive used for the main part's Content-Disposition.
            String originalFilename = _message
                    .getProcessingDirective("OriginalFilename");
            if (StringUtils.isNotBlank(originalFilename))
            {
                String encoded = "";
                try
                {
                    encoded = MimeUtility.encodeText(originalFilename.trim());
                }
                catch (UnsupportedEncodingException ex)
                {
                    _log.warn(_message, ex.getMessage());
                    encoded = originalFilename.trim();
                }
                headers.put("X-Original-Filename", encoded);
            }

            // writeHeader serializes the whole map through an ObjectOutputStream, so a reader
            // needs the matching ObjectInputStream.
            writeHeader(messageDatHeader, headers);
        }
        finally
        {
            // Runs on success and on failure, releasing the streams that the main data source
            // opened.
            if (dataSource != null)
                dataSource.closeAllMainInputStreams();
        }
    }

    /**
     * The body file is an unchanged copy of the content file; all MIME information goes only into
     * the header map.
     */
    private void createSinglePart(FileOutputStream messageDat,
            FileOutputStream messageDatHeader)
            throws FileNotFoundException, IOException
    {
        File content = _message.getCurrentContentReference();

        HashMap<String, String> headers = new HashMap<String, String>();
        // Unlike the multipart header map, this map also carries Content-Id, set to the message
        // id.
        headers.put("Content-Id", _message.getMessageId());
        headers.put("X-MessageId", _message.getMessageId());

        String originalFilename = _message
                .getProcessingDirective("OriginalFilename");
        if (StringUtils.isNotBlank(originalFilename))
        {
            String encoded = "";
            try
            {
                // This catch takes any Exception, while the matching branch for the processed name
                // catches only UnsupportedEncodingException.
                encoded = MimeUtility.encodeText(originalFilename.trim());
            }
            catch (Exception ex)
            {
                _log.warn(_message, ex.getMessage());
                encoded = originalFilename.trim();
            }
            headers.put("X-Original-Filename", encoded);
        }

        String poFilename = _message
                .getProcessingDirective("ProcessedOriginalFilename");
        if (StringUtils.isNotBlank(poFilename))
        {
            String encoded = "";
            try
            {
                encoded = MimeUtility.encodeText(poFilename.trim());
            }
            catch (UnsupportedEncodingException ex)
            {
                _log.warn(_message, ex.getMessage());
                encoded = poFilename.trim();
            }
            // With ProcessedOriginalFilename set, the name is appended as the name parameter.
            headers.put("Content-Type", _message.getCurrentContentType()
                    + "; name=" + MimeUtility.quote(encoded, HeaderTokenizer.MIME));
        }
        else
        {
            // With no processed file name, Content-Type is the message's current content type with
            // no name parameter.
            headers.put("Content-Type", _message.getCurrentContentType());
        }

        // Length in bytes of the content file at the moment the map is built.
        headers.put(CONTENT_LENGTH, String.valueOf(content.length()));
        headers.put("X-allow-header-in-payload", "false");

        FileInputStream in = null;

        try
        {
            // Nachrichtendatei kopieren
            byte[] buffer = new byte[1024 * 16];
            in = new FileInputStream(content);
            int len = 0;
            // read returns -1 at end of file, and the last read can fill only part of the 16 KiB
            // buffer. Writing only len bytes keeps stale buffer data out of the copy.
            while ((len = in.read(buffer)) != -1)
            {
                messageDat.write(buffer, 0, len);
            }

            // Header schreiben
            writeHeader(messageDatHeader, headers);
        }
        finally
        {
            // closeInputStream ignores close errors, so the output close below still runs.
            closeInputStream(in);
            closeOutputStream(messageDat);
        }

    }

    /**
     * Close failures are dropped without logging.
     */
    private void closeInputStream(FileInputStream in)
    {
        if (in != null)
        {
            try
            {
                in.close();
            }
            catch (Exception e)
            {
            }
        }
    }

    private void writeHeader(FileOutputStream messageDatHeader,
            HashMap<String, String> headers) throws IOException
    {
        // ObjectOutputStream writes its stream header at once. Closing it in the finally block
        // also closes the header file stream passed in.
        ObjectOutputStream oos = new ObjectOutputStream(messageDatHeader);
        try
        {
            oos.writeObject(headers);
        }
        finally
        {
            oos.close();
        }
    }

    private void checkTransportValidity() throws PackagingException
    {
        ICommunication comm = _message.getCommunication();
        String url = comm.getTransportURL().toLowerCase();
        if (!(url.startsWith("http:") || url.startsWith("https:")
                || url.startsWith("ftp:") || url.startsWith("ftps:")))
        {
            String msg = "Plain-Packager only supports http(s) and ftp(s) transport.";
            throw new PackagingException(24002, msg);
        }
    }

    private void checkMessageType() throws PackagingException
    {
        // Only a PING from schema set "callalor" version 2.1 is rejected. PINGs from other schema
        // sets or versions pass.
        if ("PING".equals(_message.getMessageType())
                && "callalor".equals(_message.getSchemaSet())
                && "2.1".equals(_message.getMessageVersion()))
        {
            String msg = "Plain-Packager doesn't support pings";
            // Code 24001 marks the one rejected type, schema set and version combination.
            throw new PackagingException(24001, msg);
        }
    }

    @Override
    public XpMessage createAsyncAck(List<ProcessingResult> result,
            XpMessage xpResponse, boolean signed) throws PackagingException
    {
        // Returns null for every input; this packager builds no asynchronous acknowledgement.
        return null;
    }

    @Override
    public XpMessage createErrorResponse(List<ProcessingResult> result,
            XpMessage xpResponse, boolean signed) throws PackagingException
    {
        // Returns null for every input; this packager builds no error response.
        return null;
    }

}
