/*
 * Prepares the role-editing page for one user. The name comes from the form if it holds non-blank
 * text, otherwise from the "user" request parameter. fillForm loads the user's authorities and
 * sorts each one into the global or local role array by matching it against the full role list.
 * The name is also kept in the session under "username". Every path forwards to "all", with any
 * exception turned into an error message.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.security.acegi.GlobalRole;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.security.core.userdetails.UserDetails;

public class ShowRolesAction extends XmlPipeAction
{

	private final static String REQ_PARAM_USERNAME = "user";
	private ICallalorUserDetailsService _userDetails;
	private RolesDeterminer _rolesDeterminer;

	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) 
	throws Exception
	{
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
		
		//a user name given in the form takes precedence; otherwise, the request parameter is used
		RolesForm form = (RolesForm)actionForm;
		String userName;
		if (StringUtils.isNotBlank(form.getUserName()))
		{
			userName=form.getUserName();
		}
		else
		{
			userName=httpServletRequest.getParameter(REQ_PARAM_USERNAME);  
		}

		try
		{
			// Runs before the user-name check, so the session role lists are filled even when the
			// missing-name error is shown.
			_rolesDeterminer.determine(httpServletRequest);
			if(userName == null || userName.length() == 0)
			{
				addError(getMessage(_messages_for_jsp_pmr,"missing.username"));
				return actionMapping.findForward("all");
			}
			// Stored only after the name check passes, so the session never receives an empty name
			// from here.
			httpServletRequest.getSession().setAttribute("username", userName);
			form.setUserName(userName);
			return fillForm(actionMapping, form, userName);
		}
		catch(Exception e)
		{
			addError(e);
			return actionMapping.findForward("all");
		}
	}

	private ActionForward fillForm(ActionMapping actionMapping, RolesForm form, String userName) throws Exception
	{
		if(_userDetails == null)
		{
			addError(getMessage(_messages_for_jsp_pmr,"no.tomcat.userDatabase.available"));
			return actionMapping.findForward("all");
		}
		UserDetails details = _userDetails.loadUserByUsername(userName);
		// Comes from the session cache that determine filled in execute.
		List<GlobalRole> allRoles = _rolesDeterminer.determineAllRoles(_httpServletRequest);
		
		ArrayList<String> setGlobalRoles = new ArrayList<String>();
		ArrayList<String> setLocalRoles = new ArrayList<String>();
		// Each authority is matched by name against every known role. Authorities with no matching
		// role are dropped, and a name matching several roles is added once per match.
		details.getAuthorities().stream().forEach(auth -> addSetRole(auth.getAuthority(), allRoles, setGlobalRoles, setLocalRoles));
		
		form.setGlobalRoles(setGlobalRoles.toArray(new String[setGlobalRoles.size()]));
		form.setLocalRoles(setLocalRoles.toArray(new String[setLocalRoles.size()]));
		form.setUserName(userName);
		
		return actionMapping.findForward("all");
	}

	/**
	 * For example, authority R matching a role named R whose isLocal is true goes into
	 * setLocalRoles; if isLocal is false it goes into setGlobalRoles; with no role of that name it
	 * goes nowhere.
	 */
	private void addSetRole(String setRole, List<GlobalRole> allRoles, List<String> setGlobalRoles, List<String> setLocalRoles) 
	{
		Iterator<GlobalRole> iter = allRoles.iterator();
		while(iter.hasNext())
		{
			GlobalRole tempRole = (GlobalRole)iter.next();
			if(setRole.equals(tempRole.getName()))
			{
				if(tempRole.isLocal())
					setLocalRoles.add(setRole);
				else
					setGlobalRoles.add(setRole);
			}
		}
	}

	public void setUserDetails(ICallalorUserDetailsService userDetails)
	{
		_userDetails = userDetails;
	}

	public void setRolesDeterminer(RolesDeterminer rolesDeterminer)
	{
		_rolesDeterminer = rolesDeterminer;
	}

}
