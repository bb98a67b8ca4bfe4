/*
 * Holds the display values of one schema entry in a schema set: its name, message type and
 * version, schema and XSL file, and namespace. SchemaSetConfig fills one bean per entry.
 */
package de.seldadex.xmlpipe.admintool.schemaset;

public class SchemaBean {

    private String _schemaName;
    private String _msgType;
    private String _version;
    /**
     * Schema and XSL are file names as the entry gives them, with no folder prepended; the folders
     * are kept on SchemaSetBean.
     */
    private String _schema;
    private String _xsl;
    private String _namespace;

    public String getSchemaName() {
        return _schemaName;
    }

    public void setSchemaName(String schemaName) {
        _schemaName = schemaName;
    }

    public String getMsgType() {
        return _msgType;
    }

    public void setMsgType(String msgType) {
        _msgType = msgType;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public String getSchema() {
        return _schema;
    }

    public void setSchema(String schema) {
        _schema = schema;
    }

    public String getXsl() {
        return _xsl;
    }

    public void setXsl(String xsl) {
        _xsl = xsl;
    }

    public String getNamespace() {
        return _namespace;
    }

    public void setNamespace(String namespace) {
        _namespace = namespace;
    }
}
