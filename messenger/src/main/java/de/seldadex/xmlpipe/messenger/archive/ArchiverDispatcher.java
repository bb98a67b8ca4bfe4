/*
 * Routes each archive operation to one of four archivers, chosen from the messenger configuration
 * at the time of each call. Writes go to the configured archiver. Reads and deletes go to the file
 * system archiver when the reference starts with $WORK or $ARCHIVE, and otherwise to the
 * configured one; for a delete list only the first reference decides. A missing archiver type or a
 * configuration read failure selects the no-op archiver. The legacy response and file-type helpers
 * always use the file system archiver.
 */
package de.seldadex.xmlpipe.messenger.archive;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiverType;
import de.seldadex.xmlpipe.messenger.database.FileType;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import jakarta.xml.bind.JAXBException;

import java.io.File;
import java.io.OutputStream;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class ArchiverDispatcher implements IArchiver
{
	
	private final MessengerConfig messengerConfig;

	private final WebsocketArchiver websocketArchiver;
	/**
	 * The only archiver created here rather than passed in.
	 */
	private final NoneArchiver noneArchiver = new NoneArchiver();
	private final FileSystemArchiver fileSystemArchiver;
	private final DatabaseArchiver databaseArchiver;

	public ArchiverDispatcher(
			MessengerConfig messengerConfig,
			WebsocketArchiver websocketArchiver,
			FileSystemArchiver fileSystemArchiver,
			DatabaseArchiver databaseArchiver)
	{
		this.messengerConfig = messengerConfig;
		this.websocketArchiver = websocketArchiver;
		this.fileSystemArchiver = fileSystemArchiver;
		this.databaseArchiver = databaseArchiver;
	}

	public List<IArchiver.ArchiveResponse> sendFilesToArchive(MessageInfo messageInfo, boolean isFailedMessage, List<IArchiver.File2Archive> files2archive) throws ArchiverException
	{
		return getArchiverInstance().sendFilesToArchive(messageInfo, isFailedMessage, files2archive);
	}

	/**
	 * Compares instances, so the result reflects the configuration at the moment of the call.
	 */
	public boolean isDatabaseArchiver()
	{
		return getArchiverInstance() == databaseArchiver;
	}

	public List<IArchiver.ArchiveResponse> sendWorkDataToArchive(
			final MessageInfo messageInfo,
			final boolean isFailedMessage,
			final Set<FileType> configuredFileTypes
	) throws ArchiverException
	{
		// Checked before delegating, so work data is copied into the database archive only while
		// DATABASE is configured.
		if (!isDatabaseArchiver()) {
			throw new ArchiverException("Direct work-data archiving requires the DATABASE archiver");
		}
		return databaseArchiver.sendWorkDataToArchive(messageInfo, isFailedMessage, configuredFileTypes);
	}

	public void readFileFromArchive(String archiveReference, OutputStream outputStream) throws ArchiverException
	{
		getArchiverInstance(archiveReference).readFileFromArchive(archiveReference, outputStream);
	}

	@Override
	public void deleteFileFromArchive(List<String> archiveReferences2delete) throws ArchiverException
	{
		// A mixed list is routed as a whole by its first reference. For example, ["$WORK/a",
		// "xyz"] goes entirely to the file system archiver.
		getArchiverInstance(archiveReferences2delete).deleteFileFromArchive(archiveReferences2delete);
	}

	public String getArchiverName(){
		return getArchiverInstance().getClass().getSimpleName();
	}

	public List<IArchiver.ArchiveResponse> createLegacyArchiveResponse(final MessageInfo messageInfo)
	{
		return fileSystemArchiver.createLegacyArchiveResponse(messageInfo);
	}

	public FileType getFileType(final MessageInfo info, final File file)
	{
		return FileSystemArchiver.getFileType(info, file);
	}

	private IArchiver getArchiverInstance(final List<String> archiveReferences)
	{
		// A null or empty list falls back to the configured archiver.
		if (Objects.nonNull(archiveReferences) && !archiveReferences.isEmpty()) {
			return getArchiverInstance(archiveReferences.getFirst());
		}
		return getArchiverInstance();
	}

	private IArchiver getArchiverInstance(final String archiveReference)
	{
		final IArchiver currentArchiver = getArchiverInstance();
		// The prefix check is case-sensitive.
		if (Objects.nonNull(archiveReference)
				&& (archiveReference.startsWith("$WORK") || archiveReference.startsWith("$ARCHIVE")))
		{
			return fileSystemArchiver;
		}
		return currentArchiver;
	}

	/**
	 * Resolved from the configuration on every call, so a type changed in the settings applies to
	 * the next archiving (as it does for ArchiveCleanupTask).
	 */
	private IArchiver getArchiverInstance()
	{
		return switch (this.getArchiverType()){
			case FILE_SYSTEM -> this.fileSystemArchiver;
			case WEB_SOCKET -> this.websocketArchiver;
			case DATABASE -> this.databaseArchiver;
			// Any other type, including NONE
			default -> this.noneArchiver;
		};
	}

	/**
	 * Never returns null, because a null type and a JAXBException both map to NONE.
	 */
	private XpArchiverType getArchiverType()
	{
		try
		{
			XpArchiverType type = messengerConfig.getArchiverType();
			if (!Objects.isNull(type))
			{
				return type;
			}
			else{
				return XpArchiverType.NONE;
			}
		} catch (JAXBException e)
		{
			return XpArchiverType.NONE;
		}
	}
}
