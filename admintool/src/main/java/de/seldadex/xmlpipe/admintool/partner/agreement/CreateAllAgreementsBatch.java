package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messagemonitor.IBatchOperationThread;
import de.seldadex.xmlpipe.messagemonitor.MessageActionResult;
import de.seldadex.xmlpipe.util.MathUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates all missing partner agreements between local and remote partners.
 * @see IProfiles
 * @see IAgreements
 * @see IAgreement
 *
 */
public class CreateAllAgreementsBatch implements IBatchOperationThread {

	// logging
	private static final Logger LOG = LoggerFactory.getLogger("Messenger.CreateAllAgreementsBatch");

	/**
	 * Profiles data access.
	 */
	private final IProfiles _profiles;

	private final IAgreements _agreements;

	/**
	 * Messenger config object.
	 */
	private final IMessengerConfig _messengerConfig;

	/**
	 * The total count of agreements to create.
	 */
	private final int _iterations;

	/**
	 * The current iteration index.
	 */
	private int _index;

	/**
	 * The results of the batch process.
	 */
	private final List<MessageActionResult> _results = new ArrayList<>();

	private final ICppPartner[] _allLocalPartners;

	private final ICppPartner[] _allRemotePartners;

	/**
	 * Public constructor
	 * @param profiles The profiles to use.
	 * @param agreements The agreements to use.
	 * @param messengerConfig Reference to messenger configuration data object.
	 */
	public CreateAllAgreementsBatch(final IProfiles profiles, final IAgreements agreements,
			final IMessengerConfig messengerConfig) {
		this._profiles = profiles;
		this._agreements = agreements;
		this._messengerConfig = messengerConfig;

		this._allLocalPartners = this._profiles.getAllLocalProfiles();
		this._allRemotePartners = this._profiles.getAllRemoteProfiles();

		// Every local partner paired with every remote partner. For example, 2 local and 3 remote
		// give 6 pairs.
		int size = this._allLocalPartners.length * this._allRemotePartners.length;

		int localSize = 0;
		// In loopback mode, agreements between local partners are also created. Their count is
		// MathUtils.gaussSum of one less than the number of local partners.
		if (this._messengerConfig.isLoopback()) {
			int locSize = this._allLocalPartners.length - 1;
			localSize = MathUtils.gaussSum(locSize);
		}

		// All existing agreements are subtracted, because call() skips pairs that already exist.
		// For example, 6 pairs, no loopback and 1 existing agreement give 5 iterations.
		this._iterations = size + localSize - this._agreements.getAllAgreements().length;

	}

	/**
	 * Executes/runs this batch process.
	 * @return Returns <em>null</em> always.
	 */
	@Override
	public Void call() {
		createAgreement(this._allLocalPartners, this._allRemotePartners);

		if (this._messengerConfig.isLoopback() && !Thread.currentThread().isInterrupted()) {
			// Pairs of a partner with itself are skipped by the id check in createAgreement.
			createAgreement(this._allLocalPartners, this._allLocalPartners);
		}

		return null;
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
		return "agreement.create.all";
	}

	/**
	 * Generates all possible agreements.
	 */
	private void createAgreement(final ICppPartner[] localPartners, final ICppPartner[] remotePartners) {
		// A null or empty side means there are no pairs, so nothing is created and _index stays 0.
		if (localPartners == null || localPartners.length == 0) {
			return;
		}
		if (remotePartners == null || remotePartners.length == 0) {
			return;
		}
		for (ICppPartner localPartner : localPartners) {
			for (ICppPartner remotePartner : remotePartners) {
				// Pairs of the same id and pairs with an existing agreement are skipped without
				// advancing _index.
				if (!localPartner.getLocalId().equals(remotePartner.getLocalId()) && !this._agreements.exists(localPartner.getLocalId(), remotePartner.getLocalId())) {
					try {
						IAgreement agreement = this._agreements.createAndValidateAgreement(localPartner, remotePartner);
						if (agreement != null) {
							agreement.save();
						}
						// Counted only when no exception was thrown, so failed pairs leave the
						// progress below getIterations().
						this._index = this._index + 1;

						// A 10 ms pause per agreement, so 500 creations take at least 5 seconds.
						Thread.sleep(10);
					} catch (InterruptedException ex) {
						Thread.currentThread().interrupt();
						return;
					} catch (Exception ex) {
						CreateAllAgreementsBatch.LOG.error(ex.getMessage(), ex);
						// A failure is recorded as a result with code 2 and the loop continues
						// with the next pair.
						this._results.add(new MessageActionResult(2, ex.getMessage(), "", 0L));
					}
				}
			}
		}
	}

}
