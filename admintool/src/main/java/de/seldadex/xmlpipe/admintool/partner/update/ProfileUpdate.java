/*
 * Writes event-log entries that describe a partner profile's package and pipeline changes, and
 * tells the caller whether anything changed. update runs the packaging check first and then the
 * processing check. Each check asks the partner whether packages or pipelines were deleted or
 * added, and writes one OK entry for every yes, with the event ID from getEventId and the link
 * from getLink. Failed writes are swallowed, so the result reflects only what the partner
 * reported, not whether logging worked.
 */
package de.seldadex.xmlpipe.admintool.partner.update;

import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;

/**
 * Generates log entries if a profile (CPP) was changed (added/removed
 * packages/pipelines)
 */
public class ProfileUpdate implements IProfileUpdate {

    private static final String EVENT_ID = "profileUpdate";
    private static final String PACKAGING = "packaging";
    private static final String PROCESSING = "processing";
    private static final String SUB_EVENT_ID_DELETE = "delete";
    private static final String SUB_EVENT_ID_ADD = "add";

    private final IEventLogDAO _eventLogDAO;

    public ProfileUpdate(IEventLogDAO eventLogDAO) {
        _eventLogDAO = eventLogDAO;
    }

    public boolean update(ICppPartner partner) {
        // The non-short-circuit | makes both checks run, so processing entries are still written
        // when packaging already reported a change.
        return updatePackaging(partner) | updateProcessing(partner);
    }

    private boolean updateProcessing(ICppPartner partner) {
        boolean changed = false;

        String link = getLink(PROCESSING, partner);

        // changed is set before the write, so a failed log write still counts as a change; the
        // display name is the only description argument passed.
        if (partner.deletePipelines()) {
            changed = true;
            try {
                _eventLogDAO.writeOK(
                        getEventId(PROCESSING, SUB_EVENT_ID_DELETE, partner),
                        "profileUpdate.processing.deletePipeline.component",
                        "profileUpdate.processing.deletePipeline.descriptionKey",
                        "", new String[]{partner.getDisplayName()}, link);
            } catch (Exception e) {
                // not really relevant
            }
        }

        // Delete and add are checked separately, so one call can write two processing entries that
        // share a link but have different event IDs.
        if (partner.addPipelines()) {
            changed = true;
            try {
                _eventLogDAO.writeOK(
                        getEventId(PROCESSING, SUB_EVENT_ID_ADD, partner),
                        "profileUpdate.processing.addPipeline.component",
                        "profileUpdate.processing.addPipeline.descriptionKey",
                        "", new String[]{partner.getDisplayName()}, link);
            } catch (Exception e) {
                // not really relevant
            }
        }

        return changed;
    }

    private boolean updatePackaging(ICppPartner partner) {
        boolean changed = false;

        String link = getLink(PACKAGING, partner);

        // Follows the same pattern as updateProcessing, with the packaging message keys and tab
        // name.
        if (partner.deletePackages()) {
            changed = true;
            try {
                _eventLogDAO.writeOK(
                        getEventId(PACKAGING, SUB_EVENT_ID_DELETE, partner),
                        "profileUpdate.packaging.deletePackage.component",
                        "profileUpdate.packaging.deletePackage.descriptionKey",
                        "", new String[]{partner.getDisplayName()}, link);
            } catch (Exception e) {
                // not really relevant
            }
        }

        if (partner.addPackages()) {
            changed = true;
            try {
                _eventLogDAO.writeOK(
                        getEventId(PACKAGING, SUB_EVENT_ID_ADD, partner),
                        "profileUpdate.packaging.addPackage.component",
                        "profileUpdate.packaging.addPackage.descriptionKey",
                        "", new String[]{partner.getDisplayName()}, link);
            } catch (Exception e) {
                // not really relevant
            }
        }
        return changed;
    }

    private String getEventId(String objectOfChange, String kindOfChange, ICppPartner partner) {
        // Joins the parts with dots and ends with a millisecond timestamp; e.g. local ID 7,
        // packaging and add at time 1000 give "profileUpdate.7.packaging.add.1000".
        return EVENT_ID + '.' + partner.getLocalId() + '.'
                + objectOfChange + '.' + kindOfChange + '.'
                + System.currentTimeMillis();
    }

    private String getLink(String objectOfChange, ICppPartner partner) {
        // Remote partners link to the non-local partner list and all others to the local one; e.g.
        // local partner 7 on the processing tab gives
        // "/private/partners/ShowLocalPartners.do?localID=7&tabName=processing".
        String link = partner.isRemote() ? "/private/partners/ShowNonLocalPartners.do"
                : "/private/partners/ShowLocalPartners.do";
        return link + "?localID=" + partner.getLocalId()
                + "&tabName=" + objectOfChange;
    }

}
