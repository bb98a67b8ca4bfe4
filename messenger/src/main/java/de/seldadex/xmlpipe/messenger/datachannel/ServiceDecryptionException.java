package de.seldadex.xmlpipe.messenger.datachannel;

/**
 * Exception thrown during 'receivePacket' when implementation of IChannelManager
 * fails to decrypt a message using SSL
 */
public class ServiceDecryptionException extends Exception {

  /**
   * Fixed serialization id. Changing it breaks reading instances serialized earlier.
   */
  private static final long serialVersionUID = -5737545017570086469L;
}
