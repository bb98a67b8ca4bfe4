package de.seldadex.common.file;

import de.seldadex.common.processcommunication.Terminator;
import de.seldadex.common.processcommunication.Watchable;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * This abstract Class represents a Folder and a Scan Interval.
 * It starts a Thread witch rescans the Folder.<br> 
 * It also can filter the Content of the Folder:
 */
public abstract class FolderMonitor extends Watchable{

	protected int _parallelThreads;
	
	protected long _scanInterval;
	
	protected File _folder;
	
	protected ArrayList<File> _files;
	
	protected FileFilter _filter;
	
	protected boolean _doRun = false;

	protected Terminator _terminator = null;
	
	protected Comparator<File> _fileComparator = new FileComparator();
	
	
	/**
	 * An interrupt during the sleep skips scanFolder for that pass; the loop then checks _doRun
	 * again, so stopScanThread ends it and interruptSleep leads to an immediate scan.
	 */
	protected Thread _scanThread = 
		new Thread( new Runnable() {public void run() {
			while ( _doRun == true ) {
				// One life signal per pass, sent only when a terminator was given.
				if (_terminator != null)  claimALife();
				try {
					// When the processor asked for input, the sleep is skipped and the folder is
					// rescanned at once; scanFolder resets the flag.
					if(!_processorRequestedInput)
						Thread.sleep( _scanInterval );
					scanFolder();
				}catch (InterruptedException ie) {
	    		}
			}
		}
	});	

	
	/**
	 * Set by interruptSleep; cleared at the start of a scan and whenever the parallel limit stops
	 * a handover loop.
	 */
	protected volatile boolean _processorRequestedInput;
	
	/**
	 * Create a FolderMonitor with a Folder and a Scan Intervall.
	 * @param Folder - ActiveDirectory
	 * @param scanInterval - Sleep time for the ScanThread
	 * @throws FileNotFoundException
	 */
	public FolderMonitor(File folder, long scanInterval, IFileProcessor processor)
			throws FileNotFoundException{
		
		// Delegates with no filter and an empty thread name.
		this(folder, scanInterval, processor, null, "");
	}


	/**
	 * Create a FolderMonitor with a Folder and a Scan Intervall.
	 * @param Folder - ActiveDirectory
	 * @param scanInterval - Sleep time for the ScanThread.
	 * @param filter - FileFilter to filter the Content of the Folder.
	 * @throws FileNotFoundException
	 */
	public FolderMonitor(File folder, long scanInterval, IFileProcessor processor
			, FileFilter filter)
			throws FileNotFoundException{
		
		this(folder, scanInterval, processor,filter, "");
	}

	/**
	 * Create a FolderMonitor with a Folder and a Scan Intervall.
	 * @param Folder - ActiveDirectory
	 * @param scanInterval - Sleep time for the ScanThread.
	 * @param filter - FileFilter to filter the Content of the Folder.
	 * @param threadName to identenify the Threads
	 * @throws FileNotFoundException
	 */
	public FolderMonitor(File folder, long scanInterval, IFileProcessor processor,
			FileFilter filter, String threadName)
			throws FileNotFoundException{
		
		// A parallelThreads of 0 means no limit on the number of files in process.
		this(folder, scanInterval, 0, processor, filter, threadName);
	}
	
	/**
	 * Create a FolderMonitor with a Folder and a Scan Intervall.
	 * @param Folder - ActiveDirectory
	 * @param scanInterval - Sleep time for the ScanThread.
	 * @param parallelThreads the Number of processes that can concurrently be in process
	 * @param filter - FileFilter to filter the Content of the Folder.
	 * @param threadName to identenify the Threads
	 * @throws FileNotFoundException
	 */
	public FolderMonitor(File folder, long scanInterval, int parallelThreads,
			IFileProcessor processor, FileFilter filter, String threadName)
			throws FileNotFoundException{
		
		this(folder, scanInterval, parallelThreads,processor, filter, threadName,null);
	}

	/**
	 * Create a FolderMonitor with a Folder and a Scan Intervall.
	 * @param Folder - ActiveDirectory
	 * @param scanInterval - Sleep time for the ScanThread.
	 * @param parallelThreads the Number of processes that can concurrently be in process
	 * @param filter - FileFilter to filter the Content of the Folder.
	 * @param threadName to identenify the Threads
	 * @param terminator a component to terminate the thread if some sort of trouble occurs, i.e. the scan thread doesn't tet back life signals (must implement "Terminatable")
	 * @throws FileNotFoundException
	 */
	public FolderMonitor(File folder, long scanInterval, int parallelThreads,
			IFileProcessor processor, FileFilter filter, String threadName, Terminator terminator)
			throws FileNotFoundException{

			this._filter = filter;
			this._folder = folder;
			this._files = new ArrayList<File>();
			this._scanInterval = scanInterval;
			this._parallelThreads = parallelThreads;
			this._terminator = terminator;
			
			// Only existence is checked; if the path is a plain file, listFiles returns null and
			// every scan finds nothing.
			if(!this._folder.exists()){
				throw new FileNotFoundException("The folder '"+this._folder.getAbsolutePath()+"' does not exists.");
			}
			
			// Example: threadName "in" and folder "/data/x" give "in:FolderMonitor-ScanThread:x".
			this._scanThread.setName(threadName+":FolderMonitor-ScanThread:"+this._folder.getName());
	}
	
	/**
	 * Main Method to Scan the Folder.
	 */
	protected abstract void scanFolder();
	
	/**
	 * Start the ScanThread.
	 */
	public void startScanThread(){
		this._doRun = true;
		
		// A daemon thread does not keep the JVM alive. A Thread starts only once, so a second
		// start, even after stopScanThread, throws IllegalThreadStateException.
		this._scanThread.setDaemon(true);
		this._scanThread.start();
	}
	
	/**
	 * Stop the ScanThread.
	 */
	public void stopScanThread(){
		// The flag is cleared before the interrupt, so the woken thread leaves the loop instead of
		// scanning.
		this._doRun = false;
		this._scanThread.interrupt();
	}

	/**
	 * Returns the Current Filter. 
	 * @return Current Filter.
	 */
	public FileFilter getFilter(){
		return this._filter;
	}

	/**
	 * Returns the Current Folder.
	 * @return File
	 * @return Current Folder
	 */
	public File getFolder(){
		return this._folder;
	}

	/**
	 * Returns the current scanInterval.
	 * @return Current scanInterval
	 */
	public long getScanInterval(){
		return this._scanInterval;
	}

	/**
	 * Sets the Filter.
	 * @param filter for setting the new Filter.
	 */
	public void setFilter(FileFilter filter){
		this._filter = filter;
	}

	/**
	 * Sets the Folder.
	 * @param folder - for setting the new Folder.
	 */
	public void setFolder(File folder){
		// Neither renames the scan thread nor checks that the new folder exists.
		this._folder = folder;
	}

	/**
	 * Sets the current scanInterval.
	 * @param scanInterval - for setting the new scanInterval.
	 */
	public void setScanInterval(long scanInterval) {
		this._scanInterval = scanInterval;
	}

	
	/**
	 * Thread might be blocked from processor thread in order to wait until folder changes again
	 * This method allows to stop any action at this point through a new call to {@link #scanFolder}
	 */
	public void interruptSleep() {
		// The interrupt ends a running sleep, and the flag makes the following pass skip the
		// sleep.
		this._processorRequestedInput = true;
		this._scanThread.interrupt();
	}
}
