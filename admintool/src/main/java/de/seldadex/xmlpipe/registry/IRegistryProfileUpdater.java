package de.seldadex.xmlpipe.registry;

import de.seldadex.xmlpipe.cpp.ICppPartner;

public interface IRegistryProfileUpdater {

    /**
     * updates the local profiles from the registry. also uplaods the local partners to the
     * registry.
     * 
     * @param useLastModifiedDate
     *            if true checks for modified files
     * @return the result of the synchronization
     */
    public RegistryProfileUpdater.SynchronizeResult updateProfiles(
            final boolean useLastModifiedDate) throws RegistryException;

    /**
     * if the registry was mounted uploads the local profile to the remote registry
     * 
     * @param cppPartner
     *            to upload
     * @throws RegistryException
     */
    public void uploadLocalPartner(final ICppPartner cppPartner) throws RegistryException;

	/**
	 * Checks if this local profile has a matching remote profile, and updates
	 * it if necessary.
	 * 
	 * @param cppPartner
	 *            the local profile
	 */
	public ICppPartner updateProfile(final ICppPartner cppPartner);
}
