package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.messagemonitor.IBatchOperationThread;
import de.seldadex.xmlpipe.messagemonitor.MessageActionResult;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes all existing agreements between profiles.
 * @see IAgreement
 * @see IAgreements
 */
public class DeleteAllAgreementsBatch implements IBatchOperationThread {

	// logging
	private static final Logger LOG = LoggerFactory.getLogger("Messenger.DeleteAllAgreementsBatch");

	/**
	 * Agreements data access.
	 */
	private final transient IAgreements _agreements;

	/**
	 * The agreements to delete.
	 */
	private IAgreement[] _allAgreements;

	/**
	 * The total count of all available agreements.
	 */
	private int _iterations;

	/**
	 * The current iteration index.
	 */
	private int _index;

	/**
	 * The results of the batch process.
	 */
	private final List<MessageActionResult> _results = new ArrayList<>();

	/**
	 * Public constructor
	 * @param agreements The agreements to use.
	 */
	public DeleteAllAgreementsBatch(final IAgreements agreements) {
		this._agreements = agreements;

		try {
			// This snapshot is what call() deletes. Agreements added after construction are not
			// touched.
			this._allAgreements = this._agreements.getAllAgreements();
			if (this._allAgreements != null) {
                this._iterations = this._allAgreements.length;
            }
		} catch (Exception ex) {
			// On failure, the count is zero and call() returns at once because the snapshot is
			// null.
			DeleteAllAgreementsBatch.LOG.error(ex.getMessage());
			this._iterations = 0;
			this._allAgreements = null;
		}
	}

	/**
	 * Executes/runs this batch process.
	 * @return Returns <em>null</em> always.
	 */
	@Override
	public Void call() {
		try {
			if (this._allAgreements == null) {
				DeleteAllAgreementsBatch.LOG.debug("No agreements found.");
				return null;
			}

			if (this._agreements == null) {
				return null;
			}

			for (IAgreement agreement : this._allAgreements) {
				try {
					// A failure on one agreement is only logged, and the loop moves on to the next
					// one.
					removeAgreement(agreement.getFirstLocalPartner(), agreement.getRemoteOrSecondLocalPartner());
				} catch (Exception ex) {
					DeleteAllAgreementsBatch.LOG.error(ex.getMessage());
				}

				// Advanced for every agreement, even skipped or failed ones, so progress ends at
				// _iterations.
				this._index = this._index + 1;
			}

			// The pause happens once, after the whole loop.
			Thread.sleep(100);
		} catch (Exception ex) {
			DeleteAllAgreementsBatch.LOG.error(ex.getMessage(), ex);
		}
		return null;
	}

	/**
	 * Deletes the given agreement.
	 * @param firstPartner The first partner of the agreement.
	 * @param secondPartner The other partner.
	 */
	private void removeAgreement(final ICppPartner firstPartner, final ICppPartner secondPartner) {
		// Agreements with a missing partner are skipped without a result entry.
		if (firstPartner == null) {return;}
		if (secondPartner == null) {return;}

		String localId = firstPartner.getLocalId();
		String localId2 = secondPartner.getLocalId();
		// An agreement of a partner with itself is not removed, but it is still counted in _index.
		if (localId.equals(localId2)) {return;}

		try {
			DeleteAllAgreementsBatch.LOG.debug("Try to delete Agreement between {} and {}", localId, localId2);
			this._agreements.removeAgreement(localId, localId2);
			DeleteAllAgreementsBatch.LOG.info("Agreement between {} and {} successfully deleted.", localId, localId2);
		} catch (Exception ex) {
			DeleteAllAgreementsBatch.LOG.error(ex.getMessage());
			// Only failures from removeAgreement become results with code 2; failures while
			// reading the partners are only logged.
			this._results.add(new MessageActionResult(2, ex.getMessage(), "", 0L));
		}

	}

	/**
	 * Gets the current actual iteration index.
	 * @return The current iteration index.
	 */
	@Override
	public int getTopicalIndex() {
		return this._index;
	}

	/**
	 * Gets the total iterations count.
	 * @return Returns the total count of iterations this batch thread will perform.
	 */
	@Override
	public int getIterations() {
		return this._iterations;
	}

	/**
	 * Not used.
	 * @return Returns simply an empty String.
	 */
	@Override
	public String getTopicalMessageId() {
		return "";
	}

	/**
	 * Gets the results of the batch run.
	 * @return Returns the list of results if errors occurred.
	 */
	@Override
	public List<MessageActionResult> getMessageActionsResults() {
		return this._results;
	}

	/**
	 * Gets the title of the module.
	 * @return The title of the module.
	 */
	@Override
	public String getTitle() {
		return "agreement.delete.all";
	}

}
