/*
 * Holds the configuration of one message schema: its identity (schema set, message type, version,
 * schema location name), the schema and XSL files, validation settings, envelope mapping and
 * packaging parameters. Setters fill the fields one by one and getters return them unchanged. The
 * packaging getters read through the optional packaging parameters and fall back to null or an
 * empty map when none are set. Instances sort by schema name, then schema set, message type and
 * version.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.config.schemaset.SchemaSet;
import de.seldadex.xmlpipe.cp.AdditionalSchema;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Schema data
 */
public class SchemaData implements Comparable<SchemaData> {
    /**
     * Message type identifier
     */
    private String _messageType;
    /**
     * Message version
     */
    private String _messageVersion;
    /**
     * Schema name
     */
    private String _name;
    /**
     * Schema namespace
     */
    private String _namespace;
    /**
     * The root element.
     */
    private String _rootElement;
    /**
     * Schema file
     */
    private File _schemaFile;
    /**
     * XSL transformation file
     */
    private File _xslFile;
    /**
     * Display name
     */
    private String _displayName;
    /**
     * The name of the schema set
     */
    private String _schemaSetName;
    /*
     * The DTD file
     */
    private String _dtdFile;
    /**
     * Flag to indicate whether messages of this schema are validated.
     */
    private boolean _validateable;
    /**
     * The default file extension.
     */
    private String _defaultFileExtension;
    /**
     * The packaging parameters to use for envelope data
     */
    private SchemaSet.Schema.PackagingParameters _packagingParameters;
    /**
     * The envelope mapping
     */
    private SchemaSet.Schema.EnvelopeMapping _envelopeMapping;
    /**
     * use a special xpath interpreter
     */
    private boolean _callalorXPath = false;

    /**
     * The list of additional schemes to validate against ([W]SDL, DTD, XSD).
     */
    private List<AdditionalSchema> _additionalSchemata = new ArrayList<AdditionalSchema>();

    /**
     * Leaves every field null or false except the empty additional schema list, so values are set
     * through the setters before use, and in particular before compareTo.
     */
    public SchemaData() {
    }

    @Override
    public String toString() {
        // Example: set "A", type "T", version "1", name "x.xsd" gives "set:A / messagetype:T /
        // version:1 / schemalocation:x.xsd"; unset fields print as null.
        return "set:" + _schemaSetName + " / messagetype:" + _messageType + " / version:" + _messageVersion + " / schemalocation:" + _name;
    }

    public String getMessageType() {
        return _messageType;
    }

    public String getMessageVersion() {
        return _messageVersion;
    }

    public String getName() {
        return _name;
    }

    public String getNamespace() {
        return _namespace;
    }

    public File getSchemaFile() {
        return _schemaFile;
    }

    public File getXslFile() {
        return _xslFile;
    }

    public void setMessageType(String messageType) {
        _messageType = messageType;
    }

    public void setMessageVersion(String messageVersion) {
        _messageVersion = messageVersion;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setNamespace(String namespace) {
        _namespace = namespace;
    }

    public void setSchemaFile(File schemaFile) {
        _schemaFile = schemaFile;
    }

    public void setXslFile(File xslFile) {
        _xslFile = xslFile;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }

    public String getSchemaSetName() {
        return _schemaSetName;
    }

    public void setSchemaSetName(String schemaSetName) {
        _schemaSetName = schemaSetName;
    }

    public String getDtdFile() {
        return _dtdFile;
    }

    /**
     * @param dtdFile name of the dtd file
     */
    public void setDtdFile(String dtdFile) {
        // Kept as a name string, unlike the schema and XSL files, which are held as File objects.
        _dtdFile = dtdFile;
    }

    public SchemaSet.Schema.EnvelopeMapping getEnvelopeMapping() {
        return _envelopeMapping;
    }

    public void setEnvelopeMapping(SchemaSet.Schema.EnvelopeMapping envelopeMapping) {
        _envelopeMapping = envelopeMapping;
    }

    public boolean isValidateable() {
        return _validateable;
    }

    public void setValidateable(boolean validateable) {
        _validateable = validateable;
    }

    public String getDefaultFileExtension() {
        return _defaultFileExtension;
    }

    public void setDefaultFileExtension(String defaultFileExtension) {
        _defaultFileExtension = defaultFileExtension;
    }

    /**
     * Returns the live list, so changes made by the caller affect this object.
     */
    public List<AdditionalSchema> getAdditionalSchemata() {
        return _additionalSchemata;
    }

    /**
     * Replaces the list outright; later addAdditionalSchemata calls append to the list passed
     * here, so it must be non-null and modifiable.
     */
    public void setAdditionalSchemata(List<AdditionalSchema> additionalSchema) {
        _additionalSchemata = additionalSchema;
    }

    /**
     * Add an additional schema to validate the messages (XSD, DTD, WSDL or similar).
     *
     * @param additionalSchema the additional schema
     */
    public void addAdditionalSchemata(AdditionalSchema additionalSchema) {
        _additionalSchemata.add(additionalSchema);
    }

    public void setPackagingParameters(SchemaSet.Schema.PackagingParameters packagingParameters) {
        _packagingParameters = packagingParameters;
    }

    /**
     * Each packaging getter returns null when no packaging parameters were set, instead of
     * failing.
     */
    public String getPackagingParameterRoleFrom() {
        return (_packagingParameters != null ? _packagingParameters.getRoleFrom() : null);
    }

    public String getPackagingParameterRoleTo() {
        return (_packagingParameters != null ? _packagingParameters.getRoleTo() : null);
    }

    public String getPackagingParameterAction() {
        return (_packagingParameters != null ? _packagingParameters.getAction() : null);
    }

    public String getPackagingParameterConversationId() {
        return (_packagingParameters != null ? _packagingParameters.getConversationId() : null);
    }

    public String getPackagingParameterService() {
        return (_packagingParameters != null ? _packagingParameters.getService() : null);
    }

    public String getPackagingParameterServiceType() {
        return (_packagingParameters != null ? _packagingParameters.getServiceType() : null);
    }

    public String getPackagingParameterAgreementRef() {
        return (_packagingParameters != null ? _packagingParameters.getAgreementRef() : null);
    }

    public String getPackagingParameterAgreementRefType() {
        return (_packagingParameters != null ? _packagingParameters.getAgreementRefType() : null);
    }

    /**
     * Collects the configured message properties by name into a fresh map; with a repeated name
     * the later value wins, and with no parameters or no properties element the map is empty.
     */
    public Map<String, String> getPackagingParameterMessageProperties() {
        Map<String, String> result = new TreeMap<String, String>();
        if (_packagingParameters != null) {
            SchemaSet.Schema.PackagingParameters.MessageProperties mp = _packagingParameters.getMessageProperties();
            if (mp != null) {
                List<SchemaSet.Schema.PackagingParameters.MessageProperties.MessageProperty> list = mp.getMessageProperty();
                for (SchemaSet.Schema.PackagingParameters.MessageProperties.MessageProperty mpi : list) {
                    result.put(mpi.getPropertyName(), mpi.getValue());
                }
            }
        }
        // The copy is a ConcurrentHashMap, so the TreeMap's sorted order is not kept, and a null
        // property name or value raises NullPointerException.
        return new ConcurrentHashMap<String, String>(result);
    }

    /**
     * Same steps as for the message properties, applied to the content properties, and also
     * returned as a fresh ConcurrentHashMap copy.
     */
    public Map<String, String> getPackagingParameterContentProperties() {
        Map<String, String> result = new TreeMap<String, String>();
        if (_packagingParameters != null) {
            SchemaSet.Schema.PackagingParameters.ContentProperties cp = _packagingParameters.getContentProperties();
            if (cp != null) {
                List<SchemaSet.Schema.PackagingParameters.ContentProperties.ContentProperty> list = cp.getContentProperty();
                for (SchemaSet.Schema.PackagingParameters.ContentProperties.ContentProperty cpi : list) {
                    result.put(cpi.getPropertyName(), cpi.getValue());
                }
            }
        }
        return new ConcurrentHashMap<String, String>(result);
    }

    public String getRootElement() {
        return _rootElement;
    }

    public void setRootElement(String rootElement) {
        _rootElement = rootElement;
    }

    public boolean isCallalorXPath() {
        return _callalorXPath;
    }

    public void setCallalorXPath(boolean callalorXPath) {
        _callalorXPath = callalorXPath;
    }

    /**
     * Orders by schema name, then schema set name, message type and message version, each by
     * String.compareTo; all four must be set on both objects. Example: equal names "a.xsd" with
     * sets "S1" and "S2" give a negative result from the set comparison.
     */
    @Override
    public int compareTo(SchemaData schemaData) {
        int result = _name.compareTo(schemaData.getName());
        if (result == 0) {
            result = _schemaSetName.compareTo(schemaData.getSchemaSetName());
            if (result == 0) {
                result = _messageType.compareTo(schemaData.getMessageType());
                if (result == 0) {
                    result = _messageVersion.compareTo(schemaData.getMessageVersion());
                }
            }
        }
        return result;
    }
}
