/*
 * Reads XML files and streams into DOM documents, writes DOM documents back out, and checks
 * whether a file begins as XML. The builder and transformer factories are static and shared by
 * every caller. Each call takes a new builder or transformer from its factory while holding that
 * factory's lock, then uses it outside the lock. The File overloads only open a buffered stream
 * and hand it to the stream overloads.
 */
package de.seldadex.xmlpipe.messenger.util;

import de.seldadex.xmlpipe.XmlFactories;
import de.seldadex.common.io.UTF8BOMSkippingInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLStreamReader;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XmlUtil {

    private static final Logger LOGGER = LogManager.getLogger("Messenger." + XmlUtil.class.getName());
    private static final DocumentBuilderFactory _documentBuilderFactory = XmlFactories.createDocumentBuilderFactory(false, false);
    private static final TransformerFactory _transformerFactory = XmlFactories.createTransformerFactory();


    public static void writeDocument(final File xmlFile, Document document) throws IOException,
            TransformerException {
        OutputStream fileOutputStream = null;
        try {
            // Flushing before close pushes the buffered bytes out. A failure while closing is
            // swallowed, so it cannot replace an exception thrown by the write.
            fileOutputStream = new BufferedOutputStream(Files.newOutputStream(xmlFile.toPath()));
            writeDocument(fileOutputStream, document);
            fileOutputStream.flush();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) { /*ignore*/ }
            }
        }
    }

    public static void writeDocument(final OutputStream outputStream, Document document)
            throws FileNotFoundException,
            TransformerException {

        DOMSource source = new DOMSource(document);
        StreamResult result = new StreamResult(outputStream);

        // Write the DOM document to the output stream
        Transformer transformer = null;

        // note: TransformerFactory is not thread-safe
        synchronized (_transformerFactory) {
            // Only the factory call needs the lock, because each call gets its own Transformer and
            // runs transform on it without the lock.
            transformer = _transformerFactory.newTransformer();
        }

        // Setting "no" here means the XML declaration is written at the top of the output.
        transformer.setOutputProperty(
                OutputKeys.OMIT_XML_DECLARATION,
                "no");

        // With "no", the transformer adds no whitespace of its own, so the output keeps the
        // document's own layout.
        transformer.setOutputProperty(
                OutputKeys.INDENT,
                "no");

        transformer.transform(source, result);
    }

    private static DocumentBuilder getDocumentBuilder() {
        DocumentBuilder documentBuilder = null;
        synchronized (_documentBuilderFactory) {
            try {
                documentBuilder = _documentBuilderFactory.newDocumentBuilder();
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
        }
        // Every external entity or DTD reference resolves to an empty stream, so the parser never
        // fetches it and parses it as empty.
        documentBuilder.setEntityResolver(new EntityResolver() {

            @Override
            public InputSource resolveEntity(String publicId, String systemId)
                    throws SAXException, IOException {

                return new InputSource(new ByteArrayInputStream(new byte[0]));
            }
        });
        return documentBuilder;
    }

    public static Document getDocument(final File file) throws IOException, SAXException {
        // The try-with-resources closes the file once parsing returns or throws.
        try (InputStream fileInputStream = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
            return getDocument(fileInputStream);
        }
    }

    public static Document getDocument(final InputStream inputStream) throws IOException, SAXException {
        return getDocumentBuilder().parse(inputStream);
    }

    /**
     * Checks whether the input file is an XML file or not.
     *
     * @param inputFilePath Path to input file
     * @return true if file is XML, otherwise false
     */
    public static boolean isXml(String inputFilePath) {
        // The wrapper drops a leading UTF-8 byte order mark so that it does not block the parser.
        try (InputStream inputStream = new UTF8BOMSkippingInputStream(new BufferedInputStream(Files.newInputStream(Path.of(inputFilePath))))) {
            final XMLStreamReader xmlStreamReader = XmlFactories.createSecureXmlInputFactory(false).createXMLStreamReader(inputStream);
            // Only the first parse event is read. A file that begins with a well-formed start tag
            // but breaks later still returns true.
            xmlStreamReader.next();
            return true;
        } catch (Exception e) {
            // Any failure gives false, whether the file is missing, unreadable or not XML.
            return false;
        }
    }
}
