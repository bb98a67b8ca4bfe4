/*
 * Looks up one message bean, by the index in the request parameter, in the list kept in the
 * servlet context under "testadapter.messages", and turns its help description into a title and an
 * HTML list in request attributes. The request is then forwarded to "all", with an ERROR title and
 * fallback text if the lookup fails.
 */
package de.seldadex.xmlpipe.adapter.test;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;

import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowErrorHelpDescriptionAction extends XmlPipeAction implements ITestAdapterAction {

	////////////////////////////////////////////////// attributes
	private static final String REQ_ATTR_HELP_DESC_TITLE = "helpDescriptionTitle";

	private static final String REQ_ATTR_HELP_DESC = "helpDescription";

	private static final String REQ_PARAM_MESSAGE_INDEX = "messageIndex";

	////////////////////////////////////////////////// public methods
	/**
	 * {@inheritDoc}
	 * Puts the help description of the selected message into the request.
	 */
	@Override
	public ActionForward execute(ActionMapping actionMapping, ActionForm form,
			HttpServletRequest httpServletRequest,
			HttpServletResponse httpServletResponse) throws Exception {
		super.execute(actionMapping, form, httpServletRequest,
				httpServletResponse);
		ServletContext application = servlet.getServletContext();

		@SuppressWarnings("unchecked")
		List<MessageBean> messages = (List<MessageBean>) application.getAttribute("testadapter.messages");
		try {
			// A missing or non-numeric parameter throws NumberFormatException here, which the
			// catch below handles.
			int messageIndex = Integer.parseInt(httpServletRequest.getParameter(REQ_PARAM_MESSAGE_INDEX));
			// A list absent from the context or an index outside its range also throws into the
			// catch below.
			MessageBean message = messages.get(messageIndex);
			createHtmlHelpDescription(message, httpServletRequest);
			
		} catch (Exception e) {
			// Any exception from parsing, lookup or formatting ends up here, so the page still
			// gets both attributes.
			httpServletRequest.setAttribute(REQ_ATTR_HELP_DESC_TITLE, "ERROR");
			httpServletRequest.setAttribute(REQ_ATTR_HELP_DESC, "Could not get description.");
		}
		return actionMapping.findForward("all");
	}
	
	/**
	 * Creates a description out of what ever is in the message bean and format it.
	 * @param message the message with an xpCode 
	 * @param req the request to add the generated descriptions
	 */
	private void createHtmlHelpDescription(MessageBean message,
			HttpServletRequest req) {
		String title = "";
		String[] helpDescription = message.getHelpDescription();
		if (helpDescription != null && helpDescription.length > 0) {
			// Entry 0 is the title; for {"Timeout", "Check net", "Retry"} the title is "Timeout"
			// and the description becomes "<ul><li>Check net</li><li>Retry</li></ul>".
			title = helpDescription[0];
		} else {
			// With no help lines, the message status serves as the title.
			title = message.getStatus();
		}
		req.setAttribute(REQ_ATTR_HELP_DESC_TITLE, title);

		String desc = "";
		// With one entry or none there is nothing after the title, so the description stays the
		// empty string.
		if (helpDescription != null && helpDescription.length > 1) {
			desc += "<ul>";
			for (int i = 1; i < helpDescription.length; i++) {
				String line = helpDescription[i];
				desc += "<li>" + line + "</li>";
			}
			desc += "</ul>";
		}
		req.setAttribute(REQ_ATTR_HELP_DESC, desc);
	}
	
}
