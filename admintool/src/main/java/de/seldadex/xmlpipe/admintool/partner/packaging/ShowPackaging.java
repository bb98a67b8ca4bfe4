/*
 * Struts action that lists the packaging IDs of the partner named by the localID request
 * parameter. If no profile is found, it sets an errorMessage request attribute. Otherwise it
 * publishes packagingIds and preferredPackagingId as request attributes, and outside expert mode
 * it drops the package IDs the UI configuration marks invisible. Every path forwards to "all". The
 * profiles and the UI configuration come in through the setters and must be set before execute
 * runs.
 */
package de.seldadex.xmlpipe.admintool.partner.packaging;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.uiconfig.IUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowPackaging extends XmlPipeAction {

	private IProfiles _profiles;

	private IUIConfig _uiConfig;

	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		super.execute(actionMapping, actionForm, request, response);

		ICppPartner cppPartner = null;
		// get request parameter
		String localId = request.getParameter("localID");

		// get partner profile
		try {
			// A ProfileNotFoundException is handled like a null result, so both lead to the same
			// error message.
			cppPartner = _profiles.getProfileForLocalId(localId);
		} catch (ProfileNotFoundException e) {
			cppPartner = null;
		}

		if (cppPartner == null) {
			request.setAttribute("errorMessage", XmlPipeForm._messages_for_jsp_pmr
					.getMessage(getLocale(), "missing.profile.for.partner", localId));
		} else {
			String errorMsg = null;
			String[] partnerPackageIds = cppPartner.getPackagingIds();
			String partnerPreferredPackageId = cppPartner.getPreferredPackagingId();
			String[] uiPackageIds = partnerPackageIds;
			if (!_uiConfig.isExpertModus(request)) {
				// Copies into an ArrayList because the list from Arrays.asList is fixed-size and
				// cannot have elements removed.
				List<String> packageIds = new ArrayList<>(Arrays.asList(partnerPackageIds));
				packageIds.removeAll(_uiConfig.getInvisiblePackageIds());
				// Adds the preferred package back even when it is configured invisible. For
				// example, IDs [A, B] with B invisible and B preferred give [A, B]. With both
				// invisible and no preferred ID, the list is empty.
				if (partnerPreferredPackageId != null && !packageIds.contains(partnerPreferredPackageId))
					packageIds.add(partnerPreferredPackageId);
				// An empty list sets an error, but the empty array is still published below.
				if (packageIds.size() < 1)
					errorMsg =XmlPipeForm._messages_for_jsp_pmr.getMessage(getLocale(), "no.packages.visible");
				uiPackageIds = packageIds.toArray(new String[packageIds.size()]);
			} 
			// Set on every found-profile path, so it is null when all is well.
			request.setAttribute("errorMessage", errorMsg);
			request.setAttribute("packagingIds", uiPackageIds);
			request.setAttribute("preferredPackagingId", partnerPreferredPackageId);

		}
		return actionMapping.findForward("all");
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}

	public void setUIConfig(IUIConfig uiConfig) {
		_uiConfig = uiConfig;
	}
}
