/*
 * Decides which files a Camel file consumer picks up from a hot folder. Directories always pass; a
 * regular file must exist, end in a configured extension, be older than the minimum age if one is
 * set, and sit directly in the base folder or, in subdir mode, exactly one level below it.
 * baseFolder must be set before accept is called.
 */
package de.seldadex.xmlpipe.adapter.hotfolder.support;

import de.seldadex.xmlpipe.adapter.hotfolder.HotFolderAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.camel.component.file.GenericFile;
import org.apache.camel.component.file.GenericFileFilter;
import org.apache.commons.lang3.StringUtils;

public class HotFolderFileFilter<T> implements GenericFileFilter<T>
{
	private File baseFolder;
	private boolean subdir = false;
	private List<String> extensions;
	private Integer minAge;

	@Override
	public boolean accept(final GenericFile<T> file)
	{
		// Taken once so the age check uses a single reference time.
		final long systemTime = System.currentTimeMillis();

		final File realFile = (File) file.getFile();

		if (realFile.isDirectory())
		{
			return true;
		}

		if (!realFile.exists())
		{
			if (HotFolderAdapter.LOG.isTraceEnabled())
			{
				HotFolderAdapter.LOG.trace("File will be ignored: {}, the file does not exist.", realFile.getAbsolutePath());
			}
			return false;
		}

		// Matching is case-insensitive because addExtension stores extensions in lower case, so
		// 'ORDER.XML' passes for 'xml'; with no extensions configured every file is rejected.
		final String lowercaseFileName = realFile.getName().toLowerCase();

		boolean found = false;
		for (final String extension : getExtensions())
		{
			if (lowercaseFileName.endsWith("." + extension))
			{
				found = true;
				break;
			}
		}

		if (!found)
		{
			if (HotFolderAdapter.LOG.isTraceEnabled())
			{
				HotFolderAdapter.LOG.trace("File will be ignored: {}, not acceptable file name: {}.", realFile.getAbsolutePath(), realFile.getName());
			}
			return false;
		}

		// minAge is given in seconds; files modified more recently are skipped
		if (minAge != null)
		{
			final long lastModified = realFile.lastModified();
			// A lastModified of 0 means the time is unknown and skips the check, as does a minAge
			// of 0 or less. With minAge 30, a file modified 10 s ago has age 10000 ms, which is at
			// most 30000, so it is skipped.
			final long fileAge = systemTime - lastModified;
			if (lastModified > 0 && (minAge.intValue() > 0 && minAge.intValue() * 1000 >= fileAge))
			{
				if (HotFolderAdapter.LOG.isTraceEnabled())
				{
					HotFolderAdapter.LOG.trace("File will be ignored: {}, minimum age was too small {} ms.", realFile.getAbsolutePath(), Long.valueOf(fileAge));
				}
				return false;
			}
		}

		if (isSubdir())
		{
			// In subdir mode the grandparent must equal baseFolder: base/partnerA/x.xml passes,
			// while base/x.xml and base/a/b/x.xml do not.
			final File partnerFolder = realFile.getParentFile();
			if (partnerFolder == null)
			{
				if (HotFolderAdapter.LOG.isTraceEnabled())
				{
					HotFolderAdapter.LOG.trace("File will be ignored: {}, no parent folder found.", realFile.getAbsolutePath());
				}
				return false;
			}

			final File outboxFolder = partnerFolder.getParentFile();
			if (baseFolder.equals(outboxFolder))
			{
				if (HotFolderAdapter.LOG.isTraceEnabled())
				{
					HotFolderAdapter.LOG.trace("File is included: {}", realFile.getAbsolutePath());
				}
				return true;
			}
			else
			{
				if (HotFolderAdapter.LOG.isTraceEnabled())
				{
					HotFolderAdapter.LOG.trace("File will be ignored: {}", realFile.getAbsolutePath());
				}
				return false;
			}
		}
		else
		{
			// File.equals compares path strings, so baseFolder and scanned files must use the same
			// path form to match.
			final File outboxFolder = realFile.getParentFile();
			if (baseFolder.equals(outboxFolder))
			{
				if (HotFolderAdapter.LOG.isTraceEnabled())
				{
					HotFolderAdapter.LOG.trace("File is included: {}", realFile.getAbsolutePath());
				}
				return true;
			}
			else
			{
				if (HotFolderAdapter.LOG.isTraceEnabled())
				{
					HotFolderAdapter.LOG.trace("File will be ignored: {}, baseFolder: {}, fileFolder: {}.", realFile.getAbsolutePath(), baseFolder, outboxFolder);
				}
				return false;
			}

		}
	}

	public File getBaseFolder()
	{
		return baseFolder;
	}

	public void setBaseFolder(final File baseFolder)
	{
		this.baseFolder = baseFolder;
	}

	public List<String> getExtensions()
	{
		// Created lazily so accept and callers never see null.
		if (extensions == null)
		{
			extensions = new ArrayList<String>();
		}

		return extensions;
	}

	public void addExtension(final String extension)
	{
		if (StringUtils.isBlank(extension))
		{
			return;
		}
		getExtensions().add(extension.toLowerCase());
	}

	public boolean isSubdir()
	{
		return subdir;
	}

	public void setSubdir(final boolean subdir)
	{
		this.subdir = subdir;
	}

	public long getMinAge()
	{
		return minAge.intValue();
	}

	public void setMinAge(final Integer minAge)
	{
		this.minAge = minAge;
	}
}
