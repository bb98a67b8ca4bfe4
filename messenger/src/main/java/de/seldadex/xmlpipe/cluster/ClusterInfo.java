/*
 * Holds the state the cluster keeps for one machine: its id, address, a host identifier string,
 * whether it is this machine, its last heartbeat time and an active flag. Instances sort by id.
 */
package de.seldadex.xmlpipe.cluster;

import java.net.InetAddress;

/**
 * A basic class representing a machine of the cluster.
 */
public class ClusterInfo implements Comparable<ClusterInfo> {

    /**
     * Creates a cluster information object for a machine of the cluster.
     */
    public ClusterInfo(final int id, final InetAddress address, final boolean self) {
        this._id = id;
        // Goes through setAddress so the host identifier is built together with the address; a
        // null address throws NullPointerException there.
        setAddress(address);
        this._self = self;
        // Every newly created machine entry starts out active.
        this._active = true;
    }

    public InetAddress getAddress() {
        return _address;
    }

    public void setAddress(final InetAddress address) {
        this._address = address;
        // The identifier is the canonical host name, " / ", then the textual IP;
        // getCanonicalHostName may perform a reverse name lookup and block.
        _hostIdentifier = address.getCanonicalHostName() + " / " + address.getHostAddress();
    }

    public String getHostIdentifier() {
        return _hostIdentifier;
    }

    public int getId() {
        return _id;
    }

    public void setId(final int id) {
        _id = id;
    }

    public boolean isSelf() {
        return _self;
    }

    public long getLastHeartbeat() {
        return _lastHeartbeat;
    }

    public void setLastHeartbeat(final long lastHeartbeat) {
        this._lastHeartbeat = lastHeartbeat;
    }

    public boolean isActive() {
        return _active;
    }

    public void setActive(final boolean active) {
        this._active = active;
    }

    @Override
    public int compareTo(final ClusterInfo o) {
        // Integer.compare avoids the overflow that subtracting ids could cause; machines with
        // equal ids compare as equal.
        return Integer.compare(_id, o.getId());
    }

    private InetAddress _address;
    private int _id;
    private String _hostIdentifier;
    private final boolean _self;
    private long _lastHeartbeat;
    private boolean _active;
}
