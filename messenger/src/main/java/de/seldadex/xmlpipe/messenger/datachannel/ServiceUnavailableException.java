package de.seldadex.xmlpipe.messenger.datachannel;

/**
 * Exception thrown during 'receivePacket' when implementation of IChannelManager
 * fails to forward a messge to an adapter
 */
public class ServiceUnavailableException extends Exception {
  /**
   * Fixed serialization id. Changing it breaks reading instances serialized earlier.
   */
  private static final long serialVersionUID = -1535677741748652417L;
}
