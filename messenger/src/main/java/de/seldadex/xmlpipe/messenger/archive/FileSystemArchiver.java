package de.seldadex.xmlpipe.messenger.archive;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.XpMessageSerializer;
import de.seldadex.xmlpipe.messenger.database.FileType;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TFileOutputStream;
import de.schlichtherle.truezip.file.TVFS;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stores archived files in the archive folder, or the failed archive folder for failed messages:
 * <pre>
 * &lt;archive&gt;/inbound|outbound/yyyy/mm/dd/&lt;message database id&gt;[.zip]/file
 * </pre>
 * Attachments go to the "attachments" subfolder. With archive compression on, the message folder
 * is a zip file (not for failed messages). References are the folder strings of {@link IFolders}
 * ("$ARCHIVE/...", "$ARCHIVE_FAILED/...", "$WORK/..."); paths inside a zip are read through it.
 */
public class FileSystemArchiver implements IArchiver
{
	private static final Logger log = LogManager.getLogger("Messenger.FileSystemArchiver");

	private static final String ATTACHMENTS_FOLDER = "attachments";

	private final MessengerConfig messengerConfig;
	private final IFolders folders;

	public FileSystemArchiver(final MessengerConfig messengerConfig, final IFolders folders)
	{
		this.messengerConfig = messengerConfig;
		this.folders = folders;
	}

	@Override
	public List<ArchiveResponse> sendFilesToArchive(final MessageInfo messageInfo, final boolean isFailedMessage,
			final List<File2Archive> files2archive) throws ArchiverException
	{
		final boolean compress = !isFailedMessage && messengerConfig.isArchiveCompression();
		final String folderName = messageInfo.getDatabaseId() + (compress ? ".zip" : "");
		final TFile messageFolder = new TFile(getDateFolder(isFailedMessage ? folders.getArchiveFailedFolder()
				: folders.getArchiveFolder(), messageInfo), folderName);

		final List<ArchiveResponse> responses = new ArrayList<>();
		try
		{
			for (final File2Archive file2Archive : files2archive)
			{
				final TFile target = file2Archive.fileType() == FileType.ATTACHMENT
						? new TFile(new TFile(messageFolder, ATTACHMENTS_FOLDER, TArchiveDetector.NULL), file2Archive.fileName(), TArchiveDetector.NULL)
						: new TFile(messageFolder, file2Archive.fileName(), TArchiveDetector.NULL);
				target.getParentFile().mkdirs();
				try (OutputStream out = new TFileOutputStream(target))
				{
					file2Archive.inputStream().transferTo(out);
				}
				responses.add(new ArchiveResponse(folders.convertFolderToString(target), file2Archive.fileName(),
						file2Archive.fileType()));
			}
			if (compress)
			{
				TVFS.umount(messageFolder);
			}
		} catch (IOException e)
		{
			if (compress)
			{
				unmountQuietly(messageFolder);
			}
			throw new ArchiverException("Could not archive files of message " + messageInfo.getDatabaseId()
					+ " to " + messageFolder, e);
		}
		log.debug("Archived {} files to {}", responses.size(), messageFolder);
		return responses;
	}

	@Override
	public void readFileFromArchive(final String archiveReference, final OutputStream outputStream) throws ArchiverException
	{
		final TFile file = toTFile(folders.convertStringToFolder(archiveReference));
		if (!file.isFile())
		{
			unmountQuietly(file);
			throw new ArchiverException("Archive file " + archiveReference + " not found");
		}
		try
		{
			try (InputStream in = new TFileInputStream(file))
			{
				in.transferTo(outputStream);
			}
			unmount(file);
		} catch (IOException e)
		{
			unmountQuietly(file);
			throw new ArchiverException("Could not read archive file " + archiveReference, e);
		}
	}

	@Override
	public void deleteFileFromArchive(final List<String> archiveReferences2delete) throws ArchiverException
	{
		for (final String archiveReference : archiveReferences2delete)
		{
			final TFile file = toTFile(folders.convertStringToFolder(archiveReference));
			try
			{
				if (file.exists())
				{
					file.rm();
					// an emptied attachments folder and then message folder go as well
					TFile folder = file.getParentFile();
					for (int i = 0; i < 2 && folder != null && isEmptyFolder(folder); i++)
					{
						final TFile parent = folder.getParentFile();
						folder.rm();
						folder = parent;
					}
				}
				unmount(file);
			} catch (IOException e)
			{
				throw new ArchiverException("Could not delete archive file " + archiveReference, e);
			}
		}
	}

	/**
	 * Lists the files of a message archived by the former archiver, which kept only the message
	 * folder (or zip) in the database.
	 *
	 * @param messageInfo the message
	 * @return one response per file below the message folder, empty if there is none
	 */
	public List<ArchiveResponse> createLegacyArchiveResponse(final MessageInfo messageInfo)
	{
		final List<ArchiveResponse> responses = new ArrayList<>();
		final File messageFolder = messageInfo.getMessageFolder();
		if (messageFolder != null)
		{
			final TFile folder = new TFile(messageFolder);
			addLegacyFiles(messageInfo, folder, responses);
			try
			{
				unmount(folder);
			} catch (IOException e)
			{
				log.warn("Could not unmount {}: {}", folder, e.toString());
			}
		}
		return responses;
	}

	private void addLegacyFiles(final MessageInfo messageInfo, final TFile fileOrFolder, final List<ArchiveResponse> responses)
	{
		if (fileOrFolder.isDirectory())
		{
			final TFile[] files = fileOrFolder.listFiles(TArchiveDetector.NULL);
			if (files != null)
			{
				for (final TFile file : files)
				{
					addLegacyFiles(messageInfo, file, responses);
				}
			}
		} else if (fileOrFolder.isFile())
		{
			responses.add(new ArchiveResponse(folders.convertFolderToString(fileOrFolder), fileOrFolder.getName(),
					getFileType(messageInfo, fileOrFolder)));
		}
	}

	/**
	 * Tells the type of a message file by its name, as the former archiver chose which files to
	 * keep.
	 *
	 * @param messageInfo the message the file belongs to
	 * @param file        the file (only its name and its folder's name are used)
	 * @return the file type, {@link FileType#UNKNOWN} for other files
	 */
	public static FileType getFileType(final MessageInfo messageInfo, final File file)
	{
		final String fileName = file.getName();
		final File parent = file.getParentFile();
		// An empty payload name makes every ".rsa" file a signature, as before.
		final String payloadFileName = messageInfo.getPayloadFile() == null ? "" : messageInfo.getPayloadFile().getName();

		if (parent != null && ATTACHMENTS_FOLDER.equals(parent.getName()))
		{
			return FileType.ATTACHMENT;
		} else if (fileName.equals("packaging_envelope.xml") || fileName.equals("headers.txt"))
		{
			return FileType.PACKAGING_ENVELOPE;
		} else if (fileName.equals(XpMessageSerializer.MESSAGE_BACKUP_FILE))
		{
			return FileType.PAYLOAD_TECHNICAL;
		} else if (fileName.equals(payloadFileName) || fileName.equals(ArchiveProcessor.PAYLOAD_ORG_XML))
		{
			return FileType.PAYLOAD;
		} else if (fileName.equals("xp_backendmessage.xml"))
		{
			return FileType.BACKEND_ENVELOPE;
		} else if (fileName.equals(payloadFileName + ".p7s")
				|| (fileName.startsWith(payloadFileName) && fileName.endsWith(".rsa"))
				|| fileName.equals(payloadFileName + ".xmlsec")
				|| fileName.equals(payloadFileName + ".p7smime"))
		{
			return FileType.SIGNATURE;
		} else if (fileName.equals(messageInfo.getSenderId() + ".cer"))
		{
			return FileType.CERTIFICATE;
		}
		return FileType.UNKNOWN;
	}

	// Only the folders may be zip files, a file itself (e.g. a zipped payload) is never entered.
	private static TFile toTFile(final File file)
	{
		return new TFile(new TFile(file.getParentFile()), file.getName(), TArchiveDetector.NULL);
	}

	private static boolean isEmptyFolder(final TFile folder)
	{
		final String[] entries = folder.list();
		return entries != null && entries.length == 0;
	}

	private static void unmount(final TFile file) throws IOException
	{
		final TFile archive = file.isArchive() ? file : file.getTopLevelArchive();
		if (archive != null)
		{
			TVFS.umount(archive);
		}
	}

	private static void unmountQuietly(final TFile file)
	{
		try
		{
			unmount(file);
		} catch (IOException e)
		{
			log.warn("Could not unmount {}: {}", file, e.toString());
		}
	}

	// <root>/inbound|outbound/yyyy/mm/dd of the message time
	private static File getDateFolder(final File root, final MessageInfo messageInfo)
	{
		final Calendar date = Calendar.getInstance();
		date.setTimeInMillis(messageInfo.getTimestamp());
		final DecimalFormat twoDigits = new DecimalFormat("00");
		return new File(root, (messageInfo.isInbound() ? IFolders.INBOUND : IFolders.OUTBOUND) + File.separator
				+ date.get(Calendar.YEAR) + File.separator + twoDigits.format(date.get(Calendar.MONTH) + 1L)
				+ File.separator + twoDigits.format(date.get(Calendar.DAY_OF_MONTH)));
	}
}
