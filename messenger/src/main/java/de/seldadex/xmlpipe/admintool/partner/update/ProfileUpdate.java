/*
 * Applies a partner's pending profile changes and records each change as an OK entry in the event
 * log. The update method runs the packaging step and then the processing step. Each step asks the
 * partner to delete unknown entries and then to add new ones, writing a log entry for each call
 * that reports a change. Every entry carries a link to the partner's page and an event id built
 * from the partner's local id, the area, the kind of change and the current time. Failures while
 * writing entries are swallowed, so they never stop an update or alter its result.
 */
package de.seldadex.xmlpipe.admintool.partner.update;

import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;

public class ProfileUpdate {

  private static final String EVENT_ID = "profileUpdate";
  private static final String PACKAGING = "packaging";
  private static final String PROCESSING = "processing";
  private static final String SUB_EVENT_ID_DELETE = "delete";
  private static final String SUB_EVENT_ID_ADD = "add";

  private final EventLog eventLog;

  public ProfileUpdate(final EventLog eventLog) {
    this.eventLog = eventLog;
  }

  public boolean update(final CppPartner partner) {
    // The non-short-circuit | makes sure processing is still updated when packaging already
    // changed; with || a true from updatePackaging would skip updateProcessing entirely.
    return updatePackaging(partner) | updateProcessing(partner);
  }

  /**
   * Deletes unknown pipelines before adding new ones and returns true if either call reported a
   * change; the link is built once and shared by both log entries.
   */
  private boolean updateProcessing(final CppPartner partner) {
    boolean changed = false;
    String link = getLink(PROCESSING, partner);
    if (partner.deleteUnknownPipelines()) {
      // The flag is set before the log write, so a write that throws still leaves the change
      // reported.
      changed = true;
      try {
        eventLog.writeOK(getEventId(PROCESSING, SUB_EVENT_ID_DELETE, partner),
            "profileUpdate.processing.deletePipeline.component",
            "profileUpdate.processing.deletePipeline.descriptionKey", "",
            new String[] { partner.getDisplayName() }, link);
      } catch (Exception e) {
        // logging failures are ignored
      }
    }
    if (partner.addPipelines()) {
      changed = true;
      try {
        eventLog.writeOK(getEventId(PROCESSING, SUB_EVENT_ID_ADD, partner),
            "profileUpdate.processing.addPipeline.component",
            "profileUpdate.processing.addPipeline.descriptionKey", "",
            new String[] { partner.getDisplayName() }, link);
      } catch (Exception e) {
        // logging failures are ignored
      }
    }
    return changed;
  }

  /**
   * Follows the same order and flag handling as updateProcessing, but for packages instead of
   * pipelines.
   */
  private boolean updatePackaging(final CppPartner partner) {
    boolean changed = false;
    String link = getLink(PACKAGING, partner);
    if (partner.deleteUnknownPackages()) {
      changed = true;
      try {
        eventLog.writeOK(getEventId(PACKAGING, SUB_EVENT_ID_DELETE, partner),
            "profileUpdate.packaging.deletePackage.component",
            "profileUpdate.packaging.deletePackage.descriptionKey", "",
            new String[] { partner.getDisplayName() }, link);
      } catch (Exception e) {
        // logging failures are ignored
      }
    }
    if (partner.addPackages()) {
      changed = true;
      try {
        eventLog.writeOK(getEventId(PACKAGING, SUB_EVENT_ID_ADD, partner),
            "profileUpdate.packaging.addPackage.component",
            "profileUpdate.packaging.addPackage.descriptionKey", "",
            new String[] { partner.getDisplayName() }, link);
      } catch (Exception e) {
        // logging failures are ignored
      }
    }
    return changed;
  }

  private String getEventId(final String objectOfChange, final String kindOfChange,
      final CppPartner partner) {
    // For local id 7, PACKAGING and ADD at time 1234 this gives
    // profileUpdate.7.packaging.add.1234; the millisecond suffix separates entries from repeated
    // updates.
    return EVENT_ID + "." + partner.getLocalId() + "." + objectOfChange + "." + kindOfChange + "."
        + System.currentTimeMillis();
  }

  private String getLink(final String objectOfChange, final CppPartner partner) {
    // Remote partners link to the non-local partner list and local ones to the local list, with
    // query parameters selecting the partner by local id and opening the tab named after the area.
    String link = partner.isRemote() ? "/private/partners/ShowNonLocalPartners.do"
        : "/private/partners/ShowLocalPartners.do";
    return link + "?localID=" + partner.getLocalId() + "&tabName=" + objectOfChange;
  }

}
