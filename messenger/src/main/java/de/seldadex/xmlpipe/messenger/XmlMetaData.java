package de.seldadex.xmlpipe.messenger;

import de.seldadex.common.io.UTF8BOMSkippingInputStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.codehaus.stax2.XMLStreamReader2;

/*
<p>
meta data of an xml document: root element name, namespace, schema location and DTD system id.
</p>  */
public class XmlMetaData {

    /**
     * Root attributes are matched by this namespace plus local name, so the prefix used in the
     * document does not matter.
     */
    private static final String XMLSCHEMA_NAMESPACE_URI  = "http://www.w3.org/2001/XMLSchema-instance";
    private static final String SCHEMALOCATION           = "schemaLocation";
    private static final String NO_NAMESPACE_SCHEMALOCATION = "noNamespaceSchemaLocation";

    private final File _file;
    private String _namespaceUri;
    private String _systemId;
    private String _schemaLocation;
    private String _rootElementName;

    /* the file is only read when no root element name is provided.
    */
    public XmlMetaData(final File xmlFile, String rootElementNamespace, String rootElementName) throws XMLStreamException, IOException {
        _file = xmlFile;
        _namespaceUri = rootElementNamespace;
        _rootElementName = rootElementName;
        if (_rootElementName == null) parseFile();
    }

    /*
    read the file up to the root element and take its name, its namespace (if not empty),
    its schemaLocation and the DTD system id, if any.
    */
    private void parseFile() throws IOException, XMLStreamException {
        XMLStreamReader reader = null;
        UTF8BOMSkippingInputStream in = null;
        try {
            in = new UTF8BOMSkippingInputStream(new BufferedInputStream(Files.newInputStream(_file.toPath())));
            final XMLInputFactory factory = XMLInputFactory.newInstance();
            // With DTD support off, the doctype is only reported as an event and not processed.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.IS_VALIDATING, Boolean.FALSE);
            factory.setProperty(XMLInputFactory.REPORTER, null);
            reader = factory.createXMLStreamReader(in);
            boolean rootFound = false;
            // Events are handled before next() is called, so the first event seen is the one the
            // reader starts on. Parsing stops after the first start element, so a doctype, which
            // must come before it, is still seen.
            while (reader.hasNext() && !rootFound) {
                switch (reader.getEventType()) {
                    case XMLStreamReader.START_ELEMENT : {
                        if (!rootFound) rootFound = true;
                        _rootElementName = reader.getLocalName();
                        // An empty namespace on the root keeps the value passed to the
                        // constructor.
                        if (reader.getNamespaceURI() != null && !"".equals(reader.getNamespaceURI())) _namespaceUri = reader.getNamespaceURI();
                        // The first attribute that matches either name wins, whether it is
                        // noNamespaceSchemaLocation or schemaLocation.
                        for (int i = 0; i<reader.getAttributeCount(); i++) {
                            if (XMLSCHEMA_NAMESPACE_URI.equals(reader.getAttributeNamespace(i)) && NO_NAMESPACE_SCHEMALOCATION.equals(reader.getAttributeLocalName(i))) {
                                _schemaLocation = reader.getAttributeValue(i);
                                break;
                            } else if (XMLSCHEMA_NAMESPACE_URI.equals(reader.getAttributeNamespace(i)) && SCHEMALOCATION.equals(reader.getAttributeLocalName(i))) {
                                _schemaLocation = reader.getAttributeValue(i);
                                break;
                            }
                        }
                        break;
                    }
                    case XMLStreamReader.DTD : {
                        final String doctype = reader.getText();
                        if (reader instanceof XMLStreamReader2) _systemId = ((XMLStreamReader2) reader).getDTDInfo().getDTDSystemId();
                        else {
                            // take the quoted part of the doctype ending in "dtd"
                            Pattern pattern = Pattern.compile("[\\\"\\']([^\\\"\\']*[dD][tT][dD])[\\\"\\']");
                            Matcher matcher = pattern.matcher(doctype);
                            // The match is the first quoted literal whose content ends in "dtd",
                            // and group(1) drops the quotes. For example, <!DOCTYPE a SYSTEM
                            // "x.dtd"> gives x.dtd.
                            if (matcher.find()) _systemId = matcher.group(1);
                            else _systemId = null;
                        }
                        break;
                    }
                }
                reader.next();
            }
        }finally{
            // Errors while closing are ignored so they do not replace an exception thrown while
            // parsing.
            try{ reader.close(); } catch(Exception e) {}
            try{ in.close(); } catch(Exception e) {}
        }
    }
    /**
    <p>
    either the namespace provided to the constructor, or the non-empty namespace found on the root element.
    </p>
    */
    public String getNamespaceUri() {
        return _namespaceUri;
    }
    public String getRootElementName() {
        return _rootElementName;
    }

    public String getSchemaLocation() {
        return _schemaLocation;
    }

    public String getSystemId() { return _systemId; }

    public File getFile() { return _file;}

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        if (_namespaceUri != null) builder.append("'").append(_namespaceUri).append("' - ");
        if (_schemaLocation != null) builder.append("'").append(_schemaLocation).append("' - ");
        if (_systemId != null) builder.append("'").append(_systemId).append("' - ");
        if (_rootElementName != null) builder.append("'").append(_rootElementName).append("' - ");
        return builder.toString();
    }

}
