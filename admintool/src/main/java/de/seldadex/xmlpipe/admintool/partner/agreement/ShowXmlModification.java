/*
 * Shows the XML modification settings of the communication between a local and a non-local
 * partner: encoding, line ending, pretty printing, papiNet envelope update and doctype action. The
 * page type picks the direction, as in the content rules page. The agreement supplies the allowed
 * values for encoding, line ending and doctype action, which are put into request attributes as
 * label/value pairs. A missing agreement or communication marks the form invalid and forwards with
 * the message. Any exception becomes a user message in "errorMessage".
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.admintool.LabelValueBean;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowXmlModification extends AgreementAction {

	protected static final String TABNAME = "xmlmodification";
	
	private static final String REQ_ATTR_XML_ENCODING_VALUES = "xmlEncodingValues";
	private static final String REQ_ATTR_LINE_ENDING_VALUES = "lineEndingValues";
	private static final String REQ_ATTR_DOCTYPE_ACTION_VALUES = "doctypeActionValues";
	
	private  IAgreements _agreements;
	
	public void setAgreements( IAgreements agreements_ )
	{ _agreements = agreements_; }
	
	public ActionForward execute( ActionMapping mapping,
								  ActionForm actionForm,
		                          HttpServletRequest request,
		                          HttpServletResponse response )
	throws Exception
	{
		super.execute(mapping, actionForm, request, response);
		XmlModificationForm form = (XmlModificationForm) actionForm;
		final Locale locale = getLocale();
		
		final String pageType = request.getParameter("pageType");
		final String localPartnerId = getRequestParameter("localID");
		final String nonLocalPartnerId = getRequestParameter("nonLocalID");
		
		try { 
			// The IDs and page type are placed on the form before any lookup, so even an error
			// page still knows the partners and direction.
			form.setLocalID(localPartnerId);
			form.setNonLocalID(nonLocalPartnerId);
			form.setPageType(pageType);
					
			String senderId = null;
			String receiverId = null;
			
			if("send".equals(pageType)){
				senderId = localPartnerId;
				receiverId =nonLocalPartnerId;
			}
			else if("receive".equals(pageType)){
				senderId = nonLocalPartnerId;
				receiverId = localPartnerId;
			}
			
			
     		final String[] localizedErrorMsgHolder = new String[1];
			final IAgreement agreement = _agreements.getAgreement( this, senderId, receiverId, locale, localizedErrorMsgHolder );
			
			if ( agreement == null )	{
				form.setValid(false);
				request.setAttribute("errorMessage", localizedErrorMsgHolder[0]);
				return mapping.findForward("all");
			}
			
			// This overload takes no message holder. When it returns null, the message shown is
			// whatever slot 0 already contains.
			final ICommunication comm = agreement.getCommunication(senderId, receiverId);
			if(comm == null) {
				form.setValid(false);
				request.setAttribute("errorMessage", localizedErrorMsgHolder[0]);
				return mapping.findForward("all");
			} 
			
			// This value is replaced by the result of validateAgreement at the end of the block.
			form.setValid(agreement.isValid());
			form.setXmlModificationEnabled(comm.getXmlModificationEnabled());
			
			// The option lists are request attributes, not form fields, so they must be rebuilt on
			// every request that renders the page.
			setXmlEncodingValues(request, agreement);
			setDoctypeActionValues(request, agreement);
			setLineEndingValues(request, agreement);
			
			form.setXmlEncoding(comm.getXmlEncoding());
			form.setLineEnding(comm.getLineEnding());
			form.setPrettyPrint(comm.getPrettyPrint());
			form.setUpdatePapinet1Envelope(comm.getUpdatePapinet1Envelope());
			form.setDoctypeAction(comm.getDoctypeAction());
			form.setValid(validateAgreement(agreement, null));
		} catch ( final Exception exc_ ) {
			request.setAttribute("errorMessage", LocalizedException.getUserMessage(exc_, _error_messages, locale));
		}

		return mapping.findForward("all");
	}
	
	/**
	 * Each allowed value becomes a bean whose label and value are the same string. A list of two
	 * values gives two beans; an empty list gives an empty attribute.
	 */
	private void setDoctypeActionValues(HttpServletRequest request, IAgreement agreement) {
		List<LabelValueBean> doctypeActionValueBeans = new ArrayList<LabelValueBean>();
		List<String> doctypeActionValues = agreement.getDoctypeActionValues();

		for (String doctypeActionValue : doctypeActionValues) {
			doctypeActionValueBeans.add(new LabelValueBean(doctypeActionValue, doctypeActionValue));
		}
		request.setAttribute(REQ_ATTR_DOCTYPE_ACTION_VALUES, doctypeActionValueBeans);
	}

	/**
	 * Same label-equals-value conversion, applied to the allowed line endings.
	 */
	private void setLineEndingValues(HttpServletRequest request, IAgreement agreement) {
		List<LabelValueBean> lineEndingValueBeans = new ArrayList<LabelValueBean>();
		List<String> lineEndingValues = agreement.getLineEndingValues();

		for (String lineEndingValue : lineEndingValues) {
			lineEndingValueBeans.add(new LabelValueBean(lineEndingValue, lineEndingValue));
		}
		request.setAttribute(REQ_ATTR_LINE_ENDING_VALUES, lineEndingValueBeans);
	}

	/**
	 * Same conversion, applied to the allowed XML encodings.
	 */
	private void setXmlEncodingValues(HttpServletRequest request, IAgreement agreement) {
		List<LabelValueBean> xmlEncodingValueBeans = new ArrayList<LabelValueBean>();
		List<String> xmlEncodingValues = agreement.getXmlEncodingValues();

		for (String xmlEncodingValue : xmlEncodingValues) {
			xmlEncodingValueBeans.add(new LabelValueBean(xmlEncodingValue, xmlEncodingValue));
		}
		request.setAttribute(REQ_ATTR_XML_ENCODING_VALUES, xmlEncodingValueBeans);
	}
	
	/**
	 * Records the partners and the direction on the page bean and selects the xmlmodification tab,
	 * with no sub-tab.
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
	
}
