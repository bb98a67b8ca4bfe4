/*
 * Puts the list of all local partner profiles into the session as "partners" and, when the form
 * has no local id yet, preselects one. The candidate is the session's "localID", which
 * AddNewPartner sets after creation. When exactly one local partner exists, that partner becomes
 * the candidate instead. The candidate is applied only if it is among the listed ids; otherwise
 * the stale session value is dropped.
 */
package de.seldadex.xmlpipe.admintool.partner;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messagemonitor.PartnersBean;

import java.util.Collection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowLocalPartners extends XmlPipeAction
{
	
	private static final String SESS_ATTR_LOCAL_ID = "localID";
	private static final String SESS_ATTR_PARTNERS = "partners";
	private IProfiles _profiles;

	public ActionForward execute(
		ActionMapping mapping,
		ActionForm form,
		HttpServletRequest req,
		HttpServletResponse res)
		throws Exception
	{
		super.execute(mapping, form, req, res);

		PartnersBean partnerlist = new PartnersBean(_profiles.getAllLocalProfiles());
		
		req.getSession().setAttribute(SESS_ATTR_PARTNERS, partnerlist);
		
		//Now do the preselection!
		PartnerForm pf = (PartnerForm) form;
		if (pf.getLocalID() == null) {
			String derivedLocalID = (String)req.getSession().getAttribute(SESS_ATTR_LOCAL_ID);
			Collection<String> availableLocalIDs = partnerlist.getIds();
			if (availableLocalIDs.size() == 1) {
				derivedLocalID = availableLocalIDs.iterator().next();
				req.getSession().setAttribute(SESS_ATTR_LOCAL_ID, derivedLocalID);
			}
			// Example: the session holds "old" and the local ids are "a" and "b". Since "old" is
			// not listed, the attribute is removed and the form keeps a null id.
			if (derivedLocalID != null && availableLocalIDs.contains(derivedLocalID)) {
				pf.setLocalID(derivedLocalID);
			}
			else {
				req.getSession().removeAttribute(SESS_ATTR_LOCAL_ID);
			}
		}
		
		return (mapping.findForward("all"));
	}

	public void setProfiles(IProfiles profs)
	{
		_profiles = profs;
	}

}
