package de.seldadex.xmlpipe.cpa.validator;

import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Only the global check has rules: there must be non-internal documents, both partners must
 * support them, and optionally the EFET/ECM schema sets must not conflict. Send and receive always
 * pass.
 */
public class SchemaSetValidator extends AgreementValidator {

	private static final String SUB_ID = ".schemasets";
	public static final String EVENT_SUB_ID_NOSCHEMASET = ".noschemaset";
	public static final String EVENT_SUB_ID_UNSUPPORTED = ".unsupported";
	public static final String EVENT_SUB_ID_CONFLICT = ".conflict";
	/**
	 * Supplies the names of internal schema sets, which are left out of every check.
	 */
	final Agreements agreements;

	//******** CONSTRUCTOR *********
	public SchemaSetValidator(final Agreements agreements, final Agreement agreement, EventLog EventLog) throws ProfileException {
		super(agreement, EventLog);
		this.agreements = agreements;
	}

	//******** VALIDATE SEND ********
	@Override
	public boolean validateSend(final List<AgreementError> agreementErrors) {
		// There is nothing to validate
		return true;
	}

	@Override
	public boolean validateSend() {
		return validateSend(null);
	}

	//******** VALIDATE RECEIVE ********
	@Override
	public boolean validateReceive(final List<AgreementError> agreementErrors) {
		// There is nothing to validate
		return true;
	}

	@Override
	public boolean validateReceive() {
		return validateReceive(null);
	}

	//******** VALIDATE GLOBAL ********

	@Override
	public boolean validateGlobal(final List<AgreementError> agreementErrors) {

		boolean valid = true;

		String partner1_Id = _partner1.getLocalId();
		String partner2_Id = _partner2.getLocalId();

		String link = "/private/partnerAgreement/ShowPartnersAgreement.do?localID="+partner1_Id+"&nonLocalID="+partner2_Id + 
				"&pageConfigType=show&pageType=global";
		List<DocumentType> partner1_Docs = _partner1.getDocumentTypes();
		List<DocumentType> partner2_Docs = _partner2.getDocumentTypes();

		// agreement documents without those of internal schema sets
		List<DocumentType> agreementDocs = _agreement.getDocumentTypes().stream().filter(Predicate.not(documentType -> agreements.getSchemataConfig().getInternalSchemaSetNames().contains(documentType.getSchemaSet()))).collect(Collectors.toList());

		// An agreement whose only documents belong to internal schema sets counts as having no
		// documents and gets this error.
		String logId_noschemaset = getEventId(partner1_Id, partner2_Id, SUB_ID + EVENT_SUB_ID_NOSCHEMASET);

		// check if agreement contains documents
		if(agreementDocs.size() == 0) {
			// set error flag
			valid = false;
			// add error log
			String msgKey = "agreementValidation.global.schemasets.noschemaset";
			String[] msgArgs = {_partner1.getDisplayName(), _partner2.getDisplayName()};

			getEventLog().writeError(logId_noschemaset,
					"agreementValidation.global.schemasets.component",
					"agreementValidation.global.schemasets.noschemaset",
					"", msgArgs, link);

			//add error log for displaying in UI
			addAgreementError2List(new AgreementError(link, msgKey, msgArgs), agreementErrors);

		} else {
			// delete error log (if existing) for displaying in UI
			getEventLog().deleteEvent(logId_noschemaset);

		}

		// Every non-internal agreement document must be found in both partners' document lists. An
		// empty agreement passes this check, since containsAll returns true.
		String logId_unsupported = getEventId(partner1_Id, partner2_Id, SUB_ID + EVENT_SUB_ID_UNSUPPORTED);


		// check if all partners are supporting agreements schema-sets
		if(!containsAll(partner1_Docs, agreementDocs) ||
				!containsAll(partner2_Docs, agreementDocs)) {
			valid = false;
			// add error log
			String msgKey = "agreementValidation.global.schemasets.unsupported";
			String[] msgArgs = {_partner1.getDisplayName(), _partner2.getDisplayName()};

			getEventLog().writeError(logId_unsupported,
					"agreementValidation.global.schemasets.component",
					"agreementValidation.global.schemasets.unsupported",
					"", msgArgs, link);

			//add error log for displaying in UI
			addAgreementError2List(new AgreementError(link, msgKey, msgArgs), agreementErrors);

		} else {
			// delete error log (if existing) for displaying in UI
			getEventLog().deleteEvent(logId_unsupported);
		}

		// Without EFET schema-set validation, the conflict event is neither written nor deleted,
		// so a logged conflict stays as it is.
		if(Messenger.isEFETSchemaSetValidation()) {
			List<String> conflictingSchemaSets = new ArrayList<String>();
			DocumentType tempAgreementDocType;

			for (int i=0; i< agreementDocs.size();  i++) {

				tempAgreementDocType = agreementDocs.get(i);

				// The prefix test ignores case, but names are collected with their case as
				// written, so "EFET-x" and "efet-x" count as two sets. Documents without a schema
				// set are skipped.
				if ((tempAgreementDocType.getSchemaSet() != null) && (tempAgreementDocType.getSchemaSet().toLowerCase().startsWith("efet") || 
						tempAgreementDocType.getSchemaSet().toLowerCase().startsWith("ecm"))) {

					if (!conflictingSchemaSets.contains(tempAgreementDocType.getSchemaSet())) {
						conflictingSchemaSets.add(tempAgreementDocType.getSchemaSet());
					}

				}

			}

			String logId_conflict = getEventId(partner1_Id, partner2_Id, SUB_ID + EVENT_SUB_ID_CONFLICT);

			// More than one distinct EFET/ECM set is a conflict. For example, documents of
			// "efet-a", "efet-a" and "ecm-b" give two sets and an error, while one set alone
			// passes.
			if (conflictingSchemaSets.size() > 1) {
				valid = false;
				// add error log
				String msgKey = "agreementValidation.global.schemasets.conflict";
				String[] msgArgs = {_partner1.getDisplayName(), _partner2.getDisplayName()};

				getEventLog().writeError(logId_conflict,
						"agreementValidation.global.schemasets.component",
						"agreementValidation.global.schemasets.conflict",
						"", msgArgs, link);

				//add error log for displaying in UI
				addAgreementError2List(new AgreementError(link, msgKey, msgArgs), agreementErrors);

			} else {
				// delete error log (if existing) for displaying in UI
				getEventLog().deleteEvent(logId_conflict);
			}
		}

		return valid;
	}

	@Override
	public boolean validateGlobal() {
		return validateGlobal(null);
	}

	/**
	 * agreementDocs is a subset of partnerDocs --> return true
	 * otherwise --> false
	 * @param partnerDocs : documents of the partner
	 * @param agreementDocs : documents of the agreement
	 * @return boolean value
	 */
	private boolean containsAll(final List<DocumentType> partnerDocs, final List<DocumentType> agreementDocs) {
		// Nothing required means it is always supported, even by a partner with no documents.
		if(agreementDocs == null ||agreementDocs.size() == 0) {
			return true;
		}
		if(partnerDocs ==null || partnerDocs.size() == 0) {
			return false;
		}

		// compares all agreement docs with the documents from a the given partner
		for(int i = 0; i < agreementDocs.size();) {
			for(int j = 0; j < partnerDocs.size();) {
				if(agreementDocs.get(i).equals(partnerDocs.get(j), false)) {
					i++;
					j = 0;
					break;
				} else {
					if(j >= (partnerDocs.size()-1)) {
						return false;
					} else {
						j++;
					}
				}
			}
		}

		return true;
	}

	/**
	 * There are no option values for schema sets.
	 */
	@Override
	public String getOptionValue(final CppPartner partner, final String id, final UIOption uiOption) {
		// Callers receive null for every option.
		return null;
	}

	/**
	 * Certificate options are always accepted for schema sets.
	 */
	@Override
	protected boolean isCertOptionSupportedInProfile(final Communication comm, final String idForValidation,
			final UIOption uiOption, final String exceptionId, final String optionSort) {
		// There is nothing to validate
		return true;
	}

}
