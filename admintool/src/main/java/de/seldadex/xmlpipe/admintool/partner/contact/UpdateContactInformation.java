/*
 * Saves contact details edited in PartnerContactForm back into a partner profile found by the
 * localID request parameter. After the lookup, a profile flagged as update-forbidden is refused
 * before anything changes. Otherwise the form's name, email and phone become a new contact record
 * that replaces the old one, and the profile is saved. The updated partner goes into the session
 * under "partner" and a success message is set. Every outcome forwards to "all", with errors and
 * success told apart by the recorded messages.
 */
package de.seldadex.xmlpipe.admintool.partner.contact;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.CppContactInformation;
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

public class UpdateContactInformation extends XmlPipeAction {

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
		if (localId == null || localId.length() == 0) {
			addError(getMessage(_messages_for_jsp_pmr, "missing.local.id"));
			return actionMapping.findForward("all");
		}

		// safe cast, since we know the struts configuration :)
		PartnerContactForm form = (PartnerContactForm) actionForm;

		// Update the profile
		ICppPartner partner = null;
		try {
			partner = _profiles.getProfileForLocalId(localId, false);

			// Checked before the contact record is replaced, so a forbidden profile is neither
			// changed nor saved and gets no success message.
			if (partner.isUpdateForbidden()) {
				addError(getMessage(_messages_for_jsp_pmr, "update.profiles.from.registry.not.allowed"));
				return actionMapping.findForward("all");
			}

			ICppContactInformation contactInformation = getContactInformation(form);
			// Null only when the form is null. In that case nothing is saved, yet the success
			// message below is still set.
			if (contactInformation != null) {
				partner.setContactInformation(contactInformation);
				partner.save(false, false, false, false, false);
			}

			// put partner attribute for JSP page:
			HttpSession session = request.getSession();
			session.setAttribute(SESSION_ATTR_PARTNER, partner);

		} catch (ProfileNotFoundException e) {
			addError(getMessage(_messages_for_jsp_pmr, "partner.with.local.id.not.found", localId, getMessage(e)));
			return actionMapping.findForward("all");
		} catch (ProfileException e) {
			addError(getMessage(_messages_for_jsp_pmr, "problem.while.reading.partner.configuration", getMessage(e)));
			return actionMapping.findForward("all");
		}

		// Reached only when the lookup raised no profile exception and the update was not refused.
		setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
		return actionMapping.findForward("all");
	}

	private ICppContactInformation getContactInformation(PartnerContactForm form) {
		if (form == null) {
			return null;
		}

		// This is a fresh record, not the partner's existing one, so every field is replaced: an
		// empty or null form field clears the stored value.
		ICppContactInformation result = new CppContactInformation();

		result.setName(form.getName());
		result.setEmail(form.getEmail());
		result.setPhone(form.getPhone());
		return result;

	}

	public IProfiles getProfiles() {
		return _profiles;
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}

}
