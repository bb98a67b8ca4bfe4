package de.seldadex.xmlpipe.updater;

import java.io.IOException;

/**
 * downloadPatch reports failure two ways, a false return or an IOException, so callers must handle
 * both.
 */
public interface IPatchDownloadThread {
	
	/**
	 * Downloads the patch.
	 * @return Returns true if the method succeeds or false if not.
	 */
	public boolean downloadPatch() throws IOException;
	
	public boolean isPatchAvailable();
	
	public long getPatchSize();
	
	public long getExpectedPatchSize();
	
	public String getPatchVersion();
	
	public String getPatchFileURI();
	
	public String getPatchPropertiesURI();
	
	public String getPatchNotesURI();
}
