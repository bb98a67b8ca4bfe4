package de.seldadex.common.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 
 * This class is a utility class to listen to changes in the file system 
 * based on timestamp comparison. The caller is provided interval time for
 * back and forth of the time check.
 * 
 *
 */
public class FileChangeWatcher	{
	
	private  ArrayList<IFileChangeListener> _listeners = new ArrayList<IFileChangeListener>();
	private File _file;
	private long _timestamp;	
	private long _checkInterval;
	private boolean _keepRunning;
	private Thread _watcherThread;
	
	/**
	 *	Instantiates a new file change watcher. 
	 */	
	public FileChangeWatcher( File file , long checkInterval)	{
		
		_file = file;
		_timestamp = file.lastModified();
		_checkInterval = checkInterval;
	} 
	
	/**
	 *	Instantiates a new file change watcher. 
	 */	
	public FileChangeWatcher( File file , long checkInterval, IFileChangeListener fileChangeListener)	{
		this ( file , checkInterval);
		addFileChangeListener( fileChangeListener );
	}
	
	private synchronized void notifyListeners()	{
		
		Iterator iterator = _listeners.iterator();
        while (iterator.hasNext()) {
            IFileChangeListener listener = (IFileChangeListener) iterator.next();
            listener.fileChangedEvent( );
        }
	} 
	
	/**
	 *	Starts a daemon thread that checks the file's timestamp periodically
	 *	and notifies the registered listeners when it changes
	 */	
	public void startWatcher()	{
		
		_keepRunning = true;
		_watcherThread = new Thread(new Runnable()	{
			
			public void run()	{
				while( _keepRunning )	{
					try	{
						Thread.sleep( _checkInterval );
						
						long currentTimestamp = _file.lastModified();
						if( _timestamp != currentTimestamp)	{
							_timestamp = currentTimestamp;
							notifyListeners();
						} 
					} catch ( InterruptedException e) {
						_keepRunning = false;
					}
				}
			}
		},"FileChangeWatcher - " + _file.getName());
		_watcherThread.setDaemon(true);
		_watcherThread.start( );		
	} 
	
	/**
	 *	Stops this file watcher by interrupting the thread 
	 */	
	public void stopWatcher()	{
		_keepRunning = false;		
		if( _watcherThread != null)	{
			_watcherThread.interrupt( );
		} 
	} 
	
	/**
	 *	Adds a new file change listener 
	 */	
	public synchronized void addFileChangeListener( IFileChangeListener fileChangeListener)	{
		_listeners.add(fileChangeListener);
	}
	
	/**
	 *	Removes a file change listener 
	 */	
	public synchronized boolean removeFileChangeListener( IFileChangeListener fileChangeListener)	{
		return _listeners.remove(fileChangeListener);
	}
}
