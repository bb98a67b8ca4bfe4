/*
 * Deletes archived messages older than a configured number of days, as a CleanupTask whose base
 * class calls doCleanup only when isCleanupEnabled returns true. doCleanup takes a cutoff in epoch
 * milliseconds from the reference clock and branches on the configured archiver type. For a
 * file-system archiver it walks year, month and day folders under the inbound and outbound
 * subfolders of both the archive root and the failed-archive root. For a database archiver it
 * passes the cutoff to the DAO. One AtomicInteger, shared by all four folder walks, totals the
 * removed entries.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiverType;
import de.seldadex.xmlpipe.messenger.database.tables.MessageArchiveDataDAO;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Deletes archive entries which are older then the configured retention period.
 */
public class ArchiveCleanupTask extends CleanupTask {
    private static final Logger LOG = LogManager.getLogger("Messenger.ArchiveCleanupThread");

    private final IFolders _folders;
    private final MessageArchiveDataDAO archiveDataDAO;

    public ArchiveCleanupTask(
        final MessengerConfig messengerConfig,
        final IFolders folders,
        final ReferenceDateTask referenceDateTask,
        MessageArchiveDataDAO archiveDataDAO) {
        super(messengerConfig, referenceDateTask);
        _folders = folders;
        this.archiveDataDAO = archiveDataDAO;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    protected Logger getLogger() {
        return LOG;
    }

    /**
     * Archive cleanup is only enabled if the messenger config allows it.
     * @{inheritDoc}
     */
    @Override
    protected boolean isCleanupEnabled() {
        try {
            // If reading the config throws JAXBException, cleanup counts as disabled, so call()
            // skips doCleanup and returns false.
            return getMessengerConfig().isDeleteArchive();
        } catch (JAXBException e) {
            return false;
        }
    }

    /**
     * Deletes old archive information.
     * @{inheritDoc}
     */
    @Override
    protected void doCleanup() {
        try {
            long now = getReferenceDateTask().getReferenceCurrentTimeMillis();
            // The cutoff is an absolute timestamp, not an age; anything stamped before it is
            // removed.
            long maxArchiveAge = getMaxArchiveAge(now);

            // If the archiver type matches neither branch, nothing is deleted. Every exception is
            // logged with its message only and swallowed here, so call() still reports success.
            if (getMessengerConfig().getArchiverType().equals(XpArchiverType.FILE_SYSTEM)) {
                LOG.info("will delete from filesystem older than {}", new Date(maxArchiveAge));
                int deleteCount = deleteFiles(maxArchiveAge);
                LOG.info("Deleted {} files", deleteCount);
            } else if (getMessengerConfig().getArchiverType().equals(XpArchiverType.DATABASE)) {
                LOG.info("will delete from database older than {}", new Date(maxArchiveAge));
                int deleteCount = archiveDataDAO.deleteMessageArchiveDataOlderThan(maxArchiveAge);
                LOG.info("Deleted {} entries", deleteCount);
            }
        } catch (Exception ex) {
            LOG.error("An Error happend while processing Archive cleanup {}", ex.getMessage());
        }
    }

    private long getMaxArchiveAge(final long now) {
        // The default of 365 days is used only when the config read throws. Example: 30 days gives
        // 30 × 86,400,000 = 2,592,000,000 ms, which is subtracted from now.
        long days = 365;
        try {
            days = getMessengerConfig().getArchiveMaxAge();
        } catch (Exception e) {
            LOG.error("Could not read messenger config");
        }
        long maxDays = DAY * days;
        return now - maxDays;
    }

    private int deleteFiles(final long maxAge) {
        // The counter is a mutable holder passed through the recursive deletes, because a plain
        // int parameter could not be updated by the callees.
        AtomicInteger deleteCount = new AtomicInteger();
        File archiveFolderRoot = _folders.getArchiveFolder();
        deleteFile(new File(archiveFolderRoot, "inbound"), maxAge, deleteCount);
        deleteFile(new File(archiveFolderRoot, "outbound"), maxAge, deleteCount);

        File archiveFolderFailedRoot = _folders.getArchiveFailedFolder();
        deleteFile(new File(archiveFolderFailedRoot, "inbound"), maxAge, deleteCount);
        deleteFile(new File(archiveFolderFailedRoot, "outbound"), maxAge, deleteCount);
        return deleteCount.get();
    }

    private void deleteFile(final File rootFolder, final long maxAge, final AtomicInteger deleteCount) {
        // The cutoff becomes a UTC calendar date whose year, month and day are compared
        // numerically with folder names. Example: with cutoff month 5 inside the cutoff year,
        // folder "04" is deleted whole, "05" is entered to check its days, and "06" is kept.
        OffsetDateTime dateTime = OffsetDateTime.ofInstant(Instant.ofEpochMilli(maxAge), ZoneOffset.UTC);
        int year = dateTime.getYear();
        int month = dateTime.getMonthValue();
        int day = dateTime.getDayOfMonth();

        // A missing root is skipped without a log entry.
        if (rootFolder.exists()) {
            File[] subFolderList = rootFolder.listFiles();
            for (File subFolderYear : subFolderList) {
                // A folder whose name is a smaller number than the cutoff year is deleted with all
                // its contents. A non-numeric name is neither deleted nor entered.
                if (isLess(year, subFolderYear.getName())) {
                    if (!deleteFile(subFolderYear, deleteCount)) {
                        LOG.warn("could not remove {} from diskarchive", subFolderYear);
                    }
                } else if (isEqual(year, subFolderYear.getName())) {
                    File[] subFolderListMonth = subFolderYear.listFiles();
                    for (File subFolderMonth : subFolderListMonth) {
                        if (isLess(month, subFolderMonth.getName())) {
                            if (!deleteFile(subFolderMonth, deleteCount)) {
                                LOG.warn("could not remove {} from diskarchive", subFolderMonth);
                            }
                        } else if (isEqual(month, subFolderMonth.getName())) {
                            File[] subFolderListDay = subFolderMonth.listFiles();
                            for (File subFolderDay : subFolderListDay) {
                                // Only day folders strictly before the cutoff day are deleted, so
                                // the cutoff day itself is kept. Nothing below day level is
                                // checked individually.
                                if (isLess(day, subFolderDay.getName())) {
                                    if (!deleteFile(subFolderDay, deleteCount)) {
                                        LOG.warn("could not remove {} from diskarchive", subFolderDay);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Integer.parseInt accepts leading zeros, so "05" equals 5. Names that fail to parse yield
     * false.
     */
    private boolean isEqual(final int ref, final String check) {
        try {
            int checkValue = Integer.parseInt(check);
            return ref == checkValue;
        } catch (NumberFormatException nfe) {
            // NOP;
        }
        return false;
    }

    private boolean isLess(final int ref, final String check) {
        try {
            int checkValue = Integer.parseInt(check);
            // True when the folder's number is below the reference value, meaning the folder is
            // older than the cutoff at that level.
            return ref > checkValue;
        } catch (NumberFormatException nfe) {
            // NOP;
        }
        return false;
    }

    /**
     * Deletes depth first, emptying a directory before deleting it, because File.delete fails on a
     * non-empty directory. Returns false for null or nonexistent input, or if any delete in the
     * subtree failed. Callers use false only to log a warning.
     */
    private boolean deleteFile(final File file, final AtomicInteger deleteCount) {
        if (file != null && file.exists()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("deleted {} from diskarchive", file);
            }
            boolean result = true;
            if (file.isDirectory()) {
                File[] subfiles = file.listFiles();
                for (int i = 0; i < subfiles.length; i++) {
                    if (!deleteFile(subfiles[i], deleteCount)) {
                        result = false;
                    }
                }
            }
            if (!file.delete()) {
                result = false;
            }
            // The counter goes up whether or not the delete succeeded, once for each file and each
            // directory visited.
            deleteCount.incrementAndGet();
            return result;
        } else {
            return false;
        }
    }
}
