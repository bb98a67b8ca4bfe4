package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messagemonitor.BatchOperationThreadController;
import de.seldadex.xmlpipe.messagemonitor.IBatchOperationThread;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.wicket.ui.messagemonitor.BatchOperation;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class handles the creation and deletion of agreements between partners
 */
public class CreateDeleteAgreement extends AbstractAgreementAction {

	/**
	 * The name of the forward to the partner delete page
	 */
	private final String FORWARD_DELETE = "delete";

	/**
	 * The name of the forward to the details page of an agreement
	 */
	private final String FORWARD_AGREEMENT = "agreement";

	/**
	 * The name of the requested HTTP get parameter to create all agreements.
	 */
	private static final String CREATE_ALL_AGGREEMENTS = "createall.x";

	/**
	 * The name of the requested HTTP get parameter to delete all agreements.
	 */
	private static final String DELETE_ALL_AGGREEMENTS = "deleteall.x";

	/**
	 * Profiles data access.
	 */
	private IProfiles _profiles;

	private IAgreements _agreements;

	private IEventLogDAO _eventLogDAO;

	/**
	 * Messenger configuration data accessor.
	 */
	private IMessengerConfig _messengerConfig;

	/**
	 * Reference to Controller for batch operation threads to work in background.
	 */
	private BatchOperationThreadController _batchOperationThreadController;

	/**
	 * Base method for processing of agreements between partners
	 * @param actionMapping -
	 *            The ActionMapping used to select this instance
	 * @param actionForm -
	 *            The form which saves the necessary data of the current
	 *            user session
	 * @param httpServletRequest -
	 *            The <strong>HTTP Request</strong> we are processing
	 * @param httpServletResponse -
	 *            TThe <strong>HTTP Response</strong> we are creating
	 * @return A forward to the matching *.html page
	 * @throws Exception
	 *             to signal that the processing has been interrupted
	 */
	@Override
	public ActionForward execute(final ActionMapping actionMapping, final ActionForm actionForm,
			final HttpServletRequest httpServletRequest, final HttpServletResponse httpServletResponse) throws Exception {
		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

		// java object representation of the AgreementConfigForm sent by the struts framework
		AgreementConfigForm form = (AgreementConfigForm) actionForm;
		// The suffix ".x" matches the coordinate parameter an image submit button sends. The first
		// matching button in the order create, delete, create all, delete all decides the action.
		Locale locale = getLocale();

		// the next step, deleteing or creating an agreement, depends on the button that was clicked
		if (httpServletRequest.getParameter("create.x") != null) {
			IAgreement agreement = null;
			try {
				agreement = this._agreements.createAndValidateAgreement(form.getLocalID(), form.getNonLocalID());
				// With no agreement created, the user returns to the overview without an error
				// message.
				if (agreement == null) {
					return actionMapping.findForward("all");
				}
				agreement.save();

				// show the page of the generated agreement after
				setSuccess(getMessage(this._messages_for_jsp_pmr, "success.configuration.changed"));
				return actionMapping.findForward(this.FORWARD_AGREEMENT);
			}
			catch (Exception e) { // no agreement could be generated
				if (agreement != null) {
					// If saving fails after creation, the created agreement is removed again so
					// that no partial agreement stays behind. Afterwards the user is forwarded to
					// "all" with the error.
					this._agreements.removeAgreement(agreement.getPartner1LocalId(), agreement.getPartner2LocalId());
				}
				addError(LocalizedException.getUserMessage(e, this._error_messages, locale));
			}
		} else if (httpServletRequest.getParameter("delete.x") != null) {
			try {
				String localId = form.getLocalID();
				String nonLocalId = form.getNonLocalID();

				// Null ids are replaced by empty strings before they are passed to removal and
				// event deletion.
				if (localId == null) {
					localId = "";
				}
				if (nonLocalId == null) {
					nonLocalId = "";
				}

				this._agreements.removeAgreement(localId, nonLocalId);

				// Event log entries are deleted in both partner orders and for both event types,
				// four calls in all.
				this._eventLogDAO.deleteEventsForAgreement("agreement", localId, nonLocalId);
				this._eventLogDAO.deleteEventsForAgreement("agreement", nonLocalId, localId);
				this._eventLogDAO.deleteEventsForAgreement("agreementUpdate", localId, nonLocalId);
				this._eventLogDAO.deleteEventsForAgreement("agreementUpdate", nonLocalId, localId);
				setSuccess(getMessage(this._messages_for_jsp_pmr, "success.configuration.changed"));
			} catch (Exception e) {
				addError(LocalizedException.getUserMessage(e, this._error_messages, locale));
				// stay on the delete page so the error is shown there
				return actionMapping.findForward(this.FORWARD_DELETE);
			}
		} else if (httpServletRequest.getParameter(CreateDeleteAgreement.CREATE_ALL_AGGREEMENTS) != null) {
			// The batch constructor reads the partners and computes the iteration count now. The
			// work itself runs in the background under the controller.
			IBatchOperationThread createAllAgreementsThread = new CreateAllAgreementsBatch(this._profiles, this._agreements, this._messengerConfig);
			this._batchOperationThreadController.setTopicalThread(createAllAgreementsThread);
			return BatchOperation.BATCH_FORWARD;
		} else if (httpServletRequest.getParameter(CreateDeleteAgreement.DELETE_ALL_AGGREEMENTS) != null) {
			// The batch takes its snapshot of the agreements to delete when it is constructed
			// here.
			IBatchOperationThread deleteAllAgreementsThread = new DeleteAllAgreementsBatch(this._agreements);
			this._batchOperationThreadController.setTopicalThread(deleteAllAgreementsThread);
			return BatchOperation.BATCH_FORWARD;
		}
		// Reached after a failed create, after a delete and when no known button was sent.
		return actionMapping.findForward("all");
	}

	/**
	 * Gets the profiles.
	 * @return Returns the partner profiles included in the agreements.
	 */
	public IProfiles getProfiles() {
		return this._profiles;
	}

	/**
	 * Sets the partner profiles used in agreements.
	 * @param profiles The profiles to use/set.
	 */
	public void setProfiles(final IProfiles profiles) {
		this._profiles = profiles;
	}

	public void setAgreements(final IAgreements agreements) {
		this._agreements = agreements;
	}

	public void setEventLogDAO(final IEventLogDAO eventLogDAO) {
		this._eventLogDAO = eventLogDAO;
	}

	/**
	 * Gets the messenger configuration properties.
	 * @return Returns the applications configuration object.
	 */
	public IMessengerConfig getMessengerConfig() {
		return this._messengerConfig;
	}

	/**
	 * Sets the messenger configuration properties object.
	 * @param messengerConfig The applications configuration object to use/set.
	 */
	public void setMessengerConfig(final IMessengerConfig messengerConfig) {
		this._messengerConfig = messengerConfig;
	}

	/**
	 * Sets the controller for the batch operation threads running in the background.
	 * @param batchOperationThreadController
	 */
	public void setBatchOperationThreadController(final BatchOperationThreadController batchOperationThreadController) {
		this._batchOperationThreadController = batchOperationThreadController;
	}

}
