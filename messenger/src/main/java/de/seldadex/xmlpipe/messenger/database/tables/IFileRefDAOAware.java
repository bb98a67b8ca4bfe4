/*
 * Lets a bean have its IFileRefDAO injected through one setter.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

/**
 * Bean with IFileRefDAO
 *
 */
public interface IFileRefDAOAware {
    void setFileRefDAO(IFileRefDAO fileRefDAO);
}
