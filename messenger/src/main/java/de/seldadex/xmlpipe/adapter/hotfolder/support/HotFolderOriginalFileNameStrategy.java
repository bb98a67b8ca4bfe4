/*
 * Places each message under its original file name, taken from the OriginalFilename processing
 * directive, in a folder built from the inbox pattern; the base class then applies the prefix and
 * extension given here.
 */
package de.seldadex.xmlpipe.adapter.hotfolder.support;

import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;

import java.io.File;
import java.nio.file.Path;

import org.apache.commons.lang3.StringUtils;

public class HotFolderOriginalFileNameStrategy extends AbstractHotFolderFilenameStrategy
{
	public HotFolderOriginalFileNameStrategy(final String inboxPattern, final String prefix, final String extension)
	{
		super(new CustomNameBuilder(inboxPattern, false), prefix, extension);
	}

	@Override
	protected File onGetFile(final BackEndMessage message) throws BackEndMessageException
	{
		final String originalFilename = message.getProcessingDirectiveAsString("OriginalFilename");
		// A missing or blank directive, or a name that resolves outside the folder such as
		// '../x.xml' or onto the folder itself, raises IllegalArgumentException.
		if (StringUtils.isNotBlank(originalFilename))
		{
			final String folder = getFolder(message);
			final File file = new File(folder, originalFilename);
			if (!isInsideFolder(folder, file))
			{
				throw new IllegalArgumentException("Original-Filename points outside of the target folder: " + originalFilename);
			}
			return file;
		}
		else
		{
			throw new IllegalArgumentException("Original-Filename is not set");
		}
	}

	private static boolean isInsideFolder(final String folder, final File file)
	{
		final Path base = new File(folder).toPath().toAbsolutePath().normalize();
		final Path target = file.toPath().toAbsolutePath().normalize();
		return target.startsWith(base) && !target.equals(base);
	}

}
