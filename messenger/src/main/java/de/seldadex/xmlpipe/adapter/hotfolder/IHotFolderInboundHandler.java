/*
 * Three entry points, each taking the same log, hotfolder configuration, filename strategy and
 * back-end message and returning a MessageResult. They are split by whether the message is a
 * regular message, a test message or an acknowledgement.
 */
package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.support.IHotFolderFilenameStrategy;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.util.logging.Log;

/**
 * Handler for messages received by the hotfolder adapter
 * 
 *
 */
public interface IHotFolderInboundHandler {

	public static final String BEAN_NAME = "HotFolderInboundHandler";
	
	public MessageResult receiveMessage(Log log, HotFolderCfg hotFolderCfg,
			IHotFolderFilenameStrategy hotFolderFilenameStrategy,
			BackEndMessage backEndMessage);

	public MessageResult receiveTestMessage(Log log, HotFolderCfg hotFolderCfg,
			IHotFolderFilenameStrategy hotFolderFilenameStrategy,
			BackEndMessage backEndMessage);

	public MessageResult receiveAcknowledgement(Log log,
			HotFolderCfg hotFolderCfg,
			IHotFolderFilenameStrategy hotFolderFilenameStrategy,
			BackEndMessage backEndMessage);
	
}
