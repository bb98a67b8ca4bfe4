/*
 * Holds the id of the partner to delete for DeletePartner; validate reports a missing id.
 */
package de.seldadex.xmlpipe.admintool.partner;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * ActionForm representing the Remove Partner XML form.
 */
public class RemovePartnerForm extends XmlPipeForm
{
	private static final long serialVersionUID = 2253543992725842891L;
	private String _localID;

    /**
     * @return _localId
     */
    public String getLocalID()
    {
        return _localID;
    }

    /**
     * @param s
     */
    public void setLocalID(String s)
    {
        _localID = (s != null ? s.trim() : null);
    }

    public ActionErrors validate(ActionMapping mapping, HttpServletRequest req)
    {
        super.validate(mapping, req);
        // Because setLocalID trims, a whitespace-only id arrives here as "" and is rejected like
        // an empty one. The "" set by reset is also rejected when no id is submitted.
        if (_localID == null || _localID.length() == 0)
            addError(getMessage(_messages_for_jsp_pmr, "missing.local.id"));

        return getErrors();
    }

    public void reset(ActionMapping mapping, HttpServletRequest req)
    {
        super.reset(mapping, req);
        _localID = "";
    }

}
