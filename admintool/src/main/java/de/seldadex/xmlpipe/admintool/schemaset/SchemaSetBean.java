/*
 * Holds one schema set for the view: its name, its schema and XSL folders, and the list of its
 * schema entries.
 */
package de.seldadex.xmlpipe.admintool.schemaset;

import java.util.ArrayList;
import java.util.List;

public class SchemaSetBean {

    private String _schemaSetName;
    private String _schemaFolder;
    private String _xslFolder;
    /**
     * Starts as an empty list, so getSchemata returns no null unless setSchemata is given one.
     */
    private List<SchemaBean> _schemata = new ArrayList<>();

    public String getSchemaSetName() {
        return _schemaSetName;
    }

    public void setSchemaSetName(String schemaSetName) {
        _schemaSetName = schemaSetName;
    }

    public String getSchemaFolder() {
        return _schemaFolder;
    }

    public void setSchemaFolder(String schemaFolder) {
        _schemaFolder = schemaFolder;
    }

    public String getXslFolder() {
        return _xslFolder;
    }

    public void setXslFolder(String xslFolder) {
        _xslFolder = xslFolder;
    }

    public List<SchemaBean> getSchemata() {
        return _schemata;
    }

    /**
     * The list is stored as given, so later changes to it show through getSchemata.
     */
    public void setSchemata(List<SchemaBean> schemata) {
        _schemata = schemata;
    }
}
