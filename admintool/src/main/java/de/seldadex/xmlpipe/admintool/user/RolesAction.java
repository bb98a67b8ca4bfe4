/*
 * Saves the global and local roles submitted for one user. updateUser rejects the change, adding a
 * message and forwarding to "all", in three cases: no user store is configured, no global role is
 * selected, or the change would leave no other holder of the administrator role. Otherwise the two
 * arrays are joined, written for the user and saved. Exceptions are caught in execute and shown as
 * errors.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class RolesAction extends XmlPipeAction
{

	private ICallalorUserDetailsService _userDetails;

	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception
	{
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		RolesForm form = (RolesForm)actionForm;
		try
		{
			return updateUser(actionMapping, form, form.getUserName());
		}
		catch(Exception e)
		{
			addError(e);
			return actionMapping.findForward("all");
		}
	}

	private ActionForward updateUser(ActionMapping actionMapping, RolesForm form, String userName) throws Exception
	{
		if(_userDetails == null)
		{
			addError(getMessage(_messages_for_jsp_pmr,"no.tomcat.userDatabase.available"));
			return actionMapping.findForward("all");
		}
		String[] global = form.getGlobalRoles();
		String[] local = form.getLocalRoles();
		// Local roles may be null or empty, but at least one global role is required.
		if(global == null || global.length < 1)
		{
			addError(getMessage(_messages_for_jsp_pmr,"user.has.no.roles"));
			return actionMapping.findForward("all");
		}
		List<String> globalRoles = Arrays.asList(global);
		if(!globalRoles.contains("ROLE_administrator"))
		{
			// When the user loses the administrator role, another administrator must remain, so
			// this user is removed from the admin list and at least one name must be left. For
			// example, admins [a, b] editing a leaves [b] and passes, while admins [a] editing a
			// leaves an empty list and is refused.
			List<String> adminNames = _userDetails.getUsersForRole("ROLE_administrator");
			adminNames.remove(userName);
			if(adminNames.size() < 1)
			{
				addError(getMessage(_messages_for_jsp_pmr,"user.no.admin"));
				return actionMapping.findForward("all");
			}
		}
		// Roles are written only after every check has passed; if save throws, execute's catch
		// reports the error.
		_userDetails.setRolesForUser(userName, Util.bindStringArrays(global, local));
		_userDetails.save();
		setSuccess(getMessage(_messages_for_jsp_pmr,"success.configuration.changed"));
		return actionMapping.findForward("all");
	}


	public void setUserDetails(ICallalorUserDetailsService userDetails)
	{
		_userDetails = userDetails;
	}

}
