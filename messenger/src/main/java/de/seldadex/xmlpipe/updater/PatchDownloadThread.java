/*
 * Runs a daemon thread that asks XPPatchDownloader once a day whether a patch is available and,
 * when one is, sets a flag and writes an event log entry that links to the patch notes. Another
 * thread can then call downloadPatch, which downloads to a temporary file, moves it to
 * updater/callalor-patch.jar beside the XP home and records the file size. shutdown ends the loop
 * by clearing the run flag and interrupting the sleep. The jar, properties and notes URIs share
 * one base taken from the messenger properties.
 */
package de.seldadex.xmlpipe.updater;

import de.seldadex.common.file.FileUtils;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.messenger.transport.HttpProvider;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;
import de.seldadex.xmlpipe.security.CallalorAuthenticator;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This thread will periodically check for an XP update once a day and optionally
 * allow it to be downloaded.
 */
public class PatchDownloadThread extends Thread
{
	/**
	 * Base used when the callalor.update.download property is not set; the getPatch*URI methods
	 * append the file names.
	 */
	private static final String DEFAULT_PATCH_URI = "http://updates.vendor.example/downloads/xp/3.3/updates"; //$NON-NLS-1$
	private static final String PROPERTY_PATCH = "callalor.update.download"; //$NON-NLS-1$
	
	/**
	 * Prefixed to the patch version to form the event id, so each version gets its own log entry.
	 */
	private static final String EVENT_ID = "patch"; //$NON-NLS-1$

	private static Log _log = LogFactory.getFactory().getInstance("Messenger.PatchDownloadThread");
	private boolean _keepRunning;
	private final XPPatchDownloader _downloader;
	private final IServerConfigBean _serverConfig;
	private final MessengerConfig _messengerConfig;
	private final EventLog _eventLog;
	private final CallalorAuthenticator _authenticator;
	private final IMessengerProperties _messengerProperties;
	
	/**
	 * Set only by the check loop; it is not reset in this class.
	 */
	private boolean _patchAvailable;
	/**
	 * Size of the file moved by the last downloadPatch call, or 0 when that call did not finish a
	 * download.
	 */
	private long _patchSize;
	
  
  public PatchDownloadThread( final TransportProviderFactory transportProviderFactory ,IServerConfigBean serverConfig,MessengerConfig messengerConfig,EventLog eventLog, CallalorAuthenticator authenticator, final IMessengerProperties messengerProperties )
  {
    super( "PatchDownloadThread" );
    _serverConfig = serverConfig;
    _messengerConfig = messengerConfig;
    _eventLog = eventLog;
    _authenticator = authenticator;
    // As a daemon, the thread does not keep the JVM alive if shutdown is never called.
    setDaemon( true );
    _log.debug("Starting up the PatchDownloadThread.");
    _keepRunning = true;
    // Must be assigned before the downloader is built, because getPatchFileURI and
    // getPatchPropertiesURI read it.
    _messengerProperties = messengerProperties;
    
    // NumberUtils.toLong returns 0 when the build number is not numeric.
    _downloader = new XPPatchDownloader((HttpProvider) transportProviderFactory.getTransportProvider(getPatchFileURI()),getPatchFileURI(),getPatchPropertiesURI(),de.seldadex.xmlpipe.Constants.getXP_VERSION(),org.apache.commons.lang3.math.NumberUtils.toLong(de.seldadex.xmlpipe.Constants.getBuildNumber()));
  }
  
  
  public void run()
  {
    // If the sleep is interrupted while the flag is still true, the next check runs at once
    // instead of after 24 hours.
    while( _keepRunning )
    {
      try
      {
        // Failures of a check are only logged, so an unreachable server does not end the thread.
        try
        {
          if ( _log.isDebugEnabled() ) _log.debug( "Checking for an update." );          
          
          if ( _downloader.isPatchAvailable())
          {
        	_log.debug("An update for CallalorXP is available.");
            _patchAvailable = true;
            _eventLog.writeOK(EVENT_ID + _downloader.getPatchVersion(), "Messenger","updater.updater_available", "", new String[0],getPatchNotesURI());
          }
          else
          {
            if ( _log.isTraceEnabled() ) _log.trace( "No update for CallalorXP available." );
          }
        }
        catch ( Exception e )
        {
          // The thread then sleeps 86,400,000 ms, which is 24 hours and fits in an int.
          _log.error( e.getMessage() );
        }

        // Every 24 hours
        sleep(1000*60*60*24);
        
      }
      catch ( InterruptedException ie )
      {
        _log.debug( "sleep was interrupted" );
      }
    }
  }
  
  
  /**
   * Shuts down this thread, it will be interrupted soon during a sleep state
   * and it will terminate.
   */
  public void shutdown()
  {
    // The flag is cleared before the interrupt so that the woken loop sees false and exits.
    _keepRunning = false;
    this.interrupt();
  }

  /**
   * Downloads a patch from the update server.
   * 
   * This method is blocking and can take a while before coming back to the calling thread.
   * 
   * @return true if a patch has been successfully downloaded, false if not
   * @throws IOException if an error occurred while writing the patch to disk
   */
  public boolean downloadPatch() throws IOException
  {
	  _patchSize = 0;
	  
	  // Asks the downloader directly, so this works even before the background loop has run a
	  // check.
	  if(_downloader.isPatchAvailable()) {
		  _log.debug("starting download of patch");
	      File tmpPatch = _downloader.downloadPatch();
	      
	      // A null file means no download, and _patchSize stays 0.
	      if(tmpPatch == null) {
	    	  return false;
	      }
	      
	      // For example, XP home /opt/xp/home gives /opt/xp/updater/callalor-patch.jar.
	      File patch = new File(_serverConfig.getXpHome().getParentFile(), "updater/callalor-patch.jar");
	      if(patch.exists()) {
	    	  patch.delete();
	      }
	      
	      de.seldadex.common.file.FileUtils.move(tmpPatch, patch);
	      
	      _log.info("download of patch completed.");
	      // Measured on the moved file, for comparison with getExpectedPatchSize.
	      _patchSize = patch.length();
	      
	      return true;
	  }
	  
	  return false;
  }
  
  public boolean isPatchAvailable() {
	  return _patchAvailable;
  }
  
  public long getPatchSize() {
	  return _patchSize;
  }

  public long getExpectedPatchSize() {
	  return _downloader.getPatchSize();
  }
  
  public String getPatchVersion() {
	  return _downloader.getPatchVersion();
  }
  
  public String getPatchFileURI() {
      return _messengerProperties.getProperty(PROPERTY_PATCH, DEFAULT_PATCH_URI) + "/callalor-patch.jar"; //$NON-NLS-1$
  }
  
  public String getPatchPropertiesURI() {
      return _messengerProperties.getProperty(PROPERTY_PATCH, DEFAULT_PATCH_URI) + "/callalor-patch.properties"; //$NON-NLS-1$
  }
  
  public String getPatchNotesURI() {
      return _messengerProperties.getProperty(PROPERTY_PATCH, DEFAULT_PATCH_URI) + "/callalor-patch.html"; //$NON-NLS-1$
  }
  
}
