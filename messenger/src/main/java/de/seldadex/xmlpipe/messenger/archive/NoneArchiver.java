/*
 * Archiving backend that does nothing: sending returns no responses, and reading or deleting
 * writes nothing and throws nothing.
 */
package de.seldadex.xmlpipe.messenger.archive;

import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.io.OutputStream;
import java.util.List;

public class NoneArchiver implements IArchiver{
    @Override
    public List<ArchiveResponse> sendFilesToArchive(MessageInfo messageInfo, boolean isFailedMessage, List<File2Archive> files2archive) throws ArchiverException {
        // List.of() is immutable, so a caller adding to this result gets
        // UnsupportedOperationException.
        return List.of();
    }

    @Override
    public void readFileFromArchive(String archiveReference, OutputStream outputStream) throws ArchiverException {

    }

    @Override
    public void deleteFileFromArchive(List<String> archiveReferences2delete) throws ArchiverException {

    }
}
