/*
 * Describes one extra schema attached to a document type: the schema file, its namespace and
 * schema location, a list of XPath strings and a flag for whether the main document has to be
 * wrapped. It is a plain mutable holder with no equality of its own; DocumentType collects
 * instances of it through addAdditionalSchema.
 */
package de.seldadex.xmlpipe.cp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AdditionalSchema {
    private File                _file;
    /**
     * Starts as an empty list so addXPath works right after either constructor.
     */
    private List<String>        _xpaths                    = new ArrayList<String>();
    private boolean             _wrappedMainDocumentRequired = false;
    private String              _namespace;
    private String              _schemalocation;

    public AdditionalSchema() {
        super();
    }

    public AdditionalSchema(final File file, final String namespace, final String schemalocation) {
        this();
        this._file = file;
        this._namespace = namespace;
        this._schemalocation = schemalocation;
    }

    public File getFile() {
        return this._file;
    }

    public void setFile(final File file) {
        this._file = file;
    }

    public String getNamespace() {
        return this._namespace;
    }

    public void setNamespace(final String namespace) {
        this._namespace = namespace;
    }

    public String getSchemalocation() {
        return this._schemalocation;
    }

    public void setSchemalocation(final String schemalocation) {
        this._schemalocation = schemalocation;
    }

    public boolean isWrappedMainDocumentRequired() {
        return this._wrappedMainDocumentRequired;
    }

    public void setWrappedMainDocumentRequired(final boolean wrappedMainDocumentRequired) {
        this._wrappedMainDocumentRequired = wrappedMainDocumentRequired;
    }

    public List<String> getXPaths() {
        return this._xpaths;
    }

    public void setXPaths(final List<String> xpaths) {
        // Keeps the caller's list itself rather than a copy, so later addXPath calls append to
        // that list; passing null makes the next addXPath throw NullPointerException.
        this._xpaths = xpaths;
    }

    public void addXPath(final String xpath) {
        this._xpaths.add(xpath);
    }
}
