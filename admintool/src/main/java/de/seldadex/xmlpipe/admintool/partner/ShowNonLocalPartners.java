/*
 * Struts action that loads every remote profile into the session as a PartnersBean under
 * "partners" and fills in the form's local ID when none was submitted. It first takes the ID
 * remembered in the session, and if there is exactly one remote partner it takes and remembers
 * that one instead. The partner's registry flag is then looked up in a bean built over all
 * profiles, not only the remote ones.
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

public class ShowNonLocalPartners extends XmlPipeAction {
	private static final String SESS_ATTR_LOCAL_ID = "localID";
	private static final String SESS_ATTR_PARTNERS = "partners";

	private IProfiles _profiles;

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.execute(mapping, form, request, response);

		PartnersBean nonLocalPartners = new PartnersBean(_profiles.getAllRemoteProfiles());
		request.getSession().setAttribute(SESS_ATTR_PARTNERS, nonLocalPartners);

		PartnerForm localForm = (PartnerForm) form;
		// A local ID already on the form is kept, and only its registry flag is refreshed in the
		// else branch.
		if (localForm.getLocalID() == null) {
			String preSelectedPartner = (String) request.getSession().getAttribute(SESS_ATTR_LOCAL_ID);
			Collection<String> allLocalIDs = nonLocalPartners.getIds();
			if (allLocalIDs.size() == 1) {
				preSelectedPartner = allLocalIDs.iterator().next();
				request.getSession().setAttribute(SESS_ATTR_LOCAL_ID, preSelectedPartner);
			}
			// A remembered ID that is no longer among the remote IDs is dropped from the session,
			// so a stale selection does not come back on the next request.
			if (preSelectedPartner != null && allLocalIDs.contains(preSelectedPartner)) {
				localForm.setLocalID(preSelectedPartner);
				
				boolean isFromRegistry = new PartnersBean(_profiles.getAllProfiles()).isPartnerFromRegistry(preSelectedPartner);
				localForm.setFromRegistry(isFromRegistry);
			}
			else {
				request.getSession().removeAttribute(SESS_ATTR_LOCAL_ID);
			}
		} else {
			boolean isFromRegistry = new PartnersBean(_profiles.getAllProfiles()).isPartnerFromRegistry(localForm.getLocalID());
			localForm.setFromRegistry(isFromRegistry);
		}

		return mapping.findForward("all");
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}
}
