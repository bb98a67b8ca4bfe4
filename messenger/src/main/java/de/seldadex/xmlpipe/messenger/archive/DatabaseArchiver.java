/*
 * Archives message files as compressed rows through MessageArchiveDataDAO. Files sent here are
 * deflated on the way in and inflated on the way out. The reference ID the DAO returns becomes the
 * archive reference. Work-data archiving is handed to ArchiveCompletionService, which does the
 * copy and the metadata update in one transaction.
 */
package de.seldadex.xmlpipe.messenger.archive;

import de.seldadex.xmlpipe.messenger.database.FileType;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.MessageArchiveDataDAO;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.zip.DeflaterInputStream;
import java.util.zip.InflaterOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DatabaseArchiver implements IArchiver
{
	private static final Logger log  = LogManager.getLogger("Messenger.DatabaseArchiver");
	private final MessageArchiveDataDAO messageArchiveDataDAO;
	private final ArchiveCompletionService archiveCompletionService;

	public DatabaseArchiver(
			final MessageArchiveDataDAO messageArchiveDataDAO,
			final ArchiveCompletionService archiveCompletionService
	)
	{
		this.messageArchiveDataDAO = messageArchiveDataDAO;
		this.archiveCompletionService = archiveCompletionService;
	}

	public List<ArchiveResponse> sendWorkDataToArchive(
            final MessageInfo messageInfo,
            final boolean isFailedMessage,
            final Set<FileType> configuredFileTypes
    ) throws ArchiverException
    {
        return archiveCompletionService.completeDatabaseArchive(messageInfo, isFailedMessage, configuredFileTypes);
    }

	public List<ArchiveResponse> sendFilesToArchive(MessageInfo messageInfo, boolean isFailedMessage, final List<File2Archive> files2archive) throws ArchiverException {

		List<ArchiveResponse> responses = new ArrayList<>();

		for (File2Archive file2Archive : files2archive)
		{
			try
			{
				// Stored under the message timestamp, and each file gets its own reference.
				String referenceID = messageArchiveDataDAO.storeMessageArchiveData( new DeflaterInputStream(file2Archive.inputStream()), messageInfo.getTimestamp());

				responses.add(new ArchiveResponse(referenceID, file2Archive.fileName(), file2Archive.fileType()));
			}
			catch (Exception e)
			{
				// Stops at the first failing file and returns no responses for the files before
				// it.
				throw new ArchiverException(e.getMessage(), e);
			}

		}

		return responses;
	}

	public void readFileFromArchive(String archiveReference, OutputStream outputStream) throws ArchiverException {
		try {
			log.debug("Reading archive file: {}", archiveReference);
			// The inflater wraps the caller's stream and decompresses the bytes the DAO writes
			// into it.
			messageArchiveDataDAO.readMessageArchiveFromDB(archiveReference, new InflaterOutputStream(outputStream));
		} catch (Exception e) {
			throw new ArchiverException(e.getMessage(), e);
		}
	}

	@Override
	public void deleteFileFromArchive(List<String> archiveReferences2delete) throws ArchiverException
	{
		try{
			// Deleted one by one; a failure ends the loop and leaves the remaining references
			// untouched.
			for (String archiveReference : archiveReferences2delete)
			{
				messageArchiveDataDAO.deleteMessageArchiveDataById(archiveReference);
			}
		}
		catch (Exception e)
		{
			throw new ArchiverException(e.getMessage(), e);
		}
	}
}
