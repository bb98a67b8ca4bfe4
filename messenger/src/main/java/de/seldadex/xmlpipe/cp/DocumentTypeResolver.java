package de.seldadex.xmlpipe.cp;

import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement.PayloadDocuments.Document;
import de.seldadex.xmlpipe.config.partneragreement.ObjectFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Manages document type: resolves by schema set, build local document type map
 */
public class DocumentTypeResolver {

    private final static char SEP_CHAR = '_';

    private final static ObjectFactory OBJ_FAC = new ObjectFactory();

    // map for local document types + schema sets - to avoid multiple resolving and config lookups
    private final Map<String, DocumentType> _documentTypeMap = new HashMap<String, DocumentType>();

    private final SchemataConfig _schemataConfig;

    /**
     * Constructor
     * @param schemataConfig
     */
    public DocumentTypeResolver(SchemataConfig schemataConfig) {
        this._schemataConfig = schemataConfig;
    }

    /*=================================================================================================================*/
    /* Public Methods                                                                                                  */
    /*=================================================================================================================*/

    /**
     * Creates a new <code>Document</code> element for document types
     * @param docType The document type to get the new object for
     * @return The new <code>Document</code>-object for configurations.
     */
    public Document createDocumentType(final DocumentType docType) {
        // Copies namespace, location, schema set, type and version. DTD, root element and
        // additional schemata are not carried over.
        final Document result = OBJ_FAC.createCollaborationAgreementPayloadDocumentsDocument();
        result.setNameSpace(docType.getNamespace());
        result.setSchemaLocation(docType.getSchemalocation());
        result.setSchemaSet(docType.getSchemaSet());
        result.setType(docType.getType());
        result.setVersion(docType.getVersion());
        return result;
    }

    /**
     * resolveDocument
     * @param document
     * @return DocumentType
     *
     */
    public synchronized DocumentType resolveDocument(final Document document) {
        // Lookup and insert happen under the instance lock. Concurrent callers with the same key
        // therefore get the same DocumentType, and create runs only once per key.
        final String key = getUniqueKey(document);
        if (!_documentTypeMap.containsKey(key)) {
            final DocumentType documentType = create(document);
            _documentTypeMap.put(key, documentType);
            return documentType;
        } else {
            return _documentTypeMap.get(key);
        }
    }

    /**
     * @param type
     * @param version
     * @param nameSpace
     * @param location
     * @param schemaSetName
     * @return the DocumentType created from the passed values
     */
    public synchronized DocumentType resolveDocument(final String type, final String version, final String nameSpace,
            final String location, final String schemaSetName) {
        // Built from the raw arguments, which the same key method also applies to Document fields.
        final String key = getUniqueKey(type, version, nameSpace, location, schemaSetName);
        if (!_documentTypeMap.containsKey(key)) {
            final Document document = OBJ_FAC.createCollaborationAgreementPayloadDocumentsDocument();
            document.setType(type);
            document.setVersion(version);
            document.setNameSpace(nameSpace);
            document.setSchemaLocation(location);
            document.setSchemaSet(schemaSetName);
            final DocumentType documentType = create(document);
            _documentTypeMap.put(key, documentType);
            // Also registers the instance under the key derived from the populated Document, so a
            // later call with that Document can reuse it. An entry already present there is never
            // replaced.
            if (!_documentTypeMap.containsKey(getUniqueKey(document))) {
                _documentTypeMap.put(getUniqueKey(document), documentType);
            }
            return documentType;
        } else {
            return _documentTypeMap.get(key);
        }
    }

    /*=================================================================================================================*/
    /* Private Methods                                                                                                 */
    /*=================================================================================================================*/

    /**
     * Creates the DocumentType based on document and schema connect.
     * 1. Try to find the schemata according to schema-set
     * 2. If 1. (no/empty schema-set or no schema found) create with given information (namespace, schema-location)
     * @param document Document information from PA
     * @return The created DocumentType
     */
    private DocumentType create(final Document document) {
        final String schemaSetName = document.getSchemaSet();
        final String messageType = document.getType();
        final String version = document.getVersion();
        DocumentType type = null;
        // A blank schema set (null, empty or whitespace only) skips the configuration lookup.
        if (StringUtils.isNotBlank(schemaSetName)) { // schema-set name in the PA
            // The lookup uses only set, type and version. Namespace and location are taken from
            // the document unchanged.
            final SchemaData schemaData = _schemataConfig.getSchemaBySetTypeVersion(schemaSetName, messageType, version);
            if (schemaData != null) {
                // create with corresponding schema information
                type = new DocumentType(messageType, version, document.getNameSpace(), document.getSchemaLocation(), schemaSetName,
                        schemaData.getDtdFile(), schemaData.getRootElement());
                // The same AdditionalSchema objects held by the schema data are added, not copies.
                for (final AdditionalSchema additionalSchema : schemaData.getAdditionalSchemata()) {
                    type.addAdditionalSchema(additionalSchema);
                }
            } else {
                /*
                 * If there is no match we just create the DocumentType
                 * with the information from the partner agreement.
                 */
                type = new DocumentType(messageType, version, document.getNameSpace(), document.getSchemaLocation());
            }
        } else { // no schema-set name --> create with given header data
            type = new DocumentType(messageType, version, document.getNameSpace(), document.getSchemaLocation());
        }
        return type;
    }

    private String getUniqueKey(final Document document){
        return getUniqueKey(document.getType(), document.getVersion(), document.getNameSpace(), document.getSchemaLocation(), document.getSchemaSet());
    }

    /**
     * Generates string from passed values. those are used as keys for map
     * @param type
     * @param version
     * @param nameSpace
     * @param location
     * @param schemaSetName
     * @return String generated from the passed values
     */
    private String getUniqueKey(final String type, final String version, final String nameSpace, final String location,
            final String schemaSetName) {
        // The key is built from the non-blank parts, lowercased, in the order namespace, location,
        // schema set, type, version, with '_' after each part except version. For example,
        // namespace "urn:a", type "Msg" and version "1.0" give "urn:a_msg_1.0". Keys ignore case,
        // and since blank parts are dropped a key does not show which part a value came from: type
        // "X" alone and schema set "X" alone both give "x_".
        final StringBuilder result = new StringBuilder();
        if (StringUtils.isNotBlank(nameSpace)) {
            result.append(nameSpace.toLowerCase());
            result.append(SEP_CHAR);
        }
        if (StringUtils.isNotBlank(location)) {
            result.append(location.toLowerCase());
            result.append(SEP_CHAR);
        }
        if (StringUtils.isNotBlank(schemaSetName)) {
            result.append(schemaSetName.toLowerCase());
            result.append(SEP_CHAR);
        }
        if (StringUtils.isNotBlank(type)) {
            result.append(type.toLowerCase());
            result.append(SEP_CHAR);
        }
        if (StringUtils.isNotBlank(version)) {
            // No separator follows the version, so a key never ends in '_' when a version is
            // present.
            result.append(version.toLowerCase());
        }
        return result.toString();
    }

    /**
     * Gets SchemataConfig
     * @return SchemataConfig which has been used for creation of this interface
     */
    public SchemataConfig getSchemataConfig() {
        // The same configuration instance that was passed to the constructor.
        return _schemataConfig;
    }
}
