package de.seldadex.xmlpipe.messenger.service;

import de.seldadex.xmlpipe.messenger.InboundQueueException;
import de.seldadex.xmlpipe.messenger.database.DbException;

import java.io.IOException;

/**
 * <p>
 * Allows generic changes of an adapter status from external applications without
 * knowing details of a specific adapter.<br>
 * The functionality can be changed with the messenger.properties:
 * <ul>
 * <li>messenger.adapters.&lt;adapterLabel>: adapterClass</li>
 * <li>messenger.manager.Adapters.&lt;adapterLabel>.<instance>classname<instance></li>
 * </ul>
 * </p>
 */
public interface IAdapterService {
  /**
   * Changes the status of a message as long as it is inside this adapter
   * @param adapterLabel the label of the adapter where the message is waiting
   * @param messageId the id of the Message
   * @param actionLabel the label of the action to process
   * @throws IOException
   * @throws InboundQueueException
   * @throws ClassNotFoundException
   * @throws DbException
   */
  public void changeAdapter(String adapterLabel, long messageId, String actionLabel) throws InboundQueueException, IOException, ClassNotFoundException, DbException;

  /**
   * Changes the status of a message as long as it is inside this adapter
   * @param adapterLabel the label of the adapter where the message is waiting
   * @param messageId the id of the Message
   * @param actionLabel the label of the action to process
   * @throws IOException
   * @throws InboundQueueException
   * @throws ClassNotFoundException
   * @throws DbException
   */
  public void changeAdapter(String adapterLabel, long messageId, String actionLabel, String filePath) throws IOException, InboundQueueException, ClassNotFoundException, DbException;
}
