package de.seldadex.xmlpipe.message;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

/**
 * XPath object of the SAX xml parser
 */
public class SAXPath {

	private String _elementNeeded;
	private String _attributeNeeded;
	private int _levelNeeded;
	private final String _xpath;
	private final boolean _repeatable;

	private final ArrayList _values = new ArrayList();

	private boolean _found;
	private boolean _elementFound;

	public SAXPath(final String xpath, final boolean repeatable) {
		_repeatable = repeatable;
		_xpath = xpath;

		// count the path tokens
		final StringTokenizer tokens = new StringTokenizer(_xpath, "/");
		_levelNeeded = tokens.countTokens();

		final int offset = xpath.indexOf('@');
		if (offset == -1) {
			_elementNeeded = xpath;
		} else {
			// For "/Envelope/Header/@Id", offset - 1 drops the slash before '@'. That gives
			// element "/Envelope/Header" and attribute "Id", and the level drops from 3 tokens to
			// 2.
			_elementNeeded = xpath.substring(0, offset - 1);
			_attributeNeeded = xpath.substring(offset + 1);
			_levelNeeded--;
		}
	}

	/**
	 * Analyses starting element
	 * 
	 * @param qName        local name of the element
	 * @param xpathLevel   depth of the element
	 * @param currentXpath full xpath of the element
	 * @param attributes   attributes of the element
	 */
	public void startElement(final String qName, final int xpathLevel, final String currentXpath, final Attributes attributes) {
		// A non-repeatable path records only its first match; a repeatable one adds a value for
		// each occurrence.
		if ((!_found || _repeatable) && _elementNeeded.equals(currentXpath)) {
			if (_attributeNeeded != null) {
				for (int i = 0; i < attributes.getLength(); i++) {
					// Compared with the qualified name, so a prefixed attribute must carry its
					// prefix in the xpath. A matching element without the attribute adds nothing.
					if (_attributeNeeded.equals(attributes.getQName(i))) {
						_values.add(attributes.getValue(i));
						_found = true;
						break;
					}
				}
			} else {
				_elementFound = true;
			}
		}
	}

	/**
	 * Analyses closing element
	 * 
	 * @return <code>true</code> if the searched element was closed
	 */
	public boolean endElement() {
		// element closed without text: record an empty value
		if (_elementFound) {
			_elementFound = false;
			_found = true;
			// An empty occurrence adds "" only while nothing has been recorded, so repeated empty
			// elements give a single value.
			if(_values.isEmpty()) {
				_values.add("");
			}
			return true;
		}
		return false;
	}

	/**
	 * Handles text given for an analyzed element
	 * 
	 * @param text Text given for current xpath
	 * @return always <code>false</code>
	 */
	public boolean handleText(final String text) {
		boolean result = false;

		// Only the first text callback after the match is recorded, trimmed. Clearing
		// _elementFound means later text chunks and the following endElement add nothing for that
		// occurrence.
		if (_elementFound) {
			if (text != null) {
				_values.add(text.trim());
			}

			_elementFound = false;
			_found = true;
		}
		return result;
	}

	/**
	 * Resets state of current xpath to begin searching again
	 */
	public void reset() {
		_found = false;
		_elementFound = false;
		_values.clear();
	}

	public boolean isFound() {
		return _found;
	}

	/**
	 * Returns the value of current xpath.
	 * 
	 * @return null if no value found or a String object with the value found, in case of multiple
	 *         values a concatenation of the values found for this path
	 */
	public String getValue() {
		if(_values.size() == 0) {
			return null;
		} else if(_values.size() == 1) {
			return (String) _values.get(0);
		} else {
			// Several values come back as one list string, e.g. "[a, b]".
			return _values.toString();
		}
	}

	public String getValue(final int i) {
		return (String) _values.get(i);
	}

	public int getValueCount() {
		return _values.size();
	}

	/**
	 * Returns the xpath of the SAXPath.
	 */
	public String getXPath() {
		return _xpath;
	}
}
