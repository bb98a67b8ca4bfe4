/*
 * Looks up one partner profile by the localID request parameter and copies its contact name, email
 * and phone into PartnerContactForm for display. The lookup goes through the IProfiles instance
 * given to setProfiles, which must be set before execute runs. On success the partner is also put
 * into the session under "partner"; on a missing ID or a profile error a message is added instead.
 * Every path forwards to "all", so the page can tell the outcomes apart only by the recorded
 * errors.
 */
package de.seldadex.xmlpipe.admintool.partner.contact;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppContactInformation;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowContactInformation extends XmlPipeAction {

	/** Request parameter name for the local id. */
	private static final String REQ_PARAM_LOCAL_ID = "localID";

	/** Session attribute for the partner. */
	private static final String SESSION_ATTR_PARTNER = "partner";

	private IProfiles _profiles;

	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		super.execute(actionMapping, actionForm, request, response);

		// get the desired local ID:
		String localId = request.getParameter(REQ_PARAM_LOCAL_ID);
		// Only null or empty IDs are rejected here; a whitespace-only ID goes on to the lookup.
		if (localId == null || localId.length() == 0) {
			addError(getMessage(_messages_for_jsp_pmr, "missing.local.id"));
			return actionMapping.findForward("all");
		}

		// safe cast, since we know the struts configuration :)
		PartnerContactForm form = (PartnerContactForm) actionForm;

		// Read the profile from the profiles:
		ICppPartner partner = null;
		try {
			partner = _profiles.getProfileForLocalId(localId, false);

			initForm(form, partner);

			// put partner attribute for JSP page:
			HttpSession session = request.getSession();
			// Reached only after the lookup and form filling succeed, so on error the session
			// keeps whatever partner attribute it already had.
			session.setAttribute(SESSION_ATTR_PARTNER, partner);

		} catch (ProfileNotFoundException e) {
			addError(getMessage(_messages_for_jsp_pmr, "partner.with.local.id.not.found", localId, getMessage(e)));
			return actionMapping.findForward("all");
		} catch (ProfileException e) {
			addError(getMessage(_messages_for_jsp_pmr, "problem.while.reading.partner.configuration", getMessage(e)));
			return actionMapping.findForward("all");
		}

		return actionMapping.findForward("all");
	}

	/**
	 * Returns without touching the form when the partner, the form or the contact information is
	 * null, so the fields keep their prior values. Otherwise name, email and phone are
	 * overwritten, null values included.
	 */
	private void initForm(PartnerContactForm form, ICppPartner partner) {
		if (partner == null || form == null) {
			return;
		}

		ICppContactInformation contactInformation = partner.getContactInformation();

		if (contactInformation == null) {
			return;
		}

		form.setName(contactInformation.getName());
		form.setEmail(contactInformation.getEmail());
		form.setPhone(contactInformation.getPhone());
	}

	public IProfiles getProfiles() {
		return _profiles;
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}
}
