package de.callalor.xmlpipe.rest.registry;

/**
 * Result of comparing one registry entry with the imported partner profiles.
 */
public enum SyncState {
  /** Partner is imported and its last change matches the registry modification time */
  SYNCED,
  /** Partner is imported, but its last change differs from the registry modification time */
  NOT_SYNCED,
  /** Registry profile exists, but has not been imported */
  NOT_IMPORTED
}
