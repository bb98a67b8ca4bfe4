package de.seldadex.xmlpipe.messenger;

/**
 * Notified after the state a listener depends on (e.g. the remote maintenance intervals) has changed.
 */
public interface StateChangeListener {
    /**
     * Called after the state has changed.
     */
    void onStateChange();
}
