package de.seldadex.xmlpipe.admintool.partner.agreement;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/***
 * Diese Action wird aufgerufen, wenn der Partner geändert wurde. Sie
 * leitet ihrerseits an ShowPartnersAgreement weiter, bei der die zu der
 * Änderung des Partners passende Agreementseite angezeigt werden soll,
 * und stellt dafür pageType und tabName ein.
 *
 */
public class ShowAgreement4ChangedPartner extends AgreementAction {

	private static final String AGREEMENT_PAGE_LINK = "/private/partnerAgreement/ShowPartnersAgreement.do";

	@Override
	public ActionForward execute(final ActionMapping actionMapping, final ActionForm actionForm,
			final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		// Forwards to the agreement page with the query string built below.
		return new ActionForward(getAgreementPageLink());
	}

	/**
	 * This action only forwards, so there is no page state to update.
	 */
	@Override
	protected void updateAgreementPage() {
		// nothing to do
	}

	private String getAgreementPageLink() {
		String link = ShowAgreement4ChangedPartner.AGREEMENT_PAGE_LINK;

		AgreementPageBean apb = getAgreementPageBean();
		String pageType = this._httpServletRequest.getParameter("pageType");

		// The ids are URL-encoded into the link, so a missing parameter appears as
		// the text "null".
		String localPartnerId = getRequestParameter("localID");
		String nonLocalPartnerId = getRequestParameter("nonLocalID");

		// Parameters for accessible the AgreementAction it self
		// otherwisse it cant redirect user to the appropriated
		// page tab
		link += "?localID=" + URLEncoder.encode(String.valueOf(localPartnerId), StandardCharsets.UTF_8);
		link += "&nonLocalID=" + URLEncoder.encode(String.valueOf(nonLocalPartnerId), StandardCharsets.UTF_8);
		link += "&pageConfigType=show";

		// A valid page bean decides the direction and tabs. Otherwise the request's pageType is
		// passed on, and "global" opens the schemasets tab.
		if (apb.isValid()) {
			link += "&pageType=" + apb.getDirection();
			link += "&tabName=" + apb.getTab();
			if (apb.getSubTab() != null) {
				link += "&subTabName=" + apb.getSubTab();
			}
			// The tab name is also sent as a flag, so tab "rules" adds "&rules=true".
			link += "&" + apb.getTab() + "=true";
		} else {
			link += "&pageType=" + pageType;
			if ("global".equals(pageType)) {
				link += "&tabName=schemasets";
			}
		}

		return link;
	}
}
