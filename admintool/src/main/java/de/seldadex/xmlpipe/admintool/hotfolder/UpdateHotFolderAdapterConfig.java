package de.seldadex.xmlpipe.admintool.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** 
 * <code>Action</code> implementation for saving changes to 
 * a hot folder adapter instance's configuration.
 */
public class UpdateHotFolderAdapterConfig extends AbstractHotFolderAction {
	
	/** name of a submit/hidden field. Represent the submit of the button, 
	 * which's value is added to the response as parameter. (Image's name=valuex/valuey). */
	public static final String SUBMIT_PARAM_ADD_EXTENSION = 
		"addExtension.x";
	
	/** prefix of a submit/hidden field. The suffix is the index of an attached file extension
	 * that shall be deleted. Represent the submit of the button, which's value is added 
	 * to the response as prefix of a parameter with its name. (Image's name=valuex/valuey). */
	public static final String SUBMIT_PARAM_DELETE_EXTENSION =
		"deleteExtension_";
	
	
	public UpdateHotFolderAdapterConfig(HotFolderConfiguration hotFolderConfiguration) {
		super(hotFolderConfiguration);
	}
	
	@Override
	public ActionForward execute(ActionMapping mapping,
            ActionForm actionForm,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		
		super.execute(mapping, actionForm, request, response);
		
		ActionForward defaultForward = mapping.findForward("all");
		HotFolderAdapterForm form = (HotFolderAdapterForm) actionForm;
		String adapterID = form.getAdapterID();
		
		// Saves only when the request is OK. Otherwise it checks whether an extension button
		// caused the submit.
		if (adapterID != null && adapterID.length() >= 0) {		
			if (isRequestOk()) {
				defaultForward = save(mapping, form, adapterID);
			}
			else {
				form.setUsePartnerSubfolders(form.getUsePartnerSubfolders());
				form.setPartner(form.getPartner());
				
				// check if an "add file extension"- or "delete file extension"-button was pressed.
				Enumeration params = request.getParameterNames();
				while (params.hasMoreElements()) {
					String param = (String) params.nextElement();
					
					// An image button sends its name with ".x" and ".y" appended. Matching the
					// ".x" parameter detects the click. The first matching parameter decides the
					// forward.
					if (SUBMIT_PARAM_ADD_EXTENSION.equals(param)) {
						form.addNewAcceptedExtension();
						return mapping.findForward("display");
					}
					else if (param != null && 
							param.startsWith(SUBMIT_PARAM_DELETE_EXTENSION)) {
						// delete the index-th extension from the form
						try {
							// Cuts the prefix and the two-character ".x" or ".y" suffix. For
							// example, "deleteExtension_3.x" gives index 3.
							int extensionId = Integer.parseInt(param.substring(
									SUBMIT_PARAM_DELETE_EXTENSION.length(), 
									param.length()-2));
							form.removeAcceptedExtension(extensionId);
							return mapping.findForward("display");
						}
						catch (NumberFormatException nfe) {
							return mapping.findForward("display");
						}
					}
				}
			}
		}
		
		return defaultForward;
	}
	
	/**
	 * Copies the form into the stored adapter and saves it. A number that does not parse as an
	 * int changes nothing and ends on "failure".
	 */
	private ActionForward save(ActionMapping mapping, 
			HotFolderAdapterForm form, String adapterID) {

		ActionForward defaultForward = mapping.findForward("all");
		
		try {
			HotFolderCfg adapter = _hfc.getHotFolder(adapterID);

			int receivingThreads = Integer.parseInt(form.getNumberOfReceivingThreads());
			int sendingThreads = Integer.parseInt(form.getNumberOfSendingThreads());
			int scanInterval = Integer.parseInt(form.getScanInterval());
			Integer minFileAge = StringUtils.isBlank(form.getMinFileAge()) 
					? null : Integer.parseInt(form.getMinFileAge());

			String adapterPort = form.getAdapterPort();
			// A non-numeric or empty port removes a stored port, but only when one greater than 0
			// is set.
			if (NumberUtils.isNumber(adapterPort)) {
				int port = Integer.parseInt(adapterPort);
				adapter.setAdapterPort(port);
			}
			else if (adapter.getAdapterPort() > 0){
				adapter.removeAdapterPort();
			}

			adapter.setInbox(form.getInbox());
			adapter.setOutbox(form.getOutbox());
			adapter.setFailed(form.getFailed());
			adapter.setWork(form.getWork());
			adapter.setERPAcknowledgementEnabled(form.getUseErpAcknowledgement());
			adapter.setERPInbox(form.getErpInbox());
			adapter.setNumberOfReceivingThreads(receivingThreads);
			adapter.setNumberOfSendingThreads(sendingThreads);
			adapter.setScanInterval(scanInterval);
			adapter.setUsePartnerSubfolders(form.getUsePartnerSubfolders());
			adapter.setSenderLocalID(form.getPartner());
			adapter.setSaveWithBackEndEnvelope(form.getSaveBackEndEnvelope());
			adapter.setSupportsAttachments(form.getSupportAttachments());
			adapter.setFileProcessing(form.getFileProcessing());
			adapter.setFileNamePattern(form.getFilenamePattern());
			adapter.setAcceptedFileExtension(form.getExtensions());
			// A blank minimum file age clears the setting by storing null.
			adapter.setMinFileAge(minFileAge);

			// Persists only after every field is set, so a parse failure above saves nothing.
			_hfc.save();
			
			setSuccess(getMessage(_messages_for_jsp_pmr, 
					"success.configuration.changed"));
		}
		catch (JAXBException e) {
			addError(e);
			// A JAXBException leads to the "failure" forward. Success keeps "all".
			defaultForward = mapping.findForward("failure");
		}
		catch (NumberFormatException e) {
			addError(e);
			defaultForward = mapping.findForward("failure");
		}
		
		return defaultForward;
	}
}
