/*
 * Lets a bean have its IMessageDAO injected through one setter.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

/**
 * Bean with IMessageDAO
 *
 */
public interface IMessageDAOAware {
    void setMessageDAO(IMessageDAO messageDAO);
}
