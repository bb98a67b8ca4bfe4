/*
 * Builds StAX, SAX, DOM and XSLT factories set up to avoid loading external entities, DTDs,
 * schemas and stylesheets. Each setting goes through a helper that logs a warning and moves on
 * when the implementation rejects it, so a factory is always returned even if only part of the
 * hardening took effect. The static block builds each kind once when the class loads and discards
 * the results, so any unsupported setting is logged at that point, not first on later use.
 */
package de.seldadex.xmlpipe;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

import com.ctc.wstx.shaded.msv_core.verifier.jaxp.DocumentBuilderFactoryImpl;
import com.ctc.wstx.shaded.msv_core.verifier.jaxp.SAXParserFactoryImpl;
import com.ctc.wstx.stax.WstxInputFactory;

import java.io.ByteArrayInputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.stream.XMLInputFactory;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class XmlFactories {
	private final static Log log = LogFactory.getLog("Messenger." + XmlFactories.class.getSimpleName());

	static {
		createSecureXmlInputFactory(false);
		createSAXParserFactory(false, true);
		createDocumentBuilderFactory(false, true);
		createTransformerFactory();
	}

	public static XMLInputFactory createSecureXmlInputFactory(final boolean supportDTD) {
		final XMLInputFactory factory = WstxInputFactory.newFactory();
		// The caller's flag decides whether DTDs are supported at all, while validation, entity
		// replacement and external entities stay off for every caller.
		setProperty(factory, XMLInputFactory.SUPPORT_DTD, supportDTD);
		setProperty(factory, XMLInputFactory.IS_VALIDATING, Boolean.FALSE);
		setProperty(factory, XMLInputFactory.IS_REPLACING_ENTITY_REFERENCES, Boolean.FALSE);
		setProperty(factory, XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		factory.setXMLReporter(null);
		// Any external resource the parser still asks for resolves to an empty stream, so a
		// reference gets no content and triggers no fetch.
		factory.setXMLResolver((publicID, systemID, baseURI, namespace) -> new ByteArrayInputStream(new byte[0]));
		// newFactory is a static method of XMLInputFactory, so the returned type comes from the
		// standard factory lookup and may not be Woodstox. The Woodstox-specific tuning is applied
		// only when it is.
		if (factory instanceof WstxInputFactory wstxFactory) {
			wstxFactory.configureForSpeed();
			// Whitespace in the prolog is reported to the reader as events instead of being
			// dropped.
			wstxFactory.getConfig().doReportPrologWhitespace(true);
		}
		return factory;
	}

	/**
	 * A rejected property is logged and skipped, so one unsupported setting does not stop the
	 * others from being applied.
	 */
	private static void setProperty(final XMLInputFactory factory, final String name, final boolean value) {
		try {
			factory.setProperty(name, value);
		} catch (IllegalArgumentException ignored) {
			log.warn(factory.getClass().getName() + " does not support this property: " + name + " = " + value);
		}
	}

	public static SAXParserFactory createSAXParserFactory(final boolean supportValidation, final boolean disallowDoctype) {
		final SAXParserFactory saxParserFactory = SAXParserFactoryImpl.newInstance();
		saxParserFactory.setNamespaceAware(true);
		saxParserFactory.setValidating(supportValidation);
		setFeature(saxParserFactory, XMLConstants.FEATURE_SECURE_PROCESSING, TRUE);
		setFeature(saxParserFactory, "http://xml.org/sax/features/external-general-entities", FALSE);
		setFeature(saxParserFactory, "http://xml.org/sax/features/external-parameter-entities", FALSE);
		setFeature(saxParserFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", FALSE);
		setFeature(saxParserFactory, "http://apache.org/xml/features/nonvalidating/load-dtd-grammar", FALSE);
		// When set, any document that contains a DOCTYPE declaration fails to parse instead of
		// being processed.
		if (disallowDoctype) {
			setFeature(saxParserFactory, "http://apache.org/xml/features/disallow-doctype-decl", TRUE);
		}
		return saxParserFactory;
	}

	private static void setFeature(final SAXParserFactory saxParserFactory, final String feature, final boolean value) {
		try {
			saxParserFactory.setFeature(feature, value);
		} catch (ParserConfigurationException | SAXNotRecognizedException | SAXNotSupportedException e) {
			log.warn(saxParserFactory.getClass().getName() + " does not support the feature " + feature + " = " + value);
		}
	}

	public static DocumentBuilderFactory createDocumentBuilderFactory(final boolean supportValidation, final boolean disallowDoctype) {
		DocumentBuilderFactory factory = DocumentBuilderFactoryImpl.newInstance();
		factory.setNamespaceAware(true);
		factory.setValidating(supportValidation);
		setFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, TRUE);
		setFeature(factory, "http://xml.org/sax/features/external-general-entities", FALSE);
		setFeature(factory, "http://xml.org/sax/features/external-parameter-entities", FALSE);
		setFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", FALSE);
		if (disallowDoctype) {
			setFeature(factory, "http://apache.org/xml/features/disallow-doctype-decl", TRUE);
		}
		// Entity references are left as reference nodes in the tree instead of being replaced with
		// their content.
		factory.setExpandEntityReferences(false);
		// Attributes are implementation-specific. An unknown name throws IllegalArgumentException,
		// which setAttribute logs, and the factory is still returned.
		setAttribute(factory, "http://xml.org/sax/features/namespaces", TRUE);
		setAttribute(factory, XMLConstants.ACCESS_EXTERNAL_DTD, "");
		setAttribute(factory, XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		return factory;
	}

	private static void setFeature(final DocumentBuilderFactory factory, final String feature, final boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			log.warn(factory.getClass().getName() + " does not support the feature " + feature + " = " + value);
		}
	}

	private static void setAttribute(final DocumentBuilderFactory factory, final String attribute, final Object value) {
		try {
			factory.setAttribute(attribute, value);
		} catch (IllegalArgumentException e) {
			log.warn(factory.getClass().getName() + " does not support the attribute " + attribute + " = " + value);
		}
	}

	public static TransformerFactory createTransformerFactory() {
		// newDefaultInstance takes the platform's built-in implementation and skips the lookup
		// that newInstance would do.
		TransformerFactory factory = TransformerFactory.newDefaultInstance();
		setFeature(factory, XMLConstants.FEATURE_SECURE_PROCESSING, TRUE);
		setAttribute(factory, XMLConstants.ACCESS_EXTERNAL_DTD, "");
		setAttribute(factory, XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
		return factory;
	}

	/**
	 * A feature the transformer factory cannot honour is logged and does not stop the factory from
	 * being returned.
	 */
	private static void setFeature(final TransformerFactory factory, final String feature, final boolean value) {
		try {
			factory.setFeature(feature, value);
		} catch (TransformerConfigurationException e) {
			log.warn(factory.getClass().getName() + " does not support the feature " + feature + " = " + value);
		}
	}

	private static void setAttribute(final TransformerFactory factory, final String attribute, final Object value) {
		try {
			factory.setAttribute(attribute, value);
		} catch (IllegalArgumentException e) {
			log.warn(factory.getClass().getName() + " does not support the attribute " + attribute + " = " + value);
		}
	}
}
