package de.seldadex.xmlpipe.config;

import java.io.File;
import java.io.IOException;

/**
 * Common interface for the messenger core properties.
 */
public interface IMessengerProperties {

  /**
   * Looks up a property by key. The overload below also takes a default value.
   */
  public String getProperty(String key);

  /**
   *
   * @param key
   * @param def
   */
  public String getProperty(String key, String def);

  /**
   * Developer mode flag.
   */
  public boolean isDeveloperMode();

  /**
   * Stores the merged properties to the given file.
   *
   * @param allProperties
   */
  public void storeMergedProperties(File allProperties) throws IOException;

}
