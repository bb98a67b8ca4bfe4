package de.seldadex.xmlpipe.events;

/**
 * Status of the component
 */
public enum ServiceStatus {
  /**
   * FAILURE is a third state, distinct from both STARTED and STOPPED.
   */
  STARTED,
  STOPPED,
  FAILURE
}
