/*
 * Struts action that prepares the edit page for one package of one partner. It clears the option
 * session attributes, validates localID, loads the profile and keeps it in the session for
 * UpdatePartnerPackaging. It then sets the preferred flags, publishes the certificate list and
 * fills in the details of the chosen certificate. Finally it builds the package's options from the
 * packaging manager, filled with the partner's stored values or, on reload, with the form's
 * submitted paths, and stores them in the session as an array and a map. Errors are recorded
 * through addError, and every path forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.partner.packaging;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.partner.agreement.UIConfigAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.packaging.IPackagingManager;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowPartnerPackaging extends UIConfigAction {

	public static final String REQ_PARAM_LOCAL_ID = "localID";
	public static final String REQ_PARAM_PACKAGE_ID = "packageId";
	public static final String SESSION_ATTR_PARTNER = "cpppartner.config";
	public static final String SESSION_ATTR_PCKG_OPTIONS = "packageOptions";
	public static final String SESSION_ATTR_PCKG_OPTIONS_MAP = "packageOptionsMap";
	private static final String REQ_PARAM_SELECTED_CERT_ALIAS = "selectedCertAlias";

	private IProfiles _profiles;
	private IPackagingManager _packagingManager;
	private CertificateUtility _certificateUtility;

	public ShowPartnerPackaging() throws CertificateException, NoSuchProviderException {
		super();
	}

	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
								 final HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.execute(actionMapping, actionForm, request, response);
		// Runs first so that any early return leaves empty options in the session, not those of an
		// earlier partner or package.
		init(actionForm, request);
		HttpSession session = request.getSession();

		// get request parameter
		PartnerPackagingForm form = (PartnerPackagingForm) actionForm;
		String localId = request.getParameter(REQ_PARAM_LOCAL_ID);

		// local ID missing
		if (localId == null || localId.length() == 0) {
			addError(getMessage(_messages_for_jsp_pmr, "missing.local.id"));
			return actionMapping.findForward("all");
		}

		ICppPartner partner = null;

		try {
			partner = _profiles.getProfileForLocalId(localId);
			// UpdatePartnerPackaging later reads and modifies this same session object, and it
			// does nothing when the attribute is absent.
			request.getSession().setAttribute(SESSION_ATTR_PARTNER, partner);
		} catch (ProfileNotFoundException e) {
			//no profile data found
			addError(getMessage(_messages_for_jsp_pmr, "partner.with.local.id.not.found",
					localId, getMessage(e)));
			return actionMapping.findForward("all");

		} catch (ProfileException e) {
			//no profile data found
			addError(getMessage(_messages_for_jsp_pmr, "problem.while.reading.partner.configuration",
					getMessage(e)));
			return actionMapping.findForward("all");
		}

		String packageId = request.getParameter(REQ_PARAM_PACKAGE_ID);
		String reloadPage = request.getParameter("reloadPage");

		// Without reloadPage this is a first display, so the preferred flags come from the
		// profile. On a reload, the form keeps the checkbox state the user submitted.
		if (reloadPage == null) {
			setPreferred(form, packageId, partner);
		}
		session.setAttribute(PartnerPackagingForm.SESSION_ATTR_PARTNER_CERT_ALIASES, getPartnerCertificateBeans(partner, partner.getDefaultCertRefId(), _certificateUtility));

		// Reset happens before the certificate is chosen, so the fields stay blank if no
		// certificate is found or loading it fails.
		form.resetCertInfo();
		// The certificate is chosen in order: the alias in the request, then the certificate
		// stored for this package, then "default". For example, a blank request value and no
		// stored certificate give "default".
		String certId = request.getParameter(REQ_PARAM_SELECTED_CERT_ALIAS);
		if (StringUtils.isBlank(certId)) {
			certId = partner.getPackagingCertificateId(packageId);
		}

		// If not available, use the default certificate
		if (StringUtils.isBlank(certId)) {
			certId = "default";
		}

		form.setSelectedCertAlias(certId);

		/* Load the selected certificate and show its details */
		try {
			X509Certificate cert;
			// "default" resolves to the partner's default certificate reference. Without one, cert
			// stays null and the blanked fields remain.
			if ("default".equals(certId)) {
				if (partner.getDefaultCertRefId() != null) {
					cert = partner.getX509Certificate(partner.getDefaultCertRefId());
				} else {
					cert = null;
				}
			} else {
				cert = partner.getX509Certificate(certId);
			}
			if (cert != null) {

				// MMM gives an abbreviated month name in the JVM's default locale, and the pattern
				// has two spaces between date and time.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd  HH:mm:ss z");

				form.setIssuer(cert.getIssuerX500Principal().toString());
				form.setSerialNum(cert.getSerialNumber().toString());
				form.setSerialNumHex(_certificateUtility.serialNr2String(cert.getSerialNumber()));
				form.setSubject(cert.getSubjectX500Principal().toString());
				form.setValidFrom(df.format(cert.getNotBefore()));
				form.setValidTo(df.format(cert.getNotAfter()));
				// Validity compares only the expiry with the current time; the start date is not
				// checked.
				form.setValid(cert.getNotAfter().after(new Date()));
				form.setKeyPairInfo(_certificateUtility.getKeyAlgorithmInfo(cert));
			}

		}
		catch(Exception e) {
			addError(e);
		}

		//prepare options (list, boolean, string)
		Map<String, UIOption> optionMap = new HashMap<>();
		UIOption[] correctUIOptions = _packagingManager.getPackagingOptions(packageId);

		// A null result from the packaging manager is treated as a package with no options.
		if (correctUIOptions == null) {
			correctUIOptions = new UIOption[0];
		}
		// Values are filled and options filtered before the map is built, so the map holds the
		// same option objects as the array. The map is built before the non-expert adjustment
		// below.
		correctUIOptions = updatePackageOptions(correctUIOptions, partner, packageId);
		createOptionMap(correctUIOptions, optionMap);

		//remove options that depend on ui options not activated
		if(!_uiConfig.isExpertModus(request)) {
			updateUIOptions("packaging", packageId, correctUIOptions);
		}

		//options to set
		if (reloadPage != null && reloadPage.equals("true")) {
			List<String> optionPathes = Arrays.asList(form.getActiveOption());
			for (UIOption uiOption : correctUIOptions) {
				uiOption.setActiveOption(optionPathes.contains(uiOption.getOptionPath()));
			}
		}

		// UpdatePartnerPackaging looks up each submitted path in this map to find the option's
		// type and values.
		session.setAttribute(SESSION_ATTR_PCKG_OPTIONS, correctUIOptions);
		session.setAttribute(SESSION_ATTR_PCKG_OPTIONS_MAP,
				optionMap);

		return actionMapping.findForward("all");
	}

	/**
	 * The flag is true only when the shown package equals the preferred ID, and a null preferred
	 * ID is stored as "". The control is visible only when the partner has more than one package
	 * ID, so one ID, or an empty list as judged by Util.isEmpty, hides it.
	 */
	private void setPreferred(PartnerPackagingForm form, String packagingId, ICppPartner cppPartner) {
		String preferredPackagingId = cppPartner.getPreferredPackagingId();
		form.setPreferredId(preferredPackagingId != null ? preferredPackagingId : "" );
		form.setPreferred(packagingId.equals(preferredPackagingId));
		form.setPreferredVisible( ! Util.isEmpty(cppPartner.getPackagingIds()) && cppPartner.getPackagingIds().length != 1);
	}

	/**
	 * Returns only the options whose dependence is not UIOption.NONE, filled with the partner's
	 * stored values. Boolean.valueOf makes null or any text other than "true" (ignoring case)
	 * inactive. For list and string options, a non-null stored value marks the option active. A
	 * read that throws counts as false or null. Options of other types are kept unchanged.
	 */
	private UIOption[] updatePackageOptions(UIOption[] pos, ICppPartner cppPartner,
			String packageId) {
		ArrayList<UIOption> newList = new ArrayList<>();
		UIOption po = null;
		for (int i = 0; i < pos.length; i++) {
			po = pos[i];
		  if(!UIOption.NONE.equals(po.getDependence())){
			String type = po.getType();
			if ("boolean".equals(type)) {
				try {
					po.setActiveOption(Boolean.valueOf(cppPartner.getPackagingOptionValue(packageId, po.getOptionPath())));
				} catch (Exception e) {
					po.setActiveOption(false);
				}
			} else if ("list".equals(type)) {
				String value = null;
				try {
					value = cppPartner.getPackagingOptionValue(packageId, po.getOptionPath());
					value = value != null ? value : null;
				} catch (Exception e) {
					value = null;
				}
				po.setActiveOptionValue(value);
				po.setActiveOption(value != null);
			} else if ("string".equals(type)) {
				String value = null;

				try {
					value = cppPartner.getPackagingOptionValue(packageId, po.getOptionPath());
					value = value != null ? value : null;
				} catch (Exception e) {
					value = null;
				}
				po.setActiveOptionValue(value);
				po.setActiveOption(value != null);
			}
		  newList.add(po);
		  }
		}
		return newList.toArray(new UIOption[newList.size()]);
	}

	private void init(ActionForm actionForm, final HttpServletRequest request) {
		// Each call puts a new empty array and map in the session, replacing the ones from earlier
		// requests.
		request.getSession().setAttribute(SESSION_ATTR_PCKG_OPTIONS, new UIOption[0]);
		request.getSession().setAttribute(SESSION_ATTR_PCKG_OPTIONS_MAP, new HashMap<String, UIOption>());
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}

	public void setPackagingManager(IPackagingManager packagingManager) {
		_packagingManager = packagingManager;
	}

	public void setCertificateUtility(final CertificateUtility certificateUtility) {
		_certificateUtility = certificateUtility;
	}
}
