package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.config.IKeystoreBean;

/**
 * Beans that receive an IKeystoreBean through setter injection implement this.
 */
public interface IKeystoreBeanAware {
    /**
     * Inject keystoreBean
     *
     * @param keystoreBean The Keystoreoperations
     */
    void setKeyStoreBean(IKeystoreBean keystoreBean);
}
