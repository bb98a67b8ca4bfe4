package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.XmlFactories;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.IOException;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A simple helper class.
 *
 */
public class SOAPUtil {

	private static final Logger LOG = LogManager.getLogger("Messenger.SOAPUtil");

	/**
	 * Shared factory. A new Transformer is created per call because Transformer instances must not
	 * be used by concurrent threads.
	 */
	private static TransformerFactory _transformerFactory;

	/*
	 * Create static TransformerFactory instance for future transformation,
	 * If an exception is thrown, it is logged.
	 */
	static {
		try {
			_transformerFactory = XmlFactories.createTransformerFactory();
		} catch (Exception ex) {
			LOG.error(ex.getMessage());
		}
	}

	/**
	 * Serializes a SOAP Message to a DOM-Document.
	 *
	 * @param soapMessage SOAP message
	 * @return DOM document of the message
	 * @throws SOAPException                        if transforming the SOAP body fails
	 * @throws TransformerException                 if transforms fails
	 * @throws TransformerConfigurationException    if creation of a transformer fails
	 */
	public static Document toDocument(final SOAPMessage soapMessage)
			throws TransformerConfigurationException, TransformerException, SOAPException, IOException {
		// The header is left unchanged.
		return toDocument(soapMessage, false);
	}

	/**
	 * Serializes a SOAP Message to a DOM-Document and applies optionally conditioning for XML-c14n.
	 *
	 * @param soapMessage SOAP message
	 * @param removeNsPrefixAttrFromHeader remove attributes of the soap header whose value is the SOAP 1.2
	 *     envelope namespace, e.g. xmlns:soap="http://www.w3.org/2003/05/soap-envelope"
	 * @return DOM document of the message
	 * @throws SOAPException                        if transforming the SOAP body fails
	 * @throws TransformerException                 if transforms fails
	 * @throws TransformerConfigurationException    if creation of a transformer fails
	 */
	public static Document toDocument(final SOAPMessage soapMessage, final boolean removeNsPrefixAttrFromHeader)
			throws TransformerConfigurationException, TransformerException, SOAPException, IOException {

		Source src = soapMessage.getSOAPPart().getContent();

		Transformer transformer = _transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMResult result = new DOMResult();

		transformer.transform(src,result);
		// No node was given to the DOMResult, so the transformer creates a new Document and
		// returns it here.
		Document document = (Document) result.getNode();
		if (removeNsPrefixAttrFromHeader) {
			removeNsPrefixAttrFromHeader(document);
		}
		return document;
	}

	private static void removeNsPrefixAttrFromHeader(final Document document) {
		// Only the very first child nodes are inspected. Any whitespace text or comment before
		// Envelope or Header means nothing is removed.
		Node envelope = document.getFirstChild();
		if (envelope != null && "Envelope".equals(envelope.getLocalName())) {
			Node header = envelope.getFirstChild();
			if (header != null && "Header".equals(header.getLocalName())) {
				NamedNodeMap attributes = header.getAttributes();
				for (int i = 0; i < attributes.getLength(); i++) {
					Attr attribute = (Attr) attributes.item(i);
					// Attributes are matched by value rather than name, and only the SOAP 1.2
					// envelope namespace counts, so SOAP 1.1 declarations stay.
					if ("http://www.w3.org/2003/05/soap-envelope".equals(attribute.getTextContent())) {
						((Element)header).removeAttributeNode(attribute);
					}
				}
			}
		}
	}
}
