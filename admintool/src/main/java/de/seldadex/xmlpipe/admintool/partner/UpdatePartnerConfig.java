/*
 * Struts action that handles the partner edit form: saving changes, adding a party ID row, and
 * deleting one. Saving needs a valid request, a partner stored in the session by
 * ShowPartnerConfig, and no form errors. It then copies the form values onto that partner object,
 * rejects an internal ID already held by another profile, and saves. When the internal ID changed,
 * it sends partner-modified events. Without a save, a "create.x" parameter appends a blank row, or
 * a "delete.N" parameter removes row N, and the form is shown again under "all".
 */
package de.seldadex.xmlpipe.admintool.partner;

import de.seldadex.xmlpipe.adapter.IEventNotifier;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.admintool.filter.XSSRequestFilter;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cp.PartyId;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdatePartnerConfig extends XmlPipeAction {
	private static final String SESSION_ATTR_PARTNER = "partner.config";
	private static final String REQ_PARAM_DELETE_PREFIX = "delete.";

	private IProfiles _profiles;
	private IEventNotifier _eventNotifier;
	private IMessengerConfig _messengerConfig;

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.execute(mapping, form, request, response);

		PartnerForm localForm = (PartnerForm) form;
		List<PartyId> partyIds = localForm.getPartyIds();
		// The list is created here so the create and delete branches below always have a list to
		// change.
		if (Objects.isNull(partyIds)) {
			partyIds = new ArrayList<>();
			localForm.setPartyIds(partyIds);
		}

		// This is worked out before the branching, but only the last branch uses it.
		int partyIdIndex2delete = determineDeletePartyIdIndex();

		// when request is ok and a partner is being edited
		if (isRequestOk() && request.getSession().getAttribute(SESSION_ATTR_PARTNER) != null) {
			// Check if there still is some error message -> no changes allowed!
			if (localForm.getErrors() != null && !localForm.getErrors().isEmpty()) {
				return mapping.findForward("all");
			}

			ICppPartner partner = (ICppPartner) request.getSession().getAttribute(SESSION_ATTR_PARTNER);

			try {
				// The auto-update check uses the partner's stored setting, read before
				// setAutoupdate below applies the form value, so auto-updated partners keep their
				// party IDs.
				if (!partner.isAutoupdate()) {
					setPartyIds(localForm, partner);
				}
				partner.setDisabled(localForm.getDisable());

				// A display name that differs from the local ID, ignoring case, goes through
				// getUniqueDisplayName. A name equal to the local ID is used as typed.
				if (!StringUtils.equalsIgnoreCase(localForm.getLocalID(), localForm.getPartyName())) {
					partner.setDisplayName(_profiles.getUniqueDisplayName(localForm.getLocalID(),
							localForm.getPartyName()));
				} else {
					partner.setDisplayName(localForm.getPartyName());
				}

				partner.setAutoupdate(localForm.getAutomaticUpdates());
				partner.setAgreementAutoupdate(localForm.isAgreementAutoupdates());
				partner.setCertUpdateAllowed(localForm.getCertificateUpdateAllowed());

				String internalIdFromFormSafe = localForm.getInternalId();
				// The value checked and saved below is the stripped one, not the raw form input.
				if (XSSRequestFilter.isDirty(internalIdFromFormSafe)) {
					internalIdFromFormSafe = XSSRequestFilter.stripXSS(internalIdFromFormSafe);
				}

				// The uniqueness check is skipped when the ID only changes case, for example from
				// "abc" to "ABC", because the comparison ignores case. The change test below is
				// case-sensitive, so such an edit still sends events.
				if ((partner.getInternalId() == null || !partner.getInternalId().equalsIgnoreCase(internalIdFromFormSafe)) && _profiles.containsProfileWithInternalId(internalIdFromFormSafe)) {
					addError(getMessage(_messages_for_jsp_pmr, "internal.id.in.use", internalIdFromFormSafe));
					addError(getMessage(_messages_for_jsp_pmr, "could.not.save.for.partner", partner.getLocalId()));

					return mapping.findForward("all");
				}

				String oldInternalId = null;
				// The old ID is kept only when the partner already had one and it differs exactly,
				// so giving a partner its first internal ID sends no event.
				if (partner.getInternalId() != null && !partner.getInternalId().equals(internalIdFromFormSafe)) {
					oldInternalId = partner.getInternalId();
				}
				partner.setInternalId(internalIdFromFormSafe);
				partner.save(false, false, false, true, false);

				setSuccess(getMessage( _messages_for_jsp_pmr, "success.configuration.changed"));
				
				if(oldInternalId != null) {
					_eventNotifier.partnerModified(partner.getInternalId(), oldInternalId, partner.getDisplayName(), partner.isLocal());
					if(_messengerConfig.isLoopback() && partner.isLocal()){
						//send event to remote part of the partner
						_eventNotifier.partnerModified(partner.getInternalId(), oldInternalId, partner.getDisplayName(), false);
					}
				}
				return mapping.findForward("success");
			} catch (Exception e) {
				addError(getMessage( _messages_for_jsp_pmr, "could.not.save.for.partner", partner.getLocalId()));
				return mapping.findForward("all");
			}
		} else if (request.getParameter("create.x") != null) {
			// A new row starts with an empty type and value and with both the ebXML and AS4 flags
			// set to true.
			partyIds.add(new PartyId("", "", true, true));
		} else if (partyIdIndex2delete != -1) {
			// At least one party ID row must always remain; for example, with one row, "delete.0"
			// only adds an error.
			if (partyIds.size() <= 1) {
				addError(getMessage( _messages_for_jsp_pmr, "one.party.id.must.be.supplied"));
			} else {
				partyIds.remove(partyIdIndex2delete);
			}
		}

		return mapping.findForward("all");
	}

	/**
	 * All of the partner's party IDs are deleted and then each form row is added back, if its type
	 * and value are unused or already belong to this partner. Each conflicting row adds an error
	 * instead, and the exception is thrown only after the loop, so every conflict is reported. An
	 * empty or null list throws before anything is added, but after the delete.
	 */
	private void setPartyIds(PartnerForm form, ICppPartner partner) throws Exception {
		partner.deleteAllPartyIds();
		boolean failure = false;
		List<PartyId> partyIds = form.getPartyIds();
		if (!Objects.isNull(partyIds) && !partyIds.isEmpty()) {
			for (PartyId partyId : partyIds) {
				String partnerId = _profiles.getLocalId(partyId.getType(), partyId.getValue());
				if (partnerId == null || partnerId.equals(partner.getLocalId())) {
					partner.addPartyId(partyId.getType(), partyId.getValue(), partyId.isUseInEbXml(), partyId.isUseInAS4());
				} else {
					addError(getMessage( _messages_for_jsp_pmr, "party.id.already.used", partyId.getValue(), partyId.getType()));
					failure = true;
				}
			}
		} else {
			throw new Exception("No Party ID found.");
		}
		if (failure) {
			throw new Exception();
		}
	}

	/**
	 * Returns the number after the first dot of the first parameter name starting with "delete.",
	 * for example "delete.2.x" gives 2. The loop stops at that first match in every case. If
	 * parsing fails, including for a bare "delete.", the break in finally discards the exception
	 * and -1 is returned.
	 */
	private int determineDeletePartyIdIndex() {
		int result = -1;
		for (Enumeration<?> e = _httpServletRequest.getParameterNames(); e.hasMoreElements();) {
			String el = (String) e.nextElement();
			if (el.startsWith(REQ_PARAM_DELETE_PREFIX)) {
				try {
					result = Integer.parseInt(el.split("\\.")[1]);
				} catch (NumberFormatException e1) {
					// ignore
				} finally {
					break;
				}
			}
		}

		return result;
	}

	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}

	public void setEventNotifier(IEventNotifier eventNotifier) {
		_eventNotifier = eventNotifier;
	}

	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}
}
