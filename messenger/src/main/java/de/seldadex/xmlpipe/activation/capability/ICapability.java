package de.seldadex.xmlpipe.activation.capability;

public interface ICapability {

    /**
     * @return whether this feature is allowed for the currently used activation
     */
    boolean isCapable();
    /**
     * Whether this capability governs the given package name. Implementations return false for
     * null.
     */
    boolean isSupported(final String packageName);
}
