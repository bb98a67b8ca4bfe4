package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.uiconfig.IUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Determines the active packaging and processing ids of an agreement
 * communication and the tabs to show for them.
 */
public class ShowActivePage extends AbstractAgreementAction {

	/**
	 * The name of the AttributName containing the active package. And
	 * packageTabs contains a list of ids of available package in the agreement.
	 */
	private static final String REQ_ATTR_ACTIVE_PCKG = "activePackage";
	private static final String REQ_ATTR_PACKAGE_TABS = "packageTabs";
	private static final String REQ_ATTR_ACTIVE_PIPELINE = "activePipeline";
	private static final String REQ_ATTR_PIPELINE_IDS = "pipelineIDs";
	private static final String REQ_ATTR_ERROR_MSG = "errorMessage";
	private static final String REQ_ATTR_UPTODATE_ID = "uptodateId";

	/**
	 * agreement data access
	 */
	private IAgreements _agreements;

	/**
	 * cpp data access
	 */
	private IProfiles _profiles;

	/**
	 * Ui configuration data accessor.
	 */
	private IUIConfig _uiConfig;

	/**
	 * Puts the active packaging and pipeline ids and the tab ids into request attributes. Every
	 * path forwards to "all", and errorMessage is set when something fails.
	 */
	@Override
	public ActionForward execute(final ActionMapping actionMapping, final ActionForm actionForm,
			final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
		// java object representation of the AgreementForm sent by the struts framework
		AgreementForm form = (AgreementForm) actionForm;
		Locale locale = getLocale();

		// determine the id of the local and the non local partner
		String pageType = httpServletRequest.getParameter("pageType");

		String senderId = null;
		String receiverId = null;
		// With "send" the local partner is the sender, and with "receive" it is the receiver. Any
		// other pageType leaves both ids null.
		if ("send".equals(pageType)) {
			senderId = httpServletRequest.getParameter("localID");
			receiverId = httpServletRequest.getParameter("nonLocalID");
		} else if ("receive".equals(pageType)) {
			senderId = httpServletRequest.getParameter("nonLocalID");
			receiverId = httpServletRequest.getParameter("localID");
		}

		try {
			// The defaults are set first, so the page still has every attribute when a later step
			// fails or returns early.
			initDefaultOptions(form, httpServletRequest);

			ICppPartner sender = this._profiles.getProfileForLocalId(senderId);
			ICppPartner receiver = this._profiles.getProfileForLocalId(receiverId);

			// A one-element array lets the lookups hand back a localized error message alongside a
			// null result.
			final String[] localizedErrorMsgHolder = new String[1];
			IAgreement agreement = this._agreements.getAgreement(this, senderId, receiverId, locale, localizedErrorMsgHolder);
			if (agreement == null) {
				httpServletRequest.setAttribute(REQ_ATTR_ERROR_MSG, localizedErrorMsgHolder[0]);
				return actionMapping.findForward("all");
			}
			ICommunication comm = agreement.getCommunication(this, senderId, receiverId, locale, localizedErrorMsgHolder);
			if (comm == null) {
				httpServletRequest.setAttribute(REQ_ATTR_ERROR_MSG, localizedErrorMsgHolder[0]);
				return actionMapping.findForward("all");
			}

			if (form.getPackaging()) {
				String agreementPackId = comm.getPackagingId();
				// An empty id counts as none, and the active attribute keeps its default of
				// "NONE".
				if (agreementPackId != null && agreementPackId.length() > 0) {
					httpServletRequest.setAttribute(REQ_ATTR_ACTIVE_PCKG, agreementPackId);
				} else {
					agreementPackId = null;
				}

				String[] senderPckgIds = sender.getPackagingIds();
				String[] receiverPckgIds = receiver.getPackagingIds();

				String[] commonPkgIds = Util.getEqualElements(senderPckgIds, receiverPckgIds);
				List<String> pckgTabs = new ArrayList<>(Arrays.asList(commonPkgIds));

				// falls die aktive pckg ID nicht in der Liste - füge sie hinzu und melde in die übergebende JSP
				if ((agreementPackId != null) && (!pckgTabs.contains(agreementPackId))) {
					pckgTabs.add(agreementPackId);
					// false tells the page that the agreement uses a packaging id outside the ids
					// common to both partners.
					httpServletRequest.setAttribute(REQ_ATTR_UPTODATE_ID, false);
				} else {
					httpServletRequest.setAttribute(REQ_ATTR_UPTODATE_ID, true);
				}

				// Wenn nur beginnerMode dann entferne die überflüssigen IDs
				if (!this._uiConfig.isExpertModus(httpServletRequest)) {
					// Hidden ids are removed, but the active id is added back so that the current
					// setting always has a tab.
					pckgTabs.removeAll(this._uiConfig.getInvisiblePackageIds());
					if ((agreementPackId != null) && (!pckgTabs.contains(agreementPackId))) {
						pckgTabs.add(agreementPackId);
					}
				}
				httpServletRequest.setAttribute(REQ_ATTR_PACKAGE_TABS, pckgTabs.toArray(new String[pckgTabs.size()]));
			}

			if (form.getProcessing()) {
				String agreementPipelineId = comm.getPipelineId();
				if (agreementPipelineId != null && agreementPipelineId.length() > 0) {
					httpServletRequest.setAttribute(REQ_ATTR_ACTIVE_PIPELINE, agreementPipelineId);
				} else {
					agreementPipelineId = null;
				}

				String[] senderPiplineIds = sender.getPipelineIds();
				String[] receiverPiplineIds = receiver.getPipelineIds();

				String[] commonPipeIds = Util.getEqualElements(senderPiplineIds, receiverPiplineIds);
				List<String> procTabs = new ArrayList<>(Arrays.asList(commonPipeIds));

				// falls die aktive pipeline nicht in der Liste - füge hinzu und melde in die übergebende JSP
				if ((agreementPipelineId != null) && (!procTabs.contains(agreementPipelineId))) {
					procTabs.add(agreementPipelineId);
					// false tells the page that the agreement uses a pipeline id outside the ids
					// common to both partners; a false set for packaging is kept otherwise.
					httpServletRequest.setAttribute(REQ_ATTR_UPTODATE_ID, new Boolean(false));
				} else {
					httpServletRequest.setAttribute(REQ_ATTR_UPTODATE_ID,
							new Boolean(!Boolean.FALSE.equals(httpServletRequest.getAttribute(REQ_ATTR_UPTODATE_ID))));
				}

				// Wenn nur beginnerMode dann entferne die überflüssigen IDs
				if (!this._uiConfig.isExpertModus(httpServletRequest)) {
					procTabs.removeAll(this._uiConfig.getInvisiblePipelineIds());
					if ((agreementPipelineId != null) && (!procTabs.contains(agreementPipelineId))) {
						procTabs.add(agreementPipelineId);
					}
				}
				httpServletRequest.setAttribute(REQ_ATTR_PIPELINE_IDS, procTabs.toArray(new String[procTabs.size()]));
			}

		} catch (Exception e) {
			// The defaults, or values set before the failure, stay in place, and the page shows
			// the message.
			httpServletRequest.setAttribute(REQ_ATTR_ERROR_MSG, LocalizedException.getUserMessage(e, this._error_messages, locale));
		}
		return actionMapping.findForward("all");
	}

	private void initDefaultOptions(final AgreementForm form, final HttpServletRequest httpServletRequest) {
		// "NONE" and empty arrays give the page a value for each attribute before anything is
		// looked up. uptodateId starts as true.
		httpServletRequest.setAttribute(ShowActivePage.REQ_ATTR_ACTIVE_PIPELINE, "NONE");
		httpServletRequest.setAttribute(ShowActivePage.REQ_ATTR_ACTIVE_PCKG, "NONE");
		httpServletRequest.setAttribute(ShowActivePage.REQ_ATTR_PIPELINE_IDS, new String[0]);
		httpServletRequest.setAttribute(ShowActivePage.REQ_ATTR_PACKAGE_TABS, new String[0]);
		httpServletRequest.setAttribute(ShowActivePage.REQ_ATTR_UPTODATE_ID, true);
	}

	public void setAgreements(final IAgreements agreements) {
		this._agreements = agreements;
	}

	public void setProfiles(final IProfiles profiles) {
		this._profiles = profiles;
	}

	@Override
	public void setUIConfig(final IUIConfig uiConfig) {
		this._uiConfig = uiConfig;
	}

}
