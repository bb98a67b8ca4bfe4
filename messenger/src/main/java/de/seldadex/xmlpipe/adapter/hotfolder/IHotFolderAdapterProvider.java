package de.seldadex.xmlpipe.adapter.hotfolder;

import de.seldadex.xmlpipe.adapter.GenericAdapter;

/**
 * Interface used integrate this adapter into the IObjectFactory. It is useful
 * for further configuration (e.g. while init) as well as within the runtime
 * phase.
 * 
 * 
 */
public interface IHotFolderAdapterProvider {

    public static final String BEAN_NAME = "HotFolderAdapterProvider";

    /**
     * Supplies the GenericAdapter for the given internal adapter id.
     */
    public GenericAdapter provideAdapter(String xpAdapterIntId);

}
