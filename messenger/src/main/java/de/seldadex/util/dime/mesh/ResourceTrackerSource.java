package de.seldadex.util.dime.mesh;

/**
 * Base interface for classes which may be listened to by ResourceTrackerListener.
 * @see de.seldadex.util.dime.mesh.ResourceTrackerListener
 */
public interface ResourceTrackerSource {
    /**
     * The listener receives resource and location events from this source.
     */
    public void addResourceTrackerListener(ResourceTrackerListener listener);
    public void removeResourceTrackerListener(ResourceTrackerListener listener);
}
