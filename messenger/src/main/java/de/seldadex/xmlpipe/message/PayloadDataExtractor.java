/*
 * Works out the message type, version and schema set of an XpMessage by trying several sources in
 * a fixed order, stopping at the first that yields a schema. The order is: a schema fully given by
 * the adapter, then the type, version and set read from the envelope, then the payload's metadata
 * narrowed by XPath markers, and for non-XML payloads an EDIFACT parse followed by an X12 parse.
 * Envelope values are copied into the message only where the message has no value yet. The chosen
 * schema is written back only when it was found unambiguously. The payload file is read afresh by
 * each step.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.config.MultipleSchemaSetFoundException;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.message.identification.IEnvelopeRecognizer;
import de.seldadex.xmlpipe.messenger.filter.MessageRecognitionException;
import de.seldadex.xmlpipe.messenger.util.XmlUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Prueft die Nachricht auf Inhalt und fuegt die gefundenen Attribute in die Nachricht ein. Dazu
 * wird zuerst ein evtl. vorhandener Umschlag analysiert, um Nachrichtentyp, Absender, Empfaenger
 * etc. zu erhalten. Anschliessend wird - sofern als Datei ueber einen Pfad vorhanden - die Nutzlast
 * geparst.
 */
public class PayloadDataExtractor {

	/**
	 * The logger has a fixed name rather than one taken from the class.
	 */
	private static final Logger LOG = LogManager.getLogger("Messenger.PayloadDataExtractor");

	private final IEnvelopeRecognizer envelopeRecognizer;
	private final XmlExtractor xmlExtractor;
	private final SchemataConfig schemataConfig;
	

	public PayloadDataExtractor(IEnvelopeRecognizer envelopeRecognizer, XmlExtractor xmlExtractor, SchemataConfig schemataConfig) {
		this.envelopeRecognizer = envelopeRecognizer;
		this.xmlExtractor = xmlExtractor;
		this.schemataConfig = schemataConfig;
	}

	/**
	 * Checks each candidate that defines both a marker XPath and a marker value, and keeps it if
	 * the value found at the payload XPath plus the marker path equals the marker value.
	 * Candidates without a marker are never returned, and the result keeps the input order. A
	 * parser error skips only that candidate. Any other exception, such as a failed file read,
	 * ends the loop and returns the matches found so far.
	 */
	private List<SchemaData> recognizeMessageTypeByMarker(final XpMessage xpMessage, final List<SchemaData> schemaDataList) {
		List<SchemaData> messageTypes = new ArrayList<>();
		try {
			for (SchemaData schemaData : schemaDataList) {
				if (schemaData.getMessageTypeMarkerXPath() != null && schemaData.getMessageTypeMarkerValue() != null) {
					// The file is reopened for every candidate, because each parse uses up its
					// stream.
					try (InputStream inputStream = Files.newInputStream(xpMessage.getCurrentContentReference().toPath())) {
						StAXXPath xpath = new StAXXPath(xpMessage.getPayloadXPath() + schemaData.getMessageTypeMarkerXPath());
						Map<StAXXPath, String> xpathLookup = new XmlParser().parse(inputStream, List.of(xpath));
						String foundValue = xpathLookup.get(xpath);
						// A missing value at the XPath comes back as null and never matches, since
						// the comparison is made on the configured value.
						if (schemaData.getMessageTypeMarkerValue().equals(foundValue)) {
							messageTypes.add(schemaData);
							LOG.info("Recognized message type '{}' by defined message type marker '{}'.", schemaData, foundValue);
						}
					} catch (XmlParser.XmlParserException e) {
						LOG.warn("Error occurs while message type recognizing by marker: {}", e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			LOG.error("Could not read payload.", e);
		}

		return messageTypes;
	}

	/**
	 * The lookup runs in order: adapter, envelope attributes, payload metadata with markers, then
	 * EDIFACT and X12 for non-XML files. A MessageException raised anywhere inside the try block,
	 * including one from envelope processing, ends the method quietly with nothing written back.
	 */
	public void extractData(XpMessage xpMessage) throws MessageRecognitionException {
		File payload = xpMessage.getCurrentContentReference();

		try {
			// This throws at once when the adapter names a set, type and version that the
			// configuration does not know.
			SchemaData schema = findSchemaForcedByAdapter(xpMessage);
			boolean ambiguous = false;

			// XML and non-XML handling is chosen from the payload path alone.
			boolean isXml = XmlUtil.isXml(payload.getPath());
			if (isXml) {
				// The envelope is processed for every XML payload, even when the adapter already
				// forced a schema, so its attributes still reach the message.
				XpEnvelope xpEnvelope = processEnvelope(xpMessage);
				if (schema == null) {
					schema = findSchemaAfterXpEnvelopeRecognizing(xpMessage);
					if (schema == null) {
						try {
							schema = findSchemaByMetaData(xpEnvelope);
							LOG.debug("message type detected by xml meta data {} msg-id:'{}'", schema, xpMessage.getMessageId());
						} catch (MultipleSchemaSetFoundException multipleSchemaSetFoundException) {
							// The metadata matched several schemas, so the payload markers are
							// used to pick among them.
							List<SchemaData> messageTypes = recognizeMessageTypeByMarker(xpMessage, multipleSchemaSetFoundException.getSchemas());

							// With no marker match the first metadata candidate is used. With
							// exactly one match that schema is taken as certain. With several
							// matches the first of them is used. For example, three candidates of
							// which two match their markers give the first of the two, marked as
							// ambiguous.
							switch (messageTypes.size()) {
							case 0:
								ambiguous = true;
								schema = multipleSchemaSetFoundException.getSchemas().getFirst();
								LOG.warn("search by xml meta data returned multiple results. temporarily using: {}  msg-id:'{}'", schema, xpMessage.getMessageId());
								break;
							case 1:
								schema = messageTypes.getFirst();
								LOG.info("message type detected by xml meta data {} msg-id:'{}'", schema, xpMessage.getMessageId());
								break;
							default:
								ambiguous = true;
								schema = messageTypes.getFirst();
								LOG.warn("search by xml meta data returned multiple results. temporarily using: {}  msg-id:'{}'", schema, xpMessage.getMessageId());
								break;
							}
						}
					}
				}
				// This also runs for an ambiguous schema, so data from the payload is read with
				// the temporary choice even though that schema is never written back.
				if ((schema != null) && (schema.getEnvelopeMapping() != null)) {
					xmlExtractor.readMissingDataFromPayload(payload, schema, xpMessage);
				}
			}
			// Sender, receiver and message id are filled from the EDIFACT header before the schema
			// lookup. They therefore stay set even if the lookup then throws or returns null.
			if ((schema == null) && !isXml) {
				try {
					EdifactMessage ediMsg = new EdifactMessage(payload);
					readMissingDataFromEdiMessage(ediMsg, xpMessage);
					schema = schemataConfig.getSchemaByTypeVersion(ediMsg.getMessageType(), ediMsg.getMessageVersion());
					LOG.debug("message type detected as EdiFact {} msg-id:'{}'", schema, xpMessage.getMessageId());
				} catch (EdifactMessageException e) {
					// not a valid edifact message
				} catch (IOException e) {
					// Unexspected IO errror
				} catch (MultipleSchemaSetFoundException e) {
					LOG.debug("message type detected as EdiFact with multiple matches for type: {}/{} msg-id:'{}'",
						xpMessage.getMessageType(), xpMessage.getMessageVersion(), xpMessage.getMessageId());
					// The first of the several matching schemas is kept only as a marker, and the
					// ambiguous flag stops it from being written back.
					ambiguous = true;
					schema = e.getSchemas().getFirst();
				}
			}
			// X12 is tried when EDIFACT failed to parse, or parsed but found no schema.
			if ((schema == null) && !isXml) {
				try {
					X12Message x12Msg = new X12Message(payload);
					readMissingDataFromEdiMessage(x12Msg, xpMessage);
					schema = schemataConfig.getSchemaByTypeVersion(x12Msg.getMessageType(), x12Msg.getMessageVersion());
					LOG.debug("message type detected as X12 {} msg-id:'{}'", schema, xpMessage.getMessageId());
				} catch (X12MessageException e) {
					// not a valid x12 message
				} catch (IOException e) {
					// Unexspected IO errror
					LOG.error("Could not read payload for message type recognition msg-id:'{}'", xpMessage.getMessageId(), e);
				} catch (MultipleSchemaSetFoundException e) {
					LOG.debug("message type detected as X12 with multiple matches for type: {}/{} msg-id:'{}'",
						xpMessage.getMessageType(), xpMessage.getMessageVersion(), xpMessage.getMessageId());
					ambiguous = true;
					schema = e.getSchemas().getFirst();
				}
			}
			// The three processing directives are filled from the message fields that were set
			// just before them.
			if ((schema != null) && !ambiguous) {
				xpMessage.setMessageType(schema.getMessageType());
				xpMessage.setMessageVersion(schema.getMessageVersion());
				xpMessage.setSchemaSet(schema.getSchemaSetName());
				xpMessage.setSchemaLocation(schema.getName());
				xpMessage.setSchemaNamespace(schema.getNamespace());
				xpMessage.setProcessingDirective("MessageType", xpMessage.getMessageType());
				xpMessage.setProcessingDirective("DtdVersion", xpMessage.getMessageVersion());
				xpMessage.setProcessingDirective("DtdSet", xpMessage.getSchemaSet());
			}
		} catch (MessageException e) {
			// MessageException wird ignoriert
		}
	}

	/**
	 * Fields are filled only when they are null. Unlike the envelope path, which uses hasContent,
	 * a blank string already in the message is not replaced here.
	 */
	private void readMissingDataFromEdiMessage(EdiMessage ediMessage, XpMessage xpMessage) {
		if (xpMessage.getReceiverInternalId() == null) {
			xpMessage.setReceiverInternalId(ediMessage.getReceiverId());
		}
		if (xpMessage.getSenderInternalId() == null) {
			xpMessage.setSenderInternalId(ediMessage.getSenderId());
		}
		if (xpMessage.getMessageId() == null) {
			xpMessage.setMessageId(ediMessage.getMessageId());
		}
	}

	/**
	 * All three values must be non-blank. Otherwise the method returns null and leaves the choice
	 * to the later stages.
	 */
	private SchemaData findSchemaForcedByAdapter(final XpMessage xpMessage) throws MessageRecognitionException {
		SchemaData schema = null;
		// Hat der Adapter Typ, Version und Schema Satz vorgegeben, muss das Schema bekannt sein.
		if (hasContent(xpMessage.getMessageType()) && hasContent(xpMessage.getMessageVersion()) && hasContent(xpMessage.getSchemaSet())) {
			schema = schemataConfig.getSchemaBySetTypeVersion(xpMessage.getSchemaSet(), xpMessage.getMessageType(), xpMessage.getMessageVersion());
			if (schema == null) {
				String logtext = String.format("adapter forced unknown schema for msg-id:%s  (type:%s version:%s set:%s)",
						xpMessage.getMessageId(), xpMessage.getMessageType(), xpMessage.getMessageVersion(), xpMessage.getSchemaSet());
				LOG.error(logtext);
				throw new MessageRecognitionException(-1, logtext);
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("schema forced by adapter is: {} msg-id:'{}'", schema, xpMessage.getMessageId());
			}
		}
		return schema;
	}

	/**
	 * A MultipleSchemaSetFoundException from the configuration passes straight through, so the
	 * caller can narrow the candidates by marker.
	 */
	private SchemaData findSchemaByMetaData(final XpEnvelope xpEnvelope) throws MultipleSchemaSetFoundException {
		return schemataConfig.fetchSchemaDataFromMetaData(xpEnvelope.getPayloadNamespace(), xpEnvelope.getPayloadSchemaLocation(),
				xpEnvelope.getPayloadSystemId(), xpEnvelope.getPayloadElement());
	}

	/**
	 * The envelope namespace, schema file and name, and the payload root element and namespace,
	 * are always overwritten. The payload XPath changes only when the envelope supplies one. The
	 * remaining attributes fill only fields that are blank in the message.
	 */
	private XpEnvelope processEnvelope(final XpMessage xpMessage) throws MessageException {
		// Uebergeordneten Umschlag analysieren - ist evtl. vorhanden
		XpEnvelope xpEnvelope = envelopeRecognizer.recognizeEnvelope(xpMessage.getCurrentContentReference());
		xpMessage.setXpEnvelopeNamespaceUri(xpEnvelope.getNamespace());
		xpMessage.setXpEnvelopeSchemaFile(xpEnvelope.getSchemaFile());
		xpMessage.setXpEnvelopeName(xpEnvelope.getName());
		// Angaben zum Nutzdatenkoerper aus dem Umschlag uebernehmen
		if (xpEnvelope.getPayloadXPath() != null) {
			xpMessage.setPayloadXPath(xpEnvelope.getPayloadXPath());
		}
		xpMessage.setPayloadRootElement(xpEnvelope.getPayloadElement());
		xpMessage.setPayloadNamespaceUri(xpEnvelope.getPayloadNamespace());

		// Im Umschlag gefundene Attribute in die Nachricht uebernehmen.
		// Bereits vorhandene Werte werden nicht ueberschrieben.
		if (!hasContent(xpMessage.getMessageId()) && (xpEnvelope.getMessageId() != null)) {
			xpMessage.setMessageId(xpEnvelope.getMessageId());
		}
		if (!hasContent(xpMessage.getMessageType()) && (xpEnvelope.getMessageType() != null)) {
			xpMessage.setMessageType(xpEnvelope.getMessageType());
		}
		if (!hasContent(xpMessage.getMessageVersion()) && (xpEnvelope.getMessageVersion() != null)) {
			xpMessage.setMessageVersion(xpEnvelope.getMessageVersion());
		}
		if (!hasContent(xpMessage.getSchemaSet()) && (xpEnvelope.getPayloadSchemaSet() != null)) {
			xpMessage.setSchemaSet(xpEnvelope.getPayloadSchemaSet());
		}
		if (!hasContent(xpMessage.getSenderInternalId()) && (xpEnvelope.getSenderId() != null)) {
			xpMessage.setSenderInternalId(xpEnvelope.getSenderId());
		}
		if (!hasContent(xpMessage.getReceiverInternalId()) && (xpEnvelope.getReceiverId() != null)) {
			xpMessage.setReceiverInternalId(xpEnvelope.getReceiverId());
		}
		if (!hasContent(xpMessage.getProcessingDirective("LogInfo")) && (xpEnvelope.getLogInfo() != null)) {
			xpMessage.setProcessingDirective("LogInfo", xpEnvelope.getLogInfo());
		}
		// Wurde das TestMessage-Flag schon gesetzt?
		if ((xpMessage.getProcessingDirective("TestFlag") == null) && (xpEnvelope.getTestFlag() != null)) {
			// The message counts as a test message only if the envelope's test flag equals its
			// configured true value.
			xpMessage.setTestMessage(xpEnvelope.getTestFlag().equals(xpEnvelope.getTestTrueValue()));
			// This stores "true" or "false" as the directive, which also stops a later call from
			// evaluating the flag again.
			xpMessage.setProcessingDirective("TestFlag", String.valueOf(xpMessage.isTestMessage()));
		}
		return xpEnvelope;
	}

	/**
	 * If a schema set is present, the schema must exist or an exception is thrown. Without a set,
	 * the lookup is skipped when the type and version are ambiguous, leaving the decision to the
	 * metadata step. A MultipleSchemaSetFoundException is still caught and logged, and the method
	 * then returns null.
	 */
	private SchemaData findSchemaAfterXpEnvelopeRecognizing(final XpMessage xpMessage) throws MessageRecognitionException {
		SchemaData schema = null;
		// Schema anhand der nach dem Auslesen des Umschlags bekannten Attribute suchen
		if (hasContent(xpMessage.getMessageType()) && hasContent(xpMessage.getMessageVersion())) {
			if (hasContent(xpMessage.getSchemaSet())) {
				// SchemaSet gesetzt
				schema = schemataConfig.getSchemaBySetTypeVersion(xpMessage.getSchemaSet(), xpMessage.getMessageType(), xpMessage.getMessageVersion());
				if (schema == null) {
					String logtext = String.format("payload envelope includes unknown schema for msg-id:%s  (type:%s version:%s set:%s)",
							xpMessage.getMessageId(), xpMessage.getMessageType(), xpMessage.getMessageVersion(), xpMessage.getSchemaSet());
					LOG.error(logtext);
					throw new MessageRecognitionException(-1, logtext);
				}
			} else if (!schemataConfig.isTypeVersionAmbiguous(xpMessage.getMessageType(), xpMessage.getMessageVersion())) {
				try {
					// SchemaSet nicht geliefert - erkennen!
					schema = schemataConfig.getSchemaByTypeVersion(xpMessage.getMessageType(), xpMessage.getMessageVersion());
				} catch (MultipleSchemaSetFoundException e) {
					LOG.warn("multiple schema sets found for type '" + xpMessage.getMessageType() + "' and version '" + xpMessage.getMessageVersion() + "'");
				}
			}
		}
		return schema;
	}

	/**
	 * Null, empty and whitespace-only strings all count as having no content.
	 */
	private boolean hasContent(final String text) {
		return text != null && text.trim().length() > 0;
	}
}
