/*
 * Reconciles the outbound work directory with the outbound queue table at startup: each subfolder
 * name is read as a queue record id, the record is fetched through the DAO, and the folder is
 * deleted when that record fails the checks below. Only directories are considered, so plain files
 * in the work folder are left alone. Folders are handled one at a time, so an error on one does
 * not stop the rest.
 */
package de.callalor.xmlpipe.queue;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.hibernate.OutboundQueueMessage;
import de.seldadex.xmlpipe.messenger.database.tables.OutboundQueueMessageDAO;

import jakarta.annotation.PostConstruct;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.util.FileSystemUtils;

/**
 * Cleans up outbound working folders whose message is no longer in the queue, has a status other
 * than 1, or belongs to another messenger. Folders with a non-numeric name or whose database
 * lookup fails are kept.
 *
 * Runs once after construction via {@link PostConstruct}.
 */
public class OutboundWorkFolderCleanupTask {

    private static final Logger log = LogManager.getLogger("Messenger.OutboundWorkFolderCleanupTask");

    private final IFolders folders;
    private final OutboundQueueMessageDAO outboundQueueMessageDAO;
    private final MessengerConfig messengerConfig;

    public OutboundWorkFolderCleanupTask(IFolders folders,
                                         OutboundQueueMessageDAO outboundQueueMessageDAO,
                                         MessengerConfig messengerConfig) {
        this.folders = folders;
        this.outboundQueueMessageDAO = outboundQueueMessageDAO;
        this.messengerConfig = messengerConfig;
    }

    @PostConstruct
    public void cleanupStaleWorkFolders() {
        File outboundDir = folders.getWorkOutboundFolder();
        // listFiles yields null if the folder is missing or unreadable; together with an empty
        // listing this ends the run before any database access.
        File[] subDirs = outboundDir.listFiles(File::isDirectory);
        if (subDirs == null || subDirs.length == 0) {
            return;
        }

        // Read once so every folder is compared against the same id.
        int ownMessengerId = messengerConfig.getMessengerId();
        log.info("OutboundWorkFolderCleanupTask: scanning {} subfolders in {}", subDirs.length, outboundDir.getAbsolutePath());

        for (File dir : subDirs) {
            long dbId;
            try {
                // The folder name must be the plain decimal queue id, e.g. "1042"; names like
                // "1042_tmp" or values beyond the long range throw and are skipped.
                dbId = Long.parseLong(dir.getName());
            } catch (NumberFormatException e) {
                log.warn("Skipping non-numeric outbound work folder: {}", dir.getName());
                continue;
            }

            boolean stale = false;
            try {
                OutboundQueueMessage record = outboundQueueMessageDAO.getMessage(dbId);
                if (record == null) {
                    stale = true;
                } else if (record.getStatus() != 1) {
                    stale = true;
                } else if (!Integer.valueOf(ownMessengerId).equals(record.getMessengerId())) {
                    stale = true;
                }
            } catch (Exception e) {
                log.warn("Could not query DB for outbound work folder dbId={}, skipping cleanup: {}", dbId, e.getMessage());
                continue;
            }

            if (stale) {
                // deleteRecursively reports failure through its return value; a folder that cannot
                // be removed is only logged and stays until a later run.
                boolean deleted = FileSystemUtils.deleteRecursively(dir);
                log.info("Cleaned up stale outbound work folder: {} (deleted={})", dir.getAbsolutePath(), deleted);
            }
        }

        log.info("OutboundWorkFolderCleanupTask finished.");
    }
}
