package de.seldadex.util.dime.mesh;

import java.util.Set;

/**
 *  Keeps track of the locations of resources, held under leases.
 */
public interface ResourceTracker extends ResourceTrackerSource {
    Set getLocations(Urn urn);
    /**
     * Returns the granted lease duration in seconds.
     */
    long addLease(Lease lease);
    long getMaxLease();
    void addExternalIp(String ip);
}
