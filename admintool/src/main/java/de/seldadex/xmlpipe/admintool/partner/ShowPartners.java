/*
 * Struts action that rebuilds three PartnersBean views from IProfiles on every request and stores
 * them in the session: all profiles, remote profiles and local profiles. The page can then show
 * the current partner lists without reading the profiles itself. The "partners" key is shared with
 * ShowNonLocalPartners, which overwrites it with the remote profiles only, so whichever action ran
 * last decides its contents.
 */
package de.seldadex.xmlpipe.admintool.partner;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messagemonitor.PartnersBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowPartners extends XmlPipeAction {
	private static final String SESS_ATTR_PARTNERS = "partners";
	private static final String SESS_ATTR_LOCALPARTNERS = "localPartners";
	private static final String SESS_ATTR_NONLOCALPARTNERS = "nonLocalPartners";

	/**
	 * Injected through setProfiles, and it must be set before execute is called.
	 */
	private IProfiles _profiles;

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.execute(mapping, form, request, response);

		PartnersBean partners = new PartnersBean(_profiles.getAllProfiles());
		request.getSession().setAttribute(SESS_ATTR_PARTNERS, partners);

		PartnersBean nonLocalPartners = new PartnersBean(_profiles.getAllRemoteProfiles());
		request.getSession().setAttribute(SESS_ATTR_NONLOCALPARTNERS, nonLocalPartners);

		PartnersBean localPartners = new PartnersBean(_profiles.getAllLocalProfiles());
		request.getSession().setAttribute(SESS_ATTR_LOCALPARTNERS, localPartners);

		return mapping.findForward("all");
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}
}
