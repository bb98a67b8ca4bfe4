/*
 * Struts action that loads one partner, chosen by the "localID" request parameter, into the
 * PartnerForm and the session for display. A refresh request forwards at once without touching any
 * state. Otherwise the session partner is cleared first, and a missing, unknown or unreadable
 * partner ends with an error message and a forward to "all". On success the partner object is
 * stored under "partner.config", the key UpdatePartnerConfig reads back to edit and save it. The
 * party IDs are sorted, and the type choices offered are the configured types plus any extra type
 * the partner already uses.
 */
package de.seldadex.xmlpipe.admintool.partner;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.admintool.LabelValueBean;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IDistributionConfigFinder;
import de.seldadex.xmlpipe.cp.PartyId;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowPartnerConfig extends XmlPipeAction {
	private static final String REQ_PARAM_REFRESH = "refresh";
	private static final String REQ_PARAM_LOCAL_ID = "localID";
	private static final String SESSION_ATTR_PARTNER = "partner.config";
	private static final String SESSION_ATTR_ADAPTERS = "adapters";
	private static final String SESSION_ATTR_PIPELINES = "pipelines";
	private static final String SESSION_ATTR_PARTYID_TYPES = "partner.partyid.types";

	private IProfiles _profiles;
	private IDistributionConfigFinder _distributionConfigFinder;

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.execute(mapping, form, request, response);

		// nothing to do when a refresh is requested
		String refreshRequest = getRequestParameter(REQ_PARAM_REFRESH);
		// Any non-null value other than exactly "false" counts as a refresh, so "False" or "1"
		// also skip loading.
		if (refreshRequest != null && !refreshRequest.equals("false")) {
			return mapping.findForward("all");
		}

		// This runs before the lookup, so a failed lookup leaves no earlier partner in the session
		// for the update action to save.
		initPageElements(request);

		HttpSession session = request.getSession();

		String localId = getRequestParameter(REQ_PARAM_LOCAL_ID);
		ICppPartner partner = null;
		if (localId != null && localId.length() != 0) {
			try {
				partner = _profiles.getProfileForLocalId(localId, false);
			} catch (ProfileNotFoundException e) {
				addError(getMessage( _messages_for_jsp_pmr, "partner.with.local.id.not.found", localId, getMessage(e)));
				return mapping.findForward("all");
			} catch (ProfileException e) {
				addError(getMessage( _messages_for_jsp_pmr, "problem.while.reading.partner.configuration", getMessage(e)));
				return mapping.findForward("all");
			}
		} else {
			addError(getMessage( _messages_for_jsp_pmr, "missing.local.id"));
			return mapping.findForward("all");
		}

		PartnerForm localForm = (PartnerForm) form;
		setIdentifiers(localForm, partner);
		localForm.setAutomaticUpdates(partner.isAutoupdate());
		localForm.setAgreementAutoupdates(partner.isAgreementAutoupdate());
		localForm.setCertificateUpdateAllowed(partner.isCertUpdateAllowed());
		localForm.setRemote(partner.isRemote());
		localForm.setFromRegistry(partner.isFromRegistry());
		localForm.setDisable(partner.isDisabled());
		
		session.setAttribute(SESSION_ATTR_PARTNER, partner);

		// Party Ids
		List<PartyId> partnerPartyIds = new ArrayList<>(Util.array2List(partner.getPartyIds()));

		sortPartyIds(partnerPartyIds);
		localForm.setPartyIds(partnerPartyIds);

		// The configured types are copied, so appending the partner's own types below does not
		// change the finder's list.
		List<String> partyIdTypes = new ArrayList<>(this._distributionConfigFinder.getPartyIdTypes());

		// Check if possible additional type is in list.
		for (PartyId partyId : partnerPartyIds) {
			// This keeps the list free of duplicates while making sure every type in use can still
			// be selected; for example, configured [A, B] plus a partner using C and A gives [A,
			// B, C].
			if (!partyIdTypes.contains(partyId.getType())) {
				partyIdTypes.add(partyId.getType());
			}
		}

		// label and value are both the type name
		ArrayList<LabelValueBean> partyIDTypesLabels = new ArrayList<>();
		for (String partyIDType : partyIdTypes) {
			partyIDTypesLabels.add(new LabelValueBean(partyIDType, partyIDType));
		}
		request.getSession().setAttribute(SESSION_ATTR_PARTYID_TYPES, partyIDTypesLabels);
		
		//get the messengingsoftware
		if(partner.isRemote() && partner.isFromRegistry()){
			try {
				localForm.setMessengingSoftware(partner.getMessengerProductName() + " " + partner.getMessengerProductVersion());
			} catch (Exception e) {
				//ignore
			}		
		}

		return mapping.findForward("all");
	}

	/**
	 * The session partner is cleared, and the adapter and pipeline lists are replaced with empty
	 * lists in the servlet context, which all sessions share, despite the constant names.
	 */
	private void initPageElements(HttpServletRequest request) {
		request.getSession().setAttribute(SESSION_ATTR_PARTNER, null);
		super.servlet.getServletContext().setAttribute(SESSION_ATTR_ADAPTERS, new ArrayList<>());
		super.servlet.getServletContext().setAttribute(SESSION_ATTR_PIPELINES, new ArrayList<>());
	}

	private void setIdentifiers(PartnerForm form, ICppPartner partner) {
		form.setLocalID(partner.getLocalId());
		form.setInternalId(partner.getInternalId());
		form.setPartyName(partner.getDisplayName());
	}

	/**
	 * Sorts in place by type, ignoring case; because Collections.sort is stable, IDs with the same
	 * type keep their original order.
	 */
	protected static void sortPartyIds(List<PartyId> partyIds) {
		Collections.sort(partyIds, new Comparator<PartyId>() {
			public int compare(PartyId pI1, PartyId pI2) {
				return pI1.getType().compareToIgnoreCase(pI2.getType());
			}
		});
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}

	public void setDistributionConfigFinder(IDistributionConfigFinder distributionConfigFinder) {
		_distributionConfigFinder = distributionConfigFinder;
	}
}
