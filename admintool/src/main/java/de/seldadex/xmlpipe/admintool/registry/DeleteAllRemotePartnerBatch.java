/*
 * Background job that walks every remote local id and, for each partner marked as coming from the
 * registry, deletes its agreements and then its profile; other partners are left alone. Each id
 * yields one MessageActionResult: INFO when the profile is deleted or skipped, ERROR when handling
 * it fails. The results go into a list that callers read through getMessageActionsResults. The
 * index counter rises once per id, and getIterations returns the total fixed by the caller at
 * construction.
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messagemonitor.IBatchOperationThread;
import de.seldadex.xmlpipe.messagemonitor.MessageActionResult;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Batch Thread for delete All Remote Registry Profiles.
 */
public class DeleteAllRemotePartnerBatch implements IBatchOperationThread {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.DeleteAllRemotePartnerBatch");

    /**
     * Counts the ids handled so far, whether deleted, skipped or failed, and getTopicalIndex
     * reports it as progress.
     */
    private int index = 0;
    /**
     * The total passed to the constructor, which the scheduling action sets to the number of
     * remote profiles it counted.
     */
    private final int iteration;
    private final IProfiles profiles;
    private final IAgreements agreements;
    private final List<MessageActionResult> results = new ArrayList<>();

    public DeleteAllRemotePartnerBatch(int iteration, IProfiles profiles, IAgreements agreements) {
        this.iteration = iteration;
        this.profiles = profiles;
        this.agreements = agreements;
    }

    @Override
    public Void call() throws Exception {
        // Each id is handled on its own. Any exception is logged and reported as an error result,
        // so one failing profile does not stop the rest.
        profiles.getRemoteLocalIds().stream()
                .forEach(localId -> {
                    try {
                        LOG.debug("Is profile from registry? '{}'", localId);
                        ICppPartner partner = profiles.getProfileForLocalId(localId);
                        if (partner.isFromRegistry()) {
                            LOG.debug("'{}' profile is from registry.", localId);
                            // Agreements are removed before the profile. If that removal throws,
                            // the profile is kept and the catch records an ERROR for this id.
                            agreements.removeAgreements(localId);
                            LOG.info("Deleted all agreements with the partner '{}'.", localId);
                            profiles.deleteProfile(localId);
                            LOG.info("'{}' profile deleted.", localId);
                            results.add(new MessageActionResult(MessageActionResult.INFO,
                                    localId + " deleted", "", 0L));
                        } else {
                            results.add(new MessageActionResult(MessageActionResult.INFO,
                                    localId + " profile won't be deleted, partner is not from Partner Registry.", "", 0L));
                            LOG.info("'{}' profile won't be deleted, partner is not from Partner Registry.", localId);
                        }
                    } catch (Exception e) {
                        LOG.error("Failed to handle profile '{}'.", localId, e);
                        // The exception message goes into the result text so the list shows why
                        // this id failed; the stack trace goes only to the log.
                        results.add(new MessageActionResult(MessageActionResult.ERROR,
                                localId + " profile could not be deleted: " + e.getMessage(), "", 0L));
                    }
                    // This is counted outside the try so that failed ids also advance progress.
                    // With three ids of which one fails, index still ends at 3.
                    index++;
                });
        return null;
    }

    @Override
    public int getTopicalIndex() {
        return index;
    }

    @Override
    public int getIterations() {
        return iteration;
    }

    @Override
    public String getTopicalMessageId() {
        return "";
    }

    @Override
    public List<MessageActionResult> getMessageActionsResults() {
        return results;
    }

    @Override
    public String getTitle() {
        return "partner.delete.title";
    }
}
