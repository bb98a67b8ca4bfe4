/*
 * Keeps leased mappings from URNs to location URLs and tells registered listeners when a URN or
 * one of its locations first appears. addLease caps each lease at a maximum that grows with the
 * tracker's age. It then stores the lease in a per-URN map keyed by URL and in a URL-indexed map,
 * or renews the stored lease for the same pair, and fires events once its locks are released.
 * getLocations returns a URN's URLs whose leases are still live, dropping expired ones from the
 * per-URN map as it scans.
 */
package de.seldadex.util.dime.mesh;

import de.seldadex.util.dime.util.ReflectiveEventDispatch;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract  class AbstractResourceTracker implements ResourceTracker {
    /**
     * Maps each URN to an inner map of URL to Lease.
     */
    private HashMap leasesByUrn      = new HashMap();
    /**
     * Maps URL to Lease across all URNs, so a URL leased under a second URN replaces its entry
     * here.
     */
    private HashMap leasesByLocation = new HashMap();
    private ReflectiveEventDispatch listeners;

    /**
     * No-op here; NameToLocationsDiscoverer passes observed IP header values to this method.
     */
    public void addExternalIp(String ip) {}

    public AbstractResourceTracker(ReflectiveEventDispatch d) {
        this.listeners = d;
    }

    public AbstractResourceTracker() {
        this(new ReflectiveEventDispatch());
    }

    private long created = System.currentTimeMillis();

    /**
     * Both caps are in seconds: 600 for the initial cap and 86400 for the final cap.
     */
    private long initialMax = 10 * 60;
    private long finalMax   = 24 * 60 * 60;

    public void setInitialMaxLease(int min) {
        this.initialMax = min;
    }

    public void setFinalMaxLease(int max) {
        this.finalMax = max;
    }

    private double growthRate = 2;

    public void setGrowthRate(double rate) {
        this.growthRate = rate;
    }

    public long getMaxLease() {
        // The cap grows by growthRate seconds for each second of the tracker's age and is clamped
        // between initialMax and finalMax; with the defaults an age of 0 s gives 600, 1000 s gives
        // 2000, and 43200 s or more gives 86400.
        long retval = Math.max(initialMax, Math.min(finalMax, (int)(growthRate * (System.currentTimeMillis() - created) / 1000)));
        System.out.println(new StringBuffer("getMaxLease=>").append(retval).toString());

        return retval;
    }

    public long addLease(Lease lease) {
        System.err.println(new StringBuffer().append("ResourceTracker.addLease(requested:").append(lease).append(")").toString());

        if(lease.isExpired()) return Lease.LEASE_DENIED;

        // Deny leases that are too long, and shorten duration
        lease.setDuration(Math.min(getMaxLease(), lease.getRemaining()));

        Urn urn = lease.getUrn();
        String url = lease.getUrl();


        boolean fireUrn = false;
        boolean fireUrl = false;

        // Store the URN
        synchronized(leasesByLocation) {
            synchronized(leasesByUrn) {
                HashMap inner;

                if((inner = (HashMap) leasesByUrn.get(urn)) == null) {
                    leasesByUrn.put(urn, inner = new HashMap());
                    fireUrn = true;
                }

                Lease old;
                if((old = (Lease) inner.get(url)) == null) {
                    inner.put(url, lease);
                    fireUrl = true;
                    leasesByLocation.put(url, lease);
                }
                else {
                    // For a duplicate URN and URL pair, the stored lease is renewed with the new,
                    // already capped duration and is returned instead; no events fire.
                    old.setDuration(lease.getRemaining());
                    lease = old;
                }
            }
        }

        // Events fire after both locks are released, so listeners run without the tracker's maps
        // locked.
        if(fireUrn) listeners.fire(new ResourceTrackerEvent(this, urn), ResourceTrackerListener.RESOURCE_ADDED);
        if(fireUrl) listeners.fire(new ResourceTrackerEvent(this, urn, url), ResourceTrackerListener.LOCATION_ADDED);

        System.err.println(new StringBuffer().append("ResourceTracker.addLease(granted:").append(lease).append(")").toString());
        // Returns the granted duration in seconds, at most getMaxLease(); an already expired
        // request got LEASE_DENIED (0) above.
        return lease.getRemaining();
    }

    public Set getLocations(Urn urn) {
        synchronized(leasesByUrn) {
            HashMap inner;

            // An unknown URN gives the shared immutable empty set rather than a new set.
            if((inner = (HashMap) leasesByUrn.get(urn)) == null)
                return Collections.EMPTY_SET;

            HashSet retval = new HashSet();

            for(Iterator i = inner.entrySet().iterator(); i.hasNext();) {
                Map.Entry me = (Map.Entry)i.next();

                // Expired leases are removed from the per-URN map during this scan, so the
                // returned set holds only live locations.
                if(((Lease)me.getValue()).isExpired()) {
                    i.remove();
                }
                else retval.add(me.getKey());
            }

            return retval;
        }
    }

    public void addResourceTrackerListener(ResourceTrackerListener listener) {
        listeners.addListener(this, listener, ResourceTrackerListener.METHODS);
    }

    public void removeResourceTrackerListener(ResourceTrackerListener listener) {
        listeners.removeListener(this, listener, ResourceTrackerListener.METHODS);
    }
}
