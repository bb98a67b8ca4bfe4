/*
 * Struts action that saves the packaging edit page into the partner profile that
 * ShowPartnerPackaging stored in the session. It runs only when the base request check passes and
 * that attribute exists. It changes the session object in order: preferred package, options,
 * certificate assignment, then the last-modified time and the save. Each failure adds an error and
 * forwards to "all". The success message is set only after a successful save.
 */
package de.seldadex.xmlpipe.admintool.partner.packaging;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatePartnerPackaging extends XmlPipeAction {

	@Override
	public ActionForward execute(final ActionMapping actionMapping, final ActionForm actionForm,
								 final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse)
			throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
		if (isRequestOk() && httpServletRequest.getSession().getAttribute(ShowPartnerPackaging.SESSION_ATTR_PARTNER) != null) {
			// get request parameter and profile
			PartnerPackagingForm form = (PartnerPackagingForm) actionForm;
			ICppPartner partner = (ICppPartner) httpServletRequest.getSession().
					getAttribute(ShowPartnerPackaging.SESSION_ATTR_PARTNER);
			// Profiles flagged as not updatable are rejected before any change is made.
			if (partner.isUpdateForbidden()) {
				addError(getMessage(_messages_for_jsp_pmr,
						"update.profiles.from.registry.not.allowed"));
				return actionMapping.findForward("all");
			}
			String packageId = httpServletRequest.getParameter(ShowPartnerPackaging.REQ_PARAM_PACKAGE_ID);
			// check for state preferred
			try {
				// A checked box makes this package preferred. An unchecked box clears the
				// preference only when this package held it. For example, unchecking A while B is
				// preferred leaves B preferred.
				if (form.isPreferred()) {
					partner.setPreferredPackagingId(packageId);
				} else if (packageId.equals(partner.getPreferredPackagingId())) {
					partner.removePreferredPackagingId();
				}
				setPackageOptions(partner, packageId, form, httpServletRequest);
			} catch(PackageIdNotFoundException e1) {
				addError(getMessage(_messages_for_jsp_pmr, "could.not.find.the.package", packageId));
				return actionMapping.findForward("all");

			} catch (Exception e) {
				addError(LocalizedException.getUserMessage(e, 
														   _error_messages,
														   getLocale()));
				return actionMapping.findForward("all");
			}

			final String certId = form.getSelectedCertAlias();

			// "default" stores null so the package falls back to the partner's default
			// certificate. A blank alias leaves the existing assignment unchanged.
			if ("default".equals(certId)) {
				partner.setPackagingCertificate(packageId, null);
			} else if (StringUtils.isNotBlank(certId)) {
				partner.setPackagingCertificate(packageId, certId);
			}

			try {
				// The last-modified time is stamped only on profiles that are not remote.
				if (!partner.isRemote()) {
					partner.setLastModified(System.currentTimeMillis());
				}
				partner.save(false, false, true, false, false);
			} catch (Exception e) {
				addError(getMessage(_messages_for_jsp_pmr,
						"could.not.save.for.partner", partner.getLocalId()));
				return actionMapping.findForward("all");
			}

			setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
		}
		return actionMapping.findForward("all");
	}

	/**
	 * Set all options to a package with a specific packageId for a partnerProfile
	 * @param cppPartner the destination of the modifications of the package
	 * @param packageId the packageId to set the options to
	 * @param form the form of the modifications
	 */
	private void setPackageOptions(ICppPartner cppPartner, String packageId,
			PartnerPackagingForm form, HttpServletRequest httpServletRequest) throws PackageIdNotFoundException {
		// Every stored option of the package is deleted first, so options not submitted end up
		// removed. Each submitted path is looked up in the session map: paths not found there are
		// skipped, and only boolean, string and list options are written, each with its values and
		// type. With no submitted paths, a single entry with empty path, value and type is written
		// after the deletion.
		Map<String, UIOption> optionsMap = (Map<String, UIOption>) httpServletRequest.getSession().getAttribute(ShowPartnerPackaging.SESSION_ATTR_PCKG_OPTIONS_MAP);
		String[] optionPathes = form.getActiveOption();
		cppPartner.deleteAllPackagingOptions(packageId);
		// set the modification that be set through the browser
		if (optionPathes.length == 0) {
			cppPartner.setPackagingOptionValue(packageId, "", "", "");
		}
		String tempOptionPath = null;
		UIOption tempOption = null;
		for (int i = 0; i < optionPathes.length; i++) {
			tempOptionPath = optionPathes[i];
			tempOption = optionsMap.get(tempOptionPath);
			// check whether the option really set by the browser was originally in the "configuration"
			if (tempOption != null) {
				String optionType = tempOption.getType();
				// differences originate from the data type
				if ("boolean".equals(optionType)) {
					cppPartner.setPackagingOptionValue(packageId, tempOptionPath,
							tempOption.getValues(), "boolean");
				} else if ("string".equals(optionType)) {
					cppPartner.setPackagingOptionValue(packageId, tempOptionPath,
							tempOption.getValues(), "string");
				} else if ("list".equals(optionType)) {
					cppPartner.setPackagingOptionValue(packageId, tempOptionPath,
							tempOption.getValues(), "list");
				}
			}
		}
	}
}
