/*
 * Static helpers for the hot folder code: acknowledgement file names, creating and removing
 * directories, and finding the attachment folder beside a payload file. The log helpers write to
 * the given logger, or to the adapter's own logger when none is passed.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.message.BackEndMessage;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;

public class HotFolderUtil {

    public static final String ACK_PREFIX = "ACK";
    public static final String XML_EXT = "xml";
    public static final String DOT_XML_EXT = "." + XML_EXT;
    public static final String TEMP_EXTENSION = ".hfa";
    public static final String LOCK_EXTENSION = ".lock";

    /**
     * Returns null when the message is null or the prefix or suffix is blank. The name part is the
     * OriginalFilename directive if set, otherwise the database id, or the reference id when the
     * database id is blank. E.g. "ACK", "order.xml" and ".xml" give "ACK-order.xml.xml".
     */
    public static String getAckFilename(final BackEndMessage message, final String prefix, final String suffix) {
        if (message == null) {
            return null;
        }

        if (StringUtils.isBlank(prefix)) {
            return null;
        }

        if (StringUtils.isBlank(suffix)) {
            return null;
        }
        
        String refId = null;
        if(StringUtils.isBlank(message.getDatabaseId())){
            refId = message.getReferenceId();
        }
        else{
            refId = message.getDatabaseId();
        }

        final StringBuilder result = new StringBuilder(prefix);

        final String fileNameOrMId = StringUtils.isNotBlank(message.getProcessingDirectiveAsString("OriginalFilename")) ? message.getProcessingDirectiveAsString("OriginalFilename") : refId;

        result.append("-").append(fileNameOrMId).append(suffix);

        return result.toString();

    }

    /**
     * An existing directory returns early; forceMkdir also creates missing parents, and a failure
     * is only logged, so callers cannot assume the folder exists afterwards.
     */
    public static void createDirectoryIfNotExsists(final File folder) {
        if (folder == null) {
            return;
        }

        if (folder.exists() && folder.isDirectory()) {
            return;
        }

        try {
            FileUtils.forceMkdir(folder);
        } catch (Exception ex) {
            HotFolderAdapter.LOG.error(ex.getMessage(), ex);
        }
    }
    
    /**
     * Returns the subfolder, created if needed, when isSubfolder is set, otherwise the given
     * folder unchanged.
     */
    public static File mkDir(final boolean isSubfolder, final File folder, final String subfolder){
        File baseInDir;
        if (isSubfolder) {
            baseInDir = new File(folder, subfolder);
            HotFolderUtil.createDirectoryIfNotExsists(baseInDir);
        } else {
            baseInDir = folder;
        }
        
        return baseInDir;
    }
    
    /**
     * File.delete removes only an empty directory, so a partner folder that still has content
     * stays and a warning is logged.
     */
    public static void deleteDir(final File folder, final String remotePartnerId){
        if(folder == null || StringUtils.isBlank(remotePartnerId)){
            return;
        }
        
        if (folder.exists() && folder.isDirectory()) {
            final File folderToDelete = new File(folder, remotePartnerId);
            if (folderToDelete.exists() && folderToDelete.isDirectory()) {

                if (!folderToDelete.delete()) {
                    HotFolderAdapter.LOG.warn("Could not delete unused folder '{}'.", folderToDelete.getAbsolutePath());
                }
            }
        }
    }

    public static void logError(final Logger log, final Throwable ex) {
        if (log != null) {
            log.error(ex);
        } else {
            HotFolderAdapter.LOG.error(ex);
        }
    }

    public static void logError(final Logger log, final String ex) {
        if (log != null) {
            log.error(ex);
        } else {
            HotFolderAdapter.LOG.error(ex);
        }
    }

    public static void logInfo(final Logger log, final String text) {
        if (log != null) {
            log.info(text);
        } else {
            HotFolderAdapter.LOG.info(text);
        }
    }

    public static void logWarn(final Logger log, final String text) {
        if (log != null) {
            log.warn(text);
        } else {
            HotFolderAdapter.LOG.warn(text);
        }
    }

    /**
     * Sibling folder named after the file's trimmed base name, e.g. /out/order.xml gives
     * /out/order and "a.b.xml" gives "a.b".
     */
    public static File getAttachmentFolder(final File file) {
        return new File(FilenameUtils.concat(file.getParentFile().getAbsolutePath(), getAttachmenFolderName(file.getName())));
    }

    public static File getAttachmentFolder(final String fileParent, final String fileName) {
        return new File(FilenameUtils.concat(fileParent, getAttachmenFolderName(fileName)));
    }

    private static String getAttachmenFolderName(final String fileName) {
        return StringUtils.trim(FilenameUtils.getBaseName(fileName));
    }
}
