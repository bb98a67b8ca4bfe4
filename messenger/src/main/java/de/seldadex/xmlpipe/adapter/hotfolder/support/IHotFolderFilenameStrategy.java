/*
 * Contract for turning a back-end message into a target file, with a settable name prefix and
 * extension, and for creating the message's parent folders.
 */
package de.seldadex.xmlpipe.adapter.hotfolder.support;

import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.BackEndMessageException;

import java.io.File;

public interface IHotFolderFilenameStrategy
{
	File getFile(BackEndMessage message) throws BackEndMessageException;

	void setExtension(String extension);

	String getExtension();

	String getPrefix();

	void setPrefix(String prefix);

	void createParentFolders(BackEndMessage message) throws BackEndMessageException;
}
