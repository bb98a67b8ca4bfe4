package de.seldadex.xmlpipe.messenger.service;

import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.resources.IResourcesConstants;
import de.seldadex.xmlpipe.messenger.resources.IResourcesResolver;
import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;

public class FileService implements IFileService {

    public static final String XML_EXT = ".xml";

    private final IMessages _messages;

    public FileService(final IMessages messages) {
        _messages = messages;
    }

    public void copyMessageDataToFolder(final XpMessage message, final MessageInfo info,
                                        final File destinationFolder, final IResourcesResolver resolver) throws IOException {
        if (!destinationFolder.exists()) {
            // Missing parent folders are created as well.
            destinationFolder.mkdirs();
        }
        File usedOldCopy;
        // Null means the message has no content file; in that case only attachments are copied.
        File oldCopy = message.getCurrentContentReference();
        // if this message has a content-XML file:
        if (oldCopy != null) {
            // find it within the archive:
            try {
                // try to find via the filename taken from the xml-file
                usedOldCopy = _messages.findFile(info.getMessageFolder(), oldCopy.getName());
            } catch (FileNotFoundException ex) {
                // if failed, try to generate a new filename from the messageid of this content, and
                // try to find that file instead
                usedOldCopy = _messages.findFile(info.getMessageFolder(), info.getMessageId() + XML_EXT);
            }
            // The copy keeps the name from the content reference, even when the file was found
            // under the fallback name.
            final File messageCopy = new File(destinationFolder, oldCopy.getName());
            // copy the old xml (or zip) file and the complete attachments folder
            final TFile source = new TFile(info.getMessageFolder());
            // Copies the whole archive folder recursively, attachments included. Source archives
            // are copied as plain files (NULL detector), and timestamps are preserved.
            TFile.cp_rp(source, destinationFolder, TArchiveDetector.NULL, TArchiveDetector.NULL);
            // rename the xml file in case it is a zip, and we didn't find it above
            if (!messageCopy.exists()) {
                // If no file carries the referenced name, the file found by lookup is renamed to
                // it. Example: a file found as <messageId>.xml is renamed to the referenced name.
                File tempName = new File(destinationFolder, usedOldCopy.getName());
                tempName.renameTo(messageCopy);
            }
            // set the content reference in the backup message to the new copy
            resolver.addMessageLog(IResourcesConstants.MM_COMMAND_COPY_OK, IResourcesResolver.DEFAUL_PREFIX, null);
            // The message now points at the copy, and the caller stores that reference in the
            // database.
            message.setCurrentContentReference(messageCopy);
        }
        // now copy all the attachments:
        final Iterator<XpMessageAttachment> it = message.getAttachmentIterator();
        final File attachmentFolder = new File(destinationFolder, "attachments");
        // for each attchment of this message:
        while (it.hasNext()) {
            // first create the destination folder:
            attachmentFolder.mkdir();
            // then copy the file:
            final XpMessageAttachment attachment = it.next();
            // Attachments are looked up under attachments/ in the archive folder by their current
            // file name.
            final String name = attachment.getAttachment().getName();
            try {
                // find it within the archive:
                usedOldCopy = _messages.findFile(info.getMessageFolder(), "attachments/" + name);
            } catch (FileNotFoundException ex) {
                // A missing attachment is skipped without a log entry and keeps its old reference.
                continue;
            }
            final File attachmentCopy = new File(attachmentFolder, name);
            TFile.cp(usedOldCopy, attachmentCopy);
            // set the content reference in the backup message to the new copy
            resolver.addMessageLog(IResourcesConstants.MM_COMMAND_COPY_OK, IResourcesResolver.DEFAUL_PREFIX, null);
            attachment.setAttachment(attachmentCopy);
        }
    }

    public IMessages getMessages() {
        return _messages;
    }
}
