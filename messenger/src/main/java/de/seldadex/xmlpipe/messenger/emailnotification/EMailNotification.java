/*
 * Collects email notifications about processed messages, queues them per receiver and sends them
 * later over SMTP. sendNotification builds a model from the content, an optional HTML rendering of
 * the message payload as an attachment, and a subject assembled from configured elements, then
 * queues the model under its receiver in _emailNotifications. sendEMails is called by the
 * scheduled job and on shutdown. It swaps the queue out under _sync, turns each receiver's models
 * into separate or grouped emails, sends them, and deletes attachment files that no queued model
 * still references. _attachmentFiles tracks, per absolute path, the queued models sharing an
 * attachment file, so the file is generated once and deleted last.
 */
package de.seldadex.xmlpipe.messenger.emailnotification;

import de.seldadex.common.io.UTF8BOMSkippingInputStream;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.config.SubjectElement;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.message.StAXContainer;
import de.seldadex.xmlpipe.message.ZipXslTransformer;
import de.seldadex.xmlpipe.messenger.IServiceProvider;
import de.seldadex.xmlpipe.messenger.database.LogException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.transport.SmtpSender;
import de.seldadex.xmlpipe.messenger.transport.SmtpSenderFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;

public class EMailNotification implements IEMailNotification, IServiceProvider {
    /** Reference to bean */
    public final static String BEAN_NAME = "eMailNotification";
    /** Path separator used within XPath expressions */
    private final static String XPATH_SEPARATOR = "/";
    /** Reference to logger instance. */
    private final static Log _log = LogFactory.getFactory()
            .getInstance("Messenger.EMailNotification");
    /** Format description for used date / time strings in notification emails */
    private final SimpleDateFormat _dateFormatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss' 'z");
    /**
     * Timestamp format for notification bodies; the day is not zero-padded. SimpleDateFormat keeps
     * mutable state, so every use locks on this shared instance.
     */
    private final static DateFormat DATE_FORMAT = new SimpleDateFormat("d.MM.yyyy HH:mm:ss");
    /**
     * Appended after each entry in grouped emails to separate notifications visually.
     */
    private final static String EMAIL_SEPARATOR = "----------------------------------------------------------------------";
    /** Synchronization object */
    private final Object _sync = new Object();
    /** Notification Text MessageInfos */
    private Map<String, List<EMailNotificationModel>> _emailNotifications;
    /** The SMTP sender factory for getting a <code>SmtpSender</code> instance. */
    private final SmtpSenderFactory _smtpSenderFactory;
    /**
     * Used to look up the XSL stylesheet that matches a message's schema set, type and version.
     */
    private final SchemataConfig _schemataConfig;
    private final Profiles _profiles;
    /**
     * Renders the payload XML into the HTML attachment using the chosen stylesheet.
     */
    private final ZipXslTransformer _xslTransformer;
    /**
     * Maps an attachment's absolute path to the queued models that reference it. After sending, a
     * path with no entry or an empty list may be deleted. Guarded by locking on the map itself;
     * this lock may be taken inside _sync, but _sync is never taken inside it.
     */
    private final Map<String, List<EMailNotificationModel>> _attachmentFiles = new HashMap<>();

    /**
     * Constructs a new <code>eMailNotification</code> instance.
     *
     * @param smtpSenderFactory The SMTP sender factory for getting a
     *                          <code>SmtpSender</code> instance. Must not be null.
     * @param schemataConfig    The configuration for known schemes. Must not be null.
     * @param profiles          The profiles configuration. Must not be null.
     * @param zipXslTransformer The ZipXslTransformer instance.
     */
    public EMailNotification(final SmtpSenderFactory smtpSenderFactory, final SchemataConfig schemataConfig,
                             final Profiles profiles, final ZipXslTransformer zipXslTransformer) {
        Objects.requireNonNull(smtpSenderFactory, "SmtpSenderFactory reference not set");
        Objects.requireNonNull(profiles, "Profiles reference not set");
        Objects.requireNonNull(schemataConfig, "SchemataConfig reference not set");
        Objects.requireNonNull(zipXslTransformer, "ZipXslTransformer reference not set");
        // Starts with an empty queue; sendEMails later replaces the map rather than clearing it.
        _emailNotifications = new HashMap<>();
        _smtpSenderFactory = smtpSenderFactory;
        _schemataConfig = schemataConfig;
        _profiles = profiles;
        _xslTransformer = zipXslTransformer;
    }

    /**
     * Sends all pending notification emails. Attachments that are no
     * longer referenced will be removed.
     */
    public void shutdown() {
        // Flushes the queue with up to ten notifications grouped per email for each receiver, so
        // pending notifications still go out when the service stops.
        sendEMails(10);
    }

    /** Used to check and register an attachment file */
    private boolean reserveAttachmentFile(final File file, final EMailNotificationModel mailNotificationModel) {
        // Returns true only for the first model that reserves a path, which tells the caller to
        // generate the file; later callers only join the reference list.
        boolean result = false;
        synchronized (_attachmentFiles) {
            List<EMailNotificationModel> models = _attachmentFiles.get(file.getAbsolutePath());
            if (models == null) {
                models = new ArrayList<>();
                _attachmentFiles.put(file.getAbsolutePath(), models);
                result = true;
            }
            // Every caller, first or not, is recorded so that the file is kept until all of them
            // are sent.
            models.add(mailNotificationModel);
        }
        return result;
    }

    private void addEMailNotification(final String receiver, final EMailNotificationModel eMailNotificationModel) {
        // A model equal to one already queued (same message database id and content) is dropped.
        // Because sendNotification already reserved the attachment for it, one matching entry is
        // removed from the reference list, keeping the count in line with the queued models.
        synchronized (_sync) {
            List<EMailNotificationModel> eMailNotifications = 
                    _emailNotifications.computeIfAbsent(receiver, k -> new ArrayList<>());
            if (!eMailNotifications.contains(eMailNotificationModel)) {
                eMailNotifications.add(eMailNotificationModel);
            } else if (eMailNotificationModel.getAttachment() != null) {
                synchronized (_attachmentFiles) {
                    List<EMailNotificationModel> models =
                            _attachmentFiles.get(eMailNotificationModel.getAttachment().getAbsolutePath());
                    if (models != null) {
                        models.remove(eMailNotificationModel);
                    }
                }
            }
        }
    }

    private void createSimpleEMails(final String receiver,
                                    final List<EMailNotificationModel> emailNotificationModels,
                                    final List<EMail> eMails, final Set<File> deletableAttachments) {
        // One email per model, each with the model's own subject. Each attachment is recorded as
        // deletable and this model's reference is released; sendEMails decides on actual deletion
        // after sending.
        for (EMailNotificationModel emailNotificationModel : emailNotificationModels) {
            Set<File> attachments = new HashSet<>(1);
            File attachment = emailNotificationModel.getAttachment();
            if (attachment != null) {
                deletableAttachments.add(attachment);
                synchronized (_attachmentFiles) {
                    List<EMailNotificationModel> models = _attachmentFiles.get(attachment.getAbsolutePath());
                    if (models != null) {
                        models.remove(emailNotificationModel);
                    }
                }
                attachments.add(attachment);
            }
            String content;
            synchronized (DATE_FORMAT) {
                content = "Notification Time: " + DATE_FORMAT.format(emailNotificationModel.getTime()) + "\n";
            }
            // The body is the time line, a blank line and the trimmed content; trimming removes
            // the leading newlines that sendNotification puts in front of the text.
            content += "\n" + emailNotificationModel.getContent().trim();
            eMails.add(createEMail(receiver, emailNotificationModel.getSubject(), content, attachments));
        }
    }

    private EMail createEMail(final String receiver, final String subject,
                              final String content, final Set<File> attachments) {
        EMail eMail = new EMail();
        eMail.setReceiver(receiver);
        eMail.setSubject(subject);
        eMail.setContent(content);
        List<File> sortAttachments = new ArrayList<>(attachments);
        // Orders attachments with shorter names first and equal lengths alphabetically, so
        // '9.html' precedes '10.html' although plain text order would put it after.
        sortAttachments.sort(new Comparator<>() {
            @Override
            public int compare(final File file1, final File file2) {
                final String name1 = file1.getName();
                final String name2 = file2.getName();
                // We sort by length of filename first and file name second
                if (name1.length() > name2.length()) {
                    return 1;
                } else if (name1.length() == name2.length()) {
                    return name1.compareTo(name2);
                } else {
                    return -1;
                }
            }
        });
        eMail.setAttachments(sortAttachments);
        return eMail;
    }

    /**
     * Packs a receiver's models into emails of at most emailMaxCount entries, all with one fixed
     * subject. For example, a limit of 3 and 7 models give emails of 3, 3 and 1 entries. Each
     * entry lists the time, the subject if non-blank, the text and an attachment note, followed by
     * the separator.
     */
    private void createGroupEMails(final String receiver,
                                   final List<EMailNotificationModel> emailNotificationModels,
                                   final int emailMaxCount, final List<EMail> eMails,
                                   final Set<File> deletablAttachments) {
        String subject = "Callalor XP eMail Notification";

        int tempCount = 0;
        StringBuilder tempEmailContent = new StringBuilder();
        // A set, so a file referenced by several entries of one email is attached only once.
        Set<File> tempEmailAttachments = new HashSet<>();
        for (int i = 0; i < emailNotificationModels.size(); i++) {
            EMailNotificationModel emailNotificationModel = emailNotificationModels.get(i);
            if (tempCount < emailMaxCount) {
                synchronized (DATE_FORMAT) {
                    tempEmailContent.append("Notification Time: ").append(DATE_FORMAT.format(emailNotificationModel.getTime())).append("\n");
                }
                if ((emailNotificationModel.getSubject() != null)
                        && (emailNotificationModel.getSubject().trim().length() > 0)) {
                    tempEmailContent.append("Notification Subject: ").append(emailNotificationModel.getSubject().trim()).append("\n");
                }
                tempEmailContent.append("Text:\n").append(emailNotificationModel.getContent().trim()).append("\n");
                File attachment = emailNotificationModel.getAttachment();
                if (attachment != null) {
                    deletablAttachments.add(attachment);
                    synchronized (_attachmentFiles) {
                        List<EMailNotificationModel> models = _attachmentFiles.get(attachment.getAbsolutePath());
                        if (models != null) {
                            models.remove(emailNotificationModel);
                        }
                    }
                    tempEmailAttachments.add(attachment);
                    tempEmailContent.append("\n*** see attachment '").append(attachment.getName()).append("'\n");
                }
                tempEmailContent.append(EMAIL_SEPARATOR + "\n\n");
            }
            tempCount++;
            // after emailMaxCount Messages ... create a new eMail
            if (tempCount == emailMaxCount) {
                eMails.add(createEMail(receiver, subject, tempEmailContent.toString(), tempEmailAttachments));
                tempCount = 0;
                tempEmailContent = new StringBuilder();
                tempEmailAttachments = new HashSet<>();
            }
        }
        // if less than emailMaxCount Messages ... create final eMail
        if (tempCount > 0) {
            eMails.add(createEMail(receiver, subject, tempEmailContent.toString(), tempEmailAttachments));
        }
    }

    /** Will send all pending notification eMails. */
    public void sendEMails(final int emailMaxCount) {
        Map<String, List<EMailNotificationModel>> tempEmailNotifications;
        // Swapping in a new map under _sync lets sendNotification keep queueing while this batch
        // is built and sent without holding the lock.
        synchronized (_sync) {
            tempEmailNotifications = _emailNotifications;
            _emailNotifications = new HashMap<>();
        }
        Set<File> deletableAttachments = new HashSet<>();
        List<EMail> eMails = new ArrayList<>();
        final Set<String> receivers = tempEmailNotifications.keySet();
        for (String receiver : receivers) {
            List<EMailNotificationModel> emailNotificationModels = tempEmailNotifications.get(receiver);
            // An emailMaxCount below 2 (including zero or negative values) sends every model as
            // its own email; otherwise models are grouped.
            if (emailNotificationModels.size() > 0) {
                // create eMails
                if (emailMaxCount < 2) {
                    // every Message results in an own eMail
                    createSimpleEMails(receiver, emailNotificationModels, eMails, deletableAttachments);
                } else {
                    // join messages into one eMail
                    createGroupEMails(receiver, emailNotificationModels, emailMaxCount,
                            eMails, deletableAttachments);
                }
                // send eMails
                for (EMail eMail : eMails) {
                    // Each email gets its own sender instance, and a failure is only logged, so
                    // one failing email does not stop the others. Failed emails are not queued
                    // again.
                    try {
                        SmtpSender smtpSender = _smtpSenderFactory.getSmtpSender();
                        smtpSender.sendMessage(eMail.getReceiver(), eMail.getSubject(),
                                eMail.getContent(), eMail.getAttachments());
                    } catch (Exception e) {
                        _log.error("Could not send email notification: " + e.toString());
                    }
                }
                // eMails is reused across receivers, so it is emptied after each receiver's batch
                // is sent to keep it from being sent again for the next receiver.
                eMails.clear();
            }
        }
        // check attachment files for deletion
        synchronized (_attachmentFiles) {
            // A file is deleted when no reference list exists or the list is empty; in the latter
            // case the mapping is removed too. A non-empty list means a model queued after the
            // swap still needs the file, so it stays until a later run.
            for (File attachment : deletableAttachments) {
                List<EMailNotificationModel> models = _attachmentFiles.get(attachment.getAbsolutePath());
                if (models == null) {
                    attachment.delete();
                } else if (models.size() == 0) {
                    attachment.delete();
                    _attachmentFiles.remove(attachment.getAbsolutePath());
                }
            }
        }
    }

    /**
     * This method searches for an archived payload file and if
     * <code>withAttachment</code> is <b>true</b> then an HTML file will
     * be generated and attached to the mail. The method will queue an email
     * notification for the receiver.
     *
     * @param info               The information about the message. Must not be <b>null</b>.
     * @param to                 Email address of receiver. Must not be <b>null</b>.
     * @param withAttachment     If an HTML file should be generated or not.
     * @param subjectElements    Message subject specification.
     * @param logId              ID of the message that must be used in the mail subject.
     */
    public void sendNotification(final MessageInfo info, final String to,
                                 final boolean withAttachment,
                                 final List<SubjectElement> subjectElements,
                                 final int logId) throws LogException {
        // Passes no heading and no description, so after trimming the body holds only the
        // notification time line.
        sendNotification(info, to, withAttachment, subjectElements, logId, null, null);
    }

    /**
     * This method searches for an archived payload file and if
     * <code>withAttachment</code> is <b>true</b> then an HTML file will
     * be generated and attached to the mail. The method will queue an email
     * notification for the receiver.
     *
     * @param info               The information about the message. Must not be <b>null</b>.
     * @param to                 Email address of receiver. Must not be <b>null</b>.
     * @param withAttachment     If an HTML file should be generated or not.
     * @param subjectElements    Message subject specification.
     * @param logId              ID of the message that must be used in the mail subject.
     * @param logMsg             Message main heading to use instead of log message.
     * @param description        The message text to use instead of log message.
     */
    public void sendNotification(final MessageInfo info, final String to, final boolean withAttachment,
                                 final List<SubjectElement> subjectElements,
                                 final int logId, final String logMsg, final String description) throws LogException {
        String subject;
        File payload = null;
        subject = "";
        // Content is two newlines followed by logMsg and description, each on its own line when
        // non-empty. For example, logMsg 'Failed' with no description gives two newlines, 'Failed'
        // and a newline.
        String msg = subject + "\n";
        msg += "\n" + (logMsg != null && logMsg.length() != 0 ? logMsg + "\n" : "")
                + (description != null && description.length() != 0 ? description + "\n" : "");
        EMailNotificationModel eMailNotificationModel = new EMailNotificationModel();
        eMailNotificationModel.setContent(msg);
        eMailNotificationModel.setMessageInfo(info);
        // Records when the notification was queued, not when the message was processed; the body's
        // time line shows this value.
        eMailNotificationModel.setTime(new Date());
        if (withAttachment) {
            // The path depends only on the message's database id, so every notification about the
            // same message shares one HTML file in the temp directory.
            File htmlFile = new File(System.getProperty("java.io.tmpdir")
                    + File.separator + info.getDatabaseId() + ".html");
            try {
                // Reserving before generating means only the first reservation writes the file;
                // later notifications for the same message reuse it.
                final boolean createFile = reserveAttachmentFile(htmlFile, eMailNotificationModel);
                eMailNotificationModel.setAttachment(htmlFile);

                // Retrieve payload
                payload = retrievePayloadFile(info);

                // Generate HTML if created by this process
                if (createFile && Objects.nonNull(payload)) {
                    // The boolean result is not used here; a transformation failure is only logged
                    // inside the method.
                    retrieveHtmlAttachement(info, payload, htmlFile);
                }
            } catch (final Exception e) {
            }
        }
        try {
            // Runs before the finally block deletes a temp payload, because XPath subject elements
            // still read the payload file.
            subject = getSubjectElementValues(info, subjectElements, logId, payload);
            eMailNotificationModel.setSubject(subject);
        } catch (final Exception e) {
            // Ignored
        } finally {
            // Only a temp copy extracted from a zip differs from the message's own payload file,
            // so the archived payload is never deleted here.
            if ((payload != null) && (info != null) && !payload.equals(info.getPayloadFile())) {
                // Local file, so delete it
                payload.delete();
            }
        }
        // The model is queued even when attachment generation or subject building failed.
        this.addEMailNotification(to, eMailNotificationModel);
    }

    private String getSubjectElementValues(final MessageInfo info,
                                           final List<SubjectElement> subjectElements,
                                           final int logId, final File payload) {
        // Joins element values with single spaces in configured order; with no elements, the
        // subject falls back to 'Notification for message ' followed by the message id.
        if ((subjectElements != null) && (subjectElements.size() > 0)) {
            // Arrays with temp data
            final ArrayList<String> subjectElementList = new ArrayList<>();
            // Arrays to temporary store from subject element coming values
            final HashMap<Integer, String> xpaths = new HashMap<>();
            for (SubjectElement subjectElement : subjectElements) {
                // An exception for one element, such as a failing profile lookup, is swallowed and
                // skips only that element.
                try {
                    // Retrieve subject element
                    final SubjectElement nse = subjectElement;
                    // Check subject element type for standard parameter
                    if (1 == nse.getType()) {
                        if ("MessageId".equals(nse.getVariable())) {
                            // Message Id
                            subjectElementList.add(info.getMessageId());
                        } else if ("ConversationId".equals(nse.getVariable())) {
                            // Conversation Id
                            subjectElementList.add(info.getConversationId());
                        } else if ("MessageTime".equals(nse.getVariable())) {
                            // Message time
                            synchronized (_dateFormatter) {
                                // Produces date, time and time zone name, for example '2024-01-01
                                // 12:00:00 UTC' style text, from the message's millisecond
                                // timestamp.
                                subjectElementList.add(_dateFormatter.format(new Date(info.getTimestamp())));
                            }
                        } else if ("SenderId".equals(nse.getVariable())) {
                            // Sender Id
                            subjectElementList.add(info.getSenderId());
                        } else if ("SenderDisplayName".equals(nse.getVariable())) {
                            // Sender display name
                            subjectElementList.add(_profiles.getProfileForLocalId(info.getSenderId(), true).getDisplayName());
                        } else if ("ReceiverId".equals(nse.getVariable())) {
                            // Receiver Id
                            subjectElementList.add(info.getReceiverId());
                        } else if ("ReceiverDisplayName".equals(nse.getVariable())) {
                            // Receiver display name
                            subjectElementList.add(_profiles.getProfileForLocalId(info.getReceiverId(), true).getDisplayName());
                        } else if ("MessageType".equals(nse.getVariable())) {
                            // Message type
                            subjectElementList.add(info.getMessageType());
                        } else if ("SchemaSet".equals(nse.getVariable())) {
                            // Message schema set
                            subjectElementList.add(info.getSchemaSet());
                        } else if ("SchemaVersion".equals(nse.getVariable())) {
                            // Message schema version
                            subjectElementList.add(info.getSchemaVersion());
                        } else if ("LogId".equals(nse.getVariable())) {
                            // Log id
                            subjectElementList.add("" + logId);
                        }
                    } 
                    // Check if subject element is of type user defined XPath
                    else if (2 == nse.getType()) {
                        // Remember position to place found value here later
                        xpaths.put(subjectElementList.size(), nse.getXpath());
                        // Add empty string for position identification later
                        subjectElementList.add("");
                    } 
                    // Check if subject string constant
                    else if (3 == nse.getType()) {
                        // Add string constant
                        subjectElementList.add(nse.getText());
                    }
                }
                catch (final Exception e) {
                }
            }

            {
                UTF8BOMSkippingInputStream in = null;
                XMLStreamReader reader = null;
    
                try {
                    // Now try to extract values for user defined XPaths
                    final ArrayList<String> xpath = new ArrayList<>();
                    // xpath holds at index n the path of the element enclosing depth n, with the
                    // empty path at index 0; a start element at depth n builds its path from entry
                    // n.
                    String currentXPath = "";
                    int xpathLevel = 0;
                    xpath.add(0, currentXPath);
    
                    // Create new StAXContainer and add XPaths from configuration
                    final StAXContainer collector = new StAXContainer(false);
                    // Each XPath is registered under its slot index as a string, so found values
                    // can be written back to the right position.
                    for (final Integer position : xpaths.keySet()) {
                        final String xpathStr = xpaths.get(position);
                        collector.addCustomXPath(position.toString(), xpathStr);
                    }
    
                    // Create XML document reader
                    in = new UTF8BOMSkippingInputStream(new BufferedInputStream(Files.newInputStream(payload.toPath())));
                    final XMLInputFactory factory = XMLInputFactory.newInstance();
                    // DTDs are not processed and nothing is validated, so the reader only scans
                    // elements and text.
                    factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
                    factory.setProperty(XMLInputFactory.IS_VALIDATING, false);
                    reader = factory.createXMLStreamReader(in);
    
                    // Process XML document until all XPaths are found
                    while (!collector.elementsFound() && reader.hasNext()) {
                        switch (reader.getEventType()) {
                            case XMLStreamConstants.START_ELEMENT:
                                // Inside <Order><Header>, an <Id> start yields '/Order/Header/Id'.
                                // Only local names are used, so namespace prefixes never appear in
                                // the path.
                                currentXPath = xpath.get(xpathLevel) + XPATH_SEPARATOR
                                        + reader.getName().getLocalPart();
                                xpathLevel++;
                                xpath.add(xpathLevel, currentXPath);
                                collector.handleStartElement(reader, xpathLevel, currentXPath);
                                break;
                            case XMLStreamConstants.END_ELEMENT:
                                collector.handleEndElement(xpathLevel);
                                xpathLevel--;
                                break;
                            case XMLStreamConstants.CHARACTERS:
                                collector.handleText(reader);
                                break;
                        }
                        reader.next();
                    }
                    // Overwrite parameter values with found XPaths
                    for (final Integer position : xpaths.keySet()) {
                        final String value = collector.getValue(position.toString());
                        // Empty or missing values keep the placeholder ''. For example, elements
                        // 'A', an unresolved XPath and 'B' give the subject 'A  B' with two
                        // spaces.
                        if ((value != null) && (value.length() > 0)) {
                            subjectElementList.set(position, value);
                        }
                    }
                }
                catch (final Exception e) {
                }
                finally {
                    // Reader and stream are closed in separate try blocks, so a failing reader
                    // close still lets the stream close.
                    try {
                        assert reader != null;
                        reader.close();
                    } catch (final Exception e) {
                    }
                    try {
                        in.close();
                    } catch (final Exception e) {
                    }
                }
            }

            // Now arrange list of variable and constant elements as subject line
            final StringBuilder subject = new StringBuilder();
            // A space goes between elements only, never after the last one.
            final Iterator<String> it = subjectElementList.iterator();
            while (it.hasNext()) {
                subject.append(it.next());
                if (it.hasNext()) {
                    subject.append(" ");
                }
            }
            return subject.toString();
        } else {
            return "Notification for message " + info.getMessageId();
        }
    }

    /**
     * Returns the payload as a readable file or null. A directory archive yields the stored
     * payload file itself, and a zip archive yields a new temp copy that the caller must delete.
     * Any error yields null.
     */
    private File retrievePayloadFile(final MessageInfo info) {
        File payloadFile = null;
        try {
            // Check if message is archived
            final File archiveFolder = info.getMessageFolder();
            if ((archiveFolder != null) && archiveFolder.isDirectory()) {
                // Payload file is saved
                if ((info.getPayloadFile() != null) && info.getPayloadFile().exists()) {
                    payloadFile = info.getPayloadFile();
                }
            } else if ((archiveFolder != null) && archiveFolder.isFile()) {
                // Payload file is zipped
                try (ZipFile zip = new ZipFile(archiveFolder)) {
                    final Enumeration<? extends ZipEntry> zipEntries = zip.entries();
                    while (zipEntries.hasMoreElements()) {
                        final ZipEntry entry = zipEntries.nextElement();
                        final String name = entry.getName();
                        // Matches the full entry name against the payload's bare file name, so
                        // only an entry with exactly that name, without a folder path, is
                        // extracted.
                        if ((info.getPayloadFile() != null) && name.equals(info.getPayloadFile().getName())) {
                            // Extract payload file
                            payloadFile = File.createTempFile("xp-", ".tmp");
                            try (final OutputStream fos = new BufferedOutputStream(Files.newOutputStream(payloadFile.toPath()))) {
                                try (final InputStream in = new BufferedInputStream(zip.getInputStream(entry))) {
                                    in.transferTo(fos);
                                }
                            }
                        }
                    }
                }
            }
        } 
        catch (final Exception e) {
        }
        return payloadFile;
    }

    /**
     * Writes the payload, transformed with the message's stylesheet, into htmlFile. On failure it
     * logs the error with the database id and returns false. The output file is opened before the
     * stylesheet lookup, so the file exists even if the lookup fails.
     */
    private boolean retrieveHtmlAttachement(final MessageInfo info, final File payload, final File htmlFile) {
        try {
            try (final BufferedOutputStream out = new BufferedOutputStream(Files.newOutputStream(htmlFile.toPath()))) {
                final File xslFile = retrieveXSL(info);
                _xslTransformer.transform(payload, xslFile, out);
            }
            return true;
        } catch (final Exception e) {
            String msg = e.getMessage();
            // Builds ': <detail>' when the exception has a message and '.' otherwise, so the log
            // line always reads as one sentence.
            msg = msg != null && msg.length() != 0 ? ": " + msg : ".";
            msg = "Error while transforming XML file" + msg;
            _log.error("[" + info.getDatabaseId() + "] " + msg);
        }
        return false;
    }

    private File retrieveXSL(final MessageInfo messageInfo) throws IOException {
        try {
            // Check if a known schema set is used
            final String schemaSet = messageInfo.getSchemaSet();
            final String schemaVersion = messageInfo.getSchemaVersion();
            // A schema set or version of 'unknown', in any letter case, means no specific
            // stylesheet can apply, so the generic one is used.
            if (schemaSet.toLowerCase().equals("unknown") || schemaVersion.toLowerCase().equals("unknown")) {
                return retrieveDefaultXSL();
            }
            final SchemaData schemaData = _schemataConfig.getSchemaBySetTypeVersion(schemaSet,
                    messageInfo.getMessageType(), schemaVersion);
            // Falls back to the generic stylesheet when the configuration has no matching schema
            // or the schema names no XSL file.
            if ((schemaData == null) || (schemaData.getXslFile() == null)) {
                return retrieveDefaultXSL();
            }
            return schemaData.getXslFile();
        } catch (final Exception e) {
            String msg = e.getMessage();
            msg = msg != null && msg.length() != 0 ? ": " + msg : ".";
            msg = "Could not retrieve XSL file for message" + msg;
            final IOException ioe = new IOException(msg);
            // The wrapping IOException keeps the original stack trace, so logs point at where the
            // lookup actually failed.
            ioe.setStackTrace(e.getStackTrace());
            throw ioe;
        }
    }

    private File retrieveDefaultXSL() {
        // The generic stylesheet is expected in the configured XSL folder.
        return new File(_schemataConfig.getXslFolder(), "genericHtmlOutput.xsl");
    }

    @Override
    public ServiceLevel getServiceLevel() {
        // The service level is looked up by this class, so it must match the level carried by
        // shutdown events for them to take effect.
        return ServiceLevel.getServiceLevel(this.getClass());
    }

    public void onApplicationEvent(final ApplicationEvent event) {
        // Only a ShutdownService event for this service's own level triggers the flush; other
        // events and other levels are ignored.
        if ((event instanceof final ShutdownService shutdownEvent)
                && (this.getServiceLevel() == shutdownEvent.getServiceLevel())) {
            this.shutdown();
        }
    }

    @Override
    public String getServiceName() {
        return "EMailNotification";
    }
}
