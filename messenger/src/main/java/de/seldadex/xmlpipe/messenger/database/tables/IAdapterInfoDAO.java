/*
 * Declares storage of adapter records keyed by a String id, the service names attached to an
 * adapter, and the lifecycle calls init, restoreAdapters, dbConsistencyCheck and dbCleanup.
 */
package de.seldadex.xmlpipe.messenger.database.tables;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.messenger.database.DbException;

/**
 * DAO Adapter Info
 *
 */
public interface IAdapterInfoDAO {
    void addAdapter(AdapterInfo adapterInfo) throws DbException;

    void removeAdapter(String adapterid) throws DbException;

    /**
     * returns Adapter info for an adapter id
     */
    AdapterInfo getAdapter(String id);

    /**
     * The service calls and getAdapter declare no DbException, unlike adding and removing an
     * adapter.
     */
    void addService(String adapterId, String service);

    void removeService(String adapterId, String service);

    void init() throws DbException;

    void restoreAdapters() throws DbException;

    void dbConsistencyCheck() throws DbException;

    void dbCleanup() throws DbException;
}
