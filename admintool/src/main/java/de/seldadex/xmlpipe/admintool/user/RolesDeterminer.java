/*
 * Loads the role catalogue from the user-details service and splits it into global and local
 * roles. All three lists are cached as session attributes. determineGlobalRoles and
 * determineLocalRoles both derive from determineAllRoles, so the service is only asked when the
 * all-roles attribute is missing. A role counts as global when isLocal is false, and every other
 * role is local.
 */
package de.seldadex.xmlpipe.admintool.user;

import de.seldadex.xmlpipe.security.acegi.GlobalRole;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class RolesDeterminer
{

	private static final String SESSION_ATTR_ALLROLES = "allroles";
	private static final String SESSION_ATTR_GLOBALROLES = "globalroles";
	private static final String SESSION_ATTR_LOCALROLES = "localroles";
	private ICallalorUserDetailsService _userDetails;
	
	public RolesDeterminer()
	{
	}

	public void determine(HttpServletRequest httpServletRequest)
	{
		determineAllRoles(httpServletRequest);
		determineGlobalRoles(httpServletRequest);
		determineLocalRoles(httpServletRequest);
	}
	
	public List<GlobalRole> determineAllRoles(HttpServletRequest httpServletRequest)
	{
		// A cached list, even an empty one, is reused; only a missing attribute triggers a fetch,
		// so roles added to the service later are not seen by a session that already cached them.
		List<GlobalRole> allRoles = (List<GlobalRole>)httpServletRequest.getSession().getAttribute(SESSION_ATTR_ALLROLES);
		if(allRoles==null)
		{
			allRoles = _userDetails.getGlobalRoles();
			httpServletRequest.getSession().setAttribute(SESSION_ATTR_ALLROLES, allRoles);
		}
		return allRoles;
	}

	public List<GlobalRole> determineGlobalRoles(HttpServletRequest httpServletRequest)
	{
		List<GlobalRole> globalroles = (List<GlobalRole>)httpServletRequest.getSession().getAttribute(SESSION_ATTR_GLOBALROLES);
		if(globalroles == null)
		{
			// Built from the cached full list, so the global and local lists always come from the
			// same catalogue within a session.
			globalroles = getGlobalRoles(determineAllRoles(httpServletRequest));
			httpServletRequest.getSession().setAttribute(SESSION_ATTR_GLOBALROLES, globalroles);
		}
		return globalroles;
	}
	
	public List<GlobalRole> determineLocalRoles(HttpServletRequest httpServletRequest)
	{
		List<GlobalRole> localroles = (List<GlobalRole>)httpServletRequest.getSession().getAttribute(SESSION_ATTR_LOCALROLES);
		if(localroles == null)
		{
			localroles = getLocalRoles(determineAllRoles(httpServletRequest));
			httpServletRequest.getSession().setAttribute(SESSION_ATTR_LOCALROLES, localroles);
		}
		return localroles;
	}

	private List<GlobalRole> getGlobalRoles(List<GlobalRole> allRoles) 
	{
		List<GlobalRole> globalRoles = new ArrayList<GlobalRole>();
		Iterator<GlobalRole> iter = allRoles.iterator();
		while(iter.hasNext())
		{
			GlobalRole role = iter.next();
			if(!role.isLocal())
				globalRoles.add(role);
		}
		return globalRoles;
	}

	private List<GlobalRole> getLocalRoles(List<GlobalRole> allRoles)
	{
		// Copies all roles and removes the global ones with removeAll, which matches by equals;
		// for example, [admin (global), editor (local)] gives [editor].
		List<GlobalRole> localRoles = new ArrayList<GlobalRole>(allRoles);
		localRoles.removeAll(getGlobalRoles(allRoles));
		return localRoles;
	}

	public void setUserDetails(ICallalorUserDetailsService userDetails)
	{
		_userDetails = userDetails;
	}
}
