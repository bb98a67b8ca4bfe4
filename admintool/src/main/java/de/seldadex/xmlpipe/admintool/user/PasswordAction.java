/*
 * Serves the password page for one user. A request carrying the save parameter goes straight to
 * updatePassword. Any other request loads the named user and copies its lock expiry into the form
 * for display. The user name falls back to the logged-in principal's name when no "user" parameter
 * is given.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetails;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PasswordAction extends AbstractUserAction
{

	public ActionForward execute(
		ActionMapping actionMapping, 
		ActionForm actionForm, 
		HttpServletRequest httpServletRequest, 
		HttpServletResponse httpServletResponse) throws Exception
	{
		// The superclass call runs before the save check, so it happens on both paths, but its
		// forward is only returned on the display path.
		ActionForward forward = super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
		if(isSaveParameterSet(httpServletRequest))
		{
			return updatePassword(actionMapping, actionForm, httpServletRequest, httpServletResponse, true);
		}
		PasswordForm form = (PasswordForm)actionForm;
		// Finds the user in the map returned by getUsers, keyed by the form's user name.
		ICallalorUserDetails user = (ICallalorUserDetails)_userDetails.getUsers().get(form.getUserName());
		form.setLockedUntil(user.getLockedUntil());
		return forward;
	}

	@Override
	protected String getLocalID(HttpServletRequest httpServletRequest)
	{
		// An absent or empty "user" parameter means the logged-in principal's own name is used.
		String localID = httpServletRequest.getParameter("user");
		if (localID == null || localID.length() == 0)
			localID = httpServletRequest.getUserPrincipal().getName();
		return localID;
	}

}
