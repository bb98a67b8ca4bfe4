/*
 * Struts form that carries the uploaded schema set zip as a FormFile for SchemaSetUploadAction,
 * which treats a null file or an empty file name as no selection.
 */
package de.seldadex.xmlpipe.admintool.schemaset;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import org.apache.struts.upload.FormFile;

public class SchemaSetUploadForm extends XmlPipeForm {

    private static final long serialVersionUID = 1L;
    private FormFile _schemaSetFile;

    public FormFile getSchemaSetFile() {
        return _schemaSetFile;
    }

    public void setSchemaSetFile(FormFile schemaSetFile) {
        _schemaSetFile = schemaSetFile;
    }
}
