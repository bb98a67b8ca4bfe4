package de.seldadex.xmlpipe.messenger.datachannel;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.ChannelResult;
import de.seldadex.xmlpipe.cpp.ICppPartner;

/**
 * The interface for writing to and reading from a data channel.
 */
public interface IChannelManager {

  /**
   * To receive a business message put this method in a thread pool and let it
   * catch all incoming document business messages of the given document type
   *
   * @param message
   * @param documentTypeName
   * @param fromPartner
   * @param toPartner
   * @param encrypted
   * @throws ServiceDecryptionException
   * @throws ServiceUnavailableException
   */
  public void receivePacket(byte[] message, String documentTypeName,
      ICppPartner fromPartner, ICppPartner toPartner, boolean encrypted)
          throws ServiceUnavailableException, ServiceDecryptionException;

  /**
   * To send a business message call this method
   *
   * @param message
   * @param documentTypeName
   * @param fromPartner
   * @param toPartner
   * @param requireEncryption
   * @return
   */
  public ChannelResult sendPacket(byte[] message, String documentTypeName,
      ICppPartner fromPartner, ICppPartner toPartner, boolean requireEncryption);

  /***
   *
   * @param fromPartner
   * @param toPartner
   * @return
   */
  public ChannelResult queryServiceList(ICppPartner fromPartner,
      ICppPartner toPartner);

  /**
   *
   * @param documentTypeName
   * @param info
   */
  public void registerService(String documentTypeName, AdapterInfo info);

  /**
   *
   * @param documentTypeName
   * @param info
   */
  public void unregisterService(String documentTypeName, AdapterInfo info);

  /**
   * Call this method to get the list of all existing Document Type Names and
   * reloading your knowledge of the Document Type Name space
   *
   * @return
   */
  public String[] listServices();
}
