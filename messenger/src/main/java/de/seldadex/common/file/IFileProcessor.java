package de.seldadex.common.file;

import java.io.File;

/**
 * Interface for Processor using FolderMonitor. 
 */
public interface IFileProcessor {

	/**
	 * This method has to return true if currently the File is in a process.
	 * @param File that is in Process
	 * @return true if currently the File is in a proccess
	 */
	public boolean currentlyProcesses (File f);
	
	/**
	 * Returns the number of current processes
	 * @return the number of files currently in process
	 */
	public int getNumberOfFilesInProcess();
	
	/**
	 * This method is called when a new File exists.
	 * The processor should check if still exists.
	 * @param File that is new
	 */
	public void process(File f);
}
