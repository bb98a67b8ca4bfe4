/*
 * Struts action that loads the inbound queue into the form for display. It reads all queued
 * messages, and when there are more than 100 it sets a warning with the limit and the real count
 * and keeps only the first 100. A database error becomes a page error and leaves the form's
 * previous list in place; in every case it forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.queuemonitor;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.InboundDataResult;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class InboundQueueMonitor extends XmlPipeAction {

	private IInboundQueueingDAO _inboundQueueingDAO;

	public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		super.execute(mapping, actionForm, request, response);
		InboundQueueMessages form = (InboundQueueMessages) actionForm;

		try {
			List<InboundDataResult> messages = _inboundQueueingDAO.getInboundMessages();
			// Only show the first 100 (Should be a selectable parameter?)... the
			// rest is moot anyway.
			if (messages.size() > 100) {
				setWarning(getMessage(_messages_for_jsp_pmr,
						"inbound_queue.monitor.warning", Integer.valueOf(100),
						Integer.valueOf(messages.size())));
				messages = (List<InboundDataResult>) messages.subList(0, 100);
			}
			form.setMessages(messages);
		} catch (DbException dbe) {
			addError("Cannot query inbound queue.", dbe);
		}
		return mapping.findForward("all");
	}

	public void setInboundQueueingDAO(IInboundQueueingDAO inboundQueueingDAO) {
		_inboundQueueingDAO = inboundQueueingDAO;
	}

}
