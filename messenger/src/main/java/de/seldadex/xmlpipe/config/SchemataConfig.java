/*
 * Loads schema-set definitions from XML files in the Schemata resource folder and indexes every
 * schema they contain, so that incoming messages can be matched to a SchemaData by several keys.
 * The indexes cover message type and version, type plus version plus set, namespace plus root
 * element, schema name, and packaging content properties. Nothing is loaded at construction: the
 * first public query, or a change reported by the config watcher, runs reinit, which clears all
 * indexes and rebuilds them under the write lock. Every public query first calls
 * ensureInitialization and then reads under the shared read lock.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet.Schema;
import de.seldadex.xmlpipe.cp.AdditionalSchema;
import de.seldadex.xmlpipe.message.PayloadRecognizer;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SchemataConfig implements ISchemataConfig {

    /**
     * Joins the parts of composite lookup keys; character 0 keeps a value such as "1" plus "AB"
     * from colliding with "1A" plus "B".
     */
    private static final char SEPARATOR = 0;
    @SuppressWarnings("unused")
    private static final String EMPTY = "";

    /**
     * Base folders for schema sets; each set's own folders are resolved below these, for example
     * set folder "orders" becomes Schemata/orders.
     */
    private static final String XSL_FOLDER = "XSL";
    private static final String SCHEMATA_FOLDER = "Schemata";

    private static final Logger _log = LogManager.getLogger("Messenger.SchemataConfig");

    /**
     * Package of the generated binding classes handed to JAXBContext to unmarshal each schema-set
     * file into a SchemaSet.
     */
    private static final String SCHEMASETS_CONFIG_CLASSES = "de.seldadex.xmlpipe.config.schemaset";

    private final ConfigResourceService _configResourceService;

    /**
     * SHA-1 digest reused for every id in createId; since MessageDigest keeps internal state,
     * createId is synchronized.
     */
    private final MessageDigest messageDigest;

    /**
     * Schema id to SchemaData for non-internal sets only; after loading it is rebuilt in the
     * natural order of SchemaData, so iteration follows that order.
     */
    private LinkedHashMap<String, SchemaData> allSchemaData = new LinkedHashMap<>();

    /**
     * Non-internal schema sets by name; internal ones are kept apart in internalSchemasets, and
     * findSchemaSet looks in this map first.
     */
    private final SortedMap<String, SchemaSet> _schemasets;

    private final SortedMap<String, SchemaSet> internalSchemasets;

    /**
     * DTD file name to schema name, filled while schemas are added.
     */
    private final SortedMap<String, String> _dtdSchemaLocationMapping;

    /**
     * Key built by createRootKey from namespace and root element, mapped to every schema with a
     * non-empty schema file declaring that pair.
     */
    private final SortedMap<String, List<SchemaData>> _fromRootElement;

    /**
     * Schema name to the sorted names of every set (internal or not) that contains a schema with
     * that name.
     */
    private final SortedMap<String, SortedSet<String>> _schemaLocation2schemasets;

    /**
     * Version plus type key to all schemas sharing it across every set; a list longer than one
     * makes the key ambiguous.
     */
    private final SortedMap<String, List<SchemaData>> _typeVersion;

    /**
     * Version plus type plus set key to exactly one schema; a later duplicate replaces the earlier
     * one and logs an error.
     */
    private final SortedMap<String, SchemaData> _typeVersionSet;

    /**
     * Version plus type keys that received a second schema; filled in addSchemaSet and read by
     * isTypeVersionAmbiguous.
     */
    private final SortedSet<String> _ambiguousSchemaData;

    // global payload recognizer config
    private PayloadRecognizer globalPayloadRecognizer;

    /**
     * Content-property key "name", character 0, "value" mapped to the schemas whose packaging
     * parameters declare that pair.
     */
    private final SortedMap<String, SortedSet<SchemaData>> _contentProperties;

    /**
     * Raised by every reload so users of the grammar pool can notice the change; this class never
     * clears it.
     */
    private boolean _reinitGrammarPool = false;

    /**
     * Fair read-write lock: reinit holds the write lock while rebuilding, queries hold the read
     * lock, so no query sees half-built maps.
     */
    private final ReadWriteLock readWriteLock;
    private final Lock readLock;
    private final Lock writeLock;
    /**
     * Starts true so the first query triggers loading; reinit clears it once the rebuild is done.
     */
    private final AtomicBoolean needsInitialization = new AtomicBoolean(true);

    /**
     * Only allocates empty indexes and registers reinit with the watcher; nothing is read until
     * the first query or a reported change.
     */
    public SchemataConfig(final ConfigResourceService configResourceService, DBConfigChangeWatcher dbConfigChangeWatcher)
            throws NoSuchAlgorithmException {
        this.messageDigest = MessageDigest.getInstance("SHA-1");
        this.readWriteLock = new ReentrantReadWriteLock(true);
        this.readLock = readWriteLock.readLock();
        this.writeLock = readWriteLock.writeLock();

        this._typeVersionSet = new TreeMap<>();
        this._typeVersion = new TreeMap<>();
        this._ambiguousSchemaData = new TreeSet<>();
        this._schemasets = new TreeMap<>();
        this.internalSchemasets = new TreeMap<>();
        this._fromRootElement = new TreeMap<>();
        this._dtdSchemaLocationMapping = new TreeMap<>();
        this._schemaLocation2schemasets = new TreeMap<>();
        this._contentProperties = new TreeMap<>();

        this._configResourceService = configResourceService;

        dbConfigChangeWatcher.addFileChangeListener(this::reinit);
    }

    /**
     * Rebuilds all state from scratch. Every index is cleared first so removed schema sets vanish,
     * then files are loaded; an IOException from listing resources is only logged, leaving the
     * indexes empty rather than failing the caller.
     */
    public void reinit() {
        writeLock.lock();
        try {
            _log.trace("Start reinit of SchemataConfig");
            // Marked true at the start so a query that arrives while the write lock is held cannot
            // treat the state as finished.
            needsInitialization.set(true);

            setReinitGrammarPool(true);
            this._typeVersionSet.clear();
            this._typeVersion.clear();
            this._ambiguousSchemaData.clear();
            this._schemasets.clear();
            this.internalSchemasets.clear();
            this._fromRootElement.clear();
            this._dtdSchemaLocationMapping.clear();
            this._schemaLocation2schemasets.clear();
            this._contentProperties.clear();
            this.allSchemaData.clear();

            // loadSchemasetsToMemory takes no lock of its own beyond its monitor and depends on
            // this write lock being held.
            try {
                loadSchemasetsToMemory();
            } catch (IOException e) {
                _log.error("could not load schemasets", e);
            }
            // Cleared even when loading failed, so a failed load is not retried on each query;
            // only the next watcher event reloads.
            needsInitialization.set(false);
            // Built after the indexes are filled and the flag is cleared; while the write lock is
            // held, this thread can also take the read lock, since the lock is reentrant.
            this.globalPayloadRecognizer = new PayloadRecognizer(this);
            _log.trace(
                    "Finished reinit of SchemataConfig (typeVersionSet={} / " + "schemaSets={} / "
                            + "internalSchemaSets={} / " + "fromRootElement={} / " + "schemaLocations={})",
                    _typeVersionSet.size(), _schemasets.size(), internalSchemasets.size(), _fromRootElement.size(),
                    _schemaLocation2schemasets.size());
        } finally {
            writeLock.unlock();
        }

    }

    /**
     * Synchronized independently of the read-write lock, so the flag can be read or reset without
     * waiting for a reload.
     */
    public synchronized boolean getReinitGrammarPool() {
        return this._reinitGrammarPool;
    }

    public synchronized void setReinitGrammarPool(final boolean reinitGrammarPool) {
        this._reinitGrammarPool = reinitGrammarPool;
    }

    /**
     * Must run before a caller takes the read lock: reinit needs the write lock, which a thread
     * holding only the read lock cannot obtain.
     */
    private void ensureInitialization() {
        if (needsInitialization.get()) {
            reinit();
        }
    }

    private synchronized void loadSchemasetsToMemory() throws IOException {
        Map<URI, InputStream> resourcesAsList = _configResourceService.getResources(SCHEMATA_FOLDER + "/*.xml");
        for (Entry<URI, InputStream> entry : resourcesAsList.entrySet()) {
            // A fresh handler per file, so the line, column and message logged belong to the file
            // that failed.
            XpValidationEventHandler validation = new XpValidationEventHandler();

            try {
                JAXBContext jc = JAXBContext.newInstance(SCHEMASETS_CONFIG_CLASSES);
                Unmarshaller u = jc.createUnmarshaller();
                u.setEventHandler(validation);

                // The resource stream is closed here after unmarshalling, even when unmarshalling
                // throws.
                try (InputStream inputStream = entry.getValue()) {
                    SchemaSet schemaset = (SchemaSet) u.unmarshal(inputStream);
                    addSchemaSet(schemaset);
                }

            } catch (JAXBException jaxb) {
                // The handler holds a message only when the parser reported a located XML error;
                // otherwise just the exception is logged.
                if (validation.getMessage() != null) {
                    _log.fatal("Could not load schema set file '" + entry.getKey() + "'" + "Reason: Xml Error in (Line:"
                            + validation.getLine() + " / Column:" + validation.getColumn() + ") "
                            + validation.getMessage(), jaxb);
                } else {
                    _log.fatal("Could not load schema set file '" + entry.getKey() + "'", jaxb);
                }
            }
        }
        _log.debug("loaded {} message type definitions.", _typeVersionSet.size());

        // Rebuilds allSchemaData sorted by SchemaData's natural order; keys are already unique, so
        // the merge function keeping the old value never decides anything.
        this.allSchemaData = this.allSchemaData.entrySet().stream().sorted(Entry.comparingByValue()).collect(
                Collectors.toMap(Entry::getKey, Entry::getValue, (oldValue, newValue) -> oldValue,
                        LinkedHashMap<String, SchemaData>::new));

        _log.debug("Found {} schemasets.", _schemasets.size());
    }

    /**
     * Registers one set and indexes each of its schemas into every lookup map. A name already
     * present among non-internal sets is warned about and the whole set is skipped. Schemas of
     * internal sets go into every index except allSchemaData.
     */
    private void addSchemaSet(final SchemaSet schemaSet) {
        if (_schemasets.containsKey(schemaSet.getName())) {
            _log.warn("duplicate schemaset {}", schemaSet.getName());
            return;
        }

        if (schemaSet.isInternal()) {
            internalSchemasets.put(schemaSet.getName(), schemaSet);
        } else {
            _schemasets.put(schemaSet.getName(), schemaSet);
        }

        List<Schema> schemaList = schemaSet.getSchema();

        // The configured folders are relative; they are nested under Schemata and XSL before
        // SchemaData builds file paths from them.
        File schemaFolder = new File(schemaSet.getSchemaFolder());
        File xslFolder = new File(schemaSet.getXSLFolder());

        // Resolve folders relative to the base schema and XSL folders
        schemaFolder = new File(SCHEMATA_FOLDER, schemaFolder.toString());
        xslFolder = new File(XSL_FOLDER, xslFolder.toString());

        for (Schema schema : schemaList) {
            SchemaData result = createSchemaData(schema, schemaSet, schemaFolder, xslFolder);

            // Internal schemas stay out of allSchemaData, so getAllSchemaData and
            // findSchemaDataById never return them.
            if (!schemaSet.isInternal()) {
                allSchemaData.put(result.getId(), result);
            }

            // An empty DTD string is treated like no DTD and is not mapped.
            if (schema.getDtdFile() != null && !schema.getDtdFile().isEmpty()) {
                _dtdSchemaLocationMapping.put(schema.getDtdFile(), schema.getName());
            }

            // Only schemas with a schema file are reachable by namespace and root element; the
            // list for a key is created on first use and then appended to.
            if (!schema.getSchemaFile().isEmpty()) {
                List<SchemaData> list = getSchemaDataListFromRoot(result.getNamespace(), result.getRootElement());
                if (list == null) {
                    list = createEmptySchemaDataListForRoot(result.getNamespace(), result.getRootElement());
                }
                list.add(result);
            }

            SortedSet<String> schemaSets = _schemaLocation2schemasets.get(schema.getName());
            if (schemaSets == null) {
                schemaSets = new TreeSet<>();
                _schemaLocation2schemasets.put(schema.getName(), schemaSets);
            }
            schemaSets.add(schemaSet.getName());

            // Key order is version, separator, type; lookups must build it with buildTypeVersionId
            // in the same order.
            String typeVersionId = buildTypeVersionId(result.getMessageVersion(), result.getMessageType());

            List<SchemaData> typeVersions = _typeVersion.get(typeVersionId);
            // A second schema for the same version and type, from any set, marks the key
            // ambiguous; the first one never does.
            if (_typeVersion.get(typeVersionId) == null) {
                typeVersions = new ArrayList<>();
                _typeVersion.put(typeVersionId, typeVersions);
            } else {
                _ambiguousSchemaData.add(typeVersionId);
            }
            typeVersions.add(result);

            String typeVersionSetId = buildTypeVersionSetId(result.getMessageVersion(), result.getMessageType(),
                    result.getSchemaSetName());

            // Map.put returns the replaced value, so a non-null result means the same set defined
            // this type and version twice; the later schema wins.
            SchemaData invalid = _typeVersionSet.put(typeVersionSetId, result);
            if (invalid != null) {
                _log.error(
                        "invalid schema configuration ! multiple definitions of message type: {} message version: {} schemaset: {}",
                        result.getMessageType(), result.getMessageVersion(), result.getSchemaSetName());
            }

            addToContentPropertiesLookup(result);
        }
    }

    /**
     * Returns the single schema declaring the given content-property pair, null when none does,
     * and throws with all candidates when more than one does.
     */
    public SchemaData fetchSchemaDataFromContentProperty(final String propertyName, final String propertyValue)
            throws MultipleSchemaSetFoundException {
        ensureInitialization();
        readLock.lock();
        try {
            SortedSet<SchemaData> schemaDataSet = _contentProperties
                    .get(buildContentPropertyId(propertyName, propertyValue));
            if (schemaDataSet == null || schemaDataSet.isEmpty()) {
                return null;
            }
            if (schemaDataSet.size() != 1) {
                throw new MultipleSchemaSetFoundException(new ArrayList<>(schemaDataSet));
            }
            return schemaDataSet.first();
        } finally {
            readLock.unlock();
        }

    }

    /**
     * Adds the schema under one key per packaging content-property entry; schemas sharing a pair
     * accumulate in one sorted set.
     */
    private void addToContentPropertiesLookup(final SchemaData schemaData) {
        Map<String, String> contentProperties = schemaData.getPackagingParameterContentProperties();
        for (Iterator<Entry<String, String>> iterator = contentProperties.entrySet().iterator(); iterator.hasNext();) {
            Entry<String, String> entry = iterator.next();
            String key = buildContentPropertyId(entry.getKey(), entry.getValue());
            SortedSet<SchemaData> schemaDataSet = _contentProperties.get(key);
            if (schemaDataSet == null) {
                schemaDataSet = new TreeSet<>();
                _contentProperties.put(key, schemaDataSet);
            }
            schemaDataSet.add(schemaData);
        }
    }

    private String buildContentPropertyId(final String key, final String value) {
        StringBuilder builder = new StringBuilder();
        builder.append(key);
        builder.append(SchemataConfig.SEPARATOR);
        builder.append(value);
        return builder.toString();
    }

    /**
     * Example: version "2", type "Order", set "S" gives "2", character 0, "Order", character 0,
     * "S".
     */
    private String buildTypeVersionSetId(final String version, final String type, final String set) {
        StringBuilder builder = new StringBuilder();
        builder.append(version);
        builder.append(SchemataConfig.SEPARATOR);
        builder.append(type);
        builder.append(SchemataConfig.SEPARATOR);
        builder.append(set);
        return builder.toString();
    }

    private String buildTypeVersionId(final String version, final String type) {
        StringBuilder builder = new StringBuilder();
        builder.append(version);
        builder.append(SchemataConfig.SEPARATOR);
        builder.append(type);
        return builder.toString();
    }

    /**
     * Returns a copy, sorted by name, of non-internal set names only; changes to it do not affect
     * this object.
     */
    public ArrayList<String> getSchemaSetNames() {
        ensureInitialization();
        readLock.lock();
        try {
            return new ArrayList<>(this._schemasets.keySet());
        } finally {
            readLock.unlock();
        }
    }

    public List<String> getInternalSchemaSetNames() {
        ensureInitialization();
        readLock.lock();
        try {
            return new ArrayList<>(this.internalSchemasets.keySet());
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Looks across every set; throws when the type and version occur in more than one schema, so
     * callers can check isTypeVersionAmbiguous first or catch the exception.
     */
    public SchemaData getSchemaByTypeVersion(final String messageType, final String version)
            throws MultipleSchemaSetFoundException {
        ensureInitialization();
        readLock.lock();
        try {
            String typeVersionId = buildTypeVersionId(version, messageType);
            List<SchemaData> schemas = this._typeVersion.get(typeVersionId);
            if (schemas == null) {
                return null;
            }
            if (schemas.size() != 1) {
                throw new MultipleSchemaSetFoundException(schemas);
            }
            return schemas.getFirst();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Priority belongs to the whole set, so messageType and version only appear in the warning; an
     * unknown or blank set name yields priority 1.
     */
    public int getPriorityBySetTypeVersion(final String schemaSetName, final String messageType, final String version) {
        ensureInitialization();
        readLock.lock();
        try {
            // Takes the read lock again inside findSchemaSet; that works because the lock is
            // reentrant for readers.
            Optional<SchemaSet> schemaSet = findSchemaSet(schemaSetName);
            if (schemaSet.isPresent()) {
                return schemaSet.get().getPriority();
            } else {
                _log.warn("No schema set available for name: {}, message type: {}, version: {}", schemaSetName,
                        messageType, version);
                return 1;
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Exact lookup by set, type and version; returns null after logging a warning when there is no
     * such combination.
     */
    public SchemaData getSchemaBySetTypeVersion(final String schemaSetName, final String messageType,
            final String version) {
        ensureInitialization();
        readLock.lock();
        try {
            String typeVersionSetId = buildTypeVersionSetId(version, messageType, schemaSetName);
            SchemaData result = this._typeVersionSet.get(typeVersionSetId);
            if (result == null) {
                _log.warn("No schema set available for name: {}, message type: {}, version: {}", schemaSetName,
                        messageType, version);
            }
            return result;
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Blank or null names return empty without any lookup; a non-internal set shadows an internal
     * set of the same name.
     */
    public Optional<SchemaSet> findSchemaSet(final String schemaSetName) {
        ensureInitialization();
        readLock.lock();
        try {
            if (StringUtils.isNotBlank(schemaSetName)) {
                if (this._schemasets.containsKey(schemaSetName)) {
                    return Optional.of(_schemasets.get(schemaSetName));
                } else if (this.internalSchemasets.containsKey(schemaSetName)) {
                    return Optional.of(internalSchemasets.get(schemaSetName));
                }
            }

            return Optional.empty();
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Unions the set names of all given schema names, sorted and without duplicates; names that
     * are not indexed are ignored, and an empty array gives an empty list.
     */
    public ArrayList<String> getSchemaSetNames(final String[] schemaLocations) {
        ensureInitialization();
        readLock.lock();
        try {
            SortedSet<String> schemaSets = new TreeSet<>();
            for (int i = 0; i < schemaLocations.length; i++) {
                SortedSet<String> schemas = _schemaLocation2schemasets.get(schemaLocations[i]);
                if (schemas != null) {
                    schemaSets.addAll(schemas);
                }
            }
            return new ArrayList<>(schemaSets);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns the schemas of the named set (internal or not) as a new array, or an empty array
     * when the set is unknown or the name blank.
     */
    public Schema[] getSchemaTypesFor(final String schemaSetName) {
        ensureInitialization();
        readLock.lock();
        try {
            Optional<SchemaSet> schemaSetType = findSchemaSet(schemaSetName);
            if (schemaSetType.isEmpty()) {
                return new Schema[0];
            }
            List<Schema> schemaTypes = schemaSetType.get().getSchema();
            return schemaTypes.toArray(new Schema[0]);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns just the relative base folder; it needs no loaded state, so it neither initializes
     * nor locks.
     */
    public File getXslFolder() {
        return new File(XSL_FOLDER);
    }

    private List<SchemaData> getSchemaDataListFromRoot(final String namespace, final String root) {
        String rootKey = createRootKey(namespace, root);
        return _fromRootElement.get(rootKey);
    }

    /**
     * Plain concatenation, so a null namespace becomes the text "null": namespace null and root
     * "Order" give "#null#Order", and lookups with a null namespace find those entries.
     */
    private String createRootKey(final String namespace, final String root) {
        return "#" + namespace + "#" + root;
    }

    private List<SchemaData> createEmptySchemaDataListForRoot(final String namespace, final String rootElement) {
        ArrayList<SchemaData> list = new ArrayList<>();
        String rootKey = createRootKey(namespace, rootElement);
        _fromRootElement.put(rootKey, list);
        return list;
    }

    /**
     * Copies one configured schema into a SchemaData, resolving schema, additional-schema and XSL
     * files against the set's folders. The id is computed last because createId reads the set
     * name, type and version set just before.
     */
    private SchemaData createSchemaData(final Schema schema, final SchemaSet schemaSet, final File schemaFolder,
            final File xslFolder) {

        SchemaData result = new SchemaData();
        result.setName(schema.getName());
        result.setMessageType(schema.getMessageType());
        result.setMessageVersion(schema.getMessageVersion());

        String namespace = schema.getNamespace();

        // A null or empty namespace leaves the namespace unset, so such schemas count as having no
        // namespace when matched.
        if (namespace != null && !namespace.equals("")) {
            result.setNamespace(namespace);

        }

        result.setSchemaFile(new File(schemaFolder, schema.getSchemaFile()));
        result.setDtdFile(schema.getDtdFile());

        if (schema.getEnvelopeMapping() != null) {
            // Only the XPath type text "Callalor" sets the flag; any other value clears it.
            result.setCallalorXPath("Callalor".equals(schema.getEnvelopeMapping().getXPathType()));
        }

        result.setValidateable(schemaSet.isValidateable());
        result.setDefaultFileExtension(schemaSet.getDefaultFileExtension());
        result.setRootElement(schema.getRootElement());
        // Without a configured root element the message type is used as the root element name.
        if (result.getRootElement() == null) {
            result.setRootElement(schema.getMessageType());
        }
        if (schema.getMessageTypeMarker() != null) {
            Schema.MessageTypeMarker marker = schema.getMessageTypeMarker();
            result.setMessageTypeMarker(marker.getXPath(), marker.getValue());
        }

        // A blank XSL file name leaves the XSL file unset rather than pointing at the folder
        // itself.
        if (StringUtils.isNotBlank(schema.getXSLFile())) {
            File xslFile = new File(xslFolder, schema.getXSLFile());
            result.setXslFile(xslFile);
        }

        if (schema.getEnvelopeMapping() != null) {
            result.setEnvelopeMapping(schema.getEnvelopeMapping());
        }

        if (schema.getPackagingParameters() != null) {
            result.setPackagingParameters(schema.getPackagingParameters());
        }

        // Additional schema files resolve against the same schema folder; when a main-document
        // position is configured, its required flag and every XPath are copied.
        for (Schema.AdditionalSchemaFile schemaFile : schema.getAdditionalSchemaFile()) {
            AdditionalSchema additionalSchema = new AdditionalSchema(new File(schemaFolder, schemaFile.getFile()),
                    schemaFile.getNamespace(), schemaFile.getSchemalocation());
            if (schemaFile.getMainDocumentAt() != null) {
                additionalSchema.setWrappedMainDocumentRequired(schemaFile.getMainDocumentAt().isRequired());
                for (String xpath : schemaFile.getMainDocumentAt().getXPath()) {
                    additionalSchema.addXPath(xpath);
                }
            }
            result.addAdditionalSchemata(additionalSchema);
        }

        result.setDisplayName(schema.getDisplayName());

        result.setSchemaSetName(schemaSet.getName());

        String id = createId(result);
        result.setId(id);

        return result;
    }

    /**
     * Picks the schema for a parsed document from its namespace, schemaLocation text, DTD system
     * id and root element. Candidates come from the namespace-plus-root index, and then the
     * namespace or no-namespace helper narrows them; returns null when nothing fits.
     */
    public SchemaData fetchSchemaDataFromMetaData(final String namespaceUri, final String schemaLocation,
            final String systemId, final String rootElement) throws MultipleSchemaSetFoundException {
        ensureInitialization();
        readLock.lock();
        try {
            List<SchemaData> schemas = getSchemaDataListFromRoot(namespaceUri, rootElement);
            if (schemas == null) {
                return null;
            }

            String schemaFile = null;
            String location = schemaLocation;
            if (location != null) {
                // schemaLocation holds whitespace-separated namespace and location pairs. With an
                // even token count the location paired with namespaceUri is chosen: "urn:a a.xsd
                // urn:b dir/b.xsd" with "urn:b" gives "dir/b.xsd". An odd count or no matching
                // namespace keeps the whole text.
                StringTokenizer st = new StringTokenizer(location);
                if (st.countTokens() % 2 == 0) {
                    String tempNS;
                    String tempSL;
                    while (st.hasMoreTokens()) {
                        tempNS = st.nextToken();
                        tempSL = st.nextToken();

                        if (tempNS.equals(namespaceUri)) {
                            location = tempSL;
                            break;
                        }
                    }
                }
                // Example: "dir/b.xsd" gives schemaFile "b.xsd"; a location without '/' gives
                // null, which disables the file-name match.
                schemaFile = extractFileName(location);
            }
            if (namespaceUri != null) {
                return fetchSchemaDataForNamespace(schemas, namespaceUri, location, schemaFile);
            } else {
                return fetchSchemaDataForNoNamespace(schemas, location, systemId, schemaFile);
            }
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns the part after the last '/', or null when there is none; a trailing '/' yields an
     * empty string.
     */
    private String extractFileName(final String schemaLocation) {
        String schemaFile = null;
        int index = schemaLocation.lastIndexOf('/');
        if (index > -1) {
            schemaFile = schemaLocation.substring(index + 1);
        }
        return schemaFile;
    }

    /**
     * Keeps only schemas without a namespace. One candidate is returned directly. Among several,
     * tries in order a case-insensitive match of the location against the schema name, of the file
     * name against the schema file, and of the system id against the DTD file.
     */
    private SchemaData fetchSchemaDataForNoNamespace(final List<SchemaData> schemas, final String schemaLocation,
            final String systemId, final String schemaFile) throws MultipleSchemaSetFoundException {
        List<SchemaData> temp = new ArrayList<>();
        List<SchemaData> schemaDataList = schemas;
        for (SchemaData schemaData : schemaDataList) {
            if (schemaData.getNamespace() == null) {
                temp.add(schemaData);
            }
        }
        // Zero or one candidate needs no tie-breaking; only two or more continue to the matching
        // steps below.
        switch (temp.size()) {
        case 0:
            return null;
        case 1:
            return temp.get(0);
        default:
            schemaDataList = temp;
            break;
        }
        if (schemaLocation != null) {
            for (SchemaData schemaData : schemaDataList) {
                if (schemaLocation.equalsIgnoreCase(schemaData.getName())) {
                    return schemaData;
                }
            }
        }
        if (schemaFile != null) {
            for (SchemaData schemaData : schemaDataList) {
                if (schemaData.getSchemaFile() != null && schemaLocation != null
                        && schemaFile.equalsIgnoreCase(schemaData.getSchemaFile().getName())) {
                    return schemaData;
                }
            }
        }
        // The system id is compared with the configured DTD file name, so documents identified
        // only by a DOCTYPE can still be told apart.
        if (systemId != null) { // Check for DTD
            for (SchemaData schemaData : schemaDataList) {
                if (systemId.equalsIgnoreCase(schemaData.getDtdFile())) {
                    return schemaData;
                }
            }
        }
        // Reaching this point means two or more candidates matched none of the rules, so all of
        // them are reported to the caller.
        if (schemaDataList.size() > 0) {
            throw new MultipleSchemaSetFoundException(schemaDataList);
        }
        return null;
    }

    /**
     * Same narrowing as the no-namespace case, but candidates must declare exactly namespaceUri.
     * The file-name match is tried only when a location was given, and there is no DTD step.
     */
    private SchemaData fetchSchemaDataForNamespace(final List<SchemaData> schemas, final String namespaceUri,
            final String schemaLocation, final String schemaFile) throws MultipleSchemaSetFoundException {
        List<SchemaData> temp = new ArrayList<>();
        List<SchemaData> schemaDataList = schemas;
        for (SchemaData schemaData : schemaDataList) {
            if (namespaceUri.equals(schemaData.getNamespace())) {
                temp.add(schemaData);
            }
        }
        switch (temp.size()) {
        case 0:
            return null;
        case 1:
            return temp.get(0);
        default:
            schemaDataList = temp;
            break;
        }
        if (schemaLocation != null) {
            for (SchemaData schemaData : schemaDataList) {
                if (schemaLocation.equalsIgnoreCase(schemaData.getName())) {
                    return schemaData;
                }
            }
            if (schemaFile != null) {
                for (SchemaData schemaData : schemaDataList) {
                    if (schemaData.getSchemaFile() != null
                            && schemaFile.equalsIgnoreCase(schemaData.getSchemaFile().getName())) {
                        return schemaData;
                    }
                }
            }
        }
        if (schemaDataList.size() > 0) {
            throw new MultipleSchemaSetFoundException(schemaDataList);
        }
        return null;
    }

    /**
     * True only when version plus type was indexed more than once across all sets, internal ones
     * included.
     */
    public boolean isTypeVersionAmbiguous(final String messageType, final String version) {
        ensureInitialization();
        readLock.lock();
        try {
            String typeVersionId = buildTypeVersionId(version, messageType);
            return this._ambiguousSchemaData.contains(typeVersionId);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * The id is the SHA-1 of "set|type|version" in UTF-8, written as two uppercase hex digits per
     * byte: 20 bytes give a 40-character id. The same triple always yields the same id, so it
     * stays stable across reloads.
     */
    private synchronized String createId(SchemaData schemaData) {
        String idInfo = schemaData.getSchemaSetName() + "|" + schemaData.getMessageType() + "|"
                + schemaData.getMessageVersion();
        byte[] hash = this.messageDigest.digest(idInfo.getBytes(StandardCharsets.UTF_8));
        StringBuilder id = new StringBuilder();
        for (byte b : hash) {
            id.append(String.format("%02X", b));
        }
        return id.toString();
    }

    /**
     * Returns a read-only snapshot in the sorted load order, covering non-internal schemas only.
     */
    public Set<SchemaData> getAllSchemaData() {
        ensureInitialization();
        readLock.lock();
        try {
            return Collections.unmodifiableSet(new LinkedHashSet<>(this.allSchemaData.values()));
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Looks up ids produced by createId; internal schemas and unknown ids give null.
     */
    public SchemaData findSchemaDataById(final String id) {
        ensureInitialization();
        readLock.lock();
        try {
            return this.allSchemaData.get(id);
        } finally {
            readLock.unlock();
        }
    }

    /**
     * Returns the recognizer built during the last reinit; a later reload replaces it, so a held
     * reference does not see later changes.
     */
    public PayloadRecognizer getGlobalPayloadRecognizer() {
        ensureInitialization();
        readLock.lock();
        try {
            return globalPayloadRecognizer;

        } finally {
            readLock.unlock();
        }
    }

}
