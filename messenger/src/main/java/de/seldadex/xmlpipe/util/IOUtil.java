package de.seldadex.xmlpipe.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.commons.logging.Log;

public class IOUtil
{
  public static void closeStreamQuietly(final Closeable stream)
  {
    try
    {
      if ( stream != null )
      {
        stream.close();
      }
    }
    catch ( IOException e )
    {

    }
  }

  public static void closeZipFileQuietly(final ZipFile zipFile)
  {
    try
    {
      if ( zipFile != null )
      {
        zipFile.close();
      }
    }
    catch ( IOException e )
    {
    }
  }

  /**
   * Write a input stream into an out stream.
   * @param in {@link InputStream} can be <code>null</code>.
   * @param out {@link OutputStream} can be <code>null</code>.
   * @return int with the size of the written data.
   */
  public static int write(final InputStream in, final OutputStream out) throws IOException
  {
    if ( in == null ) return 0;
    if ( out == null ) return 0;
    
    byte[] buffer = new byte[8192];
    int size = 0;
    int length = 0;
    while( (length = in.read(buffer)) != -1) {
      size += length;
      out.write(buffer, 0, length);
    }
    
    return size;
  }
  
  /**
   * Get the url to the resource which was found first in the classpath
   * @param resourceName {@link String} with the name of the resource.
   * @param log {@link Log} for logging if several files were found.
   * @return {@link URL} the url of the resource.
   */
  public static URL getResourceURL(final String resourceName,final Log log) throws IOException {
    Enumeration<URL> uiConfigs = Thread.currentThread().getContextClassLoader().getResources(resourceName);
    List<URL> urls = new ArrayList<>();
    
    while(uiConfigs.hasMoreElements()) {
      URL url = uiConfigs.nextElement();
      
      if(!urls.contains(url)) {
        urls.add(url);
      }
    }
    
    switch(urls.size()) {
      case 0: throw new IOException("No resource '" + resourceName + "' found.");
      case 1: break;
      default: if(log != null) {
        log.warn("Duplicate resources for '" + resourceName + "' found. The first found resource will be used.");
        for(URL url : urls) {
          log.warn("   " + url.toString());
        }
      }
    }
     
    return urls.get(0);
  }
  
  public static String getFileNameWithoutExtension(final String fileName) {
    int index = fileName.lastIndexOf('.');
    if(index > 0) {
      return fileName.substring(0, index);
    }
    return fileName;
  }
}
