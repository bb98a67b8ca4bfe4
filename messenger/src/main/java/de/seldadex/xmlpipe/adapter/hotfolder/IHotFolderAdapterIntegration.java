package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.message.BackEndMessage;

import java.io.File;
import java.util.Collection;

/**
 * Interface used to integrate this adapter into the IObjectFactory. It is used
 * by the corresponding bean to hide the implementation detail from XMLPIPE.
 * 
 */
public interface IHotFolderAdapterIntegration {

    /**
     * Name of the bean implementing this interface.
     */
    public static final String BEAN_NAME = "HotFolderAdapterIntegration";

    /**
     * Builds a BackEndMessage from the file and its attachments according to the given message
     * type.
     */
    public BackEndMessage createMessage(HotFolderMessageType messageType, File file, Collection<File> attachments);

}
