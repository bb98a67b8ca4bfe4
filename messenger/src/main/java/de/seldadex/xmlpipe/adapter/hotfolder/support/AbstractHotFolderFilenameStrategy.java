/*
 * Resolves the target File for a back-end message in two stages: a subclass supplies a base file
 * through onGetFile, and getFile then inserts the optional prefix before the name and appends the
 * optional extension. The folder part comes from the CustomNameBuilder given at construction,
 * which getFolder and createParentFolders both evaluate against the message. Prefix and extension
 * can be changed through setters and are read on each getFile call.
 */
package de.seldadex.xmlpipe.adapter.hotfolder.support;

import de.seldadex.xmlpipe.adapter.hotfolder.HotFolderUtil;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class AbstractHotFolderFilenameStrategy implements IHotFolderFilenameStrategy
{
	private final CustomNameBuilder _pathBuilder;
	private String _prefix;
	private String _extension;

	public AbstractHotFolderFilenameStrategy(final CustomNameBuilder pathBuilder)
	{
		super();
		_pathBuilder = pathBuilder;
	}
	public AbstractHotFolderFilenameStrategy(final CustomNameBuilder pathBuilder, final String prefix, final String extension)
	{
		super();
		_pathBuilder = pathBuilder;
		_prefix = prefix;
		_extension = extension;
	}

	protected String getFolder(final BackEndMessage message) throws BackEndMessageException
	{
		return _pathBuilder.build(message);
	}

	protected abstract File onGetFile(final BackEndMessage message) throws BackEndMessageException;

	/**
	 * A null prefix leaves the file untouched, but any non-null prefix rebuilds it from the
	 * absolute path, so a relative file comes back absolute. A blank prefix adds nothing; prefix
	 * 'P' turns /out/a.xml into /out/P-a.xml.
	 */
	protected final File preGetFile(final File file, final BackEndMessage message)
	{
		if (_prefix != null)
		{
			final String filePath = FilenameUtils.getFullPath(file.getAbsolutePath());
			final StringBuilder buffer = new StringBuilder(filePath);

			final String fileName = FilenameUtils.getName(file.getAbsolutePath());
			if (StringUtils.isNotBlank(_prefix))
			{
				buffer.append(_prefix).append("-");
			}
			buffer.append(fileName);

			return new File(buffer.toString());
		}
		return file;
	}

	/**
	 * A null result from onGetFile is returned as is; otherwise the prefix goes on before the
	 * extension, so prefix P and extension xml turn /out/a.xml into /out/P-a.xml.xml.
	 */
	@Override
	public File getFile(final BackEndMessage message) throws BackEndMessageException
	{
		File file = onGetFile(message);

		if (file != null)
		{
			file = preGetFile(file, message);
			file = postGetFile(file, message);
		}
		return file;
	}

	/**
	 * The extension is appended to the full name, not put in place of an existing one; a missing
	 * leading dot is added, so 'xml' and '.xml' give the same result.
	 */
	protected final File postGetFile(final File file, final BackEndMessage message)
	{
		if (_extension != null)
		{
			final StringBuilder buffer = new StringBuilder(file.getAbsolutePath());
			if (StringUtils.isNotBlank(_extension))
			{
				if (!_extension.startsWith("."))
				{
					buffer.append(".");
				}
				buffer.append(_extension);
			}
			return new File(buffer.toString());
		}
		return file;
	}

	@Override
	public String getExtension()
	{
		return _extension;
	}

	@Override
	public void setExtension(final String extension)
	{
		_extension = extension;
	}

	@Override
	public String getPrefix()
	{
		return _prefix;
	}

	@Override
	public void setPrefix(final String prefix)
	{
		_prefix = prefix;
	}

	/**
	 * Synchronized per instance; backslashes become forward slashes before the folder is handed to
	 * HotFolderUtil.
	 */
	@Override
	public synchronized void createParentFolders(final BackEndMessage message) throws BackEndMessageException
	{
		String folderPath = _pathBuilder.build(message);
		folderPath = folderPath.replace('\\', '/');

		HotFolderUtil.createDirectoryIfNotExsists(new File(folderPath));
	}
}
