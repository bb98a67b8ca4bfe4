/*
 * Declares how a message's content file and attachments are copied into a destination folder
 * before redelivery; FileService repoints the message's references to the copies and logs each
 * copy through the resolver.
 */
package de.seldadex.xmlpipe.messenger.service;

import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.resources.IResourcesResolver;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public interface IFileService {

    public void copyMessageDataToFolder(final XpMessage message, final MessageInfo info,
                                        final File destinationFolder, final IResourcesResolver resolver)
            throws FileNotFoundException, IOException;

    IMessages getMessages();

}
