/*
 * Checks that XmlParser evaluates several StAXXPath expressions over one stream and returns a map
 * keyed by each expression. The document starts with a byte order mark and uses a default
 * namespace, yet the unprefixed paths still match. A path with no match maps to null.
 */
package de.seldadex.xmlpipe.message;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class XmlParserTest {

	private static final String XML = "\uFEFF<?xml version=\"1.0\"?><Env xmlns=\"urn:x\"><Head id=\"h1\"><To>B</To></Head>"
			+ "<Body><Doc type=\"Order\"><No> 42 </No></Doc></Body></Env>";

	@Test
	void extractsElementTextAndAttributes() throws Exception {
		final StAXXPath text = new StAXXPath("/Env/Body/Doc/No");
		final StAXXPath attribute = new StAXXPath("/Env/Body/*/@type");
		final StAXXPath function = new StAXXPath("concat('to-',/Env/Head/To)");
		final StAXXPath missing = new StAXXPath("/Env/Body/Doc/Missing");
		final Map<StAXXPath, String> values = new XmlParser().parse(
				new ByteArrayInputStream(XML.getBytes(StandardCharsets.UTF_8)), List.of(text, attribute, function, missing));
		// The element text " 42 " comes back trimmed to "42".
		assertEquals("42", values.get(text));
		assertEquals("Order", values.get(attribute));
		assertEquals("to-B", values.get(function));
		assertNull(values.get(missing));
	}

	@Test
	void functionKeepsApostropheInValue() throws Exception {
		final StAXXPath function = new StAXXPath("concat('to-',/Env/Head/To)");
		final Map<StAXXPath, String> values = new XmlParser().parse(new ByteArrayInputStream(
				"<Env><Head><To>O'Neil</To></Head></Env>".getBytes(StandardCharsets.UTF_8)), List.of(function));
		// The apostrophe inside the element value must not cut the concat result short.
		assertEquals("to-O'Neil", values.get(function));
	}
}
