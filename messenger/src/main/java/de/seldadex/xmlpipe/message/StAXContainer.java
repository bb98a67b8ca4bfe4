package de.seldadex.xmlpipe.message;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.stream.XMLStreamReader;

/**
 * This class handles different Elements or attributes when evaluating them via a StAXReader.
 * As an example you want to read an attribute from your payload and you want to use this
 * attribute for further processing.
 * <p/>
 * A new element reader can be added by invoking the {@link #addCustomXPath}.
 * You must pass an ID for your reader and this ID is used later on to query the results of the parsing
 * process.
 * This class has predefined xpaths for the papinet standard.
 * <p/>
 * All registered StAXReader from this can be queried with the start/end element and text method
 * <p/>
 * Normalized IDs for Papinet documents are:
 * <ul>
 *  <li>StAXContainer.MESSAGE_VERSION</li>
 *  <li>StAXContainer.CONVERSATION_ID</li>
 *  <li>StAXContainer.MESSAGE_ID</li>
 *  <li>StAXContainer.TEST_FLAG</li>
 *  <li>StAXContainer.MESSAGE_TYPE</li>
 *  <li>StAXContainer.RECEIVER_LOCAL_ID</li>
 *  <li>StAXContainer.SENDER_LOCAL_ID</li>
 *  <li>StAXContainer.LOG_INFO</li>
 * </ul>
 */
public class StAXContainer {

    /** normalized ids of papinet documents **/
    public static final String MESSAGE_VERSION = "MessageVersion";
    public static final String CONVERSATION_ID = "ConversationId";
    public static final String MESSAGE_ID = "MessageId";
    public static final String TEST_FLAG = "TestFlag";
    public static final String MESSAGE_TYPE = "MessageName";
    public static final String RECEIVER_LOCAL_ID = "ReceiverOrganisation";
    public static final String SENDER_LOCAL_ID = "SenderOrganisation";
    public static final String LOG_INFO = "LogInfo";

    /** predefined XPaths for papinet documents.
     * These xPaths are registered by the constructor {@link #StAXContainer(boolean)}
     * when passing true.
     * You can always add your own xPaths for the supported message type.
     */
    private static final String XPATH_SENDER_ORGANISATION = "/Envelope/TransmissionInformation/TransmissionOrganisationIdentifiers/SenderOrganisation";
    private static final String XPATH_RECEIVER_ORGANISATION = "/Envelope/TransmissionInformation/TransmissionOrganisationIdentifiers/ReceiverOrganisation";
    private static final String XPATH_MESSAGE_NAME = "/Envelope/Payload/MessageMetaData/DocumentInfo/@MessageName";
    private static final String XPATH_TEST_FLAG = "/Envelope/Payload/MessageMetaData/DocumentInfo/@TestFlag";
    private static final String XPATH_LOG_INFO = "/Envelope/Payload/MessageMetaData/DocumentInfo/LogInfo";
    private static final String XPATH_CONVERSATION_ID = "/Envelope/TransmissionInformation/TransmissionCharacteristics/ConversationID";
    private static final String XPATH_MESSAGE_ID = "/Envelope/TransmissionInformation/TransmissionCharacteristics/TransferID";
    private static final String XPATH_DTD_VERSION = "/Envelope/Payload/MessageMetaData/DocumentInfo/DTDVersionNumber";

    /**
     * Keyed by result id. HashMap order is unspecified, so registered XPaths receive events in no
     * fixed order and must not depend on each other.
     */
    private final HashMap<String, StAXXPath> _customXPaths = new HashMap<String, StAXXPath>();

    /**
     * This constructor can register a set of predefined XPaths for papinet
     * documents. These XPaths are:
     * <ul>
     *  <li>SenderOrganisation</li>
     *  <li>ReceiverOrganisation</li>
     *  <li>MessageName</li>
     *  <li>MessageVersion</li>
     *  <li>TestFlag</li>
     *  <li>MessageId</li>
     *  <li>ConversationId</li>
     *  <li>LogInfo</li>
     * </ul>
     * If you dont want to register these predefined values and only want to register your own value pass false.
     *
     * @param papinetEnvelopeElements use the predefined xpaths for papinet
     */
    public StAXContainer(boolean papinetEnvelopeElements) {
        if (papinetEnvelopeElements) {
            _customXPaths.put(SENDER_LOCAL_ID, new StAXXPath(XPATH_SENDER_ORGANISATION));
            _customXPaths.put(RECEIVER_LOCAL_ID, new StAXXPath(XPATH_RECEIVER_ORGANISATION));
            _customXPaths.put(MESSAGE_TYPE, new StAXXPath(XPATH_MESSAGE_NAME));
            // The version id is read from DTDVersionNumber, not from an attribute of DocumentInfo.
            _customXPaths.put(MESSAGE_VERSION, new StAXXPath(XPATH_DTD_VERSION));
            _customXPaths.put(TEST_FLAG, new StAXXPath(XPATH_TEST_FLAG));
            _customXPaths.put(MESSAGE_ID, new StAXXPath(XPATH_MESSAGE_ID));
            _customXPaths.put(CONVERSATION_ID, new StAXXPath(XPATH_CONVERSATION_ID));
            _customXPaths.put(LOG_INFO, new StAXXPath(XPATH_LOG_INFO));
        }
    }

    /**
     * This method registers a custom xPath with this instance and
     * will be parsed. Any queries to the StAXContainer instance will
     * use this id to query the element instance.
     *
     * @param id    the id used to query the result
     * @param xpath the xpath to evaluate
     */
    public void addCustomXPath(String id, String xpath) {
        // Registering an id that already exists, predefined ones included, replaces the earlier
        // StAXXPath and its collected value.
        _customXPaths.put(id, new StAXXPath(xpath));
    }

    /**
     * This should be called by an StAXReader when processing an startElement line.
     * Any registered Element will be queried
     */
    public void handleStartElement(XMLStreamReader reader, int xpathLevel, String currentXpath) {
        // Every registered XPath sees every event, whether or not it matches; filtering is left to
        // each StAXXPath.
        Iterator<StAXXPath> iter = _customXPaths.values().iterator();
        while (iter.hasNext()) {
            StAXXPath xpath = iter.next();
            xpath.handleStartElement(reader, xpathLevel, currentXpath);
        }
    }

    /**
     * This should be called by an StAXReader when processing an endElement line.
     * Any registered Element will be queried
     */
    public void handleEndElement(int xpathLevel) {
        Iterator<StAXXPath> iter = _customXPaths.values().iterator();
        while (iter.hasNext()) {
            StAXXPath xpath = iter.next();
            xpath.handleEndElement(xpathLevel);
        }
    }

    /**
     * This should be called by an StAXReader when processing an text line.
     * Any registered Element will be queried
     */
    public void handleText(XMLStreamReader reader) {
        Iterator<StAXXPath> iter = _customXPaths.values().iterator();
        while (iter.hasNext()) {
            StAXXPath xpath = iter.next();
            xpath.handleText(reader);
        }
    }

    /**
     * Returns the value from a registered StAXXPath object.
     */
    public String getValue(String id) {
        // The id must be registered; an unknown id finds no StAXXPath here.
        StAXXPath xpath = _customXPaths.get(id);
        return xpath.getValue();
    }

    public boolean elementsFound() {
        // True only when every registered XPath was found; with none registered it is true.
        boolean found = true;
        Iterator<StAXXPath> it = _customXPaths.values().iterator();
        while (it.hasNext()) {
            StAXXPath xpath = it.next();
            found = found && xpath.isFound();
        }

        return found;

    }

    /**
     * The live map is returned, not a copy, so changes to it affect this container.
     */
    protected HashMap<String, StAXXPath> getResults() {
        return _customXPaths;
    }
}
