package de.seldadex.xmlpipe.messenger.filter.validate;

import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cp.AdditionalSchema;
import de.seldadex.xmlpipe.message.StAXXPath;
import de.seldadex.xmlpipe.message.XmlParser;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.messenger.filter.IFilterPlugin;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.ValidatorHandler;

import org.apache.commons.lang3.StringUtils;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Validator component.
 * <p>
 * Validates a XML messages using the attached schemas.
 * </p>
 */
public class XmlValidator extends BaseFilterPlugin implements IFilterPlugin {

	/**
	 * This lets schema documents sharing a target namespace add to one grammar. That matters
	 * because the envelope, main and additional schemata are compiled together.
	 */
	private static final String NAMESPACE_GROWTH = "http://apache.org/xml/features/namespace-growth";
	private static final String[] ACCEPTED_CONTENT_TYPES = new String[]{"application/xml", "text/xml"};

	/**
	 * Compiled schemas are keyed by set, type, version and envelope. Every access locks on the map
	 * itself.
	 */
	private final HashMap<String, Schema> _grammarPool;
	private final SAXParserFactory _saxParserFactory;
	private final SchemataConfig _schemataConfig;
	private final ConfigResourceService _configResourceService;

	/**
	 * Every external entity resolves to an empty stream, so DTDs and external entities are never
	 * fetched.
	 */
	static class CallalorEntityResolver implements EntityResolver {
		@Override
		public InputSource resolveEntity(final String publicId, final String systemId) throws SAXException, IOException {
			return new InputSource(new ByteArrayInputStream(new byte[0]));
		}
	}

	/**
	 * Create XmlValidator.
	 *
	 * @param messengerLog         {@link MessengerLog logger} to record activities
	 * @param schemataConfig       {@link SchemataConfig schema library} to use for validation
	 * @param configResourceService {@link ConfigResourceService} for reading the schema data from the config directory
	 *                             structure that can contain jar files.
	 * @throws BaseFilterException if the filter cannot be created.
	 */
	public XmlValidator(SchemataConfig schemataConfig, MessengerLog messengerLog,
						ConfigResourceService configResourceService) throws BaseFilterException {

		super("XmlValidationFilter", messengerLog);
		_schemataConfig = schemataConfig;
		_configResourceService = configResourceService;
		_grammarPool = new HashMap<>();
		// A ValidatorHandler needs namespace-aware SAX events.
		_saxParserFactory = SAXParserFactory.newInstance();
		_saxParserFactory.setNamespaceAware(true);
	}

	/**
	 * Filter will run xml message through the schema check if one exists
	 *
	 * @param message {@link XpMessage}
	 * @throws ValidationException if the message does not conform to the selected schema
	 */
	@Override
	public void doFilter(final XpMessage message) throws ValidationException {
		// When set, the generic code 508 entry in the catch below is skipped so the detailed one
		// is not duplicated.
		boolean errorLogged = false;
		SchemaData schemaData = null;
		ValidationErrorHandler errorHandler = null;
		XMLReader xmlReader = null;

		try {
			// create validation error handler
			errorHandler = new ValidationErrorHandler();
			// create a new XML reader (to parse xml files)
			xmlReader = _saxParserFactory.newSAXParser().getXMLReader();

			// All three values must match. The method returns without an exception and leaves the
			// content type unchanged.
			if ("BINARY".equals(message.getMessageType()) && "1".equals(message.getMessageVersion())
					&& "BINARY".equals(message.getSchemaSet())) {
				_log.debug("BINARY messages could not be validated.");
				messageLog(9, message.getDatabaseId(), message.getMessageId(),
						"BINARY messages could not be validated.");
				return;
			}
			// determine schema
			schemaData = _schemataConfig.getSchemaBySetTypeVersion(message.getSchemaSet(), message.getMessageType(),
					message.getMessageVersion());

			// if no Schema determined, we'll exit here
			if (schemaData == null) {
				// This is caught below and logged with code 508, because errorLogged is still
				// false.
				throw new ValidationException(20001, new String[]{message.getSchemaLocation()},
						"No active SchemaSet includes Schema for: " + message.getSchemaLocation());
			}
			// Validation is disabled for this set: the method logs code 9 and returns without
			// changing the content type.
			if (!schemaData.isValidateable()) {
				_log.debug("Schema information found - validation disabled for this schemaset.");
				StringBuilder output = new StringBuilder();
				output.append('(');
				output.append(schemaData.getDisplayName());
				output.append('/');
				output.append(schemaData.getSchemaSetName());
				if ((message.getXpEnvelopeName() != null) && (message.getXpEnvelopeName().trim().length() > 0)) {
					output.append("; Envelope:");
					output.append(message.getXpEnvelopeName());
				}
				output.append(')');
				messageLog(9, message.getDatabaseId(), message.getMessageId(),
						output.toString());
				return;
			}
			// determine schema location for debugging
			File schemaLocation = schemaData.getSchemaFile();

			if (message.getXpEnvelopeSchemaFile() != null) {
				_log.debug("Will use Envelope for validation: {}", message.getXpEnvelopeSchemaFile());
			}
			_log.debug("Will use Schema for validation: {}", schemaLocation);
			for (AdditionalSchema additionalSchema : schemaData.getAdditionalSchemata()) {
				if ((additionalSchema.getNamespace() != null) && (additionalSchema.getNamespace().length() > 0)) {
					_log.debug("Will use additional Schema for validation of namespace '{}': {}",
							additionalSchema.getNamespace(), additionalSchema.getFile());
				} else {
					_log.debug("Will use additional Schema for validation: {}", additionalSchema.getFile());
				}
			}

			// Both checks run before any schema is compiled, so a mismatch fails early with code
			// -1.
			checkRootElement(message, schemaData);
			checkMarkerElement(message, schemaData);

			// we need to fill the grammar pool before we can validate a document
			Schema xmlSchema = getSchema(message, schemaData);
			// handler is used by SAX to know about events
			ValidatorHandler validatorHandler = xmlSchema.newValidatorHandler();
			validatorHandler.setErrorHandler(errorHandler);

			// The following resets all previous validation information
			errorHandler.reset();

			// The validator is the only content handler, so parsing does nothing but validate.
			xmlReader.setContentHandler(validatorHandler);
			xmlReader.setEntityResolver(new CallalorEntityResolver()); // prevent external DTDs from being read

			long start = System.currentTimeMillis();
			try (final BufferedInputStream stream = new BufferedInputStream(
					Files.newInputStream(message.getCurrentContentReference().toPath()))) {
				xmlReader.parse(new InputSource(stream));
			}
			long end = System.currentTimeMillis();
			if (_log.isTraceEnabled()) {
				_log.trace("time for xml validation {} ms", end - start);
			}

			// fetch validation results
			ValidationResult[] errors = errorHandler.getResult();

			StringBuilder output = new StringBuilder();
			// validation failured, throw a validation exception
			if (errors.length != 0) {

				StringBuilder logValue = new StringBuilder();
				logValue.append('(');
				logValue.append(schemaData.getDisplayName());
				logValue.append('/');
				logValue.append(schemaData.getSchemaSetName());
				if ((message.getXpEnvelopeName() != null) && (message.getXpEnvelopeName().trim().length() > 0)) {
					logValue.append("; Envelope:");
					logValue.append(message.getXpEnvelopeName());
				}
				logValue.append(')');
				messageLog(508, message.getDatabaseId(), message.getMessageId(),
						logValue.toString());
				errorLogged = true;

				// errors.length is already capped by the handler, so the second bound only matters
				// if the cap changes between those calls.
				for (int i = 0; (i < errors.length) && (i < errorHandler.getDefaultMaxErrorCount()); i++) {
					output.append(errors[i].getLevelText());
					output.append(" (Line: ");
					output.append(errors[i].getLine());
					output.append(" / Column:");
					output.append(errors[i].getColumn());
					output.append(" ) ");
					output.append(errors[i].getDescription());
					_log.warn(output.toString());
					messageLog(523, message.getDatabaseId(),
							message.getMessageId(), output.toString());
					output.setLength(0);
				}
				// Example: 25 errors with cap 10 log "There were 25 errors in the XML. Only the
				// first 10 are shown".
				if (errorHandler.getErrorCount() > errorHandler.getDefaultMaxErrorCount()) {
					String overflow = "There were " + errorHandler.getErrorCount() + " errors in the XML. Only the first "
							+ errorHandler.getDefaultMaxErrorCount() + " are shown";

					_log.warn(overflow);
					messageLog(523, message.getDatabaseId(),
							message.getMessageId(), overflow);
				}
				// This counts stored results, not all errors: with 25 errors and cap 10 the
				// message says "10 XML errors".
				throw new ValidationException(20000, errors,
						errors.length + " XML errors found while validating with " + logValue);
			}

			// Validation successful, add schema info for logging
			output.append('(');
			output.append(schemaData.getDisplayName());
			output.append('/');
			output.append(schemaData.getSchemaSetName());
			if ((message.getXpEnvelopeName() != null) && (message.getXpEnvelopeName().trim().length() > 0)) {
				output.append("; Envelope:");
				output.append(message.getXpEnvelopeName());
			}
			output.append(')');

			// The content type is set only after a successful validation.
			message.setCurrentContentType("text/xml");
			messageLog(61, message.getDatabaseId(), message.getMessageId(),
					output.toString());
			if (_log.isInfoEnabled()) {
				_log.info("Message successfully validated");
			}

		} catch (ValidationException e) {
			// The same exception is rethrown, and the 508 entry is written only if the detailed
			// one was not.
			if (!errorLogged) {
				messageLog(508, message.getDatabaseId(), message.getMessageId(),
						e.getMessage());
			}
			throw e;
		} catch (Exception e) {
			// All other expections wrapped into Validation Exception

			String schemaLogText = "unknown message type";
			// schemaData is still null if the failure came before the schema lookup, e.g. while
			// creating the parser.
			if (schemaData != null) {
				schemaLogText = schemaData.getDisplayName();
			}

			messageLog(508, message.getDatabaseId(), message.getMessageId(),
					" error while validating " + schemaLogText);
			_log.fatal("Undefined Error while validating XML: {}", e.getMessage());
			// Any other failure (IO, SAX, runtime from the resolver) leaves with code 20004 and
			// the cause's toString text.
			throw new ValidationException(20004, e.toString());
		}
	}

	private void checkMarkerElement(final XpMessage xpMessage, final SchemaData schemaData)
			throws IOException, ValidationException, XmlParser.XmlParserException {
		// if an expected MessageTypeMarker value is configured, then make sure the actual payload matches it
		if ((schemaData.getMessageTypeMarkerXPath() != null) && (schemaData.getMessageTypeMarkerValue() != null)) {
			try (InputStream inputStream = Files.newInputStream(xpMessage.getCurrentContentReference().toPath())) {
				// The marker XPath is appended to the payload XPath, so it is relative to the
				// payload. A missing node yields null and fails the comparison.
				StAXXPath xpath = new StAXXPath(xpMessage.getPayloadXPath() + schemaData.getMessageTypeMarkerXPath());
				Map<StAXXPath, String> xpathLookup = new XmlParser().parse(inputStream, List.of(xpath));
				String foundValue = xpathLookup.get(xpath);
				if (!schemaData.getMessageTypeMarkerValue().equals(foundValue)) {
					throw new ValidationException(-1, "The payload has unexpected message type marker (" + foundValue
							+ ") as defined in the schemaset (" + schemaData.getMessageTypeMarkerValue() + ").");
				}
			}
		}
	}

	private void checkRootElement(final XpMessage message, final SchemaData schemaData) throws ValidationException {

		// The payload root element is detected only if it is not yet known.
		if (Objects.isNull(message.getPayloadRootElement())) {
			message.recognizePayload(true);
		}
		// compare the expected and actual root elements, each prefixed by its namespace if present
		String schemaRootElement = schemaData.getRootElement();
		// Example: namespace "urn:a" and root "Doc" compare as "urn:a:Doc". An empty namespace on
		// either side leaves the bare name.
		if (StringUtils.isNotEmpty(schemaData.getNamespace())) {
			schemaRootElement = schemaData.getNamespace() + ":" + schemaRootElement;
		}
		String payloadRootElement = message.getPayloadRootElement();
		if (StringUtils.isNotEmpty(message.getPayloadNamespaceUri())) {
			payloadRootElement = message.getPayloadNamespaceUri() + ":" + payloadRootElement;
		}
		if (!schemaRootElement.equals(payloadRootElement)) {
			throw new ValidationException(-1, "The payload has unexpected root element (" + payloadRootElement
					+ ") as defined in the schemaset (" + schemaRootElement + ").");
		}
	}

	/**
	 * Load a grammar from the pool or create and register a new grammar in the
	 * pool if the pool is out of sync (otherwise).
	 *
	 * @param message    The XpMessage being validated
	 * @param schemaData the SchemaData instance describing the schema to validate against
	 * @return the grammar found
	 * @throws SAXException in case of SAX exception
	 */
	private Schema getSchema(final XpMessage message, final SchemaData schemaData) throws SAXException {
		// The flag drops all cached grammars once, so the next lookups recompile from the current
		// schema files.
		if (_schemataConfig.getReinitGrammarPool()) {

			synchronized (_grammarPool) {
				_grammarPool.clear();
			}
			_schemataConfig.setReinitGrammarPool(false);
		}

		// Build key for grammar Hash map.
		String grammarKey = message.getSchemaSet() + "_" + message.getMessageType() + "_" + message.getMessageVersion();

		if (message.getXpEnvelopeName() != null) {
			grammarKey = grammarKey + "_" + message.getXpEnvelopeName();
		}

		Schema schema = null;

		// Try to fetch Grammar from grammer pool.
		synchronized (_grammarPool) {

			// Compiling inside the lock makes concurrent callers wait, and each key is compiled
			// only once.
			schema = _grammarPool.get(grammarKey);
			if (schema == null) {
				List<Source> schemas = lookupSchemaFiles(message, schemaData);
				SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

				// prevent access to external entities / DTDs
				schemaFactory.setProperty("http://javax.xml.XMLConstants/property/accessExternalSchema", "");
				// An empty value allows no protocol, so external schemas and DTDs can only come
				// through the resolver set below.
				schemaFactory.setProperty("http://javax.xml.XMLConstants/property/accessExternalDTD", "");

				try {
					// A new resolver is used for each compile. Its fallback prefix is the folder
					// of the main schema.
					SchemaResolver resolver = new SchemaResolver(_configResourceService,
							schemaData.getSchemaFile().getParent());
					schemaFactory.setResourceResolver(resolver);
				} catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
					_log.error("could not create SchemaResolver: {}", e.getMessage());
					throw new SAXException(e);
				}

				// enable security features
				schemaFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);

				// turn on the namespace growth feature
				schemaFactory.setFeature(NAMESPACE_GROWTH, true);

				// The sources come in the order envelope, main schema, then additional schemata.
				schema = schemaFactory.newSchema(schemas.toArray(new Source[0]));

				// Put grammar into hash map
				_grammarPool.put(grammarKey, schema);

				if (_log.isDebugEnabled()) {
					_log.debug("new grammar pool for {}", grammarKey);
					_log.debug("grammars count in cache {}", _grammarPool.size());
				}
			} else if (_log.isTraceEnabled()) {
				_log.trace("fetched grammar {}", grammarKey);
			}
		}
		return schema;
	}

	/**
	 * Gather all schema files that apply to the given message.
	 *
	 * @param message              the xpmessage for creating the list of schemas.
	 * @param schemaData           schema data holding the schema file definitions.
	 * @return list of all Source objects that are needed for registering the grammar
	 *         or grammars in the schema pool.
	 */
	private List<Source> lookupSchemaFiles(final XpMessage message,
										   final SchemaData schemaData) {
		List<Source> schemas = new ArrayList<>();

		try {
			// The order matters: the envelope comes first, then the main schema, then the
			// additional schemata.
			if (message.getXpEnvelopeSchemaFile() != null) {
				schemas.add(getSource(message.getXpEnvelopeSchemaFile().getPath()));
			}
			schemas.add(getSource(schemaData.getSchemaFile().getPath()));
			for (AdditionalSchema additionalSchema : schemaData.getAdditionalSchemata()) {
				schemas.add(getSource(additionalSchema.getFile().getPath()));
			}
		} catch (IOException e) {
			_log.error("could not load required schema files: {}", e.toString());
			throw new UncheckedIOException(e);
		}

		return schemas;
	}

	/**
	 * Create a StreamSource for the parser to get that refers to the given
	 * schema path. The resource will be obtained from the config resource
	 * service.
	 *
	 * @param path path to the schema file
	 * @return a new StreamSource for the parser to access the schema path.
	 *
	 * @throws IOException if the config resource service cannot find the requested resource.
	 */
	private Source getSource(final String path) throws IOException {
		// The stream is opened here and read only when newSchema compiles the sources.
		return new StreamSource(_configResourceService.getResource(path).getValue());
	}

	/**
	 * return empty string as config option value.
	 *
	 * @return empty string
	 */
	@Override
	public String getOptionValue() {
		return "";
	}

	public String[] getAcceptedContentTypes() {
		return ACCEPTED_CONTENT_TYPES;
	}

}
