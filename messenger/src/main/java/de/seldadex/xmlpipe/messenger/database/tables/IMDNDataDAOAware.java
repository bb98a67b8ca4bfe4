/*
 * Lets a bean have its IMDNDataDAO injected through one setter.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

/**
 * Bean with IMDNDataDAO
 *
 */
public interface IMDNDataDAOAware {
    void setMDNDataDAO(IMDNDataDAO mdnDataDAO);
}
