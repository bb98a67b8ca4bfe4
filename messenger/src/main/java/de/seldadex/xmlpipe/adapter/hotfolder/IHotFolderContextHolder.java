package de.seldadex.xmlpipe.adapter.hotfolder;

import org.apache.camel.CamelContext;

/**
 * Fully responsible for the start and stop process of the hotfolder camel
 * context.
 * 
 * 
 */
public interface IHotFolderContextHolder {

    /**
     * Name of the bean implementing this interface.
     */
    public static final String BEAN_NAME = "HotFolderContextHolder";

    /**
     * @return the camel context hosting the hotfolder listener and sender itself
     */
    public CamelContext getContext();

    /**
     * Used to set the camel context
     * 
     * @param context
     *            the context hosting the hotfolder listener and sender itself
     */
    public void setContext(CamelContext context);

    /**
     * start the hotfolder camel context
     * 
     * @throws Exception
     *             possible Spring/Camel exception occurred by starting
     */
    public void startContext() throws Exception;

    /**
     * stop the hotfolder camel context
     */
    public void stopContext();

}
