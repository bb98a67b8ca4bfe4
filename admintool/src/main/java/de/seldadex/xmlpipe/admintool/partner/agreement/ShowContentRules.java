/*
 * Loads the content rules of the communication between a chosen local and non-local partner. The
 * page type fixes the direction: "send" makes the local partner the sender, "receive" makes it the
 * receiver. The agreement is looked up for that direction, then its communication. Whenever one of
 * them is missing, the form is marked invalid, gets an empty rule list, and the localized message
 * goes into the "errorMessage" request attribute. Otherwise the form receives the IDs, the
 * registered adapters, the receiver's transport URLs, the rules and a validity flag. Any exception
 * instead becomes a user message in the same attribute.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.common.StringComperator;
import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpa.RuleData;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowContentRules extends AgreementAction
{

	private static final String REQ_ATTR_ERROR_MSG = "errorMessage";
	private static final String TABNAME = "rules";
	
	private IAgreements _agreements;
	private IProfiles _profiles;
	private IAdapterRegistry _adapterRegistry;
	

	public ActionForward execute(
            ActionMapping mapping,
            ActionForm actionForm,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception
	{
		super.execute(mapping, actionForm, request, response);
		ContentRuleForm form = (ContentRuleForm) actionForm;
		final Locale locale = getLocale();
		
			final String pageType = request.getParameter("pageType");
			final String localPartnerId = getRequestParameter("localID");
			final String nonLocalPartnerId = getRequestParameter("nonLocalID");
		
		try {
			final ICppPartner localPartner = _profiles.getProfileForLocalId(localPartnerId);
			final ICppPartner nonLocalPartner = _profiles.getProfileForLocalId(nonLocalPartnerId);
		
			String senderId = null;
			String receiverId = null;
			// For any other page type both IDs stay null and are passed to getAgreement as such.
			if("send".equals(pageType)){
				senderId = localPartnerId;;
				receiverId =nonLocalPartnerId;
			}
			else if("receive".equals(pageType)){
				senderId = nonLocalPartnerId;
				receiverId = localPartnerId;
			}
			
			// One-element out parameter. The lookups below can write a localized message into slot
			// 0, which is shown when they return null.
			String[] localizedErrorMsgHolder = new String[1];
			IAgreement agreement = _agreements.getAgreement(this, senderId, receiverId, locale, localizedErrorMsgHolder);
			if(agreement == null)
			{
				form.setValid(false);
				request.setAttribute(REQ_ATTR_ERROR_MSG, localizedErrorMsgHolder[0]);
				form.setRules(new ArrayList<RuleData>());
				return mapping.findForward("all");
			}

			ICommunication comm = agreement.getCommunication(this, senderId, receiverId, locale, localizedErrorMsgHolder);
			if(comm == null)
			{
				form.setValid(false);
				request.setAttribute(REQ_ATTR_ERROR_MSG, localizedErrorMsgHolder[0]);
				form.setRules(new ArrayList<RuleData>());
				return mapping.findForward("all");
			}
			
			form.setLocalID(localPartnerId);
			form.setNonLocalID(nonLocalPartnerId);
			form.setPageType(pageType);
	
			final List<String> adapters = _adapterRegistry.getAdapters();
			form.setRegisteredAdapters(adapters);
			// These are the receiver's URLs: for "send" those of the non-local partner, for
			// "receive" those of the local partner.
			form.setPossibleUrls(retrieveUrls(receiverId));
			
			final RuleData[] ruleArray = comm.getContentRules();
			final ArrayList<RuleData> rules = new ArrayList<RuleData>();
			for ( final RuleData ruleData : ruleArray )
			{
				rules.add(ruleData);
	
				// If a rule points to an adapter that is not registered, that adapter is put at
				// the front of the list. This keeps the configured value among the choices. The
				// list is the same object already handed to the form, so the insertion is visible
				// there.
				if("ChangeDestinationAdapter".equals(ruleData.getActionType()))
				{
					if(!adapters.contains(ruleData.getActionValue()))
					{
						// Vorkonfigurierten Adapter einschliessen
						adapters.add(0, ruleData.getActionValue()); 
					}
				}
			}
			form.setRules(rules);
			
			// Validation runs last, after IDs, adapters, URLs and rules are in place.
			form.setValid(validateAgreement(agreement, localPartner, nonLocalPartner, null));
		
		} catch (final Exception exc_ ) {
			// The valid flag and rules keep whatever values were set before the exception.
			request.setAttribute(REQ_ATTR_ERROR_MSG, LocalizedException.getUserMessage(exc_, _error_messages, locale));
		}
		
		return mapping.findForward("all");
	}
	
	
	/**
	 * Collects one URL per transport ID of the receiver and sorts them with
	 * StringComperator(true). If anything fails, for example an unknown receiver, whatever was
	 * collected so far is returned: possibly empty, and unsorted when the failure happens
	 * mid-loop.
	 */
	private List<String> retrieveUrls(String receiverId) {
		List<String> list = new ArrayList<String>();
		try {
			ICppPartner receiver = _profiles.getProfileForLocalId(receiverId);
			String[] ids = receiver.getTransportIds();
			for (int i = 0; i < ids.length; i++)
			{
				list.add(receiver.getTransportUrl(ids[i]));
			}
			Collections.sort(list, new StringComperator(true));
		} catch (Exception exc_) {
			;
		}
		return list;
	}
	
	/**
	 * Same page bean setup as in the other agreement actions, but pointing at the rules tab.
	 */
	protected void updateAgreementPage() {
		
		final String pageType = _httpServletRequest.getParameter("pageType");
		final String localPartnerId = getRequestParameter("localID");
		final String nonLocalPartnerId = getRequestParameter("nonLocalID");
		
		final AgreementPageBean apb = getAgreementPageBean();
		apb.setLocalPartner(localPartnerId);
		apb.setRemotePartner(nonLocalPartnerId);
		apb.setDirection(pageType);
		apb.setTab(TABNAME);
		apb.setSubTab(null);
	}
	
	
	public void setAgreements(IAgreements agreements_)
	{ _agreements = agreements_; }
	
	public void setProfiles(IProfiles profiles_)
	{ _profiles = profiles_; }
	
	public void setAdapterRegistry(IAdapterRegistry adapterRegistry_)
	{ _adapterRegistry = adapterRegistry_; }
}
