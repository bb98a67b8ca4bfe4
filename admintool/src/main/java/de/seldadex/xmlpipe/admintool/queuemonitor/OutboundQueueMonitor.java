/*
 * Struts action that loads the outbound queue into the form for display and adds receiver details
 * to each entry. It reads the queued messages and caps them at 100, setting a warning that gives
 * the limit and the full count. It then looks up each remaining message's receiver profile by
 * receiver ID and copies the display name and internal ID onto the message. The list reaches the
 * form only after every lookup has run; any exception from the query or the lookups becomes a page
 * error, and the action still forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.queuemonitor;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messenger.database.OutboundDataResult;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Gathers information on outbound messages (i.e. what is currently in the outbound queue).
 */
public class OutboundQueueMonitor extends XmlPipeAction {

	private IOutboundQueueingDAO _outboundQueueingDAO;
	private IProfiles _profiles;

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.execute(mapping, actionForm, request, response);
		OutboundQueueMessages form = (OutboundQueueMessages) actionForm;

		try {
			List<OutboundDataResult> outboundDatas = _outboundQueueingDAO.getOutboundMessages();
			// Only show the first 100 (Should be a selectable parameter?)... the
			// rest is moot anyway.
			if (outboundDatas.size() > 100) {
				setWarning(getMessage(_messages_for_jsp_pmr,
						"outbound_queue.monitor.warning", Integer.valueOf(100),
						Integer.valueOf(outboundDatas.size())));
				outboundDatas = (List<OutboundDataResult>) outboundDatas.subList(0, 100);
			}
			// The lookups run after the cap, so at most 100 profile queries run per request.
			for (OutboundDataResult outboundData : outboundDatas) {
				ICppPartner receiver = _profiles.getProfileForLocalId(outboundData.getReceiverId());
				outboundData.setReceiverDisplayName(receiver.getDisplayName());
				outboundData.setReceiverInternalId(receiver.getInternalId());
			}
			form.setMessages(outboundDatas);
		} catch (Exception dbe) {
			addError("Cannot query outboud queue.", dbe);
		}
		return mapping.findForward("all");
	}

	public void setOutboundQueueingDAO(IOutboundQueueingDAO outboundQueueingDAO) {
		_outboundQueueingDAO = outboundQueueingDAO;
	}

	public void setProfiles(final IProfiles profiles) {
		_profiles = profiles;
	}

}
