package de.seldadex.xmlpipe.messenger.datachannel;

/**
 * Implement this interface when your class wants to grab the IChannelManager
 * interface from DI
 */
public interface IChannelManagerAware {
  /**
   * Injection point: the container passes in the IChannelManager this object should use.
   */
  void setChannelManager(IChannelManager manager);
}
