/*
 * Collects values from a StAX event stream for one XPath-like expression, so the caller must feed
 * it start, text and end events along with the current path and depth. The constructor splits the
 * expression into an element path, an optional attribute name and an optional function wrapper.
 * Each start element is matched by depth and name, with "*" matching any name. Values come from a
 * matching attribute, or else from the element's first text event. A non-repeatable instance stops
 * after the first match, and getValue applies the function to the first value.
 */
package de.seldadex.xmlpipe.message;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * Method to get some values from a StAX Stream on XPath base.
 * Repeatable xpaths can be found multiple times
 *
 */
public class StAXXPath {

	private static final Logger log = LogManager.getLogger("Messenger.StAXXPath");

	private static final String XMLSCHEMA_NAMESPACE_URI = "http://www.w3.org/2001/XMLSchema-instance";

	private static final String SCHEMALOCATION = "schemaLocation";

	private static final String NO_NAMESPACE_SCHEMALOCATION = "noNamespaceSchemaLocation";

	/**
	 * Matches the first "/" plus everything up to a comma, closing parenthesis or quote, e.g.
	 * "/a/b" inside "substring(/a/b, 2)".
	 */
	private static final String XPATH_ELEMENT_REGEX = "/[^,)']+";
	
	private final String _elementNeeded;

	private String _attributeNeeded;

	private int _levelNeeded;

	private String _xpath;

	/**
	 * Expression with the path swapped for "'%s'", e.g. "substring('%s', 2)"; null when the input
	 * is a bare path.
	 */
	private String _xpathFunction;
	
	private final List<String> _values = new ArrayList<>();

	private QName _qname;

	private String _schemaLocation;

	private boolean _found;
	
	private boolean _preFound;
	
	private boolean _elementFound;
	
	/**
	 * Number of matched elements; handleEndElement compares it with the value count to add empty
	 * strings.
	 */
	private int _foundElementCount = 0;
	
	/**
	 * Depth of the last match; a lower depth in handleEndElement ends collection after a match.
	 */
	private int _foundElementXPath = -1;
	
	private String _elementName;
	
	private boolean _repeatable;

	public StAXXPath(final String xpath) {
		_xpath = extractXPathElement(xpath);
		if (!_xpath.equals(xpath)) {
			// Every occurrence of the extracted path is replaced, not only the first one.
			_xpathFunction = xpath.replace(_xpath, "'%s'");
		}
		StringTokenizer tokens = new StringTokenizer(_xpath, "/");
		_levelNeeded = tokens.countTokens();
		// For "/a/b/@id" there are 3 tokens, the element becomes "/a/b" (offset-1 drops the
		// slash), the attribute becomes "id" and the level becomes 2.
		int offset = _xpath.indexOf('@');
		if(offset == -1) {
			_elementNeeded = _xpath;
		}else {
			_elementNeeded = _xpath.substring(0, offset-1);
			_attributeNeeded = _xpath.substring(offset+1);
			_levelNeeded--;
		}
	}

	private String extractXPathElement(String xPath) {
		Pattern pattern = Pattern.compile(XPATH_ELEMENT_REGEX);
		Matcher matcher = pattern.matcher(xPath);
		if (matcher.find()) {
			return matcher.group();
		}
		return xPath;
	}

	public StAXXPath(final String xpath, final boolean repeatable) {
		this(xpath);
		_repeatable = repeatable;
	}

	/**
	 * Does nothing once _found is set, so a non-repeatable instance keeps only its first match.
	 */
	public void handleStartElement(final XMLStreamReader reader, final int xpathLevel, final String currentXpath) {
		if(!_found && isMatched(currentXpath)) {
			_qname = reader.getName();
			_foundElementXPath = xpathLevel;
			if(_attributeNeeded != null) {
				for(int i = 0; i < reader.getAttributeCount(); i++) {
					if(_attributeNeeded.equals(reader.getAttributeName(i).getLocalPart())) {
						_values.add(reader.getAttributeValue(i));
						_preFound = true;
						// A repeatable instance stays open, so later matching elements add more
						// values.
						if (!_repeatable) {
							_found = true;
						}
						break;
					}
				}
			}else {
				// Replaces the pattern with the concrete path, so after a "*" match getXPath
				// returns the real element path.
				_xpath = currentXpath;
				_elementFound = true;
				_foundElementCount++;
				// Only attributes in the XMLSchema-instance namespace count, and the first
				// schemaLocation or noNamespaceSchemaLocation found is kept.
				for(int i = 0; i < reader.getAttributeCount(); i++) {
					if(XMLSCHEMA_NAMESPACE_URI.equals(reader.getAttributeNamespace(i)) &&
							NO_NAMESPACE_SCHEMALOCATION.equals(reader.getAttributeLocalName(i))) {
						_schemaLocation =  reader.getAttributeValue(i);
						break;
					}else if(XMLSCHEMA_NAMESPACE_URI.equals(reader.getAttributeNamespace(i)) &&
							SCHEMALOCATION.equals(reader.getAttributeLocalName(i))) {
						_schemaLocation = reader.getAttributeValue(i);
						break;
					}
				}
			}
		}
	}

	private boolean isMatched(final String currentXpath) {
		StringTokenizer currentXpathST = new StringTokenizer(currentXpath, "/");
		if(_levelNeeded != currentXpathST.countTokens()) return false;
		StringTokenizer xpathST = new StringTokenizer(_elementNeeded, "/");
		while(xpathST.hasMoreTokens()) {
			String elementName = xpathST.nextToken();
			String currentElementName = currentXpathST.nextToken();
			if(elementName.equals("*")) {
				// Only the last wildcard segment's name is kept when the pattern has several.
				_elementName = currentElementName;
			}else if(!elementName.equals(currentElementName)) {
				return false;
			}
		}
		return true;
	}

	public void handleEndElement(final int xpathLevel) {
		if(_elementFound){
			// An empty matched element, with no text event, gets "" so each match still has one
			// value.
			if(_values.size() < _foundElementCount) {
				_values.add("");
			}
			_elementFound = false;
			_preFound = true;
			if (!_repeatable) {
				_found = true;
			}
		}else if(_preFound && xpathLevel < _foundElementXPath) {
			_found = true;
		}
	}

	public void handleText(final XMLStreamReader reader) {
		if(_elementFound) {
			// Only the first text event after a match is kept, because _elementFound is cleared
			// right after it.
			String text  = reader.getText(); 
			if(text != null) {
				_values.add(text.trim());
			}
			_elementFound = false;
			_preFound = true;
			if (!_repeatable) {
				_found = true;
			}
		}
	}
	
	public String getValue() {
		if(!_values.isEmpty()) {
			// Only the first collected value is returned. The function is evaluated against a
			// dummy "<root/>" document because the value is passed in as an XPath variable. If
			// evaluation fails, the raw value is returned.
			String value = _values.getFirst();
			if (_xpathFunction != null) {
				try {
					XPathFactory xpathFactory = XPathFactory.newInstance();
					XPath xpath = xpathFactory.newXPath();
					final String literal = value;
					xpath.setXPathVariableResolver(name -> literal);
					value = xpath.evaluate(
							String.format(_xpathFunction.replace("'%s'", "$value")),
							new InputSource(new StringReader( "<root/>")));
				} catch (Exception e) {
					log.debug("{} while evaluating XPath function [{}]: {}",e.getClass().getName(), _xpathFunction, e.toString());
				}
			}
			return value;
		}
		return null;
	}
	
	public List<String> getValues() {
		return _values;
	}
	
	public String getElementName() {
		return _elementName;
	}
	
	public String getXPath() {
		return _xpath;
	}

	public QName getQName() {
		return _qname;
	}

	public String getSchemaLocation() {
		return _schemaLocation;
	}

	public boolean isFound() {
		return _found;
	}
	
	public void reset() {
		_preFound = false;
		_found = false;
		_elementFound = false;
		_values.clear();
		_qname = null;
		_schemaLocation = null;
	}

}
