package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.MultipleSchemaSetFoundException;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.schemaset.SchemaSet;
import de.seldadex.xmlpipe.cp.AdditionalSchema;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.message.identification.WrappedDocumentByNamespaceRecognizer;
import de.seldadex.xmlpipe.messenger.XmlMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Recognizes the schema set type of a payload.
 * <p/>
 * The recognizer manages a list of {@link DocumentType} where each DocumentType represents a schemaSet entry.
 * The following properties of a document type can be used to identify the SchemaSet:
 * <ul>
 *   <li>Namespace</li>
 *   <li>DTD</li>
 *   <li>Schemalocation</li>
 *   <li>Root element</li>
 * </ul>
 *
 * The first step is to request a list of types by the namespace of the payload and then select from the list
 * based on the other criteria. Namespaces of wrapped documents are supported too.
 */
public class PayloadRecognizer implements IPayloadRecognizer {

    /**
     * Separator for the composite lookup keys built by buildTypeVersionId and
     * buildTypeVersionSchemasetId.
     */
    private static final char TAB = '\t';

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.PayloadRecognizer");

    private final HashMap<String, DocumentType> _typeVersionLookup;
    private final HashMap<String, DocumentType> _typeVersionSchemaSetLookup;
    private final HashMap<String, DocumentType> _typeLookup;
    private final HashMap<String, DocumentType> _schemalocationLookup;
    private final HashMap<String, DocumentType> _schemalocationIgnoreCaseLookup;
    private final HashMap<String, DocumentType> _dtdLookup;
    private final HashMap<String, DocumentType> _dtdIgnoreCaseLookup;
    /**
     * Unlike the other maps, one namespace maps to all its types, in list order, because several
     * types may share a namespace.
     */
    private final HashMap<String, List<DocumentType>> _namespaceLookup;
    private final List<DocumentType> _documentTypes = new ArrayList<DocumentType>();
    private final ISchemataConfig _schemataConfig;

    /**
     * Constructs a recognizer for the types of every schema set of the given configuration.
     */
    public PayloadRecognizer(ISchemataConfig schemataConfig) {
        this(getExternalSchemaSetTypes(schemataConfig), schemataConfig);
    }

    /**
     * The internal schema sets are left out here because every recognizer adds them itself.
     */
    private static List<DocumentType> getExternalSchemaSetTypes(ISchemataConfig schemataConfig) {
        List<DocumentType> types = new ArrayList<DocumentType>();
        for (String name : schemataConfig.getSchemaSetNames()) {
            if (!schemataConfig.getInternalSchemaSetNames().contains(name)) {
                addSchemaSetTypes(types, name, schemataConfig);
            }
        }
        return types;
    }

    /**
     * Constructs a new recognizer using the given list of document types.
     *
     * @param documentTypes the document types.
     * @param schemataConfig the schemata configuration providing the internal schema sets.
     */
    public PayloadRecognizer(List<DocumentType> documentTypes, ISchemataConfig schemataConfig) {
        _schemataConfig = schemataConfig;
        // The given list is copied into this instance, so later changes to that list do not reach
        // the recognizer.
        _documentTypes.addAll(documentTypes);

        // Must run before the lookups are built so that internal schema-set types are indexed too;
        // they follow the configured types in the list.
        addInternalSchemaSetsToDocumentTypes();

        _typeVersionSchemaSetLookup = new HashMap<String, DocumentType>();
        _typeVersionLookup = new HashMap<String, DocumentType>();
        _typeLookup = new HashMap<String, DocumentType>();
        _schemalocationLookup = new HashMap<String, DocumentType>();
        _schemalocationIgnoreCaseLookup = new HashMap<String, DocumentType>();
        _dtdLookup = new HashMap<String, DocumentType>();
        _dtdIgnoreCaseLookup = new HashMap<String, DocumentType>();
        _namespaceLookup = new HashMap<String, List<DocumentType>>();
        List<String> schemaLocationBlackList = new ArrayList<String>();

        String[] schemaLocations = new String[_documentTypes.size()];
        int i = 0;
        for (DocumentType type : _documentTypes) {
            schemaLocations[i] = type.getSchemalocation();
            // For an equal type and version, or type, version and schema set, a later entry
            // replaces an earlier one, so an internal schema-set type wins over a configured one
            // with the same key.
            _typeVersionLookup.put(buildTypeVersionId(type.getType(), type.getVersion()), type);
            _typeVersionSchemaSetLookup.put(buildTypeVersionSchemasetId(type.getType(), type.getVersion(), type.getSchemaSet()), type);

            // keep the highest version per type
            DocumentType old = _typeLookup.get(type.getType());
            // Versions compare as lowercase strings, not as numbers; on a tie the entry seen first
            // stays.
            if (old == null || old.getVersion().toLowerCase().compareTo(type.getVersion().toLowerCase()) < 0) {
                _typeLookup.put(type.getType(), type);
            }

            // schema locations used by more than one type are ambiguous and are not used for lookup
            if (!schemaLocationBlackList.contains(type.getSchemalocation())) {
                if (_schemalocationLookup.containsKey(type.getSchemalocation())) {
                    _schemalocationLookup.remove(type.getSchemalocation());
                    _schemalocationIgnoreCaseLookup.remove(type.getSchemalocation().toLowerCase());
                    schemaLocationBlackList.add(type.getSchemalocation());
                } else {
                    _schemalocationLookup.put(type.getSchemalocation(), type);
                    _schemalocationIgnoreCaseLookup.put(type.getSchemalocation().toLowerCase(), type);
                }
            }

            // Types without a DTD are skipped; a repeated DTD keeps the last type.
            if (type.getDtd() != null && type.getDtd().length() > 0) {
                _dtdLookup.put(type.getDtd(), type);
                _dtdIgnoreCaseLookup.put(type.getDtd().toLowerCase(), type);
            }

            List<DocumentType> list = _namespaceLookup.get(type.getNamespace());
            if (list == null) {
                list = new ArrayList<DocumentType>();
                _namespaceLookup.put(type.getNamespace(), list);
            }
            list.add(type);
            i++;
        }

    }

    private void addInternalSchemaSetsToDocumentTypes() {
        List<String> internalSchemaSets = _schemataConfig.getInternalSchemaSetNames();
        for (String name : internalSchemaSets) {
            addSchemaSetTypes(_documentTypes, name, _schemataConfig);
        }

    }

    private static void addSchemaSetTypes(List<DocumentType> types, String name, ISchemataConfig schemataConfig) {
        de.seldadex.xmlpipe.config.schemaset.SchemaSet.Schema[] schemaTypesFor = schemataConfig.getSchemaTypesFor(name);
        for (SchemaSet.Schema schema : schemaTypesFor) {
            types.add(new DocumentType(schema.getMessageType(), schema.getMessageVersion(), schema.getNamespace(), schema.getName(), name, schema.getSchemaFile(), schema.getRootElement()));
        }
    }

    /**
     * Retrieves a document type using the message's type and version. The version may be <code>null</code> or any value
     * if it can be ignored. In both cases the highest version number for the given type is retrieved
     *
     * @param type    the message type.
     * @param version the version.
     * @return the document type in case the type and optional the version are found in the repository. <code>null</code>
     *         in any other case.
     */
    @Override
    public DocumentType getDocumentType(String type, String version) {
        // Null, empty or "*" means any version and is answered with the type's highest version as
        // chosen in the constructor.
        if (version == null || version.length() == 0 || version.equals("*")) return _typeLookup.get(type);
        return _typeVersionLookup.get(buildTypeVersionId(type, version));
    }

    private DocumentType getDocumentTypeFromSchemalocation(String schemalocation) {
        if (schemalocation == null || schemalocation.length() == 0) return null;
        return _schemalocationLookup.get(schemalocation);
    }

    private DocumentType getDocumentTypeFromSchemalocationIgnoreCase(String schemalocation) {
        if (schemalocation == null || schemalocation.length() == 0) return null;
        return _schemalocationIgnoreCaseLookup.get(schemalocation.toLowerCase());
    }

    @Override
    public DocumentType getDocumentTypeFromDTD(String dtd) {
        if (dtd == null || dtd.length() == 0) return null;
        return _dtdLookup.get(dtd);
    }

    @Override
    public DocumentType getDocumentTypeFromDTDIgnoreCase(String dtd) {
        if (dtd == null || dtd.length() == 0) return null;
        return _dtdIgnoreCaseLookup.get(dtd.toLowerCase());
    }

    @Override
    public List<DocumentType> getDocumentTypeFromNamespace(String namespace) {
        // Returns null, not an empty list, for an empty namespace or one no type registered.
        if (namespace == null || namespace.length() == 0) return null;
        return _namespaceLookup.get(namespace);
    }

    /**
     * Picks one type out of a namespace's candidates. A single candidate is taken without further
     * checks; otherwise the root element decides, then the schema location suffix. A null list
     * gives null.
     */
    private DocumentType getDocumentType(List<DocumentType> docTypeList, XmlMetaData meta) {
        DocumentType result = null;
        if (docTypeList != null) {
            if (docTypeList.size() == 1) {
                result = docTypeList.get(0);
            } else {
                // The schemata config resolves namespace plus root element to a message type and
                // version; a candidate must match both.
                if (meta.getRootElementName().length() > 0) {
                    SchemaData schemaData;
                    try {
                        schemaData = _schemataConfig.fetchSchemaDataFromMetaData(meta.getNamespaceUri(), null, null, meta.getRootElementName());
                        for (DocumentType documentType : docTypeList) {
                            if (documentType.getType().equals(schemaData.getMessageType()) && documentType.getVersion().equals(schemaData.getMessageVersion())) {
                                result = documentType;
                                break;
                            }
                        }
                    } catch (MultipleSchemaSetFoundException e) {
                        // An ambiguous root element is not fatal; schema location is tried next.
                        LOG.warn("could not identify payload by root element, try identification by schemalocation. {}", e.getMessage());
                    }
                }

                // Suffix match, case-sensitive first, then ignoring case; e.g. a schema location
                // "ns orders_v2.xsd" matches a candidate whose location is "orders_v2.xsd". The
                // first candidate in list order wins.
                if (result == null && meta.getSchemaLocation() != null) {
                    for (DocumentType documentType : docTypeList) {
                        String schemaloc = documentType.getSchemalocation();
                        if (schemaloc != null) {
                            if (meta.getSchemaLocation().endsWith(schemaloc)) {
                                result = documentType;
                                break;
                            }
                        }
                    }
                    if (result == null) {
                        for (DocumentType documentType : docTypeList) {
                            String schemaloc = documentType.getSchemalocation();
                            if (schemaloc != null) {
                                if ((meta.getSchemaLocation().toLowerCase()).endsWith(schemaloc.toLowerCase())) {
                                    result = documentType;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * retrieve a DocumentType by the given xmlMetaData structure
     */
    @Override
    public DocumentType getDocumentType(XmlMetaData meta) {
        DocumentType result = null;

        // Order of attempts: namespace candidates, exact schema location, system id as DTD then as
        // schema location, the same two ignoring case, wrapped documents, and last root element
        // with namespace. The first non-null result ends the search.
        result = getDocumentType(getDocumentTypeFromNamespace(meta.getNamespaceUri()), meta);

        if (result == null) {
            result = getDocumentTypeFromSchemalocation(meta.getSchemaLocation());
        }

        if (result == null) {
            result = getDocumentTypeFromDTD(meta.getSystemId());
            if (result == null) {
                // A system id may also hold a schema location, so it is tried against that map as
                // well.
                result = getDocumentTypeFromSchemalocation(meta.getSystemId());
            }
        }

        if (result == null) {
            result = getDocumentTypeFromSchemalocationIgnoreCase(meta.getSchemaLocation());
        }


        if (result == null) {
            result = getDocumentTypeFromDTDIgnoreCase(meta.getSystemId());
            if (result == null) {
                result = getDocumentTypeFromSchemalocationIgnoreCase(meta.getSystemId());
            }
        }

        if (result == null) {
            // Only additional schemata with XPaths are returned, so no XPaths means no
            // wrapped-document parse.
            Map<AdditionalSchema, DocumentType> additionalDocs = getDocumentTypesByAdditionalSchema_Namespace(meta.getNamespaceUri(), false);

            List<String> xpaths = new ArrayList<String>();

            for (AdditionalSchema additionalSchema : additionalDocs.keySet()) {
                for (String xpath : additionalSchema.getXPaths()) {
                    xpaths.add(xpath);
                }
            }

            if (xpaths.size() > 0) {
                result = identifyWrappedDocumentByNamespace(meta, xpaths);
            }
        }

        // default check mechanismus --> use namespace + rootelementname
        String rootElementName = meta.getRootElementName();

        // Scans in list order, so the first type with equal root element and namespace wins; a
        // null root element skips the scan.
        for (int i = 0; i < _documentTypes.size() && result == null && rootElementName != null; i++) {

            DocumentType tempDocType = _documentTypes.get(i);

            if (rootElementEquals(rootElementName, tempDocType) && rootNamespaceisEqual(meta.getNamespaceUri(), tempDocType.getNamespace())) {
                result = tempDocType;
                break;
            }
        }
        return result;
    }

    /**
     * Two empty or null namespaces count as equal; an empty one never equals a non-empty one.
     */
    private boolean rootNamespaceisEqual(String namespaceUri, String checkNamespace) {
        if (StringUtils.isNotEmpty(namespaceUri) && StringUtils.isNotEmpty(checkNamespace)) {
            return namespaceUri.equals(checkNamespace);
        } else {
            return StringUtils.isEmpty(namespaceUri) && StringUtils.isEmpty(checkNamespace);
        }
    }

    private boolean rootElementEquals(String rootElementName, DocumentType tempDocType) {
        // An empty root element never matches.
        return rootElementName.length() > 0 && tempDocType.getRootElement().equals(rootElementName);
    }

    /**
     * At most one additional schema per document type is kept: the first with a matching namespace
     * and at least one XPath. An empty or null namespace gives an empty map.
     */
    private Map<AdditionalSchema, DocumentType> getDocumentTypesByAdditionalSchema_Namespace(String namespace, boolean ignoreCase) {
        Map<AdditionalSchema, DocumentType> result = new HashMap<AdditionalSchema, DocumentType>();

        if (namespace != null && namespace.length() != 0) {
            for (DocumentType type : _documentTypes) {
                for (AdditionalSchema additionalSchema : type.getAdditionalSchemata()) {
                    if (ignoreCase) {
                        if (namespace.equalsIgnoreCase(additionalSchema.getNamespace())) {
                            if (additionalSchema.getXPaths().size() > 0) {
                                result.put(additionalSchema, type);
                                break;
                            }
                        }
                    } else {
                        if (namespace.equals(additionalSchema.getNamespace())) {
                            if (additionalSchema.getXPaths().size() > 0) {
                                result.put(additionalSchema, type);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Retrieves a document type for a payload. If message type and version are provided they are used,
     * otherwise the schema location and the payload content are examined.
     */
    @Override
    public DocumentType recognizePayload(File payloadReference, String messageType, String messageVersion, String schemaSet, String schemaLocation) {
        DocumentType documentType = null;
        // Lookup only runs for an existing file declared BINARY, or when type, version or schema
        // set is missing; with all three given otherwise, null is returned.
        if ((payloadReference != null && payloadReference.isFile() && "BINARY".equals(schemaSet))
                || messageType == null || messageVersion == null || schemaSet == null) {
            documentType = recognize(payloadReference, messageType, messageVersion, schemaLocation, null, null);
        }
        return documentType;
    }

    /**
     * Result of a payload recognition: the recognized document type, or null with an error message.
     */
    public record RecognizePayloadResult(DocumentType documentType, String errorMessage) {
        public RecognizePayloadResult(DocumentType documentType) {
            this(documentType, documentType == null ? "Could not recognize the payload: no matching document type found." : null);
        }

        public boolean isValid() {
            return documentType != null;
        }
    }

    /**
     * Recognizes the payload of a message whose envelope may already name the payload's root element and
     * namespace; these are used instead of reading them from the file.
     */
    public RecognizePayloadResult recognizePayload(File payloadReference, String messageType, String messageVersion, String schemaSet,
            String schemaLocation, String payloadXPath, String payloadRootElement, String payloadNamespaceUri) {
        DocumentType documentType = recognize(payloadReference, messageType, messageVersion, schemaLocation, payloadNamespaceUri, payloadRootElement);
        if (documentType == null) {
            return new RecognizePayloadResult(null, "Could not recognize the payload (type " + messageType + ", version " + messageVersion
                    + ", schema set " + schemaSet + ", root element " + payloadRootElement + ", payload XPath " + payloadXPath + ").");
        }
        return new RecognizePayloadResult(documentType);
    }

    private DocumentType recognize(File payloadReference, String messageType, String messageVersion, String schemaLocation,
            String rootElementNamespace, String rootElementName) {
        DocumentType documentType = null;
            // When type and version are both given they decide alone; schema location and the file
            // are not consulted.
            if (messageType != null && messageVersion != null) {
                documentType = getDocumentType(messageType, messageVersion);
            } else {
                // try document type by xml
                if (documentType == null && schemaLocation != null) {
                    documentType = getDocumentTypeFromSchemalocation(schemaLocation);
                    if (documentType == null) {
                        documentType = getDocumentTypeFromSchemalocationIgnoreCase(schemaLocation);
                    }

                }
                if (documentType == null) {
                    // Each format attempt swallows its failure so the next one gets a chance: XML,
                    // then EDIFACT, then X12.
                    try {
                        XmlMetaData meta = new XmlMetaData(payloadReference, rootElementNamespace, rootElementName);
                        documentType = getDocumentType(meta);
                    } catch (Exception e) {
                        /** skip exception*/
                    }
                }
                if (documentType == null) {
                    try {
                        EdifactMessage ediMsg = new EdifactMessage(payloadReference);
                        documentType = getDocumentType(ediMsg.getMessageType(), ediMsg.getMessageVersion());
                    } catch (Exception e) {
                        /** skip exception*/
                    }
                }
                if (documentType == null) {
                    try {
                        X12Message x12Msg = new X12Message(payloadReference);
                        documentType = getDocumentType(x12Msg.getMessageType(), x12Msg.getMessageVersion());
                    } catch (Exception e) {
                        /** skip exception*/
                    }
                }
                if (documentType == null) {
                    // Last resort is a type registered with the schema location BINARY. If more
                    // than one type uses that location it was dropped from the map, and null
                    // results.
                    documentType = getDocumentTypeFromSchemalocation("BINARY");
                }
            }
        return documentType;
    }

    /**
     * someone is using namespace in a wrapped element, but this can only be identified when xpath is given!
     *
     * @param meta   xml metadata
     * @param xpaths the xpaths which are registered for a namespace
     */
    private DocumentType identifyWrappedDocumentByNamespace(XmlMetaData meta, List<String> xpaths) {
        WrappedDocumentByNamespaceRecognizer recognizer = new WrappedDocumentByNamespaceRecognizer();
        // The recognizer's candidate list is narrowed the same way as namespace candidates; a null
        // list gives null.
        return getDocumentType(recognizer.recognizeMessage(meta.getFile(), xpaths, this), meta);
    }

    /**
     * Retrieves a document type using the message's type and version and SchemaSet.
     *
     * @param type      message type
     * @param version   message version
     * @param schemaset SchemaSet
     */
    @Override
    public DocumentType getDocumentType(String type, String version, String schemaset) {
        // All three parts must match exactly; unlike the two-part lookup there is no fallback to
        // the highest version.
        return _typeVersionSchemaSetLookup.get(buildTypeVersionSchemasetId(type, version, schemaset));
    }

    /**
     * Method is used to build a key for caching the documentTypes
     *
     * @param type    a given document type
     * @param version a given document version
     * @return a string which represents the identifier for the given document type and version
     */
    private String buildTypeVersionId(String type, String version) {
        // E.g. type "ORDERS" and version "D96A" give "ORDERS\tD96A". The tab keeps distinct pairs
        // apart unless a part itself contains a tab; a null part is appended as the text null.
        StringBuilder builder = new StringBuilder();
        builder.append(type);
        builder.append(TAB);
        builder.append(version);
        return builder.toString();
    }

    private String buildTypeVersionSchemasetId(String type, String version, String schemaset) {
        // Same scheme as buildTypeVersionId with the schema set as third part.
        StringBuilder builder = new StringBuilder();
        builder.append(type);
        builder.append(TAB);
        builder.append(version);
        builder.append(TAB);
        builder.append(schemaset);
        return builder.toString();
    }
}
