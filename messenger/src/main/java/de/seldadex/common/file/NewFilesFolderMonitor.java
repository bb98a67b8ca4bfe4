/*
 * Hands every file found in the folder to an IFileProcessor and keeps no memory of files seen
 * before. A new listing is taken only once the previous one has been drained, so a pass cut short
 * by the parallel limit resumes with the leftover files instead of reading the folder again.
 */
package de.seldadex.common.file;

import de.seldadex.common.processcommunication.Terminator;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Iterator;

/**
 * This Class represents a Folder and an scanInterval.
 * It starts a Thread witch rescans the Folder.<br> 
 * It also can filter the Content of the Folder:s 
 */
public class NewFilesFolderMonitor extends FolderMonitor {

/**
 * Stored here because the base constructors do not keep the processor.
 */
private IFileProcessor _processor = null;

	protected boolean processOnlyNewFiles;
	
	/**
	 * Create a FolderMonitor.
	 * @param Folder - ActiveDirectory
	 * @param scanInterval - Sleep time for the ScanThread.
	 * @throws FileNotFoundException
	 */
	public NewFilesFolderMonitor(File folder, long scanInterval,
			IFileProcessor processor)
	throws FileNotFoundException{
		
		super(folder, scanInterval, processor);
		
		this._processor = processor;
	}
	
	public NewFilesFolderMonitor(File folder, long scanInterval,
			IFileProcessor processor, FileFilter filter)
	throws FileNotFoundException{
		
		super(folder, scanInterval, processor, filter);
		
		this._processor = processor;
	}

	public NewFilesFolderMonitor(File folder, long scanInterval,
			IFileProcessor processor, FileFilter filter, String threadName)
	throws FileNotFoundException{
		
		super(folder, scanInterval, processor, filter, threadName);
		
		this._processor = processor;
	}

	public NewFilesFolderMonitor(File folder, long scanInterval, int parallelThreads,
			IFileProcessor processor, FileFilter filter, String threadName)
	throws FileNotFoundException{
		
		super(folder, scanInterval, parallelThreads, processor, filter, threadName);
		
		this._processor = processor;
	}
	
	public NewFilesFolderMonitor(File folder, long scanInterval, int parallelThreads,
			IFileProcessor processor, FileFilter filter, String threadName, Terminator terminator)
	throws FileNotFoundException{
		
		super(folder, scanInterval, parallelThreads, processor, filter, threadName,terminator);
		
		this._processor = processor;
	}

	/**
	 * Scan the Folder
	 * Search for new Files and Removed Files.
	 */
	protected void scanFolder(){
		
		// The folder is read only when the list is empty; e.g. after a listing of 5 files where
		// the limit stops the loop after 2, the following passes work through the other 3 before
		// the folder is listed again.
		if(this._files.size() == 0){
			
			this._processorRequestedInput = false;
			
			File[] fileList =  null;

			if(_filter == null){
				fileList = this._folder.listFiles();
			} else {
				fileList = this._folder.listFiles(_filter);
			}

			for(int i = 0; fileList != null && i < fileList.length; i++){
					this._files.add(fileList[i]);
			}

		}

		Collections.sort(this._files,_fileComparator);
		
		Iterator it = this._files.iterator();
		while(it.hasNext()){
			// 0 disables the limit; breaking leaves the files not yet visited in _files for the
			// next pass.
			if(this._parallelThreads != 0 && this._processor.getNumberOfFilesInProcess() >= this._parallelThreads){
				this._processorRequestedInput = false;
				break;
			}
			
			File current = (File)it.next();
			// A file that has vanished or is still in process is dropped from the list unreported;
			// if it is still in the folder it is offered again at the next listing.
			if(current.exists() && !this._processor.currentlyProcesses(current) && this._processor != null){
				this._processor.process(current);
			}
			
			it.remove();
		}

	}

}
