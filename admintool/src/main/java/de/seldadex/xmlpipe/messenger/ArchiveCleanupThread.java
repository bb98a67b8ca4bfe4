/*
 * Deletes archived files whose dated folders lie before a cutoff, which is the reference clock
 * time minus the configured maximum file age in days. The CleanupThread hooks are overridden:
 * isCleanupEnabled reads the delete-files flag, and doCleanup computes the cutoff and walks
 * inbound and outbound under both the archive and the archive-failed folder. The folders are read
 * as numeric year/month/day levels and compared against the cutoff's date parts in the default
 * time zone. Whole folders before the cutoff are removed recursively; names that are not numbers
 * are skipped.
 */
package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import java.io.File;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.bind.JAXBException;

import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEventPublisher;

/**
 * ArchiveCleanupThread deletes all archive folders which are older than
 * {@link IMessengerConfig#getFileMaxAge()}.
 */
public class ArchiveCleanupThread extends CleanupThread
{
    private static final Log LOG = LogFactory.getFactory().getInstance("Messenger.ArchiveCleanupThread");

    private final IFolders _folders;

    public ArchiveCleanupThread(IMessengerConfig messengerConfig, IFolders folders,
        IReferenceDateTask referenceDateTask, ApplicationEventPublisher applicationEventPublisher)
    {
        super(applicationEventPublisher, messengerConfig, referenceDateTask, "ArchiveCleanup");
        _folders = folders;
    }

    @Override
    protected Log getLogger()
    {
        return LOG;
    }

    @Override
    protected boolean isCleanupEnabled()
    {
        try
        {
            // If the config cannot be read, cleanup is off rather than run with unknown settings.
            return getMessengerConfig().isDeleteFiles();
        }
        catch (JAXBException e)
        {
            return false;
        }
    }

    @Override
    protected void doCleanup()
    {
        try
        {
            // The reference clock is used instead of the system time, so the cutoff follows that
            // task's notion of now.
            long now = getReferenceDateTask().getReferenceCurrentTimeMillis();
            long maxArchiveAge = getMaxArchiveAge(now);
            LOG.info("will delete from filesystem older than " + new Date(maxArchiveAge));
            deleteFiles(maxArchiveAge);
        }
        catch (Exception ex)
        {
            // Any failure is logged with its message only and does not leave doCleanup.
            LOG.error(String.format("An Error happend while processing Archive cleanup %s", ex.getMessage()));
        }
    }

    @Override
    public String getServiceName()
    {
        return "ArchiveCleanupThread";
    }

    private long getMaxArchiveAge(long now)
    {
        // default of 365 days when the messenger config cannot be read
        long days = 365;
        try
        {
            days = getMessengerConfig().getFileMaxAge();
        }
        catch (Exception e1)
        {
            LOG.error("Could not read messenger config");
        }
        // 24*60*60*1000 = 86,400,000 fits in an int, and multiplying by the long days makes the
        // result a long, so 365 days gives 31,536,000,000 ms without overflow.
        long maxDays = 24 * 60 * 60 * 1000 * days;
        return now - maxDays;
    }

    private void deleteFiles(long maxAge)
    {
        File archiveFolderRoot = _folders.getArchiveFolder();
        deleteFile(new File(archiveFolderRoot, "inbound"), maxAge);
        deleteFile(new File(archiveFolderRoot, "outbound"), maxAge);
        File archiveFolderFailedRoot = _folders.getArchiveFailedFolder();
        deleteFile(new File(archiveFolderFailedRoot, "inbound"), maxAge);
        deleteFile(new File(archiveFolderFailedRoot, "outbound"), maxAge);
    }

    private void deleteFile(File rootFolder, long maxAge)
    {

        // The cutoff instant is split into local year, month and day, the units the folder names
        // use.
        LocalDateTime dateTime =
            LocalDateTime.ofInstant(Instant.ofEpochMilli(maxAge), TimeZone.getDefault().toZoneId());

        int year = dateTime.getYear();
        int month = dateTime.getMonthValue();
        int day = dateTime.getDayOfMonth();

        if (rootFolder.exists())
        {
            // archivFolder has year folders
            File[] subFolderList = rootFolder.listFiles();
            for (File subFolderYear : subFolderList)
            {
                // Example: for a cutoff of 2023-05-10, folder 2022 is removed whole, 2023 is
                // descended into, and 2024 is kept.
                if (isLess(year, subFolderYear.getName()))
                {
                    // year is older, delete the whole folder
                    if (!deleteFile(subFolderYear))
                    {
                        LOG.warn("could not remove " + subFolderYear + " from diskarchive");
                    }
                }
                else if (isEqual(year, subFolderYear.getName()))
                {
                    // Only the cutoff year is descended into; in the example, month 04 is removed
                    // and month 05 is checked by day.
                    File[] subFolderListMonth = subFolderYear.listFiles();
                    for (File subFolderMonth : subFolderListMonth)
                    {
                        if (isLess(month, subFolderMonth.getName()))
                        {
                            // month is older, delete the whole folder
                            if (!deleteFile(subFolderMonth))
                            {
                                LOG.warn("could not remove " + subFolderMonth + " from diskarchive");
                            }
                        }
                        else if (isEqual(month, subFolderMonth.getName()))
                        {
                            // day and subfolders
                            File[] subFolderListDay = subFolderMonth.listFiles();
                            for (File subFolderDay : subFolderListDay)
                            {
                                // the cutoff day itself is kept, it holds archives after the cutoff time
                                if (isLess(day, subFolderDay.getName()))
                                {
                                    // then delete all subfolders
                                    if (!deleteFile(subFolderDay))
                                    {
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
     * true if check is number and equal to ref
     */
    private boolean isEqual(int ref, String check)
    {
        // Names that are not numbers return false, so stray files or folders at any level are
        // neither deleted nor descended into.
        if (!NumberUtils.isNumber(check))
        {
            return false;
        }
        int checkValue = Integer.parseInt(check);
        return ref == checkValue;
    }

    /**
     * true if check is number and is less than ref
     */
    private boolean isLess(int ref, String check)
    {
        if (!NumberUtils.isNumber(check))
        {
            return false;
        }
        int checkValue = Integer.parseInt(check);
        // True when the folder's value comes before the cutoff part, which means that folder lies
        // entirely before the cutoff.
        return ref > checkValue;
    }

    private boolean deleteFile(File file)
    {
        if (file == null || !file.exists())
        {
            return false;
        }
        if (LOG.isDebugEnabled())
        {
            // This line is logged before the deletion is tried, so it also appears when the delete
            // later fails.
            LOG.debug("deleted " + file + " from diskarchive");
        }
        boolean result = true;
        if (file.isDirectory())
        {
            // first delete the childs, if File is a folder
            File[] subfiles = file.listFiles();
            // Children are removed first because File.delete cannot remove a directory that is not
            // empty.
            for (int i = 0; i < subfiles.length; i++)
            {
                boolean temp = deleteFile(subfiles[i]);
                if (!temp)
                {
                    // A failed child marks the result false but does not stop the remaining
                    // siblings from being deleted.
                    result = false;
                }
            }
        }
        // The delete is tried even after a child failed; the directory then stays and false is
        // returned.
        if (!file.delete())
        {
            result = false;
        }
        return result;
    }
}
