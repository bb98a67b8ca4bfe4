package de.seldadex.xmlpipe.messenger;

/**
 * This interface has to be implemented by classes which have to be informed if the reference date is modified.
 */
public interface IReferenceDateListener {
    /**
     * Invoked if the reference date changed.
     */
    void onChange();
}
