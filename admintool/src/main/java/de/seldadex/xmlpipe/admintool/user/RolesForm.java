/*
 * Form carrying a user name and the selected global and local role names; validation adds nothing
 * beyond the superclass checks.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class RolesForm extends XmlPipeForm
{

	private static final long serialVersionUID = -6120625662758615410L;
	private String[] _globalRoles;
	private String[] _localRoles;
	private String _userName;

	public RolesForm()
	{
	}

	public String getUserName()
	{
		return _userName;
	}

	public void setUserName(String username)
	{
		// Trims the name so that surrounding spaces do not yield a different user, for example "
		// admin1 " becomes "admin1"; null stays null.
		_userName = username != null ? username.trim() : null;
	}

	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		super.validate(mapping, request);
		return getErrors();
	}

	/**
	 * The role arrays are stored and returned as given, without copying, so callers share the same
	 * array instances.
	 */
	public String[] getGlobalRoles()
	{
		return _globalRoles;
	}

	public void setGlobalRoles(String[] globalRoles)
	{
		_globalRoles = globalRoles;
	}

	public String[] getLocalRoles()
	{
		return _localRoles;
	}

	public void setLocalRoles(String[] localRoles)
	{
		_localRoles = localRoles;
	}


}
