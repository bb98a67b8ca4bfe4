package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.uioption.UIOptionFinder;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Updates communication options of processing.
 */
public class UpdateProcessing extends AbstractAgreementAction {

	private IAgreements _agreements;
	private IProfiles _profiles;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.
	 * ActionMapping, org.apache.struts.action.ActionForm,
	 * javax.servlet.http.HttpServletRequest,
	 * javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.execute(mapping, form, request, response);
		
		if (this.isRequestOk()) {
			AgreementForm tempForm = (AgreementForm) form;

			Locale locale = getLocale();
			// Same mapping as for packaging: "send" makes the local partner the sender, "receive"
			// the receiver, and anything else leaves both ids null.
			String pageType = request.getParameter("pageType");
			String senderId = null;
			String receiverId = null;

			if ("send".equals(pageType)) {
				senderId = getRequestParameter("localID");
				receiverId = getRequestParameter("nonLocalID");
			}
			else if ("receive".equals(pageType)) {
				senderId = getRequestParameter("nonLocalID");
				receiverId = getRequestParameter("localID");
			}
			
			String[] localizedErrorMsgHolder = new String[1];
			IAgreement agreement = this._agreements.getAgreement(this, senderId,
					receiverId, locale, localizedErrorMsgHolder);
			if (agreement == null) {
				return mapping.findForward("all");
			}
			else {
				ICommunication comm = agreement.getCommunication(this, senderId,
						receiverId, locale, localizedErrorMsgHolder);
				if (comm == null) {
					return mapping.findForward("all");
				}
				
				// Every exception goes to addError(e) without logging and stops the update before
				// save.
				try {
					// set active pipelineID
					this.setAgreementActivePipeline(tempForm, comm);
					
					ICppPartner receiver = this._profiles.getProfileForLocalId(receiverId);
					ICppPartner sender = this._profiles.getProfileForLocalId(senderId);
					String errorResult = this.setPipelineOptions(request, tempForm, comm, sender, receiver);
					if(errorResult != null) {
						comm.refresh();
						super.addError(errorResult);
						return mapping.findForward("all");
					}
					
				} catch (Exception e) {
					super.addError(e);
					return mapping.findForward("all");
				}
				
				try {
					agreement.save();
				} catch (Exception e) {
					super.addError(this.getMessage(_messages_for_jsp_pmr, "could.not.save.agreement"));
					return mapping.findForward("all");
				}
				
				super.setSuccess(this.getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
			}
		}
		return mapping.findForward("all");
	}
	
	/**
	 * Changes communication pipeline id of an agreement if pipeline id differs.
	 * 
	 * @param tempForm The agreement form.
	 * @param comm The communication to be changed.
	 */
	private void setAgreementActivePipeline(AgreementForm tempForm, ICommunication comm) {
		// Same pipeline id keeps the stored options. A different id replaces them. A null
		// selection becomes "" in form and communication.
		String activePipelineId = tempForm.getActivePipeline();
		if (activePipelineId != null) {
			if (activePipelineId.equals(comm.getPipelineId())) {
				return;
			}
			comm.setPipelineId(activePipelineId);
			comm.removePipelineOptions();
		} else {
			tempForm.setActivePipeline("");
			comm.setPipelineId("");
		}
	}
	
	/**
	 * Checks all pipeline options from profile and updates communication.
	 * 
	 * @param request The http request
	 * @param tempForm The agreement form.
	 * @param comm Communication to be updated.
	 * @param sender The sender.
	 * @param receiver The receiver.
	 * @return Error text if configuration is wrong, null otherwise.
	 */
	private String setPipelineOptions(HttpServletRequest request, AgreementForm tempForm, ICommunication comm,
			ICppPartner sender, ICppPartner receiver) throws LocalizedException {
		
		String result = null;
		
		// if pipeline id is null, no options will exist
		if (tempForm.getActivePipeline() == null || "".equals(tempForm.getActivePipeline())) {
			comm.removePipelineOptions();
			comm.setPipelineOptionValue("", "", "");
			return null;
		}
		
		// The submitted options were listed for getActualPipelineID. When the selection differs,
		// they are dropped instead of being applied to another pipeline.
		if (!tempForm.getActivePipeline().equals(tempForm.getActualPipelineID())){			
			comm.removePipelineOptions();
			comm.setPipelineOptionValue("", "", "");
			return null;
		}
		
		UIOption tempOption = null;
		String[] activeOptions = tempForm.getActiveOption();
		String[] activeOptionValues = tempForm.getActiveOptionValue();	                
		
		comm.removePipelineDefaultOptions();
		
		// Only default options are removed above, so with no active options the others stay as
		// they were.
		if (isContainerEmptyOrNull(activeOptions)) {
			comm.setPipelineOptionValue("", "", "");
			return null;
		}

		String tempOptionPath = null;
		// activeOptionValues and getCertRefId are read in parallel with activeOptions. Paths the
		// finder does not know are skipped. The first certificate error returns at once.
		for (int i = 0; i < activeOptions.length; i++) {
			tempOptionPath = activeOptions[i];
			tempOption = UIOptionFinder.getUIOption("processing", tempForm.getActualPipelineID(), tempOptionPath );
			String value = activeOptionValues[i];
			if (tempOption != null) {
				String optionType = tempOption.getType();
				if ("boolean".equals(optionType)) {
					comm.setPipelineOptionValue(tempOptionPath, value, "boolean");
				} else if ("string".equals(optionType)) {
					// A null or blank string value falls back to the option's default values
					// unless an empty value is allowed.
					if (value != null && (! value.trim().equals("") || tempOption.isEmptyValueAllowed())) {
						comm.setPipelineOptionValue(tempOptionPath, value, "string");
					}
					else {
						comm.setPipelineOptionValue(tempOptionPath, tempOption.getValues(), "string");				
					}
				} else if ("list".equals(optionType)) {
					comm.setPipelineOptionValue(tempOptionPath, value, "list");
				} 
				result = setOptionCert(tempForm, comm, sender, receiver, tempOption, i);
				if(result != null) {
					return result;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Checks certificate of option.
	 * 
	 * @param tempForm Form.
	 * @param comm Communication that will get certificate of option.
	 * @param sender Sender.
	 * @param receiver Receiver.
	 * @param uiOption Option.
	 * @param optionIndex Part of form that gets iterated over which means "index of actual option".
	 * @return Error text if configured option is wrong, null otherwise.
	 * @throws PipelineIdNotFoundException Unknown pipeline id.
	 * @throws OptionNotFoundException The option XPath is incorrect.
	 */
	private String setOptionCert(AgreementForm tempForm, ICommunication comm,
			ICppPartner sender, ICppPartner receiver,
			UIOption uiOption, int optionIndex) throws PipelineIdNotFoundException, OptionNotFoundException {
		// Unlike packaging, this also requires a local sender, so on the receive page with a
		// non-local sender no certificate is checked or stored.
		if (uiOption.getNeedsCertificate() && sender.isLocal() && !isContainerEmptyOrNull( tempForm.getCertRefId())) {
			ICppPartner partner = null;
			if ("senderCertificate".equals(uiOption.getCertMode())) {
				partner = sender;
			} else if ("receiverCertificate".equals(uiOption.getCertMode())) {
				partner = receiver;
			}
			String certId = tempForm.getCertRefId()[optionIndex];
			if (!"default".equals(certId)) {
				try {
					partner.getX509Certificate(certId);
				} catch (Exception e) {
					return this.getMessage(_messages_for_jsp_pmr, "could.not.find.certificate", new String[] {certId,partner.getLocalId()});
				}
			}
			comm.setPipelineOptionCert(uiOption.getOptionPath(), certId);
		}
		return null;
	}
	
	public void setAgreements(IAgreements agreements) {
		this._agreements = agreements;
	}
	
	public void setProfiles(IProfiles profiles) {
		_profiles = profiles;
	}
}
