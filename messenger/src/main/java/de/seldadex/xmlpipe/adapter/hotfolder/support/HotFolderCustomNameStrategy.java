/*
 * Places each message in a folder built from the inbox pattern under a name built from the
 * filename pattern, and rejects names that would leave that folder.
 */
package de.seldadex.xmlpipe.adapter.hotfolder.support;

import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;

import java.io.File;
import java.nio.file.Path;

public class HotFolderCustomNameStrategy extends AbstractHotFolderFilenameStrategy
{
	private final CustomNameBuilder _filenameBuilder;

	public HotFolderCustomNameStrategy(final String inboxPattern, final String filenamePattern)
	{
		super(new CustomNameBuilder(inboxPattern, false));
		_filenameBuilder = new CustomNameBuilder(filenamePattern);
	}

	@Override
	protected File onGetFile(final BackEndMessage message) throws BackEndMessageException
	{
		final String folder = getFolder(message);
		final String filename = _filenameBuilder.build(message);
		final File file = new File(folder, filename);
		// Both paths are made absolute and normalized before comparing, so '../x.xml' under /out
		// resolves to /x.xml and is rejected, as is '.' which resolves to the folder itself.
		if (!isInsideFolder(folder, file))
		{
			throw new IllegalArgumentException("File name points outside of the target folder: " + filename);
		}
		return file;
	}

	private static boolean isInsideFolder(final String folder, final File file)
	{
		final Path base = new File(folder).toPath().toAbsolutePath().normalize();
		final Path target = file.toPath().toAbsolutePath().normalize();
		return target.startsWith(base) && !target.equals(base);
	}
}
