package de.seldadex.xmlpipe.updater;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.messenger.transport.HttpProvider;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class XPPatchDownloader
{
  private static Log _log = LogFactory.getFactory().getInstance( "Messenger.XPPatchDownloader" );
  
  private static final String PROPERTY_BUILD_NUMBER = "callalor.buildnumber";  //$NON-NLS-1$
  private static final String PROPERTY_PATCH_SIZE = "callalor.patchsize"; //$NON-NLS-1$
  private static final String PROPERTY_XP_VERSION = "callalor.version"; //$NON-NLS-1$
  private static final String PROPERTY_XP_MIN_VERSION = "callalor.min.version"; //$NON-NLS-1$
  private static final String PROPERTY_JAVA_MIN_VERSION = "java.min.version"; //$NON-NLS-1$

  private final HttpProvider _httpProvider;
  private final String _patchFileURI;
  private final String _patchPropertiesURI;
  private final long _buildNumber;
  private final String _installedXpVersion;
  
 
  private long _patchSize;
  private String _patchVersion;
  
  public XPPatchDownloader(final HttpProvider httpProvider, final String patchFielURI, final String patchPropertiesURI,  final String installedXpVersion, final long buildNumber)
  {    
    super();
    _httpProvider = httpProvider;
    _patchFileURI = patchFielURI;
    _patchPropertiesURI = patchPropertiesURI;
    _installedXpVersion = installedXpVersion;
    _buildNumber = buildNumber;
  }   
  
  /**
   * Download the patch properties and check if a patch is available.
   * The patch must be newer than the installed CallalorXP version, or have the same
   * version and a greater build number. Additionally check the minimal CallalorXP version
   * and the minimal Java version defined by the patch.
   * @return true if a patch is available and can be installed, false otherwise
   */
  public boolean isPatchAvailable()
  {
      File propertiesFile = download(_patchPropertiesURI);
      if(propertiesFile != null && propertiesFile.isFile()) {
      	InputStream in = null;
    	  try {
    		  in = new BufferedInputStream(Files.newInputStream(propertiesFile.toPath()));
              Properties properties = new Properties();           
              properties.load(in);
              
    		  String xpVersion = properties.getProperty(PROPERTY_XP_VERSION);
    		  String buildNumber = properties.getProperty(PROPERTY_BUILD_NUMBER);
              String xpMinVersion = properties.getProperty(PROPERTY_XP_MIN_VERSION);
              String javaMinVersion = properties.getProperty(PROPERTY_JAVA_MIN_VERSION);
              
              if(StringUtils.isBlank(xpMinVersion) || 
            		  StringUtils.isBlank(javaMinVersion) || 
            		  StringUtils.isBlank(xpVersion) ||
            		  StringUtils.isBlank(buildNumber)) {
            	  return false;
              }
              
              long patchBuildNumber = Long.parseLong(properties.getProperty(PROPERTY_BUILD_NUMBER));
              if(!checkPatchVersion(xpMinVersion, xpVersion, patchBuildNumber)) {
            	  return false;
              }
              
              if(!checkJavaVersion(javaMinVersion)) {
            	  return false;
              }
              
              _patchSize = Long.parseLong(properties.getProperty(PROPERTY_PATCH_SIZE));
              
              _patchVersion = xpVersion + " (Build " + buildNumber + ")";
		
              return true;
		} catch(Exception e) {
			_log.warn("Error occurred while checking for messenger updates: " + e.getMessage());
			return false;
		} finally {
			IOUtil.closeStreamQuietly(in);
			try {
				propertiesFile.delete();
			}catch(Exception ex) {}
		}
      }
        
      return false;
  }
  
  private boolean checkJavaVersion(final String javaMinVersion) {
	  String[] runningJavaVersion = System.getProperty("java.version").split("_");
	  String[] requiredMinVersion = javaMinVersion.split("_");

	  switch(Util.compareVersions(runningJavaVersion[0], requiredMinVersion[0])) {
	  case -1: return false;
	  case 0: 
		  if(requiredMinVersion.length > 1) {
			  return Integer.parseInt(runningJavaVersion[1]) >= Integer.parseInt(requiredMinVersion[1]);
		  }
		  break;
	  default: break;
	  }
	  
	  return true;	  
  }
  
  private boolean checkPatchVersion(final String xpMinVersion, final String patchVersion, final long patchBuildNumber) {
	  
	  if(Util.compareVersions(_installedXpVersion, xpMinVersion) < 0) {
		  return false;
	  }

	  switch(Util.compareVersions(_installedXpVersion, patchVersion)) {
	  case -1:
		  break;
	  case 0:
		  if(patchBuildNumber <= _buildNumber) {
			  return false;
		  }
		  break;
	  case 1:
		  return false;
	  	default: 
	  		break;
	  }
	  
	  return true;
  }
  
  /**
   * Download the patch file into a temporary file.
   * @return {@link File} temporary if the file is created, null otherwise
   */
  public File downloadPatch() {
      return download(_patchFileURI);
  }
  
  /**
   * Create a temporary file ,request the data from the web site and
   * store it into the temporary file.
   * @param uriAsString {@link String} with the uri to download.
   * @return {@link File} temporary if the file is created, null otherwise
   */
  private File download(final String uriAsString) {

    File file = null;
    URI uri = null;
    
    try {
      uri = new URI(uriAsString);
      file = File.createTempFile("CallalorPathDownloader", "file");
      
      ProviderResponse response = _httpProvider.getData(file, null, uri, null, null, null, null, 60);
      
      if (response.isFailed() || response.isAuthorizationFailed()) {
		   try {file.delete();} catch(final Exception e){}
		   file = null;
	  }
      
    }
    catch (Exception e) {
      _log.warn("Could not download file '" + uriAsString + "': " + e.getMessage());
      if(file != null) {
    	  try {file.delete();} catch(final Exception e1){}
    	  file = null;
      }
    }
    
    return file;
  }
  
  public long getPatchSize() {
	  return _patchSize;
  }
  
  public String getPatchVersion() {
	  return _patchVersion;
  }
}
