package de.seldadex.xmlpipe.message;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX XML parser for backend envelope. Root element must be "Envelope" without
 * namespace qualifier (namespace = "").
 */
public class SAXEnvelopeParser extends DefaultHandler {
    /**
     * Constant for empty string. For XML parsing a space is not the same as
     * empty string!
     */
    private final static String EMPTY = "";

    /**
     * Constant for xpath separator
     */
    private final static String XPATH_SEPARATOR = "/";

    /**
     * Name of the backend envelope root element
     */
    private final static String ROOT_ELEMENT_NAME = "Envelope";

    /**
     * Collection for custom xpaths which can be addressed by an unique id.
     */
    private final HashMap<String, SAXPath> _customXPaths = new HashMap<String, SAXPath>();

    /**
     * Indicates if backend envelope was found
     */
    private boolean _backendEnvelope = true;

    /**
     * Current xpath array
     */
    private final ArrayList<String> _xpath = new ArrayList<String>();

    /**
     * Xpath level
     */
    private int _xpathLevel = 0;

    /**
     * Indicates if first element occured
     */
    private boolean _firstElement = true;

    /**
     * Full XPath of the currently processed element
     */
    private String _currentXPath = EMPTY;

    /**
     * Namespaces used in the XML
     */
    private final HashMap<String, String> _namespaces = new HashMap<String, String>();
    /**
     * Full path such as "/Envelope/Header"; null disables stopping.
     */
    private String _stopOnElement;



    public SAXEnvelopeParser() {
        super();
        // Index 0 holds the empty path, so the root's path is "/Envelope" rather than "Envelope".
        _xpath.add(0, _currentXPath);
    }


    public void addCustomXPath(final String id, final String xpath, final boolean repeatable) {
        _customXPaths.put(id, new SAXPath(xpath, repeatable));
    }


    @Override
    public void startPrefixMapping(final String prefix, final String uri) throws SAXException {
        _namespaces.put(prefix, uri);
    }


    @Override
    public void startElement(final String namespaceURI, final String localName, final String qName, final Attributes atts) throws SAXException {
        if (_backendEnvelope) {
            // Entries 0.._xpathLevel always hold the ancestors' paths. add() inserts rather than
            // replaces, so entries above the current level may be left from closed siblings; they
            // are never read.
            _currentXPath = _xpath.get(_xpathLevel) + XPATH_SEPARATOR + localName;
            _xpath.add(++_xpathLevel, _currentXPath);

            // Checked before the root check and before the custom xpaths run, so the stop element
            // itself is never recorded.
            if(_stopOnElement != null && _stopOnElement.equals(_currentXPath)) {
                throw new StopParsingException("Stop element reached");
            }

            if (_firstElement) {
                _firstElement = false;
                // The root must be exactly Envelope in no namespace. A namespaced root ends
                // parsing with NoBackendEnvelopeException.
                if (!localName.equals(ROOT_ELEMENT_NAME) || !namespaceURI.equals(EMPTY)) {
                    _backendEnvelope = false;
                    throw new NoBackendEnvelopeException("Backend envelope not found.");
                }
            }

            Iterator iter = _customXPaths.values().iterator();
            while(iter.hasNext()) {
                SAXPath xpath = (SAXPath) iter.next();
                xpath.startElement(localName, _xpathLevel, _currentXPath, atts);
            }
        }
    }


    @Override
    public void endElement(final String namespaceURI, final String localName, final String qName) throws SAXException {
        _xpathLevel--;

        Iterator iter = _customXPaths.values().iterator();
        boolean result = false;
        // Stops at the first path that reports a close, so one end tag completes at most one path.
        while(iter.hasNext() && !result) {
            SAXPath xpath = (SAXPath) iter.next();
            result = xpath.endElement();
        }
    }


    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {
        // Handed to every path; only a path that has just matched its element records it.
        final String text = new String(ch, start, length);

        Iterator iter = _customXPaths.values().iterator();
        while(iter.hasNext()) {
            SAXPath xpath = (SAXPath) iter.next();
            xpath.handleText(text);
        }
    }


    /**
     * Returns the value of a custom xpath specified by its id.
     * @param id ID of the xpath
     * @return value of the xpath, may be <code>null</code>
     */
    public String getValue(final String id) {
        // The id must have been registered with addCustomXPath; for an unknown id the map gives
        // null and this call throws NullPointerException.
        SAXPath xpath = _customXPaths.get(id);
        return xpath.getValue();
    }


    /**
     * Returns all values of a custom xpath specified by its id.
     * @param id ID of the xpath
     * @return Array with all values of the xpath, is empty if element wasn't
     * found but is never <code>null</code>
     */
    public String[] getValues(final String id) {
        // Same precondition as getValue: an unknown id throws NullPointerException.
        SAXPath xpath = _customXPaths.get(id);

        String[] values = new String[xpath.getValueCount()];
        for(int i = 0; i < xpath.getValueCount(); i++)
            values[i] = xpath.getValue(i);

        return values;
    }


    /**
     * Returns whether all elements were found.
     * @return <code>true</code> if all elements were found, otherwise
     * <code>false</code>
     */
    public boolean elementsFound() {
        // Returns true when no custom xpaths are registered.
        boolean found = true;
        Iterator it = _customXPaths.values().iterator();
        while(it.hasNext()) {
            SAXPath xpath = (SAXPath) it.next();
            found = found && xpath.isFound();
        }

        return found;
    }


    /**
     * Returns the HashMap with all custom xpaths.
     */
    protected HashMap getResults() {
        // Returns the live map, not a copy.
        return _customXPaths;
    }

    /**
     * Stop parsing at the given elementPath
     * @param elementPath Stop info
     */
    public void stopOnElement(String elementPath) {
        _stopOnElement = elementPath;
    }
    /**
     * Checks the backend envelope
     * @return <code>true</code> if backend envelope, otherwise <code>false</code>
     */
    protected boolean isBackendEnvelope() {
        // Starts as true, so this also reports true before anything was parsed.
        return _backendEnvelope;
    }

    /**
     * Always returns <code>null</code>.
     */
    public String getCharEncoding() {
        return null;
    }

    /**
     * Resolves every external entity to an empty InputSource.
     *
     * @param publicId ignored
     * @param systemId ignored
     */
    @Override
    public InputSource resolveEntity(final String publicId, final String systemId) throws SAXException {
        // No external DTD or entity is read; each reference resolves to an empty document.
        return new InputSource(new ByteArrayInputStream(EMPTY.getBytes()));
    }
}
