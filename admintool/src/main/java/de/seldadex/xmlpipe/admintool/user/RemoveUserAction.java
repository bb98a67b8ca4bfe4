/*
 * Deletes a user by removing it from the user-details service, saving that change, and then
 * dropping it from the navigation tree layout. Removing the only remaining administrator is
 * refused. Any failure is recorded as an error instead of propagating. The form's user name is
 * cleared and the page forwards to "all" either way.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.admintool.treejs.AdmintoolTreeLayout;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetails;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.UserDetails;

public class RemoveUserAction extends XmlPipeAction
{

	/**
	 * Both collaborators come from their setters and must be set before execute runs, since
	 * deleteUser calls them without null checks.
	 */
	private AdmintoolTreeLayout _layout;
	private ICallalorUserDetailsService _userDetails;


	public ActionForward execute(
		ActionMapping actionMapping, ActionForm actionForm, 
		HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) 
	throws Exception
	{
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
		RemoveUserForm form = (RemoveUserForm)actionForm;
		try
		{
			deleteUser(form);
			// Reached only when deleteUser completes, so the refresh flag and success message are
			// never set for a failed removal.
			setSessionAttrShouldRefreshNavTreeValue(true);
			setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
		}
		catch(Exception e)
		{
			addError(e);
		}
		// Cleared on both success and failure, so the form no longer names the removed user.
		form.setUserName("");
		return actionMapping.findForward("all");
	}

	
	private void deleteUser(RemoveUserForm form) throws Exception 
	{
		String userID = form.getUserName();
		// The guard fires only when exactly one administrator exists and it is the user being
		// deleted. For example, admins [admin1] with userID admin1 throws, while admins [admin1,
		// admin2] lets admin1 go.
		List<String> administrators = getAdministrators();
		if(administrators.size() == 1 && (administrators.get(0)).equals(userID))
			throw new LocalizedException(3, "At least one administrator is required");
		// Delete, save, then update the layout in that order; if save throws, the layout is left
		// untouched and the exception reaches execute's catch.
		_userDetails.deleteUser(userID);
		_userDetails.save();
		_layout.removeUser(userID);
	}

	private List<String> getAdministrators() 
	{
		List<String> administrators = new ArrayList<String>();
		Iterator<ICallalorUserDetails> iter = _userDetails.getUsers().values().iterator();
		while(iter.hasNext())
		{
			UserDetails user = (UserDetails)iter.next();
			// findAny with ifPresent adds each user at most once, even if the administrator
			// authority appears more than once.
			user.getAuthorities().stream()
				.map(GrantedAuthority::getAuthority)
				.filter(role -> "ROLE_administrator".equals(role))
				.findAny()
				.ifPresent(role -> administrators.add(user.getUsername()));
		}
		return administrators;
	}

	public void setUserDetails(ICallalorUserDetailsService userDetails)
	{
		_userDetails = userDetails;
	}


	public void setLayout(AdmintoolTreeLayout layout)
	{
		_layout = layout;
	}

}
