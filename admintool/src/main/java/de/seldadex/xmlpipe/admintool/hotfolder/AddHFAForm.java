/*
 * Form for creating a hot-folder adapter; it holds the requested adapter ID and rejects an empty
 * one.
 */
package de.seldadex.xmlpipe.admintool.hotfolder;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class AddHFAForm extends AbstractHotFolderForm {

    private static final long serialVersionUID = 7992875081170610484L;

    private String _adapterID;

    public String getAdapterID() {
        return _adapterID;
    }

    public void setAdapterID(String adapterID) {
        // Trimming turns an ID made only of spaces into an empty string, which validate then
        // rejects.
        _adapterID = adapterID == null ? null : adapterID.trim();
    }

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        // Called for what it sets, such as the pattern attribute; the value returned below is
        // getErrors() after the ID check.
        super.validate(mapping, request);

        /* adapter id must have a value */
        if (_adapterID == null || _adapterID.length() == 0) {
            addError(getMessage(_messages_for_jsp_pmr, "missing.adapter.id"));
        }

        return getErrors();
    }

    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
    }
}
