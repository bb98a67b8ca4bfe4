/*
 * No-op listener, so subclasses override only the callbacks they need.
 */
package de.seldadex.util.dime.mesh;

public class ResourceTrackerAdapter implements ResourceTrackerListener {
    public void resourceAdded(ResourceTrackerEvent event) {}
    public void resourceRemoved(ResourceTrackerEvent event) {}
    public void locationAdded(ResourceTrackerEvent event) {}
}
