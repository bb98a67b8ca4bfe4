/*
 * Holds the new partner id and the local/remote choice that AddNewPartner reads. validate rejects
 * a missing or blank id, and reset defaults the choice to "local".
 */
package de.seldadex.xmlpipe.admintool.partner;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * ActionForm representing the Add New Partner XML form.
 */
public class AddPartnerForm extends XmlPipeForm
{
	private static final long serialVersionUID = 4965137135238594189L;
	private String _localID;
	private String _localRemote;

	/**
	 * @return _localId
	 */
	public String getNewLocalID()
	{
		return _localID;
	}

	/**
	 * @param s
	 */
	public void setNewLocalID(String s)
	{

		// Trimmed here, so AddNewPartner receives the id without surrounding whitespace.
		_localID = (s != null ? s.trim() : null);

	}

	public String getLocalRemote()
	{
		return _localRemote;
	}

	public void setLocalRemote(String s)
	{
		_localRemote = s;
	}

	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		super.validate(mapping, request);
		if (_localID == null || _localID.length() == 0 || _localID.trim().equals(""))
		{
			addError(getMessage(_messages_for_jsp_pmr, "missing.local.id"));
		}
		return getErrors();
	}

	public void reset(ActionMapping mapping, HttpServletRequest req)
	{
		super.reset(mapping, req);
		_localID = "";
		// With this default, a submission that carries no local/remote parameter creates a local
		// partner in AddNewPartner.
		_localRemote = "local";
	}
}
