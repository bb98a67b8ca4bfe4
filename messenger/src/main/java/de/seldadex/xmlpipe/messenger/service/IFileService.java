package de.seldadex.xmlpipe.messenger.service;

import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>
 * Allows users to process message data and to retreive their own <code>IMessages'</code> implementations.
 * </p>
 * <p>
 * Functionality can be changed by confiuring <code>messenger.properties</code>:
 * <ul>
 * <li>messenger.fileService.manager.module: manager</li>
 * <li>messenger.manager.fileService.&lt;instance>: classname&lt;instance></li>
 * </ul>
 * </p>
 */
public interface IFileService {
  /**
   * Returns the implementation of <code>IMessages'</code> implementation
   * @return the IMessages implementation (external module)
   */
  public IMessages getMessages();

  /**
   * Copies message data to the designated target directory using the <code>MessageInfo</code> and <code>XpMessage</code>.
   * NOTE: This method should only be used from ONE batch Adapter! Behaviour when using it from multiple adapters is undefined
   * @param xpMessage the message to store (MessageType.FULL)
   * @param messageInfo the message info to generate filename from
   * @param filePath target path
   * @throws FileNotFoundException
   * @throws IOException
   */
  public void copyMessageDataToFolder(XpMessage xpMessage, MessageInfo messageInfo, File filePath) throws FileNotFoundException, IOException;
}
