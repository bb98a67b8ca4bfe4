/*
 * Contract for sending a file and its attachments through a hotfolder adapter, described by a
 * message type and a HotFolderCfg.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;

import java.io.File;
import java.util.Collection;

public interface IHotFolderAdapterService {

	public static final String BEAN_NAME = "HotFolderAdapterService";

	public boolean sendMessage(IHotFolderAdapterProvider adapterProvider, HotFolderMessageType messageType, HotFolderCfg hotFolderCfg, File file, Collection<File> attachments);

	/**
	 * Same as the shorter overload, but it also takes a JMS delivery mode.
	 */
	public boolean sendMessage(IHotFolderAdapterProvider adapterProvider, HotFolderMessageType messageType, HotFolderCfg hotFolderCfg, String jmsDeliveryMode, File file, Collection<File> attachments);

}
