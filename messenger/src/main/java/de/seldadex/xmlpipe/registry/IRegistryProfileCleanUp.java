package de.seldadex.xmlpipe.registry;

/**
 * A single cleanup pass. Any failure is reported as RegistryException.
 */
public interface IRegistryProfileCleanUp {
  /**
   * Gets the deleted Profiles and removes them
   *
   * @throws RegistryException
   */
  void cleanUpDeletedProfiles() throws RegistryException;
}
