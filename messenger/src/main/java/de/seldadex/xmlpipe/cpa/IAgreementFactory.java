package de.seldadex.xmlpipe.cpa;

/**
 * Interface class to implement an agreement factory.
 */
public interface IAgreementFactory {

  /**
   * Creation of an agreement instance.
   *
   * @return the agreement instance.
   */
  Agreement create();
}
