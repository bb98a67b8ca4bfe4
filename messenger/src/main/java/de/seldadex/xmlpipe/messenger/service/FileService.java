/*
 * Copies a stored message's files into a destination folder, then repoints the in-memory XpMessage
 * at the copies. Archived messages are exported from the archive; any other status restores the
 * work directory from the database.
 */
package de.seldadex.xmlpipe.messenger.service;

import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;

import java.io.File;
import java.util.Objects;

public class FileService {

    private final ArchiveProcessor archiveProcessor;
    private final MessageWorkDataDAO messageWorkDataDAO;

    public FileService(ArchiveProcessor archiveProcessor, MessageWorkDataDAO messageWorkDataDAO) {
        this.archiveProcessor = archiveProcessor;
        this.messageWorkDataDAO = messageWorkDataDAO;
    }

    /**
     * info and message are dereferenced without checks, and a DbException from the database
     * restore propagates to the caller.
     */
    public void copyMessageDataToFolder(final XpMessage message, final MessageInfo info, final File destinationFolder)
            throws DbException {

        // Any status other than archived, including unknown values, takes the database restore
        // path.
        if (info.getArchiveStatus() == MessageDAO.ARCHIVE_STATUS_ARCHIVED) {
            this.archiveProcessor.exportArchiveFiles(info, destinationFolder);
        }
        else { // not archived - use the work files
            this.messageWorkDataDAO.restoreDirectoryFromDB(info.getDatabaseId(), destinationFolder);
        }
        // adjust current content reference to new location
        if (Objects.nonNull(message.getCurrentContentReference())) {
            File messageCopy = new File(destinationFolder, message.getCurrentContentReference()
                    .getName());
            message.setCurrentContentReference(messageCopy);
        }
        // update attachments message object with current directory reference
        File attachmentFolder = new File(destinationFolder, "attachments");
        message.updateAttachments(attachmentFolder);
    }
}
