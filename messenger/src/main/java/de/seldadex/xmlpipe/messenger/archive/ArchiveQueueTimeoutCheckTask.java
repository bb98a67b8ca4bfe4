/*
 * Runs one pass that asks the archive queue DAO to reset queue records it considers timed out, and
 * logs how many were reset. A persistence failure is logged as fatal and rethrown as an unchecked
 * IllegalStateException, so whatever invokes run sees the failure instead of the pass ending
 * quietly.
 */
package de.seldadex.xmlpipe.messenger.archive;

import de.seldadex.xmlpipe.messenger.database.tables.ArchiveQueueDAO;

import jakarta.persistence.PersistenceException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ArchiveQueueTimeoutCheckTask {

    private static final Logger log = LogManager.getLogger("Messenger." + ArchiveQueueTimeoutCheckTask.class.getSimpleName());
    private final ArchiveQueueDAO archiveQueueDAO;

    public ArchiveQueueTimeoutCheckTask(final ArchiveQueueDAO archiveQueueDAO) {
        this.archiveQueueDAO = archiveQueueDAO;
    }

    public void run() {
        log.debug("Starting {}", ArchiveQueueTimeoutCheckTask.class.getSimpleName());
        try {
            // The DAO returns the number of reset records; zero or a negative count falls through
            // to the trace branch.
            int timeoutCount = archiveQueueDAO.resetTimedOutArchiveQueueMessages();
            if (timeoutCount > 0) {
                log.info("Found and reset {} timed out archiving queue records", timeoutCount);
            } else {
                log.trace("Found no timed out archiving queue records");
            }
        } catch (PersistenceException e) {
            log.fatal("Failed to reset timed out archiving queue records", e);
            throw new IllegalStateException("Failed to reset timed out archiving queue records", e);
        }
        log.debug("Finished {}", ArchiveQueueTimeoutCheckTask.class.getSimpleName());
    }
}
