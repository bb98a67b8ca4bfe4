package de.seldadex.xmlpipe.message;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * Holds replacement rules in insertion order. Each handler asks the rules in that order and stops
 * at the first one that reports a match, so at most one rule writes output per event.
 */
public class StAXWriteContainer {

	private final ArrayList<StAXWriteXPath> _customXPaths = new ArrayList<>();
	
	/**
	 * Add some XPaths to a parser
	 * @param xpath XPath to replace
	 * @param replaceText The string to replace the XPath with
	 */
	public void addCustomXPath(final String xpath, final String replaceText) {
		_customXPaths.add(new StAXWriteXPath(xpath, replaceText));
	}
	
	/**
	 * Writes the custom xpath, if the element needs to be replaced
	 * @return true, if the element needs to be replaced
	 * @throws XMLStreamException
	 */
	public boolean handleStartElement(final XMLStreamReader reader, final XMLStreamWriter writer, final int xpathLevel, final String currentXpath) throws XMLStreamException {
		boolean result = false;
		Iterator<StAXWriteXPath> iter = _customXPaths.iterator();
		StAXWriteXPath xpath;
		// Stops at the first rule that returns true. A later rule for the same path is only
		// consulted once the earlier one is marked found and no longer matches.
		while (iter.hasNext() && !result) {
			xpath = iter.next();
			result = xpath.handleStartElement(reader, writer, xpathLevel, currentXpath);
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
		Iterator<StAXWriteXPath> iter = _customXPaths.iterator();
		StAXWriteXPath xpath;
		while (iter.hasNext() && !result) {
			xpath = iter.next();
			result = xpath.handleAttributes(reader, writer, xpathLevel, currentXpath, attributeId);
		}
		return result;
	}

	/**
	 * At the end of the XML Stream: check, if all elements/attributes were found
	 * @return true, if all elements and attributes were found
	 */
	public boolean elementsFound() {
		boolean found = true;
		Iterator<StAXWriteXPath> it = _customXPaths.iterator();
		while (it.hasNext()) {
			StAXWriteXPath xpath = it.next();
			// Every rule must have matched at least once. With no rules added, this returns true.
			found = found && xpath.isFound();
		}
		return found;
	}

	/**
	 * Writes the custom xpath, if the namespace of the root element of the document
	 * needs to be replaced
	 * @return true, if the element needs to be replaced
	 * @throws XMLStreamException
	 */
	public boolean handleNamespaceAttributes(final XMLStreamReader reader, final XMLStreamWriter writer, final int xpathLevel, final String currentXPath, final int attributeId) throws XMLStreamException {
		boolean result = false;
		Iterator<StAXWriteXPath> iter = _customXPaths.iterator();
		StAXWriteXPath xpath;
		while (iter.hasNext() && !result) {
			xpath = iter.next();
			result = xpath.handleNamespaceAttributes(reader, writer, xpathLevel, currentXPath, attributeId);
		}
		return result;
	}

}
