package de.seldadex.xmlpipe.messenger.transport;

/**
 * Lifecycle order: init() once properties are loaded, then getTransportProvider(id), and
 * shutdown() before the messenger terminates.
 */
public interface ITransportProviderFactory {
  
  /**
   * init method to be called after properties are initialized
   */
  void init();
  
  /**
   * returns a transport instance
   * 
   * @param id user defined transport provider identifier
   * @return
   */
  BaseTransportProvider getTransportProvider(String id);
  
  /**
   * shutdown method to be called before messenger terminates
   */
  void shutdown();
  
}
