/*
 * Reports removed, modified and new files in that order to an IModFileProcessor, from the scan
 * thread of FolderMonitor. _files holds the files known after the previous pass and _modifiedMap
 * their recorded timestamps. scanFolder takes every file still listed out of _files, so whatever
 * is left there has been removed. Each handler stops early once the processor has parallelThreads
 * files in process, and files left unreported come up again in a later pass. The processor's
 * finishedScan runs at the end of every pass.
 */
package de.seldadex.common.file;

import de.seldadex.common.processcommunication.Terminator;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * This Class represents a Folder and an scanInterval.
 * It starts a Thread witch rescans the Folder.<br> 
 * It also can filter the Content of the Folder:s 
 */
public class ModFilesFolderMonitor extends FolderMonitor {
	
	private Logger _logger = Logger.getLogger(ModFilesFolderMonitor.class);
	
	/**
	 * Last-modified time recorded when a file was reported; every file carried in _files across
	 * passes has an entry here, which the modified check in scanFolder relies on.
	 */
	private Map<File, Long> _modifiedMap;
	
	/**
	 * Kept with this type because the base constructors take the processor but do not store it,
	 * and the process* calls below need the IModFileProcessor methods.
	 */
	protected IModFileProcessor _processor = null;
	
	/**
	 * Create a FolderMonitor.
	 * @param Folder - ActiveDirectory
	 * @param scanInterval - Sleep time for the ScanThread.
	 * @throws FileNotFoundException
	 */
	public ModFilesFolderMonitor(File folder, long scanInterval,
			IModFileProcessor processor)
	throws FileNotFoundException{
		
		super(folder, scanInterval, processor);
		_modifiedMap = new TreeMap<File, Long>();
		_processor = processor;
	}
	
	public ModFilesFolderMonitor(File folder, long scanInterval,
			IModFileProcessor processor, FileFilter filter)
	throws FileNotFoundException{
		
		super(folder, scanInterval, processor, filter);
		_modifiedMap = new TreeMap<File, Long>();
		_processor = processor;
	}

	public ModFilesFolderMonitor(File folder, long scanInterval,
			IModFileProcessor processor, FileFilter filter, String threadName)
	throws FileNotFoundException{
		
		super(folder, scanInterval, processor, filter, threadName);
		_modifiedMap = new TreeMap<File, Long>();
		_processor = processor;
	}

	public ModFilesFolderMonitor(File folder, long scanInterval, int parallelThreads,
			IModFileProcessor processor, FileFilter filter, String threadName)
	throws FileNotFoundException{
		
		super(folder, scanInterval, parallelThreads, processor, filter, threadName);
		_modifiedMap = new TreeMap<File, Long>();
		_processor = processor;
	}
	
	public ModFilesFolderMonitor(File folder, long scanInterval, int parallelThreads,
			IModFileProcessor processor, FileFilter filter, String threadName, Terminator terminator)
	throws FileNotFoundException{
		
		super(folder, scanInterval, parallelThreads, processor, filter, threadName,terminator);
		_modifiedMap = new TreeMap<File, Long>();
		_processor = processor;
	}
	
	/**
	 * Scan the Folder
	 * Search for new Files and Removed Files.
	 */
	protected void scanFolder(){
		
		List<File> tempFiles = new Vector<File>();
		List<File> newFiles = new Vector<File>();
		List<File> modFiles = new Vector<File>();
		File[] fileList =  null;

		// Cleared at the start of each pass so the scan thread sleeps before the next one unless
		// interruptSleep is called again.
		this._processorRequestedInput = false;
		
		if(_filter == null){
			fileList = this._folder.listFiles();
		} else {
			fileList = this._folder.listFiles(_filter);
		}

		// listFiles returns null when the folder cannot be listed; the loop is then skipped and
		// every known file is handled as removed.
		for(int i = 0; fileList != null && i < fileList.length; i++){
			int index = this._files.indexOf(fileList[i]);
			
			if(index == -1){
				newFiles.add(fileList[i]);
				this._logger.debug("found new file in the folder");
						
			} else{
				// The same file with a different timestamp is taken out of _files so that only
				// vanished files remain there; e.g. recorded 1000 and now 2000 goes to modFiles,
				// while 1000 and 1000 is kept as unchanged.
				if (_modifiedMap.get(this._files.get(index)).longValue()!=fileList[i].lastModified()){
					this._logger.debug("found modified file in the folder");
					modFiles.add(this._files.get(index));
					this._files.remove(index);
				}
				else{
					tempFiles.add(this._files.get(index));
					this._files.remove(index);
				}
			}
		}

		if(!this._files.isEmpty()){
			processRemovedFiles();
		}
		if (!modFiles.isEmpty()){
			processModifiedFiles(tempFiles,modFiles);
		}
		if (!newFiles.isEmpty()){
			processNewFiles(tempFiles,newFiles);
		}
		
		finishedScan();
		
		// Removed files left here because the parallel limit stopped the loop are kept, so the
		// next pass reports them again.
		if(!this._files.isEmpty()){
			tempFiles.addAll(this._files);
			this._files.clear();
			this._logger.error("Not all File were processed");
		} 
		// tempFiles becomes the known set for the next pass; new or modified files that were
		// skipped or cut off by the limit are not in it, so the next pass reports them as new.
		this._files.addAll(tempFiles);
		this._logger.debug("scan of Folder "+this._folder.getName()+" completed ");
	}
	
	protected void finishedScan(){
		this._processor.finishedScan();
	}
	
	protected void processRemovedFiles (){
		
		Collections.sort(this._files,_fileComparator);
		
		Iterator it = this._files.iterator();
		while(it.hasNext()){
			// A parallelThreads of 0 means no limit; with a limit of 2 and 2 files in process the
			// loop stops and the rest of _files stays behind.
			if(this._parallelThreads != 0 && this._processor.getNumberOfFilesInProcess() >= this._parallelThreads){
				this._processorRequestedInput = false;
				break;
			}
			
			File current = (File)it.next();
			if(!this._processor.currentlyProcesses(current) && this._processor != null){
				this._processor.processRemoved(current);
				_modifiedMap.remove(current);
			}
			// The entry leaves the list even when the processor is still busy with the file; in
			// that case no removal is reported and its timestamp stays in the map.
			it.remove();
		}
	}
	
protected void processNewFiles (List<File> tempFiles, List<File> newFiles){
		
		Collections.sort(newFiles, _fileComparator);
		Iterator it = newFiles.iterator();
		while(it.hasNext()){

			if(this._parallelThreads != 0 && this._processor.getNumberOfFilesInProcess() >= this._parallelThreads){
				this._processorRequestedInput = false;
				break;
			}
			File current = (File)it.next();
			// A file deleted since the listing or still in process gets no timestamp and is not
			// kept, so the next pass finds it as new.
			if(current.exists() && !this._processor.currentlyProcesses(current)&& this._processor != null){
				this._processor.processNew(current);
				_modifiedMap.put(current, current.lastModified());
				tempFiles.add(current);
				this._logger.debug("copy new file to temp");
			}
			it.remove();
		}
}
	
protected void processModifiedFiles (List<File> tempFiles, List<File>modFiles){
	
	Collections.sort(modFiles,_fileComparator);
	
	Iterator it = modFiles.iterator();
	while(it.hasNext()){
		if(this._parallelThreads != 0 && this._processor.getNumberOfFilesInProcess() >= this._parallelThreads){
			this._processorRequestedInput = false;
			break;
		}
		
		File current = (File)it.next();
		if(current.exists() && !this._processor.currentlyProcesses(current) && this._processor != null){
			this._processor.processModified(current);
			// The timestamp is read after processModified returns, so changes the processor makes
			// to the file during that call are not seen as modifications next pass.
			_modifiedMap.put(current, current.lastModified());
			tempFiles.add(current);}
		it.remove();
	}
}
}
