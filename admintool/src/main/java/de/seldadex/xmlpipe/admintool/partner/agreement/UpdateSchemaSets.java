/*
 * Saves which schemas an agreement supports, using the schema-set choices held in the HTTP
 * session. The execute method reads the schema lists that the form's selected sets refer to. It
 * applies a default selection to each list, stores the selected schemas as the agreement's
 * document types, prunes processing-exception links in both directions, and then saves. Every exit
 * goes to the "all" forward, with an error or success message added along the way.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateSchemaSets extends AbstractAgreementAction {
	
	/**
	 * Injected through setAgreements; it must be set before execute runs, because execute
	 * dereferences it.
	 */
	private IAgreements _agreements;

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.execute(mapping, form, request, response);
		AgreementForm tempForm = (AgreementForm)form;
		if (this.isRequestOk()) {
			Locale locale = getLocale();
			HttpSession session = request.getSession();
			String pageType = request.getParameter("pageType");
			String localId = null;
			String nonLocalId = null;
			// Only the "global" page type fills in the partner ids; for any other page type,
			// getAgreement receives two null ids.
			if("global".equals(pageType)){
				localId = getRequestParameter("localID");
				nonLocalId = getRequestParameter("nonLocalID");
			}
			
			String[] localizedErrorMsgHolder = new String[1];
			IAgreement agreement = this._agreements.getAgreement(this,localId, nonLocalId, locale, localizedErrorMsgHolder);
			if(agreement == null) return mapping.findForward("all");
			
			try {
				String[] agreementSchemaSets = tempForm.getDtdSets();
				List agreementSchemas = new ArrayList();
				
				// Each selected set name is looked up under "agreementschemas_" plus the name.
				// Sets with no session entry are skipped silently. The lists are modified in
				// place, so the default selection also remains in the session.
				for(int i = 0; i < agreementSchemaSets.length; i++){
					String schemaSetName = agreementSchemaSets[i];
					Object obj = session.getAttribute("agreementschemas_" + schemaSetName);
					if(obj != null){
						List temp = (List)obj;
						this.update(temp);
						agreementSchemas.addAll(temp);
					}
				}
				
				// The document types are set before processing exceptions are pruned against the
				// agreement's schema-location map, and save runs only after both changes. Only the
				// two agreement exceptions are turned into messages; any other exception
				// propagates out of execute.
				agreement.setDocumentTypes(this.getDocumentTypes(agreementSchemas));
				this.updateProcessingExceptions(agreement);
				agreement.save();
			} catch (AgreementNotFoundException e1) {
				super.addError(LocalizedException.getUserMessage(e1, this._error_messages, locale));
				return mapping.findForward("all");
			} catch (AgreementException e1) {
				super.addError(LocalizedException.getUserMessage(e1, this._error_messages, locale));
				return mapping.findForward("all");
			}
			setSuccess(this.getMessage(this._messages_for_jsp_pmr, "success.configuration.changed"));
		}
		return mapping.findForward("all");
	}
	
	/**
	 * Selects all supportable schemas if no schema is selected or updated
	 * @param agreementSchemas schemas regarding one schemaset selected by AgreementFilterForm 
	 */
	private void update(List<AgreementSchema> agreementSchemas){
		// Example: a set has three schemas, none selected or updated, and two of them supportable,
		// so those two become selected. If even one schema is selected or updated, the list is
		// left unchanged.
		boolean areAllUnselected = this.areAllUnselected(agreementSchemas);
		if(areAllUnselected){
			Iterator<AgreementSchema> iter = agreementSchemas.iterator();
			while(iter.hasNext()){
				AgreementSchema schema = iter.next();
				if(schema.getSupportable()){
					schema.setSelected(true);
				}
			}
		}
	}
	
	/**
	 * Checks if no schema is selected or updated
	 * @param agreementSchemas schemas regarding one schemaset selected by AgreementFilterForm 
	 * @return true if all schemas are unselected and not updated, false otherwise
	 */
	private boolean areAllUnselected(List<AgreementSchema> agreementSchemas){
		// An empty list counts as all unselected. Update then has nothing to select.
		Iterator<AgreementSchema> iter = agreementSchemas.iterator();
		while(iter.hasNext()){
			AgreementSchema schema = iter.next();
			if(schema.isUpdated() || schema.getSelected()){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Removes (procExcpMessageRef, schemaLocation)-relation in both communications of the agreement, if the
	 * schemaLocation is no longer part of the agreement's schema sets
	 * @param agreement the agreement to update
	 * @throws OptionNotFoundException
	 * @throws CommunicationNotFoundException
	 */
	private void updateProcessingExceptions(IAgreement agreement) throws OptionNotFoundException, CommunicationNotFoundException {
		// Each agreement has two communications, partner1 to partner2 and partner2 to partner1,
		// and both are pruned.
		this.updateProcessingExceptions(agreement.getCommunication(agreement.getPartner1LocalId(), agreement.getPartner2LocalId()), agreement);
		this.updateProcessingExceptions(agreement.getCommunication(agreement.getPartner2LocalId(), agreement.getPartner1LocalId()), agreement);
	}
	
	/**
	 * Removes (procExcpMessageRef, schemaLocation)-relation, if the schemaLocation is no longer part of the
	 * agreement's schema sets
	 * @param comm the communication to update
	 * @param agreement the agreement providing the schema sets
	 * @throws OptionNotFoundException
	 */
	private void updateProcessingExceptions(ICommunication comm, IAgreement agreement) throws OptionNotFoundException {
		String[] processingExceptionIds = comm.getProcessingExceptionIds();
		for(int i = 0; i < processingExceptionIds.length; i++){
			String processingExceptionId = processingExceptionIds[i];
			List<String> procExcpSchemaLocatoins = comm.getProcesingExceptionSchemaLocations(processingExceptionId);
			List<String> procExcpSchemaLocatoins2Delete = new ArrayList<String>();
			// A location is queued for removal when the agreement's schema-location map has no
			// entry for it. The delete call is made even when nothing was queued.
			for(String schemaLocation : procExcpSchemaLocatoins){
				if(agreement.getSchemaLocationSchemaSet().get(schemaLocation) == null){
					procExcpSchemaLocatoins2Delete.add(schemaLocation);
				}
			}
			comm.deleteProcessingExceptionMessage(processingExceptionId, procExcpSchemaLocatoins2Delete);
		}
	}
	
	private List<DocumentType> getDocumentTypes(List<AgreementSchema> agreementSchemas){
		List<DocumentType> docs = new ArrayList<DocumentType>();
		Iterator<AgreementSchema> iter = agreementSchemas.iterator();
		while(iter.hasNext()){
			AgreementSchema schema = iter.next();
			// A DocumentType is built for every schema, but only selected ones are kept. The order
			// follows the form's set order and then each list's order.
			DocumentType doc = new DocumentType(schema.getType(), schema.getVersion(), schema.getNamespace(), schema.getName(),
        		schema.getSchemaSet(), schema.getDtd(), schema.getRootElement());
			if(schema.getSelected()){
				docs.add(doc);
			}
		}
		return docs;
	}
	
	public void setAgreements(IAgreements agreements){
		this._agreements = agreements;
	}
}
