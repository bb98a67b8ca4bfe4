/*
 * Checks that an agreement's processing pipeline suits both partners, once for sending (partner1
 * to partner2) and once for receiving (partner2 to partner1). Each direction first matches the
 * communication's pipeline id against the ids the partners share, computed once in the
 * constructor, and checks pipeline options only if that passes. Each failed check writes an error
 * event keyed by sender, receiver and a sub id, and adds an AgreementError for the UI. A check
 * that passes or is skipped deletes its event, so stale errors vanish.
 */
package de.seldadex.xmlpipe.cpa.validator;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.List;

public class ProcessingValidator extends AgreementValidator {

	/**
	 * Its substring(1), "processing", serves as tab name and exception id; the full value prefixes
	 * event sub ids, e.g. ".processing.pipelineId".
	 */
	private static final String SUB_ID = ".processing";
	public static final String EVENT_SUB_ID_OPTION = ".option";
	public static final String EVENT_SUB_ID_PIPELINE_ID = ".pipelineId";
	public static final String EVENT_SUB_ID_LIST_OPTION_VALUE = ".option.value";

	/**
	 * Set once in the constructor from Util.getEqualElements over both partners' pipeline ids, so
	 * pipelines a partner gains later are not seen by this instance.
	 */
	private String[] _commonPipelineIds = null;


	//******** CONSTRUCTOR *********
	public ProcessingValidator(final Agreement agreement, EventLog EventLog) throws ProfileNotFoundException, ProfileException {
		super(agreement, EventLog);

		_commonPipelineIds = Util.getEqualElements(_partner1.getPipelineIds(), _partner2.getPipelineIds());
	}

	//******** VALIDATE SEND ********
	@Override
	public boolean validateSend(final List<AgreementError> agreementErrors) throws Exception {
		boolean valid = true;
		boolean pipelineIdOK = true;

		String partner1_Id = _partner1.getLocalId();
		String partner2_Id = _partner2.getLocalId();
		CppPartner sender = _partner1;
		CppPartner receiver = _partner2;
		String senderId = partner1_Id;
		String receiverId = partner2_Id;

		// This partner1-to-partner2 communication supplies the pipeline id that is checked and
		// later named in the link.
		Communication comm = getAgreementCommunication(senderId, receiverId);

		// The localID in the link stays partner1 in both directions; only pageType differs.
		String link = "/private/partnerAgreement/ShowPartnersAgreement.do?localID="+partner1_Id+"&nonLocalID="+partner2_Id +
				"&pageConfigType=show&pageType=send&tabName="+SUB_ID.substring(1);
		String logId_pipelineId = getEventId(senderId, receiverId, SUB_ID + EVENT_SUB_ID_PIPELINE_ID);

		// On success the else branch deletes the pipelineId event, clearing an error left by an
		// earlier run.
		if(!validateId(SUB_ID.substring(1), comm, _commonPipelineIds, logId_pipelineId, link)) {
			// set error flag
			valid = false;
			pipelineIdOK = false;
			//add error log
			String msgKey = "agreementValidation.send.processing.id.descriptionKey";
			// A null or empty pipeline id is shown as "' '" so the message still has a visible
			// value.
			String[] msgArgs = {(comm.getPipelineId() != null && !comm.getPipelineId().equals( "" )) ? comm.getPipelineId(): "' '",
								_partner1.getDisplayName(), _partner2.getDisplayName()};

			getEventLog().writeError(logId_pipelineId,
					"agreementValidation.send.processing.id.component",
					"agreementValidation.send.processing.id.descriptionKey",
					"", msgArgs, link);

			//add error log for displaying in UI
			addAgreementError2List(new AgreementError(link, msgKey, msgArgs), agreementErrors);

		} else {
			getEventLog().deleteEvent(logId_pipelineId);
		}


		String logId_option = getEventId(senderId, receiverId, SUB_ID + EVENT_SUB_ID_OPTION);
		// subTabName is appended only after the id check, so the id error above links to the tab
		// without a chosen pipeline.
		link = link + "&subTabName="+comm.getPipelineId();

		// Options are checked only if the pipeline id passed; otherwise the else branch deletes
		// the option event, leaving just the id error recorded.
		if(pipelineIdOK && !validateOptions(SUB_ID.substring(1), sender, receiver, logId_option, link, true)) {
			// set error flag
			valid = false;
			// add error log
			String msgKey = "agreementValidation.send.processing.option.descriptionKey";
			String[] msgArgs = {_partner1.getDisplayName(), _partner2.getDisplayName()};

			getEventLog().writeError(logId_option,
					"agreementValidation.send.processing.option.component",
					"agreementValidation.send.processing.option.descriptionKey",
					"", msgArgs, link);

			//add error log for displaying in UI
			addAgreementError2List(new AgreementError(link, msgKey, msgArgs), agreementErrors);

		} else {
			getEventLog().deleteEvent(logId_option);
		}


		return valid;
	}

	@Override
	public boolean validateSend() throws Exception {
		return validateSend(null);
	}


	//******** VALIDATE RECEIVE ********
	@Override
	public boolean validateReceive(final List<AgreementError> agreementErrors) throws Exception {
		boolean valid = true;

		String partner1_Id = _partner1.getLocalId();
		String partner2_Id = _partner2.getLocalId();
		// Roles swap here: partner2 sends and partner1 receives, so event ids differ from the send
		// direction.
		CppPartner sender = _partner2;
		CppPartner receiver = _partner1;
		String senderId = partner2_Id;
		String receiverId = partner1_Id;

		Communication comm = getAgreementCommunication(senderId, receiverId);

		String link = "/private/partnerAgreement/ShowPartnersAgreement.do?localID="+partner1_Id+"&nonLocalID="+partner2_Id +
				"&pageConfigType=show&pageType=receive&tabName="+SUB_ID.substring(1);
		String logId_pipelineId = getEventId(senderId, receiverId, SUB_ID + EVENT_SUB_ID_PIPELINE_ID);

		if(!validateId(SUB_ID.substring(1), comm, _commonPipelineIds, logId_pipelineId, link)) {
			// set error flag
			valid = false;
			//add error log
			String msgKey = "agreementValidation.receive.processing.id.descriptionKey";
			String[] msgArgs = {(comm.getPipelineId() != null && !comm.getPipelineId().equals( "" )) ? comm.getPipelineId(): "' '",
								_partner1.getDisplayName(), _partner2.getDisplayName()};

			getEventLog().writeError(logId_pipelineId,
					"agreementValidation.receive.processing.id.component",
					"agreementValidation.receive.processing.id.descriptionKey",
					"", msgArgs, link);

			//add error log for displaying in UI
			addAgreementError2List(new AgreementError(link, msgKey, msgArgs), agreementErrors);

		} else {
			getEventLog().deleteEvent(logId_pipelineId);
		}

		String logId_option = getEventId(senderId, receiverId, SUB_ID + EVENT_SUB_ID_OPTION);
		link += "&subTabName="+comm.getPipelineId();

		// At this point valid is false only if the id check failed, so this gating matches the
		// pipelineIdOK flag in validateSend.
		if(valid && !validateOptions(SUB_ID.substring(1), sender, receiver, logId_option, link, true)) {
			// set error flag
			valid = false;
			// add error log
			String msgKey = "agreementValidation.receive.processing.option.descriptionKey";
			String[] msgArgs = {_partner1.getDisplayName(), _partner2.getDisplayName()};

			getEventLog().writeError(logId_option,
					"agreementValidation.receive.processing.option.component",
					"agreementValidation.receive.processing.option.descriptionKey",
					"", msgArgs, link);

			//add error log for displaying in UI
			addAgreementError2List(new AgreementError(link, msgKey, msgArgs), agreementErrors);

		} else {
			getEventLog().deleteEvent(logId_option);
		}

		return valid;
	}
	@Override
	public boolean validateReceive() throws Exception {
		return validateReceive(null);
	}



	//******** VALIDATE GLOBAL ********
	@Override
	public boolean validateGlobal(final List<AgreementError> agreementErrors) throws Exception {
		// Processing has no agreement-wide rules, so this always succeeds and writes or deletes no
		// events.
		return true;
	}

	@Override
	public boolean validateGlobal() throws Exception {
		return validateGlobal(null);
	}



	/**
	 * Returns the value for the given option for the given partner.
	 */
	@Override
	public String getOptionValue(final CppPartner partner, final String id, final UIOption uiOption) throws OptionNotFoundException {
		// Reads the value from the partner's pipeline options, addressed by id and the UI option's
		// path.
		return partner.getPipelineOptionValue(id, uiOption.getOptionPath());
	}

	/**
	 * Validates the processing-options for the given agreement's communication.
	 */
	public boolean validateOptions(final String exceptionId, final Communication comm) throws ProfileNotFoundException, ProfileException {
		//init return value
		boolean valid = true;

		//get options out of the given communication
		List<Option> options = comm.getPipelineOptions(exceptionId);

		//get sender & receiver
		CppPartner sender = determinePartner(comm.getSenderLocalId(), comm.getAgreement());
		// Sender and receiver come from the communication's own local ids, so the direction
		// follows the communication, not partner1 and partner2.
		CppPartner receiver = determinePartner(comm.getReceiverLocalId(), comm.getAgreement());


		// validate all the pipelineOptions
		for(Option option: options) {
			// The loop stops at the first failing option, leaving later ones unchecked; an empty
			// option list returns true.
			if(!validateOption(SUB_ID.substring(1), comm.getPipelineId(), option, sender, receiver, comm)) {
				valid = false;
				break;
			}
		}

		return valid;
	}
}
