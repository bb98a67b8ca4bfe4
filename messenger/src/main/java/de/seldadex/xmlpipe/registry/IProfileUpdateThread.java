package de.seldadex.xmlpipe.registry;

/**
 * interface for a profile update thread
 */
public interface IProfileUpdateThread extends Runnable {
  /**
   * start() and shutdown() control the thread. The work itself runs in run().
   */
  void start();
  void shutdown();
}
