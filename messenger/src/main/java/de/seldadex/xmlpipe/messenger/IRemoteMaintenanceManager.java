package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.cpp.ICppPartner;

/**
 * Interface for the remote maintenance manager.
 *
 */
public interface IRemoteMaintenanceManager {
    
    /**
     * Add a new partner, received from the CPP.
     * 
     * @param partner The new partner.
     */
    void addPartner(ICppPartner partner);
    
    /**
     * Remove an existing partner from the remote maintenance manager.
     *  
     * @param partner The partner to be removed.
     */
    void removePartner(ICppPartner partner);
    
    /**
     * Check if a given localId is part of a blocking remote maintenance partner block.
     * 
     * @param localId The localId to be checked.
     * @return <b>True</b>, if the localId is part of a blocking remote maintenance partners block.
     * <b>False</b> otherwise.
     */
    boolean isBlocked(String localId);
}
