package de.seldadex.common.file;

import java.io.File;

/**
 * With this Interface you can change Files too
 */
public interface IModFileProcessor extends IFileProcessor{

	/**
	 * this method is called when a new File exists.
	 * The processor should check if still exists.
	 * @param File that is new
	 */
	public void processNew(File f);
	
	/**
	 * this method is called when a File is removed from Folder
	 * @param File that is remove
	 */
	public void processRemoved(File f);
	
	/**
	 * This method is called when a File has changed.
	 * the FolderMonitor use alread indentifyed Files
	 * The processor should check if still exists.
	 * @param File that has changed
	 */
	public void processModified(File f);
	
	
	/**
	 * because multiple threads will receive verifications concurrently,  
	 * Processors employing the {@link ModFilesFolderMonitor} should provide proper 
	 * synchronization, but are allowed to wait until all signals have been received 
	 * (or at least one time interrupt the thread) until the processor is ready to 
	 * return from it as all files have been analyzed
	 */
	public void finishedScan();
}
