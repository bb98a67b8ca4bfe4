package de.seldadex.xmlpipe.cpp;

/**
 * An interface which indicates that the implementing class is interested to
 * receive the current {@link IProfiles} object.
 */
public interface IProfilesAware {

    /**
     * Receives the current IProfiles instance from whoever owns it.
     */
    public void setProfiles(IProfiles profiles);
}
