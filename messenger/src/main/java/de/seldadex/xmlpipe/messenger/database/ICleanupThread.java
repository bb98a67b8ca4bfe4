package de.seldadex.xmlpipe.messenger.database;

/**
 * Interface for a cleanup thread.
 * 
 *
 */
public interface ICleanupThread {

  /**
   * One day in ms: 24 * 3600 * 1000 = 86,400,000.
   */
  static final long DAY = 24 * 3600 * 1000L;

  public void start();

  public void shutdown();

}
