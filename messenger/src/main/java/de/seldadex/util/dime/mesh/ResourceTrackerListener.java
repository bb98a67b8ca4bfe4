/*
 * Callbacks that a tracker fires by method name, so the string constants must match the method
 * names exactly.
 */
package de.seldadex.util.dime.mesh;

import java.util.EventListener;

/**
 * Listener interface for ResourceTrackers.
 * @see de.seldadex.util.dime.mesh.ResourceTracker
 */
public interface ResourceTrackerListener extends EventListener {
    public void resourceAdded(ResourceTrackerEvent event);
    public void resourceRemoved(ResourceTrackerEvent event);
    public void locationAdded(ResourceTrackerEvent event);

    public static final String RESOURCE_ADDED = "resourceAdded";
    public static final String RESOURCE_REMOVED = "resourceRemoved";
    public static final String LOCATION_ADDED = "locationAdded";
    /**
     * These names are handed to the dispatcher when a listener is added or removed.
     */
    public static final String[] METHODS = new String[] {
        "resourceAdded", "resourceRemoved", "locationAdded"
    };
}
