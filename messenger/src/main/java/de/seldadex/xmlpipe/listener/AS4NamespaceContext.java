/*
 * Resolves XPath prefixes for AS4 messages by mapping eight fixed prefixes to their namespace
 * URIs, covering SOAP 1.2, ebMS 3, WS-Security and the XML signature and encryption namespaces.
 * Two maps are filled in the constructor as mirror images and never changed afterwards. An unknown
 * prefix or URI gives null, since lookups are plain HashMap gets.
 */
package de.seldadex.xmlpipe.listener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

public class AS4NamespaceContext implements NamespaceContext {

    public static final String S12_NAMESPACE_URI = "http://www.w3.org/2003/05/soap-envelope";
    public static final String DS_NAMESPACE_URI = "http://www.w3.org/2000/09/xmldsig#";
    public static final String DSIG11_NAMESPACE_URI = "http://www.w3.org/2009/xmldsig11#";
    public static final String WSSE_NAMESPACE_URI = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    public static final String EB3_NAMESPACE_URI = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";
    public static final String XMLENC_NAMESPACE_URI = "http://www.w3.org/2001/04/xmlenc#";
    public static final String XMLENC11_NAMESPACE_URI = "http://www.w3.org/2009/xmlenc11#";
    public static final String DSIGMORE_NAMESPACE_URI = "http://www.w3.org/2021/04/xmldsig-more#";

    /**
     * Maps prefix to namespace URI; it must stay the exact inverse of _prefixes.
     */
    private final Map<String, String> _namespaces = new HashMap<>();
    /**
     * Maps namespace URI back to prefix. Adding a prefix to only one of the two maps would make
     * getPrefix and getNamespaceURI disagree.
     */
    private final Map<String, String> _prefixes = new HashMap<>();

    public AS4NamespaceContext() {
        _namespaces.put("eb3", EB3_NAMESPACE_URI);
        _namespaces.put("S12", S12_NAMESPACE_URI);
        _namespaces.put("wsse", WSSE_NAMESPACE_URI);
        _namespaces.put("ds", DS_NAMESPACE_URI);
        _namespaces.put("dsig11", DSIG11_NAMESPACE_URI);
        _namespaces.put("xenc", XMLENC_NAMESPACE_URI);
        _namespaces.put("xenc11", XMLENC11_NAMESPACE_URI);
        _namespaces.put("dsigmore", DSIGMORE_NAMESPACE_URI);

        _prefixes.put(EB3_NAMESPACE_URI, "eb3");
        _prefixes.put(S12_NAMESPACE_URI, "S12");
        _prefixes.put(WSSE_NAMESPACE_URI, "wsse");
        _prefixes.put(DS_NAMESPACE_URI, "ds");
        _prefixes.put(DSIG11_NAMESPACE_URI, "dsig11");
        _prefixes.put(XMLENC_NAMESPACE_URI, "xenc");
        _prefixes.put(XMLENC11_NAMESPACE_URI, "xenc11");
        _prefixes.put(DSIGMORE_NAMESPACE_URI, "dsigmore");
    }

    @Override
    public String getNamespaceURI(final String prefix) {
        return _namespaces.get(prefix);
    }

    @Override
    public String getPrefix(final String namespaceURI) {
        return _prefixes.get(namespaceURI);
    }

    /**
     * The returned iterator always holds exactly one element, the prefix looked up in _prefixes,
     * because each URI here maps to a single prefix.
     */
    @Override
    public Iterator getPrefixes(final String namespaceURI) {
        ArrayList<String> temp = new ArrayList<String>();
        temp.add(_prefixes.get(namespaceURI));
        return temp.iterator();
    }
}
