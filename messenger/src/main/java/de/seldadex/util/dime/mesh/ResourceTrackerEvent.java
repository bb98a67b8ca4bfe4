/*
 * Event carrying a tracker source and a URN, plus a location for location events; the two-argument
 * form leaves location null.
 */
package de.seldadex.util.dime.mesh;

import java.util.EventObject;

public class ResourceTrackerEvent extends EventObject {
    private Urn urn;
    private String location;

    public Urn getUrn() { return urn; }
    public String getLocation() { return location; }

    public ResourceTrackerEvent(ResourceTrackerSource source, Urn urn) {
        super(source); this.urn = urn;
    }

    public ResourceTrackerEvent(ResourceTrackerSource source, Urn urn, String location) {
        super(source); this.urn = urn; this.location = location;
    }
}
