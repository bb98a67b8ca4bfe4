package de.seldadex.xmlpipe.message;

import de.seldadex.common.io.UTF8BOMSkippingInputStream;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Streams an XML document once and collects the values of the given {@link StAXXPath}s. Reading
 * stops as soon as every path is found.
 */
public class XmlParser {

	/**
	 * The document could not be read as XML.
	 */
	public static class XmlParserException extends Exception {

		private static final long serialVersionUID = 1L;

		public XmlParserException(final String message, final Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * @return the value of each path (null where the document has none), in the order given
	 */
	public Map<StAXXPath, String> parse(final InputStream inputStream, final List<StAXXPath> xpaths) throws XmlParserException {
		XMLStreamReader reader = null;
		try {
			final XMLInputFactory factory = XMLInputFactory.newInstance();
			factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			factory.setProperty(XMLInputFactory.IS_VALIDATING, false);
			reader = factory.createXMLStreamReader(new UTF8BOMSkippingInputStream(inputStream));
			// element path per depth; depth 0 is "", so <a><b> gives "/a" and "/a/b"
			final List<String> path = new ArrayList<>();
			path.add("");
			int level = 0;
			while (!allFound(xpaths) && reader.hasNext()) {
				switch (reader.getEventType()) {
				case XMLStreamConstants.START_ELEMENT:
					final String current = path.get(level) + "/" + reader.getLocalName();
					level++;
					path.add(level, current);
					for (final StAXXPath xpath : xpaths) {
						xpath.handleStartElement(reader, level, current);
					}
					break;
				case XMLStreamConstants.END_ELEMENT:
					for (final StAXXPath xpath : xpaths) {
						xpath.handleEndElement(level);
					}
					path.remove(level);
					level--;
					break;
				case XMLStreamConstants.CHARACTERS:
					for (final StAXXPath xpath : xpaths) {
						xpath.handleText(reader);
					}
					break;
				default:
					break;
				}
				reader.next();
			}
		} catch (final XMLStreamException e) {
			throw new XmlParserException("could not parse xml: " + e.getMessage(), e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final XMLStreamException e) {
					// nothing more to read
				}
			}
		}
		final Map<StAXXPath, String> values = new LinkedHashMap<>();
		for (final StAXXPath xpath : xpaths) {
			values.put(xpath, xpath.getValue());
		}
		return values;
	}

	private static boolean allFound(final List<StAXXPath> xpaths) {
		for (final StAXXPath xpath : xpaths) {
			if (!xpath.isFound()) {
				return false;
			}
		}
		return true;
	}
}
