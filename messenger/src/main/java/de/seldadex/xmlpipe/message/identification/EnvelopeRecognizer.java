/*
 * Works out which configured envelope an incoming XML file belongs to and fills an XpEnvelope with
 * the routing data found in it. recognizeEnvelope first reads the root element's metadata and
 * splits its schemaLocation into a namespace-to-locations map. It then asks the IEnvelopeConfig
 * for candidate EnvelopeModels and, for each one in turn, extracts the configured fields.
 * Extraction either builds a DOM and evaluates W3C XPaths, or makes one StAX pass driven by
 * StAXXPath matchers. The first candidate whose every configured lookup produced a value is
 * returned; the schemaLocations map is passed down so a payload without its own schemaLocation
 * attribute can fall back to root-level locations.
 */
package de.seldadex.xmlpipe.message.identification;

import de.seldadex.common.io.UTF8BOMSkippingInputStream;
import de.seldadex.xmlpipe.config.EnvelopeModel;
import de.seldadex.xmlpipe.config.IEnvelopeConfig;
import de.seldadex.xmlpipe.message.BackEndMessageException;
import de.seldadex.xmlpipe.message.MessageException;
import de.seldadex.xmlpipe.message.StAXXPath;
import de.seldadex.xmlpipe.message.XpEnvelope;
import de.seldadex.xmlpipe.messenger.XmlMetaData;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The Envelope identifier identifies the envelope of an incoming message.
 */
public class EnvelopeRecognizer implements IEnvelopeRecognizer {
    /**
     * Shared by all instances; every path that rejects a candidate or fails to parse reports
     * through it.
     */
    public static final Logger _log = LogManager.getLogger("Messenger.EnvelopeRecognizer");
    /**
     * Serves both as the value of the parser's external-access attributes and as the path prefix
     * of the document node in the StAX path stack.
     */
    private static final String EMPTY = "";

    /**
     * Consulted once per recognizeEnvelope call to get the candidate envelope models.
     */
    private final IEnvelopeConfig _envelopeConfig;

    /**
     * No null check; a null config only fails at getMatchedEnvelopes, where the
     * NullPointerException is wrapped into a MessageException like any other failure.
     */
    public EnvelopeRecognizer(final IEnvelopeConfig envelopeConfig) {
        this._envelopeConfig = envelopeConfig;
    }

    /**
     * When no candidate passes its checks, the preliminary envelope is returned, holding only the
     * four root-level payload values and no name or schema file. Any exception, including a
     * BackEndMessageException from one candidate's extraction, aborts the whole search and is
     * rethrown as a MessageException with code -1.
     */
    @Override
    public XpEnvelope recognizeEnvelope(final File xmlFile) throws MessageException {
        XpEnvelope xpEnvelope = null;

        try {
            // The four values read here seed both the preliminary envelope and the candidate
            // lookup below.
            XmlMetaData meta = new XmlMetaData(xmlFile, null, null);
            String rootElement = meta.getRootElementName();
            String namespace = meta.getNamespaceUri();
            String schemaLocation = meta.getSchemaLocation();
            String systemId = meta.getSystemId();

            xpEnvelope = new XpEnvelope();
            xpEnvelope.setPayloadElement(rootElement);
            xpEnvelope.setPayloadNamespace(namespace);
            xpEnvelope.setPayloadSchemaLocation(schemaLocation);
            xpEnvelope.setPayloadSystemId(systemId);

            // these values are relevant for validation. We think there can
            // exist different schemas for the same namespace. To choose the
            // proper schemas we need to know the schemaLocations and/or the
            // systemId of the document.
            Map<String, List<String>> schemaLocations = new HashMap<String, List<String>>();
            // Defaults to the raw attribute value, so a single-token value such as "order.xsd" is
            // passed on unchanged to the candidate lookup.
            String envelopeSchemaLocation = schemaLocation;

            if (schemaLocation != null) {
                StringTokenizer st = new StringTokenizer(schemaLocation);
                // whitespace separated list of pairs
                if (st.countTokens() % 2 == 0) {
                    // Example: "urn:a a.xsd urn:b b.xsd" with root namespace urn:b gives the map
                    // {urn:a=[a.xsd], urn:b=[b.xsd]} and envelopeSchemaLocation "b.xsd". An odd
                    // token count skips this block entirely, leaving the map empty.
                    boolean matched = false;
                    while (st.hasMoreTokens()) {
                        String tempNS = st.nextToken();
                        String tempSL = st.nextToken();
                        // A namespace listed twice keeps every location in document order;
                        // setSchemaLocationValue later falls back to the first of them.
                        List<String> locs = schemaLocations.get(tempNS);
                        if (locs == null) {
                            locs = new ArrayList<String>();
                            schemaLocations.put(tempNS, locs);
                        }
                        locs.add(tempSL);
                        // Only the first pair for the root namespace decides
                        // envelopeSchemaLocation; later pairs only extend the map.
                        if (!matched && tempNS.equals(namespace)) {
                            envelopeSchemaLocation = tempSL;
                            matched = true;
                        }
                    }
                }
            }

            // identifying the envelope (and consequently the schema file) is
            // done on base of the data read so far

            List<EnvelopeModel> envelopes = _envelopeConfig.getMatchedEnvelopes(rootElement, namespace,
                    envelopeSchemaLocation);

            // Candidates are tried in the order the config returns them, and the loop stops at the
            // first that survives every check, so that order sets precedence between overlapping
            // envelopes.
            for (EnvelopeModel envelopeModel : envelopes) {
                // Each candidate reads the file again from the start and gets its own fresh
                // XpEnvelope, so a rejected candidate leaves no trace on the result.
                XpEnvelope tempXpEnvelope = readMissingDataFromEnvelope(xmlFile, envelopeModel, schemaLocations);

                // In W3C mode, an expression that matches nothing evaluates to an empty string,
                // not null. There, only the payload check can reject a candidate. In Callalor mode,
                // a lookup that was never found leaves its field null.
                if ((envelopeModel.getSenderIdXPath() != null) && (tempXpEnvelope.getSenderId() == null)) {
                    _log.warn("{} was not set on envelope {}",
                            envelopeModel.getSenderIdXPath(), tempXpEnvelope.getName());

                    continue;
                }

                // Each check below follows the same rule: an XPath configured on the model whose
                // extracted value is null disqualifies the candidate and moves on to the next one.
                if ((envelopeModel.getReceiverIdXPath() != null) && (tempXpEnvelope.getReceiverId() == null)) {
                    _log.warn("{} was not set on envelope {}",
                            envelopeModel.getReceiverIdXPath(), tempXpEnvelope.getName());

                    continue;
                }

                if ((envelopeModel.getMessageIdXPath() != null) && (tempXpEnvelope.getMessageId() == null)) {
                    _log.warn("{} was not set on envelope {}",
                            envelopeModel.getMessageIdXPath(), tempXpEnvelope.getName());

                    continue;
                }

                if ((envelopeModel.getMessageTypeXPath() != null) && (tempXpEnvelope.getMessageType() == null)) {
                    _log.warn("{} was not set on envelope {}",
                            envelopeModel.getMessageTypeXPath(), tempXpEnvelope.getName());

                    continue;
                }

                if ((envelopeModel.getMessageVersionXPath() != null) && (tempXpEnvelope.getMessageVersion() == null)) {
                    _log.warn("{} was not set on envelope {}",
                            envelopeModel.getMessageVersionXPath(), tempXpEnvelope.getName());

                    continue;
                }

                if ((envelopeModel.getSchemaSetXPath() != null) && (tempXpEnvelope.getPayloadSchemaSet() == null)) {
                    _log.warn("{} was not set on envelope {}",
                            envelopeModel.getSchemaSetXPath(), tempXpEnvelope.getName());

                    continue;
                }

                if ((envelopeModel.getLogInfoXPath() != null) && (tempXpEnvelope.getLogInfo() == null)) {
                    _log.warn("{} was not set on envelope {}",
                            envelopeModel.getLogInfoXPath(), tempXpEnvelope.getName());

                    continue;
                }

                // The test flag is only checked for presence here; the model's test value is
                // stored beside it so later code can compare the two.
                if (envelopeModel.getTestXPath() != null) {
                    if (tempXpEnvelope.getTestFlag() == null) {
                        _log.warn("{} was not set on envelope {}",
                                envelopeModel.getTestXPath(), tempXpEnvelope.getName());

                        continue;
                    }

                    tempXpEnvelope.setTestTrueValue(envelopeModel.getTestValue());
                }

                // In W3C mode the payload XPath is left null when the first match is not an
                // element or the configured path has no '/', e.g. "*"; both cases reject the
                // candidate here.
                if ((envelopeModel.getPayloadXPath() != null) && (tempXpEnvelope.getPayloadXPath() == null)) {
                    _log.warn("{} was not set on envelope {}",
                            envelopeModel.getPayloadXPath(), tempXpEnvelope.getName());

                    continue;
                }

                // The envelope namespace is the root element's namespace, not the payload
                // namespace that extraction may have set.
                tempXpEnvelope.setNamespace(namespace);
                tempXpEnvelope.setSchemaFile(envelopeModel.getSchemaFile());
                xpEnvelope = tempXpEnvelope;

                // Stops at the first accepted candidate; later candidates are not examined even if
                // they would also match.
                break;
            }
        } catch (Exception e) {
            // Catches every Exception, including runtime ones, so callers only ever see
            // MessageException from this method.
            _log.warn("Could not parse document: {}", e.getMessage());
            throw new MessageException(-1, "Could not parse document.", e);
        }

        return xpEnvelope;
    }

    /**
     * Picks the extraction strategy per model, so candidates of both kinds can be mixed in one
     * recognition run.
     */
    private XpEnvelope readMissingDataFromEnvelope(final File xmlFile, final EnvelopeModel envelopeModel,
            final Map<String, List<String>> schemaLocations) throws BackEndMessageException,
            ParserConfigurationException {
        // Both branches fill the same fields. The Callalor variant streams the file, while the W3C
        // variant builds a full DOM first.
        if (envelopeModel.isCallalorXPathType()) {
            return useCallalorXPath(xmlFile, envelopeModel, schemaLocations);
        } else {
            return useW3CXPath(xmlFile, envelopeModel, schemaLocations);
        }
    }

    /**
     * Use W3C XPATH API to read data from the XML file into an XPEnvelope.
     *
     * @param xmlFile        the current file to be processed
     * @param envelopeModel  the envelope model providing the XPATHs to evaluate
     * @param schemaLocations schemalocations for the payload
     * @return XPEnvelope instance
     */
    private XpEnvelope useW3CXPath(final File xmlFile, final EnvelopeModel envelopeModel,
            final Map<String, List<String>> schemaLocations) throws BackEndMessageException,
            ParserConfigurationException {
        // Starts empty: the root-level payload values recognizeEnvelope set on its own envelope
        // are not copied, so payload element, namespace and schema location here come only from
        // resolveXPath.
        XpEnvelope xpEnvelope = new XpEnvelope();
        // A new factory and DOM are built for every W3C candidate, so several W3C candidates mean
        // several full parses of the same file.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // we are interested in payload (root element) namespace
        factory.setNamespaceAware(true);
        // Set before newDocumentBuilder so the builder created below carries these access limits;
        // a factory that does not recognize an attribute throws IllegalArgumentException, which
        // ends up in recognizeEnvelope's generic catch.
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, EMPTY);
        factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, EMPTY);

        Document doc = null;

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The timing is always taken but only logged at trace level.
            long parseStart = System.currentTimeMillis();

            doc = builder.parse(xmlFile);

            long parseEnd = System.currentTimeMillis();

            if (_log.isTraceEnabled()) {
                _log.trace("time to parse xml {}ms", Long.valueOf(parseEnd - parseStart));
            }
        } catch (ParserConfigurationException e) {
            _log.error("could init xml parser when parsing {}", xmlFile);

            throw new BackEndMessageException("could not init xml parser while extracting data from xml. " + e);
        } catch (SAXException e) {
            _log.error("could not parse xml {}", xmlFile);

            throw new BackEndMessageException("could not parse xml for envelope data extraction. " + e);
        } catch (IOException e) {
            _log.error("could not read xml {}", xmlFile);

            throw new BackEndMessageException("could not read xml for envelope data extraction. " + e);
        }
        // One XPathFactory serves every expression of this candidate; each evaluation still
        // compiles its expression anew.
        XPathFactory xfactory = XPathFactory.newInstance();

        xpEnvelope.setName(envelopeModel.getEnvelopeName());

        String senderId = envelopeModel.getSenderIdXPath();

        // The field order is irrelevant: each expression is evaluated independently against the
        // same DOM.
        xpEnvelope.setSenderId(evaluateXPath(doc, xfactory, senderId));

        String receiverId = envelopeModel.getReceiverIdXPath();

        xpEnvelope.setReceiverId(evaluateXPath(doc, xfactory, receiverId));

        String messageId = envelopeModel.getMessageIdXPath();

        xpEnvelope.setMessageId(evaluateXPath(doc, xfactory, messageId));

        String messageType = envelopeModel.getMessageTypeXPath();

        xpEnvelope.setMessageType(evaluateXPath(doc, xfactory, messageType));

        String messageVersion = envelopeModel.getMessageVersionXPath();

        xpEnvelope.setMessageVersion(evaluateXPath(doc, xfactory, messageVersion));

        String schemaSet = envelopeModel.getSchemaSetXPath();

        xpEnvelope.setPayloadSchemaSet(evaluateXPath(doc, xfactory, schemaSet));

        String logInfo = envelopeModel.getLogInfoXPath();

        xpEnvelope.setLogInfo(evaluateXPath(doc, xfactory, logInfo));

        String testFlag = envelopeModel.getTestXPath();

        xpEnvelope.setTestFlag(evaluateXPath(doc, xfactory, testFlag));

        String payloadXpath = envelopeModel.getPayloadXPath();

        // Unlike the fields above, the payload data is written into xpEnvelope by resolveXPath
        // itself rather than returned.
        resolveXPath(doc, xfactory, payloadXpath, xpEnvelope, schemaLocations);

        return xpEnvelope;
    }

    /**
     * Returns null only when no expression is configured; otherwise it returns the XPath string
     * value, which is an empty string when nothing matches.
     */
    private String evaluateXPath(final Document doc, final XPathFactory xfactory, final String xpathString)
            throws BackEndMessageException {
        String result = null;

        if (xpathString != null) {
            try {
                // No NamespaceContext is set on the XPath, so the expression cannot resolve
                // namespace prefixes.
                XPath xpath = xfactory.newXPath();
                XPathExpression expr = xpath.compile(xpathString);
                long evaluationStart = System.currentTimeMillis();

                // The string value of a node-set is the text of its first node in document order.
                result = expr.evaluate(doc);

                long evaluationEnd = System.currentTimeMillis();

                if (_log.isTraceEnabled()) {
                    _log.trace("time to evaluate W3C XPATH '{}' {}ms", xpathString, Long.valueOf(evaluationEnd - evaluationStart));
                }
            } catch (XPathExpressionException e) {
                _log.error("could not evaluate W3C XPATH: {}", xpathString);

                // The exception text is folded into the message; the original exception is not
                // attached as a cause.
                throw new BackEndMessageException("could not evaluate XPATH " + xpathString + ": " + e);
            }
        }

        return result;
    }

    /**
     * Locates the payload element and records its name, namespace, parent path and schema location
     * on the envelope.
     */
    private void resolveXPath(final Document doc, final XPathFactory xfactory, final String xpathString,
            final XpEnvelope xpEnvelope, final Map<String, List<String>> schemaLocations)
            throws BackEndMessageException {
        NodeList result = null;

        if (xpathString != null) {
            // Checked before compiling: "/Env/Body/Order" is refused with a
            // BackEndMessageException, which ends the whole recognition, not just this candidate.
            if (!xpathString.endsWith("*")) {
                throw new BackEndMessageException(
                        "envelope mapping failed because payload xpath has to end with a '*' but it is " + xpathString);
            }

            try {
                XPath xpath = xfactory.newXPath();
                XPathExpression expr = xpath.compile(xpathString);
                long evaluationStart = System.currentTimeMillis();

                // Evaluated as a node-set so the payload node itself, with its namespace and
                // attributes, can be inspected.
                result = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

                long evaluationEnd = System.currentTimeMillis();

                if (_log.isTraceEnabled()) {
                    _log.trace("time to evaluate W3C XPATH '{}' {}ms", xpathString, Long.valueOf(evaluationEnd - evaluationStart));
                }
            } catch (XPathExpressionException e) {
                _log.error("could not evaluate W3C XPATH: {}", xpathString);

                throw new BackEndMessageException("could not evaluate XPATH " + xpathString + ": " + e);
            }
        }

        // Only the first matching node counts; with no match nothing is set, and recognizeEnvelope
        // then rejects the candidate because its payload XPath stays null.
        if ((result != null) && (result.getLength() > 0)) {
            Node payload = result.item(0);

            // A non-element first match, e.g. from a path ending in "@*", leaves the envelope
            // untouched.
            if (payload.getNodeType() != Node.ELEMENT_NODE) {
                return;
            }

            String updatedXpath = null;
            String payloadSchemaLocation = null;
            Node schemaLocationNode = null;
            NamedNodeMap attributes = payload.getAttributes();

            // A namespaced payload is looked up for xsi:schemaLocation, a payload without
            // namespace for xsi:noNamespaceSchemaLocation.
            if (payload.getNamespaceURI() != null) {
                schemaLocationNode = attributes.getNamedItemNS("http://www.w3.org/2001/XMLSchema-instance",
                        "schemaLocation");
            } else {
                schemaLocationNode = attributes.getNamedItemNS("http://www.w3.org/2001/XMLSchema-instance",
                        "noNamespaceSchemaLocation");
            }

            xpEnvelope.setPayloadElement(payload.getLocalName());
            xpEnvelope.setPayloadNamespace(payload.getNamespaceURI());

            int index = xpathString.lastIndexOf("/");

            if (index > -1) {
                updatedXpath = xpathString.substring(0, index);
            }

            xpEnvelope.setPayloadXPath(updatedXpath);

            // Without the attribute setSchemaLocationValue is not called here, so the W3C path
            // never falls back to the root-level locations, unlike the StAX path.
            if (schemaLocationNode != null) {
                payloadSchemaLocation = schemaLocationNode.getTextContent();

                setSchemaLocationValue(schemaLocations, xpEnvelope, payloadSchemaLocation);
            }
        }
    }

    /**
     * Use callalor xpath technology to check an XML file and extract
     * needed data into an XPEnvelope instance.
     * <p>
     * The XML document is streamed only once; parsing stops as soon as the
     * payload element is found.
     *
     * @param xmlFile       the file to be parsed
     * @param envelopeModel the envelope model providing the XPATHs to look up
     * @param schemaLocations gathered schema locations out of the xml
     * @return XPEnvelope instance
     */
    private XpEnvelope useCallalorXPath(final File xmlFile, final EnvelopeModel envelopeModel,
            final Map<String, List<String>> schemaLocations) throws FactoryConfigurationError,
            BackEndMessageException {
        // Also starts empty; every field is set only after the stream has been read, from matchers
        // that report a match.
        XpEnvelope xpEnvelope = new XpEnvelope();
        // One matcher per envelope field; each stays null when its XPath is not configured, and
        // the null checks after the loop rely on that.
        StAXXPath sender = null;
        StAXXPath receiver = null;
        StAXXPath messageId = null;
        StAXXPath messageType = null;
        StAXXPath messageVersion = null;
        StAXXPath schemaSet = null;
        StAXXPath logInfo = null;
        StAXXPath testFlag = null;
        StAXXPath payload = null;
        // Each flag means "still searching": it is true only while its matcher exists and has not
        // yet matched, and it gates every event dispatch to that matcher.
        boolean senderLookup = false;
        boolean receiverLookup = false;
        boolean messageIdLookup = false;
        boolean messageTypeLookup = false;
        boolean messageVersionLookup = false;
        boolean schemaSetLookup = false;
        boolean logInfoLookup = false;
        boolean testFlagLookup = false;
        boolean payloadLookup = false;

        if (envelopeModel.getSenderIdXPath() != null) {
            senderLookup = true;
            sender = new StAXXPath(envelopeModel.getSenderIdXPath());
        }

        if (envelopeModel.getReceiverIdXPath() != null) {
            receiverLookup = true;
            receiver = new StAXXPath(envelopeModel.getReceiverIdXPath());
        }

        if (envelopeModel.getMessageIdXPath() != null) {
            messageIdLookup = true;
            messageId = new StAXXPath(envelopeModel.getMessageIdXPath());
        }

        if (envelopeModel.getMessageTypeXPath() != null) {
            messageTypeLookup = true;
            messageType = new StAXXPath(envelopeModel.getMessageTypeXPath());
        }

        if (envelopeModel.getMessageVersionXPath() != null) {
            messageVersionLookup = true;
            messageVersion = new StAXXPath(envelopeModel.getMessageVersionXPath());
        }

        if (envelopeModel.getSchemaSetXPath() != null) {
            schemaSetLookup = true;
            schemaSet = new StAXXPath(envelopeModel.getSchemaSetXPath());
        }

        if (envelopeModel.getLogInfoXPath() != null) {
            logInfoLookup = true;
            logInfo = new StAXXPath(envelopeModel.getLogInfoXPath());
        }

        if (envelopeModel.getTestXPath() != null) {
            testFlagLookup = true;
            testFlag = new StAXXPath(envelopeModel.getTestXPath());
        }

        // The payload flag alone keeps the loop running, so without a payload XPath no events are
        // read and every other configured field remains unset.
        if (envelopeModel.getPayloadXPath() != null) {
            payloadLookup = true;
            payload = new StAXXPath(envelopeModel.getPayloadXPath());
        }

        XMLStreamReader reader = null;
        UTF8BOMSkippingInputStream in = null;

        // The file is read through UTF8BOMSkippingInputStream over a 16 KiB buffer; both are
        // closed in the finally block.
        try {
            in = new UTF8BOMSkippingInputStream(
                    new BufferedInputStream(Files.newInputStream(xmlFile.toPath()), 16 * 1024));

            XMLInputFactory inputFactory = XMLInputFactory.newInstance();

            // DTD processing and validation are turned off before the reader is created, since
            // properties set afterwards would not apply to it.
            inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            inputFactory.setProperty(XMLInputFactory.IS_VALIDATING, false);
            reader = inputFactory.createXMLStreamReader(in);

            // Stack of absolute paths by depth; index 0 holds the empty document prefix. For
            // <Env><Body><Order> the entries at 1 to 3 are "/Env", "/Env/Body" and
            // "/Env/Body/Order". Only local names are used, so namespaces play no part in
            // matching. add inserts, but indices up to xpathLevel always hold the current
            // ancestors because inserts only shift entries above them.
            ArrayList<String> xpath = new ArrayList<String>();
            String currentXPath = EMPTY;
            int xpathLevel = 0;

            xpath.add(0, currentXPath);

            // try to gather all needed secondary data until payload is found
            while (reader.hasNext() && payloadLookup) {
                // The reader starts on START_DOCUMENT; each pass handles the current event and
                // advances at the bottom. Values that occur only after the payload is found are
                // never seen.
                switch (reader.getEventType()) {
                // start processing current element
                case XMLStreamConstants.START_ELEMENT:
                    // The parent path is read before the depth is raised, so the new path extends
                    // the enclosing element's path.
                    currentXPath = xpath.get(xpathLevel) + "/" + reader.getName().getLocalPart();

                    xpathLevel++;
                    xpath.add(xpathLevel, currentXPath);

                    // Every matcher still searching sees each start element with its depth and
                    // path and decides for itself whether it matches.
                    if (senderLookup) {
                        sender.handleStartElement(reader, xpathLevel, currentXPath);
                    }

                    if (receiverLookup) {
                        receiver.handleStartElement(reader, xpathLevel, currentXPath);
                    }

                    if (messageIdLookup) {
                        messageId.handleStartElement(reader, xpathLevel, currentXPath);
                    }

                    if (messageTypeLookup) {
                        messageType.handleStartElement(reader, xpathLevel, currentXPath);
                    }

                    if (messageVersionLookup) {
                        messageVersion.handleStartElement(reader, xpathLevel, currentXPath);
                    }

                    if (schemaSetLookup) {
                        schemaSet.handleStartElement(reader, xpathLevel, currentXPath);
                    }

                    if (logInfoLookup) {
                        logInfo.handleStartElement(reader, xpathLevel, currentXPath);
                    }

                    if (testFlagLookup) {
                        testFlag.handleStartElement(reader, xpathLevel, currentXPath);
                    }

                    if (payloadLookup) {
                        payload.handleStartElement(reader, xpathLevel, currentXPath);
                    }

                    break;

                // end processing current element
                case XMLStreamConstants.END_ELEMENT:
                    // End handlers receive the depth of the element being closed; the depth is
                    // lowered only after all of them have run.
                    if (senderLookup) {
                        sender.handleEndElement(xpathLevel);
                    }

                    if (receiverLookup) {
                        receiver.handleEndElement(xpathLevel);
                    }

                    if (messageIdLookup) {
                        messageId.handleEndElement(xpathLevel);
                    }

                    if (messageTypeLookup) {
                        messageType.handleEndElement(xpathLevel);
                    }

                    if (messageVersionLookup) {
                        messageVersion.handleEndElement(xpathLevel);
                    }

                    if (schemaSetLookup) {
                        schemaSet.handleEndElement(xpathLevel);
                    }

                    if (logInfoLookup) {
                        logInfo.handleEndElement(xpathLevel);
                    }

                    if (testFlagLookup) {
                        testFlag.handleEndElement(xpathLevel);
                    }

                    if (payloadLookup) {
                        payload.handleEndElement(xpathLevel);
                    }

                    xpathLevel--;

                    break;

                // Only CHARACTERS events feed the matchers; CDATA events, where the reader reports
                // them separately, fall into the default branch.
                case XMLStreamConstants.CHARACTERS:
                    if (senderLookup) {
                        sender.handleText(reader);
                    }

                    if (receiverLookup) {
                        receiver.handleText(reader);
                    }

                    if (messageIdLookup) {
                        messageId.handleText(reader);
                    }

                    if (messageTypeLookup) {
                        messageType.handleText(reader);
                    }

                    if (messageVersionLookup) {
                        messageVersion.handleText(reader);
                    }

                    if (schemaSetLookup) {
                        schemaSet.handleText(reader);
                    }

                    if (logInfoLookup) {
                        logInfo.handleText(reader);
                    }

                    if (testFlagLookup) {
                        testFlag.handleText(reader);
                    }

                    if (payloadLookup) {
                        payload.handleText(reader);
                    }

                    break;

                default:
                    break;
                }

                // Advancing first means the found checks below act on the state after this event,
                // and the loop condition then tests the new position.
                reader.next();

                // Once a matcher has matched it receives no further events, so the first match in
                // document order wins.
                if (senderLookup && sender.isFound()) {
                    senderLookup = false;
                }

                if (receiverLookup && receiver.isFound()) {
                    receiverLookup = false;
                }

                if (messageIdLookup && messageId.isFound()) {
                    messageIdLookup = false;
                }

                if (messageTypeLookup && messageType.isFound()) {
                    messageTypeLookup = false;
                }

                if (messageVersionLookup && messageVersion.isFound()) {
                    messageVersionLookup = false;
                }

                if (schemaSetLookup && schemaSet.isFound()) {
                    schemaSetLookup = false;
                }

                if (logInfoLookup && logInfo.isFound()) {
                    logInfoLookup = false;
                }

                if (testFlagLookup && testFlag.isFound()) {
                    testFlagLookup = false;
                }

                // Ends the loop: the payload match is the stop signal for all other lookups.
                if (payloadLookup && payload.isFound()) {
                    payloadLookup = false;
                }
            }
        } catch (XMLStreamException xse) {
            // Stream and I/O failures become BackEndMessageException with the cause attached,
            // which recognizeEnvelope wraps again.
            throw new BackEndMessageException("Unable to parse the payload.", xse);
        } catch (FileNotFoundException fnfe) {
            throw new BackEndMessageException("Cannot find the payload xml.", fnfe);
        } catch (IOException ioe) {
            throw new BackEndMessageException("Unable to parse the payload.", ioe);
        } finally {
            // Both are closed because closing an XMLStreamReader does not close its underlying
            // input stream.
            closeQuietly(reader);
            closeQuietly(in);
        }

        xpEnvelope.setName(envelopeModel.getEnvelopeName());

        // Fields whose matcher never matched stay null, which makes recognizeEnvelope reject this
        // candidate.
        if ((sender != null) && sender.isFound()) {
            xpEnvelope.setSenderId(sender.getValue());
        }

        if ((receiver != null) && receiver.isFound()) {
            xpEnvelope.setReceiverId(receiver.getValue());
        }

        if ((messageId != null) && messageId.isFound()) {
            xpEnvelope.setMessageId(messageId.getValue());
        }

        if ((messageType != null) && messageType.isFound()) {
            xpEnvelope.setMessageType(messageType.getValue());
        }

        if ((messageVersion != null) && messageVersion.isFound()) {
            xpEnvelope.setMessageVersion(messageVersion.getValue());
        }

        if ((schemaSet != null) && schemaSet.isFound()) {
            xpEnvelope.setPayloadSchemaSet(schemaSet.getValue());
        }

        if ((logInfo != null) && logInfo.isFound()) {
            xpEnvelope.setLogInfo(logInfo.getValue());
        }

        if ((testFlag != null) && testFlag.isFound()) {
            xpEnvelope.setTestFlag(testFlag.getValue());
        }

        if ((payload != null) && payload.isFound()) {
            // The matcher reports the path where it matched, e.g. "/Env/Body/Order", which becomes
            // "/Env/Body" below.
            String payloadXpath = payload.getXPath();

            // make payload XPATH points to the payload wrapper element
            int index = payloadXpath.lastIndexOf('/');

            if (index > -1) {
                payloadXpath = payloadXpath.substring(0, index);
            }

            xpEnvelope.setPayloadXPath(payloadXpath);

            String namespace = payload.getQName().getNamespaceURI();

            // An empty namespace is not stored, so a payload without namespace keeps a null
            // payload namespace and gets no schema location.
            if ((namespace != null) && !namespace.equals(EMPTY)) {
                xpEnvelope.setPayloadNamespace(namespace);
            }

            xpEnvelope.setPayloadElement(payload.getElementName());

            // extract schemaLocation value
            String payloadSchemaLocation = payload.getSchemaLocation();

            // Called even when the payload has no schemaLocation attribute, so the root-level map
            // can supply one.
            setSchemaLocationValue(schemaLocations, xpEnvelope, payloadSchemaLocation);
        }

        return xpEnvelope;
    }

    /**
     * Fills the schemaLocation field of XpEnvelope with the value depending on actually
     * parsed schemaLocation attribute. If no attribute value is given, the first
     * location known for the payload namespace in schemaLocations is used.
     */
    private void setSchemaLocationValue(final Map<String, List<String>> schemaLocations, final XpEnvelope xpEnvelope,
            final String payloadSchemaLocation) {
        // only if payload has namespace it can have a schemaLocation
        if (xpEnvelope.getPayloadNamespace() != null) {
            // Example: the payload in urn:b with no attribute and a root-level map {urn:b=[b1.xsd,
            // b2.xsd]} gets "b1.xsd".
            if (payloadSchemaLocation == null) {
                List<String> locs = schemaLocations.get(xpEnvelope.getPayloadNamespace());

                if ((locs != null) && (locs.size() > 0)) {
                    xpEnvelope.setPayloadSchemaLocation(locs.get(0));
                }
            } else {
                // Example: "urn:a a.xsd urn:b b.xsd" with payload namespace urn:b gives "b.xsd";
                // "order.xsd" is one token, so it is taken whole below.
                StringTokenizer st = new StringTokenizer(payloadSchemaLocation);

                // whitespace separated list of pairs
                if (st.countTokens() % 2 == 0) {
                    while (st.hasMoreTokens()) {
                        String tempNS = st.nextToken();
                        String tempSL = st.nextToken();

                        if (xpEnvelope.getPayloadNamespace().equals(tempNS)) {
                            xpEnvelope.setPayloadSchemaLocation(tempSL);

                            return;
                        }
                    }

                    // An even token count with no pair for the payload namespace, including an
                    // empty or blank attribute with zero tokens, leaves the location unset.
                    return;
                }

                // treat whole attribute value as one schemaLocation if
                // it is not a list of pairs.
                xpEnvelope.setPayloadSchemaLocation(payloadSchemaLocation);
            }
        }
    }

    /**
     * Close failures are swallowed so they cannot replace an exception already propagating from
     * the try block.
     */
    private void closeQuietly(final XMLStreamReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (XMLStreamException xse) {
                // not important for operation
            }
        }
    }

    /**
     * Same swallowing rule for the input stream; its null check covers a failure before the stream
     * was opened.
     */
    private void closeQuietly(final Closeable reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException xse) {
                // not important for operation
            }
        }
    }

}
