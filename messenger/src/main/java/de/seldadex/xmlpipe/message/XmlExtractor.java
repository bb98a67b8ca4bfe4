/*
 * Fills in envelope fields that a message still lacks, using values read from its payload file as
 * the schema's envelope mapping directs. readMissingDataFromPayload pairs each configured XPath
 * with a setter for a field or processing directive that is still blank. It then reads all those
 * XPaths in one go, either with StAXXPath lookups through XmlParser when the mapping's XPath type
 * is "Callalor", or by DOM parsing with javax.xml.xpath. Only non-empty results are passed to the
 * setters, and a read failure is logged as a warning instead of being thrown.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Reads the values named by the envelope mapping of a schema from the payload and sets those the
 * message does not have yet: the local and remote party id (the receiver is local on inbound
 * messages, the sender on outbound ones), message id, conversation id, LogInfo, ContentReceiverID
 * and the processing directives of the content XPaths.
 * <p>
 * Callalor XPaths are simple element paths (attributes with "@") relative to the payload root,
 * so the payload XPath of an envelope is put in front. Other XPaths are W3C expressions evaluated
 * on the whole document.
 */
public class XmlExtractor {

	private static final Logger LOG = LogManager.getLogger("Messenger.XmlExtractor");
	private static final String CALLALOR_XPATH_TYPE = "Callalor";
	private static final String SEPARATOR = ";";

	public void readMissingDataFromPayload(final File payload, final SchemaData schema, final XpMessage message) {
		final SchemaSet.Schema.EnvelopeMapping mapping = schema == null ? null : schema.getEnvelopeMapping();
		if (mapping == null || payload == null) {
			return;
		}
		// Keyed by XPath, so two fields mapped to the same XPath keep only the setter added last.
		// Insertion order decides the order in which setters run.
		final Map<String, Consumer<String>> targets = new LinkedHashMap<>();
		final Map<String, Boolean> repeatable = new LinkedHashMap<>();
		// Inbound messages treat the receiver as the local party and the sender as the remote one;
		// outbound messages swap them.
		final Consumer<String> local = message.isInbound() ? message::setReceiverInternalId : message::setSenderInternalId;
		final Consumer<String> remote = message.isInbound() ? message::setSenderInternalId : message::setReceiverInternalId;
		final boolean localMissing = StringUtils.isBlank(message.isInbound() ? message.getReceiverInternalId() : message.getSenderInternalId());
		final boolean remoteMissing = StringUtils.isBlank(message.isInbound() ? message.getSenderInternalId() : message.getReceiverInternalId());
		addTarget(targets, mapping.getLocalPartyIdXPath(), localMissing, local);
		addTarget(targets, mapping.getRemotePartyIdXPath(), remoteMissing, remote);
		addTarget(targets, mapping.getMessageIdXPath(), StringUtils.isBlank(message.getMessageId()), message::setMessageId);
		addTarget(targets, mapping.getConversationIdXPath(), StringUtils.isBlank(message.getConversationId()), message::setConversationId);
		addDirective(targets, message, mapping.getLogInfoXPath(), ProcessingDirective.LOG_INFO);
		addDirective(targets, message, mapping.getContentReceiverPartyIdXPath(), ProcessingDirective.CONTENT_RECEIVER_ID);
		// Repeatable flags are recorded only for content XPaths that were actually added as
		// targets; readCallalorXPaths treats any other XPath as not repeatable.
		for (final SchemaSet.Schema.EnvelopeMapping.ContentXPath content : mapping.getContentXPath()) {
			if (addDirective(targets, message, content.getValue(), content.getProcessingDirectiveName())) {
				repeatable.put(content.getValue(), content.isRepeatable());
			}
		}
		// With nothing missing or nothing configured, the payload is never opened.
		if (targets.isEmpty()) {
			return;
		}
		try {
			final Map<String, String> values = CALLALOR_XPATH_TYPE.equals(mapping.getXPathType())
					? readCallalorXPaths(payload, message.getPayloadXPath(), targets.keySet(), repeatable)
					: readW3CXPaths(payload, targets.keySet());
			for (final Map.Entry<String, Consumer<String>> target : targets.entrySet()) {
				final String value = values.get(target.getKey());
				// A null or empty result, such as the empty string W3C evaluation gives for no
				// match, leaves the existing value untouched.
				if (StringUtils.isNotEmpty(value)) {
					target.getValue().accept(value);
				}
			}
		} catch (final Exception e) {
			LOG.warn("could not read envelope mapping values from {}: {}", payload, e.toString());
		}
	}

	private static void addTarget(final Map<String, Consumer<String>> targets, final String xpath, final boolean missing,
			final Consumer<String> setter) {
		// An XPath is added only when it is non-blank and the field it fills is still missing.
		if (StringUtils.isNotBlank(xpath) && missing) {
			targets.put(xpath, setter);
		}
	}

	private static boolean addDirective(final Map<String, Consumer<String>> targets, final XpMessage message, final String xpath,
			final String directive) {
		// A null directive name never yields a target. The result is true only when a target was
		// actually added, which lets the caller record the repeatable flag.
		final boolean missing = directive != null && StringUtils.isEmpty(message.getProcessingDirective(directive));
		addTarget(targets, xpath, missing, value -> message.setProcessingDirective(directive, value));
		return missing && StringUtils.isNotBlank(xpath);
	}

	private static Map<String, String> readCallalorXPaths(final File payload, final String payloadXPath, final Iterable<String> xpaths,
			final Map<String, Boolean> repeatable) throws IOException, XmlParser.XmlParserException {
		// The payload XPath is prepended by plain concatenation, e.g. "/Envelope/Payload" +
		// "/Order/Id" gives "/Envelope/Payload/Order/Id". A null payload XPath leaves the paths as
		// given.
		final String prefix = payloadXPath == null ? "" : payloadXPath;
		final Map<String, StAXXPath> lookups = new LinkedHashMap<>();
		for (final String xpath : xpaths) {
			lookups.put(xpath, new StAXXPath(prefix + xpath, repeatable.getOrDefault(xpath, false)));
		}
		try (InputStream in = new BufferedInputStream(Files.newInputStream(payload.toPath()))) {
			// All lookups are filled during a single parse of the payload; their values are read
			// only after parsing ends.
			new XmlParser().parse(in, new ArrayList<>(lookups.values()));
		}
		final Map<String, String> values = new LinkedHashMap<>();
		lookups.forEach((xpath, lookup) -> {
			final List<String> found = lookup.getValues();
			// Several matches are joined with ";", e.g. "A" and "B" give "A;B". One match or none
			// uses getValue.
			values.put(xpath, lookup.getValues().size() > 1
					? StringUtils.join(found.toArray(new String[0]), SEPARATOR) : lookup.getValue());
		});
		return values;
	}

	private static Map<String, String> readW3CXPaths(final File payload, final Iterable<String> xpaths) throws Exception {
		final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		final Document document = factory.newDocumentBuilder().parse(payload);
		final XPathFactory xpathFactory = XPathFactory.newInstance();
		final Map<String, String> values = new LinkedHashMap<>();
		// Each expression is evaluated as a string against the whole document and not relative to
		// the payload XPath, so it must be an absolute path.
		for (final String xpath : xpaths) {
			values.put(xpath, xpathFactory.newXPath().evaluate(xpath, document));
		}
		return values;
	}
}
