package de.seldadex.xmlpipe.adapter.hotfolder;

import org.springframework.context.ApplicationContext;

/**
 * Facade to the adapter instances.
 * 
 */
public interface IHotFolderAdapter {

    /**
     * Default name of the hotfolder adapter bean
     */
    public static final String DEFAULT_HOTFOLDER_BEAN_NAME = "hotfolderAdapter";

    /**
     * Set the application context used to create this bean, it will be used
     * later as the context parent of the spring context hosting all hotfolder
     * beans
     * 
     * @param parentContext
     *            normally the core context
     */
    public void setParentApplicationContext(ApplicationContext parentContext);

}
