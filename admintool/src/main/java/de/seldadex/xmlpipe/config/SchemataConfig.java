/*
 * Keeps an in-memory catalogue of XML schema sets. It reads each XML file under the Schemata
 * resource folder with JAXB, then adds a built-in binary set and an internal agreement-update set.
 * Each schema is turned into a SchemaData entry and indexed several ways: by namespace plus root
 * element, by message type and version (with and without the set name), by schema name, by DTD
 * file and by packaging content property. The lookup methods use these indexes to pick a schema
 * for a document's metadata. reinit() clears every index and reloads from scratch, and it raises
 * the grammar-pool flag.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.config.schemaset.ObjectFactory;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet;
import de.seldadex.xmlpipe.cp.AdditionalSchema;
import de.seldadex.xmlpipe.util.logging.Log;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang3.StringUtils;

/**
 * This is the standard schemata configuration
 */
public class SchemataConfig implements ISchemataConfig {


    /**
     * NUL character placed between the parts of composite map keys, so ("ab","c") and ("a","bc")
     * give different keys as long as no part contains NUL.
     */
    private static final char SEPARATOR = '\0';
    private static final String EMPTY = "";

    private static final String XSL_FOLDER = "XSL";
    private static final String SCHEMATA_FOLDER = "Schemata";
    /**
     * Used on every load failure; load errors are logged here and never thrown to callers of init
     * or reinit.
     */
    private static final Log _log = new Log("Messenger.SchemataConfig");

    /**
     * JAXB context path: the package whose generated classes describe a schema-set file.
     */
    private static final String SCHEMASETS_CONFIG_CLASSES = "de.seldadex.xmlpipe.config.schemaset";

    /**
     * The factory object for creating properties instances.
     */
    private ObjectFactory _factory;
    private final ConfigResourceService _configResourceService;
    /**
     * Public schema sets by name. Names are unique across this map and the internal one, because
     * addSchemaSet rejects a name found in either.
     */
    private final SortedMap<String, SchemaSet> _schemasets;
    /**
     * Sets flagged internal, such as the generated AgreementUpdate set. getSchemaByTypeVersion and
     * getSchemaSetNames() skip them, but findSchemaSet still finds them.
     */
    private final SortedMap<String, SchemaSet> internalSchemasets;
    /**
     * Maps a DTD file name to the name of the schema that declared it; a later schema with the
     * same DTD file overwrites the earlier entry.
     */
    private final SortedMap<String, String> _dtdSchemaLocationMapping;
    /**
     * Keyed by "#" + namespace + "#" + root element. It holds only schemas with a non-empty schema
     * file, and keeps them in load order.
     */
    private final SortedMap<String, List<SchemaData>> _fromRootElement;
    /**
     * Keyed by schema name (not by a location string), valued by the names of every set that
     * declares a schema with that name.
     */
    private final SortedMap<String, SortedSet<String>> _schemaLocation2schemasets;
    /**
     * Keyed by version and type only, so the last loaded set wins when two sets share a type and
     * version; such keys are also put in _ambiguousSchemaData.
     */
    private final SortedMap<String, SchemaData> _typeVersion;
    /**
     * Keyed by version, type and set name; a second definition within one set replaces the first
     * and is logged as an error.
     */
    private final SortedMap<String, SchemaData> _typeVersionSet;
    private final SortedSet<String> _ambiguousSchemaData;
    /**
     * Keyed by packaging content property name and value. A TreeSet relies on SchemaData's natural
     * ordering, so entries that compare equal are kept once.
     */
    private final SortedMap<String, SortedSet<SchemaData>> _contentProperties;
    /**
     * indicates a lazy reinitialization of the grammar pool next time it is used
     */
    private boolean _reinitGrammarPool = false;

    /**
     * Creates an instance of the schemata configuration.
     * @param configResourceService config resources service
     */
    public SchemataConfig(ConfigResourceService configResourceService) {
        // All maps are created before init() runs, because loading fills them straight away.
        _typeVersionSet = new TreeMap<>();
        _typeVersion = new TreeMap<>();
        _ambiguousSchemaData = new TreeSet<>();
        _schemasets = new TreeMap<>();
        internalSchemasets = new TreeMap<>();
        _fromRootElement = new TreeMap<>();
        _dtdSchemaLocationMapping = new TreeMap<>();
        _schemaLocation2schemasets = new TreeMap<>();
        _contentProperties = new TreeMap<>();
        _configResourceService = configResourceService;
        init();
    }

    /**
     * Empties every index before reloading, so schema sets removed from the resources disappear;
     * otherwise addSchemaSet would reject every reloaded set as a duplicate. The factory from
     * init() is reused. An IOException is only logged, which can leave the indexes empty.
     */
    @Override
    public void reinit() throws JAXBException {
        setReinitGrammarPool(true);
        _typeVersionSet.clear();
        _typeVersion.clear();
        _ambiguousSchemaData.clear();
        _schemasets.clear();
        internalSchemasets.clear();
        _fromRootElement.clear();
        _dtdSchemaLocationMapping.clear();
        _schemaLocation2schemasets.clear();
        _contentProperties.clear();
        try {
            loadSchemasetsToMemory();
        } catch (IOException e) {
            _log.error(null, "could not load schemasets", e);
        }
        if (_log.isDebugEnabled()) {
            _log.debug(null, "Found " + _schemasets.size() + " schemasets.");
        }
    }

    @Override
    public boolean getReinitGrammarPool() {
        return this._reinitGrammarPool;
    }

    @Override
    public void setReinitGrammarPool(boolean reinitGrammarPool) {
        this._reinitGrammarPool = reinitGrammarPool;
    }

    /**
     * Creates the factory first, because loadSchemasetsToMemory needs it to build the built-in
     * sets.
     */
    private void init() {
        _factory = new ObjectFactory();
        try {
            loadSchemasetsToMemory();
        } catch (IOException e) {
            _log.error(null, "could not load schemasets", e);
        }
        if (_log.isDebugEnabled()) {
            _log.debug(null, "Found " + _schemasets.size() + " schemasets.");
        }
    }

    /**
     * Files are read in the order the resource service returns them; a duplicate set name keeps
     * the first file read. If listing the resources throws, the method exits before the BINARY and
     * AgreementUpdate sets are added.
     */
    private void loadSchemasetsToMemory() throws IOException {
        List<URL> schemasetFiles = _configResourceService.getResourcesAsList(SCHEMATA_FOLDER + "/*.xml");
        for (URL url : schemasetFiles) {
            // A fresh handler for each file, so the line, column and message reported belong to
            // that file alone.
            XpValidationEventHandler validation = new XpValidationEventHandler();
            try {
                JAXBContext jc = JAXBContext.newInstance(SCHEMASETS_CONFIG_CLASSES);
                Unmarshaller u = jc.createUnmarshaller();

                u.setEventHandler(validation);

                // The cast assumes the root element maps to SchemaSet; a file with another root
                // causes a ClassCastException, which the JAXBException handler below does not
                // catch.
                SchemaSet schemaset = (SchemaSet) u.unmarshal(url);

                addSchemaSet(schemaset);
            } catch (JAXBException jaxb) {
                if (validation.getMessage() != null) {
                    _log.fatal(null, "Could not load schema set file '" + url + "'" + "Reason: Xml Error in (Line:" + validation.getLine() + " / Column:" + validation.getColumn() + ") "
                            + validation.getMessage(), jaxb);
                } else {
                    _log.fatal(null, "Could not load schema set file '" + url + "'", jaxb);
                }
            }
        }

        // The count is of distinct (version, type, set) keys, so duplicates within a set are
        // counted once.
        _log.debug(null, "loaded " + _typeVersionSet.size() + " message type definitions.");

        // Add an additional "dummy" schema set for binary Data
        SchemaSet schemaSet = this._factory.createSchemaSet();
        // Added after the file-based sets; a file that already defines a set named BINARY makes
        // this one a rejected duplicate with a warning.
        schemaSet.setName("BINARY");
        schemaSet.setSchemaFolder("BINARY");
        schemaSet.setXSLFolder("BINARY");

        SchemaSet.Schema schema = this._factory.createSchemaSetSchema();

        schema.setName("BINARY");
        schema.setMessageType("BINARY");
        schema.setMessageVersion("1");
        schema.setNamespace(EMPTY);
        schema.setDisplayName("Binary Data");
        // With an empty schema file this schema is not added to the root-element index, so
        // metadata lookups never return it; type/version lookups still do.
        schema.setSchemaFile(EMPTY);
        schema.setXSLFile(EMPTY);

        schemaSet.getSchema().add(schema);

        this.addSchemaSet(schemaSet);

        SchemaSet as4AgreementUpdateSchemaSet = generateAS4CertUpdateSchemaSet();
        addSchemaSet(as4AgreementUpdateSchemaSet);
    }

    /**
     * Builds one internal set holding three schemas: request, response and exception. They share
     * the namespace, version and schema file, and differ in message name, root element and action.
     */
    private SchemaSet generateAS4CertUpdateSchemaSet() {
        SchemaSet as4AgreementUpdateSchemaSet = _factory.createSchemaSet();
        as4AgreementUpdateSchemaSet.setName("AgreementUpdate");
        as4AgreementUpdateSchemaSet.setSchemaFolder("AgreementUpdate");
        as4AgreementUpdateSchemaSet.setXSLFolder(EMPTY);
        // Being internal, the set goes into internalSchemasets and stays out of
        // getSchemaSetNames().
        as4AgreementUpdateSchemaSet.setInternal(Boolean.TRUE);

        SchemaSet.Schema.PackagingParameters packagingParametersAS4CertUpdateRequest = generatePackagingParametersAS4("UpdateCertificate");
        SchemaSet.Schema schemaAS4CertUpdateRequest = generateAS4Schema("CertUpdateRequest", "AgreementUpdateRequest", packagingParametersAS4CertUpdateRequest);

        SchemaSet.Schema.PackagingParameters packagingParametersAS4CertUpdateResponse = generatePackagingParametersAS4("ConfirmCertificateUpdate");
        SchemaSet.Schema schemaAS4CertUpdateResponse = generateAS4Schema("CertUpdateResponse", "AgreementUpdateResponse", packagingParametersAS4CertUpdateResponse);

        SchemaSet.Schema.PackagingParameters packagingParametersAS4CertUpdateException = generatePackagingParametersAS4("RejectCertificateUpdate");
        SchemaSet.Schema schemaAS4CertUpdateException = generateAS4Schema("CertUpdateException", "AgreementUpdateException", packagingParametersAS4CertUpdateException);

        as4AgreementUpdateSchemaSet.getSchema().add(schemaAS4CertUpdateRequest);
        as4AgreementUpdateSchemaSet.getSchema().add(schemaAS4CertUpdateResponse);
        as4AgreementUpdateSchemaSet.getSchema().add(schemaAS4CertUpdateException);

        return as4AgreementUpdateSchemaSet;
    }

    /**
     * The message name also serves as type and display name. Because the root element is set
     * explicitly, the fallback to the type name in createSchemaData does not apply.
     */
    private SchemaSet.Schema generateAS4Schema(String messageName, String rootElement, SchemaSet.Schema.PackagingParameters packagingParametersAS4) {
        SchemaSet.Schema as4Schema = _factory.createSchemaSetSchema();
        as4Schema.setRootElement(rootElement);
        as4Schema.setName(messageName);
        as4Schema.setMessageType(messageName);
        as4Schema.setDisplayName(messageName);
        as4Schema.setMessageVersion("2.1");
        as4Schema.setNamespace("http://docs.oasis-open.org/ebcore/ns/AgreementUpdate/v1.0");
        as4Schema.setSchemaFile("ebcore-cu-v1.0.xsd");
        as4Schema.setXSLFile(EMPTY);
        as4Schema.setPackagingParameters(packagingParametersAS4);
        return as4Schema;
    }

    /**
     * Only the action varies between the three messages; service and the from/to roles are fixed
     * values.
     */
    private SchemaSet.Schema.PackagingParameters generatePackagingParametersAS4(String action) {
        SchemaSet.Schema.PackagingParameters packagingParametersAS4 = new SchemaSet.Schema.PackagingParameters();
        packagingParametersAS4.setAction(action);
        packagingParametersAS4.setService("http://docs.oasis-open.org/ebcore/ns/CertificateUpdate/v1.0");
        packagingParametersAS4.setRoleFrom("http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/initiator");
        packagingParametersAS4.setRoleTo("http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/responder");
        return packagingParametersAS4;
    }

    /**
     * Registers a set and indexes each of its schemas. A set whose name is already known, public
     * or internal, is dropped whole, so none of its schemas reach the indexes.
     */
    private void addSchemaSet(SchemaSet schemaSet) {
        if (_schemasets.containsKey(schemaSet.getName()) || internalSchemasets.containsKey(schemaSet.getName())) {
            _log.warn(null, "duplicate schemaset " + schemaSet.getName());
            return;
        }

        // case: internal schema set
        if (schemaSet.isInternal()) {
            internalSchemasets.put(schemaSet.getName(), schemaSet);
        } else {
            _schemasets.put(schemaSet.getName(), schemaSet);
        }

        // now add all messages from the file...
        List<SchemaSet.Schema> schemaList = schemaSet.getSchema();

        // A set folder of "xyz" becomes Schemata/xyz for schema files and XSL/xyz for XSL files.
        File schemaFolder = new File(schemaSet.getSchemaFolder());
        File xslFolder = new File(schemaSet.getXSLFolder());

        // resolve the folders below the Schemata and XSL folders
        schemaFolder = new File(SCHEMATA_FOLDER, schemaFolder.toString());
        xslFolder = new File(XSL_FOLDER, xslFolder.toString());

        Iterator<SchemaSet.Schema> iter = schemaList.iterator();
        while (iter.hasNext()) {
            SchemaSet.Schema schema = iter.next();
            // A new SchemaData is built for each schema; the same instance goes into every index
            // below.
            SchemaData result = createSchemaData(schema, schemaSet, schemaFolder, xslFolder);

            if (schema.getDtdFile() != null && schema.getDtdFile().length() > 0) {
                _dtdSchemaLocationMapping.put(schema.getDtdFile(), schema.getName());
            }

            // put only schemas with a non-empty schema-file into the schema
            // location list
            if (schema.getSchemaFile().length() > 0) {
                // Entries with the same namespace and root share one list;
                // fetchSchemaDataFromMetaData filters that list further.
                List<SchemaData> list = getSchemaDataListFromRoot(result.getNamespace(), result.getRootElement());
                if (list == null) {
                    list = createEmptySchemaDataListForRoot(result.getNamespace(), result.getRootElement());
                }
                list.add(result);
            }
            // Records that this schema name occurs in this set; the set of set names ignores
            // repeats.
            SortedSet<String> schemaSets = _schemaLocation2schemasets.get(schema.getName());
            if (schemaSets == null) {
                schemaSets = new TreeSet<>();
                _schemaLocation2schemasets.put(schema.getName(), schemaSets);
            }
            schemaSets.add(schemaSet.getName());

            String typeVersionId = buildTypeVersionId(result.getMessageVersion(), result.getMessageType());
            // put returns the value it replaced. A non-null value means another schema already has
            // this type and version, whatever set it came from, so the key is marked ambiguous.
            if (_typeVersion.put(typeVersionId, result) != null) {
                _ambiguousSchemaData.add(typeVersionId);
            }

            String typeVersionSetId = buildTypeVersionSetId(result.getMessageVersion(), result.getMessageType(), result.getSchemaSetName());
            // Unlike the ambiguity case, a clash here is within one set; the later schema
            // overwrites the earlier one and the error is logged.
            SchemaData invalid = _typeVersionSet.put(typeVersionSetId, result);
            if (invalid != null) {
                _log.error(null, "invalid schema configuration ! multiple definitions of message type: " + result.getMessageType() + " message version: " + result.getMessageVersion() + " schemaset: "
                        + result.getSchemaSetName());
            }

            addToContentPropertiesLookup(result);
        }
    }

    /**
     * Returns the single schema tied to this property name/value pair, null when there is none, or
     * throws with every candidate when there are several.
     */
    @Override
    public SchemaData fetchSchemaDataFromContentProperty(String propertyName, String propertyValue) throws MultipleSchemaSetFoundException {
        SortedSet<SchemaData> schemaDataSet = _contentProperties.get(buildContentPropertyId(propertyName, propertyValue));
        if (schemaDataSet != null && !schemaDataSet.isEmpty()) {
            if (schemaDataSet.size() == 1) {
                return schemaDataSet.first();
            }
            throw new MultipleSchemaSetFoundException(new ArrayList<>(schemaDataSet));
        }
        return null;
    }

    /**
     * Schemas without packaging content properties add nothing; a schema with several properties
     * is indexed once under each pair.
     */
    private void addToContentPropertiesLookup(SchemaData schemaData) {
        Map<String, String> contentProperties = schemaData.getPackagingParameterContentProperties();
        for (Map.Entry<String, String> entry : contentProperties.entrySet()) {
            String key = buildContentPropertyId(entry.getKey(), entry.getValue());
            SortedSet<SchemaData> schemaDataSet = _contentProperties.get(key);
            if (schemaDataSet == null) {
                schemaDataSet = new TreeSet<>();
                _contentProperties.put(key, schemaDataSet);
            }
            schemaDataSet.add(schemaData);
        }
    }

    private String buildContentPropertyId(String key, String value) {
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        builder.append(SEPARATOR);
        builder.append(value);
        return builder.toString();
    }

    private String buildTypeVersionSetId(String version, String type, String set) {
        StringBuilder builder = new StringBuilder();
        builder.append(version);
        builder.append(SEPARATOR);
        builder.append(type);
        builder.append(SEPARATOR);
        builder.append(set);
        return builder.toString();
    }

    /**
     * For version "2.1" and type "X" this yields "2.1", NUL, "X"; isTypeVersionAmbiguous builds
     * its key in the same argument order.
     */
    private String buildTypeVersionId(String version, String type) {
        StringBuilder builder = new StringBuilder();
        builder.append(version);
        builder.append(SEPARATOR);
        builder.append(type);
        return builder.toString();
    }

    @Override
    public ArrayList<String> getSchemaSetNames() {
        return new ArrayList<>(_schemasets.keySet());
    }

    @Override
    public List<String> getInternalSchemaSetNames() {
        return new ArrayList<>(internalSchemasets.keySet());
    }

    /**
     * Only public sets are searched, in ascending name order, and the first set that has the type
     * and version wins. The result is a new SchemaData built from the configuration, not the
     * instance kept in the indexes.
     */
    @Override
    public SchemaData getSchemaByTypeVersion(String messageType, String version) {
        String[] sets = _schemasets.keySet().toArray(new String[0]);
        SchemaData schema = null;
        for (int i = 0; i < sets.length && schema == null; i++) {
            schema = getSchemaBySetTypeVersion(sets[i], messageType, version);
        }
        return schema;
    }

    /**
     * Scans the set's schemas in declaration order and returns the first one matching type and
     * version exactly (case-sensitive). It returns null for an unknown set or when nothing
     * matches; internal sets are found too.
     */
    @Override
    public SchemaData getSchemaBySetTypeVersion(String schemaSetName, String messageType, String version) {
        SchemaData result = null;

        SchemaSet schemaSet = findSchemaSet(schemaSetName);
        if (schemaSet != null) {
            // Resolves the folders the same way addSchemaSet does, so the file paths match those
            // of the indexed entries.
            File schemaFolder = new File(schemaSet.getSchemaFolder());
            File xslFolder = new File(schemaSet.getXSLFolder());

            // resolve the folders below the Schemata and XSL folders
            schemaFolder = new File(SCHEMATA_FOLDER, schemaFolder.toString());
            xslFolder = new File(XSL_FOLDER, xslFolder.toString());

            List<SchemaSet.Schema> schemaList = schemaSet.getSchema();
            Iterator<SchemaSet.Schema> iter = schemaList.iterator();
            while (iter.hasNext()) {
                SchemaSet.Schema schema = iter.next();

                if (schema.getMessageType().equals(messageType) && schema.getMessageVersion().equals(version)) {
                    result = createSchemaData(schema, schemaSet, schemaFolder, xslFolder);
                    break;
                }
            }
        }

        return result;
    }

    @Override
    public SchemaSet findSchemaSet(String schemaSetName) {
        // A null name throws NullPointerException instead of returning null.
        Objects.requireNonNull(schemaSetName, "schemaSetName must not be NULL");

        // Public sets are checked first; since names are unique across both maps, the order
        // matters only for speed.
        if (_schemasets.containsKey(schemaSetName)) {
            return _schemasets.get(schemaSetName);
        }
        return internalSchemasets.getOrDefault(schemaSetName, null);
    }

    /**
     * Each given string is looked up as a schema name. Unknown names are skipped, and the result
     * is the sorted union of set names with no repeats.
     */
    @Override
    public ArrayList<String> getSchemaSetNames(String[] schemaLocations) {
        SortedSet<String> schemaSets = new TreeSet<>();

        for (int i = 0; i < schemaLocations.length; i++) {
            SortedSet<String> schemas = _schemaLocation2schemasets.get(schemaLocations[i]);
            if (schemas != null) {
                schemaSets.addAll(schemas);
            }
        }

        return new ArrayList<>(schemaSets);
    }

    @Override
    public SchemaSet.Schema[] getSchemaTypesFor(String schemaSetName) {
        SchemaSet schemaSetType = findSchemaSet(schemaSetName);

        // An unknown set yields an empty array, never null.
        if (schemaSetType == null) {
            return new SchemaSet.Schema[0];
        }
        List<SchemaSet.Schema> schemaTypes = schemaSetType.getSchema();
        return schemaTypes.toArray(new SchemaSet.Schema[schemaTypes.size()]);
    }

    @Override
    public File getXslFolder() {
        return new File(XSL_FOLDER);
    }

    /**
     * Returns null when no schema with a schema file was registered for this pair.
     */
    private List<SchemaData> getSchemaDataListFromRoot(String namespace, String root) {
        String rootKey = createRootKey(namespace, root);
        return _fromRootElement.get(rootKey);
    }

    /**
     * A null namespace is appended as the text "null", so a null-namespace lookup finds entries
     * registered with a null namespace, as long as SchemaData leaves the namespace null when
     * createSchemaData skips it.
     */
    private String createRootKey(String namespace, String root) {
        return "#" + namespace + "#" + root;
    }

    private List<SchemaData> createEmptySchemaDataListForRoot(String namespace, String rootElement) {
        ArrayList<SchemaData> list = new ArrayList<>();

        String rootKey = createRootKey(namespace, rootElement);
        _fromRootElement.put(rootKey, list);
        return list;
    }

    /**
     * Copies configuration values into a new SchemaData and resolves relative file names against
     * the given folders. Schema and additional-schema files go under schemaFolder, the XSL file
     * under xslFolder.
     */
    private SchemaData createSchemaData(SchemaSet.Schema schema, SchemaSet schemaSet, File schemaFolder, File xslFolder) {
        SchemaData result = new SchemaData();

        result.setName(schema.getName());
        result.setMessageType(schema.getMessageType());
        result.setMessageVersion(schema.getMessageVersion());
        String namespace = schema.getNamespace();
        // An empty namespace is treated as no namespace, so such schemas end up on the
        // no-namespace lookup path.
        if (namespace != null && !namespace.equals(EMPTY)) {
            result.setNamespace(namespace);
        }
        result.setSchemaFile(new File(schemaFolder, schema.getSchemaFile()));
        result.setDtdFile(schema.getDtdFile());

        if (schema.getEnvelopeMapping() != null) {
            // The flag is true only when the envelope mapping's XPath type is exactly "Callalor";
            // with no envelope mapping it is not set.
            result.setCallalorXPath("Callalor".equals(schema.getEnvelopeMapping().getXPathType()));
        }

        // Set properties of the Schemaset
        result.setValidateable(schemaSet.isValidateable());
        result.setDefaultFileExtension(schemaSet.getDefaultFileExtension());

        result.setRootElement(schema.getRootElement());

        // If no rootElement has been configured, then we consider the message type name
        // as the root element name. It might cause other errors though since of course
        // it is possible that the message type name differs from the root element name.
        if (result.getRootElement() == null) {
            result.setRootElement(schema.getMessageType());
        }

        // target an optional XSL
        if (StringUtils.isNotBlank(schema.getXSLFile())) {
            // A blank XSL name leaves the XSL file unset instead of pointing at the folder itself.
            File xslFile = new File(xslFolder, schema.getXSLFile());
            result.setXslFile(xslFile);
        }

        if (schema.getEnvelopeMapping() != null) {
            result.setEnvelopeMapping(schema.getEnvelopeMapping());
        }

        if (schema.getPackagingParameters() != null) {
            result.setPackagingParameters(schema.getPackagingParameters());
        }

        for (SchemaSet.Schema.AdditionalSchemaFile schemaFile : schema.getAdditionalSchemaFile()) {
            // Each additional schema file is resolved under the set's schema folder. When a
            // main-document-at element is present, it adds whether a wrapped main document is
            // required plus its XPath list.
            AdditionalSchema additionalSchema = new AdditionalSchema(new File(schemaFolder, schemaFile.getFile()), schemaFile.getNamespace(), schemaFile.getSchemalocation());
            if (schemaFile.getMainDocumentAt() != null) {
                additionalSchema.setWrappedMainDocumentRequired(schemaFile.getMainDocumentAt().isRequired());
                for (String xpath : schemaFile.getMainDocumentAt().getXPath()) {
                    additionalSchema.addXPath(xpath);
                }
            }
            result.addAdditionalSchemata(additionalSchema);
        }

        result.setDisplayName(schema.getDisplayName());

        // The set name identifies the schema's origin; buildTypeVersionSetId keys on it in
        // addSchemaSet.
        result.setSchemaSetName(schemaSet.getName());

        return result;
    }

    /**
     * Picks the schema for a document from its namespace, schemaLocation attribute, DTD system id
     * and root element. Returns null when nothing is registered under that namespace and root, and
     * otherwise hands over to the namespace or no-namespace matcher.
     */
    @Override
    public SchemaData fetchSchemaDataFromMetaData(String namespaceUri, String schemaLocation, String systemId, String rootElement) throws MultipleSchemaSetFoundException {
        List<SchemaData> schemas = getSchemaDataListFromRoot(namespaceUri, rootElement);
        if (schemas == null) {
            return null;
        }
        String schemaFile = null;
        String location = schemaLocation;
        if (location != null) {
            // filter the namespace from the schema location
            StringTokenizer st = new StringTokenizer(location);
            // the schemaLocation attribute is defined as (anyURI anyURI)*,
            // otherwise the original schemaLocation string is used
            if (st.countTokens() % 2 == 0) {
                while (st.hasMoreTokens()) {
                    String tempNS = st.nextToken();
                    String tempSL = st.nextToken();
                    if (tempNS.equals(namespaceUri)) {
                        location = tempSL;
                        break;
                    }
                }
            }
            // The file name drops the directory: "dir/x.xsd" gives "x.xsd". A location
            // without '/' gives null.
            schemaFile = extractFileName(location);
        }
        // The namespace alone decides the path; a non-null namespace never falls back to the DTD
        // system id.
        if (namespaceUri != null) {
            return fetchSchemaDataForNamespace(schemas, namespaceUri, location, schemaFile);
        }
        return fetchSchemaDataForNoNamespace(schemas, location, systemId, schemaFile);

    }

    /**
     * Only '/' is treated as a separator, and a trailing '/' gives an empty file name.
     */
    private String extractFileName(String schemaLocation) {
        String schemaFile = null;
        int index = schemaLocation.lastIndexOf('/');
        if (index > -1) {
            schemaFile = schemaLocation.substring(index + 1);
        }
        return schemaFile;
    }

    /**
     * Narrows the candidates to those without a namespace. It then tries, in order, a
     * case-insensitive match of the location against the schema name, the file name against the
     * schema file's name, and the system id against the DTD file. It returns the first hit.
     */
    private SchemaData fetchSchemaDataForNoNamespace(List<SchemaData> schemas, String schemaLocation, String systemId, String schemaFile) throws MultipleSchemaSetFoundException {

        // filter all schema sets according to some criteria:
        // 1) collect all schema data objects for none namespace
        List<SchemaData> filter1 = new ArrayList<>();
        List<SchemaData> schemaDataList = schemas;
        for (final SchemaData schemaData : schemaDataList) {
            if (schemaData.getNamespace() == null) {
                filter1.add(schemaData);
            }
        }

        // if there is only one filtered schemaData object, return it
        switch (filter1.size()) {
            case 0:
                return null;

            case 1:
                return filter1.get(0);

            default:
                // From here on the list holds at least two entries.
                schemaDataList = filter1;
        }

        if (schemaLocation != null) {
            // filter by a matching schemalocation value, which is actually the schema name here....
            for (final SchemaData schemaData : schemaDataList) {
                if (schemaLocation.equalsIgnoreCase(schemaData.getName())) {
                    return schemaData;
                }
            }
        }

        if (schemaFile != null) {
            // hmm, still not unique, using the schema file name....
            for (final SchemaData schemaData : schemaDataList) {
                // The file-name match also needs a non-null location. It compares only the last
                // path part, so schemas in different folders with the same file name match the
                // first one in load order.
                if ((schemaData.getSchemaFile() != null) && (schemaLocation != null) && schemaFile.equalsIgnoreCase(schemaData.getSchemaFile().getName())) {
                    return schemaData;
                }
            }
        }

        if (systemId != null) {
            // finally match the system id against the DTD file
            for (final SchemaData schemaData : schemaDataList) {
                // equalsIgnoreCase returns false for a null DTD file, so schemas without a DTD are
                // never picked here.
                if (systemId.equalsIgnoreCase(schemaData.getDtdFile())) {
                    return schemaData;
                }
            }
        }

        // The list holds at least two entries at this point, so reaching here throws with all
        // remaining candidates.
        if (schemaDataList.size() > 0) {
            throw new MultipleSchemaSetFoundException(schemaDataList);
        }

        // nothing found
        return null;
    }

    /**
     * Matches the namespace exactly (case-sensitive), then breaks ties by schema name and, only
     * when a location was given, by schema file name. Any candidates still left are thrown as
     * ambiguous.
     */
    private SchemaData fetchSchemaDataForNamespace(List<SchemaData> schemas, String namespaceUri, String schemaLocation, String schemaFile) throws MultipleSchemaSetFoundException {
        // filter all schema sets according to some criteria:
        // 1) collect all schema data objects for necessary namespace
        List<SchemaData> filter1 = new ArrayList<>();
        List<SchemaData> schemaDataList = schemas;
        for (final SchemaData schemaData : schemaDataList) {
            if (namespaceUri.equals(schemaData.getNamespace())) {
                filter1.add(schemaData);
            }
        }

        // if there is only one filtered schemaData object, return it
        switch (filter1.size()) {
            case 0:
                return null;

            case 1:
                return filter1.get(0);

            default:
                schemaDataList = filter1;
        }

        if (schemaLocation != null) {
            // filter by a matching schemalocation value, which is actually the schema name here....
            for (final SchemaData schemaData : schemaDataList) {
                if (schemaLocation.equalsIgnoreCase(schemaData.getName())) {
                    return schemaData;
                }
            }

            // Nested inside the location check, so without a schemaLocation attribute no file-name
            // tie-breaking happens.
            if (schemaFile != null) {
                // hmm, still not unique, using the schema file name....
                for (final SchemaData schemaData : schemaDataList) {
                    if ((schemaData.getSchemaFile() != null) && schemaFile.equalsIgnoreCase(schemaData.getSchemaFile().getName())) {
                        return schemaData;
                    }
                }
            }
        }
        if (schemaDataList.size() > 0) {
            throw new MultipleSchemaSetFoundException(schemaDataList);
        }

        // nothing found
        return null;
    }

    /**
     * True only if two or more schemas, from any sets, were loaded with this type and version; the
     * set is rebuilt on every reinit.
     */
    @Override
    public boolean isTypeVersionAmbiguous(String messageType, String version) {
        String typeVersionId = buildTypeVersionId(version, messageType);
        return _ambiguousSchemaData.contains(typeVersionId);
    }

}
