/*
 * Deletes dated archive folders older than a configured number of days, as a CleanupThread
 * subclass. When the messenger config enables it, doCleanup takes the time from ReferenceDateTask
 * and subtracts the maximum age to get a cutoff. It then walks the inbound and outbound folders
 * under both the archive root and the archive-failed root. Each of these is expected to hold
 * year/month/day folders, whose numeric names are compared to the cutoff date; older ones are
 * removed recursively. One counter shared across all four roots collects the number of entries
 * removed, and that total is logged at the end.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEventPublisher;

public class ArchiveCleanupThread extends CleanupThread {

    private static final Logger LOG = LogManager.getLogger("Messenger.ArchiveCleanupThread");

    /**
     * Supplies the archive and archive-failed roots, which deleteFiles looks up again on each run.
     */
    private final IFolders _folders;

    public ArchiveCleanupThread(MessengerConfig messengerConfig, IFolders folders, ReferenceDateTask referenceDateTask, ApplicationEventPublisher applicationEventPublisher, ScheduledExecutorService executorService) {
        super(applicationEventPublisher, messengerConfig, referenceDateTask, executorService, "ArchiveCleanup");
        _folders = folders;
    }

    @Override
    protected Logger getLogger() {
        return LOG;
    }

    @Override
    protected boolean isCleanupEnabled() {
        // A config that cannot be read turns the cleanup off rather than using a default.
        try {
            return getMessengerConfig().isDeleteArchive();
        } catch (JAXBException e) {
            return false;
        }
    }

    @Override
    protected void doCleanup() {
        try {

            // The cutoff is measured from the reference time, not from System.currentTimeMillis.
            final long now = getReferenceDateTask().getReferenceCurrentTimeMillis();
            long maxArchiveAge = getMaxArchiveAge(now);

            LOG.info("will delete from filesystem older than " + new Date(maxArchiveAge));
            int delteCount = deleteFiles(maxArchiveAge);
            LOG.info("Deleted {} files", delteCount);
        } catch (Exception ex) {
            LOG.error(String.format("An Error happend while processing Archive cleanup %s", ex.getMessage()));
        }
    }

    @Override
    public String getServiceName() {
        return "ArchiveCleanupThread";
    }

    private long getMaxArchiveAge(long now) {
        // Falls back to 365 days when reading the config throws.
        long days = 365L;
        try {
            days = getMessengerConfig().getArchiveMaxAge();
        } catch (Exception e1) {
            LOG.error("Could not read messenger config");
        }
        // One day is 86,400,000 ms, and the long literal keeps the product in long arithmetic.
        // Example: 30 days gives 2,592,000,000 ms, which is subtracted from now.
        long maxDays = 24 * 3600 * 1000L * days;
        return now - maxDays;
    }

    private int deleteFiles(long maxAge) {
        // Serves as a mutable counter that is passed through the recursive calls and across all
        // four roots.
        AtomicInteger deleteCount = new AtomicInteger();
        File archiveFolderRoot = _folders.getArchiveFolder();
        deleteFile(new File(archiveFolderRoot, "inbound"), maxAge, deleteCount);
        deleteFile(new File(archiveFolderRoot, "outbound"), maxAge, deleteCount);

        File archiveFolderFailedRoot = _folders.getArchiveFailedFolder();
        deleteFile(new File(archiveFolderFailedRoot, "inbound"), maxAge, deleteCount);
        deleteFile(new File(archiveFolderFailedRoot, "outbound"), maxAge, deleteCount);
        return deleteCount.get();
    }


    /**
     * Expects year/month/day subfolders. Whole years before the cutoff year go, then earlier
     * months of that year, then days before the cutoff day. Example: cutoff month 3,
     * day 15 removes months 1-2 and days 1-14 of month 3. Non-numeric names are kept.
     */
    private void deleteFile(File rootFolder, long maxAge, AtomicInteger deleteCount) {

        // The cutoff instant becomes a local date in the JVM default time zone, so folder names
        // are compared against that zone's calendar date.
        LocalDateTime dateTime = LocalDateTime.ofInstant(Instant.ofEpochMilli(maxAge), TimeZone.getDefault().toZoneId());

        int year = dateTime.getYear();
        int month = dateTime.getMonthValue();
        int day = dateTime.getDayOfMonth();

        // A missing root is skipped without counting or logging anything.
        if (rootFolder.exists()) {

            File[] subFolderList = rootFolder.listFiles();
            for(File subFolderYear : subFolderList) {
                // isLess is true when the folder's number is below the cutoff value, so folders
                // for the cutoff day itself and for later dates stay.
                if (isLess(year, subFolderYear.getName())) {
                    if (!deleteFile(subFolderYear, deleteCount)) {
                        LOG.warn("could not remove " + subFolderYear + " from diskarchive");
                    }
                } else if (isEqual(year, subFolderYear.getName())) {
                    File[] subFolderListMonth = subFolderYear.listFiles();
                    for (File subFolderMonth : subFolderListMonth) {
                        if (isLess(month, subFolderMonth.getName())) {
                            if (!deleteFile(subFolderMonth, deleteCount)) {
                                LOG.warn("could not remove " + subFolderMonth + " from diskarchive");
                            }
                        } else if (isEqual(month, subFolderMonth.getName())) {
                            File[] subFolderListDay = subFolderMonth.listFiles();
                            for (File subFolderDay : subFolderListDay) {
                                if (isLess(day, subFolderDay.getName())) {
                                    if (!deleteFile(subFolderDay, deleteCount)) {
                                        LOG.warn("could not remove " + subFolderDay + " from diskarchive");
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
     * Non-numeric names never match, so such folders are neither deleted nor descended into.
     */
    private boolean isEqual(int ref, String check) {
        if (!NumberUtils.isNumber(check)) {
            return false;
        }
        int checkValue = Integer.parseInt(check);
        return ref == checkValue;
    }

    private boolean isLess(int ref, String check) {
        if (!NumberUtils.isNumber(check)) {
            return false;
        }
        int checkValue = Integer.parseInt(check);
        return ref > checkValue;
    }

    /**
     * Deletes depth-first, removing children before their directory because File.delete fails on a
     * non-empty directory. Returns false for null or absent files, and also when this file or any
     * descendant could not be removed.
     */
    private boolean deleteFile(File file, AtomicInteger deleteCount) {
        if (file != null && file.exists()) {

            if (LOG.isDebugEnabled()) {
                LOG.debug("deleted " + file + " from diskarchive");
            }
            boolean result = true;

            if (file.isDirectory()) {
                File[] subfiles = file.listFiles();
                for (int i=0; i< subfiles.length; i++) {
                    if (!deleteFile(subfiles[i], deleteCount)) {
                        result = false;
                    }
                }
            }
            if (!file.delete()) {
                result = false;
            }
            // The count grows for every existing entry visited, directories included, even when
            // its delete failed.
            deleteCount.incrementAndGet();
            return result;
        }
        return false;
    }

}
