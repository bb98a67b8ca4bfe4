/*
 * Rewrites an XML message payload by streaming it event by event from a StAX reader into a new
 * file. The rewrite can change the encoding, the line endings, the indentation, the DOCTYPE and
 * the papinet 1.x envelope values. The public doFilter checks that the content is XML and that the
 * communication enables modification, and it resolves a DTD file for ADD_UPDATE. It then calls the
 * protected doFilter, which has writeNew produce a sibling "_mod.xml" file and swaps that file in.
 * The line ending that was written and the configured encoding are then stored back on the
 * message. A source DTD under a reject action aborts the rewrite and can disable the sending
 * partner through Profiles, with a SystemEventNotifier notice.
 */
package de.seldadex.xmlpipe.messenger.filter;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPMetrics;
import de.seldadex.xmlpipe.XmlFactories;
import de.seldadex.common.io.UTF8BOMSkippingInputStream;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.config.privatepartneragreement.DoctypeActionType;
import de.seldadex.xmlpipe.config.privatepartneragreement.LineEndingType;
import de.seldadex.xmlpipe.config.privatepartneragreement.XmlEncodingType;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.StAXWriteContainer;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;

import org.codehaus.stax2.DTDInfo;
import org.codehaus.stax2.XMLStreamReader2;
import org.codehaus.stax2.XMLStreamWriter2;
import org.springframework.context.ApplicationContext;

/**
 * A filter with no plugin class and no UI options; its collaborators are fixed at construction.
 */
public class XmlModificationFilter extends BaseFilter<IFilterPlugin> {
    /**
     * The current content type is lowercased before the lookup, so "Text/XML" also matches.
     */
    private static final List<String> SUPPORTED_MIME_TYPES =
            List.of("application/xml", "text/xml");

    /**
     * One indentation step per nesting level when pretty printing; an element at depth 2 is
     * preceded by the line feed plus six spaces.
     */
    private static final String TAB = "   ";
    private static final String CRLF_STRING = "\r\n";
    private static final char CR = '\r';
    private static final String CR_STRING = String.valueOf(CR);
    private static final char LF = '\n';
    private static final String LF_STRING = String.valueOf(LF);
    /**
     * Paths built in writeNew join only local names with this separator, starting from an empty
     * string, so the root Envelope yields "/Envelope" whatever its namespace prefix.
     */
    private static final String XPATH_SEPARATOR = "/";
    private static final String XPATH_TRANSFER_ID =
            "/Envelope/TransmissionInformation/TransmissionCharacteristics/TransferID";
    private static final String XPATH_TRANSMISSION_TIMESTAMP =
            "/Envelope/TransmissionInformation/TransmissionCharacteristics/TransmissionTimeStamp";
    private static final String XPATH_TRANSMISSION_PROTOCOL =
            "/Envelope/TransmissionInformation/TransmissionCharacteristics/@TransmissionProtocol";
    private static final String XPATH_SENDER_ORGANISATION =
            "/Envelope/TransmissionInformation/TransmissionOrganisationIdentifiers/SenderOrganisation";
    private static final String XPATH_RECEIVER_ORGANISATION =
            "/Envelope/TransmissionInformation/TransmissionOrganisationIdentifiers/ReceiverOrganisation";
    private static final String XPATH_LOG_INFO =
            "/Envelope/Payload/MessageMetaData/DocumentInfo/LogInfo";
    private static final String XPATH_DTD_VERSION =
            "/Envelope/Payload/MessageMetaData/DocumentInfo/DTDVersionNumber";
    private static final String XPATH_DTD_SET =
            "/Envelope/Payload/MessageMetaData/DocumentInfo/DTDSet";
    private static final String XPATH_MESSAGE_NAME =
            "/Envelope/Payload/MessageMetaData/DocumentInfo/@MessageName";
    private static final String XPATH_TEST_FLAG =
            "/Envelope/Payload/MessageMetaData/DocumentInfo/@TestFlag";
    /**
     * Written to the TestFlag attribute: "Test" when the message is a test message, otherwise
     * "Production".
     */
    private static final String TEST_FLAG_TRUE = "Test";
    private static final String TEST_FLAG_FALSE = "Production";
    /**
     * Maps a configured line-ending name to the actual character sequence. NO_CHANGE maps to null,
     * and an unknown name also yields null from get; both mean the source line endings are kept.
     */
    private static final Map<String, String> LINE_ENDINGS = new HashMap<>();
    /**
     * Reverse lookup from the sequence actually written to its configured name; a null or unknown
     * sequence yields null.
     */
    private static final Map<String, String> LINE_ENDINGS_NAMES = new HashMap<>();

    /**
     * CRLF is the first alternative, so a "\r\n" pair is replaced as a single break; with an LF
     * target, "a\r\nb" becomes "a\nb", not "a\n\nb".
     */
    private static final Pattern CRLF_PATTERN = Pattern.compile("(" + CRLF_STRING + "|" + CR + "|" + LF + "|" + LF + CR + ")");

    static {
        LINE_ENDINGS.put(LineEndingType.NO_CHANGE.value(), null);
        LINE_ENDINGS.put(LineEndingType.LF.value(), LF_STRING);
        LINE_ENDINGS.put(LineEndingType.CR_LF.value(), CRLF_STRING);
        LINE_ENDINGS.put(LineEndingType.CR.value(), CR_STRING);

        LINE_ENDINGS_NAMES.put(LF_STRING, LineEndingType.LF.value());
        LINE_ENDINGS_NAMES.put(CRLF_STRING, LineEndingType.CR_LF.value());
        LINE_ENDINGS_NAMES.put(CR_STRING, LineEndingType.CR.value());
    }

    private final SchemataConfig schemataConfig;
    private final MetricsService metricsService;
    /**
     * Null when built through the five-argument constructor; disableRemoteSender then only logs a
     * failure.
     */
    private final Profiles profiles;
    /**
     * Null when built through the five-argument constructor, in which case no partner-disabled
     * notification is sent.
     */
    private final SystemEventNotifier systemEventNotifier;

    /**
     * Passes null Profiles and notifier, so REJECT_AND_DISABLE_SENDER still rejects, but the
     * sender cannot be disabled and the failure is only logged.
     */
    public XmlModificationFilter(SchemataConfig schemataConfig, MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext, MetricsService metricsService) {
        this(schemataConfig, messengerLog, uiConfig, applicationContext, metricsService, null, null);
    }

    public XmlModificationFilter(SchemataConfig schemataConfig, MessengerLog messengerLog, UIConfig uiConfig, ApplicationContext applicationContext, MetricsService metricsService, Profiles profiles, SystemEventNotifier systemEventNotifier) {
        super("XmlModificationFilter", messengerLog, uiConfig, applicationContext);
        this.schemataConfig = schemataConfig;
        this.metricsService = metricsService;
        this.profiles = profiles;
        this.systemEventNotifier = systemEventNotifier;
    }

    @Override
    protected Class<IFilterPlugin> getFilterPluginClass() {
        return null;
    }

    /**
     * Checks if the payload content is XML
     */
    private boolean isXml (final XpMessage xpMessage) {
        // The declared content type is tried first; only when it is missing or not an XML type is
        // the file itself parsed.
        return (xpMessage.getCurrentContentType() != null && SUPPORTED_MIME_TYPES.contains(xpMessage.getCurrentContentType().toLowerCase()))
                || isContentXML(xpMessage.getCurrentContentReference());
    }

    /**
     * Only the first event after the document start is read, so a file that starts like XML counts
     * as XML even if it is malformed further on. Any exception, including one from a null
     * reference or a missing file, yields false.
     */
    private boolean isContentXML(final File dataFile) {
        try {
            try (InputStream inputStream = new UTF8BOMSkippingInputStream(new BufferedInputStream(Files.newInputStream(dataFile.toPath())))) {
                XMLStreamReader xmlStreamReader = XmlFactories.createSecureXmlInputFactory(false).createXMLStreamReader(inputStream);
                xmlStreamReader.next();
                return true;
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    @Override
    public void doFilter(final XpMessage message) throws BaseFilterException {

        // Non-XML content is logged with code 10 and left untouched; this is a skip, not a
        // failure.
        if (!isXml(message)) {
            String logText = "XmlModification does not support '%s' data.".formatted(message.getCurrentContentType());
            getLogger().info(logText);
            messageLog(10, message.getDatabaseId(), message.getMessageId(), logText);
            return;
        }

        // do nothing if there is no payload or the feature is disabled
        if (message.getCurrentContentReference() != null && message.getCommunication().getXmlModificationEnabled()) {
            // do not check on charset, let the String parsing handle it
            String encoding = message.getCommunication().getXmlEncoding();
            // The line ending is a configuration name here; it is replaced further down by the
            // name of the line ending actually written.
            String changeLineEnding = message.getCommunication().getLineEnding();
            boolean prettyPrint = message.getCommunication().getPrettyPrint();
            boolean updatePapinet1Envelope = message.getCommunication().getUpdatePapinet1Envelope();
            // Stays null unless the action is ADD_UPDATE and the schema for the message's set,
            // type and version names a non-blank DTD file. A failed lookup is only logged, so the
            // rewrite continues without adding a DOCTYPE.
            String doctype = null;
            try {
                String doctypeAction = message.getCommunication().getDoctypeAction();
                if (DoctypeActionType.ADD_UPDATE.value().equals(doctypeAction)) {
                    SchemaData schema = schemataConfig.getSchemaBySetTypeVersion(message.getSchemaSet(), message.getMessageType(), message.getMessageVersion());
                    if (schema != null && schema.getDtdFile() != null && !schema.getDtdFile().trim().isEmpty()) {
                        doctype = schema.getDtdFile();
                    }
                }
            } catch (Exception ex) {
                getLogger().warn("could not fetch doctype:{}", ex.toString());
            }
            // The action is passed separately from the doctype because it decides what happens to
            // a DTD already present in the source.
            DoctypeActionType doctypeAction = DoctypeActionType.fromValue(message.getCommunication().getDoctypeAction());
            // Receives the name of the line ending in the output. With NO_CHANGE and a source
            // using CRLF, this becomes the CR_LF name, so the message records the detected ending
            // instead of NO_CHANGE.
            changeLineEnding =
                doFilter(message, encoding, changeLineEnding, prettyPrint, doctype, updatePapinet1Envelope, doctypeAction);
            // The encoding is recorded only when a concrete encoding was configured.
            if (encoding != null && !encoding.equals(XmlEncodingType.NO_CHANGE.value())) {
                message.setPayloadEncoding(encoding);
            }
            if (changeLineEnding != null && !changeLineEnding.equals(LineEndingType.NO_CHANGE.value())) {
                message.setPayloadLineEnding(changeLineEnding);
            }
        }
    }

    /**
     * Returns null for NO_CHANGE or an unknown name; writeNew reads null as "keep the source line
     * endings".
     */
    private String getRealLineFeed (final String lineFeed) {
        return LINE_ENDINGS.get(lineFeed);
    }

    /**
     * Turns the sequence returned by writeNew back into its configuration name for the message.
     */
    private String getLineFeedNames (final String lineFeed) {
        return LINE_ENDINGS_NAMES.get(lineFeed);
    }

    /**
     * Writes the modified copy, swaps it in according to direction and logs what changed. It
     * returns the name of the line ending in the output, or null if none was set or found.
     */
    protected String doFilter(final XpMessage message, final String encoding, final String lineFeed,
            final boolean prettyPrint, final String doctype, final boolean updatePapinet1Envelope,
            final DoctypeActionType doctypeAction) throws BaseFilterException {

        // Null means the writer takes the encoding declared by the source document.
        String par_encoding = XmlEncodingType.NO_CHANGE.value().equals(encoding) ? null : encoding;
        String par_lineFeed = getRealLineFeed(lineFeed);
        boolean par_prettyPrint = prettyPrint;
        String par_doctype = doctype;
        boolean par_updatePapinet1Envelope = updatePapinet1Envelope;

        try {
            // strip the file extension
            File folder = message.getCurrentContentReferenceFolder();
            // Derives the file names. "order.xml" gives "order_mod.xml" and base "order";
            // "a.b.xml" gives "a.b_mod.xml" because the last dot is used; a name without a dot
            // keeps its full name as the base.
            String orgFileName = message.getCurrentContentReference().getName();
            String orgFileNameWithoutExtension = orgFileName;
            String modFileName = orgFileName + "_mod.xml";
            int extensionIndex = orgFileName.lastIndexOf('.');
            if (extensionIndex > -1) {
                orgFileNameWithoutExtension = orgFileName.substring(0, extensionIndex);
                modFileName = orgFileNameWithoutExtension + "_mod.xml";
            }
            File newFile = new File(folder, modFileName);

            String par_sourceLineFeed;
            // Both streams are closed by writeNew's finally block and again when this block ends.
            try (OutputStream outStream = new BufferedOutputStream(Files.newOutputStream(newFile.toPath()));
                 InputStream inStream = new BufferedInputStream(Files.newInputStream(message.getCurrentContentReference().toPath()))
            ) {
                // If writeNew throws, the swap below is skipped: the original file stays in place
                // and the partly written "_mod" file remains in the folder.
                par_sourceLineFeed = writeNew(message, inStream, outStream, par_doctype, par_encoding, par_lineFeed, prettyPrint, par_updatePapinet1Envelope, doctypeAction);
            }

            // take old file out of the way first before moving the new file into place
            if (message.isInbound()) {
                // For inbound messages the original is kept as "payload_org.xml" and the message
                // then points at the "_mod" file, which keeps that name. A failed move reaches the
                // generic catch below.
                Files.move(message.getCurrentContentReference().toPath(), new File(folder, "payload_org.xml").toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                message.setCurrentContentReference(newFile);
            } else {
                // For outbound messages the original becomes "<base>_old.xml" and the new file
                // takes the original name, so the message reference does not change.
                boolean renamed = false;
                try {
                    // ATOMIC_MOVE makes Files.move throw an IOException where the file system
                    // cannot move atomically, which ends up in the renamed=false path.
                    Files.move(message.getCurrentContentReference().toPath(), new File(folder, orgFileNameWithoutExtension + "_old.xml").toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                    try {
                        Files.move(newFile.toPath(), new File(folder, orgFileName).toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
                        renamed = true;
                    } catch (IOException io) {
                        getLogger().error("failed to rename from '{}' to '{}'", newFile, new File(folder, orgFileName));
                    }
                } catch (IOException e) {
                    getLogger().error("failed to rename from '{}' to '{}'", message.getCurrentContentReference(), new File(folder, orgFileNameWithoutExtension + "_old.xml"));
                }
                // A failure of either move aborts the filter. That failure is
                // logged as 527 and raised as an exception.
                if (!renamed) {
                    messageLog(527, message.getDatabaseId(), message.getMessageId(), "renaming failed");
                    // A plain Exception goes to the generic catch below, which logs code 527 a
                    // second time with the exception text and wraps it.
                    throw new Exception("could not rename file during xml modification");
                }
            }

            // Code 105 marks a successful modification and is logged only after the new file is in
            // place.
            messageLog(105, message.getDatabaseId(), message.getMessageId(), null);

            if (par_encoding != null) {
                getLogger().info("encoding changed to '{}'", par_encoding);
            }
            if (par_lineFeed != null) {
                // Logs the configured name rather than the raw sequence, so the log stays
                // readable.
                getLogger().info("line feed changed to '{}'", lineFeed);
            }
            if (par_prettyPrint) {
                getLogger().info("pretty print XML");
            }
            if (par_doctype != null) {
                getLogger().info("doctype changed to '{}'", par_doctype);
            }
            if (par_updatePapinet1Envelope) {
                getLogger().info("updated papinet 1.x envelope");
            }

            return getLineFeedNames(par_sourceLineFeed);

        } catch (BaseFilterException e) {
            messageLog(527, message.getDatabaseId(), message.getMessageId(), e.getMessage());
            throw e;

        } catch (Exception e) {
            getLogger().error("problem while applying XML modification {}", e.toString());
            messageLog(527, message.getDatabaseId(), message.getMessageId(), "problem while applying XML modification: " + e);
            // Any other failure is wrapped with code -1 so that callers only see
            // BaseFilterException.
            throw new BaseFilterException(-1, e);
        }
    }

    /**
     * Copies the document from reader events to writer calls and applies each requested change
     * along the way. It returns the line-ending sequence used for the output: the configured one,
     * or else the one detected from the source, or CRLF if an element came before any break was
     * seen.
     */
    private String writeNew(XpMessage message, InputStream inStream, OutputStream out, String par_doctype, String par_encoding, String par_lineFeed, boolean par_prettyPrint, boolean par_updatePapinet1Envelope, DoctypeActionType doctypeAction) throws BaseFilterException {
        String par_sourceLineFeed = null;

        XMLStreamWriter2 writer = null;
        XMLStreamReader2 reader = null;
        try {
            // open reader
            de.seldadex.common.io.UTF8BOMSkippingInputStream in = new de.seldadex.common.io.UTF8BOMSkippingInputStream(inStream);
            // The factory flag is true only for the NO_CHANGE action; for other actions DTD events
            // are handled in the DTD case below.
            reader = (XMLStreamReader2) XmlFactories.createSecureXmlInputFactory(DoctypeActionType.NO_CHANGE.equals(doctypeAction)).createXMLStreamReader(in);

            // register the envelope values to be replaced
            StAXWriteContainer container = new StAXWriteContainer();
            // Envelope replacements are registered only when the envelope update is enabled; the
            // container is consulted for every element and attribute either way.
            if (par_updatePapinet1Envelope) {
                container.addCustomXPath(XPATH_TRANSMISSION_PROTOCOL, message.getProtocol());
                container.addCustomXPath(XPATH_TRANSFER_ID, message.getMessageId());
                container.addCustomXPath(XPATH_DTD_VERSION, message.getMessageVersion());
                container.addCustomXPath(XPATH_DTD_SET, message.getSchemaSet());
                container.addCustomXPath(XPATH_MESSAGE_NAME, message.getMessageType());
                container.addCustomXPath(XPATH_SENDER_ORGANISATION, message.getSenderInternalId());
                container.addCustomXPath(XPATH_RECEIVER_ORGANISATION, message.getReceiverInternalId());
                // A message without a timestamp throws here, and the rewrite fails through the
                // generic catch as code -1.
                container.addCustomXPath(XPATH_TRANSMISSION_TIMESTAMP, message.getMessageTimestamp().toString());
                container.addCustomXPath(XPATH_LOG_INFO, message.getProcessingDirective("LogInfo"));
                if (message.isTestMessage()) {
                    container.addCustomXPath(XPATH_TEST_FLAG, TEST_FLAG_TRUE);
                } else {
                    container.addCustomXPath(XPATH_TEST_FLAG, TEST_FLAG_FALSE);
                }
            }
            // A stack of paths indexed by depth: slot 0 holds "" and slot d holds the path of the
            // open element at depth d. Inside <Envelope><Payload> it is ["", "/Envelope",
            // "/Envelope/Payload"].
            ArrayList<String> xpath = new ArrayList<String>();
            String currentXPath = "";
            // Depth of the innermost open element; it is 0 before the root start tag and after the
            // root end tag.
            int xpathLevel = 0;
            xpath.add(0, currentXPath);

            // Stays true until the root start tag is written. It controls DOCTYPE insertion,
            // whether the root gets a leading line feed, and how text before the root is handled.
            boolean firstElement = true;
            boolean firstLineFeed = true;
            // Set for any source DTD, so whitespace that follows it in the prolog is dropped.
            boolean hasDTD = false;
            // Set when handleStartElement returns true; getChars then drops the element's source
            // text until an end tag clears the flag.
            boolean skipNextElementText = false;
            // Tracks whether the innermost element produced text, so pretty printing does not put
            // a line feed inside <a>text</a>.
            boolean haveText = false;

            // loop through the XML data elements
            while (reader.hasNext()) {
                // The current event is handled before next() is called, so START_DOCUMENT, the
                // reader's initial event, creates the writer before anything is written.
                switch (reader.getEventType()) {
                    case XMLStreamConstants.START_ELEMENT :
                        // if there was no line feed yet, assume the default "\r\n"
                        if (par_sourceLineFeed == null) {
                            if (par_lineFeed != null) {
                                par_sourceLineFeed = par_lineFeed;
                            } else {
                                par_sourceLineFeed = CRLF_STRING;
                            }
                        }

                        // The DOCTYPE uses the root's local name: root Envelope with file "x.dtd"
                        // gives <!DOCTYPE Envelope SYSTEM "x.dtd">, followed by a line feed.
                        if (firstElement && par_doctype != null) {
                            writer.writeDTD("<!DOCTYPE " + reader.getName().getLocalPart() + " SYSTEM \"" + par_doctype + "\">");
                            writer.writeRaw(par_sourceLineFeed);
                        }

                        // write line feed
                        if (par_prettyPrint && !firstElement) {
                            String spaces = "";
                            //pretty printing
                            for (int i = 0; i < xpathLevel; i++) {
                                spaces += TAB;
                            }
                            writer.writeRaw(par_sourceLineFeed + spaces);
                        }

                        // The parent's path is taken from the current slot, and the depth is then
                        // raised to the new element's level.
                        currentXPath = xpath.get(xpathLevel) + XPATH_SEPARATOR + reader.getName().getLocalPart();
                        xpathLevel++;

                        // Clears the slot left by an earlier sibling at this depth so the list
                        // index stays equal to the depth; after </A><B> under /R, slot 2 changes
                        // from /R/A to /R/B.
                        if (xpath.size() > xpathLevel && xpath.get(xpathLevel) != null) {
                            xpath.remove(xpathLevel);
                        }
                        xpath.add(xpathLevel, currentXPath);

                        // write element and namespaces
                        writer.writeStartElement(reader.getName().getPrefix(), reader.getName().getLocalPart(), reader.getName().getNamespaceURI());
                        // Namespace declarations on the element are copied exactly as read.
                        for (int i = 0; i < reader.getNamespaceCount(); i++) {
                            writer.writeNamespace(reader.getNamespacePrefix(i), reader.getNamespaceURI(i));
                        }
                        // write attributes
                        for (int i = 0; i < reader.getAttributeCount(); i++) {
                            // The container gets the first chance to write each attribute; if it
                            // declines, the original attribute is copied.
                            if (!container.handleAttributes(reader, writer, xpathLevel, currentXPath, i)) {
                                writer.writeAttribute(reader.getAttributePrefix(i), reader.getAttributeNamespace(i), reader.getAttributeName(i).getLocalPart(), reader.getAttributeValue(i));
                            }
                        }
                        skipNextElementText = container.handleStartElement(reader, writer, xpathLevel, currentXPath);

                        firstElement = false;
                        break;

                    case XMLStreamConstants.END_ELEMENT :
                        // The depth is lowered before indenting, so the end tag lines up with its
                        // start tag.
                        skipNextElementText = false;
                        xpathLevel--;

                        // write line feed
                        if (!haveText && par_prettyPrint && par_sourceLineFeed != null) {
                            String spaces = "";
                            for (int i = 0; i < xpathLevel; i++) {
                                spaces += TAB;
                            }
                            writer.writeRaw(par_sourceLineFeed + spaces);
                        }
                        haveText = false;
                        writer.writeEndElement();
                        break;

                    case XMLStreamConstants.CHARACTERS :
                        // A one-element array lets getChars hand back an updated line-ending
                        // value.
                        String[] temp_par = new String[] {par_sourceLineFeed};
                        String chars = getChars(reader, skipNextElementText, firstElement, par_prettyPrint, true, par_lineFeed, temp_par);
                        par_sourceLineFeed = temp_par[0];
                        // Whitespace-only text that the pretty printer trimmed to empty does not
                        // count, so such an element still gets an indented end tag; replaced text
                        // does count.
                        if (skipNextElementText || chars != null && chars.length() > 0) {
                            haveText = true;
                        }
                        if (chars != null) {
                            // line breaks are written raw, everything else escaped
                            char tempChars[] = chars.toCharArray();
                            // Break characters are written raw so they reach the output as they
                            // are, while every other character goes through the writer's escaping.
                            for (int i = 0; i < tempChars.length; i++) {
                                if (tempChars[i] != CR && tempChars[i] != LF) {
                                    writer.writeCharacters(tempChars, i, 1);
                                } else {
                                    writer.writeRaw(tempChars, i, 1);
                                }
                            }
                        }
                        break;

                    case XMLStreamConstants.COMMENT :
                        //If line feed should be modified update the comment to use this new feed
                        chars = reader.getText();
                        if (par_lineFeed != null && (chars.indexOf(LF) != -1 || chars.indexOf(CR) != -1)){
                            par_sourceLineFeed = par_lineFeed;
                            Matcher m = CRLF_PATTERN.matcher(chars);
                            chars = m.replaceAll(par_lineFeed);
                        }

                        writer.writeComment(chars);
                        break;

                    case XMLStreamConstants.SPACE :
                        // whitespace is only kept before the root element and without a DTD
                        if (firstElement && !hasDTD) {
                            String[] temp_par2 = new String[]{par_sourceLineFeed};
                            // With firstElement true, getChars reduces this whitespace to the
                            // known line-ending sequence, or to nothing if none is known yet.
                            chars = getChars(reader, skipNextElementText, firstElement, par_prettyPrint, true, par_lineFeed, temp_par2);
                            par_sourceLineFeed = temp_par2[0];
                            if (chars != null) {
                                writer.writeRaw(chars);
                            }
                        }
                        break;
                    case XMLStreamConstants.START_DOCUMENT :
                        // The output encoding is the configured one, otherwise the encoding the
                        // source declares.
                        String encoding = reader.getCharacterEncodingScheme();
                        if (par_encoding != null) {
                            encoding = par_encoding;
                        }
                        writer = (XMLStreamWriter2) XMLOutputFactory.newInstance().createXMLStreamWriter(out, encoding);
                        writer.writeStartDocument();
                        break;
                    case XMLStreamConstants.DTD :
                        // Set for every action, which blocks the prolog-whitespace copy in the
                        // SPACE case.
                        hasDTD = true;
                        switch (doctypeAction) {
                            // The DTD is rebuilt from its parsed root name, identifiers and
                            // internal subset; a line feed follows it only if one is already
                            // known.
                            case NO_CHANGE:
                                DTDInfo dtdInfo = reader.getDTDInfo();
                                String internalSubset = dtdInfo.getDTDInternalSubset();
                                String publicId = dtdInfo.getDTDPublicId();
                                String systemId = dtdInfo.getDTDSystemId();
                                String rootName = dtdInfo.getDTDRootName();
                                writer.writeDTD(rootName, systemId, publicId, internalSubset);
                                if (par_sourceLineFeed != null) {
                                    writer.writeRaw(par_sourceLineFeed);
                                }
                                break;
                            // Rejection counts a metric for the message's direction, logs code
                            // 546, disables the sender only for inbound messages, and aborts the
                            // rewrite with an exception.
                            case REJECT:
                            case REJECT_AND_DISABLE_SENDER:
                                metricsService.getMeter(message.isInbound()
                                        ? XPMetrics.XML_DOCTYPE_INBOUND_REJECTIONS
                                        : XPMetrics.XML_DOCTYPE_OUTBOUND_REJECTIONS).mark();
                                messageLog(546, message.getDatabaseId(), message.getMessageId(), null);
                                if (doctypeAction == DoctypeActionType.REJECT_AND_DISABLE_SENDER && message.isInbound()) {
                                    disableRemoteSender(message);
                                }
                                throw new BaseFilterException(-1, "DTDs are forbidden for security reasons.");
                            // The DTD is left out of the output and the removal is logged with
                            // code 219.
                            case REMOVE:
                                messageLog(219, message.getDatabaseId(), message.getMessageId(), null);
                                break;
                            // This covers ADD_UPDATE, where the source DTD is dropped and the
                            // configured DOCTYPE, if any, is written before the root.
                            default:
                                break;
                        }
                        break;
                    // Processing instructions and entity reference events are not copied to the
                    // output.
                    case XMLStreamConstants.PROCESSING_INSTRUCTION :
                    case XMLStreamConstants.ATTRIBUTE :
                    case XMLStreamConstants.ENTITY_REFERENCE :
                    default :
                        // do nothing
                        break;
                    case XMLStreamConstants.NAMESPACE :
                        for (int i = 0; i < reader.getNamespaceCount(); i++) {
                            writer.writeNamespace(reader.getNamespacePrefix(i), reader.getNamespaceURI(i));
                        }
                        break;
                }
                reader.next();
            }
            // end the document
            writer.writeEndDocument();

        } catch (BaseFilterException e) {
            throw e;

        } catch (Exception e) {
            throw new BaseFilterException(-1, e);

        } finally {
            // close streams
            try {
                reader.close();
            } catch (Exception e) {
                // do nothing
            }

            try {
                inStream.close();
            } catch (Exception e) {
                // do nothing
            }

            try {
                writer.flush();
            } catch (Exception e) {
                // do nothing
            }

            try {
                writer.close();
            } catch (Exception e) {
                // do nothing
            }

            try {
                out.close();
            } catch (Exception e) {
                // do nothing
            }
        }

        // A configured line ending always overrides the one detected from the source.
        if (par_lineFeed != null) {
            par_sourceLineFeed = par_lineFeed;
        }

        return par_sourceLineFeed;
    }

    /**
     * Tries to disable the inbound sender after a DTD rejection. Any failure, including missing
     * Profiles, is only logged, and the caller still rejects the message.
     */
    private void disableRemoteSender(final XpMessage message) {
        String senderLocalId = message.getSenderLocalId();
        try {
            if (profiles == null) {
                throw new IllegalStateException("Profiles service is unavailable");
            }
            boolean changed = profiles.disableRemotePartner(senderLocalId);
            // Logging and notification happen only when disableRemotePartner returns true;
            // otherwise nothing further is done.
            if (changed) {
                getLogger().warn(
                        "Disabled remote partner '{}' after rejecting message '{}' because it contains a DTD",
                        senderLocalId,
                        message.getMessageId());
                sendPartnerDisabledNotification(senderLocalId, message.getMessageId());
            }
        } catch (Exception e) {
            getLogger().error(
                    "Failed to persist disabled state for remote partner '{}' after rejecting message '{}'. The message remains rejected.",
                    senderLocalId,
                    message.getMessageId(),
                    e);
        }
    }

    /**
     * Sends the partner-disabled notice if a notifier is present. Runtime failures are logged and
     * not propagated, so the rejection outcome stays the same.
     */
    private void sendPartnerDisabledNotification(final String senderLocalId, final String messageId) {
        if (systemEventNotifier == null) {
            return;
        }
        try {
            systemEventNotifier.sendNotification(
                    SystemEvent.REMOTE_PARTNER_DISABLED_AFTER_DTD_REJECTION,
                    "Remote partner '%s' was disabled after message '%s' was rejected because it contains a DTD.".formatted(senderLocalId, messageId));
        } catch (RuntimeException e) {
            getLogger().error(
                    "Failed to send system event after disabling remote partner '{}' for rejected message '{}'",
                    senderLocalId,
                    messageId,
                    e);
        }
    }

    /**
     * Returns the text to write for a CHARACTERS or SPACE event, or null to write nothing. It may
     * also store a detected or configured line ending in par_sourceLineFeed[0].
     */
    private String getChars(XMLStreamReader reader, boolean skipNextElementText, boolean firstElement, boolean par_prettyPrint, boolean firstLineFeed, String par_lineFeed, String[] par_sourceLineFeed) {
        if (skipNextElementText) {
            return null;
        }

        String chars = reader.getText();
        // if there was no line feed yet, detect it from the text
        if(par_lineFeed == null && par_sourceLineFeed[0] == null){
            if (chars.indexOf(LF) != -1) {
                if (chars.indexOf(CR) != -1){
                    par_sourceLineFeed[0] = CRLF_STRING;
                }else{
                    par_sourceLineFeed[0] = LF_STRING;
                }
            }else{
                if (chars.indexOf(CR) != -1){
                    par_sourceLineFeed[0] = CR_STRING;
                }else{
                    par_sourceLineFeed[0] = par_lineFeed;
                }
            }
        }
        //If line feed should be modified update all line breaks in the text to use this new feed
        if (par_lineFeed != null && (chars.indexOf(LF) != -1 || chars.indexOf(CR) != -1)) {
            par_sourceLineFeed[0] = par_lineFeed;

            Matcher m = CRLF_PATTERN.matcher(chars);
            chars = m.replaceAll(par_lineFeed);
        }

        // before the first element only the line feed is written
        if (firstElement) {
            // Before the root element, text is replaced by the single known line-ending sequence,
            // or nothing if none is known, so prolog whitespace collapses to one break.
            if (!firstLineFeed || par_sourceLineFeed[0] == null) {
                firstLineFeed = false;
                return null;
            } else {
                return par_sourceLineFeed[0];
            }
        }

        if (par_prettyPrint) {
            // Pretty printing trims leading and trailing whitespace, including breaks, so
            // indentation from the source does not pile up on the new indentation.
            chars = chars.trim();
        }
        return chars;
    }

    /**
     * This filter offers no configurable options in the UI.
     */
    @Override
    public UIOption[] getUIOptions() {
        return new UIOption[0];
    }

}
