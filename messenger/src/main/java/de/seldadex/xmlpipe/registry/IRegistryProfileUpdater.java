package de.seldadex.xmlpipe.registry;

import de.seldadex.xmlpipe.cpp.ICppPartner;

/**
 * Service to detect and upload local partner changes
 * 
 */
public interface IRegistryProfileUpdater {
  /**
   * Updates the registry and local profiles
   *
   * @param force
   * @return Contains information about Updated, Deleted etc.
   * @throws RegistryException
   */
  RegistryProfileUpdater.SynchronizeResult updateProfiles(boolean force) throws RegistryException;
  
  /**
   * Uploads ONLY the local partner to the Registry<br>
   * <br>
   * ! NOTE: This does not upload the certificate. Use pushCertificateToLDAP or
   * pushCertificateToListener to push to the LDAP if needed
   *
   * @param localPartner the local partner of the messenger
   * @throws RegistryException
   */
  void uploadLocalPartner(ICppPartner localPartner) throws RegistryException;
  
  /**
   * checks if the profile param is up to date with the registry and updates the profile
   *
   * @param profileInRegistry the profile to check
   *
   * @return null, if the profile could not be found or is invalid - the updated
   *         profile otherwise
   */
  ICppPartner updateProfile(ICppPartner profileInRegistry);
  
  /**
   * Pushes the certificate of the localPartner to the Partner's CertListener
   *
   * @param localPartner The localPartner to push the certificate for
   */
  void pushCertificateToListener(ICppPartner localPartner);
  
  /**
   * Pushes the certificate of the localPartner to the LDAP
   *
   * @param localPartner The localPartner to push the certificate for
   */
  void pushCertificateToLDAP(ICppPartner localPartner);
}
