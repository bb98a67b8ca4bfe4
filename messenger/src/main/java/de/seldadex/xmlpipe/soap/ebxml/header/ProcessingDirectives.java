/*
 * Reads and writes a SOAP header block of processing directives as a string-to-string map. The
 * parsing constructor takes one of two paths: the directives element in its own namespace yields
 * one entry per Value child, keyed by its type attribute, and any other element is serialized
 * whole, stripped of the envelope's mustUnderstand attribute and stored under the single key
 * EbXMLParameter. generateSOAP reverses this, rebuilding the stored element when EbXMLParameter is
 * present and otherwise writing every entry as a Value child. buildDocument and nodeToString share
 * the static factories configured once in the static block.
 */
package de.seldadex.xmlpipe.soap.ebxml.header;

import de.seldadex.xmlpipe.adapter.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import jakarta.xml.soap.Name;
import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPHeader;
import jakarta.xml.soap.SOAPHeaderElement;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class ProcessingDirectives extends HeaderExtension {

	private static final String EBXML_DIRECTIVE_VALUE = "Value";
	private static final String EBXML_DIRECTIVE_TYPE = "type";
	private final static DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
	private final static TransformerFactory transformerFactory = TransformerFactory.newInstance();
	
	static {
		dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		dbFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		// Namespace awareness is needed so that getLocalName, getPrefix and getNamespaceURI on
		// parsed nodes return usable values when generateSOAP rebuilds the element.
		dbFactory.setNamespaceAware(true);
		
		transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		transformerFactory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
	}
	
	/**
	 * Held by reference: the map-taking constructor stores the caller's map and getDirectives
	 * hands it back, so outside changes show up here.
	 */
	final private HashMap<String,String> _directives;
	
	public ProcessingDirectives(final SOAPElement elem, final SOAPEnvelope env) throws SOAPException {
		super(elem, env);
		
		_directives = new HashMap<String,String>();
		
		Name elementName = elem.getElementName();		
		
		// Local name and namespace URI are compared case-insensitively.
		if( compare(elementName, "ProcessingDirectives", "http://www.callalor-consulting.de/xmlpipe/processing-directives")) {
			final Iterator<?> it = elem.getChildElements();
			SOAPElement element = null;
			final Name typeName = env.createName(EBXML_DIRECTIVE_TYPE, "xp", "http://www.callalor-consulting.de/xmlpipe/processing-directives");

			while( it.hasNext() ) {
				final Object subElement = it.next();
				
				if( subElement instanceof SOAPElement ) {
					
					element = (SOAPElement)subElement;
					
					Name name = element.getElementName();
					
					if( compareXP(name, EBXML_DIRECTIVE_VALUE) ) {
											
						// A child without a type attribute gives a null key, which HashMap
						// accepts; a repeated type overwrites the earlier value.
						String key = element.getAttributeValue(typeName);
						String value = element.getValue();
						
						if (StringUtils.isNotBlank(value)) {
							_directives.put(key, value);
						}
					}
					
				}
				
			}
		} else {
			//Directive is any other ebXML parameter
			try {
				//Build Document
				final Document doc = buildDocument(nodeToString(elem));
				
				// The serialized element is the document's only top-level node, so the first child
				// is that element.
				final Node firstNode = doc.getFirstChild();
				
				//All attributes of the root
				final NamedNodeMap attributes = firstNode.getAttributes();
				
				//check if the SOAP Prefix must understand attribute is set
				final String mustUnderstandName = env.getPrefix() + ":mustUnderstand";
				
				// Attributes are looked up by qualified name, so this only matches when the
				// attribute uses the envelope's own prefix; the prefix declaration is removed only
				// in that case.
				if (attributes.getNamedItem(mustUnderstandName) != null) {
					
					//remove the soap must understand attribute
					attributes.removeNamedItem(mustUnderstandName);
					
					//remove the SOAP namespace declaration if present
					final String soapNSName = "xmlns:" + env.getPrefix();
					if (attributes.getNamedItem(soapNSName) != null) {
						attributes.removeNamedItem(soapNSName);
					}
				}
				
				//convert node to string
				final String ebXmlParameter = nodeToString(doc);
				if (StringUtils.isNotBlank(ebXmlParameter)) {
					_directives.put("EbXMLParameter", ebXmlParameter);
				}
			} catch (Exception e) {
				throw new SOAPException("Could not read ebXML parameters.", e);
			}
			
		}
	}
	
	/**
	 * Wraps the given map without copying; generateSOAP writes nothing if it is null or empty.
	 */
	public ProcessingDirectives(final HashMap<String,String> data) {
		super();
		_directives = data;
	}
	
	private Document buildDocument(final String node) throws ParserConfigurationException, SAXException, IOException {
		final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		// A new builder is taken from the shared factory on every call.
		return dBuilder.parse(new ByteArrayInputStream(node.getBytes()));
	}
	
	private String nodeToString(Node node) throws TransformerException {
	   StringWriter sw = new StringWriter();
	   Transformer t = transformerFactory.newTransformer();
	   // Without the declaration the stored EbXMLParameter string holds just the element markup.
	   t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	   t.setOutputProperty(OutputKeys.INDENT, "no");
	   t.transform(new DOMSource(node), new StreamResult(sw));
	   return sw.toString();
	}
	
	/**
	 * When EbXMLParameter is present only that entry is written and any other entries are ignored.
	 */
	public void generateSOAP(final SOAPHeader ebHeader, final SOAPEnvelope envelope) throws SOAPException {
		if (_directives != null && _directives.size() > 0) {
			
			final String ebXmlParameter = _directives.get("EbXMLParameter");
			
			if (ebXmlParameter != null) {
				try {
					
					final Document doc = buildDocument(ebXmlParameter);

					//retrieve the root node
					Node node = doc.getFirstChild();
					
					//Create a new ebXML header element 
					Name rootName = envelope.createName(node.getLocalName(), node.getPrefix(), node.getNamespaceURI());
					// The header element reuses the parsed root's local name, prefix and
					// namespace.
					SOAPHeaderElement ebHeaderElement = ebHeader.addHeaderElement(rootName);
					
					//set all attributes
					NamedNodeMap attributes = node.getAttributes();
					// Copies each root attribute as the DOM reports it, including namespace
					// declarations.
					for( int i=0; i<attributes.getLength(); i++ ) {
						Node attribute = attributes.item(i);
						ebHeaderElement.addAttribute(envelope.createName(attribute.getLocalName(), attribute.getPrefix(), attribute.getNamespaceURI()),attribute.getNodeValue());
					}
					
					//add ebXML must understand
					this.setMustUnderstand(false);
					this.generateMustUnderstand(ebHeaderElement, envelope);
					
					//iterate of all childs
					node = ebHeaderElement.getOwnerDocument().importNode(node, true);
					final NodeList nodeList = node.getChildNodes();
					
					int length =nodeList .getLength(); 
					
					// Always takes item(0) of the live child list: comments are dropped, text is
					// copied as a text node and removed, and other nodes are appended to the
					// header, which moves them out of the list. For children text, element and
					// comment the length goes 3, 2, 1, 0 and the loop ends.
					while ((length = nodeList.getLength()) > 0) {
						final Node subNode = nodeList.item(0);
						
						if(subNode instanceof Comment ) {
							node.removeChild(subNode);
						}else if( subNode instanceof Text ) {
							ebHeaderElement.addTextNode(subNode.getTextContent());
							node.removeChild(subNode);
						} else {
							ebHeaderElement.appendChild(subNode);
						}
						
						// Every pass must shorten the list; if a pass leaves the length unchanged
						// the loop would never end, so it fails instead.
						if (length == nodeList.getLength()){
							throw new Exception("Detect an endless recursion by writing ebXML parameters.");
						}
					}
				} catch (Exception e) {
					throw new SOAPException("Could not write ebXML parameters.", e);
				}			
			} else {
				
				// Each entry becomes a Value child whose text is the value and whose type
				// attribute is the key; HashMap iteration fixes no order.
				SOAPHeaderElement ebHeaderElement = ebHeader.addHeaderElement(
						envelope.createName("ProcessingDirectives", "xp", "http://www.callalor-consulting.de/xmlpipe/processing-directives"));
				this.setMustUnderstand(false);
				this.generateMustUnderstand(ebHeaderElement, envelope);
				
				final Name valueName = envelope.createName(EBXML_DIRECTIVE_VALUE, "xp", "http://www.callalor-consulting.de/xmlpipe/processing-directives");
				final Name typeName = envelope.createName(EBXML_DIRECTIVE_TYPE, "xp", "http://www.callalor-consulting.de/xmlpipe/processing-directives");
				final Iterator<String> iter = _directives.keySet().iterator();
				
				while( iter.hasNext() ) {
					final String key = iter.next();			
					final String value = _directives.get(key);
					
					SOAPElement valueElement = ebHeaderElement.addChildElement(valueName);
					valueElement.addTextNode(value);
					valueElement.addAttribute(typeName, key);
				}
			}
		}
	}
	
	public HashMap<String,String> getDirectives() {
		return _directives;
	}
	
	/**
	 * Matches only names in the directives namespace, case-insensitively, like compare.
	 */
	protected final boolean compareXP(final Name got, final String localName) {
		return got.getLocalName().equalsIgnoreCase(localName) && got.getURI().equalsIgnoreCase("http://www.callalor-consulting.de/xmlpipe/processing-directives");
	}
	
    private final boolean compare(final Name got, final String localName, final String nameSpaceURI) {
        return got.getLocalName().equalsIgnoreCase(localName) && got.getURI().equalsIgnoreCase(nameSpaceURI);
	}
}
