package de.seldadex.xmlpipe.message;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * One replacement rule. It matches at most once until reset() is called.
 */
public class StAXWriteXPath {

	private String _elementNeeded;
	
	private String _attributeNeeded;
	
	private final String _xpath;
	
	private final String _newValue;
	
	private boolean _found;
	
	public StAXWriteXPath(final String xpath, final String newValue) {
		_xpath = xpath;
		_newValue = newValue;

		// For "a/b/@c" the element part is "a/b" (offset-1 drops the separator before '@') and the
		// attribute part is "c". An '@' at index 0 makes substring throw.
		int offset = xpath.indexOf('@');
		if(offset == -1) {
			_elementNeeded = xpath;
		}else {
			_elementNeeded = xpath.substring(0, offset-1);
			_attributeNeeded = xpath.substring(offset+1);
		}
	}

	/**
	 * Writes the custom xpath, if the element needs to be replaced
	 * @return true, if the element needs to be replaced
	 * @throws XMLStreamException
	 */	
	public boolean handleStartElement(final XMLStreamReader reader, final XMLStreamWriter writer, final int xpathLevel, final String currentXpath) throws XMLStreamException {
		boolean result = false;
		// Element rules apply only when no attribute part was given. A null new value writes
		// nothing but still counts as found and returns true.
		if(!_found && _elementNeeded.equals(currentXpath) && _attributeNeeded == null) {
			if(_newValue != null) {
				writer.writeCharacters(_newValue);
			}
			_found = true;
			result = true;
		}
		return result;
	}

	/**
	 * Writes the custom xpath, if the attribute needs to be replaced
	 * (like schemaLocation)
	 * @return true, if the element needs to be replaced
	 * @throws XMLStreamException
	 */	
	public boolean handleAttributes(final XMLStreamReader reader, final XMLStreamWriter writer, final int xpathLevel, final String currentXpath, final int attributeId) throws XMLStreamException {
		boolean result = false;
		if(!_found && _elementNeeded.equals(currentXpath) && _attributeNeeded != null) {
			// Matching uses the attribute's local name only. The rewritten attribute keeps its
			// original prefix and namespace; only the value changes.
			if(_attributeNeeded.equals(reader.getAttributeName(attributeId).getLocalPart())) {
				writer.writeAttribute(
						reader.getAttributePrefix(attributeId),
						reader.getAttributeNamespace(attributeId),
						reader.getAttributeLocalName(attributeId),
						_newValue);
				_found = true;
				result = true;
			}
		}
		return result;
	}

	public String getXPath() {
		return _xpath;
	}
	
	public boolean isFound() {
		return _found;
	}
	
	public void reset() {
		_found = false;
	}
	
	/**
	 * Writes the custom xpath, if the namespace of the root element of the document
	 * needs to be replaced
	 * @return true, if the element needs to be replaced
	 * @throws XMLStreamException
	 */	
	public boolean handleNamespaceAttributes(final XMLStreamReader reader, final XMLStreamWriter writer, final int xpathLevel, final String currentXpath, final int attributeId) throws XMLStreamException {
		boolean result = false;
		if(!_found && _elementNeeded.equals(currentXpath) && _attributeNeeded != null) {
			final String prefix = reader.getNamespacePrefix(attributeId);
			final String name = (prefix == null || prefix.isEmpty()) ? "xmlns" : prefix;
			if(_attributeNeeded.equals(name)) {
				writer.writeNamespace(prefix, _newValue);
				_found = true;
				result = true;
			}
		}
		return result;
	}

}
